/*
 * Describes a device to register: id, model, manufacturer, OS, type and firmware, all strings.
 * Callers get a Builder from aServerCreateDeviceRequest, set any fields in any order, then call
 * build, which copies the six values into final fields of a new request. The getters only read
 * those fields.
 */
package com.welravel.skystore.core.model.vo.server.signin;

public class ServerCreateDeviceRequest {

    private final String deviceId;
    private final String deviceModel;
    private final String deviceManufacturer;
    private final String deviceOs;
    private final String deviceType;
    private final String deviceFirmware;


    /**
     * Copies each builder field once; a field never set on the builder stays null here, as no
     * defaults or checks apply.
     */
    private ServerCreateDeviceRequest(Builder builder) {
        deviceId = builder.deviceId;
        deviceModel = builder.deviceModel;
        deviceManufacturer = builder.deviceManufacturer;
        deviceOs = builder.deviceOs;
        deviceType = builder.deviceType;
        deviceFirmware = builder.deviceFirmware;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceFirmware() {
        return deviceFirmware;
    }

    /**
     * Mutable and reusable: each setter overwrites its value and returns the same builder for
     * chaining. Calling deviceOs twice keeps only the second value, and calling build again after
     * changes yields a separate request with the new values.
     */
    public static class Builder {
        private String deviceId;
        private String deviceModel;
        private String deviceManufacturer;
        private String deviceOs;
        private String deviceType;
        private String deviceFirmware;

        public static Builder aServerCreateDeviceRequest() {
            return new Builder();
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder deviceManufacturer(String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
            return this;
        }

        public Builder deviceOs(String deviceOs) {
            this.deviceOs = deviceOs;
            return this;
        }

        public Builder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder deviceFirmware(String deviceFirmware) {
            this.deviceFirmware = deviceFirmware;
            return this;
        }

        public ServerCreateDeviceRequest build() {
            return new ServerCreateDeviceRequest(this);
        }
    }
}
