package cn.jalvetix.trainfinder.control;

public interface BulletinView extends BasePresenter {
}
