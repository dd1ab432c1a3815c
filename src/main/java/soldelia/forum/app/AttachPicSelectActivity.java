/*
 * Shows a post's picture attachments as swipeable pages and lets the user open the current picture
 * in AttachPicEditActivity. onCreate copies each attachment's image path into curPicPaths. The
 * pager adapter, the page indicator and the edit launch all read that list by index. An edit
 * result returns through onActivityResult with request code 1. It swaps in the new path, keeps the
 * old description part and rebuilds the adapter. saveDescriptionEditing rewrites the description
 * part of one entry in curPicPaths in place.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import soldelia.forum.dto.TAttachment;
import soldelia.forum.ui.ImageViewerMenu;
import soldelia.forum.util.PostAttachmentManager;
import soldelia.forum.util.TUtil;

public class AttachPicSelectActivity extends Activity{

	public static final String KEY_ATTACH_LIST = "KEY_ATTACH_LIST";
	public ImageViewerMenu mImagerViewerMenu;
	public ViewPager viewpager;
	/**
	 * Entries may carry a description part, which PostAttachmentManager.getFileNamePart and
	 * getDescPart split apart. Descriptions are written only into this list, never into
	 * attachList.
	 */
	public ArrayList<String> curPicPaths;
	public ArrayList<TAttachment> attachList = new ArrayList<TAttachment>();
	private HashMap<String, String> mapPicLocalDesc = new HashMap<String, String>();

	public TextView tvPageIndicator;
	public int currentEditingIndex = -1; 				//current editing index
	public String currentEditingStr = null; 	//desc

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 1:
				if (resultCode == RESULT_OK) {
					// The extra keys are upper-cased, so the editor must return them as
					// "NEWPICPATH" and "PICPOSITION". A missing position reads as -1.
					String newPicPath = data.getStringExtra("newPicPath".toUpperCase());
					int picPosition = data.getIntExtra("picPosition".toUpperCase(), -1);
					TUtil.log("newPicPath -> " + newPicPath);
					TUtil.log("picPosition -> " + picPosition);

					if(newPicPath != null && newPicPath.length() > 0){
						// Only a position in 0..size-1 is applied. Any other position just logs.
						if(picPosition >= 0f && (curPicPaths != null && curPicPaths.size() > picPosition)){
							String oldPicDesc = PostAttachmentManager.getDescPart(curPicPaths.get(picPosition));
							TUtil.printMessage("Photo Path", "onActivityResult(): photo[" + picPosition + "]:" + oldPicDesc);
							// Setting the bare new path drops any description, so the description
							// is captured first and re-attached below. For example, at position 1
							// with a stored description, the entry becomes the new path plus that
							// same description, while attachList gets only the bare path.
							curPicPaths.set(picPosition, newPicPath);
							attachList.get(picPosition).setImagePath(newPicPath);
							if(TUtil.Null2Str(oldPicDesc).length() > 0){
								curPicPaths.set(picPosition, PostAttachmentManager.replaceDescPart(curPicPaths.get(picPosition), oldPicDesc));
							}
							TUtil.printMessage("Photo Path", "onActivityResult(): photo[" + picPosition + "]:" + curPicPaths.get(picPosition));
						}
						else{
							TUtil.printMessage("Photo Path", "onActivityResult(): Invalid photo position");
						}
					}
					// A fresh adapter forces every page to be re-instantiated and the replaced
					// file to be decoded again. PagerAdapter's default getItemPosition would
					// otherwise keep the existing pages.
					viewpager.setAdapter(new ViewPagerAdapter());
					viewpager.setCurrentItem(picPosition);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.post_new_attach_select);
		Bundle extras = getIntent().getExtras();
		int startPosition = (extras != null) ? extras.getInt("picPosition".toUpperCase(), 0) : 0;
		curPicPaths = new ArrayList<String>();
		if(getIntent() != null){
			attachList = (ArrayList<TAttachment>) getIntent().getSerializableExtra(KEY_ATTACH_LIST);
		}
		// Pager position i shows attachList.get(i), and later edits keep the two lists aligned by
		// index.
		for(int i=0; i<attachList.size(); i++){
			curPicPaths.add(attachList.get(i).getImagePath());
		}

		//titlebar

		mImagerViewerMenu = (ImageViewerMenu)findViewById(R.id.headerMenu);
		mImagerViewerMenu.init(this, findViewById(R.id.headerMenu));
		mImagerViewerMenu.setClickActions();

		ImageView imgDownload = (ImageView)mImagerViewerMenu.findViewById(R.id.imgDownload);
		ImageView imgEdit = (ImageView)mImagerViewerMenu.findViewById(R.id.imgEdit);
		ImageView imgFinish = (ImageView)mImagerViewerMenu.findViewById(R.id.imgFinish);

		imgDownload.setVisibility(View.VISIBLE);
		imgEdit.setVisibility(View.VISIBLE);
		imgFinish.setVisibility(View.GONE);

		mImagerViewerMenu.setOnMenuListener(new ImageViewerMenu.OnMenuListener() {
			@Override
			public void onClick(int id) {
				switch(id){
					case R.id.imgBack:
						onBackPressed();
						break;
					case R.id.imgEdit:
						if(curPicPaths != null && !curPicPaths.isEmpty()){
							int currentItem = viewpager.getCurrentItem();
							Intent intent = new Intent();
							intent.setClass(AttachPicSelectActivity.this, AttachPicEditActivity.class);
							intent.putExtra("picPosition".toUpperCase(), currentItem);
							// The editor receives the position, the path without its description
							// part and the whole attachment list. Request code 1 routes its result
							// to onActivityResult.
							intent.putExtra("picPath".toUpperCase(), PostAttachmentManager.getFileNamePart(curPicPaths.get(currentItem)));
							intent.putExtra("KEY_ATTACHMENT", attachList);
							AttachPicSelectActivity.this.startActivityForResult(intent, 1);
						}
						break;
				}
			}
		});

		//viewpager
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new ViewPagerAdapter());
		viewpager.setCurrentItem(startPosition);
		viewpager.setPageMargin(20);
		viewpager.setPageMarginDrawable(R.color.black);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				updatePageIndicator();
			}
		});

		tvPageIndicator = (TextView)findViewById(R.id.tvPageIndicator);
		// Shows the starting position, one-based. For example, a start position of 2 with 5
		// pictures displays "3/5".
		updatePageIndicator();
	}

	/**
	 * Ignored unless position lies within curPicPaths and desc is non-null. Trailing '|'
	 * characters are stripped first and written back. The description part is then replaced only
	 * when it differs from the current one, so saving the same text leaves the entry as is.
	 */
	public void saveDescriptionEditing(int position, String desc){
		TUtil.printMessage(String.format("saveDescriptionEditing(): position=%s, desc=%s", position, desc));
		if(position >= 0 && desc != null && (curPicPaths != null && curPicPaths.size() > position)){
			String oldImagePath = curPicPaths.get(position);

			//hack for the padding pipe
			while(oldImagePath != null && oldImagePath.endsWith("|")){
				oldImagePath = oldImagePath.substring(0, oldImagePath.length() - 1);
				curPicPaths.set(position, oldImagePath);
			}

			String oldDesc = PostAttachmentManager.getDescPart(curPicPaths.get(position));
			TUtil.printMessage(String.format("saveDescriptionEditing(): old=[%s], new=[%s]", oldDesc, desc));

			if(!desc.equals(oldDesc)){
				curPicPaths.set(position, PostAttachmentManager.replaceDescPart(curPicPaths.get(position), desc));
				TUtil.printMessage("saveDescriptionEditing(): DONE!!!");
			}
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			if(curPicPaths == null){
				return 0;
			}
			else{
				return curPicPaths.size();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own ImageView, so an identity comparison pairs a page with
			// its view.
			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(container.getContext());
			img.setTag("img");
			img.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			if(!curPicPaths.isEmpty()){
				// Decodes the whole file at the file-name part each time the page is instantiated.
				// decodeFile returns null for an unreadable file, which leaves the page blank.
				img.setImageBitmap(BitmapFactory.decodeFile(PostAttachmentManager.getFileNamePart(curPicPaths.get(position))));
			}
			container.addView(img, RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			 View view = (View) object;
			 if(view instanceof ImageView){
				 ImageView imgView = (ImageView)object;
				 // The ImageView is passed to TUtil.recycleImageView before it is detached from
				 // the pager.
				 TUtil.recycleImageView(imgView);
			 }
			 ViewPager viewPager = ((ViewPager) container);
			 viewPager.removeView(view);
		}
	}

	public final void updatePageIndicator(){
		// Does nothing until the pager exists. The text is the one-based current index over the
		// list size.
		if(viewpager != null){
			String idx = String.valueOf(viewpager.getCurrentItem() + 1);
			String total = String.valueOf(curPicPaths.size());
			String indiStr = idx + "/" + total;
			tvPageIndicator.setText(indiStr);
		}
	}

}
