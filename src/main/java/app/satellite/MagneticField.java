/*
 * Evaluates a spherical-harmonic geomagnetic model up to degree 12 for one location and time,
 * entirely inside the constructor, and keeps the horizontal north and east components in final
 * fields. Main coefficients are moved linearly by their yearly rates for the time elapsed since
 * the epoch. Schmidt factors are built once in a static block, and the nested Legendre class
 * supplies the associated functions and their angle derivatives at the geocentric colatitude.
 * Geodetic input is first converted to geocentric latitude and radius, and the sums are rotated
 * back to the geodetic horizon at the end. A new instance is needed for each position or time.
 */
package app.satellite;

import java.util.GregorianCalendar;

/**
 * Computes the geomagnetic field components for a location and a time
 * from spherical harmonic coefficients.
 */
public final class MagneticField {

    /**
     * Indexed [degree][order]; row n holds n + 1 values, row 0 is a placeholder, and the 13 rows
     * also set how many Schmidt rows the static block builds.
     */
    public static final float[][] mainGCoeffs = {
            {0.0f},

            {-29404.5f, -1450.7f},

            {-2500.0f, 2982.0f, 1676.8f},

            {1363.9f, -2381.0f, 1236.2f, 525.7f},

            {903.1f, 809.4f, 86.2f, -309.4f, 47.9f},

            {-234.4f, 363.1f, 187.8f, -140.7f, -151.2f, 13.7f},

            {65.9f, 65.6f, 73.0f, -121.5f, -36.2f, 13.5f, -64.7f},

            {80.6f, -76.8f, -8.3f, 56.5f, 15.8f, 6.4f, -7.2f, 9.8f},

            {23.6f, 9.8f, -17.5f, -0.4f, -21.1f, 15.3f, 13.7f, -16.5f, -0.3f},

            {5.0f, 8.2f, 2.9f, -1.4f, -1.1f, -13.3f, 1.1f, 8.9f, -9.3f, -11.9f},

            {-1.9f, -6.2f, -0.1f, 1.7f, -0.9f, 0.6f, -0.9f, 1.9f, 1.4f, -2.4f, -3.9f},

            {3.0f, -1.4f, -2.5f, 2.4f, -0.9f, 0.3f, -0.7f, -0.1f, 1.4f, -0.6f, 0.2f, 3.1f},

            {-2.0f, -0.1f, 0.5f, 1.3f, -1.2f, 0.7f, 0.3f, 0.5f, -0.2f, -0.5f, 0.1f, -1.1f, -0.3f},
    };

    /**
     * Same shape as the G table; the order-0 column multiplies sinmL[0], which is 0.
     */
    public static final float[][] mainHCoeffs = {
            {0.0f},

            {0.0f, 4652.9f},

            {0.0f, -2991.6f, -734.8f},

            {0.0f, -82.2f, 241.8f, -542.9f},

            {0.0f, 282.0f, -158.4f, 199.8f, -350.1f},

            {0.0f, 47.7f, 208.4f, -121.3f, 32.2f, 99.1f},

            {0.0f, -19.1f, 25.0f, 52.7f, -64.4f, 9.0f, 68.1f},

            {0.0f, -51.4f, -16.8f, 2.3f, 23.5f, -2.2f, -27.2f, -1.9f},

            {0.0f, 8.4f, -15.3f, 12.8f, -11.8f, 14.9f, 3.6f, -6.9f, 2.8f},

            {0.0f, -23.3f, 11.1f, 9.8f, -5.1f, -6.2f, 7.8f, 0.4f, -1.5f, 9.7f},

            {0.0f, 3.4f, -0.2f, 3.5f, 4.8f, -8.6f, -0.1f, -4.2f, -3.4f, -0.1f, -8.8f},

            {0.0f, 0.0f, 2.6f, -0.5f, -0.4f, 0.6f, -0.2f, -1.7f, -1.6f, -3.0f, -2.0f, -2.6f},

            {0.0f, -1.2f, 0.5f, 1.3f, -1.8f, 0.1f, 0.7f, -0.1f, 0.6f, 0.2f, -0.9f, 0.0f, 0.5f},
    };

