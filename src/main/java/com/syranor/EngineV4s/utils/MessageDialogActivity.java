/*
 * Activity that shows a message dialog built from its launching intent: the "title" extra and the
 * "msg" string inside the "messageBundle" bundle extra, URI-decoded. "Show" starts the app's
 * launch activity and finishes; "Close" or cancelling finishes. A new intent to a running instance
 * replaces the dialog with one for the new message.
 */
package com.syranor.EngineV4s.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

public class MessageDialogActivity extends Activity {
	private static String TAG = "MessageDialogActivity";
	private AlertDialog mDialog = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		showMessages();
		// Dims whatever lies behind the dialog.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so the getIntent calls in showMessages read its extras, not the
		// first intent's.
		setIntent(intent);
		showMessages();
	}
	
	private void showMessages() { 
		Log.d(TAG, "showMessages");
		
		// The intent must carry the "messageBundle" extra, or getString below runs on null and
		// throws.
		Bundle myMessageBundle = getIntent().getBundleExtra("messageBundle");
		String title = getIntent().getStringExtra("title");
		
		String message = myMessageBundle.getString("msg");
		// Turns %-escapes in the message into plain characters.
		message = Uri.decode(message);
		Log.d(TAG, "showMessages title:" + title + ", message:" + message);
		
		// A newer message replaces the dialog of an older one.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton("Show", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Context context = getApplicationContext();
				// Starts the app's own launch activity, then closes this one.
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage( getPackageName() );
				startActivity(launchIntent);
				finish();
			}
		})
		.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Menu, Search and Back are consumed, so Back does not cancel the dialog; every
				// other key keeps its default handling.
				if (keyCode == KeyEvent.KEYCODE_MENU ||
					keyCode == KeyEvent.KEYCODE_SEARCH ||
					keyCode == KeyEvent.KEYCODE_BACK) {
					
					return true;
				}
				return false;
			} })
		.show();
	}
}
