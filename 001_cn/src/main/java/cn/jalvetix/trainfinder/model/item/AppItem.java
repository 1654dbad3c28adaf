package cn.jalvetix.trainfinder.model.item;

/**
 * A recommended app (apps>app{name,desc,identifier,logo,price,type,url}); identifier is its
 * package name, logo and url are addresses of its icon and its apk.
 */
public class AppItem extends Item {
	private String name;
	private String desc;
	private String identifier;
	private String logo;
	private String price;
	private String type;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
