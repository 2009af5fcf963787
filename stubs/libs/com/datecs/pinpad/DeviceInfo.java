// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.DeviceInfo: identification strings.
package com.datecs.pinpad;

public class DeviceInfo {
    private final String serial, firmware, appName, appVersion;

    public DeviceInfo(String serial, String firmware, String appName, String appVersion) {
        this.serial = serial; this.firmware = firmware; this.appName = appName; this.appVersion = appVersion;
    }

    public String getDeviceSerialNumber() { return serial; }
    public String getFirmwareName() { return firmware; }
    public String getApplicationName() { return appName; }
    public String getApplicationVersion() { return appVersion; }
}
