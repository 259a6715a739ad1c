package com.nornero.zuti;

import android.content.Context;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes tile bitmaps one at a time on a single low-priority worker thread.
 */
public final class BitmapLoader {
	
	public           BitmapLoader(Context context) 	{ this.context = context; }
	/**
	 * After shutdownNow the executor takes no new tasks, so later requests are rejected by it.
	 */
	public final synchronized void cancelAll() 		{ executor.shutdownNow(); pending.clear(); }
	
	final String            tag      	= getClass().getSimpleName();
	final Context			context;
	/**
	 * Holds bitmapSpec.toString() keys; a key already here is not queued a second time. The UI
	 * thread adds keys and the worker removes them, both while holding this loader's lock.
	 */
	final HashSet           pending  	= new HashSet();
	protected ExecutorService executor 	= Executors.newSingleThreadExecutor(new LowPriorityThreadFactory(this));

	public final synchronized void requestBitmap(BitmapKey bitmapSpec, TileCallback callback) {
		if (pending.contains(bitmapSpec.toString()) == false) {
			pending.add(bitmapSpec.toString());
			executor.execute (new BitmapLoadTask (this, bitmapSpec, callback));
		}
	}
}
