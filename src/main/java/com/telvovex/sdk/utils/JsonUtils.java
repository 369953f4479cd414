/*
 * Converts between Java objects and JSON text with org.json. On the way out, wrap walks a value
 * recursively into a JSONObject, a JSONArray or a plain value, and toJson prints it. On the way
 * in, fromJson tokenizes the text and convert builds the target type, filling objects field by
 * field after calling their no-argument constructor. Both directions use the same fields list, so
 * a field written out is read back under the same name, and generic element and value types come
 * from typeArgument.
 */
package com.telvovex.sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON for the wire model (org.json + reflection). An object's JSON holds its non-static,
 * non-transient fields (those of its superclasses too) under their Java names; null fields are left
 * out. Dates travel as epoch milliseconds, enums by name. {@link #fromJson} gives a List for a JSON
 * array and one object otherwise.
 */
public final class JsonUtils {

	private JsonUtils() {
	}

	// ---------------------------------------------------------------- to JSON

	public static String toJson(Object value) {
		if (value == null) {
			return null;
		}
		try {
			Object json = wrap(value);
			// wrap can end in a bare String (for a String, Character, BigDecimal or enum), which
			// is quoted to stay valid JSON: the string abc prints as "abc" with quotes, while the
			// number 5 prints as 5. Any failure is logged and gives null.
			return json instanceof String ? JSONObject.quote((String) json) : json.toString();
		} catch (Exception e) {
			Logger.warn("JsonUtils", "toJson " + value.getClass().getName() + ": " + e);
			return null;
		}
	}

	public static <T> String listToJson(List<T> list, Class<T> cls) {
		return toJson(list == null ? new ArrayList<T>() : list);
	}

	/** The value as org.json sees it: JSONObject, JSONArray, String, Number or Boolean. */
	public static Object wrap(Object value) throws JSONException {
		if (value == null) {
			// Null becomes JSONObject.NULL, so a null element of a list or array stays null inside
			// the JSON array. Null map values and null fields are skipped by their callers
			// instead.
			return JSONObject.NULL;
		}
		if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
				|| value instanceof Boolean || value instanceof Character) {
			return value instanceof Character ? value.toString() : value;
		}
		if (value instanceof Number) {
			// A BigDecimal goes out as text so its digits and scale are kept, for example 1.50 as
			// "1.50"; convert reads it back from either a string or a number.
			return value instanceof BigDecimal ? value.toString() : value;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		if (value instanceof Collection) {
			JSONArray arr = new JSONArray();
			for (Object o : (Collection<?>) value) {
				arr.put(wrap(o));
			}
			return arr;
		}
		if (value.getClass().isArray()) {
			JSONArray arr = new JSONArray();
			int n = Array.getLength(value);
			for (int i = 0; i < n; i++) {
				arr.put(wrap(Array.get(value, i)));
			}
			return arr;
		}
		if (value instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (e.getValue() != null) {
					obj.put(String.valueOf(e.getKey()), wrap(e.getValue()));
				}
			}
			return obj;
		}
		JSONObject obj = new JSONObject();
		for (Field f : fields(value.getClass())) {
			try {
				Object v = f.get(value);
				if (v != null) {
					obj.put(f.getName(), wrap(v));
				}
			} catch (IllegalAccessException e) {
				// fields() made every field accessible
			}
		}
		return obj;
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		// Subclass fields come first, then those of each superclass up to Object. A name declared
		// in both maps to one JSON key, with the superclass field put last.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// left out along with static and transient ones.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- from JSON

	/**
	 * A JSON array becomes a List of cls, anything else one cls. Throws IllegalArgumentException on
	 * text that isn't JSON of that shape; null text gives null.
	 */
	public static Object fromJson(String json, Class<?> cls) {
		if (json == null) {
			return null;
		}
		try {
			return parse(json, cls);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static Object parse(String json, Class<?> cls) throws JSONException {
		// nextValue yields a JSONObject, JSONArray, String, Boolean, Number or JSONObject.NULL;
		// for an array, cls is the element type.
		Object parsed = new JSONTokener(json).nextValue();
		if (parsed instanceof JSONArray) {
			JSONArray arr = (JSONArray) parsed;
			List<Object> list = new ArrayList<Object>(arr.length());
			for (int i = 0; i < arr.length(); i++) {
				list.add(convert(arr.opt(i), cls, cls));
			}
			return list;
		}
		if (cls == String.class && !(parsed instanceof String)) {
			// Asking for a String from non-string JSON hands back the text unchanged, so {"a":1}
			// comes back as is.
			return json;
		}
		return convert(parsed, cls, cls);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object convert(Object json, Class<?> cls, Type type) throws JSONException {
		if (json == null || json == JSONObject.NULL) {
			return null;
		}
		if (cls == Object.class) {
			return json;
		}
		if (cls == String.class) {
			return json.toString();
		}
		if (cls == JSONObject.class || cls == JSONArray.class) {
			return json;
		}
		if (cls == Integer.class || cls == int.class) {
			// Numbers narrow through Number, while text is trimmed and parsed: " 42 " gives 42,
			// but "4.5" throws NumberFormatException, an IllegalArgumentException that fromJson
			// lets through.
			return json instanceof Number ? ((Number) json).intValue() : Integer.valueOf(json.toString().trim());
		}
		if (cls == Long.class || cls == long.class) {
			return json instanceof Number ? ((Number) json).longValue() : Long.valueOf(json.toString().trim());
		}
		if (cls == Double.class || cls == double.class) {
			return json instanceof Number ? ((Number) json).doubleValue() : Double.valueOf(json.toString().trim());
		}
		if (cls == Float.class || cls == float.class) {
			return json instanceof Number ? ((Number) json).floatValue() : Float.valueOf(json.toString().trim());
		}
		if (cls == Short.class || cls == short.class) {
			return json instanceof Number ? ((Number) json).shortValue() : Short.valueOf(json.toString().trim());
		}
		if (cls == Byte.class || cls == byte.class) {
			return json instanceof Number ? ((Number) json).byteValue() : Byte.valueOf(json.toString().trim());
		}
		if (cls == Boolean.class || cls == boolean.class) {
			if (json instanceof Boolean) return json;
			if (json instanceof Number) return ((Number) json).intValue() != 0;
			// Numbers count as true when non-zero. For text, only "true" in any letter case gives
			// true, so "yes" reads as false.
			return Boolean.valueOf(json.toString().trim());
		}
		if (cls == BigDecimal.class) {
			return new BigDecimal(json.toString().trim());
		}
		if (cls == Date.class) {
			return new Date(json instanceof Number ? ((Number) json).longValue() : Long.parseLong(json.toString().trim()));
		}
		if (cls.isEnum()) {
			// Enum names must match exactly; an unknown name throws IllegalArgumentException.
			return Enum.valueOf((Class<Enum>) cls, json.toString());
		}
		if (List.class.isAssignableFrom(cls) || Collection.class.isAssignableFrom(cls)) {
			// The element type comes from the generic type. A raw list, or a nested generic such
			// as List<List<String>>, leaves Object, so its elements stay org.json values. This
			// branch builds an ArrayList.
			Class<?> item = typeArgument(type, 0);
			JSONArray arr = json instanceof JSONArray ? (JSONArray) json : new JSONArray(json.toString());
			List<Object> list = new ArrayList<Object>(arr.length());
			for (int i = 0; i < arr.length(); i++) {
				list.add(convert(arr.opt(i), item, item));
			}
			return list;
		}
		if (Map.class.isAssignableFrom(cls)) {
			Class<?> val = typeArgument(type, 1);
			JSONObject obj = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			// LinkedHashMap keeps the keys in the order the JSONObject iterates them.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			java.util.Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, convert(obj.opt(k), val, val));
			}
			return map;
		}
		JSONObject obj;
		if (json instanceof JSONObject) {
			obj = (JSONObject) json;
		} else if (json instanceof String) {
			obj = new JSONObject((String) json);
		} else {
			throw new JSONException("not an object for " + cls.getName() + ": " + json);
		}
		Object target;
		try {
			// The target needs a no-argument constructor, of any visibility; without one the
			// conversion fails as a JSONException.
			java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			target = ctor.newInstance();
		} catch (Exception e) {
			throw new JSONException("cannot create " + cls.getName() + ": " + e);
		}
		for (Field f : fields(cls)) {
			// Keys missing from the JSON leave the constructor's value in place.
			if (!obj.has(f.getName())) {
				continue;
			}
			try {
				Object v = convert(obj.opt(f.getName()), f.getType(), f.getGenericType());
				// A null for a primitive field is not set, since Field.set would reject it, so the
				// field keeps its default.
				if (v != null || !f.getType().isPrimitive()) {
					f.set(target, v);
				}
			} catch (IllegalAccessException e) {
				// accessible
			} catch (RuntimeException e) {
				// A failed field conversion is rethrown naming the field and class, and fromJson
				// turns it into an IllegalArgumentException.
				throw new JSONException("field " + f.getName() + " of " + cls.getName() + ": " + e);
			}
		}
		return target;
	}

	private static Class<?> typeArgument(Type type, int index) {
		if (type instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			// Only plain class arguments count: List<String> gives String, and Map<String,
			// Integer> at index 1 gives Integer; anything else gives Object.
			if (args.length > index && args[index] instanceof Class) {
				return (Class<?>) args[index];
			}
		}
		return Object.class;
	}

	/** Map form of a JSON object text (values as org.json gives them); empty for bad text. */
	public static Map<String, Object> toMap(String json) {
		// A HashMap is used, so key order is not kept. Nested objects stay JSONObject, and JSON
		// null stays JSONObject.NULL.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject obj = new JSONObject(json);
			java.util.Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, obj.opt(k));
			}
		} catch (Exception e) {
			Logger.warn("JsonUtils", "toMap: " + e.getMessage());
		}
		return map;
	}
}
