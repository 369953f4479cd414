package com.telvovex.sdk.common.callback;

/** Same as {@link ResponseCallback}; the name some callers use. */
public interface TaskCallback<T> extends ResponseCallback<T> {
}
