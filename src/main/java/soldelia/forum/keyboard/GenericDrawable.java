/*
 * Builds either a still image or a frame animation from an image file or stream, and returns it
 * through getDrawable. decodeFile and decodeStream first decode one bitmap with BitmapFactory.
 * Only if that works is the data run through a GIF decoder in makeGenericDrawable. That method
 * makes a static BitmapDrawable when animation is off or no GIF frames are found, and a
 * CustomAnimationDrawable of every frame otherwise. canAnimate records which field holds the
 * result. Set dstHeightPx before decoding, because sizes are fixed as frames are built.
 */
package soldelia.forum.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.tomorrowkey.android.gifplayer.GifDecoder;

public class GenericDrawable {
    public Context                 ctx                 = null;
    /**
     * Target height in pixels. Zero means sizes come from the screen scale instead.
     */
    public int                     dstHeightPx         = 0;

    public Drawable                mStaticDrawable     = null;
    public CustomAnimationDrawable mAnimDrawable       = null;
    public boolean                 canAnimate          = false;
    /**
     * Cached total bitmap size. A negative value means it has not been computed.
     */
    public int                     byteCount           =-1;

    public static final int NO_ANIM   = 0;
    public static final int LOOP_ANIM =-1;

    public GenericDrawable(Context c){
        this.ctx = c.getApplicationContext();
    }

    /**
     * Copies an animated result with its own start settings while sharing the same frame Drawable
     * objects. The copy's bounds use the first frame's size times the screen scale, even when
     * dstHeightPx was set. A static result is returned as itself.
     */
    public GenericDrawable clone(boolean enableAnimation, int duration){
        if(canAnimate){
            GenericDrawable gd = new GenericDrawable(ctx);
            gd.canAnimate = this.canAnimate;
            CustomAnimationDrawable mAnimDrawable = new CustomAnimationDrawable(enableAnimation, duration);
            mAnimDrawable.setOneShot(false);
            float screenScale = getScreenScale(ctx);
            for(int x = 0; x < this.mAnimDrawable.getNumberOfFrames(); x++){
                Drawable frame = this.mAnimDrawable.getFrame(x);
                mAnimDrawable.addFrame(frame, this.mAnimDrawable.getDuration(x));
                if(x==0){
                    mAnimDrawable.setBounds(0,
                            0,
                            (int)((float)frame.getIntrinsicWidth() * screenScale),
                            (int)((float)frame.getIntrinsicHeight() * screenScale));
                }
            }
            gd.mAnimDrawable = mAnimDrawable;
            return gd;
        }else{
            return this;
        }
    }

    public void decodeFile(File file, boolean enableAnimation) throws IOException {
        decodeFile(file, enableAnimation, LOOP_ANIM);
    }

    // With Duration
    public void decodeFile(File file, boolean enableAnimation, int duration) throws IOException {
        if(!file.exists()){
            return;
        }
        // The file is read twice: once here as a bitmap, and again as a stream for the GIF
        // decoder. The stream is closed even if decoding throws.
        Bitmap bmp = getFirstFrameBitmap(file.getPath());
        if(bmp != null){
            InputStream is = new FileInputStream(file);
            try {
                makeGenericDrawable(is, bmp, enableAnimation, duration);
            } finally {
                is.close();
            }
        }
    }

    public void decodeFile(File file) throws IOException {
        decodeFile(file, true, LOOP_ANIM);
    }

    public void decodeStream(InputStream is, boolean enableAnimation) throws IOException {
        decodeStream(is, enableAnimation, LOOP_ANIM);
    }

    public void decodeStream(InputStream is, boolean enableAnimation, int duration) throws IOException {
        // The stream must be able to reset to its start, because the GIF decoder reads it again
        // after BitmapFactory. A stream without that support makes reset throw IOException.
        Bitmap bmp = BitmapFactory.decodeStream(is);
        is.reset();
        if(bmp != null){
            makeGenericDrawable(is, bmp, enableAnimation, duration);
        }
    }

    public void decodeStream(Context ctx, InputStream is) throws IOException {
        decodeStream(is, true, LOOP_ANIM);
    }

