/*
 * Drives the passenger contact screen: it loads, adds and edits contacts and gives the view its
 * ID-type and passenger-type options. Each operation branches on the session. With a logged-in
 * user name it runs passenger script actions through the shared script engine. Otherwise it works
 * with contact records keyed by the purchase user's sys id, or the temporary user id when there is
 * no purchase user name. Results return through callback objects that report to the view. After a
 * successful logged-in add or edit, a thread waits three seconds and posts to the handler, which
 * reports to the view and reloads the list.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.CalendarStore;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;
import cn.jalvetix.trainfinder.control.PassengerAddPresenter;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.view.train.PassengerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.DaigouContact;
import com.jalvetix.train12306.response.DaigouAddContactResponse;
import com.jalvetix.train12306.response.DaigouEditContactResponse;
import com.jalvetix.train12306.response.DaigouGetContactListResponse;
import com.jalvetix.train12306.response.GetTicketDetailResponse.Item;
import com.jalvetix.train12306.response.QueryPassengersResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;
import com.jalvetix.train12306.response.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表单
 * 模型：用户联系人；
 * 视图：联系人列表界面；
 * 控制：联系人界面操作的逻辑封装，主要包括 联系人列表的查询 和 新增或编辑联系人；
 */
public class PassengersContactControl extends BaseControl implements PassengerAddPresenter {

	/**
	 * Every load, add and edit result is reported here. It is the host itself, cast in the
	 * constructor.
	 */
	private PassengerView view;
	/**
	 * Read only by the handler's case 3, as the edit message shown after the reload.
	 */
	private String pendingMessage; // 消息提示

