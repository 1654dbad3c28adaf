/*
 * Defines only string constants, grouped into public static nested classes, whose values name
 * actions, inputs, results and settings; there are no methods, no mutable state and no required
 * call order. Every member is a public static final String set from a literal, so each is a
 * compile-time constant that the Java compiler copies into every class that reads it, and a
 * changed value reaches those classes only after they are recompiled. Outside Config, most values
 * start with action_, list_action_, key_, input_, js_ or res_. Several values appear in more than
 * one group, and such constants are equal strings that equals and hashCode cannot tell apart.
 */
package cn.jalvetix.trainfinder.rules;

/**
 * Acts only as a namespace: it declares no fields or methods of its own, so callers write
 * RuleKeys.Group.CONSTANT without any instance. With no constructor declared, Java supplies a
 * public no-argument one, but an instance holds nothing.
 */
public class RuleKeys {
	/**
	 * Holds one action key, one result key and one list-action key. RES_USER_INFO has the value
	 * "res_account_user_info", exactly the value of Search.RES_ACCOUNT_USER_INFO, so the two names
	 * denote one string and any map or switch keyed on strings treats them as the same key.
	 */
	public static class Account {
		public static final String ACTION_ACCOUNT    = "action_account";
		public static final String RES_USER_INFO = "res_account_user_info";
		/**
		 * The list-action value is the action value with "list_" in front: "action_account"
		 * becomes "list_action_account". StationList and FlightOrderList follow the same rule, but
		 * several other groups do not, so the rule cannot be used to derive a list name in
		 * general.
		 */
		public static final String LIST_ACTION_ACCOUNT    = "list_action_account";
	}

	/**
	 * Keys for one bank's payment steps, sorted by the inner comments into actions, inputs and
	 * results. ACTION_INIT_BANK_PAY here has the value "action_init_bank_pay", which BankPayCOMM,
	 * BankPaySpd and BankPayUnionpayCCB also use word for word, so all four init constants are
	 * equal strings.
	 */
	public static class BankPay {
		// ACTION KEYS
		public static final String LIST_ACTION_CMB_BANK_PAY = "list_action_cmb_bank_pay";
		/**
		 * Changing this literal alone would make it differ from the three other init constants
		 * with the same value; any code that relies on those four comparing equal would then see
		 * different keys.
		 */
		public static final String ACTION_INIT_BANK_PAY = "action_init_bank_pay";
		/**
		 * The get and refresh verify-code values differ only by the word refresh, so a test with
		 * startsWith("action_get_") accepts both of them.
		 */
		public static final String ACTION_GET_VERIFY_CODE = "action_get_verify_code";
		public static final String ACTION_GET_REFRESH_VERIFY_CODE = "action_get_refresh_verify_code";
		public static final String ACTION_CMD_PAY = "action_cmd_pay";

		// I/O KEYS
		public static final String KEY_BANK_ID = "key_bank_pay_bank_id";
		public static final String KEY_CMB_INIT_CARD_NO = "key_cmb_init_card_no";
		public static final String KEY_CMB_INIT_CMD_NO = "key_cmb_init_cmd_no";
		public static final String KEY_CMB_INIT_DYNA_CODE = "key_cmb_init_dyna_code";
		public static final String KEY_CMB_INIT_MOBILE_NO = "key_cmb_init_mobile_no";

		// RESULT KEYS
		public static final String RES_INIT_BANK_FOR_CMB_BANK_REQUEST = "res_init_bank_for_cmb_bank_request";
		public static final String RES_INIT_BANK_VERIFY_CODE_FOR_CMB_PAY = "res_init_bank_verify_code_for_cmb_pay";
		public static final String RES_CMB_INIT_CLIENT_NO = "res_cmb_init_client_no";
		/**
		 * The two cmd_no results share the stem "res_cmb_init_cmd_no_" and differ only in the
		 * suffixes credit_card and net_pay.
		 */
		public static final String RES_CMB_INIT_CMD_NO_CREDIT_CARD = "res_cmb_init_cmd_no_credit_card";
		public static final String RES_CMB_INIT_CMD_NO_NET_PAY = "res_cmb_init_cmd_no_net_pay";
		public static final String RES_CMB_INIT_SERIAL_NO = "res_cmb_init_serial_no";
		/**
		 * "res_cmb_init_pay_result" is not a prefix of "res_cmb_init_pay_success_result", because
		 * the success value puts success_ before result, so a startsWith test keeps the two apart.
		 */
		public static final String RES_CMB_INIT_PAY_RESULT = "res_cmb_init_pay_result";
		public static final String RES_CMB_INIT_PAY_SUCCESS_RESULT = "res_cmb_init_pay_success_result";
	}

	/**
	 * Keys for the COMM payment steps. The actions are declared in the order: shared init,
	 * first-time request, card-number submit, SMS-code request, then two separate submits, one
	 * ending first_net_pay and one ending common_net_pay. The result keys follow the same split:
	 * each submit has an error key, a more-detail error key and a success key.
	 */
	public static class BankPayCOMM {
		// ACTION KEYS
		public static final String LIST_ACTION_UNIONPAY_COMM_PAY = "list_action_unionpay_comm_pay";
		/**
		 * Equal in value to the init action of BankPay, BankPaySpd and BankPayUnionpayCCB.
		 */
		public static final String ACTION_INIT_BANK_PAY = "action_init_bank_pay";
		public static final String ACTION_REQUEST_COMM_NET_FIRST_TIME = "action_request_comm_net_first_time";
		public static final String ACTION_REQUEST_COMM_SUBMIT_CARD_NO = "action_request_comm_submit_card_no";
		public static final String ACTION_REQUEST_COMM_GET_SMS_CODE = "action_request_comm_get_sms_code";
		public static final String ACTION_REQUEST_COMM_SUBMIT_FIRST_NET_PAY = "action_request_comm_submit_first_net_pay";
		public static final String ACTION_REQUEST_COMM_SUBMIT_COMMON_NET_PAY = "action_request_comm_submit_common_net_pay";

		// I/O KEYS
		public static final String KEY_UNIONPAY_COMM_INIT_COMM_REFERER_1 = "key_unionpay_comm_init_comm_Referer_1";
		public static final String KEY_UNIONPAY_COMM_INIT_COMM_REFERER_2 = "key_unionpay_comm_init_comm_Referer_2";
		/**
		 * The only input key tied by name to a numbered step; its value carries step_1 after the
		 * common prefix "key_unionpay_comm_".
		 */
		public static final String KEY_UNIONPAY_COMM_STEP_1_CARD_NO = "key_unionpay_comm_step_1_card_no";
		/**
		 * The six inputs for the first-time submit share the prefix
		 * "key_request_comm_submit_first_net_pay_" and end in card_date, cert_no, cvv2, password,
		 * safe_message and sms_code. No input key in this group carries common_net_pay in its
		 * value.
		 */
		public static final String KEY_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_CARD_DATE = "key_request_comm_submit_first_net_pay_card_date";
		public static final String KEY_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_CERT_NO = "key_request_comm_submit_first_net_pay_cert_no";
		public static final String KEY_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_CVV2 = "key_request_comm_submit_first_net_pay_cvv2";
		public static final String KEY_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_PASSWORD = "key_request_comm_submit_first_net_pay_password";
		public static final String KEY_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_SAFE_MESSAGE = "key_request_comm_submit_first_net_pay_safe_message";
		public static final String KEY_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_SMS_CODE = "key_request_comm_submit_first_net_pay_sms_code";

		// RESULT KEYS
		public static final String RES_REQUEST_COMM_NET_FIRST_TIME_BASE_ORDER_INFO = "res_request_comm_net_first_time_base_order_info";
		public static final String RES_REQUEST_COMM_NET_FIRST_TIME_ERROR_MESSAGE = "res_request_comm_net_first_time_error_message";
		public static final String RES_REQUEST_COMM_NET_FIRST_TIME_PARAM_PAIR_FOR_COMM_REQUEST = "res_request_comm_net_first_time_param_pair_for_comm_request";
		/**
		 * Five results for the card-number submit share the prefix
		 * "res_request_comm_submit_card_no_". The last two differ only in their ending,
		 * common_net_pay against first_net_pay, which matches the two submit actions declared
		 * above.
		 */
		public static final String RES_REQUEST_COMM_SUBMIT_CARD_NO_ALL_INFO_FOR_JUDGE = "res_request_comm_submit_card_no_all_info_for_judge";
		public static final String RES_REQUEST_COMM_SUBMIT_CARD_NO_ERROR_MESSAGE = "res_request_comm_submit_card_no_error_message";
		public static final String RES_REQUEST_COMM_SUBMIT_CARD_NO_KEY_BOARD_IMG_URL_FOR_SHOW = "res_request_comm_submit_card_no_key_board_img_url_for_show";
		public static final String RES_REQUEST_COMM_SUBMIT_CARD_NO_USEFULL_INFO_FOR_SHOW_COMMON_NET_PAY = "res_request_comm_submit_card_no_usefull_info_for_show_common_net_pay";
		public static final String RES_REQUEST_COMM_SUBMIT_CARD_NO_USEFULL_INFO_FOR_SHOW_FIRST_NET_PAY = "res_request_comm_submit_card_no_usefull_info_for_show_first_net_pay";
		/**
		 * The only result key for the SMS-code action; its value is the action value with
		 * "action_" replaced by "res_" and "_result" appended.
		 */
		public static final String RES_REQUEST_COMM_GET_SMS_CODE_RESULT = "res_request_comm_get_sms_code_result";
		/**
		 * The more-detail value is the plain error value followed by "_more_detail", so the plain
		 * value is a prefix of the detailed one and startsWith on the plain value matches both
		 * keys.
		 */
		public static final String RES_REQUEST_COMM_SUBMIT_COMMON_NET_PAY_ERROR_MESSAGE_WHEN_GBK_BACK = "res_request_comm_submit_common_net_pay_error_message_when_gbk_back";
		public static final String RES_REQUEST_COMM_SUBMIT_COMMON_NET_PAY_ERROR_MESSAGE_WHEN_GBK_BACK_MORE_DETAIL = "res_request_comm_submit_common_net_pay_error_message_when_gbk_back_more_detail";
		public static final String RES_REQUEST_COMM_SUBMIT_COMMON_NET_PAY_SUCCESS = "res_request_comm_submit_common_net_pay_success";
		/**
		 * Same three-key pattern as the common submit above, with first_net_pay in place of
		 * common_net_pay; here too the plain error value is a prefix of the more-detail value.
		 */
		public static final String RES_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_ERROR_MESSAGE_WHEN_GBK_BACK = "res_request_comm_submit_first_net_pay_error_message_when_gbk_back";
		public static final String RES_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_ERROR_MESSAGE_WHEN_GBK_BACK_MORE_DETAIL = "res_request_comm_submit_first_net_pay_error_message_when_gbk_back_more_detail";
		public static final String RES_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_SUCCESS = "res_request_comm_submit_first_net_pay_success";
	}

	/**
	 * Keys for the SPD steps, which also hold an alipay init action and a CEB bank-code input. The
	 * list-action value spells the letters as sdp, while the other values in this group use spd,
	 * so a search by the letters spd does not find it.
	 */
	public static class BankPaySpd {
		// ACTION KEYS
		public static final String LIST_ACTION_UNIONPAY_SDP_PAY = "list_action_unionpay_sdp_pay";
		public static final String ACTION_INIT_BANK_PAY = "action_init_bank_pay";
		/**
		 * Apart from the shared init key, this is the second init action in the group; its two
		 * results below carry unionpay_alipay in their values rather than spd.
		 */
		public static final String ACTION_INIT_ALIPAY_PAY = "action_init_alipay_pay";
		public static final String ACTION_REQUEST_SPD_NET_FIRST_TIME = "action_request_spd_net_first_time";
		public static final String ACTION_AFTER_SELECT_SPD_BANK_PAGE_2 = "action_after_select_spd_bank_page_2";

		// I/O KEYS
		public static final String KEY_BANK_PAY_SPD_CEB_WEB_PAY_BANK_CODE = "key_bank_pay_spd_ceb_web_pay_bank_code";

		// RESULT KEYS
		public static final String RES_INIT_BANK_FOR_UNIONPAY_ALIPAY_REQUEST = "res_init_bank_for_unionpay_alipay_request";
		public static final String RES_UNIONPAY_ALIPAY_INIT_BANK_ERROR_MSG = "res_unionpay_alipay_init_bank_error_msg";
		/**
		 * Each param-pair result matches an action by value: take the action value, replace
		 * "action_" with "res_" and append "_param_pair_for_spd_request". For
		 * "action_request_spd_net_first_time" that gives
		 * "res_request_spd_net_first_time_param_pair_for_spd_request", which is the value here.
		 */
		public static final String RES_REQUEST_SPD_NET_FIRST_TIME_PARAM_PAIR_FOR_SPD_REQUEST = "res_request_spd_net_first_time_param_pair_for_spd_request";
		public static final String RES_AFTER_SELECT_SPD_BANK_PAGE_2_PARAM_PAIR_FOR_SPD_REQUEST = "res_after_select_spd_bank_page_2_param_pair_for_spd_request";
	}

