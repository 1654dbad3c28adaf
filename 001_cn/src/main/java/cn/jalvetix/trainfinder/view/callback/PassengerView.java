package cn.jalvetix.trainfinder.view.callback;

/**
 * The add/edit passenger screen's name for {@link cn.jalvetix.trainfinder.view.train.PassengerView}.
 */
public interface PassengerView extends cn.jalvetix.trainfinder.view.train.PassengerView {
}
