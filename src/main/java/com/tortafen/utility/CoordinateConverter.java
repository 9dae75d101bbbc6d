/*
 * Converts Taiwan-style grid input to WGS84-style longitude and latitude in microdegrees. Both
 * public entry points, a grid coordinate pair or a lettered map code, become an easting and
 * northing on a transverse Mercator grid (central meridian 121 degrees, scale 0.9999, 250000 false
 * easting). tmToGeodetic turns that into GRS67 degrees, and grs67ToGrs80 then shifts the datum
 * through cartesian space. All ellipsoid and shift parameters are shared static fields read by
 * these methods.
 */
package com.tortafen.utility;

import com.tortafen.jni.Coordinate;

public class CoordinateConverter {
    static double cos67_5Deg = 0.3826834323650898;
    static double pi = 3.141592653589793;
    static double halfPi = 1.5707963267948966;
    static double degToRad = 0.017453292519943295;
    static double radToDeg = 57.29577951308232;
    static double bowringFactor = 1.0026;
    // GRS67 ellipsoid
    static double grs67SemiMajor = 6378160.0;
    static double grs67SemiMinor = 6356774.7192;
    static double grs67EccSq = 0.00669454185458;
    static double grs67SecondEccSq = 0.00673966079586;
    // Datum shift parameters
    static double shiftX = -752.32;
    static double shiftY = -361.32;
    static double shiftZ = -180.51;
    static double rotX = -1.17E-6;
    static double rotY = 0.00000184;
    static double rotZ = 9.8E-7;
    static double scale = 0.00002329;
    // GRS80 ellipsoid
    static double grs80SemiMajor = 6378137.0;
    static double grs80SemiMinor = 6356752.3141;
    static double grs80EccSq = 0.0066943800229;
    static double grs80SecondEccSq = 0.00673949677556;
    static double scaleFactor = 0.9999;
    static double secondaryScaleFactor = 0.9999;
    // WGS84 ellipsoid
    static double wgs84SemiMajor = 6378137.0;
    static double wgs84SemiMinor = 6356752.31424518;

    // Meridian arc length from the equator to the given latitude (radians)
    static double meridianArc(double latitude, double semiMajor, double eccSq) {
        double result = 0.0;
        // With a zero latitude every term is zero anyway. The early return also covers the origin
        // latitude of 0 used by both callers.
        if(latitude == result) {
            return result;
        }

        result = semiMajor * ((1.0 - eccSq / 4.0 - 3.0 * eccSq * eccSq / 64.0 - 5.0 * eccSq * eccSq * eccSq / 256.0) * latitude - (3.0 * eccSq / 8.0 + 3.0 * eccSq * eccSq / 32.0 + 45.0 * eccSq * eccSq * eccSq / 1024.0) * Math.sin(2.0 * latitude) + (15.0 * eccSq * eccSq / 256.0 + 45.0 * eccSq * eccSq * eccSq / 1024.0) * Math.sin(4.0 * latitude) - 35.0 * eccSq * eccSq * eccSq / 3072.0 * Math.sin(6.0 * latitude));
        return result;
    }

