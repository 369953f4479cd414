package com.telvovex.sdk.common.tokentask;

import java.util.LinkedList;

/**
 * Holds tasks that must wait for a token refresh. add() parks a task; reset() releases every
 * parked task, and this queue's own thread then runs them in the order they were added.
 */
public class TokenTaskQueue extends Thread {

	private final LinkedList<TokenTaskBean<?, ?>> waiting = new LinkedList<TokenTaskBean<?, ?>>();
	private final LinkedList<TokenTaskBean<?, ?>> released = new LinkedList<TokenTaskBean<?, ?>>();

	public TokenTaskQueue() {
		super("TokenTaskQueue");
		setDaemon(true);
	}

	public synchronized void add(TokenTaskBean<?, ?> bean) {
		waiting.add(bean);
	}

	/** The refresh is over: run everything parked so far. */
	public synchronized void reset() {
		released.addAll(waiting);
		waiting.clear();
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			TokenTaskBean<?, ?> bean;
			synchronized (this) {
				while (released.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				bean = released.removeFirst();
			}
			bean.execute();
		}
	}
}
