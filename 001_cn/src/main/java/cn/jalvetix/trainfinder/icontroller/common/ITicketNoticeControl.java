package cn.jalvetix.trainfinder.icontroller.common;

import android.content.Context;

import cn.jalvetix.trainfinder.icontroller.train.IControl;

public interface ITicketNoticeControl extends IControl {

	public void setServiceContextToControl(Context context);

	public void startAllTask();

	public void startSingleTrainTask(String trainNo);
}
