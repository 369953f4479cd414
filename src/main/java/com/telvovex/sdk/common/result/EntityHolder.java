/*
 * Wraps one entity so that tasks can receive it through an EntityHolder varargs parameter.
 */
package com.telvovex.sdk.common.result;

import com.nox.client.entity.KSBaseEntity;

public class EntityHolder<T extends KSBaseEntity> {
	
	private T entity;

	public T getEntity() {
		return entity;
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}
}