    // Inverse transverse Mercator projection; returns longitude and latitude in degrees
    static GeoPoint tmToGeodetic(double semiMajor, double eccSq, double secondEccSq, double originLat, double centralMeridian, double scaleFactor, double easting, double northing) {
        double centralMeridianRad = centralMeridian * degToRad;
        double arc = CoordinateConverter.meridianArc(degToRad * originLat, semiMajor, eccSq) + northing / scaleFactor;
        double oneMinusEccSq = 1.0 - eccSq;
        // e1 is (1 - sqrt(1-e²)) / (1 + sqrt(1-e²)). It drives the footpoint-latitude series
        // below.
        double e1 = (1.0 - Math.sqrt(oneMinusEccSq)) / (Math.sqrt(oneMinusEccSq) + 1.0);
        double mu = arc / ((1.0 - eccSq / 4.0 - eccSq * 3.0 * eccSq / 64.0 - eccSq * 5.0 * eccSq * eccSq / 256.0) * semiMajor);
        double footLat = mu + (e1 * 3.0 / 2.0 - Math.pow(e1, 3.0) * 27.0 / 32.0) * Math.sin(mu * 2.0) + (21.0 * e1 * e1 / 16.0 - Math.pow(e1, 4.0) * 55.0 / 32.0) * Math.sin(mu * 4.0) + Math.pow(e1, 3.0) * 151.0 / 96.0 * Math.sin(mu * 6.0) + Math.pow(e1, 4.0) * 1097.0 / 512.0 * Math.sin(mu * 8.0);
        double cosTerm = Math.pow(Math.cos(footLat), 2.0) * secondEccSq;
        double tanSq = Math.pow(Math.tan(footLat), 2.0);
        double radiusN = semiMajor / Math.sqrt(1.0 - Math.pow(Math.sin(footLat), 2.0) * eccSq);
        double radiusM = semiMajor * oneMinusEccSq / Math.pow(1.0 - eccSq * Math.pow(Math.sin(footLat), 2.0), 1.5);
        // This is the normalised easting. Powers up to its sixth are used, so accuracy falls off
        // far from the central meridian.
        double ratio = easting / (radiusN * scaleFactor);
        double lngTerm = ratio - (tanSq * 2.0 + 1.0 + cosTerm) * Math.pow(ratio, 3.0) / 6.0;
        double cosTermSq3 = cosTerm * 3.0 * cosTerm;

        double lng = (centralMeridianRad + (lngTerm + (5.0 - cosTerm * 2.0 + 28.0 * tanSq - cosTermSq3 + 8.0 * secondEccSq + tanSq * 24.0 * tanSq) * Math.pow(ratio, 5.0) / 120.0) / Math.cos(footLat)) * radToDeg;
        double lat = (footLat - radiusN * Math.tan(footLat) / radiusM * (ratio * ratio / 2.0 - (3.0 * tanSq + 5.0 + 10.0 * cosTerm - cosTerm * 4.0 * cosTerm - 9.0 * secondEccSq) * Math.pow(ratio, 4.0) / 24.0 + (90.0 * tanSq + 61.0 + cosTerm * 298.0 + 45.0 * tanSq * tanSq - 252.0 * secondEccSq - cosTermSq3) * Math.pow(ratio, 6.0) / 720.0)) * radToDeg;

        GeoPoint point = new GeoPoint(lng, lat);
        return point;
    }

