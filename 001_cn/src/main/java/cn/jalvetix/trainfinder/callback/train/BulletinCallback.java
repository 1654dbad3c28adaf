package cn.jalvetix.trainfinder.callback.train;

import cn.jalvetix.trainfinder.item.Bulletin;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * Host of GetBulletinControl.
 */
public interface BulletinCallback extends ControlHost {

	public void onBulletinReceived(Bulletin[] bulletins);
}
