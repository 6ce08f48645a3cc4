/*
 * Covers adding a person from the main list's first row, renaming and removing one from a person
 * screen's settings dialog, and choosing a cancer type. People are stored in settingspersons as
 * alternating id and name lines. Each person has a file settingsper<id> whose first line is the
 * cancer type number. Tests write these files before launch, drive the screens through Phone and
 * read the files back. Person screens are opened by main list row, and rows 0 and 1 are fixed, so
 * row 3 is the second stored person.
 */
package com.belmemex.cancersurveillance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4, 6 and 7: adding, renaming and removing a person, and choosing the cancer type. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	/**
	 * Three people with ids 1 to 3.
	 */
	private static final String PEOPLE = "1\nAnna\n2\nBen\n3\nCleo";

	/**
	 * Passes the login, which has no password set here, then opens the main list and taps its add
	 * row.
	 */
	private static AddNewPersonAct addScreen(Phone phone) {
		MainAct main = phone.follow();
		Phone.tapRow(main.findViewById(android.R.id.list), 0);
		return phone.follow();
	}

	private static void save(AddNewPersonAct add, String name) {
		Phone.type(add.findViewById(R.id.newperson_edit), name);
		Phone.click(add.findViewById(R.id.imgSaveNewPerson));
	}

	@Test
	public void anAddedPersonGetsTheNextIdAndAFileOfTheirOwn() throws Exception {
		Phone.write("settingspersons", "1\nAnna\n3\nBen");
		Phone phone = Phone.launch();
		AddNewPersonAct add = addScreen(phone);

		// The name is trimmed and "|" becomes "_". The new id is one above the highest, so 1 and 3
		// give 4 rather than the count plus one.
		save(add, " Cleo|Ann ");
		assertTrue(add.isFinishing());
		// Adding appends "\nid\nname" with no trailing newline, and the new person's file holds
		// only the cancer type line, 1.
		assertEquals("1\nAnna\n3\nBen\n4\nCleo_Ann", Phone.read("settingspersons"));
		assertEquals("1", Phone.read("settingsper4"));

		MainAct main = phone.back();
		ListView list = main.findViewById(android.R.id.list);
		assertEquals(5, list.getCount());
		assertEquals("Cleo_Ann", Phone.text(list.getAdapter().getView(4, null, list)
				.findViewById(R.id.bottomtextMainCat)));
	}

	@Test
	public void aPersonNamedNullIsKeptAndStillCountsForDuplicates() throws Exception {
		// A name that reads "null" must not be mistaken for a missing entry.
		Phone.write("settingspersons", "1\nnull\n2\nBen");
		AddNewPersonAct add = addScreen(Phone.launch());

		save(add, "Ben");
		assertEquals(add.getString(R.string.ExistsNewPersonname),
				Phone.text(add.findViewById(R.id.txtaddnewpersonmessage)));
		save(add, "Cleo");
		// The refused save leaves the screen open, and the next save gets id 3.
		assertEquals("1\nnull\n2\nBen\n3\nCleo", Phone.read("settingspersons"));
	}

	@Test
	public void anEmptyOrExistingNameIsRefused() throws Exception {
		Phone.write("settingspersons", PEOPLE);
		AddNewPersonAct add = addScreen(Phone.launch());

		// A blank name is refused the same way as an empty one.
		save(add, "  ");
		assertEquals(add.getString(R.string.EmptyNewPersonname),
				Phone.text(add.findViewById(R.id.txtaddnewpersonmessage)));
		save(add, "Ben");
		assertEquals(add.getString(R.string.ExistsNewPersonname),
				Phone.text(add.findViewById(R.id.txtaddnewpersonmessage)));
		assertFalse(add.isFinishing());
		assertEquals(PEOPLE, Phone.read("settingspersons"));
	}

	@Test
	public void renamingNeedsANameAndChangesOnlyThatPerson() throws Exception {
		Phone.write("settingspersons", PEOPLE);
		// Row 3 is the second person, id 2.
		SelectedPersonAct person = Phone.launch().person(3);
		Phone.settings(person);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View message = dialog.findViewById(R.id.txtrepeatnewremoveperson);

		Phone.type(dialog.findViewById(R.id.txtnewpersonsnameedit), " ");
		Phone.click(dialog.findViewById(R.id.imgSaveNewPersonName));
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(person.getString(R.string.MissingNewpName), Phone.text(message));
		assertEquals(PEOPLE, Phone.read("settingspersons"));

		Phone.type(dialog.findViewById(R.id.txtnewpersonsnameedit), "Bea");
		Phone.click(dialog.findViewById(R.id.imgSaveNewPersonName));
		assertFalse(dialog.isShowing());
		assertEquals("Bea", Phone.text(person.findViewById(R.id.txtPersonsname)));
		// A rename rewrites the whole file and ends every line with a newline, unlike adding.
		assertEquals("1\nAnna\n2\nBea\n3\nCleo\n", Phone.read("settingspersons"));
	}

	@Test
	public void removingAsksOnceThenRemovesThePersonAndTheirFile() throws Exception {
		Phone.write("settingspersons", PEOPLE);
		// Gives person 2 a file so that its deletion can be observed.
		Phone.write("settingsper2", "1");
		Phone phone = Phone.launch();
		SelectedPersonAct person = phone.person(3);
		Phone.settings(person);
		Dialog dialog = ShadowDialog.getLatestDialog();

		// The first tap only shows the confirmation text and changes nothing.
		Phone.click(dialog.findViewById(R.id.imgRemovePerson));
		assertEquals(person.getString(R.string.txtrepeatnewremoveperson),
				Phone.text(dialog.findViewById(R.id.txtrepeatnewremoveperson)));
		assertFalse(person.isFinishing());
		assertEquals(PEOPLE, Phone.read("settingspersons"));

		Phone.click(dialog.findViewById(R.id.imgRemovePerson));
		assertTrue(person.isFinishing());
		assertEquals("1\nAnna\n3\nCleo\n", Phone.read("settingspersons"));
		// The second tap drops the id and name lines and deletes that person's file.
		assertNull(Phone.read("settingsper2"));
		MainAct main = phone.back();
		// Two fixed rows and the two remaining people.
		assertEquals(4, main.<ListView>findViewById(android.R.id.list).getCount());
	}

	@Test
	public void theChosenCancerTypeIsStoredAndShown() throws Exception {
		Phone phone = Phone.personWith("1\n5-1-2026\nCT|CT scan\n10:00\n \n \n");
		SelectedPersonAct person = phone.top();
		Phone.click(person.findViewById(R.id.imgCancerSelected));
		SelectCancerActivity cancers = phone.follow();
		ListView list = cancers.findViewById(android.R.id.list);

		assertEquals("Lung cancer", Phone.text(list.getAdapter().getView(16, null, list)
				.findViewById(R.id.bottomtextMainCat)));
		// Tapping row 16 stores 17, the row plus one, as the file's first line, and the records
		// below stay unchanged.
		Phone.tapRow(list, 16);
		assertTrue(cancers.isFinishing());
		assertEquals("17\n5-1-2026\nCT|CT scan\n10:00\n \n \n", Phone.read("settingsper1"));

		person = phone.back();
		ImageView image = person.findViewById(R.id.imgCancerSelected);
		// The person screen shows the chosen type's image, checked through the raw resource its
		// bitmap was made from.
		assertEquals(R.raw.lungcancer, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap())
				.getCreatedFromResId());
	}
}
