/*
 * Static helpers for spherical geometry: arc length on a sphere of radius 6378137 m, conversion
 * between geographic and geocentric latitude, and the crossing point of two lines given as point
 * pairs.
 */
package de.brinovo.geo;

import de.brinovo.model.SpatialGeoPoint;

public class GeoHelper {

	public static double radiansToMeters(double rad) {
		// Arc length is radius times angle, so 1e-6 rad gives about 6.38 m.
		return 6378137.0 * rad;
	}
	
	public static double metersToRadians(double m) {
		return m / 6378137.0;
	}
	
	public static double geocentricLatitude(double geographicLatitude) {
		double flattening = 0.0033528106647474805;
		// Squaring (1 - flattening) gives the factor that geocentricLatitude multiplies the
		// tangent by and geographicLatitude divides by, so the two invert each other.
		double f = (1 - flattening) * ( 1 - flattening);
		return Math.atan(Math.tan(geographicLatitude) * f);
	}
	
	public static double geographicLatitude(double geocentricLatitude) {
		double flattening = 0.0033528106647474805;
		double f = (1 - flattening) * ( 1 - flattening);
		return Math.atan(Math.tan(geocentricLatitude) / f);
	}
	
	public static SpatialGeoPoint getIntersection(SpatialGeoPoint geo1, SpatialGeoPoint geo2,
			SpatialGeoPoint geo3, SpatialGeoPoint geo4) {
		SpatialGeoPoint geoCross1 = geo1.crossNormalize(geo2);
		SpatialGeoPoint geoCross2 = geo3.crossNormalize(geo4);
		return geoCross1.crossNormalize(geoCross2);
	}
}
