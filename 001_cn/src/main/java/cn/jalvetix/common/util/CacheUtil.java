package cn.jalvetix.common.util;

import cn.jalvetix.trainfinder.model.item.TFUserItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;

import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;
import com.jalvetix.train12306.response.SubmitOrderResponse;

import java.util.List;

/** CacheUtils 的别名，另存抢票页选中的乘客、车次和席别 */
public class CacheUtil extends CacheUtils {

	private static List<PassengerInfo> mPassengers;
	private static List<QueryTicketData> mTrainFilter;
	private static List<SeatInfo> mSeatFilter;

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
		return mPassengers;
	}

	public static void setPassengers(List<PassengerInfo> passengers) {
		mPassengers = passengers;
	}

	public static List<QueryTicketData> getTrainFilter() {
		return mTrainFilter;
	}

	public static void setTrainFilter(List<QueryTicketData> trainFilter) {
		mTrainFilter = trainFilter;
	}

	public static List<SeatInfo> getSeatFilter() {
		return mSeatFilter;
	}

	public static void setSeatFilter(List<SeatInfo> seatFilter) {
		mSeatFilter = seatFilter;
	}

	public static void setSelectTrain(QueryTicketData train) {
		TrainOrderSession.setOutboundQueryData(train);
	}

	public static void setSubmitOrderResponse(SubmitOrderResponse response) {
		TrainOrderSession.setSubmitOrderResponse(response);
	}
}
