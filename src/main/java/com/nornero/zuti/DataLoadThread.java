package com.nornero.zuti;

/**
 * Builds the route planner off the UI thread, then posts the result back through Zuti.handler.
 */
final class DataLoadThread extends Thread {

	private final String timeZoneName;
	final Zuti zutiActivity;

	DataLoadThread(Zuti zutiActivity, String timeZoneName){
		this.zutiActivity = zutiActivity;
		this.timeZoneName = timeZoneName;
	}

	public void run() {
		try {
			MapRegistry.current = new RoutePlanner(timeZoneName, zutiActivity);
			Zuti.handler.post(zutiActivity.loadDoneTask);
		} catch (Exception e) {
			// loadErrorMessage must be set before loadErrorTask is posted, because the error dialog
			// reads it.
			zutiActivity.loadErrorMessage = e.getMessage();
			Zuti.handler.post(zutiActivity.loadErrorTask);
			e.printStackTrace();
		}
	}
}
