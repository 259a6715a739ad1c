package com.nornero.zuti;

import android.graphics.Bitmap;
import android.os.Message;

/**
 * Processes messages coming back from the asynchronous tile loader,
 * placing the tile in the memory cache and posting a message
 * up to the UI thread.
 */
final class TileCallbackHandler extends TileProviderCallbackStub
{
	final TileProvider provider;

	TileCallbackHandler(TileProvider provider)
	{
		this.provider = provider;
	}

	@Override
	public final void onStatus(int status)
	{
		try {
			Message msg = new Message();
			msg.arg1 = status;
			// what 1 carries a status in arg1. TilesOverlayHandler treats 1 as low memory and any
			// other value as an error.
			msg.what = 1;
			this.provider.handler.sendMessage(msg);
		} catch (Exception cause) {
			// No valid Handler registered for callbacks, so bail out.
		}
	}

	@Override
	public final void onBitmapReady(int scalePercent, int x, int y, float scale, Bitmap bitmap)
	{
		try
		{
			BitmapKey key = new BitmapKey(scalePercent, x, y, scale);
			// The tile is cached before the message is sent, so the redraw it triggers finds the
			// tile.
			this.provider.memoryCache.putTile(key, bitmap);
			Message msg = new Message();
			msg.arg1 = x;
			msg.arg2 = y;
			msg.what = 0;
			this.provider.handler.sendMessage(msg);
		}
		catch (Exception cause){
			// No valid Handler registered for callbacks, so bail out.
		}
	}

}