	/**
	 * The largest payment group: twelve action keys after the list action, eight input keys and
	 * eleven result keys, covering entry into the unionpay page, the CCB page and verify code, and
	 * three numbered final pay steps.
	 */
	public static class BankPayUnionpayCCB {
		// ACTION KEYS
		public static final String LIST_ACTION_UNIONPAY_CCB_PAY = "list_action_unionpay_ccb_pay";
		public static final String ACTION_INIT_BANK_PAY = "action_init_bank_pay";
		public static final String ACTION_ENTER_UNIONPAY_PAGE = "action_enter_unionpay_page";
		public static final String ACTION_LAST_ACTION_IN_UNIONPAY = "action_last_action_in_unionpay";
		public static final String ACTION_REQUEST_CCB_NET_FIRST_TIME = "action_request_ccb_net_first_time";
		public static final String ACTION_GET_PARAM_LIST_FOR_INIT_CCB_SELECT_BANK_PAGE = "action_get_param_list_for_init_ccb_select_bank_page";
		public static final String ACTION_CCB_BANK_PAY_FORM_PAGE = "action_ccb_bank_pay_form_page";
		/**
		 * The prepare and refresh-prepare verify-code actions differ only by refresh_ inserted
		 * after "action_prepare_get_", while ACTION_GET_CCB_VERIFY_CODE drops the prepare_ word
		 * entirely; all three are distinct strings.
		 */
		public static final String ACTION_PREPARE_GET_CCB_VERIFY_CODE = "action_prepare_get_ccb_verify_code";
		public static final String ACTION_PREPARE_GET_REFRESH_CCB_VERIFY_CODE = "action_prepare_get_refresh_ccb_verify_code";
		public static final String ACTION_GET_CCB_VERIFY_CODE = "action_get_ccb_verify_code";
		/**
		 * The final steps carry the numbers 1, 2 and 3 in both name and value. Input and result
		 * keys tie to these steps by number: inputs ending 4_second_step and 4_third_step, and
		 * results ending 4_second_step and 3_step.
		 */
		public static final String ACTION_CCB_PAY_AT_LAST_1_STEP = "action_ccb_pay_at_last_1_step";
		public static final String ACTION_CCB_PAY_AT_LAST_2_STEP = "action_ccb_pay_at_last_2_step";
		public static final String ACTION_CCB_PAY_AT_LAST_3_STEP = "action_ccb_pay_at_last_3_step";

		// I/O KEYS
		public static final String KEY_UNIOMPAY_CCB_BANK_PAY_CARD_NUM = "key_uniompay_ccb_bank_pay_card_num";
		/**
		 * Its value is the card-number value plus "_a65", so a startsWith test on
		 * KEY_UNIOMPAY_CCB_BANK_PAY_CARD_NUM also accepts this key.
		 */
		public static final String KEY_UNIOMPAY_CCB_BANK_PAY_CARD_NUM_A65 = "key_uniompay_ccb_bank_pay_card_num_a65";
		public static final String KEY_UNIOMPAY_CCB_BANK_PAY_VERIFY_CODE = "key_uniompay_ccb_bank_pay_verify_code";
		/**
		 * The digit 4 in these two values comes before second_step and third_step, and the earlier
		 * words name the data: the last four phone digits for step two and the SMS code for step
		 * three.
		 */
		public static final String KEY_UNIONPAY_CCB_BANK_PAY_LAST_4_PHONE_NUM_4_SECOND_STEP = "key_unionpay_ccb_bank_pay_last_4_phone_num_4_second_step";
		public static final String KEY_UNIONPAY_CCB_BANK_PAY_SMS_CODE_4_THIRD_STEP = "key_unionpay_ccb_bank_pay_sms_code_4_third_step";
		/**
		 * Three referer inputs, all in lower case, unlike the capital R in the BankPayCOMM referer
		 * values; the two init referers differ only in their final digit, 1 or 2.
		 */
		public static final String KEY_UNIONPAY_CCB_BANK_REFERER_FOR_CCB_BANK_PAGE = "key_unionpay_ccb_bank_referer_for_ccb_bank_page";
		public static final String KEY_UNIONPAY_CCB_INIT_CCB_REFERER_1 = "key_unionpay_ccb_init_ccb_referer_1";
		public static final String KEY_UNIONPAY_CCB_INIT_CCB_REFERER_2 = "key_unionpay_ccb_init_ccb_referer_2";

		// RESULT KEYS
		public static final String RES_INIT_BANK_FOR_UNIONPAY_CCB_BANK_REQUEST = "res_init_bank_for_unionpay_ccb_bank_request";
		public static final String RES_UNIONPAY_CCB_BANK_INIT_BANK_ERROR_MSG = "res_unionpay_ccb_bank_init_bank_error_msg";
		public static final String RES_UNIONPAY_CCB_BANK_IFRAME_SRC_FOR_NEXT_REQUESTS = "res_unionpay_ccb_bank_iframe_src_for_next_requests";
		public static final String RES_UNIONPAY_CCB_BANK_PARAM_PAIR_FOR_CCB_REQUEST = "res_unionpay_ccb_bank_param_pair_for_ccb_request";
		/**
		 * This is the only result value that starts "res_ccb_bank_" and not "res_unionpay_ccb_".
		 */
		public static final String RES_CCB_BANK_PAY_VERIFY_CODE_STREAM = "res_ccb_bank_pay_verify_code_stream";
		/**
		 * Three results for step two share the prefix "res_unionpay_ccb_bank_pay_"; card number
		 * and money end in 4_second_step, and the error message puts second_step before error_msg.
		 */
		public static final String RES_UNIONPAY_CCB_BANK_PAY_CARD_NUM_4_SECOND_STEP = "res_unionpay_ccb_bank_pay_card_num_4_second_step";
		public static final String RES_UNIONPAY_CCB_BANK_PAY_MONEY_4_SECOND_STEP = "res_unionpay_ccb_bank_pay_money_4_second_step";
		public static final String RES_UNIONPAY_CCB_BANK_PAY_SECOND_STEP_ERROR_MSG = "res_unionpay_ccb_bank_pay_second_step_error_msg";
		public static final String RES_UNIONPAY_CCB_BANK_PAY_3_STEP_RESULT_MSG = "res_unionpay_ccb_bank_pay_3_step_result_msg";
		/**
		 * The pay result and the transaction number are the last two keys of the group; neither
		 * value contains a step number.
		 */
		public static final String RES_UNIONPAY_CCB_BANK_PAY_RES = "res_unionpay_ccb_bank_pay_res";
		public static final String RES_UNIONPAY_CCB_TRANS_NUMBER = "res_unionpay_ccb_trans_number";
	}

	 /**
	  * Keys for submitting a flight order. The action, result and list values spell filght, while
	  * every input value spells flight, so the prefix "key_flight_detail_" selects exactly the ten
	  * inputs and none of the other three keys.
	  */
	 public static class FlightDetail {
	    /**
	     * The result value is this value with "action_" replaced by "res_":
	     * "action_filght_detail_submit_order" becomes "res_filght_detail_submit_order".
	     */
	    public static final String ACTION_FILGHT_DETAIL_SUBMIT_ORDER = "action_filght_detail_submit_order";
	    
	    public static final String KEY_FLIGHT_DETAIL_UID = "key_flight_detail_uid";
	    public static final String KEY_FLIGHT_DETAIL_FLIGHT_ID = "key_flight_detail_flight_id";
	    /**
	     * FLIGHT_ID and FLIGHTS_ID differ by one letter in both name and value, so they are
	     * separate keys.
	     */
	    public static final String KEY_FLIGHT_DETAIL_FLIGHTS_ID = "key_flight_detail_flights_id";
	    public static final String KEY_FLIGHT_DETAIL_PASSENGERS = "key_flight_detail_passengers";
	    /**
	     * The is_travel_itinerary key and the travel_itinerary key below are distinct strings; the
	     * first is not a prefix of the second.
	     */
	    public static final String KEY_FLIGHT_DETAIL_IS_TRAVEL_ITINERARY = "key_flight_detail_is_travel_itinerary";
	    public static final String KEY_FLIGHT_DETAIL_CABIN_CODE = "key_flight_detail_cabin_code";
	    public static final String KEY_FLIGHT_DETAIL_TOTAL_DEAL_PRICE = "key_flight_detail_total_deal_price";
	    public static final String KEY_FLIGHT_DETAIL_CONTACT_MOBILE = "key_flight_detail_contact_mobile";
	    public static final String KEY_FLIGHT_DETAIL_CONTACT_NAME = "key_flight_detail_contact_name";
	    public static final String KEY_FLIGHT_DETAIL_TRAVEL_ITINERARY = "key_flight_detail_travel_itinerary";
	   
	    public static final String RES_FILGHT_DETAIL_SUBMIT_ORDER = "res_filght_detail_submit_order";
	
	    public static final String LIST_ACTION_FILGHT_DETAIL = "list_action_filght_detail";
	
	    }
	    /**
	     * Keys for the step after a flight order is submitted: two actions, one order-id input,
	     * one result and a list action. The success action and the result spell filght while the
	     * cancel action spells flight.
	     */
	    public static class FlightSubmitOrderSuccess {
	    public static final String ACTION_FILGHT_SUBMIT_SUCCESS = "action_filght_submit_success";
	    public static final String ACTION_FLIGHT_SUCCESS_CANCEL_ORDER = "action_flight_success_cancel_order";
	
	    public static final String KEY_FLIGHT_SUBMIT_SUCCESS_ORDER_ID = "key_flight_submit_success_order_id";
	    
	    public static final String RES_FILGHT_SUBMIT_SUCCESS_ORDER_DETAIL = "res_filght_submit_success_order_detail";
	
	    public static final String LIST_ACTION_FILGHT_SUBMIT_SUCCESS = "list_action_filght_submit_success";
	
	    }
	/**
	 * Login keys. Input values start "input_login_", the two script keys start "js_login_", and
	 * the three PARAM_ values at the end have no action_, key_, input_ or res_ prefix at all.
	 */
	public static class LoginKeys {
		// I/O KEYS
		public static final String INPUT_USER_NAME     = "input_login_user_name";
		public static final String INPUT_USER_PASSWORD = "input_login_user_password";
		public static final String INPUT_RAND_CODE     = "input_login_rand_code";
		
		public static final String JS_LOGIN_ERROR      = "js_login_error";
		public static final String JS_LOGIN_RESULT     = "js_login_result";
		
		// ACTION KEYS
		public static final String LIST_ACTION_LOGIN   = "list_action_login";
		public static final String ACTION_PRE_LOGIN    = "action_pre_login";
		public static final String ACTION_LOGIN        = "action_login";
		public static final String ACTION_VERIFY_CODE = "action_verify_code";
		public static final String ACTION_REFRESH_VERIFY_CODE = "action_refresh_verify_code";

		/**
		 * Its two results below are built from its stem: "res_get_login_param_js_param_name" and
		 * "key_get_login_param_js_param_key_value_pair".
		 */
		public static final String ACTION_GET_LOGIN_PARAM_JS = "action_get_login_param_js";
		
		// RESULT KEYS
		public static final String RES_GET_LOGIN_PARAM_JS_PARAM_NAME = "res_get_login_param_js_param_name";
		/**
		 * Declared under the result heading, yet its name and value start with key_, unlike the
		 * res_ entry above; a search for result keys by the res_ prefix does not find it.
		 */
		public static final String KEY_GET_LOGIN_PARAM_JS_PARAM_KEY_VALUE_PAIR = "key_get_login_param_js_param_key_value_pair";
		
		public static final String RES_LOGIN_PRE_LOGIN = "res_login_pre_login";
		public static final String RES_LOGIN_LOGIN_NAME = "res_login_login_name";
		public static final String RES_LOGIN_VERIFY_CODE = "res_login_verify_code";
		/**
		 * The four error values differ only in the final digit, so "res_login_error_" + i for i
		 * from 1 to 4 yields exactly these four strings and i = 5 yields none declared here.
		 */
		public static final String RES_LOGIN_ERROR_1 = "res_login_error_1";
		public static final String RES_LOGIN_ERROR_2 = "res_login_error_2";
		public static final String RES_LOGIN_ERROR_3 = "res_login_error_3";
		public static final String RES_LOGIN_ERROR_4 = "res_login_error_4";
		
		
		/**
		 * Each PARAM_ value equals a RES_ value of the same step without "res_":
		 * "res_login_pre_login" becomes "login_pre_login" and "res_login_verify_code" becomes
		 * "login_verify_code". For login, "login_login" matches no RES_ value, since the nearest
		 * one is "res_login_login_name".
		 */
		public static final String PARAM_LOGIN_PRE_LOGIN   = "login_pre_login";
		public static final String PARAM_LOGIN_LOGIN       = "login_login";
		public static final String PARAM_LOGIN_VERIFY_CODE = "login_verify_code";
	}
	
	/**
	 * Keys for the search page: one result shared with Account, two actions, one list action and
	 * one result.
	 */
	public static class Search {
		/**
		 * Same value as Account.RES_USER_INFO, so the two constants are interchangeable as
		 * strings.
		 */
		public static final String RES_ACCOUNT_USER_INFO = "res_account_user_info";
		
		public static final String ACTION_GET_ACCOUNT_MOBILE = "action_get_account_mobile";
		public static final String ACTION_SEARCH_UNCOMPLETE_ORDER_LIST_VALUE = "action_search_uncomplete_order_list_value";

		public static final String LIST_ACTION_SEARCH_PAGE_GET_UNCOMPLETE_ORDERS = "list_action_search_page_get_uncomplete_orders";

