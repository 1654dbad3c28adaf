package com.jalvetix.train12306.response;

import java.util.List;
import java.util.Map;

/**
 * An order prepared for automatic submission (grabbing tickets): the train, the passengers, the order info for ConfirmAutoSumbit and the values of the confirm form.
 */
public class AutoSubmitOrderResponse extends Response {
    public AutoSubmitData data;

    public static class AutoSubmitData {
        public QueryTicketNewResponse.QueryTicketData selectTrain;
        public List<QueryPassengersResponse.PassengerInfo> passengerInfo;
        public String tickerOrderInfo;
        public Map<String, String> confirmData;
    }
}
