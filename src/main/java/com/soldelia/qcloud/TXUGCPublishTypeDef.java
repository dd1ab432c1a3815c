/*
 * Holds the request, listener and result types of the video publish flow, plus its codes.
 */
package com.soldelia.qcloud;

/**
 * The types of the video upload: what to publish, the listener, and the outcome (retCode 0 is
 * success).
 */
public class TXUGCPublishTypeDef {

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public static class TXPublishParam {
        public String secretId;
        /**
         * publishVideo checks only signature and videoPath; it does not read secretId or
         * coverPath.
         */
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    /** publishVideo's return values and the result codes other than 0. */
    public static final int PUBLISH_RESULT_OK = 0;
    /**
     * PARAM_ERROR and FILE_NOT_FOUND come back from publishVideo itself; SERVICE_UNAVAILABLE only
     * arrives as a result's retCode.
     */
    public static final int PUBLISH_RESULT_PARAM_ERROR = 1;
    public static final int PUBLISH_RESULT_FILE_NOT_FOUND = 2;
    public static final int PUBLISH_RESULT_SERVICE_UNAVAILABLE = 1001;
}
