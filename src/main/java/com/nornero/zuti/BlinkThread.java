package com.nornero.zuti;

final class BlinkThread extends Thread
{
	final ZutiMapView mapView;
	
	BlinkThread(ZutiMapView mapViw)
	{
		this.mapView = mapViw;
	}
	@Override
	public final void run()
	{
		this.setPriority(MAX_PRIORITY);
		this.mapView.overlayLayer.setSmall(true);
		// Posts zoomTask with the marker small, then again 400 ms later at full size. An
		// interrupt only shortens the wait.
		this.mapView.handler.post(mapView.zoomTask);
		try
		{
			Thread.sleep(400L);
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		this.mapView.overlayLayer.setSmall(false);
		this.mapView.handler.post(mapView.zoomTask);
	}
	
}
