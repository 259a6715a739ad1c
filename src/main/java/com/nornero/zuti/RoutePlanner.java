package com.nornero.zuti;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Address;

import com.nornero.zuti.location.GeoPoint;
import com.nornero.zuti.nycLite.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Journey planner. Loads the map database, plans routes between stops, tracks the current position
// along a route and supplies the markers shown on the map.
public final class RoutePlanner {

	private MapHeader          header          = null;
	private TappableRegion          lines           = null;
	private Service            services        = null;
	private MapTile            tiles           = null;
	private LabelNode          landmarks       = null;
	private Caption	   keywords        = null;
	private RouteStop          nodes           = null;
	private Notice             journeys        = null;
	private TappableRegion          selectedLine    = null;
	private Caption       selectedKeyword = null;

	private Placemark 		   fromStop    = null;
	private Placemark		   startStop   = null;
	private Placemark		   endStop     = null;
	private Placemark          hitStop     = null;
	private Address            address     = null;

	private Placemark          currentStop = null;
	private int                currentStep = 0;     // Index of the current result line.
	private RouteSection       currentEdge = null;  // Edge associated with currentStop.
	private int                infinity    = java.lang.Integer.MAX_VALUE;
	private int                routeMode;           // 0 = shortest time first, 1 = fewest changes first.
	private boolean            routeValid  = false;
	private boolean            gpsOn       = false;
	private boolean            showHelp    = false;
	private boolean            reverse     = false;
	private int                walkPenalty = 100;
	private String             searchText  = "";
	private String             onlineSearchText = "";

	private TrackingMode          mode        = TrackingMode.MARKER;

	private boolean            showStops   = false;
	private int                detailLevel = 1;     // 1 = also describe alternative services.
	List                       results     = new ArrayList<>();

	private Zuti               context;

	// Default constructor.
	public RoutePlanner(String timeZoneName, Zuti context) {

		// Save the GUI context.
		this.context = context;

		// Load the database.
		loadMap(timeZoneName);

	}

	// Separate database load function.
	private void loadMap(String timeZoneName) {

		try {

			DataInputStream in;

			// Open the file.
			try {

				// The whole raw resource is read into a buffer of at least 900000 bytes, and every
				// section is then read by seeking inside the in-memory copy. An OutOfMemoryError
				// from an allocation becomes the message below.
				byte data[] = new byte[900000];
				InputStream sourceFile = context.getResources().openRawResource(R.raw.mapdata);
				int size = 0, count;
				// A read may return less than asked, and a file that fills the buffer gets a
				// larger one.
				while ((count = sourceFile.read(data, size, data.length - size)) != -1) {
					size += count;
					if (size == data.length) data = Arrays.copyOf(data, size * 2);
				}
				sourceFile.close();

				ByteArrayInputStream bais = new ByteArrayInputStream(data);

				in = new DataInputStream(bais);

			} catch(Exception ex) {

				throw new Exception("Error loading database, stage 0");

			} catch(OutOfMemoryError oe) {

				throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");

			}

			// Read all sections of interest.
			try {

				// Load the file header.
				StreamSeeker.seekToRecord(in, 0);
				// Each stage throws its own message, so a failure shows which section could not be
				// read. Every stage closes the stream before throwing.
				header = new MapHeader(this, (byte) 0);
				// The thirteen header ints must be read in exactly this order, because it is the
				// file layout.
				header.landmarkCount = in.readInt();
				header.lineCount = in.readInt();
				header.stopCount = in.readInt();
				header.keywordOffset = in.readInt(); // Location of geocoding information.
				header.serviceOffset = in.readInt(); // Location of services.
				header.landmarkOffset = in.readInt(); // Location of landmarks.
				header.lineIndexOffset = in.readInt(); // Location of first line index record.
				header.journeyOffset = in.readInt(); // Location of journeys.
				header.minLatitude = in.readInt();
				header.maxLatitude = in.readInt();
				header.minLongitude = in.readInt();
				header.maxLongitude = in.readInt();
				header.tileOffset = in.readInt(); // First map tile record location.

			} catch(Exception ex) {

				in.close();
				throw new Exception("Error loading database, stage 1");

			} catch(OutOfMemoryError oe) {

				in.close();
				throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");

			}

			// Load services.
			try {

				StreamSeeker.seekToRecord(in, header.serviceOffset);

				int iServices = in.readInt();

				for(int i = 0; i < iServices; i++) {

					Service service = null;
					service = new Service(this);
					service.id = in.readInt();
					service.red = in.readInt();
					service.green = in.readInt();
					service.blue = in.readInt();
					service.kind = in.readInt();
					service.name = readCompactString(in);

					addService(service);

				}

			} catch(Exception e) {

				in.close();
				throw new Exception("Error loading database, stage 2");

			} catch(OutOfMemoryError oe) {

				in.close();
				throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");

			}


			// Load in the map tiles (required for clicking on the map).
			try {

				StreamSeeker.seekToRecord(in, header.tileOffset);
				int iTiles = in.readInt();
				for(int i = 0; i < iTiles; i++) {

					MapTile tile = new MapTile(this);

					// Read the latitude and longitude extents of the tile.
					tile.north = in.readDouble(); // Latitude of top left of tile extent.
					tile.west = in.readDouble(); // Longitude of top left of tile extent.
					tile.south = in.readDouble(); // Latitude of bottom right of tile extent.
					tile.east = in.readDouble(); // Longitude of bottom right of tile extent.
					// A tile that crosses the 180° meridian has east below west. Adding 360 keeps
					// the span positive: west 170 and east -170 give a span of 20.
					tile.longitudeSpan = tile.east - tile.west;
					if(tile.longitudeSpan < 0.0) {
						tile.longitudeSpan += 360.0;
					}
					tile.latitudeSpan = tile.north - tile.south;

					// Read the pixel coordinates of the tile edges.
					tile.pixelLeft = in.readInt(); // Top left pixel X.
					tile.pixelTop = in.readInt(); // Top left pixel Y.
					tile.pixelRight = in.readInt(); // Bottom right pixel X.
					tile.pixelBottom = in.readInt(); // Bottom right pixel Y.
					tile.pixelWidth = tile.pixelRight - tile.pixelLeft;
					tile.pixelHeight = tile.pixelBottom - tile.pixelTop;

					// Add to the list.
					addTile(tile);

				}

			} catch(Exception e) {

				in.close();
				throw new Exception("Error loading database, stage 2.5");

			} catch(OutOfMemoryError oe) {

				in.close();
				throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");

			}

			// Load geocoding information.
			try {

				StreamSeeker.seekToRecord(in, header.keywordOffset);

				int iKeywords = in.readInt();

				for(int i = 0; i < iKeywords; i++) {

					Caption keyword = new Caption(this);
					keyword.title = readCompactString(in);
					keyword.subtitle = readCompactString(in);

					addKeyword(keyword);

				}

			} catch(Exception e) {

				in.close();
				throw new Exception("Error loading database, stage 2.5");

			} catch(OutOfMemoryError oe) {

				in.close();
				throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");

			}

			// Load the landmarks.
			try {

				StreamSeeker.seekToRecord(in, header.landmarkOffset);

				int iLandmarks = in.readInt();

				for(int i = 0; i < iLandmarks; i++) {

					LabelNode landmark = new LabelNode(this);
					landmark.id = in.readInt();
					landmark.name = readCompactString(in);

					addLandmark(landmark);

				}

			} catch(Exception e) {

				in.close();
				throw new Exception("Error loading database, stage 3");

			} catch(OutOfMemoryError oe) {

				in.close();
				throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");

			}

			// Load the first-level lines index.
			try {

				StreamSeeker.seekToRecord(in, header.lineIndexOffset);
				int iLines = in.readInt();

				for(int i = 0; i < iLines; i++) {

					// Seek to second level lines index for this entry, and load the (actual) offset and number of stops on all lines.
					StreamSeeker.seekToRecord(in, header.lineIndexOffset + 1 + i);
					int iOffset = in.readInt();
					int iStops = in.readInt();
					int iStopNames = in.readInt();

					TappableRegion line = new TappableRegion(this);
					line.index = in.readInt();
					line.name = readCompactString(in);

					// Add to the list of lines.
					addLine(line);

					// Now, seek to the offset for this line, and load its metadata.

					StreamSeeker.seekToRecord(in, iOffset);

					// Only the first iStopNames stops carry names.
					int jStops = 0;
					Placemark stop = null;
					for(jStops = 0; jStops < iStops; jStops++) {

						stop = new Placemark(this);
						stop.id = in.readInt();
						stop.x = in.readInt();
						stop.y = in.readInt();
						stop.latitude = in.readDouble();
						stop.longitude = in.readDouble();

						// Stops past the first iStopNames keep a null name. The planner treats
						// these as unnamed nodes: no line change is allowed there, and they are
						// left out of the text and the numbered markers.
						if(jStops < iStopNames) {
							stop.name = readCompactString(in);
							stop.address = readCompactString(in);
						}

						addStopToLine(line, stop);

					} // All metadata for this line's stops has been loaded.

				} // Done every line.

			} catch(Exception e) {

				in.close();
				throw new Exception("Error loading database, stage 4");

			} catch(OutOfMemoryError oe) {

				in.close();
				throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");

			}

			// Now load the available journeys.
			try {

				// Go to the journeys list.
				StreamSeeker.seekToRecord(in, header.journeyOffset);
				int iJourneys = in.readInt();

				for(int i = 0; i < iJourneys; i++) {

					Notice journey = new Notice(this);
					journey.offset = in.readInt();
					journey.stopCount = in.readInt();
					journey.name = readCompactString(in);
					journey.lineName = readCompactString(in);

					addJourney(journey);

				}

			} catch(Exception e) {
				in.close();
				throw new Exception("Error loading database, stage 5");
			} catch(OutOfMemoryError oe) {
				in.close();
				throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");
			}
			// Check for the currently selected journey, or use first if null or can't be found.
			Notice currJourney = null;
			try {

				currJourney = journeys;

				// A null or unmatched name falls back to the first journey in file order. With no
				// journeys at all, nothing is selected and no nodes or legs are loaded.
				if(timeZoneName != null) {
					while(currJourney != null && currJourney.name.compareTo(timeZoneName) != 0) {
						currJourney = currJourney.next;
					}
					if(currJourney == null) {
						currJourney = journeys;
					}
				}

				if(currJourney != null) {

					// The journey must be selected before its stops are read, because findStop
					// resolves ids only on the line whose name equals the selected journey's
					// lineName.
					currJourney.selected = true;

					// Get the list of stops and number of legs for this journey. Add these to the stop list.
					StreamSeeker.seekToRecord(in, currJourney.offset);

					for(int i = 0; i < currJourney.stopCount; i++) {

						RouteStop node = new RouteStop(this);
						// This is null when the id is not on that line. The node is still added,
						// so node positions keep matching the record order.
						node.stop = findStop(in.readInt());

						addNode(node);

						int iLegs = in.readInt();
						// Each leg record is seven ints (to, startLine, endLine, service,
						// landmark, frequency, time), 28 bytes in all. This first pass needs only
						// the stop ids.
						in.skip(iLegs * 28); // Not interested in the legs yet.

					} // All stops for this journey loaded.

				} // Generate list of stops on the selected journey.

			} catch(Exception e) {
				in.close();
				throw new Exception("Error loading database, stage 6");
			} catch(OutOfMemoryError oe) {
				in.close();
				throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");
			}

			// Go and get all the legs for all stops on the selected journey.
			if(currJourney != null) {

				try {

					// This is a second pass over the same records. A leg names its destination by
					// node index, which may point to a node later in the list, so every node must
					// exist before any leg is resolved.
					StreamSeeker.seekToRecord(in, currJourney.offset);

					RouteStop node = null;
					for(node = this.nodes; node != null; node = node.next) {

						// Skips the stop id already consumed by the first pass.
						in.skip(4); // Not interested in the id.
						int iLegs = in.readInt();
						for(int j = 0; j < iLegs; j++) {

							RouteSection leg = null;
							leg = new RouteSection(this);
							leg.from = node;
							// An index past the end of the node list resolves to null.
							leg.to = findNode(in.readInt());
							leg.startLine = in.readInt();
							leg.endLine = in.readInt();
							leg.service = findService(in.readInt());
							leg.landmark = findLandmark(in.readInt());
							leg.frequency = in.readInt();
							// Stored values of 20 or more are reduced by 20, and the result is
							// then doubled. For example, 25 becomes 10 and 7 becomes 14.
							if(leg.frequency >= 20) {
								leg.frequency -= 20;
							}
							leg.frequency += leg.frequency;

							leg.time = in.readInt();

							addEdge(node, leg);

						} // All outward-bound legs for this node are loaded.

					} // All journey-related metadata has been loaded.

					currJourney.selected = true;
					return;

				} catch(Exception e) {
					in.close();
					throw new Exception("Error loading database, stage 7");
				} catch(OutOfMemoryError oe) {
					in.close();
					throw new Exception("Sorry, this device does not have enough memory to load the map database. No route planning, or find features can be used.");
				}

			} // Loading legs for selected journey.

		} catch(Throwable t) {
			// Rethrows the stage Exception without a checked declaration, so the constructor and
			// loadRoute receive it unchecked.
			throw sneakyThrow(t);
		}

	} // Load the network data and populate the lines list.