		/**
		 * Its value carries order_sequence_no; OrderListUncomplete.RES_ORDER_LIST_SEQUENCE_NO and
		 * TicketDeail.RES_TICKET_DETAIL_CANCEL_SEQUENCE_NO are different strings.
		 */
		public static final String RES_SEARCH_ORDER_SEQUENCE_NO = "res_search_order_sequence_no";
				
	}
	
	/**
	 * Keys for the ticket list: station, date and filter inputs, a referer input, several actions,
	 * and results for logged-in and not-logged-in cases.
	 */
	public static class TicketList {
		// I/O KEYS
		public static final String KEY_FROM_STATION_TELECODE = "key_ticket_list_from_station_telecode";
		public static final String KEY_TO_STATION_TELECODE = "key_ticket_list_to_station_telecode";
		public static final String KEY_TRAIN_DATE = "key_ticket_list_train_date";
		public static final String KEY_TICKET_LIST_TRAIN_PASS_TYPE_CODE = "key_ticket_list_train_pass_type_code";
		/**
		 * Same value as TicketPriceList.KEY_GET_TICKET_PRICE_LIST_URI.
		 */
		public static final String KEY_GET_TICKET_PRICE_LIST_URI = "key_get_ticket_price_list_uri";
		public static final String KEY_IKA_FLIGHT_FROM_CITY_CODE = "key_ika_flight_from_city_code";
		public static final String KEY_IKA_FLIGHT_TO_CITY_CODE = "key_ika_flight_to_city_code";
		/**
		 * The station name and index inputs use the bare prefixes "key_from_station_" and
		 * "key_to_station_" without ticket_list.
		 */
		public static final String KEY_FROM_STATION_NAME = "key_from_station_name";
		public static final String KEY_TO_STATION_NAME = "key_to_station_name";
		public static final String KEY_FROM_STATION_INDEX = "key_from_station_index";
		public static final String KEY_TO_STATION_INDEX = "key_to_station_index";
		
		public static final String KEY_COOKIE_REFERER = "key_cookie_referer";
		
		/**
		 * These values end in backup1 with no underscore before the digit, while TicketDeail uses
		 * backup_1; "key_from_station_backup1" and "key_from_station_backup_1" are therefore
		 * different keys.
		 */
		public static final String KEY_FROM_STATION_BACKUP1 = "key_from_station_backup1";
		public static final String KEY_TO_STATION_BACKUP1 = "key_to_station_backup1";
		
		// ACTION
		public static final String LIST_ACITON_TICKET_LIST = "list_action_ticket_list";
		public static final String ACITON_GET_TICKET_LIST  = "action_get_ticket_list";
		public static final String ACTION_IKA_GET_TRAIN_FLIGHT_CITY_MAP = "action_ika_get_train_flight_city_map";
		public static final String ACTION_IKA_GET_FLIGHT_LIST  = "action_ika_get_flight_list";
		/**
		 * Same value as TicketPriceList.ACTION_GET_TICKET_PRICE_LIST.
		 */
		public static final String ACTION_GET_TICKET_PRICE_LIST = "action_get_ticket_price_list";
		/**
		 * Its value is the plain list action value plus "_with_left_ticket", so
		 * "action_get_ticket_list" is a prefix of it.
		 */
		public static final String ACTION_GET_TICKET_LIST_WITH_LEFT_TICKET = "action_get_ticket_list_with_left_ticket";

		// RESULT KEYS
		public static final String RES_GET_TICKET_PRICE_LIST_TRAIN_NO = "res_get_ticket_price_list_train_no";
		public static final String RES_GET_TICKET_PRICE_LIST_PRICE = "res_get_ticket_price_list_price";
		public static final String RES_TICKET_BASE_INFO = "res_ticket_list_ticket_base_info";
		/**
		 * The value ends "_new" while the name does not; matching by value must include that
		 * suffix. Config.TICKET_LIST_TICKET_LEFT_INFO has the same "_new" ending.
		 */
		public static final String RES_TICKET_LEFT_INFO = "res_ticket_list_ticket_left_info_new";
		public static final String RES_TICKET_LIST_TICKET_INFO_FOR_FIRST_LAST_STATION = "res_ticket_list_ticket_info_for_first_last_station";
		public static final String RES_TICKET_LIST_MAYBE_ERROR_INFO = "res_ticket_list_maybe_error_info";
		public static final String RES_TICKET_LIST_TICKET_TRAINNO_ONLY = "res_ticket_list_ticket_trainno_only";
		
		/**
		 * Each not-logged-in result is the logged-in value with "not_login_" inserted after
		 * "res_ticket_list_": "res_ticket_list_ticket_base_info" becomes
		 * "res_ticket_list_not_login_ticket_base_info". The left-info result keeps its "_new"
		 * ending in this form too.
		 */
		public static final String RES_TICKET_LIST_NOT_LOGIN_TICKET_BASE_INFO = "res_ticket_list_not_login_ticket_base_info";
		public static final String RES_TICKET_LIST_NOT_LOGIN_TICKET_LEFT_INFO_NEW = "res_ticket_list_not_login_ticket_left_info_new";
		public static final String RES_TICKET_LIST_NOT_LOGIN_MAYBE_ERROR_INFO = "res_ticket_list_not_login_maybe_error_info";
		public static final String RES_TICKET_LIST_NOT_LOGIN_TICKET_INFO_FOR_FIRST_LAST_STATION = "res_ticket_list_not_login_ticket_info_for_first_last_station";
		
		/**
		 * The two ika results are their action values with "action_" replaced by "res_", for
		 * example "action_ika_get_flight_list" becomes "res_ika_get_flight_list".
		 */
		public static final String RES_IKA_GET_TRAIN_FLIGHT_CITY_MAP = "res_ika_get_train_flight_city_map";
		public static final String RES_IKA_GET_FLIGHT_LIST = "res_ika_get_flight_list";
	}
	

    /**
     * Keys for the ticket detail and order submit steps: trip inputs, six numbered passenger
     * slots, numbered submit steps, and results for order info, waiting and payment.
     */
    public static class TicketDeail {
        // I/O KEYS
        public static final String INPUT_TICKETDETAIL_RANDCODE = "input_ticketdetail_randCode";
        public static final String RES_TICKETDETAIL_RANDCODE = "res_ticketdetail_randCode";
        /**
         * These trip inputs have no group word in their values, just "key_" and a field word such
         * as trainno3, lishi or arrive_time.
         */
        public static final String KEY_TRAINNO3 = "key_trainno3";
        public static final String KEY_STATION_TRAIN_CODE = "key_station_train_code";
        public static final String KEY_FROM_STATION_NO = "key_from_station_no";
        public static final String KEY_TO_STATION_NO = "key_to_station_no";
        public static final String KEY_LISHI = "key_lishi";
        public static final String KEY_TRAIN_START_TIME = "key_train_start_time";
        public static final String KEY_ARRIVE_TIME = "key_arrive_time";

        /**
         * Same constant names as in TicketList but with different values:
         * "key_from_station_telecode" here against "key_ticket_list_from_station_telecode" there,
         * so the two groups' constants are not interchangeable.
         */
        public static final String KEY_FROM_STATION_TELECODE = "key_from_station_telecode";
        public static final String KEY_FROM_STATION_BACKUP_1 = "key_from_station_backup_1";
        public static final String KEY_TO_STATION_TELECODE = "key_to_station_telecode";
        public static final String KEY_TO_STATION_BACKUP_1 = "key_to_station_backup_1";
        public static final String KEY_TRAIN_DATE = "key_train_date";
        /**
         * The backup inputs 2, 3 and 4 carry ticket_ in their values, while the from and to
         * backup_1 inputs do not.
         */
        public static final String KEY_TICKET_BACKUP_2 = "key_ticket_backup_2";
        /**
         * Camel case is part of these two values, key_mmStr and key_ypInfoDetail, so a lower-case
         * spelling does not match them.
         */
        public static final String KEY_MMSTR = "key_mmStr";
        public static final String KEY_YPINFODETAIL = "key_ypInfoDetail";
        public static final String KEY_TICKET_BACKUP_3 = "key_ticket_backup_3";
        public static final String KEY_TICKET_BACKUP_4 = "key_ticket_backup_4";
        public static final String KEY_FROM_STATION_NAME_IN_TICKET_DETAIL = "key_from_station_name_in_ticket_detail";
        public static final String KEY_TO_STATION_NAME_IN_TICKET_DETAIL = "key_to_station_name_in_ticket_detail";
        public static final String KEY_ROUND_TRAIN_DATE = "key_round_train_date";
        
        /**
         * These two values are the telecode values with "_name" appended, so startsWith on
         * "key_from_station_telecode" matches both of them.
         */
        public static final String KEY_FROM_STATION_TELECODE_NAME = "key_from_station_telecode_name";
        public static final String KEY_TO_STATION_TELECODE_NAME = "key_to_station_telecode_name";
        

        /**
         * Each passenger slot n has seven keys: "key2_passengerTickets_" + n, and
         * "key2_passenger_" + n + "_" + field for ticket, name, cardtype, cardno, mobileno and
         * seat. For n = 3 that gives "key2_passengerTickets_3" and "key2_passenger_3_seat". In the
         * first key the number comes last and the word is camel case.
         */
        public static final String KEY2_PASSENGER_TICKETS_1 = "key2_passengerTickets_1";
        public static final String KEY2_PASSENGER_1_TICKET = "key2_passenger_1_ticket";
        public static final String KEY2_PASSENGER_1_NAME = "key2_passenger_1_name";
        public static final String KEY2_PASSENGER_1_CARDTYPE = "key2_passenger_1_cardtype";
        public static final String KEY2_PASSENGER_1_CARDNO = "key2_passenger_1_cardno";
        public static final String KEY2_PASSENGER_1_MOBILENO = "key2_passenger_1_mobileno";
        public static final String KEY2_PASSENGER_1_SEAT = "key2_passenger_1_seat";

        public static final String KEY2_PASSENGER_TICKETS_2 = "key2_passengerTickets_2";
        public static final String KEY2_PASSENGER_2_TICKET = "key2_passenger_2_ticket";
        public static final String KEY2_PASSENGER_2_NAME = "key2_passenger_2_name";
        public static final String KEY2_PASSENGER_2_CARDTYPE = "key2_passenger_2_cardtype";
        public static final String KEY2_PASSENGER_2_CARDNO = "key2_passenger_2_cardno";
        public static final String KEY2_PASSENGER_2_MOBILENO = "key2_passenger_2_mobileno";
        public static final String KEY2_PASSENGER_2_SEAT = "key2_passenger_2_seat";

        public static final String KEY2_PASSENGER_TICKETS_3 = "key2_passengerTickets_3";
        public static final String KEY2_PASSENGER_3_TICKET = "key2_passenger_3_ticket";
        public static final String KEY2_PASSENGER_3_NAME = "key2_passenger_3_name";
        public static final String KEY2_PASSENGER_3_CARDTYPE = "key2_passenger_3_cardtype";
        public static final String KEY2_PASSENGER_3_CARDNO = "key2_passenger_3_cardno";
        public static final String KEY2_PASSENGER_3_MOBILENO = "key2_passenger_3_mobileno";
        public static final String KEY2_PASSENGER_3_SEAT = "key2_passenger_3_seat";

        public static final String KEY2_PASSENGER_TICKETS_4 = "key2_passengerTickets_4";
        public static final String KEY2_PASSENGER_4_TICKET = "key2_passenger_4_ticket";
        public static final String KEY2_PASSENGER_4_NAME = "key2_passenger_4_name";
        public static final String KEY2_PASSENGER_4_CARDTYPE = "key2_passenger_4_cardtype";
        public static final String KEY2_PASSENGER_4_CARDNO = "key2_passenger_4_cardno";
        public static final String KEY2_PASSENGER_4_MOBILENO = "key2_passenger_4_mobileno";
        public static final String KEY2_PASSENGER_4_SEAT = "key2_passenger_4_seat";

        public static final String KEY2_PASSENGER_TICKETS_5 = "key2_passengerTickets_5";
        public static final String KEY2_PASSENGER_5_TICKET = "key2_passenger_5_ticket";
        public static final String KEY2_PASSENGER_5_NAME = "key2_passenger_5_name";
        public static final String KEY2_PASSENGER_5_CARDTYPE = "key2_passenger_5_cardtype";
        public static final String KEY2_PASSENGER_5_CARDNO = "key2_passenger_5_cardno";
        public static final String KEY2_PASSENGER_5_MOBILENO = "key2_passenger_5_mobileno";
        public static final String KEY2_PASSENGER_5_SEAT = "key2_passenger_5_seat";
  
        /**
         * Slot 6 is the highest slot number declared; building a key for a slot above 6 gives a
         * string that no constant here holds.
         */
        public static final String KEY2_PASSENGER_TICKETS_6 = "key2_passengerTickets_6";
        public static final String KEY2_PASSENGER_6_TICKET = "key2_passenger_6_ticket";
        public static final String KEY2_PASSENGER_6_NAME = "key2_passenger_6_name";
        public static final String KEY2_PASSENGER_6_CARDTYPE = "key2_passenger_6_cardtype";
        public static final String KEY2_PASSENGER_6_CARDNO = "key2_passenger_6_cardno";
        public static final String KEY2_PASSENGER_6_MOBILENO = "key2_passenger_6_mobileno";
        public static final String KEY2_PASSENGER_6_SEAT = "key2_passenger_6_seat";
        
