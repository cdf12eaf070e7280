/*
 * Lets the user change the alarm host's password, saves it on the host record and sends it to the
 * host by SMS. OK runs PostPassword, which checks the length, updates the database, queues one SMS
 * task and starts the task manager, whose begin and end callbacks show and dismiss a spinner.
 * While the screen is resumed, an inner receiver watches incoming SMS from the host's number and
 * either advances the queue or, on the last task, stops it and shows the reply in a dialog.
 */
package com.gartezo.s3alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.beans.HostInfo;
import com.gartezo.beans.MySMS;
import com.gartezo.database.BSystemDB;
import com.gartezo.smscmd.Command;
import com.gartezo.taskqueue.OnBeginListener;
import com.gartezo.taskqueue.OnEndListener;
import com.gartezo.taskqueue.SmsTask;
import com.gartezo.taskqueue.TaskManager;

import java.util.concurrent.LinkedBlockingQueue;

public class SubSetting5 extends Activity implements View.OnClickListener,OnBeginListener,OnEndListener{

	TaskManager  taskManager;
	ProgressDialog dialog;
	
	EditText et_password;
	
	Command postCmd;
	BSystemDB bdb;
	private static final int DIALOG_MSG = 1;
	
	Setting5SMSreceiver rev = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting5);
		initData();
	}
	
	/**
	 * Back on the spinner stops the pending send; returning false still lets the dialog close.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
	     @Override
	     public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	      if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	       taskManager.Stop();
	      }
	      return false;
	     }
	    };
	    
	/**
	 * bdb is created before SetPassword, since getMHost reads the host through it.
	 */
	void initData()
	{	
		et_password=(EditText)findViewById(R.id.et_pwd);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		
		
		dialog = new ProgressDialog(this); 
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		dialog.setMessage(getString(R.string.wait)); 
		dialog.setIndeterminate(false); 
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				
			}});

		taskManager=new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);
		postCmd=new Command(this);
		bdb= new BSystemDB(this);
		
		SetPassword(getMHost());
		
		
	}
	/**
	 * The text is trimmed before the check, so surrounding spaces don't count: "12345" is
	 * accepted, "123" is not.
	 */
	void PostPassword(HostInfo host)
	{
		String str_PWD= et_password.getText().toString().trim();
		// password must be 4 to 6 characters long
		if(str_PWD.length()>6 |str_PWD.length()<4)
		{
			// On a rejected length nothing is saved or sent; only the toast appears.
			Toast.makeText(getApplicationContext(), R.string.rate, Toast.LENGTH_SHORT).show();
		}else
		{
			// The new password is stored locally before the SMS goes out, whether or not the host
			// replies.
			host.setPassword(str_PWD);
			bdb.UpdateHost(host);
				LinkedBlockingQueue<SmsTask> list=new LinkedBlockingQueue<SmsTask>();
				SmsTask task_password=taskManager.BulidTask(host.getHost_number(), postCmd.CmdPassword(str_PWD));	
				list.add(task_password);
				taskManager.AddTaskQueue(list);
				taskManager.Start();
		}
			
	
	}
	/**
	 * Shows the stored password, or a fixed default when the host record has none.
	 */
	void SetPassword(HostInfo host)
	{
		if(host.getPassword() != null)
		{
			et_password.setText(host.getPassword());
			
		}else
		{
			et_password.setText("1234");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_ok:
				PostPassword(getMHost());
 				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}
	/**
	 * Releases the database and stops queued sends once the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(bdb != null)
		{
			bdb.Close();
		}
		if(taskManager != null)
		{
			taskManager.Stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Replies are handled only while resumed, because the receiver is registered here and removed
	 * in onPause.
	 */
	@Override
	protected void onResume() {
		initRevicer();
		super.onResume();
	
	}
	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}

	/**
	 * Two actions are registered, but onReceive acts only on SMS_RECEIVED.
	 */
	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(Setting5SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting5SMSreceiver.mACTION);
		rev = new Setting5SMSreceiver();
		registerReceiver(rev, itFilter);
	}
	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
	}
	
	/**
	 * Reads the selected host afresh from the database on each call, using the id kept in the
	 * application object.
	 */
	HostInfo getMHost()
	{
		MyApp myapp= (MyApp) getApplication();
		HostInfo hi=bdb.QueryHostById(myapp.m_HostId);
		return hi;
	}
	
	/**
	 * Removing the dialog here makes each showDialog rebuild it with the latest reply text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case DIALOG_MSG:
			removeDialog(id);
			break;
		default:
			break;
		}
	}
	
	String m_ReviceMsg=null;
	/**
	 * Only built when a reply is stored; OK also closes this screen, Cancel just closes the
	 * dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case DIALOG_MSG:

			if(m_ReviceMsg != null)
			{
				LayoutInflater li = LayoutInflater.from(this);
				View dlgview=li.inflate(R.layout.dialog_message, null);
				TextView text_message=(TextView)dlgview.findViewById(R.id.tv_message); 
				text_message.setText(m_ReviceMsg);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.dialognotice)
						.setView(dlgview)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										
										finish();
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								}).create();

			}
			break;
		default:
			break;
		}
		return dialog;
	}

	

/**
 * End listener callback registered in initData; hides the spinner.
 */
@Override
	public void OnEnd() {
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		dialog.show();
	}

	/**
	 * Inner class so it can use the enclosing activity's task manager, host lookup and showDialog.
	 */
	public class Setting5SMSreceiver  extends BroadcastReceiver{

		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";
		@Override
		public void onReceive(Context ct, Intent it) {
			if(!it.getAction().equals(mACTION))
			{
				return;
			}
			Bundle bundle = it.getExtras();
			if(bundle == null)
			{
				return;
			}
			//获取短信
		 Object[] myOBJpdus = (Object[]) bundle.get("pdus"); 
		 SmsMessage[] messages = new SmsMessage[myOBJpdus.length]; 
		 for (int i = 0; i < myOBJpdus.length; i++) { 
		 messages[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]); 
		 }
		 
		 // only the last message decides whether the reply came from the host
		 MySMS sms=null;
		 // Consecutive parts from the host number are joined in order; the suffix match allows a
		 // prefixed sender address.
		 for (SmsMessage currentMessage : messages) { 
			 if(currentMessage.getDisplayOriginatingAddress().endsWith(getMHost().getHost_number()))
			 {
				 	String earlierParts=sms==null?"":sms.getMsg();
				 	sms=new MySMS();
			    	sms.setNumber(currentMessage.getDisplayOriginatingAddress());
			    	sms.setMsg(earlierParts + currentMessage.getDisplayMessageBody());
					
			    }else
			    {
			    	sms=null;
			    }
			  
		}
			
			
		    	
	    	DoWork(sms);
		}
		/**
		 * With a reply from the host, the last task stops the queue and shows the text; any
		 * earlier task moves on with Next.
		 */
		void DoWork(MySMS sms)
		{
			if(sms != null)
		    {
		    	if(taskManager.DoLastTask())
		    	{
		    		taskManager.Stop();
		    		m_ReviceMsg=sms.getMsg();
		    		showDialog(DIALOG_MSG);
		    	}else
		    	{
		    		taskManager.Next();
		    	}
		    }
		}
	}

	
}
