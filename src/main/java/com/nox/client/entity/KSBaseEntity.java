package com.nox.client.entity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.text.SimpleDateFormat;

/**
 * Base of the wire model. Every entity carries a {@code sign}; its {@link #toString()} is what the
 * signatures are computed over (request: digest(toString()).substring(8,24); response:
 * sign(list.toString())), so it is part of the protocol:
 * {@code SimpleName [a=1, b=x, c=null]} over all fields (inherited ones too) except {@code sign},
 * sorted by field name; dates render like Date.toString() in Asia/Shanghai (the zone the sign check uses).
 */
public class KSBaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sign;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| (c == KSBaseEntity.class && "sign".equals(f.getName()))) {
					continue;
				}
				fields.add(f);
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(" [");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			Object v;
			try {
				f.setAccessible(true);
				v = f.get(this);
			} catch (Exception e) {
				v = null;
			}
			if (i > 0) sb.append(", ");
			sb.append(f.getName()).append('=').append(v instanceof Date ? formatDate((Date) v) : String.valueOf(v));
		}
		return sb.append(']').toString();
	}

	/** Date.toString() as it reads in Asia/Shanghai, whatever the JVM's default zone. */
	private static String formatDate(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(date);
	}
}