        /**
         * The seat-detail results put the slot number in the middle, as "res_passenger_" + n +
         * "_seat_detail", and lack the "res_ticket_detail_" prefix used by most results in this
         * group.
         */
        public static final String RES_PASSENGER_1_SEAT_DETAIL = "res_passenger_1_seat_detail";
        public static final String RES_PASSENGER_2_SEAT_DETAIL = "res_passenger_2_seat_detail";
        public static final String RES_PASSENGER_3_SEAT_DETAIL = "res_passenger_3_seat_detail";
        public static final String RES_PASSENGER_4_SEAT_DETAIL = "res_passenger_4_seat_detail";
        public static final String RES_PASSENGER_5_SEAT_DETAIL = "res_passenger_5_seat_detail";
        
        
        /**
         * Three init results share the prefix "res_ticket_detail_"; OrderResign mirrors the first
         * two with resign_ added.
         */
        public static final String RES_TICKET_DETAIL_INIT_TICKET_LEFT_STR = "res_ticket_detail_init_ticket_left_str";
        public static final String RES_TICKET_DETAIL_INIT_ERROR = "res_ticket_detail_init_error";
        public static final String RES_TICKET_DETAIL_LOGIN_TIMEOUT_STRING = "res_ticket_detail_login_timeout_string";

        // ACTION KEYS
        public static final String LIST_ACTION_TICKET_DETAIL = "list_action_ticket_detail";
        public static final String ACTION_GET_TICKET_DETAIL = "action_get_ticket_detail";
        public static final String ACTION_GET_TICKET_GET_PASSENGER_INFO = "action_get_ticket_get_passenger_info";
        public static final String ACTION_REFRESH_TICKET_DETAIL_TOKEN = "action_refresh_ticket_detail_token";
        public static final String ACTION_TICKET_DETAIL_RAND_CODE = "action_ticket_detail_rand_code";
        public static final String ACTION_GET_TICKET_DETAIL_PARAM_JS = "action_get_ticket_detail_param_js";
        /**
         * The prepare steps carry the numbers 0, 1 and 2 in name and value. Results reuse the
         * numbers: step 0 has msg and err_msg, step 1 has err_msg, and step 2 has wait_time, msg
         * and order_id.
         */
        public static final String ACTION_SUBMIT_ORDER_PRE_0 = "action_submit_order_pre_0";
        public static final String ACTION_SUBMIT_ORDER_PRE_1 = "action_submit_order_pre_1";
        public static final String ACTION_SUBMIT_ORDER_PRE_2 = "action_submit_order_pre_2";
        public static final String ACTION_SUBMIT_ORDER = "action_submit_order";

        /**
         * Both before-submit actions end "_before_submit"; the first keeps remian as written, as
         * do the four results that match it below.
         */
        public static final String ACTION_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT = "action_ticket_detail_get_remian_tickets_before_submit";
        public static final String ACTION_REFRESH_TICKET_DETAIL_TOKEN_BEFORE_SUBMIT = "action_refresh_ticket_detail_token_before_submit";

        // RESULT KEYS
        public static final String RES_PASSENGER_INFO = "res_ticket_detail_passenger_info";
        public static final String RES_TICKET_TYPE = "res_ticket_detail_ticket_type";
        public static final String RES_CARD_TYPE = "res_ticket_detail_card_type";
        public static final String RES_TICKET_PRICE = "res_ticket_detail_ticket_price";
        public static final String RES_SUPPORTED_SEAT_TYPE = "res_ticket_detail_supported_seat_type";
        public static final String RES_TICKET_DETAIL_TOKEN = "res_ticket_detail_token";

        /**
         * The order-info values nest: "res_ticket_detail_order_info_value" is a prefix of the
         * for_new_ui value, which in turn is a prefix of the two go_and_back values ending _1 and
         * _2. OrderListUncomplete repeats those last three values.
         */
        public static final String RES_TICKET_DETAIL_ORDER_TICKET_KEY = "res_ticket_detail_order_ticket_key";
        public static final String RES_TICKET_DETAIL_ORDER_INFO_TITLE = "res_ticket_detail_order_info_title";
        public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE = "res_ticket_detail_order_info_value";
        public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE_FOR_NEW_UI = "res_ticket_detail_order_info_value_for_new_ui";
        public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE_FOR_NEW_UI_WHEN_GO_AND_BACK_1 = "res_ticket_detail_order_info_value_for_new_ui_when_go_and_back_1";
        public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE_FOR_NEW_UI_WHEN_GO_AND_BACK_2 = "res_ticket_detail_order_info_value_for_new_ui_when_go_and_back_2";
        public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_0_MSG = "res_ticket_detail_submit_ticket_pre_0_msg";
        public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_0_ERR_MSG = "res_ticket_detail_submit_ticket_pre_0_err_msg";
        public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_1_ERR_MSG = "res_ticket_detail_submit_ticket_pre_1_err_msg";

        /**
         * The order total here is a separate key from the ika total price at the end of the group.
         */
        public static final String RES_TICKET_DETAIL_ORDER_TOTAL = "res_ticket_detail_order_total";
        public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_2_WAIT_TIME = "res_ticket_detail_submit_ticket_pre_2_wait_time";
        public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_2_MSG = "res_ticket_detail_submit_ticket_pre_2_msg";
        public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_2_ORDER_ID = "res_ticket_detail_submit_ticket_pre_2_order_id";
        /**
         * "res_submit_order" has no ticket_detail in its value and is distinct from
         * RES_SUBMIT_ORDER_ERROR, whose value is "res_ticket_detail_submit_order_error".
         */
        public static final String RES_SUBMIT_ORDER = "res_submit_order";
        public static final String RES_TICKET_DETAIL_CANCEL_TOKEN = "res_ticket_detail_cancel_token";
        public static final String RES_TICKET_DETAIL_CANCEL_SEQUENCE_NO = "res_ticket_detail_cancel_sequence_no";

        /**
         * The four before-submit results share one prefix and end count_t, op_1, op_2 and ticket.
         */
        public static final String RES_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT_COUNT_T = "res_ticket_detail_get_remian_tickets_before_submit_count_t";
        public static final String RES_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT_OP_1 = "res_ticket_detail_get_remian_tickets_before_submit_op_1";
        public static final String RES_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT_OP_2 = "res_ticket_detail_get_remian_tickets_before_submit_op_2";
        public static final String RES_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT_TICKET = "res_ticket_detail_get_remian_tickets_before_submit_ticket";
        
        /**
         * The six pay results share the prefix "res_pay_" and no group word, so they are the only
         * keys here that a startsWith("res_pay_") test selects.
         */
        public static final String RES_PAY_APPID = "res_pay_appid";
        public static final String RES_PAY_TRAN_DATA = "res_pay_tran_data";
        public static final String RES_PAY_TRANS_TYPE = "res_pay_trans_type";
        public static final String RES_PAY_INTERFACE_NAME = "res_pay_interface_name";
        public static final String RES_PAY_INTERFACE_VERSION = "res_pay_interface_version";
        public static final String RES_PAY_MER_SIGN_MSG = "res_pay_mer_sign_msg";

        /**
         * Same value as OrderListUncomplete.RES_TICKET_DETAIL_SUBMIT_ORDER_ERROR.
         */
        public static final String RES_SUBMIT_ORDER_ERROR = "res_ticket_detail_submit_order_error";

        /**
         * Same value as OrderListUncomplete.RES_TICKET_DETAIL_ORDER_TOTAL_PRICE_FOR_IKA.
         */
        public static final String RES_TICKET_DETAIL_ORDER_TOTAL_PRICE_FOR_IKA = "res_ticket_detail_order_total_price_for_ika";
    }

	/**
	 * Setting keys grouped by topic. For most entries the value is the name in lower case; the
	 * exceptions are HOST_12306_HTTPS_DOMIAN, TICKET_LIST_TICKET_LEFT_INFO and
	 * TICKET_LIST_TICKET_LEFT_SIZE. Values here carry no action_, key_ or res_ prefix and start
	 * with a topic word such as flight_, host_, order_, pay_ or ticket_list_.
	 */
	public static class Config {
	    // search config
	    public static final String FLIGHT_WHETHER_SHOW_FLIGHT = "flight_whether_show_flight";
	    public static final String FLIGHT_FLIGHT_DETAIL_INSURENCE_MONEY = "flight_flight_detail_insurence_money";
	    public static final String FLIGHT_FLIGHT_DETAIL_POST_ITINERARY_MONEY = "flight_flight_detail_post_itinerary_money";
	
	    // train host config
	    public static final String HOST_12306_HTTPS_DOMIAN = "host_12306_domian";
	    public static final String HOST_12306_HTTP_DOMIAN = "host_12306_http_domian";
	    public static final String HOST_EPAY_12306_DOMIAN = "host_epay_12306_domian";
	    public static final String HOST_UNIONPAY_DOMIAN = "host_unionpay_domian";
	    public static final String HOST_CMB_DOMIAN = "host_cmb_domian";
	    public static final String HOST_CCB_DOMIAN = "host_ccb_domian";
	    public static final String HOST_COMM_DOMIAN = "host_comm_domian";
	
	    // advertise config
	    public static final String ADVERTISE_WHETHER_SHOW_ADVERTISEMENT = "advertise_whether_show_advertisement";
	    public static final String ADVERTISE_WHETHER_SHOW_SEARCH_MAIN_ADVERTISEMENT = "advertise_whether_show_search_main_advertisement";
	    public static final String ADVERTISE_WHETHER_SHOW_ABOUT_ADVERTISEMENT = "advertise_whether_show_about_advertisement";
	    public static final String ADVERTISE_WHETHER_SHOW_LOGIN_ADVERTISEMENT = "advertise_whether_show_login_advertisement";
	
	    /**
	     * The only key here whose value is just two words.
	     */
	    public static final String AVAILABILITY_SHOW = "availability_show";
	
	    // train finder config version info
	    public static final String TRAIN_FINDER_CORE_VERSION = "train_finder_core_version";
	    public static final String TRAIN_FINDER_CORE_DOWNLOAD_URL = "train_finder_core_download_url";
	
	    // pay config
	    public static final String ORDER_PAY_IKA_IS_USE_IKA_SERVER_ON_OFF_PAY =
	            "order_pay_ika_is_use_ika_server_on_off_pay";
	    public static final String ORDER_PAY_LIMIT_TIME_FOR_IKA =
	            "order_pay_limit_time_for_ika";
	    public static final String ORDER_PAY_LIMIT_TIME_COUNT_PRE_TIME_LENGTH_FOR_IKA =
	            "order_pay_limit_time_count_pre_time_length_for_ika";
	
	    public static final String SPLASH_IMG_IS_USE_NET_SPLASH_IMG = "splash_img_is_use_net_splash_img";
	
	    public static final String REGISTER_SUCCESS_TIPS_MESSAGE = "register_success_tips_message";
	
	    // config for complete orders list
	    public static final String COMPLETE_ORDER_TITLE_ARRAY_LENGTH = "complete_order_title_array_length";
	    public static final String COMPLETE_ORDER_TITLE_ARRAY_LENGTH_2 = "complete_order_title_array_length_2";
	
	    public static final String TICKET_LIST_TICKET_CHAR_NO_TICKET = "ticket_list_ticket_char_no_ticket";
	    public static final String TICKET_LIST_TICKET_CHAR_HAVE_TICKETS = "ticket_list_ticket_char_have_tickets";
	    public static final String TICKET_LIST_TICKET_CHAR_TICKET_CAN_NOT_SALE = "ticket_list_ticket_char_ticket_can_not_sale";
	    public static final String TICKET_LIST_TICKET_CHAR_NO_SUCH_TICKET_CLASS = "ticket_list_ticket_char_no_such_ticket_class";
	
	    /**
	     * The uncomplete-order settings share the prefix "order_list_uncomplete_order_", except
	     * the wait-order sequence key and the error-message key, whose value
	     * "order_list_res_order_list_uncompleted_order_get_error_msg" repeats order_list twice.
	     */
	    public static final String ORDER_LIST_UNCOMPLETE_WAIT_ORDER_SEQUENCE_NUM = "order_list_uncomplete_wait_order_sequence_num";
	    public static final String ORDER_LIST_UNCOMPLETE_ORDER_ARRAY_LENGTH = "order_list_uncomplete_order_array_length";
	    public static final String ORDER_LIST_UNCOMPLETE_ORDER_ARRAY_INDEX = "order_list_uncomplete_order_array_index";
	    public static final String ORDER_LIST_UNCOMPLETE_ORDER_RESIGN_STATUS = "order_list_uncomplete_order_resign_status";
	    public static final String ORDER_LIST_RES_ORDER_LIST_UNCOMPLETED_ORDER_GET_ERROR_MSG = "order_list_res_order_list_uncompleted_order_get_error_msg";
	
	    /**
	     * Index and length keys come in pairs for go-and-back parts 1 and 2; the four values
	     * differ only in the part number and the final word, index or length.
	     */
	    public static final String ORDER_LIST_UNCOMPLETE_GO_AND_BACK_1_ARRAY_INDEX = "order_list_uncomplete_go_and_back_1_array_index";
	    public static final String ORDER_LIST_UNCOMPLETE_GO_AND_BACK_1_ARRAY_LENGTH = "order_list_uncomplete_go_and_back_1_array_length";
	    public static final String ORDER_LIST_UNCOMPLETE_GO_AND_BACK_2_ARRAY_INDEX = "order_list_uncomplete_go_and_back_2_array_index";
	    public static final String ORDER_LIST_UNCOMPLETE_GO_AND_BACK_2_ARRAY_LENGTH = "order_list_uncomplete_go_and_back_2_array_length";
	
