package com.nornero.zuti;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Provides image tiles as bitmaps from a memory cache, requesting
 * missing tiles from the tile loader.
 */
public final class TileProvider
{
	/**
	 * Fast access cache of bitmaps.
	 */
	protected TileMemoryCache memoryCache;
	Handler handler;

	private TileCallback callback = new TileCallbackHandler(this);
	private BitmapLoader downloader;
	
	public TileProvider(Context context, long cacheSize, Handler handler)
	{
		this.handler = handler;
		this.memoryCache = new TileMemoryCache(cacheSize);
		this.downloader = new BitmapLoader(context);
	}
	
	/**
	 * Load a tile for the given set of coordinates. Tiles are
	 * loaded asynchronously. Null may be returned if the tile is not immediately
	 * available from the cache, but will be available later.
	 */
	public final Bitmap loadTile(BitmapKey key, boolean noDownload)
	{
		Bitmap bitmap = null;
		// With noDownload set, only the cache is read. Otherwise a miss starts a request and
		// returns null, and the callback fills the cache later.
		if (memoryCache.hasTile(key) || noDownload)
		{
			// Request the tile again if the cached one has a different scale.
			BitmapKey matchedKey = memoryCache.findKey(key);
			if (!noDownload && matchedKey != null && matchedKey.scale != key.scale) {
				try
				{
					// The stale bitmap is still returned below and shows until the new one
					// arrives.
					this.downloader.requestBitmap(key, callback);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			bitmap = memoryCache.getTile(key);
		}
		else
		{
			try
			{
				// Request failures are only printed, so the caller sees null just as for a pending
				// download.
				this.downloader.requestBitmap(key, callback);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Drop pending tile messages, clear the cache and cancel pending requests.
	 */
	public final void release()
	{
		// Removes only tile-ready messages (what 0); status messages still arrive.
		this.handler.removeMessages(0);
		this.memoryCache.clear();
		this.downloader.cancelAll();
	}
	
}
