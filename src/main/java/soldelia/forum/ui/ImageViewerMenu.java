/*
 * Top menu bar for an image viewer and post editor. The constructors inflate
 * cell_image_viewer_menu into this layout. The header group that show and dismiss slide in and
 * out, and whose buttons setViewMode toggles, is looked up inside a separate top bar view passed
 * to init. Taps on the buttons wired by setClickActions all go to one OnMenuListener, identified
 * by the tapped view's id. The context must be an Activity, because init casts it to one.
 */
package soldelia.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldelia.forum.app.R;

public class ImageViewerMenu extends RelativeLayout {
    /**
     * Mode names that setViewMode accepts. Any other string leaves button visibility unchanged.
     */
    public static final String MODE_IMG_VIEWER = "MODE_IMG_VIEWER";
    public static final String MODE_EDIT_MAIN = "MODE_EDIT_MAIN";
    public static final String MODE_EDIT_ITEM = "MODE_EDIT_ITEM";
    public static final String MODE_CREATE_POST = "MODE_CREATE_POST";

    public Animation animationSlide;
    public Context ctx;
    public View parentView;
    public ViewGroup rootView;
    /**
     * Header group found inside the top bar view passed to init. It is null until init gets a
     * non-null view, and while it is null show and dismiss do nothing.
     */
    public ViewGroup mImageViewrMenu;
    public OnMenuListener onMenuListener;
    public TextView mTvNum;

    public ImageViewerMenu(Context context) {
        super(context);
        // The parentView field is still null during construction, so this call only inflates the
        // layout and finds the counter. The header is bound by a later init call.
        init(context, parentView);
    }

