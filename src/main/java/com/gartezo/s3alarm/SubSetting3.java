/*
 * Lets the user pick a delay in seconds for the selected host on a wheel, store it and send it to
 * the host in a single SMS command, then shows the host's reply. initData ties the wheel to a
 * button label and sets both from the stored host row. OK writes the value to BSystemDB and queues
 * one task in taskManager, whose callbacks show and hide the spinner. While the activity is
 * resumed, an inner receiver takes SMS from the host's number and either advances the queue or
 * stops it and shows the reply in a dialog whose OK closes the screen.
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
import android.widget.Button;
import android.widget.TextView;

import com.gartezo.beans.HostInfo;
import com.gartezo.beans.MySMS;
import com.gartezo.database.BSystemDB;
import com.gartezo.smscmd.Command;
import com.gartezo.taskqueue.OnBeginListener;
import com.gartezo.taskqueue.OnEndListener;
import com.gartezo.taskqueue.SmsTask;
import com.gartezo.taskqueue.TaskManager;
import com.gartezo.wheel.widget.OnWheelChangedListener;
import com.gartezo.wheel.widget.WheelView;
import com.gartezo.widget.adapters.NumericWheelAdapter;

import java.util.concurrent.LinkedBlockingQueue;

//延迟时间
public class SubSetting3 extends Activity implements View.OnClickListener,OnBeginListener,OnEndListener {
	
	WheelView	wv_delaytime;
	Button 		btn_delaytime;
	BSystemDB 	bdb;
	Command	 	postCmd;
	TaskManager	taskManager;
	ProgressDialog dialog;
	Setting3SMSreceiver rev = null;

	/**
	 * Pressing Back while the spinner shows stops the task manager. Returning false lets the
	 * dialog still handle Back itself.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(
	) {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				taskManager.Stop();
			}
			return false;	
		}
		
		
	};

	private static final int DIALOG_MSG = 1;
	/**
	 * Holds the reply text for the DIALOG_MSG dialog. DoWork sets it just before showDialog.
	 */
	String m_ReviceMsg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting3);
		initData();
	}
	
	void initData(){

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		btn_delaytime = (Button)findViewById(R.id.btn_delaytime);
		wv_delaytime = (WheelView)findViewById(R.id.wv_delaytime);
		// The adapter gets the bounds 0 and 300. The current item index itself is used as the
		// number of seconds, both for the label and in PostDelaytime.
		wv_delaytime.setViewAdapter(new NumericWheelAdapter(this, 0, 300));
		OnWheelChangedListener delaytimeListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,int newValue) {
				
				// Updates the label on every wheel change. Index 45, for example, shows "45"
				// followed by the localized word for seconds.
				btn_delaytime.setText(getDelaytimeStr(wv_delaytime.getCurrentItem()));
			}
		};
		
		wv_delaytime.addChangingListener(delaytimeListener);
		dialog=new ProgressDialog(this);  
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		dialog.setMessage(getString(R.string.wait));    
		dialog.setIndeterminate(false);   
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
        // The activity registers itself for both callbacks, so OnStart and OnEnd show and dismiss
        // the spinner.
        taskManager = new TaskManager(this.getApplicationContext());
        taskManager.SetOnBeginListener(this);
        taskManager.SetOnEndListener(this);
        postCmd = new Command(this);
		 
		bdb = new BSystemDB(this);
		SetDelaytime(getMHost());
	}
	
	/**
	 * The wheel index becomes the delay string, so 45 gives "45". The row is saved before the
	 * single CmdDelaytime task is queued and started.
	 */
	void PostDelaytime(HostInfo m_Host){
		String	str_Delaytime = String.valueOf(wv_delaytime.getCurrentItem());
		if(str_Delaytime.equals("")){
			return;
		}
		
		m_Host.setDelaytime(str_Delaytime);
		bdb.UpdateHost(m_Host);
		LinkedBlockingQueue<SmsTask>	list = new LinkedBlockingQueue<SmsTask>();
		SmsTask	task_items = taskManager.BulidTask(m_Host.getHost_number(),postCmd.CmdDelaytime(str_Delaytime));
		list.add(task_items);
		taskManager.AddTaskQueue(list);
		taskManager.Start();  
	}
	
	/**
	 * A stored delay is parsed and moves both the wheel and the label to it. A stored value that
	 * is not a whole number makes parseInt throw NumberFormatException. With no stored delay, the
	 * label shows 0 and the wheel stays where it starts.
	 */
	void SetDelaytime(HostInfo m_Host){
		
		if(m_Host.getDelaytime() != null){
			int delaytimei = Integer.parseInt(m_Host.getDelaytime());
			btn_delaytime.setText(getDelaytimeStr(delaytimei));
			wv_delaytime.setCurrentItem(delaytimei);
			
		}else{
			btn_delaytime.setText(getDelaytimeStr(0));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database and stops the task manager when the screen is destroyed. Each is
		// null-checked first.
		if(bdb != null){
			bdb.Close();
		}
		if(taskManager != null){
			taskManager.Stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// Fetches the host row again, so the saved row starts from the current stored values.
			PostDelaytime(getMHost());
			break;
		}
	}
	
	/**
	 * Builds the label as the number, a space, then the localized seconds string.
	 */
	String getDelaytimeStr(int value){
		return value + " " + getString(R.string.Seconds);
	}
	
	
	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so replies are handled only while the
		// screen is in the foreground.
		initRevicer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}

	/**
	 * 监听短信返回 
	 */
	public class Setting3SMSreceiver extends BroadcastReceiver {

		/**
		 * onReceive processes only this action. The custom action in the filter is delivered but
		 * ignored.
		 */
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";
		
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(mACTION)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] message = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					
					MySMS	mySMS = null;
					
					// The parts of a long reply are joined in order. A part from another number resets
					// mySMS, so a batch ending with a foreign part is ignored.
					for (SmsMessage currentMessage : message) {
						
						// The match is on the end of the number, so a sender with an added country
						// prefix still counts as the host.
						if(!currentMessage.getDisplayOriginatingAddress().endsWith(getMHost().getHost_number())){
							mySMS = null;
							continue;
						}
						
						String earlierParts = mySMS == null ? "" : mySMS.getMsg();
						mySMS = new MySMS();
						mySMS.setNumber(currentMessage.getDisplayOriginatingAddress());
						mySMS.setMsg(earlierParts + currentMessage.getDisplayMessageBody());
					}
					
					// DoWork returns at once when no part came from the host.
					DoWork(mySMS);
				}
			}
		}
		
		/**
		 * If taskManager.DoLastTask() is true, the queue is stopped and the reply is shown.
		 * Otherwise Next() is called for this matching reply.
		 */
		void DoWork(MySMS sms){
			if(sms == null){
				return;
			}
			
			if(taskManager.DoLastTask()){
				taskManager.Stop();
				m_ReviceMsg = sms.getMsg();
				showDialog(DIALOG_MSG);
			}else{
				taskManager.Next();
			}
		}
	}
	
	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(Setting3SMSreceiver.BroadcastReceiver); 
		itFilter.addAction(Setting3SMSreceiver.mACTION);
		rev = new Setting3SMSreceiver();
		// Requiring BROADCAST_SMS means only broadcasters that hold that permission reach this
		// receiver.
		registerReceiver(rev, itFilter, android.Manifest.permission.BROADCAST_SMS, null);   
	}
	
	private void uninitRevicer() {
		if (rev != null) {   
			unregisterReceiver(rev);
			rev = null;
		}
	}
	
	/**
	 * Reads the host whose id MyApp.m_HostId holds, querying BSystemDB again on every call.
	 */
	HostInfo getMHost(){
		MyApp app = (MyApp)this.getApplication();
		HostInfo mHost = bdb.QueryHostById(app.m_HostId);
		return mHost;
	}

	@Override
	protected void onPrepareDialog(int id,final Dialog dialog) {
		switch (id) {   
		case DIALOG_MSG:
			removeDialog(id);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {   
		AlertDialog alert = null;
		switch(id)   
		{

		case DIALOG_MSG:   
			if(m_ReviceMsg != null){
				LayoutInflater factory = LayoutInflater.from(this);    
				View dialogView = factory.inflate(R.layout.dialog_message, null);
				TextView text_message=(TextView)dialogView.findViewById(R.id.tv_message);
				text_message.setText(m_ReviceMsg);
				// OK closes this screen. Cancel only dismisses the dialog and keeps the activity
				// open.
				alert = new AlertDialog.Builder(this)
				.setTitle(R.string.dialognotice)
				.setView(dialogView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						SubSetting3.this.finish();
						
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();   
			}
			break;
		}   
		return alert; 
	}

	@Override
	public void OnEnd() {
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		dialog.show();
	}
}
