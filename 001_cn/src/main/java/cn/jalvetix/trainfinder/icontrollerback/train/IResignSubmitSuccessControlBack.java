/*
 * Returns resign order data, meaning a localShow flag, old ticket items, a backPrice string and an
 * int totalPrice, then one boolean after payment.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFResignOldTicketItem;

import java.util.List;

public interface IResignSubmitSuccessControlBack extends IControlBack {

	// 获得数据
	public void getOrderDataBack(boolean localShow,
			List<TFResignOldTicketItem> oldTicketItems, String backPrice,
			int totalPrice);

	// 支付完毕后的回调
	public void payBack(boolean s);
}
