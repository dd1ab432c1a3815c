/*
 * Builds and shows confirmation dialogs before leaving the app to place a phone call or open a
 * link, using the texts in the Commons.Language passed in. Each method sets the message and
 * buttons, creates the dialog, hands it to the caller's listener before showing it, and sets the
 * shared isShown flag to false on confirm, cancel or dismiss.
 */
package com.elmefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ForumHelper;

public class CustomBuilder extends AlertDialog.Builder {
	/**
	 * Static, so it is shared by every builder; initPhoneCall replaces it with a new object set to
	 * true.
	 */
	public static AtomicBoolean isShown=new AtomicBoolean(false);
	private Context context;
	public CustomBuilder(Context context) {
		super(context);
		this.context=context;
	}
	
	/**
	 * The message shows the number without its scheme, so "tel:12345" shows "12345". Confirming
	 * starts ACTION_CALL in a new task, and a failure such as a missing call permission is logged.
	 */
	public void initPhoneCall(String phoneNumber,final Commons.Language l,final AdControl.OnDialogCreateListener onDialogCreateListener){
		Uri uri = Uri.parse(phoneNumber);
		isShown=new AtomicBoolean(true);
    	setMessage(l.MESSAGE_CALL+uri.getSchemeSpecificPart()+"?");
        
		final Uri final_uri=uri;
        setPositiveButton(l.CONFIRM, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL, final_uri);
                    isShown.set(false);
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    ForumHelper.logDebugException("initphonecall error: ", e, "permission");
                }
			}
		});
		setNegativeButton(l.CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShown.set(false);
				dialog.cancel();
			}
		});
		AlertDialog dialog=create();
		// The listener receives the dialog after create and before show, so it can adjust or keep
		// it.
		onDialogCreateListener.onDialogCreate(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isShown.set(false);
			}
		});
		dialog.show();
	}
	
	public void initWeblink(final String url,final Commons.Language l,final AdControl.OnDialogCreateListener onDialogCreateListener){
		boolean isMarketLink=false;
		try{
			// Market links get a fixed message instead of the URL; an unparsable URL, or one
			// without a scheme, throws here and is treated as an ordinary web link.
			isMarketLink="market".equals(URI.create(url).getScheme().toLowerCase());
		}catch(Exception e){
			e.printStackTrace();
		}

		setMessage((isMarketLink?l.MESSAGE_MARKET:ForumHelper.appendTwoStrings(new StringBuilder(), l.MESSAGE_WEBLINK, url)));
        setPositiveButton(l.CONFIRM, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
				    isShown.set(false);
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}catch(Exception e){
					// When no activity can open the link, a toast with the language's failure text
					// is shown instead.
					Toast.makeText(context, l.FAILED_OPEN_LINK, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			}
		});
        
		setNegativeButton(l.CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShown.set(false);
				dialog.cancel();
			}
		});
		
		AlertDialog dialog=create();
		onDialogCreateListener.onDialogCreate(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				isShown.set(false);
			}
		});
		dialog.show();
	}
}
