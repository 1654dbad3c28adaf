package cn.jalvetix.trainfinder.view.purchasing;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.util.Map;

/**
 * Host of PurGetTrainInfoControl, told the fares by train or why they failed.
 */
public interface TrainInfoListener extends ControlHost {

	public void onTrainInfoLoaded(Map<String, ?> trainMap);

	public void onTrainInfoFailed(String message);
}
