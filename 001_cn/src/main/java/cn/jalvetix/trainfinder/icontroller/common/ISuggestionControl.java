package cn.jalvetix.trainfinder.icontroller.common;

import cn.jalvetix.trainfinder.icontroller.train.IControl;

public interface ISuggestionControl extends IControl {

	public void submitSuggestion(String email, String suggestion);
}
