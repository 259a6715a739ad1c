package com.nornero.zuti;

/**
 * Names one map tile: the tile set (100 or 200), the pixel offsets x and y at that set, and the
 * scale the bitmap is drawn at. Keys are equal for the same tile whatever the scale.
 */
public final class BitmapKey {

	public int   scalePercent;
	public int   x;
	public int   y;
	public float scale;

	public BitmapKey(int scalePercent, int x, int y, float scale) {
		this.scalePercent = scalePercent;
		this.x = x;
		this.y = y;
		this.scale = scale;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BitmapKey)) return false;
		BitmapKey k = (BitmapKey) o;
		return k.scalePercent == scalePercent && k.x == x && k.y == y;
	}

	@Override
	public int hashCode() {
		return (scalePercent * 31 + x) * 31 + y;
	}

	@Override
	public String toString() {
		return scalePercent + "_" + x + "_" + y + "_" + scale;
	}
}
