/*
 * Builds a custom AlertDialog content view in code and fills it through chained setters before
 * create. The constructor lays out a vertical column of heading, message and note, all gone at
 * first, plus a button row. The setters fill and reveal the rows, setTi5mOnClicks wires both
 * buttons, and create builds from the shared AlertDialog.Builder.
 */
package soldelia.forum.app;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.util.TUtil;

/**
 * Builds the post list's two-button dialog: a heading, a message, an optional note and a bar with a
 * negative (R.id.btn_negative) and a positive (R.id.btn_positive) button. Both buttons report to
 * the listener given to setTi5mOnClicks, which tells them apart by id; they do not close the dialog
 * by themselves.
 */
public class PostListDialogBuilder {

    public final AlertDialog.Builder mBuilder;
    public final LinearLayout mContentView;
    public final TextView mTvHeading;
    public final TextView mTvMessage;
    public final TextView mTvNote;
    public final Button mBtnNegative;
    public final Button mBtnPositive;

    public PostListDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
        // The padding value is used whole for the sides and the button row's top, and halved for
        // the bottom edge and between text rows; for example, 32 gives halves of 16.
        int padding = TUtil.convertDipToPx(context, 16);

        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setPadding(padding, padding, padding, padding / 2);

        mTvHeading = new TextView(context);
        mTvHeading.setTypeface(Typeface.DEFAULT_BOLD);
        // Each text row starts as GONE so an unset part takes no space.
        mTvHeading.setVisibility(View.GONE);
        mContentView.addView(mTvHeading);

        mTvMessage = new TextView(context);
        mTvMessage.setPadding(0, padding / 2, 0, 0);
        mTvMessage.setVisibility(View.GONE);
        mContentView.addView(mTvMessage);

        mTvNote = new TextView(context);
        mTvNote.setPadding(0, padding / 2, 0, 0);
        mTvNote.setVisibility(View.GONE);
        mContentView.addView(mTvNote);

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setPadding(0, padding, 0, 0);
        mBtnNegative = new Button(context);
        mBtnNegative.setId(R.id.btn_negative);
        mBtnPositive = new Button(context);
        mBtnPositive.setId(R.id.btn_positive);
        // Both buttons wrap their content side by side with no weight, negative first.
        buttonBar.addView(mBtnNegative, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonBar.addView(mBtnPositive, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mContentView.addView(buttonBar);

        // The builder gets only this view and none of its own buttons, so no built-in
        // dismiss-on-click applies.
        mBuilder.setView(mContentView);
    }

    public PostListDialogBuilder setTextHeading(String heading) {
        mTvHeading.setText(heading);
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the heading
        // again.
        mTvHeading.setVisibility(TextUtils.isEmpty(heading) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PostListDialogBuilder setTextMessage(String message) {
        mTvMessage.setText(message);
        mTvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * The note shows above the buttons when it is not empty; isCancelable lets back and a touch
     * outside close the dialog.
     */
    public PostListDialogBuilder setTwoButtons(String note, String positiveText, String negativeText, boolean isCancelable) {
        mTvNote.setText(note);
        mTvNote.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
        mBtnPositive.setText(positiveText);
        mBtnNegative.setText(negativeText);
        // Applies to dialogs built by create after this call.
        mBuilder.setCancelable(isCancelable);
        return this;
    }

    public AlertDialog create() {
        // Only builds the dialog; the caller must show it.
        return mBuilder.create();
    }

    /**
     * The listener is set on the same Button objects the dialog holds, so this works before or
     * after create.
     */
    public void setTi5mOnClicks(View.OnClickListener listener) {
        mBtnNegative.setOnClickListener(listener);
        mBtnPositive.setOnClickListener(listener);
    }
}
