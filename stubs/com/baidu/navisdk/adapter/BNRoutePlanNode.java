// Stand-in for the Baidu navigation SDK class BNRoutePlanNode: one node of a route to navigate - its
// longitude, latitude (bd09ll degrees), name and description - kept as given.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {

    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }
}
