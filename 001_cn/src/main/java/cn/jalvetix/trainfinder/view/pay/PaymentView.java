package cn.jalvetix.trainfinder.view.pay;

import cn.jalvetix.trainfinder.model.item.PurInsuranceItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.io.InputStream;
import java.util.List;

/**
 * A pay screen as PurPayOrderControl (ControlFactory id 83) calls it back.
 */
public interface PaymentView extends ControlHost {

	/** The order is submitted (bankPayData the pay data and banks the ways to pay) or refused with its message and code. */
	public void submitOrderBack(boolean result, String bankPayData, List<TFParamItem> banks, int ticketLeftCount,
			String errorCode);

	/** The pay page's address, or the message why there is none. */
	public void payOrderBack(boolean result, String msg);

	/** A pay error the user confirms before paying goes on. */
	public void showErrorDialog(String message);

	public void insuranceBack(boolean result, List<PurInsuranceItem> insurances, String freeInsuranceName,
			String freeInsuranceDesc, String vipInsuranceName, String vipInsuranceDesc);

	/** The waiting count shown with the pay type, or the message why there is none. */
	public void payTypeBack(boolean result, String payTypeDesc);

	public void signBack(boolean result, InputStream sign);

	/** The order is paid. */
	public void goToOrderList();
}
