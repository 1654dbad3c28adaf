package cn.jalvetix.trainfinder.presenter.purchasing;

/**
 * The pay presenter under the name PurPayOrderControl implements; its members are in
 * {@link cn.jalvetix.trainfinder.presenter.impl.PayPresenter}. It is also the connecting-order pay screen's
 * {@link cn.jalvetix.trainfinder.control.presenter.PayPresenter}.
 */
public interface PayPresenter extends cn.jalvetix.trainfinder.control.presenter.PayPresenter {
}
