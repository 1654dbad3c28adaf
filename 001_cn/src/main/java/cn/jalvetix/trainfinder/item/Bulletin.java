package cn.jalvetix.trainfinder.item;

import java.io.Serializable;

/**
 * A notice from the server ({"title","content"}), shown in full by BulletinTextActivity.
 */
public class Bulletin implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
