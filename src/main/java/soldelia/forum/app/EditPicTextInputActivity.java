/*
 * Lets the user type or edit a caption for a picture editor and hands it back to the caller as an
 * activity result. The initial text, color and size arrive as upper-cased extras. tvMeasure
 * mirrors the EditText on every change so that its laid-out size can be read. The finish button
 * writes the text, color and measured width and height into the launching intent and sets
 * RESULT_OK. Every exit path then goes through onBackPressed, which hides the keyboard and
 * finishes without an animation.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import soldelia.forum.util.TUtil;
import soldelia.ui.KeyboardDetectorRelativeLayout;

import unnamed.ForumHelper;

public class EditPicTextInputActivity extends Activity {
    public Context mContext;

    public EditText etTextInput;
    public TextView tvMeasure;

    /**
     * Converts dip to pixels using the current display density; for example, 30 dip on a
     * density-2.0 screen gives 60.0 px.
     */
    public static float dipToPixels(Context aContext, float dipValue) {
        DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Set once the keyboard has been shown; until then a keyboard-hidden event is ignored, so the
     * editor does not close itself during startup before the soft keyboard first opens.
     */
    public boolean isInitialized = false;

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before finishing; this runs on every exit, including after the
        // finish button has set the result.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etTextInput.getWindowToken(), 0);
        finish();
        // Zero resource ids suppress the close animation.
        EditPicTextInputActivity.this.overridePendingTransition(0, 0);
    }

    public void onColorPanelClick(View view) {
        // The tapped swatch's tag must hold a color string that Color.parseColor accepts, such as
        // "#FF0000"; anything else makes parseColor throw IllegalArgumentException.
        int newColor = Color.parseColor(view.getTag().toString());
        etTextInput.setTextColor(newColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pic_text_input);

        final KeyboardDetectorRelativeLayout root = (KeyboardDetectorRelativeLayout) findViewById(R.id.root);
        mContext = this;

        // Portrait is forced on every API level except 26.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) // API26
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = getIntent().getExtras();
        String txtString = "";
        int txtColor = Color.BLACK;
        float txtSize = 0;

        // Keys are the upper-cased names ("TXTSTR", "TXTCOLOR", "TXTSIZE"), the same keys the
        // finish button writes back; a missing color defaults to black and a missing size to 0.
        if (extras != null) {
            txtString = TUtil.Null2Str(extras.getString("txtStr".toUpperCase()));
            txtColor = extras.getInt("txtColor".toUpperCase(), Color.BLACK);
            txtSize = extras.getFloat("txtSize".toUpperCase(), 0);
        }

        tvMeasure = (TextView) findViewById(R.id.tvMeasure);
        // The incoming size is applied as dip.
        tvMeasure.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);

        // With empty input, tvMeasure keeps whatever text the layout gives it until the first
        // edit.
        if (txtString.length()>0)
            tvMeasure.setText(txtString);

        etTextInput = (EditText) findViewById(R.id.etTextInput);
        etTextInput.setText(txtString);
        etTextInput.setTextColor(txtColor);
        // Shows the hint in a smaller font by wrapping the string resource in small HTML tags.
        etTextInput.setHint(Html.fromHtml(
                ForumHelper.newBuilderFromString("<small>").
                        append(getString(R.string.xd_photoEdit_defaultText)).
                        append("</small>").
                        toString()));
        // Makes the field take input at once, with a visible cursor.
        etTextInput.setFocusableInTouchMode(true);
        etTextInput.setFocusable(true);
        etTextInput.requestFocus();
        etTextInput.setCursorVisible(true);
        etTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps tvMeasure in step with the field, so its width and height reflect the
                // current text when the finish button reads them.
                tvMeasure.setText(s.toString());
            }
        });

        final Button btnFinish = (Button) findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etTextInput.getWindowToken(), 0);
                // Reuses the launching intent as the result, so its original extras travel back
                // alongside the updated ones.
                Intent resultIntent = getIntent();
                resultIntent.putExtra("txtStr".toUpperCase(),   etTextInput.getText().toString());
                // The default color of the text color list is the single color last set with
                // setTextColor.
                resultIntent.putExtra("txtColor".toUpperCase(), etTextInput.getTextColors().getDefaultColor());

                // Adds 30 dip to the width and leaves the height unadjusted; for example, a 200 px
                // measured width at density 2.0 is returned as 260.
                int viewAdjustment = Math.round(dipToPixels(mContext, 30));
                resultIntent.putExtra("viewWidth".toUpperCase(), tvMeasure.getWidth() + viewAdjustment);
                resultIntent.putExtra("viewHeight".toUpperCase(), tvMeasure.getHeight());
                setResult(RESULT_OK, resultIntent);
                // Leaves through the normal exit path, so the keyboard is hidden and the activity
                // closes after setResult.
                onBackPressed();
            }
        });

        // A tap on the root closes the editor; no setResult call is made here, so the caller
        // receives RESULT_CANCELED.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        root.addKeyboardStateChangedListener(new KeyboardDetectorRelativeLayout.IKeyboardChanged() {
            public void onKeyboardShown() {
                isInitialized = true;
            }

            public void onKeyboardHidden() {
                // Closing the keyboard after it has been shown at least once ends the editor,
                // again without setting a result.
                if (isInitialized)
                    onBackPressed();
            }
        });
    }
}
