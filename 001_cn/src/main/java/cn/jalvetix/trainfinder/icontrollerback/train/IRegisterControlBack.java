/*
 * Feeds the registration screen: a verification Bitmap, city data, schools for a province, four
 * initial choice lists, and an error or success message after submission.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import android.graphics.Bitmap;

import cn.jalvetix.trainfinder.model.item.TFTicketCardSeatTypeItem;

import java.util.List;

/**
 * Cities arrive as a two-dimensional string array, not item objects. The four init lists all share
 * TFTicketCardSeatTypeItem, so they are told apart only by parameter position.
 */
public interface IRegisterControlBack extends IControlBack {

	// 获取验证码
	public void getLoginVerifyCodeBack(Bitmap bitmap);

	// 获得城市信息后
	public void getAllCityBack(String[][] allCity);

	// 获得学校信息
	public void getSchoolByProvinceBack(
			List<TFTicketCardSeatTypeItem> schoolList);

	// 注册页面初始化时，所有与其相关的数据全部由该参数返回；
	public void initRegisterBack(List<TFTicketCardSeatTypeItem> passengersLive,
			List<TFTicketCardSeatTypeItem> passengersHCountry,
			List<TFTicketCardSeatTypeItem> passengersTCountry,
			List<TFTicketCardSeatTypeItem> passengersOwnCountry);

	// 错误异常信息的显示
	public void submitRegisterError(String result);

	// 注册成功数据的返回
	public void submitRegisterSuccess(String backMsg);
}
