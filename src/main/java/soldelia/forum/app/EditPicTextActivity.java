/*
 * Lets the user place, recolour, edit and delete text overlays on a photo, then exports the photo
 * with its drawing and text layers merged into one bitmap. onCreate reads the picture path and URI
 * from the intent, builds the tool panel (colour seek bar, add, edit and delete buttons, font
 * list) and posts SetupPicFirst. SetupPicFirst loads the bitmap into imgPhoto and then runs
 * PrepareExitSplashAdRunnable, which attaches PhotoViewAttacher, aligns the drawing layer with any
 * stored selection and restores saved text views from PhotoEditManager. Text views live in
 * decoTextArr and are mirrored into textViewContainer; the static curDecoIdx holds the tag of the
 * selected view, or -1 for none. New or changed text comes back through onActivityResult, and
 * onToolClick hands the list to PhotoEditManager before returning a result.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soldelia.forum.ui.DecoTextView;
import soldelia.forum.ui.DrawView;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EditPicTextActivity extends EditPicToolBaseActivity {
    
    /**
     * Set to this in onCreate; used inside listeners to build DecoTextViews and intents.
     */
    public          Context      mContext;

    public          ImageView    imgPhoto;
    /**
     * Scaled bitmap shown in imgPhoto; replaced by each successful pass of setDrawImageUri or
     * setDrawImageBitmap.
     */
    public          Bitmap       bpx                     = null;
    /**
     * Starts as the value passed in the intent; on finish it is replaced by the saved file path,
     * or by picPath when there is no text.
     */
    public          String       outputPath;
    public          String       picPath;

    /**
     * Null until PrepareExitSplashAdRunnable runs. getEditPic reads its display rect, so exporting
     * needs it.
     */
    public          PhotoViewAttacher mAttacher;


    /**
     * After renderDecoTextViews it holds exactly the views in decoTextArr, in list order. In the
     * rotated cases it is turned together with the draw view.
     */
    public          ViewGroup    textViewContainer;

    /**
     * Looked up in PrepareExitSplashAdRunnable, then cleared and refilled with the views around
     * the picture and, when a selection is stored, the DrawView.
     */
    public          RelativeLayout lvDrawLayer;
    public static final String KEY_TEXTLIST             = "KEY_TEXTLIST";
    /**
     * Static, so one value is shared by every instance. It holds a view's tag, not its list index;
     * -1 means nothing is selected.
     */
    public static       int    curDecoIdx               = -1;
    /**
     * Window y of imgPhoto, measured in the first global layout pass and given to each new
     * DecoTextView. It stays 0 until that pass.
     */
    public        int    viewTopOffset            = 0;
    /**
     * Set when finishing with text. While it is true, or while any text exists, back asks before
     * leaving.
     */
    public        boolean isDirty                 = false;
    public        String  from                    = null;
    /**
     * Rotation count from PhotoEditManager. It stays -1 unless a stored selection exists.
     * Crop/rotate reports the image as edited only when it is above 0.
     */
    public        int     count                   = -1;

    /**
     * Latest photo matrix, copied in the matrix-change listener; curInvPhotoMatrix holds its
     * inverse.
     */
    Matrix          m                      = new Matrix();
    public Matrix   curInvPhotoMatrix      = new Matrix();

    public        DrawView mDrawView;
    /**
     * Model for the text overlays. Its order is the drawing order in textViewContainer.
     */
    public        ArrayList<DecoTextView> decoTextArr             = new ArrayList<>();
    /**
     * Sent as TXTSIZE to the input activity both when adding and when editing text.
     */
    public        float                    INIT_TEXT_DIP_SIZE     = 30f;

    public        ViewGroup wrapperSubTool;
    public        SeekBar   mSeekBar;

    /**
     * Shared by both image loaders. inSampleSize and the bounds from one call stay in it until the
     * next call overwrites them.
     */
    public BitmapFactory.Options   options;

    @Override
    public void onBackPressed() {
        // Any text on the photo, or an earlier save, routes back through the not-saved dialog
        // instead of leaving at once.
        if (decoTextArr.size() > 0 || isDirty) {
            dlgNotSaved(wrapperSubTool);
        }
        else {
            // Deselects before clearing PhotoEditManager, so no view is left enabled when the
            // screen closes.
            initCurIndex();
            PhotoEditManager.getInstance(this).clearBitmap();
            PhotoEditManager.getInstance(this).clearAll();
            quit(wrapperSubTool);
        }
    }



    /**
     * Drops the selection and disables every text view. Called before handing off to another tool
     * or leaving.
     */
    public final void initCurIndex(){
        curDecoIdx = -1;
        updateALLDecoText();
    }

    public ImageView imgEditText;
    public ImageView imgDelText;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 is a new text from EditPicTextInputActivity, started by btnAddText. Keys are
        // upper-cased, as on the sending side, e.g. "TXTSTR".
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                Bundle bundle     = data.getExtras();
                if(bundle != null) {
                    String strText = TUtil.Null2Str(bundle.getString("txtStr".toUpperCase()));
                    if (strText != null && strText.length() > 0) {
                        int textColor           = bundle.getInt("txtColor".toUpperCase());
                        int viewWidth           = bundle.getInt("viewWidth".toUpperCase());
                        int viewHeight          = bundle.getInt("viewHeight".toUpperCase());
                        // Defaults to 0 when the input activity sends no size.
                        float txtSize           = bundle.getFloat("txtSize".toUpperCase(), 0f);

                        // The width and height sent back by the input activity size the new view.
                        DecoTextView decoText = new DecoTextView(mContext, strText, textColor, txtSize, viewWidth, viewHeight);
                        decoText.setViewTopOffset(viewTopOffset);
                        decoText.setOnDecoTextViewListener(new DecoTextView.OnDecoTextViewListener() {
                            @Override
                            public void onClick(View view) {
                                // The string tag is parsed back to an int, so tapping a view
                                // selects it.
                                curDecoIdx = Integer.parseInt(((DecoTextView) view).getTagStr());
                                updateALLDecoText();
                            }
                        });
                        // Each new view gets one more than the highest tag in use, so tags stay unique.
                        int nextTag = 0;
                        for (DecoTextView d : decoTextArr) {
                            if (d.getTag() != null) {
                                // Example: tags 0 and 3 give nextTag 4; an empty list gives 0.
                                // Views with a null tag are skipped, and the cast expects each tag
                                // to be an Integer.
                                nextTag = Math.max(nextTag, (int) d.getTag() + 1);
                            }
                        }
                        // Added before rendering so the rebuilt container includes it.
                        decoTextArr.add(decoText);
                        // Rendering comes before tagging, but the tag is still set before the new
                        // view is selected.
                        renderDecoTextViews();
                        // The view gets both an Integer tag and a string tag with the same number.
                        // Lookups compare the Integer; the click listener parses the string.
                        curDecoIdx = nextTag;
                        decoText.setTag(curDecoIdx);
                        decoText.setTagStr(String.valueOf(curDecoIdx));
                        updateALLDecoText();
                    }
                }
            }
        }
        // Request 6 carries edited text for the view whose tag equals curDecoIdx. It is started by
        // imgEditText, which only launches while a view is selected.
        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                Bundle bundle     = data.getExtras();
                if(bundle != null) {
                    String strText = TUtil.Null2Str(bundle.getString("txtStr".toUpperCase()));
                    if (strText != null && strText.length() > 0) {
                        int textColor           = bundle.getInt("txtColor".toUpperCase());
                        int viewWidth           = bundle.getInt("viewWidth".toUpperCase());
                        int viewHeight          = bundle.getInt("viewHeight".toUpperCase());
                        float txtSize           = bundle.getFloat("txtSize".toUpperCase(), 0f);

                        PhotoEditManager.getInstance(this).setIsAddedText(true);
                        DecoTextView temp = null;
                        // Linear search by tag; if two views shared a tag, the last one would win.
                        for (int i = 0; i < decoTextArr.size(); i++) {
                            if ((int)decoTextArr.get(i).getTag() == curDecoIdx) {
                                temp = decoTextArr.get(i);
                            }
                        }
                        // Changes text, colour and size in place; the view keeps its tag and its
                        // place in the list.
                        temp.updateContent(strText, textColor, viewWidth, viewHeight);
                    }
                }
            }
        }
    }



    public Uri imageUri;

    /**
     * doInBackground only queues setDrawImageUri on the main thread, so decoding runs there. That
     * runnable is queued before onPostExecute, so PrepareExitSplashAdRunnable is posted after the
     * bitmap is set, and the attacher sees the loaded image.
     */
    public class SetupPicFirst extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDrawImageUri(imageUri);
                }
            });
            return true;
        }

        @Override
        public void onPostExecute(final Boolean result) {
            new Handler().post(new PrepareExitSplashAdRunnable(EditPicTextActivity.this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pic_text);
        this.mContext = this;
        // Locked to portrait, so the window offsets and display rects measured later keep their
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Extra keys are upper-cased, e.g. "SRCPICPATH"; KEY_FROM is read as it stands.
            this.picPath = TUtil.Null2Str(bundle.getString("srcPicPath".toUpperCase()));
            this.outputPath = TUtil.Null2Str(bundle.getString("outputPath".toUpperCase()));
            this.from = bundle.getString("KEY_FROM");
            imageUri = getIntent().getParcelableExtra("bitmapToModify".toUpperCase());
        }
        ((ImageView) findViewById(R.id.imgText)).setImageDrawable(getResources().getDrawable(R.drawable.photoedit_an_text_orange));
        this.mImgback = (ImageView) findViewById(R.id.imgBack);
        this.mImgback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditPicTextActivity.this.onBackPressed();
            }
        });
        this.wrapperSubTool = (ViewGroup) findViewById(R.id.wrapperSubTool);
        // Cleared first so the panel holds only the text tool cell.
        wrapperSubTool.removeAllViews();
        // With a root given, inflate returns the root itself, so cell is wrapperSubTool and the
        // lookups below search its children.
        View cell = LayoutInflater.from(this).inflate(R.layout.cell_edit_tool_text, this.wrapperSubTool);
        this.mSeekBar = (SeekBar) cell.findViewById(R.id.sbPicker);
        // Thumb starts black, matching the initial mCurrentTxtColor.
        this.mSeekBar.setThumb(setThumbDrawable(this, getResources().getColor(R.color.black)));
        // The gradient runs from x=0 to (screen width - 20) / 2 and is clamped beyond that; on a
        // 1080 px screen it ends at x=530.
        Shader mShader = new LinearGradient(0.0f, 0.0f, (float) ((DeviceUtil.getScreenWidthPx(this) - 20) / 2), 0.0f, new int[]{-16777216, -16776961, -16711936, -16711681, -65536, -65281, -256, -1}, null, Shader.TileMode.CLAMP);
        // Eight radii of 10 round all four corners of the track.
        ShapeDrawable shaderDrawable = new ShapeDrawable(new RoundRectShape(new float[]{10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f}, new RectF(), null));
        shaderDrawable.getPaint().setShader(mShader);
        this.mSeekBar.setProgressDrawable(shaderDrawable);
        // A range of 0..1791 covers seven 256-step segments (7 × 256 = 1792 values).
        this.mSeekBar.setMax(1791);
        this.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress walks through seven 256-step segments of a colour ramp
                    int r;
                    int g;
                    int b;
                    if (progress < 256) {
                        r = 0;
                        g = 0;
                        b = progress;
                    } else if (progress < 512) {
                        r = 0;
                        g = progress % 256;
                        b = 256 - g;
                    } else if (progress < 768) {
                        r = 0;
                        g = 255;
                        b = progress % 256;
                    } else if (progress < 1024) {
                        // Example: progress 900 gives r=900 % 256 = 132, and g = b = 256 - 132 =
                        // 124.
                        r = progress % 256;
                        g = 256 - r;
                        b = 256 - r;
                    } else if (progress < 1280) {
                        r = 255;
                        g = 0;
                        b = progress % 256;
                    } else if (progress < 1536) {
                        r = 255;
                        g = progress % 256;
                        b = 256 - g;
                    } else if (progress >= 1792) {
                        r = 0;
                        b = 0;
                        g = 0;
                    } else {
                        r = 255;
                        g = 255;
                        b = progress % 256;
                    }
                    // Always fully opaque; only r, g and b follow the bar.
                    EditPicTextActivity.this.mCurrentTxtColor = Color.argb(255, r, g, b);
                    // The thumb is redrawn in the picked colour on every user move.
                    EditPicTextActivity.this.mSeekBar.setThumb(setThumbDrawable(EditPicTextActivity.this, EditPicTextActivity.this.mCurrentTxtColor));

                    // With a selection, the picked colour and the raw progress go straight to that
                    // view. Without one, only the colour for the next new text changes.
                    if (curDecoIdx >= 0) {
                        DecoTextView temp = null;
                        for (int i = 0; i < decoTextArr.size(); i++) {
                            if ((int)decoTextArr.get(i).getTag() == curDecoIdx) {
                                temp = decoTextArr.get(i);
                            }
                        }
                        if (temp != null) {
                            temp.updateContentText(temp.getTxtStr(), mCurrentTxtColor, progress);
                        }
                    }
                }
            }
        });

        // Opens the input screen with the default size and current colour; the answer comes back
        // as request 5.
        cell.findViewById(R.id.btnAddText).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent inp = new Intent();
                inp.setClass(mContext, EditPicTextInputActivity.class);
                inp.putExtra("txtSize".toUpperCase(), INIT_TEXT_DIP_SIZE);
                inp.putExtra("txtColor".toUpperCase(), mCurrentTxtColor);
                startActivityForResult(inp, 5);
            }
        });
        this.imgEditText = (ImageView)cell.findViewById(R.id.imgEditText);
        ((ImageView) cell.findViewById(R.id.imgEditText)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a selection the button does nothing.
                if (curDecoIdx == -1) {
                    return;
                }
                DecoTextView temp = null;
                for (int i = 0; i < decoTextArr.size(); i++) {
                    if ((int)decoTextArr.get(i).getTag() == curDecoIdx) {
                        temp = decoTextArr.get(i);
                    }
                }
                Intent inp = new Intent();
                inp.setClass(mContext, EditPicTextInputActivity.class);
                inp.putExtra("txtSize".toUpperCase(), INIT_TEXT_DIP_SIZE);
                // Prefills the input screen with the selected view's colour and text; the answer
                // comes back as request 6.
                inp.putExtra("txtColor".toUpperCase(), temp.getTxtColor());
                inp.putExtra("txtStr".toUpperCase(), temp.getTxtStr());
                startActivityForResult(inp, 6);
            }
        });
        this.imgDelText = (ImageView)cell.findViewById(R.id.imgDelText);
        ((ImageView) cell.findViewById(R.id.imgDelText)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (curDecoIdx == -1) {
                    return;
                }
                // Removes the view or views whose tag matches; the other tags stay as they are.
                for (int i = 0; i < decoTextArr.size(); i++) {
                    if ((int)decoTextArr.get(i).getTag() == curDecoIdx) {
                        decoTextArr.remove(i);
                    }
                }
                curDecoIdx = -1;
                // The container is rebuilt because it holds the view objects themselves; removing
                // one from the list alone would leave it on screen.
                renderDecoTextViews();
            }
        });

        this.textViewContainer = (ViewGroup) findViewById(R.id.textViewContainer);
        this.imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        // Posted so image loading starts after onCreate returns and the layout exists.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageUri != null) {
                    (new SetupPicFirst()).execute(new Void[0]);
                } else {
                    // Without a URI no bitmap is loaded and PrepareExitSplashAdRunnable never
                    // runs, so mAttacher stays null.
                    Toast.makeText(EditPicTextActivity.this, "setup empty canvas ", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The listener removes itself on its first call, so the offset is measured once.
        this.imgPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (imgPhoto.getViewTreeObserver().isAlive()) {
                    imgPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int[] locations = new int[2];
                imgPhoto.getLocationInWindow(locations);
                // Index 1 is the y coordinate in the window.
                EditPicTextActivity.this.viewTopOffset = locations[1];
            }
        });



        mBottomBarView        = (RelativeLayout) findViewById(R.id.bottomBarWrapper);
        mFontStyleView        =  findViewById(R.id.fontStyleView);
        mImgChangeFontStyle   = (ImageView) findViewById(R.id.imgChangeStyle);
        mImgChangeFontStyle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Slides the tool bar out and the font panel in; tvCancel below reverses this.
                mBottomBarView.startAnimation(AnimationUtils.loadAnimation(EditPicTextActivity.this, R.anim.slide_out_left_partial));
                mBottomBarView.setVisibility(View.GONE);
                mFontStyleView.setVisibility(View.VISIBLE);
                mFontStyleView.startAnimation(AnimationUtils.loadAnimation(EditPicTextActivity.this, R.anim.slide_in_right));
            }
        });


        tvBackToText = (TextView) mFontStyleView.findViewById(R.id.tvCancel);
        tvBackToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomBarView.startAnimation(AnimationUtils.loadAnimation(EditPicTextActivity.this, R.anim.slide_in_left_partial));
                mBottomBarView.setVisibility(View.VISIBLE);
                mFontStyleView.startAnimation(AnimationUtils.loadAnimation(EditPicTextActivity.this, R.anim.slide_out_right));
                mFontStyleView.setVisibility(View.GONE);

            }
        });

        tvFinishStyling = (TextView) mFontStyleView.findViewById(R.id.tvConfirm);
        tvFinishStyling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        TextView tvFont = new TextView(this);

        tvFont.setTypeface(Typeface.SANS_SERIF);
        tvFont.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        List<String> fontNames = Arrays.asList("Default", "Bold", "Monospace", "Serif", "Sans-Serif");

        // The order of this list must match the position cases in FontStyleAdapter.getView.
        ArrayList<String> fntName = new ArrayList<String>();
        fntName.add("Default");
        fntName.add("Bold");
        fntName.add("Monospace");
        fntName.add("Serif");
        fntName.add("Sans-Serif");

        mLvStyle = (ListView) mFontStyleView.findViewById(R.id.lvFontStyle);
        mFontStyleAdapter = new FontStyleAdapter(this, fntName);
        mLvStyle.setAdapter(mFontStyleAdapter);

        updateALLDecoText();
    }

    public ListView mLvStyle;
    public FontStyleAdapter mFontStyleAdapter;
    /**
     * Shows each font name in its own typeface, chosen by the row position.
     */
    public class FontStyleAdapter extends ArrayAdapter {

        public final ArrayList<String> itemsArrayList;

        public FontStyleAdapter(Context context, ArrayList<String> itemsArrayList) {
            super(context, R.layout.cell_fid_list_item, itemsArrayList);
            this.itemsArrayList = itemsArrayList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inf = LayoutInflater.from(EditPicTextActivity.this);
            // A new row is inflated on each call; convertView is not reused.
            View rowView = inf.inflate(R.layout.cell_fid_list_item, null);
            TextView tvTxt = (TextView)rowView.findViewById(R.id.fid_list_tv);
            tvTxt.setText(itemsArrayList.get(position));
            // Positions 0-4 match the five names; any other position keeps the layout's typeface.
            switch (position) {
                case 0:
                    tvTxt.setTypeface(Typeface.DEFAULT);
                    break;
                case 1:
                    tvTxt.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
                case 2:
                    tvTxt.setTypeface(Typeface.MONOSPACE);
                    break;
                case 3:
                    tvTxt.setTypeface(Typeface.SERIF);
                    break;
                case 4:
                    tvTxt.setTypeface(Typeface.SANS_SERIF);
                    break;

            }

            return rowView;
        }
    }

    /**
     * Loads the image at targetUri, scales it to the screen width and shows it in imgPhoto. It
     * tries up to three times, and a bitmap held by PhotoEditManager takes the place of the
     * decode.
     */
    @SuppressWarnings("deprecation")
    public void setDrawImageUri(Uri targetUri, boolean doOnUiThread) {
        int        MAX_TRY_TIMES = 3;
        Bitmap     bitmap        = null;

        if (targetUri != null) {
            // The scheme is upper-cased before it is compared. A URI whose scheme starts with
            // IConstant.SELLCARSERVERIMAGEPREFIX returns without drawing anything.
            String scheme = TUtil.Null2Str(targetUri.getScheme()).toUpperCase();
            if (scheme.startsWith(IConstant.SELLCARSERVERIMAGEPREFIX)) {
                return;
            }
        }

        // When the manager already holds a bitmap, the full decode below is skipped.
        bitmap =  PhotoEditManager.getInstance(this).getBm();

        try {
            //decode image size
            if (options == null) {
                options                 = new BitmapFactory.Options();
            }
            // A bounds-only decode fills outWidth and outHeight without loading pixels. If it
            // fails, the sizes stay unset and the loop takes the fallback branch.
            options.inJustDecodeBounds      = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(targetUri),null,options);

        }
        catch (Exception e) {
            TUtil.printException(e);
        }
        catch (Error e) {
            TUtil.printError(e);
        }

        // Up to three attempts. The first that reaches setImageBitmap returns.
        for (int retryCount=0; retryCount<MAX_TRY_TIMES; retryCount++) {
            try {
                if (options != null && options.outWidth > 0 && options.outHeight > 0) {
                    int drawnWidth  = TUtil.getMeasuredScreenWidth(this);
                    // Height that keeps the aspect ratio at the measured width: a 3000×4000 image
                    // on a 1080 px screen gives 1440.
                    int drawnHeight = (int)(drawnWidth / Double.valueOf(options.outWidth) * Double.valueOf(options.outHeight));
                    // Both divisions are between ints before the cast. For the same example,
                    // 3000/1080 = 2 and 4000/1440 = 2, so inSampleSize becomes 2.
                    float scale = Math.max(
                            (float)(options.outWidth / TUtil.getMeasuredScreenWidth(this)),
                            (float)(options.outHeight / drawnHeight));

                    if (scale > 1.0f) {
                        options.inSampleSize = Math.round(scale);
                    }
                    else {
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;
                    // The stream is opened again because the bounds decode consumed the first one.
                    if (bitmap == null) {
                        bitmap =  BitmapFactory.decodeStream(getContentResolver().openInputStream(targetUri),null,options);
                    }



                    int drawnWidthxxx  = TUtil.getMeasuredScreenWidth(this);
                    int drawnHeightxxx = drawnHeight;
                    // When the image is not taller than it is wide, the width comes from
                    // DeviceUtil's screen width instead of the measured one.
                    if (drawnHeight <= drawnWidthxxx) {
                        drawnWidthxxx = DeviceUtil.getScreenWidthPx(this);
                    }
                    // A bitmap kept by the manager fixes the output size
                    Bitmap cachedBitmap = PhotoEditManager.getInstance(this).getBm();
                    if (cachedBitmap != null) {
                        drawnWidthxxx = cachedBitmap.getWidth();
                        drawnHeightxxx = cachedBitmap.getHeight();
                    }
                    // A filter value of false scales with nearest-neighbour sampling.
                    bpx = Bitmap.createScaledBitmap(bitmap, drawnWidthxxx, drawnHeightxxx, false);
                    // The minimum height makes the view keep room for the whole scaled image.
                    imgPhoto.setMinimumHeight(drawnHeightxxx);
                }
                else {
                    // When the bounds are unknown, the image is stretched to the full measured
                    // screen size, whatever its aspect.
                    bpx = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(getContentResolver().openInputStream(targetUri)),
                            TUtil.getMeasuredScreenWidth(this), TUtil.getMeasuredScreenHeight(this), false);
                    imgPhoto.setMinimumHeight(TUtil.getMeasuredScreenHeight(this));
                }
                imgPhoto.setImageBitmap(bpx);
                return;
            }
            catch (Exception e) {
                TUtil.printException(e);
                if (retryCount >= MAX_TRY_TIMES-1) {
                    if (doOnUiThread) {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage("[Debug] noBitmapToDrawOn")
                                .setPositiveButton(getResources().getString(R.string.xd_general_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                try {
                                                    EditPicTextActivity.this.finish();
                                                } catch (Exception e) {
                                                    TUtil.printException(e);
                                                }
                                            }
                                        });
                    }
                }
            }
            catch (Error e) {
                TUtil.printError(e);
                if (retryCount >= MAX_TRY_TIMES-1) {
                    if (doOnUiThread) {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage("[Debug] noBitmapToDrawOn")
                                .setPositiveButton(getResources().getString(R.string.xd_general_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                try {
                                                    EditPicTextActivity.this.finish();
                                                } catch (Exception e) {
                                                    TUtil.printException(e);
                                                }
                                            }
                                        });
                        return;
                    }
                }
            }

        }

    }

    /**
     * Opaque black at start. The seek bar changes it, and the add button sends it as the colour
     * for new text.
     */
    public int mCurrentTxtColor = Color.argb(255,0,0,0);

    public void onToolClick(View v) {
        // The launching intent is reused as the result intent, tagged as coming from the text
        // tool.
        Intent intent = getIntent();
        intent.putExtra("KEY_FROM", "KEY_TO_TEXT");
        ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        // Stored before any branch, so the next tool gets the current text views.
        PhotoEditManager.getInstance(this).setDecoList(decoTextArr);
        switch (v.getId()) {
            // Hands off to the drawing tool with result code 3, passing the container and the list
            // through PhotoEditManager.
            case R.id.btnDraw:
                initCurIndex();
                intent.putExtra("KEY_DIS", "KEY_TO_DRAW");
                setResult(3, intent);
                PhotoEditManager.getInstance(this).setRlTextView(textViewContainer);
                PhotoEditManager.getInstance(this).setDecoList(decoTextArr);
                quit(wrapperSubTool);
                return;
            case R.id.btnCropRotate:
                initCurIndex();
                intent.putExtra("KEY_DIS", "KEY_TO_CROP_ROTATE");
                PhotoEditManager.getInstance(this).setDecoList(decoTextArr);

                float[] matrixValues = new float[9];

                if (this.decoTextArr.isEmpty() || this.decoTextArr == null) {
                }
                else {
                    Matrix textMatrix = this.decoTextArr.get(0).getTransform();
                    textMatrix.getValues(matrixValues);
                    float transX = matrixValues[2];
                    float transY = matrixValues[5];
                    float wid = this.decoTextArr.get(0).getWidth();
                    float scaleX = matrixValues[0];
                    float hei = this.decoTextArr.get(0).getHeight();
                    float scaleY = matrixValues[4];
                }

                // A positive rotation count marks the image as edited for the crop/rotate tool.
                if (this.count > 0) {
                    PhotoEditManager.getInstance(this).setIsEidted(true);
                }
                else {
                    PhotoEditManager.getInstance(this).setIsEidted(false);
                }

                setResult(3, intent);
                quit(wrapperSubTool);
                return;
            case R.id.imgFinish:
                initCurIndex();
                PhotoEditManager.getInstance(this).ga_log("ACTION_FINISH");
                // With text on the photo, a new file is written from the merged bitmap and its
                // path is returned. Without text, the source path is returned as it is.
                if(decoTextArr.size() > 0) {
                    outputPath = null;
                    if (decoTextArr.size() > 0) {
                        isDirty = true;
                        String newPath = capNewPicFilename(this.picPath);
                        ImageView imgPhoto1 = (ImageView) findViewById(R.id.imgPhoto);
                        BitmapDrawable drawable = (BitmapDrawable)imgPhoto1.getDrawable();
                        Bitmap bm = drawable.getBitmap();
                        Bitmap editPic = getEditPic();
                        outputPath = saveBmToInternal(editPic, newPath);
                    }
                } else {
                    outputPath = this.picPath;
                }
                intent.putExtra("outputPath".toUpperCase(), this.outputPath);
                setResult(RESULT_OK, intent);
                quit(wrapperSubTool);
                // Manager state is cleared only after the result is set and quit has been called.
                PhotoEditManager.getInstance(this).clearBitmap();
                PhotoEditManager.getInstance(this).clearAll();
                return;
            case R.id.btnDownload:
                // Saves the merged photo, with drawing and text, without leaving the screen.
                PhotoEditManager.getInstance(this).downloadPhoto(this, getEditPic());
                return;
            case R.id.imgBack:
                PhotoEditManager.getInstance(this).ga_log("ACTION_CANCEL");
                onBackPressed();
            default:
                return;

        }
    }

    public RelativeLayout mBottomBarView;
    public View mFontStyleView;
    public TextView tvBackToText;
    public ImageView mImgback;
    public ImageView mImgChangeFontStyle;
    public TextView tvFinishStyling;

    /**
     * Rebuilds the container from scratch, so its children and their order always match
     * decoTextArr.
     */
    public final void renderDecoTextViews() {
        textViewContainer.removeAllViews();
        for (DecoTextView decoText : decoTextArr) {
            textViewContainer.addView(decoText);
        }
    }





    public void setDrawImageUri(Uri targetUri) {
        // Treated as a call on the UI thread, so the error dialog branch is active.
        setDrawImageUri(targetUri, true);
    }

    public void setDrawImageServerUri(Uri imageUri) {
    }

    /**
     * Scales an in-memory bitmap to the screen width the same way setDrawImageUri does and shows
     * it in imgPhoto.
     */
    public void setDrawImageBitmap(Bitmap bitmap) {
        int        MAX_TRY_TIMES = 3;

        try {
            //decode image size
            if (options == null) {
                options               = new BitmapFactory.Options();
            }
            options.inJustDecodeBounds    = true;
            ByteArrayOutputStream baos    = new ByteArrayOutputStream();
            // Quality 0 is enough here, because the JPEG bytes are used only to read the
            // dimensions.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
            byte[] bitmapdata             = baos.toByteArray();
            BitmapFactory.decodeStream(new ByteArrayInputStream(bitmapdata),null,options);

        }
        catch (Exception e) {
            TUtil.printException(e);
        }
        catch (Error e) {
            TUtil.printError(e);
        }

        for (int retryCount=0; retryCount<MAX_TRY_TIMES; retryCount++) {
            try {
                // Same sizing rule as setDrawImageUri, but the given bitmap is scaled directly and
                // no decode takes place.
                if (options != null && options.outWidth > 0 && options.outHeight > 0) {
                    int drawnWidth  = TUtil.getMeasuredScreenWidth(this);
                    int drawnHeight = (int)(drawnWidth / Double.valueOf(options.outWidth) * Double.valueOf(options.outHeight));
                    float scale = Math.max(
                            (float)(options.outWidth / TUtil.getMeasuredScreenWidth(this)),
                            (float)(options.outHeight / drawnHeight));

                    if (scale > 1.0f) {
                        options.inSampleSize = Math.round(scale);
                    }
                    else {
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;

                    int drawnWidthxxx  = TUtil.getMeasuredScreenWidth(this);
                    int drawnHeightxxx = drawnHeight;
                    if (drawnHeight <= drawnWidthxxx) {
                        drawnWidthxxx = DeviceUtil.getScreenWidthPx(this);
                    }
                    bpx = Bitmap.createScaledBitmap(bitmap, drawnWidthxxx, drawnHeightxxx, false);
                    imgPhoto.setMinimumHeight(drawnHeightxxx);
                }
            }
            catch (Exception e) {
                // ignored; the last scaled bitmap is shown below
            }

            imgPhoto.setImageBitmap(bpx);
        }

    }

    /**
     * Translation applied to mDrawView so the stored selection lines up with the displayed photo.
     */
    public float transX = 0;
    public float transY = 0;
    /**
     * Display size divided by the stored selection size; set in PrepareExitSplashAdRunnable.
     */
    public float ratioWidth = 1;
    public float ratioHeight = 1;
    /**
     * Edges of the photo's display rect in view coordinates, recorded when the attacher is set up.
     */
    public float picLeft = 0;
    public float picTop = 0;

    public float picRight = 0;
    public float picBottom = 0;

    private Rect rectText = new Rect();


    /**
     * Requires mAttacher, created in PrepareExitSplashAdRunnable, which makes mDrawView only for a
     * stored selection. Without one the whole displayed picture counts as selected.
     */
    public final Bitmap getEditPic() {

        Bitmap bm = null;
        RectF selectedRectF = new RectF();
        PhotoEditManager.SelectedPos selectedPos = PhotoEditManager.getInstance(this).getmSelectedPos();
        // The photo's display rect is the crop region for both merges below, and its size is the
        // output size.
        selectedRectF.set(mAttacher.getDisplayRect().left, mAttacher.getDisplayRect().top, mAttacher.getDisplayRect().right, mAttacher.getDisplayRect().bottom);

        if (selectedPos == null) {
            selectedPos = new PhotoEditManager.SelectedPos(0, 0, mAttacher.getDisplayRect().width(), mAttacher.getDisplayRect().height());
        }
        Bitmap target = ((BitmapDrawable) imgPhoto.getDrawable()).getBitmap();
        if (mDrawView != null) {
            // Flags the draw view before it is captured into the output bitmap.
            mDrawView.isDraw = true;
        }
        // The drawing layer is merged onto the displayed photo bitmap first.
        bm = PhotoEditManager.getInstance(this).combinePicWithDrawview(target,
                lvDrawLayer, selectedRectF, 0, 0, (int) mAttacher.getDisplayRect().width(), (int) mAttacher.getDisplayRect().height(), true);
        // The words lie in a layer of their own, over the drawing.
        bm = PhotoEditManager.getInstance(this).combinePicWithDrawview(bm,
                textViewContainer, selectedRectF, 0, 0, (int) mAttacher.getDisplayRect().width(), (int) mAttacher.getDisplayRect().height(), true);
        return bm;
    }



    /**
     * Enables only the view whose tag equals curDecoIdx. With -1 every view is disabled.
     */
    public final void updateALLDecoText() {
        for (int i=0; i<decoTextArr.size(); i++) {
            // Compares the boxed index with the view's tag, so a view with a null or non-Integer
            // tag never matches and is disabled.
            if (Integer.valueOf(curDecoIdx).equals(decoTextArr.get(i).getTag())) {
                decoTextArr.get(i).enable(true);
            } else {
                decoTextArr.get(i).enable(false);
            }
        }
    }

    /**
     * Runs after the bitmap is shown. It fixes the photo in place and records its display rect in
     * PhotoEditManager. When a selection is stored, it builds a DrawView that is scaled, rotated
     * and moved to match that selection. It then renders the text layer, installs touch and matrix
     * listeners and restores the saved text views.
     */
    private class PrepareExitSplashAdRunnable implements Runnable {

        /**
         * The outer activity, the same object as EditPicTextActivity.this.
         */
        private final EditPicTextActivity host;

        public PrepareExitSplashAdRunnable(EditPicTextActivity host) {
            this.host = host;
        }

        @Override
        public void run() {
            // Zoom, fling, over-shrink and double tap are all turned off, so the display rect
            // stays fixed for the overlays.
            host.mAttacher = new PhotoViewAttacher(host.imgPhoto);
            host.mAttacher.setFlingable(false);
            host.mAttacher.setCanOverShrink(false);
            host.mAttacher.enableDoubleTap(false);
            host.mAttacher.setZoomable(false);
            host.lvDrawLayer  = (RelativeLayout) host.findViewById(R.id.rlDrawLayer);
            PhotoEditManager.SelectedPos pos = PhotoEditManager.getInstance(host).getmSelectedPos();
            float displayWidth = host.mAttacher.getDisplayRect().width();
            float displayHeight = host.mAttacher.getDisplayRect().height();
            // With an empty display rect it returns early: no listeners are set and no saved text
            // is restored.
            if (displayWidth <= 0 || displayHeight <= 0) {
                return;
            }
            final RelativeLayout frame = (RelativeLayout) EditPicTextActivity.this.findViewById(R.id.wrapperCanvas);
            host.picLeft = host.mAttacher.getDisplayRect().left;
            host.picRight = host.mAttacher.getDisplayRect().right;
            host.picTop = host.mAttacher.getDisplayRect().top;
            host.picBottom = host.mAttacher.getDisplayRect().bottom;
            final RectF f = new RectF(host.picLeft, host.picTop, host.picRight, host.picBottom);
            PhotoEditManager.getInstance(host).setEditToolImgRect(f);
            PhotoEditManager.getInstance(host).setPicWidthForDraw(f.width());
            PhotoEditManager.getInstance(host).setPicHeightForDraw(f.height());
            host.lvDrawLayer.removeAllViews();
            // The frame height is read now and handed to the posted runnable.
            final int headerHeight = frame.getHeight();
            Handler handler = new Handler();
            // Posted so the views around the picture are added after the current layout work.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PhotoEditManager.getInstance(host).addViewsAroundPic(host, f, headerHeight, host.lvDrawLayer, R.color.transparent_white);
                }
            });

            if (pos != null) {
                // Example: a 1080 px display width over a stored width of 540 gives a ratio of 2.
                host.ratioWidth = displayWidth / (float) pos.width;
                host.ratioHeight = displayHeight / (float) pos.height;
                host.mDrawView = new DrawView(host, false);
                host.count = PhotoEditManager.getInstance(host).getRotateCount();
                host.lvDrawLayer .removeView(host.mDrawView);
                host.mDrawView .setPivotX(0);
                host.mDrawView .setPivotY(0);
                RectF originImgRect = PhotoEditManager.getInstance(host).getOriginImgRect();
                float scaleFacX = PhotoEditManager.getInstance(host).getRotatedScaleX();
                float scaleFacY = PhotoEditManager.getInstance(host).getRotatedScaleY();

                // Align the draw layer with the photo for each quarter turn
                if (host.count > 0) {
                    // Only the number of quarter turns matters; abs keeps it between 0 and 3, e.g.
                    // 5 gives 1 and -3 gives 3.
                    int rCount = Math.abs(host.count % 4);
                    switch (rCount) {
                        case 0:
                            // A full number of turns (e.g. 4) moves the layer like the unrotated
                            // case, but adds to the current translation instead of replacing it.
                            float realLeft = pos.left + originImgRect.left;
                            float realTop = pos.top + originImgRect.top;
                            host.transX += (-realLeft * host.ratioWidth) + host.picLeft;
                            host.transY += (-realTop * host.ratioHeight) + host.picTop;
                            host.mDrawView.setScaleX(host.ratioWidth);
                            host.mDrawView.setScaleY(host.ratioHeight);
                            PhotoEditManager.getInstance(host).setLayerScaleX(host.ratioWidth);
                            PhotoEditManager.getInstance(host).setLayerScaleY(host.ratioHeight);
                            break;
                        case 1:
                            // With the pivot at 0,0, a 90° turn puts the layer's origin at its
                            // right edge. The x and y scales swap ratios, and the translation
                            // starts from picRight.
                            host.mDrawView.setRotation(90);
                            host.textViewContainer.setRotation(90);
                            host.ratioWidth = displayWidth / (float) pos.width;
                            host.ratioHeight = displayHeight / (float) pos.height;
                            host.mDrawView.setScaleX(host.ratioHeight * scaleFacX);
                            host.mDrawView.setScaleY(host.ratioWidth * scaleFacY);
                            float rest = (frame.getHeight() * scaleFacX - originImgRect.width()) / 2 + (originImgRect.width() - (pos.width + pos.left));
                            float extra = (frame.getWidth() * scaleFacY - originImgRect.height()) / 2 + pos.top;

                            host.transX = host.picRight + (rest * host.ratioWidth);
                            host.transY = host.picTop - (extra * host.ratioHeight);

                            break;
                        case 2:
                            // A 180° turn about 0,0 puts the origin at the bottom-right, so the
                            // translation starts from picRight and picBottom plus the scaled
                            // margins beyond the selection.
                            host.mDrawView.setRotation(180);
                            host.textViewContainer.setRotation(180);
                            host.mDrawView.setScaleX(host.ratioWidth);
                            host.mDrawView.setScaleY(host.ratioHeight);
                            float originLeft = (originImgRect.left);
                            float currentRatioWidth = (host.ratioWidth);
                            float frameWidth = frame.getWidth();
                            float originWidth = originImgRect.width();
                            float frameWidthCopy = frame.getWidth();
                            float selectedRight = (pos.left + pos.width );

                            float v4xxx = frame.getHeight();
                            float v5xxx = originImgRect.height();
                            float v6xxx = frame.getHeight();
                            // Space below the selection: frame height minus selection height minus
                            // the selection's top, measured from a centred original image.
                            float extra1 = v4xxx - pos.height - ((v4xxx - v5xxx)/2 + pos.top);

                            float readyX1 = ((frameWidth - originWidth)/2 + (originWidth - selectedRight)) * host.ratioWidth;
                            float readyY1 = (extra1) * host.ratioHeight;

                            host.transX = host.picRight + (readyX1);
                            host.transY = host.picBottom + (readyY1);

                            break;
                        case 3:
                            // A 270° turn puts the origin at the layer's lower-left. x is measured
                            // back from picRight and y down from picTop by the scaled width.
                            host.mDrawView.setRotation(270);
                            host.textViewContainer.setRotation(270);
                            host.ratioWidth = displayWidth / (float) pos.width;
                            host.ratioHeight = displayHeight / (float) pos.height;
                            host.mDrawView.setScaleX(host.ratioHeight * scaleFacX);
                            host.mDrawView.setScaleY(host.ratioWidth * scaleFacY);
                            float scaledHeight = frame.getHeight() * scaleFacX;
                            float scaledWidth = frame.getWidth() * scaleFacY;
                            float rest2 = scaledHeight - pos.width - ((scaledHeight - originImgRect.width()) / 2 + pos.left);
                            host.transX = host.picRight - scaledHeight * host.ratioWidth + rest2 * host.ratioWidth;
                            host.transY = scaledWidth * host.ratioHeight + host.picTop - ((scaledWidth - originImgRect.height()) / 2 + pos.top) * host.ratioHeight;
                            break;
                    }
                }
                else {
                    // Unrotated: the layer size is recorded, and the translation puts the
                    // selection's top-left on the photo's top-left. Example: pos.left 100,
                    // original left 20, ratio 2, picLeft 0 gives transX = -240.
                    PhotoEditManager.getInstance(host).setDrawLayerWidth(frame.getWidth() * host.ratioWidth);
                    PhotoEditManager.getInstance(host).setDrawLayerHeight(frame.getHeight() * host.ratioHeight);
                    float realLeft = pos.left + originImgRect.left;
                    float realTop = pos.top + originImgRect.top;
                    host.transX = (-realLeft * host.ratioWidth) + host.picLeft;
                    host.transY = (-realTop * host.ratioHeight) + host.picTop;
                    host.mDrawView.setScaleX(host.ratioWidth);
                    host.mDrawView.setScaleY(host.ratioHeight);
                }

                PhotoEditManager.getInstance(host).setScaleX_for_zoom(host.ratioWidth);
                PhotoEditManager.getInstance(host).setScaleY_for_zoom(host.ratioHeight);

                // Applied after every branch, so each rotation case only has to compute transX and
                // transY.
                host.mDrawView.setTranslationX(host.transX);
                host.mDrawView.setTranslationY(host.transY);
                PhotoEditManager.getInstance(host).setDrawCanvasWidth(frame.getWidth());
                PhotoEditManager.getInstance(host).setDrawCanvasHeight(frame.getHeight());
                PhotoEditManager.getInstance(host).setPicTransX(host.transX);
                PhotoEditManager.getInstance(host).setPicTransY(host.transY);
                host.lvDrawLayer.addView(host.mDrawView);
            }

            // The text layer is turned 90° for each counted quarter turn.
            PhotoEditManager.getInstance(host).renderTextLayer(host, host.textViewContainer, 90f*host.count);

            host.mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                @Override
                public void onMatrixChanged(RectF rect, Matrix matrix) {
                    // Keeps a copy of the latest display matrix, plus its inverse, in the host.
                    host.m = new Matrix(matrix);
                    matrix.invert(host.curInvPhotoMatrix);
                }
            });

            host.mAttacher.setOnPhotoTouchListener(new PhotoViewAttacher.OnPhotoTouchListener() {
                Matrix m2 = new Matrix();
                Matrix invTouch = new Matrix();
                private ArrayList<Float> forDebug = new ArrayList();
                @Override
                public void onTouchDown(View view) {
                    // Touching the photo clears the selection index; the views keep their enabled
                    // state until updateALLDecoText runs again.
                    curDecoIdx = -1;
                }

                @Override
                public void onTouchUp(View view) {
                }
            });

            ArrayList<DecoTextView> lastList = new ArrayList<>();

            // Appends the text views stored through setDecoList before another tool was opened, so
            // they come back on return.
            lastList = PhotoEditManager.getInstance(host).getDecoList();
            if (lastList != null && !lastList.isEmpty()) {
                host.decoTextArr.addAll(lastList);
            }
        }
    }

}
