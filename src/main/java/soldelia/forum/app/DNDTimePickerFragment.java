/*
 * Lets the user choose a do-not-disturb start and end hour on two 1-to-24 number pickers and
 * submits the pair to the server. The hours arrive as strings in the arguments and are parsed in
 * onViewCreated. setupNumberPicker then pushes them into the pickers and keeps hour_from and
 * hour_to in step with later changes. On confirm, each value picks a timeSet label, the ":00" is
 * stripped, and TPhoneService.updateDND is called. Success reloads member info, posts a sticky
 * event for SettingsFragment and goes back; failure shows an error dialog whose confirm button
 * also goes back.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.gcm.GcmOneSignalManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

public class DNDTimePickerFragment extends BaseFragment{
    public final String TAG = getClass().getSimpleName();
    /**
     * Before setupNumberPicker these hold the parsed arguments (0 if a key is missing); afterwards
     * they hold the picker values, which lie in 1..24.
     */
    public int hour_from = 0,hour_to = 0;
    public NumberPicker numberPicker_from, numberPicker_to;

    public RelativeLayout root;
    public TextView tvConfirm;

    public Toolbar mToolbar;

    /**
     * Picker value v is shown as timeSet[v-1], so the 24 labels line up with min 1 and max 24:
     * value 1 shows "01:00" and value 24 shows "24:00".
     */
    public static final String[] timeSet= {"01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00"};

    /**
     * The hours travel as strings under KEY_HOUR_FROM and KEY_HOUR_TO. onViewCreated turns them
     * into ints with NumberUtil.parseInt.
     */
    public static DNDTimePickerFragment newInstance(String fromHour, String toHour){
        DNDTimePickerFragment result = new DNDTimePickerFragment();
        Bundle args = new Bundle();
        args.putString("KEY_HOUR_FROM", fromHour);
        args.putString("KEY_HOUR_TO", toHour);
        result.setArguments(args);
        return result;
    }

    public DNDTimePickerFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dnd_time_picker, container, false);
    }

    /**
     * Stores the current hours as ints under the same key names that the arguments use for
     * strings.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_HOUR_FROM", hour_from);
        outState.putInt("KEY_HOUR_TO", hour_to);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only keys that are present overwrite the fields. A missing key leaves that hour at its
        // current value, which starts at 0.
        if(getArguments()!=null){
            if(getArguments().containsKey("KEY_HOUR_FROM")){
                hour_from= NumberUtil.parseInt(getArguments().getString("KEY_HOUR_FROM"));
            }
            if(getArguments().containsKey("KEY_HOUR_TO")){
                hour_to= NumberUtil.parseInt(getArguments().getString("KEY_HOUR_TO"));
            }
            TUtil.log(TAG, String.format("testing getArguments != null hour_from %s , hour_to %s", hour_from, hour_to));
        }
        // Both picker fields are assigned before either setup call, because setupNumberPicker
        // compares against numberPicker_to to tell the two pickers apart.
        root = (RelativeLayout)view.findViewById(R.id.root);
        root.setOnClickListener(mOnClickListener);
        tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(mOnClickListener);
        numberPicker_from = (NumberPicker) view.findViewById(R.id.numberPicker_from);
        numberPicker_to = (NumberPicker) view.findViewById(R.id.numberPicker_to);
        setupNumberPicker(numberPicker_from);
        setupNumberPicker(numberPicker_to);

        // getView() is the view onCreateView returned, so this looks up the toolbar in the same
        // layout as the pickers.
        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if(getLifecycleActivity()!=null){
            if(mToolbar!=null){
                mToolbar.setNavigationIcon(R.drawable.btn_back);
                mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
            }
        }
    }

    /**
     * The range and the displayed values must be set before setValue. The 24 labels must match max
     * - min + 1 = 24 entries.
     */
    public final void setupNumberPicker(NumberPicker np){
        np.setMinValue(1);
        np.setMaxValue(24);
        np.setWrapSelectorWheel(true);
        np.setDisplayedValues(timeSet);
        // The value is read back after setValue because the picker may adjust a value outside
        // 1..24, such as the default 0. This keeps the field equal to what is on screen.
        if(np.equals(numberPicker_to)){
            np.setValue(hour_to);
            hour_to = np.getValue();
        }else{
            np.setValue(hour_from);
            hour_from = np.getValue();
        }
        // One listener type serves both pickers. The equals check routes each change to the
        // matching field, so the fields always hold the last shown values.
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                if(numberPicker.equals(numberPicker_to)){
                    hour_to = newValue;
                }else{
                    hour_from = newValue;
                }
            }
        });
    }

    /**
     * The toolbar back arrow acts like the system back button. It does nothing once the fragment
     * has no activity.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getLifecycleActivity()!=null){
                getLifecycleActivity().onBackPressed();
            }
        }
    };

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.tvConfirm){
                // Subtracting 1 turns the 1-based picker value into an index. Every timeSet label
                // contains ":00", so this yields the two-digit hour: value 9 gives "09:00", which
                // becomes "09".
                String hour_from_s = timeSet[hour_from-1].contains(":00") ? timeSet[hour_from-1].replace(":00", "") : timeSet[hour_from-1];
                String houre_to_s = timeSet[hour_to-1].contains(":00") ? timeSet[hour_to-1].replace(":00", "") : timeSet[hour_to-1];
                // The two hour strings are passed last, after the literal "1". The results come
                // back through the two listeners below.
                TPhoneService.newInstance(DNDTimePickerFragment.this)
                        .updateDND(new Response.Listener<TStatusWrapper>() {
                            @Override
                            public void onResponse(TStatusWrapper response) {
                                // The response can arrive after the fragment has left its
                                // activity, and every step below needs that activity.
                                if(getLifecycleActivity()==null){
                                    return;
                                }
                                // The member info is reloaded after the change. Only a successful
                                // reload re-registers the push token with GcmOneSignalManager.
                                MyInfoManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(), new MyInfoManager.Callbacks() {
                                    @Override
                                    public void onSyncDone(boolean isSuccessful, TMemberWrapper wrapper, VolleyError error) {
                                        if(isSuccessful){
                                            GcmOneSignalManager.getInstance(getLifecycleActivity()).registerToken();
                                        }
                                    }
                                }, TAG);
                                GAHelper.log_submit_dnd_time_successfully(getLifecycleActivity(), hour_from_s, houre_to_s);
                                TUtil.log(TAG, String.format("DNDMode startTime : %s , endTime : %s", hour_from_s, houre_to_s));
                                // The event is posted as sticky so that a subscriber registering
                                // after the back navigation, such as the settings screen, still
                                // receives the chosen hours.
                                EventBus.getDefault().postSticky(new SettingsFragment.DNDMode_returnHourFromPickerMsg(hour_from_s, houre_to_s));
                                if(getLifecycleActivity()!=null){
                                    getLifecycleActivity().onBackPressed();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if(getLifecycleActivity()==null){
                                    return;
                                }
                                // Pressing the dialog's confirm button dismisses it and leaves the
                                // picker. Cancelling the dialog another way keeps the user on this
                                // screen.
                                new AlertDialog.Builder(getLifecycleActivity())
                                        .setMessage(VolleyErrorHelper.getMessage(error, getLifecycleActivity()))
                                        .setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                if(getLifecycleActivity()!=null){
                                                    getLifecycleActivity().onBackPressed();
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }, "1", hour_from_s, houre_to_s);
            }
        }
    };
}
