package com.nornero.zuti;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Keeps bitmap map tiles in memory. Used by other layers to
 * get a bitmap for a given set of coordinates.
 */
public final class TileMemoryCache
{
	protected BitmapLruCache cache;
	
	/**
	 * maxSize: size limit handed to the backing cache.
	 */
	public TileMemoryCache(long maxSize)
	{
		this.cache = new BitmapLruCache(maxSize); 
	}
	
	/**
	 * Retrieve a bitmap from the cache, based on the coordinates and
	 * scale provided by key.
	 */
	public final synchronized Bitmap getTile(BitmapKey key)
	{
		return this.cache.getBitmap(key);
	}

	/**
	 * Wipe the tile cache, removing all cached bitmaps.
	 */
	public final void clear()
	{
		this.cache.clear();
	}

	/**
	 * Store a bitmap in the cache, indexed by the provided key.
	 */
	public final synchronized void putTile(BitmapKey key, Bitmap value)
	{
		this.cache.putBitmap(key, value);
	}
	
	/**
	 * Returns the stored key object that equals the argument, or null, so callers can read the
	 * stored key's own fields. Scans every entry, so the cost grows with the cache size.
	 */
	public final synchronized BitmapKey findKey(BitmapKey keyToFind) {
		BitmapKey foundKey = null;
		for (Map.Entry<BitmapKey, Bitmap> entry : this.cache.entrySet()) {
			if (entry.getKey().equals(keyToFind)) {
				foundKey = entry.getKey();
				break;
			}
		}
		return foundKey;
	}
	
	public final boolean hasTile(BitmapKey key)
	{
		return this.cache.containsKey(key);
	}

}
