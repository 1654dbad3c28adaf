package cn.jalvetix.trainfinder.contract.control;

import cn.jalvetix.trainfinder.control.BasePresenter;

public interface TestListener extends BasePresenter {
}
