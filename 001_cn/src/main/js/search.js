// Train search: the trains between two stations on a date, a train's stops and its prices.

var SEAT_NAMES = {"9": "商务座", "P": "特等座", "M": "一等座", "O": "二等座", "6": "高级软卧", "4": "软卧",
		"3": "硬卧", "2": "软座", "1": "硬座", "W": "无座"};

// The name of a seat class from its railway code.
function getSeatTypeNameByCode(code) {
	return SEAT_NAMES[code] || "";
}

// The city of a station: its name without the direction (北京南 → 北京).
function getCityName(stationName) {
	var name = String(stationName);
	if (name.length > 2 && /[东南西北]$/.test(name)) {
		return name.substring(0, name.length - 1);
	}
	if (name.length > 3 && /虹桥$/.test(name)) {
		return name.substring(0, name.length - 2);
	}
	return name;
}

function pad2(n) {
	return (n < 10 ? "0" : "") + n;
}

// Minutes between two "HH:mm" times, dayDiff days apart, as "HH:mm".
function lastTime(start, arrive, dayDiff) {
	var a = start.split(":"), b = arrive.split(":");
	var m = (Number(b[0]) * 60 + Number(b[1])) - (Number(a[0]) * 60 + Number(a[1])) + dayDiff * 1440;
	return pad2(Math.floor(m / 60)) + ":" + pad2(m % 60);
}

// The trains from one station to another on a date ("yyyy-MM-dd"); student is "Y" for student tickets.
function QueryTicketNewAction(date, from, to, student) {
	this.run = function () {
		var res = call("GET", "otn/leftTicket/query", {train_date: date, from_station: from, to_station: to,
				purpose_codes: student == "Y" ? "0X00" : "ADULT"});
		if (res.code != 0) {
			return reply(res, {});
		}
		var trains = [];
		for (var i = 0; i < res.data.length; i++) {
			var t = res.data[i];
			var seats = [], types = "", canOrder = false;
			for (var j = 0; j < t.seats.length; j++) {
				var s = t.seats[j];
				seats.push({code: s.code, name: s.name, shortName: s.name.substring(0, 2), count: s.count > 0 ? String(s.count) : "无",
						price: 0});
				types += s.code;
				if (s.count > 0) {
					canOrder = true;
				}
			}
			trains.push({trainId: t.trainNo, trainNumber: t.trainCode, startDate: String(date).replace(/-/g, ""),
					secretStr: t.trainNo + "|" + date + "|" + t.fromStation.code + "|" + t.toStation.code,
					startStation: {code: t.fromStation.code, name: t.fromStation.name, no: t.fromStation.no,
						stationNumber: t.fromStation.no, stationType: t.fromStation.code == t.startStation.code ? 1 : 0},
					endStation: {code: t.toStation.code, name: t.toStation.name, no: t.toStation.no,
						stationNumber: t.toStation.no, stationType: t.toStation.code == t.endStation.code ? 2 : 0},
					startTime: t.startTime, arriveTime: t.arriveTime,
					lastTime: lastTime(t.startTime, t.arriveTime, t.dayDiff),
					canOrder: canOrder, transitCanOrder: canOrder, saleTime: "", seatArray: seats, seatTypes: types});
		}
		return reply(res, {data: trains});
	};
}

// The stops of a train (trainNo the railway's long number) on a date, from and to marking the part travelled.
function QueryTrainStationAction(trainNo, from, to, date) {
	this.run = function () {
		var res = call("GET", "otn/czxx/queryByTrainNo", {train_no: trainNo, from_station_telecode: from,
				to_station_telecode: to, depart_date: date});
		if (res.code != 0) {
			return reply(res, {});
		}
		var stops = [];
		for (var i = 0; i < res.data.length; i++) {
			var s = res.data[i];
			stops.push({stationNo: s.stationNo, stationName: s.stationName, arriveTime: s.arriveTime,
					startTime: s.startTime, stopoverTime: s.stopoverTime, isEnabled: String(s.isEnabled)});
		}
		return reply(res, {data: stops});
	};
}

// The prices of one train between two of its stops (by stop number) on a date, as the site's JSON text.
function GetOneTicketPriceAction(trainNo, fromNo, toNo, date, seatTypes) {
	this.run = function () {
		var res = call("GET", "otn/leftTicket/queryTicketPrice", {train_no: trainNo, from_station_no: fromNo,
				to_station_no: toNo, seat_types: seatTypes || "", train_date: date});
		if (res.code != 0) {
			return reply(res, {});
		}
		return reply(res, {data: JSON.stringify({status: "true", data: res.data})});
	};
}

// The maker's prices between two cities on a date ("yyyyMMdd"), for dates the railway does not sell yet:
// the site's JSON text {trainNumber: {seatCode: price}}, of one train when trainNumber is given.
function GetIkaTicketPriceAction(fromCity, toCity, date, trainNumber) {
	this.run = function () {
		var res = call("GET", PLATFORM + "ticket/price", {from_city: fromCity, to_city: toCity, date: date,
				train_number: trainNumber || ""});
		if (res.code != 0) {
			return reply(res, {});
		}
		// Each price keeps its decimal point (2043.0), as the site writes it: the list reads the prices as decimals.
		var trains = [];
		for (var train in res.data) {
			var seats = [];
			for (var code in res.data[train]) {
				var price = res.data[train][code];
				seats.push(JSON.stringify(code) + ":" + (price % 1 == 0 ? price.toFixed(1) : price));
			}
			trains.push(JSON.stringify(train) + ":{" + seats.join(",") + "}");
		}
		return reply(res, {data: "{" + trains.join(",") + "}"});
	};
}
