package cn.jalvetix.trainfinder.ui.view;

import cn.jalvetix.trainfinder.icontrollerback.train.IPayCMBBankControlBack;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * The CMB card form as its presenter calls it back; the calls are those of
 * {@link IPayCMBBankControlBack}.
 */
public interface CmbPayView extends ControlHost, IPayCMBBankControlBack {
}
