/*
 * Shows one-time tutorial overlays the first time the user reaches certain screens, and records in
 * a preference file which overlays the user has closed so they are not shown again. The
 * constructor loads those per-screen flags and computes a bitmap decode size from the screen, and
 * getInstance hands out one shared instance held through a weak reference. startTutorial picks an
 * overlay by fragment type, while separate start methods cover the profile menu, the user profile,
 * tablet landscape and a highlight-spot sequence. Each dialog path keeps its Dialog in the shared
 * dlg field and wires both the dismiss button and a tap on the root to a Runnable that sets and
 * persists the matching flag. The inner pager adapters supply swipeable image pages through
 * setScaledImageResource.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soldelia.forum.app.HomepageFragment;
import soldelia.forum.app.MenuFragment;
import soldelia.forum.app.PostCreateFragment;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.R;
import soldelia.forum.app.ThreadFragment;
import soldelia.forum.dto.TTutorialSpotItem;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Holds per-screen "already shown" state plus the one dialog currently owned; callers normally
 * reach it through getInstance rather than the constructor.
 */
public class TutorialManager
{
    /**
     * Application context used only for resource decoding in setScaledImageResource; dialogs and
     * preference writes use the Activity or Context passed to each start method instead.
     */
    public Context mContext = null;
    /**
     * The single tutorial dialog last created; every dialog path overwrites it, and most paths
     * read isShowing on it first so two overlays are not stacked.
     */
    public Dialog dlg = null;
    /**
     * Requested decode width and height handed to ImageUtil for every tutorial image, fixed once
     * at construction.
     */
    public int targetWidth;
    public int targetHeight;

    /**
     * Static, so it is shared by every instance; startTutorial, startTutorialProfileMenu,
     * startTutorialTabletThreadlistPostList and startTutorialUserProfile return false while it is
     * off, but showMenuFollowingTutorial does not read it.
     */
    public static boolean isTutorialEnabled     = true;

    /**
     * Preference file that stores one boolean per tutorial under the subtags Homepage, ThreadList,
     * ViewThread, UserProfile, ProfileMenu, PostNew and MenuFollowing.
     */
    public static final String PREF_FILENAME      = "tutorial-v2";

    /**
     * In-memory mirrors of the stored flags; each turns true only when its tutorial is closed (or,
     * for MenuFollowing, started), after which that tutorial returns false.
     */
    public boolean isShownHomepage     = false;
    public boolean isShownThreadList   = false;
    public boolean isShownViewThread   = false;
    public boolean isShownUserProfile  = false;
    public boolean isShownProfileMenu  = false;
    public boolean isShownPostNew      = false;
    public boolean isShownMenuFollowing = false;

    public TutorialManager(Context context)
    {
        // Keeps the application context rather than the given one, so the cached instance does not
        // hold on to an Activity.
        mContext = context.getApplicationContext();
        // Every flag defaults to false when absent, so on a fresh install every tutorial is
        // eligible.
        isShownHomepage    = getPrefBoolean(context, "Homepage");
        isShownThreadList  = getPrefBoolean(context, "ThreadList");
        isShownViewThread  = getPrefBoolean(context, "ViewThread");
        isShownUserProfile = getPrefBoolean(context, "UserProfile");
        isShownProfileMenu = getPrefBoolean(context, "ProfileMenu");
        isShownPostNew     = getPrefBoolean(context, "PostNew");
        isShownMenuFollowing = getPrefBoolean(context, "MenuFollowing");

        int screenWidth    = DeviceUtil.getScreenWidthPx(mContext);
        int screenHeight   = DeviceUtil.getScreenHeightPx(mContext);

        final float SCALE_FACTOR = 0.7f;
        // A reported size of zero or less falls back to 1080 by 1840; e.g. a 1080 px wide screen
        // gives round(0.7 * 1080) = 756 and an 1840 px tall one gives round(0.7 * 1840) = 1288.
        targetWidth        = Math.round(SCALE_FACTOR * (screenWidth  > 0 ? screenWidth  : 1080));
        targetHeight       = Math.round(SCALE_FACTOR * (screenHeight > 0 ? screenHeight : 1840));
        TUtil.log("TutorialManager", String.format("TutorialManager() screen[%s, %s], target[%s, %s]", screenWidth, screenHeight, targetWidth, targetHeight));
    }