	    /**
	     * The completed-order settings share the prefix "order_list_completed_order_";
	     * ORDER_REFUND_CONFIRM_INFO_INDEX below is the one value among them that lacks
	     * order_list_.
	     */
	    public static final String ORDER_LIST_COMPLETED_ORDER_ARRAY_INDEX = "order_list_completed_order_array_index";
	    public static final String ORDER_LIST_COMPLETED_ORDER_ARRAY_LENGTH = "order_list_completed_order_array_length";
	    public static final String ORDER_LIST_COMPLETED_ORDER_RESIGNED_STATUS = "order_list_completed_order_resigned_status";
	    public static final String ORDER_LIST_COMPLETED_ORDER_STATUS_HAD_PAYED_ORDER = "order_list_completed_order_status_had_payed_order";
	    public static final String ORDER_LIST_COMPLETED_ORDER_STATUS_HAD_RESIGN_ORDER = "order_list_completed_order_status_had_resign_order";
	    public static final String ORDER_LIST_COMPLETED_ORDER_ACTION_REFUND_ORDER = "order_list_completed_order_action_refund_order";
	    public static final String ORDER_REFUND_CONFIRM_INFO_INDEX = "order_refund_confirm_info_index";
	    public static final String ORDER_LIST_COMPLETED_ORDER_WHETHER_USE_NEW_UI = "order_list_completed_order_whether_use_new_ui";
	    /**
	     * The uncomplete new-UI switch uses "uncomplete", not "uncompleted", as the key above for
	     * completed orders might suggest.
	     */
	    public static final String ORDER_LIST_UNCOMPLETE_ORDER_WHETHER_USE_NEW_UI = "order_list_uncomplete_order_whether_use_new_ui";
	    public static final String ORDER_LIST_COMPLETE_ORDER_SEARCH_MONTHS = "order_list_complete_order_search_months";
	
	    // order resign confirm info config
	    public static final String ORDER_RESIGN_OLD_TICKET_INFO_LENGTH = "order_resign_old_ticket_info_length";
	    public static final String ORDER_RESIGN_OLD_TICKET_INFO_INDEX = "order_resign_old_ticket_info_index";
	    public static final String ORDER_RESIGN_DETERMINE_IF_NEED_PAY_STRING = "order_resign_determine_if_need_pay_string";
	
	    // order submit confirm info config
	    public static final String ORDER_SUBMIT_SUCCESS_TICKET_ARRAY_LENGTH = "order_submit_success_ticket_array_length";
	    public static final String ORDER_SUBMIT_SUCCESS_TICKET_ARRAY_INDEX = "order_submit_success_ticket_array_index";
	    public static final String ORDER_SUBMIT_SUCCESS_TICKET_ARRAY_LENGTH_FOR_RESIGN =
	            "order_submit_success_ticket_array_length_for_resign";
	    public static final String ORDER_SUBMIT_SUCCESS_TICKET_ARRAY_INDEX_FOR_RESIGN =
	            "order_submit_success_ticket_array_index_for_resign";
	    public static final String ORDER_SUBMIT_SUCCESS_RELADY_RESIGNED_TICKET_ARRAY_LENGTH_FOR_RESIGN =
	            "order_submit_success_relady_resigned_ticket_array_length_for_resign";
	    public static final String ORDER_SUBMIT_SUCCESS_RELADY_RESIGNED_TICKET_ARRAY_INDEX_FOR_RESIGN =
	            "order_submit_success_relady_resigned_ticket_array_index_for_resign";
	
	    // login param from js
	    public static final String LOGIN_PARAM_ENCRYPT_HTML_VALUE = "login_param_encrypt_html_value";
	
	    // five bank config
	    //alipay
	    public static final String PAY_BANK_ALIPAY_WEB_OPEN_JUDGE_URL = "pay_bank_alipay_web_open_judge_url";
	    //comm
	    public static final String PAY_BANK_COMM_JUDGE_IF_FIRST_NET_PAY_STRING = "pay_bank_comm_judge_if_first_net_pay_string";
	    public static final String PAY_BANK_COMM_JUDGE_IF_COMMON_NET_PAY_STRING = "pay_bank_comm_judge_if_common_net_pay_string";
	    public static final String PAY_BANK_COMM_JUDGE_IF_SEND_SMS_CODE_SUCCESS_STRING = "pay_bank_comm_judge_if_send_sms_code_success_string";
	    public static final String PAY_BANK_COMM_JUDGE_IF_REQUEST_COMM_SUBMIT_COMMON_NET_PAY_SUCCESS = "pay_bank_comm_judge_if_request_comm_submit_common_net_pay_success";
	    public static final String PAY_BANK_COMM_JUDGE_IF_REQUEST_COMM_SUBMIT_FIRST_NET_PAY_SUCCESS = "pay_bank_comm_judge_if_request_comm_submit_first_net_pay_success";
	    // about bank switch config
	    public static final String PAY_BANK_LIST_IS_OPEN_IKA_PAY = "pay_bank_list_is_open_ika_pay";
	
	    public static final String PAY_BANK_LIST_IS_SHOW_IKA_PAY = "pay_bank_list_is_show_ika_pay";
	
	    /**
	     * The time key is a prefix of the tips-message key beside it, so startsWith on
	     * "pay_bank_list_ika_pay_time" matches both.
	     */
	    public static final String PAY_BANK_LIST_IKA_PAY_TIME = "pay_bank_list_ika_pay_time";
	    public static final String PAY_BANK_LIST_IKA_PAY_TIME_TIPS_MESSAGE = "pay_bank_list_ika_pay_time_tips_message";
	
	    public static final String PAY_BANK_LIST_IS_OPEN_ALIPAY_PAY = "pay_bank_list_is_open_alipay_pay";
	
	    public static final String PAY_BANK_LIST_IS_SHOW_ALIPAY_PAY = "pay_bank_list_is_show_alipay_pay";
	
	    public static final String PAY_BANK_LIST_IS_OPEN_CEB_PAY = "pay_bank_list_is_open_ceb_pay";
	
	    public static final String PAY_BANK_LIST_IS_SHOW_CEB_PAY = "pay_bank_list_is_show_ceb_pay";
	
	    public static final String PAY_BANK_LIST_IS_OPEN_CCB_PAY = "pay_bank_list_is_open_ccb_pay";
	
	    public static final String PAY_BANK_LIST_IS_OPEN_CMB_PAY = "pay_bank_list_is_open_cmb_pay";
	
	    public static final String PAY_BANK_LIST_IS_OPEN_COMM_PAY = "pay_bank_list_is_open_comm_pay";
	
	    public static final String PAY_BANK_LIST_IS_SHOW_COMM_PAY = "pay_bank_list_is_show_comm_pay";
	
	    public static final String PAY_BANK_LIST_IS_OPEN_SPD_PAY = "pay_bank_list_is_open_spd_pay";
	
	    public static final String PAY_BANK_LIST_IS_SHOW_SPD_PAY = "pay_bank_list_is_show_spd_pay";
	
	    //about bank close config
	    public static final String PAY_BANK_LIST_CLOSE_ALIPAY_PAY_TIPS_MSG = "pay_bank_list_close_alipay_pay_tips_msg";
	
	    public static final String PAY_BANK_LIST_CLOSE_CEB_PAY_TIPS_MSG = "pay_bank_list_close_ceb_pay_tips_msg";
	
	    public static final String PAY_BANK_LIST_CLOSE_CCB_PAY_TIPS_MSG = "pay_bank_list_close_ccb_pay_tips_msg";
	    public static final String PAY_BANK_LIST_CLOSE_CMB_PAY_TIPS_MSG = "pay_bank_list_close_cmb_pay_tips_msg";
	    public static final String PAY_BANK_LIST_CLOSE_SPD_PAY_TIPS_MSG = "pay_bank_list_close_spd_pay_tips_msg";
	    public static final String PAY_BANK_LIST_CLOSE_COMM_PAY_TIPS_MSG = "pay_bank_list_close_comm_pay_tips_msg";
	    public static final String PAY_IKA_TIPS_WHEN_IKA_PAY_TURN_OFF = "pay_ika_tips_when_ika_pay_turn_off";
	
	    // three bank ika pay tips message config
	    public static final String PAY_IKA_TIPS_IN_ALIYPAY_PAGE = "pay_ika_tips_in_aliypay_page";
	    public static final String PAY_IKA_TIPS_IN_CCB_PAGE = "pay_ika_tips_in_ccb_page";
	    public static final String PAY_IKA_TIPS_IN_CMB_PAGE = "pay_ika_tips_in_cmb_page";
	    // tips message after ika pay config
	    public static final String PAY_TIPS_MSG_IN_UNCOMPLETE_ORDER_WHEN_IKA_PAIED = "pay_tips_msg_in_uncomplete_order_when_ika_paied";
	
	    // pay check config for ika
	    public static final String PAY_IKA_IS_CONFIRM_USER_MOBILE_CORRECT_FOR_INSURENCE =
	            "pay_ika_is_confirm_user_mobile_correct_for_insurence";
	
	    /**
	     * The old-rule tip value is the rule tip value plus "_old", so a prefix test on the first
	     * matches both of them.
	     */
	    public static final String PAY_IKA_INSURANCE_TIPS_MSG_ON_RULE = "pay_ika_insurance_tips_msg_on_rule";
	    public static final String PAY_IKA_INSURANCE_TIPS_MSG_ON_RULE_OLD = "pay_ika_insurance_tips_msg_on_rule_old";
	    public static final String PAY_IKA_INSURANCE_TIPS_PDF_URL_ON_RULE = "pay_ika_insurance_tips_pdf_url_on_rule";
	
	    /**
	     * The show-list key and the two tips-view keys share the prefix "bank_list_" with the
	     * bank-code keys below, so that prefix alone does not separate them.
	     */
	    public static final String BANK_LIST_TO_SHOW = "bank_list_to_show";
	    // tip view 相关配置
	    public static final String BANK_LIST_TIPS_VIEW_IS_SHOW = "bank_list_tips_view_is_show";
	    public static final String BANK_LIST_TIPS_VIEW_CONTENT = "bank_list_tips_view_content";
	    /**
	     * The bank-code keys for CCB and CMB differ only in their last word; the CCB step-two
	     * message key sits between them.
	     */
	    public static final String BANK_LIST_BANK_CODE_OF_CCB = "bank_list_bank_code_of_ccb";
	    public static final String BANK_LIST_BANK_PAY_STEP_2_SUCCESS_MSG_OF_CCB = "bank_list_bank_pay_step_2_success_msg_of_ccb";
	
	    public static final String BANK_LIST_BANK_CODE_OF_CMB = "bank_list_bank_code_of_cmb";
	
	    /**
	     * The two remain-info keys differ only in their first word, ccb or cmb.
	     */
	    public static final String CCB_PAY_SUCCESS_REMAIN_INFO_CONTAIN = "ccb_pay_success_remain_info_contain";
	
	    public static final String CMB_PAY_SUCCESS_REMAIN_INFO_CONTAIN = "cmb_pay_success_remain_info_contain";
	
	    /**
	     * The two URI keys differ only by the letters un, so "uri_12306_complete_orders" is not a
	     * prefix of the other.
	     */
	    public static final String URI_12306_COMPLETE_ORDERS = "uri_12306_complete_orders";
	    public static final String URI_12306_UNCOMPLETE_ORDERS = "uri_12306_uncomplete_orders";
	
	    // 出行提醒回调的判断条件
	    public static final String NOTICE_SERVICE_TICKET_LIST_TICKET_BASE_INFO = "notice_service_ticket_list_ticket_base_info";
	    public static final String NOTICE_SERVICE_TICKET_LIST_TICKET_BASE_SIZE = "notice_service_ticket_list_ticket_base_size";
	
	    // ticket list
	    public static final String TICKET_LIST_TICKET_BASE_INFO = "ticket_list_ticket_base_info";
	
	    /**
	     * Another wrapped initializer; its value extends "ticket_list_ticket_base_info", as does
	     * the in_left key after it.
	     */
	    public static final String TICKET_LIST_TICKET_BASE_INFO_TRAINNO3_INDEX_WHEN_NOT_ENABLE =
	            "ticket_list_ticket_base_info_trainno3_index_when_not_enable";
	    public static final String TICKET_LIST_TICKET_BASE_INFO_IN_LEFT = "ticket_list_ticket_base_info_in_left";
	    /**
	     * Name and value differ: the value ends "_new", so it is
	     * "ticket_list_ticket_left_info_new" and matches the ending of
	     * TicketList.RES_TICKET_LEFT_INFO.
	     */
	    public static final String TICKET_LIST_TICKET_LEFT_INFO = "ticket_list_ticket_left_info_new";
	
	    public static final String TICKET_LIST_TICKET_BASE_SIZE = "ticket_list_ticket_base_size";
	
