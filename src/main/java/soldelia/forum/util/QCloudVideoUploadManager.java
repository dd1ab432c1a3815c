/*
 * Uploads a local video and its cover image to a cloud video service through the TXUGCPublish SDK,
 * and reports each outcome as a sticky QCloudUploadEvent on the default EventBus. The constructor
 * reads the "videoHashId" config value into secretId. fetchQCloudSignatureAndUpload asks
 * TPhoneService for an upload signature, the success listener starts publishVideo with it, and the
 * SDK calls back onPublishComplete. mPendingVideoFileInfo connects the request to that callback
 * and holds one upload at a time, so a second upload started before completion replaces the first.
 */
package soldelia.forum.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldelia.qcloud.TXUGCPublish;
import com.soldelia.qcloud.TXUGCPublishTypeDef;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import soldelia.forum.dto.TConfigSetting;
import soldelia.forum.dto.TQCloudVideoSignatureWrapper;
import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

public class QCloudVideoUploadManager implements TXUGCPublishTypeDef.ITXVideoPublishListener {

    /**
     * Held weakly so the manager does not keep an Activity alive; every use checks that it has not
     * been collected.
     */
    public WeakReference<Context> context = null;
    public final TXUGCPublish publish;
    public final String secretId;

    public TVideoFileInfo mPendingVideoFileInfo = null;

    /**
     * Reads the "video_upload" flag through FeatureManager.
     */
    public static boolean isFeatuerOn(@NonNull Context context){
        return FeatureManager.shouldFeatureOn(context, "video_upload");
    }

    /**
     * secretId ends up as the empty string when the context is gone, the settings list is null or
     * no setting is named "videoHashId"; the first matching setting wins.
     */
    public QCloudVideoUploadManager(Context context) {
        this.context = new WeakReference<>(context);
        publish = new TXUGCPublish(context);
        publish.setListener(this);

        String qCloudHashId = "";
        if (this.context != null && this.context.get() != null) {
            ArrayList<TConfigSetting> videoSettingList = ConfigSettingManager.getVideoSettingList(this.context.get());
            if (videoSettingList != null) {
                Iterator<TConfigSetting> iterator = videoSettingList.iterator();

                while(iterator.hasNext()) {
                    TConfigSetting config = iterator.next();
                    if (config.getName().equals("videoHashId")) {
                        qCloudHashId = config.getValue();
                        break;
                    }
                }
            }
        }
        secretId = qCloudHashId;
    }

    /**
     * Does nothing, and posts no event, when the context has already been collected.
     */
    public void fetchQCloudSignatureAndUpload(TVideoFileInfo videoFileInfo){
        if (null != this.context && this.context.get() != null) {
            TPhoneService.newInstance(this.context.get())
                    .getQCloudVideoUploadSignature(
                            getSuccessListener(videoFileInfo),
                            getErrorListener());
        }
    }

    /**
     * Returns null when the context is gone. A refused signature ends the upload with a failure event.
     */
    public Response.ErrorListener getErrorListener() {
        if (null != this.context && this.context.get() != null) {
            return new ToastErrorListener(this.context.get()) {
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    EventBus.getDefault().postSticky(new QCloudUploadEvent(false, VolleyErrorHelper.getMessage(error, getContext())));
                    return true;
                }
            };
        }

        return null;
    }

    /**
     * A blank or missing signature gives a failure event with no file info. Otherwise the file
     * info is stored as pending before publishVideo, so onPublishComplete can fill it in.
     */
    public Response.Listener<TQCloudVideoSignatureWrapper> getSuccessListener(final TVideoFileInfo videoFileInfo) {
        return new Response.Listener<TQCloudVideoSignatureWrapper>() {
            @Override
            public void onResponse(TQCloudVideoSignatureWrapper wrapper) {
                final String signature;
                if(wrapper != null && AppUtil.isValidStr(signature = wrapper.getSignature())) {
                    TUtil.log(QCloudVideoUploadManager.this.getClass().getName(),
                            "signature received");
                    QCloudVideoUploadManager.this.mPendingVideoFileInfo = videoFileInfo;
                    // Starts upload video to QCloud
                    final TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                    param.secretId = QCloudVideoUploadManager.this.secretId;
                    param.signature = signature;
                    param.videoPath = videoFileInfo.getFilePath();
                    param.coverPath = videoFileInfo.getThumbPath();

                    TUtil.log("QCloudVideoUploadManager", String.format("upload [videoPath: %s][coverPath: %s]",
                            param.videoPath,
                            param.coverPath));
                    int result = QCloudVideoUploadManager.this.publish.publishVideo(param);
                    Log.e("QCloudVideoUploadManager", "upload: result: " + result);
                    // A non-zero result means publishing did not start, so no completion callback
                    // is relied on and the pending file is cleared here.
                    if (result != 0) {
                        EventBus.getDefault().postSticky(new QCloudUploadEvent(
                                false, "Publish video error: " + result, videoFileInfo));
                        QCloudVideoUploadManager.this.mPendingVideoFileInfo = null;
                    }
                } else {
                    Log.e("QCloudVideoUploadManager", "onResponse: fetch signature error");
                    EventBus.getDefault().postSticky(new QCloudUploadEvent(
                            false, "Fetch Signature error"));
                }
            }
        };
    }

    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        Log.e("QCloudVideoUploadManager", "onPublishProgress: " + uploadBytes + ", " + totalBytes);
    }

    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult txPublishResult) {
        String vidoeURL;
        boolean isSuccess = (txPublishResult.retCode == 0);
        String message = txPublishResult.descMsg;

        if(isSuccess) {
            vidoeURL = txPublishResult.videoURL
                    + (txPublishResult.videoURL.contains("?") ? "&" : "?")
                    + "videoid=" + txPublishResult.videoId;
            vidoeURL = vidoeURL.replace("http://", "https://");
            TUtil.log("QCloudVideoUploadManager", "onPublishComplete vidoeURL with videoId: " + vidoeURL);
            mPendingVideoFileInfo.setVideoId(txPublishResult.videoId);
            mPendingVideoFileInfo.setFileURL(vidoeURL);
            mPendingVideoFileInfo.setThumbURL(txPublishResult.coverURL);
        }

        EventBus.getDefault().postSticky(new QCloudUploadEvent(
                isSuccess, message, mPendingVideoFileInfo));
        mPendingVideoFileInfo = null;
    }

    /**
     * Posted sticky, so a subscriber that registers after the upload ends still gets the latest
     * result.
     */
    public static class QCloudUploadEvent{
        public boolean isSuccess;
        public String message;
        public TVideoFileInfo finalVideoFileInfo = null;

        public QCloudUploadEvent(boolean isSuccess, String message){
            this(isSuccess, message, null);
        }

        public QCloudUploadEvent(boolean isSuccess, String message, TVideoFileInfo finalVideoFileInfo){
            this.isSuccess = isSuccess;
            this.message = message;
            this.finalVideoFileInfo = finalVideoFileInfo;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return isSuccess;
        }
    }

}
