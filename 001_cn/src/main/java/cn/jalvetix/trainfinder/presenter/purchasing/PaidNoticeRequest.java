package cn.jalvetix.trainfinder.presenter.purchasing;

import cn.jalvetix.trainfinder.control.BasePresenter;

public interface PaidNoticeRequest extends BasePresenter {
}
