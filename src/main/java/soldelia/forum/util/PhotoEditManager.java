/*
 * Keeps the photo-editing state that several screens share, in one process-wide instance from
 * getInstance. Fields hold the source bitmap, the drawing panel's stroke lists and stack, the
 * placed text views, crop and selection rectangles, size and scale measurements, and flags for
 * which edits were made. clearAll resets most of this between sessions. ga_log turns the edit
 * flags into analytics events. combinePicWithDrawview captures an overlay view, crops it to the
 * image rectangle and scales it over a copy of the bitmap. downloadPhoto exports a bitmap off the
 * main thread and posts a notification that opens the saved file.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import soldelia.forum.app.R;
import soldelia.forum.gcm.GcmNotificationUtil;
import soldelia.forum.ui.DecoTextView;
import soldelia.forum.ui.DrawPanel;
import soldelia.forum.ui.DrawPanel.PaintAction;
import soldelia.forum.ui.DrawPanel.Point;

/**
 * Every field is public and most also have accessors, so state can change from either path; the
 * accessors add no checks except setGaFrom, which maps its input.
 */
public class PhotoEditManager {
    public Bitmap bm;
    public DrawPanel mDrawPanel;
    /**
     * clearAll sets this list to null rather than emptying it, so code that reads it after a reset
     * must handle null.
     */
    public ArrayList<Point> currentSegments = new ArrayList<>();
    /**
     * clearAll also sets the paint to null, so a new Paint has to be installed before anything
     * draws with it again.
     */
    public Paint paint = new Paint();
    /**
     * clearAll sets this list to null, but it leaves picturesStack alone, so the stack's contents
     * survive a reset.
     */
    public ArrayList<PaintAction> pictures = new ArrayList<>();
    public Stack<PaintAction> picturesStack = new Stack<>();

    public ViewGroup getRlTextView() {
        return rlTextView;
    }

    public void setRlTextView(ViewGroup rlTextView) {
        this.rlTextView = rlTextView;
    }

    /**
     * clearAll does not touch this container, so it keeps pointing at the last layout that was
     * set.
     */
    public ViewGroup rlTextView;


    public ArrayList<DecoTextView> getDecoList() {
        return decoList;
    }

    public void setDecoList(ArrayList<DecoTextView> decoList) {
        this.decoList = decoList;
    }

    /**
     * clearAll replaces this with a fresh empty list rather than null; renderTextLayer reattaches
     * its entries in list order.
     */
    public ArrayList<DecoTextView> decoList = new ArrayList<>();


    /**
     * clearAll sets both the colour and the stroke width to -1.
     */
    public int currentColor;
    public int currentStrokeWidth;
    public SelectedPos mSelectedPos;

    public DrawPanel getPanel() {
        return mDrawPanel;
    }

    public void setPanel(DrawPanel mDrawPanel) {
        this.mDrawPanel = mDrawPanel;
    }

    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    /**
     * A rectangle given as left, top, width and height, plus an optional point. The four-argument
     * constructor leaves x_in_pic and y_in_pic at 0.
     */
    public static class SelectedPos{
        public float left;
        public float top;
        public float width;
        public float height;

        /**
         * All fields stay 0; clearAll uses this so mCropPos is an empty rectangle rather than null
         * after a reset.
         */
        public SelectedPos(){

        }

        public SelectedPos(float _left,float _top,float _width,float _height,float _x_in_pic,float _y_in_pic){
            left= _left;
            top= _top;
            width= _width;
            height= _height;
            x_in_pic = _x_in_pic;
            y_in_pic = _y_in_pic;
        }

        public SelectedPos(float _left,float _top,float _width,float _height){
            left= _left;
            top= _top;
            width= _width;
            height= _height;
        }

        public float x_in_pic;
        public float y_in_pic;

    }

