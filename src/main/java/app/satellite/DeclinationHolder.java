/*
 * Turns an observer position held in public fields into aiming values toward a point given by
 * longitude and latitude: bearing and elevation toward a satellite at radius 42164.57 km, ground
 * distance, great-circle heading and an angle from the pole. Every method reads latitude,
 * longitude and altitude straight from the fields and keeps no other state, so callers set those
 * fields before calling. includeSatLatitude switches bearing and elevation from a spherical
 * formula to an ellipsoidal site model that uses the satellite latitude.
 */
package app.satellite;

/**
 * Observer position with look angle calculations toward a satellite at geostationary radius.
 */
public final class DeclinationHolder {

    public double declination = 0.0;
    public double latitude = 0.0;
    public double longitude = 0.0;
    /**
     * Metres; each branch that reads it divides by 1000 before adding it to km distances.
     */
    public double altitude = 0.0;
    public boolean gpsOk = false;
    public double accuracy = 10000.0;
    /**
     * Also read by elevation, which takes the same ellipsoidal path when set.
     */
    public boolean includeSatLatitude = false;

    /**
     * 4·atan(1) is π, so these two constants are 180/π and π/180.
     */
    public final double radToDeg = 180.0 / (4.0 * Math.atan(1.0));
    public final double degToRad =  (4.0 * Math.atan(1.0)) / 180.0;

    /**
     * With includeSatLatitude (geodetic mode) the calculation uses an ellipsoidal site and a satellite at 42164.57 km; otherwise a spherical
     * formula is used.
     */
    public final double bearing(double lon, double lat) {

        double retVal;
        if (includeSatLatitude) {
            // altitude (m) is divided by 1000 before it is added to distances in km.
            double tl = latitude, ll = longitude, ta = altitude;
            double trx, tdx, tty, tdy, ttz, tdz;

            //cartesian of listening post
            ta /= 1000.0;
            double recix = 0.00669438499958795;
            double freea = 6378.14;
            double tlatx = latitude;
            // tcurvature is the ellipsoid's prime-vertical radius a/sqrt(1 − recix·sin²φ) at the
            // site latitude.
            double tcurvature = freea / Math.sqrt(1.0 - recix * Math.sin(Math.toRadians(tlatx)) * Math.sin(Math.toRadians(tlatx)));
            double tscx = (tcurvature + ta) * Math.cos(Math.toRadians(tlatx));
            // 0.9966471868221031 squared equals 1 − recix (about 0.99330562), so the z coordinate
            // uses the curvature radius scaled by 1 − recix, as an ellipsoid requires.
            double tstx = Math.sin(Math.toRadians(tlatx)) * (tcurvature * 0.9966471868221031 * 0.9966471868221031 + ta);

            //cartesian of the satellite
            tty = 42164.57 * Math.cos(Math.toRadians(lat));
            // Longitude is taken relative to the site, so the site lies in the x–z plane and tdy
            // is the satellite's offset across that plane.
            double ry = lon - ll;
            tdy = tty * Math.sin(Math.toRadians(ry));
            trx = 42164.57 * Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(ry));
            ttz = 42164.57 * Math.sin(Math.toRadians(lat));

            // deltas
            tdx = trx - tscx;
            tdz = ttz - tstx;

            //calculations
            double tdyy = -tdx * Math.sin(Math.toRadians(tl)) + tdz * Math.cos(Math.toRadians(tl));
            // tdyy is the north component of the site-to-satellite vector on the local horizon;
            // tdy/tdyy alone leaves the direction ambiguous by half a turn.
            retVal = Math.toDegrees(Math.atan(tdy / tdyy));

            // The sign of tdyy picks the half turn: e.g. a satellite due south on the site
            // meridian has tdy = 0 and tdyy < 0, giving 0 + 180 = 180; tdy and tdyy both 0 give
            // NaN, which normalizeAngle turns into 0.
            if (tdyy <= 0) {
                retVal += 180.0;
            } else {
                retVal -= 180.0;
            }
            return normalizeAngle(retVal);
        }
        {
            // Traced: site at 45° N, satellite 10° east gives rungs = −10°, tan = −0.1763, divided
            // by sin 45° = 0.7071 → −0.2494, atan ≈ −14.0°, plus 180 → 166.0. At latitude 0 the
            // divisor is 0, so the result is ±90 from atan, or 0 once normalizeAngle sees the NaN
            // when longitudes match.
            double rungs = (longitude - lon) * degToRad;
            retVal = radToDeg * Math.atan(Math.tan(rungs) / Math.sin(latitude * degToRad));
        }

