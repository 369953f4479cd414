/*
 * Holds a rule and two notes as plain strings with getters and setters; the base toString lists
 * them as consumeDiscountNote, consumeNote, rule, because D sorts before N.
 */
package com.nox.client.entity;

/** The rebate rule shown with a consume. */
public class KSAppActiveConsumeRebateEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String rule;
	private String consumeNote;
	private String consumeDiscountNote;

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getConsumeNote() {
		return consumeNote;
	}

	public void setConsumeNote(String consumeNote) {
		this.consumeNote = consumeNote;
	}

	public String getConsumeDiscountNote() {
		return consumeDiscountNote;
	}

	public void setConsumeDiscountNote(String consumeDiscountNote) {
		this.consumeDiscountNote = consumeDiscountNote;
	}

}
