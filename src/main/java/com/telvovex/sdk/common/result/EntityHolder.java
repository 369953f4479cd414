package com.telvovex.sdk.common.result;

import com.nox.client.entity.KSBaseEntity;

public class EntityHolder {
	
	private KSBaseEntity entity;

	public KSBaseEntity getEntity() {
		return entity;
	}

	public void setEntity(KSBaseEntity entity) {
		this.entity = entity;
	}
}
