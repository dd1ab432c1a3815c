/*
 * Fluent wrapper over AlertDialog.Builder. Each setter forwards to the inner builder and returns
 * this for chaining, and show builds and displays the dialog. Button callbacks are adapted from
 * the app's own listener interface through wrap.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds an alert dialog whose buttons report to a CustomDialogBuilder.OnClickListener; a null
 * listener makes a button that only closes the dialog.
 */
public class CustomDialogBuilder {

    /**
     * Same shape as DialogInterface.OnClickListener; which is the button constant, such as
     * DialogInterface.BUTTON_POSITIVE.
     */
    public interface OnClickListener {
        void onClickListener(DialogInterface dialog, int which);
    }

    /**
     * Public and mutable, so callers can reach builder settings that are not wrapped here.
     */
    public AlertDialog.Builder mBuilder;

    public CustomDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public CustomDialogBuilder setTitle(int titleId) {
        mBuilder.setTitle(titleId);
        return this;
    }

    public CustomDialogBuilder setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    public CustomDialogBuilder setPositiveButton(int textId, OnClickListener listener) {
        mBuilder.setPositiveButton(textId, wrap(listener));
        return this;
    }

    public CustomDialogBuilder setNegativeButton(int textId, OnClickListener listener) {
        mBuilder.setNegativeButton(textId, wrap(listener));
        return this;
    }

    /**
     * Returns the created dialog, so the caller can keep it and dismiss it later.
     */
    public AlertDialog show() {
        return mBuilder.show();
    }

    /**
     * Each call creates a new adapter that holds a reference to the given listener and forwards
     * dialog and which unchanged.
     */
    public static DialogInterface.OnClickListener wrap(final OnClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClickListener(dialog, which);
            }
        };
    }
}
