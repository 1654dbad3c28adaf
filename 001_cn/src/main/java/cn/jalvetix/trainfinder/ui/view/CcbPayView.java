package cn.jalvetix.trainfinder.ui.view;

import cn.jalvetix.trainfinder.icontrollerback.train.IPayCCBBankControlBack;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * The CCB card form as its presenter calls it back; the calls are those of
 * {@link IPayCCBBankControlBack}.
 */
public interface CcbPayView extends ControlHost, IPayCCBBankControlBack {
}
