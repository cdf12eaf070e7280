/*
 * Lets the user set the alarm host's siren volume (Mute, Low or High) and ring time (1 to 9
 * minutes) on two wheels, then saves both in the local database and sends them to the host by SMS.
 * The OK button runs PostRing, which writes the host record, queues one or two SMS tasks and
 * starts the task manager; its begin and end callbacks show and dismiss a spinner. While the
 * activity is resumed, an inner receiver watches incoming SMS from the host's number. Each reply
 * either advances the queue or, on the last task, stops it and shows the reply text in a dialog.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.gartezo.widget.adapters.ArrayWheelAdapter;
import com.gartezo.widget.adapters.NumericWheelAdapter;

import java.util.concurrent.LinkedBlockingQueue;

public class SubSetting4 extends Activity implements View.OnClickListener,OnBeginListener,OnEndListener{

	/**
	 * Shared by the send path and the receiver: PostRing fills and starts it, and DoWork advances
	 * or stops it as host replies arrive.
	 */
	TaskManager  taskManager;
	ProgressDialog dialog;
	
	
	
	WheelView wv_volumn;
	WheelView wv_ringtime;
	TextView tv_volunm;
	TextView tv_ringtime;

	Command postCmd;
	BSystemDB bdb;
	
	private static final int DIALOG_MSG = 1;
	
	Setting4SMSreceiver rev = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting4);
		initData();
	}

	
	/**
	 * Pressing back on the spinner stops the queued sends; returning false lets the dialog still
	 * handle the key itself and close.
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
	 * The database must be opened before SetRing runs, because getMHost reads the selected host
	 * through bdb.
	 */
	void initData()
	{
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		tv_volunm=(TextView)findViewById(R.id.tv_ringlevel);
		tv_ringtime=(TextView)findViewById(R.id.tv_ringtime);
		wv_volumn=(WheelView)findViewById(R.id.wv_vlounm);
		wv_ringtime=(WheelView)findViewById(R.id.wv_ringtime);
		

		// The array order defines the volume code: wheel index 0, 1 or 2 is both the label chosen
		// by getVolumnStr and the value saved and sent.
		String[] str_volunm={getString(R.string.Mute),getString(R.string.Low),getString(R.string.High)};
		
		wv_volumn.setViewAdapter(new ArrayWheelAdapter<String>(this,str_volunm));
		OnWheelChangedListener volumnWheelListener=new OnWheelChangedListener()
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tv_volunm.setText(getVolumnStr(wv_volumn.getCurrentItem()));
			}
			
		};
		wv_volumn.addChangingListener(volumnWheelListener);
		
		
		// The wheel shows 1 to 9, but its current item is the index 0 to 8, so every use adds or
		// subtracts one.
		wv_ringtime.setViewAdapter(new NumericWheelAdapter(this,1,9));
		OnWheelChangedListener ringtimewheelListener=new OnWheelChangedListener()
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tv_ringtime.setText(getRingtimeStr(wv_ringtime.getCurrentItem()));
			}
		};
		wv_ringtime.addChangingListener(ringtimewheelListener);
		
		
		dialog = new ProgressDialog(this); 
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		dialog.setMessage(getString(R.string.wait)); 
		dialog.setIndeterminate(false); 
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				
			}});

		// The application context is passed, so the manager does not hold this activity; the
		// listeners registered next are what drive the spinner.
		taskManager=new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);
		postCmd=new Command(this);
		bdb= new BSystemDB(this);
		
		SetRing(getMHost());
		
	}
	/**
	 * Builds the settings from the wheels, stores them on the host record before any SMS goes out,
	 * and hands the commands to the task manager.
	 */
	void PostRing(HostInfo host)
	{
		
		String str_volumn= String.valueOf(wv_volumn.getCurrentItem());
		// Index 4 on the ring wheel becomes "5", the same minute count shown on screen.
		String str_ringtime= String.valueOf(wv_ringtime.getCurrentItem()+1);

		if(!str_ringtime.equals(""))
		{			
			host.setVolunm(str_volumn);
			host.setRingtime(str_ringtime);
			bdb.UpdateHost(host);
			// French locale sends volume and ring time as two separate commands
			if("fr".equals(getLoacl().trim()))
			{
				// Both tasks share one queue; the receiver calls Next on each host reply until
				// DoLastTask reports the final one.
				LinkedBlockingQueue<SmsTask> list=new LinkedBlockingQueue<SmsTask>();
				SmsTask task_volumn=taskManager.BulidTask(host.getHost_number(), postCmd.CmdVolumn_FR(str_volumn));
				SmsTask task_ringtime=taskManager.BulidTask(host.getHost_number(), postCmd.CmdRingtime_FR(str_ringtime));		
				list.add(task_volumn);
				list.add(task_ringtime);
				taskManager.AddTaskQueue(list);
				taskManager.Start();
			}else
			{
				LinkedBlockingQueue<SmsTask> list=new LinkedBlockingQueue<SmsTask>();
				SmsTask task_VolumnAndRing=taskManager.BulidTask(host.getHost_number(), postCmd.CmdVolumnAndRing(str_volumn, str_ringtime));				
				list.add(task_VolumnAndRing);
				taskManager.AddTaskQueue(list);
				taskManager.Start();
			}
			
			
		}
		
		
	}
	/**
	 * Loads the stored settings into the wheels and labels; the stored values must be numeric
	 * strings. Missing values fall back to High volume (index 2) and 5 minutes (index 4); a stored
	 * ring time of "3" selects index 2.
	 */
	void SetRing(HostInfo host)
	{
		if(host.getVolunm() != null)
		{
			
			int volumn= Integer.parseInt(host.getVolunm());
			tv_volunm.setText(getVolumnStr(volumn));
			wv_volumn.setCurrentItem(volumn);
		}
		else
		{
			tv_volunm.setText(getVolumnStr(2));
			wv_volumn.setCurrentItem(2);
		}
		if(host.getRingtime() != null)
		{
			
			int ringtime= Integer.parseInt(host.getRingtime());
			tv_ringtime.setText(getRingtimeStr(ringtime-1));
			wv_ringtime.setCurrentItem(ringtime-1);
		}else
		{
			tv_ringtime.setText(getRingtimeStr(4));
			wv_ringtime.setCurrentItem(4);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_ok:
				PostRing(getMHost());
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}
	/**
	 * Closes the database and stops any pending sends so no task runs after the screen is gone.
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
	 * Any index outside 0 to 2 yields an empty label.
	 */
	String getVolumnStr(int volumn)
	{
		String str_volumn="";
		switch (volumn) {
		case 0:
			str_volumn=getString(R.string.Mute);
			break;
		case 1:
			str_volumn=getString(R.string.Low);
			break;
		case 2:
			str_volumn=getString(R.string.High);
			break;
		default:
			break;
		}
		return str_volumn;
		
	}
	/**
	 * Takes the wheel index, not minutes: 4 gives "5" followed by the Minutes string.
	 */
	String getRingtimeStr(int ringtiem)
	{
		return String.valueOf(ringtiem+1)+" "+getString(R.string.Minutes);
		
	}
	/**
	 * Returns the language code of the current configuration locale, such as "fr", which PostRing
	 * uses to pick the command format.
	 */
	String getLoacl() { 
		 Resources resources = this.getResources();
		 Configuration config = resources.getConfiguration();
		 String local = config.locale.getLanguage();
		 return local;
		}
	/**
	 * The receiver lives only between onResume and onPause, so replies that arrive while the
	 * screen is in the background are not handled here.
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
	 * The filter takes two actions, but onReceive ignores everything except SMS_RECEIVED.
	 */
	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(Setting4SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting4SMSreceiver.mACTION);
		rev = new Setting4SMSreceiver();
		registerReceiver(rev, itFilter);
	}
	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
	}
	/**
	 * Queries the database on every call using the host id kept in the application object, so
	 * edits saved by PostRing are seen on the next call.
	 */
	HostInfo getMHost()
	{
		MyApp myapp= (MyApp) getApplication();
		HostInfo hi=bdb.QueryHostById(myapp.m_HostId);
		return hi;
	}
	

	/**
	 * Removing the dialog right before it is shown keeps it unmanaged, so the next showDialog
	 * calls onCreateDialog again and shows the newest reply.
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
	
	/**
	 * Set by DoWork just before showDialog; onCreateDialog builds nothing while it is null.
	 */
	String m_ReviceMsg=null;
	/**
	 * OK closes this settings screen via finish; Cancel only closes the dialog.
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
 * Called through the end listener registered in initData.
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
	 * Inner class so it can reach the task manager, the host lookup and showDialog of the
	 * enclosing activity.
	 */
	public class Setting4SMSreceiver  extends BroadcastReceiver{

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
		 // One PDU per part; a long SMS arrives as several parts in one broadcast.
		 SmsMessage[] messages = new SmsMessage[myOBJpdus.length]; 
		 for (int i = 0; i < myOBJpdus.length; i++) { 
		 messages[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]); 
		 }
		 
		 // only the last message decides whether the reply came from the host
		 MySMS sms=null;
		 // Consecutive parts from the host are joined: parts "A" and "B" give "AB". Matching by
		 // suffix lets an address with a country prefix still match the stored number.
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
		 * A null message, meaning no reply from the host, leaves the queue as it is.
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