	    public static final String TICKET_LIST_TICKET_MAX_DAY_LIMIT = "ticket_list_ticket_max_day_limit";
	    /**
	     * Also ends "_new" in its value while its name does not.
	     */
	    public static final String TICKET_LIST_TICKET_LEFT_SIZE = "ticket_list_ticket_left_size_new";
	
	    public static final String TICKET_LIST_PRICE_LIST_URL_SEARCH_DAY_LENGTH = "ticket_list_price_list_url_search_day_length";
	
	    /**
	     * The two pass-type settings differ only in their last words, all_code against
	     * only_d_g_code.
	     */
	    public static final String TICKET_LIST_TRAIN_PASS_TYPE_ALL_CODE = "ticket_list_train_pass_type_all_code";
	    public static final String TICKET_LIST_TRAIN_PASS_TYPE_ONLY_D_G_CODE = "ticket_list_train_pass_type_only_d_g_code";
	
	    public static final String TICKET_LIST_TICKET_WHICH_ACTION = "ticket_list_ticket_which_action";
	
	    // submit order prepare
	    public static final String SUBMIT_ORDER_ERROR_MSG_ALREADY_HAS_ORDER = "submit_order_error_msg_already_has_order";
	    public static final String SUBMIT_ORDER_ERROR_MSG_ACCOUNT_NOT_ACTIVE = "submit_order_error_msg_account_not_active";
	    public static final String SUBMIT_ORDER_ERROR_MSG_TICKET_LIST_OUT_OF_TIME = "submit_order_error_msg_ticket_list_out_of_time";
	    // 站点选择列表、车次时刻表url、站点选择界面热门城市列表
	    public static final String STATION_LIST_INFO = "station_list_info";
	    public static final String STATION_LIST_HOT_CITY_CODE_NAME = "station_list_hot_city_code_name";
	    public static final String STATION_LIST_HOT_CITY_CODE_NAME_PINYIN = "station_list_hot_city_code_name_pinyin";
	    public static final String STOP_LIST_STOP_INFO = "stop_list_stop_info";
	
	    public static final String TICKET_DETAIL_IS_SHOW_REMAIN_TICKET_DLG_BEFORE_SUBMIT =
	            "ticket_detail_is_show_remain_ticket_dlg_before_submit";
	
	    // movement for ticket detail
	    public static final String TICKET_DETAIL_PASSENGER_INFO_LENGTH = "ticket_detail_passenger_info_length";
	    public static final String TICKET_DETAIL_PASSENGER_INFO_INDEX = "ticket_detail_passenger_info_index";
	    public static final String TICKET_DETAIL_PASSENGER_TICKETS = "ticket_detail_passenger_tickets";
	    public static final String TICKET_DETAIL_YOU_HAVE_UNCOMPLETED_ORDER_MSG = "ticket_detail_you_have_uncompleted_order_msg";
	    /**
	     * Its value is "ticket_detail_" followed by the value of
	     * TicketDeail.RES_TICKET_DETAIL_LOGIN_TIMEOUT_STRING.
	     */
	    public static final String TICKET_DETAIL_RES_TICKET_DETAIL_LOGIN_TIMEOUT_STRING = "ticket_detail_res_ticket_detail_login_timeout_string";
	}

	/**
	 * Three keys for the station list; the list value is the action value with "list_" in front.
	 */
	public static class StationList {
		public static final String ACTION_STATION_LIST   = "action_station_list";
		
		/**
		 * The result value repeats station_list: "res_station_list_station_list_data".
		 */
		public static final String RES_STATION_LIST      = "res_station_list_station_list_data";
		
		public static final String LIST_ACTION_STATION_LIST = "list_action_station_list";
	}
	
	/**
	 * Keys for a stop list: one action, four inputs sharing "key_stop_list_", one result and one
	 * list action. Here the list value is not "list_" plus the action value, because the action
	 * value carries get_.
	 */
	public static class StopList {
		public static final String ACTION_GET_STOP_LIST = "action_get_stop_list";
		
		public static final String KEY_STOP_LIST_TRAIN_NO  = "key_stop_list_train_no";
		public static final String KEY_STOP_LIST_FROM_STATION_TELECODE  = "key_stop_list_from_station_telecode";
		public static final String KEY_STOP_LIST_TO_STATION_TELECODE  = "key_stop_list_to_station_telecode";
		public static final String KEY_STOP_LIST_DEPART_DATE  = "key_stop_list_depart_date";

		public static final String RES_STOP_LIST_STOP_LIST_DATA = "res_stop_list_stop_list_data";

		public static final String LIST_ACTION_STOP_LIST = "list_action_stop_list";
	}

	/**
	 * Keys for a notice service: one action, two results and four inputs that share
	 * "key_notice_service_ticket_list_", plus a list action.
	 */
	public static class NoticeService {
		public static final String ACTION_NOTICE_SERVICE_GET_TICKET_LEFT = "action_notice_service_get_ticket_left";
		public static final String RES_NOTICE_SERVICE_TICKET_LIST_TICKET_LEFT_INFO = "res_notice_service_ticket_list_ticket_left_info";
		public static final String RES_NOTICE_SERVICE_TICKET_LIST_TICKET_BASE_INFO = "res_notice_service_ticket_list_ticket_base_info";
		
		public static final String KEY_NOTICE_SERVICE_TICKET_LIST_TRAIN_DATE = "key_notice_service_ticket_list_train_date";
		public static final String KEY_NOTICE_SERVICE_TICKET_LIST_FROM_STATION_TELECODE = "key_notice_service_ticket_list_from_station_telecode";
		public static final String KEY_NOTICE_SERVICE_TICKET_LIST_TO_STATION_TELECODE = "key_notice_service_ticket_list_to_station_telecode";
		public static final String KEY_NOTICE_SERVICE_TICKET_LIST_TRAIN_NO = "key_notice_service_ticket_list_train_no";
		
		public static final String LIST_ACTION_NOTICE_SERVICE = "list_action_notice_service";
	}
	
	/**
	 * Keys shown after a submit succeeds. ACTION_SUBMIT_SUCCESS_NET_PAY equals
	 * OrderListUncomplete.ACTION_SUBMIT_SUCCESS_NET_PAY, and the bank-list code and name values
	 * equal those in OrderResign.
	 */
	public static class SubmitSuccess {
		public static final String ACTION_SUBMIT_SUCCESS_NET_PAY = "action_submit_success_net_pay";
		public static final String ACTION_SUBMIT_SUCCESS_CANCEL_ORDER  = "action_submit_success_cancel_order";

		public static final String RES_SUBMIT_SUCCESS_ORDER_TIME_OUT_DATE  = "res_submit_success_order_time_out_date";
		public static final String RES_SUBMIT_SUCCESS_CANCEL_ORDER_SUCCESS  = "res_submit_success_cancel_order_success";
		public static final String RES_SUBMIT_SUCCESS_BANK_LIST_CODE  = "res_submit_success_bank_list_code";
		public static final String RES_SUBMIT_SUCCESS_BANK_LIST_NAME  = "res_submit_success_bank_list_name";
		public static final String RES_SUBMIT_SUCCESS_CHANNEL_ID  = "res_submit_success_channel_id";
		public static final String LIST_ACTION_SUBMIT_SUCCESS  = "list_action_submit_success";
	}
	
	/**
	 * Completed-order and refund keys, followed by ten flight order detail keys whose names and
	 * values match FlightOrderDetail one for one. The flight part is declared "public final
	 * static", which has the same meaning as "public static final".
	 */
	public static class OrderList {
		public static final String LIST_ACTION_COMPLETED_ORDER_LIST = "list_action_completed_order_list";
		
		/**
		 * The token action and the get action are separate steps with separate values; the token
		 * result is RES_ORDER_LIST_TOKEN_FOR_COMPLETE_ORDERS below.
		 */
		public static final String ACTION_ORDER_LIST_GET_TOKEN_FOR_COMPLETE_ORDER = "action_order_list_get_token_for_complete_order";
		public static final String ACTION_ORDER_LIST_GET_COMPLETE_ORDER = "action_order_list_get_complete_order";
		/**
		 * The from and to date inputs differ only in their final word.
		 */
		public static final String KEY_ORDER_LIST_COMPLETE_ORDER_FROM_DATE = "key_order_list_complete_order_from_date";
		public static final String KEY_ORDER_LIST_COMPLETE_ORDER_TO_DATE = "key_order_list_complete_order_to_date";
		/**
		 * OrderListUncomplete.RES_ORDER_LIST_TOKEN, "res_order_list_token", is a prefix of this
		 * value, so a startsWith test on that shorter value accepts both keys.
		 */
		public static final String RES_ORDER_LIST_TOKEN_FOR_COMPLETE_ORDERS = "res_order_list_token_for_complete_orders";
		
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_INIT_REFUND_SEQUENCE_NO = "res_order_list_complete_order_init_refund_sequence_no";
        /**
         * Same value as OrderListUncomplete.RES_ORDER_LIST_TICKET_KEY, and different from
         * RES_ORDER_LIST_COMPLETE_TICKET_KEY below.
         */
        public static final String RES_ORDER_LIST_TICKET_KEY = "res_order_list_ticket_key";
        public static final String RES_ORDER_LIST_COMPLETE_ORDER_TITLE = "res_order_list_complete_order_title";
        public static final String RES_ORDER_LIST_COMPLETE_ORDER_VALUE = "res_order_list_complete_order_value";
        public static final String RES_ORDER_LIST_COMPLETE_ORDER_VALUE_FOR_NEW_UI = "res_order_list_complete_order_value_for_new_ui";
        public static final String RES_ORDER_LIST_COMPLETE_TICKET_KEY = "res_order_list_complete_ticket_key";
        public static final String RES_ORDER_LIST_NO_COMPLETE_ORDERS = "res_order_list_no_complete_orders";
        
        /**
         * The second forms value is the first plus "_and_tickets", so startsWith on the first
         * matches both.
         */
        public static final String RES_ORDER_LIST_COMPLETE_ORDER_FORMS_CONTAINS_ORDER_NO = "res_order_list_complete_order_forms_contains_order_no";
        public static final String RES_ORDER_LIST_COMPLETE_ORDER_FORMS_CONTAINS_ORDER_NO_AND_TICKETS = "res_order_list_complete_order_forms_contains_order_no_and_tickets";

        public static final String RES_ORDER_LIST_COMPLETE_ORDER_INFO_FOR_DECIDE_WICHE_TICKEY_A_TICKET_HAS = "res_order_list_complete_order_info_for_decide_wiche_tickey_a_ticket_has";

        /**
         * Three refund results share "res_order_list_complete_refund_"; the refund selection input
         * below uses "key_order_list_selected_".
         */
        public static final String RES_ORDER_LIST_COMPLETE_REFUND_PERSON_AND_TICKET_INFO_TITLE_VALUE = "res_order_list_complete_refund_person_and_ticket_info_title_value";
        public static final String RES_ORDER_LIST_COMPLETE_REFUND_TOTAL_INFO = "res_order_list_complete_refund_total_info";
        public static final String RES_ORDER_LIST_COMPLETE_REFUND_SUCCESS_INFO = "res_order_list_complete_refund_success_info";
        public static final String KEY_ORDER_LIST_SELECTED_REFUND_TICKET_KEY = "key_order_list_selected_refund_ticket_key";

        /**
         * The confirm-refund value inserts confirm_ after "action_order_list_complete_", so
         * neither refund action value is a prefix of the other.
         */
        public static final String ACTION_ORDER_LIST_COMPLETE_REFUND_TICKET  = "action_order_list_complete_refund_ticket";
        public static final String ACTION_ORDER_LIST_COMPLETE_CONFIRM_REFUND_TICKET  = "action_order_list_complete_confirm_refund_ticket";
        
        // flight order detail
		public final static String ACTION_FLIGHT_ORDER_DETAIL_CANCEL_ORDER = "action_flight_order_detail_cancel_order";
		public final static String ACTION_FLIGHT_ORDER_DETAIL_GET_RESIGN_TELEPHONE = "action_flight_order_detail_get_resign_telephone";
		public final static String ACTION_FLIGHT_ORDER_DETAIL_REFUND_TICKET = "action_flight_order_detail_refund_ticket";
		
		public final static String LIST_ACTION_FLIGHT_ORDER_DETAIL = "list_action_flight_order_detail";
		
		public final static String KEY_FLIGHT_ORDER_DETAIL_REFUND_TICKET_ORDER_ID = "key_flight_order_detail_refund_ticket_order_id";
		public final static String KEY_FLIGHT_ORDER_DETAIL_REFUND_TICKET_TICKET_CODES = "key_flight_order_detail_refund_ticket_ticket_codes";
		
		public final static String KEY_FLIGHT_ORDER_DETAIL_CANCEL_ORDER_URI = "key_flight_order_detail_cancel_order_uri";
		public final static String KEY_FLIGHT_ORDER_DETAIL_GET_RESIGN_TELEPHONE_URI = "key_flight_order_detail_get_resign_telephone_uri";
		// flight order detail results
		public final static String RES_FLIGHT_ORDER_DETAIL_CANCEL_ORDER = "res_flight_order_detail_cancel_order";
		public final static String RES_FLIGHT_ORDER_DETAIL_GET_RESIGN_TELEPHONE = "res_flight_order_detail_get_resign_telephone";
		
	}
	
