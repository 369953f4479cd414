package com.telvovex.sdk.common.api;

/** An {@link ApiCallback} that takes any answer (dialogs that only report a code). */
public interface ResultCallback extends ApiCallback<Object> {
}
