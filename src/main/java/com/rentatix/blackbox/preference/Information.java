/*
 * Shows an about screen with HTML text read from a raw resource, the app's version name and
 * buttons for email, rating and buying the pro version. onCreateView inflates the layout and
 * stores the views, and onActivityCreated then fills them, so it depends on those fields already
 * being set. A single click listener serves every button, and whether the pro button gets it is
 * decided by the application's pro flag.
 */
package com.rentatix.blackbox.preference;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Device;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.support.TabBaseFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Information extends TabBaseFragment {
	private Button btn_pro, btn_email, btn_rating;
	private TextView text_about, text_pro;
	private final YWMLog logger = new YWMLog(Information.class);

	/**
	 * Dispatches by comparing the clicked view with the stored button fields, so those fields must
	 * be bound before any click arrives.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_email) {
				// The recipient goes in as a one-element array, and the text/plain type lets any
				// app that accepts a plain-text send handle it.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.developer_email)});
				intent.setType("text/plain");
				launchIntent(intent);
			}
			else if(v == btn_rating) {
				IntentHandler.goFreeMarket(getActivity());
			} else if(v == btn_pro) {
				IntentHandler.goProMarket(getActivity());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.information, container, false);
		text_about = (TextView) rootView.findViewById(R.id.text_about);
		text_pro = (TextView) rootView.findViewById(R.id.text_pro);
		btn_email = (Button) rootView.findViewById(R.id.btn_email);
		btn_pro = (Button) rootView.findViewById(R.id.btn_pro);
		btn_rating = (Button) rootView.findViewById(R.id.btn_rating);
		
		btn_rating = (Button) rootView.findViewById(R.id.btn_rating);
		// The pro button's listener is set later in onActivityCreated, once the pro status is
		// known.
		btn_rating.setOnClickListener(clickListener);
		btn_email.setOnClickListener(clickListener);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		InputStream iFile = getResources().openRawResource(R.raw.about);
		
		try {
			// On failure the error is only logged, and text_about keeps whatever text the layout
			// gave it.
			String strFile = inputStreamToString(iFile);
			text_about.setText(Html.fromHtml(strFile));
			text_about.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			logger.d("InputStreamToString broke.", e);
		}
		
		setVersion();
		// Casting assumes the application object is a GlobalApplication. For pro users the pro
		// button's listener is removed, so it does nothing, and the promo text is hidden.
		if(((GlobalApplication) getActivity().getApplicationContext()).isProVersion()) {
			btn_pro.setText(getString(R.string.get_pro_user));
			btn_pro.setOnClickListener(null);
			text_pro.setVisibility(View.GONE);
		} else {
			btn_pro.setText(getString(R.string.get_pro));
			btn_pro.setOnClickListener(clickListener);
			text_pro.setText(getString(R.string.settings_buy_pro));			
		}
	}
	
	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		// Reports every key as not handled by this fragment.
		return false;
	}

	/**
	 * Line breaks are dropped rather than kept, so "a\nb" becomes "ab".
	 */
	public String inputStreamToString(InputStream is) throws IOException {
		String strLine;
		StringBuffer sBuffer = new StringBuffer();
		BufferedReader dataIO = new BufferedReader(new InputStreamReader(is));
		while ((strLine = dataIO.readLine()) != null) {
			sBuffer.append(strLine);
		}
		dataIO.close();
		is.close();
		return sBuffer.toString();
	}
	
	void launchIntent(Intent intent) {
		if (intent != null) {
			// Clears the launched activity from the task if the task is later reset.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			try {
			    startActivity(intent);
			} catch (ActivityNotFoundException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.app_name);
				builder.setMessage(getString(R.string.not_useable_send_email));
				builder.setPositiveButton(getString(R.string.confirm), null);
				builder.show();
			}
		}
	}
	
	/**
	 * Uses getView(), so this only works after onCreateView has returned a view.
	 */
	private void setVersion() {
		Device device = new Device(getActivity());
		device.getPackageVersionCode();
		String versionName = device.getPackageVersionName();
		((TextView) getView().findViewById(R.id.text_app_version)).setText(versionName);
	}
}
