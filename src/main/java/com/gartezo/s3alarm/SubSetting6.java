/*
 * Lets the user pick a delay of 0 to 300 seconds on a wheel for the currently selected host. It
 * saves the delay on the host record in BSystemDB and sends it to the host by SMS through a
 * TaskManager queue. initData wires the widgets, spinner and task manager, then loads the stored
 * delay, and OK posts the wheel value for a host freshly read from the database. While the
 * activity is resumed, an inner receiver handles SMS from the host number: it either advances the
 * queue or, on the last task, stops it and shows the reply text in a dialog. The task manager's
 * start and end callbacks show and hide the spinner.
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

public class SubSetting6 extends Activity implements View.OnClickListener,OnBeginListener,OnEndListener {
	BSystemDB bdb;
	Command postCmd;
	TaskManager taskManager;
	/**
	 * Registered in onResume and released in onPause; set back to null while paused so
	 * uninitRevicer never unregisters the same receiver twice.
	 */
	Setting6SMSreceiver rev =null;
	
	Button btn_alonedelay;
	WheelView wv_alonedelay;
	
	
	/**
	 * Spinner shown by OnStart and dismissed by OnEnd while the task manager is sending.
	 */
	ProgressDialog dialog;
	/**
	 * Back key on the spinner halts the task queue; returning false leaves the key unconsumed, so
	 * the dialog's own back handling still runs.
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
	
	private static final int DIALOG_MSG = 1;	//信息提示框
	/**
	 * Reply text handed from the SMS receiver to onCreateDialog; DoWork sets it just before
	 * calling showDialog(DIALOG_MSG).
	 */
	String m_ReviceMsg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting6);
		initData();
	}

	void initData(){
		btn_alonedelay=(Button)findViewById(R.id.btn_alonedelay);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		wv_alonedelay=(WheelView)findViewById(R.id.wv_alonydelay);
		// The code reads the wheel's current item index back as the number of seconds, so item 45
		// is posted as "45".
		wv_alonedelay.setViewAdapter(new NumericWheelAdapter(this,0,300));
		OnWheelChangedListener alonedelayWheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {	
				
				// Keeps the button label in step with the wheel while it turns, e.g. item 45 shows
				// "45 " followed by the Seconds string.
				btn_alonedelay.setText(getAloneDelayStr(wv_alonedelay.getCurrentItem()));
				
			}
		};
		
		// add listeners
		wv_alonedelay.addChangingListener(alonedelayWheelListener);
		
		dialog=new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.wait));
		dialog.setIndeterminate(false);
		dialog.setOnKeyListener(onKeyListener);  
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
			});
		
		taskManager = new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);
		postCmd=new Command(this);
		bdb=new BSystemDB(this);
		
		// Must come after bdb is created, since getMHost reads the host through it.
		SetAlonedelay(getMHost());
	}
	
	/**
	 * Saves the wheel value on the host record first, then wraps one SMS command for the host
	 * number in a single-element queue and starts the task manager; the receiver later advances or
	 * finishes that queue as replies arrive.
	 */
	void PostAlonedelay(HostInfo host){
		String str_alonedelay=String.valueOf(wv_alonedelay.getCurrentItem());
	
		if (!str_alonedelay.equals("")){
			host.setAlonedely(str_alonedelay);
			bdb.UpdateHost(host);
			LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();
			SmsTask task_alonedelay =taskManager.BulidTask(host.getHost_number(),postCmd.CmdAlonetime(str_alonedelay));									
			list.add(task_alonedelay);
			taskManager.AddTaskQueue(list);
			taskManager.Start();
		}
		
	}
	
	/**
	 * The stored delay is a string parsed as an int and shown on both the button and the wheel;
	 * with nothing stored only the label is set to 0 seconds and the wheel is left where it is.
	 */
	void SetAlonedelay(HostInfo host){
		if (host.getAlonedely()!=null){
			int alonedelay=Integer.parseInt(host.getAlonedely());			
			btn_alonedelay.setText(getAloneDelayStr(alonedelay));
			wv_alonedelay.setCurrentItem(alonedelay);
		
		}else{
			btn_alonedelay.setText(getAloneDelayStr(0));
		}
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			// The host is re-read from the database on each press, so the update starts from its
			// current stored fields.
			PostAlonedelay(getMHost());
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database and halts any pending SMS tasks before the activity goes away.
		if(bdb!=null){
			bdb.Close();
		}
		if(taskManager!=null){
			taskManager.Stop();
		}
		
		
		
		
		super.onDestroy();
	}

	String getAloneDelayStr(int delay){
		
		// E.g. 30 gives "30 " followed by the localized Seconds string.
		return delay + " " + getString(R.string.Seconds);
	}
	
	@Override
	protected void onResume() {
		// The receiver lives only between onResume and onPause, so replies that arrive while this
		// screen is hidden are not handled here.
		initRevicer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}

	

	// 初始化短信接受
	private void initRevicer() {
		// Listens for both the custom broadcast action and the system SMS_RECEIVED action,
		// although onReceive acts only on the latter.
		IntentFilter itFilter = new IntentFilter(Setting6SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting6SMSreceiver.mACTION);

		rev = new Setting6SMSreceiver();
		registerReceiver(rev, itFilter);
	}
		
	// 注销短信接收器
	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
	}
	
	public class Setting6SMSreceiver extends BroadcastReceiver {
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(mACTION)) {
				Bundle bundle = intent.getExtras();  
	            if (bundle != null) {
	            	// Each PDU is one part of a possibly multi-part message; all parts are decoded
	            	// before the sender check.
	            	Object[] myOBJpdus = (Object[]) bundle.get("pdus"); 
	            	SmsMessage[] messages = new SmsMessage[myOBJpdus.length];  
	                for (int i = 0; i < myOBJpdus.length; i++) {   
	                    messages[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]);   
	                }
	            	 
	            	MySMS sms=null;
	                 for (SmsMessage currentMessage : messages) { 
	                	 // Joins consecutive parts whose sender ends with the host number, and a
	                	 // part from any other sender resets sms to null; e.g. host "A", other
	                	 // "B", host "C" yields just "C". getMHost runs a database query for every
	                	 // part.
	                	 if(currentMessage.getDisplayOriginatingAddress().endsWith(getMHost().getHost_number())){	//验证是否是一个号码
	                		 String earlierParts=sms==null?"":sms.getMsg();
	                		 sms=new MySMS();
		                	 sms.setNumber(currentMessage.getDisplayOriginatingAddress());
			            	 sms.setMsg(earlierParts + currentMessage.getDisplayMessageBody());	
		            		}else{
		            			sms=null;
		            		}       
	                 }  	 
	            	
	            	 // Also reached with a null sms, which DoWork ignores.
	            	 DoWork(sms);
	            
	            }
			}
		}
		
		/**
		 * For a host reply: if taskManager.DoLastTask() returns true, the queue is stopped and the
		 * reply text is shown; otherwise Next() moves on.
		 */
		void DoWork(MySMS sms){
			if(sms!=null){
			
							if(taskManager.DoLastTask()){
								taskManager.Stop();
								
								m_ReviceMsg=sms.getMsg();
								showDialog(DIALOG_MSG);
							}else{
								taskManager.Next();
							}
							
				
				
			}
		}
	}
	
	
	/**
	 * Looks up the host whose id the application object holds, with a fresh database query on
	 * every call.
	 */
	HostInfo getMHost(){
		MyApp app = (MyApp) getApplication();
		HostInfo host=bdb.QueryHostById(app.m_HostId);
		return host;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_MSG:
			// Dropping the managed dialog here means each later showDialog rebuilds it through
			// onCreateDialog with the latest m_ReviceMsg.
			removeDialog(id);	//清除对话框
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_MSG:
			// With no reply text the method returns null. OK closes the activity, and Cancel only
			// dismisses the dialog.
			if (m_ReviceMsg != null) {
				LayoutInflater inflater = LayoutInflater.from(SubSetting6.this);
				View dialogView = inflater.inflate(R.layout.dialog_message, null);
				TextView text_message = (TextView) dialogView.findViewById(R.id.tv_message);
				text_message.setText(m_ReviceMsg);

				dialog = new AlertDialog.Builder(SubSetting6.this)
							.setTitle(R.string.dialognotice)
							.setView(dialogView)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							})
							.setNegativeButton(R.string.Cancel,
												new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog,	int whichButton) {

													}
						}).create();
			}
			break;
		}
		return dialog;
	}

	@Override
	public void OnEnd() {
		// Called by the task manager when its queue ends, to hide the spinner.
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		dialog.show();
	}
}
