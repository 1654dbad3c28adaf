package cn.jalvetix.trainfinder.controller.callback;

import cn.jalvetix.trainfinder.model.item.TFStopItem;

import java.util.List;

/** Hears the stops of a train once they are loaded. */
public interface StopListPresenter {

	public void onStopListBack(String trainNo, List<TFStopItem> stopList);

	public void onStopListChanged();
}