    /**
     * clearAll sets both of these to -1, not 0.
     */
    public float drawPicWidth;
    public float drawPicHeight;
    /**
     * ga_log derives isRotated from this count: any value above 0 counts as rotated.
     */
    public int rotateCount = 0;
    public boolean isCropped = false;
    public boolean isDrawn = false;
    /**
     * ga_log overwrites this flag from rotateCount before it logs, so a value set directly is
     * replaced at that point.
     */
    public boolean isRotated = false;
    public boolean isAddedText = false;
    /**
     * combinePicWithDrawview sets this to true before it captures the view; it goes back to false
     * when downloadPhoto saves successfully or clearAll runs.
     */
    public boolean isCapturing = false;

    public boolean isEidted() {
        return isEidted;
    }

    public void setIsEidted(boolean isEidted) {
        this.isEidted = isEidted;
    }

    /**
     * ga_log works out its own local edited value from the four edit flags and never reads or
     * updates this field.
     */
    public boolean isEidted;

    public boolean isCapturing() {
        return isCapturing;
    }

    public void setIsCapturing(boolean isCapturing) {
        this.isCapturing = isCapturing;
    }

    /**
     * These labels are the only cases ga_log's switch handles; any other string logs nothing.
     */
    public static final String ACTION_CANCEL = "ACTION_CANCEL";
    public static final String ACTION_FINISH = "ACTION_FINISH";
    public static final String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";

    /**
     * Holds the readable label chosen by setGaFrom, not the raw key that was passed in.
     */
    public String gaFrom;
    public String fid;
    public String ga_gid;
    public String ga_fidName;
    public String ga_gidName;
    public boolean chaningTab = false;
    public float picWidthForDraw;
    public float picHeightForDraw;
    public float scaleX_for_text;
    public float scaleY_for_text;

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public float getPicTransX() {
        return picTransX;
    }

    public void setPicTransX(float picTransX) {
        this.picTransX = picTransX;
    }

    public float picTransX;
    public float initCanvasWidth;
    public float initCanvasHeight;
    public RectF initImgRect;

    public float getPicTransY() {
        return picTransY;
    }

    public void setPicTransY(float picTransY) {
        this.picTransY = picTransY;
    }

    public float picTransY;

    public float getRotatedScaleX() {
        return rotatedScaleX;
    }

    public void setRotatedScaleX(float rotatedScaleX) {
        this.rotatedScaleX = rotatedScaleX;
    }

    public float getRotatedScaleY() {
        return rotatedScaleY;
    }

    public void setRotatedScaleY(float rotatedScaleY) {
        this.rotatedScaleY = rotatedScaleY;
    }

    public float rotatedScaleX;
    public float rotatedScaleY;

    public float getLayerScaleX() {
        return layerScaleX;
    }

    public void setLayerScaleX(float layerScaleX) {
        this.layerScaleX = layerScaleX;
    }

    public float getLayerScaleY() {
        return layerScaleY;
    }

    public void setLayerScaleY(float layerScaleY) {
        this.layerScaleY = layerScaleY;
    }

    public float layerScaleX;
    public float layerScaleY;

    public float getPicWidthForDraw() {
        return picWidthForDraw;
    }

    public void setPicWidthForDraw(float picWidthForDraw) {
        this.picWidthForDraw = picWidthForDraw;
    }

    public float getPicHeightForDraw() {
        return picHeightForDraw;
    }

    public void setPicHeightForDraw(float picHeightForDraw) {
        this.picHeightForDraw = picHeightForDraw;
    }

    public float getScaleX_for_text() {
        return scaleX_for_text;
    }

    public void setScaleX_for_text(float scaleX_for_text) {
        this.scaleX_for_text = scaleX_for_text;
    }

    public float getScaleY_for_text() {
        return scaleY_for_text;
    }

    public void setScaleY_for_text(float scaleY_for_text) {
        this.scaleY_for_text = scaleY_for_text;
    }

    public RectF getInitImgRect() {
        return initImgRect;
    }

    public void setInitImgRect(RectF initImgRect) {
        this.initImgRect = initImgRect;
    }

    public float getInitCanvasWidth() {
        return initCanvasWidth;
    }

    public void setInitCanvasWidth(float initCanvasWidth) {
        this.initCanvasWidth = initCanvasWidth;
    }

    public float getInitCanvasHeight() {
        return initCanvasHeight;
    }