	private Service findService(int id) {
		for(Service service = this.services; service != null; service = service.next) {
			if(service.id == id) {
				return service;
			}
		}
		return null;
	}

	private LabelNode findLandmark(int id) {
		for(LabelNode landmark = this.landmarks; landmark != null; landmark = landmark.next) {
			if(landmark.id == id) {
				return landmark;
			}
		}
		return null;
	}

	// Converts a geographic position to map pixel coordinates.
	public final boolean projectToTile(double latitude, double longitude, Point point) {
		MapTile mapTile = this.tiles;
		while(mapTile != null) {
			double yDifference = mapTile.north - latitude;
			double xDifference = longitude - mapTile.west;
			// This is the same wrap as for the tile span: a longitude of -175 in a tile starting
			// at 170 gives an offset of 15.
			if(xDifference < 0.0) {
				xDifference += 360.0;
			}
			// Edges are inclusive, and the first tile in file order that contains the point wins.
			// The int casts below truncate the pixel offsets towards zero.
			if(xDifference <= mapTile.longitudeSpan && yDifference >= 0.0 && yDifference <= mapTile.latitudeSpan) {
				point.x = mapTile.pixelLeft + (int)((xDifference / mapTile.longitudeSpan) * mapTile.pixelWidth);
				point.y = mapTile.pixelTop + (int)((yDifference / mapTile.latitudeSpan) * mapTile.pixelHeight);
				return true;
			}
			mapTile = mapTile.next;
		}
		return false;
	}

	// Converts map pixel coordinates to a geographic position.
	public final boolean unprojectFromTile(Point point, GeoPoint geoPoint) {
		MapTile mapTile = this.tiles;
		while(mapTile != null) {
			int xDifference = point.x - mapTile.pixelLeft;
			int yDifference = point.y - mapTile.pixelTop;
			// Pixel bounds are inclusive on both sides, mirroring projectToTile.
			if(xDifference < 0 || xDifference > mapTile.pixelWidth || yDifference < 0 || yDifference > mapTile.pixelHeight) {
				mapTile = mapTile.next;
				continue;
			}
			double longitude = mapTile.west + (xDifference * mapTile.longitudeSpan) / mapTile.pixelWidth;
			// Brings positions past the 180° meridian back into the -180..180 range.
			if(longitude > 180.0) {
				longitude -= 360.0;
			}
			double latitude = mapTile.north - (yDifference * mapTile.latitudeSpan) / mapTile.pixelHeight;
			geoPoint.longitude = longitude;
			geoPoint.latitude = latitude;
			return true;
		}
		return false;
	}

	// Adds a landmark to the database.
	private void addLandmark(LabelNode landmark) {
		// Appending at the tail keeps file order. Each append walks the whole list.
		if(this.landmarks != null) {
			LabelNode searchLandmark = this.landmarks;
			while(searchLandmark.next != null) {
				searchLandmark = searchLandmark.next;
			}
			searchLandmark.next = landmark;
		} else {
			this.landmarks = landmark;
		}
	}

	// Adds a map tile to the database.
	private void addTile(MapTile tile) {
		if(this.tiles != null) {
			MapTile searchTile = this.tiles;
			while(searchTile.next != null) {
				searchTile = searchTile.next;
			}
			searchTile.next = tile;
		} else {
			this.tiles = tile;
		}
	}

	// Adds a geocoding keyword to the database.
	private void addKeyword(Caption keyword) {
		if(this.keywords != null) {
			Caption searchKeyword = this.keywords;
			while(searchKeyword.next != null) {
				searchKeyword = searchKeyword.next;
			}
			searchKeyword.next = keyword;
		} else {
			this.keywords = keyword;
		}
	}


	// Adds a service to the database.
	private void addService(Service service) {
		if(this.services != null) {
			Service search = this.services;
			while(search.next != null) {
				search = search.next;
			}
			search.next = service;
		} else {
			this.services = service;
		}
	}

