/* Stand-in for the AMap search SDK (served jar needs AMap's servers): street part of an address. */
package com.amap.api.services.geocoder;

public class StreetNumber {

    /**
     * Street only, while the SDK's street number also has a number and direction.
     */
    private final String street;

    StreetNumber(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }
}
