/*
 * Results of device validation, each with a lower-case string form; OffersActivity reacts to
 * GPS_NOT_AVAILABLE by offering a Play services fix.
 */
package org.welnodex;

public enum DeviceValidationResult {
    GPS_NOT_AVAILABLE("gps_not_available"),
    INVALID_DEVICE_ID("invalid_device_id"),
    INVALID_ANDROID_VERSION("invalid_android_version"),
    INVALID_DEVICE("invalid_device"),
    SUCCESS("success");

    private String description;

    DeviceValidationResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
