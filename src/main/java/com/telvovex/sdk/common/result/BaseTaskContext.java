package com.telvovex.sdk.common.result;

import com.nox.client.entity.KSBaseEntity;

/** The request entity handed to a task; the same thing as {@link EntityHolder}. */
public class BaseTaskContext<T extends KSBaseEntity> extends EntityHolder<T> {

	public BaseTaskContext() {
	}

	public BaseTaskContext(T entity) {
		setEntity(entity);
	}
}