    // Datum shift from GRS67 geodetic coordinates through cartesian coordinates to GRS80
    static GeoPoint grs67ToGrs80(double lng, double lat, double height) {
        double lngRad = degToRad * lng;
        double latRad = lat * degToRad;
        double scaledHeight = height * degToRad;
        // A latitude that overshoots ±90 degrees by less than 0.1 percent is snapped to the pole.
        // This keeps small rounding errors from producing a point past the pole.
        if(latRad < -halfPi && latRad > halfPi * -1.001) {
            latRad = -halfPi;
        }
        else if(latRad > halfPi && latRad < halfPi * 1.001) {
            latRad = halfPi;
        }
        else if(latRad < -halfPi || latRad > halfPi) {
            new GeoPoint(lng, lat, height);
        }

        // Only longitudes above 180 degrees are wrapped, by subtracting 360. Values below -180
        // pass through unchanged.
        if(lngRad > pi) {
            lngRad -= pi * 2.0;
        }

        double sinLat = Math.sin(latRad);
        double cosLat = Math.cos(latRad);
        double radiusN = grs67SemiMajor / Math.sqrt(1.0 - grs67EccSq * sinLat * sinLat);
        double horizontal = (radiusN + scaledHeight) * cosLat;
        double cartX = Math.cos(lngRad) * horizontal;
        double cartY = horizontal * Math.sin(lngRad);
        double cartZ = (radiusN * (1.0 - grs67EccSq) + scaledHeight) * sinLat;
        // The rotation matrix is linearised (rotations in radians, of order 1e-6), and the result
        // is scaled by 1 + scale.
        double shiftedX = shiftX + (1.0 + scale) * (cartX + rotZ * cartY - rotY * cartZ);
        double shiftedY = shiftY + (1.0 + scale) * (-rotZ * cartX + cartY + rotX * cartZ);
        double shiftedZ = shiftZ + (1.0 + scale) * (rotY * cartX - rotX * cartY + cartZ);

        double outLng;
        double onAxis;
        // atan2 handles every quadrant whenever X is nonzero. The branches below cover X == 0: the
        // longitude is +90 or -90 degrees, or, when Y is also zero, the point lies on the polar
        // axis.
        if(shiftedX != 0.0) {
            outLng = Math.atan2(shiftedY, shiftedX);
            onAxis = 0.0;
        }
        else if(shiftedY > 0.0) {
            outLng = halfPi;
            onAxis = 0.0;
        }
        else if(!(shiftedY < 0.0)) {
            if(shiftedZ > 0.0) {
                latRad = halfPi;
            }
            else if(shiftedZ < 0.0) {
                latRad = -halfPi;
            }
            else {
                latRad = halfPi;
                double poleLng = radToDeg * 0.0;
                double poleLat = latRad * radToDeg;
                double poleHeight = -grs80SemiMinor;
                new GeoPoint(poleLng, poleLat, poleHeight);
            }

            // onAxis marks the polar-axis case, so the final latitude comes from latRad set here
            // rather than from sinPhi/cosPhi.
            onAxis = 1.0;
            outLng = 0.0;
        }
        else {
            outLng = -halfPi;
            onAxis = 0.0;
        }

        double distSq = shiftedX * shiftedX + shiftedY * shiftedY;
        double dist = Math.sqrt(distSq);
        // Scaling Z by bowringFactor gives the auxiliary angle beta that seeds the single Bowring
        // iteration for latitude.
        double adjustedZ = bowringFactor * shiftedZ;
        double hyp = Math.sqrt(adjustedZ * adjustedZ + distSq);
        double sinBeta = adjustedZ / hyp;
        double cosBeta = dist / hyp;
        double numerator = shiftedZ + grs80SemiMinor * grs80SecondEccSq * sinBeta * sinBeta * sinBeta;
        double denominator = dist - grs80SemiMajor * grs80EccSq * cosBeta * cosBeta * cosBeta;
        double hypPhi = Math.sqrt(numerator * numerator + denominator * denominator);
        double sinPhi = numerator / hypPhi;
        double cosPhi = denominator / hypPhi;
        double radiusN80 = grs80SemiMajor / Math.sqrt(1.0 - grs80EccSq * sinPhi * sinPhi);
        // Near the equator the height is taken from the horizontal distance divided by cos(phi).
        // When |cos(phi)| is under cos(67.5°), Z divided by sin(phi) is used instead, so neither
        // formula divides by a value near zero.
        double outHeight = cosPhi >= cos67_5Deg ? dist / cosPhi - radiusN80 : cosPhi <= -cos67_5Deg ? dist / -cosPhi - radiusN80 : shiftedZ / sinPhi + radiusN80 * (grs80EccSq - 1.0);
        // atan of sinPhi/cosPhi stays within ±90 degrees, which is the valid latitude range.
        double outLat = onAxis == 0.0 ? Math.atan(sinPhi / cosPhi) : latRad;

        GeoPoint point = new GeoPoint(outLng * radToDeg, outLat * radToDeg, outHeight);
        return point;
    }