    /**
     * Yearly rates, same shape as the main tables; each is scaled by elapsed years and added to
     * its main value.
     */
    public static final float[][] secularGCoeffs = {
            {0.0f},

            {6.7f, 7.7f},

            {-11.5f, -7.1f, -2.2f},

            {2.8f, -6.2f, 3.4f, -12.2f},

            {-1.1f, -1.6f, -6.0f, 5.4f, -5.5f},

            {-0.3f, 0.6f, -0.7f, 0.1f, 1.2f, 1.0f},

            {-0.6f, -0.4f, 0.5f, 1.4f, -1.4f, 0.0f, 0.8f},

            {-0.1f, -0.3f, -0.1f, 0.7f, 0.2f, -0.5f, -0.8f, 1.0f},

            {-0.1f, 0.1f, -0.1f, 0.5f, -0.1f, 0.4f, 0.5f, 0.0f, 0.4f},

            {-0.1f, -0.2f, 0.0f, 0.4f, -0.3f, 0.0f, 0.3f, 0.0f, 0.0f, -0.4f},

            {0.0f, 0.0f, 0.0f, 0.2f, -0.1f, -0.2f, 0.0f, -0.1f, -0.2f, -0.1f, 0.0f},

            {0.0f, -0.1f, 0.0f, 0.0f, 0.0f, -0.1f, 0.0f, 0.0f, -0.1f, -0.1f, -0.1f, -0.1f},

            {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -0.1f},
    };

    public static final float[][] secularHCoeffs = {
            {0.0f},

            {0.0f, -25.1f},

            {0.0f, -30.2f, -23.9f},

            {0.0f, 5.7f, -1.0f, 1.1f},

            {0.0f, 0.2f, 6.9f, 3.7f, -5.6f},

            {0.0f, 0.1f, 2.5f, -0.9f, 3.0f, 0.5f},

            {0.0f, 0.1f, -1.8f, -1.4f, 0.9f, 0.1f, 1.0f},

            {0.0f, 0.5f, 0.6f, -0.7f, -0.2f, -1.2f, 0.2f, 0.3f},

            {0.0f, -0.3f, 0.7f, -0.2f, 0.5f, -0.3f, -0.5f, 0.4f, 0.1f},

            {0.0f, -0.3f, 0.2f, -0.4f, 0.4f, 0.1f, 0.0f, -0.2f, 0.5f, 0.2f},

            {0.0f, 0.0f, 0.1f, -0.3f, 0.1f, -0.2f, 0.1f, 0.0f, -0.1f, 0.2f, 0.0f},

            {0.0f, 0.0f, 0.1f, 0.0f, 0.2f, 0.0f, 0.0f, 0.1f, 0.0f, -0.1f, 0.0f, 0.0f},

            {0.0f, 0.0f, 0.0f, -0.1f, 0.1f, 0.0f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f, 0.0f, -0.1f},
    };

    /**
     * Built in the default time zone; times before it give negative elapsed years and extrapolate
     * backwards.
     */
    public static final long epochMillis =
            new GregorianCalendar(2020, 1, 1).getTimeInMillis();

    /**
     * Indexed like the coefficient tables and multiplied into every term of the sums.
     */
    public static final float[][] schmidtFactors;

    static {
        int maxDegree = mainGCoeffs.length;
        schmidtFactors = new float[maxDegree + 1][];
        schmidtFactors[0] = new float[]{1.0f};
        for (int degree = 1; degree <= maxDegree; ++degree) {
            float[] array = new float[degree + 1];
            schmidtFactors[degree] = array;
            // Row n starts at the previous start times (2n − 1)/n, then each order m multiplies by
            // sqrt((n − m + 1)·f/(n + m)); degree 2 gives 1.5, 1.5·sqrt(4/3) ≈ 1.732, then
            // 1.732·sqrt(1/4) ≈ 0.866.
            array[0] = schmidtFactors[degree - 1][0] * (float) (2 * degree - 1) / (float) degree;
            for (int order = 1; order <= degree; ++order) {
                // f = 2 only at order 1, the extra factor separating the m = 0 terms from the
                // rest.
                int factor = (order == 1) ? 2 : 1;
                schmidtFactors[degree][order] = schmidtFactors[degree][order - 1] * (float) Math.sqrt((float) ((degree - order + 1) * factor) / (float) (degree + order));
            }
        }
    }

