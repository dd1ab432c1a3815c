/*
 * Serializable record of six strings: app version code and name, OS version, a pref key, uid and
 * uuid, each with a getter and setter. No field has an annotation, so Gson maps each field by its
 * underscored name.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class RemoteActionDetail implements Serializable{

    /**
     * Even the version code is kept as a String.
     */
    private String app_version_code;
    private String app_version_name;
    private String os_version;
    private String pref_key;
    private String uid;
    private String uuid;

    public String getApp_version_code() {
        return app_version_code;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getPref_key() {
        return pref_key;
    }

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setApp_version_code(String app_version_code) {
        this.app_version_code = app_version_code;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setPref_key(String pref_key) {
        this.pref_key = pref_key;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
