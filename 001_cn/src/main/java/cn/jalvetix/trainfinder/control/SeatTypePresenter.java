package cn.jalvetix.trainfinder.control;

public interface SeatTypePresenter extends BasePresenter {
}
