package cn.jalvetix.trainfinder.icontroller.train;

import android.app.Activity;

public interface IControl {

	public void setContextToControl(Activity c);

	public void setPageStatus(boolean isFinishing);

}
