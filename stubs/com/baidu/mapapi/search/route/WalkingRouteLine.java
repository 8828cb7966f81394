// Stand-in for the Baidu map SDK class WalkingRouteLine: one walking route, with its length in
// metres and walking time in seconds.
package com.baidu.mapapi.search.route;

public class WalkingRouteLine {

    private final int distance;
    private final int duration;

    WalkingRouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    /** Metres. */
    public int getDistance() {
        return distance;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }
}
