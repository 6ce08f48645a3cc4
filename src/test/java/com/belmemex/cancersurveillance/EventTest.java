/*
 * Opens a person's event screen for a day of the current month and checks what saving writes to
 * that person's file, settingsper1. A save adds a five-line record, or rewrites the day's record
 * in place when one exists, and then finishes the screen. Custom event types are kept newest first
 * in settingsevents and are listed ahead of the built-in types in the screen's type spinner.
 */
package com.belmemex.cancersurveillance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 8 and 9: adding or editing the event of a day, and the custom event types. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	private static final String D5 = Phone.day(5), D6 = Phone.day(6), D7 = Phone.day(7);

	@Test
	public void aNewEventIsAddedAsAFiveLineRecordAndShowsOnItsDay() throws Exception {
		Phone phone = Phone.personWith("1");
		CreateNewEventActivity event = phone.event(D5);
		assertEquals(event.getString(R.string.NoMarkersHave),
				Phone.text(event.findViewById(R.id.txtMarkerNotes_edit)));

		// Built-in position 6 is the type that the file below stores as "BX|Biopsy".
		event.<Spinner>findViewById(R.id.txtEventSummary).setSelection(6);
		Phone.type(event.findViewById(R.id.txtTime_edit), "08:15");
		Phone.type(event.findViewById(R.id.txtDocNotes_edit), "fasting\nno pain");
		Phone.click(event.findViewById(R.id.imgAddnewEvent));
		assertTrue(event.isFinishing());
		// The newline typed in the notes is saved as a space, which keeps each record at five
		// lines. With no markers set, the last line is a single space.
		assertEquals("1\n" + D5 + "\nBX|Biopsy\n08:15\nfasting no pain\n \n", Phone.read("settingsper1"));

		SelectedPersonAct person = phone.back();
		assertEquals("BX", Phone.text(Phone.cell(person, D5).findViewById(R.id.num_events_per_day)));
	}

	@Test
	public void editingTheRecordInTheMiddleKeepsTheOthers() throws Exception {
		String first = D5 + "\nDR|Doctor visit\n09:00\nfirst\n \n";
		String last = D7 + "\nBT|Blood test\n11:00\nlast\nPSA: 1|\n";
		// The edited record sits between two others, so a save that shifted or dropped lines would
		// change the first or last record.
		Phone phone = Phone.personWith("3\n" + first + D6 + "\nCT|CT scan\n10:00\nchest\nCEA: 3|\n" + last);
		CreateNewEventActivity event = phone.event(D6);

		assertEquals("CT scan", event.<Spinner>findViewById(R.id.txtEventSummary).getSelectedItem());
		assertEquals("10:00", Phone.text(event.findViewById(R.id.txtTime_edit)));
		assertEquals("chest", Phone.text(event.findViewById(R.id.txtDocNotes_edit)));
		assertEquals("CEA: 3|", Phone.text(event.findViewById(R.id.txtMarkerNotes_edit)));

		Phone.type(event.findViewById(R.id.txtTime_edit), "10:30");
		Phone.click(event.findViewById(R.id.imgAddnewEvent));
		// Only the time line of the middle record changes.
		String edited = "3\n" + first + D6 + "\nCT|CT scan\n10:30\nchest\nCEA: 3|\n" + last;
		assertEquals(edited, Phone.read("settingsper1"));

		phone.back();
		// Saving an unchanged record again must not add a second copy for the same day.
		Phone.click(phone.event(D6).findViewById(R.id.imgAddnewEvent));
		assertEquals(edited, Phone.read("settingsper1"));
	}

	@Test
	public void customEventTypesAreAddedAndRemovedAndComeFirst() throws Exception {
		Phone phone = Phone.personWith("1");
		CreateNewEventActivity event = phone.event(D5);
		Phone.click(event.findViewById(R.id.imgAddnewEventEditlist));
		EventsEditActivity types = phone.follow();
		ListView list = types.findViewById(R.id.list_createnewevent);

		Phone.type(types.findViewById(R.id.txtValues_editAddnewCode), "PT");
		// A ":" in the name is stored as "-". An empty code is accepted and gives "|Home visit",
		// while a blank name adds nothing.
		Phone.type(types.findViewById(R.id.txtValues_editAddnew), "Physio:gym");
		Phone.click(types.findViewById(R.id.imgAddnewMarker));
		Phone.type(types.findViewById(R.id.txtValues_editAddnewCode), "");
		Phone.type(types.findViewById(R.id.txtValues_editAddnew), "Home visit");
		Phone.click(types.findViewById(R.id.imgAddnewMarker));
		Phone.type(types.findViewById(R.id.txtValues_editAddnew), " ");
		Phone.click(types.findViewById(R.id.imgAddnewMarker));
		// The newest type comes first in the file.
		assertEquals("|Home visit\nPT|Physio-gym\n", Phone.read("settingsevents"));
		assertEquals(2, list.getCount());

		// Remove does nothing until a row has been tapped.
		Phone.click(types.findViewById(R.id.imgRemnewMarker));
		assertEquals("|Home visit\nPT|Physio-gym\n", Phone.read("settingsevents"));
		Phone.tapRow(list, 0);
		Phone.click(types.findViewById(R.id.imgRemnewMarker));
		assertEquals("PT|Physio-gym\n", Phone.read("settingsevents"));
		assertEquals(1, list.getCount());

		event = phone.back();
		Spinner spinner = event.findViewById(R.id.txtEventSummary);
		// Custom types come before the built-in list in the spinner.
		assertEquals("Physio-gym", spinner.getItemAtPosition(0));
		assertEquals("Doctor visit", spinner.getItemAtPosition(1));
		spinner.setSelection(0);
		Phone.click(event.findViewById(R.id.imgAddnewEvent));
		// With no time or notes typed, those two lines stay empty, but the marker line is still a
		// single space.
		assertEquals("1\n" + D5 + "\nPT|Physio-gym\n\n\n \n", Phone.read("settingsper1"));
	}
}