    // WGS84 parameters, length in km.
    private static final float b2 = 4.04083E07f;
    private static final float a2 = 4.0680636E07f;
    /**
     * Reference radius; re/radius is raised to a power that grows with degree.
     */
    private static final float re = 6371.2f;
    /**
     * a4 and b4 are the squares of a2 and b2.
     */
    private static final float a4 = 1.6549141E15f;
    private static final float b4 = 1.6328307E15f;

    public final float northField;
    public final float eastField;

    /**
     * Intermediate geocentric position written by the constructor and left readable.
     */
    public float geocentricLatitude;
    public float longitudeRad;
    public float radius;

    /**
     * Computes the field for a location and a time.
     *
     * @param latitude   degrees
     * @param longitude  degrees
     * @param altitude   meters
     * @param timeMillis milliseconds
     */
    public MagneticField(float latitude, float longitude, float altitude, long timeMillis) {

        // Clamping keeps cosPhig and the geocentric cosine away from 0, since both are divided by
        // later.
        latitude = Math.min(89.99999f, Math.max(-89.99999f, latitude));
        // Altitude becomes km to match the squared axes in a2 and b2.
        altitude /= 1000f;

        float cosPhig;
        float sinPhig;
        {
            double phig = Math.toRadians(latitude);
            cosPhig = (float) Math.cos(phig);
            sinPhig = (float) Math.sin(phig);
        }

        // rc is a²cos²φ + b²sin²φ; its root d scales the height term T.
        float rc = b2 * sinPhig * sinPhig + a2 * cosPhig * cosPhig;
        float d = (float) Math.sqrt(rc);
        float H = altitude;
        float T = d * H;

        // At height 0 this reduces to atan((b2/a2)·tan φ), so its magnitude never exceeds the
        // geodetic latitude's.
        geocentricLatitude = (float) Math.atan((b2 + T) * (sinPhig / cosPhig) / (T + a2));
        longitudeRad = (float) Math.toRadians(longitude);
        // Distance from Earth's centre in km: the ellipsoid surface radius combined with the
        // height.
        radius = (float) Math.sqrt((b4 * sinPhig * sinPhig + a4 * cosPhig * cosPhig) / rc + (H * 2.0f * d + H * H));
        float theta = (float) ((Math.PI / 2.0) - geocentricLatitude);
        Legendre legendre = new Legendre(theta);
        int maxD = 13; // max degree + 1
        // Each entry i becomes (re/radius)^i; degree n reads index n + 2, hence the two extra
        // slots.
        float[] P_mn_sinphi = new float[maxD + 2];
        P_mn_sinphi[0] = 1f;
        float temp = re / radius;
        P_mn_sinphi[1] = temp;
        for (int i = 2; i < maxD + 2; ++i) P_mn_sinphi[i] = P_mn_sinphi[i - 1] * P_mn_sinphi[1];

        float field_X = 0;
        float field_Y = 0;
        float field_Z = 0;

        float[] sinmL = new float[maxD];
        float[] cosmL = new float[maxD];
        sinmL[0] = 0.0f;
        cosmL[0] = 1.0f;
        sinmL[1] = (float) Math.sin(longitudeRad);
        cosmL[1] = (float) Math.cos(longitudeRad);
        // Angle addition with m split into kll + rll, both already computed; e.g. m = 5 uses kll =
        // 3, rll = 2.
        for (int m = 2; m < maxD; ++m) {
            int rll = m >> 1;
            int kll = m - rll;
            sinmL[m] = sinmL[kll] * cosmL[rll] + cosmL[kll] * sinmL[rll];
            cosmL[m] = cosmL[kll] * cosmL[rll] - sinmL[kll] * sinmL[rll];
        }
        // Secant of geocentric latitude for the east sum; finite because of the latitude clamp.
        float cosLl = 1.0f / (float) Math.cos(geocentricLatitude);
        long timeYears = timeMillis - epochMillis;
        // Elapsed time in 365-day years of 31536000000 ms.
        float timeCorrection = (float) timeYears / 31536000000f;
        for (int degree = 1; degree < maxD; ++degree) {
            for (int order = 0; order <= degree; ++order) {
                // E.g. 1.5 years after the epoch G[1][0] = −29404.5 + 6.7 × 1.5 = −29394.45.
                float curG = mainGCoeffs[degree][order] + secularGCoeffs[degree][order] * timeCorrection;
                float curH = mainHCoeffs[degree][order] + secularHCoeffs[degree][order] * timeCorrection;
                float power = P_mn_sinphi[degree + 2];
                float part = curG * cosmL[order] + curH * sinmL[order];
                // field_X, northward, uses the angle derivative dpValues; field_Y uses order ×
                // pValues, so order 0 adds nothing to it; field_Z uses (degree + 1) × pValues with
                // opposite sign.
                field_X += part * power
                        * legendre.dpValues[degree][order]
                        * schmidtFactors[degree][order];
                field_Y += (curG * sinmL[order] - curH * cosmL[order]) * (order * power)
                        * legendre.pValues[degree][order]
                        * schmidtFactors[degree][order] * cosLl;
                field_Z -= (degree + 1) * power * part
                        * legendre.pValues[degree][order]
                        * schmidtFactors[degree][order];
            }
        }
        // phi is the geodetic minus geocentric latitude; rotating X and Z by it gives north on the
        // geodetic horizon, while east needs no rotation.
        double phi = Math.toRadians(latitude) - geocentricLatitude;
        northField = (float) (Math.sin(phi) * field_Z + Math.cos(phi) * field_X);
        eastField = field_Y;
        Math.sin(phi);
        Math.cos(phi);
    }

