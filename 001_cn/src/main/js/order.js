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
