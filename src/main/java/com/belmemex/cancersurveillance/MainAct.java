/*
 * Lists the persons from the PERSON elements of the raw persondata XML, followed by the persons
 * saved in the private file "settingspersons". onStart rebuilds this list every time the activity
 * starts. Tapping a row opens a web page, AddNewPersonAct or SelectedPersonAct, depending on its
 * position. showSettings opens a dialog that changes the password in "settingslog", which Login
 * reads at launch.
 */
package com.belmemex.cancersurveillance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MainAct extends Activity {
	private AdView mAdView;

	private SimpleAdapter mAdapter;
	private ListView myList;

	/**
	 * Rows with "id" (the number plus ". "), "name" and "imageid" (a raw resource id as text),
	 * bound to the two texts and the image of rowmaincat.
	 */
	private ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

	public static final String EXTRA_MESSAGE_PERSON = "com.belmemex.cancersurveillance.MESSAGEPERSON";
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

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
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * This runs each time the activity becomes visible, so the rows follow the current contents of
	 * "settingspersons".
	 */
	@Override
	public void onStart() {
		super.onStart();

		mylist = new ArrayList<HashMap<String, String>>();

		NodeList nodes = XMLfromString().getElementsByTagName("PERSON");

		for (int i = 0; i < nodes.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();

			// Children are taken by position, so each PERSON needs its id, name and image-name
			// elements as its first three child nodes; whitespace between them would be a text
			// node at those positions.
			String idtemp = nodes.item(i).getChildNodes().item(0).getTextContent();

			// An id that is empty or only whitespace gets no ". " suffix. Any other id gets one,
			// and the row tap later strips that last character to get the id back.
			if (idtemp == null || idtemp.trim().equals("")) {
			} else {
				idtemp = idtemp + ". ";

			}

			map.put("id", idtemp);

			map.put("name", nodes.item(i).getChildNodes().item(1)
					.getTextContent());

			// getIdentifier turns the image name into the id of a raw resource, or 0 when no such
			// resource exists, and the id is stored as text for the adapter.
			map.put("imageid", Integer.toString(this
					.getResources()
					.getIdentifier(nodes.item(i).getChildNodes().item(2)
							.getTextContent(), "raw", this.getPackageName())));

			mylist.add(map);
		}

		// Saved persons are appended after the XML rows, so their positions start after the last
		// PERSON element.
		ReadValueFromPersonsFile();

		mAdapter = new SimpleAdapter(this, mylist, R.layout.rowmaincat,
				new String[] { "id", "name", "imageid" }, new int[] {
						R.id.toptextMainCat, R.id.bottomtextMainCat,
						R.id.imgMainCat });

		myList = (ListView) findViewById(android.R.id.list);
		myList.setAdapter(mAdapter);

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Only the position decides the action. Positions 0 and 1 are the first rows
				// added, which come from persondata, and any other row is treated as a person.
				if (position == 1) {
					String url = "http://www.appmaker.example";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

				} else if (position == 0){
					//Add new person
					Intent newActivity1 = new Intent(getApplicationContext(),
							AddNewPersonAct.class);

					startActivity(newActivity1);
				} else {
					Intent newActivity1 = new Intent(getApplicationContext(),
							SelectedPersonAct.class);

					TextView topText = (TextView) view
							.findViewById(R.id.toptextMainCat);
					TextView bottomText = (TextView) view
							.findViewById(R.id.bottomtextMainCat);

					// Rebuilds "id|name" for SelectedPersonAct: the trimmed top text "3." loses
					// its last character, the '.' of the ". " suffix, so a row showing "3. " over
					// "text" sends "3|text".
					String message = topText.getText().toString().trim()
							.substring(0, topText.getText().toString().trim().length()-1) 
							+ "|" + bottomText.getText().toString().trim();

					newActivity1.putExtra(EXTRA_MESSAGE_PERSON, message);

					startActivity(newActivity1);
				}
			}
		});

	}

	public void showSettings(View view) {
		// custom dialog
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.settings_dialog);
		dialog.setTitle(R.string.menu_settings);

		TextView txtpassmessage = (TextView)dialog.findViewById(R.id.txtpassmessage);
		txtpassmessage.setText("  ");

		TextView gomlvlink = (TextView) dialog.findViewById(R.id.txtBelmeMexLink);

		gomlvlink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://www.appmaker.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		ImageView gomlvlinkimg = (ImageView) dialog.findViewById(R.id.imgBelmeMex);

		gomlvlinkimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://www.appmaker.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		Button imgSavePass = (Button) dialog.findViewById(R.id.imgSavePass);

		imgSavePass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Saving an empty new password writes an empty file, which Login reads as no
				// password, so it then opens MainAct without asking.
				EditText newpass = (EditText) dialog.findViewById(R.id.txtnewpassedit);
				EditText repeatnewpass = (EditText) dialog.findViewById(R.id.txtrepeatnewpassedit);
				EditText oldpass = (EditText) dialog.findViewById(R.id.txtoldpassedit);

				String pass = ReadValueFromSettingsFile(0);

				// A missing or empty "settingslog" reads as "", so the first password can be set
				// with the old-password field left empty. Otherwise the old field must match the
				// stored text exactly, and the new password must equal its repeat.
				if ((pass.equals("") && oldpass.getText().toString().equals(""))|| pass.equals(oldpass.getText().toString())){
					if (!repeatnewpass.getText().toString().equals(newpass.getText().toString())){
						TextView txtpassmessage = (TextView)dialog.findViewById(R.id.txtpassmessage);
						txtpassmessage.setText(R.string.WrongPassword);
					} else {
						
						// The dialog stays open when the password could not be written.
						if (SetValueToSettingsFile(newpass.getText().toString())) dialog.dismiss();
					}
				} else {
					TextView txtpassmessage = (TextView)dialog.findViewById(R.id.txtpassmessage);
					txtpassmessage.setText(R.string.WrongPassword);
				}
			}
		});

		gomlvlinkimg.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.raw.logomain));

		dialog.show();
	}

	/**
	 * Same read as in Login: returns the first line of "settingslog", or "" when the file is
	 * absent or unreadable.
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

	/**
	 * Overwrites "settingslog" with only the new password, with no line break. Login reads it back
	 * as the first line. False when it could not be written.
	 */
	public boolean SetValueToSettingsFile(String newpass) {

		String FILENAME = "settingslog";
		try {
			FileOutputStream fOut = openFileOutput(FILENAME, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			osw.write(newpass);
			osw.flush();
			osw.close();

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Reads "settingspersons" as alternating id and name lines and appends one row per pair, with
	 * the "person" raw image. Reading stops at the first empty line or the end of the file. An id
	 * with no name line after it is dropped, and rows added before a read error remain.
	 */
	public void ReadValueFromPersonsFile() {

		try {
			String FILENAME = "settingspersons";
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			int flag = 0;

			String idtemp = "";
			String nametemp = "";

			while (true) {
				String temp = bufferedReader.readLine();

				if (temp == null) {
					temp = "";
				}
				if (temp.equals("")) {
					break;
				}
				
				if (flag == 0){
					idtemp = temp;
					flag = 1;
				} else if (flag == 1){
					nametemp = temp;
					flag = 0;
					
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("id", idtemp + ". ");

					map.put("name", nametemp);

					map.put("imageid", Integer.toString(this
							.getResources()
							.getIdentifier("person", "raw", this.getPackageName())));

					mylist.add(map);
					
					idtemp = "";
				}
			}
			bufferedReader.close();

		} catch (Exception e) {
		}
	}

	/**
	 * Parses the raw resource persondata into a DOM document. On a configuration, structure or I/O
	 * error it shows a toast naming the kind of error and returns null.
	 */
	private Document XMLfromString() {

		// Set persondata xml
		Document doc = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream inputstream = getResources().openRawResource(
					R.raw.persondata);
			InputSource is = new InputSource();
			is.setByteStream(inputstream);

			doc = db.parse(is);
			inputstream.close();
		} catch (ParserConfigurationException e) {
			Toast.makeText(this, "ERROR:XML parse", Toast.LENGTH_LONG).show();

		} catch (SAXException e) {
			Toast.makeText(this, "ERROR:structure", Toast.LENGTH_LONG).show();

		} catch (IOException e) {
			Toast.makeText(this, "ERROR:I/O", Toast.LENGTH_LONG).show();
		}

		return doc;
	}

}
