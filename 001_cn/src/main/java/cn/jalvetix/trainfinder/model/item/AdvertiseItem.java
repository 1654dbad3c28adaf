package cn.jalvetix.trainfinder.model.item;

/**
 * A banner (banners>banner{id,title,description,bannerUrl,forwardUrl,linkType,picHigh,picWidth,
 * shareText}): the picture at bannerUrl, of picWidth x picHigh, leads to forwardUrl.
 */
public class AdvertiseItem extends Item {
	private String id;
	private String title;
	private String description;
	private String bannerUrl;
	private String forwardUrl;
	private String linkType;
	private String picHigh;
	private String picWidth;
	private String shareText;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setForwardUrl(String forwardUrl) {
		this.forwardUrl = forwardUrl;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getPicHigh() {
		return picHigh;
	}

	public void setPicHigh(String picHigh) {
		this.picHigh = picHigh;
	}

	public String getPicWidth() {
		return picWidth;
	}

	public void setPicWidth(String picWidth) {
		this.picWidth = picWidth;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
}
