/*
 * Guards entry to MainAct with the password kept as the first line of the private file
 * "settingslog". When no password is read, MainAct opens at once; otherwise it opens as soon as
 * the typed text equals the stored password. Either path sets loaded, and onStart then finishes
 * this activity. That happens right after onCreate when there is no password, and otherwise the
 * next time the user comes back to this screen.
 */
package com.belmemex.cancersurveillance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Login extends Activity {
	String password = "";
	private AdView mAdView;
	Boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);

		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				mAdView.setVisibility(View.GONE);
			}
		});

		String pass = ReadValueFromSettingsFile(0);

		if (pass != "") {

			password = pass;

		} else {

			Intent newActivity1 = new Intent(getApplicationContext(),
					MainAct.class);

			startActivity(newActivity1);

			loaded = true;

		}

		EditText passedit = (EditText) findViewById(R.id.login_edit);

		passedit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

				EditText text = (EditText) findViewById(R.id.login_edit);

				// The check runs after every edit, without trimming, so MainAct opens the moment
				// the field holds exactly the stored text, with no confirm button.
				if (password.equals(text.getText().toString())) {

					Intent newActivity1 = new Intent(getApplicationContext(),
							MainAct.class);

					startActivity(newActivity1);

					loaded = true;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

	}

	@Override
	public void onStart() {
		super.onStart();

		if (loaded) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Returns the first line of "settingslog", or "" when the file is missing, empty or
	 * unreadable; MainAct's settings dialog writes this file.
	 */
	public String ReadValueFromSettingsFile(int settingvalue) {
		String FILENAME = "settingslog";
		String results = "";

		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);

			results = bufferedReader.readLine();

			if (results == null) {
				results = "";
			}
			bufferedReader.close();

		} catch (Exception e) {

		}
		return results;
	}
}
