/*
 * Settings tab whose six buttons (id1 to id6) each open one settings screen, SubSetting1 through
 * SubSetting6.
 */
package com.gartezo.s3alarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabActivity2 extends Fragment implements View.OnClickListener{
	
	

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    View parentView = inflater.inflate(R.layout.activity_tab2, container, false);
    parentView.findViewById(R.id.id1).setOnClickListener(this);
    parentView.findViewById(R.id.id2).setOnClickListener(this);
    parentView.findViewById(R.id.id3).setOnClickListener(this);
    parentView.findViewById(R.id.id4).setOnClickListener(this);
    parentView.findViewById(R.id.id5).setOnClickListener(this);
    parentView.findViewById(R.id.id6).setOnClickListener(this);
    return parentView;
   
}

	@Override
	public void onClick(View v) {
		// Each button id maps to one screen in order, e.g. id4 starts SubSetting4; a new activity
		// is pushed on every tap.
		switch (v.getId()) {
		case R.id.id1:
			Intent it1=new Intent(getActivity(),SubSetting1.class);
			startActivity(it1);
			break;
		case R.id.id2:
			Intent it2=new Intent(getActivity(),SubSetting2.class);
			startActivity(it2);
			break;
		case R.id.id3:
			Intent it3=new Intent(getActivity(),SubSetting3.class);
			startActivity(it3);
			break;

		case R.id.id4:
			Intent it4=new Intent(getActivity(),SubSetting4.class);
			startActivity(it4);
			break;
		case R.id.id5:
			Intent it5=new Intent(getActivity(),SubSetting5.class);
			startActivity(it5);
			break;
		case R.id.id6:
			Intent it6=new Intent(getActivity(),SubSetting6.class);
			startActivity(it6);

			break;
		default:
			break;
		}
		
	}

  }
