// Connecting trains (联程): the journeys from one station to another with one change of train on the way.

// A day ("yyyy-MM-dd") as the app's calendars take it: milliseconds at its noon, here.
function lcDayMillis(day) {
	var p = String(day).split("-");
	return new Date(Number(p[0]), Number(p[1]) - 1, Number(p[2]), 12).getTime();
}

// One train of a journey as the connecting-train screens take it.
function lcTrain(t) {
	var seats = [], types = "";
	for (var j = 0; j < t.seats.length; j++) {
		var s = t.seats[j];
		seats.push({code: s.code, name: s.name, shortName: s.name.substring(0, 2), count: String(s.count),
				price: s.price});
		types += s.code;
	}
	return {trainId: t.trainNo, trainNumber: t.trainCode, startDate: t.date, startTime: t.startTime,
			arriveTime: t.arriveTime, seatTypes: types,
			startStation: {code: t.fromStation.code, name: t.fromStation.name, no: t.fromStation.no,
				stationNumber: t.fromStation.no, stationType: t.fromStation.code == t.startStation.code ? 1 : 0},
			endStation: {code: t.toStation.code, name: t.toStation.name, no: t.toStation.no,
				stationNumber: t.toStation.no, stationType: t.toStation.code == t.endStation.code ? 2 : 0},
			seatArray: seats};
}

// The two-leg journeys on a date ("yyyy-MM-dd") from one station to another (telecodes).
function LcQueryTicketAction(date, from, to) {
	this.run = function () {
		var res = call("GET", "lcquery/queryG", {train_date: date, from_station_telecode: from,
				to_station_telecode: to});
		if (res.code != 0) {
			return reply(res, {});
		}
		var items = [];
		for (var i = 0; i < res.data.length; i++) {
			var first = res.data[i].legs[0], second = res.data[i].legs[1];
			items.push({fromStationCode: from, middleStationCode: res.data[i].middleStation.code,
					endStationCode: to, trainDate: lcDayMillis(first.date), middleDate: lcDayMillis(second.date),
					startTime: first.startTime, arriveTime: second.arriveTime,
					scretstr: first.trainNo + "|" + first.date + "," + second.trainNo + "|" + second.date,
					trains: [lcTrain(first), lcTrain(second)]});
		}
		return reply(res, {data: items});
	};
}

// Checks a connecting order before it is placed (passengers and the two legs as JSON): whether the site wants a
// verify code, and per leg "train_Y/N_seat codes" joined by "#" for the seats that may be chosen.
function LcPrePlaceOrderAction(checkCode, passengerJson, orderListJson) {
	this.run = function () {
		var res = call("POST", "lcquery/checkOrder", {passengers: orderPassengers(passengerJson),
				trains: String(orderListJson)});
		return reply(res, res.code != 0 ? {} : {ifShowPassCode: res.data.ifShowPassCode, chooseStr: res.data.chooseStr});
	};
}

// Places both legs of a connecting order; chooseSeats is "train_seats#train_seats#" ("*" for none).
function LcPlaceOrderAction(checkCode, passengerJson, orderListJson, verifyPassCode, chooseSeats) {
	this.run = function () {
		var res = call("POST", "lcquery/confirm", {passengers: orderPassengers(passengerJson),
				trains: String(orderListJson), randCode: verifyPassCode || "N", choose_seats: chooseSeats || ""});
		if (res.code != 0) {
			return reply(res, {});
		}
		// One order of both legs: the first leg's tickets, then the second's.
		var order = orderOf(res.data[0]), second = orderOf(res.data[1]);
		order.totalPrice = String(Number(order.totalPrice) + Number(second.totalPrice));
		order.tickets = order.tickets.concat(second.tickets);
		return reply(res, {data: order});
	};
}

// The insurances offered for tickets of the given price (yuan).
function GetAllInsuranceCategoryAction(price) {
	this.run = function () {
		var res = call("GET", PLATFORM + "insurance/category", {price: String(price)});
		return reply(res, res.code != 0 ? {} : {insurances: res.data});
	};
}
