/* Stand-in for the AMap search SDK (served jar needs AMap's servers): search error codes. */
package com.amap.api.services.core;

/**
 * Only the success code is defined here, while the SDK's exception also carries many error codes
 * and an error message.
 */
public class AMapException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int CODE_AMAP_SUCCESS = 1000;
}
