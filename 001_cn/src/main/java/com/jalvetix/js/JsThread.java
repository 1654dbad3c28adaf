package com.jalvetix.js;

/**
 * The scripts' thread object: thread.sleep(ms) pauses the running action. When the action is
 * cancelled meanwhile, the interrupt is kept so ScriptRunner fires no callback.
 */
public class JsThread {

	public void sleep(long millis) {
		if (millis > 0) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

}