	public PassengersContactControl(ControlHost host) {
		// The cast throws ClassCastException at construction if the host does not implement
		// PassengerView.
		this.view = (PassengerView)host;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	@Override
	protected RequestListener initActionHelperOnHttpDownloadListener() {
		return null;
	}

	@Override
	public boolean isCertNumCheckSkipped() {
		return true;
	}

	@Override
	public void loadTicketItems() {
		// Both lists are rebuilt on each call, so the passenger types reflect the login state at
		// that moment.
		view.setTicketOptions(getIdTypes(), getPassengerTypes());
	}
	
	@Override
	public void queryPassengers() {
		// A logged-in session reads the passengers through a script action. Any other session
		// reads the contact list stored for its sys id.
		if(TrainOrderSession.hasLoginUserName()) {
			// The log line reads the same setting the branch below uses.
			LogUtil.info("PassengersContactControl", "getPassengers() " + TrainOrderSession.isJsUseMobile(context));
			if(TrainOrderSession.isJsUseMobile(context)){
				// Both actions report to PassengersLoadCallback, which hands the response data to
				// the view unchanged.
				TrainJsEngine.getInstance().execute("GetPassengersAction", new PassengersLoadCallback());
			} else {
				TrainJsEngine.getInstance().execute("GetPassengersActionWithoutToken", new PassengersLoadCallback());
			}
		} else {
			// The purchase user's sys id takes precedence over the temporary id. The same choice
			// is repeated in getUsualPassengers, addPassenger and editPassenger.
			String userSysId = null;
			if (TrainOrderSession.hasPurchaseUserName()) {
				userSysId = TrainOrderSession.getPurchaseUserSysId();
			} else {
				userSysId = TrainOrderSession.getTempUserId();
			}
			// ContactListCallback converts the returned contact records into PassengerInfo objects
			// before reporting.
			TrainJsEngine.getInstance().execute("GetContactListAction", new ContactListCallback(), userSysId);
		}
	}
	
	@Override
	public List<PassengerInfo> getUsualPassengers() {
		
		// Stays null when no sys id is found, so callers get null rather than an empty list in
		// that case.
		List<PassengerInfo> data = null;
	
		Cursor cursor = null;
		String userSysId = null;
		if(TrainOrderSession.hasPurchaseUserName()) {
			userSysId = TrainOrderSession.getPurchaseUserSysId();
		} else {
			userSysId = TrainOrderSession.getTempUserId();
		}
		if (userSysId != null) {
			// The selection matches user_login_name against the sys id chosen above, not against
			// the login user name.
			cursor = AppContext.getInstance().getContentResolver()
					.query(FavoritesTrainsProvider.PASSENGER_URI, null,
							"user_login_name=?", new String[] { userSysId },
							null);
			// A sys id with no matching rows yields an empty list, not null.
			data = new ArrayList<PassengerInfo>();
			if(cursor != null && cursor.getCount() > 0){
				// Only name, ID number, ID type, phone and passenger type are copied; the other
				// PassengerInfo fields stay unset.
				for(int i=0;i < cursor.getCount();i++) {
					cursor.moveToPosition(i);
					PassengerInfo p = new PassengerInfo();
					p.name = cursor.getString(cursor.getColumnIndex("passenger_name"));
					p.passengerIdNo =cursor.getString(cursor.getColumnIndex("card_id"));
					p.passengerIdTypeCode = cursor.getString(cursor.getColumnIndex("card_type"));
					p.mobile = cursor.getString(cursor.getColumnIndex("phone_number"));
					p.passengerTypeCode = cursor.getString(cursor.getColumnIndex("passenger_type"));
					data.add(p);
				}
			}
			// Closes the cursor only after all rows have been copied, because the loop reads it by
			// position.
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	@Override
	public void addPassenger(String passengerName, String passengerTypeCode, String idTypeCode,
			String idTypeName, String idNumber, String mobilePhone, String email, String sexCode,
			String validDateEnd, String borDate, String countryCode, boolean isPassedAuth) {
		try{
			// For passenger type "2" (the child entry in getPassengerTypes) with isPassedAuth set,
			// success is reported at once and no action runs. It is the same message the handler
			// sends after a delayed add.
			if("2".equals(passengerTypeCode) && isPassedAuth) {
				view.onAddPassengerResult(true, "已通过", null, null);
			} else {
				if(TrainOrderSession.hasLoginUserName()) {
					// The keys are passed to AddPassengerAction exactly as written, including the
					// mixed snake_case ones.
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("name", passengerName);
					jsonObj.put("passengerIdTypeCode", idTypeCode);
					jsonObj.put("passengerIdNo", idNumber);// 证件号码
					jsonObj.put("passengerTypeCode", passengerTypeCode);
					jsonObj.put("idTypeName", idTypeName); //证件类型名称
					jsonObj.put("mobile", mobilePhone);//电话号码
					// The email key is left out entirely when the field is empty. Edit sends ""
					// instead.
					if (!(email == null || email.equals(""))) {
						jsonObj.put("email", email);
					}
					jsonObj.put("sex_code", sexCode);//性别
					jsonObj.put("GAT_valid_date_end", validDateEnd);//港澳台人员通行证有效期
					jsonObj.put("GAT_born_date", borDate);// 出生日期
					jsonObj.put("country_code", countryCode);//国籍

					LogUtil.debug("PassengersContactControl", "AddPassengerAction() certTypeCode="
							+ idTypeCode + "passengerTypeCode=" + passengerTypeCode);
					TrainJsEngine.getInstance().execute("AddPassengerAction", new ResponseCallback<Response>() {

						@Override
						public void succeed(Response response) {
							// Success is not reported at once. DelayedMessageThread(1) waits three
							// seconds, then handler case 1 reports success and reloads the list.
							new DelayedMessageThread(1).start();
						}

						@Override
						public void fail(Response response) {
							view.onAddPassengerResult(false, response.message, null, null);
						}

						@Override
						public void occurException(Exception e) {
							view.onAddPassengerResult(false, "添加联系人失败！", null, null);
						}
					}, jsonObj.toString());
				} else {
					String userSysId = null;
					if (TrainOrderSession.hasPurchaseUserName()) {
						userSysId = TrainOrderSession.getPurchaseUserSysId();
					} else {
						userSysId = TrainOrderSession.getTempUserId();
					}

					DaigouContact contact = new DaigouContact();
					contact.customerId = userSysId;
					contact.idNo = idNumber;
					contact.idType = idTypeCode;
					//护照类型时姓名转为大写字母
					if(idTypeCode.equals("B")){
						contact.name = passengerName.toUpperCase();
					}else{
						contact.name = passengerName;
					}
					contact.type = passengerTypeCode;
					contact.idTypeName = idTypeName;
					contact.gender = sexCode;
					contact.gatValidDateEnd = validDateEnd;
					contact.gatBornDate = borDate;
					contact.countryCode = countryCode;
					contact.mobile = mobilePhone;

					if (!(email == null || email.equals(""))) {
						contact.email = email;
					}
					//Creates a ObjectMapper to serializer bean to string
					ObjectMapper mapper = new ObjectMapper();

					String contactStr = null;
					try {
						// If serialization fails, contactStr stays null and is still passed to
						// AddContactAction.
						contactStr = mapper.writeValueAsString(contact);
					} catch(Exception e) {
						e.printStackTrace();
					}

					// AddContactCallback passes the new contact's id to the view on success.
					TrainJsEngine.getInstance().execute("AddContactAction", new AddContactCallback(), contactStr);
				}
			}
		}catch(Exception e) {
			// Catches JSONException from the puts and runtime errors such as a null idTypeCode.
			// Each ends as a failed-add report.
			e.printStackTrace();
			view.onAddPassengerResult(false, "添加联系人失败！", null, null);
		}
	}

	@Override
	public void editPassenger(String id, String oldPassengerName, String oldPassengerTypeCode, String oldIdTypeCode,
			String oldIdNumber, String passengerName, String passengerTypeCode, String idTypeCode, String idTypeName,
			String idNumber, String mobilePhone, String email, String sexCode, String validDateEnd,
			String borDate, String countryCode, String allEncStr, boolean isPassedAuth) {
		try {
			// Both the old and the new name, ID type and ID number are sent, so the target can
			// identify the entry being changed.
			if(TrainOrderSession.hasLoginUserName()) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("name",passengerName);
				jsonObj.put("oldName", oldPassengerName);
				jsonObj.put("passengerIdTypeCode",idTypeCode);
				jsonObj.put("oldPassengerIdTypeCode", oldIdTypeCode);				
				jsonObj.put("passengerIdNo",idNumber);
				jsonObj.put("oldPassengerIdNo", oldIdNumber);
				jsonObj.put("passengerTypeCode",passengerTypeCode);
				jsonObj.put("idTypeName", idTypeName); //证件类型名称
				jsonObj.put("mobile", mobilePhone);//乘客手机
				if (!(email == null || email.equals(""))) {
					jsonObj.put("email", email);//邮箱地址
				} else{
					// The key is always present: an empty or null email is sent as "", so clearing
					// the field is transmitted.
					jsonObj.put("email", "");
				}
				jsonObj.put("sex_code", sexCode);//性别
				jsonObj.put("GAT_valid_date_end", validDateEnd);//港澳台人员通行证有效期
				jsonObj.put("GAT_born_date", borDate);//出生日期
				jsonObj.put("country_code", countryCode);//国籍

				// The username is included only when the scripts use the mobile site. The same setting picks
				// the token or non-token action in queryPassengers.
				if(TrainOrderSession.isJsUseMobile(context)) {
					jsonObj.put("username", TrainOrderSession.getLoginUser().userName);
				}
				// allEncStr is forwarded unchanged with the other fields.
				jsonObj.put("allEncStr", allEncStr);
				
				TrainJsEngine.getInstance().execute("ModifyPassengerAction", new ResponseCallback<Response>() {

					@Override
					public void succeed(Response response) {
						// DelayedMessageThread(2) waits three seconds, then handler case 2 reloads
						// the list and reports success.
						new DelayedMessageThread(2).start();
					}

					@Override
					public void fail(Response response) {
						view.onEditPassengerResult(false, response.message);
					}

					@Override
					public void occurException(Exception e) {
						view.onEditPassengerResult(false, "编辑联系人失败！");
					}
				}, jsonObj.toString());
				// Runs once the action is dispatched, whatever its later result.
				LogUtil.info("PassengersContactControl", "ModifyPassengerAction passengerTypeCode=" + passengerTypeCode);
			} else {
				String userSysId = null;
				if (TrainOrderSession.hasPurchaseUserName()) {
					userSysId = TrainOrderSession.getPurchaseUserSysId();
				} else {
					userSysId = TrainOrderSession.getTempUserId();
				}
				
				DaigouContact contact = new DaigouContact();
				// The id is set on the record and is also passed separately as the first argument
				// to EditContactAction.
				contact.id = id;
				contact.customerId = userSysId;
				contact.idNo = idNumber;
				contact.idType = idTypeCode;
				contact.idTypeName = idTypeName;
				// Unlike addPassenger, the name is not upper-cased for ID type "B" here.
				contact.name = passengerName;
				contact.type = passengerTypeCode;
				contact.mobile = mobilePhone;
				if (!(email == null || email.equals(""))) {
					contact.email = email;//邮箱地址
				}
				contact.gender = sexCode;//性别
				contact.countryCode = countryCode;//国籍
				contact.gatValidDateEnd = validDateEnd;//港澳台人员通行证有效期
				contact.gatBornDate = borDate;// 出生日期
				
				//Creates a ObjectMapper to serializer bean to string
				ObjectMapper mapper = new ObjectMapper();
				String contactStr = null;
				try {
					contactStr = mapper.writeValueAsString(contact);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				TrainJsEngine.getInstance().execute("EditContactAction", new EditContactCallback(), id, contactStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			view.onEditPassengerResult(false, "编辑联系人失败！");
		}
	}

	@Override
	public boolean excludesStudentAsAdult() {
		// True only when CalendarUtil.isAvailable accepts the groupChecker query result, the
		// config value "is_show_ticket_group_is_students" is "Y", and
		// CalendarUtil.isInStudentPeriod() holds. Otherwise false.
		return CalendarUtil.isAvailable(groupChecker.query(context)) 
				&& "Y".equals(ConfigManager.getValue("is_show_ticket_group_is_students"))
				? CalendarUtil.isInStudentPeriod() : false;
	}

	/**
	 * Order matters: two entries share code "1", so a lookup by code finds the resident ID card
	 * first. getCertTypeName handles the other code-"1" entry by the ID number's prefix.
	 */
	public List<Item> getIdTypes() {
		List<Item> ticketTypes = new ArrayList<Item>();
		ticketTypes.add(new Item("中国居民身份证", "1"));
		ticketTypes.add(new Item("外国人永久居留身份证", "H"));
		ticketTypes.add(new Item("港澳台居民居住证", "1"));// 港澳台类型的身份证“8”开头时替换
		ticketTypes.add(new Item("港澳通行证", "C"));
		ticketTypes.add(new Item("台湾通行证", "G"));
		ticketTypes.add(new Item("护照", "B"));
		return ticketTypes;
	}
	
	@Override
	public String getCertTypeName(String code, String idNumber) {
		if (code != null) {
			// The "8" prefix applies to code "1" alone. For code "1" with a number not starting
			// with "8", the first matching entry, the resident ID card, is returned.
			if ("1".equals(code) && idNumber != null && idNumber.startsWith("8")) {
				return "港澳台居民居住证";
			} else {
				for (Item item : getIdTypes()) {
					if (item != null && code.equals(item.code)) {
						return item.name;
					}
				}
			}
		}
		// A null code or an unknown code yields "" rather than null. Example: ("1", "810000…")
		// gives the residence permit name, and ("1", "110…") gives the resident ID card name.
		return "";
	}

	/**
	 * Student, code "3", is offered only to logged-in sessions. For other sessions,
	 * getPassengerTypeName("3") therefore returns "".
	 */
	private List<Item> getPassengerTypes() {
		List<Item> passengerTicketTypes = new ArrayList<Item>();
		passengerTicketTypes.add(new Item("成人", "1"));
		passengerTicketTypes.add(new Item("儿童", "2"));
			
		if(TrainOrderSession.hasLoginUserName()) {
			passengerTicketTypes.add(new Item("学生", "3"));
		}
		passengerTicketTypes.add(new Item("残军", "4"));
		return passengerTicketTypes;
	}

	@Override
	public String getPassengerTypeName(String code) {
		if (code != null) {
			for (Item item : getPassengerTypes()) {
				if (item != null && code.equals(item.code)) {
					return item.name;
				}
			}
		}
		return "";
	}
	
	@SuppressWarnings("rawtypes")
	private class PassengersLoadCallback extends ResponseCallback<QueryPassengersResponse> {

		@Override
		public void succeed(QueryPassengersResponse response) {
	    	handlePassengers((QueryPassengersResponse)response);
		}

		@Override
		public void fail(QueryPassengersResponse response) {
			handleLoadFailure((QueryPassengersResponse)response);
		}
		
		@Override
		public void occurException(Exception e) {
			view.onPassengersLoaded(false, null, "获取联系人失败!");
		}
		
		public void handlePassengers(QueryPassengersResponse response) {
			view.onPassengersLoaded(true, response.data, null);
		}
		
		public void handleLoadFailure(QueryPassengersResponse response) {
			view.onPassengersLoaded(false, null, response.message);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private class ContactListCallback extends ResponseCallback<DaigouGetContactListResponse> {

		@Override
		public void succeed(DaigouGetContactListResponse response) {
	    	handleContactList((DaigouGetContactListResponse)response);
		}

		@Override
		public void fail(DaigouGetContactListResponse response) {
			handleContactListFailure((DaigouGetContactListResponse)response);
		}
		
		@Override
		public void occurException(Exception e) {
			// finishRequest runs before the view is told, on both failure paths.
			finishRequest();
			view.onPassengersLoaded(false, null, "获取联系人失败!");
		}
		
		public void handleContactList(DaigouGetContactListResponse response) {
			List<PassengerInfo> data = new ArrayList<PassengerInfo>();
			
			// An empty contactList still reports success, with an empty list.
			for (DaigouContact contact : response.contactList) {
				PassengerInfo passenger = new PassengerInfo();
				passenger.id = contact.id;
				passenger.name = contact.name;
				passenger.passengerIdNo = contact.idNo;
				passenger.passengerIdTypeCode = contact.idType;
				passenger.passengerIdTypeName = contact.idTypeName;
				passenger.mobile = contact.mobile;
				passenger.email = contact.email;
				passenger.passengerTypeCode = contact.type;
				passenger.validDateEnd = contact.gatValidDateEnd;
				passenger.bornDate = contact.gatBornDate;
				passenger.sexCode = contact.gender;
				passenger.countryCode = contact.countryCode;
				data.add(passenger);
			}
			view.onPassengersLoaded(true, data, null);
		}
		
		public void handleContactListFailure(DaigouGetContactListResponse response) {
			finishRequest();
			view.onPassengersLoaded(false, null, response.message);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private class AddContactCallback extends ResponseCallback<DaigouAddContactResponse> {

		@Override
		public void succeed(DaigouAddContactResponse response) {
	    	handleAdded((DaigouAddContactResponse)response);
		}

		@Override
		public void fail(DaigouAddContactResponse response) {
			handleAddFailure((DaigouAddContactResponse)response);
		}
		
		@Override
		public void occurException(Exception e) {
			finishRequest();
			view.onAddPassengerResult(false, "添加联系人失败！", null, null);
		}
		
		public void handleAdded(DaigouAddContactResponse response) {
			finishRequest();
			DaigouContact contact = response.contact;
			// Reads the new record's id from response.contact and passes it as the last argument,
			// so that field must be present on success.
			view.onAddPassengerResult(true, "添加成功", null, contact.id);
		}
		
		public void handleAddFailure(DaigouAddContactResponse response) {
			finishRequest();
			view.onAddPassengerResult(false, response.message, null, null);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private class EditContactCallback extends ResponseCallback<DaigouEditContactResponse> {
		
		@Override
		public void succeed(DaigouEditContactResponse response) {
	    	handleEdited((DaigouEditContactResponse)response);
		}

		@Override
		public void fail(DaigouEditContactResponse response) {
			handleEditFailure((DaigouEditContactResponse)response);
		}
		
		@Override
		public void occurException(Exception e) {
			finishRequest();
			view.onEditPassengerResult(false, "编辑联系人失败！");
		}
		
		public void handleEdited(DaigouEditContactResponse response) {
			finishRequest();
			DaigouContact contact = response.contact;
			PassengerInfo passenger = new PassengerInfo();
			passenger.id = contact.id;
			passenger.name = contact.name;
			passenger.passengerIdNo = contact.idNo;
			passenger.passengerIdTypeCode = contact.idType;
			passenger.passengerIdTypeName = contact.idTypeName;
			passenger.mobile = null;
			passenger.passengerTypeCode = contact.type;
			passenger.sexCode = contact.gender;
			passenger.countryCode = contact.countryCode;
			passenger.validDateEnd = contact.gatValidDateEnd;
			passenger.bornDate = contact.gatBornDate;
			// Only the flag and message reach the view. The list is not reloaded here, unlike the
			// logged-in path through handler case 2.
			view.onEditPassengerResult(true, "编辑成功");
		}
		
		public void handleEditFailure(DaigouEditContactResponse response) {
			finishRequest();
			view.onEditPassengerResult(false, response.message);
		}
	}
	
	/**
	 * Posts its message code to the handler after a fixed delay, off the calling thread.
	 */
	class DelayedMessageThread extends Thread {
		
		private int what;
		
		public DelayedMessageThread(int what) {
			this.what = what;
		}
		
		@Override
		public void run(){
			try {
				// An interrupt during the three-second sleep is swallowed, and the message is
				// still sent.
				Thread.sleep(3000);
			} catch (Exception e) {
			}
			handler.sendEmptyMessage(what);
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that
	 * constructs this control, and handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Add reports first and then reloads; edit in case 2 reloads first and then
					// reports.
					view.onAddPassengerResult(true, "已通过", null, null);
            		queryPassengers();
					break;
				case 2:
            		queryPassengers();
					view.onEditPassengerResult(true, "编辑成功");
					break;
				case 3:
            		queryPassengers();
					view.onEditPassengerResult(true, pendingMessage);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Ignores every result. groupChecker is used only for the value its query returns in
	 * excludesStudentAsAdult.
	 */
	private CalendarStore.ResultListener emptyListener = new CalendarStore.ResultListener() {
		@Override
		public void onResult(boolean isSuccess, boolean isWebViewData, String json) {
			// do nothing
		}
	};
	/**
	 * Initialized after emptyListener, which it needs; field initializers run in declaration
	 * order.
	 */
	private CalendarStore groupChecker = CalendarStore.create(emptyListener);
}
