package com.belmemex.cancersurveillance;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as the system would: the launcher entry starts it, each screen that the app starts
 * goes on top, and a finished screen comes off and gives back the one below.
 */
final class Phone {
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	static Phone launch() {
		Phone phone = new Phone();
		phone.push(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		return phone;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The intent that the app started last, or null. */
	static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T top() {
		return (T) screens.peek().get();
	}

	/** Opens the screen that the app has just started. */
	<T extends Activity> T follow() {
		Intent intent = started();
		assertNotNull("no screen was started", intent);
		screens.peek().pause().stop();
		push(intent);
		return top();
	}

	/** Leaves the top screen, as its own finish or the back key does, and returns the one below. */
	<T extends Activity> T back() {
		screens.pop().pause().stop().destroy();
		screens.peek().restart().start().resume();
		idle();
		return top();
	}

	private void push(Intent intent) {
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			screens.push(Robolectric.buildActivity(screen, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row at position, as the list itself hands it to its listener. */
	static void tapRow(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	/** The view under root that shows text, such as a button's word. */
	static View labelled(View root, CharSequence text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contentEquals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = labelled(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the control that calls the screen's showSettings. */
	static void settings(Activity screen) {
		click(labelled(screen.getWindow().getDecorView(), screen.getString(R.string.menu_settings)));
	}

	/** The date tags "d-m-yyyy" of the calendar's cells, first to last. */
	static List<String> cells(Activity person) {
		GridView grid = person.findViewById(R.id.calendar);
		List<String> tags = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			tags.add((String) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.calendar_day_gridcell).getTag());
		}
		return tags;
	}

	/** The calendar's day cell whose date is "d-m-yyyy", as its adapter makes it. */
	static View cell(Activity person, String date) {
		int position = cells(person).indexOf(date);
		if (position < 0) {
			throw new AssertionError("no cell for " + date);
		}
		GridView grid = person.findViewById(R.id.calendar);
		return grid.getAdapter().getView(position, null, grid);
	}

	/** "d-m-yyyy" of a day in the current month, the month that a person's calendar opens at. */
	static String day(int day) {
		Calendar now = Calendar.getInstance();
		return day + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);
	}

	/** From the launcher to the screen of the person in the main list's row. */
	SelectedPersonAct person(int row) {
		MainAct main = top() instanceof MainAct ? top() : follow();
		tapRow(main.findViewById(android.R.id.list), row);
		return follow();
	}

	/** From the launcher to the screen of the one person, Anna (id 1), whose file holds events. */
	static Phone personWith(String events) throws Exception {
		write("settingspersons", "1\nAnna");
		write("settingsper1", events);
		Phone phone = launch();
		phone.person(2);
		return phone;
	}

	/** From a person's screen to the event screen of the day picked on the calendar. */
	CreateNewEventActivity event(String date) {
		SelectedPersonAct person = top();
		click(cell(person, date).findViewById(R.id.calendar_day_gridcell));
		click(person.findViewById(R.id.selectedDayEvent));
		return follow();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static void type(View field, String text) {
		((TextView) field).setText(text);
		idle();
	}

	static void write(String file, String text) throws Exception {
		try (OutputStreamWriter out = new OutputStreamWriter(app().openFileOutput(file, 0))) {
			out.write(text);
		}
	}

	/** The whole file, or null when the app has none of that name. */
	static String read(String file) throws Exception {
		StringBuilder text = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(app().openFileInput(file)))) {
			for (int c; (c = in.read()) != -1;) {
				text.append((char) c);
			}
		} catch (FileNotFoundException e) {
			return null;
		}
		return text.toString();
	}
}
