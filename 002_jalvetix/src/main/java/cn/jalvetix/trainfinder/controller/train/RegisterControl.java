/*
 * Runs the account-registration flow. Public methods stage inputs in the static
 * ActionHelper.mDataSource store and start a named hand action. onHttpDownLoadDone then dispatches
 * on the running action's result key, reads the parsed results and calls IRegisterControlBack. The
 * init reply yields the card-type, passenger-type, province and gender lists and the verify-code
 * image; choosing a province loads its schools; a pinyin lookup returns cities. Submitting writes
 * the form to SharedPreferences and to the data source before the request starts. Replies also
 * write default province and school codes back to the store, so later actions find a selection
 * already in place.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.trainfinder.icontroller.train.IRegisterControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IRegisterControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.RegisterParamData;
import cn.jalvetix.trainfinder.model.item.TFTicketCardSeatTypeItem;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.ArrayList;
import java.util.List;

public class RegisterControl extends BaseControl implements
		NetworkManager.OnHttpDownloadListener, IRegisterControl {

	private IRegisterControlBack mIRegisterControlBack;

	/**
	 * Public, static and not final. It is joined with a login name to form a per-user preference
	 * key: login name "alice" gives "key_regist_email_alice", which holds that user's email.
	 */
	public static String KEY_REGIST_EMAIL = "key_regist_email_";

	public RegisterControl(IControlBack iRegisterControlBack) {
		mIRegisterControlBack = (IRegisterControlBack) iRegisterControlBack;
	}

	@Override
	public void initRegister() {

		// Only starts the action; the lists and the verify-code image are delivered through
		// onHttpDownLoadDone.
		mActionHelper.runHandAction("action_init_register");

	}

	@Override
	public void refreshVerifyCode() {
		mActionHelper.runHandAction("action_refresh_register_token");

	}

	@Override
	public void getSchoolByProvince(String provinceCode) {
		// With a null code, the stored province is left as it was (the default from the init reply
		// or an earlier choice), and the lookup still runs.
		if (provinceCode != null) {
			DataItem selectedProvince = DataItem.getStringDataItem(provinceCode);
			ActionHelper.mDataSource.putDataItem("key_register_input_province_code",
					selectedProvince);
		}
		mActionHelper.runHandAction("action_get_school_by_province_code");

	}

	@Override
	public void getAllCity(String pinyin) {
		// The pinyin is stored even when it is null. It is removed again only after a usable city
		// result arrives.
		DataItem temp = new DataItem();
		temp.setStringData(pinyin);
		ActionHelper.mDataSource.putDataItem("key_register_input_station_pinyin",
				temp);
		mActionHelper.runHandAction("action_get_all_city");

	}

	@Override
	public void checkEmail() {

	}

	@Override
	public void submitRegister(RegisterParamData data) {
		// Both result entries are cleared first, so the submit branch cannot read an error or page
		// left over from an earlier attempt.
		ActionHelper.mDataSource.removeByKey("res_subitmit_result_error");
		ActionHelper.mDataSource.removeByKey("res_subitmit_result_page_content");

		// The form values must be in the store before the action is started.
		saveRegisterData(data);
		mActionHelper.runHandAction("action_register_submit");

	}

	/**
	 * These hold the last arrays read from replies and keep them for the life of this control.
	 * mGenderArr needs at least two entries: the code at 0 is paired with the male label and the
	 * code at 1 with the female label.
	 */
	private String[] mGenderArr;
	private String[][] mCardTypeArr;
	private String[][] mPassengerTypeArr;
	private String[][] mSchoolsArr;
	private String[][] mProvincesArr;
	private String[][] mAllCityArr;

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Every branch tests the key for null; replies for keys not listed here are ignored.
		String key = mActionHelper.getCurrentRunningAction()
				.getActionResultKey();
		if (key != null && key.equals("action_register_verify_code")) {
			DataItem cardTypeData = ActionHelper.mDataSource
					.getDataItem("res_register_card_type");
			DataItem passengerTypeData = ActionHelper.mDataSource
					.getDataItem("res_register_passenger_type");
			DataItem schoolProvincesData = ActionHelper.mDataSource
					.getDataItem("res_register_school_provinces");
			DataItem verifyCodeData = ActionHelper.mDataSource
					.getDataItem("res_register_verify_code");
			DataItem genderData = ActionHelper.mDataSource
					.getDataItem("res_register_gender_type");

			// All five items must be present and in the expected shape. If any one is missing, no
			// init callback is made and the verify-code image is not shown.
			if (cardTypeData != null && cardTypeData.isArrayTwoDimensionalOK()
					&& passengerTypeData != null
					&& passengerTypeData.isArrayTwoDimensionalOK()
					&& schoolProvincesData != null
					&& schoolProvincesData.isArrayTwoDimensionalOK()
					&& verifyCodeData != null
					&& verifyCodeData.isStreamDataOK() && genderData != null
					&& genderData.isStringArrayOK()) {

				mCardTypeArr = cardTypeData.getStringArrayTwoDimensionalData();
				mPassengerTypeArr = passengerTypeData
						.getStringArrayTwoDimensionalData();
				mProvincesArr = schoolProvincesData
						.getStringArrayTwoDimensionalData();
				mGenderArr = genderData.getStringArrayData();
				List<TFTicketCardSeatTypeItem> genderTypeList = new ArrayList<TFTicketCardSeatTypeItem>();
				TFTicketCardSeatTypeItem pair = new TFTicketCardSeatTypeItem();
				pair.typeName = "男";
				pair.typeCode = mGenderArr[0];
				genderTypeList.add(pair);
				TFTicketCardSeatTypeItem pair1 = new TFTicketCardSeatTypeItem();
				pair1.typeName = "女";
				pair1.typeCode = mGenderArr[1];
				genderTypeList.add(pair1);

				// The first province row's code becomes the selected province, so
				// getSchoolByProvince(null) right after init looks up that province.
				if (mProvincesArr[0][0] != null) {
					DataItem selectedProvince = new DataItem();
					selectedProvince.setStringData(mProvincesArr[0][0]);
					ActionHelper.mDataSource.putDataItem(
							"key_register_input_province_code",
							selectedProvince);
				}

				// Card-type and province rows hold the code first, while passenger-type rows hold
				// the name first, hence the differing flags.
				mIRegisterControlBack
						.initRegisterBack(
								getTypeListFromArray(mCardTypeArr, true),
								getTypeListFromArray(mPassengerTypeArr, false),
								getTypeListFromArray(mProvincesArr, true),
								genderTypeList);

				DataItem verifyData = ActionHelper.mDataSource
						.getDataItem("res_register_verify_code");
				// data type 3 is a stream
				if (verifyData != null && verifyData.dataType == 3) {
					// BitmapFactory.decodeStream returns null when the stream is not a decodable
					// image, and that null is passed on unchanged.
					Bitmap mVerifyCodeBitmap = BitmapFactory
							.decodeStream(verifyData.getInputStreamData());
					mIRegisterControlBack
							.getLoginVerifyCodeBack(mVerifyCodeBitmap);
				}
			}

		} else if (key != null
				&& key.equals("action_get_school_by_province_code")) {
			DataItem schoolsData = ActionHelper.mDataSource
					.getDataItem("res_register_school_list");
			if (schoolsData != null && schoolsData.isArrayTwoDimensionalOK()) {
				mSchoolsArr = schoolsData.getStringArrayTwoDimensionalData();
				DataItem selectedSchool = new DataItem();
				// The first school's code becomes the selected school until the form sets another
				// one.
				selectedSchool.setStringData(mSchoolsArr[0][0]);
				ActionHelper.mDataSource.putDataItem(
						"key_register_input_school_code", selectedSchool);
				mIRegisterControlBack
						.getSchoolByProvinceBack(getSchoolListFromArray(mSchoolsArr));
			}

		} else if (key != null && key.equals("action_get_all_city")) {
			DataItem allCityData = ActionHelper.mDataSource
					.getDataItem("res_register_get_all_city");
			if (allCityData != null && allCityData.isArrayTwoDimensionalOK()) {
				mAllCityArr = allCityData.getStringArrayTwoDimensionalData();
				// The pinyin input is removed only after the cities were handed back.
				mIRegisterControlBack.getAllCityBack(mAllCityArr);
				ActionHelper.mDataSource
						.removeByKey("key_register_input_station_pinyin");
			}

		} else if (key != null && key.equals("action_register_submit")) {
			DataItem registerResultErrorData = ActionHelper.mDataSource
					.getDataItem("res_subitmit_result_error");
			DataItem registerResultPageData = ActionHelper.mDataSource
					.getDataItem("res_subitmit_result_page_content");
			// An error text takes precedence over the result page. When neither is usable, the
			// plain message "registration successful, please try logging in" is sent as success.
			if (registerResultErrorData != null
					&& registerResultErrorData.isStringOK()) {
				mIRegisterControlBack
						.submitRegisterError(registerResultErrorData
								.getStringData());
			} else if (registerResultPageData != null
					&& registerResultPageData.isStringOK()) {
				// The email is read from the "register" preferences that saveRegisterData wrote.
				// The default tip reports success, asks the user to activate the account through
				// that mailbox, and lists two steps to try if activation fails.
				String emailSaved = ContextSaveUtils.getSharePreString("register", "email");
				StringBuilder ikaSucSb = new StringBuilder();
				ikaSucSb.append("您已注册成功！订票前请登录").append(emailSaved).append("邮箱激活帐号！如未能激活，请尝试: \n"
						+ "1、检查您电子邮件信箱中的垃圾箱或广告箱，激活邮件有可能被误认为垃圾邮件被过滤; \n");
				ikaSucSb.append("2、使用本帐号重新登录www.12306.cn网站，请按照提示点击“重发激活邮件”，并到邮箱进行激活。");
				// a configured message other than "N" replaces the default tips
				String ikaSuccessCfg = ActionHelper.mConfigStorage.getConfigItem("register_success_tips_message");
				if (ikaSuccessCfg != null && !"N".equals(ikaSuccessCfg)) {
					mIRegisterControlBack.submitRegisterSuccess(ikaSuccessCfg);
				} else {
					mIRegisterControlBack.submitRegisterSuccess(ikaSucSb.toString());
				}
			} else {
				mIRegisterControlBack.submitRegisterSuccess("注册成功，请尝试登陆");
			}
		} else if (key != null
				&& key.equals("action_register_refresh_verify_code")) {
			// Handled the same way as the image in the init branch, but without the type lists.
			DataItem verifyData = ActionHelper.mDataSource
					.getDataItem("res_register_verify_code");
			if (verifyData != null && verifyData.dataType == 3) {
				Bitmap mVerifyCodeBitmap = BitmapFactory
						.decodeStream(verifyData.getInputStreamData());
				mIRegisterControlBack
						.getLoginVerifyCodeBack(mVerifyCodeBitmap);
			}
		}

	}

	/**
	 * Persists part of the form and stages every field in the data source. Preferences receive
	 * identity and contact fields plus the per-login email key. Each field then goes into its own
	 * data-source key, overwriting the province and school codes set earlier by replies.
	 */
	private void saveRegisterData(RegisterParamData mData) {
		try {
			SharedPreferences mRegData = ContextSaveUtils.getAppContext()
					.getSharedPreferences("register", 0);
			SharedPreferences.Editor mEditor = mRegData.edit();
			mEditor.putString("cert_number", mData.cert_number);
			mEditor.putString("email", mData.email);
			mEditor.putString("moblie_no", mData.moblie_no);
			mEditor.putString("name", mData.realName);
			// Password fields are removed from the preferences, never written there; their values
			// are staged only in the data source below.
			mEditor.remove("password");
			mEditor.remove("password_confirm");
			mEditor.putString("uname", mData.loginName);
			mEditor.remove("v_password");
			mEditor.remove("v_password_confirm");

			mEditor.putString(KEY_REGIST_EMAIL + mData.loginName, mData.email);
			// commit writes synchronously before the data-source keys are filled.
			mEditor.commit();

			DataItem temp = new DataItem();
			temp.setStringData(mData.v_password_confirm);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_voice_password_confirm", temp);
			DataItem temp1 = new DataItem();
			temp1.setStringData(mData.password_confirm);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_password_confirm", temp1);
			DataItem temp2 = new DataItem();
			temp2.setStringData(mData.cert_number);
			ActionHelper.mDataSource.putDataItem("key_register_input_card_no",
					temp2);
			DataItem temp3 = new DataItem();
			temp3.setStringData(mData.cert_type);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_card_type", temp3);
			DataItem temp4 = new DataItem();
			temp4.setStringData(mData.realName);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_user_real_name", temp4);
			DataItem temp5 = new DataItem();
			temp5.setStringData(mData.loginName);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_user_login_name", temp5);
			DataItem temp6 = new DataItem();
			temp6.setStringData(mData.passenger_type);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_passenger_type", temp6);
			DataItem temp7 = new DataItem();
			temp7.setStringData(mData.verify_code);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_rand_code", temp7);
			DataItem temp8 = new DataItem();
			temp8.setStringData(mData.department_name);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_student_department", temp8);
			DataItem temp9 = new DataItem();
			temp9.setStringData(mData.enter_year);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_student_enter_year", temp9);
			DataItem temp10 = new DataItem();
			temp10.setStringData(mData.card_number);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_preference_card_no", temp10);
			DataItem temp11 = new DataItem();
			temp11.setStringData(mData.station_from_code);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_preference_from_station_code", temp11);
			DataItem temp12 = new DataItem();
			temp12.setStringData(mData.station_from_name);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_preference_from_station_name", temp12);
			DataItem temp13 = new DataItem();
			temp13.setStringData(mData.station_to_code);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_preference_to_station_code", temp13);
			DataItem temp14 = new DataItem();
			temp14.setStringData(mData.station_to_name);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_preference_to_station_name", temp14);
			DataItem temp15 = new DataItem();
			temp15.setStringData(mData.school_province_code);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_province_code", temp15);
			DataItem temp16 = new DataItem();
			temp16.setStringData(mData.school_class_name);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_school_class", temp16);
			DataItem temp17 = new DataItem();
			temp17.setStringData(mData.school_code);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_school_code", temp17);
			DataItem temp18 = new DataItem();
			temp18.setStringData(mData.school_name);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_school_name", temp18);
			DataItem temp19 = new DataItem();
			temp19.setStringData(mData.school_system);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_school_system", temp19);
			DataItem temp20 = new DataItem();
			temp20.setStringData(mData.student_id);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_student_no", temp20);
			DataItem temp21 = new DataItem();
			temp21.setStringData(mData.v_password);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_voice_password", temp21);

			DataItem temp22 = new DataItem();
			temp22.setStringData(mData.born_date);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_born_date", temp22);
			DataItem temp23 = new DataItem();
			temp23.setStringData(mData.email);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_email", temp23);
			DataItem temp24 = new DataItem();
			temp24.setStringData(mData.moblie_no);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_mobile", temp24);
			DataItem temp25 = new DataItem();
			temp25.setStringData(mData.password);
			ActionHelper.mDataSource.putDataItem("key_register_input_password",
					temp25);
			DataItem temp26 = new DataItem();
			temp26.setStringData(mData.gender);
			ActionHelper.mDataSource.putDataItem(
					"key_register_input_sex_code", temp26);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * School rows take their code from column 0 and their name from column 2, so every row needs
	 * at least three columns. A null array gives null, not an empty list.
	 */
	private List<TFTicketCardSeatTypeItem> getSchoolListFromArray(
			String[][] array) {
		if (array != null) {
			List<TFTicketCardSeatTypeItem> list = new ArrayList<TFTicketCardSeatTypeItem>();
			for (int i = 0; i < array.length; i++) {
				TFTicketCardSeatTypeItem listItem = new TFTicketCardSeatTypeItem();
				String[] item = array[i];
				listItem.typeName = item[2];
				listItem.typeCode = item[0];
				list.add(listItem);
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * When isCodeFirst is true, row {"1", "ID card"} gives code "1" and name "ID card". When it is
	 * false, the same row gives name "1" and code "ID card". A null array returns null.
	 */
	private List<TFTicketCardSeatTypeItem> getTypeListFromArray(
			String[][] typeArray, boolean isCodeFirst) {
		if (typeArray != null) {
			List<TFTicketCardSeatTypeItem> list = new ArrayList<TFTicketCardSeatTypeItem>();
			for (int i = 0; i < typeArray.length; i++) {
				TFTicketCardSeatTypeItem listItem = new TFTicketCardSeatTypeItem();
				String[] item = typeArray[i];
				if (isCodeFirst) {
					listItem.typeName = item[1];
					listItem.typeCode = item[0];
				} else {
					listItem.typeName = item[0];
					listItem.typeCode = item[1];
				}
				list.add(listItem);
			}
			return list;
		} else {
			return null;
		}
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		// Returning this routes the ActionHelper's download replies to onHttpDownLoadDone.
		return this;

	}

	@Override
	protected String initActionHelperActionListKey() {
		return "list_action_register";
	}

}
