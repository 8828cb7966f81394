// Stand-in for the Baidu location SDK class BDLocation: one location fix (bd09ll coordinates,
// accuracy radius, direction and the city of the address), as made by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String city;

    BDLocation(double latitude, double longitude, float radius, float direction, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Heading in degrees, clockwise from north. */
    public float getDirection() {
        return direction;
    }

    /** City of the address, e.g. "北京市"; null when the option did not ask for the address. */
    public String getCity() {
        return city;
    }
}
