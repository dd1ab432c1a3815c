/*
 * Status response carrying a list of progress records. Each record holds tid, pid, uid, floor
 * index, last platform, created and updated, all as strings that Gson fills from the JSON.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TReadingProgressWrapper extends TStatusWrapper {
    /**
     * No annotation, so Gson reads this list from the key "progress".
     */
    private ArrayList<TReadingProgress> progress;

    public ArrayList<TReadingProgress> getProgress() {
        return progress;
    }

    public void setProgress(ArrayList<TReadingProgress> progress) {
        this.progress = progress;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing TReadingProgressWrapper
     * instance and is constructed through one.
     */
    public class TReadingProgress implements Serializable {
        private String created;
        /**
         * Read from floorindex and kept as a string, so any numeric use needs parsing first.
         */
        @SerializedName("floorindex") private String floorIndex;
        /**
         * Read from the JSON key lastplatform.
         */
        @SerializedName("lastplatform") private String lastPlatform;
        private String pid;
        private String tid;
        private String uid;
        private String updated;

        public String getCreated() {
            return created;
        }

        public String getFloorIndex() {
            return floorIndex;
        }

        public String getLastPlatform() {
            return lastPlatform;
        }

        public String getPid() {
            return pid;
        }

        public String getTid() {
            return tid;
        }

        public String getUid() {
            return uid;
        }

        public String getUpdated() {
            return updated;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public void setFloorIndex(String floorIndex) {
            this.floorIndex = floorIndex;
        }

        public void setLastPlatform(String lastPlatform) {
            this.lastPlatform = lastPlatform;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUpdated(String updated) {
            this.updated = updated;
        }
    }
}
