// Paying an order on the railway site: its pay page (the banks), then the chosen bank's form.

// The banks of the order last prepared: [{code, name, hidden}], read by the bank list screen.
var bankList = [];
// The order last prepared, for a bank chosen without its number.
var paySequenceNo = null;

// Opens the order's pay page; payType is "pay", or "resign" for a changed ticket.
// data.resignType is "Y" when a changed ticket has to be paid.
function PreparePayAction(sequenceNo, payType) {
	this.run = function () {
		var res = call("POST", "otn/payOrder/init", {sequence_no: sequenceNo || "", pay_type: payType || "pay"});
		if (res.code == 0) {
			bankList = res.data.banks;
			paySequenceNo = res.data.sequenceNo;
		}
		return reply(res, {data: {resignType: res.data && res.data.resignType}});
	};
}

// The chosen bank's form for the order: data.html.
function StartPayAction(sequenceNo, bankCode) {
	this.run = function () {
		var res = call("POST", "otn/payOrder/bankForm", {sequence_no: sequenceNo || paySequenceNo || "",
				bank_code: bankCode});
		return reply(res, {data: {html: res.data && res.data.html}});
	};
}
