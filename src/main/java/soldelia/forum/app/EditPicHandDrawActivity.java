/*
 * Hosts the free-hand drawing step of a photo editor: it loads the picture from the launching
 * intent into an ImageView, stacks a DrawPanel over it (plus a DrawView once a crop position is
 * known), and takes stroke colour and width from two seek bars. Loading runs through
 * SetupPicFirst, which sizes the bitmap with setDrawImageUri, measures the canvas, and then
 * scales, rotates and translates the drawing layers so they line up with a picture an earlier step
 * may have cropped and turned. The PhotoEditManager singleton carries strokes, paint, layer
 * geometry and the rotate count between steps. For that reason onToolClick merges this panel's
 * strokes into it before finishing with a result that names the next tool. Finishing flattens
 * picture and layer through getEditPic and returns a file path, while back and cancel clear the
 * shared state instead.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import soldelia.forum.ui.DrawPanel;
import soldelia.forum.ui.DrawView;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EditPicHandDrawActivity extends EditPicToolBaseActivity {
	/**
	 * Receives the strokes and handles undo and redo. It is created in onCreate before the picture
	 * loads and joins the view tree only when SetupPicFirst places the layers.
	 */
	public DrawPanel drawPanel;
	/**
	 * Source picture from the BITMAPTOMODIFY extra; when it is null no loading task runs and
	 * mAttacher stays null.
	 */
	public Uri imageUri;
	/**
	 * Source path from the SRCPICPATH extra, passed through TUtil.Null2Str. It seeds the saved
	 * file name and is returned unchanged when nothing is saved.
	 */
	public String picPath;
    /**
     * Created only in SetupPicFirst.onPostExecute and null until then, which is why finishing and
     * downloading check it before calling getEditPic.
     */
    public PhotoViewAttacher mAttacher;

    /**
     * Looked up only after loading; holds the DrawView, the DrawPanel and the views placed around
     * the picture.
     */
    public RelativeLayout lvDrawLayer;
    public ImageView imgPic;
    public View bottomTollMenu;
    public SeekBar mSBcolorPicker;
    public SeekBar mSBthicknessPicker;

	/**
	 * Shared decode options: bounds-only passes write outWidth and outHeight here, and the
	 * inSampleSize computed from them stays set for any later decode that passes these options.
	 */
	public BitmapFactory.Options options;
	/**
	 * Set to this activity in onCreate and used to set the finishing result.
	 */
	public Activity mActivity;
    public DrawView mDrawView;
	public final int DEFAULT_STROKE_COLOR = Color.BLACK;
	public final int DEFAULT_STROKE_WIDTH = 20;
	public static final int DEFAULT_INDEX = 0;
	public HashMap<String, Integer> mStrokeWidthMap = new HashMap<String, Integer>();
	public HashMap<String, Integer> mStrokeWidthResIdMap = new HashMap<String, Integer>();
	public String from = null;
    /**
     * Last scaled bitmap shown in imgPic; it is kept when a later scaling attempt throws.
     */
    public Bitmap bpx = null;
    /**
     * Translation given to both drawing layers so the cropped part of the drawing lines up with
     * the displayed picture.
     */
    public float transX = 0;
    public float transY = 0;
    /**
     * Displayed picture size divided by the selected crop size; it scales the layers so that crop
     * coordinates map to screen pixels.
     */
    public float ratioWidth = 1;
    public float ratioHeight = 1;
    /**
     * Edges of the displayed picture inside the canvas, filled in once the canvas has been
     * measured.
     */
    public float picLeft = 0;
    public float picTop = 0;
    public float picRight = 0;
    public float picBottom = 0;
    /**
     * Rotate count copied from PhotoEditManager when a crop position exists; otherwise it stays
     * -1, which every check treats as not rotated.
     */
    public int count = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hand_draw);

		// init activity
		if (null == mActivity) {
			mActivity = EditPicHandDrawActivity.this;
		}

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// declare bottom tool bar
		bottomTollMenu = (View) findViewById(R.id.bottomToolMenu);
        ImageView imgDraw = (ImageView)findViewById(R.id.imgDraw);
        imgDraw.setImageDrawable(getResources().getDrawable(R.drawable.photoedit_an_draw_orange));

		// init data.
		Intent intent = getIntent();
        if (intent != null) {
            intent.getBooleanExtra("isServerUri".toUpperCase(), false);
            // Extra keys are upper-cased, so the sender must use BITMAPTOMODIFY and SRCPICPATH,
            // while KEY_FROM is read exactly as written.
            imageUri = (Uri) intent.getParcelableExtra("bitmapToModify".toUpperCase());

            this.from = intent.getStringExtra("KEY_FROM");
            this.picPath = TUtil.Null2Str(intent.getStringExtra("srcPicPath".toUpperCase()));
        }

        imgPic = (ImageView) findViewById(R.id.imgPic);

        // Created before the loading task starts so that the listener and the default stroke below
        // already apply to it.
        drawPanel = new DrawPanel(this);

		// declare draw image
        if (imageUri != null) {
            // Loading goes through the task so the layer placement in onPostExecute runs after
            // setDrawImageUri has put a bitmap into imgPic.
            SetupPicFirst setupPicFirst = new SetupPicFirst();
            setupPicFirst.execute();
        } else {
            Toast.makeText(this, "setup empty canvas ", Toast.LENGTH_SHORT).show();
        }

		// Register listener with DrawPanel
        drawPanel.setOnDrawInvalidatedListener(new DrawPanel.OnDrawInvalidatedListener() {
            @Override
            public void onUpdate() {
                updateButtonViews();
            }
        });

		// default stroke
		drawPanel.setStrokeWidth(DEFAULT_STROKE_WIDTH);
		// These defaults hold until the user moves a seek bar; the black thumb and the thickness
		// progress below are set to match them.
		drawPanel.setStrokeColor(DEFAULT_STROKE_COLOR);
        // color picker
        mSBcolorPicker = (SeekBar) findViewById(R.id.sbColorPicker);
        mSBcolorPicker.setThumb(setThumbDrawable(this, getResources().getColor(R.color.black)));
        // Gradient stops painted on the track. The listener below derives the stroke colour from
        // the progress band by band and does not sample this shader.
        int[] colorValue = { 0xFF000000, 0xFF0000FF, 0xFF00FF00, 0xFF00FFFF, 0xFFFF0000, 0xFFFF00FF, 0xFFFFFF00, 0xFFFFFFFF };
        // The gradient spans the screen width less 20 px and is clamped beyond that.
        Shader shader = new LinearGradient(0, 0, DeviceUtil.getScreenWidthPx(this) - 20, 0, colorValue, null, Shader.TileMode.CLAMP);
        // Eight radii of 10 round all four corners of the track.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, new RectF(), null));
        shapeDrawable.getPaint().setShader(shader);
        mSBcolorPicker.setProgressDrawable(shapeDrawable);

        // thickness picker
        mSBthicknessPicker = (SeekBar) findViewById(R.id.sbThicknessPicker);
        // Set before the listener is attached, so it does not fire and the panel keeps
        // DEFAULT_STROKE_WIDTH until the user drags.
        mSBthicknessPicker.setProgress(20);

        mSBthicknessPicker.setThumb(setThumbDrawable(this, getResources().getColor(R.color.thickness_bar_grey_thumb)));

        // 1791 is 7 * 256 - 1, which gives seven bands of 256 progress steps, one per colour
        // transition.
        mSBcolorPicker.setMax(1791);
        mSBcolorPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

                // Only user drags change the colour, so progress changes made in code leave the
                // stroke alone.
                if (fromUser) {

                    int red = 0;
                    int green = 0;
                    int blue = 0;

                    // walk the gradient: black, blue, green, cyan, red, magenta, yellow, white
                    if (progress < 256) {
                        red = 0;
                        green = 0;
                        blue = progress;

                    } else if (progress < 256 * 2) {
                        red = 0;
                        green = progress % 256;
                        blue = 256 - progress % 256;

                    } else if (progress < 256 * 3) {
                        red = 0;
                        green = 255;
                        blue = progress % 256;

                    } else if (progress < 256 * 4) {
                        red = progress % 256;
                        green = 256 - progress % 256;
                        blue = 256 - progress % 256;

                    } else if (progress < 256 * 5) {
                        red = 255;
                        green = 0;
                        blue = progress % 256;

                    } else if (progress < 256 * 6) {
                        red = 255;
                        green = progress % 256;
                        blue = 256 - progress % 256;

                    } else if (progress < 256 * 7) {
                        red = 255;
                        green = 255;
                        blue = progress % 256;

                    } else {
                        red = 0;
                        green = 0;
                        blue = 0;
                    }
                    // Fully opaque. The same colour goes to the thumb and to the panel, so the
                    // thumb previews the stroke.
                    int drawColor = Color.argb(255, red , green, blue);
                    mSBcolorPicker.setThumb(setThumbDrawable(EditPicHandDrawActivity.this, drawColor));
                    drawPanel.setStrokeColor(drawColor);

                }
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });
        mSBthicknessPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Offset by one so progress 0 still draws a 1 px stroke; progress 20 gives 21.
                drawPanel.setStrokeWidth(progress + 1);
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });

	}

    public void updateButtonViews() {
    }

    @Override
    public void onBackPressed() {
        // Drops all shared edit state without calling setResult, so the caller receives the
        // default cancelled result.
        PhotoEditManager.getInstance(this).clearAll();
        finish();
        // Zero resources turn off the exit animation, as on every exit path here.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * Undo, redo and clear each check the panel first. Clear also wipes the DrawView, which exists
	 * only once a crop position was found during loading.
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
			case R.id.btnRedo:
                if (drawPanel != null) {
                    drawPanel.redo();
                }
				break;
			case R.id.btnUndo:
                if (drawPanel != null) {
                    drawPanel.undo();
                }
				break;
			case R.id.btnClear:
                if (drawPanel != null) {
                    drawPanel.clear();
                }

                if (null != mDrawView) {
                    mDrawView.clear();
                }

                break;
		}
	}

	/**
	 * Every branch tags the launching intent with KEY_FROM = KEY_TO_DRAW. The text and crop
	 * branches return that intent with result code 3 and a KEY_DIS naming the next tool, and
	 * finish returns it with RESULT_OK.
	 */
	public void onToolClick(View view) {
		Intent intent = getIntent();
        intent.putExtra("KEY_FROM", "KEY_TO_DRAW");
		switch (view.getId()) {
			case R.id.imgBack:
                // Cancel finishes and clears the cached bitmap and all shared state, discarding
                // this session's strokes.
                PhotoEditManager.getInstance(this).ga_log("ACTION_CANCEL");
                EditPicHandDrawActivity.this.finish();
                overridePendingTransition(0, 0);
                PhotoEditManager.getInstance(this).clearBitmap();
                PhotoEditManager.getInstance(this).clearAll();

				break;

			case R.id.imgFinish: {
                PhotoEditManager.getInstance(this).ga_log("ACTION_FINISH");

                final String selectedFileName = capNewPicFilename(this.picPath);
                // Without an attacher the picture never finished loading, so nothing is flattened
                // or saved.
                final String savedFilePath = mAttacher != null ? this.saveBmToInternal(this.getEditPic(), selectedFileName) : null;

                // mActivity is this activity, so this is the same intent that was tagged above.
                final Intent intent2 = mActivity.getIntent();
                // Falls back to picPath when the save was skipped or returned null.
                if (savedFilePath != null) {
                    intent2.putExtra("savedFilePath".toUpperCase(), savedFilePath);
                } else {
                    intent2.putExtra("savedFilePath".toUpperCase(), this.picPath);
                }
                this.mActivity.setResult(Activity.RESULT_OK, intent2);
                EditPicHandDrawActivity.this.finish();
                overridePendingTransition(0, 0);

                PhotoEditManager.getInstance(this).clearBitmap();
                PhotoEditManager.getInstance(this).clearBitmap();
                PhotoEditManager.getInstance(this).clearAll();
			}
				break;
			case R.id.btnText:
                intent.putExtra("KEY_DIS", "KEY_TO_TEXT");
				setResult(3, intent);
                // Strokes already held by PhotoEditManager come first and this panel's strokes are
                // appended, so the next tool replays both in drawing order.
                ArrayList<DrawPanel.PaintAction> pictures = PhotoEditManager.getInstance(EditPicHandDrawActivity.this).getPictures();
                ArrayList<DrawPanel.Point> currentSegments = PhotoEditManager.getInstance(EditPicHandDrawActivity.this).getCurrentSegments();
                ArrayList<DrawPanel.PaintAction> mergedPictures = new ArrayList<DrawPanel.PaintAction>();
                ArrayList<DrawPanel.Point> mergedSegments = new ArrayList<DrawPanel.Point>();
                if (pictures != null && !pictures.isEmpty()) {
                    mergedPictures.addAll(pictures);
                }
                if (currentSegments != null && !currentSegments.isEmpty()) {
                    mergedSegments.addAll(currentSegments);
                }
                mergedPictures.addAll(drawPanel.getPictures());
                mergedSegments.addAll(drawPanel.getCurrentSegments());
                // Colour, width, merged lists, undo stack and paint are all stored so the next
                // tool continues with the same pen and history.
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setCurrentColor(drawPanel.getCurrentColor());
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setCurrentSegments(mergedSegments);
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setCurrentStrokeWidth(drawPanel.getCurrentStrokeWidth());
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setPictures(mergedPictures);
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setPicturesStack(drawPanel.getPicturesStack());
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setPaint(drawPanel.getPaint());
                EditPicHandDrawActivity.this.finish();
                overridePendingTransition(0, 0);
				break;
			case R.id.btnCropRotate: {
                intent.putExtra("KEY_DIS", "KEY_TO_CROP_ROTATE");
				setResult(3, intent);

                // Same merge as the text branch, so the crop tool also gets the full stroke
                // history.
                ArrayList<DrawPanel.PaintAction> penPictures = PhotoEditManager.getInstance(EditPicHandDrawActivity.this).getPictures();
                ArrayList<DrawPanel.Point> penCurrentSegments = PhotoEditManager.getInstance(EditPicHandDrawActivity.this).getCurrentSegments();
                ArrayList<DrawPanel.PaintAction> penMergedPictures = new ArrayList<DrawPanel.PaintAction>();
                ArrayList<DrawPanel.Point> penMergedSegments = new ArrayList<DrawPanel.Point>();
                if (penPictures != null && !penPictures.isEmpty()) {
                    penMergedPictures.addAll(penPictures);
                }
                if (penCurrentSegments != null && !penCurrentSegments.isEmpty()) {
                    penMergedSegments.addAll(penCurrentSegments);
                }
                penMergedPictures.addAll(drawPanel.getPictures());
                penMergedSegments.addAll(drawPanel.getCurrentSegments());
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setCurrentColor(drawPanel.getCurrentColor());
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setCurrentSegments(penMergedSegments);
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setCurrentStrokeWidth(drawPanel.getCurrentStrokeWidth());
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setPictures(penMergedPictures);
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setPicturesStack(drawPanel.getPicturesStack());
                PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setPaint(drawPanel.getPaint());
                // Marked edited only when the picture had been rotated at least once. count stays
                // -1 when loading found no crop position.
                if (count > 0) {
                    PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setIsEidted(true);
                } else {
                    PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setIsEidted(false);
                }
                EditPicHandDrawActivity.this.finish();
                overridePendingTransition(0, 0);
            }
				break;
			case R.id.btnDownload:
                // Flattening needs the attacher's display rect, so download does nothing until
                // loading is done.
                if (mAttacher != null) {
                    PhotoEditManager.getInstance(EditPicHandDrawActivity.this).downloadPhoto(EditPicHandDrawActivity.this, getEditPic());
                }
				break;
			default:
				break;
		}
	}

    /**
     * Flattens picture and layer by passing the bitmap in imgPic, the draw layer and the picture's
     * on-screen rect from the attacher to combinePicWithDrawview. It needs mAttacher to be set and
     * imgPic to hold a BitmapDrawable, as setImageBitmap produces.
     */
    public final Bitmap getEditPic() {
        RectF rec = new RectF();
        PhotoEditManager.SelectedPos selectedPos = PhotoEditManager.getInstance(this).getmSelectedPos();
        rec.set(mAttacher.getDisplayRect().left, mAttacher.getDisplayRect().top, mAttacher.getDisplayRect().right, mAttacher.getDisplayRect().bottom);

        if (selectedPos == null) {
            selectedPos = new PhotoEditManager.SelectedPos(0, 0, imgPic.getWidth(), imgPic.getHeight());
        }
        Bitmap image = ((BitmapDrawable) imgPic.getDrawable()).getBitmap();
        return PhotoEditManager.getInstance(this).combinePicWithDrawview(image, lvDrawLayer, rec, 0, 0, imgPic.getWidth(), imgPic.getHeight());
    }

    /**
     * Writes the bitmap as a quality-90 JPEG into a file named picPath inside the private
     * directory from getDir. It returns a Uri parsed from the plain file path, which carries no
     * scheme, and prints any failure and returns null.
     */
    public Uri getImageUri(Bitmap bitmap) {
        try {
            File image = new File(this.getDir("", android.content.Context.MODE_PRIVATE), this.picPath);
            FileOutputStream out = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.parse(image.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows an in-memory bitmap scaled to the screen width with its aspect ratio kept. Example: a
     * 2000 x 1500 bitmap on a 1000 px screen gives ratio 0.5 and scaledH 750; since 750 <= 1000,
     * the width becomes the device screen width.
     */
    public void setDrawImageBitmap(Bitmap bitmap) {
        try {
            if (null == options) {
                this.options = new BitmapFactory.Options();
            }

            // decode bounds only, for setting inSampleSize
            options.inJustDecodeBounds = true;
            // Re-encoding and then decoding bounds only is how the size reaches options.outWidth
            // and outHeight; the values equal the bitmap's own dimensions.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            BitmapFactory.decodeStream(new ByteArrayInputStream(bitmapdata), null, options);
        } catch (Exception e) {
            TUtil.printException(e);
        } catch (Error e) {
            TUtil.printError(e);
        }
        for (int trial = 0; trial < 3; trial++) {
            try {
                if (this.options != null && this.options.outWidth > 0 && this.options.outHeight > 0) {
                    double ratio = TUtil.getMeasuredScreenWidth(this) / Double.valueOf(options.outWidth);
                    int scaledH = (int) (ratio * Double.valueOf(this.options.outHeight));
                    // getMeasuredScreenWidth returns an integer type, so both divisions are
                    // integer divisions truncated before Math.round: 2000 / 1000 and 1500 / 750
                    // each give 2, so inSampleSize is 2.
                    float scaleX = (float) (options.outWidth / TUtil.getMeasuredScreenWidth(this));
                    float scaleY = (float) (options.outHeight / scaledH);
                    float scale = Math.max(scaleX, scaleY);
                    if (scale > 1) {
                        options.inSampleSize = Math.round(scale);
                    } else {
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;
                    int scaledW = TUtil.getMeasuredScreenWidth(this);
                    // The width switches from the measured width to DeviceUtil's screen width only
                    // when the scaled picture is no taller than it is wide.
                    if (scaledH <= scaledW) {
                        scaledW = DeviceUtil.getScreenWidthPx(this);
                    }
                    this.bpx = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, false);
                    // The minimum height keeps the view tall enough for the scaled picture.
                    this.imgPic.setMinimumHeight(scaledH);
                }
            } catch (Exception e) {
                // keep the previous bitmap
            }
            this.imgPic.setImageBitmap(this.bpx);
        }
    }

    public void setDrawImageServerUri(Uri uri) {
    }

	public void setDrawImageUri(Uri uri) {
        this.setDrawImageUri(uri, true);
	}

	/**
	 * Sizes uri's picture and shows it in imgPic. The bitmap comes from PhotoEditManager's cache
	 * when present and from the content resolver otherwise. The target box starts from the uri's
	 * bounds fitted to the screen width and is then bent to the bitmap's orientation. A pending
	 * draw size overrides it, and the cached bitmap's size overrides that. Up to three attempts
	 * run, and the first one that completes returns.
	 */
	public void setDrawImageUri(Uri uri,
                                boolean showDialogOnError) {
        // server images are not drawn here
        if (uri != null && TUtil.Null2Str(uri.getScheme()).toUpperCase().startsWith(IConstant.SELLCARSERVERIMAGEPREFIX)) {
            return;
        }
        Bitmap bm = PhotoEditManager.getInstance(this).getBm();
        if (bm == null) {
            try {
                // options may still be null here, in which case defaults are used. Otherwise the
                // inSampleSize left by an earlier sizing applies to this decode.
                bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                bm = null;
            }

        }

        try {
            if (null == options) {
                options = new BitmapFactory.Options();
            }
            // decode bounds only, for setting inSampleSize
            options.inJustDecodeBounds = true;
            // A fresh stream is opened because the first one was consumed. This bounds-only pass
            // fills outWidth and outHeight.
            BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
        } catch (Exception e) {
            TUtil.printException(e);
        } catch (Error e) {
            TUtil.printError(e);
        }

        for (int trial = 0; trial < 3; trial++) {
            try {
                // Without usable bounds, the picture is stretched to the full measured screen size
                // and its aspect ratio is ignored.
                if (null == this.options || !(this.options.outWidth > 0) || !(this.options.outHeight > 0)) {
                    bpx = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(getContentResolver().openInputStream(uri)), TUtil.getMeasuredScreenWidth(this), TUtil.getMeasuredScreenHeight(this), false);
                    imgPic.setMinimumHeight(TUtil.getMeasuredScreenHeight(this));
                } else {
                        double ratio = TUtil.getMeasuredScreenWidth(this) / Double.valueOf(options.outWidth);

                        int scaledW = (int) 	TUtil.getMeasuredScreenWidth(this);
                        int scaledH = (int) (ratio * Double.valueOf(options.outHeight));

                        // Integer divisions, as in setDrawImageBitmap. For example, 4000 / 1080
                        // gives 3.
                        float scaleX = (float) (options.outWidth / TUtil.getMeasuredScreenWidth(this));
                        float scaleY = (float) (options.outHeight / scaledH);
                        float scale = Math.max(scaleX, scaleY);
                        if (scale > 1) {
                            options.inSampleSize = Math.round(scale);
                        } else {
                            options.inSampleSize = 1;
                        }
                        options.inJustDecodeBounds = false;

                        if (scaledH <= scaledW) {
                            scaledW = DeviceUtil.getScreenWidthPx(this);
                        }
                        // Swaps the box when the bitmap's orientation differs from the box
                        // computed from the uri's bounds. Example: bounds of 4000 x 3000 on a 1080
                        // px screen give about 1080 x 810, and a portrait bitmap turns that into
                        // 810 x 1080.
                        if ((bm.getHeight() > bm.getWidth() && scaledW > scaledH) || (bm.getWidth() > bm.getHeight() && scaledH > scaledW)) {
                            int tempH = scaledH;
                            scaledH = scaledW;
                            scaledW = tempH;
                        } else if (bm.getHeight() == bm.getWidth()) {
                            if (scaledH > scaledW) {
                                scaledW = scaledH;
                            } else {
                                scaledH = scaledW;
                            }
                        } else {
                            // Otherwise the height is raised to at least the bitmap's width.
                            // Example: a 3000 x 4000 bitmap with box 1080 x 1440 ends at 1080 x
                            // 3000.
                            int maxSize = bm.getWidth();
                            if (scaledH < maxSize) {
                                scaledH = maxSize;
                            }
                        }

                        float width = PhotoEditManager.getInstance(this).getPicWidthForDraw();
                        float height = PhotoEditManager.getInstance(this).getPicHeightForDraw();

                        // A pending draw size from PhotoEditManager replaces the box and is
                        // consumed: resetting it to 0 limits it to one load.
                        if(width > 0 && height > 0){
                            scaledW = (int)width;
                            scaledH = (int)height;
                            PhotoEditManager.getInstance(this).setPicWidthForDraw(0);
                            PhotoEditManager.getInstance(this).setPicHeightForDraw(0);
                        }

                        Bitmap compressBm1 = PhotoEditManager.getInstance(this).getBm();

                        // Applied last, so a cached bitmap is shown at its own size whatever was
                        // computed above.
                        if (compressBm1 != null) {
                            scaledW = compressBm1.getWidth();
                            scaledH = compressBm1.getHeight();
                        }

                        bpx = Bitmap.createScaledBitmap(bm, scaledW, scaledH, false);
                        imgPic.setMinimumHeight(scaledH);
                }
                imgPic.setImageBitmap(bpx);
                // Success leaves the method, so only a thrown exception or error reaches the retry
                // handling below.
                return;
            } catch (Exception e) {
                TUtil.printException(e);
            } catch (Error e) {
                TUtil.printError(e);
            }

            // After the third failed attempt, and only when requested, a dialog is built whose OK
            // button dismisses it and finishes the activity.
            if (showDialogOnError && (trial >= 2)) {
                new AlertDialog.Builder(this)
                        .setMessage("[Debug] " + "noBitmapToDrawOn")
                        .setPositiveButton(getResources().getString(R.string.xd_general_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                try {
                                    EditPicHandDrawActivity.this.finish();
                                } catch (Exception e) {
                                    TUtil.printException(e);
                                }

                            }
                        }
                        );
            }
        }
	}

	/**
	 * Runs the picture load, then measures the canvas and places the drawing layers over the shown
	 * picture.
	 */
	public class SetupPicFirst extends AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {

			// setDrawImageUri touches views, so it is posted to the UI thread. It is queued before
			// this method returns and therefore ahead of onPostExecute.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setDrawImageUri(imageUri);

				}
			});

			// Always reports success; failures are handled inside setDrawImageUri.
			return true;
		}

		@Override
		public void onPostExecute(final Boolean success) {
            // Posted once more so the measurements below are read in a later UI message, after the
            // bitmap has been set.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    lvDrawLayer = (RelativeLayout) findViewById(R.id.rlDrawLayer);

                    PhotoEditManager.SelectedPos selectedPos = PhotoEditManager.getInstance(EditPicHandDrawActivity.this).getmSelectedPos();

                    // The attacher only supplies the displayed picture rect, because fling,
                    // over-shrink, double tap and zoom are all turned off.
                    mAttacher = new PhotoViewAttacher(imgPic);
                    mAttacher.setFlingable(false);
                    mAttacher.setCanOverShrink(false);
                    mAttacher.enableDoubleTap(false);
                    mAttacher.setZoomable(false);
                    float imgOriginWidth = mAttacher.getDisplayRect().width();
                    float imgOriginHeight = mAttacher.getDisplayRect().height();
                    RelativeLayout cavans = (RelativeLayout) findViewById(R.id.canvas);
                    // The picture is centred in the canvas. Example: a 1080 x 1600 canvas showing
                    // a 1080 x 810 picture gives left 0, right 1080, top 395 and bottom 1205.
                    picLeft = (cavans.getWidth() - imgOriginWidth) / 2;
                    picRight = cavans.getWidth() - picLeft;
                    picTop = (cavans.getHeight() - imgOriginHeight) / 2;
                    picBottom = cavans.getHeight() - picTop;

                    // With the pivot at the top-left corner, the scale and rotation applied later
                    // act about the layer's origin, which is what the translations assume.
                    drawPanel.setPivotX(0);
                    drawPanel.setPivotY(0);


                    RectF rect = new RectF(picLeft, picTop, picRight, picBottom);

                    // Stores the picture's on-screen rect in PhotoEditManager for the other edit
                    // steps.
                    PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setEditToolImgRect(rect);

                    // Clears the layer before the surrounding views, the DrawView and the
                    // DrawPanel are added again.
                    lvDrawLayer.removeAllViews();
                    final int height = cavans.getHeight();
                    // Posted again so the surrounding views are added after this runnable
                    // finishes; the canvas height is captured now for that call.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            PhotoEditManager.getInstance(EditPicHandDrawActivity.this).addViewsAroundPic(EditPicHandDrawActivity.this, rect, height, lvDrawLayer, R.color.transparent_white);
                        }
                    });

                    // Placing the layers needs a crop position from an earlier step. Without one,
                    // only the DrawPanel is added, unscaled and untranslated.
                    if (selectedPos != null) {
                        // Example: a 1080 px wide display of a crop 540 px wide gives ratioWidth
                        // 2, so one crop pixel covers two screen pixels.
                        ratioWidth = imgOriginWidth / selectedPos.width;
                        ratioHeight = imgOriginHeight / selectedPos.height;

                        count = PhotoEditManager.getInstance(EditPicHandDrawActivity.this).getRotateCount();
                        RectF cropedImgRect = PhotoEditManager.getInstance(EditPicHandDrawActivity.this).getOriginImgRect();
                        float scaleX = PhotoEditManager.getInstance(EditPicHandDrawActivity.this).getRotatedScaleX();
                        float scaleY = PhotoEditManager.getInstance(EditPicHandDrawActivity.this).getRotatedScaleY();

                        // This pass records in PhotoEditManager the layer scale for whole turns,
                        // or the layer size when the picture is not rotated.
                        if (count > 0) {
                            // count is positive here, so count % 4 is the quarter turns left after
                            // whole turns; 5 rotations act like 1.
                            switch (Math.abs(count % 4)) {
                                case 0:

                                    float offsetScreenX = selectedPos.left + cropedImgRect.left;
                                    float drawX = offsetScreenX * ratioWidth;

                                    float offsetScreenY = selectedPos.top + cropedImgRect.top;
                                    float drawY = offsetScreenY * ratioHeight;
                                    transX += picLeft - drawX;
                                    transY += picTop - drawY;
                                    PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setLayerScaleX(ratioWidth);
                                    PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setLayerScaleY(ratioHeight);
                                    break;
                                case 1:
                                    ratioWidth = imgOriginWidth / selectedPos.width;
                                    ratioHeight = imgOriginHeight / selectedPos.height;
                                    float fixedY = (cavans.getHeight() * scaleX - cropedImgRect.width()) / 2;
                                    float x1 = cropedImgRect.width() - (selectedPos.width + selectedPos.left) + fixedY;
                                    float fixedX = (cavans.getWidth() * scaleY - cropedImgRect.height()) / 2;
                                    float y1 = selectedPos.top + fixedX;
                                    drawX = x1 * ratioWidth;
                                    drawY = y1 * ratioHeight;
                                    transX = picRight + drawX;
                                    transY = picTop - drawY;
                                    break;
                                case 2:

                                    float offsetScreenX2 = cropedImgRect.left;

                                    float fixedY2 = (cavans.getWidth() - cropedImgRect.width()) / 2;
                                    float x3 = cropedImgRect.width() - (selectedPos.width + selectedPos.left) + fixedY2;
                                    float fixedX2 = (cavans.getHeight() - cropedImgRect.height()) / 2;
                                    float y3 = cavans.getHeight() - selectedPos.height - (selectedPos.top + fixedX2);
                                    drawX = x3 * ratioWidth;
                                    drawY = y3 * ratioHeight;
                                    transX = picRight + drawX;
                                    transY = picBottom + drawY;


                                    break;
                                case 3:
                                    ratioWidth = imgOriginWidth / selectedPos.width;
                                    ratioHeight = imgOriginHeight / selectedPos.height;
                                    float fixedY4 = (cavans.getHeight() * scaleX - cropedImgRect.width()) / 2;
                                    float x4 = scaleX * cavans.getHeight() - selectedPos.width - (selectedPos.left + fixedY4);
                                    float fixedX4 = (cavans.getWidth() * scaleY - cropedImgRect.height()) / 2;
                                    float y4 = selectedPos.top + fixedX4;
                                    drawX = x4 * ratioWidth;
                                    drawY = y4 * ratioHeight;
                                    transX = picRight + -(scaleX * cavans.getHeight()) * ratioWidth + drawX;
                                    transY = scaleY * cavans.getWidth() * ratioHeight + picTop - drawY;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // The layer size is the canvas scaled by the crop ratios; a 1080 x
                            // 1600 canvas at ratio 2 gives 2160 x 3200.
                            PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setDrawLayerWidth(cavans.getWidth() * ratioWidth);
                            PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setDrawLayerHeight(cavans.getHeight() * ratioHeight);
                            float offsetScreenX = selectedPos.left + cropedImgRect.left;
                            float drawX = offsetScreenX * ratioWidth;

                            float offsetScreenY = selectedPos.top + cropedImgRect.top;
                            float drawY = offsetScreenY * ratioHeight;
                            transX = picLeft - drawX;
                            transY = picTop - drawY;

                        }

                        // The zoom scales stored here are the ratios as they stand after the
                        // switch above.
                        PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setScaleX_for_zoom(ratioWidth);
                        PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setScaleY_for_zoom(ratioHeight);
                        ratioWidth = imgOriginWidth / selectedPos.width;
                        ratioHeight = imgOriginHeight / selectedPos.height;
                        transX = 0;
                        transY = 0;
                        // A new DrawView is made each time placement runs, and the removals ensure
                        // neither layer is added twice.
                        mDrawView = new DrawView(EditPicHandDrawActivity.this, true);
                        lvDrawLayer.removeView(mDrawView);
                        lvDrawLayer.removeView(drawPanel);
                        mDrawView.setPivotX(0);
                        mDrawView.setPivotY(0);
                        // Each quarter turn rotates both layers clockwise about their top-left
                        // pivot, which swings them out of place. The translation then moves the
                        // rotated corner back onto the picture's edge and adds the crop offset.
                        if (count > 0) {
                            // rotate and scale the drawing layers to follow the rotated picture
                            switch (Math.abs(count % 4)) {
                                // Whole turns need no rotation, so scaling plus the crop offset
                                // aligns the layers, just as in the unrotated case.
                                case 0:

                                    float offsetScreenX = selectedPos.left + cropedImgRect.left;
                                    float drawX = offsetScreenX * ratioWidth;

                                    float offsetScreenY = selectedPos.top + cropedImgRect.top;
                                    float drawY = offsetScreenY * ratioHeight;
                                    transX += picLeft - drawX;
                                    transY += picTop - drawY;

                                    mDrawView.setScaleX(ratioWidth);
                                    mDrawView.setScaleY(ratioHeight);
                                    drawPanel.setScaleX(ratioWidth);
                                    drawPanel.setScaleY(ratioHeight);
                                    PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setLayerScaleX(ratioWidth);
                                    PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setLayerScaleY(ratioHeight);
                                    break;
                                case 1:
                                    // A 90-degree turn about the top-left leaves the layer to the
                                    // left of its origin, so transX starts at picRight to bring
                                    // its right edge onto the picture's right edge.
                                    mDrawView.setRotation(90);
                                    drawPanel.setRotation(90);


                                    ratioWidth = imgOriginWidth / selectedPos.width;
                                    ratioHeight = imgOriginHeight / selectedPos.height;
                                    // After a quarter turn the layer's own x axis runs down the
                                    // screen. So x is scaled by the height ratio and y by the
                                    // width ratio, each times the rotated scale from
                                    // PhotoEditManager.
                                    mDrawView.setScaleX(ratioHeight * scaleX);
                                    mDrawView.setScaleY(ratioWidth * scaleY);
                                    drawPanel.setScaleX(ratioHeight * scaleX);
                                    drawPanel.setScaleY(ratioWidth * scaleY);
                                    float fixedY = (cavans.getHeight() * scaleX - cropedImgRect.width()) / 2;
                                    float x1 = cropedImgRect.width() - (selectedPos.width + selectedPos.left) + fixedY;
                                    float fixedX = (cavans.getWidth() * scaleY - cropedImgRect.height()) / 2;
                                    float y1 = selectedPos.top + fixedX;
                                    drawX = x1 * ratioWidth;
                                    drawY = y1 * ratioHeight;
                                    transX = picRight + drawX;
                                    transY = picTop - drawY;
                                    break;
                                case 2:
                                    // Half a turn leaves the layer above and to the left of its
                                    // origin, so the translation starts from the picture's
                                    // bottom-right corner.
                                    mDrawView.setRotation(180);
                                    drawPanel.setRotation(180);

                                    mDrawView.setScaleX(ratioWidth);
                                    mDrawView.setScaleY(ratioHeight);
                                    drawPanel.setScaleX(ratioWidth);
                                    drawPanel.setScaleY(ratioHeight);
                                    float offsetScreenX2 = cropedImgRect.left;
                                    float fixedY2 = (cavans.getWidth() - cropedImgRect.width()) / 2;
                                    float x3 = cropedImgRect.width() - (selectedPos.width + selectedPos.left) + fixedY2;
                                    float fixedX2 = (cavans.getHeight() - cropedImgRect.height()) / 2;
                                    float y3 = cavans.getHeight() - selectedPos.height - (selectedPos.top + fixedX2);
                                    drawX = x3 * ratioWidth;
                                    drawY = y3 * ratioHeight;
                                    transX = picRight + drawX;
                                    transY = picBottom + drawY;


                                    break;
                                case 3:
                                    // Three quarter turns leave the layer above its origin. transY
                                    // adds the layer's scaled extent to bring it back down to
                                    // picTop, and transX subtracts its scaled extent from
                                    // picRight.
                                    mDrawView.setRotation(270);
                                    drawPanel.setRotation(270);

                                    ratioWidth = imgOriginWidth / selectedPos.width;
                                    ratioHeight = imgOriginHeight / selectedPos.height;
                                    mDrawView.setScaleX(ratioHeight * scaleX);
                                    mDrawView.setScaleY(ratioWidth * scaleY);
                                    drawPanel.setScaleX(ratioHeight * scaleX);
                                    drawPanel.setScaleY(ratioWidth * scaleY);
                                    float fixedY4 = (cavans.getHeight() * scaleX - cropedImgRect.width()) / 2;
                                    float x4 = scaleX * cavans.getHeight() - selectedPos.width - (selectedPos.left + fixedY4);
                                    float fixedX4 = (cavans.getWidth() * scaleY - cropedImgRect.height()) / 2;
                                    float y4 = selectedPos.top + fixedX4;
                                    drawX = x4 * ratioWidth;
                                    drawY = y4 * ratioHeight;
                                    transX = picRight + -(scaleX * cavans.getHeight()) * ratioWidth + drawX;
                                    transY = scaleY * cavans.getWidth() * ratioHeight + picTop - drawY;
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            // Not rotated: the layers shift left and up by the crop's offset at
                            // screen scale. Example: crop left 100 inside an image rect at left 20
                            // with ratio 2 gives drawX 240, so with picLeft 0 the layers move 240
                            // px left.
                            PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setDrawLayerWidth(cavans.getWidth() * ratioWidth);
                            PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setDrawLayerHeight(cavans.getHeight() * ratioHeight);
                            float offsetScreenX = selectedPos.left + cropedImgRect.left;
                            float drawX = offsetScreenX * ratioWidth;

                            float offsetScreenY = selectedPos.top + cropedImgRect.top;
                            float drawY = offsetScreenY * ratioHeight;
                            transX = picLeft - drawX;
                            transY = picTop - drawY;
                            mDrawView.setScaleX(ratioWidth);
                            mDrawView.setScaleY(ratioHeight);
                            drawPanel.setScaleX(ratioWidth);
                            drawPanel.setScaleY(ratioHeight);

                        }

                        // Both layers get the same translation so strokes on the panel and on the
                        // DrawView stay registered with each other.
                        mDrawView.setTranslationX(transX );
                        mDrawView.setTranslationY(transY);
                        drawPanel.setTranslationX(transX );
                        drawPanel.setTranslationY(transY);

                        // The canvas size and translation are stored for other edit steps that
                        // need the same mapping.
                        PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setDrawCanvasWidth(cavans.getWidth());
                        PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setDrawCanvasHeight(cavans.getHeight());
                        PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setPicTransX(transX);
                        PhotoEditManager.getInstance(EditPicHandDrawActivity.this).setPicTransY(transY);
                        lvDrawLayer.addView(mDrawView);

                    }
                    // keep the draw panel on top of the layer
                    lvDrawLayer.removeView(drawPanel);
                    lvDrawLayer.addView(drawPanel);
                }
            });
		}
	}
}
