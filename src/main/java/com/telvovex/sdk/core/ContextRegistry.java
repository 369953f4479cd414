package com.telvovex.sdk.core;

import com.telvovex.sdk.common.cache.BaseContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one registry of the SDK's contexts, keyed "<name>_context" ("nox_pay_context" is the SDK's
 * top context). Every init registers its contexts again and so replaces the previous ones.
 */
public final class ContextRegistry {

	public static final String SDK_CONTEXT = "nox_pay_context";

	private static final Map<String, BaseContext> contexts = new LinkedHashMap<String, BaseContext>();

	private ContextRegistry() {
	}

	public static synchronized void register(String name, BaseContext context) {
		contexts.put(name, context);
	}

	public static synchronized BaseContext get(String name) {
		return contexts.get(name);
	}

	public static synchronized Map<String, BaseContext> getAll() {
		return new LinkedHashMap<String, BaseContext>(contexts);
	}

	/** The SDK's top context, null before init. */
	public static BaseContext getContext() {
		return get(SDK_CONTEXT);
	}
}