    // Decodes a map grid code: a zone letter, four block digits, two letters and two or four digits
    static GeoPoint decodeMapCode(char[] code) {
        for(int index = 0; index < code.length; ++index) {
            if(index != 0) {
                switch(index) {
                    case 5:
                    case 6:
                        break;
                    default:
                        if(code[index] >= '0' && code[index] <= '9') {
                            continue;
                        }

                        return null;
                }
            }

            if(code[index] < 'A' || code[index] > 'Z') {
                return null;
            }
        }

        String text = String.valueOf(code);
        char[] zone = {'\0'};
        zone[0] = code[0];
        text.substring(1, 3).toCharArray();
        text.substring(3, 5).toCharArray();
        int colBlock = Integer.parseInt(text.substring(1, 3));
        int rowBlock = Integer.parseInt(text.substring(3, 5));
        int colLetter = code[5] - 65;
        int rowLetter = code[6] - 65;
        // Letters past 'H' would step beyond the eight 100-unit cells of a 800-unit block, so they
        // are rejected.
        if(colLetter > 7 || rowLetter > 7) {
            return null;
        }

        int colDigit = Integer.parseInt(String.valueOf(code[7]));
        int rowDigit = Integer.parseInt(String.valueOf(code[8]));
        int colFine;
        int rowFine;
        // Codes of length 9 or 10 use 0 for both fine digits, so a tenth character is checked but
        // otherwise ignored.
        if(code.length < 11) {
            rowFine = 0;
            colFine = 0;
        }
        else {
            colFine = Integer.parseInt(String.valueOf(code[9]));
            rowFine = Integer.parseInt(String.valueOf(code[10]));
        }

        int baseEasting;
        switch(zone[0]) {
            case 'A':
            case 'D':
            case 'G':
            case 'K':
            case 'N':
            case 'Q':
            case 'T':
            case 'V':
                baseEasting = 170000;
                break;
            case 'B':
            case 'E':
            case 'H':
            case 'L':
            case 'O':
            case 'R':
            case 'U':
            case 'W':
                baseEasting = 250000;
                break;
            case 'C':
            case 'F':
                baseEasting = 330000;
                break;
            case 'J':
            case 'M':
            case 'P':
                baseEasting = 90000;
                break;
            // Zone letters not listed here (for example 'I', 'S', 'X') keep a base of 0 on both
            // axes.
            default:
                baseEasting = 0;
                break;
        }

        int baseNorthing = 0;
        switch(zone[0]) {
            case 'A':
            case 'B':
            case 'C':
                baseNorthing = 2750000;
                break;
            case 'D':
            case 'E':
            case 'F':
                baseNorthing = 2700000;
                break;
            case 'G':
            case 'H':
                baseNorthing = 2650000;
                break;
            case 'J':
            case 'K':
            case 'L':
                baseNorthing = 2600000;
                break;
            case 'M':
            case 'N':
            case 'O':
                baseNorthing = 2550000;
                break;
            case 'P':
            case 'Q':
            case 'R':
                baseNorthing = 2500000;
                break;
            case 'T':
            case 'U':
                baseNorthing = 2450000;
                break;
            case 'V':
            case 'W':
                baseNorthing = 2400000;
                break;
            default:
                break;
        }

        // Example: "A0102CD34" gives a northing of 2750000 + 2·500 + 3·100 + 4·10 = 2751340. Its
        // easting is 170000 + 800 + 200 + 30 - 250000 = -78970, which is already relative to the
        // central meridian.
        double northing = baseNorthing + rowBlock * 500 + rowLetter * 100 + rowDigit * 10 + rowFine;
        double easting = baseEasting + colBlock * 800 + colLetter * 100 + colDigit * 10 + colFine - 250000.0;
        GeoPoint point = CoordinateConverter.tmToGeodetic(grs67SemiMajor, grs67EccSq, grs67SecondEccSq, 0.0, 121.0, scaleFactor, easting, northing);
        return CoordinateConverter.grs67ToGrs80(point.lng, point.lat, 0.0);
    }

    /**
     * Lengths outside 9 to 11 return null before decoding, and decodeMapCode relies on that range
     * for its fixed indices. Degrees are multiplied by 1e6 and truncated toward zero, so 121.5
     * becomes 121500000.
     */
    static Coordinate fromMapCodeString(String code) {
        int len = code.length();
        if(len >= 9 && len <= 11) {
            GeoPoint point = CoordinateConverter.decodeMapCode(code.toCharArray());
            return point == null ? null : new Coordinate(((int) (point.lng * 1E06)), ((int) (point.lat * 1E06)));
        }

        return null;
    }

    static Coordinate fromTmCoordinate(int x, int y) {
        // x is taken as a grid easting with the 250000 false easting still included; y is used
        // directly as the northing.
        GeoPoint point = CoordinateConverter.tmToGeodetic(grs67SemiMajor, grs67EccSq, grs67SecondEccSq, 0.0, 121.0, scaleFactor, x - 250000, y);
        GeoPoint converted = CoordinateConverter.grs67ToGrs80(point.lng, point.lat, 0.0);
        return new Coordinate(((int) (converted.lng * 1E06)), ((int) (converted.lat * 1E06)));
    }

    /**
     * Holds longitude and latitude in degrees. Height is 0.0 unless the three-argument constructor
     * sets it.
     */
    static class GeoPoint {
        double lng;
        double lat;
        double height;

        public GeoPoint(double lng, double lat) {
            this.lng = lng;
            this.lat = lat;
        }

        public GeoPoint(double lng, double lat, double height) {
            this.lng = lng;
            this.lat = lat;
            this.height = height;
        }
    }
}
