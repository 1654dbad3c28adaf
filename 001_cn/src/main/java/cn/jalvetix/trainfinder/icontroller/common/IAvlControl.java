package cn.jalvetix.trainfinder.icontroller.common;

import cn.jalvetix.trainfinder.icontroller.train.IControl;

public interface IAvlControl extends IControl {

	public void getAvl();
}