        return normalizeAngle(retVal + 180);
    }

    /**
     * Flat approximation on a 6378.137 km sphere: the longitude gap is shrunk by the cosine of the
     * mean latitude; takes latitude first, unlike bearing and elevation. One degree of latitude
     * alone gives 0.0174533 × 6378.137 ≈ 111.32 km.
     */
    public final double distance(double lat, double lon) {

        double rungs, phis, retVal;
        {
            double rylm = lon - longitude;
            double rlat = (lat + latitude) * 0.5;
            rungs = Math.toRadians(rylm * Math.cos(Math.toRadians(rlat)));
        }
        {
            double tylm = lat - latitude;
            phis = Math.toRadians(tylm);
        }
        {
            double rdel = Math.sqrt(rungs * rungs + phis * phis);
            retVal = 6378.137 * rdel;
        }

        return retVal;
    }

    public final double elevation(double lon, double lat) {
        double retval;

        if (includeSatLatitude) {
            double tl = latitude, ll = longitude, ta = altitude;
            double trx, tdx, tty, tdy, tlx, tly, tlz;

            //cartesian of listening post
            ta = ta / 1000.0;
            double recix = 0.00669438499958795;
            double freea = 6378.14;
            double tlatx = latitude;
            double tcurvature = freea / Math.sqrt(1.0 - recix * Math.sin(Math.toRadians(tlatx)) * Math.sin(Math.toRadians(tlatx)));
            double tscx = Math.cos(Math.toRadians(tlatx)) * (tcurvature + ta);
            double tstx = Math.sin(Math.toRadians(tlatx)) * (tcurvature * 0.9966471868221031 * 0.9966471868221031 + ta);

            //cartesian of the satellite
            tty = 42164.57 * Math.cos(Math.toRadians(lat));
            double ry = lon - ll;
            tdy = tty * Math.sin(Math.toRadians(ry));
            trx = 42164.57 * Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(ry));
            tty = 42164.57 * Math.sin(Math.toRadians(lat));

            // deltas
            tdx = trx - tscx;
            double tdz = tty - tstx;

            //calculations
            tlx = -tdx * Math.sin(Math.toRadians(tl)) + tdz * Math.cos(Math.toRadians(tl));
            tly = tdy;
            tlz = tdx * Math.cos(Math.toRadians(tl)) + tdz * Math.sin(Math.toRadians(tl));

            double twz = Math.sqrt(tly * tly + tlx * tlx);
            retval = Math.toDegrees(Math.atan2(tlz, twz));

            // Positive correction: a quartic in |elev + 0.589| up to 10.2°, above that
            // 0.01617·cot(|elev|); elev 0 gives about 0.492, elev 30 gives 1.732 × 0.01617 ≈
            // 0.028.
            double fabsElev = Math.abs(0.589 + retval);
            double fixup = Math.abs(8.2622101e-05 * fabsElev * fabsElev * fabsElev * fabsElev
                    + (-0.00251874 * fabsElev * fabsElev * fabsElev
                    + (0.029906946 * fabsElev * fabsElev + (-0.17941557 * fabsElev + 0.58804392))));
            if (retval > 10.2) {
                fixup = Math.cos(Math.toRadians(Math.abs(retval))) / Math.sin(Math.toRadians(Math.abs(retval))) * 0.01617;
            }
            retval = retval + fixup;

            // An up component more than 3000 km below the horizon plane yields the sentinel −100
            // instead of an angle.
            if (tlz < -3000.0) {
                retval = -100.0;
            }
        } else {

            // Smallest gap across the ±180 seam: longitude 170 and lon −170 give 340, |340 − 360|
            // = 20 and |−340 − 360| = 700, so rzyv = 20. This branch reads only lon, placing the
            // satellite on the equator.
            double rzyv = Math.min(Math.abs((longitude - lon)  - 360.0), Math.abs((lon - longitude)  - 360.0));
            rzyv = Math.min(Math.abs(longitude - lon), rzyv);
            {
                double tp = altitude / 1000.0 + 6378.137;
                double tw2 = 42164.57;
                double cosLon = Math.cos(rzyv * degToRad);
                double sinLon = Math.sin(rzyv * degToRad);
                double sinLat = Math.sin(latitude * degToRad);
                double ttx = Math.cos(latitude * degToRad) * cosLon - tp / tw2;
                double half = Math.sqrt(cosLon * cosLon * sinLat * sinLat + sinLon * sinLon);
                // Traced: site at 45° N, same longitude, altitude 0: ttx = 0.70711 − 0.15127 =
                // 0.55584, half = 0.70711, atan(0.78608) ≈ 38.2°. Directly under the satellite at
                // the equator half is 0 and the result is 90.
                retval = Math.atan(ttx / half) * radToDeg;
            }
        }

        return retval;
    }

    /**
     * NaN and infinities become 0; at most two 360° shifts each way, so inputs within (−900, 900)
     * land in [−180, 180]; e.g. 540 → 180, 190 → −170.
     */
    public static double normalizeAngle(double angle) {
        if (Double.isNaN(angle) || Double.isInfinite(angle)) angle = 0.0;
        if (angle > 180.0) {
            angle -= 360.0;
            if (angle > 180.0) angle -= 360.0;
        } else if (angle < -180.0) {
            angle += 360.0;
            if (angle < -180.0) angle += 360.0;
        }
        return angle;
    }

    /**
     * Initial great-circle course clockwise from north via atan2 of east and north terms; from
     * 0°,0° to 0°,10° x = sin 10°, y = 0, giving 90.
     */
    public final double heading(double lat, double lon) {

        double delLon = Math.toRadians(lon - longitude); // In rads
        double x = Math.cos(Math.toRadians(lat)) * Math.sin(delLon);
        double y = (Math.cos(Math.toRadians(latitude)) * Math.sin(Math.toRadians(lat))
                - Math.sin(Math.toRadians(latitude)) * Math.cos(Math.toRadians(lat)) * Math.cos(delLon));
        double ayz = Math.toDegrees(Math.atan2(x, y));
        if (ayz > 180.0) ayz -= 360.0;

        return ayz;
    }

    // Angle in degrees from the longitude difference and the site latitude
    public final double angleFromPole(double lon) {

        // 0.0174532925… and 57.2957795… are π/180 and 180/π. Latitude 45 with a 10° gap gives
        // −atan(0.17365/1) ≈ −9.85; at latitude 0 tan is 0, giving ∓90, or NaN when the sine is
        // also 0.
        double ry = (lon - longitude);
        ry = normalizeAngle(ry);
        double x = Math.sin(ry * 0.017453292519943295);
        double y = Math.tan(latitude * 0.017453292519943295);
        return -Math.atan(x / y) * 57.29577951308232;
    }
}