    public ImageViewerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, parentView);
    }

    public ImageViewerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, parentView);
    }

    public void dismiss() {
        if (mImageViewrMenu != null) {
            // Plays a 100 ms slide-up, then hides the header after the same 100 ms so it stays
            // visible for the whole slide.
            animationSlide = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);
            animationSlide.setDuration(100);
            mImageViewrMenu.startAnimation(animationSlide);
            // new Handler() binds to the calling thread's looper, so dismiss has to run on a
            // thread that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mImageViewrMenu != null) {
                        mImageViewrMenu.setVisibility(View.GONE);
                    }
                }
            }, 100);
        }
    }

    /**
     * Inflates only on the first call, because rootView is kept. Later calls, such as init(ctx,
     * topBar) after construction, only rebind the counter and the header.
     */
    public void init(Context context, View topBarView) {
        ctx = context;

        // Throws ClassCastException when the context is not an Activity.
        Activity activity = (Activity) ctx;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (rootView == null) {
            // With this view as root and attach on, inflate returns this view itself, so rootView
            // refers to the menu.
            rootView = (ViewGroup)inflater.inflate(R.layout.cell_image_viewer_menu, this);
        }
        mTvNum = (TextView) rootView.findViewById(R.id.tvPhotoNum);
        parentView = topBarView;
        if (parentView != null) {
            mImageViewrMenu = (ViewGroup) parentView.findViewById(R.id.headerMenu);
        }
    }

    public void setBackBtnClick() {
        // Each set...BtnClick method wires one icon found in rootView and forwards taps as the
        // view id. Taps are dropped while no listener is set.
        ImageView imgBack = (ImageView)rootView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuListener != null) {
                    onMenuListener.onClick(view.getId());
                }
            }
        });
    }

    /**
     * Must follow init, since each setter looks up its button in rootView.
     */
    public void setClickActions() {
        setDownloadBtnClick();
        setBackBtnClick();
        setEditBtnClick();
        setFinishBtnClick();
        setSwitchModeBtnClick();
        setLandToPidBtnClick();
    }

    public void setDownloadBtnClick() {
        ImageView imgBack = (ImageView)rootView.findViewById(R.id.imgDownload);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuListener != null) {
                    onMenuListener.onClick(view.getId());
                }
            }
        });
    }

    public void setEditBtnClick() {
        ImageView imgBack = (ImageView)rootView.findViewById(R.id.imgEdit);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuListener != null) {
                    onMenuListener.onClick(view.getId());
                }
            }
        });
    }

    public void setFinishBtnClick() {
        ImageView imgBack = (ImageView)rootView.findViewById(R.id.imgFinish);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuListener != null) {
                    onMenuListener.onClick(view.getId());
                }
            }
        });
    }

    public void setLandToPidBtnClick() {
        ImageView img = (ImageView)rootView.findViewById(R.id.imgLandToPid);
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuListener != null) {
                    onMenuListener.onClick(view.getId());
                }
            }
        });
    }

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    public void setSwitchModeBtnClick() {
        ImageView imgBack = (ImageView)rootView.findViewById(R.id.imgSwitchMode);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuListener != null) {
                    onMenuListener.onClick(view.getId());
                }
            }
        });
    }

    public void setViewMode(String mode) {
        // Buttons are looked up in the header group rather than rootView, so init must have
        // received the top bar first. For example, MODE_IMG_VIEWER shows download, switch-mode and
        // land-to-pid, and hides edit and finish.
        ImageView imgDownload = (ImageView) mImageViewrMenu.findViewById(R.id.imgDownload);
        ImageView imgEdit = (ImageView) mImageViewrMenu.findViewById(R.id.imgEdit);
        ImageView imgFinish = (ImageView) mImageViewrMenu.findViewById(R.id.imgFinish);
        ImageView imgSwitchMode = (ImageView) mImageViewrMenu.findViewById(R.id.imgSwitchMode);
        ImageView imgLandToPid = (ImageView) mImageViewrMenu.findViewById(R.id.imgLandToPid);

        switch (mode) {
            case MODE_IMG_VIEWER:
                imgDownload.setVisibility(View.VISIBLE);
                imgEdit.setVisibility(View.GONE);
                imgFinish.setVisibility(View.GONE);
                imgSwitchMode.setVisibility(View.VISIBLE);
                imgLandToPid.setVisibility(View.VISIBLE);
                break;
            case MODE_EDIT_ITEM:
                imgDownload.setVisibility(View.GONE);
                imgEdit.setVisibility(View.GONE);
                imgFinish.setVisibility(View.VISIBLE);
                imgSwitchMode.setVisibility(View.GONE);
                imgLandToPid.setVisibility(View.GONE);
                break;
            case MODE_EDIT_MAIN:
                imgEdit.setVisibility(View.VISIBLE);
                // Only this mode sets the edit icon's background to the tick drawable; the other
                // modes keep whatever background it already has.
                imgEdit.setBackground(getResources().getDrawable(R.drawable.btn_tick));
                imgDownload.setVisibility(View.GONE);
                imgFinish.setVisibility(View.VISIBLE);
                imgSwitchMode.setVisibility(View.GONE);
                imgLandToPid.setVisibility(View.GONE);
                break;
            case MODE_CREATE_POST:
                imgDownload.setVisibility(View.VISIBLE);
                imgEdit.setVisibility(View.VISIBLE);
                imgFinish.setVisibility(View.GONE);
                imgSwitchMode.setVisibility(View.GONE);
                imgLandToPid.setVisibility(View.GONE);
                break;
        }
    }

    public void show() {
        if (mImageViewrMenu != null) {
            // The header is made visible before the 200 ms slide-down starts so that the animation
            // is drawn.
            mImageViewrMenu.setVisibility(View.VISIBLE);
            animationSlide = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
            animationSlide.setDuration(200);
            mImageViewrMenu.startAnimation(animationSlide);
        }
    }

    public void updatePhotoNum(int idx, int max) {
        // Shows the position as "idx/max", so 3 and 10 give "3/10"; the numbers appear exactly as
        // passed.
        mTvNum.setText(idx + "/" + max);
    }

    /**
     * One callback for every menu button. The caller tells buttons apart by comparing viewId with
     * the R.id values.
     */
    public interface OnMenuListener {
        public void onClick(int viewId);
    }
}
