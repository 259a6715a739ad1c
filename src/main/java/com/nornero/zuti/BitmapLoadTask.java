/*
 * Loads one map tile bitmap on the loader's worker thread. It builds a drawable resource name from
 * the key, decodes that resource, scales it when the key's scale isn't 1, and hands the result to
 * the callback. Failures go to callback.onStatus, with 1 for out of memory and 2 for other
 * exceptions. Whatever the outcome, the finally block removes the key from the loader's pending
 * set, so the same tile can be requested again.
 */
package com.nornero.zuti;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.Log;

public final class BitmapLoadTask implements Runnable {

	final BitmapLoader loader;
	final BitmapKey    spec;
	final TileCallback callback;
	String		       description;

	public BitmapLoadTask(BitmapLoader loader, BitmapKey spec, TileCallback callback) {
		this.loader = loader;
		this.spec = spec;
		this.callback = callback;
	}

	/**
	 * Locks the loader itself, the same monitor requestBitmap holds while adding keys, so adding
	 * and removing keys never overlap.
	 */
	private void removeFromPending() { synchronized (loader) { loader.pending.remove(spec.toString()); } }

	@Override
	public final void run() {
		try {
			// For example x 3, y 7 and scale percent 100 give the resource name "m_3_7_100".
			String resourceName = "m_" + spec.x + "_" + spec.y + "_" + spec.scalePercent;
			int resId = loader.context.getResources().getIdentifier (resourceName, "drawable", "com.nornero.zuti.nycLite");
			
			Bitmap source = BitmapFactory.decodeResource (loader.context.getResources(), resId);
			Bitmap bitmap;
			
			// For example, a 200 by 100 source at scale 1.5 becomes 300 by 150, with filtering on.
			if (spec.scale != 1f) {
				bitmap = Bitmap.createScaledBitmap(source, (int)(source.getWidth() * spec.scale), (int)(source.getHeight() * spec.scale), true);
			} else {
				bitmap = source;
			}
			
			callback.onBitmapReady (spec.scalePercent, spec.x, spec.y, spec.scale, bitmap);
		}
		catch (OutOfMemoryError ex) 	{
			Log.d(loader.tag, "OutOfMemory decoding bitmap");
			try { callback.onStatus(1); } catch (RemoteException statusEx) { statusEx.printStackTrace(); }
			ex.printStackTrace();
		}
		catch (android.os.RemoteException ex)  	{ Log.d(loader.tag, "Remote exception decoding bitmap"); ex.printStackTrace(); }
		catch (Exception ex) 			{
			Log.d(loader.tag, "Exception decoding bitmap: " + description);
			try { callback.onStatus(2); } catch (RemoteException statusEx) { statusEx.printStackTrace(); }
			ex.printStackTrace(); 
			if (ex.getMessage() != null) { Log.d(loader.tag, ex.getMessage()); }
		}
		finally {
			removeFromPending();
		}
	}

}
