// Stand-in for the Sensors Analytics Android SDK's InvalidDataException (the served 6.x lacks the SDK's called API).
package com.sensorsdata.analytics.android.sdk.exceptions;

/**
 * An event or property name the analytics client refuses.
 */
public class InvalidDataException extends Exception {

	public InvalidDataException(String message) {
		super(message);
	}
}
