/*
 * Defines the base type for a single ad from any network, together with static helpers used by ad
 * views. Subclasses supply the ad unit, view, load and listener. The base class adds analytics
 * logging keyed by the ad unit, and a bridge from NWAdListener events to the ad-centred Listener
 * interface. The static helpers swap a placeholder view for a loaded ad view, size media views to
 * a 1200:628 ratio, load images with Glide, build divider views per page type, empty an ad
 * container on the UI thread, and turn error codes into names.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.litesuits.common.utils.HandlerUtil;

import soldelia.forum.app.R;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public abstract class NWAd {
    public boolean isThisAdNetworkStopped = false;

    public abstract String getAdUnitId();
    public abstract View getAdView();
    public abstract Object getAdObject();
    public abstract void load();
    public abstract void setAdUnitId(String adUnitId);

    public abstract void setAdListener(NWAdListener adListener);

    /** Logs a click on this ad, labelled with its ad unit. */
    public void log_ad_link_clicked_event(Context context) {
        GAHelper.googleStatEvent(context, GAHelper.GA_EVENT_GROUP_AD, "ad_link_clicked", getAdUnitId());
    }

    /** Logs an impression of this ad, labelled with its ad unit. */
    public void log_impression_event(Context context) {
        GAHelper.googleStatEvent(context, GAHelper.GA_EVENT_GROUP_AD, "impression", getAdUnitId());
    }

    /** A listener told of this ad's own events, with the ad. */
    public interface Listener {
        void onAdRefreshed(NWAd ad);

        void onAdLoaded(NWAd ad, Object data);

        void onAdFailed(NWAd ad);

        void onAdClicked(NWAd ad);

        void onAdImpression(NWAd ad);
    }

    /** Hears this ad's NWAdListener events through a Listener. */
    public void setAdListener(final Listener listener) {
        // Bridges four NWAdListener events to the Listener. onAdRefreshed is never called from
        // here, and onAdLoaded always receives null data. Each override calls super first, so the
        // base listener's handling runs before the Listener is notified.
        setAdListener(new NWAdListener() {
            @Override
            public void onNWAdLoaded(NWAd nwAd) {
                super.onNWAdLoaded(nwAd);
                listener.onAdLoaded(NWAd.this, null);
            }

            @Override
            public void onNWAdError(int errorCode, String errorMessage, NWAd nwAd) {
                super.onNWAdError(errorCode, errorMessage, nwAd);
                listener.onAdFailed(NWAd.this);
            }

            @Override
            public void onNWAdClicked() {
                super.onNWAdClicked();
                listener.onAdClicked(NWAd.this);
            }

            @Override
            public void onNWImpressionLogged() {
                super.onNWImpressionLogged();
                listener.onAdImpression(NWAd.this);
            }
        });
    }

    public abstract Object getObjForPool();
    public abstract void setObjForPool(Object objForPool);

    /**
     * Nothing happens unless both views exist and srcView is attached. The swap waits for the next
     * layout pass so that srcView has its measured size.
     */
    public static void replaceView(final View srcView, final View dstView) {
        if (srcView != null && dstView != null && srcView.getParent() != null) {
            srcView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so the swap runs only once.
                    srcView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    ViewGroup srcViewParent = (ViewGroup) srcView.getParent();
                    if (srcViewParent != null) {
                        int srcWidth = srcView.getWidth();
                        int srcHeight = srcView.getHeight();
                        ViewGroup.LayoutParams srcParams = srcView.getLayoutParams();
                        // dstView takes srcView's current pixel size as fixed dimensions. For
                        // example, a 1080×300 placeholder yields an ad view of exactly 1080×300.
                        srcParams.width = srcWidth;
                        srcParams.height = srcHeight;
                        int idx = srcViewParent.indexOfChild(srcView);

                        // A view can have only one parent, so dstView is detached from any
                        // previous one before it is added.
                        if (dstView.getParent() != null) {
                            ViewGroup dstViewParent = (ViewGroup) dstView.getParent();
                            dstViewParent.removeView(dstView);
                        }
                        // Inserting at srcView's index keeps dstView in the same position among
                        // its siblings.
                        srcViewParent.addView(dstView, idx, srcParams);

                        // In a RelativeLayout, siblings may be positioned relative to srcView, so
                        // srcView is hidden rather than removed.
                        if (srcViewParent instanceof RelativeLayout) {
                            srcView.setVisibility(View.INVISIBLE);
                        } else {
                            srcViewParent.removeView(srcView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sizes the view once, on its next layout pass, to the 1200:628 ratio.
     */
    public static void adjustPostListMediaViewSize(final View mediaView) {
        if (mediaView != null) {
            mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mediaView.getViewTreeObserver() != null) {
                        mediaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int width = mediaView.getMeasuredWidth();
                    if (DeviceUtil.isTablet(mediaView.getContext())) {
                        final int maxWidth = Math.round(DeviceUtil.dp2px(mediaView.getContext(), 320));
                        // On tablets the width is capped at 320dp.
                        width = width > maxWidth ? maxWidth : width;
                    }
                    // For example, a measured width of 1080px gives a height of round(1080/1200 ×
                    // 628) = 565px.
                    int height = Math.round((width / 1200.0f) * 628.0f);
                    mediaView.getLayoutParams().width = width;
                    mediaView.getLayoutParams().height = height;
                    mediaView.setMinimumWidth(width);
                    mediaView.setMinimumHeight(height);
                }
            });
        }
    }

    /**
     * Does nothing for an empty URL, a null view or a view without a context.
     */
    public static void downloadAndDisplayImage(String imageUrl, final ImageView imgView, int placeholderImg) {
        if (TUtil.isEmpty(imageUrl) || imgView == null) {
            return;
        }

        if (imgView.getContext() == null) return;
        Context context = imgView.getContext();

        Drawable drwPlaceholder = null;
        // A placeholder is used only for a positive resource id. If the resource is missing, the
        // load goes ahead without one.
        if (placeholderImg > 0) {
            try {
                drwPlaceholder = context.getResources().getDrawable(placeholderImg);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // Clearing first cancels any earlier Glide request on this view, so an older image cannot
        // arrive after this one. The bitmap is decoded at 356×200, and the transformed result is
        // cached on disk.
        Glide.clear(imgView);
        Glide.with(imgView.getContext().getApplicationContext())
                .load(imageUrl)
                .asBitmap()
                .override(356, 200)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .placeholder(drwPlaceholder)
                .into(new BitmapImageViewTarget(imgView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imgView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Always returns a new View. A null param or page name gives a plain view with no layout
     * params. Otherwise the page class name chooses the style, and the checks run in order, so the
     * first match wins. For example, VIDEO_CHANNEL is thick in the discuss app, thin with the
     * video drawable in the uwants app, and falls through to the later checks in any other app.
     */
    public static View getDivView(Context context, TAdParam adParam) {
        View v = null;
        if (adParam == null || adParam.getPageClassName() == null) {
            v = new View(context);
        } else {
            v = new View(context);
            if ("HOME_FOCUS".equals(adParam.getPageClassName()) || "HOME_PERSONALIZE".equals(adParam.getPageClassName())) {
                TUtil.log(NWAdManager.TAG, String.format("   getDivView %s Show Divider !!!!!!", adParam.getPageClassName()));
                NWAd.makeThickDiv(v);
            } else if ("VIDEO_CHANNEL".equals(adParam.getPageClassName()) && AppUtil.isDiscussApp()) {
                NWAd.makeThickDiv(v);
            } else if ("VIDEO_CHANNEL".equals(adParam.getPageClassName()) && AppUtil.isUwantsApp()) {
                NWAd.makeThinDivForUwantsTv(v);
            } else if ("NEWS".equals(adParam.getPageClassName())) {
                NWAd.makeThickDiv(v);
            } else if ("THREAD_LIST".equals(adParam.getPageClassName())) {
                TUtil.log(NWAdManager.TAG, "   getDivView THREAD_LIST Show Divider !!!!!!");
                // In THREAD_LIST, view mode 1 gets the thick divider and every other mode gets the
                // thin one.
                if (adParam.getViewMode() == 1) {
                    NWAd.makeThickDiv(v);
                } else {
                    NWAd.makeThinDiv(v);
                }
            } else if ("POST_LIST".equals(adParam.getPageClassName())) {
                TUtil.log(NWAdManager.TAG, "   getDivView POST_LIST Show Divider !!!!!!");
                NWAd.makeThinDiv(v);
            } else if ("RANK_TOPIC".equals(adParam.getPageClassName())) {
                NWAd.makeThickDiv(v);
            } else if (NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName())) {
                // Pages matched by checkPagePlaceUsingMy get a 2dp grey line.
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.line_lightgrey));
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TUtil.convertDipToPx(v.getContext(), 2f)));
            } else if ("BROWSER".equals(adParam.getPageClassName())) {
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TUtil.convertDipToPx(v.getContext(), .0f)));
            } else if ("HOME_THEMATIC".equals(adParam.getPageClassName())) {
                NWAd.makeThinDivForUwantsTv(v);
            } else {
                // Unmatched pages get a full-width view of height 0, so no divider shows.
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0));
            }
        }
        return v;
    }

    /**
     * The thick divider fills the width and uses WRAP_CONTENT for its height. The two thin
     * variants use a fixed 1dp height with different drawables.
     */
    public static void makeThickDiv(View v) {
        v.setBackgroundResource(R.drawable.divider_thread_list_gallery);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void makeThinDiv(View v) {
        v.setBackgroundResource(R.drawable.divider_thread_list);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TUtil.convertDipToPx(v.getContext(), 1f)));
    }

    public static void makeThinDivForUwantsTv(View v) {
        v.setBackgroundResource(R.drawable.divider_video_channel);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TUtil.convertDipToPx(v.getContext(), 1f)));
    }

    /**
     * Removes every child of the ad container except nwAdContainer, nwDivContainer and
     * tvCellAdDebug. The first two are emptied and the debug view is hidden.
     */
    public static void clearAdContainer(TAdParam adParam) {
        if (adParam == null || adParam.getAdContainer() == null) {
            return;
        }
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The work runs later on the UI thread, so the param and its container are checked
                // again at that point.
                if (adParam == null || adParam.getAdContainer() == null) return;
                ViewGroup nwAdContainer = (ViewGroup) adParam.getAdContainer().findViewById(R.id.nwAdContainer);
                if (nwAdContainer != null) {
                    nwAdContainer.removeAllViews();
                }

                ViewGroup nwDivContainer = (ViewGroup) adParam.getAdContainer().findViewById(R.id.nwDivContainer);
                if (nwDivContainer != null) {
                    nwDivContainer.removeAllViews();
                }

                View tvAdDebug = adParam.getAdContainer().findViewById(R.id.tvCellAdDebug);
                if (tvAdDebug != null) {
                    tvAdDebug.setVisibility(View.GONE);
                }

                if (adParam.getAdContainer().getChildCount() > 0) {
                    View childView;
                    // iterate backwards so removing a child does not skip the next one
                    for (int intx = adParam.getAdContainer().getChildCount() - 1; intx >= 0; intx--) {
                        childView = adParam.getAdContainer().getChildAt(intx);
                        if (childView != nwAdContainer && childView != nwDivContainer && childView != tvAdDebug) {
                            adParam.getAdContainer().removeView(childView);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps codes 0 to 3 to their named constants. Any other code, including negative ones, gives
     * "ERROR_CODE_UNDEFINED".
     */
    public static String getGoogleErrMsgByErrCode(int errCode) {
        String strAdErr;
        switch(errCode) {
            case 0:
                strAdErr = "ERROR_CODE_INTERNAL_ERROR";
                break;
            case 2:
                strAdErr = "ERROR_CODE_NETWORK_ERROR";
                break;
            case 3:
                strAdErr = "ERROR_CODE_NO_FILL";
                break;
            case 1:
                strAdErr = "ERROR_CODE_INVALID_REQUEST";
                break;
            default:
                strAdErr = "ERROR_CODE_UNDEFINED";
        }
        return strAdErr;
    }
}
