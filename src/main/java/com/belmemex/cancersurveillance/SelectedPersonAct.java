/*
 * Shows one person's calendar screen. It reads an "id|name" pair from the launching intent, sets
 * the person's chosen cancer image from a bundled XML list, and fills a month grid through the
 * inner GridCellAdapter, whose cells carry day-month-year tags. Tapping a cell looks up the first
 * stored event for that date in the person's private file "settingsper" plus id. Tapping the event
 * line then opens event creation for that date. A settings dialog renames or removes the person by
 * rewriting the shared "settingspersons" file. The month and year fields are shared by the arrow
 * clicks and setGridCellAdapterToDate, which builds a new adapter each time.
 */
package com.belmemex.cancersurveillance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SelectedPersonAct extends Activity implements OnClickListener {

	/**
	 * Intent extra key used in both directions: it carries "id|name" to the other screens, or
	 * "id|name|date" to event creation.
	 */
	public final static String EXTRA_MESSAGE_PERSON = "com.belmemex.cancersurveillance.MESSAGEPERSON";
	/**
	 * Both stay empty when the incoming message has fewer than two pipe-separated parts, because
	 * the parse error below is swallowed.
	 */
	private String PersonsId = "", PersonsName = "";
	private Dialog dialog;

	private AdView mAdView;

	/**
	 * The two arrow images are registered with this activity's onClick, which tells them apart by
	 * reference.
	 */
	private ImageView prevMonth, nextMonth;
	private TextView currentMonth;
	private GridView calendarView;
	private GridCellAdapter adapter;
	/**
	 * Reused by setGridCellAdapterToDate to format the header, so it must be created in onStart
	 * before any arrow is clicked.
	 */
	private Calendar _calendar;
	/**
	 * Month is 1-based (1 to 12), unlike Calendar.MONTH, which is 0-based; the +1 and -1
	 * conversions depend on this.
	 */
	private int month, year;
	private static final String dateTemplate = "MMMM yyyy";
	private TextView selectedDayMonthYearTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_selected_person);

		// Starts visible or hidden by layout; the listener below only toggles visibility after the
		// load result.
		mAdView = (AdView) findViewById(R.id.adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad.
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Called when an ad is received.
				mAdView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Called when an ad request failed.
				// Adjust the contentView accordingly
				mAdView.setVisibility(View.GONE);
			}
		});

		// Get the message from the intent
		Intent intent = getIntent();
		String message = intent
				.getStringExtra(SelectedPersonAct.EXTRA_MESSAGE_PERSON);
		// The pipe is escaped because String.split takes a regular expression, and an unescaped
		// pipe would split between every character.
		String[] messagear = message.split("\\|");
		try {
			// Index 0 is the person id used to build file names, and index 1 is the display name.
			this.PersonsId = messagear[0].toString();
			this.PersonsName = messagear[1].toString();
		} catch (Exception e) {
		}

		// Starts with a generic image; onStart replaces it with the chosen cancer's picture when
		// one is saved.
		final ImageView imgCancerSelected = (ImageView) findViewById(R.id.imgCancerSelected);
		imgCancerSelected.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.raw.anycancer));
		imgCancerSelected.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to SelectCancerActivity
				// Create intent, and pass the click
				Intent newActivity1 = new Intent(getApplicationContext(),
						SelectCancerActivity.class);

				// Passes the same id|name pair on, so the next screen can find this person's
				// files.
				String message = PersonsId + "|" + PersonsName;
				newActivity1.putExtra(EXTRA_MESSAGE_PERSON, message);
				startActivity(newActivity1);
			}
		});

		TextView selectedDayEvent = (TextView) this
				.findViewById(R.id.selectedDayEvent);
		// This prompt text also acts as a state marker: the click handler below compares against
		// it to know whether a date has been picked.
		selectedDayEvent.setText(getString(R.string.SelectEvent));
		selectedDayEvent.setBackgroundResource(R.color.orange);
		selectedDayEvent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView selectedDayEvent = (TextView) v;

				String selectedstring = selectedDayEvent.getText().toString();
				// Only proceeds once a day has been tapped and the text has been replaced; while
				// the prompt is still shown, the click does nothing.
				if (!selectedstring.equals(getString(R.string.SelectEvent))) {
					Intent newActivity1 = new Intent(getApplicationContext(),
							CreateNewEventActivity.class);

					TextView selectedDayMonthYear = (TextView) findViewById(R.id.selectedDayMonthYear);
					String date = selectedDayMonthYear.getText().toString();
					// The label holds the "Selected" prefix followed by the cell tag; removing the
					// prefix's length leaves just the day-month-year string.
					date = date.substring(getString(R.string.Selected)
							.length());
					// Three fields go out this time: id, name and the chosen date.
					String message1 = PersonsId + "|" + PersonsName + "|" + date;
					newActivity1.putExtra(EXTRA_MESSAGE_PERSON, message1);
					startActivity(newActivity1);
				}
			}
		});

		ImageView imgChangeList = (ImageView) findViewById(R.id.imgChangeList);
		imgChangeList.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.raw.listview));
		imgChangeList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to ListViewEventsActivity
				// Create intent, and pass the click
				Intent newActivity1 = new Intent(getApplicationContext(),
						ListViewEventsActivity.class);

				// Same id|name message as the cancer image click, sent to the list view of events.
				String message = PersonsId + "|" + PersonsName;
				newActivity1.putExtra(EXTRA_MESSAGE_PERSON, message);
				startActivity(newActivity1);
			}
		});
	}

	/**
	 * Runs every time the screen becomes visible, so the name, the cancer image and the calendar
	 * are rebuilt after returning from the other screens.
	 */
	@Override
	public void onStart() {
		super.onStart();

		TextView txtPersonsname = (TextView) this
				.findViewById(R.id.txtPersonsname);
		txtPersonsname.setText(PersonsName);

		// Set image for choosing cancer
		String FILENAME = "settingsper" + PersonsId;
		// Stays empty when the settings file is missing or cannot be read. No XML id then matches
		// it, so the generic image remains.
		String cancerselected = "";
		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			// The first line of the person's settings file holds the selected cancer id; the event
			// records follow it.
			cancerselected = bufferedReader.readLine();
			bufferedReader.close();
		} catch (Exception e) {
		}
		// First find if cancerselected is something...
		NodeList nodes = XMLfromStringSelectedCancer().getElementsByTagName(
				"cancer");
		for (int i = 0; i < nodes.getLength(); i++) {
			// Each cancer element's first child node is compared as the id, and its third child
			// node gives the raw image resource name.
			String idtemp = nodes.item(i).getChildNodes().item(0)
					.getTextContent();
			if (idtemp.equals(cancerselected)) {
				ImageView imgCancerSelected = (ImageView) this
						.findViewById(R.id.imgCancerSelected);
				// The image name from the XML is turned into a raw resource id at run time with
				// getIdentifier.
				imgCancerSelected
						.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), getResources().getIdentifier(
										nodes.item(i).getChildNodes().item(2)
												.getTextContent(), "raw",
										getPackageName())));
				break;
			}
		}

		// Resets the view to the current month on every start, discarding any month navigated to
		// earlier.
		_calendar = Calendar.getInstance(Locale.getDefault());
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);

		selectedDayMonthYearTextView = (TextView) this
				.findViewById(R.id.selectedDayMonthYear);
		// Clears any previous selection down to the bare prefix.
		selectedDayMonthYearTextView.setText(getString(R.string.Selected));

		prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		currentMonth = (TextView) this.findViewById(R.id.currentMonth);
		currentMonth.setText(DateFormat.format(dateTemplate,
				_calendar.getTime()));

		nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);

		calendarView = (GridView) this.findViewById(R.id.calendar);

		// Initialised
		adapter = new GridCellAdapter(getApplicationContext(),
				R.id.calendar_day_gridcell, month, year);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);

		TextView selectedDayEvent = (TextView) this
				.findViewById(R.id.selectedDayEvent);
		// Resets the event line to the prompt, which disables the event click until a day is
		// tapped again.
		selectedDayEvent.setText(getString(R.string.SelectEvent));
		TextView selectedDayEventDetails = (TextView) this
				.findViewById(R.id.selectedDayEventDetails);
		selectedDayEventDetails.setText("");

	}

	/**
	 * Parses the bundled cancertypes raw resource into a DOM. On a configuration, structure or I/O
	 * error it shows a short toast and returns null.
	 */
	private Document XMLfromStringSelectedCancer() {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream inputstream = getResources().openRawResource(
					R.raw.cancertypes);
			InputSource is = new InputSource();
			is.setByteStream(inputstream);
			doc = db.parse(is);
			inputstream.close();

		} catch (ParserConfigurationException e) {
			Toast.makeText(this, "ERROR:XML parse", Toast.LENGTH_LONG).show();
			return doc;
		} catch (SAXException e) {
			Toast.makeText(this, "ERROR:structure", Toast.LENGTH_LONG).show();
			return doc;
		} catch (IOException e) {
			Toast.makeText(this, "ERROR:I/O", Toast.LENGTH_LONG).show();
			return doc;
		}
		return doc;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding any items.
		return true;
	}

	/**
	 * Called from the layout with the clicked view. It opens a dialog whose shared message line
	 * shows either the missing-name warning or the removal confirmation.
	 */
	public void showSettings(View view) {
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.settings_dialog2);
		dialog.setTitle(R.string.menu_settings);

		TextView txtpersonmessage = (TextView) dialog
				.findViewById(R.id.txtrepeatnewremoveperson);
		txtpersonmessage.setVisibility(TextView.INVISIBLE);

		Button imgSaveNewPersonName = (Button) dialog
				.findViewById(R.id.imgSaveNewPersonName);
		imgSaveNewPersonName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText newname = (EditText) dialog
						.findViewById(R.id.txtnewpersonsnameedit);
				String newnamevar = newname.getText().toString().trim();
				// An empty or all-blank name is refused with a warning; the file and the title
				// stay unchanged.
				if (newnamevar.equals("")) {
					TextView txtpersonmessage = (TextView) dialog
							.findViewById(R.id.txtrepeatnewremoveperson);
					txtpersonmessage.setText(R.string.MissingNewpName);
					txtpersonmessage.setVisibility(TextView.VISIBLE);
				} else {
					TextView txtpersonmessage = (TextView) dialog
							.findViewById(R.id.txtrepeatnewremoveperson);
					txtpersonmessage.setVisibility(TextView.INVISIBLE);
					ChangePersonName(newnamevar);
					dialog.dismiss();
					// The field is updated after the file is written, so later intents carry the
					// new name.
					PersonsName = newnamevar;
					TextView txtPersonsname = (TextView) findViewById(R.id.txtPersonsname);
					txtPersonsname.setText(PersonsName);
				}
			}
		});

		Button imgRemovePerson = (Button) dialog
				.findViewById(R.id.imgRemovePerson);
		imgRemovePerson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView txtpersonmessage = (TextView) dialog
						.findViewById(R.id.txtrepeatnewremoveperson);
				// Removal takes two clicks. The first shows the confirmation text; the second,
				// while that exact text is visible, removes the person. A visible missing-name
				// warning does not count as confirmation.
				if (txtpersonmessage.getVisibility() == TextView.VISIBLE
						&& txtpersonmessage
								.getText()
								.equals(getString(R.string.txtrepeatnewremoveperson))) {
					txtpersonmessage.setVisibility(TextView.INVISIBLE);
					RemovePerson();
					dialog.dismiss();
					// Closes this screen, since the removed person's data is gone.
					finish();
				} else {
					txtpersonmessage.setVisibility(TextView.VISIBLE);
					txtpersonmessage.setText(R.string.txtrepeatnewremoveperson);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Rebuilds "settingspersons" in memory, with an id line followed by a name line per person,
	 * and writes it back whole. Only the line right after the first line equal to PersonsId is
	 * replaced, because the flag moves to 2 and never returns to 1.
	 */
	private void ChangePersonName(String newnamevar) {
		String FILENAME = "settingspersons";
		String temp, finaltemp = "";
		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			int flag = 0;// if flag=1 then isPerson is true
			while ((temp = bufferedReader.readLine()) != null) {
				// Example: with lines "3", "Ann", "4", "Bob" and id "4", the "Bob" line becomes
				// the new name and the others are copied unchanged.
				if (flag == 1) {// replace the name line following the id
					finaltemp = finaltemp + newnamevar + "\n";
					flag = 2;
				} else {
					finaltemp = finaltemp + temp + "\n";
				}

				if (temp.equals(PersonsId)) {
					flag = 1;// isPerson is true because read id is PersonsId
				}// else isPerson is false because read id is something else
			}
			bufferedReader.close();
		} catch (Exception e) {
		}
		// Write in the new name
		try {
			// MODE_PRIVATE truncates the file, so the rebuilt text replaces all the old content.
			FileOutputStream fOut = openFileOutput(FILENAME, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			osw.write(finaltemp);

			osw.flush();
			osw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Copies every id/name pair except this person's into a new "settingspersons" text, writes it
	 * back, then deletes the person's own "settingsper" file.
	 */
	private void RemovePerson() {
		String FILENAME = "settingspersons";
		String temp, finaltemp = "";
		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			int flag = 0;// if flag=1 then isPerson is true
			while (true) {
				// Flag 1 means the previous line was the matching id. Moving to 2 marks the
				// current line as the name to skip.
				if (flag == 1) {// skip to the next line
					flag = 2;
				}
				temp = bufferedReader.readLine(); // Read the id line
				// Check if in the beginning so as to skip removing the last
				// persons id
				if (temp.equals(PersonsId) && (flag != 2)) {
					flag = 1;// isPerson is true because read id is
								// PersonsId
				}
				// Exit the loop to avoid cyclic overflow
				if (temp == null) {
					break;
				}

				// Flag 0 copies the line; flag 1 drops the id line; flag 2 drops the name line and
				// then resumes copying.
				if (flag == 0) {
					finaltemp = finaltemp + temp + "\n";
				} else
					// Skip removed person's id
					if (flag == 1) {
						// Do Nothing
					} else
					// Skip removed person's name and resume copying
					if (flag == 2) {
						flag = 0;
					}
			}
		} catch (Exception e) {
		}
		// Write in the persons without this one
		try {
			FileOutputStream fOut = openFileOutput(FILENAME, MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			osw.write(finaltemp);

			osw.flush();
			osw.close();
		} catch (Exception e) {
		}

		// Also remove the selected persons's settings
		try {
			// The per-person file lives in the app's files directory; deletion failures are
			// ignored.
			String FILENAME2 = getFilesDir() + "/" + "settingsper" + PersonsId;
			File file = new File(FILENAME2);
			file.delete();
		} catch (Exception e) {
		}

	}

	/**
	 * Replaces the adapter instead of changing the old one, so the new adapter also starts with no
	 * previously selected cell.
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		adapter = new GridCellAdapter(getApplicationContext(),
				R.id.calendar_day_gridcell, month, year);
		// This keeps the header month in step with the grid shown by the new adapter. The first
		// day is taken, as today's day of the month (say the 31st) can overflow into the next one.
		_calendar.set(year, month - 1, 1);
		currentMonth.setText(DateFormat.format(dateTemplate,
				_calendar.getTime()));
		adapter.notifyDataSetChanged();
		// Setting a fresh adapter makes the grid rebuild every cell for the new month.
		calendarView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Month wraps within 1 to 12: going back from 1 gives 12 of the previous year, and going
		// forward from 12 gives 1 of the next year.
		if (v == prevMonth) {
			if (month <= 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
			setGridCellAdapterToDate(month, year);
		}
		if (v == nextMonth) {
			if (month > 11) {
				month = 1;
				year++;
			} else {
				month++;
			}
			setGridCellAdapterToDate(month, year);
		}
	}

	/**
	 * Fills the event line and the details line for a tapped date from the person's settings file.
	 * After the cancer id line, each record appears to span five lines: a date, then four more. A
	 * non-matching date moves the flag from 1 up to 4 and back to 0, so the next date line is
	 * compared.
	 */
	private void CheckIfSomethingExists(String parsedDate) {
		TextView selectedDayEvent = (TextView) findViewById(R.id.selectedDayEvent);
		selectedDayEvent.setText("");
		TextView selectedDayEventDetails = (TextView) findViewById(R.id.selectedDayEventDetails);
		selectedDayEventDetails.setText("");

		String FILENAME = "settingsper" + PersonsId;
		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			bufferedReader.readLine();// skip cancerId

			int flag = 0;
			String temp, temptemp = "";
			while ((temp = bufferedReader.readLine()) != null
					&& temp != "null") {
				if (flag == 0) {
					if (temp.trim().equals(parsedDate.toString().trim())) {
						flag = -1;// skip to the next line
					} else {
						flag = 1;
					}
				} else if (flag == -1) {
					// The second line of a matching record is split on pipes, and its second field
					// is kept for the title.
					temptemp = temp.split("\\|")[1].toString().trim();
					flag = -2;
				} else if (flag == -2) {
					// The third line, followed by the field kept above, becomes the event title;
					// the next two lines are joined on a newline as details, with spaces padded
					// around each pipe.
					selectedDayEvent.setText(temp + " " + temptemp);

					temptemp = bufferedReader.readLine() + "\n";
					selectedDayEventDetails.setText((temptemp + bufferedReader
							.readLine()).replace("|", " | "));
					break;
				}

				else if (flag > 0 && flag < 4) {
					flag++;
				} else if (flag == 4) {
					flag = 0;
				}
			}
			bufferedReader.close();
			// When no record matched, a "no event" text is shown, which also enables the
			// event-line click for creating one.
			if (selectedDayEvent.getText().toString().trim()
					.equals("")) {
				selectedDayEvent.setText(getString(R.string.NoEventFound));
			}
		} catch (Exception e) {
		}
	}

	// Identify if for day exists any event
	private void CheckIfSomethingExistsForDay(TextView num_events_per_day,
			String parsedDate) {
		num_events_per_day.setText("");

		String FILENAME = "settingsper" + PersonsId;
		try {
			InputStream inputStream = openFileInput(FILENAME);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			bufferedReader.readLine();// skip cancerId

			int flag = 0;
			String temp;
			while ((temp = bufferedReader.readLine()) != null
					&& temp != "null") {
				if (flag == 0) {
					if (temp.trim().equals(parsedDate.toString().trim())) {
						flag = -1;// skip to the next line
					} else {
						flag = 1;
					}
				} else if (flag == -1) {
					// Lines of two characters or fewer are treated as empty, and the cell's label
					// stays blank.
					if (temp.length() > 2) {
						String eventName = temp.split("\\|")[0].toString();
						num_events_per_day.setText(eventName);
					}
					break;
				}

				else if (flag > 0 && flag < 4) {
					flag++;
				} else if (flag == 4) {
					flag = 0;
				}
			}
			bufferedReader.close();
		} catch (Exception e) {
		}
	}

	// Inner Class
	public class GridCellAdapter extends BaseAdapter implements OnClickListener {
		/**
		 * Calendar.SUNDAY is 1; it is added when numbering the grey days shown from the previous
		 * month.
		 */
		private static final int DAY_OFFSET = Calendar.SUNDAY;// Calendar.MONDAY
																// = 2 or
																// Calendar.SUNDAY
																// = 1
		private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
				31, 30, 31 };
		private final Context _context;
		/**
		 * Each entry is "day-COLOR-month-year" with a 1-based month, and each entry becomes one
		 * grid cell.
		 */
		private final List<String> list;
		private final int month, year;
		private int daysInMonth, currentDayOfMonth;
		private int currentWeekDay;
		private Button gridcell;
		private TextView num_events_per_day;
		/**
		 * The last tapped cell, whose orange background is reset when another cell is tapped.
		 */
		private View previousView;

		public GridCellAdapter(Context context, int textViewResourceId,
				int month, int year) {
			super();
			this._context = context;
			this.list = new ArrayList<String>();
			this.month = month;
			this.year = year;

			Calendar calendar = Calendar.getInstance();
			// Today's day of month, used to mark today's number in blue.
			this.setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			this.setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
			printMonth(month, year);
		}

		/**
		 * Expects a 0-based month index. The leap test uses the adapter's year field, so a
		 * neighbouring month in another year is measured with the shown year.
		 */
		private int getNumberOfDaysOfMonth(int monthIndex) {
			int tempDaysInMonth = 0;
			if (monthIndex == Calendar.FEBRUARY) {
				GregorianCalendar cal = new GregorianCalendar();
				Boolean isLeap = cal.isLeapYear(year);
				if (isLeap) {
					tempDaysInMonth = 29;
				} else {
					tempDaysInMonth = 28;
				}
			} else {
				tempDaysInMonth = daysOfMonth[monthIndex];
			}

			return tempDaysInMonth;
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Utility method for Printing month
		 */
		private void printMonth(int mm, int yy) {
			// Converts the 1-based month to Calendar's 0-based index for the lookups below.
			int currentMonth = mm - 1;
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);

			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
			int prevMonth = 0, daysInPrevMonth = 0, nextMonth = 0, prevYear = 0, nextYear = 0;
			// December and January are handled apart so the neighbouring months and years wrap;
			// other months take the month index plus or minus one in the same year.
			if (currentMonth == Calendar.DECEMBER) {
				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = Calendar.JANUARY;
				prevYear = yy;
				nextYear = yy + 1;
			} else if (currentMonth == Calendar.JANUARY) {
				prevMonth = Calendar.DECEMBER;
				prevYear = yy - 1;
				nextYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = Calendar.FEBRUARY;
			} else {
				prevMonth = currentMonth - 1;
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			}

			// Compute how much to leave before the first day of the month.
			// DAY_OF_WEEK - 1 gives 0 for Sunday.
			int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
			// Example: a month starting on Wednesday gives DAY_OF_WEEK 4 and so 3 leading cells;
			// with a 30-day previous month they are numbered 30-3+1+0 = 28, then 29 and 30.
			int trailingSpaces = currentWeekDay;

			// Trailing Month days
			for (int i = 0; i < trailingSpaces; i++) {
				list.add(String
						.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET)
								+ i)
						+ "-"
						+ "GREY"
						+ "-"
						+ String.valueOf(prevMonth + 1) + "-" + prevYear);
			}

			// Current Month Days
			for (int i = 1; i <= daysInMonth; i++) {
				// Only the day number is compared, not the month or year.
				if (i == getCurrentDayOfMonth()) {
					list.add(String.valueOf(i) + "-BLUE" + "-"
							+ String.valueOf(currentMonth + 1) + "-" + yy);
				} else {
					list.add(String.valueOf(i) + "-WHITE" + "-"
							+ String.valueOf(currentMonth + 1) + "-" + yy);
				}
			}

			// Leading Month days
			for (int i = 0; i < list.size() % 7; i++) {
				list.add(String.valueOf(i + 1) + "-GREY" + "-"
						+ String.valueOf(nextMonth + 1) + "-" + nextYear);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflate the xml file for each calendar cells
				row = inflater
						.inflate(R.layout.day_gridcell, parent, false);
			}

			// Get a reference to the Buttons
			gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
			gridcell.setOnClickListener(this);

			// Splitting on "-" gives the day, colour, month and year at indexes 0 to 3.
			String[] day_color = list.get(position).split("-");
			// Add day to calendar
			String theday = day_color[0];
			// Add month to calendar
			String themonth = day_color[2];
			// Add year to calendar
			String theyear = day_color[3];

			// Identify if for day exists any event
			num_events_per_day = (TextView) row
					.findViewById(R.id.num_events_per_day);
			CheckIfSomethingExistsForDay(num_events_per_day,
					theday + "-" + themonth + "-" + theyear);

			gridcell.setText(theday);
			// The tag is the day-month-year string (for example "7-3-" followed by the year) that
			// onClick shows and searches for in the settings file.
			gridcell.setTag(theday + "-" + themonth + "-" + theyear);

			// ACCOUNT FOR COLOR

			if (day_color[1].equals("GREY")) {
				gridcell.setTextColor(Color.LTGRAY);
			}
			if (day_color[1].equals("WHITE")) {
				gridcell.setTextColor(Color.WHITE);
			}
			if (day_color[1].equals("BLUE")) {
				gridcell.setTextColor(getResources().getColor(
						R.color.static_text_color));
			}

			return row;
		}

		@Override
		public void onClick(View view) {
			String date_month_year = (String) view.getTag();
			// The label format here must match the prefix length removed in the event-line click
			// handler.
			selectedDayMonthYearTextView.setText(getString(R.string.Selected) + date_month_year);

			CheckIfSomethingExists(date_month_year);

			// Mark the selected date in orange color
			view.setBackgroundResource(R.color.orange);

			// Return the previous selected cell color to default
			if (previousView != null) {
				previousView.setBackgroundResource(R.color.lightblue);
			}
			previousView = view;
		}

		public int getCurrentDayOfMonth() {
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) {
			this.currentDayOfMonth = currentDayOfMonth;
		}

		public void setCurrentWeekDay(int currentWeekDay) {
			this.currentWeekDay = currentWeekDay;
		}

		/**
		 * The week day stored by the constructor is returned as is.
		 */
		@SuppressWarnings("unused")
		public int getCurrentWeekDay() {
			return currentWeekDay;
		}
	}

}
