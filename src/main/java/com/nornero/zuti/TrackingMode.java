/*
 * Two tracking modes with integer codes; toCode gives 0 or 1, and fromCode turns 0 and 1 back into
 * modes and returns null for any other code.
 */
package com.nornero.zuti;

public enum TrackingMode {
	MARKER,      
	TRACKING;
		
	public static int toCode(TrackingMode mode) {
		switch (mode) {
			case MARKER:
				return 0;
			case TRACKING:
				return 1;
			// Only reached if the enum gains constants; a null mode throws in the switch before
			// this point.
			default:
				return -1;
		}
	}
	
	public static TrackingMode fromCode(int code) {
		switch (code) {
			case 0:
				return MARKER;
			case 1:
				return TRACKING;
			default:
				return null;
		}		
	}
}
