/*
 * Copies values between entity classes by reflection. copyNoxEntity matches non-static, non-final
 * fields by name, walking each class up to Object; convert adapts each value to the target field's
 * type, recursing into copyNoxEntity for nested objects; copyNoxEventToExport wraps the copied
 * result in an event with the response's code and message.
 */
package com.telvovex.sdk.plugin.utils;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.telvovex.sdk.export.listener.NoxEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts between the SDK's own entities (com.nox.client.entity) and the game-facing ones
 * (export.entity): fields are matched by name; values of another type are converted (enum by its
 * name, number from or to its text); fields the other side lacks are left alone.
 */
public class PluginUtils {

	/**
	 * The event carries the response's code and message (the code's ErrorCodes message when the
	 * response has none) and its data or entity copied into the export type.
	 */
	public static <T> NoxEvent<T> copyNoxEventToExport(ApiResponse<?> response, Class<T> exportType) {
		// A null response becomes an event with code 1, that code's message and no object.
		if (response == null) {
			return new NoxEvent<T>(1, ErrorCodes.getMessage(1));
		}
		NoxEvent<T> event = new NoxEvent<T>(response.getCode());
		String message = response.getMessage();
		event.setMessage(message != null ? message : ErrorCodes.getMessage(response.getCode()));
		// data wins over entity; when both are null the event carries no object.
		Object data = response.getData() != null ? response.getData() : response.getEntity();
		if (data != null) {
			event.setObject(copyNoxEntity(data, exportType));
		}
		return event;
	}

	public static <T> T copyNoxEntity(Object source, Class<T> type) {
		if (source == null) {
			return null;
		}
		// A source already of the target type is returned as it is, not copied.
		if (type.isInstance(source)) {
			return type.cast(source);
		}
		try {
			// The type needs an accessible no-argument constructor; any reflective failure here or
			// while setting fields is rethrown as IllegalArgumentException.
			T target = type.newInstance();
			Map<String, Field> targetFields = fields(type);
			for (Field from : fields(source.getClass()).values()) {
				Field to = targetFields.get(from.getName());
				if (to == null) continue;
				Object value = from.get(source);
				// Null source values are skipped, so the target field keeps its initial value; the
				// same holds for any value convert can't adapt.
				if (value == null) continue;
				Object converted = convert(value, to.getType());
				if (converted != null) to.set(target, converted);
			}
			return target;
		} catch (Exception e) {
			throw new IllegalArgumentException("can't copy " + source.getClass().getName() + " to " + type.getName(), e);
		}
	}

	private static Map<String, Field> fields(Class<?> type) {
		Map<String, Field> result = new HashMap<String, Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Subclass fields are collected first, so a superclass field hidden by a
				// same-named subclass field is ignored.
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || result.containsKey(f.getName())) continue;
				f.setAccessible(true);
				result.put(f.getName(), f);
			}
		}
		return result;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object convert(Object value, Class<?> to) {
		Class<?> boxed = box(to);
		if (boxed.isInstance(value)) return value;
		// Example: an enum constant PAID becomes the text "PAID" and the Integer 5 becomes "5";
		// that text is then parsed for the target type.
		String text = value instanceof Enum ? ((Enum) value).name() : String.valueOf(value);
		try {
			if (to == String.class) return text;
			if (to.isEnum()) return Enum.valueOf((Class<Enum>) to, text);
			if (boxed == Integer.class) return Integer.valueOf(text.trim());
			if (boxed == Long.class) return Long.valueOf(text.trim());
			if (boxed == Double.class) return Double.valueOf(text.trim());
			if (boxed == Float.class) return Float.valueOf(text.trim());
			if (boxed == Boolean.class) return Boolean.valueOf(text.trim());
			if (boxed == Short.class) return Short.valueOf(text.trim());
		} catch (Exception e) {
			// A parse failure, such as "12a" into Integer, yields null, so the target field is
			// left unset.
			return null;
		}
		// Objects that are neither numbers nor text are copied field by field into the target
		// class; anything still unmatched yields null.
		if (!to.isPrimitive() && !(value instanceof Number) && !(value instanceof CharSequence)) {
			try {
				return copyNoxEntity(value, to);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive()) return c;
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == double.class) return Double.class;
		if (c == float.class) return Float.class;
		if (c == boolean.class) return Boolean.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		// The only primitive left at this point is char.
		return Character.class;
	}
}
