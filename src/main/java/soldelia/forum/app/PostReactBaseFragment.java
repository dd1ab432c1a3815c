/*
 * Provides the shared base of the forum post and reply screens: a title field, a BBCode content
 * editor with image, video and link-preview attachments, a second-hand price field, polling
 * options and photo location tags. A PostDraft object is the single state record. updatePostDraft
 * copies every widget and editor span into it, and loadPostDraftIntoViews writes it back into the
 * widgets. Pickers, the camera and uploads reply through sticky EventBus messages, which are
 * received between onStart and onPause and removed once handled. Subclasses supply validation and
 * draft persistence through the four abstract methods. All attachment kinds share one cap of
 * MAX_POST_ATTACHMENT.
 */
package soldelia.forum.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldelia.forum.bbcode.BBCodeUtil;
import soldelia.forum.bbcode.VideoAttachmentSpan;
import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.dto.PostDraft;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TOGImage;
import soldelia.forum.dto.TTypes;
import soldelia.forum.dto.TUserNameTag;
import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.exoplayer.ExoPlayerActivity;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.interfaces.ItemTouchHelperAdapter;
import soldelia.forum.interfaces.ItemTouchHelperViewHolder;
import soldelia.forum.interfaces.OnStartDragListener;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.keyboard.EmoticonHandler;
import soldelia.forum.keyboard.ImgAttachmentSpan;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.ui.FullyLinearLayoutManager;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.ui.SeoMetadataTemplateView;
import soldelia.forum.ui.SimpleItemTouchHelperCallback;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ClipboardUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GpsTracker;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PermissionManager;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.QCloudVideoUploadManager;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThemeHelper;
import soldelia.ui.FlowLayout;

import unnamed.ReactKeyboardTouchListener;
import unnamed.ReactLinkTouchListener;

public abstract class PostReactBaseFragment extends BaseFragment implements OnStartDragListener {

    public final static String TAG = PostReactBaseFragment.class.getSimpleName();
    /**
     * Keys for the fragment arguments (tid, fid and post action are read in onViewCreated) and for
     * the state bundle that onSaveInstanceState writes and restoreStates and onViewStateRestored
     * read back.
     */
    public final static String BUNDLE_KEY_TID = "tid";
    public final static String BUNDLE_KEY_PID = "pid";
    public final static String BUNDLE_KEY_FID = "fid";
    public final static String BUNDLE_KEY_EDIT_ATTACH = "BUNDLE_KEY_EDIT_ATTACH";
    public final static String BUNDLE_KEY_ATTACHMENT_CAMERA_OUTPUT = "BUNDLE_KEY_ATTACHMENT_CAMERA_OUTPUT";
    public final static String BUNDLE_KEY_POST_DRAFT = "BUNDLE_KEY_POST_DRAFT";
    public final static String BUNDLE_KEY_IS_POST_DRAFT = "BUNDLE_KEY_IS_POST_DRAFT";
    public final static String BUNDLE_KEY_CURSOR_START = "BUNDLE_KEY_CURSOR_START";
    public final static String BUNDLE_KEY_CURSOR_END = "BUNDLE_KEY_CURSOR_END";
    public final static String BUNDLE_KEY_MAX_PIC_WIDTH_FOR_DISPLAY = "BUNDLE_KEY_MAX_PIC_WIDTH";
    public final static String BUNDLE_KEY_GA_FROM = "BUNDLE_KEY_GA_FROM";
    public final static String BUNDLE_KEY_IMG_BY_CAMERA = "BUNDLE_KEY_IMG_BY_CAMERA";
    public final static String BUNDLE_KEY_VIDEO_BY_CAMERA = "BUNDLE_KEY_VIDEO_BY_CAMERA";
    public final static String BUNDLE_KEY_LAST_TYPE_ID = "BUNDLE_KEY_LAST_TYPE_ID";
    public final static String BUNDLE_KEY_POST_NUM = "BUNDLE_KEY_POST_NUM";
    public final static String BUNDLE_KEY_POST_ACTION = "BUNDLE_KEY_POST_ACTION";

    public final static int MAX_LEN_SUBJECT = 80;
    /**
     * One cap shared by local images, remote attachments left after deletions, [ogimg] tags in the
     * text and videos; isAddingAttachmentAllowed and getAttachmentSizeAvailable both add up all
     * four kinds.
     */
    public final static int MAX_POST_ATTACHMENT = 10;
    public final static int DEFAULT_ATTACHMENT_SPAN_COUNT = 3;

    public View mHeaderOffset;
    public ScrollView mWrapperInput;
    public View mWrapperForm;
    public Button mEditPhoto;
    public View mBtnAddPollingOption;
    public View mContainerView;
    /**
     * Set in onViewCreated from getLifecycleActivity and used by updateThreadRuleView, which
     * returns early while it is still null.
     */
    public Activity mActivity;
    public String mFid;
    public String tid;
    public int postAction;
    public EmoKeyboardView keyboardView;
    public String mTypeId;
    /**
     * -1 means the forum's limit is not known yet; setupPollingOptionView then asks the
     * ForumDetailsManager, and a positive value saved in the draft overrides -1 in onViewCreated.
     */
    public int mMaxPollingOptions = -1;
    public boolean mIsPollingEnabled = false;
    public String mTradeTypeId;

    // Components with TextWatcher
    public NeoEditText_SimpleWebView mEtContent;
    public TextView mTvErrContent;
    public EditText mEtTitle;
    public TextView mTvErrTitle;
    public EditText mEtPrice;
    public TextView mTvErrPrice;
    public TextView mTvErrType;
    public TextView mTvErrPollOpt;
    public TextView mTvErrUrl;
    public TextView mTvErrForumPicker;
    public EditText mEtRemark;
    public EditText mEtNewsUrl;

    public TextView mTvForumPicker;
    public TextView mTvThreadType;
    public TextView mTvTradeType;
    public TextView mTvDollarSign;
    public TextView mTvThreadRule;
    public CheckBox mCbNotification;
    public FlowLayout mWrapperThreadTypeTag;
    public View mWrapperThreadType;
    public View mWrapperPrice;
    public View mWrapperTradeType;
    public View mWrapperRemark;
    public View mWrapperSecondhand;
    public View mWrapperNewsSection;
    /**
     * Thread type id taken from the restored draft, kept in the instance-state bundle so it
     * survives recreation.
     */
    public String mLastTypeId;

    // For polling
    public CheckBox mCbPolling;
    public CheckBox mCbPollingMultiple;
    public CheckBox mCbPollingVisible;
    public EditText mEtPollingMultiple;
    public EditText mEtPollingExpriyDate;
    public TextView mTvPollingExpriyDate;
    public ItemTouchHelper mPollingOptionItemTouchHelper;
    public LinearLayout mFooterKeyboardViewContainer;
    public RecyclerView rvPollingOptions;
    public PostCheckPointView cpvForumPicker;
    public PostCheckPointView cpvThreadType;
    public PostCheckPointView cpvContent;
    public PostCheckPointView cpvTitle;
    public PostCheckPointView cpvPrice;
    public PostCheckPointView cpvPolling;
    public PostCheckPointView cpvTradeType;
    public PostCheckPointView cpvNewsUrl;
    public PollingOptionListAdapter mPollingOptionListAdapter;
    public View mWrapperPollingOptions;
    public View mWrapperCreatePolling;
    /**
     * -1 means no caret has been recorded; onPause stores the editor selection here so
     * restoreEtContentSelection can put the caret back before an attachment picked in another
     * screen is inserted.
     */
    public int mCursorStart = -1;
    public int mCursorEnd = -1;
    /**
     * 0 means not yet computed; calMaxPicWidthForDisplay fills it once and onSaveInstanceState
     * keeps it, so the width does not change after a rotation.
     */
    public int mMaxPicWidth = 0;
    public PostDraft mPostDraft;
    /**
     * True when loadDraft found nothing on the first start; after recreation the value saved in
     * the state bundle wins.
     */
    public boolean isNewDraft;
    public Snackbar mPostDraftSnackbar;
    public String ga_from = null;
    /**
     * Session counters of camera photos and camera videos, mirrored into the draft's counters and
     * saved in the state bundle.
     */
    public int imgByCamera = 0;
    public int videoByCamera = 0;
    public List<String> mTypeIds = new ArrayList<>(0);

    /**
     * Absolute path of the temp file handed to the camera in processToOpenCamera; the Camera
     * branch of the ActionAddAttachmentMsg handler reads it and clears it after insertion, and it
     * is saved in state because the camera screen can cause this fragment to be recreated.
     */
    public String mAttachmentCameraOutput;
    /**
     * Built lazily in addAttachment and rebuilt when isLocationPermissionChanged is set, so a
     * permission granted later takes effect; stopped in onDestroy.
     */
    public GpsTracker gpsTracker;
    public TextView tvLocationSwitchOn, tvLocationSwitchOff;
    public View wrapperLocation;
    /**
     * Global location-tag switch state, loaded from the draft in onViewCreated and written back by
     * updatePostDraft.
     */
    public LocationTagState mLocationTagState = PostReactBaseFragment.LocationTagState.ALL_ON;
    public boolean isLocationPermissionChanged = false;

    /**
     * Counts remote attachments still kept: remote list size minus deleted aids, e.g. 5 remote and
     * 2 deleted give 3. With no remote attachments the result is 0 whatever the deletion list
     * holds.
     */
    public int getActualRemoteAttachmentSize() {
        int deletedCount = mPostDraft != null && AppUtil.isValidList(mPostDraft.getDeleteAids()) ? mPostDraft.getDeleteAids().size() : 0;
        int remoteAttachmentsSize = (mRemoteAttachments != null && AppUtil.isValidList(mRemoteAttachments)) ? mRemoteAttachments.size() : 0;
        int remoteSize = (remoteAttachmentsSize > 0) ? remoteAttachmentsSize - deletedCount : 0;
        TUtil.log(TAG, String.format("getActualRemoteAttachmentSize remoteAttachmentsSize: %s, deleted: %s, return: %s", remoteAttachmentsSize, deletedCount, remoteSize));
        return remoteSize;
    }

    public ArrayList<TAttachment> getVideoAttachments() {
        return mVideoAttachments;
    }

    public void setVideoAttachments(ArrayList<TAttachment> videoAttachments) {
        this.mVideoAttachments = videoAttachments;
    }

    public void setTypeIds(List<String> typeIds) {
        this.mTypeIds = typeIds;
    }

    public List<String> getTypeIds() {
        return mTypeIds;
    }

    public String getTradeTypeId() {
        return mTradeTypeId;
    }

    public void setTradeTypeId(String tradeTypeId) {
        this.mTradeTypeId = tradeTypeId;
    }

    /**
     * Next id for local attachments; the editor takes it and returns the advanced value, and it is
     * stored in the draft so ids restored from a draft are not reused.
     */
    public int mLocalIdCounter = 1;
    /**
     * Marker only: when non-null, the delayed runnable in addAttachmentToEditor opens the photo
     * editor for the newest image and then resets it to null.
     */
    public OnAddAttachmentListener mOnAddAttachmentListener;
    /**
     * Mirror of the draft's local attachments; updatePostDraft clears and refills it from the
     * editor's spans, so its size follows the text.
     */
    public ArrayList<TAttachment> mPostAttachments = new ArrayList<>();
    public ArrayList<TAttachment> mRemoteAttachments = new ArrayList<>();
    /**
     * Link-preview images; each entry pairs a page URL with its preview image URL, and a paste
     * adds an entry with an empty image URL until the metadata arrives.
     */
    public ArrayList<TOGImage> mOGImgAttachments = new ArrayList<>();
    public ArrayList<TAttachment> mVideoAttachments = new ArrayList<>();

    /**
     * Assigned only by updateForumDetailsManager; the attachment buttons do nothing while it is
     * null.
     */
    public ForumDetailsManager mForumDetailsManager;

    public ArrayList<TOGImage> getmOGImgAttachments() {
        return mOGImgAttachments;
    }