	// Utility function to add a line to the loaded data.
	private void addLine(TappableRegion line) {
		if(this.lines != null) {
		    TappableRegion searchLine = this.lines;
		    while(searchLine.next != null) {
		    	searchLine = searchLine.next;
		    }
		    searchLine.next = line;
	    } else {
		    this.lines = line;
    	}
	}

	// Adds a stop to a line in the list.
	private static void addStopToLine(TappableRegion line, Placemark stop) {
		if(line.stops != null) {
			Placemark search = line.stops;
			while(search.next != null) {
				search = search.next;
			}
			search.next = stop;
		} else {
			line.stops = stop;
		}
	}

	// Adds a stop to the nodes set for the selected journey.
	private void addNode(RouteStop node) {
		// Nodes must stay in file order, because legs refer to them by position through findNode.
		if(this.nodes != null) {
		    RouteStop search = this.nodes;
		    while(search.next != null) {
		    	search = search.next;
		    }
		    search.next = node;
	    } else {
		    this.nodes = node;
    	}
	}

	// Adds an outbound leg to the specified node.
	private static void addEdge(RouteStop node, RouteSection leg) {
		if(node.legs != null) {
		    RouteSection current = node.legs;
		    while(current.next != null) {
		    	current = current.next;
		    }
		    current.next = leg;
	    } else {
		    node.legs = leg;
	    }
	}

	// Adds a journey notice to the route planner.
	private void addJourney(Notice journey) {
		if(this.journeys != null) {
			Notice search = this.journeys;
			while(search.next != null) {
				search = search.next;
			}
			search.next = journey;
		} else {
			this.journeys = journey;
		}
	}

	// Searches for a matching stop with the specified identifier.
	private Placemark findStop(int id) {
		Placemark stop = null;

		if(this.lines != null) {

			// First find the correct line data.
			TappableRegion line = null;
			for(line = this.lines; line != null; line = line.next) {
				// Also check to see if it is in current selected station set.
				if(line.name.compareTo(getCurrentStationName()) == 0) {
					break;
				}
			}
			if(line == null) {
				return null;
			}

			// Now find the stop within this line.
			for(stop = line.stops; stop != null; stop = stop.next) {

				if(stop.id == id) {
					return stop;
				}

			}

		}

		return null;
	}

	// Find the closest named stop inside the given rectangle.
	protected final Placemark findStopInRect(int x, int y, Rect rect) {

		Placemark stop = null;
		Placemark candidate = null;

		// The limit applies to the squared pixel distance, so a stop is accepted up to 100 pixels
		// away and must also lie inside the rectangle.
		int bestSoFar = 10001;

		// Stop if there is nothing loaded.
		if(this.lines != null) {

			// Point to the first line in the linked list.
			TappableRegion line = this.lines;

			// Loop until all lines are examined.
			while(line != null) {

				// Filter out a line if it is not of interest.
				if(line.index == 2) {
					line = line.next;
					continue;
				}

				// Check all stops in the line for a match to the rectangle extents.
				for(stop = line.stops; stop != null; stop = stop.next) {

					// Could be non-stations on coach routes.
					if(stop.name == null) {
						continue;
					}

					// Check if the point is within the required rectangle.
					if(rect.contains(stop.x, stop.y)) {

						int diffX = Math.abs(x - stop.x);
						int diffY = Math.abs(y - stop.y);

						// Pythagoras.
						int absDiff = (diffX * diffX) + (diffY * diffY);

						if(absDiff < bestSoFar) { // New best candidate?
							bestSoFar = absDiff;
							candidate = stop;
						}

					} // Is in tapped rectangle.

				} // All stops of this line examined.

				line = line.next;

			} // Candidate terminal has or has not been found.

			// Only return if the best diff in pixels is within radius.
			if(bestSoFar > 10000) {
				candidate = null;
			}

		}

		return candidate;

	}

	// Find closest stop to specified position, by arc distance.
	public final Placemark findNearestStop(double latitude, double longitude) {

		Placemark result = null;

		if(this.lines != null) {

			double bestSoFar = Double.MAX_VALUE;

			// Point to the first line in the linked list.
			TappableRegion line = null;

			for(line = this.lines; line != null; line = line.next) {

				// Also check to see if it is in current selected station set.
				if(line.name.compareTo(getCurrentStationName()) == 0) {
					break;
				}
			}

			if(line == null) {
				return null;
			}

			Placemark current = null;
			for(current = line.stops; current != null; current = current.next) {

				// Skip stops without a name or with missing coordinates.
				if(current.name == null || current.latitude == 0 || current.longitude == 0) {
					continue;
				}

				double dCurrent = distance(new GeoPoint(current.latitude, current.longitude), new GeoPoint(latitude, longitude));
				if(dCurrent < bestSoFar) {
					bestSoFar = dCurrent;
					result = current;
				}

			} // All stops of this line examined.

		}

		return result;

	}

