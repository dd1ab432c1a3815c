/*
 * Rotates and mirrors a photo in 90-degree and flip steps, then saves the result to the app's
 * private storage or hands it on to another tool. onCreate wires the four transform buttons and
 * posts the bitmap load, which takes a bitmap left in PhotoEditManager or decodes picPath, and
 * attaches a PhotoViewAttacher. Each transform replaces the ImageView's bitmap with a transformed
 * copy and sets isDirty. onToolClick reads the bitmap back from the ImageView, so the displayed
 * bitmap is the only record of the edits. Closing paths clear the shared PhotoEditManager bitmap.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EditPicRotateActivity extends EditPicToolBaseActivity {
    public static final int defaultIndex = 0;

    public ImageView mImgBack;
    public ImageView imgPhoto;
    public ViewGroup wrapperSubTool;
    public String picPath;
    public String outputPath;
    /**
     * Set by any transform. onBackPressed uses it to choose between dlgNotSaved and quit, though
     * both end in quit here.
     */
    public boolean isDirty = false;
    public View bottomMenu;
    
    public String from = null;
    public PhotoViewAttacher mAttacher;
    
    public EditPicRotateActivity() {
        super();
    }
    
    @Override
    public void onBackPressed() {
        if(isDirty){
            dlgNotSaved(wrapperSubTool);
        }else{
            quit(wrapperSubTool);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pic_rotate);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            picPath = TUtil.Null2Str(bundle.getString("srcPicPath".toUpperCase()));
            from = bundle.getString("KEY_FROM");
        }
        
        mImgBack = (ImageView) findViewById(R.id.imgBack);
        
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed already clears the manager on both of its paths, so the clear that
                // follows repeats it.
                onBackPressed();
                PhotoEditManager.getInstance(EditPicRotateActivity.this).clearBitmap();
            }
        });
        
        bottomMenu = findViewById(R.id.bottomMenu);
        wrapperSubTool = (ViewGroup) findViewById(R.id.wrapperSubTool);
        if(from != null) {
            switch(from) {
                case "KEY_TO_CROP":
                    wrapperSubTool.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                    break;
                default:
                    wrapperSubTool.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left_partial));
                    break;
            }
        }
        // Any previous sub-tool views are removed before the rotate cell is inflated into the same
        // container.
        wrapperSubTool.removeAllViews();
        View subToolView = LayoutInflater.from(this).inflate(R.layout.cell_edit_tool_rotate, wrapperSubTool);
        View btnRotateLeft = subToolView.findViewById(R.id.btnRotateLeft);
        btnRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each transform works on a mutable ARGB_8888 copy of the displayed bitmap, builds
                // a new bitmap through the matrix with filtering, and then calls update so the
                // attacher re-reads the new drawable. A quarter turn swaps the dimensions, so
                // 1024x768 becomes 768x1024.
                isDirty = true;
                imgPhoto.setScaleType(ImageView.ScaleType.CENTER);
                if(imgPhoto.getDrawable() != null && 
                   ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap() != null) {
                    Bitmap bm = ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap bmRotated;
                    Matrix m = new Matrix();

                    m.postRotate(-90);
                    bmRotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                    imgPhoto.setImageBitmap(bmRotated);
                    mAttacher.update();
                }
            }
        });
        
        View btnRotateRight = subToolView.findViewById(R.id.btnRotateRight);
        btnRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDirty = true;
                imgPhoto.setScaleType(ImageView.ScaleType.CENTER);
                if(imgPhoto.getDrawable() != null && 
                   ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap() != null) {
                    Bitmap bm = ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap bmRotated;
                    Matrix m = new Matrix();

                    m.postRotate(90);
                    bmRotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                    imgPhoto.setImageBitmap(bmRotated);
                    mAttacher.update();
                }
            }
        });
        
        View btnMirror = subToolView.findViewById(R.id.btnMirror);
        btnMirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDirty = true;
                imgPhoto.setScaleType(ImageView.ScaleType.CENTER);
                if(imgPhoto.getDrawable() != null && 
                   ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap() != null) {
                    Bitmap bm = ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap bmRotated;
                    Matrix m = new Matrix();

                    m.postScale(-1, 1);   // horizontal flip
                    bmRotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                    imgPhoto.setImageBitmap(bmRotated);
                    mAttacher.update();
                }
            }
        });
        
        View btnUpSideDown = subToolView.findViewById(R.id.btnUpSideDown);
        btnUpSideDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDirty = true;
                imgPhoto.setScaleType(ImageView.ScaleType.CENTER);
                if(imgPhoto.getDrawable() != null && 
                   ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap() != null) {
                    Bitmap bm = ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap bmRotated;
                    Matrix m = new Matrix();

                    m.postScale(1, -1);   // vertical flip
                    bmRotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                    imgPhoto.setImageBitmap(bmRotated);
                    mAttacher.update();
                }
            }
        });

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);

        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bmPhoto;
                    // Unlike the crop screen, this load leaves the manager's bitmap in place.
                    if(PhotoEditManager.getInstance(EditPicRotateActivity.this).getBm() != null) {
                        bmPhoto = PhotoEditManager.getInstance(EditPicRotateActivity.this).getBm();
                    }else {
                        bmPhoto = ImageUtil.getSizeLimitedBitmap(
                                    EditPicRotateActivity.this, 
                                    1024.0f,
                                    1024.0f,
                                    Uri.fromFile(new File(picPath)));
                    }
                    int bmPhotoWidth = bmPhoto.getWidth();
                    int bmPhotoHeight = bmPhoto.getHeight();
                    imgPhoto.setImageBitmap(bmPhoto);
                    
                    // Created only after the bitmap is loaded; the transform buttons call
                    // mAttacher.update, so they depend on this task having run.
                    mAttacher = new PhotoViewAttacher(imgPhoto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the current bitmap in PhotoEditManager before the switch, so any next tool starts
     * from the rotated image.
     */
    public void onToolClick(View v) {
        Intent intent = getIntent();
        intent.putExtra("KEY_FROM", "KEY_TO_ROTATE");
        
        Bitmap bmRotated = ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap();
        PhotoEditManager.getInstance(this).setBm(bmRotated);

        Intent data = null;
        switch(v.getId()) {
            // The image is saved under the name capNewPicFilename gives for picPath. The returned
            // path, which is null if saving failed, goes back under "OUTPUTPATH" with RESULT_OK.
            case R.id.imgFinish:
                ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
                bmRotated = ((BitmapDrawable)imgPhoto.getDrawable()).getBitmap();
                outputPath = saveBmToInternal(bmRotated, capNewPicFilename(picPath));
                data = getIntent();
                data.putExtra("outputPath".toUpperCase(), outputPath);
                setResult(Activity.RESULT_OK, data);
                quit(wrapperSubTool);
                break;
            case R.id.btnDownload:
                PhotoEditManager.getInstance(this).downloadPhoto(this, bmRotated);
                break;
            // Result code 3 with KEY_DIS tells the caller which tool to open next.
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
    
    @Override
    public float dipToPixels(Context mContext, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, mContext.getResources().getDisplayMetrics());
    }
    
    @Override
    public void dlgNotSaved() {
        dlgNotSaved(null, null);
    }
    
    @Override
    public void quit(View v) {
        PhotoEditManager.getInstance(this).clearBitmap();
        finish();
        overridePendingTransition(0, 0);
    }
    @Override
    public void quit() {
        quit(null);
    }
    
    @Override
    public String saveBmToInternal(Bitmap bitmap, String fileName) {
        try {
            File file = new File(getDir("", 0), fileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    public String stripExtension(String s) {
        // Cuts at the last dot only, so "a.b.png" gives "a.b"; a string without a dot is returned
        // unchanged.
        if (s == null) {
            return null;
        }
        int lastIndexOf = s.lastIndexOf(".");
        if (lastIndexOf == -1) {
            return s;
        }
        return s.substring(0, lastIndexOf);
    }
    
    @Override
    public void dlgNotSaved(View v) {
        dlgNotSaved(v, null);
    }
    
    @Override
    public void dlgNotSaved(View v, View v2) {
        // Leaves without asking for confirmation.
        quit(v);
    }
}
