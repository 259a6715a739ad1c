/*
 * Handler that turns tile loader messages into UI work: what 0 redraws the map view and what 1
 * shows a toast. Each kind of warning is shown at most once per overlay, guarded by the overlay's
 * flags.
 */
package com.nornero.zuti;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class TilesOverlayHandler extends Handler
{
	final TilesOverlay overlay;

	TilesOverlayHandler(TilesOverlay overlay)
	{
		this.overlay = overlay;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0: // Tile Ready
				overlay.mapView.invalidate();
				break;
			case 1: // Tile Status
				// arg1 holds the status passed to onStatus; 1 means low memory, and any other
				// value is treated as an error.
				if (msg.arg1 == 1) { // Low Memory
					if (!overlay.lowMemoryWarned) {
						overlay.lowMemoryWarned = true;
						Toast.makeText(overlay.mapView.getContext(), "WARNING: Low memory detected.", Toast.LENGTH_LONG).show();
					}
				} else { // Error
					if (!overlay.errorWarned) {
						overlay.errorWarned = true;
						Toast.makeText(overlay.mapView.getContext(), "WARNING: Error loading tiles.", Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
		}
	}

}
