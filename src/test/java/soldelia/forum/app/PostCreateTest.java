/*
 * Drives thread creation end to end under Robolectric. Every test starts as a logged-in member,
 * then opens PostCreateActivity, either through the thread list's floating menu or from a
 * hand-built intent for forum 11. It fills the title and content fields, clicks submit, and checks
 * the result intent, the server's copy, a visible error, or the next started activity. The helpers
 * share that path: open() waits until the fragment's forum details are loaded, fragment() reaches
 * the PostCreateFragment in R.id.content, and featureOn() runs a feature sync to its end before
 * setting its own list. The video tests chain screens by hand, passing each started intent and its
 * result on with receiveResult.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TFeatureWrapper;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Network;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.TutorialShowcaseManager;

/** Creating a thread: the thread list's floating menu opens the form, which sends it (CreatePostTask); a video recorded or picked into it. */
@RunWith(RobolectricTestRunner.class)
public class PostCreateTest {

    /**
     * Runs before every test, in this order: WorkManager first, then the forum tree, then the
     * login, so each test begins as a logged-in member.
     */
    @Before
    public void logIn() throws Exception {
        Network.startWorkManager();
        Members.loadForumTree(RuntimeEnvironment.getApplication());
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
    }

    @Test
    public void theThreadListsMenuOpensTheFormThatCreatesTheThread() throws Exception {
        // A bare Activity serves only as the context that NaviManager.viewThread starts from; the
        // intent it records is then used to build the real ContentActivity.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        // Forum 11 is the same forum that formIntent() targets, so both ways of opening the form
        // post to one forum.
        TForum forum = new TForum();
        forum.setFid("11");
        forum.setName("General chat");
        NaviManager.viewThread(start, forum, null);
        // Robolectric records started intents instead of launching them, so the thread list is
        // built by hand from the recorded one, as the system would do.
        ContentActivity list = Robolectric.buildActivity(ContentActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ViewGroup menu = list.findViewById(R.id.fab);
        // The click waits for this condition, since penButton returns null until the menu has
        // added its buttons, and a click on null would throw.
        assertTrue(Screens.idleUntil(() -> penButton(menu) != null));
        penButton(menu).performClick();
        // peek leaves the intent in place, so the next line can take it with
        // getNextStartedActivity.
        assertTrue(Screens.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null));
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(PostCreateActivity.class.getName(), formIntent.getComponent().getClassName());

        // open() returns only after the forum details have loaded, so the submit below runs
        // against a ready form.
        PostCreateActivity form = open(formIntent).get();
        ((EditText) form.findViewById(R.id.etTitle)).setText("Hello from the editor");
        ((EditText) form.findViewById(R.id.etContent)).setText("First words of a new thread.");
        form.findViewById(R.id.btnSubmit).performClick();
        // The success dialog, or first the offer to turn the notifications of replies on: either leads to the thread.
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result of this wait is ignored; the assertion that follows reports the failure
        // instead.
        Screens.idleUntil(form::isFinishing);

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The created thread comes back in the result intent, and its tid is used to read the
        // thread from the server, so the checks below test what was stored and not what the form
        // holds.
        TThread created = (TThread) shadowOf(form).getResultIntent().getSerializableExtra("BUNDLE_KEY_THREAD_CREATED");
        TPostListWrapper thread = Network.postList(created.getTid());
        assertEquals("Hello from the editor", thread.getThread().getSubject());
        // Post 0 of the thread is its opening post, which carries the text typed into etContent.
        assertEquals("First words of a new thread.", thread.getPost().get(0).getContent());
    }

    @Test
    public void aMissingTitleIsMarkedAndNothingIsSent() throws Exception {
        // The form is opened straight from formIntent(), without the thread list, since only the
        // form's check is under test.
        PostCreateActivity form = open(formIntent()).get();
        ((EditText) form.findViewById(R.id.etContent)).setText("Words without a title.");
        form.findViewById(R.id.btnSubmit).performClick();
        // A fixed wait of 1.5 seconds gives any request the click might start time to finish
        // before the test asserts that nothing succeeded.
        Network.idleFor(1500);

        TextView error = form.findViewById(R.id.tvErrTitle);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Please enter your subject", error.getText().toString());
        // isSubmitSuccess is read straight from the fragment, so the check also covers a request
        // that went out and returned.
        assertFalse(fragment(form).isSubmitSuccess);
    }

