package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * The splash image configuration: the image URL, or "N" for none.
 */
public class TFSplashImgAdapter extends DefaultBasicAdapter {
	public String imgUrl;
}
