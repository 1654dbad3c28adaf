package cn.jalvetix.trainfinder.ui.control;

import cn.jalvetix.trainfinder.item.Bulletin;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * A screen that hosts the search presenter (ControlFactory id 2) and hears back from it: the
 * checked travel date, the bulletin and the version check.
 */
public interface SearchPresenter extends ControlHost {

	/** beforeToday or afterMax when the date was refused; otherwise failMsg is the accepted date's text. */
	public void onDateCheckFailed(boolean beforeToday, boolean afterMax, String failMsg);

	public void onBulletin(Bulletin bulletin);

	public void onVersionChecked(CheckVerisonData data);
}
