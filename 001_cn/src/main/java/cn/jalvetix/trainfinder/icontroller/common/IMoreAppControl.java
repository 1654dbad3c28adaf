package cn.jalvetix.trainfinder.icontroller.common;

import cn.jalvetix.trainfinder.icontroller.train.IControl;

public interface IMoreAppControl extends IControl {

	public void getMoreApp();
}
