package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a queue query: how many orders wait before this one.
 */
public class PurGetWaitNumAdapter extends DefaultBasicAdapter {
	private String waitNum;

	public String getWaitNum() {
		return waitNum;
	}

	public void setWaitNum(String waitNum) {
		this.waitNum = waitNum;
	}
}
