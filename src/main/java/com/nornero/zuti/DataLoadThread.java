package com.nornero.zuti;

/**
 * Builds the route planner off the UI thread, then posts the result back through Zuti.handler.
 */
final class DataLoadThread extends Thread {

	private final String query;
	final Zuti zutiActivity;

	DataLoadThread(Zuti zutiActivity, String query){
		this.zutiActivity = zutiActivity;
		this.query = query;
	}

	public void run() {
		try {
			MapRegistry.current = new RoutePlanner(query, zutiActivity.activityInstance);
			Zuti.handler.post(zutiActivity.updateTask);
		} catch (Exception e) {
			// pendingText must be set before refreshTask is posted, because the error dialog reads
			// it.
			zutiActivity.pendingText = e.getMessage();
			Zuti.handler.post(zutiActivity.refreshTask);
			e.printStackTrace();
		}
	}
}
