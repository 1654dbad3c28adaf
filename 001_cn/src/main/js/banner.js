// Banners: the maker's banner list for this platform, app version and channel.

// platform "Android", version the app's version name, channel its sales channel.
function GetBannerInfoAction(platform, version, channel) {
	this.run = function () {
		var res = call("GET", PLATFORM + "banner/list", {platform: platform || "", version: version || "",
				channel: channel || ""});
		return reply(res, {data: res.data});
	};
}
