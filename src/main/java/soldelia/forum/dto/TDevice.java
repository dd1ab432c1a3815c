/*
 * Serializable record of a device id, token and app string, each defaulting to the empty string,
 * with a tab-separated toString and a copying clone.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TDevice implements Serializable {
    private String deviceId = "";
    private String token = "";
    private String app = "";

    public TDevice() { }

    public String getApp() {
        return app;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Yields one line such as Class: Device \tdeviceId=abc\ttoken=xyz\tapp=forum\t, with every
        // value followed by a tab, including the last.
        final StringBuilder sb = new StringBuilder("Class: Device \t")
                .append("deviceId=")
                .append(deviceId).append("\t")
                .append("token=")
                .append(token).append("\t")
                .append("app=")
                .append(app).append("\t");
        return sb.toString();
    }

    @Override
    public TDevice clone() {
        // Builds a fresh TDevice through the setters rather than Object.clone, so no Cloneable
        // contract is involved; the three fields are immutable Strings, so the copy shares nothing
        // changeable with this instance.
        TDevice clone = new TDevice();
        clone.setDeviceId(deviceId);
        clone.setToken(token);
        clone.setApp(app);

        return clone;
    }

    public TDevice(String deviceId, String token, String app) {
        this.deviceId = deviceId;
        this.token = token;
        this.app = app;
    }
}
