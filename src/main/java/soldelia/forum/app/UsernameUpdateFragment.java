/*
 * Lets a user pick a forum username, check it with the server and then save it together with a
 * newsletter choice. Every edit clears the accepted flag and schedules an existence check one
 * second later; a successful check for the still-current text sets the flag and passes the single
 * checkpoint. Verify either runs that check at once and clicks itself again, or, once accepted,
 * shows a confirmation dialog whose confirm button sends the update. A successful update shows a
 * toast and then posts a done message carrying the AutoLogin on the EventBus.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TChecktUsernameExistanceWrapper;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TSuggestUsernameWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class UsernameUpdateFragment extends BaseFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

   public static final String TAG = UsernameUpdateFragment.class.getSimpleName();
   public static final String BUNDLE_KEY_INTENT = "BUNDLE_KEY_INTENT";
   public static final String BUNDLE_KEY_AUTOLOGIN = "BUNDLE_KEY_AUTOLOGIN";

   public Intent mIntent;
   public AutoLogin mAutoLogin;
   /**
    * Set only when the intent extras hold a MemberManager.RequestLoginDoneActionMsg under
    * "actionMsg", taken from its action.
    */
   public String actionTag;

   /**
    * Checkpoints that checkPass requires all to be Pass; onViewCreated adds only cpvUsername.
    */
   public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<>();
   public PostCheckPointView cpvUsername;

   public EditText etUsername;
   public TextView tvRandomUsername, tvUsernameError, tvChangeNameMsg;
   public CheckBox cbNewsletter;

   public View btnSkip, btnVerify;

   /**
    * Set true only by a successful existence check for the text still in the field, and reset by
    * every text change or failed check.
    */
   public boolean isUsernameAccepted = false;

   public static UsernameUpdateFragment newInstance(Intent originalIntent) {
      UsernameUpdateFragment frag = new UsernameUpdateFragment();
      Bundle bundle = new Bundle();
      bundle.putParcelable(BUNDLE_KEY_INTENT, originalIntent);
      frag.setArguments(bundle);
      return frag;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_username_update, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      TUtil.logError(TAG, "onViewCreated savedInstanceState: " + savedInstanceState);
      Bundle bundle = this.getArguments();

      if (bundle != null) {
         mIntent = bundle.getParcelable(BUNDLE_KEY_INTENT);
         if (mIntent == null) {
            mIntent = new Intent();
         }
         TUtil.log(TAG, "getExtra mIntent.getExtras() != null " + (mIntent.getExtras() != null));

         if (mIntent.getExtras() != null) {
            if (mIntent.getExtras().containsKey("actionMsg")
                  && (mIntent.getExtras().getSerializable("actionMsg") instanceof MemberManager.RequestLoginDoneActionMsg)) {
               actionTag = ((MemberManager.RequestLoginDoneActionMsg) mIntent.getExtras().getSerializable("actionMsg")).action;
               TUtil.log(TAG, "getExtra actionTag " + actionTag);
            }
         }

         // The AutoLogin is read from the wrapped intent's extras, not from the fragment
         // arguments, so the caller must put it into that intent before newInstance.
         mAutoLogin = (AutoLogin) mIntent.getSerializableExtra(BUNDLE_KEY_AUTOLOGIN);

         if (mAutoLogin == null) {
            throw new IllegalStateException("Invalid data init.");
         }
      }

      // The checkpoint view is bound before the text listener is added, because the prefill below
      // fires afterTextChanged, which calls checkPostCreateSteps on it.
      cpvUsername = (PostCheckPointView) view.findViewById(R.id.cpvUsername);
      mPostCheckPointViews.add(cpvUsername);

      etUsername = (EditText) view.findViewById(R.id.etUsername);
      etUsername.addTextChangedListener(this);
      etUsername.setOnEditorActionListener(this);

      tvRandomUsername = (TextView) view.findViewById(R.id.tvRandomUsername);
      tvRandomUsername.setOnClickListener(this);

      tvUsernameError = (TextView) view.findViewById(R.id.tvUsernameError);
      cbNewsletter = (CheckBox) view.findViewById(R.id.cbNewsletter);

      btnSkip = view.findViewById(R.id.btnSkip);
      btnSkip.setOnClickListener(this);

      btnVerify = view.findViewById(R.id.btnVerify);
      btnVerify.setOnClickListener(this);

      tvChangeNameMsg = (TextView) view.findViewById(R.id.tvChangeNameMsg);
      if (tvChangeNameMsg != null) {
         String msg = this.getString(R.string.xd_register_usernameUpdateWarning);
         if (msg != null) {
            // The discuss app shows the warning bare; otherwise it is passed with "(" and ")"
            // through ForumHelper.concatThreeStrings.
            tvChangeNameMsg.setText(AppUtil.isDiscussApp() ? msg : ForumHelper.concatThreeStrings("(", msg, ")"));
         }
      }

      if (this.getLifecycleActivity() != null && !AppUtil.isDiscussApp()) {
         TMember member = MyInfoManager.getInstance(this.getLifecycleActivity()).getMemberInfo();
         if (member != null && etUsername != null) {
            // Setting the prefill goes through the text watcher, so it clears acceptance and
            // schedules a check like typed input.
            etUsername.setText(member.getFbSuggestUsername());
         }
      }

      checkPostCreateSteps();
   }

   public void onClick(View v) {
      // Every click but the random-name link hides the keyboard.
      if (v.getId() != R.id.tvRandomUsername) {
         TUtil.hideKeyboard(this.getLifecycleActivity());
      }

      if (v.getId() == R.id.btnVerify) {
         if (!isUsernameAccepted) {
            TUtil.log(TAG, "Username is not yet checked... check now!");
            if (etUsername != null && AppUtil.isValidStr(etUsername.getText().toString())) {
               // Drops the pending debounced check so the same text is not checked twice.
               etUsername.removeCallbacks(mUsernameCheckRunnable);

               fireCheckUsernameExistance(new Runnable() {
                  @Override
                  public void run() {
                     if (btnVerify != null) {
                        // Re-enters onClick; with the flag now true it takes the confirmation
                        // branch. If the check fails, this never runs and the error is shown
                        // instead.
                        btnVerify.performClick();
                        TUtil.log(TAG, "btnVerify performClick again");
                     }
                  }
               });

            } else {
               // Empty text: refresh the checkpoint and show the "please enter username" error.
               checkPostCreateSteps();
               clearFormErrors();
               if (!checkInputUsernameValid()) {
                  setError(tvUsernameError, getString(R.string.xd_register_pleaseEnterUsername));
               }
            }
         } else {
            checkPostCreateSteps();
            if (checkPass()) {
               clearFormErrors();
               if (this.getLifecycleActivity() != null) {
                  View view = this.getLifecycleActivity().getLayoutInflater().inflate(R.layout.view_username_update_confirm, null);

                  if (view != null) {
                     TextView tvUpdateUsername = (TextView) view.findViewById(R.id.tvUpdateUsername);
                     if (tvUpdateUsername != null) {
                        String username = ForumHelper.trimmedText(etUsername);
                        String msg = getString(R.string.xd_register_usernameUpdateConfirm, username);
                        // Finds the first occurrence of the username in the formatted message;
                        // e.g. if the message were "Use bob?", indexOf gives 4 and the colour span
                        // covers 4 to 7. If the name is not found the plain message is used.
                        int targetIndex = msg.indexOf(username);
                        if (targetIndex >= 0) {
                           SpannableString ss = new SpannableString(msg);
                           ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgTopBar)), targetIndex, targetIndex + username.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                           tvUpdateUsername.setText(ss);
                        } else {
                           tvUpdateUsername.setText(msg);
                        }
                     }
                  }

                  AlertDialog.Builder builder = new AlertDialog.Builder(this.getLifecycleActivity());
                  builder.setView(view);
                  builder.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        // Only this button sends the update; Cancel just closes the dialog.
                        fireUpdateUsername();
                     }
                  });

                  builder.setNegativeButton(R.string.xd_general_cancel, null);

                  builder.show();
               }
            } else {
               clearFormErrors();
               if (!checkInputUsernameValid()) {
                  setError(tvUsernameError, getString(R.string.xd_register_pleaseEnterUsername));
               }
            }
         }
      } else if (v.getId() == R.id.btnSkip) {
         if (this.getLifecycleActivity() != null) {
            this.getLifecycleActivity().supportFinishAfterTransition();
         }
      } else if (v.getId() == R.id.tvRandomUsername) {
         fireUsernameSuggestion();
      }
   }

   public final void clearFormErrors() {
      setError(tvUsernameError, null);
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Any edit withdraws acceptance at once, before the delayed check runs.
      isUsernameAccepted = false;
   }

   @Override
   public void afterTextChanged(Editable s) {
      checkPostCreateSteps();

      if (s.toString().length() > 0) {
         if (etUsername != null) {
            // Debounce: each edit cancels the previous post, so typing "a" then "b" within a
            // second sends one check, for "ab". Empty text schedules nothing.
            etUsername.removeCallbacks(mUsernameCheckRunnable);
            etUsername.postDelayed(mUsernameCheckRunnable, 1000L);
         }
      }
   }

   /**
    * Kept as one instance so removeCallbacks can cancel exactly what postDelayed queued.
    */
   public final Runnable mUsernameCheckRunnable = new Runnable() {
      @Override
      public void run() {
         fireCheckUsernameExistance(null);
      }
   };

   @Override
   public String getScreenName() {
      return "update_username";
   }

   @Override
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // The keyboard's Done action behaves like tapping Verify; other actions fall through to
      // default handling.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
         if (btnVerify != null) {
            btnVerify.performClick();
         }
         return true;
      }
      return false;
   }

   public void setError(TextView tv, String err) {
      if (tv != null) {
         // clearFormErrors passes null here, which goes through TUtil.Null2Str before reaching the
         // view.
         tv.setText(TUtil.Null2Str(err));
      }
   }

   public void checkPostCreateSteps() {
      // Resets to Active first so a username that lost acceptance drops back from Pass.
      cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Active);

      if (checkInputUsernameValid()) {
         cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
      }

      TUtil.logError(TAG, ">>> checkPostCreateSteps() <<<");
      // Debug log of each checkpoint's tag and state.
      for (PostCheckPointView pcv : mPostCheckPointViews) {
         TUtil.logError(TAG, String.format("- %s: %s", (String) pcv.getTag(), pcv.getCheckPointState()));
      }
   }

   public boolean checkPass() {
      // An empty list would return true; here it holds only cpvUsername.
      for (PostCheckPointView pcv : mPostCheckPointViews) {
         if (pcv.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
            return false;
         }
      }

      return true;
   }

   public boolean checkInputUsernameValid() {
      // Valid only when the server accepted the current text and its trimmed length is above zero,
      // so whitespace alone never passes.
      if (isUsernameAccepted && etUsername != null && (ForumHelper.trimmedTextLength(etUsername) > 0)) {
         return true;
      }
      return false;
   }

   /**
    * Sends the current text for an existence check; pendingAction runs only after a success for
    * text that has not changed in the meantime.
    */
   public void fireCheckUsernameExistance(final Runnable pendingAction) {
      final String username = etUsername.getText().toString();
      if (AppUtil.isValidStr(username)) {
         TPhoneService.newInstance(this).memberCheckUsernameExistance(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
               TChecktUsernameExistanceWrapper wrapper = (TChecktUsernameExistanceWrapper) response;

               // Drops stale replies: if "amy" was sent but the field now reads "amyx", the reply
               // is ignored and the newer check decides.
               if (wrapper != null && etUsername != null && username.equals(etUsername.getText().toString())) {
                  // Succeed!
                  isUsernameAccepted = true;
                  clearFormErrors();
                  checkPostCreateSteps();

                  if (pendingAction != null) {
                     pendingAction.run();
                  }
               }
            }
         }, new ToastErrorListener(this.getLifecycleActivity()) {
            @Override
            public boolean handleErrorResponse(final VolleyError error) {
               if (getLifecycleActivity() != null) {
                  // The message is taken before the base listener handles the error; it is shown
                  // inline only when no toast was shown.
                  String errMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                  boolean toastShown = super.handleErrorResponse(error);
                  if (!toastShown) {
                     isUsernameAccepted = false;

                     checkPostCreateSteps();
                     setError(tvUsernameError, errMsg);
                     if (etUsername != null) {
                        // Cursor goes to the end and focus returns to the field so the user can
                        // correct the name.
                        etUsername.setSelection(etUsername.getText().length());
                        etUsername.requestFocus();
                     }
                  }
               }
               // Returns true in every case, including when the activity is gone.
               return true;
            }
         }, username);
      }
   }

   public void fireUpdateUsername() {
      TUtil.log(TAG, "fireUpdateUsername()");
      if (this.getLifecycleActivity() == null) {
         return;
      }
      // Progress dialog stays up until either listener closes it.
      AppUtil.showProgressDialog(this.getLifecycleActivity(), getString(R.string.xd_login_fbRegPending), false);

      String username = ForumHelper.textValue(etUsername);
      // The newsletter choice is sent as "1" when checked, "0" otherwise.
      String notifyMe = cbNewsletter.isChecked() ? "1" : "0";

      TPhoneService.newInstance(this).memberFacebookUpdateUsername(new Response.Listener() {
         @Override
         public void onResponse(Object response) {
            final TStatusWrapper wrapper = (TStatusWrapper) response;
            TUtil.logError(TAG, "memberFacebookUpdateUsername response: " + GsonHelper.getGson().toJson(wrapper));
            // Closed before the activity check so the dialog is never left open.
            AppUtil.closeProgressDialog();

            if (getLifecycleActivity() == null) {
               return;
            }

            if (wrapper != null) {
               String msg = getString(R.string.xd_register_usernameUpdateSuccess);

               Runnable doneRunnable = new Runnable() {
                  public void run() {
                     // Posted from the toast's completion runnable, so subscribers get the
                     // AutoLogin after the success message.
                     EventBus.getDefault().post(new UsernameUpdateActivity.UsernameUpdateDoneActionMsg(mAutoLogin));
                  }
               };

               AppUtil.showToastStatusMsg(getLifecycleActivity(), msg, doneRunnable);

               GAHelper.log_change_username_successfully(getLifecycleActivity());
            }
         }
      }, new ToastErrorListener(this.getLifecycleActivity()) {
         @Override
         public boolean handleErrorResponse(VolleyError error) {
            // Any failure closes the progress dialog and shows an error dialog; the field and
            // acceptance stay as they were.
            AppUtil.closeProgressDialog();
            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
            return true;
         }
      }, username, notifyMe);
   }

   /**
    * Fetches one suggested username and puts it in the field.
    */
   public void fireUsernameSuggestion() {
      TPhoneService.newInstance(this).memberSuggestUsername(new Response.Listener() {
         @Override
         public void onResponse(Object response) {
            TSuggestUsernameWrapper wrapper = (TSuggestUsernameWrapper) response;

            if (wrapper != null && wrapper.getSuggestUsernameList() != null) {
               if (etUsername != null) {
                  // Goes through the text watcher, so a suggestion is not accepted yet; it still
                  // waits for the delayed existence check.
                  etUsername.setText(wrapper.getSuggestUsernameList().getUsername());
                  etUsername.setSelection(etUsername.getText().length());
                  etUsername.requestFocus();
               }

               if (getLifecycleActivity() != null) {
                  GAHelper.log_clicks_on_suggest_username(getLifecycleActivity(), getString(R.string.xd_ga_accountVerify));
               }

               clearFormErrors();
               // Runs while acceptance is still false, so the checkpoint shows Active until the
               // check succeeds.
               checkPostCreateSteps();
            }
         }
      }, new ToastErrorListener(this.getLifecycleActivity()));
   }
}
