/*
 * Lets the user pick a crop rectangle over a photo and writes the cropped region as a JPEG, or
 * hands it on to the text and draw tools. onCreate builds the aspect-ratio strip, then a posted
 * task loads the bitmap, either handed over through PhotoEditManager or decoded from picPath, and
 * attaches a PhotoViewAttacher. The attacher's first matrix change records the displayed image
 * bounds in imgRect, places a CropMaskView over them and then locks zoom. onToolClick and
 * getCanvasPicsBitmap depend on that mask, so they do nothing or cannot run until the first matrix
 * change has happened.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import soldelia.forum.ui.CropMaskView;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EditPicCropActivity extends Activity {
    public ImageView mImgBack;
    public ImageView imgPhoto;
    public ViewGroup wrapperSubTool;
    public ViewGroup wrapperRatio; 

    /**
     * Created only in mOnMatrixChangedListener; while it is null onToolClick returns at once.
     */
    public CropMaskView cropMaskView;
    public PhotoViewAttacher mAttacher;
    public Bitmap bmPhoto;
    /**
     * Bounds of the displayed image in view pixels, set by the matrix listener and used as the
     * mask boundary and as the reference size for setAspect.
     */
    public RectF imgRect;
    
    public String picPath;
    public String outputPath;
    
    public int bmPhotoWidth;
    public int bmPhotoHeight;
    
    /**
     * Copy of the attacher's last reported matrix; getCanvasPicsBitmap reads its translation to
     * find where the image starts on screen.
     */
    public Matrix curPhotoMatrix = new Matrix();
    public String from = null;
    public ImageView imgCustom;
    public ImageView imgSquare;
    public ImageView imgFourThree;
    public ImageView imgThreeTwo;
    public ImageView imgSixteenNine;

    public EditPicCropActivity() {
        super();
    }
    
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
        PhotoEditManager.getInstance(this).clearBitmap();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pic_crop);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Extras are read under upper-cased keys, "SRCPICPATH" and "OUTPUTPATH", so the caller
            // must use those exact keys.
            picPath = TUtil.Null2Str(bundle.getString("srcPicPath".toUpperCase()));
            outputPath = TUtil.Null2Str(bundle.getString("outputPath".toUpperCase()));
            from = bundle.getString("KEY_FROM");
        }
        
        ((ImageView)findViewById(R.id.imgCrop)).setImageDrawable(getResources().getDrawable(R.drawable.photoedit_an_crop_orange));

        TUtil.log("crop path -> " + picPath);
        wrapperSubTool = (ViewGroup) findViewById(R.id.wrapperSubTool);
        // The slide-in runs only when another tool opened this screen and passed KEY_FROM.
        if(from != null) {
            wrapperSubTool.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left_partial));
        }
        LayoutInflater.from(this).inflate(R.layout.cell_edit_tool_crop, wrapperSubTool);
        wrapperRatio = (ViewGroup) wrapperSubTool.findViewById(R.id.wrapperRatio);
        // Each LinearLayout child is a ratio tile whose tag is "W,H"; tapping it parses the two
        // ints and resizes the mask to that aspect within the current imgRect.
        for(int i = 0; i < wrapperRatio.getChildCount(); ++i) {
            if(wrapperRatio.getChildAt(i) instanceof LinearLayout) {
                if(wrapperRatio.getChildAt(i).getTag() != null) {
                    String ratioStr = wrapperRatio.getChildAt(i).getTag().toString();
                }
                wrapperRatio.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getTag() != null) {
                            String[] ratio = v.getTag().toString().split(",");
                            int RATIO_W = Integer.parseInt(ratio[0]);
                            int RATIO_H = Integer.parseInt(ratio[1]);
                            cropMaskView.setAspect(RATIO_W, RATIO_H, imgRect.width(), imgRect.height());
                        }
                    }
                });
            }
        }
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);

        // Posting defers loading until onCreate has returned, so the layout is set and the ratio
        // strip is already inflated when the tiles are filled.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A bitmap left by a previous tool takes priority and is cleared from the
                    // manager once taken; otherwise the file is decoded with 1024 by 1024 passed
                    // as the bounds.
                    if(PhotoEditManager.getInstance(EditPicCropActivity.this).getBm() != null) {
                        bmPhoto = PhotoEditManager.getInstance(EditPicCropActivity.this).getBm();
                        PhotoEditManager.getInstance(EditPicCropActivity.this).clearBitmap();
                    }else {
                        bmPhoto = ImageUtil.getSizeLimitedBitmap(
                                EditPicCropActivity.this, 
                                1024.0f,
                                1024.0f,
                                Uri.fromFile(new File(picPath)));
                    }
                    bmPhotoWidth = bmPhoto.getWidth();
                    bmPhotoHeight = bmPhoto.getHeight();
                    imgPhoto.setImageBitmap(bmPhoto);
                    
                    imgCustom = (ImageView) findViewById(R.id.imgCustom);
                    imgSquare = (ImageView) findViewById(R.id.imgSquare);
                    imgFourThree = (ImageView) findViewById(R.id.imgFourThree);
                    imgThreeTwo = (ImageView) findViewById(R.id.imgThreeTwo);
                    imgSixteenNine = (ImageView) findViewById(R.id.imgSixteenNine);
                    
                    if(bmPhoto != null) {
                        imgCustom.setImageBitmap(bmPhoto);
                        imgSquare.setImageBitmap(bmPhoto);
                        imgFourThree.setImageBitmap(bmPhoto);
                        imgThreeTwo.setImageBitmap(bmPhoto);
                        imgSixteenNine.setImageBitmap(bmPhoto);
                    }
                    
                    // Each ratio tile gets a thumbnail of the photo. Square tags use fixed sizes:
                    // "1,1" gives 50 by 50 dp and "0,0" gives 50 by 40 dp. Other tags use the
                    // bitmap's own size. The smaller side becomes the height, so every thumbnail
                    // ends up landscape. For example, a 768x1024 bitmap is rescaled to 1024 wide
                    // by 768 high.
                    for(int i = 0; i < wrapperRatio.getChildCount(); ++i) {
                        if(wrapperRatio.getChildAt(i) instanceof LinearLayout && wrapperRatio.getChildAt(i).getTag() != null) {
                            String[] ratio = wrapperRatio.getChildAt(i).getTag().toString().split(",");
                            ImageView i2 = (ImageView) ((LinearLayout)wrapperRatio.getChildAt(i)).getChildAt(0);
                            i2.setImageBitmap(bmPhoto);
                            Bitmap origin = ((BitmapDrawable)i2.getDrawable()).getBitmap();
                            int origW = origin.getWidth();
                            int origH = origin.getHeight();
                            int RATIO_W = Integer.parseInt(ratio[0]);
                            int RATIO_H = Integer.parseInt(ratio[1]);
                            if(RATIO_H == RATIO_W) {
                                origW = TUtil.convertDipToPx(EditPicCropActivity.this, 50.0f);
                                origH = TUtil.convertDipToPx(EditPicCropActivity.this, RATIO_H > 0 ? 50.0f : 40.0f);
                            }
                            if(origW > origH) {
                                int temp = origW;
                                origW = origH;
                                origH = temp;
                            }
                            ((ImageView)((LinearLayout)wrapperRatio.getChildAt(i)).getChildAt(0)).setImageBitmap(Bitmap.createScaledBitmap(origin, origH, origW, false));
                        }
                    }

                    // No fling and no shrinking below the fitted size, so the first reported
                    // matrix gives the fitted position that imgRect is built from.
                    mAttacher = new PhotoViewAttacher(imgPhoto);
                    mAttacher.setFlingable(false);
                    mAttacher.setCanOverShrink(false);
                    mAttacher.setOnMatrixChangeListener(mOnMatrixChangedListener);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        
        mImgBack = (ImageView) findViewById(R.id.imgBack);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                PhotoEditManager.getInstance(EditPicCropActivity.this).clearBitmap();
            }
        });
    }

    /**
     * Called from layout click handlers. The current crop is stored in PhotoEditManager before the
     * switch, so the text and draw tools receive the cropped image.
     */
    public void onToolClick(View v) {
        if(cropMaskView == null) {
            return;
        }
        Intent intent = getIntent();
        intent.putExtra("KEY_FROM", "KEY_TO_CROP");
        PhotoEditManager.getInstance(this).setBm(getCanvasPicsBitmap());
        
        switch(v.getId()) {
            case R.id.imgFinish:
                // Writes the crop at JPEG quality 100 to outputPath and returns RESULT_OK with the
                // original intent. On any failure it still closes, but without setting a result.
                if(getCanvasPicsBitmap() != null) {
                    Bitmap cropedBm = getCanvasPicsBitmap();
                    try {
                        OutputStream out = new FileOutputStream(new File(outputPath));
                        cropedBm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        setResult(Activity.RESULT_OK, getIntent());
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onBackPressed();
                    }
                }
                PhotoEditManager.getInstance(EditPicCropActivity.this).clearBitmap();
                break;
            // Flips the mask's orientation, then transposes every non-square tile thumbnail and
            // swaps every tag, so "4,3" becomes "3,4". A later tap on that tile therefore applies
            // the flipped ratio.
            case R.id.imgReverseRatio:
                if(cropMaskView != null) {
                    cropMaskView.switchRatio();
                    for(int i = 0; i < wrapperRatio.getChildCount(); ++i) {
                        if(wrapperRatio.getChildAt(i) instanceof LinearLayout && wrapperRatio.getChildAt(i).getTag() != null) {
                            String[] ratio = wrapperRatio.getChildAt(i).getTag().toString().split(",");
                            ImageView i2 = (ImageView) ((LinearLayout)wrapperRatio.getChildAt(i)).getChildAt(0);
                            Bitmap origin = ((BitmapDrawable)i2.getDrawable()).getBitmap();
                            int RATIO_W = Integer.parseInt(ratio[0]);
                            int RATIO_H = Integer.parseInt(ratio[1]);
                            if(RATIO_H != RATIO_W) {
                                int origW = origin.getWidth();
                                int origH = origin.getHeight();
                                ((ImageView)((LinearLayout)wrapperRatio.getChildAt(i)).getChildAt(0)).setImageBitmap(Bitmap.createScaledBitmap(origin, origH, origW, false));
                            }
                            wrapperRatio.getChildAt(i).setTag(String.format("%s,%s", RATIO_H, RATIO_W));
                        }
                    }
                }
                break;
            case R.id.btnDownload:
                PhotoEditManager.getInstance(this).downloadPhoto(this, getCanvasPicsBitmap());
                break;
            // Result code 3 with KEY_DIS tells the caller which tool to open next; the cropped
            // bitmap is already in PhotoEditManager.
            case R.id.btnText:
                intent.putExtra("KEY_DIS", "KEY_TO_TEXT");
                setResult(3, intent);
                wrapperSubTool.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left_partial));
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.btnDraw:
                intent.putExtra("KEY_DIS", "KEY_TO_DRAW");
                setResult(3, intent);
                wrapperSubTool.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left_partial));
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }
    
    /**
     * Maps the mask rectangle from view pixels to bitmap pixels. The image's on-screen offset is
     * subtracted and the result is multiplied by the bitmap-to-view scale. The scale comes from
     * the height when the image is inset horizontally, from the width when it is inset vertically,
     * and is 1 otherwise. Example: a 1024x768 bitmap in a 1080x1600 view is shown at 1080x810 with
     * top 395, so the scale is 1024/1080 ≈ 0.948. A mask at left 100 and top 500 then maps to x 95
     * and y 100.
     */
    public final Bitmap getCanvasPicsBitmap() {
        Bitmap result = null;
        RectF rectMask = cropMaskView.getRectMask();

        float[] array = new float[9]; 
        curPhotoMatrix.getValues(array);
        float curImgLeft = array[Matrix.MTRANS_X];
        float curImgTop = array[Matrix.MTRANS_Y];
        
        float scaleFactor = 1.0f;
        
        if(imgPhoto.getDrawable() != null && ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap() != null) {
            Bitmap bm = ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap(); 
            if(curImgLeft > 0.0f) {
                scaleFactor = (float)bm.getHeight() / (float)imgPhoto.getHeight();
            }else if(curImgTop >= 0.0f) {
                scaleFactor = (float)bm.getWidth() / (float)imgPhoto.getWidth(); 
            }
            result = Bitmap.createBitmap(bm, 
                    Math.round((rectMask.left - curImgLeft)*scaleFactor), //x
                    Math.round((rectMask.top - curImgTop)*scaleFactor), //y
                    Math.round(rectMask.width()*scaleFactor), 
                    Math.round(rectMask.height()*scaleFactor));
        }

        return result;
    }

    /**
     * Runs for the first matrix change only, because it detaches itself and disables zoom at the
     * end, which fixes the image in place under the mask.
     */
    public PhotoViewAttacher.OnMatrixChangedListener mOnMatrixChangedListener = new PhotoViewAttacher.OnMatrixChangedListener() {
        @Override
        public void onMatrixChanged(RectF rect, Matrix matrix) {
            curPhotoMatrix = new Matrix(matrix);
            float[] array = new float[9]; 
            matrix.getValues(array);
            float curLeft = array[Matrix.MTRANS_X];
            float curTop = array[Matrix.MTRANS_Y];
            
            imgRect = new RectF();
            // A landscape bitmap fills the view width, so its height is width times the aspect:
            // 1024x768 in a 1080-wide view gives 810. A portrait bitmap fills the height, and its
            // width uses integer division: 768x1024 in a 1600-high view gives 1200.
            if(bmPhotoWidth >= bmPhotoHeight) {
                imgRect.left = curLeft;
                imgRect.top = curTop;
                imgRect.right = imgPhoto.getWidth();
                imgRect.bottom = curTop + ((float)imgPhoto.getWidth() * bmPhotoHeight / bmPhotoWidth);
            }else {
                imgRect.left = curLeft;
                imgRect.top  = curTop;
                imgRect.right = curLeft + (imgPhoto.getHeight() * bmPhotoWidth / bmPhotoHeight);
                imgRect.bottom = imgPhoto.getHeight();
            }
            cropMaskView = new CropMaskView(EditPicCropActivity.this, 0, 0, imgRect.width(), imgRect.height());
            cropMaskView.setRectBoundary(imgRect);
            
            // Replaces whatever is in the canvas with the new mask, so only one mask is ever
            // shown.
            ViewGroup vCanvas = (ViewGroup)findViewById(R.id.canvas);
            vCanvas.removeAllViews();
            vCanvas.addView(cropMaskView);
            mAttacher.setOnMatrixChangeListener(null);
            mAttacher.setZoomable(false);
        }
    };
}
