/*
 * Turns user-typed coordinate text into Coordinate objects that hold longitude and latitude as
 * integer micro-degrees (degrees × 1,000,000) plus a display name. Decimal degrees,
 * degree-minute-second fields, TWD67 easting/northing and pole identifiers each have their own
 * entry point. All but the pole lookup first strip their inputs to digits and dots with
 * extractDigits, then parse, range-check against a 118–124 longitude and 21–27 latitude band, and
 * build the result. Any parse or conversion exception is printed and turned into a null return, so
 * callers only need to test for null.
 */
package com.tortafen.utility;

import com.tortafen.jni.Coordinate;

import java.util.HashMap;

public class CoordinateParser
{

    /**
     * Maps the four input-tab keys to their positions 0 to 3; the static block below fills it
     * once.
     */
    public static HashMap<String, Integer> tabIndex = new HashMap();

    static
    {
        tabIndex.put("tab_wgs84deg", 0);
        tabIndex.put("tab_wgs84deg_min_sec", 1);
        tabIndex.put("tab_twd67", 2);
        tabIndex.put("tab_pole_id", 3);
    }

    public static Coordinate parseDecimalCoordinate(String lonText, String latText)
    {
        // Every character other than 0-9 and '.' is dropped, so "E121.5" becomes "121.5" and a
        // minus sign is lost. Both arguments must be non-null, because extractDigits walks their
        // characters.
        String lonStr = extractDigits(lonText);
        String latStr = extractDigits(latText);

        if ((lonStr == null) || (lonStr.equals("")) || (latStr == null) || (latStr.equals("")))
            return null;

        Coordinate coord = null;
        try
        {
            double lon = Double.parseDouble(lonStr.trim());
            double lat = Double.parseDouble(latStr.trim());

            // Returns null only when longitude and latitude are both outside their bands; if
            // either one falls inside, parsing goes on. For example, lon 121.5 with lat 30 is
            // kept, because 121.5 lies in 118–124.
            if (((118.0D >= lon) || (lon >= 124.0D)) && ((21.0D >= lat) || (lat >= 27.0D)))
                return null;

            // Scaling truncates toward zero, so 121.5 and 25.5 give 121500000 and 25500000. The
            // name keeps the cleaned text, here "121.5°,25.5°".
            coord = new Coordinate((int) (1000000.0D * lon), (int) (1000000.0D * lat), lonStr + "°," + latStr + "°");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return coord;
    }

    public static Coordinate parseDmsCoordinate(String lonDeg, String lonMin, String lonSec, String latDeg, String latMin, String latSec)
    {
        String lonDegStr = extractDigits(lonDeg);
        String lonMinStr = extractDigits(lonMin);
        String lonSecStr = extractDigits(lonSec);
        String latDegStr = extractDigits(latDeg);
        String latMinStr = extractDigits(latMin);
        String latSecStr = extractDigits(latSec);

        // Each of the six fields must be non-null text, and a field left empty after cleaning
        // rejects the whole input.
        if ((lonDegStr.equals("")) || (lonMinStr.equals("")) || (lonSecStr.equals("")) || (latDegStr.equals("")) || (latMinStr.equals("")) || (latSecStr.equals("")))
            return null;

        Coordinate coord = null;
        try
        {
            // Minutes count as 1/60 and seconds as 1/3600 of a degree, so 121°30'36" gives 121 +
            // 0.5 + 0.01 = 121.51.
            double lon = Double.parseDouble(lonDegStr.trim()) + Double.parseDouble(lonMinStr.trim()) / 60.0D + Double.parseDouble(lonSecStr.trim()) / 3600.0D;
            double lat = Double.parseDouble(latDegStr.trim()) + Double.parseDouble(latMinStr.trim()) / 60.0D + Double.parseDouble(latSecStr.trim()) / 3600.0D;

            if (((118.0D >= lon) || (lon >= 124.0D)) && ((21.0D >= lat) || (lat >= 27.0D)))
                return null;

            // The name rebuilds the cleaned fields with °, ' and " marks, such as
            // 121°30'36",25°0'0".
            coord = new Coordinate((int) (1000000.0D * lon), (int) (1000000.0D * lat), lonDegStr + "°" + lonMinStr + "'" + lonSecStr + "\"" + "," + latDegStr + "°" + latMinStr + "'" + latSecStr + "\"");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return coord;
    }

    public static Coordinate parseTwd67Coordinate(String easting, String northing)
    {
        String eastingStr = extractDigits(easting);
        String northingStr = extractDigits(northing);

        if ((eastingStr.equals("")) || (northingStr.equals("")))
            return null;

        Coordinate coord = null;
        try
        {
            // Each value is rounded to the nearest whole unit by adding 0.5 before truncating, so
            // "250000.6" becomes 250001. CoordinateConverter then maps the TM pair to
            // micro-degrees.
            Coordinate converted = CoordinateConverter.fromTmCoordinate((int) (0.5F + Float.parseFloat(eastingStr)), (int) (0.5F + Float.parseFloat(northingStr)));

            // A longitude above 180,000,000 or a latitude above 90,000,000 micro-degrees is beyond
            // any real position, so such conversion results are rejected.
            if ((converted.lon > 180000000) || (converted.lat > 90000000))
                return null;

            converted.name = (eastingStr + "," + northingStr);

            if (((118.0D >= converted.lon / 1000000.0D) || (converted.lon / 1000000.0D >= 124.0D))
                    && ((21.0D >= converted.lat / 1000000.0D) || (converted.lat / 1000000.0D >= 27.0D)))
                return null;

            // The returned name shows the converted position in decimal degrees, not the typed
            // easting and northing.
            coord = new Coordinate(converted.lon, converted.lat, converted.lon / 1000000.0F + "°," + converted.lat / 1000000.0F + "°");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return coord;
    }

    public static Coordinate findByPoleId(String poleIdRaw)
    {
        // Length is checked on the raw text before stripping, so 9 to 11 characters are accepted,
        // separators included.
        if ((poleIdRaw == null) || (poleIdRaw.length() < 9) || (poleIdRaw.length() > 11))
            return null;

        String poleId = extractAlphanumeric(poleIdRaw);
        // The cleaned identifier is upper-cased before lookup. A null from CoordinateConverter
        // means no match and is passed on as null.
        Coordinate coord = CoordinateConverter.fromMapCodeString(poleId.toUpperCase());

        if (coord != null)
        {
            coord.name = poleId.toUpperCase();
            return coord;
        }
        return null;
    }

    public static String extractDigits(String input)
    {
        String result = "";
        // The result is never null but may be empty when no digit or dot is present. Repeated dots
        // are kept, so "1.2.3" passes through here and then fails parsing.
        for (char c : input.toCharArray())
        {
            if (Character.toString(c).matches("[0-9.]"))
                result = result.concat(Character.toString(c));
        }
        return result;
    }

    public static String extractAlphanumeric(String input)
    {
        String result = "";
        for (char c : input.toCharArray())
        {
            // Same filter as extractDigits, but ASCII letters are kept too, so "ab-123 456"
            // becomes "ab123456".
            if (Character.toString(c).matches("[a-zA-Z0-9.]"))
                result = result.concat(Character.toString(c));
        }
        return result;
    }

    /**
     * Parameter order is lat then lon. Returns true when both values lie inside their exclusive
     * bands.
     */
    public static boolean isInTaiwanRange(double lat, double lon)
    {
        // Unlike the parsers' rejection test, this requires both values to be inside their bands.
        return ((118.0D < lon) && (lon < 124.0D)) && ((21.0D < lat) && (lat < 27.0D));
    }
}