    public void setmOGImgAttachments(ArrayList<TOGImage> mOGImgAttachments) {
        this.mOGImgAttachments = mOGImgAttachments;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public void setTypeId(String typeId) {
        this.mTypeId = typeId;
    }

    public void setPostAction(int postAction) {
        this.postAction = postAction;
    }

    /**
     * Adds picked photos after checking the cap against local attachments only. Without the
     * location_tag feature the photos go straight into the editor. With it, each photo gets
     * coordinates, from GPS for camera shots and from EXIF for gallery files. A photo at 0,0
     * counts as having no location, and this method inserts the batch only when every photo had
     * none: 3 photos all at 0,0 bring calledApiCount to 3 and insert all of them. Photos with
     * coordinates are passed to TPhoneService.getLocationName with listeners that hold this
     * fragment, the list and the index.
     */
    public void addAttachment(List<PickPhotoItem> items) {
        if (items != null) {
            int size = items.size();
            int originSize = mPostAttachments.size();

            if ((originSize + size) <= MAX_POST_ATTACHMENT) {
                if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag")) {
                    // Reset for each batch; it counts the photos found without coordinates.
                    calledApiCount = 0;
                    if (!items.isEmpty()) {
                        for (int i = 0; i < items.size(); i++) {
                            PickPhotoItem photoItem = items.get(i);
                            if (photoItem != null) {
                                String sdcardFullPath = photoItem.getSdcardPath();
                                if (sdcardFullPath != null) {
                                    if (photoItem.isFromCamera()) {
                                        // Rebuilt after a location permission result so the
                                        // tracker sees the new permission state.
                                        if (gpsTracker == null || isLocationPermissionChanged) {
                                            gpsTracker = new GpsTracker(getLifecycleActivity());
                                            isLocationPermissionChanged = false;
                                        }
                                        if (gpsTracker.canGetLocation()) {
                                            photoItem.setLatitude(gpsTracker.getLatitude());
                                            photoItem.setLongitude(gpsTracker.getLongitude());
                                        }
                                    } else {
                                        // getLatLong fills the array only when the file has GPS
                                        // tags, so an untagged file keeps 0,0 and is treated as
                                        // having no location; a read error is logged and the photo
                                        // keeps its default coordinates.
                                        ExifInterface exif = null;
                                        try {
                                            exif = new ExifInterface(sdcardFullPath);
                                            float[] latLong = new float[2]; //array to hold the latitude and longitude
                                            exif.getLatLong(latLong);
                                            photoItem.setLatitude(latLong[0]);
                                            photoItem.setLongitude(latLong[1]);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (items.get(i) != null) {
                                    double item_latitude = items.get(i).getLatitude();
                                    double item_longitude = items.get(i).getLongitude();
                                    // Formats the request value as "lat,long", e.g. 22.3 and 114.1
                                    // give "22.3,114.1".
                                    String latlang = String.format("%1$s,%2$s", item_latitude, item_longitude);
                                    if (item_latitude == 0.0 && item_longitude == 0.0) {
                                        calledApiCount = calledApiCount + 1;
                                        if (calledApiCount == items.size()) {
                                            addAttachmentToEditor(items);
                                        }
                                    } else {
                                        TPhoneService phoneService = TPhoneService.newInstance(this);
                                        phoneService.getLocationName(new PostReactLocationNameResponseListener(this, items, i), new PostReactLocationNameErrorListener(this, items), latlang);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    addAttachmentToEditor(items);
                }
            } else {
                // Over the cap the whole batch is refused with one dialog; nothing is partly
                // added.
                String limitStr = getString(soldelia.forum.app.R.string.xd_createPost_attachmentsNoMoreThan, MAX_POST_ATTACHMENT);
                AppUtil.showDlg(getLifecycleActivity(), limitStr);
            }


            // Debugging zone
            TUtil.logError(TAG, String.format("addAttachment size: %s", mPostAttachments.size()));
            if (TUtil.isDebugging()) {
                int idx = 0;
                for (TAttachment attach : getAttachments()) {
                    TUtil.logError(TAG, String.format("printAttachments() #%d:>%s", idx++, attach.getImagePath()));
                }
            }
        }
    }


    /**
     * Inserts a video span and starts its upload. It needs an attached activity, a file info and
     * room under the cap. Camera videos raise the counters first: a draft count of 2 becomes 3,
     * while a draft count of 0 takes the session count. The span is placed at the current caret,
     * then the draft is synced. Without a network the span stays with its local path and a toast
     * is shown; the upload can be started again from the video's tap menu.
     */
    public void addAttachmentForVideoUpload(TVideoFileInfo videoFileInfo) {
        if (getLifecycleActivity() == null)
            return;

        if (videoFileInfo == null)
            return;

        if (isAddingAttachmentAllowed()) {
            if (videoFileInfo.isFromCamera()) {
                videoByCamera++;
                if (mPostDraft.getVideoTookFromCamera() > 0) {
                    mPostDraft.setVideoTookFromCamera(mPostDraft.getVideoTookFromCamera() + 1);
                } else {
                    mPostDraft.setVideoTookFromCamera(videoByCamera);
                }
                TUtil.log(TAG, String.format("addAttachmentForVideoUpload PostDraft VideoFromCamera count: %s", videoByCamera));
            }

            VideoAttachmentSpan videoSpan = null;
            if (mEtContent != null) {
                setMaxPicWidthForDisplay();
                videoSpan = mEtContent.addVideoAttachment(videoFileInfo);
                updatePostDraft();
            }

            TUtil.log(TAG, String.format("addAttachmentForVideoUpload spanRange [%s,%s]", mEtContent.getEditableText().getSpanStart(videoSpan), mEtContent.getEditableText().getSpanEnd(videoSpan)));
            updatePostDraft();
            if (AppUtil.isNetworkAvailable(getLifecycleActivity())) {
                // The span is passed along so the upload result can swap it to the uploaded URLs.
                processToUploadVideo(videoSpan, videoFileInfo);
            } else {
                AppUtil.showToastStatusMsg(getLifecycleActivity(), getString(soldelia.forum.app.R.string.xd_general_noNetwork), null);
            }
        } else {
            String limitStr = getString(soldelia.forum.app.R.string.xd_createPost_attachmentsNoMoreThan, MAX_POST_ATTACHMENT);
            AppUtil.showDlg(getLifecycleActivity(), limitStr);
        }

        // Debugging zone
        TUtil.log(TAG, String.format("addAttachmentForVideoUpload size: %s", getAttachments().size()));
    }

    /**
     * Inserts picked images as local spans at the caret and advances mLocalIdCounter.
     * updatePostDraft runs synchronously before the 300 ms runnable, so when goToPhotoEditor fires
     * the draft's local list already ends with the new image. Null, empty input or a missing
     * editor does nothing.
     */
    public final void addAttachmentToEditor(List<PickPhotoItem> items) {
        if (items == null || items.size() == 0 || mEtContent == null) return;
        setMaxPicWidthForDisplay();
        mLocalIdCounter = mEtContent.addLocalAttachment(items, mLocalIdCounter);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mOnAddAttachmentListener != null) {
                    TUtil.log(TAG, "robin >>> OnAddAttachmentListener onFinish goToPhotoEditor ");
                    goToPhotoEditor();
                    mOnAddAttachmentListener = null;
                }
            }
        }, 300);
        updatePostDraft();
    }

    /**
     * Free slots under the cap: 10 minus local, kept remote, [ogimg] tags and videos. For example
     * 3 local, 2 remote with 1 deleted, 1 tag and 1 video give 10-3-1-1-1 = 4; this is passed to
     * the gallery picker as the number it may return.
     */
    public int getAttachmentSizeAvailable() {
        int size = MAX_POST_ATTACHMENT - getAttachments().size() - getActualRemoteAttachmentSize();
        size -= getOGAImageTagCount();
        size -= getVideoAttachments().size();
        TUtil.log(TAG, String.format("getAttachmentSizeAvailable size: %s", size));
        return size;
    }

    public ArrayList<TAttachment> getAttachments() {
        return mPostAttachments;
    }

    /**
     * Empties the editor and every local attachment record, and zeroes both camera counters in the
     * draft and in this fragment. It needs mEtContent and mPostDraft to be set, so it is only
     * usable after onViewCreated.
     */
    public void clearAttachments() {
        if (mEtContent.getCachedLocalAttachments() != null) {
            mEtContent.getCachedLocalAttachments().clear();
        }
        mPostAttachments.clear();
        mEtContent.setText("");
        mPostDraft.setImgFromCamera(0);
        imgByCamera = 0;
        mPostDraft.setVideoTookFromCamera(0);
        videoByCamera = 0;
        mPostDraft.setCachedVideoFileInfos(null);
    }

    public void setRemoteAttachments(ArrayList<TAttachment> remoteAttachments) {
        this.mRemoteAttachments = remoteAttachments;
    }

    public boolean isPollingEnabled() {
        return mIsPollingEnabled;
    }

    public void setIsPollingEnabled(boolean isPolling) {
        this.mIsPollingEnabled = isPolling;
    }

    /**
     * Inflates one thread type chip labelled with the type's value; the delete button shows only
     * when a listener is given. It returns null when there is no activity or no type.
     */
    public View createThreadTypeTag(TTypes type, View.OnClickListener listener) {
        View view = null;
        if (getLifecycleActivity() != null && type != null) {
            view = LayoutInflater.from(getLifecycleActivity().getApplicationContext()).inflate(R.layout.view_post_react_thread_type_tag, null);

            TextView tv = (TextView) view.findViewById(R.id.tvTag);
            tv.setText(TUtil.Null2Str(type.getValue()));

            View deleteButton = view.findViewById(R.id.btnTagDelete);
            if (deleteButton != null) {
                deleteButton.setVisibility((listener != null) ? View.VISIBLE : View.GONE);
                deleteButton.setOnClickListener(listener);
            }
        }
        return view;
    }

    /**
     * Needs the fragment view to exist; getView is not null-checked.
     */
    public void setAppBarTitle(String title) {
        View tvTitle = getView().findViewById(R.id.tvAppBar_PostReactBase);
        if (tvTitle != null) {
            ((TextView) tvTitle).setText(title);
        }
    }

    public int getPostAction() {
        return postAction;
    }

    /**
     * A video counts as uploaded only when both its video path and its cover path are URLs; an
     * empty or null list gives true.
     */
    public boolean isAllVideoAttachmentUploaded() {
        boolean isAllUploaded = true;
        ArrayList<TAttachment> videoAttachList = getVideoAttachments();
        if (videoAttachList != null) {
            for (TAttachment attachment : getVideoAttachments()) {
                if (!(ClipboardUtil.isUrl(attachment.getVideoAttachVideoPath()) && ClipboardUtil.isUrl(attachment.getVideoAttachCoverPath()))) {
                    isAllUploaded = false;
                }
            }
        }
        return isAllUploaded;
    }

    /**
     * Counts [ogimg]...[/ogimg] tags in the live editor text. The lazy match with DOTALL counts
     * each tag separately even across newlines, so "[ogimg]a[/ogimg] [ogimg]b[/ogimg]" gives 2. An
     * empty "[ogimg][/ogimg]" is not counted because .+? needs at least one character.
     */
    public final int getOGAImageTagCount() {
        int count = 0;

        if (mEtContent != null) {
            String str = mEtContent.getEditableText().toString();
            String regex = "\\[ogimg\\](.+?)\\[/ogimg\\]";
            Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Syncs the draft first so the list of local attachments matches the text, then opens the
     * attachment selection screen with that list; with no local images it only logs, plus a toast
     * in debug builds.
     */
    public Button.OnClickListener editPhotoOnClickListener = new Button.OnClickListener() {

        @Override
        public void onClick(View view) {
            updatePostDraft();
            if(AppUtil.isValidList(mPostDraft.getLocalAttachments())){


                Intent startIntent = new Intent(getLifecycleActivity(),AttachPicSelectActivity.class);
                startIntent.putExtra("KEY_ATTACH_LIST",mPostDraft.getLocalAttachments());
                NaviManager.startActivity(getLifecycleActivity(), startIntent);

            } else {
                TUtil.logError(TAG, "No attachment for photo editing...");
                if (TUtil.isDebugging()) {
                    Toast.makeText(getLifecycleActivity(), "[DEBUG] No attachment for editing...", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };

    /**
     * Single-choice list adapter: the row at mSelection shows the "on" drawable and every other
     * row the "off" one; -1 selects none.
     */
    public class OptionAdapter extends ArrayAdapter<String> {
        public int mSelection = -1;

        public OptionAdapter(Context context, int viewResourceId, String[] objs) {
            super(context, viewResourceId, objs);
        }

        public class ViewHolder {
            public TextView tvName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Reuses the recycled row and its cached holder, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_custom_filter, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(soldelia.forum.app.R.id.tvDisplayName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder.tvName != null) {
                holder.tvName.setText(getItem(position));

                int drawableId = (position == mSelection) ? R.drawable.select_btn_on : R.drawable.select_btn_off;
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            }

            return convertView;
        }

        /**
         * Only stores the index and does not notify the adapter, so the drawable changes on the
         * next getView.
         */
        public void setSelection(int selection) {
            this.mSelection = selection;
        }
    }


    /**
     * Re-runs the step checks on each edit and saves the draft only when the title is non-empty
     * and differs from the subject held in the draft, which avoids a save when the draft itself is
     * loaded into the field.
     */
    public TextWatcher mPostTitleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPostCreateSteps();
            if (s.length() > 0 && !s.toString().equals(mPostDraft.getSubject())) {
                saveDraft();
            }
        }
    };

    /**
     * Re-checks the steps and saves only when the text is non-empty and not equal to the stored
     * expiry value.
     */
    public TextWatcher mPollingExpriyDateTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPostCreateSteps();
            if (s.length() > 0 && !s.toString().equals(mPostDraft.getPollingExpriyDay())) {
                saveDraft();
            }
        }
    };

    /**
     * Compares against the stored count as text, so "3" against a stored 3 does not save again; an
     * empty field never saves.
     */
    public TextWatcher mPollingMultipleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPostCreateSteps();
            if (s.length() > 0 && !s.toString().equals(String.valueOf(mPostDraft.getPollingMultipleChoices()))) {
                saveDraft();
            }
        }
    };

    /**
     * Re-checks the steps on each price edit and shows the dollar sign once any price text exists.
     */
    public TextWatcher mSecondHandPriceTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPostCreateSteps();
            if (s.length() > 0) {
                mTvDollarSign.setVisibility(View.VISIBLE);

                if (!s.toString().equals(mPostDraft.getSubject())) {
                    saveDraft();
                }
            }
        }
    };

    /**
     * Length-capped price filter. With the (1, 10) used in onViewCreated, the pattern allows up to
     * 9 integer digits and no digits after a dot, or a lone dot. Returning "" rejects the insert,
     * returning null accepts it unchanged and returning a subsequence accepts part of it.
     */
    public class PriceFormatInputFilter implements InputFilter {

        public Pattern mPattern;

        public int maxLength = -1;

        public PriceFormatInputFilter(int digits, int maxLength) {
            this.maxLength = maxLength;
            mPattern = Pattern.compile("[0-9]{0," + (maxLength - 1) + "}+((\\.[0-9]{0," + (digits - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The pattern is tested against the text before the insert, not the result.
            Matcher matcher = mPattern.matcher(dest);

            // A dot may only go at or next to the end: in "123" it may go at position 2 or 3 but
            // not at 0 or 1.
            if (".".equals(source.toString()) && dstart < dest.length() - 1) {
                return "";
            }

            int indexOfDot = dest.toString().indexOf(".");
            // With no dot, indexOfDot is -1, so any insert into text that fails the pattern is
            // rejected.
            if (!matcher.matches() && dstart > indexOfDot) {
                return "";
            }

            // Leading-zero rules: a second "0" at the front is refused, a leading "0" may only be
            // followed by ".", and nothing may go between that "0" and the dot.
            if (dest.toString().indexOf("0") == 0) {
                if ((dstart == 0) && "0".equals(source.toString())) {
                    return "";
                }

                if (indexOfDot < 0 && !".".equals(source.toString())) {
                    return "";
                }

                if (dstart > 0 && dstart <= indexOfDot) {
                    return "";
                }
            } else {
                // A "0" cannot be put in front of non-zero text ("5" cannot become "05"), but it
                // can be when the text starts with a dot (".5" to "0.5").
                if (indexOfDot != 0 && (dest.length() > 0) && (dstart == 0) && "0".equals(source.toString())) {
                    return "";
                }
            }

            // Room left after the replaced range is removed: with a maximum of 10, 8 characters
            // present and nothing selected, size is 2, so a 5-character paste is cut to its first
            // 2 characters.
            int size = maxLength - (dest.length() - (dend - dstart));
            if (size <= 0) {
                return "";
            }

            if (size >= end - start) {
                return null;
            } else {
                size += start;
                // Drops a trailing high surrogate so a cut never splits a surrogate pair, and
                // rejects the insert if that leaves nothing.
                if (Character.isHighSurrogate(source.charAt(size - 1))) {
                    --size;
                    if (size == start) {
                        return "";
                    }
                }
                return source.subSequence(start, size);
            }
        }
    }

    public PostDraft getPostDraft() {
        return mPostDraft;
    }

    public void setPostDraft(PostDraft postDraft) {
        this.mPostDraft = postDraft;
    }

    public boolean isNewDraft() {
        return isNewDraft;
    }

    public void setNewDraft(boolean newDraft) {
        isNewDraft = newDraft;
    }

    /**
     * Watches the content editor on top of the emoticon handling in EmoticonHandler. It snapshots
     * the text before each change to detect a single-character delete and hands it to the editor's
     * BBCode-aware delete. It opens user tagging when "@" is typed at a word start. Any later
     * length change clears the user comment tags.
     */
    public class PostContentTextWatcher extends EmoticonHandler {

        public EditText editor;
        public Editable tempBuffer;
        public int cursorPosition;
        public int lastEditableWordCount = 0;
        public int curPos = 0;

        public PostContentTextWatcher(EditText editor) {
            super(editor);
            this.editor = editor;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Copies the whole editable so onTextChanged can compare lengths and pass the old text
            // to handleDelKey; the caret is recorded only when nothing is selected, otherwise -1.
            tempBuffer = Editable.Factory.getInstance().newEditable(editor.getEditableText());
            cursorPosition = (editor.getSelectionStart() == editor.getSelectionEnd())? editor.getSelectionStart() : -1;
            super.beforeTextChanged(s, start, count, after);
            // Stores how many characters are about to be inserted; onTextChanged uses it to spot a
            // paste.
            curPos = after;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editor == null || editor.getEditableText() == null) {
                return;
            }

            // Toggle: Check DEL KEY and deal with BBCode content
            boolean delKeyHandled = false;
            // Exactly one character shorter, text not empty and a plain caret after position 0
            // means a backspace, so the editor gets the old text and caret to remove whole BBCode
            // pieces.
            if (tempBuffer.length() - editor.getEditableText().length() == 1 &&
                    editor.getEditableText().length() > 0 && cursorPosition > 0 &&
                    editor instanceof NeoEditText_SimpleWebView) {
                ((NeoEditText_SimpleWebView) editor).handleDelKey(tempBuffer, cursorPosition);
                delKeyHandled = true;
            }

            // Toggle: Skip paste from clipboard, curPos refers to the length of characters
            boolean clipboardPaste = false;
            // An insert longer than one character that equals the whole new text counts as a
            // paste: pasting 20 characters into an empty editor gives 20 and 20. A typed character
            // always gives 1, so typing never matches.
            if (curPos > 1 && curPos == editor.getEditableText().toString().length()) {
                clipboardPaste = true;
            }

            super.onTextChanged(s, start, before, count);

            // Tagging is skipped after a handled delete or a paste, so "@" inside pasted text does
            // not open the tag screen.
            if (!delKeyHandled && !clipboardPaste && FeatureManager.shouldFeatureOn(getLifecycleActivity(), "user_tag")) {

                // To check if the input is '@'
                if (s != null && s.length() > 0 && start < s.length() && '@' == s.charAt(start)) {

                    // "@" counts only at the very start or after a space, a newline or an emoji
                    // image span, so "mail@host" does not trigger; a logged-in user then gets the
                    // tag screen with the uids already tagged in the text, and the keyboard
                    // closes.
                    if (start > 0) {
                        if (BBCodeUtil.isTypeOfImageSpan_Emoji(editor.getEditableText(), start) ||
                                ' ' == s.charAt(start - 1) || '\n' == s.charAt(start - 1)) {
                            if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
                                EventBus.getDefault().post(new GoToTagUserFragmentMsg(start, getFid(), getTid(), getScreenName(), getUserTagListIntoStrWithComma(getUserTagListFromContent(s.toString()))));
                                TUtil.closeKeyboard(getLifecycleActivity(), mEtContent);
                            }
                        }
                    } else if (start == 0) {
                        if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
                            EventBus.getDefault().post(new GoToTagUserFragmentMsg(start, getFid(), getTid(), getScreenName(), getUserTagListIntoStrWithComma(getUserTagListFromContent(s.toString()))));
                            TUtil.closeKeyboard(getLifecycleActivity(), mEtContent);
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPostCreateSteps();
            super.afterTextChanged(s);

            int editableWordCount = s.length();

            if (editableWordCount > 0 && mPostDraft != null && mPostDraft.getContent() != null) {
                TUtil.log(TAG, String.format(
                        "PostContentTextWatcher draft count: %s, Editable count: %s, afterTextChanged:>%s<",
                        mPostDraft.getContent().length(), editableWordCount, s.toString()));
                s.toString().equals(mPostDraft.getContent());
            }

            // lastEditableWordCount starts at 0, so the first change never clears tags; a change
            // from 12 to 13 characters removes every user comment tag and the steps are checked
            // again.
            if (editor instanceof NeoEditText_SimpleWebView && lastEditableWordCount > 0 &&
                    lastEditableWordCount != editableWordCount) {

                ((NeoEditText_SimpleWebView) editor).removeAllUserCommentTags();
                TUtil.log(TAG, "PostContentTextWatcher text changed! " +
                        "Remove all UserCommentTags from content!");

                checkPostCreateSteps();


            }
            lastEditableWordCount = editableWordCount;
        }
    }

    /**
     * Set when onViewCreated loads a saved draft and used once by showPostDraftSnackbar.
     */
    public boolean shouldShowPostDraftSnackbar = false;

    /**
     * Called after almost every edit, focus loss and polling change to update the step markers;
     * subclasses decide what the steps are.
     */
    public abstract void checkPostCreateSteps();

    /**
     * Read once in onViewCreated; null means there is no stored draft, which marks the post as new
     * and starts an empty PostDraft.
     */
    public abstract PostDraft loadDraft();

    public abstract void saveDraft();

    public abstract boolean clearDraft();

    public String getFid() {
        return mFid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setFid(String fid) {
        mFid = fid;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_react_base, container, false);
    }

    /**
     * Recomputes the form width after a rotation, but only when the view exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getLifecycleActivity() == null) {
            return;
        }

        if (getView() != null) {
            initInputFormWidth();
        }
    }

    /**
     * Builds the form in a fixed order. The container width is set first because
     * setMaxPicWidthForDisplay below reads it. Arguments then give fid, tid and action. The stored
     * draft is loaded, and a bundle saved in the view model can replace it through restoreStates.
     * Draft values override the arguments. Only after that are the views bound and filled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initInputFormWidth();

        mActivity = getLifecycleActivity();

        if (getArguments() != null) {
            setFid(getArguments().getString(BUNDLE_KEY_FID));
            setTid(getArguments().getString(BUNDLE_KEY_TID));
            setPostAction(getArguments().getInt(BUNDLE_KEY_POST_ACTION));
            TUtil.log(">>> init fid: " + getArguments().getString(BUNDLE_KEY_FID));
        }

        PostDraft postDraft = loadDraft();
        // Set only on a fresh start; after recreation restoreStates restores the saved flag
        // instead.
        if (savedInstanceState == null) {
            setNewDraft(postDraft == null);
        }

        if (postDraft == null) {
            postDraft = new PostDraft();
        } else {
            shouldShowPostDraftSnackbar = true;
        }

        setPostDraft(postDraft);
        // The bundle that onSaveInstanceState put into the view model is read back here, so a
        // draft saved before recreation replaces the one loaded above.
        initBundleViewModel(this);
        Bundle bundle = getSavedBundleFromViewModel();
        restoreStates(bundle);

        if (mPostDraft != null) {
            setPostDraft(mPostDraft);
            // A draft's forum id takes priority over the fid from the arguments.
            if (mPostDraft.getFid() != null) {
                setFid(mPostDraft.getFid());
                TUtil.log(">>> from draft fid: " + mPostDraft.getFid());
            }
            if (mPostDraft.getTypeId() != null) {
                setTypeId(mPostDraft.getTypeId());
                mLastTypeId = mPostDraft.getTypeId();
            }

            if (mPostDraft.getTypeIds() != null) {
                setTypeIds(mPostDraft.getTypeIds());
            }

            // Continues the local id sequence of the restored draft so new images do not reuse
            // ids.
            mLocalIdCounter = mPostDraft.getLocalIdCounter();
            if (mPostDraft.getLocalAttachments() != null) {
                ArrayList<TAttachment> list = mPostDraft.getLocalAttachments();
                if (list != null && list.size() > 0) {
                    mPostAttachments.addAll(list);
                }
            }

            setIsPollingEnabled(mPostDraft.isPollingEnabled());
            if (mPostDraft.getMaxPollingOptions() > 0) {
                mMaxPollingOptions = mPostDraft.getMaxPollingOptions();
            }

            if (mPostDraft.getPollingOptions() != null) {
                ArrayList<String> pollingOptions = mPostDraft.getPollingOptions();
                if (pollingOptions != null && pollingOptions.size() > 0) {
                    // Built early from the draft's options; setupPollingOptionView later takes
                    // this adapter's options into its new adapter.
                    mPollingOptionListAdapter = new PollingOptionListAdapter(getLifecycleActivity(), pollingOptions, mMaxPollingOptions, this);
                }
            }
        }
        mEditPhoto = (Button) view.findViewById(R.id.editphoto);
        mEditPhoto.setOnClickListener(editPhotoOnClickListener);

        mWrapperInput = (ScrollView) view.findViewById(R.id.wrapperInput);
        mWrapperForm = view.findViewById(R.id.wrapperForm);
        mHeaderOffset = view.findViewById(R.id.headerOffset);
        mFooterKeyboardViewContainer = (LinearLayout) view.findViewById(R.id.emoKeyboardContainer);
        cpvForumPicker = (PostCheckPointView) view.findViewById(R.id.cpvForumPicker);
        cpvTitle = (PostCheckPointView) view.findViewById(R.id.cpvTitle);
        cpvThreadType = (PostCheckPointView) view.findViewById(R.id.cpvThreadType);
        cpvContent = (PostCheckPointView) view.findViewById(R.id.cpvContent);
        cpvPolling = (PostCheckPointView) view.findViewById(R.id.cpvPolling);
        cpvPrice = (PostCheckPointView) view.findViewById(R.id.cpvPrice);
        cpvTradeType = (PostCheckPointView) view.findViewById(R.id.cpvTradeType);
        cpvNewsUrl = (PostCheckPointView) view.findViewById(R.id.cpvNewsUrl);
        mEtTitle = (EditText) view.findViewById(R.id.etTitle);
        // Attached before any text is loaded, so loading a draft into the title also fires this
        // watcher.
        mEtTitle.addTextChangedListener(mPostTitleTextWatcher);

        mEtContent = (NeoEditText_SimpleWebView) view.findViewById(R.id.etContent);
        setMaxPicWidthForDisplay();

        mTvErrContent = (TextView) view.findViewById(R.id.tvErrContent);
        mTvErrTitle = (TextView) view.findViewById(R.id.tvErrTitle);
        mTvErrPrice = (TextView) view.findViewById(R.id.tvErrPrice);
        mTvErrType = (TextView) view.findViewById(R.id.tvErrType);
        mTvErrPollOpt = (TextView) view.findViewById(R.id.tvErrPollOpt);
        mTvErrUrl = (TextView) view.findViewById(R.id.tvErrUrl);
        mTvErrForumPicker = (TextView) view.findViewById(R.id.tvErrForumPicker);

        mEtContent.addTextChangedListener(new PostContentTextWatcher(mEtContent));

        // Gaining focus shows the custom keyboard panel in system-keyboard mode. Losing focus
        // hides it, unless its GIF search layer is open, then syncs the draft and re-checks the
        // steps.
        mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.w(TAG, String.format("ViewCache mEtContent OnFocusChangeListener hasFocus: %s, isAndroidKeyboardShowing: %s", hasFocus, keyboardView != null ? keyboardView.isAndroidKeyboardShowing() : "NULL"));
                if (hasFocus) {
                    if (keyboardView != null) {
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView.switchToAndroidKeyboard();
                    }
                } else {
                    if (keyboardView != null && !keyboardView.isGIfSearchLayerShowing()) {
                        keyboardView.setVisibility(View.GONE);
                    }
                    updatePostDraft();
                    checkPostCreateSteps();
                }
            }
        });

        mEtPrice = (EditText) view.findViewById(R.id.etPrice);

        // At most 10 characters in total, with the digit and dot rules of PriceFormatInputFilter.
        InputFilter[] filter = {new PriceFormatInputFilter(1, 10)};
        mEtPrice.setFilters(filter);

        mEtPrice.addTextChangedListener(mSecondHandPriceTextWatcher);
        mEtRemark = (EditText) view.findViewById(R.id.etRemark);
        mEtNewsUrl = (EditText) view.findViewById(R.id.etNewsUrl);
        mWrapperThreadTypeTag = (FlowLayout) view.findViewById(R.id.wrapperThreadTypeTag);

        mTvForumPicker = (TextView) view.findViewById(R.id.tvForumPicker);
        mTvThreadType = (TextView) view.findViewById(R.id.tvThreadType);
        mWrapperThreadType = view.findViewById(R.id.wrapperThreadType);
        mWrapperPrice = view.findViewById(R.id.wrapperPrice);
        mWrapperCreatePolling = view.findViewById(R.id.wrapperCreatePolling);
        mWrapperTradeType = view.findViewById(R.id.wrapperTradeType);
        mWrapperRemark = view.findViewById(R.id.wrapperRemark);
        mTvTradeType = (TextView) view.findViewById(R.id.tvTradeType);
        mTvDollarSign = (TextView) view.findViewById(R.id.tvDollarSign);
        mWrapperSecondhand = view.findViewById(R.id.wrapperSecondhand);
        mWrapperNewsSection = view.findViewById(R.id.wrapperNewsSection);

        mCbNotification = (CheckBox) view.findViewById(R.id.cbNotification);
        mCbNotification.setChecked(mPostDraft.isNotification());

        mTvThreadRule = (TextView) view.findViewById(R.id.tvThreadRule);

        if (mTvThreadRule != null) {
            // Hidden but keeps its space until updateThreadRuleView has a rule to show.
            mTvThreadRule.setVisibility(View.INVISIBLE);
        }

        // After a paste, the new-thread screen re-syncs the draft and reloads it so the pasted
        // BBCode turns into spans. With user tags on, the tag list is rebuilt from the text. On
        // one app variant, non-image links not yet known get a preview entry and a metadata fetch,
        // after a permission check.
        mEtContent.setOnPasteListener(new NeoEditText_SimpleWebView.OnPasteListener() {
            @Override
            public void onPaste() {
                final int atEndCursor = mEtContent.getSelectionStart();
                TUtil.log(TAG, "setOnPasteListener ");

                if (getString(R.string.xd_ga_newThreadForm).equals(getScreenName())) {
                    updatePostDraft();
                    loadPostDraftIntoViews();
                }

                if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "user_tag")) {
                    updatePostDraft();
                    updateUserTagToDraft(getPostDraft().getContent());
                    loadPostDraftIntoViews();
                }

                if(AppUtil.isUwantsApp()){
                    if (getString(R.string.xd_ga_newThreadForm).equals(getScreenName())) {
                        getForumDetailsManager().checkIfCreatePostAllowed(new ForumDetailsManager.PostType[]{ForumDetailsManager.PostType.Attachment}, new ForumDetailsManager.OnCreatePostListener() {
                            @Override
                            public void onCreatePostAllowed(TForum forum, ForumDetailsManager.PostType[] targetTypes, boolean isAllowed) {
                                if (isAllowed) {
                                    setmOGImgAttachments(getPostDraft().getOgImgList());
                                    // isAddingAttachmentAllowed syncs the draft, and link previews
                                    // count toward the attachment cap.
                                    if(isAddingAttachmentAllowed()){
                                        Matcher matcher = Patterns.WEB_URL.matcher(TUtil.Null2Str(mEtContent.getText().toString() ));
                                        while (matcher.find()) {
                                            if(!AppUtil.isImageUrl(matcher.group())){

                                                boolean isUrlExisted = false;
                                                for(TOGImage image: getmOGImgAttachments()) {
                                                    if(image.getUrl().equals(matcher.group())){
                                                        isUrlExisted = true;
                                                        break;
                                                    }
                                                }
                                                // Placeholder entry with an empty image URL, for a
                                                // link not yet in the list. loadOGImageIntoViews
                                                // overwrites the last entry of the list once the
                                                // metadata comes back.
                                                if (!isUrlExisted)
                                                    getmOGImgAttachments().add(new TOGImage(matcher.group(),""));
                                                // Each new link overwrites url_OG_feed and cancels
                                                // the pending runnable, so when one paste holds
                                                // several new links only the last one is fetched.
                                                if(getmOGImgAttachments() != null && !isUrlExisted && mEtContent != null){
                                                    url_OG_feed = matcher.group();
                                                    mEtContent.removeCallbacks(mOGImageRunnable);
                                                    mEtContent.post(mOGImageRunnable);
                                                }

                                            }


                                        }
                                    }

                                } else {
                                    ForumUserRightManager.showUserRightDialog(getLifecycleActivity(), getFid(), ForumUserRightManager.PermType.POST_ATTACH, getTid());
                                }
                            }
                        });

                    }
                }
            }
        });

        // The keyboard panel is cached by key across fragment instances; a cached one is detached
        // from its old parent before being added here, and isCreated tells setEtInput whether it
        // is fresh.
        if (mFooterKeyboardViewContainer != null) {
            boolean isCreated = true;
            keyboardView = (EmoKeyboardView) getViewCache().get("emo_keyboard");
            if (keyboardView != null) {
                AppUtil.detachParent(keyboardView);
                TUtil.log(TAG, String.format("\t>>> ViewCache found! [%s]", "emo_keyboard"));
                isCreated = false;

            } else {
                keyboardView = new EmoKeyboardView(getLifecycleActivity());
                addViewCache("emo_keyboard", keyboardView);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            mFooterKeyboardViewContainer.addView(keyboardView, lp);
            keyboardView.setEtInput(getLifecycleActivity(), mEtContent, isCreated);
            keyboardView.setFeatureGifKeyboardEnabled(FeatureManager.shouldFeatureOn(getContext(),"gif_keyboard"));

            // The keyboard starts hidden; its visibility listener (PostReactKeyboardListenerRunnable) is set
            // 500 ms later.
            int delayMills = 500;
            keyboardView.postDelayed(new PostReactKeyboardListenerRunnable(this), delayMills);
            keyboardView.setVisibility(View.GONE);

            // One listener instance serves both the editor and the keyboard panel.
            ReactKeyboardTouchListener touchListener = new ReactKeyboardTouchListener(this);
            mEtContent.setCustomEditTextInputOnTouchListener(touchListener);
            keyboardView.setCustomEditTextInputOnTouchListener(touchListener);
        }

        // Catch the event of choosing Image from Phone's Camera
        View btnCamera = keyboardView.getBtnCamera();
        btnCamera.setVisibility(View.VISIBLE);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click, then asks the forum manager whether attachments are allowed; if
                // not, the permission dialog is shown. With no manager the tap does nothing.
                logGa("camera", false);
                if (getForumDetailsManager() != null) {
                    getForumDetailsManager().checkIfCreatePostAllowed(new ForumDetailsManager.PostType[]{ForumDetailsManager.PostType.Attachment}, new ForumDetailsManager.OnCreatePostListener() {
                        @Override
                        public void onCreatePostAllowed(TForum forum, ForumDetailsManager.PostType[] targetTypes, boolean isAllowed) {
                            if (isAllowed) {
                                gotoGetImageFromCamera();
                            } else {
                                ForumUserRightManager.showUserRightDialog(getLifecycleActivity(), getFid(), ForumUserRightManager.PermType.POST_ATTACH, getTid());
                            }
                        }
                    });

                }
            }
        });

        // Catch the event of choosing Image from Gallery
        View btnAttach = keyboardView.getBtnAttach();
        btnAttach.setVisibility(View.VISIBLE);
        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logGa("gallery", false);
                if (getForumDetailsManager() != null) {
                    getForumDetailsManager().checkIfCreatePostAllowed(new ForumDetailsManager.PostType[]{ForumDetailsManager.PostType.Attachment}, new ForumDetailsManager.OnCreatePostListener() {
                        @Override
                        public void onCreatePostAllowed(TForum forum, ForumDetailsManager.PostType[] targetTypes, boolean isAllowed) {
                            if (isAllowed) {
                                gotoGetImageFromGallery();
                            } else {
                                ForumUserRightManager.showUserRightDialog(getLifecycleActivity(), getFid(), ForumUserRightManager.PermType.POST_ATTACH, getTid());
                            }
                        }
                    });

                }
            }
        });

        // Shown only when video upload is switched on; unlike the photo buttons it needs no
        // permission check from the forum manager, only that the manager exists.
        View btnVideoRec = keyboardView.getBtnVideoRec();
        if (QCloudVideoUploadManager.isFeatuerOn(getLifecycleActivity())) {
            btnVideoRec.setVisibility(View.VISIBLE);
            btnVideoRec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logGa("video", false);
                    if (getForumDetailsManager() != null) {
                        gotoGetVideoFromCamera();
                    }
                }
            });
        } else {
            btnVideoRec.setVisibility(View.GONE);
        }



        //Polling
        mWrapperPollingOptions = view.findViewById(R.id.wrapperPollingOptions);
        rvPollingOptions = (RecyclerView) view.findViewById(R.id.rvPollingOptions);
        mCbPolling = (CheckBox) view.findViewById(R.id.cbPolling);
        mCbPolling.setChecked(mIsPollingEnabled);
        mCbPollingMultiple = (CheckBox) view.findViewById(R.id.cbPollingMultiple);
        mCbPollingMultiple.setChecked(mPostDraft.isPollingMultiple());
        mCbPollingVisible = (CheckBox) view.findViewById(R.id.cbPollingVisible);
        mCbPollingVisible.setChecked(mPostDraft.isPollingVisible());
        mEtPollingMultiple = (EditText) view.findViewById(R.id.etPollingMultiple);
        mEtPollingMultiple.addTextChangedListener(mPollingMultipleTextWatcher);
        mEtPollingExpriyDate = (EditText) view.findViewById(R.id.etPollingExpriyDate);
        mTvPollingExpriyDate = (TextView) view.findViewById(R.id.tvPollingExpriyDate);

        // The default is 0 unless the app variant has a configured default, and a draft value of 0
        // or more replaces it, so a draft holding -1 falls back to the default.
        int dayDefault = getDefaultPollingExpiryDay();

        int expiryDay = dayDefault;
        if (mPostDraft != null && mPostDraft.getPollingExpriyDay() >= 0) {
            expiryDay = mPostDraft.getPollingExpriyDay();
        }


        // The text is set before the watcher is attached, so restoring the value does not trigger
        // a draft save.
        mEtPollingExpriyDate.setText(String.valueOf(expiryDay));
        mEtPollingExpriyDate.addTextChangedListener(mPollingExpriyDateTextWatcher);
        mBtnAddPollingOption = view.findViewById(R.id.btnAddPollingOption);
        mBtnAddPollingOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPollingOptionListAdapter != null) {
                    mPollingOptionListAdapter.addPollingOption(null);
                }
            }
        });

        uploadManager = new QCloudVideoUploadManager(getContext());

        PhotoEditManager.getInstance(mActivity).setFid(getFid());

        tvLocationSwitchOn = (TextView) view.findViewById(R.id.tvLocationSwitchOn);
        tvLocationSwitchOff = (TextView) view.findViewById(R.id.tvLocationSwitchOff);
        wrapperLocation = view.findViewById(R.id.wrapperLocation);
        if (wrapperLocation != null) {
            wrapperLocation.setVisibility(View.GONE);
        }
        mLocationTagState = mPostDraft.getLocationTagState();
        handleLocationBtnUI();

        // Switching to "on" is ignored when the state is already ALL_ON; from ALL_OFF or NO_ACTION
        // it restyles both buttons, sets ALL_ON and turns location on for every image in the
        // editor.
        tvLocationSwitchOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean update = true;
                GAHelper.log_switch_all_image_location(getLifecycleActivity(), getScreenName(), update ? "y" : "n");
                // previous state and update state has no change.
                if ((update && mLocationTagState == LocationTagState.ALL_ON) || (!update && mLocationTagState == LocationTagState.ALL_OFF)) {
                    return;

                }
                handleLocationBtnUI(update);
                mLocationTagState = update ? LocationTagState.ALL_ON : LocationTagState.ALL_OFF;
                mEtContent.updateAttchmentLocationOnOff(update);

            }
        });
        // Mirror of the on switch: ignored in ALL_OFF, otherwise restyles, sets ALL_OFF and hides
        // location on every image.
        tvLocationSwitchOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean update = false;
                GAHelper.log_switch_all_image_location(getLifecycleActivity(), getScreenName(), update ? "y" : "n");
                // previous state and update state has no change.
                if ((update && mLocationTagState == LocationTagState.ALL_ON) || (!update && mLocationTagState == LocationTagState.ALL_OFF)) {
                    return;
                }


                handleLocationBtnUI(update);
                mLocationTagState = update ? LocationTagState.ALL_ON : LocationTagState.ALL_OFF;
                mEtContent.updateAttchmentLocationOnOff(update);

            }
        });

    }

    /**
     * Caps images shown in the editor to 80% of the container width, or 70% when the Oreo check is
     * true: a 1080 px container gives 864 or 756. It needs initInputFormWidth to have set an
     * explicit pixel width first.
     */
    public final void setMaxPicWidthForDisplay() {
        if (mEtContent != null) {
            if (mContainerView != null) {
                float delta = 0.8f;

                if (TUtil.isAndroidOreo()) {
                    delta = 0.7f;
                }

                mEtContent.setMaxPicWidth(Math.round(mContainerView.getLayoutParams().width * delta));
            }
        }
    }

    public void setGa_from(String ga_from) {
        this.ga_from = ga_from;
    }

    public String getGa_from() {
        return this.ga_from;
    }

    /**
     * Maps the keyboard's form code to a label for analytics; an unknown code leaves the label
     * null. Edit-image clicks log group and forum as id plus name joined, e.g. "12" and "News"
     * give "12News". It does nothing without the keyboard panel.
     */
    public final void logGa(String photoFrom, boolean editImage) {
        if (keyboardView != null) {

            String fid = keyboardView.getGaKeyboardButton().getFid();
            String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), fid);
            String fname = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), fid);
            String gname = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);

            String from = null;

            switch (keyboardView.getGaKeyboardButton().getGa_from()) {
                case "reply_thread_form":
                    from = "Reply Thread Form";
                    break;
                case "new_thread_form":
                    from = "New Thread Form";
                    break;
                case "quote_post_form":
                    from = "Quote Post Form";
                    break;
                case "edit_post_form":
                    from = "Edit Post Form";
                    break;
            }

            if (editImage)
                GAHelper.log_clicks_on_edit_image(getLifecycleActivity(), from, gid + gname, fid + fname, "camera");
            else
                GAHelper.log_click_on_keyboard_btn_event(getLifecycleActivity(), from, photoFrom, gid, gname, fid, fname, this.keyboardView.getGaKeyboardButton().getGa_from());

        }
    }

