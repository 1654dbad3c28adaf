package cn.jalvetix.trainfinder.icontroller.common;

import cn.jalvetix.trainfinder.icontroller.train.IControl;

public interface IAdvIkaControl extends IControl {

	public void getAdv();
}
