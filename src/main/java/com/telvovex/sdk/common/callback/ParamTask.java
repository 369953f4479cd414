package com.telvovex.sdk.common.callback;

/** A piece of work handed to another class to run with the values it finds (e.g. a download id). */
public interface ParamTask<P, R> {
	R run(P... params);
}
