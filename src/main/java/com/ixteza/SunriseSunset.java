/*
 * Computes both times once in the constructor; the getters only read the stored fields. The date
 * becomes a Julian day, the nearest solar transit is found, and half the day length is subtracted
 * from and added to it. When the sun never crosses the horizon, both fields are left null.
 */
package com.ixteza;

import java.util.Date;

/**
 * Sunrise and sunset for a place on the day of the given date, by the standard solar calculation
 * (mean anomaly, equation of centre, ecliptic longitude, declination and hour angle, with -0.833
 * degrees for refraction and the sun's radius). The time zone offset, in hours, shifts the date
 * before the day is chosen.
 */
public class SunriseSunset {

	private static final double J2000 = 2451545.0;
	private static final double UNIX_EPOCH_JD = 2440587.5;

	private Date sunrise;
	private Date sunset;

	public SunriseSunset(double latitude, double longitude, Date date, double timeZoneOffset) {
		// Milliseconds divided by 86,400,000 give days since the Unix epoch, which falls at Julian
		// day 2440587.5. For example, the epoch itself with offset 0 gives exactly 2440587.5, and
		// an offset of 12 hours adds 0.5.
		double jd = date.getTime() / 86400000.0 + UNIX_EPOCH_JD + timeZoneOffset / 24;
		// The solar noon nearest to the date at this longitude.
		double n = Math.round(jd - J2000 - 0.0009 + longitude / 360);
		double meanSolarNoon = n + 0.0009 - longitude / 360;
		double m = Math.toRadians((357.5291 + 0.98560028 * meanSolarNoon) % 360);
		double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
		double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
		double transit = J2000 + meanSolarNoon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
		double sinDeclination = Math.sin(lambda) * Math.sin(Math.toRadians(23.44));
		double cosDeclination = Math.cos(Math.asin(sinDeclination));
		double phi = Math.toRadians(latitude);
		double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinDeclination) / (Math.cos(phi) * cosDeclination);
		// Polar day or night: the sun does not cross the horizon that day.
		if (cosHourAngle < -1 || cosHourAngle > 1) {
			return;
		}
		// The hour angle in degrees divided by 360 is a fraction of a day. An angle of 90 degrees
		// puts sunrise and sunset a quarter day, six hours, on either side of transit.
		double halfDay = Math.toDegrees(Math.acos(cosHourAngle)) / 360;
		sunrise = toDate(transit - halfDay);
		sunset = toDate(transit + halfDay);
	}

	private static Date toDate(double julianDay) {
		return new Date(Math.round((julianDay - UNIX_EPOCH_JD) * 86400000.0));
	}

	/** The moment of sunrise, or null where the sun does not rise that day. */
	public Date getSunrise() {
		return sunrise;
	}

	/** The moment of sunset, or null where the sun does not set that day. */
	public Date getSunset() {
		return sunset;
	}
}
