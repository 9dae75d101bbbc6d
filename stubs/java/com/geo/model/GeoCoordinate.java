// Stand-in for an unidentified outside geo model class (not served): a latitude/longitude pair in degrees.
package com.geo.model;

public class GeoCoordinate {
    public double lat;
    public double lon;
}