	/**
	 * Uncomplete-order keys: listing, waiting, cancel and pay actions, their results, and five
	 * values copied from TicketDeail.
	 */
	public static class OrderListUncomplete {
		public static final String LIST_ACTION_UNCOMPLETE_ORDER_LIST = "list_action_uncomplete_order_list";
		public static final String ACTION_GET_UNCOMPLETE_ORDER_LIST = "action_get_uncomplete_order_list";
		public static final String RES_ORDER_LIST_ORDER_TITLE = "res_order_list_order_title";
		/**
		 * The waiting and wait-completed values share "res_order_list_order_value_wait"; the
		 * new-UI key extends the wait-completed value with "_for_new_ui".
		 */
		public static final String RES_ORDER_LIST_ORDER_VALUE_WAITING = "res_order_list_order_value_waiting";
		public static final String RES_ORDER_LIST_ORDER_VALUE_WAIT_COMPLETED = "res_order_list_order_value_wait_completed";
		public static final String RES_ORDER_LIST_ORDER_VALUE_WAIT_COMPLETED_FOR_NEW_UI = "res_order_list_order_value_wait_completed_for_new_ui";
		/**
		 * Equals OrderList.RES_ORDER_LIST_TICKET_KEY, and is a prefix of the decide-belong key on
		 * the next line.
		 */
		public static final String RES_ORDER_LIST_TICKET_KEY = "res_order_list_ticket_key";
		public static final String RES_ORDER_LIST_TICKET_KEY_DECIDE_BELONG_INFO_ARRAY = "res_order_list_ticket_key_decide_belong_info_array";
		/**
		 * This value is a prefix of OrderList.RES_ORDER_LIST_TOKEN_FOR_COMPLETE_ORDERS.
		 */
		public static final String RES_ORDER_LIST_TOKEN = "res_order_list_token";
		public static final String RES_ORDER_LIST_SEQUENCE_NO = "res_order_list_sequence_no";
		public static final String RES_ORDER_LIST_UNCOMPLETED_ORDER_WAIT_TIME = "res_order_list_uncompleted_order_wait_time";
		
		/**
		 * Error code and wait message share "res_order_list_uncompleted_order_get_"; the no-orders
		 * key after them has a different stem.
		 */
		public static final String RES_ORDER_LIST_UNCOMPLETED_ORDER_GET_ERROR_CODE = "res_order_list_uncompleted_order_get_error_code";
		public static final String RES_ORDER_LIST_UNCOMPLETED_ORDER_GET_WAIT_MSG = "res_order_list_uncompleted_order_get_wait_msg";
		public static final String RES_ORDER_LIST_NO_UNCOMPLETE_ORDERS = "res_order_list_no_uncomplete_orders";
		
		/**
		 * These three results use "uncomplete" in their values, while the three above use
		 * "uncompleted".
		 */
		public static final String RES_ORDER_LIST_UNCOMPLETE_ORDER_TOTAL_TIME = "res_order_list_uncomplete_order_total_time";
		public static final String RES_ORDER_LIST_UNCOMPLETE_ERROR_MSG_IN_TABLE = "res_order_list_uncomplete_error_msg_in_table";
		public static final String RES_ORDER_LIST_UNCOMPLETE_TICKET_KEY = "res_order_list_uncomplete_ticket_key";
		
		/**
		 * These five values equal TicketDeail's order-info, ika total and submit-error values, so
		 * each pair of constants denotes one string.
		 */
		public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE_FOR_NEW_UI = "res_ticket_detail_order_info_value_for_new_ui";
		public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE_FOR_NEW_UI_WHEN_GO_AND_BACK_1 = "res_ticket_detail_order_info_value_for_new_ui_when_go_and_back_1";
		public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE_FOR_NEW_UI_WHEN_GO_AND_BACK_2 = "res_ticket_detail_order_info_value_for_new_ui_when_go_and_back_2";
		public static final String RES_TICKET_DETAIL_ORDER_TOTAL_PRICE_FOR_IKA = "res_ticket_detail_order_total_price_for_ika";
		public static final String RES_TICKET_DETAIL_SUBMIT_ORDER_ERROR = "res_ticket_detail_submit_order_error";
		
		
		/**
		 * Net pay and resign pay differ only in their fourth word.
		 */
		public static final String ACTION_ORDER_LIST_NET_PAY  = "action_order_list_net_pay";
		public static final String ACTION_ORDER_LIST_RESIGN_PAY  = "action_order_list_resign_pay";
		
		/**
		 * The resign cancel value inserts resign_ after "action_order_list_cancel_"; one success
		 * result is declared for cancelling.
		 */
		public static final String ACTION_ORDER_LIST_CANCEL_UNCOMPLETE_ORDER  = "action_order_list_cancel_uncomplete_order";
		public static final String ACTION_ORDER_LIST_CANCEL_RESIGN_UNCOMPLETE_ORDER  = "action_order_list_cancel_resign_uncomplete_order";
		public static final String RES_ORDER_LIST_CANCEL_UNCOMPLETE_ORDER_SUCCESS  = "res_order_list_cancel_uncomplete_order_success";
		
		/**
		 * The refresh and plain wait-time values differ by refresh_ in the middle, so neither is a
		 * prefix of the other.
		 */
		public static final String ACTION_ORDER_LIST_UNCOMPLETED_ORDER_REFRESH_WAIT_TIME = "action_order_list_uncompleted_order_refresh_wait_time";
		
		public static final String ACTION_ORDER_LIST_UNCOMPLETED_ORDER_WAIT_TIME = "action_order_list_uncompleted_order_wait_time";

		/**
		 * Same value as SubmitSuccess.ACTION_SUBMIT_SUCCESS_NET_PAY; the error key below belongs
		 * to this group alone.
		 */
		public static final String ACTION_SUBMIT_SUCCESS_NET_PAY = "action_submit_success_net_pay";
		public static final String RES_ORDER_LIST_SUBMIT_SUCCESS_NET_PAY_ERROR1 = "res_order_list_submit_success_net_pay_error1";
	}

	
	/**
	 * Resign (ticket change) keys: the ticket detail, a verify code, five numbered submit steps, a
	 * confirm step, payment and a two-step restart.
	 */
	public static class OrderResign {
		public static final String KEY_TICKET_KEY_FOR_RESIGN_TICKET = "key_ticket_key_for_resign_ticket";
		public static final String ACTION_RESIGN_GET_TICKET_DETAIL = "action_resign_get_ticket_detail";
		public static final String RES_RESIGN_OLD_ORDER_TITLE = "res_resign_old_order_title";
		public static final String RES_RESIGN_OLD_ORDER_VALUE = "res_resign_old_order_value";
		public static final String RES_RESIGN_TICKET_DETAIL_GET_SUBMIT_PARAMS_BEFORE_SUBMIT = "res_resign_ticket_detail_get_submit_params_before_submit";
		
		/**
		 * Each of these values is the TicketDeail value with "resign_" inserted after "res_":
		 * "res_ticket_detail_ticket_price" becomes "res_resign_ticket_detail_ticket_price". The
		 * token, init left-string and init-error results below follow the same rule.
		 */
		public static final String RES_RESIGN_TICKET_DETAIL_TICKET_PRICE = "res_resign_ticket_detail_ticket_price";
		public static final String RES_RESIGN_TICKET_DETAIL_TICKET_TYPE = "res_resign_ticket_detail_ticket_type";
		public static final String RES_RESIGN_TICKET_DETAIL_CARD_TYPE = "res_resign_ticket_detail_card_type";
		public static final String RES_RESIGN_TICKET_DETAIL_SUPPORTED_SEAT_TYPE = "res_resign_ticket_detail_supported_seat_type";
		public static final String RES_RESIGN_TICKET_DETAIL_OLD_TICKET_INFO = "res_resign_ticket_detail_old_ticket_info";
		
		public static final String RES_RESIGN_TICKET_DETAIL_TOKEN = "res_resign_ticket_detail_token";
		public static final String RES_RESIGN_TICKET_DETAIL_INIT_TICKET_LEFT_STR = "res_resign_ticket_detail_init_ticket_left_str";
		public static final String RES_RESIGN_TICKET_DETAIL_INIT_ERROR = "res_resign_ticket_detail_init_error";
		
		public static final String ACTION_RESIGN_VERIFY_CODE = "action_resign_verify_code";
		public static final String RES_RESIGN_VERIFY_CODE = "res_resign_verify_code";
		/**
		 * Same value as TicketDeail.INPUT_TICKETDETAIL_RANDCODE, camel case included.
		 */
		public static final String INPUT_TICKETDETAIL_RANDCODE = "input_ticketdetail_randCode";

		public static final String LIST_ACTION_RESIGN = "list_action_resign";
		
		/**
		 * Steps 1 to 5 are numbered in name and value; step 4 ends get_wait_time and step 5 ends
		 * confirm_info, so the number alone does not give the full value.
		 */
		public static final String ACTION_RESIGN_SUBMIT_RESIGN_PRE_1 = "action_resign_submit_resign_pre_1";
		public static final String ACTION_RESIGN_SUBMIT_RESIGN_PRE_2 = "action_resign_submit_resign_pre_2";
		public static final String ACTION_RESIGN_SUBMIT_RESIGN_PRE_3 = "action_resign_submit_resign_pre_3";
		public static final String ACTION_RESIGN_SUBMIT_RESIGN_PRE_4_GET_WAIT_TIME = "action_resign_submit_resign_pre_4_get_wait_time";
		public static final String RES_RESIGN_SUBMIT_RESIGN_PRE_3_ERR_MSG = "res_resign_submit_resign_pre_3_err_msg";
		/**
		 * The wait-time value is the step-4 message value's stem plus "wait_time", giving a
		 * doubled "wait_time_wait_time" ending; the order-id value shares that stem.
		 */
		public static final String RES_RESIGN_SUBMIT_RESIGN_PRE_4_GET_WAIT_TIME_MSG = "res_resign_submit_resign_pre_4_get_wait_time_msg";
		public static final String RES_RESIGN_SUBMIT_RESIGN_PRE_4_GET_WAIT_TIME_WAIT_TIME = "res_resign_submit_resign_pre_4_get_wait_time_wait_time";
		public static final String RES_RESIGN_SUBMIT_RESIGN_PRE_4_GET_WAIT_TIME_ORDER_ID = "res_resign_submit_resign_pre_4_get_wait_time_order_id";
		
		public static final String ACTION_RESIGN_SUBMIT_RESIGN_PRE_5_CONFIRM_INFO = "action_resign_submit_resign_pre_5_confirm_info";
		/**
		 * The step-5 value key is a prefix of its new-UI form, and the determine-if-need-pay key
		 * extends "res_resign_submit_resign_pre_5_confirm_info_res".
		 */
		public static final String RES_RESIGN_SUBMIT_RESIGN_PRE_5_CONFIRM_INFO_TITLE = "res_resign_submit_resign_pre_5_confirm_info_title";
		public static final String RES_RESIGN_SUBMIT_RESIGN_PRE_5_CONFIRM_INFO_VALUE = "res_resign_submit_resign_pre_5_confirm_info_value";
		public static final String RES_RESIGN_SUBMIT_RESIGN_PRE_5_CONFIRM_INFO_VALUE_FOR_NEW_UI = "res_resign_submit_resign_pre_5_confirm_info_value_for_new_ui";
		public static final String RES_RESIGN_SUBMIT_RESIGN_PRE_5_CONFIRM_INFO_NOTICE = "res_resign_submit_resign_pre_5_confirm_info_notice";
		public static final String RES_RESIGN_SUBMIT_RESIGN_PRE_5_CONFIRM_INFO_RES_TO_DETERMINE_IF_NEED_PAY = "res_resign_submit_resign_pre_5_confirm_info_res_to_determine_if_need_pay";
		/**
		 * The first of these equals TicketDeail.RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_1_ERR_MSG; the
		 * two after the plain msg key insert resign_ before pre_1.
		 */
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_1_ERR_MSG = "res_ticket_detail_submit_ticket_pre_1_err_msg";
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_1_MSG = "res_ticket_detail_submit_ticket_pre_1_msg";
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_RESIGN_PRE_1_ERR_MSG = "res_ticket_detail_submit_ticket_resign_pre_1_err_msg";
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_RESIGN_PRE_1_MSG = "res_ticket_detail_submit_ticket_resign_pre_1_msg";
		
		/**
		 * The confirm step has an error, value, title and notice result plus a referer input; its
		 * error value equals IkaWork.RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_ERROR_MSG.
		 */
		public static final String ACTION_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN = "action_resign_submit_resign_confirm_resign";
		public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_ERROR_MSG = "res_resign_submit_resign_confirm_resign_error_msg";
		public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_VALUE = "res_resign_submit_resign_confirm_resign_value";
		public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_TITLE = "res_resign_submit_resign_confirm_resign_title";
		public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_NOTICE = "res_resign_submit_resign_confirm_resign_notice";
		public static final String KEY_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_REFERER = "key_resign_submit_resign_confirm_resign_referer";

		/**
		 * Same values as SubmitSuccess.RES_SUBMIT_SUCCESS_BANK_LIST_CODE and NAME.
		 */
		public static final String RES_SUBMIT_SUCCESS_BANK_LIST_CODE = "res_submit_success_bank_list_code";
		public static final String RES_SUBMIT_SUCCESS_BANK_LIST_NAME = "res_submit_success_bank_list_name";
		
		public static final String ACTION_RESIGN_SUBMIT_RESIGN_NET_PAY  = "action_resign_submit_resign_net_pay";

