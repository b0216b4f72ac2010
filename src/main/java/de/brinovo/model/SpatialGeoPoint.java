/*
 * Models a location as a 3D vector on the unit sphere, built from degrees or raw coordinates, with
 * a whole-number floor kept beside it. Great-circle distances come from the angle between two
 * vectors, which `distance` gets from the cross-product length and the dot product. `GeoHelper`
 * turns those angles into metres. Distance to a line segment and to a polyline build on that
 * angle. Points on different floors are instead a fixed `VERT_DIST` apart per floor. Equality
 * treats points closer than `TOLERANCE` metres on the same floor as equal.
 */
package de.brinovo.model;

import de.brinovo.geo.GeoHelper;

import java.util.LinkedList;

public class SpatialGeoPoint {
	private double x;
	private double y;
	private double z;
	private int floor = 0;
	/**
	 * Metres under which two same-floor points count as equal in `equals`.
	 */
	private static final double TOLERANCE=0.5;
	/**
	 * Metres counted per floor of difference in `distanceInMetres`.
	 */
	public static final double VERT_DIST = 3D;

	public SpatialGeoPoint(double latitude, double longitude) {
		initialize(latitude, longitude);
	}
	
	public SpatialGeoPoint(double x, double y, double z) {
		initialize(x,y,z);
	}
	
	public SpatialGeoPoint(int floor, double latitude, double longitude) {
		initialize(latitude, longitude);
		this.floor = floor;
	}

	/**
	 * Expects "longitude,latitude"; with three fields only the first two are read, and any other
	 * field count gives latitude 0 and longitude 0.
	 */
	public SpatialGeoPoint(String strPoint) {
		String[] splittedPoint = strPoint.split(",");
		switch (splittedPoint.length) {
		case 2:
			initialize(Double.valueOf(splittedPoint[1]), Double.valueOf(splittedPoint[0]));
			break;
		case 3:
			initialize(Double.valueOf(splittedPoint[1]), Double.valueOf(splittedPoint[0]));
			break;
		default:
			initialize(0.0, 0.0);
		}
	}

	public SpatialGeoPoint antipode() {
		return scale(-1.0d);
	}

	/**
	 * Returns the smallest segment distance from p to consecutive pairs of line, not from this.
	 * Each point is rebuilt from latitude and longitude, so floors drop to 0. A line with fewer
	 * than two points returns 999999999.0.
	 */
	public double bdccGeoDistanceToPolyMtrs(LinkedList<SpatialGeoPoint> line, SpatialGeoPoint p) {
		double d = 999999999.0D;
		SpatialGeoPoint rotate2dbp = new SpatialGeoPoint (p.getLatitude(), p.getLongitude());
		for (int i = 0; i < line.size() - 1; i++) {
			SpatialGeoPoint p1 = line.get(i);
			SpatialGeoPoint rot2dp1 = new SpatialGeoPoint(p1.getLatitude(), p1.getLongitude());
			SpatialGeoPoint p2 = line.get(i + 1);
			SpatialGeoPoint rot2dp2 = new SpatialGeoPoint(p2.getLatitude(), p2.getLongitude());
			double dp = rotate2dbp.distanceToLineSegMtrs(rot2dp1, rot2dp2);
			if (dp < d) {
				d = dp;
			}
		}
		return d;
	}

	public double crossLength(SpatialGeoPoint b) {
		double x = this.y * b.z - this.z * b.y;
		double y = this.z * b.x - this.x * b.z;
		double z = this.x * b.y - this.y * b.x;
		return Math.sqrt(x * x + y * y + z * z);
	}

	public SpatialGeoPoint crossNormalize(SpatialGeoPoint b) {
		double x = this.y * b.z - this.z * b.y;
		double y = this.z * b.x - this.x * b.z;
		double z = this.x * b.y - this.y * b.x;
		double L = Math.sqrt(x * x + y * y + z * z);
		// A fresh point whose coordinates are overwritten. If this and b are parallel, L is 0 and
		// every component becomes NaN.
		SpatialGeoPoint r = new SpatialGeoPoint(0.0,0.0);
		r.x = x / L;
		r.y = y / L;
		r.z = z / L;
		return r;
	}

	public double distance(SpatialGeoPoint v2) {
		// atan2 of the cross length and the dot product gives the angle between the vectors in 0
		// to pi radians.
		return Math.atan2(v2.crossLength(this), v2.dot(this));
	}
	
	public double distanceInMetres(SpatialGeoPoint sgp2) {
		// Different floors ignore horizontal distance: floors 1 and 3 give 2 * 3.0 = 6.0 metres.
		if (this.getFloor() != sgp2.getFloor()) {
			return Math.abs(sgp2.getFloor()-this.getFloor())*VERT_DIST;
		} else {
			return GeoHelper.radiansToMeters(distance(sgp2));
		}
	}

