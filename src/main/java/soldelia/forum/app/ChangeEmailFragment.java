/*
 * A deprecated screen for changing the account email. Edits to the email, password and
 * security-answer fields re-run checkSteps, which updates the checkpoint indicators. The toolbar's
 * done action runs updatePassword, which validates through checkInputs and then sends the new
 * email, password, security question id and answer through TPhoneService.changeEmail. On success
 * it shows a status toast, then posts a profile reload event and navigates back. Certain server
 * error codes reveal a security question section, and the answer given there is sent on the next
 * submit. Views are looked up in onActivityCreated, so the listeners and checkSteps depend on that
 * having run first.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.litesuits.android.log.Log;

import de.greenrobot.event.EventBus;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.BaseErrorListener;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.SingletonMsgDialog;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

@Deprecated
public class ChangeEmailFragment extends BaseFragment {

     /**
      * Input views and their wrapping layouts; all are resolved in onActivityCreated and stay null
      * until then.
      */
     public EditText mEtNewEmail;
     public EditText mEtPassword;
     public TextInputLayout mTilNewEmail;
     public TextInputLayout mTilPassword;
     /**
      * Last values read from the edit texts by checkSteps or checkInputs; these exact strings are
      * what changeEmail sends.
      */
     public String mNewEmail;
     public String mPassword;
     public String mSecurityAnswer;
     public Toolbar mToolbar;
     /**
      * Progress indicators, one per step, whose state checkSteps sets to Pass, Active or Inactive.
      */
     public PostCheckPointView mCpvNewEmail;
     public PostCheckPointView mCpvPassword;
     public PostCheckPointView mCpvSecurityQuestion;
     public PostCheckPointView mCpvSecurityAnswer;

     /**
      * Set to true once the server answers with a code that demands a security question; from then
      * on checkInputs also checks the answer.
      */
     public boolean mRequireSecurityQuestion = false;
     /**
      * Index of the chosen security question, with 0 treated as "none chosen" by checkSteps; it is
      * sent as the string "0" when nothing has been picked.
      */
     public int mSecurityQuestionId = 0;
     /**
      * Security question and answer section; it is made visible only from the OK button of the
      * security error dialog.
      */
     public View mWrapperSecurityQna;
     public TextView mTvSecurityQuestion;
     public TextInputLayout mTilSecurityAnswer;
     public EditText mEtSecurityAnswer;

     public ChangeEmailFragment() {
          // Required empty public constructor
     }

     /**
      * Factory with no arguments or bundle; all state starts from the field defaults.
      */
     public static ChangeEmailFragment newInstance() {
          ChangeEmailFragment fragment = new ChangeEmailFragment();
          return fragment;
     }

     /**
      * The back arrow delegates to the activity's back press; the null check covers clicks that
      * arrive after the fragment is detached.
      */
     public View.OnClickListener mNavigationOnClickListener
               = new View.OnClickListener() {
          @Override public void onClick(View view) {
               if (getLifecycleActivity() != null) {
                    getLifecycleActivity().onBackPressed();
               }
          }
     };

     /**
      * Only action_done is consumed and returns true; any other item returns false, so it is left
      * for other handlers.
      */
     public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
          @Override public boolean onMenuItemClick(MenuItem menuItem) {
               switch (menuItem.getItemId()) {
               case R.id.action_done:
                    updatePassword();
                    return true;

               default:
                    break;
               }
               return false;
          }
     };

     /**
      * Reads all three fields and maps each step to a state. Example: a valid email with a
      * password that fails isValidPassword gives email Pass and password Active. While
      * mSecurityQuestionId is 0, both security checkpoints are Inactive. After picking id 2, the
      * question checkpoint is Pass and the answer checkpoint is Active until the answer is
      * non-empty.
      */
     public void checkSteps() {
          mNewEmail = mEtNewEmail.getText() != null ? mEtNewEmail.getText().toString() : null;
          mPassword = mEtPassword.getText() != null ? mEtPassword.getText().toString() : null;
          mSecurityAnswer = mEtSecurityAnswer.getText() != null ? mEtSecurityAnswer.getText().toString() : null;
          Log.d("ChangeEmailFragment", "checkSteps()::mNewEmail = " + mNewEmail);
          // Only whether the password and answer are set is logged, never their values.
          Log.d("ChangeEmailFragment", "checkSteps()::mPassword set = " + AppUtil.isValidStr(mPassword));
          Log.d("ChangeEmailFragment", "checkSteps()::mSecurityQuestionId = " + mSecurityQuestionId);
          Log.d("ChangeEmailFragment", "checkSteps()::mSecurityAnswer set = " + AppUtil.isValidStr(mSecurityAnswer));

          mCpvNewEmail.setCheckPointState(AppUtil.isValidEmail(mNewEmail) ?
                    PostCheckPointView.CheckPointState.Pass :
                    PostCheckPointView.CheckPointState.Active);
          mCpvPassword.setCheckPointState(AppUtil.isValidPassword(mPassword) ?
                    PostCheckPointView.CheckPointState.Pass :
                    PostCheckPointView.CheckPointState.Active);

          mCpvSecurityQuestion.setCheckPointState(
                    mSecurityQuestionId > 0 ? PostCheckPointView.CheckPointState.Pass : PostCheckPointView.CheckPointState.Inactive
          );

          // The answer checkpoint depends on the question id first, so an answer typed before a
          // question is chosen still shows Inactive.
          mCpvSecurityAnswer.setCheckPointState(mSecurityQuestionId > 0 ?
                    (AppUtil.isValidStr(mSecurityAnswer) ? PostCheckPointView.CheckPointState.Pass : PostCheckPointView.CheckPointState.Active)
                    : PostCheckPointView.CheckPointState.Inactive);
     }

     /**
      * Shared by all three edit texts, so a change in any field re-evaluates every checkpoint.
      */
     public TextWatcher mTextWatcher = new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
          }

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
          }

          @Override
          public void afterTextChanged(Editable editable) {
               // After re-evaluating, every inline error is cleared, so stale validation or server
               // messages disappear as soon as the user edits anything.
               checkSteps();
               setTilError(mTilNewEmail, null);
               setTilError(mTilPassword, null);
               setTilError(mTilSecurityAnswer, null);
          }
     };

     @Override
     public void onActivityCreated(@Nullable Bundle savedInstanceState) {
          // getView() is non-null here because onCreateView returned the inflated layout; the view
          // lookups below rely on that.
          super.onActivityCreated(savedInstanceState);

          mTilNewEmail = getView().findViewById(R.id.tilNewEmail);
          mTilPassword = getView().findViewById(R.id.tilPassword);
          mEtNewEmail = getView().findViewById(R.id.etNewEmail);
          mEtPassword = getView().findViewById(R.id.etPassword);
          mEtNewEmail.addTextChangedListener(mTextWatcher);
          mEtPassword.addTextChangedListener(mTextWatcher);

          mWrapperSecurityQna = getView().findViewById(R.id.wrapperSecurityQna);
          mTvSecurityQuestion = getView().findViewById(R.id.tvSecurityQuestion);
          mTilSecurityAnswer = getView().findViewById(R.id.tilSecurityAnswer);
          mEtSecurityAnswer = getView().findViewById(R.id.etSecurityAnswer);
          // The answer field is watched even while its section is hidden, so its checkpoint is
          // already current when the section appears.
          mEtSecurityAnswer.addTextChangedListener(mTextWatcher);

          mCpvNewEmail = getView().findViewById(R.id.cpvNewEmail);
          mCpvPassword = getView().findViewById(R.id.cpvPassword);
          mCpvSecurityQuestion = getView().findViewById(R.id.cpvSecurityQuestion);
          mCpvSecurityAnswer = getView().findViewById(R.id.cpvSecurityAnswer);

          mToolbar = getView().findViewById(R.id.toolbar);
          // Navigation and the menu are wired only when attached to an activity and the layout
          // actually contains a toolbar; otherwise there is no done action.
          if (getLifecycleActivity() != null && mToolbar != null) {
               mToolbar.setNavigationIcon(R.drawable.btn_back);
               mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
               mToolbar.inflateMenu(R.menu.change_email);
               mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
          }

          // Sets the initial checkpoint states before any typing, since the watcher only fires on
          // edits.
          checkSteps();
     }

     @Nullable @Override
     public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
               container, @Nullable Bundle savedInstanceState) {
          // Inflated without attaching to the container; the fragment manager adds the returned
          // view.
          return inflater.inflate(R.layout.fragment_change_email, container, false);
     }

     @Override public void onStop() {
          super.onStop();
          // Hides the soft keyboard whenever the screen stops, so it does not stay open over the
          // previous screen.
          TUtil.hideKeyboard(getLifecycleActivity());
     }

     /**
      * An errorMsg that fails AppUtil.isValidStr clears the error and disables the error slot,
      * which removes the space reserved for it; any other message enables the slot and shows the
      * text.
      */
     public void setTilError(TextInputLayout textInputLayout, String errorMsg) {
          if (AppUtil.isValidStr(errorMsg)) {
               textInputLayout.setErrorEnabled(true);
               textInputLayout.setError(errorMsg);
          } else {
               textInputLayout.setError(null);
               textInputLayout.setErrorEnabled(false);
          }
     }

     /**
      * Sends nothing unless checkInputs passes; checkInputs refreshes the fields that are passed
      * as the last four arguments, in the order email, password, question id as a string, answer.
      */
     private void updatePassword() {
          Log.d("ChangeEmailFragment", "updatePassword()");
          boolean valid = checkInputs();
          if (valid) {
               TPhoneService.newInstance(this).changeEmail(
                         new Response.Listener() {
                              @Override public void onResponse(Object response) {
                                   TStatusWrapper tsw = ((TStatusWrapper) response);
                                   // A missing wrapper or status, or a detached fragment, makes
                                   // the success path do nothing at all.
                                   if (tsw == null || getLifecycleActivity() == null || tsw.getStatus() == null) {
                                        return;
                                   }
                                   // The runnable runs after the status toast: it posts a reload
                                   // message so the profile screen refreshes, then goes back.
                                   AppUtil.showToastStatusMsg(getLifecycleActivity(), tsw, new Runnable() {
                                        @Override
                                        public void run() {
                                             // Checked again because the runnable runs later, by
                                             // which time the fragment may have been detached.
                                             if (getLifecycleActivity() == null) {
                                                  return;
                                             }
                                             EventBus.getDefault().post(new UserProfileFragment.UserProfileReloadMsg());
                                             getLifecycleActivity().onBackPressed();
                                        }
                                   });
                              }
                         },
                         new BaseErrorListener(getLifecycleActivity()) {
                              // Returning true tells the base listener that this code has handled
                              // the error itself.
                              @Override public boolean handleErrorResponse(VolleyError error) {
                                   if (super.handleErrorResponse(error)) {
                                        return false;
                                   }

                                   if (getLifecycleActivity() == null) {
                                        return false;
                                   }
                                   Log.d("ChangeEmailFragment",
                                             "handleErrorResponse()::" + VolleyErrorHelper.getMessage(error, getLifecycleActivity()));

                                   // Only status errors carry a server code; any other error falls
                                   // through to return false after logging.
                                   if (error instanceof NWServiceStatusError) {
                                        NWServiceStatusError nwServiceStatusError = (NWServiceStatusError) error;
                                        TStatus tstatus = nwServiceStatusError.getTstatus();
                                        if (tstatus == null) {
                                             return false;
                                        }
                                        // Either of these two codes means the server wants a
                                        // security question, so the flag is set before the dialog
                                        // is shown, so the next checkInputs call also validates
                                        // the answer.
                                        if ("profile_admin_security_invalid".equals(tstatus.getCode())
                                                  || "login_secques".equals(tstatus.getCode())) {
                                             mRequireSecurityQuestion = true;

                                             // The dialog is a shared instance; if none is
                                             // available, the error is still reported as handled,
                                             // but nothing is shown.
                                             AlertDialog dialog = SingletonMsgDialog.getDialog(getLifecycleActivity());
                                             if (null == dialog) {
                                                  return true;
                                             }
                                             // The dialog cannot be cancelled, so the user must
                                             // press OK, and only that reveals the security
                                             // section.
                                             dialog.setCancelable(false);
                                             dialog.setMessage(tstatus.getMessage());
                                             dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                                                       getLifecycleActivity().getString(R.string.xd_general_ok),
                                                       new DialogInterface.OnClickListener() {
                                                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                                                 // Revealing the section also wires the question
                                                                 // label to open a picker; tapping the label before
                                                                 // this does nothing.
                                                                 mWrapperSecurityQna.setVisibility(View.VISIBLE);
                                                                 mTvSecurityQuestion.setOnClickListener(new View.OnClickListener() {
                                                                      @Override public void onClick(View v) {
                                                                           if (getLifecycleActivity() == null) {
                                                                                return;
                                                                           }
                                                                           // The question names come from MemberManager; a null
                                                                           // or empty list means no picker opens.
                                                                           final String[] securityQuestions = MemberManager.getSecurityQuestions(getLifecycleActivity());
                                                                           if (securityQuestions != null && securityQuestions.length > 0) {
                                                                                AlertDialog.Builder adb = new AlertDialog.Builder(getLifecycleActivity());
                                                                                adb.setCancelable(true);
                                                                                // The current mSecurityQuestionId is used as the
                                                                                // preselected index, so the list position and the id
                                                                                // are the same number.
                                                                                adb.setSingleChoiceItems(securityQuestions, mSecurityQuestionId, new DialogInterface.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(DialogInterface dialogInterface, int i) {
                                                                                          switch (i) {
                                                                                          default:
                                                                                               // An out-of-range index resets to 0, and any other
                                                                                               // index becomes the id directly. For example,
                                                                                               // tapping the third item sets the id to 2, updates
                                                                                               // the label through getSecurityQuestionName, re-runs
                                                                                               // checkSteps and closes the picker.
                                                                                               if (i < 0 || i >= securityQuestions.length) {
                                                                                                    mSecurityQuestionId = 0;
                                                                                               } else {
                                                                                                    mSecurityQuestionId = i;
                                                                                               }
                                                                                               updateSecurityQuestionView();
                                                                                               checkSteps();
                                                                                               dialogInterface.dismiss();
                                                                                               break;
                                                                                          }
                                                                                     }
                                                                                });

                                                                                adb.show();


                                                                           }
                                                                      }
                                                                 });
                                                            }
                                                       });
                                             dialog.show();
                                             return true;
                                        } else if ("profile_passwd_wrong".equals(tstatus.getCode())) {
                                             setTilError(mTilPassword, tstatus.getMessage());
                                             return true;
                                        } else if ("profile_email_duplicate".equals(tstatus.getCode())) {
                                             setTilError(mTilNewEmail, tstatus.getMessage());
                                        } else {
                                             // Any other code shows the server message in a
                                             // generic dialog.
                                             AppUtil.showDlg(getLifecycleActivity(), tstatus.getMessage());
                                        }
                                   }
                                   return false;
                              }
                         },
                         mNewEmail, mPassword, mSecurityQuestionId + "", mSecurityAnswer);
          }
     }

     /**
      * Re-reads the fields instead of trusting checkSteps, then checks in this order: email
      * format, password present, password valid, and then the answer. It stops at the first
      * failure, so only one error is shown. Example: an empty password yields the empty-password
      * message, never the length message.
      */
     private boolean checkInputs() {
          Log.d("ChangeEmailFragment", "checkInputs()");
          mNewEmail = mEtNewEmail.getText() != null ? mEtNewEmail.getText().toString() : null;
          mPassword = mEtPassword.getText() != null ? mEtPassword.getText().toString() : null;
          mSecurityAnswer = mEtSecurityAnswer.getText() != null ? mEtSecurityAnswer.getText().toString() : null;

          if (!AppUtil.isValidEmail(mNewEmail)) {
               setTilError(mTilNewEmail, getString(R.string.xd_change_email_err_email_format));
               return false;
          } else {
               setTilError(mTilNewEmail, null);
          }

          if (!AppUtil.isValidStr(mPassword)) {
               setTilError(mTilPassword, getString(R.string.xd_change_email_err_empty_psw));
               return false;
          } else {
               if (!AppUtil.isValidPassword(mPassword)) {
                    setTilError(mTilPassword, getString(R.string.xd_change_email_err_psw_len));
                    return false;
               } else {
                    setTilError(mTilPassword, null);
               }
          }

          // The answer is required only after the server has asked for a security question and a
          // question id above 0 has been chosen.
          if (mRequireSecurityQuestion) {
               if (mSecurityQuestionId > 0) {
                    if (!AppUtil.isValidStr(mSecurityAnswer)) {
                         setTilError(mTilSecurityAnswer, getString(R.string.xd_change_email_err_empty_answer));
                         return false;
                    }
               }
          }

          return true;
     }

     /**
      * Shows the name for the current id; the null check allows calls before the views are looked
      * up.
      */
     public void updateSecurityQuestionView() {
          if (null != mTvSecurityQuestion) {
               mTvSecurityQuestion.setText(MemberManager.getSecurityQuestionName(mTvSecurityQuestion.getContext(),
                         mSecurityQuestionId));
          }
     }


}
