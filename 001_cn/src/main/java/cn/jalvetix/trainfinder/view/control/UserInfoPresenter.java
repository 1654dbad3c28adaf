package cn.jalvetix.trainfinder.view.control;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

import com.jalvetix.train12306.response.GetTicketDetailResponse.Item;
import com.jalvetix.train12306.response.UserInfoResponse;

import java.util.List;

/**
 * User info screen, host of UserInfoControl.
 */
public interface UserInfoPresenter extends ControlHost {

	public void showItems(List<Item> idCardTypeItems, List<Item> detailItems);

	public void onSaveResult(boolean isSuccess, String message);

	/**
	 * On success the response is given and the message is null; on failure the reverse.
	 */
	public void onUserInfoResult(boolean isSuccess, UserInfoResponse response, String message);
}
