/*
 * Tests the markers screen, opened from a new event on day 9 for a person with no events. Values
 * typed for rows are saved to settingstempmark as "name: value|" pairs, which the event screen
 * then shows and saves as the record's last line. Reopening the markers of a saved event fills the
 * rows back from that line. Custom markers are stored newest first in settingscustomarkers and
 * listed before the thirteen built-in ones.
 */
package com.belmemex.cancersurveillance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the marker values of an event. */
@RunWith(RobolectricTestRunner.class)
public class MarkersTest {

	/**
	 * Returns the row's bottom line, which shows the value entered for that marker.
	 */
	private static String value(ListView list, int row) {
		return Phone.text(list.getAdapter().getView(row, null, list)
				.findViewById(R.id.bottomtextMainCatsingleline));
	}

	/** The app from its start to the markers of a new event, which is on top. */
	private static Phone markersOfANewEvent() throws Exception {
		Phone phone = Phone.personWith("1");
		CreateNewEventActivity event = phone.event(Phone.day(9));
		Phone.click(event.findViewById(R.id.imgMarkers));
		phone.follow();
		return phone;
	}

	@Test
	public void valuesAreSavedWithTheEventAndShowWhenReopened() throws Exception {
		Phone phone = markersOfANewEvent();
		MarkersActivity markers = phone.top();

		ListView list = markers.findViewById(R.id.list_createnewevent);
		// Tapping a row selects it, and text typed afterwards becomes that row's value, so tapping
		// another row keeps the earlier value.
		Phone.tapRow(list, 0);
		assertEquals("CEA ", Phone.text(markers.findViewById(R.id.txtSelected)));
		Phone.type(markers.findViewById(R.id.txtValues_edit), "4.2");
		// Row 5 is the marker the save names PSA.
		Phone.tapRow(list, 5);
		Phone.type(markers.findViewById(R.id.txtValues_edit), "1.1");
		Phone.click(markers.findViewById(R.id.imgAddnewMarkers));
		assertTrue(markers.isFinishing());
		// Only rows that have a value are saved, in list order.
		assertEquals("CEA: 4.2|PSA: 1.1|", Phone.read("settingstempmark"));

		CreateNewEventActivity event = phone.back();
		assertEquals("CEA: 4.2|PSA: 1.1|", Phone.text(event.findViewById(R.id.txtMarkerNotes_edit)));
		Phone.click(event.findViewById(R.id.imgAddnewEvent));
		phone.back();
		assertTrue(Phone.read("settingsper1").endsWith("\nCEA: 4.2|PSA: 1.1|\n"));

		event = phone.event(Phone.day(9));
		Phone.click(event.findViewById(R.id.imgMarkers));
		markers = phone.follow();
		list = markers.findViewById(R.id.list_createnewevent);
		assertEquals("4.2", value(list, 0));
		assertEquals("1.1", value(list, 5));
		// A row that was never given a value stays empty.
		assertEquals("", value(list, 1));
		Phone.click(markers.findViewById(R.id.imgAddnewMarkers));
		assertEquals("CEA: 4.2|PSA: 1.1|", Phone.read("settingstempmark"));
	}

	@Test
	public void customMarkersComeFirstAndOnlyTheyCanBeRemoved() throws Exception {
		MarkersActivity markers = markersOfANewEvent().top();
		ListView list = markers.findViewById(R.id.list_createnewevent);
		View remove = markers.findViewById(R.id.imgRemnewMarker);

		// Both ":" and "|" in the name become "-", so a stored name holds neither separator of the
		// "name: value|" form. A blank name adds nothing.
		Phone.type(markers.findViewById(R.id.txtValues_editAddnew), "Ki:67|x");
		Phone.click(markers.findViewById(R.id.imgAddnewMarker));
		Phone.type(markers.findViewById(R.id.txtValues_editAddnew), "S100");
		Phone.click(markers.findViewById(R.id.imgAddnewMarker));
		Phone.type(markers.findViewById(R.id.txtValues_editAddnew), " ");
		Phone.click(markers.findViewById(R.id.imgAddnewMarker));
		assertEquals("S100\nKi-67-x\n", Phone.read("settingscustomarkers"));
		// Two custom rows plus the built-in ones.
		assertEquals(15, list.getCount());
		assertEquals("Ki-67-x", Phone.text(list.getAdapter().getView(1, null, list)
				.findViewById(R.id.toptextMainCatsingleline)).trim());

		Phone.tapRow(list, 2);
		// The remove control shows only while a custom row is selected.
		assertEquals(View.INVISIBLE, remove.getVisibility());
		Phone.tapRow(list, 1);
		assertEquals(View.VISIBLE, remove.getVisibility());
		Phone.click(remove);
		assertEquals("S100\n", Phone.read("settingscustomarkers"));
		assertEquals(14, list.getCount());
	}
}
