/*
 * Drives the new-thread form under Robolectric through every way a photo gets attached, then sends
 * the thread and checks what the server stored. Each test begins from the login in logIn and the
 * form built by openForm. Photos come either from the fake media store Gallery, filled through
 * openGallery, or from a camera picture written by editCameraPhoto. Screens that are started for a
 * result are never launched by Robolectric, so each test builds them by hand from the captured
 * intent, acts on them, waits for them to finish and then hands their result back with
 * receiveResult; that order has to be kept. Pictures are two-colour lossless PNGs made by picture
 * and draw, which lets near and darkPixels tell the colours apart after upload.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;

/**
 * Photos in a new thread: picked from the gallery with the editor's attach button (a picture that can't be read is left
 * out), or taken with its camera button and edited (rotated, words written on it) before they are attached; the thread
 * is sent with them and the server stores the pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachPhotoTest {
    /**
     * The Robolectric application for the test; permissions are granted on it, and its content
     * resolver and notification manager are the ones the checks read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test: process start, forum tree and login come first so that openForm
     * finds a logged-in member. The permissions granted here keep any permission prompt from
     * interrupting the gallery or camera flow.
     */
    @Before
    public void logIn() throws Exception {
        Screens.startProcess();
        Members.loadForumTree(app);
        Members.login(app, "alice", "alice123");
        // The member allows the app its storage, camera and location (the server's location_tag feature asks for it
        // before the camera) when it asks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void photosPickedFromTheGalleryAreAttachedAndUploaded() throws Exception {
        // Two solid pictures of different sizes, so that each uploaded attachment can be matched
        // byte for byte to its source file.
        File red = picture("red.png", 60, 40, Color.RED, Color.RED);
        File blue = picture("blue.png", 30, 50, Color.BLUE, Color.BLUE);
        ActivityController<PostCreateActivity> form = openForm();
        // red is passed first, so Gallery gives it id 1 and blue id 2; the grid therefore shows
        // blue in cell 0 and red in cell 1.
        ShadowActivity.IntentForResult pick = openGallery(form.get(), red, blue);
        // Built by hand from the captured intent, because Robolectric only records activities
        // started for a result and does not start them.
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, pick.intent).setup().get();

        // The newest photo comes first; each cell numbers the photo in the order it was chosen.
        GridView grid = picker.findViewById(R.id.gvPhotos);
        // The grid fills asynchronously; idleUntil runs the looper until both cells exist before
        // any cell is clicked.
        assertTrue(Screens.idleUntil(() -> grid.getChildCount() == 2));
        // Checking red in cell 1 first gives it number 1; the unchecked cell 0 shows empty text,
        // hence ",1".
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertTrue(Screens.idleUntil(() -> marks(picker).equals(",1")));
        // The other photo is chosen in its full-size view.
        grid.getChildAt(0).findViewById(R.id.imageContainer).performClick();
        // viewer idles until the full-size fragment has been added, since the click adds it
        // asynchronously.
        PickPhotoViewerFragment viewer = viewer(picker);
        viewer.checkBox.performClick();
        // The viewer continues the numbering, so the second photo chosen shows 2.
        assertEquals("2", viewer.tvCheckbox.getText().toString());
        // Back closes the viewer; the grid's marks must then include the choice made in it.
        picker.onBackPressed();
        // Back on the grid, both photos are marked.
        assertTrue(Screens.idleUntil(() -> marks(picker).equals("2,1")));

        // The select button finishes the picker with its result; the result reaches the form only
        // when it is passed on below.
        picker.findViewById(R.id.action_select).performClick();
        assertTrue(Screens.idleUntil(picker::isFinishing));
        // The result code and intent are read from the finished picker's shadow and delivered to
        // the form with the original request intent.
        shadowOf(form.get()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EditText content = form.get().findViewById(R.id.etContent);
        // Choice order decides the tags: red, chosen first, becomes [local]1 and blue [local]2;
        // that order also decides the attachment indices 0 and 1 checked after sending.
        assertTrue(Screens.idleUntil(() -> content.getText().toString().contains("[local]1[/local] [local]2[/local]")));

        // The editor's photo screen pages through them; its edit button edits the one shown.
        form.get().findViewById(R.id.editphoto).performClick();
        AttachPicSelectActivity photos = Screens.open(form.get(), AttachPicSelectActivity.class);
        // The photo screen opens on the first of the two attached photos.
        assertEquals("1/2", photos.tvPageIndicator.getText().toString());
        // Paging to the second photo updates the indicator, and the edit button then acts on that
        // page.
        photos.viewpager.setCurrentItem(1);
        assertEquals("2/2", photos.tvPageIndicator.getText().toString());
        photos.findViewById(R.id.imgEdit).performClick();
        ShadowActivity.IntentForResult edit = nextForResult(photos);
        AttachPicEditActivity editor = Robolectric.buildActivity(AttachPicEditActivity.class, edit.intent).setup().get();
        // The editor receives the path of the second cached local attachment, which is blue's
        // file.
        assertEquals(fragment(form.get()).mEtContent.getCachedLocalAttachments().get(1).getImagePath(), editor.picPath);
        // Back leaves the editor without a result, so the photo stays as it was picked.
        editor.onBackPressed();

        TPost post = submit(form.get(), "Two colours");
        // Both photos must reach the server, in the order they were chosen.
        assertEquals(2, post.getAttachment().size());
        // Comparing raw bytes checks that a picked photo is uploaded unchanged, not re-encoded.
        assertArrayEquals(Files.readAllBytes(red.toPath()), download(post, 0));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), download(post, 1));
    }

    @Test
    public void aPictureThatCannotBeReadIsLeftOut() throws Exception {
        File red = picture("red.png", 60, 40, Color.RED, Color.RED);
        // Placed beside red in the same DCIM folder but holding plain text, so it cannot be
        // decoded as an image.
        File broken = new File(red.getParentFile(), "broken.jpg");
        Files.write(broken.toPath(), "no picture".getBytes());
        ActivityController<PostCreateActivity> form = openForm();
        ShadowActivity.IntentForResult pick = openGallery(form.get(), red, broken);
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gvPhotos);
        assertTrue(Screens.idleUntil(() -> grid.getChildCount() == 2));
        // broken.jpg is newer, so it is cell 0; it is checked first and numbered 1 even though it
        // cannot be read.
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // The grid accepts both choices, so the unreadable one is only dropped after selection.
        assertTrue(Screens.idleUntil(() -> marks(picker).equals("1,2")));

        picker.findViewById(R.id.action_select).performClick();
        assertTrue(Screens.idleUntil(picker::isFinishing));
        shadowOf(form.get()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EditText content = form.get().findViewById(R.id.etContent);
        // Only one tag appears in the text; the unreadable photo got no [local] tag.
        assertTrue(Screens.idleUntil(() -> content.getText().toString().contains("[local]1[/local]")));
        assertEquals(1, fragment(form.get()).mEtContent.getCachedLocalAttachments().size());
        // The one attachment kept is red's file, which confirms the broken one was left out rather
        // than red.
        assertEquals(red.getPath(), fragment(form.get()).mEtContent.getCachedLocalAttachments().get(0).getImagePath());
    }

    @Test
    public void thePickerKeepsItsSettingsWhenItsProcessWasKilled() throws Exception {
        File red = picture("red.png", 60, 40, Color.RED, Color.RED);
        File blue = picture("blue.png", 30, 50, Color.BLUE, Color.BLUE);
        ShadowActivity.IntentForResult pick = openGallery(openForm().get(), red, blue);
        // The first picker is fully set up so that it has state to save.
        ActivityController<PickPhotoActivity> killed = Robolectric.buildActivity(PickPhotoActivity.class, pick.intent).setup();
        Bundle state = new Bundle();
        // Pause, stop, save and destroy in the order Android uses when it kills a process in the
        // background; the bundle then holds what the picker saved.
        killed.pause().stop().saveInstanceState(state).destroy();
        // A new picker from the same intent, restored from the saved bundle, as Android recreates
        // it; it must still load both photos and allow choosing both.
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, pick.intent).setup(state).get();
        GridView grid = picker.findViewById(R.id.gvPhotos);
        assertTrue(Screens.idleUntil(() -> grid.getChildCount() == 2));
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertTrue(Screens.idleUntil(() -> marks(picker).equals("1,2")));
    }

    @Test
    public void aPickerOpenedByALinkWithoutAWidthKeepsThePhoto() throws Exception {
        File red = picture("red.png", 60, 40, Color.RED, Color.RED);
        // Registers the fake media store under the MediaStore authority so the picker's query
        // reaches Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        Gallery.pictures = new File[] { red };
        PostCreateActivity form = openForm().get();
        // The picker is opened through the navigation URL handler, not the attach button, so its
        // intent is not the one the editor builds; handleUrl must report the link as handled.
        assertTrue(NaviManager.handleUrl(form, "https://www.forum.example/PICK_PHOTO", null, true));
        PickPhotoActivity picker = Screens.open(form, PickPhotoActivity.class);
        GridView grid = picker.findViewById(R.id.gvPhotos);
        assertTrue(Screens.idleUntil(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        picker.findViewById(R.id.action_select).performClick();
        assertTrue(Screens.idleUntil(picker::isFinishing));
        // No width limit: the photo comes back whole, not marked broken and left out.
        List<?> picked = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra(PickPhotoActivity.RESULT_PICKED_PHOTOS);
        assertEquals(1, picked.size());
        // The returned file still decodes at 60 pixels wide, the width red was drawn with.
        assertEquals(60, BitmapFactory.decodeFile(((PickPhotoItem) picked.get(0)).getSdcardPath()).getWidth());
    }

    @Test
    public void theViewerShowsTheLocalPhotosItIsGiven() throws Exception {
        // An item built by hand with only its file path set, as a caller outside the picker would
        // pass it.
        PickPhotoItem red = new PickPhotoItem();
        red.sdcardPath = picture("red.png", 60, 40, Color.RED, Color.RED).getPath();
        PostCreateActivity form = openForm().get();
        // One photo, starting at index 0.
        NaviManager.viewLocalPhotos(form, Collections.singletonList(red), 0);
        PickPhotoViewerActivity viewer = Screens.open(form, PickPhotoViewerActivity.class);
        // The viewer's pager must hold exactly the one photo it was given.
        assertEquals(1, Screens.find(viewer.getSupportFragmentManager(), PickPhotoViewerFragment.class).viewPager.getAdapter().getCount());
    }

    @Test
    public void aPhotoSavedFromTheEditorIsOpenedThroughTheAppsFileProvider() throws Exception {
        // As on a phone, the public folders (where the photo is saved) are in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A camera photo taken from a fresh form and sent on to the editor.
        AttachPicEditActivity edit = editCameraPhoto(openForm().get());
        // The first screen the editor starts for a result is the crop and rotate tool.
        TestCropRotateActivity tool = Robolectric.buildActivity(TestCropRotateActivity.class, nextForResult(edit).intent).setup().get();
        // Both fields are set once the tool has laid out the picture; clicking before that would
        // act on nothing.
        assertTrue(Screens.idleUntil(() -> tool.cropMaskView != null && tool.imgRect != null));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The same download button is checked on the editor and on the crop tool.
        for (Activity screen : new Activity[] { edit, tool }) {
            // The count is read before the click, so the wait below looks for a new toast rather
            // than an earlier one.
            int toasts = ShadowToast.shownToastCount();
            screen.findViewById(R.id.btnDownload).performClick();
            assertTrue(Screens.idleUntil(() -> ShadowToast.shownToastCount() > toasts));
            // The expected text includes its surrounding spaces.
            assertEquals(" Download succeed ", ShadowToast.getTextOfLatestToast());
            // Every notification posted so far is checked, including the one from the first
            // screen; each must open the saved photo.
            for (Notification saved : shadowOf(notifications).getAllNotifications()) {
                Uri photo = shadowOf(saved.contentIntent).getSavedIntent().getData();
                // The photo has to be shared through the app's own provider, whose authority is
                // the package name followed by ".fileprovider".
                assertEquals(app.getPackageName() + ".fileprovider", photo.getAuthority());
                try (InputStream in = app.getContentResolver().openInputStream(photo)) {
                    // The URI must resolve to a file that decodes as a bitmap.
                    assertNotNull(BitmapFactory.decodeStream(in));
                }
            }
        }
    }

    @Test
    public void aPhotoWhoseFileIsGoneWhenTheThreadIsSentIsReported() throws Exception {
        File red = picture("red.png", 60, 40, Color.RED, Color.RED);
        ActivityController<PostCreateActivity> form = openForm();
        // One photo, attached through the same pick-and-return sequence as in the first test.
        ShadowActivity.IntentForResult pick = openGallery(form.get(), red);
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gvPhotos);
        assertTrue(Screens.idleUntil(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        picker.findViewById(R.id.action_select).performClick();
        assertTrue(Screens.idleUntil(picker::isFinishing));
        shadowOf(form.get()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EditText content = form.get().findViewById(R.id.etContent);
        assertTrue(Screens.idleUntil(() -> content.getText().toString().contains("[local]1[/local]")));

        // Deleted after it was attached, so the form still holds a path to a file that no longer
        // exists; delete must succeed or the test would prove nothing.
        assertTrue(red.delete());
        ((EditText) form.get().findViewById(R.id.etTitle)).setText("Gone");
        // Submitted directly rather than through submit, which expects a confirmation dialog and
        // the form finishing.
        form.get().findViewById(R.id.btnSubmit).performClick();
        // The form tells the member, in place of the spinner that otherwise stays.
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) instanceof TextView
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(red.getPath())));
    }

    @Test
    public void aPhotoFromTheCameraIsRotatedBeforeItIsAttached() throws Exception {
        ActivityController<PostCreateActivity> form = openForm();
        // A 120 by 80 picture, red on the left and blue on the right.
        AttachPicEditActivity edit = editCameraPhoto(form.get());
        ShadowActivity.IntentForResult cropRotate = nextForResult(edit);
        // The crop and rotate tool built from the editor's request.
        TestCropRotateActivity tool = Robolectric.buildActivity(TestCropRotateActivity.class, cropRotate.intent).setup().get();
        assertTrue(Screens.idleUntil(() -> tool.cropMaskView != null && tool.imgRect != null));
        // The rotate button; the shown bitmap turning from landscape to portrait is the sign it
        // has acted.
        tool.findViewById(R.id.lyReverse).performClick();
        assertTrue(Screens.idleUntil(() -> shown(tool).getHeight() > shown(tool).getWidth()));
        // Finishing the tool returns the rotated photo to the editor, which finishes in turn once
        // it has received it.
        tool.findViewById(R.id.imgFinish).performClick();
        assertTrue(Screens.idleUntil(tool::isFinishing));
        shadowOf(edit).receiveResult(cropRotate.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        assertTrue(Screens.idleUntil(edit::isFinishing));

        // Sending attaches the edited photo in place of the camera's original.
        TPost post = submit(form.get(), "Turned");
        assertEquals(1, post.getAttachment().size());
        byte[] uploaded = download(post, 0);
        Bitmap turned = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // A quarter turn clockwise: portrait, red on top and blue below.
        assertTrue(turned.getWidth() + "x" + turned.getHeight(), turned.getHeight() > turned.getWidth());
        // The centre column at a quarter of the height must be red, and at three quarters blue;
        // near absorbs compression noise.
        assertEquals(Color.RED, near(turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4)));
        assertEquals(Color.BLUE, near(turned.getPixel(turned.getWidth() / 2, turned.getHeight() * 3 / 4)));
    }

    @Test
    public void wordsAreWrittenOnAPhotoFromTheCameraBeforeItIsAttached() throws Exception {
        ActivityController<PostCreateActivity> form = openForm();
        AttachPicEditActivity edit = editCameraPhoto(form.get());
        // switchTool passes through the crop tool and returns the text tool's request.
        ShadowActivity.IntentForResult textTool = switchTool(edit, R.id.btnText);
        EditPicTextActivity words = Robolectric.buildActivity(EditPicTextActivity.class, textTool.intent).setup().get();
        // mAttacher is set once the picture is shown, so the add button has something to write on.
        assertTrue(Screens.idleUntil(() -> words.mAttacher != null));
        words.findViewById(R.id.btnAddText).performClick();
        // The add button starts the typing screen for a result.
        ShadowActivity.IntentForResult typing = nextForResult(words);
        EditPicTextInputActivity input = Robolectric.buildActivity(EditPicTextInputActivity.class, typing.intent).setup().get();
        ((EditText) input.findViewById(R.id.etTextInput)).setText("Hi there");
        // Finishing returns the typed words to the text tool.
        input.findViewById(R.id.btnFinish).performClick();
        assertTrue(Screens.idleUntil(input::isFinishing));
        shadowOf(words).receiveResult(typing.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // The words become exactly one text decoration on the picture.
        assertTrue(Screens.idleUntil(() -> words.decoTextArr.size() == 1));
        words.findViewById(R.id.imgFinish).performClick();
        assertTrue(Screens.idleUntil(words::isFinishing));
        // The text tool's result goes to the editor, which then finishes with the edited photo.
        shadowOf(edit).receiveResult(textTool.intent, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        assertTrue(Screens.idleUntil(edit::isFinishing));

        // The black words stand on the red and blue picture.
        assertTrue(darkPixels(submit(form.get(), "Words on it")) > 0);
    }

    @Test
    public void aStrokeDrawnOnAPhotoFromTheCameraStaysWhereItWasDrawn() throws Exception {
        ActivityController<PostCreateActivity> form = openForm();
        AttachPicEditActivity edit = editCameraPhoto(form.get());
        // switchTool passes through the crop tool and returns the drawing tool's request.
        ShadowActivity.IntentForResult drawTool = switchTool(edit, R.id.btnDraw);
        EditPicHandDrawActivity pen = Robolectric.buildActivity(EditPicHandDrawActivity.class, drawTool.intent).setup().get();
        // The drawing panel must be in the view tree before touches reach it.
        assertTrue(Screens.idleUntil(() -> pen.drawPanel.getParent() != null));
        // A line across the upper left quarter of the picture as it is shown.
        RectF shown = pen.mAttacher.getDisplayRect();
        int[] at = new int[2];
        // imgPic's position in the window; adding it turns the display rect into window
        // coordinates for the decor view.
        pen.imgPic.getLocationInWindow(at);
        // A quarter of the way down the shown picture, inside its upper half.
        float y = at[1] + shown.top + shown.height() / 4;
        View screen = pen.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        // Five events: a down at i = 0, moves at 1 to 3 and an up at 4, one millisecond apart. x
        // runs from 10% to 40% of the shown width (0.1 + 0.075 × 4 = 0.4), so the stroke stays in
        // the left half.
        for (int i = 0; i <= 4; i++) {
            float x = at[0] + shown.left + shown.width() * (0.1f + 0.075f * i);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            screen.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
        }
        // Finishing returns the drawn photo to the editor.
        pen.findViewById(R.id.imgFinish).performClick();
        assertTrue(Screens.idleUntil(pen::isFinishing));
        shadowOf(edit).receiveResult(drawTool.intent, shadowOf(pen).getResultCode(), shadowOf(pen).getResultIntent());
        assertTrue(Screens.idleUntil(edit::isFinishing));

        byte[] uploaded = download(submit(form.get(), "Drawn on"), 0);
        Bitmap picture = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        int w = picture.getWidth(), h = picture.getHeight();
        // Some dark pixels must be in the upper left quarter, where the stroke was drawn.
        assertTrue(darkPixels(picture, 0, 0, w / 2, h / 2) > 0);
        // None in the bottom half or the upper right quarter, so the stroke was not moved or
        // scaled on the way to the server.
        assertEquals(0, darkPixels(picture, 0, h / 2, w, h) + darkPixels(picture, w / 2, 0, w, h / 2));
    }

    /** From the crop tool that the photo editor opens first, the tool bar's button to another tool; the editor opens that tool. */
    private static ShadowActivity.IntentForResult switchTool(AttachPicEditActivity edit, int button) throws Exception {
        // The crop tool is always the first screen the editor starts.
        ShadowActivity.IntentForResult cropRotate = nextForResult(edit);
        TestCropRotateActivity tool = Robolectric.buildActivity(TestCropRotateActivity.class, cropRotate.intent).setup().get();
        // Wait for the tool to lay out the picture before drawing or clicking.
        assertTrue(Screens.idleUntil(() -> tool.cropMaskView != null && tool.imgRect != null));
        // The screen a moment later (the tool picks its default ratio), drawn as the phone draws it (Robolectric draws
        // nothing by itself): the crop mask's first draw puts it on the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The whole window is drawn onto a throwaway bitmap the size of the screen.
        View screen = tool.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // The button of the tool to switch to; the crop tool finishes with a result naming it.
        tool.findViewById(button).performClick();
        assertTrue(Screens.idleUntil(tool::isFinishing));
        // Receiving that result makes the editor start the chosen tool.
        shadowOf(edit).receiveResult(cropRotate.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        // The chosen tool's request, for the caller to build.
        return nextForResult(edit);
    }

    /** How many pixels of the post's uploaded picture are neither red nor blue but dark. */
    private static int darkPixels(TPost post) throws Exception {
        // The first attachment of the post, decoded and scanned in full.
        byte[] uploaded = download(post, 0);
        Bitmap picture = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        return darkPixels(picture, 0, 0, picture.getWidth(), picture.getHeight());
    }

    /** How many pixels of the picture's part from (left, top) to (right, bottom) are neither red nor blue but dark. */
    private static int darkPixels(Bitmap picture, int left, int top, int right, int bottom) {
        // Counts over the rectangle with left and top included and right and bottom excluded.
        int dark = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int pixel = picture.getPixel(x, y);
                // Only red and blue are tested: black (0, 0, 0) counts, pure red (255, 0, 0) and
                // pure blue do not, whatever the green channel holds.
                if (Color.red(pixel) < 80 && Color.blue(pixel) < 80) dark++;
            }
        }
        return dark;
    }

    /** The gallery holds the pictures (the first one the oldest); the editor's attach button opens the picker on it. */
    private static ShadowActivity.IntentForResult openGallery(PostCreateActivity form, File... pictures) throws Exception {
        // Registers the fake media store under the MediaStore authority so the picker queries
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // Set before the click, because the picker reads it on its query.
        Gallery.pictures = pictures;
        // The attach button of the form's keyboard view opens the picker for a result.
        fragment(form).keyboardView.getBtnAttach().performClick();
        ShadowActivity.IntentForResult pick = nextForResult(form);
        // The request must target PickPhotoActivity, or the caller would build the wrong screen
        // from it.
        assertEquals(PickPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        return pick;
    }

    /** The camera's picture (red on the left, blue on the right) taken from the form and sent to the photo editor from the camera's preview. */
    private AttachPicEditActivity editCameraPhoto(PostCreateActivity form) throws Exception {
        // The camera button of the form's keyboard view starts the capture request.
        fragment(form).keyboardView.getBtnCamera().performClick();
        ShadowActivity.IntentForResult camera = nextForResult(form);
        // The request must be a standard image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes a landscape picture where it was asked to.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = form.getContentResolver().openOutputStream(output)) {
            // 120 by 80, red on the left and blue on the right, as a lossless PNG.
            draw(120, 80, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is empty; the form has to find the picture through the URI it chose.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The preview screen comes next, and its edit button sends the photo to the editor.
        CameraPreviewActivity preview = Screens.open(form, CameraPreviewActivity.class);
        preview.findViewById(R.id.tvEdit).performClick();
        assertTrue(Screens.idleUntil(preview::isFinishing));
        // The editor the preview opened, which starts the crop tool first.
        return Screens.open(form, AttachPicEditActivity.class);
    }

    /** The phone's media store: its images are the pictures that the test put in, in the order of their ids. */
    public static class Gallery extends ContentProvider {
        /**
         * Static and shared by every test; each test that opens the gallery sets it before the
         * picker queries.
         */
        static File[] pictures;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns follow the caller's projection; add(column, value) only fills columns
            // present in it.
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = 0; i < pictures.length; i++) {
                // Ids start at 1: pictures[0] gets id 1, pictures[1] id 2. The selection and sort
                // order asked for are ignored.
                rows.newRow().add(MediaStore.MediaColumns.DATA, pictures[i].getPath()).add(MediaStore.Images.Media._ID, i + 1L);
            }
            // Rows come back in array order, first picture first.
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is implemented; the writing methods below change nothing and report no
            // rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static File picture(String name, int width, int height, int left, int right) throws Exception {
        // The public DCIM folder, created if missing; a file of the same name is overwritten.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 PNG is lossless, so the file decodes to exactly the drawn colours.
            draw(width, height, left, right).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap draw(int width, int height, int left, int right) {
        // ARGB_8888 holds each colour at full precision.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // The left half from x 0 to width/2; for 120 by 80, red covers 0 to 60 and blue 60 to 120.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        return bitmap;
    }

    private static Bitmap shown(TestCropRotateActivity tool) {
        // The bitmap the crop tool is currently showing, read to see whether the rotation has
        // acted; the drawable is cast to BitmapDrawable.
        return ((BitmapDrawable) tool.imgPhoto.getDrawable()).getBitmap();
    }

    /** The pure colour nearest to a pixel of a compressed picture. */
    private static int near(int pixel) {
        // Compares only red and blue: (240, 10, 20) gives RED. A tie goes to BLUE.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    /** The new thread's form of forum 11, as the thread list's menu opens it (see PostCreateTest), with the forum's details in. */
    private ActivityController<PostCreateActivity> openForm() throws Exception {
        // fid picks forum 11.
        Intent intent = new Intent(app, PostCreateActivity.class).putExtra("fid", "11");
        ActivityController<PostCreateActivity> form = Robolectric.buildActivity(PostCreateActivity.class, intent).setup();
        // The form is returned only once the forum's details have loaded, so the tests never act
        // on a half-loaded form.
        assertTrue(Screens.idleUntil(() -> fragment(form.get()).getForumDetailsManager() != null
                && fragment(form.get()).getForumDetailsManager().getForumDetails() != null));
        return form;
    }

    private static PostCreateFragment fragment(PostCreateActivity form) {
        // The form's content is the PostCreateFragment held in R.id.content.
        return (PostCreateFragment) form.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity from) throws Exception {
        // Peek waits without consuming; the get below consumes the request, so each call returns
        // the next one once.
        assertTrue(Screens.idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null));
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** The number on each cell of the picker's grid, comma-joined. */
    private static String marks(PickPhotoActivity picker) {
        // May be null before the layout is inflated, in which case the result is empty.
        GridView grid = picker.findViewById(R.id.gvPhotos);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            // The tvCheckbox text of each visible cell in grid order, with an empty string for an
            // unchecked cell; for example "2,1".
            marks.append(i > 0 ? "," : "").append(((TextView) grid.getChildAt(i).findViewById(R.id.tvCheckbox)).getText());
        }
        return marks.toString();
    }

    private static PickPhotoViewerFragment viewer(PickPhotoActivity picker) throws Exception {
        // Waits until the picker has added the full-size viewer fragment, then returns it.
        assertTrue(Screens.idleUntil(() -> Screens.find(picker.getSupportFragmentManager(), PickPhotoViewerFragment.class) != null));
        return Screens.find(picker.getSupportFragmentManager(), PickPhotoViewerFragment.class);
    }

    /** Sends the form with a title and waits for the new thread; its first post, as the server gives it. */
    private static TPost submit(PostCreateActivity form, String title) throws Exception {
        ((EditText) form.findViewById(R.id.etTitle)).setText(title);
        // The submit button brings up a confirmation dialog, and only its positive button sends
        // the thread.
        form.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form finishes with the created thread in its result intent.
        assertTrue(Screens.idleUntil(form::isFinishing));
        TThread created = (TThread) shadowOf(form).getResultIntent().getSerializableExtra("BUNDLE_KEY_THREAD_CREATED");
        AtomicReference<TPostListWrapper> read = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // Reads page 1 of the new thread, up to 20 posts, from the service.
        TPhoneService.newInstance("test").getPostList(read::set, error::set, created.getTid(), "1", "", "20", "", "");
        // Waits for either an answer or an error.
        assertTrue(Screens.idleUntil(() -> read.get() != null || error.get() != null));
        TPost post = read.get().getPost().get(0);
        // The stored post must contain an [attach] tag; the content is the failure message if it
        // does not.
        assertTrue(post.getContent(), post.getContent().contains("[attach]"));
        return post;
    }

    private static byte[] download(TPost post, int index) throws Exception {
        // Opens the attachment's full path and copies every byte into memory.
        try (InputStream in = new URL(post.getAttachment().get(index).getFullPath()).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }
}
