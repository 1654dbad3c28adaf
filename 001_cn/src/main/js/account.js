// The railway account: the login verify code, login, and the user's details.

// The login verify-code image, as Base64 (web mode).
function GetLoginVerifyCodeBase64() {
	this.run = function () {
		var res = call("GET", "passport/captcha/captcha-image64", {login_site: "E", module: "login"});
		return reply(res, {verifyCodeBase64: res.data && res.data.image});
	};
}

// The same image as bytes: Base64 in data, which the response reads as a byte array.
function getLoginVerifyCodeImg() {
	this.run = function () {
		var res = call("GET", "passport/captcha/captcha-image64", {login_site: "E", module: "login"});
		return reply(res, {data: res.data && res.data.image});
	};
}

// Logs in; the verify code is empty in mobile mode. data: loginName, realName, email, mobile.
function LoginAction(userName, password, verifyCode) {
	this.run = function () {
		var res = call("POST", "passport/web/login", {username: userName, password: password,
				answer: verifyCode || ""});
		return reply(res, {data: res.data});
	};
}

function GetUserInfo() {
	this.run = function () {
		var res = call("GET", "otn/modifyUser/initQueryUserInfo");
		var d = res.data || {};
		return reply(res, {loginName: d.loginName, realName: d.realName, idTypeCode: d.idTypeCode,
				idTypeName: d.idTypeName, idNo: d.idNo, email: d.email, mobile: d.mobile});
	};
}

// Saves the user's details; the login password must be given again.
function SaveUserInfo(userName, password, idTypeCode, idNo, email) {
	this.run = function () {
		var res = call("POST", "otn/modifyUser/saveUserInfo", {userName: userName, password: password,
				idTypeCode: idTypeCode || "", idNo: idNo || "", email: email || ""});
		return reply(res, {});
	};
}