    @Test
    public void theServersRefusalReachesTheErrorDialog() throws Exception {
        PostCreateActivity form = open(formIntent()).get();
        ((EditText) form.findViewById(R.id.etTitle)).setText("Too late");
        ((EditText) form.findViewById(R.id.etContent)).setText("The session ended meanwhile.");
        // Clearing the cookie store after the form has loaded drops the session, so the submit
        // goes out logged out and the server answers with its refusal.
        CookieManager.getInstance().clearStore();
        form.findViewById(R.id.btnSubmit).performClick();

        // Network.dialogSaying returns non-null once a dialog with exactly that text is showing.
        assertTrue(Screens.idleUntil(() -> Network.dialogSaying("Please log in first.") != null));
        assertFalse(fragment(form).isSubmitSuccess);
        // After the refusal the submit button is enabled again, so the member can retry from the
        // same form.
        assertTrue(form.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void leavingTheFormKeepsADraftThatTheNextFormShows() throws Exception {
        // The controller is kept, and not just the activity, so that the first form can be taken
        // through pause, stop and destroy below.
        ActivityController<PostCreateActivity> first = open(formIntent());
        ((EditText) first.get().findViewById(R.id.etTitle)).setText("Half a thought");
        ((EditText) first.get().findViewById(R.id.etContent)).setText("To be continued");
        // The back press leaves the form with its fields filled, which is what produces the draft.
        first.get().onBackPressed();
        Network.idleFor(1500);
        assertTrue(first.get().isFinishing());
        // The first form is destroyed before the second opens, so the second form's fields can
        // only come from what the first one left behind.
        first.pause().stop().destroy();

        PostCreateActivity second = open(formIntent()).get();
        assertEquals("Half a thought", ((EditText) second.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("To be continued", ((EditText) second.findViewById(R.id.etContent)).getText().toString());
    }

    /**
     * With the video feature on, the editor's record button hands the recording to the camera (outside), the recorded
     * video to the cut screen, and the cut video with its cover to the upload, which the stand-in refuses: the editor
     * says so.
     */
    @Test
    public void aRecordedVideoGoesThroughTheCutScreenToTheUploadWhoseRefusalIsShown() throws Exception {
        // The feature and the permissions are both in place before the form opens; the gallery
        // test below does the same two steps in the other order.
        featureOn("video_upload");
        // With these permissions already granted, the record button goes straight to the capture
        // intent without a permission request first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PostCreateActivity form = open(formIntent()).get();
        fragment(form).keyboardView.getBtnVideoRec().performClick();
        // The capture intent is never run; the test plays the camera by sending back the result
        // below.
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());

        // A real file on disk gives the returned Uri a path, and the cut screen's intent must
        // carry that same path (checked below).
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Delivers RESULT_OK with the file's Uri to the form, as if the capture activity had
        // returned it.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertTrue(Screens.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
        Intent cut = shadowOf(form).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
        // The cut screen's input travels as a serialized TVideoFileInfo under
        // VideoCutActivity.EXTRA_VIDEO_FILE_INFO.
        TVideoFileInfo picked = (TVideoFileInfo) cut.getSerializableExtra(VideoCutActivity.EXTRA_VIDEO_FILE_INFO);
        assertEquals(video.getPath(), picked.getFilePath());

        // Registers a 32 by 18 frame at time 0 for the file's path, so the cut screen's metadata
        // retriever has a frame to read under Robolectric.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        VideoCutActivity cutScreen = Robolectric.buildActivity(VideoCutActivity.class, cut).setup().get();
        ArrayList<View> ok = new ArrayList<>();
        // The OK button is found by its visible text rather than by id, and the first match is
        // clicked.
        cutScreen.getWindow().getDecorView().findViewsWithText(ok, cutScreen.getString(R.string.xd_general_ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The cut screen's own result code and intent are forwarded to the form, as if it had
        // returned to the form.
        shadowOf(form).receiveResult(cut, shadowOf(cutScreen).getResultCode(), shadowOf(cutScreen).getResultIntent());
        // The dialog text doubles as the failure message, so a wrong outcome shows what the editor
        // actually said.
        assertTrue(MemberScreens.dialogText(), Screens.idleUntil(() -> MemberScreens.dialogText().contains("Video upload is not available here.")));
    }

    /** With the video feature on, the photo picker offers a video from the gallery, which goes to the cut screen as the editor's video. */
    @Test
    public void aVideoPickedFromTheGalleryGoesToTheCutScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        featureOn("video_upload");
        PostCreateActivity form = open(formIntent()).get();
        // The attach button is reached through the fragment's keyboardView and opens
        // PickPhotoActivity, which is built by hand from the recorded intent.
        fragment(form).keyboardView.getBtnAttach().performClick();
        assertTrue(Screens.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        Menu toolbar = ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu();
        // Checked visible first, so the test fails here, and not later, if the feature list did
        // not reach the picker.
        assertTrue(toolbar.findItem(R.id.action_pick_video).isVisible());
        toolbar.performIdentifierAction(R.id.action_pick_video, 0);
        Intent pickVideo = shadowOf(picker).getNextStartedActivity();
        // PickVideoActivity starts a system ACTION_PICK as it is set up, which the next lines read
        // back.
        PickVideoActivity gallery = Robolectric.buildActivity(PickVideoActivity.class, pickVideo).setup().get();
        Intent galleryPick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, galleryPick.getAction());

        // An empty file is enough here, since only its path is compared at the end.
        File video = File.createTempFile("clip", ".mp4");
        // Results are handed back from the inside out: the gallery receives the picked Uri, then
        // the gallery's own result is forwarded to the picker.
        shadowOf(gallery).receiveResult(galleryPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        shadowOf(picker).receiveResult(pickVideo, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The picker closes as soon as it has the video.
        assertTrue(picker.isFinishing());
        // No result is forwarded to the form here; the form starts the cut screen by itself once
        // the picker has the video.
        assertTrue(Screens.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
        Intent cut = shadowOf(form).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(video.getPath(), ((TVideoFileInfo) cut.getSerializableExtra(VideoCutActivity.EXTRA_VIDEO_FILE_INFO)).getFilePath());
    }

    @Test
    public void tagUserTutorialFollowsTheFormsOwnOnceAndNotedEndsIt() throws Exception {
        // The login's sync of the feature list: the stand-in's turns member tagging on.
        assertTrue(Screens.idleUntil(() -> FeatureManager.shouldFeatureOn(RuntimeEnvironment.getApplication(), "user_tag")));
        // Marks the form's own tutorial as already shown, so the tag-user tutorial is the one that
        // comes up when the form opens.
        TutorialShowcaseManager.setFired(RuntimeEnvironment.getApplication(), "PostNew");

        // Built directly instead of through open(), because the tutorial needs no forum details
        // and should be caught as soon as it is added.
        PostCreateActivity form = Robolectric.buildActivity(PostCreateActivity.class, formIntent()).setup().get();
        // The tutorial fragment is looked up by a tag equal to its class name.
        String tag = TutorialTagUserFragment.class.getName();
        assertTrue(Screens.idleUntil(() -> form.getSupportFragmentManager().findFragmentByTag(tag) != null));
        form.findViewById(R.id.btnNoted).performClick();
        assertTrue(Screens.idleUntil(() -> form.getSupportFragmentManager().findFragmentByTag(tag) == null));

        // Dismissing the tutorial leaves the form itself open.
        assertFalse(form.isFinishing());
        // The tutorial is recorded as finished under the name CreatePostTagUser, so it does not
        // come up again.
        assertTrue(TutorialShowcaseManager.isTutorialFinished(form, "CreatePostTagUser"));
    }

    /** Turns the feature on, once the feature list that the login syncs (the stand-in's has this one off) is in. */
    private static void featureOn(String name) throws Exception {
        // An AtomicBoolean lets the callback lambda set a flag that the wait can read.
        AtomicBoolean synced = new AtomicBoolean();
        // The callback's arguments are ignored, so any answer ends the wait, whether the sync
        // succeeded or not.
        FeatureManager.sync(RuntimeEnvironment.getApplication(), (ok, wrapper, error) -> synced.set(true));
        assertTrue(Screens.idleUntil(synced::get));
        // The list is set only after the sync has finished, so the hand-made list is the last one
        // written. The name is inserted into the JSON without escaping, so it must be a plain
        // identifier like the ones used here.
        FeatureManager.setWrapper(new Gson().fromJson("{\"feature_list\":[{\"name\":\"" + name + "\",\"value\":\"1\"}]}", TFeatureWrapper.class));
    }

    /** The intent that the thread list's menu sends for forum 11 (see the first test). */
    private static Intent formIntent() {
        // Carries only the fid extra, which is the same forum 11 as the first test's thread list.
        return new Intent(RuntimeEnvironment.getApplication(), PostCreateActivity.class).putExtra("fid", "11");
    }

    private static ActivityController<PostCreateActivity> open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before the wait begins.
        ActivityController<PostCreateActivity> controller = Robolectric.buildActivity(PostCreateActivity.class, intent).setup();
        // The form is ready once the forum's details are in.
        Screens.idleUntil(() -> fragment(controller.get()).getForumDetailsManager() != null
                && fragment(controller.get()).getForumDetailsManager().getForumDetails() != null);
        // The result of the wait is not asserted; a form that never loads shows up as a failure in
        // the caller's own checks.
        return controller;
    }

    private static PostCreateFragment fragment(PostCreateActivity form) {
        // The cast throws ClassCastException if something other than PostCreateFragment sits in
        // R.id.content, and the result is null if nothing does.
        return (PostCreateFragment) form.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The menu's "new thread" button, among the buttons that the floating menu adds once the member's info is in. */
    private static View penButton(ViewGroup menu) {
        // Only the menu's direct children are searched, and the first button whose icon matches is
        // returned.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View button = menu.getChildAt(i);
            if (button instanceof FloatingActionButton) {
                // The icon drawable is read by reflection, then identified by the resource id that
                // Robolectric records when a drawable is inflated.
                Drawable icon = ReflectionHelpers.callInstanceMethod(button, "getIconDrawable");
                if (icon != null && shadowOf(icon).getCreatedFromResId() == R.drawable.create_post_pen) return button;
            }
        }
        // Null means the button is not there yet; the callers poll until it appears.
        return null;
    }
}
