/*
 * Holds a private key, an application id and a device id as separate strings. Nothing checks that
 * all three are present, so a getter returns null for any field that was never set.
 */
package com.belralix.uscan.control.webclient.entity;

public class AuthenticationCredentials {

    private String privateKey, applicationId, deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
