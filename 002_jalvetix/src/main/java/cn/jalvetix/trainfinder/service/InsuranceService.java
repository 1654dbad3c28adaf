package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.adapter.TFPayIkaInsuranceAdapter;

import java.util.List;

/**
 * The insurance service (code 21) under the names the newer controllers use.
 */
public abstract class InsuranceService<E extends TFPayIkaInsuranceItem> extends PayIkaService<E> {

	public int request(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		return getDataFromService(param, httpListener, parseListener);
	}

	public List<TFPayIkaInsuranceAdapter> getResult() {
		return getDownloadAdapterData();
	}

	/**
	 * The on/off code of the insurance service.
	 */
	public String getStatus() {
		return getPayIkaOnOffCode();
	}
}
