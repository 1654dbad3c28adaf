package cn.jalvetix.trainfinder.model.item;

/**
 * The signed-in user: the railway account (userName, password, realName) and, for the purchase platform, its id there (sysId).
 */
public class TFUserItem extends Item {
	public String userName;
	public String password;
	public String realName;
	public String mobile;
	public String email;
	public String sysId;
}
