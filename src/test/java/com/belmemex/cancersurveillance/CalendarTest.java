/*
 * Drives a person's calendar screen and event list through Phone, using an events file seeded with
 * two records. The file starts with a cancer type number, and each record is five lines: a date, a
 * "code|name" line, a time, doctor notes and marker notes. The dates come from Phone.day, so they
 * fall in the month the calendar opens at. The month test steps the grid forward to next January
 * and back again, so it crosses both year boundaries whenever it runs.
 */
package com.belmemex.cancersurveillance;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 11: a person's calendar, and the list of their events. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/**
	 * Days 5 and 6 of the current month carry a record each, and day 7 has none.
	 */
	private static final String D5 = Phone.day(5), D6 = Phone.day(6), D7 = Phone.day(7);

	/**
	 * The second record's marker line is a single space, which is what the app writes for an event
	 * without markers.
	 */
	private static final String EVENTS = "1\n" + D5 + "\nCT|CT scan\n10:00\nall fine\nCEA: 3|\n"
			+ D6 + "\nDR|Doctor visit\n09:30\nask about pain\n \n";

	/**
	 * The text of the day's cell is the code before "|" in the record's second line, and it is
	 * empty for a day without a record.
	 */
	private static String code(SelectedPersonAct person, String date) {
		return Phone.text(Phone.cell(person, date).findViewById(R.id.num_events_per_day));
	}

	@Test
	public void eachDayShowsItsEventAndOpensItsEventScreen() throws Exception {
		Phone phone = Phone.personWith(EVENTS);
		SelectedPersonAct person = phone.top();

		assertEquals("CT", code(person, D5));
		assertEquals("DR", code(person, D6));
		assertEquals("", code(person, D7));

		Phone.click(Phone.cell(person, D5).findViewById(R.id.calendar_day_gridcell));
		assertEquals("Selected: " + D5, Phone.text(person.findViewById(R.id.selectedDayMonthYear)));
		assertEquals("10:00 CT scan", Phone.text(person.findViewById(R.id.selectedDayEvent)));
		// The details are the doctor notes and, on the next line, the marker notes with each "|"
		// shown as " | ".
		assertEquals("all fine\nCEA: 3 | ", Phone.text(person.findViewById(R.id.selectedDayEventDetails)));

		Phone.click(Phone.cell(person, D6).findViewById(R.id.calendar_day_gridcell));
		assertEquals("09:30 Doctor visit", Phone.text(person.findViewById(R.id.selectedDayEvent)));

		// A day without a record shows the no-event text and empty details, yet its event line
		// still opens the event screen.
		Phone.click(Phone.cell(person, D7).findViewById(R.id.calendar_day_gridcell));
		assertEquals(person.getString(R.string.NoEventFound),
				Phone.text(person.findViewById(R.id.selectedDayEvent)));
		assertEquals("", Phone.text(person.findViewById(R.id.selectedDayEventDetails)));

		Phone.click(person.findViewById(R.id.selectedDayEvent));
		CreateNewEventActivity event = phone.follow();
		// The event screen receives "id|name|date" for the person and the clicked day.
		assertEquals("1|Anna|" + D7, event.getIntent().getStringExtra(MainAct.EXTRA_MESSAGE_PERSON));
	}

	@Test
	public void theMonthGridCrossesTheYearsEndBothWays() throws Exception {
		Phone.write("settingspersons", "1\nAnna");
		SelectedPersonAct person = Phone.launch().person(2);
		Calendar now = Calendar.getInstance();
		int next = now.get(Calendar.YEAR) + 1;
		SimpleDateFormat header = new SimpleDateFormat("MMMM yyyy", Locale.US);
		// Each step's header names the grid's month, whatever today's day of the month.
		for (int month = now.get(Calendar.MONTH) + 1; month <= 12; month++) {
			Phone.click(person.findViewById(R.id.nextMonth));
			// GregorianCalendar is lenient, so month 12 rolls over to January of next, and the
			// last step expects the January header.
			assertEquals(header.format(new GregorianCalendar(next - 1, month, 1).getTime()),
					Phone.text(person.findViewById(R.id.currentMonth)));
		}

		assertEquals("January " + next, Phone.text(person.findViewById(R.id.currentMonth)));
		String[] cells = Phone.cells(person).toArray(new String[0]);
		// before counts the blank leading cells of a Sunday-first grid: DAY_OF_WEEK, where Sunday
		// is 1, minus one. A year starting on a Wednesday (4) gives before 3, day 1 at cells[3]
		// and day 31 at cells[33].
		int before = new GregorianCalendar(next, Calendar.JANUARY, 1).get(Calendar.DAY_OF_WEEK) - 1;
		// The grid always holds whole weeks.
		assertEquals(0, cells.length % 7);
		assertEquals("1-1-" + next, cells[before]);
		assertEquals("31-1-" + next, cells[before + 30]);
		// The blank cells around the month are the last days before it and the first after it,
		// on the years where the month has them.
		if (before > 0) {
			assertEquals("31-12-" + (next - 1), cells[before - 1]);
		}
		if (cells.length > before + 31) {
			assertEquals("1-2-" + next, cells[before + 31]);
		}

		Phone.click(person.findViewById(R.id.prevMonth));
		assertEquals("December " + (next - 1), Phone.text(person.findViewById(R.id.currentMonth)));
		cells = Phone.cells(person).toArray(new String[0]);
		// The offset of December's first day is found the same way, for the year before next.
		before = new GregorianCalendar(next - 1, Calendar.DECEMBER, 1).get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals("31-12-" + (next - 1), cells[before + 30]);
		if (before > 0) {
			assertEquals("30-11-" + (next - 1), cells[before - 1]);
		}
		if (cells.length > before + 31) {
			assertEquals("1-1-" + next, cells[before + 31]);
		}
	}

	@Test
	public void theListShowsEveryEvent() throws Exception {
		Phone phone = Phone.personWith(EVENTS);
		Phone.click(phone.top().findViewById(R.id.imgChangeList));
		ListViewEventsActivity events = phone.follow();
		ListView list = events.findViewById(android.R.id.list);

		// There is one row per record, in file order.
		assertEquals(2, list.getCount());
		assertEquals(D5 + " CT scan", Phone.text(list.getAdapter().getView(0, null, list)
				.findViewById(R.id.toptextMainCatsingleline2)));
		// The bottom line is the time and the marker notes with each "|" shown as " - ", so "CEA:
		// 3|" reads "CEA: 3 - ".
		assertEquals("10:00 CEA: 3 - ", Phone.text(list.getAdapter().getView(0, null, list)
				.findViewById(R.id.bottomtextMainCatsingleline2)));
		assertEquals(D6 + " Doctor visit", Phone.text(list.getAdapter().getView(1, null, list)
				.findViewById(R.id.toptextMainCatsingleline2)));
	}
}
