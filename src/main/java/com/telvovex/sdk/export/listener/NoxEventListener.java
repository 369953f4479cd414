package com.telvovex.sdk.export.listener;

/**
 * Every game listener gets its answer through finish.
 */
public interface NoxEventListener<T> {
	void finish(NoxEvent<T> event);
}
