/* Stand-in for the AMap search SDK (served jar needs AMap's servers): one drive route. */
package com.amap.api.services.route;

/**
 * Carries only length and time, while the SDK's drive path also has its steps and tolls.
 */
public class DrivePath extends Path {

    DrivePath(float distance, long duration) {
        super(distance, duration);
    }
}
