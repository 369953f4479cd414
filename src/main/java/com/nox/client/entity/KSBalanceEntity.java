/*
 * Holds a single nullable Long balance; for 100 the base toString gives KSBalanceEntity
 * [balanceCoin=100].
 */
package com.nox.client.entity;

/** The user's coin balance. */
public class KSBalanceEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private Long balanceCoin;

	public Long getBalanceCoin() {
		return balanceCoin;
	}

	public void setBalanceCoin(Long balanceCoin) {
		this.balanceCoin = balanceCoin;
	}

}
