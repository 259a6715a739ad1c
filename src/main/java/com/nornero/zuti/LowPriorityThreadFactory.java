/*
 * Creates the BitmapLoader's worker threads at minimum priority, so tile decoding yields to other
 * threads.
 */
package com.nornero.zuti;

import java.util.concurrent.ThreadFactory;

final class LowPriorityThreadFactory implements ThreadFactory {
	
	final BitmapLoader owner;

	LowPriorityThreadFactory(BitmapLoader owner) {
		this.owner = owner;
	}

	@Override
	public final synchronized Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setPriority(Thread.MIN_PRIORITY);
		return thread;
	}

}
