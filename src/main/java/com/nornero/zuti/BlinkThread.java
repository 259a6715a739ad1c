package com.nornero.zuti;

final class BlinkThread extends Thread
{
	final ZutiMapView mapView;
	
	BlinkThread(ZutiMapView mapView)
	{
		this.mapView = mapView;
	}
	@Override
	public final void run()
	{
		this.setPriority(MAX_PRIORITY);
		this.mapView.locationLayer.setSmall(true);
		// Posts blinkRedrawTask with the marker small, then again 400 ms later at full size. An
		// interrupt only shortens the wait.
		this.mapView.handler.post(mapView.blinkRedrawTask);
		try
		{
			Thread.sleep(400L);
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		this.mapView.locationLayer.setSmall(false);
		this.mapView.handler.post(mapView.blinkRedrawTask);
	}
	
}