    /**
     * Weak, so the instance can be collected once no caller holds it; the next getInstance then
     * builds a fresh one that rereads the flags from preferences, but any dlg reference held by
     * the old instance is lost.
     */
    public static WeakReference<TutorialManager> sTutorialManagerRef = null;
    /**
     * Synchronized so concurrent first calls cannot create two instances; the context argument is
     * only used when a new instance has to be built and is ignored otherwise.
     */
    public static synchronized TutorialManager getInstance(Context context)
    {
        TutorialManager instance = (sTutorialManagerRef == null) ? null : sTutorialManagerRef.get();
        if (instance == null)
        {
            instance = new TutorialManager(context);
            sTutorialManagerRef = new WeakReference<>(instance);
        }

        return instance;
    }

    /**
     * Static switch affecting all instances at once; it is not persisted, so it lasts only as long
     * as the class stays loaded.
     */
    public static void setEnabled(boolean isEnable)
    {
        TUtil.log("TutorialManager", String.format("setEnabled(%s)", isEnable));
        isTutorialEnabled = isEnable;
    }

    /**
     * Closes the current tutorial dialog if one is showing, without marking any tutorial as seen;
     * any exception thrown while dismissing is caught and printed rather than passed to the
     * caller.
     */
    public void dismiss()
    {
        TUtil.logError("TutorialManager", String.format("dismiss()"));
        try
        {
            if (dlg != null && dlg.isShowing())
                dlg.dismiss();
        }
        catch (Exception ex)
        {
            TUtil.printException(ex);
        }
    }

    public Dialog getDialog()
    {
        return dlg;
    }

    /**
     * Reads one tutorial flag from PREF_FILENAME with a default of false.
     */
    public final boolean getPrefBoolean(Context context, String subtag)
    {
        return PrefUtil.getBoolean(context, PREF_FILENAME, subtag, false);
    }

    /**
     * Getter only for the view-thread flag; the other flags are read through the public fields.
     */
    public boolean isShownViewThread()
    {
        return isShownViewThread;
    }

