package com.nornero.zuti;

import java.io.DataInputStream;
import java.io.IOException;

public final class StreamSeeker {

	private int headerSize = 24;

	/**
	 * Each call works from the stream's mark, so reset() fails unless the stream was marked at the
	 * start of the data.
	 */
	public static void seekToRecord(DataInputStream osm, int index)
	throws IOException {
		if (osm == null) {
			throw new IOException();
		}

		osm.reset();

		// Skip over header and to position of first offset
		osm.skip(24); 

		// Check there is a record at n
		int records = osm.readInt();
		// Indexes at or past the record count throw an exception; negative indexes are not checked
		// here.
		if (index >= records) {
			throw new IOException();
		}

		// Skip over offsets to position of record at n
		osm.skip(index * 4);
		// Record offsets are measured from the start of the data.
		int recordPosition = osm.readInt();

		// Skip over header(28); number of records (4); offsets (nx4) to position of required record
		osm.skip(recordPosition - (28 + 4 + (index * 4)));
	}
}
