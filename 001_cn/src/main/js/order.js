// Orders on the railway site: the unpaid order, the completed orders and cancelling.

function QueryIncompleteOrderAction() {
	this.run = function () {
		var res = call("POST", "otn/queryOrder/queryMyOrderNoComplete");
		return reply(res, {data: res.data});
	};
}

function QueryCompleteOrdersAction() {
	this.run = function () {
		var res = call("POST", "otn/queryOrder/queryMyOrder");
		return reply(res, {data: res.data});
	};
}

function CancelOrderAction(orderId, userId) {
	this.run = function () {
		var res = call("POST", "otn/queryOrder/cancelNoCompleteMyOrder", {sequence_no: orderId});
		return reply(res, {data: res.data});
	};
}

// Starts changing tickets of a paid order to another train; ticInfo lists the tickets (order number,
// batch, carriage, seat and date, joined by ",", each ending in "#"). data: the stations of the tickets.
function PrepareResignAction(orderNum, ticInfo) {
	this.run = function () {
		var res = call("POST", "otn/queryOrder/resignTicket", {sequence_no: orderNum, ticketkey: ticInfo});
		return reply(res, res.code != 0 ? {} : {data: {fromStationCode: res.data.fromStationCode,
				toStationCode: res.data.toStationCode}});
	};
}

// Confirms the change once the new order is placed (and needs no payment).
function ConfirmResignAction(sequenceNo) {
	this.run = function () {
		var res = call("POST", "otn/queryOrder/confirmResignTicket", {sequence_no: sequenceNo});
		return reply(res, {data: res.data});
	};
}
