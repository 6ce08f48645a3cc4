/*
 * Keeps a list of event codes with texts in the private file "settingsevents", one "code|text"
 * line each, with the newest first. ReadValueFromEventsFile turns the file into one ':'-joined
 * string, which onCreate and ReloadList split into the rows of the list. The plus image calls
 * AddnewEvent and the delete image calls RemoveEvent. Each of these rewrites the whole file and is
 * followed by ReloadList, so the screen matches the file again. RemoveEvent uses the code kept in
 * LastValueSelectedText, so delete does nothing until a row has been tapped.
 */
package com.belmemex.cancersurveillance;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class EventsEditActivity extends Activity {

	private AdView mAdView;

	private SimpleAdapter mAdapter;
	private ListView myList;

	/**
	 * Row data for the adapter: each map holds "id" (the code plus a space) and "valt" (the text),
	 * bound to the top and bottom text views of singleitemrow.
	 */
	private ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

	/**
	 * Stays empty until a row is tapped; the delete image checks for that before calling
	 * RemoveEvent.
	 */
	private String LastValueSelectedText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_events_edit);

		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The banner becomes visible once an ad has loaded and is taken out of the layout when
		// loading fails.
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

		mylist = new ArrayList<HashMap<String, String>>();

		// Entries come back as "A|x:B|y:", with one ':' after each line, so the number of ':' is
		// the entry count; for that string charCount is 2 and the loop reads pieces 0 and 1.
		String custom = ReadValueFromEventsFile();
		int charCount = 0;

		for (int i = 0; i < custom.length(); i++) {
			if (custom.charAt(i) == ':') {
				charCount++;
			}
		}

		for (int i = 0; i < charCount; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Every entry must contain '|', or reading index 1 fails. AddnewEvent always writes
			// one. The trailing space on "id" is removed again by trim wherever codes are
			// compared.
			map.put("id", custom.split("\\:")[i].toString().split("\\|")[0].toString().trim() + " ");
			map.put("valt", custom.split("\\:")[i].toString().split("\\|")[1].toString()
					.trim());
			mylist.add(map);

		}

		mAdapter = new SimpleAdapter(
				this,
				mylist,
				R.layout.singleitemrow,
				new String[] { "id", "valt" },
				new int[] { R.id.toptextMainCatsingleline,
						R.id.bottomtextMainCatsingleline });

		myList = (ListView) findViewById(R.id.list_createnewevent);
		myList.setAdapter(mAdapter);

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Remembers the code of the last tapped row. RemoveEvent deletes every line whose
				// trimmed code equals it. The trailing space keeps an empty code apart from no row
				// tapped yet.
				LastValueSelectedText = ((TextView) view
						.findViewById(R.id.toptextMainCatsingleline)).getText()
						.toString().trim()
						+ " ";

			}
		});
		
		ImageView imgAddnewMarker = (ImageView) findViewById(R.id.imgAddnewMarker);

		imgAddnewMarker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				TextView txtValues_edit = (TextView) findViewById(R.id.txtValues_editAddnew);

				// Only the text field is required. A line "code|" would split into a single piece,
				// because split drops trailing empty strings, and reading index 1 would then fail
				// on the next load. An empty code gives "|text", which still splits into two
				// pieces.
				if (txtValues_edit.getText().toString().trim()
						.equals("")) {

				} else {

					AddnewEvent();
					ReloadList();
				}
			}
		});

		imgAddnewMarker.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.raw.plus));
		
		ImageView imgRemnewMarker = (ImageView) findViewById(R.id.imgRemnewMarker);

		imgRemnewMarker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

					if (LastValueSelectedText.equals("")) return;
					RemoveEvent();
					ReloadList();
			}
		});

		imgRemnewMarker.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.raw.delete));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Returns every line up to the first empty line or the end of the file, each followed by ':',
	 * so the lines "A|x" and "B|y" give "A|x:B|y:". When reading throws, it returns what was read
	 * so far, which is "" when the file does not exist.
	 */
	public String ReadValueFromEventsFile() {
		String FILENAME = "settingsevents";
		String result = "";

		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);

			while (true) {
				String temp = bufferedReader.readLine();

				if (temp == null || temp.trim() == "null") {
					temp = "";
				}

				if (temp.equals("")) {
					break;
				} else {
					result = result + temp + ":";

				}
			}
			bufferedReader.close();

		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Reads the current lines up to the first empty one, puts the new "code|text" line in front of
	 * them and overwrites the file. A '|' or ':' typed in either field becomes '-', because '|'
	 * separates code from text and ':' separates entries when the file is read back; code "A:1"
	 * with text "x|y" is stored as "A-1|x-y".
	 */
	private void AddnewEvent() {

		String FILENAME = "settingsevents";
		String finaltemp = "";

		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);

			while (true) {
				String temp = bufferedReader.readLine();

				if (temp == null || temp.trim() == "null"
						|| temp.trim().equals("")) {
					break;

				} else {

					finaltemp = finaltemp + temp + "\n";
				}
			}
			bufferedReader.close();
		} catch (Exception e) {

		}

		TextView txtValues_edit = (TextView) findViewById(R.id.txtValues_editAddnewCode);
		TextView txtValues_editAddnew = (TextView) findViewById(R.id.txtValues_editAddnew);

		finaltemp = txtValues_edit.getText().toString().trim().replace("|", "-").replace(":",
				"-")
				+ "|"
				+ txtValues_editAddnew.getText().toString().trim().replace("|", "-").replace(":",
				"-") + "\n" + finaltemp;

		// MODE_PRIVATE replaces the old contents, so finaltemp has to hold every line that should
		// remain.
		try {

			FileOutputStream fOut = openFileOutput(FILENAME, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			osw.write(finaltemp);
			osw.flush();
			osw.close();

		} catch (Exception e) {
		}
	}
	
	/**
	 * Rewrites the file without each line whose trimmed code equals the tapped code, so every
	 * duplicate of that code is removed; a tapped "A " removes both "A|x" and "A |y". Lines after
	 * the first empty line are not copied, so the rewrite drops them.
	 */
	private void RemoveEvent() {

		String FILENAME = "settingsevents";
		String finaltemp = "";

		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);

			while (true) {
				String temp = bufferedReader.readLine();

				if (temp == null || temp.trim() == "null"
						|| temp.trim().equals("")) {
					break;

				} else {

					if (temp.trim().split("\\|")[0].toString().trim().equals(LastValueSelectedText.trim())) {
						//do not add it
					} else {
						finaltemp = finaltemp + temp + "\n";
					}
				}
			}
			bufferedReader.close();
		} catch (Exception e) {

		}

		try {

			FileOutputStream fOut = openFileOutput(FILENAME, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			osw.write(finaltemp);
			osw.flush();
			osw.close();

		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds mylist and a new adapter from the file, the same way onCreate does. The click
	 * listener set in onCreate stays on the ListView, so tapping rows still works after a reload.
	 */
	private void ReloadList() {
		mylist = new ArrayList<HashMap<String, String>>();

		String custom = ReadValueFromEventsFile();
		int charCount = 0;

		for (int i = 0; i < custom.length(); i++) {
			if (custom.charAt(i) == ':') {
				charCount++;
			}
		}

		for (int i = 0; i < charCount; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", custom.split("\\:")[i].toString().split("\\|")[0].toString().trim() + " ");
			map.put("valt", custom.split("\\:")[i].toString().split("\\|")[1].toString()
					.trim());
			mylist.add(map);

		}

		mAdapter = new SimpleAdapter(
				this,
				mylist,
				R.layout.singleitemrow,
				new String[] { "id", "valt" },
				new int[] { R.id.toptextMainCatsingleline,
						R.id.bottomtextMainCatsingleline });

		myList = (ListView) findViewById(R.id.list_createnewevent);
		myList.setAdapter(mAdapter);
	}
}
