/*
 * Immutable carrier of one device id string, fixed at construction.
 */
package com.torvera.truck.mobile.util.event;

public class PushEvent {

    private String deviceId;

    public PushEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