    public void setInitCanvasHeight(float initCanvasHeight) {
        this.initCanvasHeight = initCanvasHeight;
    }


    public SelectedPos mCropPos;
    public RectF originImgRect;

    public boolean isChaningTab() {
        return chaningTab;
    }

    public void setChaningTab(boolean chaningTab) {
        this.chaningTab = chaningTab;
    }

    public float getScaleX_for_zoom() {
        return scaleX_for_zoom;
    }

    public void setScaleX_for_zoom(float scaleX_for_zoom) {
        this.scaleX_for_zoom = scaleX_for_zoom;
    }

    public float getScaleY_for_zoom() {
        return scaleY_for_zoom;
    }

    public void setScaleY_for_zoom(float scaleY_for_zoom) {
        this.scaleY_for_zoom = scaleY_for_zoom;
    }

    public float scaleX_for_zoom;
    public float scaleY_for_zoom;
    public RectF editToolImgRect;

    public RectF getEditToolImgRect() {
        return editToolImgRect;
    }

    public void setEditToolImgRect(RectF editToolImgRect) {
        this.editToolImgRect = editToolImgRect;
    }

    public SelectedPos getmCropPos() {
        return mCropPos;
    }

    public void setmCropPos(SelectedPos mCropPos) {
        this.mCropPos = mCropPos;
    }

    public float getDrawLayerWidth() {
        return drawLayerWidth;
    }

    public void setDrawLayerWidth(float drawLayerWidth) {
        this.drawLayerWidth = drawLayerWidth;
    }

    public float getDrawLayerHeight() {
        return drawLayerHeight;
    }

    public void setDrawLayerHeight(float drawLayerHeight) {
        this.drawLayerHeight = drawLayerHeight;
    }

    public float drawLayerWidth;
    public float drawLayerHeight;

    public float getDrawCanvasWidth() {
        return drawCanvasWidth;
    }

    public void setDrawCanvasWidth(float drawCanvasWidth) {
        this.drawCanvasWidth = drawCanvasWidth;
    }

    public float getDrawCanvasHeight() {
        return drawCanvasHeight;
    }

    public void setDrawCanvasHeight(float drawCanvasHeight) {
        this.drawCanvasHeight = drawCanvasHeight;
    }

    public float drawCanvasWidth;
    public float drawCanvasHeight;


    public float getDrawPicWidth() {
        return drawPicWidth;
    }

    public void setDrawPicWidth(float drawPicWidth) {
        this.drawPicWidth = drawPicWidth;
    }

    public float getDrawPicHeight() {
        return drawPicHeight;
    }

    public void setDrawPicHeight(float drawPicHeight) {
        this.drawPicHeight = drawPicHeight;
    }


    public int getRotateCount() {
        return rotateCount;
    }

    public void setRotateCount(int rotateCount) {
        this.rotateCount = rotateCount;
    }

    public void setIsCropped(boolean isCropped) {
        this.isCropped = isCropped;
    }

    public void setIsDrawn(boolean isDrawn) {
        this.isDrawn = isDrawn;
    }

    public void setIsRotated(boolean isRotated) {
        this.isRotated = isRotated;
    }

    public void setIsAddedText(boolean isAddedText) {
        this.isAddedText = isAddedText;
    }

    public boolean isCropped() {
        return isCropped;
    }

    public boolean isDrawn() {
        return isDrawn;
    }

    public boolean isRotated() {
        return isRotated;
    }

    public boolean isAddedText() {
        return isAddedText;
    }

