/*
 * Gives an implementer one argument-free signal that suggestion handling finished.
 */
package cn.jalvetix.trainfinder.icontrollerback.common;

import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;

public interface ISuggestionControlBack extends IControlBack {
	public void suggestionDone();
}
