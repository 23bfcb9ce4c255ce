/*
 * JSON model with ip and country fields, of which only country is readable through a getter.
 */
package org.welnodex.model;

import com.google.gson.annotations.SerializedName;

public class GeoLocation {

    @SerializedName("ip")
    private String ip;

    @SerializedName("country")
    private String country;

    public String getCountry() {
        return country;
    }
}
