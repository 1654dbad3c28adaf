package com.jalvetix.train12306.response;

/**
 * The order the purchase platform created (PlaceOrderToTrainPlatformAction).
 */
public class PlaceOrderToTrainPlatformResponse extends Response {
    public String orderId;

    @Override
    public String toString() {
        return "PlaceOrderToTrainPlatformResponse [code=" + code + ", message=" + message + ", orderId=" + orderId + "]";
    }
}
