/*
 * A RelativeLayout that hosts one engage-style ad from the imported ad SDK. It inflates a hidden
 * layout, and loadAd waits until the ad container has a measured width before asking the SDK for
 * an ad in an area of that width and one third of the screen height, targeted by language.
 * cusAdLoadCallback stores the loaded ad as banner, and only then can show() add its view to the
 * layout's ad_container and make the layout visible. The expected order is setAdUnitId, loadAd,
 * wait for adReady, show, and finally destroy. While a finger drags inside the view, it stops
 * enclosing swipe containers or a view pager from taking the gesture.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.EngageAdConfiguration;
import com.evlerio.imadsdk.engage.IMAdEngage;
import com.evlerio.imadsdk.engage.ad.EngageAd;
import com.lorvera.sdk.R;

import java.util.Locale;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.InnityHelper;
import soldelia.forum.util.TUtil;

import unnamed.EngageAdSwipeRunnable;

public class NWInnityEngageAdView extends RelativeLayout {
    /**
     * Created in the constructor with the no-argument constructor, so it binds to the constructing
     * thread's Looper; it is used only to post mCancelTouchAction.
     */
    public Handler handler;

    /**
     * Stays null until setAdUnitId receives a non-empty id; loadAd returns silently while it is
     * null.
     */
    public String adUnit;
    /**
     * Root of the inflated layout; it is kept GONE until show() finds its ad_container.
     */
    public View adLayout;
    public TAdParam mAdParam;
    public NWAdListener nwAdListener;
    /**
     * Optional outer callbacks; the cus* wrappers below forward to them only when they are set.
     */
    public IMAdEngage.AdEventCallback adEventCallback;
    public AdExecutor.AdLoadCallback adLoadCallback;
    /**
     * Set by adReady and cleared by destroy; a non-null value is what isAdReady reports.
     */
    public EngageAd banner;

    public NWInnityEngageAdView(Context context, TAdParam adParam) {
        super(context);
        this.mAdParam = adParam;
        setGravity(Gravity.CENTER);
        // onCreateAdView has already added the layout to this view, so hiding it keeps the empty
        // frame from taking space before an ad arrives.
        adLayout = onCreateAdView();
        if (adLayout!=null)
            adLayout.setVisibility(View.GONE);
        handler = new Handler();
    }

    /**
     * Inflates with a null root, attaches the result to this view and returns it; subclasses may
     * override it to supply a different layout.
     */
    public View onCreateAdView() {
        View layout = LayoutInflater.from(getContext()).inflate(soldelia.forum.app.R.layout.cell_innity_adview, null);
        this.addView(layout);
        return layout;
    }

    public void setAdParam(TAdParam adParam) {
        this.mAdParam = adParam;
    }

    public void setAdLoadCallback(AdExecutor.AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

    public void setAdEventCallback(IMAdEngage.AdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    public void setAdUnitId(String adUnitId) {
        // An empty id is ignored, and any earlier unit is kept.
        if (TUtil.Null2Str(adUnitId).length() == 0) return;
        this.adUnit = adUnitId;
    }

    public boolean isAdReady() {
        return this.banner!=null;
    }

    /**
     * This call back is counted as request success & ad ready to be shown.
     */
    public AdExecutor.AdLoadCallback cusAdLoadCallback = new AdExecutor.AdLoadCallback() {
        @Override
        public void adReady(AdUnit adUnit) {
            // Storing the unit first makes isAdReady true before the outer callback runs, so that
            // callback can call show() at once.
            banner = (EngageAd) adUnit;
            if (adLoadCallback!=null)
                adLoadCallback.adReady(adUnit);
        }

        @Override
        public void adFailed(String errorType, Exception e) {
            // A failure leaves banner as it was.
            if (adLoadCallback!=null)
                adLoadCallback.adFailed(errorType, e);
        }
    };

    // Forwards the engage ad's events to adEventCallback.
    public IMAdEngage.AdEventCallback cusAdEventCallback = new IMAdEngage.AdEventCallback() {
        @Override
        public void adDidBeginPreview(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adDidBeginPreview(engageAd);
        }

        @Override
        public void adDidEndPreview(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adDidEndPreview(engageAd);
        }

        @Override
        public void adWasClicked(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adWasClicked(engageAd);
        }

        @Override
        public void adDidExpand(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adDidExpand(engageAd);
        }

        @Override
        public void adDidCancelExpand(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adDidCancelExpand(engageAd);
        }

        @Override
        public void adDidCloseExpanded(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adDidCloseExpanded(engageAd);
        }

        @Override
        public void adActionWillBegin(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adActionWillBegin(engageAd);
        }

        @Override
        public void adActionWillLeaveApplication(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adActionWillLeaveApplication(engageAd);
        }

        @Override
        public void adActionDidEnd(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adActionDidEnd(engageAd);
        }

        @Override
        public void adDidUnload(EngageAd engageAd) {
            if (adEventCallback!=null)
                adEventCallback.adDidUnload(engageAd);
        }
    };

    /**
     * Without an Activity context, an ad unit or a helper instance, the method returns without
     * calling any callback; only a missing container is reported, through adFailed with "-1".
     */
    public void loadAd() {
        if (getContext()==null) return;
        if (!(getContext() instanceof Activity)) return;
        if (adUnit==null) return;
        if (InnityHelper.getInstance(getContext()) == null) return;

        // Target the ad by language through the "lang" property
        String avaliableLocale = TUtil.Null2Str(Locale.getDefault().getLanguage()).toUpperCase();
        TargetProperties targetProperties = new TargetProperties();
        targetProperties.setProperty("lang",avaliableLocale);

        View viewTarget = mAdParam.getAdContainer();
        if (viewTarget == null) {
            TUtil.logError(NWAdManager.TAG, "NWInnityEngageAdView::loadAd() No ad container is found! ignore action!");
            if (adLoadCallback!=null) {
                adLoadCallback.adFailed("-1", new Exception("No ad container is found!"));
            }
            return;
        } else {
            // The listener fires on every layout pass until the container has a width; each loadAd
            // call registers its own listener.
            viewTarget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getContext() == null) return;
                    if (mAdParam == null || mAdParam.getAdContainer() == null) return;
                    View viewTarget = mAdParam.getAdContainer();
                    // For example, a screen 1920 px tall gives a maximum ad height of 640 px.
                    float maxHeight = (float)((float)DeviceUtil.getScreenHeightPx(getContext()) / 3.0f) ;
                    TUtil.logError(NWAdManager.TAG, String.format("NWInnityEngageAdView::loadAd() [pubId: %s, adunit: %s] getAdContainer w: %s, h: %s (max_h: %s)", InnityHelper.PUBLISHER_ID, adUnit, viewTarget.getMeasuredWidth(), viewTarget.getMeasuredHeight(), maxHeight));
                    // A zero width means the container has not been laid out yet, so the listener
                    // keeps waiting for a later pass.
                    if (viewTarget.getMeasuredWidth() > 0) {
                        // The listener is removed before loading so that later layout passes
                        // cannot request the ad again.
                        viewTarget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        RectF availableAreaRect = new RectF();
                        availableAreaRect.top = 0;
                        availableAreaRect.left = 0;
                        availableAreaRect.right = viewTarget.getMeasuredWidth();
                        availableAreaRect.bottom = maxHeight; // Set max height to 1/3 of the screen height
                        // Specify the available area for our ads
                        EngageAdConfiguration engageAdConfiguration = new EngageAdConfiguration.Builder()
                                .setAvailableAre(availableAreaRect)
                                .build();
                        // The result comes back through cusAdLoadCallback, and ad events come
                        // through cusAdEventCallback.
                        IMAdEngage.with(InnityHelper.getInstance(getContext()), InnityHelper.PUBLISHER_ID)
                                .load((Activity) getContext(), adUnit, targetProperties, cusAdLoadCallback, cusAdEventCallback, engageAdConfiguration);
                    }
                }
            }); //statement to host ad
        }
    }

    public void setNwAdListener(NWAdListener adListener) {
        this.nwAdListener = adListener;
    }

    public View getAdView() {
        return adLayout;
    }

    /**
     * Does nothing until adReady has set banner; the ad unit is handed to the listener before it
     * is told the ad opened.
     */
    public void show() {
        if (!isAdReady()) return;

        TUtil.log(NWAdManager.TAG, "NWInnityEngageAdView::show()");

        if (nwAdListener!=null)
            nwAdListener.setAdUnit(adUnit);

        if (getAdView()!=null) {
            ViewGroup container = getAdView().findViewById(R.id.ad_container);
            if (container!=null) {
                container.addView(banner.getView());
                getAdView().setVisibility(View.VISIBLE);
            } else {
                // Without an ad_container the layout stays hidden, but banner.show() below is
                // still called.
                getAdView().setVisibility(View.GONE);
            }
        }

        banner.show(); //call when need to show AD on UI
        if (nwAdListener!=null) nwAdListener.onNWAdOpened(null);
    }

    /**
     * Runs 3 sec after the finger is released from the screen.
     */
    public final Runnable mCancelTouchAction = new EngageAdSwipeRunnable(this);

    /**
     * Never consumes the event itself and always returns the superclass result; its only effect is
     * on the parent views found here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // Both parent lookups run again on every intercepted event.
        View detectHorSwipeContainer = AppUtil.findParentViewRecursively(NWInnityEngageAdView.this, soldelia.forum.app.R.id.detectHorSwipeContainer);
        ViewParent viewPager = null;

        // The view pager is searched for only when no horizontal-swipe container encloses this
        // view.
        if (detectHorSwipeContainer == null) { // Special cases that View can be put inside SwipeableLayout somehow
            viewPager = AppUtil.findParentRecursively(NWInnityEngageAdView.this, soldelia.forum.app.R.id.viewpager);
        }

        switch (action & MotionEvent.ACTION_MASK) {
            // During a drag, the enclosing swipe container is disabled, or else the view pager is
            // asked not to intercept, so horizontal moves stay with the ad.
            case MotionEvent.ACTION_MOVE: {
                if (detectHorSwipeContainer!=null) {
                    detectHorSwipeContainer.setEnabled(false);
                } else if (viewPager!=null) { // Special cases that View can be put inside SwipeableLayout somehow
                    viewPager.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // To prevent touch event be blocked by requestDisallowInterceptTouchEvent()
                handler.removeCallbacks(mCancelTouchAction);
                handler.postDelayed(mCancelTouchAction, 3000); // 3 sec delay
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Detaches and releases the banner and sets it to null, so isAdReady turns false; a second
     * call does nothing.
     */
    public void destroy() {
        TUtil.logError(NWAdManager.TAG, "NWInnityEngageAdView::destroy()");
        if (banner!= null) {
            ViewGroup container = getAdView().findViewById(R.id.ad_container);
            if (container!=null)
                container.removeView(banner.getView());
            banner.destroy(); //call on host view destroy
            banner = null;
        }
    }
}
