package com.telletia.infra.logic;

import com.telletia.infra.utils.MyLog;

public abstract class Process extends Thread {

	// ---- members -----------------------------------------------------------
	
	private static final int FLAG_ALL = 0x7FFFFFFF;
	
	private int processFlags;
	private Object syncObj = new Object();
	
	protected boolean isKillProcess = false;

	// ---- constructors ------------------------------------------------------
	
	public Process(String threadName) {
		super(threadName);
	}

	// ---- methods -----------------------------------------------------------

	public abstract void run();

	public boolean waitFor(int flag) {
		synchronized (syncObj) {
			// Loops until any bit of flag is set. This also absorbs spurious wakeups and the
			// InterruptedException, which does not end the wait.
			while ((processFlags & flag) == 0) {
				try {
					syncObj.wait();
				} catch (InterruptedException e) {
					// interrupted
					e.printStackTrace();
				}
			}
			// Clears only the requested bits, so each wake-up is consumed once and other pending
			// bits stay set.
			processFlags &= ~flag;
			// Returns false once a kill has begun, telling the caller to leave its loop.
			return !isKillProcess;
		}
	}

	public void wakeUp(int flag) {
		synchronized (syncObj) {
			processFlags |= flag;
			syncObj.notifyAll();
		}
	}

	/**
	 * Marks the process as killed, wakes it up and waits for it to end.
	 * When called asynchronously from the process thread itself, the kill is
	 * executed on a separate thread to avoid joining itself.
	 */
	public final void killProcess(boolean synchronic) {
		// From the process's own thread, an asynchronous kill runs on a helper thread, because
		// join() on itself would never return.
		if (!synchronic && (Thread.currentThread() == this)) {
			new Thread(new Runnable() {
				public void run() {
					executeKill();
				}
			}).start();
		} else {
			executeKill();
		}
	}

	protected void executeKill() {
		isKillProcess = true;
		// FLAG_ALL sets every non-sign bit, so any waitFor() call using those bits returns.
		wakeUp(FLAG_ALL);
		try {
			// wait for the process thread to die, unless this is the process thread itself.
			if (Thread.currentThread() != this) {
				join();
			}
		} catch (InterruptedException e) {
			MyLog.printException(this, e, "closeConnection while runner.join()");
		}

	}

}