	// Great-circle distance in metres between two points given in degrees.
	public static double distance(final GeoPoint p1, final GeoPoint p2) {

	        // Convert from degrees to radians.
	        double lat1 = p1.latitude * 0.017453292519943295;
	        double lng1 = p1.longitude * 0.017453292519943295;

	        double lat2 = p2.latitude * 0.017453292519943295;
	        double lng2 = p2.longitude * 0.017453292519943295;

	      return 2.0
	              * 6.371E06
	              * Math.asin(Math.min(1.0, Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2.0), 2.0)
	                  + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng1 - lng2) / 2.0), 2.0))));
	}

	// Marks the stops reachable by staying on the given leg's line, then returns the next marked end stop
	// (null when none remain). Pass null to continue with the existing marks.
	private RouteStop expandFrom(RouteSection serviceLeg) {
		// Passing a leg clears all marks and marks afresh. Passing null only drains the remaining
		// mark-2 nodes. Each node returned is set to 1, so it is returned once, in node-list
		// order.
		if(serviceLeg != null) {
			RouteStop stop = null;
			for(stop = this.nodes; stop != null; stop = stop.next) {
				stop.mark = 0;
			}
			markEndStops(serviceLeg);
		}
		for(RouteStop node = this.nodes; node != null; node = node.next) {
			if(node.mark == 2) {
				node.mark = 1;
				return node;
			}
		}
		return null;
	}

	// Follows the line of the given leg onwards, marking passed stops with 1 and named end stops with 2.
	// Returns the number of end stops found along branches.
	private int markEndStops(RouteSection service) {
		// Marks: 0 means not yet reached, 1 means passed or already reported, and 2 means an end
		// stop still waiting to be reported. A stop is marked before the walk goes past it, so
		// cycles end at a marked stop.
		int iServices = 0; // Number of matching services from here.
		RouteSection boarding = null;
		while(service.to.mark == 0) {
			boarding = null;
			iServices = 0;
			// Count the legs that continue on the same line.
			for(RouteSection serv = service.to.legs; serv != null; serv = serv.next) {
				// A continuation must both start and end on the leg's line.
				if(service.endLine == serv.startLine && service.endLine == serv.endLine) {
					iServices++;
					boarding = serv;
				}
			}
			// With no continuation, a named stop becomes an end stop and counts 1. An unnamed stop
			// counts nothing.
			if(iServices == 0) {
				if(service.to.stop.name != null) {
					service.to.mark = 2; // End stop.
					return 1;
				}
				return 0;
			} else if(iServices == 1) {
				service.to.mark = 1;
				if(boarding.to.mark == 0) {
					service = boarding;
				} else {
					return 0;
				}
			} else if(iServices > 1) {
				// With several continuations, every branch is followed recursively and their
				// end-stop counts are summed.
				iServices = 0;
				service.to.mark = 1;
				// Follow every branch from here.
				for(RouteSection branch = service.to.legs; branch != null; branch = branch.next) {
					if(service.endLine == branch.startLine && service.endLine == branch.endLine) {
						iServices += markEndStops(branch);
					}
				}
				return iServices;
			}
		}
		return 0;
	}

	// Finds the nth node, null if doesn't exist.
	private RouteStop findNode(int index) {

		int count = 0;
		RouteStop search = this.nodes;
		while(search != null) {
			if(count == index) {
				return search;
			}
			count++;
			search = search.next;
		}

		return null;

	}

	// Counts the named stops passed while staying on the leg's line.
	private static int countStops(RouteSection leg) {
		int recentLine = 0;
		int count = 0;
		if(leg != null) {
			recentLine = leg.endLine;
			while(true) {
				if(leg.to.stop.name != null) {
					count++;
				}
				if(leg.path == null || leg.path.startLine != recentLine) {
					return count;
				}
				recentLine = leg.path.endLine;
				leg = leg.path;
			}
		}
		return count;
	}

	// Work out the end of a leg.
	private static RouteSection advanceToLegEnd(RouteSection leg) {
		if(leg == null) {
			return null;
		}
		int legLine = leg.endLine;
		// Follows forward path links while the next leg starts on the line this one ended on. The
		// chain must already be reversed by computeRoute.
		while(leg.path != null && leg.path.startLine == legLine) {
			legLine = leg.path.endLine;
			leg = leg.path;
		}
		return leg;
	}

	// Total time of a leg while staying on the same line.
	private static int sumLegTime(RouteSection leg) {
		int time = 0;
		if(leg == null) {
			return time;
		}
		int legLine = leg.endLine;
		time += leg.time;
		while(leg.path != null && leg.path.startLine == legLine) {
			legLine = leg.path.endLine;
			leg = leg.path;
			time += leg.time;
		}
		return time;
	}

	// Find the edge to the specified stop node, shortest distance.
	private RouteSection shortestLeg(RouteSection service, RouteStop lastStop) {

		// Set defaults.
		for(RouteStop node = this.nodes; node != null; node = node.next) {
			// Resets weight, active and changes on every leg, but leaves path and all node fields
			// alone. The chain built by computeRoute can still be walked afterwards, but its leg
			// weights are lost.
			for(RouteSection leg = node.legs; leg != null; leg = leg.next) {
				leg.active = 0;
				leg.changes = 0;
				leg.weight = infinity;
			}
		}

		// Prep.
		service.weight = service.time;
		// The search starts from the given leg alone, and only when its service is enabled.
		// Otherwise best stays null.
		if(service.service.hidden == 0) {
			service.active = 1;
		}
		RouteSection  best = null;
		int improved = 0;

		// Loop until done.
		do {

			improved = 0;

			// For every node.
			for(RouteStop node = this.nodes; node != null; node = node.next) {

				// For every leg.
				for(RouteSection leg = node.legs; leg != null; leg = leg.next) {
					if(leg.active == 1) {

						RouteSection nextLeg = leg.to.legs;

						// Count each named stop passed.
						if(leg.to.stop.name != null) {
							// Here changes counts the named stops passed, not line changes.
							// describeAlternatives prints it as a stop count.
							leg.changes++;
						}

						// Found the goal?
						if(leg.to == lastStop) {
							// The cheapest leg arriving at the goal wins, and a tie keeps the
							// first one found.
							if(best == null || best.weight > leg.weight) {
								best = leg;
							}
							nextLeg = null;
						}

						// Again, detect already been here.
						if(leg.to == service.from) {
							nextLeg = null;
						}

						// Loop until all connected legs found.
						while(nextLeg != null) {

							// Same line still?
							if(leg.endLine == nextLeg.startLine) {

								// Service still running?
								if(nextLeg.service.hidden == 0) {

									// See if total weight is better using this alternative.
									int weight = leg.weight + nextLeg.time;
									if(weight < nextLeg.weight) {

										// Yes, will use this alternative.
										nextLeg.weight = weight;
										nextLeg.changes = leg.changes;
										nextLeg.active = 1;
										improved = 1;

									}

								} // Service still running?

							} // Same line still?

							nextLeg = nextLeg.next;

						} // Loop over next legs.

						leg.active = 0;

					} // Active leg.

				} // For every leg.

			} // For every node.

		} while(improved > 0); // Not all nodes done yet.

		return best;

	} // Find each min distance.

	// Without destination: returns the service of the first active leg of the stop and clears the flag
	// on its legs with that service. With destination: marks the legs that have a frequency as active.
	public static Service selectService(RouteStop stop, boolean destination) {

		// For every leg going outward.
		if(stop != null)
		for(RouteSection leg = stop.legs; leg != null; leg = leg.next) {

			if(destination == false) {

				// Go for the first service with flag >=1.
				if(leg.active > 0) {

					// Reset all other services for that stop.
					for(RouteSection leg2 = stop.legs; leg2 != null; leg2 = leg2.next) {
						// Clears every leg of this stop that shares the service, so the next call
						// returns a different service.
						if(leg2.service == leg.service) {
							leg2.active = 0;
						}
					}

					return leg.service;
				}

			} else { // Destination mode.

				if(leg.frequency > 0) {
					leg.active = 1;
				} else {
					leg.active = 0;
				}

			}

		}

		return null;

	}

	// Main routine for finding a route.
	public final boolean computeRoute() {

		// Cleared first, so every early return leaves the route marked invalid.
		routeValid = false;

		if(this.nodes != null) {

			RouteStop search = null;
			RouteStop startnode = null;
			RouteStop endnode   = null;
			if(reverse == false) {
				startnode = findNodeForStop(this.startStop);
			} else {
				startnode = findNodeForStop(this.fromStop);
			}
			endnode = findNodeForStop(this.endStop);
			// In forward mode, a start equal to the end, or either one missing from the journey's
			// nodes, gives no route. Reverse mode needs only the origin, fromStop.
			if(reverse == false && startnode == endnode) {
				return false;
			}
			if((reverse == false && (startnode == null || endnode == null) || (reverse && startnode == null))) {
				return false;
			}

			// Set default infinitely large distances.
			for(search = this.nodes; search != null; search = search.next) {
				// infinity marks an unreached node or leg. A leg becomes active only with a finite
				// weight, so the sums below never start from it.
				search.distance = infinity;
				search.changes = infinity;
				search.bestLeg = null;
				for(RouteSection leg = search.legs; leg != null; leg = leg.next) {
					leg.active = 0;
					leg.changes = infinity;
					leg.path = null;
					leg.weight = infinity;
				}
			}

			// Prep.
			startnode.distance = 0;
			startnode.changes = 0;
			boolean improved = false;

			// From the origin, legs with a frequency are boarded as candidates. A leg with zero
			// frequency is taken at once: its destination gets a distance, and that stop's
			// outgoing legs are seeded as candidates, except those leading straight back to the
			// origin. Disabled services are never seeded.
			for(RouteSection leg = startnode.legs; leg != null; leg = leg.next) {

				// Check the service is available.
				if(leg.service.hidden == 1) {			}
				else {
					if(leg.frequency > 0){
						leg.weight = leg.time;
						leg.changes = 0;
						leg.active = 1;
					}else {
						leg.weight = leg.time;
						leg.changes = 0;
						leg.to.distance = leg.weight;
						leg.to.bestLeg = leg;
						leg.to.changes = 0;
						// Also mark all other services as active from the next stop, to consider other options.
						for(RouteSection startService = leg.to.legs; startService != null; startService = startService.next) {

							if(startService.service.hidden != 1 && startService.to != startnode) {
								startService.weight = leg.weight + startService.time;
								startService.path = leg;
								startService.changes = 0;
								startService.active = 1;
							}
						}
					}
				}

			}

			// Main loop over all nodes.
			do {

				// Relaxation repeats until a full pass improves nothing. Each active leg is
				// processed and then deactivated, and only a strict improvement reactivates a leg,
				// so the loop ends.
				improved = false;

				// Algorithm for finding shortest path.
				for(search = this.nodes; search != null; search = search.next) {

					// Considers all active legs only from this one node.
					for(RouteSection leg = search.legs; leg != null; leg = leg.next) {
						if(leg.active > 0) {

							// Check for a 'better' condition to update the weight of the destination?
							boolean better = false;
							int totalWeight = leg.weight;
							RouteStop destination = leg.to;

							// If there are equal weight paths, which path has the min changes?
							if(routeMode == 0) {
								if(totalWeight < destination.distance) {
									better = true;
								} else if(totalWeight == destination.distance && leg.changes < destination.changes) {
									better = true;
								}
							}

							// If there are equal change counts, which path has the min weight?
							if(routeMode == 1) {
								if(leg.changes < destination.changes) {
									better = true;
								} else if(leg.changes == destination.changes && totalWeight < destination.distance) {
									better = true;
								}
							}

							// Does this route have a lower distance from origin than the current distance value?
							if(better) {
								destination.distance = totalWeight;
								destination.bestLeg = leg;
								destination.changes = leg.changes;
							}

							// Check which legs are attached to the destination node and which are competing to be the best yet.
							RouteSection nextLeg = destination.legs;

							// No change of line is allowed at unnamed nodes.
							boolean alreadyWalking = destination.stop.name == null;

							// See all legs from current destination.
							while(nextLeg != null) {

								// Total algorithm edge value.
								totalWeight = leg.weight;
								totalWeight += nextLeg.time;

								boolean differentlines = leg.endLine != nextLeg.startLine;

								// Skip line changes at unnamed nodes, and disabled services.
								if(!(differentlines && alreadyWalking) && nextLeg.service.hidden != 1) {

									int newchanges = leg.changes;

									// Add penalty for changing onto a different line.
									if(differentlines && nextLeg.frequency > 0) {
										totalWeight += this.walkPenalty;
										newchanges++;
									}

									// If there are equal weight paths, which path has the min changes?
									better = false;
									if(routeMode == 0) {
										if(totalWeight < nextLeg.weight) {
											better = true;
										} else if(totalWeight == nextLeg.weight && newchanges < nextLeg.changes) {
											better = true;
										}
									}

									// If there are equal change counts, which path has the min weight?
									if(routeMode == 1) {
										if(newchanges < nextLeg.changes) {
											better = true;
										} else if(newchanges == nextLeg.changes && totalWeight < nextLeg.weight) {
											better = true;
										}
									}

									// Does this route have a lower distance from origin than the current distance value?
									if(better) {
										nextLeg.weight = totalWeight;
										// Here path points to the predecessor leg, so the chain
										// from endnode.bestLeg runs backwards to the origin until
										// it is reversed below.
										nextLeg.path = leg;
										nextLeg.changes = newchanges;

										// Mark this leg as active for the next pass.
										nextLeg.active = 1;

										improved = true;
									}

								}

								// Lastly, loop over next leg options.
								nextLeg = nextLeg.next;

							}

							leg.active = 0;

						} // Active service?

					} // All outbound legs.

				} // Every stop examined.

			} while(improved); // Until a path is found, or not found.

			// In reverse mode the chain stays backwards, and only the node distances are used, by
			// drawRouteOverlay.
			if(reverse == false) {

				// Is there no incoming leg?
				if(endnode.bestLeg == null) {
					return false;
				}

				// Re-align leg pointers (to prepare for using them "backwards").
				RouteSection current = endnode.bestLeg; // Start at end and walk through.
				RouteSection store = current.path;
				RouteSection next = null;
				current.path = null;
				endnode.bestLeg = null;

				// Reorientate all legs now that the weights are stored.
				while(store != null) {
					next = store.path;
					store.path = current;
					current = store;
					store = next;
				}

				startnode.bestLeg = current;

				// Were not able to route back to the start.
				if(current.from != startnode) {
					return false;
				}

			}

			// Route is now valid.
			routeValid = true;

			if(this.reverse == false) {

				// Re-initialise and loop.
				this.results.clear();
				RouteSection leg                             = null;
				int          recentLine                      = 0;
				String       outcome                          = "";
				boolean      first                           = false;
				RouteStop    departstop                      = null;
				RouteStop    arrivestop                      = null;
				RouteSection departLeg                       = null;

				// Must have valid starting and ending stations loaded.
				if(this.startStop != null && this.endStop != null) {

					if(routeValid) {

						RouteStop routeStart = findNodeForStop(this.startStop);
						RouteStop routeEnd = findNodeForStop(this.endStop);
						leg = routeStart.bestLeg;
						recentLine = leg.startLine;

						// Always displaying start and end.
						outcome = routeStart.stop.name + "<br>to<br>" + routeEnd.stop.name + " ";

						// Weights are in tenths of a minute and are rounded up for display: a
						// distance of 125 shows as 13 minutes.
						outcome = outcome.concat("<br>Time: " + (routeEnd.distance + 9) / 10 + " minutes  ");
						outcome = outcome.concat("Changes: " + routeEnd.changes);
						outcome = outcome.concat("<br>");

						// Report the selected journey when there is more than one.
						if(this.journeys != null && this.journeys.next != null) {
							outcome = outcome.concat("Time of travel: ");
							Notice journey = this.journeys;
							while(journey != null && journey.selected == false) {
								journey = journey.next;
							}
							if(journey != null) {
								outcome = outcome.concat(journey.name);
							}
							outcome = outcome.concat("<br>");
						}
						if(countDisabledServices() > 0) {
							outcome = outcome.concat("Warning some services are disabled.");
							outcome = outcome.concat("<br>");
						}

						// Add opening text.
						results.add(outcome);

						while(leg != null) {

							if(outcome.compareTo("") != 0) {
								results.add(outcome);
								outcome = "";
							}

							// Skip unnamed nodes.
							if(leg.from.stop.name == null) {
								recentLine = leg.endLine;
								leg = leg.path;
								continue;
							}

							first = false;

							// Boarding at the start.
							if(leg.from == routeStart) {
								first = true;
								departstop = leg.from;
								arrivestop = advanceToLegEnd(leg).to;
								departLeg = leg;
								outcome = outcome + leg.from.stop.name + "<br>to<br>" + arrivestop.stop.name + "<br><br>";
								outcome = outcome + "Depart " + leg.from.stop.name;
								outcome = outcome + " via the <u>" + advanceToLegEnd(leg).service.name + "</u>";
							}

							// Relies on correct line markers, and should describe all changes.
							if(recentLine != leg.startLine) {
								first = true;
								departstop = leg.from;
								arrivestop = advanceToLegEnd(leg).to;
								departLeg = leg;
								outcome = outcome + leg.from.stop.name + "<br>to<br>" + arrivestop.stop.name + "<br><br>";
								outcome = outcome + "At " + leg.from.stop.name;
								outcome = outcome + " change to the <u>" + advanceToLegEnd(leg).service.name + "</u>";
							}

							// Describe where the service may go.
							if(first == true) {

								if(leg.landmark != null) {
									outcome = outcome + " (" + leg.landmark.name + ")";
								}
								// Destinations are listed only when the step ends on the line it
								// started on. expandFrom resets and reuses the mark field of every
								// node.
								if(leg.startLine == advanceToLegEnd(leg).endLine) {

									RouteStop noderef = expandFrom(advanceToLegEnd(leg));
									if(noderef != null) {
										outcome = outcome + " towards " + noderef.stop.name;
										while((noderef = expandFrom(null)) != null) {
											outcome = outcome + " or " + noderef.stop.name;
										}
									}

								}

								if(leg.frequency > 0) {
									// countStops counts the named stops up to the end of the step,
									// the end stop included.
									int count = countStops(leg);
									outcome = outcome + " for " + count;
									if(count == 1) {
										outcome = outcome + " stop.";
									} else {
										outcome = outcome + " stops.";
									}
								} else {
									outcome = outcome + ".";

								}

								if(leg.frequency > 0) {
									outcome += "<br>";
									// Same rounding up: a frequency of 12 shows as every 2
									// minutes.
									outcome += "Service runs every " + ((leg.frequency + 9) / 10) + " minutes.";
								}
								outcome = outcome + "<br>";
								// Add alternative routes.
								if(this.detailLevel == 1) {
									outcome = outcome + describeAlternatives(departstop, departLeg, arrivestop);
								}

								recentLine = leg.endLine;
								leg = leg.path;
								continue;

							}

							// Create the additional description of stops.
							if(this.showStops) {
								outcome = outcome + "* " + leg.from.stop.name + "<br>";
							}

							// Record current line.
							recentLine = leg.endLine;

							// Get next leg.
							leg = leg.path;

						} // Loop over all legs.

						if(outcome.compareTo("") != 0) {
							results.add(outcome);
						}

						// Always ending at terminal station.
						outcome = "";
						outcome = outcome.concat(routeEnd.stop.name + "<br>");
						outcome = outcome.concat("Arrive at " + routeEnd.stop.name + ".");
						results.add(outcome);

					} else {
						outcome = outcome.concat("Sorry, unable to find a route.");
						if(countDisabledServices() > 0) {
							outcome = outcome.concat("<br>");
							outcome = outcome.concat("Warning, some services are disabled.");
						}
						results.add(outcome);
					}

				} else {

					outcome = outcome.concat("Journey start or end has not been recognised!");
					outcome = outcome.concat("<br>");
					outcome = outcome.concat("Please click back and select a station from the list.");
					results.add(outcome);

				}

			} // Only generate the result text when not in reverse mode.
			return true;

		} // Any stops at all entered?

		return false;

	}

	// Counts the no. of services currently disabled.
	public final int countDisabledServices() {
		int count = 0;
		for(Service service = this.services; service != null; service = service.next) {
			if(service.hidden > 0) {
				count++;
			}
		}
		return count;
	}

	// Counts the no. of services.
	public final int countServices() {
		int count = 0;
		for(Service service = this.services; service != null; service = service.next) {
			count++;
		}
		return count;
	}

	// In reverse mode, labels every stop on the current station's line with its travel time.
	final void drawRouteOverlay() {
		if(this.context == null) {
			return;
		}
		if(this.context.getMapView() != null) {
			this.context.getMapView().clearStopMarkers();
		}
		if(this.routeValid == false) {
			return; // No need to redraw if no route specified.
		}
		// Labels are cleared in every case where a map view exists, but drawn only for a valid
		// reverse-mode result.
		if(reverse == false) {
			return;
		}
		// Which node is the starting node?
		RouteStop originNode = findNodeForStop(this.fromStop);
		// Loop over all stops.
		TappableRegion line = null;
		for(line = this.lines; line != null; line = line.next) {
			// Also check to see if it is in current selected station set.
			if(line.name.compareTo(getCurrentStationName()) == 0) {
				break;
			}
		}
		if(line == null) {
			return;
		}
		Placemark current = null;
		for(current = line.stops; current != null; current = current.next) {
			// Could be non-stations on coach routes.
			if(current.name == null) {
				continue;
			}
			// Get the pixel coordinates for the point.
			Point point = new Point(current.x, current.y);
			// Add a marker for the point
			RouteStop noderef = findNodeForStop(current);
			if(noderef != null && noderef != originNode) {
				String legend = null;
				int iColour = Color.BLUE;
				// An unreached stop gets a red "X", the origin a green "0", and every other stop
				// its time rounded up to minutes in blue. Colours are ARGB ints.
				if(noderef.distance == infinity) {
					legend = "X";
					iColour = Color.RED;
				} else {
					legend = Integer.toString((noderef.distance + 9) / 10);
				    iColour = Color.BLUE;
				}
				StopMarker currentpoint = new StopMarker(point, legend, iColour);
				if(this.context.getMapView() != null) {
				    this.context.getMapView().addStopMarker(currentpoint);
				}
			} else if(noderef != null && noderef == originNode) {
				StopMarker currentpoint = new StopMarker(point, "0", Color.GREEN);
				if(this.context.getMapView() != null) {
				    this.context.getMapView().addStopMarker(currentpoint);
			    }
			} else {
				// A named stop missing from the journey's nodes also gets a red "X".
				StopMarker currentpoint = new StopMarker(point, "X", Color.RED);
				if(this.context.getMapView() != null) {
				    this.context.getMapView().addStopMarker(currentpoint);
				}
			}
		}
	}

	// Draws the markers along the planned route.
	final void drawRouteSegments() {

		if(this.context == null) {
			return;
		}

		if(this.context.getMapView() != null) {
			this.context.getMapView().clearRoutePoints();
		}

		if(this.routeValid == false) {
			return; // No need to redraw if no route specified.
		}

		RouteStop startnode = findNodeForStop(this.startStop);
		RouteStop endnode = findNodeForStop(this.endStop);

		// This needs a valid forward route, because startnode.bestLeg is set only by the reversal
		// step in computeRoute.
		RouteSection leg = startnode.bestLeg;
		int recentLine = leg.startLine;
		int color = 0; // Colour of the last drawn leg, reused for the final stop.
		// Numbers the start stop and each change. The end marker gets the number after the last
		// one.
		int line = 1;

		while(leg != null) {

			// Unnamed node.
			if(leg.from.stop.name == null) {
				Point point = new Point(leg.from.stop.x, leg.from.stop.y);
				// Opaque ARGB built from the service colour: components 255, 128 and 0 give
				// 0xFFFF8000.
				color = 0xFF000000 + (leg.service.red << 16) + (leg.service.green << 8) + leg.service.blue;
				PathPoint next = new PathPoint(point, 5, 0, color);
				if(this.context.getMapView() != null) {
					this.context.getMapView().addRoutePoint(next);
				}
				recentLine = leg.endLine;
				leg = leg.path;
				continue;
			}

			// Starting stop.
			if(leg.from == startnode) {
				Point point = new Point(leg.from.stop.x, leg.from.stop.y);
				color = 0xFF000000 + (leg.service.red << 16) + (leg.service.green << 8)	+ leg.service.blue;
				PathPoint next = new PathPoint(point, 1, line, color);
				if(this.context.getMapView() != null) {
					this.context.getMapView().addRoutePoint(next);
				}
				recentLine = leg.endLine;
				leg = leg.path;
				line++;
				continue;
			}

			// Relies on correct line markers, and should describe all changes.
			if(recentLine != leg.startLine) {
				Point point = new Point(leg.from.stop.x, leg.from.stop.y);
				color = 0xFF000000 + (leg.service.red << 16) + (leg.service.green << 8)	+ leg.service.blue;
				PathPoint next = new PathPoint(point, 3, line, color);
				if(this.context.getMapView() != null) {
					this.context.getMapView().addRoutePoint(next);
				}
				recentLine = leg.endLine;
				leg = leg.path;
				line++;
				continue;
			}

			// Ok, nothing interesting now.
			Point point = new Point(leg.from.stop.x, leg.from.stop.y);
			color = 0xFF000000 + (leg.service.red << 16) + (leg.service.green << 8) + leg.service.blue;
			PathPoint next = new PathPoint(point, 4, 0, color);
			if(this.context.getMapView() != null) {
				this.context.getMapView().addRoutePoint(next);
			}
			recentLine = leg.endLine;
			leg = leg.path;

		} // Each leg has been drawn.

		// Add the last stop as a node on the graph.
		Point point = new Point(endnode.stop.x, endnode.stop.y);
		// The end marker reuses the colour of the last leg drawn.
		PathPoint nextpoint = new PathPoint(point, 2, line, color);
		if(this.context.getMapView() != null) {
			this.context.getMapView().addRoutePoint(nextpoint);
		}

		return;

	}

	// Finds the stop on the current station's line that matches the given stop's position.
	public final Placemark findStopForRoute(Placemark stop) {

		// Convert to map coordinates, and then geographic?
		Point map = new Point(stop.x, stop.y);
		GeoPoint geo = new GeoPoint(stop.latitude, stop.longitude);

		// Stops without geographic values get them from the map position.
		if(geo.latitude == 0.0 && geo.longitude == 0.0) {
			unprojectFromTile(map, geo);
		}

		Placemark selected = null;
		if(geo.latitude != 0.0 || geo.longitude != 0.0) {
			selected = findNearestStop(geo.latitude, geo.longitude);
		}

		if(selected == null) {
			selected = nearestStop(map.x, map.y);
		}

		return selected;

	}

	// Finds the closest named stop to the pixel position on the current station's line.
	private Placemark nearestStop(int x, int y) {
		if(this.lines == null) {
			return null;
		}
		// Point to the first line in the linked list.
		TappableRegion line = null;
		for(line = this.lines; line != null; line = line.next) {
			// Also check to see if it is in current selected station set.
			if(line.name.compareTo(getCurrentStationName()) == 0) {
				break;
			}
		}
		if(line == null) {
			return null;
		}
		Placemark result = null;
		int diffX = 0;
		int diffY = 0;
		int absDiff = 0;
		// The squared-distance limit of 40000 accepts stops up to 200 pixels away.
		int bestSoFar = 40001;
		Placemark current = null;
		for(current = line.stops; current != null; current = current.next) {
			// Could be non-stations on coach routes.
			if(current.name == null) {
				continue;
			}
			// Find closest stop using pythagorean theorem.
			diffX = Math.abs(x - current.x);
			diffY = Math.abs(y - current.y);
			absDiff = (diffX * diffX) + (diffY * diffY);
			if(absDiff < bestSoFar) { // New best candidate?
				bestSoFar = absDiff;
				result = current;
			}
		}
		if(bestSoFar > 40000) {
			return null;
		}
		return result;
	}

	// API for generating a result string for a single journey leg.
	public final String getResultLine(int result) {
		// Returns null for an index outside the results.
		if(this.results.size() > result) {
			// Bolds the entry at the current navigation index, except at indices 0 and 1.
			if(result == currentStep && result > 1) {
				return "<b>" + results.get(result) + "</b>";
			}
			return (String)results.get(result);
		}
		return null;
	}

	// Returns some description of possible alternative legs we could take.
	private String describeAlternatives(RouteStop departNode, RouteSection usingLeg, RouteStop finalNode) {

		String description = "";
		RouteLink alternatives = null;
		// The baseline is the time of the step used, summed over the legs that stay on its line.
		int originaltime = sumLegTime(usingLeg);

		// Determine if there are any other possible options first?
		RouteSection service = null;
		int count = 0;
		for(service = departNode.legs; service != null; service = service.next) {
			if(service == departNode.bestLeg) {
				continue;
			}
			count++;
		}

		if(count != 0) {

			// For each alternative service.
			for(service = departNode.legs; service != null; service = service.next) {

				// Skips the leg actually used and legs with zero frequency.
				if(service == usingLeg || service.frequency == 0) { // Skip already tested one.
					continue;
				}

				// Return shortest distance to the destination using this service.
				RouteSection match = shortestLeg(service, finalNode);

				if(match != null) { // At least the destination is reachable by this route.

					// Add to list.
					RouteLink link = new RouteLink(this);
					link.leg = service;
					link.best = match;
					link.weight = match.weight;
					link.changes = match.changes;
					if(alternatives != null) {

						RouteLink current = null;
						RouteLink previous = alternatives;
						for(current = alternatives; current != null; current = current.next) {
							if(current.weight > link.weight) {
								// Insert before here.
								if(current == alternatives) {
									link.next = current;
									alternatives = link;
									break;
								}
								previous.next = link;
								link.next = current;
								break;
							}
							previous = current;
						}
						// Heavier than all: append at the end.
						if(current == null) {
							previous.next = link;
						}

					} else {
						// Add to empty list set.
						alternatives = link;
					}

				}

			}

			// Write out a list of the ones in the text.
			RouteLink current = alternatives;
			while(current != null) {
				// Time difference and description.
				int time = (current.weight - originaltime) / 10;
				description = description.concat("<br>Or via the <u>" + current.leg.service.name +"</u> ");
				if(current.leg.landmark != null) {
					description = description.concat("(" + current.leg.landmark.name + ") ");
				}
				RouteStop noderef = null;
				if(current.leg.startLine == current.best.endLine) {
					noderef = expandFrom(current.best);
				}
				if(noderef != null) {
					description = description.concat("towards " + noderef.stop.name + " ");
					while((noderef = expandFrom(null)) != null) {
						description = description.concat("or " + noderef.stop.name + " ");
					}
				}
				// current.changes comes from shortestLeg, where it counts named stops.
				description = description.concat("for " + current.changes);
				if(current.changes == 1) {
					description = description.concat(" stop");
				} else {
					description = description.concat(" stops");
				}
				if(time > 0) {
					description = description.concat(" (+" + time + " minutes)");
				}
				description = description.concat(".");
				if(current.leg.frequency > 0) {
					description += "<br>";
					description += "Service runs every " + ((current.leg.frequency + 9) / 10) + " minutes.";
				}
				description = description.concat("<br>");
				current = current.next;
			}

		}

		return description;

	}

	// Finds the line that holds the given stop.
	public final TappableRegion findLineOfStop(Placemark stop) {
		for(TappableRegion line = this.lines; line != null; line = line.next) {
			for(Placemark iStop = line.stops; iStop != null; iStop = iStop.next) {
				if(iStop == stop) {
					return line;
				}
			}
		}
		return null;
	}

	// Selected stops.
	public final Placemark getEndStop() {
		return this.endStop;
	}
	public final Placemark getStartStop() {
		return this.startStop;
	}
	public final RouteStop findNodeForStop(Placemark stop) {
		if(this.nodes != null) {
			for(RouteStop node = this.nodes; node != null; node = node.next) {
				// Matches by object identity, so only Placemark objects from the currently loaded
				// lines are found.
				if(node.stop == stop) {
					return node;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	// Name of the selected journey.
	public final String getActiveJourneyName() {
		String journey = "";
		if(this.journeys != null) {
			Notice notice = null;
			for(notice = journeys; notice != null && notice.selected == false; notice = notice.next) {	}
			if(notice != null) {
				journey = journey.concat(notice.name);
			}
		}
		return journey;
	}

	// Getting information about selected station.

	public final String getCurrentStationName() {
		// Returns a copy of the selected journey's lineName, or an empty string when no journey is
		// selected.
		Notice notice = null;
		for(notice = journeys; notice != null; notice = notice.next) {
			if(notice.selected == true) {
				return new String(notice.lineName);
			}
		}
		return "";
	}

	// Selects the start stop by id on the current station's line.
	protected final void selectStartStopById(int id) {

		// Point to the first line in the linked list.
		TappableRegion line = null;

		if(this.lines != null) {

			// Find the relevant line.
			for(line = this.lines; line != null; line = line.next) {

				// Also check to see if it is in current selected station set.
				if(line.name.compareTo(getCurrentStationName()) == 0) {
					break;
				}

			}

			if(line == null) {
				return;
			}

			// Check all stops in the line for a match.
			Placemark current = null;
			for(current = line.stops; current != null; current = current.next) {
				if(current.id == id) {
					this.setStartStop(current);
					return;
				}
			}

		}

		return;

	}

	// Selects the hit stop by line and stop name.
	public final void selectStopOnLine(String line, String stop) {

		// Cleared first, so hitStop stays null when the line or the stop name is not found.
		this.hitStop = null;

		// Point to the first line in the linked list.
		TappableRegion search = null;
		for(search = this.lines; search != null; search = search.next) {
			if(search.name.compareTo(line) == 0) {
				break;
			}
		}
		if(search != null) {
			Placemark current = null;
			for(current = search.stops; current != null; current = current.next) {
				if(current.name == null) {
					continue;
				}
				if(current.name.compareTo(stop) == 0) {
					this.hitStop = current;
					break;
				}
			}
		}
	}

	// Selects the start stop by line and stop name.
	public final void selectStopAndStart(String line, String stop) {

		// Point to the first line in the linked list.
		TappableRegion search = null;
		for(search = this.lines; search != null; search = search.next) {
			if(search.name.compareTo(line) == 0) {
				break;
			}
		}
		if(search != null) {
			Placemark current = null;
			for(current = search.stops; current != null; current = current.next) {
				// skip coach stops...
				if(current.name == null) {
					continue;
				}
				if(current.name.compareTo(stop) == 0) {
					this.setStartStop(current);
					break;
				}
			}
		}

	}

	// Selects the end stop by id on the current station's line.
	public final void selectEndStopById(int id) {

		// Point to the first line in the linked list.
		TappableRegion line = null;

		if(this.lines != null) {

			// Find the relevant line.
			for(line = this.lines; line != null; line = line.next) {

				// Also check to see if it is in current selected station set.
				if(line.name.compareTo(getCurrentStationName()) == 0) {
					break;
				}

			}

			if(line == null) {
				return;
			}

			// Check all stops in the line for a match.
			Placemark current = null;
			for(current = line.stops; current != null; current = current.next) {
				if(current.id == id) {
					this.setEndStop(current);
					return;
				}
			}

		}

		return;

	}


	// Selects the end stop by line and stop name.
	public final void selectStopAndEnd(String line, String stop) {

		// Point to the first line in the linked list.
		TappableRegion search = null;
		for(search = this.lines; search != null; search = search.next) {
			if(search.name.compareTo(line) == 0) {
				break;
			}
		}
		if(search != null) {
			Placemark current = null;
			for(current = search.stops; current != null; current = current.next) {
				// skip coach stops...
				if(current.name == null) {
					continue;
				}
				if(current.name.compareTo(stop) == 0) {
					this.setEndStop(current);
					break;
				}
			}
		}

	}

	// API for returning current stop details.
	public final Placemark getCurrentStop() {
		return this.currentStop;
	}
	protected final RouteSection getCurrentEdge() {
		return this.currentEdge;
	}
	public final int getCurrentStep() {
		return this.currentStep;
	}

	// API for selecting a line.
	public final void selectLine(String line) {
		this.selectedLine = null;
		for(TappableRegion search = this.lines; search != null; search = search.next) {
			if(search.name.compareTo(line) == 0) {
				this.selectedLine = search;
				break;
			}
		}
	}
	public final void selectKeyword(String keyword) {
		this.selectedKeyword = null;
		for(Caption search = this.keywords; search != null; search = search.next) {
			if(search.title.compareTo(keyword) == 0) {
				this.selectedKeyword = search;
				break;
			}
		}
	}


	// Flags.
	public final boolean isGpsOn() {
		return gpsOn;
	}
	public final boolean isShowHelp() {
		return showHelp;
	}
	public final boolean hasNodes() {
		return nodes != null;
	}
	public final boolean isReverse() {
		return reverse;
	}
	public final boolean isRouteValid() {
		return routeValid;
	}

	//Accessors.
	public final String getSearchText() {
		return searchText;
	}
	public final String getOnlineSearchText() {
		return onlineSearchText;
	}
	public final int getRouteMode() {
		return routeMode;
	}
	public final int getWalkPenalty() {
		return walkPenalty;
	}
	public final TrackingMode getMode() {
		return mode;
	}
	public final Placemark getHitStop() {
		return hitStop;
	}
	public final Service getServices() {
		return services;
	}

	// Public methods.
	public final void setMode(TrackingMode mode) {
    	this.mode = mode;
    }
	public final void setHitStop(Placemark stop) {
    	hitStop = stop;
    }
	public final void setSearchText(String text) {
    	this.searchText = text;
    }
	public final void setOnlineSearchText(String text) {
    	this.onlineSearchText = text;
    }
	public final void setContext(Zuti context) {
    	this.context= context;
    }
	public final void setShowHelp(boolean flag) {
    	this.showHelp = flag;
    }
	public final void setAddress(Address address) {
    	this.address = address;
    }
	public final void setGpsOn(boolean flag) {
    	this.gpsOn = flag;
    }
	public final int countLegs() {
		int recentLine = 0;
		// Counts the same way as navigateToStop, so the result is the highest valid index. That is
		// 3 plus the number of changes for a valid forward route, and 1 otherwise.
		int iLegs = 1;
		if(this.startStop != null && this.endStop != null && this.routeValid && this.reverse == false) {
			RouteStop routeStart = findNodeForStop(this.startStop);
			RouteSection leg = routeStart.bestLeg;
			recentLine = leg.startLine;
			while(leg != null) {
				// Unnamed node? Skip over it.
				if(leg.from.stop.name == null) {
					recentLine = leg.endLine;
					leg = leg.path;
					continue;
				}
				// Starting stop.
				if(leg.from == routeStart) {
					iLegs++;
				}
				// Relies on correct line markers, and should describe all changes.
				if(recentLine != leg.startLine) {
					iLegs++;
				}
				recentLine = leg.endLine;
				leg = leg.path;
			}
			iLegs++; // Don't forget final leg.
		}
		return iLegs;
	}
	public final void setStartStop(Placemark stop) {
    	// The route is invalidated only when the stop actually changes. setFromStop never
    	// invalidates it.
    	if(this.startStop != stop) {
    		this.startStop = stop;
    		this.routeValid = false;
    	}

    }
	public final void loadRoute(String journeyName) {

		// Check for existing data.
		Notice journey = null;
		for(journey = journeys; journey != null; journey = journey.next) {
			// Nothing to do when the requested journey is already the selected one.
			if(journey.selected == true && journey.name.compareTo(journeyName) == 0) {
				return;
			}
		}

		// Store current start and end stops.
		int startStopId = 0;
		int endStopId = 0;
		// Stops are kept by id because the reload creates new Placemark objects. An id of 0 is
		// treated as no stop.
		if(this.startStop != null) {
			startStopId = this.startStop.id;
		}
		if(this.endStop != null) {
			endStopId = this.endStop.id;
		}

		// Loaded journeys, make invalid.
		for(journey = journeys; journey != null; journey = journey.next) {
			journey.selected = false;
		}

		// Clean up all existing lists.
		this.header = null;
		this.lines = null;
		this.services = null;
		this.tiles = null;
		this.landmarks = null;
		this.keywords = null;
		this.nodes = null;
		this.journeys = null;
		this.startStop = null;
		this.endStop = null;
		this.routeValid = false;

		// Re-load specified journey.
		loadMap(journeyName);

		// Seek out original stop ids
		if(startStopId > 0) {
			// The ids are looked up on the newly selected journey's line. An id not on that line
			// leaves that stop null.
			selectStartStopById(startStopId);
		}
		if(endStopId > 0) {
			selectEndStopById(endStopId);
		}

	}
	public final void setRouteMode(int iMode){
	    if(this.routeMode != iMode) {
    	    this.routeMode = iMode;
		    this.routeValid = false;
	    }
    }
	public final void setWalkPenalty(int iPenalty){
	    if(this.walkPenalty != iPenalty) {
    	    this.walkPenalty = iPenalty;
		    this.routeValid = false;
	    }
    }
	public final void setReverse(boolean flag){
	    if(this.reverse != flag) {
    	    this.reverse = flag;
		    this.routeValid = false;
	    }
    }
	public final void setEndStop(Placemark stop) {
	    if(this.endStop != stop) {
		    this.endStop = stop;
		    this.routeValid = false;
	    }
    }
	public final void setFromStop(Placemark stop) {
    	this.fromStop = stop;
    }

	// Methods for moving along a route using the slider or next-previous buttons.
	public final void navigateToStop(int index) {
		this.currentStop = null;
		this.currentEdge = null;
		if(this.routeValid) {
			RouteStop routeStart = findNodeForStop(this.startStop);
			RouteSection leg = routeStart.bestLeg;
			int recentLine = leg.startLine;
			// Index 1 is the start stop. The counter also reaches 2 at the first leg, so indices 1
			// and 2 both give the start stop. Each line change adds one, and the index after the
			// last change gives the end stop with a null edge.
			if(1 != index) {
				int iLegs = 1;
				while(leg != null) {
					// Unnamed node? Skip over it.
					if(leg.from.stop.name == null) {
						recentLine = leg.endLine;
						leg = leg.path;
						continue;
					}
					// Starting stop.
					if(leg.from == routeStart) {
						iLegs++;
					}
					// Relies on correct line markers, and should describe all changes.
					if(recentLine != leg.startLine) {
						iLegs++;
					}
					// Is this the leg we are looking for?
					if(iLegs == index) {
						this.currentStop = leg.from.stop;
						this.currentStep = iLegs;
						this.currentEdge = leg;
						return;
					}
					recentLine = leg.endLine;
					leg = leg.path;
				}
				// Example: with one change, indices 1 and 2 give the start, 3 gives the change
				// stop and 4 gives the end.
				if(++iLegs == index) {
					this.currentStop = this.endStop;
					this.currentStep = iLegs;
					this.currentEdge = leg;
				}
				return;
			}
			this.currentStop = startStop;
			this.currentStep = 1;
			this.currentEdge = leg;
		}
	}
	public final void selectNextStop() {
		Placemark compare = this.currentStop;
		int index = this.currentStep + 1;
		// Several indices can map to the same stop, so the index keeps moving until the stop
		// differs. An index with no stop leaves currentStop null and ends the loop, for example 0
		// when stepping back from the start.
		while(this.currentStop == compare) {
			navigateToStop(index);
			if(this.currentStop == null) {
				return;
			}
			index++;
		}
	}
	public final void selectPreviousStop() {
		Placemark compare = this.currentStop;
		int index = this.currentStep - 1;
		while(this.currentStop == compare) {
			navigateToStop(index);
			if(this.currentStop == null) {
				return;
			}
			index--;
		}
	}

	// Methods for reporting on the journeys listed in the database.
	public final Notice getActiveJourney() {
		Notice notice = null;
		for(notice = journeys; notice != null && notice.selected == false; notice = notice.next ) {	}
		return notice;
	}
	public final Notice getJourneys() {
		return this.journeys;
	}
	public final int countJourneys() {
		int count = 0;
		Notice journey = null;
		for(journey = journeys; journey != null; journey = journey.next) {
			count++;
		}
		return count;
	}

	// Returns the first of the loaded lines.
	public final TappableRegion getLines(){
		return this.lines;
	}
	public final TappableRegion getSelectedLine(){
		return this.selectedLine;
	}

	// Gets which keyword has been selected by the user.
	public final Caption getSelectedKeyword() {
		return this.selectedKeyword;
	}

	public final MapTile getTiles() {
		return this.tiles;
	}
	public final Caption getKeywords(){
		return this.keywords;
	}

	public final Address getAddress() {

		return this.address;

	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
	    // The cast to T is erased at run time, so the original throwable is thrown as it is. The
	    // RuntimeException return type only lets callers write throw sneakyThrow(t); the method
	    // never returns normally.
	    throw (T) t;
	}

	// Reads a UTF string and skips the padding that aligns it to 4 bytes.
	private static String readCompactString(DataInputStream in) throws IOException {
		// The record holds a modified UTF-8 string with its 2-byte length prefix, padded with zero
		// to three bytes so the next field starts on a 4-byte boundary. readUTF reads only the
		// prefix and the encoded bytes, so the padding has to be skipped here.
		String text = in.readUTF();
		int len = text.length();
		int actual = 0;
		for(int i = 0; i < len; i++ ){
			char chr = text.charAt(i);
			int jLen = 0;
			// Byte counts follow modified UTF-8. U+0000 takes two bytes there, which is why the
			// one-byte range starts at 0x0001. Every char above 0x07FF takes three, surrogate
			// halves included.
			if ((chr >= 0x0001) && (chr <= 0x007F)) jLen = 1;
			else if (chr > 0x07FF) jLen = 3;
			else jLen = 2;
			actual += jLen;
		}
		// Example: "Abc" is 3 encoded bytes plus the 2-byte prefix, 5 in all, so 3 padding bytes
		// are skipped to reach 8.
		actual += 2;
		int iPadded = 0;
		if (actual % 4 != 0) {
			if ((actual + 1) % 4 == 0) iPadded = 1;
			else if ((actual + 2) % 4 == 0) iPadded = 2;
			else {
				actual += 3;
				if (actual % 4 == 0) iPadded = 3;
			}
		}
		if (iPadded > 0) in.skip(iPadded);
		return text;
	}

}