    /**
     * Tablets get 80% of the screen width, e.g. 1600 px gives 1280; phones get the full width. It
     * needs the fragment view, since the container is looked up from it once.
     */
    public final void initInputFormWidth() {
        if (mContainerView == null) {
            mContainerView = getView().findViewById(R.id.containerContent);
        }

        if (DeviceUtil.isTablet(getLifecycleActivity())) {
            int width = DeviceUtil.getScreenWidthPx(getLifecycleActivity());
            int newWeightWidth = Math.round(width * .8f);

            mContainerView.getLayoutParams().width = newWeightWidth;

        } else {
            mContainerView.getLayoutParams().width = DeviceUtil.getScreenWidthPx(getLifecycleActivity());
        }
    }

    /**
     * Puts back the selection saved in onPause so an attachment returned from another screen is
     * inserted where the caret was; it does nothing while either end is -1.
     */
    public final void restoreEtContentSelection() { // Restore text selection
        TUtil.log(TAG,String.format("restoreEtContentSelection cursor start %s , end %s ", mCursorStart, mCursorEnd));
        if (mEtContent != null && mCursorStart >= 0 && mCursorEnd >= 0) {
            mEtContent.setSelection(mCursorStart, mCursorEnd);
        }
    }

    /**
     * Hands the link to fetch from the paste listener to mOGImageRunnable; only one link fits at a
     * time.
     */
    public String url_OG_feed = "";

