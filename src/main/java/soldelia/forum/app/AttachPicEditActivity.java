/*
 * Hosts the photo-editing flow for one post attachment, and it immediately hands the picture to
 * the crop-and-rotate screen. onCreate resolves the attachment and its image path, shows a
 * size-limited preview, and launches the crop-and-rotate editor. Each editor returns through
 * onActivityResult in one of three ways. On success it reports a new file, which replaces picPath
 * and is posted back as a sticky UpdateAttachList event. On a switch result handleResult opens the
 * named tool on the current picPath. Any other result finishes and clears the shared
 * PhotoEditManager state. New output files are named by capNewPicFilename, which first deletes
 * older copies derived from the same picture.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import soldelia.forum.dto.TAttachment;
import soldelia.forum.gcm.GcmNotificationUtil;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AttachPicEditActivity extends Activity {
    /**
     * Extras exchanged with the editor screens. KEY_DIS names the tool to open next and must equal
     * one of the KEY_TO_* values for handleResult to act. KEY_FROM is passed through unchanged to
     * the next editor.
     */
    public static final String KEY_DIS               = "KEY_DIS";
    public static final String KEY_FROM              = "KEY_FROM";
    public static final String KEY_TO_TEXT           = "KEY_TO_TEXT";
    public static final String KEY_TO_DRAW           = "KEY_TO_DRAW";
    public static final String KEY_TO_CROP           = "KEY_TO_CROP";
    public static final String KEY_TO_ROTATE         = "KEY_TO_ROTATE";
    public static final String KEY_TO_CROP_ROTATE    = "KEY_TO_CROP_ROTATE";

    /**
     * Extra holding the full attachment list; onCreate falls back to it when no single attachment
     * was sent.
     */
    public static final String KEY_ATTACHMENT        = "KEY_ATTACHMENT";

    /**
     * The attachment being edited; editfinished writes the final picPath into it before posting
     * it.
     */
    public TAttachment mAttachForEdit;
    private List<String> mEditorToolList = new ArrayList<String>();
    /**
     * Result code an editor returns to ask for a different tool instead of finishing; it carries
     * KEY_DIS and KEY_FROM.
     */
    public static final int RESULT_SWITCH = 3;

    /**
     * Path of the picture currently shown; each successful editor result replaces it, so later
     * tools and exports start from the latest edit.
     */
    public String picPath;
    public Context mContext;
    public ImageView imgPhoto;
    public PhotoViewAttacher mAttacher;
    public ViewGroup wrapperSubTool;
    public ImageView imgBack;

    /**
     * Builds a PNG name from picPath's base name plus a 14-digit timestamp, and deletes files in
     * the app files directory that already match that base name followed by "_*.png". For example,
     * "photo.jpg" yields "photo_<stamp>.png" and removes "photo_*.png". After one edit picPath is
     * "photo_<stamp>.png", so the next base is "photo_<stamp>", the name grows to
     * "photo_<stamp>_<stamp2>.png", and the file now in use is not matched.
     */
    public final String capNewPicFilename() {
        String newFilenamePreifx   = new File(picPath).getName();
        if (newFilenamePreifx != null)
            if (newFilenamePreifx.lastIndexOf(".") != -1)
                newFilenamePreifx = newFilenamePreifx.substring(0, newFilenamePreifx.lastIndexOf("."));
        Date date = new Date();
        // The pattern gives year, month, day, hour (kk, 01 to 24), minute and second, in a fixed
        // US locale so digits are always ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US);
        String newFilename = newFilenamePreifx + "_" + sdf.format(date);

        // remove earlier edited copies of this picture
        if (getFilesDir() != null) {
            // The match ignores case, so "Photo_x.PNG" is removed along with "photo_x.png".
            WildcardFileFilter filterName = new WildcardFileFilter(new String[]{newFilenamePreifx + "_*.png"}, IOCase.INSENSITIVE);
            for (File file : getFilesDir().listFiles((FilenameFilter) filterName))
                file.delete();
        }

        // The caller turns this name into a path inside getFilesDir and hands it to an editor as
        // its destination.
        return newFilename + ".png";
    }

    /**
     * Exports whatever bitmap the image view currently shows, so the saved picture includes any
     * edit already applied. A wait dialog covers the work until onPostExecute closes it. On
     * success a notification opens the saved PNG in a viewer.
     */
    public void downloadPhoto() {
        AppUtil.showWaitDialog(this);
        // The drawable is read on the main thread before the task starts; the background thread
        // only uses the captured reference.
        final BitmapDrawable drawable = (BitmapDrawable) imgPhoto.getDrawable();

        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                try {
                    Bitmap src = drawable.getBitmap();

                    // ImageUtil.exportImgFile writes the bitmap to a file and returns it; any
                    // exception from here down sends the task to the failure toast.
                    File dstFile = ImageUtil.exportImgFile(AttachPicEditActivity.this, src);
                    final String filename = dstFile.getName();

                    Bitmap appIcon = ((BitmapDrawable) getResources().getDrawable(AppUtil.getDefaultAppIcon())).getBitmap();
                    NotificationManager nm = (NotificationManager) getSystemService(AttachPicEditActivity.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder gcmBuilder = new NotificationCompat.Builder(AttachPicEditActivity.this);

                    Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
                    // The file is shared through a FileProvider content URI whose authority is the
                    // package name plus ".fileprovider". This authority must match the provider
                    // declared for the app, and the read-grant flag lets the viewer open the file.
                    notificationIntent.setDataAndType(FileProvider.getUriForFile(AttachPicEditActivity.this, getPackageName() + ".fileprovider", dstFile), "image/png");
                    notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // FLAG_IMMUTABLE is needed on recent Android versions, which reject a
                    // PendingIntent with no mutability flag.
                    PendingIntent contentIntent = PendingIntent.getActivity(AttachPicEditActivity.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                    // Big picture Style
                    NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
                    bigPicStyle.setBigContentTitle("" + dstFile.getName() + " Downloaded");
                    bigPicStyle.setSummaryText("");
                    // The expanded notification shows the exported bitmap itself.
                    bigPicStyle.bigPicture(src);

                    gcmBuilder.setSmallIcon(GcmNotificationUtil.getSmallIcon())
                            .setLargeIcon(appIcon)
                            .setColor(ContextCompat.getColor(AttachPicEditActivity.this, R.color.app_orange))
                            .setContentTitle(dstFile.getName() + " Downloaded")
                            .setContentText("Downloaded from Discuss")
                            .setLights(Color.WHITE, 1000, 1000)
                            .setContentIntent(contentIntent)
                            .setStyle(bigPicStyle)
                            .setAutoCancel(true);
                    // The notification id is the constant launcher drawable id, so each new
                    // download replaces the previous download notification instead of adding
                    // another.
                    nm.notify(R.drawable.ic_launcher, gcmBuilder.getNotification());
                    return true;
                } catch (Exception ex) {
                    TUtil.printException(ex);
                    return false;
                }
            }

            // onPostExecute already runs on the main thread, so each runOnUiThread call runs its
            // runnable at once. Both branches close the wait dialog opened in downloadPhoto.
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(AttachPicEditActivity.this, " Download succeed ", Toast.LENGTH_LONG).show();
                            AppUtil.closeWaitDialog();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(AttachPicEditActivity.this, "Download failed", Toast.LENGTH_LONG).show();
                            AppUtil.closeWaitDialog();
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Stores the current picPath on the attachment and posts it as a sticky event. A subscriber
     * registered later still receives it, so the post screen sees the edit even though this
     * activity finishes right away.
     */
    public final void editfinished() {
        mAttachForEdit.setImagePath(picPath);
        EventBus.getDefault().postSticky(new PostReactBaseFragment.UpdateAttachList(mAttachForEdit));
        finish();
    }

    /**
     * Request codes map to editors as follows: 2 hand draw, 3 crop, 4 text, 8 rotate, 9
     * crop-and-rotate. Every branch follows the same three-way pattern of OK, switch, or anything
     * else. The draw editor (2) reports its file under "SAVEDFILEPATH"; the others use
     * "OUTPUTPATH".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle   = data.getExtras();

                    if (bundle != null) {
                        // The key is upper-cased here, as on the sending side, so both sides agree
                        // on "SAVEDFILEPATH".
                        String savedFilePath = bundle.getString("savedFilePath".toUpperCase());
                        picPath = savedFilePath;

                        Bitmap myBitmap = BitmapFactory.decodeFile(savedFilePath);
                        imgPhoto.setImageBitmap(myBitmap);
                        // The attacher must be told about the new bitmap so its zoom and pan
                        // matrix is recalculated for the new image size.
                        mAttacher.update();

                        editfinished();
                    }
                } else if (resultCode == RESULT_SWITCH) {
                    Bundle bundle       = data.getExtras();

                    if (bundle != null) {
                        String dis          = bundle.getString(KEY_DIS);
                        String from         = bundle.getString(KEY_FROM);
                        // Chains to the next tool, starting from the unchanged picPath, because a
                        // switch result carries no new file.
                        handleResult(dis, from);
                    }
                } else {
                    // Cancelled or unknown results end the whole flow and drop the bitmap and
                    // other data held by the shared PhotoEditManager.
                    finish();
                    PhotoEditManager.getInstance(this).clearBitmap();
                    PhotoEditManager.getInstance(this).clearAll();
                }

                break;
            }
            case 3: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle   = data.getExtras();

                    if (bundle != null) {
                        String savedFilePath = bundle.getString("outputPath".toUpperCase());
                        picPath = savedFilePath;

                        Bitmap myBitmap = BitmapFactory.decodeFile(savedFilePath);
                        imgPhoto.setImageBitmap(myBitmap);
                        mAttacher.update();

                        editfinished();
                    }
                } else if (resultCode == RESULT_SWITCH) {
                    Bundle bundle       = data.getExtras();

                    if (bundle != null) {
                        String dis          = bundle.getString(KEY_DIS);
                        String from         = bundle.getString(KEY_FROM);
                        handleResult(dis, from);
                    }
                } else {
                    finish();
                    PhotoEditManager.getInstance(this).clearBitmap();
                    PhotoEditManager.getInstance(this).clearAll();
                }

                break;
            }
            case 4: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle   = data.getExtras();

                    if (bundle != null) {
                        String savedFilePath = bundle.getString("outputPath".toUpperCase());
                        picPath = savedFilePath;

                        Bitmap myBitmap = BitmapFactory.decodeFile(savedFilePath);
                        imgPhoto.setImageBitmap(myBitmap);
                        mAttacher.update();

                        editfinished();
                    }
                } else if (resultCode == RESULT_SWITCH) {
                    Bundle bundle       = data.getExtras();

                    if (bundle != null) {
                        String dis          = bundle.getString(KEY_DIS);
                        String from         = bundle.getString(KEY_FROM);
                        handleResult(dis, from);
                    }
                } else {
                    finish();
                    PhotoEditManager.getInstance(this).clearBitmap();
                    PhotoEditManager.getInstance(this).clearAll();
                }

                break;
            }
            case 8:
                if (resultCode == RESULT_OK) {
                    Bundle bundle   = data.getExtras();

                    if (bundle != null) {
                        String savedFilePath = bundle.getString("outputPath".toUpperCase());
                        picPath = savedFilePath;

                        Bitmap myBitmap = BitmapFactory.decodeFile(savedFilePath);
                        imgPhoto.setImageBitmap(myBitmap);
                        mAttacher.update();

                        editfinished();
                    }
                } else if (resultCode == RESULT_SWITCH) {
                    Bundle bundle       = data.getExtras();

                    if (bundle != null) {
                        String dis          = bundle.getString(KEY_DIS);
                        String from         = bundle.getString(KEY_FROM);
                        handleResult(dis, from);
                    }
                } else {
                    finish();
                    PhotoEditManager.getInstance(this).clearBitmap();
                    PhotoEditManager.getInstance(this).clearAll();
                }
                break;
            case 9: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle   = data.getExtras();

                    if (bundle != null) {
                        String savedFilePath = bundle.getString("outputPath".toUpperCase());
                        picPath = savedFilePath;

                        Bitmap myBitmap = BitmapFactory.decodeFile(savedFilePath);
                        imgPhoto.setImageBitmap(myBitmap);

                        mAttacher.update();

                        editfinished();
                    }
                } else if (resultCode == RESULT_SWITCH) {
                    Bundle bundle       = data.getExtras();

                    if (bundle != null) {
                        String dis          = bundle.getString(KEY_DIS);
                        String from         = bundle.getString(KEY_FROM);
                        handleResult(dis, from);
                    }
                } else {
                    finish();
                    PhotoEditManager.getInstance(this).clearBitmap();
                    PhotoEditManager.getInstance(this).clearAll();
                }

                break;
            }
        }
    }

    /**
     * Logs a cancel and clears the shared editor state. The attachment keeps its old image path
     * because editfinished is not called.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PhotoEditManager.getInstance(this).ga_log("ACTION_CANCEL");
        finish();
        PhotoEditManager.getInstance(this).clearBitmap();
        PhotoEditManager.getInstance(this).clearAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_new_attach_edit);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A recreated instance finishes at once instead of restoring, so a half-finished edit is
        // never resumed from saved state.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        mContext = this;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // Extra keys are upper-cased, so the sender must use "PICPOSITION"; a missing position
            // defaults to the first attachment.
            int picPosition = bundle.getInt("picPosition".toUpperCase(), 0);
            // A single attachment passed under "BUNDLE_KEY_EDIT_ATTACH" takes priority over the
            // list plus position.
            mAttachForEdit = (TAttachment) bundle.get("BUNDLE_KEY_EDIT_ATTACH");
            // The photo screen sends all the attachments and the position of the one to edit.
            if (mAttachForEdit == null) mAttachForEdit = ((List<TAttachment>) bundle.get(KEY_ATTACHMENT)).get(picPosition);
            // Null2Str turns a missing image path into a string value, so later File and Uri
            // construction has a string to work with.
            picPath = TUtil.Null2Str(mAttachForEdit.getImagePath());
        }

        imgBack = (ImageView) findViewById(R.id.imgBack);

        // Same cancel sequence as onBackPressed: log, finish, then clear the shared editor state.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditManager.getInstance(AttachPicEditActivity.this).ga_log("ACTION_CANCEL");
                finish();
                PhotoEditManager.getInstance(AttachPicEditActivity.this).clearBitmap();
                PhotoEditManager.getInstance(AttachPicEditActivity.this).clearAll();
            }
        });

        imgPhoto = ((ImageView) findViewById(R.id.imgPhoto));

        try {
            Uri imageUri = Uri.fromFile(new File(picPath));
            // Decodes a preview capped at 1024 by 1024 to limit memory. If decoding throws an
            // IOException, the view simply stays empty.
            Bitmap bm = ImageUtil.getSizeLimitedBitmap(this, 1024, 1024, imageUri);
            imgPhoto.setImageBitmap(bm);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Adds pinch zoom to the image view; flinging and shrinking below the fitted size are
        // turned off.
        mAttacher = new PhotoViewAttacher(imgPhoto);
        mAttacher.setFlingable(false);
        mAttacher.setCanOverShrink(false);
        wrapperSubTool = (ViewGroup) findViewById(R.id.wrapperSubTool);

        // The activity opens straight into the crop-and-rotate editor, so the user first sees that
        // tool and the other tools are reached through its switch results.
        toolCropRotate(null);
    }

    /**
     * Text and draw both go through the crop-and-rotate screen, with "text" or "draw" passed as
     * KEY_FROM. Finish logs the action, clears PhotoEditManager without clearBitmap, and commits
     * the current picPath.
     */
    public void onToolClick(View v) {
        switch(v.getId()) {
            case R.id.btnText:
                toolCropRotate("text");
                break;

            case R.id.btnDraw:
                toolCropRotate("draw");
                break;

            case R.id.btnDownload:
                downloadPhoto();
                break;

            case R.id.btnCropRotate:
                toolCropRotate(null);
                break;

            case R.id.imgFinish:
                PhotoEditManager.getInstance(this).ga_log("ACTION_FINISH");
                PhotoEditManager.getInstance(this).clearAll();
                editfinished();
                break;
        }
    }

    /**
     * Opens the crop-and-rotate editor on picPath under request code 9, with a fresh destination
     * in the files directory. Calling capNewPicFilename here also deletes earlier derived copies
     * before the editor writes.
     */
    public final void toolCropRotate(String from) {
        File outputPath = new File(getFilesDir(), capNewPicFilename());
        Intent intent = new Intent();
        intent.setClass(this, TestCropRotateActivity.class);

        intent.putExtra("srcPicPath".toUpperCase(), picPath);
        intent.putExtra("outputPath".toUpperCase(), outputPath.getPath());

        // A null value is sent when the screen is opened directly rather than on behalf of text or
        // draw.
        intent.putExtra(KEY_FROM, from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 9);
    }

    /**
     * Opens the tool named by dis under its request code, so onActivityResult can tell which
     * editor answered. Text and crop get a fresh destination path from capNewPicFilename. Draw and
     * rotate get only the source path, and their result supplies the saved location. An
     * unrecognised dis opens nothing.
     */
    public final void handleResult(String dis, String from) {
        switch (dis) {
            case KEY_TO_TEXT:
                File textOutputPath = new File(getFilesDir(), capNewPicFilename());
                Intent textIntent = new Intent();
                textIntent.setClass(mContext, EditPicTextActivity.class);

                Uri textUri = Uri.fromFile(new File(picPath));
                textIntent.putExtra("bitmapToModify".toUpperCase(), textUri);
                textIntent.putExtra("srcPicPath".toUpperCase(), picPath);
                textIntent.putExtra("dstPicPath".toUpperCase(), textOutputPath.getPath());
                textIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                textIntent.putExtra(KEY_FROM, from);
                startActivityForResult(textIntent, 4);
                break;
            case KEY_TO_DRAW:
                Intent drawIntent = new Intent();
                drawIntent.setClass(mContext, EditPicHandDrawActivity.class);

                Uri drawUri = Uri.fromFile(new File(picPath));
                drawIntent.putExtra("bitmapToModify".toUpperCase(), drawUri);
                // The draw editor is also told its request code, 2, as an extra.
                drawIntent.putExtra("requestCode".toUpperCase(), 2);
                drawIntent.putExtra("srcPicPath".toUpperCase(), picPath);
                drawIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                drawIntent.putExtra(KEY_FROM, from);
                startActivityForResult(drawIntent, 2);
                break;
            case KEY_TO_CROP_ROTATE:
                // Re-entering crop-and-rotate discards the incoming KEY_FROM and sends null
                // instead.
                toolCropRotate(null);
                break;
            case KEY_TO_CROP:
                File cropOutputPath = new File(getFilesDir(), capNewPicFilename());
                Intent cropIntent = new Intent();
                cropIntent.setClass(this, EditPicCropActivity.class);
                cropIntent.putExtra("srcPicPath".toUpperCase(), picPath);
                cropIntent.putExtra("outputPath".toUpperCase(), cropOutputPath.getPath());
                cropIntent.putExtra(KEY_FROM, from);
                cropIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(cropIntent, 3);
                break;
            case KEY_TO_ROTATE:
                Intent rotateIntent = new Intent();
                rotateIntent.setClass(this, EditPicRotateActivity.class);
                rotateIntent.putExtra("srcPicPath".toUpperCase(), picPath);
                rotateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                rotateIntent.putExtra(KEY_FROM, from);
                startActivityForResult(rotateIntent, 8);
                break;
        }
    }
}
