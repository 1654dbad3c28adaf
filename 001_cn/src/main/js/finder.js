// The agent platform's own user system (the purchase account): login, registration with a picture
// captcha and an SMS code, password reset; and the user's agent orders.

// Logs in with the mobile number as the user name. data: the user (userName, mobile, sysId).
function FinderLoginAction(mobile, pwd) {
	this.run = function () {
		var res = call("POST", PLATFORM + "user/login", {mobile: mobile, pwd: pwd});
		return reply(res, {data: res.data});
	};
}

// A new registration captcha: the picture in Base64 and the key to send back with the answer.
function FinderRegisterCaptchaAction() {
	this.run = function () {
		var res = call("GET", PLATFORM + "user/captcha");
		return reply(res, {captcha: res.data && res.data.captcha, key: res.data && res.data.key});
	};
}

// The answer to the registration captcha, for the mobile number to register.
function FinderCommitCaptchaAction(mobile, w, captchaKey) {
	this.run = function () {
		return reply(call("POST", PLATFORM + "user/captcha/check", {mobile: mobile, w: w,
				key: captchaKey || ""}), {});
	};
}

// Sends an SMS code to the mobile number (for registration or a password reset).
function FinderGetVerifyCodeAction(mobile) {
	this.run = function () {
		return reply(call("POST", PLATFORM + "user/smscode", {mobile: mobile}), {});
	};
}

function FinderRegisterAction(mobile, pwd, sms, appFlavor) {
	this.run = function () {
		return reply(call("POST", PLATFORM + "user/register", {mobile: mobile, pwd: pwd, sms: sms,
				appFlavor: appFlavor || ""}), {});
	};
}

function FinderModifyPwdAction(mobile, pwd, sms) {
	this.run = function () {
		return reply(call("POST", PLATFORM + "user/password", {mobile: mobile, pwd: pwd, sms: sms}), {});
	};
}

// The agent orders of a platform user (or of the temporary user id of a device without a login).
function GetOrderListFromTrainPlatformAction(userId) {
	this.run = function () {
		var res = call("POST", PLATFORM + "order/list", {userId: userId || ""});
		return reply(res, {orderArray: res.data});
	};
}
