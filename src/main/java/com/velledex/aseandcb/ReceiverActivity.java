package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * This class is called when a broadcasted intent is captured by the Broadcast Receiver class
 */
public class ReceiverActivity extends Activity {
	
	/**
	 * transId - represents the ID of the current transaction /or the Serial Number of the broadcasted message
	 * 
	 */
	String transId = "", transResult = "", serviceName = "";
	int alarmId = 0;
	SevelinResult asopay;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		transId = intent.getStringExtra("trans_id");
		transResult = intent.getStringExtra("result");
		serviceName = intent.getStringExtra("service_name");
		alarmId = intent.getIntExtra("alarm_id", 0);
		popup(serviceName,getTransactionResult(transResult)+"\n"+getTransactionAmount(transResult));
	}
	
	//Please implement this alert based on your own implementation :)
	
	/**
	 * A method to call an alert or confirmation
	 * 
	 */
	public void popup(String head,String message){
		new AlertDialog.Builder(ReceiverActivity.this)
		.setTitle(head)
		.setMessage(message)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				
			}
		}).show();
	}
	
	/**
	 * A method to return the status of the current transaction
	 * @param result - Given String to be parsed;
	 * @return
	 */
	public String getTransactionResult(String result){
		String[] parts = result.split(";");
		return parts[0];
	}
	
	/**
	 * A method to return the value of the amount of the current transaction
	 * @param result - Given String to be parsed
	 * @return
	 */
	public String getTransactionAmount(String result){
		String[] parts = result.split(";");
		return parts[1].split(":")[1];
	}

}
