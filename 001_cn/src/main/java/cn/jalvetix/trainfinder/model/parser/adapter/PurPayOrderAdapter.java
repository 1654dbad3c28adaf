package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a pay request: the HTML form that opens the payment page.
 */
public class PurPayOrderAdapter extends DefaultBasicAdapter {
	private String formString;

	public String getFormString() {
		return formString;
	}

	public void setFormString(String formString) {
		this.formString = formString;
	}
}
