/*
 * Shows five control blocks for the current host (arm, at home, disarm, leave message and talk)
 * and forwards each tap as a MainHostCmd to the hosting activity's SendCmdListener. The first
 * three blocks are mutually exclusive: checkedIndex (1, 2 or 3) records which one stays
 * highlighted. It starts from the host's stored mode and changes only when a command is sent.
 * onTouch gives press feedback to every block but skips the one already checked, so it never
 * flickers back to normal. Because onTouch returns false, the click still fires after ACTION_UP
 * and re-applies the checked look.
 */
package com.gartezo.s3alarm;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartezo.beans.HostInfo;
import com.gartezo.database.BSystemDB;
import com.gartezo.smscmd.Command;
import com.gartezo.utils.SendCmdListener;

public class TabActivity1 extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	RelativeLayout rl_arm, rl_athome, rl_disarm, rl_levemsg, rl_talk;
	TextView tv_arm, tv_athome, tv_disarm, tv_liuyan, tv_duijiang;
	ImageView iv_arm, iv_athome, iv_disarm, iv_liuyan, iv_duijiang;
	@SuppressWarnings("unused")
	String TAG = "S3Alarm";

	/**
	 * 0 means no mode block is highlighted: the host has no stored mode or it matches none of the
	 * three commands.
	 */
	int checkedIndex;

	BSystemDB bdb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database is opened once per fragment instance and closed in onDestroy.
		bdb = new BSystemDB(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.activity_tab1, container,
				false);

		rl_arm = (RelativeLayout) parentView.findViewById(R.id.id1);
		rl_athome = (RelativeLayout) parentView.findViewById(R.id.id2);
		rl_disarm = (RelativeLayout) parentView.findViewById(R.id.id3);
		rl_levemsg = (RelativeLayout) parentView.findViewById(R.id.id4);
		rl_talk = (RelativeLayout) parentView.findViewById(R.id.id5);

		tv_arm = (TextView) parentView.findViewById(R.id.tv_arm);
		tv_athome = (TextView) parentView.findViewById(R.id.tv_athome);
		tv_disarm = (TextView) parentView.findViewById(R.id.tv_disarm);
		tv_liuyan = (TextView) parentView.findViewById(R.id.tv_liuyan);
		tv_duijiang = (TextView) parentView.findViewById(R.id.tv_duijiang);

		iv_arm = (ImageView) parentView.findViewById(R.id.iv_arm);
		iv_athome = (ImageView) parentView.findViewById(R.id.iv_athome);
		iv_disarm = (ImageView) parentView.findViewById(R.id.iv_disarm);
		iv_liuyan = (ImageView) parentView.findViewById(R.id.iv_liuyan);
		iv_duijiang = (ImageView) parentView.findViewById(R.id.iv_duijiang);

		rl_arm.setOnClickListener(this);
		rl_arm.setOnTouchListener(this);

		rl_athome.setOnClickListener(this);
		rl_athome.setOnTouchListener(this);

		rl_disarm.setOnClickListener(this);
		rl_disarm.setOnTouchListener(this);

		rl_levemsg.setOnClickListener(this);
		rl_levemsg.setOnTouchListener(this);

		rl_talk.setOnClickListener(this);
		rl_talk.setOnTouchListener(this);

		MyApp app = (MyApp) getActivity().getApplication();
		HostInfo host = bdb.QueryHostById(app.m_HostId);

		// Maps the stored mode string to a highlighted block; e.g. a value equal to
		// Command.Athome() checks the middle block and sets checkedIndex to 2.
		if (host.getAthome() != null) {
			if (host.getAthome()
					.equals(Command.Arming())) {
				SetArmBlockChecked();
				checkedIndex = 1;
			} else if (host.getAthome().equals(
					Command.Athome())) {
				SetAthomeBlockChecked();
				checkedIndex = 2;
			} else if (host.getAthome().equals(
					Command.Disarming())) {
				SetDisarmBlockChecked();
				checkedIndex = 3;
			}
		}

		return parentView;

	}

	SendCmdListener onclick;

	@Override
	public void onClick(View v) {
		// With no listener (the activity does not implement SendCmdListener), taps send nothing
		// and the highlight does not change, though onTouch still gives press feedback.
		if (onclick != null) {
			switch (v.getId()) {
			case R.id.id1:
				onclick.onSendCmdListener(MainHost.MainHostCmd.Arm);
				// Clearing the other two blocks before checking this one keeps at most one mode
				// block highlighted.
				SetAthomeBlockNormal();
				SetDisarmBlockNormal();
				SetArmBlockChecked();
				checkedIndex = 1;
				break;
			case R.id.id2:
				onclick.onSendCmdListener(MainHost.MainHostCmd.Stay);
				SetArmBlockNormal();
				SetDisarmBlockNormal();
				SetAthomeBlockChecked();
				checkedIndex = 2;
				break;

			case R.id.id3:
				onclick.onSendCmdListener(MainHost.MainHostCmd.Disarm);
				SetArmBlockNormal();
				SetAthomeBlockNormal();
				SetDisarmBlockChecked();
				checkedIndex = 3;
				break;
			case R.id.id4:
				// Leave-message and talk send their command but never change checkedIndex, so the
				// mode highlight is kept.
				onclick.onSendCmdListener(MainHost.MainHostCmd.LeveMessage);

				break;
			case R.id.id5:
				onclick.onSendCmdListener(MainHost.MainHostCmd.Monitor);

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {

		if (bdb != null) {
			bdb.Close();
			// Nulled after closing so a repeated onDestroy does not close it twice.
			bdb = null;
		}

		super.onDestroy();
	}

	/**
	 * Each Set*Checked/Set*Normal pair swaps the block's border, icon and text colour between the
	 * pressed and normal resources.
	 */
	void SetArmBlockChecked() {
		rl_arm.setBackgroundResource(R.drawable.border1_press);
		iv_arm.setBackgroundResource(R.drawable.block_arm_press);
		ColorStateList csl = getActivity().getResources().getColorStateList(
				R.color.block_press);
		tv_arm.setTextColor(csl);
	}

	void SetArmBlockNormal() {
		rl_arm.setBackgroundResource(R.drawable.border1);
		iv_arm.setBackgroundResource(R.drawable.ic2);
		ColorStateList csl = getActivity().getResources().getColorStateList(
				R.color.block_normal);
		tv_arm.setTextColor(csl);
	}

	void SetAthomeBlockChecked() {
		rl_athome.setBackgroundResource(R.drawable.border2_press);
		iv_athome.setBackgroundResource(R.drawable.block_athome_press);
		ColorStateList csl = getActivity().getResources().getColorStateList(
				R.color.block_press);
		tv_athome.setTextColor(csl);
	}

	void SetAthomeBlockNormal() {
		rl_athome.setBackgroundResource(R.drawable.border2);
		iv_athome.setBackgroundResource(R.drawable.ic1);
		ColorStateList csl = getActivity().getResources().getColorStateList(
				R.color.block_normal);
		tv_athome.setTextColor(csl);
	}

	void SetDisarmBlockChecked() {
		rl_disarm.setBackgroundResource(R.drawable.border2_press);
		iv_disarm.setBackgroundResource(R.drawable.block_disarm_press);
		ColorStateList csl = getActivity().getResources().getColorStateList(
				R.color.block_press);
		tv_disarm.setTextColor(csl);
	}

	void SetDisarmBlockNormal() {
		rl_disarm.setBackgroundResource(R.drawable.border2);
		iv_disarm.setBackgroundResource(R.drawable.ic9);
		ColorStateList csl = getActivity().getResources().getColorStateList(
				R.color.block_normal);
		tv_disarm.setTextColor(csl);
	}

	void SetLevemsgBlockChecked() {
		rl_levemsg.setBackgroundResource(R.drawable.border3_press);
		iv_liuyan.setBackgroundResource(R.drawable.block_liuyan_press);
		ColorStateList csl = getActivity().getResources().getColorStateList(
				R.color.block_press);
		tv_liuyan.setTextColor(csl);
	}

	void SetLevemsgBlockNormal() {
		rl_levemsg.setBackgroundResource(R.drawable.border3);
		iv_liuyan.setBackgroundResource(R.drawable.ic3);
		// Unlike the three mode blocks, these two return to plain gray text instead of the
		// block_normal colour list.
		tv_liuyan.setTextColor(Color.GRAY);
	}

	void SetTalkBlockChecked() {
		rl_talk.setBackgroundResource(R.drawable.border4_press);
		iv_duijiang.setBackgroundResource(R.drawable.block_duijiang_press);
		ColorStateList csl = getActivity().getResources().getColorStateList(
				R.color.block_press);
		tv_duijiang.setTextColor(csl);
	}

	void SetTalkBlockNormal() {
		rl_talk.setBackgroundResource(R.drawable.border4);
		iv_duijiang.setBackgroundResource(R.drawable.ic4);
		tv_duijiang.setTextColor(Color.GRAY);
	}

	@Override
	public void onAttach(Activity activity) {
		try {

			// A host activity that is not a SendCmdListener throws ClassCastException here, which
			// is caught and leaves the fragment without a listener.
			onclick = (SendCmdListener) activity;

		} catch (Exception ex) {
			onclick = null;
		}
		super.onAttach(activity);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.id1:
			// Skipped for the checked block: otherwise ACTION_UP would draw it as normal even
			// though the mode has not changed.
			if (checkedIndex != 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					SetArmBlockChecked();
					break;
				case MotionEvent.ACTION_UP:
					SetArmBlockNormal();
					break;
				case MotionEvent.ACTION_CANCEL:
					SetArmBlockNormal();
					break;
				}
			}
			break;
		case R.id.id2:
			if (checkedIndex != 2) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					SetAthomeBlockChecked();
					break;
				case MotionEvent.ACTION_UP:
					SetAthomeBlockNormal();
					break;

				case MotionEvent.ACTION_CANCEL:
					SetAthomeBlockNormal();
					break;
				default:
					break;
				}
			}
			break;
		case R.id.id3:
			if (checkedIndex != 3) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					SetDisarmBlockChecked();
					break;
				case MotionEvent.ACTION_UP:
					SetDisarmBlockNormal();
					break;

				case MotionEvent.ACTION_CANCEL:
					SetDisarmBlockNormal();
					break;
				default:
					break;
				}
			}
			break;
		case R.id.id4:
			// Leave-message and talk hold no persistent state, so they always flash on press and
			// restore on release or cancel.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				SetLevemsgBlockChecked();
				break;
			case MotionEvent.ACTION_UP:
				SetLevemsgBlockNormal();
				break;

			case MotionEvent.ACTION_CANCEL:
				SetLevemsgBlockNormal();
				break;
			default:
				break;
			}
			break;
		case R.id.id5:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				SetTalkBlockChecked();
				break;
			case MotionEvent.ACTION_UP:
				SetTalkBlockNormal();
				break;

			case MotionEvent.ACTION_CANCEL:
				SetTalkBlockNormal();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// False lets the view go on to deliver the click to onClick.
		return false;
	}
}
