/*
 * Shows a dialog with no title and a transparent window background that stays open when touched
 * outside; the optional listener receives it during construction.
 */
package com.elmefen;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class CustomDialog extends Dialog{
    /**
     * Static, so each new dialog overwrites the context seen through every instance.
     */
    public static Context context;
    public AdControl.OnDialogCreateListener onDialogCreateListener;

	public CustomDialog(Context context,AdControl.OnDialogCreateListener onDialogCreateListener){
		super(context);
		this.context = context;
		this.onDialogCreateListener=onDialogCreateListener;
		if(onDialogCreateListener!=null){
			onDialogCreateListener.onDialogCreate(this);
		}
		init();
	}
	
	private void init(){
		// Must run before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    setCanceledOnTouchOutside(false);
	}
}