		/**
		 * Its value is ACTION_RESIGN_GET_TICKET_DETAIL plus "_refresh_token", so a startsWith test
		 * on that action also matches this key.
		 */
		public static final String ACTION_RESIGN_GET_TICKET_DETAIL_REFRESH_TOKEN  = "action_resign_get_ticket_detail_refresh_token";
		
		public static final String ACTION_RESIGN_GET_TICKET_GET_PASSENGER_INFO  = "action_resign_get_ticket_get_passenger_info";
		
		/**
		 * The login-timeout value extends the passenger-info value, so startsWith on the
		 * passenger-info value matches both.
		 */
		public static final String RES_RESIGN_GET_TICKET_GET_PASSENGER_INFO = "res_resign_get_ticket_get_passenger_info";
		public static final String RES_RESIGN_GET_TICKET_GET_PASSENGER_LOGIN_TIMEOUT_STRING = "res_resign_get_ticket_get_passenger_login_timeout_string";
		
		/**
		 * The second-step results share "res_resign_resign_ticket_second_step_" and give the from
		 * and to station name and telecode plus an error message.
		 */
		public static final String ACTION_RESIGN_RESIGN_TICKET_START  = "action_resign_resign_ticket_start";
		public static final String ACTION_RESIGN_RESIGN_TICKET_SECOND_STEP  = "action_resign_resign_ticket_second_step";
		public static final String RES_RESIGN_RESIGN_TICKET_SECOND_STEP_FROM_STATION_NAME  = "res_resign_resign_ticket_second_step_from_station_name";
		public static final String RES_RESIGN_RESIGN_TICKET_SECOND_STEP_FROM_STATION_TELECODE  = "res_resign_resign_ticket_second_step_from_station_telecode";
		public static final String RES_RESIGN_RESIGN_TICKET_SECOND_STEP_TO_STATION_NAME  = "res_resign_resign_ticket_second_step_to_station_name";
		public static final String RES_RESIGN_RESIGN_TICKET_SECOND_STEP_TO_STATION_TELECODE  = "res_resign_resign_ticket_second_step_to_station_telecode";
		public static final String RES_RESIGN_RESIGN_TICKET_SECOND_STEP_ERROR_MSG  = "res_resign_resign_ticket_second_step_error_msg";
		
		/**
		 * Its value is ACTION_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN plus "_need_return_money", so a
		 * prefix test on the confirm action matches both.
		 */
		public static final String ACTION_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_NEED_RETURN_MONEY  = "action_resign_submit_resign_confirm_resign_need_return_money";
	}
	
    /**
     * Four inputs sharing "key_ika_notice_resign_" and three results sharing
     * "res_resign_submit_resign_confirm_resign_". The error result equals OrderResign's;
     * start_time and begin_time are distinct keys.
     */
    public static class IkaWork {
        /*
         * IKA notice
         */
        public static final String KEY_IKA_NOTICE_RESIGN_ORDER_NO = "key_ika_notice_resign_order_no";
        public static final String KEY_IKA_NOTICE_RESIGN_TICKET_KEY = "key_ika_notice_resign_ticket_key";
        public static final String KEY_IKA_NOTICE_RESIGN_RETURN_MONEY = "key_ika_notice_resign_return_money";
        public static final String KEY_IKA_NOTICE_RESIGN_NEED_PAY_MONEY = "key_ika_notice_resign_need_pay_money";

        public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_START_TIME = "res_resign_submit_resign_confirm_resign_start_time";
        public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_BEGIN_TIME = "res_resign_submit_resign_confirm_resign_begin_time";
        public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_ERROR_MSG = "res_resign_submit_resign_confirm_resign_error_msg";
    }

	/**
	 * Register keys, with javadoc headings for inputs, the list action, actions and results. Every
	 * input value starts "key_register_input_".
	 */
	public static class Register {
		/**
		 * input keys
		 */
		public static final String KEY_REGISTER_INPUT_USER_REAL_NAME = "key_register_input_user_real_name";
		public static final String KEY_REGISTER_INPUT_CARD_NO = "key_register_input_card_no";
		public static final String KEY_REGISTER_INPUT_CARD_TYPE = "key_register_input_card_type";
		public static final String KEY_REGISTER_INPUT_USER_LOGIN_NAME = "key_register_input_user_login_name";
		public static final String KEY_REGISTER_INPUT_PASSWORD = "key_register_input_password";
		/**
		 * Each confirm input is its password value plus "_confirm", so a prefix test on a password
		 * value also matches its confirm key.
		 */
		public static final String KEY_REGISTER_INPUT_PASSWORD_CONFIRM = "key_register_input_password_confirm";
		public static final String KEY_REGISTER_INPUT_SEX_CODE = "key_register_input_sex_code";
		public static final String KEY_REGISTER_INPUT_BORN_DATE = "key_register_input_born_date";
		public static final String KEY_REGISTER_INPUT_EMAIL = "key_register_input_email";
		public static final String KEY_REGISTER_INPUT_MOBILE = "key_register_input_mobile";
		public static final String KEY_REGISTER_INPUT_PASSENGER_TYPE = "key_register_input_passenger_type";
		
		/**
		 * The student inputs cover the number, province and school codes, department, class, name,
		 * system and entry year.
		 */
		public static final String KEY_REGISTER_INPUT_STUDENT_NO = "key_register_input_student_no";
		public static final String KEY_REGISTER_INPUT_PROVINCE_CODE = "key_register_input_province_code";
		public static final String KEY_REGISTER_INPUT_SCHOOL_CODE = "key_register_input_school_code";
		public static final String KEY_REGISTER_INPUT_STUDENT_DEPARTMENT = "key_register_input_student_department";
		public static final String KEY_REGISTER_INPUT_SCHOOL_CLASS = "key_register_input_school_class";
		public static final String KEY_REGISTER_INPUT_SCHOOL_NAME = "key_register_input_school_name";
		public static final String KEY_REGISTER_INPUT_SCHOOL_SYSTEM = "key_register_input_school_system";
		public static final String KEY_REGISTER_INPUT_STUDENT_ENTER_YEAR = "key_register_input_student_enter_year";
		public static final String KEY_REGISTER_INPUT_VOICE_PASSWORD = "key_register_input_voice_password";
		public static final String KEY_REGISTER_INPUT_VOICE_PASSWORD_CONFIRM = "key_register_input_voice_password_confirm";
		public static final String KEY_REGISTER_INPUT_RAND_CODE = "key_register_input_rand_code";
		public static final String KEY_REGISTER_INPUT_STATION_PINYIN = "key_register_input_station_pinyin";
		
		/**
		 * The preference inputs come in from and to pairs of code and name, and end with a card
		 * number.
		 */
		public static final String KEY_REGISTER_INPUT_PREFERENCE_FROM_STATION_CODE = "key_register_input_preference_from_station_code";
		public static final String KEY_REGISTER_INPUT_PREFERENCE_FROM_STATION_NAME = "key_register_input_preference_from_station_name";
		public static final String KEY_REGISTER_INPUT_PREFERENCE_TO_STATION_CODE = "key_register_input_preference_to_station_code";
		public static final String KEY_REGISTER_INPUT_PREFERENCE_TO_STATION_NAME = "key_register_input_preference_to_station_name";
		public static final String KEY_REGISTER_INPUT_PREFERENCE_CARD_NO = "key_register_input_preference_card_no";
		
		/**
		 * list_action
		 */
		public static final String LIST_ACTION_REGISTER = "list_action_register";
		
		/**
		 * actions
		 */
		public static final String ACTION_INIT_REGISTER = "action_init_register";
		/**
		 * Two refresh-style actions are declared: the token refresh and the verify-code refresh,
		 * which inserts refresh_ after "action_register_".
		 */
		public static final String ACTION_GET_ALL_CITY = "action_get_all_city";
		public static final String ACTION_REFRESH_REGISTER_TOKEN = "action_refresh_register_token";
		public static final String ACTION_REGISTER_VERIFY_CODE = "action_register_verify_code";
		public static final String ACTION_REGISTER_REFRESH_VERIFY_CODE = "action_register_refresh_verify_code";
		public static final String ACTION_GET_SCHOOL_BY_PROVINCE_CODE = "action_get_school_by_province_code";
		public static final String ACTION_GET_PASSENGER_TYPE = "action_get_passenger_type";
		public static final String ACTION_REGISTER_SUBMIT = "action_register_submit";
		
		/**
		 * results
		 */
		public static final String RES_REGISTER_TOKEN = "res_register_token";
		public static final String RES_REGISTER_GET_ALL_CITY = "res_register_get_all_city";
		public static final String RES_REGISTER_VERIFY_CODE = "res_register_verify_code";
		
		public static final String RES_REGISTER_PASSENGER_TYPE = "res_register_passenger_type";
		public static final String RES_REGISTER_CARD_TYPE = "res_register_card_type";
		public static final String RES_REGISTER_GENDER_TYPE = "res_register_gender_type";
		
		/**
		 * The province and school-list results share "res_register_school_".
		 */
		public static final String RES_REGISTER_SCHOOL_PROVINCES = "res_register_school_provinces";
		public static final String RES_REGISTER_SCHOOL_LIST = "res_register_school_list";
		
		public static final String RES_REGISTER_CHECK_EMAIL = "res_register_check_email";
		
		/**
		 * Both values keep subitmit as written, so the spelling submit does not match them.
		 */
		public static final String RES_SUBITMIT_RESULT_PAGE_CONTENT = "res_subitmit_result_page_content";
		public static final String RES_SUBITMIT_RESULT_ERROR = "res_subitmit_result_error";
	}
	
	/**
	 * Both the URI input and the action here have the same values as their TicketList
	 * counterparts, so either group's constant can stand for the other.
	 */
	public static class TicketPriceList {
		public static final String KEY_GET_TICKET_PRICE_LIST_URI = "key_get_ticket_price_list_uri";
		
		public static final String RES_GET_TICKET_PRICE_LIST = "res_get_ticket_price_list";
		
		public static final String LIST_ACTION_TICKET_PRICE_LIST = "list_action_ticket_price_list";
		
		public static final String ACTION_GET_TICKET_PRICE_LIST = "action_get_ticket_price_list";
	}
	
	/**
	 * Four keys for a flight order list; the list value is the action value with "list_" in front.
	 */
	public static class FlightOrderList {
		public static final String ACTION_FLIGHT_ORDER_LIST = "action_flight_order_list";
		
		public static final String KEY_FLIGHT_ORDER_LIST_UID = "key_flight_order_list_uid";
		
		public static final String RES_FLIGHT_ORDER_LIST = "res_flight_order_list";
		
		public static final String LIST_ACTION_FLIGHT_ORDER_LIST = "list_action_flight_order_list";
	}
	
	/**
	 * Names and values match the flight block in OrderList one for one; both sets must change
	 * together to stay equal.
	 */
	public static class FlightOrderDetail {
		public static final String ACTION_FLIGHT_ORDER_DETAIL_CANCEL_ORDER = "action_flight_order_detail_cancel_order";
		public static final String ACTION_FLIGHT_ORDER_DETAIL_GET_RESIGN_TELEPHONE = "action_flight_order_detail_get_resign_telephone";
		public static final String ACTION_FLIGHT_ORDER_DETAIL_REFUND_TICKET = "action_flight_order_detail_refund_ticket";
		
		public static final String LIST_ACTION_FLIGHT_ORDER_DETAIL = "list_action_flight_order_detail";
		
		public static final String KEY_FLIGHT_ORDER_DETAIL_REFUND_TICKET_ORDER_ID = "key_flight_order_detail_refund_ticket_order_id";
		public static final String KEY_FLIGHT_ORDER_DETAIL_REFUND_TICKET_TICKET_CODES = "key_flight_order_detail_refund_ticket_ticket_codes";
		
		public static final String KEY_FLIGHT_ORDER_DETAIL_CANCEL_ORDER_URI = "key_flight_order_detail_cancel_order_uri";
		public static final String KEY_FLIGHT_ORDER_DETAIL_GET_RESIGN_TELEPHONE_URI = "key_flight_order_detail_get_resign_telephone_uri";

		public static final String RES_FLIGHT_ORDER_DETAIL_CANCEL_ORDER = "res_flight_order_detail_cancel_order";
		public static final String RES_FLIGHT_ORDER_DETAIL_GET_RESIGN_TELEPHONE = "res_flight_order_detail_get_resign_telephone";
	}
	
	/**
	 * The refund inputs here lack the detail_ word found in FlightOrderDetail:
	 * "key_flight_order_refund_ticket_order_id" against
	 * "key_flight_order_detail_refund_ticket_order_id", so the two are distinct keys.
	 */
	public static class FlightOrderRefundTicket {
		public static final String ACTION_FLIGHT_ORDER_REFUND_TICKET = "action_flight_order_refund_ticket";
		
		public static final String KEY_FLIGHT_ORDER_REFUND_TICKET_ORDER_ID = "key_flight_order_refund_ticket_order_id";
		public static final String KEY_FLIGHT_ORDER_REFUND_TICKET_TICKET_CODES = "key_flight_order_refund_ticket_ticket_codes";
		
		public static final String RES_FLIGHT_ORDER_REFUND_TICKET = "res_flight_order_refund_ticket";

		public static final String LIST_ACTION_FLIGHT_ORDER_REFUND_TICKET = "list_action_flight_order_refund_ticket";
	}
}
