// Grabbing tickets: the session the grab service works under, and the automatic order once seats appear.

// The session of the signed-in account (the site's cookies).
function getSession() {
	return String(http.getCookieString());
}

// Submits a grab order: orderInfo is the JSON of the train, stations, seat class and passengers the
// service found seats for, date the train's start date (yyyyMMdd or yyyy-MM-dd).
function ConfirmAutoSumbit(checkCode, orderInfo, date) {
	this.run = function () {
		var info = JSON.parse(String(orderInfo)), day = String(date);
		if (/^\d{8}$/.test(day)) {
			day = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
		}
		var res = call("POST", "otn/confirmPassenger/autoSubmitOrderRequest", {train_code: info.trainCode,
				train_date: day, from_station: info.from, to_station: info.to, seat_type: info.seatType,
				passengers: JSON.stringify(info.passengers), randCode: String(checkCode || "")});
		return reply(res, res.code != 0 ? {} : {data: orderOf(res.data)});
	};
}

// The verify-code picture of a grab's order, as bytes: Base64 in data, which the response reads as a byte array.
function getQiangVerifyCode() {
	this.run = function () {
		var res = call("GET", "otn/passcode/order");
		return reply(res, {data: res.data});
	};
}

// Tells the platform which train a grab got seats on (trainId: the train's number on the site).
function ReportTrainNumberAction(trainId) {
	this.run = function () {
		return reply(call("POST", PLATFORM + "grab/report", {train_id: String(trainId)}), {});
	};
}
