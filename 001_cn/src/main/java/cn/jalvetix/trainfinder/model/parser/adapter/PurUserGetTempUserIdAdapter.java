package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a temporary user id request.
 */
public class PurUserGetTempUserIdAdapter extends DefaultBasicAdapter {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
