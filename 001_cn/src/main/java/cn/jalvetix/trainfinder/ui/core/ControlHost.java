package cn.jalvetix.trainfinder.ui.core;

/**
 * A screen or widget that ControlFactory builds a presenter for. Each presenter casts it to the
 * view type it calls back.
 */
public interface ControlHost {
}
