package cn.jalvetix.trainfinder.ui.view;

/**
 * The passenger list screen's name for {@link cn.jalvetix.trainfinder.view.train.PassengerView}.
 */
public interface PassengerView extends cn.jalvetix.trainfinder.view.train.PassengerView {
}
