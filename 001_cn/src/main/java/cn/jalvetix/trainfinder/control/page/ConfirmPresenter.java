package cn.jalvetix.trainfinder.control.page;

import cn.jalvetix.trainfinder.control.BasePresenter;

/**
 * Presenter that reads the verify code out of a reply for a confirm screen.
 */
public interface ConfirmPresenter extends BasePresenter {
}
