/*
 * Keeps bitmaps in a HashMap whose total pixel count is capped. Entries are evicted from the tail
 * of a key list whose head is the newest put. Both put and putBitmap use the same synchronized
 * path, and that path recycles each bitmap it removes.
 */
package com.nornero.zuti;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;

public final class BitmapLruCache extends HashMap<BitmapKey, Bitmap> {
    private final LinkedList lruKeys;
    private long maxSize;
    private long currentSize;

	public BitmapLruCache(long maxSize) {
		super();
        // A zero or negative limit becomes 1.
        this.maxSize = Math.max(1, maxSize);
        this.lruKeys = new LinkedList();
	}
	
    // HashMap compatibility
    @Override
    public Bitmap put(BitmapKey key, Bitmap value) {
        return putBitmap(key, value);
    }

    private static long sizeOf(Bitmap value) {
        // Size is a pixel count, not bytes: a 100 by 50 bitmap counts 5000.
        return (value != null) ? value.getWidth() * value.getHeight() : 0;
    }

    private long sizeOfEntry(BitmapKey key) {
        Bitmap value = super.get(key);
        return (value != null) ? sizeOf(value) : 0;
    }

	public synchronized Bitmap getBitmap(BitmapKey key) {
		return super.get(key);
	}

	public synchronized Bitmap putBitmap(BitmapKey key, Bitmap value) {
        long delta = sizeOf(value);

        // The oldest puts are evicted until the new bitmap fits. For example, with a cap of 100
        // holding A of 60, putting 50 evicts A. A bitmap larger than the cap empties the cache and
        // is still stored.
        while (!lruKeys.isEmpty() && currentSize + delta > maxSize) {
            BitmapKey oldKey = (BitmapKey) lruKeys.removeLast();
            currentSize -= sizeOfEntry(oldKey);
            super.remove(oldKey).recycle();
        }

        if (super.containsKey(key)) {
            currentSize -= sizeOfEntry(key);
            super.remove(key).recycle();
        }

        // getBitmap never reorders this list, so eviction order follows puts only.
        lruKeys.remove(key);
        lruKeys.addFirst(key);
        currentSize += delta;

        return super.put(key, value);
	}

    @Override
    public synchronized void clear() {
        while (lruKeys.size() > 0)
            super.remove(lruKeys.removeLast()).recycle();

        super.clear();
        lruKeys.clear();
        currentSize = 0;
    }
}
