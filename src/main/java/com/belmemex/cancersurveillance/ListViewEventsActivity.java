/*
 * Reads the private file named "settingsper" followed by the person's id, packs its records into
 * one string and splits that string into two-line rows. onCreate must set PersonsId from the
 * intent before ReadEventsFromPersonFile runs, because the file name depends on it.
 */
package com.belmemex.cancersurveillance;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the events of one person, who is passed in from SelectedPersonAct as "id|name".
 */
public class ListViewEventsActivity extends Activity {
	private String PersonsId = "";
	private String PersonsName = "";
	private AdView mAdView;

	private SimpleAdapter mAdapter;
	private ListView myList;

	private ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

	public static final String EXTRA_MESSAGE_PERSON = "com.belmemex.cancersurveillance.MESSAGEPERSON";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_list_view_events);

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

		// When the extra has no '|', reading index 1 throws inside the try, so PersonsId is still
		// set and PersonsName stays empty.
		String[] messagear = getIntent().getStringExtra(EXTRA_MESSAGE_PERSON)
				.split("\\|");

		try {
			PersonsId = messagear[0].toString();
			PersonsName = messagear[1].toString();

		} catch (Exception e) {

		}

		// Each record ends with the only '|' it contains, because every '|' in the lines read is
		// either replaced or split away. Counting '|' therefore gives the record count, and '!'
		// splits each record into its top and bottom text.
		String custom = ReadEventsFromPersonFile();
		int charCount = 0;

		for (int i = 0; i < custom.length(); i++) {
			if (custom.charAt(i) == '|') {
				charCount++;
			}
		}

		mylist = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < charCount; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", custom.split("\\|")[i].toString().split("\\!")[0].toString());
			map.put("name", custom.split("\\|")[i].toString().split("\\!")[1].toString());
			mylist.add(map);
		}

		mAdapter = new SimpleAdapter(this, mylist, R.layout.twolineitemrow, new String[] { "id", "name" }, new int[] { R.id.toptextMainCatsingleline2,
				R.id.bottomtextMainCatsingleline2 });
		
		myList = (ListView) findViewById(android.R.id.list);
		myList.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Skips the first line, then reads records of five lines each: the first line, the part after
	 * the first '|' of the second line, the third line, a skipped fourth line and the fifth line.
	 * For the lines "E|x", "d|v", "n", "s", "m" the record is "E - x v!n m|", shown as "E - x v"
	 * over "n m". When the second line has no '|', or the third or fifth line is missing, a single
	 * space takes its place.
	 */
	private String ReadEventsFromPersonFile() {

		String FILENAME = "settingsper" + this.PersonsId;

		String result = "";

		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			bufferedReader.readLine();

			while (true) {
				String temp = bufferedReader.readLine();

				if (temp == null || temp == "null") {
					break;

				}

				String texttemp = " ";
				
				try {
					texttemp = bufferedReader.readLine().toString().trim().split("\\|")[1].toString().trim();

				} catch (Exception e) {

				}
				
				result = result + temp.trim().replace("|", " - ")  + " " + texttemp;
				
				texttemp = " ";
				
				try {
					texttemp = bufferedReader.readLine().toString().trim().replace("|", " - ");

				} catch (Exception e) {

				}
				
				result = result + "!" + texttemp + " ";
				
				// When the file ends before this fourth line, the exception leaves the loop
				// through the outer catch. The unfinished record then has no closing '|', so it is
				// not listed.
				bufferedReader.readLine().toString().trim();
				texttemp = " ";
				
				try {
					texttemp = bufferedReader.readLine().toString().trim().replace("|", " - ");

				} catch (Exception e) {

				}
				
				result =  result + texttemp+ "|";
				
			}
			bufferedReader.close();

		} catch (Exception e) {
		}

		return result;
	}

}