	public double distanceToLineSegMtrs(SpatialGeoPoint geo1, SpatialGeoPoint geo2) {
		// p2 is the unit normal of the great circle through geo1 and geo2.
		SpatialGeoPoint p2 = geo1.crossNormalize(geo2);
		SpatialGeoPoint ip = GeoHelper.getIntersection(geo1, geo2, this, p2);
		double d = geo1.distance(geo2);
		double d1p = geo1.distance(ip);
		double d2p = geo2.distance(ip);
		// ip lies on the segment when neither endpoint is farther from it than the segment length.
		// For example, d = 0.01 with d1p = 0.004 and d2p = 0.006 passes.
		if (d >= d1p && d >= d2p) {
			return GeoHelper.radiansToMeters(distance(ip));
		} else {
			// The circles meet at two opposite points, so the other one is tested before falling
			// back to the nearer endpoint.
			ip = ip.antipode();
			d1p = geo1.distance(ip);
			d2p = geo2.distance(ip);
			if (d >= d1p && d >= d2p) {
				return GeoHelper.radiansToMeters(distance(ip));
			} else {
				return GeoHelper.radiansToMeters(Math.min(geo1.distance(this), geo2.distance(this)));
			}
		}
	}
	
	public SpatialGeoPoint perpendicularPointOnLineSeg(SpatialGeoPoint geo1, SpatialGeoPoint geo2) {
		SpatialGeoPoint p2 = geo1.crossNormalize(geo2);
		return GeoHelper.getIntersection(geo1, geo2, this, p2);
	}

	/**
	 * True when this point's latitude or its longitude lies between those of geo1 and geo2, in
	 * either order.
	 */
	public boolean isOnLineWithin(SpatialGeoPoint geo1, SpatialGeoPoint geo2) {
		if ((geo1.getLatitude() <= this.getLatitude() 
				&&geo2.getLatitude() >= this.getLatitude())
			|| (geo1.getLatitude() >= this.getLatitude() 
				&&geo2.getLatitude() <= this.getLatitude())
		|| (geo1.getLongitude() <= this.getLongitude() 
				&&geo2.getLongitude() >= this.getLongitude())
			|| (geo1.getLongitude() >= this.getLongitude() 
				&&geo2.getLongitude() <= this.getLongitude()))
				return true;
		return false;
	}

	public double dot(SpatialGeoPoint b) {
		return this.x * b.x + this.y * b.y + this.z * b.z;
	}

	@Override
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o instanceof SpatialGeoPoint) {
			SpatialGeoPoint n2 = (SpatialGeoPoint) o;
			// Different floors already make distanceInMetres at least 3, so the floor test only
			// adds to that.
			retVal=this.distanceInMetres(n2) < TOLERANCE && this.floor ==  n2.getFloor();
		} else {
			// A GraphNode is compared through the point its getPoint returns.
			if (o instanceof GraphNode) {
			GraphNode n2 = (GraphNode) o;
			retVal=this.distanceInMetres(n2.getPoint()) < TOLERANCE && this.floor ==  n2.getPoint().getFloor();
			}
		}
		
		return retVal;
	}

	@Override
	public int hashCode() {
		// Points within the tolerance are equal, so only the floor, which equals also compares, can
		// take part.
		return floor;
	}

	public int getFloor() {
		return floor;
	}

	public double getLatitude() {
		return getLatitudeRadians() * 180 / Math.PI;
	}

	public double getLatitudeRadians() {
		// Umrechnen der geozentrischen Breite in die geographische Breite

		return GeoHelper.geographicLatitude(
				Math.atan2(z, Math.sqrt(x * x + y * y)));
	}

	public double getLongitude() {
		return getLongitudeRadians() * 180 / Math.PI;
	}

	public double getLongitudeRadians() {
		// in -PI bis + PI, Richtung Osten ist positiv groesser
		return Math.atan2(y, x);
	}

	private void initialize(double latitude, double longitude) {
		// konvertiere lambda zu theta
		// Grad in Radians

		double theta = Math.PI * longitude / 180.0;
		// konvertiere Geographische Breite in geozentrische Breite
		// Grad in Radians

		double psi = GeoHelper.geocentricLatitude(Math.PI * latitude / 180.0);

		// konvertiere in sphaerische x,y,z Koordinaten
		double cosf = Math.cos(psi);
		// Cosine and sine of the converted angles give a unit-length vector.
		initialize(cosf * Math.cos(theta), cosf * Math.sin(theta), Math.sin(psi));
	}

	/**
	 * Sets raw coordinates and leaves floor unchanged.
	 */
	public void initialize(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public SpatialGeoPoint scale(double s) {
		SpatialGeoPoint r = new SpatialGeoPoint(0d,0d);
		r.x = this.x * s;
		r.y = this.y * s;
		r.z = this.z * s;
		return r;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	@Override
	public String toString() {
		return "(" + this.getLatitude() + ", " + getLongitude() + "," + getFloor() + ")";
	}

}
