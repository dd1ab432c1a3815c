/*
 * Full-screen dialog that previews a screenshot and lets the user share it. The image path arrives
 * as a sticky GetMergedImgPath event after onStart registers; the handler removes the event,
 * records its thread id and calls showScreenShot, which sizes the preview and its shadow and wires
 * the share button. Logging source and navigation come from the arguments, while path, thread id,
 * navigation and source go through onSaveInstanceState and are restored in onViewCreated, which
 * re-shows the image. A share click logs the group and forum and posts a sticky refresh event for
 * the post list.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import java.io.File;

import soldelia.forum.dto.TNavigation;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public class ScreenCapShareFragment extends FullScreenDialogFragment {
	public static final String TAG = ScreenCapShareFragment.class.getSimpleName();

	public ImageView imgClose, imgScreenCap;
	public View viewShadow, touchLayer;
	public TextView tvShareScreenCap;
	/**
	 * Empty until showScreenShot runs; saved and restored with the instance state.
	 */
	public String screenshotPath = "";
	public String tid = "";

	/**
	 * Source label for logging, from arguments or saved state; the screen view is logged only when
	 * it is set.
	 */
	public String ga_from = null;
	public TNavigation navigation = null;

	public String getGa_from() {
		return ga_from;
	}

	public void setGa_from(String ga_from) {
		this.ga_from = ga_from;
	}

	public TNavigation getNavigation() {
		return navigation;
	}

	public void setNavigation(TNavigation navigation) {
		this.navigation = navigation;
	}

	public static ScreenCapShareFragment newInstance(String ga_from, TNavigation navigation) {

		Bundle args = new Bundle();
		ScreenCapShareFragment fragment = new ScreenCapShareFragment();
		args.putSerializable("KEY_GA_FROM", ga_from);
		args.putSerializable("KEY_NAVIGATION", navigation);
		fragment.setArguments(args);
		return fragment;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout attributes on the layout's root view are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_screencap_share, null, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey("KEY_GA_FROM"))
				setGa_from(getArguments().getString("KEY_GA_FROM"));
			if (getArguments().containsKey("KEY_NAVIGATION"))
				setNavigation((TNavigation) getArguments().getSerializable("KEY_NAVIGATION"));
		}

		imgScreenCap = (ImageView) view.findViewById(R.id.imgScreenCap);
		touchLayer = view.findViewById(R.id.touchLayer);
		touchLayer.setVisibility(View.VISIBLE);
		// The empty listener makes the layer clickable, so taps on it are consumed and never reach
		// the views below.
		touchLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		viewShadow = view.findViewById(R.id.viewShadow);
		tvShareScreenCap = (TextView) view.findViewById(R.id.tvShareScreenCap);
		imgClose = (ImageView) view.findViewById(R.id.imgClose);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragment fragment = ScreenCapShareFragment.this;
				if (fragment != null)
					fragment.dismiss();
			}
		});

		// Saved values replace the arguments read above; a saved path re-runs showScreenShot so
		// the preview returns after recreation.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("SAVE_IMG_PATH"))
				this.showScreenShot(screenshotPath = savedInstanceState.getString("SAVE_IMG_PATH"));
			if (savedInstanceState.containsKey("SAVE_TID")) {
				setTid(savedInstanceState.getString("SAVE_TID"));
			}
			if (savedInstanceState.containsKey("SAVE_NAVIGATION")) {
				setNavigation((TNavigation) savedInstanceState.getSerializable("SAVE_NAVIGATION"));
			}
			if (savedInstanceState.containsKey("SAVE_GA_FROM")) {
				setGa_from(savedInstanceState.getString("SAVE_GA_FROM"));
			}
		} else {
			// Logged only on first creation, so recreating the dialog does not count another
			// screen view.
			if (getLifecycleActivity() != null && getGa_from() != null)
				GAHelper.log_share_screenshot_screenView(getLifecycleActivity(), getGa_from());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("SAVE_IMG_PATH", screenshotPath);
		outState.putString("SAVE_TID", this.getTid());
		outState.putSerializable("SAVE_NAVIGATION", this.getNavigation());
		outState.putString("SAVE_GA_FROM", this.getGa_from());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sticky registration also delivers an event posted before this fragment started; the
		// check avoids registering twice when onStart runs again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().registerSticky(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistered with the view because the handler updates views.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Time of the last accepted share click; clicks less than 1000 ms after it are dropped.
	 */
	public long lastClickFocusSlide = 0;

	/**
	 * Stores the path, wires the share button, then sizes the preview. If the file cannot be
	 * decoded, it shares the file directly when it exists and dismisses the dialog.
	 */
	public final void showScreenShot(final String imageFile) {
		screenshotPath = imageFile;

		tvShareScreenCap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				long currentClickTime = System.currentTimeMillis();
				if (currentClickTime - lastClickFocusSlide < 1000)
					return;
				lastClickFocusSlide = currentClickTime;

				// Empty strings are logged for any part of the navigation that is missing.
				String gID = "", gName = "", fID = "", fName = "";
				if (getNavigation() != null) {
					if (getNavigation().getGroup() != null) {
						gID = getNavigation().getGroup().getGid();
						gName = getNavigation().getGroup().getName();
					}
					if (getNavigation().getForum() != null) {
						fID = getNavigation().getForum().getFid();
						fName = getNavigation().getForum().getName();
					}
				}
				GAHelper.log_click_on_screenshot_share_button(getLifecycleActivity(), getGa_from(), gID, gName, fID, fName, getTid());

				File imgFile = new File(imageFile);
				if (imgFile.exists())
					TUtil.shareIntentWithImage(ScreenCapShareFragment.this.getLifecycleActivity(), imgFile);

				// Posted after every accepted click, even when the file is gone and nothing is
				// shared.
				EventBus.getDefault().postSticky(new PostListFragment.RefreshHeaderViewMsg());
			}
		});

		Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
		//setup image size
		if (bitmap == null) {
			File imgFile = new File(imageFile);
			if (getLifecycleActivity() != null && imgFile.exists())
				TUtil.shareIntentWithImage(getLifecycleActivity(), imgFile);
			ScreenCapShareFragment.this.dismiss();
			return;
		}

		int shadowSize = (int) DeviceUtil.dp2px(getLifecycleActivity(), 10);
		float screenHeightPx = DeviceUtil.getScreenHeightPx(getLifecycleActivity());
		// The preview keeps the image's aspect ratio at 75% of the smaller of image height and
		// screen height; e.g. a 1080x2400 image on a 2200 px screen gives height 1650 and width
		// 1650 * 0.45 = 742.
		float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
		float screenHeightRatio = 0.75f;
		int imgHeight;
		if (bitmap.getHeight() > screenHeightPx) {
			imgHeight = (int) (screenHeightPx * screenHeightRatio);
		} else {
			imgHeight = (int) (bitmap.getHeight() * screenHeightRatio);
		}
		int imgWidth = (int) (imgHeight * ratio);
		RelativeLayout.LayoutParams rlLayoutParams;
		if (null != imgScreenCap) {
			rlLayoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imgScreenCap.setLayoutParams(rlLayoutParams);
		}
		if (AppUtil.isValidStr(screenshotPath)) {
			imgScreenCap.setImageBitmap(BitmapFactory.decodeFile(screenshotPath));
			if (null != viewShadow) {
				// The shadow is 10 dp wider and taller than the image and centered behind it.
				rlLayoutParams = new RelativeLayout.LayoutParams(imgWidth + shadowSize, imgHeight + shadowSize);
				rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				viewShadow.setLayoutParams(rlLayoutParams);
				viewShadow.setBackgroundResource(R.drawable.bg_shadow);
			}
		}
	}

	public void onEventMainThread(GetMergedImgPath mergedImgPath) {
		TUtil.logError(TAG, "onEventMainThread(GetMergedImgPath)");
		// Removed so the same path is not delivered again on the next sticky registration.
		EventBus.getDefault().removeStickyEvent(mergedImgPath);

		// Events without a valid path are ignored and the current preview stays.
		if (mergedImgPath != null && AppUtil.isValidStr(mergedImgPath.path)) {
			setTid(mergedImgPath.tid);
			showScreenShot(mergedImgPath.path);
		}
	}

	/**
	 * Sticky event carrying the merged screenshot path and the thread id it belongs to.
	 */
	public static class GetMergedImgPath {
		public String path, tid;
		public GetMergedImgPath(String path, String tid)
		{
			this.path = path;
			this.tid = tid;
		}
	}
}
