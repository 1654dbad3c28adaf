// The agent's orders on the platform: placing an order (the app's order, as JSON) and cancelling
// one that waits for payment.

function PlaceOrderToTrainPlatformAction(orderJson) {
	this.run = function () {
		var res = call("POST", PLATFORM + "order/place", {order: orderJson});
		return reply(res, {orderId: res.data && res.data.orderId});
	};
}

// The pre-sale fee of each ticket price (prices comma-separated), for a date beyond the booking window.
function GetPreSaleFeeAction(prices) {
	this.run = function () {
		var res = call("POST", PLATFORM + "order/presaleFee", {prices: prices || ""});
		return reply(res, {preSaleFees: res.data});
	};
}

function CancelOrderFromTrainPlatformAction(orderId, userId) {
	this.run = function () {
		return reply(call("POST", PLATFORM + "order/cancel", {orderId: orderId, userId: userId || ""}), {});
	};
}

// The name of a ticket type from its railway code.
function getTicketTypeNameByCode(code) {
	var names = {"1": "成人票", "2": "儿童票", "3": "学生票", "4": "残军票"};
	return names[String(code)] || "";
}