    public ArrayList<PaintAction> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<PaintAction> pictures) {
        this.pictures = pictures;
    }

    public ArrayList<Point> getCurrentSegments() {
        return currentSegments;
    }

    public void setCurrentSegments(ArrayList<Point> currentSegments) {
        this.currentSegments = currentSegments;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public int getCurrentStrokeWidth() {
        return currentStrokeWidth;
    }

    public void setCurrentStrokeWidth(int currentStrokeWidth) {
        this.currentStrokeWidth = currentStrokeWidth;
    }

    public Stack<PaintAction> getPicturesStack() {
        return picturesStack;
    }

    public void setPicturesStack(Stack<PaintAction> picturesStack) {
        this.picturesStack = picturesStack;
    }

    public SelectedPos getmSelectedPos() {
        return mSelectedPos;
    }

    public void setmSelectedPos(SelectedPos mSelectedPos) {
        this.mSelectedPos = mSelectedPos;
    }

    /**
     * Shared instance created lazily by getInstance and kept for the life of the process; clearAll
     * resets its fields but never replaces the object.
     */
    public static PhotoEditManager mPhotoEditManager;
    public Context context;

    public PhotoEditManager(){

    }

    /**
     * Synchronized, so two threads calling first at the same time still end up with one object.
     * The context is replaced on every call, so ga_log uses whichever context was passed most
     * recently.
     */
    public synchronized static PhotoEditManager getInstance(Context context){
        if (mPhotoEditManager == null){
            mPhotoEditManager = new PhotoEditManager();
        }
        mPhotoEditManager.context = context;
        return mPhotoEditManager;
    }

    public RectF getOriginImgRect() {
        return originImgRect;
    }

    public void setOriginImgRect(RectF originImgRect) {
        this.originImgRect = originImgRect;
    }

    /**
     * Full reset that also clears the four edit flags.
     */
    public void clearAll(){
        clearAll(true);
    }

    /**
     * Reset that keeps the isCropped, isRotated, isDrawn and isAddedText flags, so a later ga_log
     * still reports which edits were made.
     */
    public void clearAll_withoutGA(){
        clearAll(false);
    }

    public void clearBitmap(){
        bm = null;
    }

    /**
     * Resets the session fields in place. It does not reset picturesStack, rlTextView,
     * originImgRect, the translation, rotated and layer scales, the drawing layer and canvas
     * sizes, gaFrom or fid.
     */
    public void clearAll(boolean handleGAFlags){
        setmSelectedPos(null);
        drawPicWidth = -1;
        drawPicHeight = -1;

        bm = null;
        setPanel(null);
        setPictures(null);
        setCurrentSegments(null);
        setPaint(null);
        setCurrentColor(-1);
        setCurrentStrokeWidth(-1);
        setmSelectedPos(null);
        setRotateCount(0);
        setDecoList(new ArrayList<DecoTextView>());
        setPicWidthForDraw(0);
        setPicHeightForDraw(0);
        // Scales go back to 1 rather than 0, so multiplying a coordinate by them leaves it
        // unchanged until a new scale is stored.
        setScaleX_for_text(1);
        setScaleY_for_text(1);
        // Fresh empty rectangles instead of null let callers read width() and left without a null
        // check right after a reset.
        setInitImgRect(new RectF());
        setInitCanvasWidth(0);
        setInitCanvasHeight(0);
        setChaningTab(false);
        setScaleX_for_zoom(1);
        setScaleY_for_zoom(1);
        setEditToolImgRect(new RectF());
        setmCropPos(new SelectedPos());

        // Cleared in both variants, unlike the edit flags guarded below.
        setIsCapturing(false);
        if (handleGAFlags) {
            setIsCropped(false);
            setIsRotated(false);
            setIsDrawn(false);
            setIsAddedText(false);
        }

    }

    /**
     * Draws the view's background, or a white fill when it has none, and then the view itself into
     * a new bitmap of the view's size. The view must already be measured, because
     * Bitmap.createBitmap throws IllegalArgumentException when the width or height is 0.
     */
    public static Bitmap getBitmapFromView2(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);

        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Copies the drawing cache before destroying it, so the returned bitmap stays valid after the
     * cache is released.
     */
    public Bitmap getBitmapFromView(View view) {
        view.buildDrawingCache();

        Bitmap cache = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        BitmapDrawable drawable = new BitmapDrawable(cache);
        view.destroyDrawingCache();

        return drawable.getBitmap();
    }

    /**
     * The boolean only picks this overload. The view is laid out at the origin with its current
     * size, then its cache is copied through Bitmap.createBitmap.
     */
    public Bitmap getBitmapFromView(View view, boolean asdf){
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.buildDrawingCache();
        Bitmap cacheBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return cacheBitmap;
    }

    public String getGaFrom() {
        return gaFrom;
    }

    /**
     * Maps a form key to a readable label. A null or unknown key leaves the previous label
     * unchanged instead of clearing it.
     */
    public void setGaFrom(String gaFrom) {
        if (gaFrom != null) {
            switch (gaFrom) {
                case "reply_thread_form":
                    this.gaFrom = "Reply Thread Form";
                    break;
                case "quote_post_form":
                    this.gaFrom = "Quote Post Form";
                    break;
                case "new_thread_form":
                    this.gaFrom = "New Thread Form";
                    break;
                case "edit_post_form":
                    this.gaFrom = "Edit Post Form";
                    break;
            }
        }
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * Reports the edit state for one button press. Each flag becomes "y" or "n"; for example, with
     * rotateCount 2 and only isCropped otherwise set, the edited value is "y" and the rotated
     * value is "y".
     */
    public void ga_log(String button){
        if (getRotateCount() > 0)
            setIsRotated(true);
        else
            setIsRotated(false);
        String _isRotated = isRotated() ? "y" : "n";
        String _isCropped = isCropped() ? "y" : "n";
        String _isDrawn = isDrawn() ? "y" : "n";
        String _isAddedText = isAddedText() ? "y" : "n";
        String _isEidted = (isCropped() || isAddedText() || isDrawn() || isRotated()) ? "y" : "n";

        // When fid is null the three lookup fields keep their earlier values. Java string
        // concatenation then turns any null among them into the text "null".
        if (getFid() != null) {
            ga_gid = ForumTreeManager.getGidByFid(context, getFid());
            ga_fidName = ForumTreeManager.getForumNameByFid(context, getFid());
            ga_gidName = ForumTreeManager.getGroupNameByGidOrFid(context, ga_gid);
        }

        switch (button) {
            case ACTION_CANCEL:

                // Cancel sends only the combined edited value. Finish and download send the four
                // separate flags instead.
                GAHelper.log_clicks_on_cancel_edit_image(context, getGaFrom(),
                        ga_gid+ga_gidName, getFid()+ga_fidName, _isEidted);
                break;
            case ACTION_FINISH:

                GAHelper.log_clicks_on_finish_edit_image(context, getGaFrom(),
                        ga_gid+ga_gidName, getFid()+ga_fidName, _isRotated, _isCropped, _isDrawn, _isAddedText);
                break;
            case ACTION_DOWNLOAD:
                GAHelper.log_clicks_on_save_edited_image(context, getGaFrom(),
                        ga_gid+ga_gidName, getFid()+ga_fidName, _isRotated, _isCropped, _isDrawn, _isAddedText);
                break;

        }
    }

    /**
     * Posts the work to a Handler on the calling thread's Looper, so it runs after the current
     * message. An empty or null list leaves objView untouched.
     */
    public void renderTextLayer(final Context context, final ViewGroup objView, final float layerScale){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<DecoTextView> newList = new ArrayList<>();
                ArrayList<DecoTextView> oldList = getInstance(context).getDecoList();

                if (oldList != null && !oldList.isEmpty() ) {
                    // Clears objView first so views from an earlier render are not left behind
                    // beside the reattached ones.
                    objView.removeAllViews();
                    for (int i = 0; i < oldList.size(); i++) {
                        final DecoTextView dtv = oldList.get(i);
                        // Ids follow list order: the first view gets 0, the second 1, and so on.
                        dtv.setId(i);
                        // A view can have only one parent, and addView throws
                        // IllegalStateException otherwise, so each view is detached from its old
                        // container first.
                        if (dtv.getParent() != null)
                            ((ViewGroup) dtv.getParent()).removeView(dtv);
                        objView.addView(dtv);
                    }
                }
            }
        });
    }

    /**
     * Adds four views filled with the colour resource transparentLayer around rect. For rect
     * (100,200,500,600) and height 800 they cover: x 0–100 over the full height; x 100–500, y
     * 0–200; 100 px wide from x 500 over the full height; and x 100–500 from y 600, 200 px tall.
     */
    public void addViewsAroundPic(Context context ,RectF rect, int height, RelativeLayout nonImageAreaLayout ,int transparentLayer){
        View top = new View(context);
        View left = new View(context);
        View right = new View(context);
        View bottom = new View(context);
        top.setBackgroundColor(context.getResources().getColor(transparentLayer));
        // Plain ViewGroup params carry no margins, so this view sits at the layout's top-left
        // corner.
        top.setLayoutParams(new ViewGroup.LayoutParams((int) rect.left, height));

        left.setBackgroundColor(context.getResources().getColor(transparentLayer));
        RelativeLayout.LayoutParams leftLParam = new RelativeLayout.LayoutParams((int) rect.width(), (int)rect.top);
        leftLParam.setMargins((int) rect.left, 0, (int) rect.left, 0);
        left.setLayoutParams(leftLParam);

        right.setBackgroundColor(context.getResources().getColor(transparentLayer));
        // The side strips both use rect.left as their width and the upper and lower bands both use
        // rect.top as their height, so the four strips are even only when the rectangle is centred
        // in the layout.
        RelativeLayout.LayoutParams rightLParam = new RelativeLayout.LayoutParams((int) rect.left, height);
        rightLParam.setMargins((int) rect.right, 0,0 , 0);
        right.setLayoutParams(rightLParam);

        bottom.setBackgroundColor(context.getResources().getColor(transparentLayer));
        RelativeLayout.LayoutParams bottomLParam = new RelativeLayout.LayoutParams((int) rect.width(), (int)rect.top);
        bottomLParam.setMargins((int) rect.left, (int) rect.bottom, (int) rect.left, 0);
        bottom.setLayoutParams(bottomLParam);

        nonImageAreaLayout.addView(top);
        nonImageAreaLayout.addView(left);
        nonImageAreaLayout.addView(right);
        nonImageAreaLayout.addView(bottom);


    }

    /**
     * Builds a notification that opens outputFile through the FileProvider authority packageName +
     * ".fileprovider", which must match the provider the app declares. The read-permission flag
     * lets the viewing app open the content URI. The cast requires the default app icon to be a
     * BitmapDrawable.
     */
    private void showDownloadedNotification(File outputFile, Bitmap img, Context ctx) {
        Bitmap appIcon = ((BitmapDrawable) ctx.getResources().getDrawable(AppUtil.getDefaultAppIcon())).getBitmap();
        NotificationManager mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", outputFile), "image/png");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
        bigPicture.setBigContentTitle(outputFile.getName() + " Downloaded");
        bigPicture.setSummaryText("");
        bigPicture.bigPicture(img);

        mBuilder.setSmallIcon(GcmNotificationUtil.getSmallIcon())
                .setLargeIcon(appIcon)
                .setColor(ContextCompat.getColor(ctx, R.color.app_orange))
                .setContentTitle(outputFile.getName() + " Downloaded")
                .setContentText("Downloaded from Discuss")
                .setLights(Color.WHITE, 1000, 1000)
                .setContentIntent(contentIntent)
                .setStyle(bigPicture)
                .setAutoCancel(true);


        // The notification id is a fixed resource value, so each new download replaces the
        // previous download notification instead of adding another.
        mNotifyMgr.notify(soldelia.ad.R.drawable.ic_launcher, mBuilder.getNotification());
    }


    /**
     * Lays the view out at its current bounds and draws it into a new ARGB bitmap of the same
     * size; a view with zero width or height makes createBitmap throw.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap catBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas (catBitmap);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(canvas);
        return catBitmap;

    }


    /**
     * Logs the download event, shows the wait dialog, then exports and notifies on a background
     * thread. Any exception is printed and turned into a false result, so the failure toast
     * appears instead of a crash.
     */
    public void downloadPhoto(final Activity ctx,final Bitmap imgPhoto) {
        ga_log(ACTION_DOWNLOAD);
        AppUtil.showWaitDialog(ctx);
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isSaved = false;
                try {
                    Bitmap img = imgPhoto;
                    File outputFile = ImageUtil.exportImgFile(ctx,img);
                    String outputFileName = outputFile.getName();
                    showDownloadedNotification(outputFile, img, ctx);
                    // Reset only on success; after a failure isCapturing stays true until
                    // something else clears it.
                    setIsCapturing(false);
                    isSaved = true;
                }catch (Exception e){
                    TUtil.printException(e);
                }
                return isSaved;
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // onPostExecute already runs on the main thread, so runOnUiThread runs these
                // toasts at once. Both branches close the wait dialog.
                if(result){
                    ctx.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            Toast.makeText(ctx," Download succeed ",Toast.LENGTH_LONG).show();
                            AppUtil.closeWaitDialog();
                        }
                    });
                }else{
                    ctx.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            Toast.makeText(ctx,"Download failed",Toast.LENGTH_LONG).show();
                            AppUtil.closeWaitDialog();
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Same as the full overload with isCuttingPic set to false.
     */
    public Bitmap combinePicWithDrawview(Bitmap bm ,View aView,RectF editToolImgRect,int left,int top,int width,int height){
        return combinePicWithDrawview(bm, aView, editToolImgRect, left, top, width, height, false);
    }

    /**
     * Copies bm into a new mutable bitmap and draws over it a capture of aView, cut to
     * editToolImgRect and then to the left, top, width and height window and stretched to bm's
     * size. The result always has bm's dimensions; bm itself is never drawn on.
     */
    public Bitmap combinePicWithDrawview(Bitmap bm ,View aView,RectF editToolImgRect,int left,int top,int width,int height,boolean isCuttingPic){
        Bitmap overlayBitmap = bm;
        Bitmap normalSizeBitmap = bm;
        Bitmap mutableBitmap = Bitmap.createBitmap(normalSizeBitmap.getWidth(), normalSizeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);

        // paint the original bitmap into the canvas
        canvas.drawBitmap(normalSizeBitmap, new Matrix(), null);


        // isCapturing stays true after this method returns; the caller or a later download resets
        // it.
        setIsCapturing(true);
            Bitmap canvasBitmap = loadBitmapFromView(aView);

        // Clamps the crop width so it does not run past the captured bitmap. For a 1080 px capture
        // with left 100 and width 1000, the width becomes 980.
        int editToolImgRectWidth = (int)editToolImgRect.width();
        if( editToolImgRect.left + editToolImgRect.width() > canvasBitmap.getWidth() )
            editToolImgRectWidth = canvasBitmap.getWidth() - (int) editToolImgRect.left;

            // The view is captured a second time here, so its content must not change between the
            // two captures or the width check above no longer matches.
            Bitmap imgCropped = Bitmap.createBitmap(loadBitmapFromView(aView), (int) editToolImgRect.left, (int) editToolImgRect.top, editToolImgRectWidth, (int) editToolImgRect.height());
            // If the window does not fit vertically, the y offset falls back to 0. For example,
            // with crop height 800, top 100 and height 750, 800 − 100 − 750 is below 0, so top
            // becomes 0.
            if ((imgCropped.getHeight() - Math.abs(top) - height) < 0) {
                top = 0;
            }
            // Applies the same fallbacks horizontally: x becomes 0 when the window does not fit,
            // and width or height at least as large as the crop means the whole crop dimension is
            // used. With crop width 980, left 50 and width 1000, both fallbacks apply, giving x 0
            // and width 980.
            Bitmap imgOffsetCropped = Bitmap.createBitmap(imgCropped, (imgCropped.getWidth() - Math.abs(left) - width) < 0 ? 0 : left, top, (imgCropped.getWidth() - width) <= 0 ? imgCropped.getWidth() : width, (imgCropped.getHeight() - height) <= 0 ? imgCropped.getHeight() : height);
            // Filtering is off, so the stretch to bm's size uses nearest-neighbour sampling and
            // can look blocky when scaled up a lot.
            Bitmap scaledOverlayBitmap = Bitmap.createScaledBitmap(imgOffsetCropped, overlayBitmap.getWidth(), overlayBitmap.getHeight(), false);

        canvas.drawBitmap(scaledOverlayBitmap, 0, 0, null);
        return mutableBitmap;
    }
}