    public int getByteCount() {
        // Computed once and then cached. The cast to BitmapDrawable holds because
        // makeGenericDrawable adds only those.
        if(this.byteCount >= 0){ return this.byteCount; }
        if(canAnimate && (mAnimDrawable != null)){
            for(int x = 0; x < mAnimDrawable.getNumberOfFrames(); x++){
                BitmapDrawable bd = (BitmapDrawable) mAnimDrawable.getFrame(x);
                Bitmap bitmap = bd.getBitmap();
                byteCount += bitmap.getRowBytes() * bitmap.getHeight();
            }
        }else if(! canAnimate && (mStaticDrawable != null)){
            BitmapDrawable bd = (BitmapDrawable) mStaticDrawable;
            Bitmap bitmap = bd.getBitmap();
            byteCount = bitmap.getRowBytes() * bitmap.getHeight();
        }else{
            byteCount = 0;
        }
        return byteCount;
    }

    public static Bitmap getFirstFrameBitmap(String filePath){
        if(new File(filePath).exists() == false){ return null; }
        return BitmapFactory.decodeFile(filePath);
    }

    public static float getScreenScale(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The scale is display width over 640. A 1080 px wide screen gives 1.6875, so a 32 px
        // image becomes 54 px.
        float scale = (float)display.getWidth() / 640f;
        return scale;
    }

    public Drawable getDrawable(){
        if(canAnimate && mAnimDrawable != null){
            return mAnimDrawable;
        }else if(! canAnimate && mStaticDrawable != null){
            return mStaticDrawable;
        }else{
            return null;
        }
    }

    public int getDstHeightPx() {
        return dstHeightPx;
    }

    public final void makeGenericDrawable(InputStream is, Bitmap tempBmp, boolean enableAnimation, int duration) throws IOException {
        final GifDecoder mGifDecoder = new GifDecoder();
        mGifDecoder.read(is);

        BitmapDrawable staticDrawable = null;
        CustomAnimationDrawable tempAnimDrawable = null;
        float screenScale = getScreenScale(ctx);

        if((!enableAnimation) || (mGifDecoder.getFrameCount() == 0)){
            staticDrawable = new BitmapDrawable(this.ctx.getResources(), tempBmp);

            // Width keeps the aspect ratio: height 30 and a 40 by 20 bitmap give 60 by 30.
            if(dstHeightPx > 0) {
                int dstWidthPx = Math.round(dstHeightPx * ((float)tempBmp.getWidth() / (float)tempBmp.getHeight()));
                staticDrawable.setBounds(0, 0, dstWidthPx, dstHeightPx);
            }else{
                staticDrawable.setBounds(0,
                                         0,
                                         (int) (tempBmp.getWidth() * screenScale),
                                         (int) (tempBmp.getHeight() * screenScale));
            }
            canAnimate = false;
            this.mStaticDrawable = staticDrawable;
            return;
        }

        tempAnimDrawable = new CustomAnimationDrawable(enableAnimation, duration);

        tempAnimDrawable.setOneShot(false);
        for(int zx = 0; zx < mGifDecoder.getFrameCount(); zx++){
            Bitmap b = mGifDecoder.getFrame(zx);
            BitmapDrawable bd = new BitmapDrawable(ctx.getResources(), b);
            int dstWidthPx;
            int dstHeightPx;
            // Each frame is sized on its own, and the animation takes its bounds from the first
            // frame.
            if(this.dstHeightPx > 0) {
                dstWidthPx = Math.round(this.dstHeightPx * ((float)b.getWidth() / (float)b.getHeight()));
                dstHeightPx = this.dstHeightPx;
                bd.setBounds(0, 0, dstWidthPx, dstHeightPx);
            }else{
                dstWidthPx = (int)(b.getWidth() * screenScale);
                dstHeightPx = (int)(b.getHeight() * screenScale);
                bd.setBounds(0, 0, dstWidthPx, dstHeightPx);
            }
            // Frame delays come straight from the GIF decoder. CustomAnimationDrawable sums them
            // when a positive duration must cover a full pass.
            tempAnimDrawable.addFrame(bd, mGifDecoder.getDelay(zx));
            if(zx == 0){
                tempAnimDrawable.setBounds(0, 0, dstWidthPx, dstHeightPx);
            }
        }
        // In the animated path the caller's first-frame bitmap is recycled, so it must not be used
        // after this call.
        tempBmp.recycle();

        canAnimate = true;
        this.mAnimDrawable = tempAnimDrawable;
    }

    public void setDstHeightPx(int dstHeightPx) {
        // Stores 1.5 times the value given, so passing 20 stores 30, and getDstHeightPx returns
        // 30.
        this.dstHeightPx = Math.round((float)dstHeightPx * 1.5f);
    }
}
