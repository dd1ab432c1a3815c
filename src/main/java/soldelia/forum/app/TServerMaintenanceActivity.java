/*
 * Screen shown while the server is under maintenance: it displays the message from the TStatus
 * passed in the launching intent and lets the user retry. A retry comes from the reload button or
 * from any resume after the first, and calls configCheckConfig. On success it clears
 * TPhoneServiceBase.sIsUnderMaintenance, hides both buttons and, 1.5 s later, restarts
 * ContentActivity as the root of a fresh task. On failure it shows either a no-network snackbar or
 * the error's message. Pressing back hands control to ContentActivity with an actionKillApp extra
 * and finishes this screen.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import soldelia.forum.dto.TConfigCheckWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.TPhoneServiceBase;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

public class TServerMaintenanceActivity extends AppCompatActivity {

    public final static String TAG = TServerMaintenanceActivity.class.getSimpleName();

    public TStatus mTStatus;
    public TextView mTvMaintenanceMsg;
    public View btnRedirect;
    public View btnReload;
    /**
     * Lets onResume skip the check on the resume that directly follows onCreate, so only a return
     * from the background triggers an automatic retry.
     */
    public boolean isFirstEntry = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TUtil.log(TAG, "onCreate() @" + hashCode());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_maintenance);

        // Phones are locked to portrait; tablets keep free orientation and get a density
        // adjustment instead.
        if (!DeviceUtil.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            DeviceUtil.fixScreenDensityIfPossible(this);
        }

        // The status may be missing from the intent, in which case the generic maintenance title
        // is shown as the message.
        mTStatus = (TStatus)getIntent().getSerializableExtra("INTENT_KEY_STATUS");
        setupToolbar();
        mTvMaintenanceMsg = (TextView)findViewById(R.id.tvMaintenanceMsg);
        updateStatusMsg(mTStatus != null ? mTStatus.getMessage() : getString(R.string.xd_maintenance_title));
        btnRedirect = (View)findViewById(R.id.btnRedirect);
        btnReload = (View)findViewById(R.id.btnReload);

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireCheckServerStatus();
            }
        });
    }

    @Override
    public void onDestroy() {
        TUtil.log(TAG, "onDestroy() @" + hashCode());
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        TUtil.log(TAG, "onNewIntent() @" + hashCode());
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: a launch runs onCreate then onResume with isFirstEntry true, which only clears
        // the flag; leaving and coming back later calls onResume again and starts a server check.
        if (isFirstEntry) isFirstEntry = false;
        else fireCheckServerStatus();
    }

    public void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    public void fireCheckServerStatus() {

        // The message and the wait dialog are set before the request, and both the success and the
        // error callback close the dialog.
        updateStatusMsg(getString(R.string.xd_general_retrying) + "...");
        AppUtil.showWaitDialog(this);
        TPhoneService.newInstance(TAG).configCheckConfig(
                new Response.Listener<TConfigCheckWrapper>() {
                    @Override
                    public void onResponse(TConfigCheckWrapper response) {

                        AppUtil.closeWaitDialog();
                        // Clearing this static flag lets the rest of the app treat the server as
                        // available again before the main page is restarted.
                        TPhoneServiceBase.sIsUnderMaintenance = false;

                        String maintenanceMsg = getString(R.string.xd_maintenance_serverUpMessage);
                        updateStatusMsg(maintenanceMsg);

                        // Both buttons are hidden so no further retry or redirect can start during
                        // the delay before the main page opens.
                        if (btnRedirect != null) {
                            btnRedirect.setVisibility(View.GONE);
                        }

                        if (btnReload != null) {
                            btnReload.setVisibility(View.GONE);
                        }

                        // Start main page after 1.5 sec
                        int timeWaitBeforeGotoMainpage = 1500;
                        TUtil.logError(TAG, String.format("Service has been resumed, pending to return mainpage after %s ms", timeWaitBeforeGotoMainpage));
                        // The Handler is bound to the main thread, where Volley delivers this
                        // response, and runs startMainPage there after the delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startMainPage();
                                TUtil.logError(TAG, "Return mainpage now!");
                            }
                        }, timeWaitBeforeGotoMainpage);
                    }
                },

                new ToastErrorListener(this) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {

                        AppUtil.closeWaitDialog();
                        boolean isCustomizedSnackbarUsed = false;

                        // Network and server errors get a snackbar anchored to the message view
                        // and leave the retrying text in place; any other error replaces that text
                        // with a message from VolleyErrorHelper. Returns true in every case.
                        if(error instanceof NetworkError || error instanceof ServerError) {
                            Snackbar.make(mTvMaintenanceMsg, R.string.xd_general_noNetwork, Snackbar.LENGTH_LONG).show();
                            isCustomizedSnackbarUsed = true;
                        }

                        if (!isCustomizedSnackbarUsed) {
                            String msg = VolleyErrorHelper.getMessage(error, TServerMaintenanceActivity.this);
                            updateStatusMsg(msg);
                        }

                        return true;
                    }
                }
        );
    }

    public void startMainPage() {
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra("ARGS_RECREATE_ACTIVITY", true); // To make content activity checks if there is any page e.g. redirect url to navigate to else will refresh data only
        // CLEAR_TASK together with NEW_TASK empties the current task, so ContentActivity starts as
        // its only activity and this screen is removed without an explicit finish.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        TUtil.log(TAG, "onBackPressed()");
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra("actionKillApp", true);
        // CLEAR_TOP with SINGLE_TOP reuses a ContentActivity already in the task, delivering the
        // intent to it and closing activities above it, instead of creating a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        supportFinishAfterTransition();
    }

    public final void updateStatusMsg(String strMsg) {
        // Skipped when the message view isn't bound yet; the message goes through TUtil.Null2Str
        // before it is displayed.
        if (mTvMaintenanceMsg != null)
            mTvMaintenanceMsg.setText(TUtil.Null2Str(strMsg));
    }
}
