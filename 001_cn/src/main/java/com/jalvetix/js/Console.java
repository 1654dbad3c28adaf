package com.jalvetix.js;

import com.jalvetix.util.AppLogger;

/**
 * The scripts' console object: console.log(x) writes x to the app log.
 */
public class Console {

	public void log(Object message) {
		AppLogger.debug(String.valueOf(message));
	}

}
