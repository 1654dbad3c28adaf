package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * A list result that also carries the count the server announced.
 */
public class ItemAdapter<E> extends BasicAdapter<E> {

	private String count;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
