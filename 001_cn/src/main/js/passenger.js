// Passengers of the railway account (when logged in) and contacts on the agent platform (others).

// A passenger as the railway site sends it, in the fields the app reads.
function passengerOf(p) {
	return {name: p.passenger_name, certCode: p.passenger_id_type_code, certNo: p.passenger_id_no,
			passengerIdTypeName: p.passenger_id_type_name, passengerTypeCode: p.passenger_type,
			mobile: p.mobile_no, email: p.email, sexCode: p.sex_code, bornDate: p.born_date,
			validDateEnd: p.gat_valid_date_end, countryCode: p.country_code, status: p.check_status,
			isUserSelf: p.is_user_self, allEncStr: p.all_enc_str};
}

function queryPassengers(loginName) {
	var res = call("POST", "otn/passengers/query", {loginName: loginName || ""});
	var list = [];
	if (res.code == 0) {
		for (var i = 0; i < res.data.length; i++) {
			list.push(passengerOf(res.data[i]));
		}
	}
	return reply(res, {data: list});
}

function GetPassengersAction(loginName) {
	this.run = function () {
		return queryPassengers(loginName);
	};
}

function GetPassengersActionWithoutToken() {
	this.run = function () {
		return queryPassengers();
	};
}

// The form fields of a passenger JSON from the app, as the site takes them.
function passengerForm(json) {
	var p = JSON.parse(json);
	return {passenger_name: p.name, passenger_id_type_code: p.passengerIdTypeCode,
			passenger_id_no: p.passengerIdNo, passenger_type: p.passengerTypeCode,
			mobile_no: p.mobile || "", email: p.email || "", sex_code: p.sex_code || "",
			gat_valid_date_end: p.GAT_valid_date_end || "", born_date: p.GAT_born_date || "",
			country_code: p.country_code || "",
			old_passenger_name: p.oldName || "", old_passenger_id_type_code: p.oldPassengerIdTypeCode || "",
			old_passenger_id_no: p.oldPassengerIdNo || "", all_enc_str: p.allEncStr || ""};
}

function AddPassengerAction(passengerJson) {
	this.run = function () {
		return reply(call("POST", "otn/passengers/add", passengerForm(passengerJson)), {});
	};
}

function ModifyPassengerAction(passengerJson) {
	this.run = function () {
		return reply(call("POST", "otn/passengers/edit", passengerForm(passengerJson)), {});
	};
}

function DeletePassengerAction(name, idTypeCode, idNo) {
	this.run = function () {
		return reply(call("POST", "otn/passengers/delete", {passenger_name: name,
				passenger_id_type_code: idTypeCode, passenger_id_no: idNo}), {});
	};
}

// Contacts on the agent platform, kept per customer (the purchase user or the temporary user).
function GetContactListAction(customerId) {
	this.run = function () {
		var res = call("POST", PLATFORM + "contact/list", {customerId: customerId || ""});
		return reply(res, {contactList: res.data});
	};
}

function AddContactAction(contactJson) {
	this.run = function () {
		var res = call("POST", PLATFORM + "contact/add", {contact: contactJson});
		return reply(res, {contact: res.data});
	};
}

function EditContactAction(id, contactJson) {
	this.run = function () {
		var res = call("POST", PLATFORM + "contact/edit", {id: id, contact: contactJson});
		return reply(res, {contact: res.data});
	};
}

function DeleteContactAction(id, customerId) {
	this.run = function () {
		return reply(call("POST", PLATFORM + "contact/delete", {id: id, customerId: customerId || ""}), {});
	};
}

function AddMultiContactAction(contactListJson) {
	this.run = function () {
		var res = call("POST", PLATFORM + "contact/addMulti", {contactList: contactListJson});
		return reply(res, {contactList: res.data});
	};
}

// The code of a ticket type named on a ticket ("成人票", "儿童票", ...).
function getPassengerTypeCodeByName(name) {
	var codes = {"成人": "1", "儿童": "2", "学生": "3", "残军": "4"};
	var key = String(name || "").replace("票", "");
	return codes[key] ? codes[key] : "1";
}

function getChildTicketHint() {
	return "<html><body><h3>儿童购票说明</h3><p>随同成人旅行身高1.2～1.5米的儿童，享受半价客票、加快票和空调票（简称儿童票）。超过1.5米时应买全价票。每一成人旅客可免费携带一名身高不足1.2米的儿童，超过一名时，超过的人数应买儿童票。</p><p>儿童票须与同行成人的车票一同购买，可使用同行成人的证件信息。</p></body></html>";
}

function getHeyanHint() {
	return "<html><body><h3>乘客身份核验</h3><p>乘客的身份信息须经核验通过（“已通过”）后方可购票。“待核验”的乘客请持本人有效身份证件原件到车站售票窗口办理核验；“请报验”的乘客可先行购票，乘车前到车站办理核验。</p><p>核验未通过的乘客信息不能用于购票，请检查姓名与证件号码是否一致。</p></body></html>";
}
