/*
 * Holds the selected host id for the whole app, plus an optional Handler. dissMissDialog sends
 * DISSMISS_DIALOG only once a handler has been registered.
 */
package com.gartezo.s3alarm;

import android.app.Application;
import android.os.Handler;

public class MyApp extends Application{
	/**
	 * Empty until a row is tapped in HostList.
	 */
	public  String m_HostId = "";
	
	public 	static final int DISSMISS_DIALOG = 1;
	
	private Handler dissHander;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void setDissMissHandler(Handler handler){
		dissHander = handler;
	}
	
	public void dissMissDialog(){
		if(dissHander!=null)
		dissHander.sendEmptyMessage(DISSMISS_DIALOG);
	}
}
