// Booking a ticket: the order form of a train, the checks before the order, the order itself, the
// order's verify code, and the record and insurance offer on the agent platform.

// Trains (by their first letter) and seat classes whose seats can be chosen.
function getCanChooseTrain() {
	return "GDC";
}

function getCanChooseSeats() {
	return "9MO";
}

// Seat classes a student ticket may take, and those that also sell standing (无座) tickets.
function getStudentSeatCandidateCodeString() {
	return "O13";
}

function getWZCandidateCodeString() {
	return "O1";
}

// The order form of a train on a date: its seat classes with prices, which classes each ticket
// type may take, and the values the order sends back.
function InitOrderAction(date, from, to, trainId, resign, student) {
	this.run = function () {
		var res = call("GET", "otn/confirmPassenger/initDc", {train_date: date, from_station: from,
				to_station: to, train_no: trainId, purpose_codes: student == "Y" ? "0X00" : "ADULT"});
		if (res.code != 0) {
			return reply(res, {});
		}
		var prices = [], adult = [], child = [], soldier = [];
		for (var i = 0; i < res.data.seats.length; i++) {
			var s = res.data.seats[i];
			prices.push({code: s.code, name: s.name, price: String(s.price)});
			adult.push({code: s.code, name: s.name});
			child.push({code: s.code, name: s.name});
			soldier.push({code: s.code, name: s.name});
		}
		return reply(res, {data: {seatTypeArray: prices,
				seatMap: {seatsForTicketOne: adult, seatsForTicketTwo: child, seatsForTicketFour: soldier},
				key: res.data.key, token: res.data.token, leftTicketStr: res.data.leftTicketStr,
				ticketLocation: res.data.location}});
	};
}

// The passengers of an order as the site takes them (from the screen's passenger JSON).
function orderPassengers(passengerJson) {
	var list = JSON.parse(String(passengerJson)), out = [];
	for (var i = 0; i < list.length; i++) {
		var p = list[i];
		out.push({name: p.name, idTypeCode: p.certCode, idNo: p.certNo, typeCode: p.passengerTypeCode,
				seatCode: p.seatCode, mobile: p.mobile || ""});
	}
	return JSON.stringify(out);
}

// Checks the order before it is placed: whether the site wants a verify code and whether seats can be chosen.
function PrePlaceOrderAction(checkCode, student, tokenId, passengerJson, trainId, departDate) {
	this.run = function () {
		var res = call("POST", "otn/confirmPassenger/checkOrderInfo", {train_no: trainId, train_date: departDate,
				passengers: orderPassengers(passengerJson), student: student});
		return reply(res, res.code != 0 ? {} : {ifShowPassCode: res.data.ifShowPassCode,
				canChooseSeats: res.data.canChooseSeats, chooseSeats: res.data.chooseSeats});
	};
}

// The tickets of a placed order as the screens read them.
function orderOf(d) {
	var tickets = [];
	for (var i = 0; i < d.tickets.length; i++) {
		var t = d.tickets[i];
		tickets.push({key: t.ticketNo, date: d.date, type: t.ticketTypeName, trainNumber: d.trainCode,
				startStationName: d.fromName, endStationName: d.toName, startTime: d.startTime, endTime: d.arriveTime,
				carriageNumber: t.coach, seatNumber: t.seat, price: String(t.price), seatType: t.seatTypeName,
				typeCode: t.seatType, passenger: {name: t.name, certName: t.idTypeName, certNo: t.idNo,
					mobile: t.mobile, passengerTypeCode: t.ticketType}});
	}
	// The screens count down to orderTime, the time to pay by, from beginTime, when the order was placed.
	// A changed ticket's order also tells the old and new price and whether the difference is to be paid.
	return {sequenceNo: d.sequenceNo, orderTime: d.loseTime, beginTime: d.orderTime, totalPrice: String(d.totalPrice),
			tickets: tickets, isResignNeedPay: d.isResignNeedPay == true, resignFeeInfo: d.resignFeeInfo};
}

// Places the order; checkCode is the verify code when the site asked for one, chooseSeats the chosen seats.
function PlaceOrderAction(checkCode, student, tokenId, passengerJson, trainId, departDate, vip, chooseSeats) {
	this.run = function () {
		var res = call("POST", "otn/confirmPassenger/confirmSingle", {train_no: trainId, train_date: departDate,
				passengers: orderPassengers(passengerJson), randCode: checkCode || "N", student: student,
				choose_seats: chooseSeats || ""});
		return reply(res, res.code != 0 ? {} : {data: orderOf(res.data)});
	};
}

// The verify-code picture of the order step, in Base64.
function GetOrderVerifyCodeAction() {
	this.run = function () {
		var res = call("GET", "otn/passcode/order");
		return reply(res, {data: res.data});
	};
}

// Records an order placed on the railway site with the agent platform.
function Record12306OrderAction(orderJson) {
	this.run = function () {
		return reply(call("POST", PLATFORM + "order/record12306", {order: orderJson}), {});
	};
}

// The insurances and extra services offered for the tickets (prices, card types and ticket types
// comma-separated, one per ticket).
function GetInsuranceNewAction(prices, cardTypes, ticketTypes, channel, sessionId) {
	this.run = function () {
		var res = call("POST", PLATFORM + "insurance/new", {prices: prices, cardTypes: cardTypes,
				ticketTypes: ticketTypes, channel: channel});
		return reply(res, res.code != 0 ? {} : {insurances: res.data.insurances, extraServiceFee: res.data.extraServiceFee});
	};
}
