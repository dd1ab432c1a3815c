/*
 * Lets the user crop and rotate a photo read from a path in the launching intent, then saves the
 * crop as a JPEG to an output path or hands off to the draw or text tab. Once the photo is loaded,
 * a PhotoViewAttacher reports the image matrix to mOnMatrixChangedListener a single time. That
 * listener builds the CropMaskView over the displayed image rect and calls rotatePhoto.
 * rotatePhoto swaps in a rotated bitmap, stores the mask as edge fractions and attaches
 * mNewOnMatrixChangedListener, which rebuilds the draw layer and the mask on the rotated rect.
 * Rotation count, selected crop, edit flags and result bitmaps live in the PhotoEditManager
 * singleton, so a later session can restore them.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import soldelia.forum.ui.CropMaskView;
import soldelia.forum.ui.DrawPanel;
import soldelia.forum.ui.DrawView;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

import unnamed.CropRatioDefaultRunnable;

public class TestCropRotateActivity extends AppCompatActivity {

    public ImageView imgPhoto;
    public ViewGroup bottomToolMenu;
    public String picPath;
    public String outputPath;
    /**
     * Bitmap loaded from picPath in onCreate; rotatePhoto never replaces it, so the ratio
     * thumbnails always show the unrotated photo.
     */
    public Bitmap bmPhoto;
    /**
     * Photo merged with the editor layer; set only by getCanvasPicsBitmap(true), and preferred
     * over the plain crop when saving or downloading.
     */
    public Bitmap bmFinish;
    public ArrayList<DrawPanel.PaintAction> pictures;
    public RelativeLayout editorLayer;
    public DrawView mDrawView;
    public CropMaskView cropMaskView;
    /**
     * Last mask rect read from cropMaskView; getMaskPosition and getCanvasPicsBitmap read the mask
     * again themselves rather than using this field.
     */
    public RectF rectMask;

    public PhotoViewAttacher mAttacher;
    /**
     * Copy of the latest attacher matrix; getMaskPosition and getCanvasPicsBitmap read only its
     * translation entries from it.
     */
    public Matrix curPhotoMatrix = new Matrix();
    /**
     * Size of the bitmap now shown, updated after each rotation; imageRectFromMatrix uses it to
     * choose whether the width or the height fills the view.
     */
    public int bmPhotoWidth, bmPhotoHeight;
    /**
     * Rect of the displayed image in view pixels, replaced on every handled matrix change and null
     * until the first one; several click paths do nothing while it is null.
     */
    public RectF imgRect;
    /**
     * Number of quarter turns applied, kept equal to the manager's rotate count so a reopened
     * screen can turn the fresh bitmap back to the same orientation.
     */
    public int count = 0;

    public ViewGroup wrapperRatio;
    /**
     * Mask edges as fractions of the image rect, written by rotatePhoto and read by the second
     * listener to place the mask on the rotated rect.
     */
    public float ratioLeft, ratioTop, ratioRight, ratioBottom;

    /**
     * Size of the new image rect divided by the previous one with its axes swapped, used to scale
     * the draw layer after a turn.
     */
    public float picRatioWidth, picRatioHeight, picRatioTop;


    /**
     * One-time setup: it removes itself from the attacher, so only the first matrix change after
     * the attacher is created reaches it.
     */
    public PhotoViewAttacher.OnMatrixChangedListener mOnMatrixChangedListener = new PhotoViewAttacher.OnMatrixChangedListener() {

        @Override
        public void onMatrixChanged(RectF r, Matrix m) {

            curPhotoMatrix = new Matrix(m);

            // The rect is derived from the matrix translation and the bitmap's aspect ratio, not
            // from the rect argument.
            imgRect = imageRectFromMatrix(TestCropRotateActivity.this, m);

            PhotoEditManager.getInstance(TestCropRotateActivity.this).setOriginImgRect(imgRect);

            // A fresh mask sized to the image rect replaces anything in the canvas container, so
            // an earlier mask never stays stacked underneath.
            cropMaskView = new CropMaskView(TestCropRotateActivity.this, 0, 0, imgRect.width(), imgRect.height());
            cropMaskView.setRectBoundary(imgRect);

            ViewGroup v = findViewById(R.id.canvas);
            v.removeAllViews();
            v.addView(cropMaskView);

            editorLayer.removeAllViews();

            PhotoEditManager.getInstance(TestCropRotateActivity.this).addViewsAroundPic(TestCropRotateActivity.this, imgRect, editorLayer.getHeight(), editorLayer, R.color.transparent);

            rectMask = cropMaskView.getRectMask();
            // The fractions below are provisional: both branches of the posted step call
            // rotatePhoto, which recomputes them from the mask whenever a bitmap is shown.
            getMaskPosition();
            float translate_x = (imgRect.width() / 2) - Math.abs(rectMask.left);
            float translate_y = (imgRect.height() / 2) - Math.abs(rectMask.left);

            float rectRight = rectMask.right + translate_x;
            float rectBottom = rectMask.bottom + translate_y;

            rectRight = rectRight + Math.abs(rectMask.left);
            rectBottom = rectBottom + Math.abs(rectMask.top);

            ratioLeft = (imgRect.height() - rectBottom) / imgRect.height();
            ratioTop = translate_x / imgRect.width();
            ratioRight = translate_y / imgRect.height();
            ratioBottom = (imgRect.width() - rectRight) / imgRect.width();

            // Detaching here keeps the mask from being rebuilt on later zooms; rotatePhoto
            // attaches the second listener in its place.
            mAttacher.setOnMatrixChangeListener(null);
            mAttacher.setZoomable(true);
            mAttacher.update();

            // Posted to the current looper, so this runs only after the listener has returned and
            // the mask and editor views are in place.
            new Handler().post(new Runnable() {

                @Override
                public void run() {

                    if (imgRect != null) {

                        PhotoEditManager.SelectedPos selectedPos = PhotoEditManager.getInstance(TestCropRotateActivity.this).getmSelectedPos();
                        boolean mIsEdited = PhotoEditManager.getInstance(TestCropRotateActivity.this).isEidted();
                        count = PhotoEditManager.getInstance(TestCropRotateActivity.this).getRotateCount();
                        if (selectedPos == null) {
                            float left = imgRect.left;
                        }
                        // Only an unrotated session records the draw size and reapplies a stored
                        // selection; rotated sessions handle the selection in the second listener.
                        if (count <= 0) {
                            PhotoEditManager.getInstance(TestCropRotateActivity.this).setDrawPicWidth(imgRect.width());
                            PhotoEditManager.getInstance(TestCropRotateActivity.this).setDrawPicHeight(imgRect.height());
                            if (mIsEdited) {
                                applySelectedCropAspect();
                                PhotoEditManager.getInstance(TestCropRotateActivity.this).setIsEidted(false);
                            }
                        }
                    }

                    PhotoEditManager.getInstance(TestCropRotateActivity.this).addViewsAroundPic(TestCropRotateActivity.this, imgRect, editorLayer.getHeight(), editorLayer, R.color.transparent);
                    // A positive stored count means an earlier session rotated the photo, so the
                    // freshly loaded bitmap is turned by count quarter turns in one step.
                    if (PhotoEditManager.getInstance(TestCropRotateActivity.this).getRotateCount() > 0) {
                        count = PhotoEditManager.getInstance(TestCropRotateActivity.this).getRotateCount();
                        rotatePhoto(count * 90, false, false);
                    }else {
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).setInitImgRect(imgRect);
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).setInitCanvasHeight(editorLayer.getHeight());
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).setInitCanvasWidth(editorLayer.getWidth());
                        // A full turn leaves the orientation unchanged but still rebuilds the
                        // bitmap and attaches the second listener, so an unrotated photo takes the
                        // same setup path as a rotated one.
                        rotatePhoto(360, false, false);
                    }
                }
            });

        }
    };

    /**
     * Runs after every rotatePhoto: it rebuilds the draw layer and the mask on the rect of the
     * rotated bitmap, then detaches itself until the next rotation.
     */
    public PhotoViewAttacher.OnMatrixChangedListener mNewOnMatrixChangedListener = new PhotoViewAttacher.OnMatrixChangedListener() {

        @Override
        public void onMatrixChanged(RectF r, Matrix m) {

            curPhotoMatrix = new Matrix(m);
            // imgRect still holds the rect from before the turn, so its height is compared with
            // the new width. Example: a 1024x768 bitmap in a 1080x1500 view fills 1080x810; after
            // a turn the 768x1024 bitmap gives 1125x1500, so both factors are about 1.389.
            picRatioWidth = (float) imageRectFromMatrix(TestCropRotateActivity.this, m).width() / imgRect.height();
            picRatioHeight = (float) imageRectFromMatrix(TestCropRotateActivity.this, m).height() / imgRect.width();

            PhotoEditManager.getInstance(TestCropRotateActivity.this).setRotatedScaleX(picRatioWidth);
            PhotoEditManager.getInstance(TestCropRotateActivity.this).setRotatedScaleY(picRatioHeight);
            picRatioTop = (float) imgRect.left / imageRectFromMatrix(TestCropRotateActivity.this, m).top;
            float xpos = imgRect.left;
            try {
                float ypos = imageRectFromMatrix(TestCropRotateActivity.this, m).top;
            } catch (Exception e) {
            }
            // Only now is imgRect replaced, after the factors above have used the previous rect.
            imgRect = imageRectFromMatrix(TestCropRotateActivity.this, m);

            PhotoEditManager.getInstance(TestCropRotateActivity.this).setOriginImgRect(imgRect);
            // Posted, so these surrounding views are added after the DrawView below instead of
            // being cleared by removeAllViews.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    PhotoEditManager.getInstance(TestCropRotateActivity.this).addViewsAroundPic(TestCropRotateActivity.this, imgRect, editorLayer.getHeight(), editorLayer, R.color.transparent);


                }
            });

            // Math.abs keeps the index in 0..3, and each of the four cases stores the same two
            // factors for text scaling.
            switch (Math.abs(count % 4)) {
                case 0:
                    if (imgRect != null) {
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).setScaleX_for_text(picRatioWidth);
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).setScaleY_for_text(picRatioHeight);
                    }
                    break;
                case 1:
                    if (imgRect != null) {
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).setScaleX_for_text(picRatioWidth);
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).setScaleY_for_text(picRatioHeight);
                    }
                    break;
                case 2:
                    PhotoEditManager.getInstance(TestCropRotateActivity.this).setScaleX_for_text(picRatioWidth);
                    PhotoEditManager.getInstance(TestCropRotateActivity.this).setScaleY_for_text(picRatioHeight);
                    break;
                case 3:
                    if (imgRect != null) {
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).setScaleX_for_text(picRatioWidth);
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).setScaleY_for_text(picRatioHeight);
                    }
                    break;
            }

            // A new DrawView replaces everything in the editor layer and is turned by the full
            // count of quarter turns.
            mDrawView = new DrawView(TestCropRotateActivity.this, true);
            editorLayer.removeAllViews();


            count = PhotoEditManager.getInstance(TestCropRotateActivity.this).getRotateCount();
            mDrawView.setRotation(count * 90);
            // Only odd quarter turns swap the layer's axes relative to the image, so only those
            // cases scale it.
            switch (Math.abs(count % 4)) {
                case 1:
                    if (imgRect != null) {
                        mDrawView.setScaleX(picRatioWidth);
                        mDrawView.setScaleY(picRatioHeight);
                    }
                    break;
                case 3:
                    if (imgRect != null) {
                        mDrawView.setScaleX(picRatioWidth);
                        mDrawView.setScaleY(picRatioHeight);
                    }
                    break;
            }
            editorLayer.addView(mDrawView);

            // The mask boundary moves to the rotated rect before the edges are rebuilt from the
            // fractions.
            cropMaskView.setRectBoundary(imgRect);

            rectMask = cropMaskView.getRectMask();

            float width = imgRect.right - imgRect.left;
            float height = imgRect.bottom - imgRect.top;
            // Fractions turn into edge offsets from the rect centre. Example: a 1000x800 rect with
            // ratioLeft 0.1 gives 100 - 500 = -400 on the left, and ratioRight 0.2 gives 800 - 500
            // = 300 on the right.
            float left_length = imgRect.width() * ratioLeft;
            float top_length = imgRect.height() * ratioTop;

            float right_length = imgRect.width() - (imgRect.width() * ratioRight);
            float bottom_length = imgRect.height() - (imgRect.height() * ratioBottom);

            left_length = left_length - (width / 2);
            top_length = top_length - (height / 2);

            right_length = right_length - (width / 2);
            bottom_length = bottom_length - (height / 2);

            boolean mIsEdited = PhotoEditManager.getInstance(TestCropRotateActivity.this).isEidted();
            // The carried fractions are used unless the photo is rotated and a stored selection is
            // pending; that selection is applied once and the flag is then cleared.
            if (count < 1 || !mIsEdited)
                cropMaskView.setAspect(left_length, top_length, right_length, bottom_length);
            else {
                applySelectedCropAspect();
                PhotoEditManager.getInstance(TestCropRotateActivity.this).setIsEidted(false);
            }

            mAttacher.setOnMatrixChangeListener(null);
            mAttacher.setZoomable(true);
            mAttacher.update();

        }
    };

    /**
     * Converts the manager's stored selection (left, top, width, height) into mask edges measured
     * from the rect centre. Example: a 1000x800 rect and a selection of 100, 50, 400, 300 give
     * edges of -400, -350, 0 and -50. With no imgRect the halves are zero and the values pass
     * through unchanged. With no stored selection the mask is left as it is.
     */
    private void applySelectedCropAspect() {
        float widthofOriginPic = 0, heightofOriginPic = 0;
        PhotoEditManager.SelectedPos selectedPos = PhotoEditManager.getInstance(TestCropRotateActivity.this).getmSelectedPos();
        if (selectedPos != null) {
            if (imgRect != null) {
                widthofOriginPic = imgRect.right - imgRect.left;
                heightofOriginPic = imgRect.bottom - imgRect.top;
            }
            float left_length = selectedPos.left;
            float top_length = selectedPos.top;
            float right_length = left_length + selectedPos.width;
            float bottom_length = top_length + selectedPos.height;

            left_length = left_length - (widthofOriginPic / 2);
            top_length = top_length - (heightofOriginPic / 2);

            right_length = right_length - (widthofOriginPic / 2);
            bottom_length = bottom_length - (heightofOriginPic / 2);

            cropMaskView.setAspect(left_length, top_length, right_length, bottom_length);

        }
    }

    /**
     * Each ratio button's tag must hold two comma-separated integers "W,H"; Integer.parseInt
     * throws on anything else, and a tag without a comma fails when the second entry is read.
     */
    private void updateRatioThumbnails() {
        // 依各比例按鈕的 tag 設定 Thumbnails
        for (int i = 0; i < wrapperRatio.getChildCount(); i++) {
            if (wrapperRatio.getChildAt(i) instanceof LinearLayout && wrapperRatio.getChildAt(i).getTag() != null) {
                String ratio = wrapperRatio.getChildAt(i).getTag().toString();
                String arysTag[] = ratio.split(",");

                ImageView imgBtn = (ImageView) ((LinearLayout) wrapperRatio.getChildAt(i)).getChildAt(0);
                // The photo goes into the button first, so the size below starts from the photo's
                // own dimensions.
                imgBtn.setImageBitmap(bmPhoto);
                Bitmap bm = ((BitmapDrawable) imgBtn.getDrawable()).getBitmap();
                int width = bm.getWidth();
                int height = bm.getHeight();

                {
                    int ratioW = Integer.parseInt(arysTag[0]);
                    int ratioH = Integer.parseInt(arysTag[1]);

                    // Equal values use fixed dip sizes: 50x50 for a positive ratio such as "1,1"
                    // and 50x40 for "0,0".
                    if (ratioW == ratioH) {
                        // 預設給圖庫尺吋
                        width = TUtil.convertDipToPx(TestCropRotateActivity.this, 50);
                        height = TUtil.convertDipToPx(TestCropRotateActivity.this, ratioW > 0 ? 50 : 40);
                    }

                    // 以交換前的寬高判斷
                    boolean landscape = width > height;
                    if (ratioW < ratioH) {
                        int tmp = height;
                        height = width;
                        width = tmp;
                    }
                    if (landscape) {
                        int tmp = height;
                        height = width;
                        width = tmp;
                    }
                }
                ((ImageView) ((LinearLayout) wrapperRatio.getChildAt(i)).getChildAt(0)).setImageBitmap(Bitmap.createScaledBitmap(bm, height, width, false));
            }
        }
    }

    /**
     * Reads only the matrix translation (entries 2 and 5); scale is ignored. For a wide or square
     * bitmap the rect ends at the view's right edge, and its height is viewWidth*h/w. Example: a
     * 1080-wide view showing 1024x768 gives a bottom of ty + 810. Otherwise the rect ends at the
     * view's bottom edge, and its width is viewHeight*w/h.
     */
    public static RectF imageRectFromMatrix(TestCropRotateActivity activity, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);

        float translate_x = values[2];
        float translate_y = values[5];

        RectF r = new RectF();
        if (activity.bmPhotoWidth >= activity.bmPhotoHeight) {
            r.left = translate_x;
            r.top = translate_y;
            r.right = activity.imgPhoto.getWidth();
            r.bottom = translate_y + ((float) activity.imgPhoto.getWidth() * activity.bmPhotoHeight / activity.bmPhotoWidth);
        } else {
            r.left = translate_x;
            r.top = translate_y;
            r.right = translate_x + ((float) activity.imgPhoto.getHeight() * activity.bmPhotoWidth / activity.bmPhotoHeight);
            r.bottom = activity.imgPhoto.getHeight();
        }

        return r;
    }


    /**
     * Maps the mask from view pixels onto the displayed bitmap and crops it. The crop is stored in
     * the manager as the crop position. With the flag set, it also merges the crop with the editor
     * layer into bmFinish. Returns null when the view holds no bitmap.
     */
    public final Bitmap getCanvasPicsBitmap(boolean mBtnDownloadClick) {
        RectF rectMask = cropMaskView.getRectMask();
        float[] values = new float[9];
        curPhotoMatrix.getValues(values);

        float translate_x = values[2];
        float translate_y = values[5];

        if (imgPhoto.getDrawable() != null && ((BitmapDrawable) imgPhoto.getDrawable()).getBitmap() != null) {

            Bitmap original_bitmap = ((BitmapDrawable) imgPhoto.getDrawable()).getBitmap();
            float scale = 1;

            // 因為affine matrix 會帶進translate, scale 的 value. 這裡是為了去掉 scale 造成的影響.
            // 有 rotate 時, affine matrix 的 value[0] 會是 x 軸上的 sin or cos, 這會嚴重影響寬度的計算,
            // 所以改用 translate_x, 來判斷是否有 scale.
            if (translate_x > 0) {
                scale = ((float) original_bitmap.getHeight() / imgPhoto.getHeight());
            } else if (translate_y >= 0) {
                scale = ((float) original_bitmap.getWidth() / imgPhoto.getWidth());
            }

            // Example: a 1024-wide bitmap in a 1080-wide view with translate_x 0 gives a scale of
            // about 0.948, so a mask at left 100 starts at pixel 95.
            int x = Math.round((rectMask.left - translate_x) * scale);
            int y = Math.round((rectMask.top - translate_y) * scale);
            int width = Math.round(rectMask.width() * scale);
            int height = Math.round(rectMask.height() * scale);
            MaskPosition position = getMaskPosition();

            Bitmap bitmap = ((BitmapDrawable) imgPhoto.getDrawable()).getBitmap();

            // A crop that would run past the bitmap restarts at 0 on that axis. The size is capped
            // at the bitmap size and negative offsets become 0 before createBitmap.
            if (bitmap.getHeight()-Math.abs(y)-height < 0) y =0;

            if (bitmap.getWidth()-Math.abs(x)-width < 0) x =0;

            if (bitmap.getWidth()-width <= 0) width= bitmap.getWidth();
            if (bitmap.getHeight()-height <= 0) height = bitmap.getHeight();
            if (x < 0) x = 0;
            if (y < 0) y = 0;

            Bitmap bitmap_cropped = Bitmap.createBitmap(bitmap, x, y, width, height);
            PhotoEditManager.getInstance(TestCropRotateActivity.this).setmCropPos(new PhotoEditManager.SelectedPos(x, y, width, height));
            if (mBtnDownloadClick)
                bmFinish = PhotoEditManager.getInstance(TestCropRotateActivity.this).combinePicWithDrawview(bitmap_cropped, editorLayer, imgRect, (int) position.left, (int) position.top, (int) position.width, (int) position.height);

            return bitmap_cropped;
        }

        return null;
    }

    /**
     * Mask rect shifted by the matrix translation, in view pixels (the scale stays 1). Returns
     * null when no bitmap is shown. Note that the constructor takes height before width.
     */
    public final MaskPosition getMaskPosition() {
        RectF rectMask = cropMaskView.getRectMask();
        float[] values = new float[9];
        curPhotoMatrix.getValues(values);

        float translate_x = values[2];
        float translate_y = values[5];

        if (imgPhoto.getDrawable() != null && ((BitmapDrawable) imgPhoto.getDrawable()).getBitmap() != null) {

            Bitmap original_bitmap = ((BitmapDrawable) imgPhoto.getDrawable()).getBitmap();
            float scale = 1;

            int x = Math.round((rectMask.left - translate_x) * scale);
            int y = Math.round((rectMask.top - translate_y) * scale);
            int width = Math.round(rectMask.width() * scale);
            int height = Math.round(rectMask.height() * scale);

            MaskPosition position = new MaskPosition(x, y, height, width);
            return position;
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_crop_rotate);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The sender must use the uppercased keys "SRCPICPATH" and "OUTPUTPATH".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            picPath = TUtil.Null2Str(bundle.getString("srcPicPath".toUpperCase()));
            outputPath = TUtil.Null2Str(bundle.getString("outputPath".toUpperCase()));
            String from = bundle.getString("KEY_FROM");
        }

        ImageView imageView = findViewById(R.id.imgCrop);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.photoedit_an_crop_orange));

        editorLayer = findViewById(R.id.editorLayer);
        PhotoEditManager.getInstance(TestCropRotateActivity.this).getDecoList();


        bottomToolMenu = findViewById(R.id.bottomToolMenu);

        imgPhoto = findViewById(R.id.imgPhoto);

        // Decoding and attacher setup run after onCreate returns. If decoding throws IOException,
        // the stack trace is printed and both bmPhoto and mAttacher stay null.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                try {
                    PhotoEditManager.getInstance(TestCropRotateActivity.this).clearBitmap();
                    // The bitmap is requested with 1024 by 1024 as its limits.
                    bmPhoto = ImageUtil.getSizeLimitedBitmap(TestCropRotateActivity.this, 1024, 1024,
                            Uri.fromFile(new File(picPath)));
                    bmPhotoWidth = bmPhoto.getWidth();
                    bmPhotoHeight = bmPhoto.getHeight();
                    imgPhoto.setImageBitmap(bmPhoto);

                    // Needs bmPhoto, so it can only run once the bitmap is decoded.
                    updateRatioThumbnails();

                    mAttacher = new PhotoViewAttacher(imgPhoto);
                    mAttacher.setFlingable(false);
                    mAttacher.setCanOverShrink(false);
                    // The first matrix report from the attacher starts the mask setup in
                    // mOnMatrixChangedListener.
                    mAttacher.setOnMatrixChangeListener(mOnMatrixChangedListener);

                    pictures = PhotoEditManager.getInstance(TestCropRotateActivity.this).getPictures();
                    if (pictures != null) {
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).getPanel();
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).getCurrentSegments();
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).getPaint();
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).getCurrentColor();
                        PhotoEditManager.getInstance(TestCropRotateActivity.this).getCurrentStrokeWidth();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        wrapperRatio = (ViewGroup) findViewById(R.id.wrapperRatio);
        // 按下特定的 Ratio 後, Mask 設定成該比例
        for (int i = 0; i < wrapperRatio.getChildCount(); i++) {
            if (wrapperRatio.getChildAt(i) instanceof LinearLayout) {
                if (wrapperRatio.getChildAt(i).getTag() != null) {
                    wrapperRatio.getChildAt(i).getTag().toString();
                }
                wrapperRatio.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null) {
                            String ratio = v.getTag().toString();
                            String arysTag[] = ratio.split(",");

                            int ratioW = Integer.parseInt(arysTag[0]);
                            int ratioH = Integer.parseInt(arysTag[1]);
                            // Clicks before the first matrix change are ignored, since no mask or
                            // image rect exists yet.
                            if (imgRect != null)
                                cropMaskView.setAspect(ratioW, ratioH, imgRect.width(), imgRect.height());
                        }
                    }
                });
            }
        }
        if (wrapperRatio != null) {
            // Posted 250 ms later, after the click listeners above are in place.
            wrapperRatio.postDelayed(new CropRatioDefaultRunnable(TestCropRotateActivity.this), 250);
        }

    }

    /**
     * Each lyReverse click adds one quarter turn to the bitmap already shown, so turns accumulate.
     * The count is saved in the manager so a later session can replay the total.
     */
    public void onMenuClick(View view) {
        switch (view.getId()) {
            case R.id.lyReverse:

                count = count + 1;
                TUtil.log("EditPicCrop", new StringBuilder().append("testcrop click count ").append(count).toString());
                PhotoEditManager.getInstance(TestCropRotateActivity.this).setRotateCount(count);
                if (cropMaskView != null) cropMaskView.rotateRatio();

                rotatePhoto(90, false, false);
                break;

            default:
                break;
        }
    }


    /**
     * Marks the launching intent as coming from crop. Until the mask and image rect exist, only
     * the back button acts. Otherwise the current crop, the selection and the cropped flag are
     * stored before the clicked button is handled.
     */
    public void onToolClick(View view) {

        Intent data = getIntent();
        data.putExtra("KEY_FROM", "KEY_TO_CROP");
        if (cropMaskView == null || imgRect == null) {
            if (view.getId() == R.id.imgBack) {
                PhotoEditManager.getInstance(TestCropRotateActivity.this).ga_log("ACTION_CANCEL");
                finish();
                PhotoEditManager.getInstance(TestCropRotateActivity.this).clearBitmap();
                PhotoEditManager.getInstance(TestCropRotateActivity.this).clearAll();
            }
            return;
        }
        Bitmap cropped_bitmap = getCanvasPicsBitmap(false);
        PhotoEditManager.getInstance(TestCropRotateActivity.this).setBm(cropped_bitmap);
        MaskPosition position = getMaskPosition();
        PhotoEditManager.getInstance(TestCropRotateActivity.this).setmSelectedPos(new PhotoEditManager.SelectedPos(position.left, position.top, position.width, position.height, position.x_in_pic, position.y_in_pic));

        // The photo counts as cropped once the mask is at least one pixel smaller than the image
        // rect in either dimension.
        if ((imgRect.width() - position.width) >= 1 || (imgRect.height() - position.height) >= 1) {
            PhotoEditManager.getInstance(TestCropRotateActivity.this).setIsCropped(true);
        } else {
            PhotoEditManager.getInstance(TestCropRotateActivity.this).setIsCropped(false);
        }

        switch (view.getId()) {
            case R.id.imgBack:
                PhotoEditManager.getInstance(TestCropRotateActivity.this).ga_log("ACTION_CANCEL");
                finish();
                PhotoEditManager.getInstance(TestCropRotateActivity.this).clearBitmap();
                PhotoEditManager.getInstance(TestCropRotateActivity.this).clearAll();
                break;
            case R.id.imgFinish:
                PhotoEditManager.getInstance(TestCropRotateActivity.this).ga_log("ACTION_FINISH");
                if (getCanvasPicsBitmap(false) != null) {
                    Bitmap bm = getCanvasPicsBitmap(true);

                    // The merged bitmap from getCanvasPicsBitmap(true) takes precedence over the
                    // plain crop.
                    if (bmFinish != null) bm = bmFinish;
                    try {
                        OutputStream outputStream = new FileOutputStream(new File(outputPath));
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();

                        // RESULT_OK is set only after the JPEG is written at quality 100; if
                        // writing fails, the screen still closes without it.
                        setResult(RESULT_OK, getIntent());
                        onBackPressed();

                    } catch (Exception e) {
                        e.printStackTrace();

                        onBackPressed();
                    }
                }
                PhotoEditManager.getInstance(TestCropRotateActivity.this).clearBitmap();
                PhotoEditManager.getInstance(TestCropRotateActivity.this).clearAll();
                break;
            case R.id.btnDownload:
                getCanvasPicsBitmap(true);
                if (bmFinish != null) {
                    PhotoEditManager.getInstance(TestCropRotateActivity.this).downloadPhoto(TestCropRotateActivity.this, bmFinish);
                }
                break;
            case R.id.btnDraw:
                PhotoEditManager.getInstance(TestCropRotateActivity.this).setChaningTab(true);
                data.putExtra("KEY_DIS", "KEY_TO_DRAW");
                // Result code 3 with KEY_DIS tells the caller which tab to open next; the
                // transition animation is turned off.
                setResult(3, data);
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.btnText:
                PhotoEditManager.getInstance(TestCropRotateActivity.this).setChaningTab(true);
                data.putExtra("KEY_DIS", "KEY_TO_TEXT");
                setResult(3, data);
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Inner class, so each instance reads the activity's current imgRect when it is built.
     */
    public class MaskPosition implements Serializable {
        public float height;
        public float width;
        public float left;
        public float top;
        public float x_in_pic;
        public float y_in_pic;

        public MaskPosition(float x, float y, float height, float width) {
            this.height = height;
            this.width = width;
            this.left = x;
            this.top = y;
            // Adds half the rect size to the offset. Example: a 1000-wide rect and a left of -400
            // give x_in_pic 100.
            this.x_in_pic = imgRect.width() / 2 + x;
            this.y_in_pic = imgRect.height() / 2 + y;
        }
    }

    /**
     * Rotates, or mirrors if either flag is set, the bitmap currently shown, so turns stack on
     * earlier ones. The bitmap dimensions are refreshed for imageRectFromMatrix. Attaching the
     * second listener and calling update is what triggers the rebuild of the mask and draw layer.
     */
    public final void rotatePhoto(float degress, boolean vertically, boolean horizontally) {

        imgPhoto.setScaleType(ImageView.ScaleType.CENTER);

        if (imgPhoto.getDrawable() != null && ((BitmapDrawable) imgPhoto.getDrawable()).getBitmap() != null) {
            Bitmap original_bitmap = ((BitmapDrawable) imgPhoto.getDrawable()).getBitmap();
            Bitmap bmRotatedResult = null;


            Matrix matrix = new Matrix();
            // The mirror flags take precedence over rotation, and vertically is checked before
            // horizontally.
            if (vertically) {
                matrix.postScale(-1, 1);
            } else if (horizontally) {
                matrix.postScale(1, -1);
            } else {
                matrix.setRotate(degress);
            }
            bmRotatedResult = Bitmap.createBitmap(original_bitmap, 0, 0, original_bitmap.getWidth(), original_bitmap.getHeight(), matrix, true);

            imgPhoto.setImageBitmap(bmRotatedResult);
            bmPhotoWidth = bmRotatedResult.getWidth();
            bmPhotoHeight = bmRotatedResult.getHeight();

            ViewGroup v = findViewById(R.id.canvas);

            MaskPosition position = getMaskPosition();
            float left = Math.abs(position.left);
            float top = Math.abs(position.top);
            // get the size of the mask
            float width = position.width;
            float height = position.height;

            // add translation length of mask
            float rectRight = Math.abs(position.left) + width;
            float rectBottom = Math.abs(position.top) + height;
            // set relative size of mask
            ratioLeft = (imgRect.height() - rectBottom) / imgRect.height();
            ratioTop = left / imgRect.width();
            ratioRight = top / imgRect.height();
            ratioBottom = (imgRect.width() - rectRight) / imgRect.width();
            PhotoEditManager.getInstance(TestCropRotateActivity.this).setChaningTab(false);
            mAttacher.setOnMatrixChangeListener(mNewOnMatrixChangedListener);
            mAttacher.update();

        }
    }
}