    /**
     * Reads the link when it runs, shows a wait dialog while the page metadata is parsed, closes
     * it in the callback and passes the result on; it does nothing once the activity is gone.
     */
    public final Runnable mOGImageRunnable = new Runnable() {
        public void run() {
            if (getLifecycleActivity() != null) {
                final String imageUrl = url_OG_feed;
                AppUtil.showWaitDialog(getLifecycleActivity());
                SeoMetadataTemplateView.parseMetadataByURL(imageUrl, new SeoMetadataTemplateView.OnMetaDataParseListener() {
                    @Override
                    public void OnMetaDataParsed(final SeoMetadataTemplateView.SeoMetaData metaData) {
                        AppUtil.closeWaitDialog();
                        readyToFetchOGImage(metaData, imageUrl);
                    }
                });
            }
        }
    };

    /**
     * Missing metadata is only logged; the placeholder entry made at paste time stays in the list.
     */
    public void readyToFetchOGImage(SeoMetadataTemplateView.SeoMetaData metaData, String seoMetaDataUrl) {
        if (metaData != null) {
            loadOGImageIntoViews(metaData, seoMetaDataUrl);
        } else {
            TUtil.logError(TAG, String.format("readyToFetchOGImage() Failed to load the content from %s", getPostDraft().getUrl()));
        }
    }


    /**
     * Adds a link preview to the draft text. An equal entry already in the list stops it.
     * Otherwise the new entry replaces the last one, which is the empty-image entry added at paste
     * time. The link is looked for first as "[url]u[/url]" and then bare. With a valid image URL,
     * every match becomes "[url]u[/url]" plus an [ogimg] block, or the block is appended when the
     * link is absent. The editor is then reloaded from the draft.
     */
    public void loadOGImageIntoViews(@NonNull SeoMetadataTemplateView.SeoMetaData metaData, String url) {

        if (metaData != null) {
            String strImgUrl = metaData.imageUrl;

            updatePostDraft();
            // get the mOGImgAttachments from Post Draft's List
            ArrayList<TOGImage> arrayList = getPostDraft().getOgImgList();

            // pack the new object of data class
            TOGImage newOGImg = new TOGImage(url, strImgUrl);

            if (arrayList != null) {
                if (arrayList.contains(newOGImg)) {
                    return;
                }
                // Assumes the list is non-empty and that its last entry belongs to this link.
                arrayList.set(arrayList.size() - 1, newOGImg); // To rewrite the value of last one.
            } else {
                arrayList = new ArrayList<>();
                arrayList.add(newOGImg); // Add the value
            }

            StringBuilder sb = new StringBuilder();

            String feedNewsUrl = String.format("%s", url);
            String feedNewsUrlBbcode = String.format("[url]%s[/url]", url);

            String strBbcode = getPostDraft().getContent();

            // INFO: find the url then replace it with bbcode;
            // If no found it from text content, add bbcode:url ogimg at the end.


            if (strBbcode.contains(feedNewsUrlBbcode)) {
                feedNewsUrl = feedNewsUrlBbcode;
            } else {
                if (!strBbcode.contains(feedNewsUrl)) {
                    feedNewsUrl = null;
                }
            }

            if (AppUtil.isValidStr(strImgUrl)) {
                String strOgImageBbcode = String.format("\n[ogimg]%s[/ogimg]\n\n", strImgUrl);

                if (feedNewsUrl == null) {
                    strBbcode = String.format("%1$s%2$s", strBbcode, strOgImageBbcode);
                } else {
                    strBbcode = getPostDraft().getContent().replace(feedNewsUrl, String.format("%1$s%2$s", feedNewsUrlBbcode, strOgImageBbcode));
                }
            }


            sb.append(strBbcode);

            getPostDraft().setContent(sb.toString());
            getPostDraft().setOgImgList(arrayList);
            loadPostDraftIntoViews();
        }
    }

    /**
     * Replaces the "@" that opened tagging with a [taguid] tag. A null tag only moves the caret
     * back. When cursorStart does not point at "@", the next "@" after a space or newline is used.
     * Example: "hi @" with cursor 3, uid 42 and name Ann becomes "hi [taguid=42]Ann[/taguid] ", 24
     * characters inserted, and the caret lands at 3 + 24 = 27.
     */
    public void loadUserNameTagIntoViews(int cursorStart, @Nullable TUserNameTag userTag) {
        mEtContent.requestFocus();
        TUtil.showKeyboard(getLifecycleActivity());

        updatePostDraft();
        if (userTag == null) {
            mEtContent.setSelection(cursorStart);
            return;
        }

        // Marked exact String location, getting ready to do the replace()
        int exactStart = cursorStart;
        ArrayList<TUserNameTag> userTags = getPostDraft().getUserNameTags();
        StringBuilder sb = new StringBuilder();

        // The tag list from the draft gets the new tag appended before it is saved back.
        userTags.add(userTag);

        sb.append(getPostDraft().getContent());

        String content = getPostDraft().getContent();

        int maxLength = content.length();
        if (content.charAt(cursorStart) != '@') {
            for (int i = cursorStart; i < maxLength; i++) {
                if (content.charAt(i) == ' ' || content.charAt(i) == '\n') {
                    if (i + 1 < maxLength) {
                        if (content.charAt(i + 1) == '@') {
                            exactStart = i + 1; // Plus 1 due to i refer to a space
                            break;
                        }
                    }
                }
            }
        }
        sb.deleteCharAt(exactStart);

        String taggedName = String.format("[taguid=%1$s]%2$s[/taguid] ", userTag.getUid(), userTag.getName());
        sb.insert(exactStart, String.format("[taguid=%1$s]%2$s[/taguid] ", userTag.getUid(), userTag.getName()));

        getPostDraft().setContent(sb.toString());
        getPostDraft().setUserNameTags(userTags);
        // Measured from cursorStart, not from the "@" actually replaced.
        int editCursorPos = cursorStart + taggedName.length(); // Set cursor to next char position.
        loadPostDraftIntoViews(editCursorPos);

    }

    /**
     * Needs camera permission and, with location tags on, location permission. When location
     * permission has to be requested this returns, and onRequestPermissionsResult with code 5
     * opens the camera later.
     */
    public void gotoGetImageFromCamera() {
        boolean isCameraGranted = PermissionManager.getInstance(getLifecycleActivity()).checkPermission_CAMERA(getLifecycleActivity());
        if (!isCameraGranted) {
            return;
        }

        if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag")) {
            boolean isLocationGranted = checkPermission_LOCATION(getLifecycleActivity());
            if (!isLocationGranted) {
                return;
            }
        }

