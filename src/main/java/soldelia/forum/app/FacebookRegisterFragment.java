/*
 * Completes a Facebook sign-up: it takes the pending id and hash from the AutoLogin carried in the
 * argument Intent, lets the user choose a username and an avatar, and sends the registration. The
 * username can be typed or requested from the server, and the avatar can come from the photo
 * picker, the camera, or the Facebook picture saved to a temp file. Registration is sent only
 * after the username checkpoint passes, the terms box is ticked and a confirm dialog is accepted.
 * mAutoLogin, mLocalAvatarPath, mCameraOutput and isRegisterDone are saved across recreation. On
 * success, a dialog that cannot be cancelled posts a done message with mAutoLogin on the default
 * EventBus.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.litesuits.android.log.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TSuggestUsernameWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.PermissionManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Acts as its own click, text-change and editor-action listener, so each handler below tells
 * sources apart by view id or action id.
 */
public class FacebookRegisterFragment extends BaseFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    public static final String TAG = FacebookRegisterFragment.class.getSimpleName();
    /**
     * Argument key for the Intent passed to newInstance; the other two BUNDLE_KEY constants are
     * extras read from that Intent, not from the arguments.
     */
    public static final String BUNDLE_KEY_INTENT = "BUNDLE_KEY_INTENT";
    public static final String BUNDLE_KEY_AUTOLOGIN = "BUNDLE_KEY_AUTOLOGIN";
    public static final String BUNDLE_KEY_GAFROM = "BUNDLE_KEY_GAFROM";

    /**
     * Keys for onSaveInstanceState; restoreStates reads each one only if it is present.
     */
    public static final String SAVED_KEY_CAMERA_OUTPUT = "SAVED_KEY_CAMERA_OUTPUT";
    public static final String SAVED_KEY_AUTOLOGIN = "SAVED_KEY_AUTOLOGIN";
    public static final String SAVED_KEY_LOCAL_AVATAR = "SAVED_KEY_LOCAL_AVATAR";
    public static final String SAVED_KEY_IS_REGISTER_DONE = "SAVED_KEY_IS_REGISTER_DONE";

    public CheckBox cbTnc;
    /**
     * checkPass requires every entry to be in the Pass state; onViewCreated adds cpvUsername as
     * its only entry.
     */
    public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<>();
    public PostCheckPointView cpvUsername;
    public EditText etUsername;
    public ImageView imgAvatar;
    public TextView tvUsernameError, tvRandomUsername;
    public View btnCancel, btnConfirm, btnChangeProfileImg, mProgressViewAvatar;

    /**
     * Absolute path of the temp file the camera app writes to. It is saved in the instance state
     * so the result for request 101 can still find the file if the fragment was recreated while
     * the camera was open.
     */
    public String mCameraOutput;
    public AutoLogin mAutoLogin;
    /**
     * Set when the register call succeeds; after recreation it makes onViewCreated show the
     * success dialog again.
     */
    public boolean isRegisterDone = false;
    public Activity mActivity;
    public Intent mIntent;

    /**
     * Circle-cropped bitmap currently shown in imgAvatar; updateAvatar recycles the previous one
     * when it replaces it.
     */
    public Bitmap mAvatarBitmap;
    /**
     * Local file sent as the avatar on register; while null, only the Facebook avatar URL is
     * displayed.
     */
    public String mLocalAvatarPath;

    @Override
    public String getScreenName() {
        return "facebook_register";
    }

    /**
     * The Intent must carry a Serializable AutoLogin under BUNDLE_KEY_AUTOLOGIN with a valid
     * pending id and hash, or checkInitData throws when the view is created.
     */
    public static FacebookRegisterFragment newInstance(Intent data) {
        FacebookRegisterFragment f = new FacebookRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_INTENT, data);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TUtil.log(TAG, "onViewCreated savedInstanceState: " + savedInstanceState);
        mActivity = getLifecycleActivity();
        // Argument data is read before saved state, so a saved AutoLogin replaces the one from the
        // Intent.
        checkInitData();

        restoreStates(savedInstanceState);
        cpvUsername = view.findViewById(R.id.cpvUsername);

        // This is the only checkpoint added, so passing checkPass depends on the username alone
        // plus the terms box.
        mPostCheckPointViews.add(cpvUsername);
        cbTnc = view.findViewById(R.id.cbTnc);
        mProgressViewAvatar = view.findViewById(R.id.progressViewAvatar);
        etUsername = view.findViewById(R.id.etUsername);
        etUsername.addTextChangedListener(this);
        etUsername.setOnEditorActionListener(this);
        imgAvatar = view.findViewById(R.id.imgAvatar);
        imgAvatar.setOnClickListener(this);
        tvUsernameError = view.findViewById(R.id.tvUsernameError);

        tvRandomUsername = view.findViewById(R.id.tvRandomUsername);
        tvRandomUsername.setOnClickListener(this);

        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        btnChangeProfileImg = view.findViewById(R.id.btnChangeProfileImg);
        btnChangeProfileImg.setOnClickListener(this);

        // Needs cpvUsername and etUsername already bound; this sets the checkpoint to Active or
        // Pass for the current text.
        checkPostCreateSteps();

        if (cbTnc != null) {
            String tnctextTmp = getString(R.string.xd_register_agreeTerms);
            String tnctag = getString(R.string.xd_register_tnctag);
            // The agreement string must contain the tag text: indexOf returns -1 otherwise, and
            // setSpan rejects a negative start.
            int startIdx = tnctextTmp.indexOf(tnctag);

            SpannableString ss = new SpannableString(tnctextTmp);
            // Tapping the tagged words closes the keyboard and opens the registration page in the
            // in-app browser; this does nothing if the activity is gone.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mActivity != null) {
                        TUtil.closeKeyboard(mActivity, widget);
                        NaviManager.viewInAppBrowser(mActivity, "http://www.community.example/register.php?mode=forumv2app");
                    }
                }
            }, startIdx, startIdx + tnctag.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgTopBar)), startIdx, startIdx + tnctag.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            cbTnc.setText(ss);
            // Without LinkMovementMethod the CheckBox text would not deliver taps to the
            // ClickableSpan.
            cbTnc.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Pre-fills the Facebook first name; setText fires afterTextChanged, which refreshes the
        // username checkpoint.
        if (mAutoLogin != null) {
            if (etUsername != null)
                etUsername.setText(mAutoLogin.getFbFName());
        }

        // Shows the Facebook URL when no local avatar exists yet, otherwise decodes the restored
        // local file.
        updateAvatarView();

        if (isRegisterDone) {
            // The status message is not kept in saved state, so null is passed;
            // showDialogRegisterSuccess only logs it.
            showDialogRegisterSuccess(null);
        }

        checkIfFacebookAvatarDownloaded();
    }

    /**
     * Throws IllegalStateException when the AutoLogin is missing or its pending id or hash fails
     * AppUtil.isValidStr. A missing extra Intent is replaced by an empty one, so that case also
     * throws. With no arguments at all, nothing is checked and mIntent stays null.
     */
    private void checkInitData() {
        Bundle args = getArguments();
        if (args != null) {
            mIntent = args.getParcelable(BUNDLE_KEY_INTENT);
            if (mIntent == null) {
                mIntent = new Intent();
            }
            mAutoLogin = (AutoLogin) mIntent.getSerializableExtra(FacebookRegisterFragment.BUNDLE_KEY_AUTOLOGIN);
            if (mAutoLogin == null
                    || !AppUtil.isValidStr(mAutoLogin.getPendingId())
                    || !AppUtil.isValidStr(mAutoLogin.getPendingHash())
            ) {
                throw new IllegalStateException("Invalid data init.");
            }
        }
    }

    /**
     * Null state, as on first creation, leaves every field at its initial value; a saved AutoLogin
     * that reads back as null keeps the one from the arguments.
     */
    public void restoreStates(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_KEY_IS_REGISTER_DONE)) {
                isRegisterDone = savedInstanceState.getBoolean(SAVED_KEY_IS_REGISTER_DONE);
            }
            if (savedInstanceState.containsKey(SAVED_KEY_CAMERA_OUTPUT)) {
                mCameraOutput = savedInstanceState.getString(SAVED_KEY_CAMERA_OUTPUT);
            }
            if (savedInstanceState.containsKey(SAVED_KEY_LOCAL_AVATAR)) {
                mLocalAvatarPath = savedInstanceState.getString(SAVED_KEY_LOCAL_AVATAR);
            }
            if (savedInstanceState.containsKey(SAVED_KEY_AUTOLOGIN)) {
                AutoLogin an = (AutoLogin) savedInstanceState.getSerializable(SAVED_KEY_AUTOLOGIN);
                if (an != null) mAutoLogin = an;
                TUtil.log(TAG, "restoreStates() SAVED_KEY_AUTOLOGIN: " + GsonHelper.getGson().toJson(mAutoLogin));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All four values are written on every save, including nulls, so a later restore
        // overwrites the fields with exactly what was current.
        outState.putString(SAVED_KEY_CAMERA_OUTPUT, mCameraOutput);
        outState.putSerializable(SAVED_KEY_AUTOLOGIN, mAutoLogin);
        outState.putSerializable(SAVED_KEY_LOCAL_AVATAR, mLocalAvatarPath);
        outState.putBoolean(SAVED_KEY_IS_REGISTER_DONE, isRegisterDone);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the photo picker (100) or the camera (101)
        if (requestCode == 100 &&
                resultCode == Activity.RESULT_OK) {
            // A null result Intent is ignored, as is an empty or missing picked list; only the
            // first picked item's path is used.
            if (data == null) return;
            List<PickPhotoItem> pickedPhotos = (List<PickPhotoItem>) data.getSerializableExtra("RESULT_PICKED_PHOTOS");
            if (AppUtil.isValidList(pickedPhotos)) {
                PickPhotoItem item = pickedPhotos.get(0);
                String sdCardPath = item.getSdcardPath();
                if (AppUtil.isValidStr(sdCardPath)) {
                    updateAvatar(sdCardPath);
                }
            }
        } else if (requestCode == 101 &&
                resultCode == Activity.RESULT_OK) {
            // Camera results are ignored when no output path was recorded, because the camera app
            // writes to the file chosen before launch rather than returning data.
            if (AppUtil.isValidStr(mCameraOutput)) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        String outputFile = null;
                        // The orientation fix runs on the file before scaling, so the scaled copy
                        // keeps the corrected rotation.
                        ImageUtil.imageOrientationFix(getLifecycleActivity(), mCameraOutput);
                        PickPhotoItem ppi = new PickPhotoItem();
                        ppi.setSdcardPath(mCameraOutput);
                        // Scales to the same limits given to the picker, width 200 and 102400
                        // bytes, and uses the first path returned.
                        List<PickPhotoItem> scaledPhotos = AppUtil.getScaledPhotos(getLifecycleActivity(), Arrays.asList(ppi), 200, 102400);
                        if (AppUtil.isValidList(scaledPhotos)) {
                            PickPhotoItem item = scaledPhotos.get(0);
                            outputFile = item.getSdcardPath();
                        }
                        // Returns null when scaling yields nothing; onPostExecute then leaves the
                        // avatar unchanged.
                        return outputFile;
                    }

                    @Override
                    protected void onPostExecute(String filePath) {
                        super.onPostExecute(filePath);
                        if (AppUtil.isValidStr(filePath)) {
                            updateAvatar(filePath);
                        }
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click except the suggestion link, which then puts focus
        // back on the username field.
        if (view.getId() != R.id.tvRandomUsername)
            TUtil.hideKeyboard(getLifecycleActivity());

        if (view.getId() == R.id.btnConfirm) {
            // Refreshes the checkpoint and clears any old error text before checkPass runs, so an
            // old duplicate-name message does not linger.
            checkPostCreateSteps();
            setError(tvUsernameError, null);
            if (checkPass()) {
                if (getLifecycleActivity() != null) {
                    LayoutInflater inflater = getLifecycleActivity().getLayoutInflater();
                    View confirmView = inflater.inflate(R.layout.view_facebook_register_confirm, null);
                    if (confirmView != null) {
                        ImageView imgAvatar = confirmView.findViewById(R.id.imgAvatar);
                        if (imgAvatar != null) {
                            // The confirm view shows the decoded bitmap when there is one. It
                            // falls back to the Facebook URL only when there is no local path, so
                            // a local file still decoding leaves the layout's default image.
                            if (mAvatarBitmap != null)
                                imgAvatar.setImageBitmap(mAvatarBitmap);
                            else if (mLocalAvatarPath == null)
                                ImageUtil.loadImageUrl(imgAvatar, mAutoLogin.getFbAvator(), true, R.drawable.noavatar_circle);
                        }
                        TextView tvUsername = confirmView.findViewById(R.id.tvUsername);
                        if (tvUsername != null)
                            tvUsername.setText(TUtil.Null2Str(etUsername.getText().toString()).trim());
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getLifecycleActivity());
                    alertDialog.setView(confirmView);
                    alertDialog.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The username is copied into mAutoLogin only on confirm;
                            // fireFacebookRegister reads it from there.
                            String username = ForumHelper.trimmedText(etUsername);
                            mAutoLogin.setLoginUsername(username);
                            fireFacebookRegister();
                        }
                    });
                    alertDialog.setNegativeButton(R.string.xd_general_cancel, null);
                    alertDialog.show();
                }
            } else {
                // The inline error appears only for an empty username; an unticked terms box has
                // already shown its own dialog from checkPass.
                if (!checkInputUsernameValid()) {
                    setError(tvUsernameError, getString(R.string.xd_login_pleaseEnterUsername));
                }
            }
        } else if (view.getId() == R.id.btnCancel) {
            if (mActivity != null)
                mActivity.onBackPressed();
        } else if (view.getId() == R.id.btnChangeProfileImg || view.getId() == R.id.imgAvatar) {
            if (getLifecycleActivity() != null) {
                new AlertDialog.Builder(getLifecycleActivity())
                        .setAdapter(new ArrayAdapter<String>(getLifecycleActivity(),
                                android.R.layout.simple_list_item_1,
                                getResources().getStringArray(R.array.photoSource)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Index into the photoSource array: 0 opens the photo picker and 1
                                // the camera; other indexes do nothing.
                                switch (i) {
                                    case 0: {
                                        // Opens the picker in single selection with a limit of one
                                        // attachment, width 200 and 102400 bytes. It opens only
                                        // when checkPermission_READ_STORAGE returns true.
                                        if (PermissionManager.getInstance(getLifecycleActivity()).checkPermission_READ_STORAGE(getLifecycleActivity(), true)) {
                                            Intent intent = new Intent(getLifecycleActivity(), PickPhotoActivity.class);
                                            intent.putExtra("attachCount", 1);
                                            intent.putExtra("BUNDLE_KEY_MAX_IMAGE_WIDTH", 200);
                                            intent.putExtra("BUNDLE_KEY_MAX_FILE_LENGTH", 102400);
                                            intent.putExtra("BUNDLE_KEY_MULTI_SELECTION", false);
                                            startActivityForResult(intent, 100);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if (PermissionManager.getInstance(getLifecycleActivity()).checkPermission_CAMERA(getLifecycleActivity())) {
                                            // The temp path is stored in mCameraOutput before
                                            // launch so the request 101 result can process the
                                            // same file.
                                            File cameraOutputFile = AppUtil.createTempImageFile();
                                            if (cameraOutputFile != null) {
                                                mCameraOutput = cameraOutputFile.getAbsolutePath();
                                                Log.d(TAG, "mCameraOutput = " + mCameraOutput);
                                                if (PermissionManager.getInstance(getLifecycleActivity()).checkPermission_CAMERA(getLifecycleActivity())) {
                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    // The capture Intent is started only if some
                                                    // activity can handle it; otherwise the tap does
                                                    // nothing.
                                                    if (intent.resolveActivity(getLifecycleActivity().getPackageManager()) != null) {
                                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile));
                                                        startActivityForResult(intent, 101);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }).show();
            }
        } else if (view.getId() == R.id.tvRandomUsername) {
            fireUsernameSuggestion();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facebook_register, container, false);
    }

    /**
     * Returns false at the first checkpoint not in Pass, without looking at the terms box. Only
     * when every checkpoint passes does an unticked box show the not-accepted dialog and return
     * false.
     */
    public boolean checkPass() {
        boolean isPass = true;
        for (PostCheckPointView v : mPostCheckPointViews) {
            if (v.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                isPass = false;
                break;
            }
        }

        if (isPass) {
            if (!cbTnc.isChecked()) {
                AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_register_not_accepted_tnc));
                isPass = false;
            }
        }

        return isPass;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-evaluates the checkpoint after each edit, including programmatic setText calls from
        // pre-fill and suggestions.
        checkPostCreateSteps();
    }

    /**
     * Uses trimmed length, so a name of only spaces counts as empty; false also when the field is
     * not bound yet.
     */
    public boolean checkInputUsernameValid() {
        boolean isValid = false;
        if (etUsername != null)
            isValid = ForumHelper.trimmedTextLength(etUsername) > 0;
        return isValid;
    }

    /**
     * Resets to Active first, so clearing the field moves the checkpoint back from Pass.
     */
    public void checkPostCreateSteps() {
        cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        if (checkInputUsernameValid()) cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME Done key behaves like a tap on Confirm and is consumed; any other action returns
        // false so the default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            TUtil.logError(TAG, "onEditorAction IME_ACTION_DONE");
            if (btnConfirm != null) btnConfirm.performClick();
            return true;
        }
        return false;
    }

    /**
     * The message argument is only logged; the dialog always shows the fixed success string. It
     * cannot be cancelled, so leaving it requires the button, which posts the done message
     * carrying mAutoLogin.
     */
    public final void showDialogRegisterSuccess(String message) {
        TUtil.log(TAG, "showDialogRegisterSuccess() statusMsg: " + message);
        if (getLifecycleActivity() != null) {
            String successMsg = getString(R.string.xd_register_fbRegisterSuccess);
            if (successMsg != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getLifecycleActivity());
                alertDialog.setCancelable(false);
                alertDialog.setMessage(successMsg);
                alertDialog.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventBus.getDefault().post(new FacebookRegisterActivity.FacebookRegisterDoneActionMsg(mAutoLogin));
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * On a response with a suggestion list, this fills the field, moves the cursor to the end,
     * focuses it, clears the error and refreshes the checkpoint. Failures go to
     * ToastErrorListener.
     */
    public void fireUsernameSuggestion() {
        TPhoneService.newInstance(this).memberSuggestUsername(new Response.Listener<TSuggestUsernameWrapper>() {
            @Override
            public void onResponse(TSuggestUsernameWrapper response) {
                if (response != null && response.getSuggestUsernameList() != null) {
                    if (etUsername != null) {
                        etUsername.setText(response.getSuggestUsernameList().getUsername());
                        etUsername.setSelection(etUsername.getText().length());
                        etUsername.requestFocus();
                    }
                    setError(tvUsernameError, null);
                    checkPostCreateSteps();
                }
            }
        }, new ToastErrorListener(getLifecycleActivity()));
    }

    /**
     * Sends the pending id, hash, username and the local avatar path, which may be null. Null ids
     * become empty strings. The wait dialog is closed in both the success and the error listener.
     * A FileNotFoundException from the call is logged, closes the wait dialog and shows an error.
     */
    public void fireFacebookRegister() {
        TUtil.log(TAG, "fireFacebookRegister()");
        String paramUsername = TUtil.Null2Str(mAutoLogin.getLoginUsername());
        String paramPid = TUtil.Null2Str(mAutoLogin.getPendingId());
        String paramH = TUtil.Null2Str(mAutoLogin.getPendingHash());

        TUtil.log(TAG, String.format("fireFacebookRegister() fire API, paramUsername: %s, pid: %s, h: %s, localAvatar: %s",
                paramUsername, paramPid, paramH, mLocalAvatarPath));

        // The wait dialog is shown before the request; each listener and the catch block close it.
        AppUtil.showWaitDialog(mActivity);

        try {
            TPhoneService.newInstance(this).memberFacebookRegister(new Response.Listener<TStatusWrapper>() {
                @Override
                public void onResponse(TStatusWrapper response) {
                    TUtil.log(TAG, "fireFacebookRegister() memberFacebookRegister SUCCESS");
                    AppUtil.closeWaitDialog();
                    if (mActivity != null && response != null && response.getStatus() != null) {
                        // isRegisterDone is set before the dialog so a recreation while it is open
                        // shows it again; the GA event records the BUNDLE_KEY_GAFROM extra from
                        // the launch Intent.
                        isRegisterDone = true;
                        TStatus status = response.getStatus();
                        showDialogRegisterSuccess(status.getMessage());
                        GAHelper.log_register_with_facebook_event(getLifecycleActivity(), mIntent.getStringExtra(FacebookRegisterFragment.BUNDLE_KEY_GAFROM));
                    }
                }
            }, new ToastErrorListener(mActivity) {
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    // If the activity is gone, this returns false after closing the wait dialog
                    // and shows nothing.
                    if (mActivity == null) return false;
                    // The base listener gets the first chance. For an unhandled error, the
                    // profile_username_duplicate status code is shown inline under the field, and
                    // anything else opens an error dialog. Either way it reports the error as
                    // handled.
                    if (!super.handleErrorResponse(error)) {
                        if (error != null && error instanceof NWServiceStatusError) {
                            TStatus tstatus = ((NWServiceStatusError) error).getTstatus();
                            if (tstatus != null) {
                                if ("profile_username_duplicate".equals(tstatus.getCode())) {
                                    setError(tvUsernameError, tstatus.getMessage());
                                    return true;
                                }
                            }
                        }
                        AppUtil.showSimpleErrorDialog(mActivity, error);
                    }
                    return true;
                }
            }, paramPid, paramH, paramUsername, mLocalAvatarPath);
        } catch (FileNotFoundException e) {
            TUtil.printException(e);
            AppUtil.closeWaitDialog();
            if (mActivity != null)
                AppUtil.showSimpleErrorDialog(mActivity, new VolleyError(e));
        }
    }

    /**
     * A null message is turned into an empty string by TUtil.Null2Str, so passing null clears the
     * error text.
     */
    public void setError(TextView tv, String s) {
        if (tv != null) tv.setText(TUtil.Null2Str(s));
    }

    /**
     * Saves the Facebook avatar into a temp image file when no local avatar is set yet.
     */
    private void checkIfFacebookAvatarDownloaded() {
        if (getLifecycleActivity() != null) {
            // Skipped when a local avatar path already exists, for example one restored from saved
            // state or set by the picker.
            if (mLocalAvatarPath == null) {
                String avatarUrl = mAutoLogin.getFbAvator();
                if (AppUtil.isValidStr(avatarUrl)) {
                    File facebookAvatarFile = AppUtil.createTempImageFile();
                    if (facebookAvatarFile.exists() == false) {
                        TUtil.log(TAG, String.format("checkIfFacebookAvatarDownloaded() file found, file path: %s, length: %s",
                                facebookAvatarFile, facebookAvatarFile.length()));
                        mLocalAvatarPath = facebookAvatarFile.getAbsolutePath();
                        updateAvatar(mLocalAvatarPath);
                    } else {
                        // Glide downloads the URL as a bitmap. On failure it falls back to
                        // updateAvatarView, which still finds the path null and loads the URL
                        // straight into imgAvatar. On success the bitmap is written as JPEG into
                        // the temp file, and that path goes to updateAvatar.
                        Glide.with(getLifecycleActivity())
                                .load(avatarUrl)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        TUtil.logError(TAG, "checkIfFacebookAvatarDownloaded() FAIL to download image, url: " + avatarUrl);
                                        updateAvatarView();
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap loadedBitmap, GlideAnimation glideAnimation) {
                                        if (loadedBitmap != null && facebookAvatarFile != null) {
                                            ImageUtil.saveBitmap2JPEGFile(loadedBitmap, facebookAvatarFile.getAbsolutePath());
                                            mLocalAvatarPath = facebookAvatarFile.getAbsolutePath();
                                            updateAvatar(mLocalAvatarPath);
                                            TUtil.log(TAG, String.format("checkIfFacebookAvatarDownloaded() download done, file path: %s, length: %s",
                                                    facebookAvatarFile, facebookAvatarFile.length()));
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Decodes the file bounded to the activity and crops it to a circle off the main thread. The
     * change-image button is disabled and the progress view shown until it finishes. A failed
     * decode leaves mLocalAvatarPath and the current image unchanged, but always hides the
     * progress and re-enables the button.
     */
    public final void updateAvatar(String avatar) {
        TUtil.log(TAG,"updateAvatar()::avatar = " + avatar);
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                Bitmap b = null;
                if (avatar != null) {
                    b = ImageUtil.boundBitmap(mActivity, avatar);
                    if (b != null)
                        b = ImageUtil.circularCropBitmap(b);
                }
                return b;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    if (imgAvatar != null) {
                        imgAvatar.setImageBitmap(bitmap);
                    }
                    // The path is recorded only after a successful decode, so the file that gets
                    // uploaded is always one that displayed correctly.
                    mLocalAvatarPath = avatar;

                    // The previous bitmap is recycled since imgAvatar now holds the new one;
                    // mAvatarBitmap is then what the confirm dialog shows.
                    if (mAvatarBitmap != null)
                        mAvatarBitmap.recycle();
                    mAvatarBitmap = bitmap;

                    TUtil.log(TAG, "updateAvatar() update mLocalAvatarPath = " + mLocalAvatarPath);
                }
                mProgressViewAvatar.setVisibility(View.GONE);
                btnChangeProfileImg.setEnabled(true);
            }

            @Override
            protected void onPreExecute() {
                mProgressViewAvatar.setVisibility(View.VISIBLE);
                btnChangeProfileImg.setEnabled(false);
            }
        }.execute();
    }

    /**
     * With no local path, this loads the Facebook URL with a circle crop and the noavatar_circle
     * placeholder; otherwise it re-decodes the local file through updateAvatar.
     */
    public final void updateAvatarView() {
        if (mLocalAvatarPath == null) {
            ImageUtil.loadImageUrl(imgAvatar, mAutoLogin.getFbAvator(), true, R.drawable.noavatar_circle);
        } else {
            updateAvatar(mLocalAvatarPath);
        }
    }
}
