/*
 * Wraps the single entity an ApiTask sends. The no-argument constructor leaves it null until
 * setEntity is called.
 */
package com.telvovex.lib.common.task.model;

import com.nox.client.entity.KSBaseEntity;

/** The entity an ApiTask sends. */
public class TaskRequest {

	private KSBaseEntity entity;

	public TaskRequest() {
	}

	public TaskRequest(KSBaseEntity entity) {
		this.entity = entity;
	}

	public KSBaseEntity getEntity() {
		return entity;
	}

	public void setEntity(KSBaseEntity entity) {
		this.entity = entity;
	}
}
