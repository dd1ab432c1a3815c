/*
 * Builds the quick registration page in code, with no layout file: a vertical column holding an
 * optional avatar, the generated name and two buttons. Its data arrives only through the arguments
 * set by newInstance. The login button goes through QuickRegisterBackClickListener, and the
 * register button asks a LoReMainFragment parent to switch to register mode.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import unnamed.QuickRegisterBackClickListener;

/**
 * The quick registration page of the login screen: it shows the name and avatar prepared for the
 * new member and leads to the login or registration form; back returns to the login form.
 */
public class LoReQuickRegisterFragment extends BaseFragment {

    public static final String TAG = LoReQuickRegisterFragment.class.getSimpleName();
    public static final String ARGS_AVATAR_URL = "ARGS_AVATAR_URL";
    public static final String ARGS_GEN_NAME = "ARGS_GEN_NAME";

    /**
     * The host hears how the login of the quickly registered member ended.
     */
    public interface Callbacks {
        void onLoginDone(boolean isSuccess, VolleyError error);
    }

    /**
     * Arguments survive fragment recreation, so the URL and name travel in the Bundle rather than
     * in fields.
     */
    public static LoReQuickRegisterFragment newInstance(String avatarUrl, String genName) {
        LoReQuickRegisterFragment fragment = new LoReQuickRegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_AVATAR_URL, avatarUrl);
        args.putString(ARGS_GEN_NAME, genName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "Quick Register";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty Bundle is used when no arguments were set. Both values then read as null, so no
        // avatar is added and the name view shows no text.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String avatarUrl = args.getString(ARGS_AVATAR_URL);
        String genName = args.getString(ARGS_GEN_NAME);

        // 16 dp converted to pixels, for example 48 px at density 3.0. It serves both as the
        // padding and as the unit for the avatar size.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageView imgAvatar = new ImageView(inflater.getContext());
            // Five times the padding, that is 80 dp, for example 240 px at density 3.0.
            int size = padding * 5;
            root.addView(imgAvatar, new LinearLayout.LayoutParams(size, size));
            // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
            Glide.with(this).load(avatarUrl).into(imgAvatar);
        }

        TextView tvName = new TextView(inflater.getContext());
        // With one argument, setTextSize takes scaled pixels.
        tvName.setTextSize(18);
        tvName.setGravity(Gravity.CENTER);
        tvName.setText(genName);
        root.addView(tvName);

        Button btnLogin = new Button(inflater.getContext());
        btnLogin.setText(R.string.xd_login_login);
        btnLogin.setOnClickListener(new QuickRegisterBackClickListener(this));
        root.addView(btnLogin);

        Button btnRegister = new Button(inflater.getContext());
        btnRegister.setText(R.string.xd_general_ok);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a LoReMainFragment parent can switch modes; under any other parent the tap
                // does nothing.
                if (getParentFragment() instanceof LoReMainFragment) {
                    ((LoReMainFragment) getParentFragment()).changeMode(LoReMainFragment.ACTION_MODE_REGISTER, false);
                }
            }
        });
        root.addView(btnRegister);
        return root;
    }
}
