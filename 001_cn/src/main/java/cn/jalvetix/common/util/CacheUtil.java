package cn.jalvetix.common.util;

import cn.jalvetix.trainfinder.model.item.TFUserItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;

import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;
import com.jalvetix.train12306.response.SubmitOrderResponse;

import java.util.List;

/** CacheUtils 的别名；抢票页选中的乘客、车次和席别即乘客、车次、席别选择页存在 TrainOrderSession 中的 */
public class CacheUtil extends CacheUtils {

	public static boolean isLoggedIn() {
		return isLoginJudgeByUserData();
	}

	/** 已登录但会话已过期，需要重新登录 */
	public static boolean needsRelogin() {
		return isLoggedIn() && TrainOrderSession.isSessionExpired();
	}

	public static boolean needsLoginConfirm() {
		return needsRelogin();
	}

	public static void saveUser(TFUserItem user) {
		setUser(user);
	}

	/** 各请求共用的参数（目前没有） */
	public static TFHttpParams getBaseParam() {
		return new TFHttpParams();
	}

	public static List<PassengerInfo> getPassengers() {
		return TrainOrderSession.getOrderPassengers();
	}

	public static void setPassengers(List<PassengerInfo> passengers) {
		TrainOrderSession.setOrderPassengers(passengers);
	}

	public static List<QueryTicketData> getTrainFilter() {
		return TrainOrderSession.getTicketDataList();
	}

	public static void setTrainFilter(List<QueryTicketData> trainFilter) {
		TrainOrderSession.setTicketDataList(trainFilter);
	}

	public static List<SeatInfo> getSeatFilter() {
		return TrainOrderSession.getSeatInfoList();
	}

	public static void setSeatFilter(List<SeatInfo> seatFilter) {
		TrainOrderSession.setSeatInfoList(seatFilter);
	}

	public static void setSelectTrain(QueryTicketData train) {
		TrainOrderSession.setOutboundQueryData(train);
	}

	public static void setSubmitOrderResponse(SubmitOrderResponse response) {
		TrainOrderSession.setSubmitOrderResponse(response);
	}
}
