// The program's scripts. Each action is a constructor whose run() (set on the object itself) returns
// the action's response as a JSON string: code 0 on success, else an error code and a message.
// `http` reaches the railway site; relative URLs go to its base, absolute ones where they say.
var version = "1";

var PLATFORM = "http://api.example/trainfinder2/";

// Sends a request and parses the site's JSON answer: {code, message, data}.
function call(method, url, data) {
	var text = http.sendRequest({method: method, url: url, data: data || {}});
	return JSON.parse(String(text));
}

// The response of an action: the answer's own fields on success, else its code and message.
function reply(answer, fields) {
	if (answer.code != 0) {
		return JSON.stringify({code: answer.code, message: answer.message});
	}
	fields.code = 0;
	return JSON.stringify(fields);
}

function InitAction(loginName) {
	this.run = function () {
		var res = call("GET", "otn/init", {loginName: loginName || ""});
		return reply(res, {userTypeList: res.data && res.data.userTypes,
				cardTypeList: res.data && res.data.cardTypes, serverTime: res.data && res.data.serverTime});
	};
}

function GetStationListVersionAction() {
	this.run = function () {
		var res = call("GET", PLATFORM + "station/version");
		return reply(res, {data: res.data});
	};
}

// The stations newer than the local list's version.
function GetStationListAction(localVersion) {
	this.run = function () {
		var res = call("GET", PLATFORM + "station/list", {version: localVersion || "0"});
		return reply(res, {data: res.data});
	};
}
