/*
 * Settings tab with five buttons: four open SubSetting7, 8, 9 and 10, and one asks for
 * confirmation before sending the DeleRfid command. The command goes to the hosting activity
 * through SendCmdListener, picked up in onAttach.
 */
package com.gartezo.s3alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartezo.utils.SendCmdListener;

public class TabActivity3 extends Fragment implements View.OnClickListener{
	SendCmdListener onSendCmdListener;
	

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    View parentView = inflater.inflate(R.layout.activity_tab3, container, false);
    parentView.findViewById(R.id.id1).setOnClickListener(this);
    parentView.findViewById(R.id.id2).setOnClickListener(this);
    parentView.findViewById(R.id.id3).setOnClickListener(this);
    parentView.findViewById(R.id.id4).setOnClickListener(this);
    parentView.findViewById(R.id.id5).setOnClickListener(this);

    return parentView;
   
}

void onShowDialog(){
	
	
	AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
	// Not cancelable, so the user must press OK or Cancel; Cancel has no listener and only closes
	// the dialog.
	builder.setTitle(R.string.dialognotice)
	.setMessage(R.string.rfid)
	.setCancelable(false)
	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// If the activity is not a SendCmdListener, confirming does nothing.
			if (onSendCmdListener!=null) {
				onSendCmdListener.onSendCmdListener(MainHost.MainHostCmd.DeleRfid);
					
			}
			
			
		}
	})
	.setNegativeButton(R.string.Cancel,null);
	
	AlertDialog alert=builder.create();
	alert.show();
	
	
	
	
	
	
	
}

@Override
public void onAttach(Activity activity) {
	try {
		
		// A failed cast is caught and leaves the listener null.
		onSendCmdListener=(SendCmdListener) activity;
		
	} catch (Exception e) {
		
		onSendCmdListener=null;
	}
	
	
	super.onAttach(activity);
}



	@Override
	public void onClick(View v) {
		// id5 opens SubSetting10, while id4 sends no command directly and only opens the
		// confirmation dialog.
		switch (v.getId()) {
		case R.id.id1:
			Intent it7=new Intent(getActivity(),SubSetting7.class);
			startActivity(it7);
			break;
		case R.id.id2:
			Intent it8=new Intent(getActivity(),SubSetting8.class);
			startActivity(it8);
			break;
		case R.id.id3:
			Intent it9=new Intent(getActivity(),SubSetting9.class);
			startActivity(it9);
			break;

		case R.id.id4:
			onShowDialog();
			
			break;
		case R.id.id5:
			Intent it10=new Intent(getActivity(),SubSetting10.class);
			startActivity(it10);
			break;
	
		default:
			break;
		}
	
		
	}

  }
