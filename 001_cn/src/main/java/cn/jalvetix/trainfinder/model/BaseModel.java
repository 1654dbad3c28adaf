package cn.jalvetix.trainfinder.model;

/**
 * Older names of the ControlEvents listeners.
 */
public class BaseModel {

	public interface ResponseParser extends ControlEvents.ActivityListener {
	}

	public interface ResultListener extends ControlEvents.RequestListener {
	}
}
