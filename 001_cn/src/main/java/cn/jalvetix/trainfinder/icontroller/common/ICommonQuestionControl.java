package cn.jalvetix.trainfinder.icontroller.common;

import cn.jalvetix.trainfinder.icontroller.train.IControl;

public interface ICommonQuestionControl extends IControl {

	public void getCommonQuestions();
}