    /**
     * Gauss-normalized associated Legendre functions pValues[n][m] and their angle derivatives
     * dpValues, rows 0 to 12, built by recurrence.
     */
    public static final class Legendre {

        public final float[][] pValues;
        public final float[][] dpValues;

        /**
         * phi receives the colatitude, so cosPhi is the sine of geocentric latitude.
         */
        public Legendre(float phi) {
            float cosPhi = (float) Math.cos(phi);
            float sinPhi = (float) Math.sin(phi);
            int maxDegree = 12;
            pValues = new float[maxDegree + 1][];
            dpValues = new float[maxDegree + 1][];
            pValues[0] = new float[]{1.0f};
            dpValues[0] = new float[]{0.0f};
            for (int degree = 1; degree <= maxDegree; ++degree) {
                pValues[degree] = new float[degree + 1];
                dpValues[degree] = new float[degree + 1];
                for (int order = 0; order <= degree; ++order) {
                    // The branches keep indexes in range: the diagonal reads row n − 1 at m − 1,
                    // while degree 1 and the sub-diagonal read only row n − 1, since row n − 2 has
                    // no entry m = n − 1.
                    if (degree == order) {
                        pValues[degree][order] = sinPhi * pValues[degree - 1][order - 1];
                        dpValues[degree][order] = sinPhi * dpValues[degree - 1][order - 1]
                                + cosPhi * pValues[degree - 1][order - 1];
                    } else if (degree == 1 || order == degree - 1) {
                        pValues[degree][order] = cosPhi * pValues[degree - 1][order];
                        dpValues[degree][order] = cosPhi * dpValues[degree - 1][order]
                                - sinPhi * pValues[degree - 1][order];
                    } else {
                        // E.g. n = 2, m = 0 gives k = 1/3, so pValues[2][0] = cos² − 1/3, which
                        // the Schmidt factor 1.5 turns into 1.5cos² − 0.5.
                        float k = (float) ((degree - 1) * (degree - 1) - order * order) /
                                (float) ((2 * degree - 1) * (2 * degree - 3));
                        pValues[degree][order] = cosPhi * pValues[degree - 1][order] - k * pValues[degree - 2][order];
                        dpValues[degree][order] = cosPhi * dpValues[degree - 1][order] - sinPhi * pValues[degree - 1][order] - k * dpValues[degree - 2][order];
                    }
                }
            }
        }
    }
}
