/*
 * A sliding panel that previews a link copied to the clipboard. checkLastClipDataFromClipboard
 * reads the last copied text and, only when ClipboardUtil treats it as a URL, stores it in mUrl
 * and asks parseMetadataByURL for its metadata. The callback fills the title, icon and description
 * views, keeps the result in mSeoMetaData and slides the panel in. parseMetadataByURL asks
 * TPhoneService.postGetExternalSource for the page data and reports through one listener on both
 * outcomes, with null for an empty response or an error. The cancel button slides the panel out,
 * while the confirm button, the URL and the metadata are handed to the host through getters.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.TPostExternalSourceWrapper;
import soldelia.forum.dto.TPostNonWhiteListAlert;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ClipboardUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;
import soldelia.ui.VolleyImageView;

public class SeoMetadataTemplateView extends LinearLayout {
    public static final String TAG = SeoMetadataTemplateView.class.getSimpleName();

    /**
     * Built only from a non-null service response; isUrlInWhiteList comes from a string flag that
     * must be exactly "1".
     */
    public static class SeoMetaData implements Serializable {
        public String title;
        public String imageUrl;
        public String description;
        public boolean isUrlInWhiteList;
        public TPostNonWhiteListAlert nonWhiteListAlert;
    }

    public interface OnMetaDataParseListener {
        void OnMetaDataParsed(SeoMetaData metaData);
    }

    public String mUrl;
    public View layoutMetaIcon;
    public VolleyImageView imgMetaIcon;
    public TextView tvMetaUrl;
    public TextView tvMetaTitle;
    public View btnMetaConfirm;
    public View btnMetaCancel;
    /**
     * Result of the latest parse, including null when the fetch failed or returned no source.
     */
    public SeoMetaData mSeoMetaData;

    public SeoMetadataTemplateView(Context context) {
        super(context);
        init();
    }

    public SeoMetadataTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeoMetadataTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void checkLastClipDataFromClipboard() {
        if (getContext() == null) { return; }

        TUtil.log(TAG, "checkLastClipDataFromClipboard()");
        String clipData = ClipboardUtil.getLastCopiedText(getContext());
        if (clipData != null) {
            if (ClipboardUtil.isUrl(clipData)) {
                // A panel already showing an earlier URL starts sliding out before the new lookup
                // begins.
                if (getVisibility() == VISIBLE) {
                    hide();
                }
                mUrl = clipData;
                parseMetadataByURL(mUrl, new OnMetaDataParseListener() {
                    @Override
                    public void OnMetaDataParsed(SeoMetaData metaData) {
                        TUtil.log(TAG, "checkLastClipDataFromClipboard()");
                        mSeoMetaData = metaData;
                        // On a null result the views keep their earlier text, or the empty strings
                        // from init, and the panel is still shown below.
                        if (metaData != null) {
                            tvMetaTitle.setText(metaData.title);
                            // The icon area is hidden when AppUtil.isValidStr rejects imageUrl.
                            layoutMetaIcon.setVisibility(AppUtil.isValidStr(metaData.imageUrl) ? VISIBLE : GONE);
                            imgMetaIcon.setImageUrl(metaData.imageUrl, R.drawable.empty_image);
                            // The description, not the URL, goes into tvMetaUrl.
                            tvMetaUrl.setText(TUtil.Null2Str(metaData.description));
                        }

                        SeoMetadataTemplateView.this.show();
                    }
                });
            } else {
                Log.w(TAG, "It is not a URL!");
            }
        } else {
            Log.e(TAG, "No TEXT data found in last clip of the ClipBoard");
        }
    }

    /**
     * Runs once from each constructor, inflating the panel layout and caching the child views that
     * the parse callback later fills.
     */
    public final void init() {
        // With a null parent the layout root's own layout_ attributes are not applied; addView
        // then gives it default LinearLayout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_seo_metadata_template, null);
        addView(view);

        layoutMetaIcon = view.findViewById(R.id.layoutMetaIcon);
        imgMetaIcon = (VolleyImageView) view.findViewById(R.id.imgMetaIcon);

        tvMetaUrl = (TextView) view.findViewById(R.id.tvMetaUrl);
        tvMetaUrl.setText("");

        tvMetaTitle = (TextView) view.findViewById(R.id.tvMetaTitle);
        tvMetaTitle.setText("");

        btnMetaConfirm = view.findViewById(R.id.btnMetaConfirm);

        btnMetaCancel = view.findViewById(R.id.btnMetaCancel);
        // Only cancel is wired here; clicks on confirm are left to whoever takes
        // getBtnMetaConfirmView.
        btnMetaCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public View getBtnMetaCancelView() {
        return this.btnMetaCancel;
    }
    public View getBtnMetaConfirmView() {
        return this.btnMetaConfirm;
    }
    public SeoMetaData getSeoMetaData() {
        return mSeoMetaData;
    }

    public String getURL() {
        return mUrl;
    }

    public void show() {
        if (getContext() == null) { return; }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.down_stay);
        // A fixed 100 ms replaces whatever duration the animation resource declares.
        animation.setDuration(100);
        startAnimation(animation);
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (getContext() == null) { return; }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up_hide);
        animation.setDuration(100);
        // Visibility becomes GONE only when the slide-out ends, so the view stays laid out while
        // it animates.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        startAnimation(animation);
    }

    /**
     * Needs no panel instance; the listener is called from whichever of the success or error
     * callbacks fires for the request.
     */
    public static void parseMetadataByURL(String url, OnMetaDataParseListener listener) {
        TPhoneService.newInstance(TAG).postGetExternalSource(new Response.Listener<TPostExternalSourceWrapper>() {
            @Override
            public void onResponse(TPostExternalSourceWrapper externalSourceWrapper) {
                SeoMetaData metaData = null;
                // A null wrapper, or one without a source, leaves metaData null, and the listener
                // receives it as is.
                if (externalSourceWrapper != null && externalSourceWrapper.getSource() != null) {
                    metaData = new SeoMetaData();
                    metaData.imageUrl = externalSourceWrapper.getSource().getImage();
                    metaData.title = externalSourceWrapper.getSource().getTitle();
                    metaData.description = externalSourceWrapper.getSource().getDescription();
                    // True only for the exact string "1"; null or any other value gives false.
                    metaData.isUrlInWhiteList = "1".equals(externalSourceWrapper.getSource().getIsUrlInWhiteList());
                    metaData.nonWhiteListAlert = externalSourceWrapper.getSource().getNonWhiteListAlert();
                    String logString = String.format("parseMetadataByURL() title: %s, desc: %s, imageUrl: %s, isUrlInWhiteList: %s, nonWhiteListAlert: %s",
                            metaData.title,
                            metaData.description,
                            metaData.imageUrl,
                            metaData.isUrlInWhiteList,
                            GsonHelper.getGson().toJson(metaData.nonWhiteListAlert)
                    );
                }
                if (listener != null) {
                    listener.OnMetaDataParsed(metaData);
                }
            }
        }, new ToastErrorListener(BaseApplication.getAppContext()) {
            public void onErrorResponse(VolleyError e) {
                // The base listener runs first; the listener below is then still called with null.
                super.onErrorResponse(e);
                // Service status errors also carry a payload object, which is logged as JSON when
                // present.
                if (e instanceof NWServiceStatusError) {
                    TUtil.logError(TAG, VolleyErrorHelper.getMessage(e, this.getContext()));
                    Object topikErrorData = ((NWServiceStatusError)e).getObject();
                    if (topikErrorData != null) {
                        TUtil.logError(TAG, new StringBuilder()
                                .append("onErrorResponse: ")
                                .append(GsonHelper.getGson().toJson(topikErrorData))
                                .toString()
                        );
                    }
                }
                if (listener != null) {
                    listener.OnMetaDataParsed(null);
                }
            }
        }, url);
    }
}
