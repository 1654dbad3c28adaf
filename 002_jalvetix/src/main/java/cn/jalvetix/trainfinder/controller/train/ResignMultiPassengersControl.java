/*
 * Records the keys of the chosen tickets for a multi-passenger ticket change, in the same format
 * ResignConfirmControl uses, under the shared data source key. It starts no action chain: the
 * action list key is null and its download callback does nothing.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.trainfinder.icontroller.train.IResignMultiPassengersControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IResignMultiPassengersControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.List;

public class ResignMultiPassengersControl extends BaseControl implements
		IResignMultiPassengersControl, NetworkManager.OnHttpDownloadListener {
	private static final String tag = ResignMultiPassengersControl.class
			.getSimpleName();

	/**
	 * Set only through the constructor cast and not read anywhere else in this class.
	 */
	private IResignMultiPassengersControlBack mIResignMultiPassengersControlBack;

	public ResignMultiPassengersControl(IControlBack iResignMultiPassengersControlBack) {
		super();

		mIResignMultiPassengersControlBack = (IResignMultiPassengersControlBack) iResignMultiPassengersControlBack;
	}

	@Override
	public void sureResignWithSelectedPassengers(
			List<TFTicketInfoItem> ticletListInOrder) {
		// A null list throws here. An empty list writes nothing and leaves any earlier key string
		// in place.
		if (ticletListInOrder.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (TFTicketInfoItem item : ticletListInOrder) {
				if (item != null) {
					// Keys are joined with a trailing ":", for example "k1:k2:".
					sb.append(item.ticketKey).append(":");
				}
			}

			DataItem temp = DataItem.getStringDataItem(sb.toString());
			ActionHelper.mDataSource.putDataItem(
					"key_ticket_key_for_resign_ticket",
					temp);
		} else {
			return;
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {

	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		// No action list is named, so this control defines no actions of its own to run.
		return null;
	}


}