    /**
     * Wires a tap on the layout's rootTutorial view to run the action (which marks the tutorial
     * seen) and then close the dialog. If the inflated layout has no such view nothing is wired,
     * and since every dialog here is non-cancelable, btnDismiss is then the only way out.
     */
    public final void setCancelableOutside(View rootView, final Runnable action)
    {
        View root = rootView.findViewById(R.id.rootTutorial);
        if (root != null)
        {
            root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (action != null)
                        action.run();
                    if (dlg != null)
                        dlg.dismiss();
                }
            });
        }
    }

    /**
     * Decodes the drawable through ImageUtil with targetWidth and targetHeight as the requested
     * size, using the application resources, and sets the bitmap on the view; a null view is
     * skipped without decoding.
     */
    public final void setScaledImageResource(ImageView imgWidget, int resId)
    {
        if (imgWidget != null)
        {
            Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(mContext.getResources(),
                                                                      resId,
                                                                      targetWidth,
                                                                      targetHeight);
            imgWidget.setImageBitmap(bitmap);
        }
    }

    /**
     * Builds one circle highlight per target with its description, chains them into a showcase
     * sequence in list order and starts it. Returns false without showing anything once
     * MenuFollowing is recorded. An empty target list still starts the sequence and still records
     * the flag.
     */
    public boolean showMenuFollowingTutorial(Activity activity, ArrayList<TTutorialSpotItem> targets)
    {
        if (isShownMenuFollowing)
        {
            return false;
        }

        ArrayList<MaterialShowcaseView> shownViews = new ArrayList<MaterialShowcaseView>();
        for (int i=0; i<targets.size(); i++)
        {
            // Only the first spot waits 800 ms before appearing; later spots use 0 so they follow
            // as soon as the previous one is touched away.
            MaterialShowcaseView item = new MaterialShowcaseView.Builder(activity)
                    .setTarget(targets.get(i).getHightLightView())
                    .setContentText(targets.get(i).getDescription())
                    .setDelay(i == 0 ? 800 : 0)
                    .withCircleShape()
                    .setDismissOnTouch(true)
                    .setMaskColour(activity.getResources().getColor(R.color.layerDim))
                    .build();
            shownViews.add(item);
        }

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(0);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity);


        sequence.setConfig(config);

        // shownViews was filled in the same loop order, so index i here is the view built for
        // targets[i].
        for (int i=0; i<targets.size(); i++)
            sequence.addSequenceItem(shownViews.get(i));

        sequence.start();

        // Unlike the dialog tutorials, the flag is recorded as soon as the sequence starts, so
        // leaving the screen midway does not bring it back.
        isShownMenuFollowing = true;
        PrefUtil.setBoolean(activity, PREF_FILENAME, "MenuFollowing", true);

        return true;
    }

    /**
     * Chooses the overlay by fragment type and returns true only when a dialog was actually shown;
     * a null argument, the global switch off, an already-seen tutorial, a dialog still showing or
     * an unrecognised fragment type all return false.
     */
    public boolean startTutorial(final Activity activity, Fragment fragment)
    {
        if (!isTutorialEnabled || activity == null || fragment == null)
            return false;

        if (fragment instanceof ThreadFragment)
        {
            // A tablet held in landscape shows the combined thread-list and view-thread pages
            // instead of the phone overlay.
            if (DeviceUtil.isTablet(activity) && !DeviceUtil.isPortraitMode(activity))
            {
                return startTutorialTabletThreadlistPostList(activity);
            }
            else // Phone mode
            {
                if (!isTutorialEnabled || isShownThreadList)
                {
                    return false;
                }

                // Refuses rather than replacing an overlay that is still on screen; the profile
                // menu and user profile paths instead dismiss the old one.
                if (dlg != null && dlg.isShowing())
                    return false;

                TUtil.log("TutorialManager", String.format("startTutorialThreadList()"));

                // Creates the dialog with the full-screen transparent style, using the activity as
                // its context.
                dlg = new Dialog(activity, R.style.FullScreenTransparentDialog);
                View rootView = LayoutInflater.from(activity).inflate(R.layout.tutorial_template_multiple, null);
                ViewPager vw = (ViewPager) rootView.findViewById(R.id.viewpager);
                ThreadListTutorialAdapter adapter = new ThreadListTutorialAdapter();
                vw.setAdapter(adapter);
                // Keeps every page alive (limit equals the page count, here 2), so each page image
                // is decoded once and not again while swiping back and forth.
                vw.setOffscreenPageLimit(adapter.picResId.length);
                CirclePageIndicator vpi = (CirclePageIndicator) rootView.findViewById(R.id.vpi);
                // Indicator sizes are in dp scaled by density; e.g. density 2.0 gives a 8 px
                // radius, 4 px stroke and 14 px extra spacing.
                float density = activity.getResources().getDisplayMetrics().density;
                vpi.setRadius(4 * density);
                vpi.setPageColor(Color.WHITE);
                vpi.setFillColor(activity.getResources().getColor(R.color.app_orange));
                vpi.setStrokeColor(Color.WHITE);
                vpi.setStrokeWidth(2 * density);
                vpi.setExtraSpacing(7 * density);
                vpi.setViewPager(vw);

                dlg.setContentView(rootView);
                // Back and outside taps cannot close it, so the user closes it only through
                // btnDismiss or rootTutorial, and both run dismissAction first, so the flag is
                // recorded whenever the user closes it.
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();

                // Sets the in-memory flag and persists it, so both this instance and any later
                // rebuilt instance skip the thread-list overlay.
                final Runnable dismissAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isShownThreadList = true;
                        PrefUtil.setBoolean(activity, PREF_FILENAME, "ThreadList", true);
                    }
                };
                rootView.findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismissAction.run();
                        if (dlg != null)
                            dlg.dismiss();
                    }
                });
                // Gives the full-screen root the same effect as the dismiss button.
                this.setCancelableOutside(rootView, dismissAction);

                return true;
            }
        }
        else if (fragment instanceof PostListFragment)
        {
            // Same tablet-landscape rule as for ThreadFragment, so either fragment can trigger the
            // combined overlay first.
            if (DeviceUtil.isTablet(activity) && !DeviceUtil.isPortraitMode(activity))
            {
                return startTutorialTabletThreadlistPostList(activity);
            }
            else // Phone mode
            {
                // PostListFragment is tied to the ViewThread flag and the view-thread pages, not
                // to a post-list flag.
                if (!isTutorialEnabled || isShownViewThread)
                {
                    return false;
                }

                if (dlg != null && dlg.isShowing())
                    return false;

                TUtil.log("TutorialManager", String.format("startTutorialViewThread()"));

                dlg = new Dialog(activity, R.style.FullScreenTransparentDialog);
                View rootView = LayoutInflater.from(activity).inflate(R.layout.tutorial_template_multiple, null);
                ViewPager vw = (ViewPager) rootView.findViewById(R.id.viewpager);
                ViewThreadTutorialAdapter adapter = new ViewThreadTutorialAdapter();
                vw.setAdapter(adapter);
                // Two view-thread pages, so both stay created.
                vw.setOffscreenPageLimit(adapter.picResId.length);
                CirclePageIndicator vpi = (CirclePageIndicator) rootView.findViewById(R.id.vpi);
                float density = activity.getResources().getDisplayMetrics().density;
                vpi.setRadius(4 * density);
                vpi.setPageColor(Color.WHITE);
                vpi.setFillColor(activity.getResources().getColor(R.color.app_orange));
                vpi.setStrokeColor(Color.WHITE);
                vpi.setStrokeWidth(2 * density);
                vpi.setExtraSpacing(7 * density);
                vpi.setViewPager(vw);

                dlg.setContentView(rootView);
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();

                final Runnable dismissAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Marks the view-thread tutorial seen in memory and in the preference
                        // file.
                        isShownViewThread = true;
                        PrefUtil.setBoolean(activity, PREF_FILENAME, "ViewThread", true);
                    }
                };
                rootView.findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismissAction.run();
                        if (dlg != null)
                            dlg.dismiss();
                    }
                });
                this.setCancelableOutside(rootView, dismissAction);

                return true;
            }
        }
        else if (fragment instanceof HomepageFragment)
        {
            // Homepage uses the single-image layout; no pager or indicator is set up.
            if (!isTutorialEnabled || isShownHomepage)
            {
                return false;
            }

            if (dlg != null && dlg.isShowing())
                return false;

            TUtil.log("TutorialManager", String.format("startTutorialHomepage()"));

            dlg = new Dialog(activity, R.style.FullScreenTransparentDialog);
            View rootView = LayoutInflater.from(activity).inflate(R.layout.tutorial_template_single, null);

            dlg.setContentView(rootView);
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();

            // The image is decoded after show(), using the application resources and the fixed
            // target size.
            ImageView imgTutorial = (ImageView) rootView.findViewById(R.id.imgTutorial);
            setScaledImageResource(imgTutorial, R.drawable.tutorial_homepage);

            final Runnable dismissAction = new Runnable()
            {
                @Override
                public void run()
                {
                    // Records the homepage tutorial as seen.
                    isShownHomepage = true;
                    PrefUtil.setBoolean(activity, PREF_FILENAME, "Homepage", true);
                }
            };
            rootView.findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissAction.run();
                    if (dlg != null)
                        dlg.dismiss();
                }
            });
            this.setCancelableOutside(rootView, dismissAction);

            return true;
        }
        else if (fragment instanceof PostCreateFragment)
        {
            if (!isTutorialEnabled || isShownPostNew)
            {
                return false;
            }

            if (dlg != null && dlg.isShowing())
                return false;

            TUtil.log("TutorialManager", String.format("startTutorialPostNew()"));

            dlg = new Dialog(activity, R.style.FullScreenTransparentDialog);
            View rootView = LayoutInflater.from(activity).inflate(R.layout.tutorial_template_single, null);

            dlg.setContentView(rootView);
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();

            ImageView imgTutorial = (ImageView) rootView.findViewById(R.id.imgTutorial);
            // Post-creation screen shows its own single image with the same dismiss wiring as the
            // homepage.
            setScaledImageResource(imgTutorial, R.drawable.tutorial_postnew);

            final Runnable dismissAction = new Runnable()
            {
                @Override
                public void run()
                {
                    // Records the post-new tutorial as seen.
                    isShownPostNew = true;
                    PrefUtil.setBoolean(activity, PREF_FILENAME, "PostNew", true);
                }
            };
            rootView.findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissAction.run();
                    if (dlg != null)
                        dlg.dismiss();
                }
            });
            this.setCancelableOutside(rootView, dismissAction);

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Unlike startTutorial, any dialog still showing is dismissed first rather than blocking this
     * one, so this overlay always wins once enabled and not yet seen.
     */
    public boolean startTutorialProfileMenu(final Context ctx)
    {
        if (!isTutorialEnabled)
            return false;
        else if (isShownProfileMenu)
        {
            return false;
        }

        dismiss();
        TUtil.log("TutorialManager", String.format("startTutorialProfileMenu()"));
        dlg = new Dialog(ctx, R.style.FullScreenTransparentDialog);
        View rootView = LayoutInflater.from(ctx).inflate(R.layout.tutorial_template_single, null);

        dlg.setContentView(rootView);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        ImageView imgTutorial = (ImageView) rootView.findViewById(R.id.imgTutorial);
        // Loads the profile-menu image into the single-image layout.
        setScaledImageResource(imgTutorial, R.drawable.tutorial_profilemenu);

        final Runnable dismissAction = new Runnable()
        {
            @Override
            public void run()
            {
                isShownProfileMenu = true;
                PrefUtil.setBoolean(ctx, PREF_FILENAME, "ProfileMenu", true);
            }
        };
        rootView.findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is stored before the sticky message is removed and the dialog closed.
                dismissAction.run();

                // eat unprocessed sticky event because tutorial is dismissed.
                MenuFragment.ShowTutorialActionMsg event = EventBus.getDefault().getStickyEvent(MenuFragment.ShowTutorialActionMsg.class);
                if (event != null)
                {
                    TUtil.log("TutorialManager", "EventBus StickyEvent found: MenuFragment.ShowTutorialActionMsg, remove it now.");
                    // After removal, subscribers that register later no longer receive this stored
                    // message.
                    EventBus.getDefault().removeStickyEvent(event);
                }

                if (dlg != null)
                    dlg.dismiss();
            }
        });
        // The root tap runs only dismissAction and does not remove the sticky message, unlike the
        // dismiss button.
        this.setCancelableOutside(rootView, dismissAction);

        return true;
    }

    /**
     * Combined tablet overlay covering both thread-list and view-thread pages. It returns false
     * only when both flags are already set, so if just one was seen on a phone, all four pages are
     * still shown. Like startTutorial it refuses while another dialog is showing.
     */
    public final boolean startTutorialTabletThreadlistPostList(final Context ctx)
    {
        if (!isTutorialEnabled)
            return false;
        else if (isShownThreadList && isShownViewThread)
        {
            return false;
        }

        if (dlg != null && dlg.isShowing())
            return false;

        TUtil.log("TutorialManager", String.format("startTutorialTabletThreadlistPostList()"));

        dlg = new Dialog(ctx, R.style.FullScreenTransparentDialog);
        View rootView = LayoutInflater.from(ctx).inflate(R.layout.tutorial_template_multiple, null);
        ViewPager vw = (ViewPager) rootView.findViewById(R.id.viewpager);
        TabletThreadListViewThreadTutorialAdapter adapter = new TabletThreadListViewThreadTutorialAdapter();
        vw.setAdapter(adapter);
        // All four pages stay created, so each image is decoded once per dialog.
        vw.setOffscreenPageLimit(adapter.picResId.length);
        CirclePageIndicator vpi = (CirclePageIndicator) rootView.findViewById(R.id.vpi);
        float density = ctx.getResources().getDisplayMetrics().density;
        vpi.setRadius(4 * density);
        vpi.setPageColor(Color.WHITE);
        vpi.setFillColor(ctx.getResources().getColor(R.color.app_orange));
        vpi.setStrokeColor(Color.WHITE);
        vpi.setStrokeWidth(2 * density);
        vpi.setExtraSpacing(7 * density);
        vpi.setViewPager(vw);

        dlg.setContentView(rootView);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        final Runnable dismissAction = new Runnable()
        {
            @Override
            public void run()
            {
                // Closing this overlay marks both phone tutorials as seen, in memory and in
                // preferences.
                isShownThreadList = true;
                isShownViewThread = true;
                PrefUtil.setBoolean(ctx, PREF_FILENAME, "ThreadList", true);
                PrefUtil.setBoolean(ctx, PREF_FILENAME, "ViewThread", true);
            }
        };
        rootView.findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissAction.run();
                if (dlg != null)
                    dlg.dismiss();
            }
        });
        this.setCancelableOutside(rootView, dismissAction);

        return true;
    }

    /**
     * Follows the profile-menu pattern: it dismisses any dialog still showing, then shows the
     * single user-profile image until the user closes it.
     */
    public boolean startTutorialUserProfile(final Context ctx)
    {
        if (!isTutorialEnabled)
            return false;
        else if (isShownUserProfile)
        {
            return false;
        }

        dismiss();
        TUtil.log("TutorialManager", String.format("startTutorialUserProfile()"));
        dlg = new Dialog(ctx, R.style.FullScreenTransparentDialog);
        View rootView = LayoutInflater.from(ctx).inflate(R.layout.tutorial_template_single, null);

        dlg.setContentView(rootView);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        ImageView imgTutorial = (ImageView) rootView.findViewById(R.id.imgTutorial);
        setScaledImageResource(imgTutorial, R.drawable.tutorial_userprofile);

        final Runnable dismissAction = new Runnable()
        {
            @Override
            public void run()
            {
                // Records the user-profile tutorial as seen.
                isShownUserProfile = true;
                PrefUtil.setBoolean(ctx, PREF_FILENAME, "UserProfile", true);
            }
        };
        rootView.findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissAction.run();
                if (dlg != null)
                    dlg.dismiss();
            }
        });
        this.setCancelableOutside(rootView, dismissAction);

        return true;
    }

    // Inner class
    public class TabletThreadListViewThreadTutorialAdapter extends PagerAdapter
    {
        /**
         * Non-static inner adapter, so its pages decode through the outer setScaledImageResource
         * and its target size; the four pages are the two thread-list images followed by the two
         * view-thread images.
         */
        public int picResId[] = new int[] {
                R.drawable.tutorial_threadlist_1,
                R.drawable.tutorial_threadlist_2,
                R.drawable.tutorial_viewthread_1,
                R.drawable.tutorial_viewthread_2,
        };

        public TabletThreadListViewThreadTutorialAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return picResId.length;
        }

        /**
         * Inflates one page, decodes its image at the outer target size, attaches it to the pager
         * and returns the page view itself as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.cell_tutorial_page, null);
            ImageView imgCell = (ImageView) rootView.findViewById(R.id.imgCell);
            setScaledImageResource(imgCell, picResId[position]);

            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The key returned by instantiateItem is the page view, so it can be removed directly.
            View rootView = (View) object;
            ((ViewPager) container).removeView(rootView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Matches by identity because the key is the page view.
            return view == ((View) object);
        }
    }

    // Inner class
    public class ViewThreadTutorialAdapter extends PagerAdapter
    {
        /**
         * Two view-thread pages, used for the PostListFragment phone overlay.
         */
        public int picResId[] = new int[] {
                R.drawable.tutorial_viewthread_1,
                R.drawable.tutorial_viewthread_2
        };

        public ViewThreadTutorialAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return picResId.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Each position decodes its own drawable when the pager asks for that page.
            View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.cell_tutorial_page, null);
            ImageView imgCell = (ImageView) rootView.findViewById(R.id.imgCell);
            setScaledImageResource(imgCell, picResId[position]);

            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Detaches the page view that instantiateItem added.
            View rootView = (View) object;
            ((ViewPager) container).removeView(rootView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == ((View) object);
        }
    }

    // Inner class
    public class ThreadListTutorialAdapter extends PagerAdapter
    {
        /**
         * Two thread-list pages, used for the ThreadFragment phone overlay.
         */
        public int picResId[] = new int[] {
                R.drawable.tutorial_threadlist_1,
                R.drawable.tutorial_threadlist_2
        };

        public ThreadListTutorialAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return picResId.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Page creation decodes the image for this position at the outer target size.
            View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.cell_tutorial_page, null);
            ImageView imgCell = (ImageView) rootView.findViewById(R.id.imgCell);
            setScaledImageResource(imgCell, picResId[position]);

            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the page view the pager no longer needs.
            View rootView = (View) object;
            ((ViewPager) container).removeView(rootView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Identity match, because the page view itself serves as the key.
            return view == ((View) object);
        }
    }
}
