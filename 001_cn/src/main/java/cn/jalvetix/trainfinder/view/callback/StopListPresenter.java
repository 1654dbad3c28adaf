package cn.jalvetix.trainfinder.view.callback;

import cn.jalvetix.trainfinder.model.item.TFStopItem;

import java.util.List;

/** A screen that hears the stops of a train once its presenter has loaded them (empty when none could be had). */
public interface StopListPresenter {

	public void onStopsLoaded(String trainCode, List<TFStopItem> stopInfoList);
}
