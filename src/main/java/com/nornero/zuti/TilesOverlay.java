package com.nornero.zuti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

/**
 * Draws map tiles onto the given canvas. The view is invalidated
 * whenever a requested tile becomes available.
 */

public final class TilesOverlay extends MapOverlay {
	protected ZutiMapView mapView;
	protected final Paint paint;
	protected TileProvider tileProvider;
	private int scalePercent = 100;
	private int lastScalePercent = 100;
	private boolean fixedScale;
	boolean lowMemoryWarned, errorWarned;

	/**
	 * Construct a ZutiMap overlay backed by a tile provider whose cache
	 * size is estimated by the map view.
	 */
	public TilesOverlay(ZutiMapView mapView) {
		this.fixedScale = false;
		this.lowMemoryWarned = false;
		this.errorWarned = false;
		this.mapView = mapView;
		Context ctx = mapView.getContext();
		long estimatedSize = mapView.estimateBitmapBytes();
		float scale = mapView.getScale();
		TilesOverlayHandler handler = new TilesOverlayHandler(this);
		tileProvider = new TileProvider(ctx, estimatedSize, handler);
		paint = new Paint();
		paint.setFilterBitmap(true);
	}

	/**
	 * Returns true if any slot had no bitmap, including slots outside the map.
	 */
	private boolean drawTiles(Canvas canvas, Rect clipRect, int scalePercent,
			boolean noDownload) {

		RectF destRectF = new RectF();
		Rect srcRect = new Rect();
		float factor = mapView.getScale();
		float pc = scalePercent / 100.0f;
		// Screen pixels per tile unit. Scale 3 with 200 percent tiles gives 1.5, so a 256 tile
		// spans 384 px.
		factor /= pc;
		int pixelSize = (int) (256.0f * factor);
		int x0 = (int) (clipRect.left / factor); // Logical map coordinates
		int y0 = (int) (clipRect.top / factor);
		float subtileFactor = Math.min(1.0f, factor);
		BitmapKey readKey = new BitmapKey(scalePercent, 0, 0, subtileFactor);
		// Rounds down to a tile edge: x0 700 gives 512.
		readKey.x = x0 / 256;
		readKey.x *= 256;
		readKey.y = y0 / 256;
		readKey.y *= 256;
		int scaledX0 = (int) (readKey.x * factor); // Screen coordinates
		int scaledY0 = (int) (readKey.y * factor);
		// Offset of the visible area inside the first tile, which may extend
		// beyond the top-leftmost corner.
		int kx = x0 * -1 % 256;
		// Negative offset into the first tile: x0 700 gives -188. With factor 1 and a 480 px clip,
		// 68 px of the first column show, which leaves 412 px and 3 columns.
		int ky = y0 * -1 % 256;
		// Convert from map coordinates to screen coordinates
		kx *= factor;
		ky *= factor;
		int tilesAcross = 1;
		int tilesDown = 1;
		int xPixelsLeft = clipRect.width() - (pixelSize - kx * -1);
		if (xPixelsLeft > 0) {
			tilesAcross += xPixelsLeft / pixelSize;
			if (xPixelsLeft % pixelSize > 0) {
				tilesAcross++;
			}
		}
		int yPixelsLeft = clipRect.height() - (pixelSize - ky * -1);
		if (yPixelsLeft > 0) {
			tilesDown += yPixelsLeft / pixelSize;
			if (yPixelsLeft % pixelSize > 0) {
				tilesDown++;
			}
		}
		int tileCount = tilesAcross * tilesDown;
		int row = 0;
		boolean startedDownload = false;
		// Column-major order: walks tilesDown rows, then steps one column right.
		for (int i = 1; i <= tileCount; i++) {
			if (row == tilesDown) {
				// Move on to the next column of tiles, first tile.
				readKey.x += 256;
				readKey.y = y0 / 256;
				readKey.y *= 256;
				scaledY0 = (int) (readKey.y * factor);
				row = 0;
				scaledX0 += pixelSize;
			}
			try {
				// Don't load tiles past the bounds of the map.
				boolean withinHorizontalBounds = readKey.x >= 0
						&& readKey.x < 2994.0f * pc;
				// Map size at 100 percent, multiplied by pc: 5988 by 6938 at 200 percent.
				boolean withinVerticalBounds = readKey.y >= 0
						&& readKey.y < 3469.0f * pc;
				boolean outOfBounds = !withinHorizontalBounds
						|| !withinVerticalBounds;
				Bitmap tile;
				if (outOfBounds) {
					tile = null;
				} else {
					tile = tileProvider.loadTile(new BitmapKey(readKey.scalePercent,
							readKey.x, readKey.y, readKey.scale),
							noDownload);
				}
				if (tile != null) {
					float maxRight = scaledX0 + pixelSize;
					float maxBottom = scaledY0 + pixelSize;
					if (maxRight > 2994.0f * mapView.getScale()) {
						maxRight = 2994.0f * mapView.getScale();
					}
					if (maxBottom > 3469.0f * mapView.getScale()) {
						maxBottom = 3469.0f * mapView.getScale();
					}
					destRectF.set(scaledX0, scaledY0, maxRight, maxBottom);
					if (!destRectF.isEmpty()) {
						srcRect.set(0, 0, tile.getWidth(), tile.getHeight());
						canvas.drawBitmap(tile, srcRect, destRectF, paint);
						// Excludes the drawn area, so the fallback pass only fills gaps left here.
						canvas.clipRect(destRectF, Region.Op.DIFFERENCE);
					}
				} else {
					startedDownload = true;
				}
			} catch (Exception ex) {
				// A failing tile is logged and left blank without setting startedDownload.
				Log.d("ZutiMapTilesOverlay.onDraw",
						"Exception: " + ex.getMessage());
			}
			row++;
			scaledY0 += pixelSize;
			readKey.y += 256;
		}
		return startedDownload;
	}

	public final void clearCache() {
		tileProvider.release();
	}

	protected final void draw(Canvas canvas) {
		float scale = mapView.getScale();
		int previousScale = scalePercent;
		// DENSITY_NONE stops drawBitmap from rescaling by density, so sizes come only from factor.
		canvas.setDensity(Bitmap.DENSITY_NONE);
		Rect clipRect = canvas.getClipBounds();
		// The tiles narrow the clip with DIFFERENCE; restore brings it back for the other layers.
		canvas.save();
		if (fixedScale) {
			drawTiles(canvas, clipRect, scalePercent, true);
		} else {
			// Threshold for switching to higher level tiles.
			if (scale >= 2.0f) {
				// Scale 2 or more uses 200 percent tiles and scale 1 to 2 uses 100. Below 1 the
				// last choice is kept.
				scalePercent = 200;
			} else if (scale >= 1.0f) {
				scalePercent = 100;
			}
			if (previousScale != scalePercent) {
				// Remember the previous scale so its tiles can fill gaps.
				lastScalePercent = previousScale;
			}
			boolean startedDownload = drawTiles(canvas, clipRect,
					scalePercent, false);
			// While tiles at the new scale are missing, fill in with the
			// previous scale's tiles.
			if (startedDownload && lastScalePercent != scalePercent) {
				// noDownload is true here, so this pass only uses cached tiles.
				drawTiles(canvas, clipRect, lastScalePercent, true);
			} else {
				lastScalePercent = scalePercent;
			}
		}
		canvas.restore();
	}

	/**
	 * While fixed, the tile scale is not recomputed and missing tiles are never requested.
	 */
	public final void setFixedScale(boolean v) {
		fixedScale = v;
	}

}
