package com.telvovex.sdk.utils;

/**
 * Names the static factory a task was made by, so a failed task can be made again by reflection
 * (UserSessionManager.cloneTask calls <class>.<name>(BaseContext)). Called inside the factory,
 * getCreateMethod returns the name of the method that called it.
 */
public final class CreateMethods {

	private CreateMethods() {
	}

	private static String callerOfCaller() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String self = CreateMethods.class.getName();
		for (int i = 0; i < stack.length; i++) {
			if (self.equals(stack[i].getClassName())) {
				// skip every CreateMethods frame; the next one is the factory
				int j = i;
				while (j < stack.length && self.equals(stack[j].getClassName())) {
					j++;
				}
				return j < stack.length ? stack[j].getMethodName() : null;
			}
		}
		return null;
	}

	public static String getCreateMethod() {
		return callerOfCaller();
	}
}
