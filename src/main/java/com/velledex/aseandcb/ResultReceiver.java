/*
 * Shows a fixed "Result" alert as soon as the activity is created. Its OK button only shows a
 * short toast and does not finish the activity. CONTEXT must be set to the activity in onCreate
 * before popup reads it.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

public class ResultReceiver extends Activity {
	public Context CONTEXT;
	public String transID;
	public String transDesc;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CONTEXT = this;
		popup("Result","Stuff");

	   }
	
	public void popup(String head,String message){
		new AlertDialog.Builder(CONTEXT)
		.setTitle(head)
		.setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				Toast.makeText(CONTEXT, "YO", Toast.LENGTH_SHORT).show();
				
			}
		}).show();
	}

}
