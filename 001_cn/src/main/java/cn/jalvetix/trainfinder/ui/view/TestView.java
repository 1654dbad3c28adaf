package cn.jalvetix.trainfinder.ui.view;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

public interface TestView extends ControlHost {

	/**
	 * Any of the three may be null.
	 */
	public void showTest(String jsonOld, String jsonNew, String json3);
}
