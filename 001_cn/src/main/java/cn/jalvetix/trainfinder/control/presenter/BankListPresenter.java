package cn.jalvetix.trainfinder.control.presenter;

import cn.jalvetix.trainfinder.control.BasePresenter;

/**
 * The presenter type of the bank list screen. That screen loads and pays through the script engine
 * itself and builds none, so nothing is asked of it beyond BasePresenter.
 */
public interface BankListPresenter extends BasePresenter {
}
