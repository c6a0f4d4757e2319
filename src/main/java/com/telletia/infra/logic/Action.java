package com.telletia.infra.logic;

public abstract class Action implements Runnable {

	// ---- members -----------------------------------------------------------
	
	protected static final int NO_TYPE = Integer.MIN_VALUE;

	/**
	 * Shared no-op action: it runs synchronously and always reports failure, so activate() on it
	 * returns false.
	 */
	public static final Action defaultAction = new Action(false) {
		protected boolean runAction() {
			return false;
		}
	};

	// Denotes the action's type.
	protected int type;

	protected boolean isThread;

	// ---- constructors ------------------------------------------------------
	
	public Action(boolean isThread) {
		this.isThread = isThread;
	}

	// ---- methods -----------------------------------------------------------
	
	/**
	 * Runs the action, either on a new thread (reporting success immediately)
	 * or synchronously, returning the result of runAction().
	 */
	public final boolean activate() {
		boolean succeed;
		if (isThread) {
			Thread t = new Thread(this);
			t.start();
			succeed = true;
		} else {
			succeed = runAction();
		}
		return succeed;
	}
	
	/**
	 * On the threaded path the result of runAction() is discarded, which is why activate() reports
	 * true right away.
	 */
	public void run() {
		runAction();
	}
	
	protected abstract boolean runAction();
}