        processToOpenCamera();
    }

    /**
     * Either fine or coarse location is enough; with neither, both are requested with code 5 and
     * false is returned.
     */
    public boolean checkPermission_LOCATION(@NonNull Activity act) {
        if (ContextCompat.checkSelfPermission(act,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(act,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens the photo picker after the storage permission and cap checks. It passes the overall
     * maximum, the free slots, the display width for scaling, the forum's file size limit when
     * known, and whether videos may be picked. The request goes through the activity with code
     * 100, so the result reaches the activity, not this fragment.
     */
    public void gotoGetImageFromGallery() {
        if (!PermissionManager.getInstance(getLifecycleActivity()).checkPermission_READ_STORAGE(getLifecycleActivity(), true)) {
            return;
        }

        if (!isAddingAttachmentAllowed()) {
            String limitStr = getString(soldelia.forum.app.R.string.xd_createPost_attachmentsNoMoreThan, MAX_POST_ATTACHMENT);
            AppUtil.showDlg(getLifecycleActivity(), limitStr);
            return;
        }

        int maxFileSize = calMaxAttachFileSize();
        int attachCountAvailable = getAttachmentSizeAvailable();

        Intent pickPhoto = new Intent(getLifecycleActivity(), PickPhotoActivity.class);
        int maxAttachCount = MAX_POST_ATTACHMENT;
        pickPhoto.putExtra("maxAttachCount", maxAttachCount);
        pickPhoto.putExtra("attachCount", attachCountAvailable);
        pickPhoto.putExtra("BUNDLE_KEY_MAX_IMAGE_WIDTH", calMaxPicWidthForDisplay());

        if (maxFileSize > 0) {
            pickPhoto.putExtra("BUNDLE_KEY_MAX_FILE_LENGTH", maxFileSize);
        }

        pickPhoto.putExtra("BUNDLE_KEY_ENABLE_VIDEO_PICK_ENTRY", QCloudVideoUploadManager.isFeatuerOn(getLifecycleActivity()));
        getLifecycleActivity().startActivityForResult(pickPhoto, 100);
    }

    /**
     * Computed once from the shorter screen side: 1080x1920 gives 1080 * 0.8 = 864, or 756 when
     * the Oreo check is true. The result is cached, so later calls and rotations return the same
     * value.
     */
    public final int calMaxPicWidthForDisplay() {
        if (mMaxPicWidth <= 0) {
            int minWidth = 0;
            int screenWidth = DeviceUtil.getScreenWidthPx(getLifecycleActivity());
            int screenHeight = DeviceUtil.getScreenHeightPx(getLifecycleActivity());

            minWidth = Math.min(screenWidth, screenHeight);

            float delta = 0.8f;

            if (TUtil.isAndroidOreo()) {
                delta = 0.7f;
            }

            mMaxPicWidth = Math.round(minWidth * delta);
        }

        return mMaxPicWidth;
    }

    /**
     * Converts the forum's limit from KB to bytes, e.g. 2048 KB gives 2097152; -1 means unknown,
     * and the gallery picker then gets no limit.
     */
    public final int calMaxAttachFileSize() {
        int maxFileSize = -1;
        if (getForumDetailsManager() != null && getForumDetailsManager().isAvailable()) {
            maxFileSize = (getForumDetailsManager().getMaxattachsizeKb()) * 1024;
        }
        return maxFileSize;
    }


    /**
     * Needs camera permission and room under the cap before the capture screen opens; the captured
     * video comes back as an ActionAddAttachmentMsg of type Video.
     */
    public void gotoGetVideoFromCamera() {
        if (!PermissionManager.getInstance(getLifecycleActivity()).checkPermission_CAMERA(getLifecycleActivity())) {
            return;
        }

        if (!isAddingAttachmentAllowed()) {
            String limitStr = getString(soldelia.forum.app.R.string.xd_createPost_attachmentsNoMoreThan, MAX_POST_ATTACHMENT);
            AppUtil.showDlg(getLifecycleActivity(), limitStr);
            return;
        }

        NaviManager.startVideoCapture(getLifecycleActivity(), null);
    }


    /**
     * Checks the cap, creates a temp image file, remembers its path for the Camera message and
     * starts the camera with code 101. If no file can be made, an error dialog is shown.
     */
    public void processToOpenCamera() {
        if (!isAddingAttachmentAllowed()) {
            String limitStr = getString(soldelia.forum.app.R.string.xd_createPost_attachmentsNoMoreThan, MAX_POST_ATTACHMENT);
            AppUtil.showDlg(getLifecycleActivity(), limitStr);
            return;
        }

        File imgFile = AppUtil.createTempImageFile();
        if (imgFile != null) {
            mAttachmentCameraOutput = imgFile.getAbsolutePath();
            AppUtil.startCameraIntent(getLifecycleActivity(), imgFile, 101);
        } else {
            TUtil.logError(TAG, "Cannot create a file for Camera Capture use!");
            String camError = getString(soldelia.forum.app.R.string.xd_createPost_attachmentsCameraFail);
            AppUtil.showDlg(getLifecycleActivity(), camError);
        }
    }


    /**
     * The first, non-repeated back press goes to the keyboard panel, whose return value decides
     * whether the press is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return keyboardView.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so it is shared by every instance of this fragment; addAttachment resets it at the
     * start of each location batch.
     */
    public static int calledApiCount = 0;

    /**
     * Closes the keyboard, shows an uploading dialog and starts the upload. The span is remembered
     * so the QCloudUploadEvent handler can swap in the uploaded URLs. Only one span is tracked, so
     * a second upload started before the first result replaces it.
     */
    public final void processToUploadVideo(VideoAttachmentSpan span,TVideoFileInfo videoFileInfo){
        if(getLifecycleActivity() == null || videoFileInfo == null || mEtContent == null)
            return ;

        TUtil.closeKeyboard(getLifecycleActivity(), mEtContent);
        AppUtil.showProgressDialog(getLifecycleActivity(), getString(soldelia.forum.app.R.string.xd_general_uploading), false);
        mPendingVideoAttachmentSpan = span;
        uploadManager.fetchQCloudSignatureAndUpload(videoFileInfo);
    }

    /**
     * Sticky event with an edited attachment; the handler copies its image path onto the cached
     * local attachment with the same id.
     */
    public static class UpdateAttachList {

        public TAttachment attach = new TAttachment();

        public UpdateAttachList(TAttachment attach) {
            this.attach = attach;
        }
    }

    /**
     * Sticky event from the picker, camera and preview screens. The two list constructors keep
     * actionType at "TYPE_USE", so a Video message reaches the add-video path only through the
     * video constructor with a null actionType.
     */
    public static class ActionAddAttachmentMsg {

        public enum Type {
            Camera,
            Gallery,
            Video
        }

        public Type type;
        public List<PickPhotoItem> pickPhotoItems;
        public String actionType = "TYPE_USE";
        public TVideoFileInfo videoFileInfo;

        public ActionAddAttachmentMsg(Type type, List<PickPhotoItem> photoItems) {
            this.type = type;
            this.pickPhotoItems = photoItems;
        }

        public ActionAddAttachmentMsg(Type type, List<PickPhotoItem> photoItems, String actionType) {
            this.type = type;
            this.pickPhotoItems = photoItems;
            this.actionType = actionType;
        }

        public ActionAddAttachmentMsg(Type type, String actionType,TVideoFileInfo videoFileInfo) {
            this.type = type;
            this.videoFileInfo = videoFileInfo;
            this.actionType = actionType;
        }
    }


    /**
     * Empty marker interface; only whether an instance is set matters.
     */
    public interface OnAddAttachmentListener {

    }

    /**
     * Opens the editor for the local attachment at index mPostAttachments.size()-1 of the draft's
     * list, i.e. the newest image. The two lists line up because updatePostDraft rebuilds
     * mPostAttachments from the draft's local attachments.
     */
    public final void goToPhotoEditor() {
        Intent intent = new Intent(getLifecycleActivity(), AttachPicEditActivity.class);
        intent.putExtra(BUNDLE_KEY_EDIT_ATTACH, (Serializable) mPostDraft.getLocalAttachments().get(mPostAttachments.size() - 1));
        NaviManager.startActivity(getLifecycleActivity(), intent);
        logGa("", true);
    }

    /**
     * Removes the sticky copy so the keyboard reloads once per posted event.
     */
    public void onEventMainThread(PostListFragment.ReloadQuickReplyEvent reloadQuickReplyEvent) {
        EventBus.getDefault().removeStickyEvent(reloadQuickReplyEvent);
        if (keyboardView != null) {
            keyboardView.reload();
        }
    }

    /**
     * Routes attachments returned from other screens. The sticky copy is removed first so the next
     * registerSticky does not deliver it again. Camera covers use or edit, retake and preview;
     * Gallery starts the sequential image check; Video covers retake or adding the captured file.
     * Each branch first restores the caret saved in onPause.
     */
    public void onEventMainThread(ActionAddAttachmentMsg actionAddAttachmentMsg) {
        TUtil.log(TAG, String.format("onEventMainThread() ActionAddAttachmentMsg %s, mAttachmentCameraOutput[%s]", actionAddAttachmentMsg.type, mAttachmentCameraOutput));

        EventBus.getDefault().removeStickyEvent(actionAddAttachmentMsg);

        if (actionAddAttachmentMsg.type == ActionAddAttachmentMsg.Type.Camera) {
            restoreEtContentSelection();
            if (mAttachmentCameraOutput != null) {
                TUtil.logError(TAG, String.format("onEventMainThread() ActionAddAttachmentMsg %s:>%s , actionType %s", ActionAddAttachmentMsg.Type.Camera, mAttachmentCameraOutput, actionAddAttachmentMsg.actionType));

                // USE and EDIT insert the photo: a leading newline if the post is empty,
                // orientation fixed, scaled to the display width and file size limit, added, and
                // camera counters raised, e.g. a draft count of 2 becomes 3.
                if (actionAddAttachmentMsg.actionType.equals("TYPE_USE") || actionAddAttachmentMsg.actionType.equals("TYPE_EDIT")) {
                    insertNewLine_ifNoContent_beforeNewAttach();
                    ImageUtil.imageOrientationFix(getLifecycleActivity(), mAttachmentCameraOutput);

                    List<PickPhotoItem> mPickPhotoItems = new ArrayList<>();
                    PickPhotoItem mPickPhotoItem = new PickPhotoItem();
                    mPickPhotoItem.setSdcardPath(mAttachmentCameraOutput);
                    mPickPhotoItem.setIsFromCamera(true);
                    mPickPhotoItems.add(mPickPhotoItem);

                    mPickPhotoItems = AppUtil.getScaledPhotos(getLifecycleActivity(), mPickPhotoItems, calMaxPicWidthForDisplay(), calMaxAttachFileSize());
                    addAttachment(mPickPhotoItems);

                    imgByCamera++;
                    if (mPostDraft.getImgFromCamera() > 0) {
                        mPostDraft.setImgFromCamera(mPostDraft.getImgFromCamera() + 1);
                    } else {
                        mPostDraft.setImgFromCamera(imgByCamera);
                    }

                    // With location tags on, opening the editor waits for the marker read by the
                    // runnable in addAttachmentToEditor, which may never be scheduled when
                    // location lookups are pending; without the feature the editor opens at once.
                    if (actionAddAttachmentMsg.actionType.equals("TYPE_EDIT")) {
                        if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag")) {
                            mOnAddAttachmentListener = new PostReactBaseFragment.OnAddAttachmentListener() {

                            };
                        } else {
                            goToPhotoEditor();
                        }

                    }

                    // Cleared so a later message cannot insert the same file twice.
                    mAttachmentCameraOutput = null;
                } else if (actionAddAttachmentMsg.actionType.equals("TYPE_RETAKE")) {
                    gotoGetImageFromCamera();
                } else if (actionAddAttachmentMsg.actionType.equals("TYPE_OPEN_PREVIEW")) {
                    Intent intent = new Intent(getLifecycleActivity(), CameraPreviewActivity.class);
                    // Falls back to the first picked item's path when no camera output is
                    // recorded.
                    if (!AppUtil.isValidStr(mAttachmentCameraOutput) && actionAddAttachmentMsg.pickPhotoItems != null && actionAddAttachmentMsg.pickPhotoItems.size() > 0) {
                        mAttachmentCameraOutput = actionAddAttachmentMsg.pickPhotoItems.get(0).getSdcardPath();
                    }
                    intent.putExtra("KEY_PIC_PATH", mAttachmentCameraOutput);
                    NaviManager.startActivity(getLifecycleActivity(), intent);
                }
            } else if (actionAddAttachmentMsg.actionType.equals("TYPE_OPEN_PREVIEW")) {
                Intent intent = new Intent(getLifecycleActivity(), CameraPreviewActivity.class);
                TUtil.log(TAG, (new StringBuilder()).append(" mAttachmentCameraOutput ").append(mAttachmentCameraOutput).toString());
                if (actionAddAttachmentMsg.pickPhotoItems != null) {
                    TUtil.log(TAG, (new StringBuilder()).append("mAttachmentCameraOutput msg.pickPhotoItems ").append(actionAddAttachmentMsg.pickPhotoItems.get(0).getSdcardPath()).toString());
                    mAttachmentCameraOutput = actionAddAttachmentMsg.pickPhotoItems.get(0).getSdcardPath();
                }
                intent.putExtra("KEY_PIC_PATH", mAttachmentCameraOutput);
                NaviManager.startActivity(getLifecycleActivity(), intent);
            }
        } else if (actionAddAttachmentMsg.type == ActionAddAttachmentMsg.Type.Gallery) {
            restoreEtContentSelection();
            insertNewLine_ifNoContent_beforeNewAttach();
            if (actionAddAttachmentMsg.pickPhotoItems != null) {
                if (TUtil.isDebugging()) {
                    int idx = 0;
                    for (PickPhotoItem photoItem : actionAddAttachmentMsg.pickPhotoItems) {
                        TUtil.logError(TAG, String.format("onEventMainThread() ActionAddAttachmentMsg #%d:>%s", ++idx, photoItem.getSdcardPath()));
                    }
                }

                setupLocalAttachList(actionAddAttachmentMsg.pickPhotoItems);
            }
        } else if (actionAddAttachmentMsg.type == ActionAddAttachmentMsg.Type.Video) {
            restoreEtContentSelection();
            // A non-null actionType only handles retake; the add path runs with a null actionType
            // and needs both a file path and a thumbnail path.
            if (actionAddAttachmentMsg.actionType != null) {
                if ("TYPE_RETAKE".equals(actionAddAttachmentMsg.actionType)) {
                    gotoGetVideoFromCamera();

                }
            } else {
                if (actionAddAttachmentMsg.videoFileInfo != null &&
                        actionAddAttachmentMsg.videoFileInfo.getFilePath() != null &&
                        actionAddAttachmentMsg.videoFileInfo.getThumbPath() != null) {
                    addAttachmentForVideoUpload(actionAddAttachmentMsg.videoFileInfo);
                }

            }
        }

    }

    /**
     * Position in the list being checked by setupLocalAttachList; shared by all its callbacks and
     * set back to 0 after the last item.
     */
    public int index = 0;

    /**
     * Loads picked images one at a time with Glide, each load starting the next from its callback.
     * GIFs are decoded as GIFs to record whether they have more than one frame, which later blocks
     * editing animated images; other images load only to move on. A failed load also moves on.
     * After the last item the whole list is added, e.g. 3 items go through index 0, 1, 2 and then
     * are added. It expects at least one item.
     */
    public final void setupLocalAttachList(final List<PickPhotoItem> pickPhotoItems) {

        final String fullPath = pickPhotoItems.get(index).getSdcardPath();
        pickPhotoItems.get(index).setIsFromCamera(false);
        if (AppUtil.isGifUrl(fullPath)) {
            Glide.with(getLifecycleActivity())
                    .load(fullPath)
                    .asGif()
                    .into(new SimpleTarget() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (index == pickPhotoItems.size() - 1) {
                                addAttachment(pickPhotoItems);
                                index = 0;
                            } else {
                                index++;
                                setupLocalAttachList(pickPhotoItems);
                            }

                        }

                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            GifDrawable gifDrawable = (GifDrawable) resource;
                            if (gifDrawable.getFrameCount() > 1) {
                                pickPhotoItems.get(index).setHasMoreThanOneFrame(true);
                            } else {
                                pickPhotoItems.get(index).setHasMoreThanOneFrame(false);
                            }
                            if (index == pickPhotoItems.size() - 1) {
                                addAttachment(pickPhotoItems);
                                index = 0;
                            } else {
                                index++;
                                setupLocalAttachList(pickPhotoItems);
                            }
                        }
                    });
        } else {
            Glide.with(getLifecycleActivity())
                    .load(fullPath)
                    .asBitmap()
                    .into(new SimpleTarget() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (index == pickPhotoItems.size() - 1) {
                                addAttachment(pickPhotoItems);
                                index = 0;
                            } else {
                                index++;
                                setupLocalAttachList(pickPhotoItems);
                            }
                        }

                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            Bitmap bitmap = (Bitmap) resource;
                            if (index == pickPhotoItems.size() - 1) {
                                addAttachment(pickPhotoItems);
                                index = 0;
                            } else {
                                index++;
                                setupLocalAttachList(pickPhotoItems);
                            }
                        }

                    });
        }
    }

    /**
     * Copies the edited image path onto the cached local attachment with the same id, then syncs
     * and reloads the editor; the draft's cached list must not be null.
     */
    public void onEventMainThread(UpdateAttachList updateAttachList) {
        TUtil.log("eventbus updateattachlist");
        EventBus.getDefault().removeStickyEvent(updateAttachList);
        if (updateAttachList != null) {
            for (int i = 0; i < mPostDraft.getCachedLocalAttachments().size(); i++) {
                if (updateAttachList.attach.getId().equals(mPostDraft.getCachedLocalAttachments().get(i).getId())) {
                    mPostDraft.getCachedLocalAttachments().get(i).setImagePath(updateAttachList.attach.getImagePath());
                }
            }
            updatePostDraft();
            loadPostDraftIntoViews();
        }

    }

    /**
     * Builds the tap menu for an image in the editor. Animated images get a toast instead. An
     * image counts as local when it has an image path. With location tags on, a remote image with
     * no location text gets no menu; otherwise local images offer edit plus location toggle and
     * remote ones the toggle only. With the feature off the menu has edit alone.
     */
    public void onEventMainThread(final NeoEditText_SimpleWebView.ImgAttachmentTouchedActionMsg imgAttachmentTouchedActionMsg) {
        TUtil.log(TAG, String.format("onEventMainThread() ImgAttachmentTouchedActionMsg testing only"));
        if (imgAttachmentTouchedActionMsg != null && getLifecycleActivity() != null && imgAttachmentTouchedActionMsg.attachment != null && (imgAttachmentTouchedActionMsg.attachment.getImagePath() != null || imgAttachmentTouchedActionMsg.attachment.getFullPath() != null)) {
            if (imgAttachmentTouchedActionMsg.attachment.isHasMoreThanOneFrame()) {
                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(soldelia.forum.app.R.string.xd_photoEdiy_noEditGif), Toast.LENGTH_SHORT).show();
                return;
            }
            final boolean isLocalAttachment = AppUtil.isValidStr(imgAttachmentTouchedActionMsg.attachment.getImagePath());
            boolean isShowLocation = imgAttachmentTouchedActionMsg.attachment.isShowLocation();
            boolean isLocationVisiable = AppUtil.isValidStr(imgAttachmentTouchedActionMsg.attachment.getLocationStr());
            final String actionItems[];
            if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag") && !isLocalAttachment && !isLocationVisiable) {
                return;
            }
            if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag")) {
                if (isLocalAttachment) {
                    actionItems = new String[2];
                    actionItems[0] = getLifecycleActivity().getResources().getString(soldelia.forum.app.R.string.xd_createPost_editPhoto);
                    actionItems[1] = getLifecycleActivity().getResources().getString(isShowLocation ? soldelia.forum.app.R.string.xd_createPost_hideLocationTag : soldelia.forum.app.R.string.xd_createPost_showLocationTag);
                } else {
                    actionItems = new String[1];
                    actionItems[0] = getLifecycleActivity().getResources().getString(isShowLocation ? soldelia.forum.app.R.string.xd_createPost_hideLocationTag : soldelia.forum.app.R.string.xd_createPost_showLocationTag);
                }
            } else {
                actionItems = new String[1];
                actionItems[0] = getLifecycleActivity().getString(soldelia.forum.app.R.string.xd_createPost_editPhoto);
            }

            final String mEditPicText = getLifecycleActivity().getString(soldelia.forum.app.R.string.xd_createPost_editPhoto);


            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setItems(actionItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Item 0 opens the photo editor for local images and toggles location for
                    // others; item 1 is always the location toggle.
                    switch (which) {
                        case 0:
                            if (isLocalAttachment) {
                                TAttachment attachment = imgAttachmentTouchedActionMsg.attachment;

                                if (attachment != null) {
                                    String fid = getFid();
                                    String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), fid);
                                    String fName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), fid);
                                    String gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
                                    String gaEvent = PhotoEditManager.getInstance(getLifecycleActivity()).getGaFrom();

                                    GAHelper.log_clicks_on_edit_image(getLifecycleActivity(), gaEvent, gid + gName, fid + fName, "text_editor");

                                    Intent intent = new Intent();
                                    intent.setClass(getLifecycleActivity(), AttachPicEditActivity.class);
                                    intent.putExtra("picPath".toUpperCase(), attachment.getImagePath());
                                    intent.putExtra(BUNDLE_KEY_EDIT_ATTACH, (Serializable) attachment);
                                    NaviManager.startActivity(getLifecycleActivity(), intent);
                                }
                            } else {
                                switchSingleImageLocation(imgAttachmentTouchedActionMsg.attachment, isLocalAttachment);
                            }

                            break;
                        case 1:
                            TUtil.log(TAG, "robin >>> clicked on On/Off Location");
                            switchSingleImageLocation(imgAttachmentTouchedActionMsg.attachment, isLocalAttachment);
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Flips one image's location flag. If the global state was ALL_ON and the image turns off, the
     * state becomes NO_ACTION and the on button shows as unselected. ALL_OFF mirrors this when an
     * image turns on. In NO_ACTION the buttons and state stay as they are. The editor span is then
     * updated.
     */
    private void switchSingleImageLocation(TAttachment attachment, boolean isLocalAttachment) {
        if (attachment != null) {
            boolean update = !attachment.isShowLocation();
            GAHelper.log_switch_single_image_location(getLifecycleActivity(), getScreenName(), update ? "y" : "n", isLocalAttachment ? "n" : "y");

            if (tvLocationSwitchOn != null && tvLocationSwitchOff != null) {

                if (mLocationTagState == LocationTagState.ALL_ON) {
                    tvLocationSwitchOn.setBackground(getLifecycleActivity().getResources().getDrawable(update ? soldelia.forum.app.R.drawable.bg_rectangle_orange : soldelia.forum.app.R.drawable.bg_rectangle_white_stroke_oranage));
                    tvLocationSwitchOn.setTextColor(getLifecycleActivity().getResources().getColor(update ? soldelia.forum.app.R.color.white : soldelia.forum.app.R.color.app_orange));
                    mLocationTagState = update ? LocationTagState.ALL_ON : LocationTagState.NO_ACTION;
                } else if (mLocationTagState == LocationTagState.ALL_OFF) {
                    tvLocationSwitchOff.setBackground(getLifecycleActivity().getResources().getDrawable(update ? soldelia.forum.app.R.drawable.bg_rectangle_white_stroke_oranage : soldelia.forum.app.R.drawable.bg_rectangle_orange));
                    tvLocationSwitchOff.setTextColor(getLifecycleActivity().getResources().getColor(update ? soldelia.forum.app.R.color.app_orange : soldelia.forum.app.R.color.white));
                    mLocationTagState = update ? LocationTagState.NO_ACTION : LocationTagState.ALL_OFF;

                }

            }
            attachment.setShowLocation(update);
            mEtContent.updateAttchmentLocationOnOff(attachment);
        }
    }

    /**
     * Needs both a video path and a cover path. A video whose path is not a URL gets two items,
     * play and upload; an uploaded one gets play only. Play opens the player with the path, ad
     * skipping on, gid "0", the fid and the screen name. Upload restarts the upload for that span.
     */
    public void onEventMainThread(final NeoEditText_SimpleWebView.VideoAttachmentTouchedActionMsg videoAttachmentTouchedActionMsg) {


        if (videoAttachmentTouchedActionMsg != null && getLifecycleActivity() != null && videoAttachmentTouchedActionMsg.attachment != null && videoAttachmentTouchedActionMsg.attachment.getVideoAttachVideoPath() != null && videoAttachmentTouchedActionMsg.attachment.getVideoAttachCoverPath() != null) {
            boolean isRemoteAttachment = ClipboardUtil.isUrl(videoAttachmentTouchedActionMsg.attachment.getVideoAttachVideoPath());

            final String actionItems[];
            if (!isRemoteAttachment) {
                actionItems = new String[2];
                actionItems[0] = "播放影片";
                actionItems[1] = "上載影片";
            } else {
                actionItems = new String[1];
                actionItems[0] = "播放影片";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setItems(actionItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case 0:
                            Intent intent = new Intent(getLifecycleActivity(),ExoPlayerActivity.class);
                            intent.putExtra("extra-exo-video-url",videoAttachmentTouchedActionMsg.attachment.getVideoAttachVideoPath());
                            intent.putExtra("extra-exo-skip-ad",true);
                            intent.putExtra("extra-gid","0");
                            intent.putExtra("extra-fid",getFid());
                            intent.putExtra("extra-ga-screen",getScreenName());
                            startActivity(intent);

                            break;
                        case 1:
                            TVideoFileInfo videoFileInfo = new TVideoFileInfo();
                            videoFileInfo.setFilePath(videoAttachmentTouchedActionMsg.attachment.getVideoAttachVideoPath());
                            videoFileInfo.setThumbPath(videoAttachmentTouchedActionMsg.attachment.getVideoAttachCoverPath());
                            processToUploadVideo(videoAttachmentTouchedActionMsg.span,videoFileInfo);
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * Inserts an image by URL at the caret with the display width cap applied, then syncs the
     * draft.
     */
    public void onEventMainThread(AddUrlImageAttachmentEvent addUrlImageAttachmentEvent) {
        TUtil.log(TAG, "onEventMainThread(AddUrlImageAttachmentEvent)");
        if (addUrlImageAttachmentEvent != null) {
            setMaxPicWidthForDisplay();
            mEtContent.addUrlImgAttachment(addUrlImageAttachmentEvent.imgUrl, false);
            updatePostDraft();
        }
    }

    /**
     * Created in onViewCreated; processToUploadVideo relies on it existing.
     */
    public QCloudVideoUploadManager uploadManager;

    public VideoAttachmentSpan mPendingVideoAttachmentSpan = null;


    /**
     * Adds the uploaded file info to the draft and does a full sync; getNumOfVideoTookFromCamera
     * matches these infos against video URLs.
     */
    public synchronized void saveCachedVideoFileInfoIntoPostDraft(@NonNull TVideoFileInfo videoFileInfo) {
        PostDraft postDraft = getPostDraft();

        if (postDraft == null) {
            postDraft = new PostDraft();
        }

        postDraft.addCachedVideoFileInfo(videoFileInfo);
        setPostDraft(postDraft);
        updatePostDraft();
    }

    /**
     * On success with a pending span and both URLs, the span is switched to the uploaded video and
     * the info is cached in the draft. Every branch closes the progress dialog, and a failure also
     * shows its message.
     */
    public void onEventMainThread(QCloudVideoUploadManager.QCloudUploadEvent qCloudUploadEvent) {
        Log.e(TAG, "QCloudUploadEvent: " + qCloudUploadEvent.getMessage());
        EventBus.getDefault().removeStickyEvent(qCloudUploadEvent);

        if (qCloudUploadEvent.isSuccess()) {
            if(mPendingVideoAttachmentSpan != null){
                TVideoFileInfo videoFileInfo = qCloudUploadEvent.finalVideoFileInfo;

                if (mPendingVideoAttachmentSpan != null && videoFileInfo != null && videoFileInfo.getFileURL() != null && videoFileInfo.getThumbURL() != null) {
                    mEtContent.updateVideoAttachment(mPendingVideoAttachmentSpan, videoFileInfo);
                    saveCachedVideoFileInfoIntoPostDraft(videoFileInfo);
                }

                AppUtil.closeProgressDialog();
            }else {
                AppUtil.closeProgressDialog();
            }

        } else {
            AppUtil.closeProgressDialog();
            AppUtil.showDlg(getLifecycleActivity(), qCloudUploadEvent.getMessage());
        }
    }

    /**
     * Counts video attachments whose video path equals the URL of a cached camera-sourced upload;
     * each attachment counts at most once, so 2 videos of which 1 matches a camera upload give 1.
     */
    public int getNumOfVideoTookFromCamera() {
        int count = 0;

        if (getPostDraft() != null) {
            ArrayList<TAttachment> list = getPostDraft().getVideoAttachments();
            ArrayList<TVideoFileInfo> cachedVideoFileInfoList = getPostDraft().getCachedVideoFileInfos();

            if (list != null) {
                for (TAttachment attachment : list) {
                    if (cachedVideoFileInfoList != null && attachment != null && AppUtil.isValidStr(attachment.getVideoAttachVideoPath())) {
                        for (int i = 0, size = cachedVideoFileInfoList.size(); i < size; i++) {
                            TVideoFileInfo videoFileInfo = cachedVideoFileInfoList.get(i);

                            if (videoFileInfo != null && videoFileInfo.isFromCamera() && attachment.getVideoAttachVideoPath().equals(videoFileInfo.getFileURL())) {
                                count++;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return count;
    }

    /**
     * Opens the video editor when the message has a file path, telling it whether the video came
     * from the camera.
     */
    public void onEventMainThread(EventBusMsg.ActionStartVideoEditMsg actionStartVideoEditMsg){
        EventBus.getDefault().removeStickyEvent(actionStartVideoEditMsg);
        if(actionStartVideoEditMsg.videoFileInfo != null && actionStartVideoEditMsg.videoFileInfo.getFilePath() != null )
        {

            boolean isFromCamera = EventBusMsg.ActionStartVideoEditMsg.Type.Camera.equals(actionStartVideoEditMsg.type);

            NaviManager.viewVideoEditActivity(getLifecycleActivity(),actionStartVideoEditMsg.videoFileInfo, isFromCamera);
        }

    }

    /**
     * Sent back by the user tag screen; a null tag only restores focus and caret.
     */
    public void onEventMainThread(ReplaceUserNameTagMsg replaceUserNameTagMsg) {
        TUtil.log(TAG, "onEventMainThread(ReplaceUserNameTagMsg) ");
        EventBus.getDefault().removeStickyEvent(replaceUserNameTagMsg);

        loadUserNameTagIntoViews(replaceUserNameTagMsg.cursorStart, replaceUserNameTagMsg.userTag);
    }


    /**
     * Opens the camera through the same permission path as the camera button.
     */
    public void onEventMainThread(TriggerOpenCameraMsg triggerOpenCameraMsg) {

        EventBus.getDefault().removeStickyEvent(triggerOpenCameraMsg);

        if (triggerOpenCameraMsg != null && getLifecycleActivity() != null) {
            gotoGetImageFromCamera();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the caret before the fragment leaves, then unregisters; messages posted as sticky
     * while another screen is open are delivered when onStart registers again.
     */
    @Override
    public void onPause() {
        if (mEtContent != null) {
            mCursorStart = mEtContent.getSelectionStart();
            mCursorEnd = mEtContent.getSelectionEnd();
        }

        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * registerSticky delivers the latest sticky event of each subscribed type, which is how
     * results from picker and camera screens arrive.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * uidList holds the comma-joined uids already tagged in the text, or null when there are none.
     */
    public static class GoToTagUserFragmentMsg {
        public int cursorStart = 0;
        public String fid;
        public String tid;
        public String ga_from;
        public String uidList;

        public GoToTagUserFragmentMsg(int cursorStart, String fid, String tid, String ga_from, String uidList) {
            this.cursorStart = cursorStart;
            this.fid = fid;
            this.tid = tid;
            this.ga_from = ga_from;
            this.uidList = uidList;
        }

        public GoToTagUserFragmentMsg(int cursorStart, String fid, String tid, String ga_from) {
            this.cursorStart = cursorStart;
            this.fid = fid;
            this.tid = tid;
            this.ga_from = ga_from;
            this.uidList = null;
        }
    }

    public static class TriggerOpenCameraMsg {

        /**
         * The file argument is not stored; the message only signals a camera request.
         */
        public TriggerOpenCameraMsg(File imgFile) {
        }
    }

    public static class ReplaceUserNameTagMsg {
        public int cursorStart;
        public TUserNameTag userTag;

        public ReplaceUserNameTagMsg(int cursorStart, TUserNameTag userTag) {
            this.cursorStart = cursorStart;
            this.userTag = userTag;
        }
    }

    public static class AddUrlImageAttachmentEvent {
        public String imgUrl;

        public AddUrlImageAttachmentEvent(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    /**
     * ALL_ON and ALL_OFF come from the two global switches; NO_ACTION marks a state where single
     * images differ from the last global choice.
     */
    public enum LocationTagState {
        ALL_ON,
        ALL_OFF,
        NO_ACTION
    }

    // RecyclerView - Polling Option

    public void setupPollingOptionView() {
        // Rebuilds the polling list. The limit is fetched once from the forum manager when still
        // -1. The old adapter, layout manager and drag helper are detached, and options typed into
        // the old adapter carry over. The multiple-choice field gets the draft value when
        // positive, otherwise the smaller of option count and limit, e.g. 2 options with limit 10
        // give 2.
        TUtil.log(TAG, "setupPollingOptionView()");

        if (AppUtil.isDiscussApp() && mTvPollingExpriyDate != null) {
            mTvPollingExpriyDate.setText(getString(soldelia.forum.app.R.string.xd_createPost_pollingOptionsVoteDaysTitleEntry, ConfigSettingManager.THREAD_POLL_EXPIRY_DAYS_MAX));
        }

        if (getLifecycleActivity() != null && rvPollingOptions != null) {
            if (mMaxPollingOptions == -1) {
                mMaxPollingOptions = (getForumDetailsManager() != null) ? getForumDetailsManager().getMaxPollOptions() : -1;
            }

            rvPollingOptions.setAdapter(null);
            rvPollingOptions.setLayoutManager(null);

            if (mPollingOptionItemTouchHelper != null) {
                mPollingOptionItemTouchHelper.attachToRecyclerView(null);
            }

            ArrayList<String> postedOptions = null;
            if (mPollingOptionListAdapter != null) {
                TUtil.logError(TAG, "setupPollingOptionView replaced polling options");
                postedOptions = mPollingOptionListAdapter.getPollingOptions();
            }

            mPollingOptionListAdapter = new PollingOptionListAdapter(getLifecycleActivity(), postedOptions, mMaxPollingOptions, this);

            rvPollingOptions.setAdapter(mPollingOptionListAdapter);

            FullyLinearLayoutManager llm = new FullyLinearLayoutManager(getLifecycleActivity());
            rvPollingOptions.setLayoutManager(llm);

            SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mPollingOptionListAdapter);
            mPollingOptionItemTouchHelper = new ItemTouchHelper(callback);
            mPollingOptionItemTouchHelper.attachToRecyclerView(rvPollingOptions);

            int multipleChoice = mPostDraft.getPollingMultipleChoices();
            if (multipleChoice > 0) {
                updatePollingMultipleView(multipleChoice);

            } else {
                if (mMaxPollingOptions > 0) {
                    int maxChoice = (mPollingOptionListAdapter.getItemCount() <= mMaxPollingOptions) ? mPollingOptionListAdapter.getItemCount() : mMaxPollingOptions;
                    updatePollingMultipleView(maxChoice);
                }
            }
        }
    }

    /**
     * setText fires mPollingMultipleTextWatcher, which may save the draft.
     */
    public final void updatePollingMultipleView(int choiceCount) {
        if (mEtPollingMultiple != null) {
            mEtPollingMultiple.setText(String.valueOf(choiceCount));
        }
    }

    /**
     * Keeps poll option strings between 2 and the forum's maximum, and supports drag reordering
     * and swipe removal through SimpleItemTouchHelperCallback. Its own mMaxPollingOptions hides
     * the fragment field of the same name. A null list starts as two blank options.
     */
    public class PollingOptionListAdapter extends RecyclerView.Adapter<PollingOptionListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

        public static final int MIN_POLLING_OPTIONS = 2;
        public int mMaxPollingOptions = -1;
        /**
         * Delay in ms used by updateListView to collapse bursts of refresh requests.
         */
        public int DELAY_TIME_FORCE_TO_UPDATE_CELLS = 500;
        public Handler mHandler = new Handler();

        public final OnStartDragListener mDragStartListener;
        public ArrayList<String> mPollingOptions;

        public PollingOptionListAdapter(Context context, ArrayList<String> pollingOptions, int maxPollingOptions, OnStartDragListener dragStartListener) {
            if (pollingOptions == null) {
                pollingOptions = new ArrayList<>();

                pollingOptions.add(""); // To Min 2 = option size
                pollingOptions.add("");
            }
            this.mPollingOptions = pollingOptions;
            this.mMaxPollingOptions = maxPollingOptions;
            mDragStartListener = dragStartListener;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            swapPollingOption(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            removePollingOption(position);
        }

        /**
         * Attaches a text watcher only while its field has focus, and removes it on rebind or
         * focus loss so a recycled row never writes into another option's slot.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            public TextWatcher etAddPollingOptionTextWatcher;
            public final ImageView ivDragHandle;
            public final EditText etAddPollingOption;

            public ItemViewHolder(View itemView) {
                super(itemView);

                ivDragHandle = (ImageView) itemView.findViewById(R.id.ivDragHandle);
                etAddPollingOption = (EditText) itemView.findViewById(R.id.etAddPollingOption);
            }

            @Override
            public void onItemSelected() {
                TUtil.logError(TAG, "onItemSelected(" + getLayoutPosition() + ")");
                etAddPollingOption.clearFocus();
                itemView.setAlpha(0.6f);
            }

            @Override
            public void onItemClear() {
                TUtil.logError(TAG, "onItemClear(" + getLayoutPosition() + ")");
                itemView.setAlpha(1.0f);
                updateListView();
            }

            public void removeTextWatcher() {
                if (etAddPollingOptionTextWatcher != null) {
                    etAddPollingOption.removeTextChangedListener(etAddPollingOptionTextWatcher);

                    etAddPollingOptionTextWatcher = null;
                }
            }
        }

        @Override
        public int getItemCount() {
            return mPollingOptions.size();
        }

        public String getItem(int position) {
            return mPollingOptions.get(position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_post_add_polling_option, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            final String item = getItem(position);

            holder.etAddPollingOption.setHint(getLifecycleActivity().getString(R.string.xd_createPost_voteOption, String.valueOf(position + 1)));

            holder.removeTextWatcher();

            holder.etAddPollingOption.setText(item);

            holder.etAddPollingOption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    TUtil.log(TAG, "onBindViewHolder(" + position + ") etAddPollingOption onFocusChange hasFocus: " + hasFocus);

                    holder.removeTextWatcher();

                    if (!hasFocus) {
                        TUtil.logError(TAG, "unfocus @ position: " + position);

                        saveAndCheckResult(holder);
                    } else {
                        holder.etAddPollingOptionTextWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                TUtil.log(TAG, "onBindViewHolder(" + position + ") TextWatcher afterTextChanged");

                                saveAndCheckResult(holder);

                            }
                        };

                        holder.etAddPollingOption.addTextChangedListener(holder.etAddPollingOptionTextWatcher);
                    }

                }
            });

            // Start a drag whenever the handle view it touched
            holder.ivDragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Focus is cleared first so the option text is saved before the drag starts;
                    // returning false lets the touch pass on.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        holder.etAddPollingOption.clearFocus();
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }

        public final void printPollingOptions() {
            TUtil.log(TAG, ">>> printPollingOptions <<<");
            int counter = 1;

            for (String option : mPollingOptions) {
                TUtil.log(TAG, String.format(">>> Option %s: %s", counter++, option));
            }
        }

        /**
         * Adds a trimmed option, "" for null, while below the maximum, then after 100 ms focuses
         * the last visible row with the caret at the end, and sets the multiple-choice count to
         * the new total. While the maximum is -1 the check fails and a toast is shown.
         */
        public void addPollingOption(String option) {
            int size = getItemCount();
            int maxSize = mMaxPollingOptions;
            if (size < maxSize) {
                if (option == null) {
                    option = "";
                }

                option = option.trim();
                mPollingOptions.add(option);
                notifyItemInserted(getItemCount() - 1);

                rvPollingOptions.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int lastVisibleItemPos = RecyclerViewPositionHelper.createHelper(rvPollingOptions).findLastVisibleItemPosition();
                        TUtil.logError(TAG, ">> last pos: " + lastVisibleItemPos);

                        View view = rvPollingOptions.getLayoutManager().getChildAt(lastVisibleItemPos);
                        if (view != null) {
                            EditText etAddPollingOption = (EditText) view.findViewById(R.id.etAddPollingOption);
                            etAddPollingOption.requestFocus();
                            etAddPollingOption.setSelection(etAddPollingOption.getText().length());
                        }
                    }
                }, 100);

                updatePollingMultipleView(getItemCount());
            } else {
                String errMsg = getString(soldelia.forum.app.R.string.xd_createPost_optionsNoMoreThan, maxSize);
                Toast.makeText(getLifecycleActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }

            TUtil.logError(TAG, String.format("addPollingOption size: %s", mPollingOptions.size()));
            printPollingOptions();
        }

        /**
         * Removes an option only while more than 2 remain; otherwise a toast explains, and
         * notifyItemChanged redraws the row a swipe had moved away.
         */
        public void removePollingOption(int position) {
            TUtil.log(TAG, "removePollingOption(" + position + ")");

            if (getItemCount() > MIN_POLLING_OPTIONS) {
                mPollingOptions.remove(position);
                notifyItemRemoved(position);

                updatePollingMultipleView(getItemCount());

            } else {
                Toast.makeText(getLifecycleActivity(), soldelia.forum.app.R.string.xd_createPost_optionsAtLeastTwo, Toast.LENGTH_SHORT).show();
                notifyItemChanged(position); // to cancel the dismiss gesture of swipe to dismiss
                return;
            }

            TUtil.logError(TAG, String.format("removePollingOption size: %s", mPollingOptions.size()));
            printPollingOptions();
        }

        /**
         * Out-of-range positions, such as -1 for a row no longer laid out, are ignored.
         */
        public void savePollingOption(int position, String option) {
            if (position >= 0 && position < getItemCount()) {
                mPollingOptions.set(position, option);
                TUtil.log(TAG, "savePollingOption @ position: " + position + " option saved!");
            }

            // Profiling
            printPollingOptions();
        }

        /**
         * Called for each step of a drag, so a move across three rows arrives as three adjacent
         * swaps.
         */
        public void swapPollingOption(int fromPosition, int toPosition) {
            Collections.swap(mPollingOptions, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

            TUtil.logError(TAG, String.format("swapPollingOption from: %s -> to: %s", fromPosition, toPosition));

            // Profiling
            printPollingOptions();
        }

        public int getMaxPollingOptions() {
            return mMaxPollingOptions;
        }

        /**
         * Resets to two blank options, the minimum.
         */
        public void clear() {
            ArrayList<String> emptyOptions = new ArrayList<>();

            emptyOptions.add(""); // To Min 2 = option size
            emptyOptions.add("");

            mPollingOptions = emptyOptions;
            notifyDataSetChanged();
        }

        public ArrayList<String> getPollingOptions() {
            return mPollingOptions;
        }

        public boolean isAddingOptionAllowed() {
            int currentSize = getItemCount();
            int maxSize = getMaxPollingOptions();

            TUtil.log(TAG, String.format("isAddingAvailable() max: %s, size: %s", maxSize, currentSize));

            return currentSize < maxSize;
        }

        /**
         * Saves the field text into the option at the holder's current position, then re-checks
         * steps and saves the draft.
         */
        public void saveAndCheckResult(ItemViewHolder holder) {
            if (holder != null) {

                savePollingOption(holder.getLayoutPosition(), holder.etAddPollingOption.getText().toString());

                // SAVE AND CHECK STEPS
                checkPostCreateSteps();
                saveDraft();
            }
        }

        /**
         * Cancels any pending refresh and schedules one 500 ms later, so several drags in a row
         * cause a single rebind.
         */
        public void updateListView() {
            TUtil.logError(TAG, "updateListView()");
            mHandler.removeCallbacks(mUpdateListViewRunnable);
            mHandler.postDelayed(mUpdateListViewRunnable, DELAY_TIME_FORCE_TO_UPDATE_CELLS);
        }

        public final Runnable mUpdateListViewRunnable = new Runnable() {
            @Override
            public void run() {
                notifyItemRangeChanged(0, getItemCount());
                TUtil.logError(TAG, "mUpdateListViewRunnable notifyDataSetChanged()");

                checkPostCreateSteps();
                saveDraft();
            }
        };
    }

    /**
     * Shows the restore notice once for 5000 ms; the flag is cleared even when there is no view,
     * so the notice is never shown later.
     */
    public void showPostDraftSnackbar() {
        if (shouldShowPostDraftSnackbar) {

            if (getView() != null) {
                dismissPostDraftSnackbar();
                mPostDraftSnackbar = Snackbar.make(getView(), getString(soldelia.forum.app.R.string.xd_createPost_restoreDraft), 5000);
                mPostDraftSnackbar.show();
            }
            shouldShowPostDraftSnackbar = false;
        }
    }

    public void dismissPostDraftSnackbar() {
        if (mPostDraftSnackbar != null && mPostDraftSnackbar.isShown()) {
            mPostDraftSnackbar.dismiss();
        }
        mPostDraftSnackbar = null;
    }

    /**
     * Does a partial draft sync first so the local and video lists match the editor, then checks
     * the total of every kind: 6 local, 2 kept remote, 1 tag and 1 video give 10, so nothing more
     * is allowed.
     */
    public boolean isAddingAttachmentAllowed() {

        updatePostDraft(false);

        int originAttach = mPostAttachments.size();

        return originAttach + getActualRemoteAttachmentSize() + getOGAImageTagCount() + getVideoAttachments().size() < MAX_POST_ATTACHMENT;
    }

    /**
     * 0 unless the app variant configures a default.
     */
    public int getDefaultPollingExpiryDay() {
        int defaultDay = 0;
        if (AppUtil.isDiscussApp()) {
            defaultDay = ConfigSettingManager.THREAD_POLL_EXPIRY_DAYS_DEFAULT;
        }

        return defaultDay;
    }

    /**
     * Counts [taguid=digits]name[/taguid] tags. The name may not contain "[/taguid]" or a newline,
     * and the uid may be empty. "[taguid=7]Bo[/taguid] x [taguid=9]Al[/taguid]" gives 2; empty or
     * invalid text gives 0.
     */
    public static int getNumOfUserTag(String content) {
        int count = 0;
        if (!AppUtil.isValidStr(content)) {
            return 0;
        }
        Matcher matcher = Pattern.compile("\\[taguid=([0-9]*)]((?:(?!\\[\\/taguid\\]).)*)\\[\\/taguid]").matcher(content);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Same pattern as getNumOfUserTag, but entries with an empty uid are skipped; the pattern
     * always has two groups.
     */
    public static ArrayList<TUserNameTag> getUserTagListFromContent(String content) {
        ArrayList<TUserNameTag> userTags = new ArrayList<>();
        if (!AppUtil.isValidStr(content)) {
            return userTags;
        }
        Matcher matcher = Pattern.compile("\\[taguid=([0-9]*)]((?:(?!\\[\\/taguid\\]).)*)\\[\\/taguid]").matcher(content);
        while (matcher.find()) {
            if (matcher.groupCount() == 2 && AppUtil.isValidStr(matcher.group(1))) {
                userTags.add(new TUserNameTag(matcher.group(1), matcher.group(2)));
            }
        }
        return userTags;
    }

    /**
     * Joins the tagged uids with commas, e.g. tags for 7 and 9 give "7,9"; null or an invalid list
     * gives null.
     */
    public static String getUserTagListIntoStrWithComma(ArrayList<TUserNameTag> userTags) {
        if (!AppUtil.isValidList(userTags)) {
            return null;
        }
        String uidList = "";
        for (int i = 0; i < userTags.size(); i++) {
            TUserNameTag userTag = userTags.get(i);
            if (userTag != null && AppUtil.isValidStr(userTag.getUid())) {
                uidList = uidList + userTag.getUid();
                if (i != userTags.size() - 1) {
                    uidList = uidList + ",";
                }
            }
        }
        return uidList;
    }

    /**
     * Pads the bottom of the form so its end can scroll up past the keyboard. Measures the header
     * and form without limits and sets padding = screen - form + header + offset, e.g. 1920 - 1200
     * + 150 + 200 = 1070. A result below the offset, which includes any zero measurement, becomes
     * a quarter of the screen height. Tablets add 100 px in portrait or 300 px in landscape.
     */
    public void appendLayoutPaddingBottom() {
        if (getLifecycleActivity() != null && mWrapperForm != null && mHeaderOffset != null) {
            mHeaderOffset.measure(0, 0);
            mWrapperForm.measure(0, 0);
            int scrollOffset = getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.post_create_clear_layout_height);
            int headerHeight = mHeaderOffset.getMeasuredHeight();
            int rootHeight = mWrapperForm.getMeasuredHeight();
            int screenHeight = DeviceUtil.getScreenHeightPx(getLifecycleActivity());
            int bottomPadding = 0;
            if (rootHeight > 0 && headerHeight > 0 && screenHeight > 0) {
                bottomPadding = screenHeight - rootHeight + headerHeight + scrollOffset;
            }
            if (bottomPadding < scrollOffset) {
                bottomPadding = screenHeight / 4;
            }
            if (DeviceUtil.isTablet(getLifecycleActivity())) {
                bottomPadding += DeviceUtil.isPortraitMode(getLifecycleActivity()) ? 100 : 300;
            }
            mWrapperForm.setPadding(0, 0, 0, bottomPadding);
            TUtil.log(TAG, String.format("appendLayoutPaddingBottom() scrollOffset: %s, headerHeight: %s, rootHeight: %s, ScreenHeight: %s, bottomPadding: %s", scrollOffset, headerHeight, rootHeight, screenHeight, bottomPadding));
        }
    }

    /**
     * Moves focus to the root view so the text fields lose it.
     */
    public void clearAllViewsFocus() {
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    public ForumDetailsManager getForumDetailsManager() {
        return mForumDetailsManager;
    }

    public void handleLocationBtnUI() {
        if (FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag") && FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag")) {
            if (wrapperLocation != null) {
                wrapperLocation.setVisibility(View.VISIBLE);
            }
            handleLocationBtnUI(mLocationTagState == LocationTagState.ALL_ON);
        }
    }

    /**
     * Fills the button matching the state in orange with white text and draws the other as an
     * orange outline with orange text.
     */
    public void handleLocationBtnUI(boolean isLocationOn) {
        if (tvLocationSwitchOn != null) {
            tvLocationSwitchOn.setBackground(getLifecycleActivity().getResources().getDrawable(isLocationOn ? R.drawable.bg_rectangle_orange : R.drawable.bg_rectangle_white_stroke_oranage));
            tvLocationSwitchOn.setTextColor(getLifecycleActivity().getResources().getColor(isLocationOn ? R.color.white : R.color.app_orange));
        }
        if (tvLocationSwitchOff != null) {
            tvLocationSwitchOff.setBackground(getLifecycleActivity().getResources().getDrawable(isLocationOn ? R.drawable.bg_rectangle_white_stroke_oranage : R.drawable.bg_rectangle_orange));
            tvLocationSwitchOff.setTextColor(getLifecycleActivity().getResources().getColor(isLocationOn ? R.color.app_orange : R.color.white));
        }
    }

    /**
     * On an empty post, puts a newline before the first attachment and moves the caret to the end;
     * skipped on one app variant. The draft content must not be null.
     */
    public final void insertNewLine_ifNoContent_beforeNewAttach() {
        if (AppUtil.isDiscussApp()) {
            return;
        }
        if (getPostDraft() != null && getPostDraft().getContent().isEmpty()) {
            mEtContent.loadData("\n");
            if (mEtContent.getText().length() > 0) {
                mEtContent.setSelection(mEtContent.getText().length());
            }
        }
    }

    public void loadPostDraftIntoViews() {
        loadPostDraftIntoViews(-1);
    }

    /**
     * Writes the draft into the title, editor and price fields. The editor gets the text with
     * deleted aids, remote, cached local, link-preview and tag lists, and the caret, -1 for its
     * default. The title setText fires mPostTitleTextWatcher. The width used is the cached one
     * from calMaxPicWidthForDisplay.
     */
    public void loadPostDraftIntoViews(int cursorPos) {
        mEtTitle.setText(mPostDraft.getSubject());
        String content = mPostDraft.getContent();
        ArrayList<TAttachment> cachedLocalAttachments = mPostDraft.getCachedLocalAttachments();
        ArrayList<TAttachment> remoteAttachments = mPostDraft.getRemoteAttachments();
        ArrayList<String> deleteAids = mPostDraft.getDeleteAids();
        ArrayList<TOGImage> ogImgList = mPostDraft.getOgImgList();
        ArrayList<TUserNameTag> userNameTags = mPostDraft.getUserNameTags();
        mEtContent.setMaxPicWidth(calMaxPicWidthForDisplay());
        mEtContent.loadData(content, deleteAids, remoteAttachments, cachedLocalAttachments, ogImgList, userNameTags, cursorPos);
        mEtPrice.setText(mPostDraft.getPrice());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved-draft notice is shown once the activity exists.
        showPostDraftSnackbar();
    }

    @Override
    public void onDestroy() {
        // Clears a static cache on ImgAttachmentSpan, so it applies to every editor, and stops GPS
        // updates.
        ImgAttachmentSpan.clearAdViewCache();
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 5 is the location request from checkPermission_LOCATION; the camera opens whatever
        // the result, and the GPS tracker is rebuilt on the next photo batch.
        if (requestCode == 5) {
            processToOpenCamera();
            isLocationPermissionChanged = true;
        }
    }

    /**
     * Writes the state into the bundle kept in the view model rather than outState: a full draft
     * sync, camera file path, caret, image width, new-draft flag, camera counters and last type
     * id. onViewCreated reads it back through restoreStates.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle savedBundle = getSavedBundleFromViewModel();
        if (savedBundle == null) {
            savedBundle = new Bundle();
        }
        savedBundle.putSerializable(BUNDLE_KEY_POST_DRAFT, updatePostDraft());
        savedBundle.putString(BUNDLE_KEY_ATTACHMENT_CAMERA_OUTPUT, mAttachmentCameraOutput);
        savedBundle.putInt(BUNDLE_KEY_CURSOR_START, mCursorStart);
        savedBundle.putInt(BUNDLE_KEY_CURSOR_END, mCursorEnd);
        savedBundle.putInt(BUNDLE_KEY_MAX_PIC_WIDTH_FOR_DISPLAY, mMaxPicWidth);
        savedBundle.putBoolean(BUNDLE_KEY_IS_POST_DRAFT, isNewDraft);
        savedBundle.putInt(BUNDLE_KEY_IMG_BY_CAMERA, imgByCamera);
        savedBundle.putInt(BUNDLE_KEY_VIDEO_BY_CAMERA, videoByCamera);
        savedBundle.putString(BUNDLE_KEY_LAST_TYPE_ID, mLastTypeId);
        saveBundleViewModel(savedBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Needs the helper created by setupPollingOptionView.
        mPollingOptionItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        String logMsg = "onViewStateRestore(" + savedInstanceState + ")";
        super.onViewStateRestored(savedInstanceState);
        loadPostDraftIntoViews();
        if (mEtContent == null) {
            mEtContent = (NeoEditText_SimpleWebView) getView().findViewById(R.id.etContent);
        }
        if (mEtContent != null && savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_KEY_CURSOR_START) && savedInstanceState.containsKey(BUNDLE_KEY_CURSOR_END)) {
                int length = mEtContent.getText().length();
                mCursorStart = savedInstanceState.getInt(BUNDLE_KEY_CURSOR_START);
                mCursorEnd = savedInstanceState.getInt(BUNDLE_KEY_CURSOR_END);
                if (mCursorStart >= 0 && mCursorEnd >= 0 && mCursorStart <= length && mCursorEnd <= length) {
                    mEtContent.setSelection(mCursorStart, mCursorEnd);
                }
            }
            if (savedInstanceState.containsKey(BUNDLE_KEY_MAX_PIC_WIDTH_FOR_DISPLAY)) {
                mMaxPicWidth = savedInstanceState.getInt(BUNDLE_KEY_MAX_PIC_WIDTH_FOR_DISPLAY);
                mEtContent.setMaxPicWidth(mMaxPicWidth);
            }
            if (savedInstanceState.containsKey(BUNDLE_KEY_IMG_BY_CAMERA)) {
                imgByCamera = savedInstanceState.getInt(BUNDLE_KEY_IMG_BY_CAMERA);
            }
            if (savedInstanceState.containsKey(BUNDLE_KEY_VIDEO_BY_CAMERA)) {
                videoByCamera = savedInstanceState.getInt(BUNDLE_KEY_VIDEO_BY_CAMERA);
            }
        }
    }

    /**
     * Restores only the keys present, so a partial bundle leaves the other fields as they are; a
     * null bundle does nothing.
     */
    public void restoreStates(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey(BUNDLE_KEY_ATTACHMENT_CAMERA_OUTPUT)) {
            mAttachmentCameraOutput = bundle.getString(BUNDLE_KEY_ATTACHMENT_CAMERA_OUTPUT);
        }
        if (bundle.containsKey(BUNDLE_KEY_POST_DRAFT)) {
            setPostDraft((PostDraft) bundle.getSerializable(BUNDLE_KEY_POST_DRAFT));
        }
        if (bundle.containsKey(BUNDLE_KEY_IS_POST_DRAFT)) {
            setNewDraft(bundle.getBoolean(BUNDLE_KEY_IS_POST_DRAFT));
        }
        if (bundle.containsKey(BUNDLE_KEY_LAST_TYPE_ID)) {
            mLastTypeId = bundle.getString(BUNDLE_KEY_LAST_TYPE_ID);
        }
    }

    public void setGaInfo(EmoKeyboardView.GaKeyboardButton gaKeyboardButton) {
        if (keyboardView != null) {
            keyboardView.setGaKeyboardButton(gaKeyboardButton);
        }
    }

    /**
     * Creates a new forum manager for the current fid behind a wait dialog; with no fid nothing
     * changes.
     */
    public synchronized void updateForumDetailsManager(ForumDetailsManager.Callbacks callbacks) {
        if (getFid() != null) {
            AppUtil.showWaitDialog(getLifecycleActivity());
            mForumDetailsManager = ForumDetailsManager.newInstance(getLifecycleActivity(), getFid(), callbacks);
        }
    }

    public PostDraft updatePostDraft() {
        return updatePostDraft(true);
    }

    /**
     * Copies every widget into the draft, creating one if needed. BBCodeUtil turns the editor
     * spans into content and attachment lists; isFullUpdate is passed through, and the last flag
     * is false on the edit-post screen. Local and video lists here are rebuilt from the result.
     * Bad numbers in the expiry field fall back to the default day, and in the multiple-choice
     * field to -1. The views must already be bound.
     */
    public PostDraft updatePostDraft(boolean isFullUpdate) {
        PostDraft postDraft = mPostDraft;
        if (postDraft == null) {
            postDraft = new PostDraft();
        }
        postDraft.setTid(getTid());
        postDraft.setFid(getFid());
        postDraft.setTypeId(getTypeId());
        postDraft.setSubject(mEtTitle.getText().toString());
        postDraft.setNotification(mCbNotification.isChecked());
        postDraft.setPrice(mEtPrice.getText().toString());
        postDraft.setTradeTypeID(getTradeTypeId());
        postDraft.setRemark(mEtRemark.getText().toString());
        postDraft.setTypeIds(getTypeIds());
        postDraft.setUrl(mEtNewsUrl.getText().toString());
        postDraft.setLocalIdCounter(mLocalIdCounter);
        boolean isEditPostForm = getString(R.string.xd_ga_editPostForm).equals(getScreenName());
        PostDraft draft = BBCodeUtil.saveBBCodeIntoPostDraft(mEtContent.getEditableText(), postDraft, isFullUpdate, !isEditPostForm);
        if (draft.getLocalAttachments() != null) {
            mPostAttachments.clear();
            mPostAttachments.addAll(draft.getLocalAttachments());
        }
        draft.setCachedLocalAttachments(mEtContent.getCachedLocalAttachments());
        if (draft.getVideoAttachments() != null) {
            mVideoAttachments.clear();
            mVideoAttachments.addAll(draft.getVideoAttachments());
            TUtil.log(TAG, String.format("updatePostDraft VideoAttachments size: %s", mVideoAttachments.size()));
        }
        draft.setPollingEnabled(isPollingEnabled());
        draft.setMaxPollingOptions(mMaxPollingOptions);
        draft.setPollingMultiple(mCbPollingMultiple.isChecked());
        draft.setPollingVisible(mCbPollingVisible.isChecked());
        if (mEtPollingExpriyDate != null) {
            draft.setPollingExpriyDay(NumberUtil.parseInt(mEtPollingExpriyDate.getText().toString(), getDefaultPollingExpiryDay()));
        }
        if (mPollingOptionListAdapter != null) {
            draft.setPollingOptions(mPollingOptionListAdapter.getPollingOptions());
        }
        if (mEtPollingMultiple != null) {
            draft.setPollingMultipleChoices(NumberUtil.parseInt(mEtPollingMultiple.getText().toString(), -1));
        }
        setmOGImgAttachments(draft.getOgImgList());
        draft.setLocationTagState(mLocationTagState);
        setPostDraft(draft);
        return draft;
    }

    /**
     * Shows the forum's rule reminder as HTML with links in orange in night mode or blue
     * otherwise. Without a rule it returns and leaves the visibility as it is; while forum details
     * are not available the view stays invisible.
     */
    public void updateThreadRuleView() {
        if (mActivity != null && mTvThreadRule != null) {
            if (getForumDetailsManager() != null && getForumDetailsManager().isAvailable()) {
                if (getForumDetailsManager().getForumDetails() == null || !AppUtil.isValidStr(getForumDetailsManager().getForumDetails().getRuleReminderMessage())) {
                    return;
                }
                int linkColor = (mActivity != null && ThemeHelper.isNightModeOn(mActivity)) ? ContextCompat.getColor(mActivity, R.color.app_orange) : Color.BLUE;
                String ruleReminderMessage = getForumDetailsManager().getForumDetails().getRuleReminderMessage();
                mTvThreadRule.setText(HtmlUtils.fromHtml(mActivity, ruleReminderMessage, null, null));
                mTvThreadRule.setMovementMethod(CustomLinkMovementMethod.newInstance(new ReactLinkTouchListener(this), null));
                mTvThreadRule.setLinkTextColor(linkColor);
                mTvThreadRule.setVisibility(View.VISIBLE);
            } else {
                mTvThreadRule.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stores the chosen thread types. None clears both the primary id and the list. Several make
     * the first id primary and list every valid id, e.g. [A, B] gives A and [A, B]. One makes it
     * primary and puts it in the list only when the forum allows several types, which needs the
     * forum manager to exist.
     */
    public synchronized void updateTypeIdsAfterSelected(List<TTypes> selectedTypes) {
        int size = selectedTypes.size();
        if (size == 0) {
            setTypeId(null);
            getTypeIds().clear();
        } else if (size > 1) {
            String firstId = selectedTypes.get(0).getId();
            setTypeId(AppUtil.isValidStr(firstId) ? firstId : null);
            ArrayList<String> typeIds = new ArrayList<>(0);
            for (int i = 0; i < size; i++) {
                String typeId = selectedTypes.get(i).getId();
                if (AppUtil.isValidStr(typeId)) {
                    typeIds.add(typeId);
                }
            }
            setTypeIds(typeIds);
        } else {
            String typeId = selectedTypes.get(0).getId();
            setTypeId(AppUtil.isValidStr(typeId) ? typeId : null);
            getTypeIds().clear();
            if (getForumDetailsManager().isThreadTypeAllowMultiple()) {
                getTypeIds().add(typeId);
            }
        }
    }

    /**
     * Rebuilds the draft's tag list from the [taguid] tags found in the given text, dropping tags
     * that were deleted from it.
     */
    public void updateUserTagToDraft(String content) {
        getPostDraft().setUserNameTags(getUserTagListFromContent(content));
    }
}
