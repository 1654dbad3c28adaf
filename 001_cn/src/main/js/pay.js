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
			// After the site's banks, the app's own pay (through the maker, with insurance, for a fee).
			bankList = res.data.banks.concat([{code: "IKA", name: "支付宝代付", hidden: false}]);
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

// The return-ticket insurance offered for the order's tickets (prices, names and card numbers
// comma-separated, one per ticket; departTime "yyyy-MM-dd HH:mm"): insurances [{name, no, price}].
function GetReturnTicketInsuranceAction(prices, names, cardNos, departTime) {
	this.run = function () {
		var res = call("POST", PLATFORM + "insurance/return", {prices: prices, names: names, cardNos: cardNos,
				departTime: departTime});
		return reply(res, {insurances: res.data && res.data.insurances});
	};
}

// The prize draw offered with an order now: its product number and price.
function GetActivityAction() {
	this.run = function () {
		var res = call("GET", PLATFORM + "activity");
		return reply(res, {no: res.data && res.data.no, price: res.data && res.data.price});
	};
}

// The signed Alipay order string for a platform order.
function GetPaySignDataAction(orderId) {
	this.run = function () {
		var res = call("POST", PLATFORM + "pay/sign", {orderId: orderId});
		return reply(res, {signData: res.data && res.data.signData, sign: res.data && res.data.sign});
	};
}

// The WeChat prepay of a platform order for the app's WeChat id.
function CreateWXAppPayAction(orderId, appId) {
	this.run = function () {
		var res = call("POST", PLATFORM + "pay/wxapp", {orderId: orderId, appId: appId});
		var d = res.data || {};
		return reply(res, {appId: d.appId, partnerId: d.partnerId, prepayId: d.prepayId, packageInfo: d.packageInfo,
				nonceStr: d.nonceStr, timeStamp: d.timeStamp, paySign: d.paySign});
	};
}
