/*
 * Checks the main list, reached from the launcher, and the password dialog opened by its settings
 * control. The list begins with two fixed rows, one for adding a person and one for opening the
 * website, followed by one row per stored person. The password tests read settingslog directly and
 * relaunch the app to see whether the login screen then waits for input or lets the user through.
 */
package com.belmemex.cancersurveillance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 and 3: the main list, and changing the password from its settings. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

	private static void assertWebsiteOpened() {
		Intent intent = Phone.started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.appmaker.example", intent.getDataString());
	}

	/**
	 * The parameter order puts repeat before next, but next is typed into the new-password field
	 * and repeat into its repeat field. The old value must match the stored password, or be empty
	 * when none is set.
	 */
	private static Dialog savePassword(MainAct main, String old, String repeat, String next) {
		Phone.settings(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Phone.type(dialog.findViewById(R.id.txtoldpassedit), old);
		Phone.type(dialog.findViewById(R.id.txtnewpassedit), next);
		Phone.type(dialog.findViewById(R.id.txtrepeatnewpassedit), repeat);
		Phone.click(dialog.findViewById(R.id.imgSavePass));
		return dialog;
	}

	@Test
	public void theListShowsItsOwnRowsThenThePeopleAndOpensEach() throws Exception {
		Phone.write("settingspersons", "1\nAnna\n4\nBen");
		Phone phone = Phone.launch();
		MainAct main = phone.follow();
		ListView list = main.findViewById(android.R.id.list);

		// The count is the two fixed rows plus the two people.
		assertEquals(4, list.getCount());
		assertEquals("Add a new person", Phone.text(list.getAdapter().getView(0, null, list)
				.findViewById(R.id.bottomtextMainCat)));
		assertEquals("1. ", Phone.text(list.getAdapter().getView(2, null, list)
				.findViewById(R.id.toptextMainCat)));

		Phone.tapRow(list, 3);
		SelectedPersonAct person = phone.follow();
		// The person screen receives "id|name", here with the stored id 4 rather than the row
		// position.
		assertEquals("4|Ben", person.getIntent().getStringExtra(MainAct.EXTRA_MESSAGE_PERSON));
		assertEquals("Ben", Phone.text(person.findViewById(R.id.txtPersonsname)));
		phone.back();

		Phone.tapRow(list, 0);
		assertTrue(phone.follow() instanceof AddNewPersonAct);
		phone.back();

		Phone.tapRow(list, 1);
		assertWebsiteOpened();
	}

	@Test
	public void aNewPasswordGuardsTheNextStart() throws Exception {
		Phone phone = Phone.launch();
		MainAct main = phone.follow();

		Dialog dialog = savePassword(main, "", "abc", "abc");
		assertFalse(dialog.isShowing());
		// A matching save closes the dialog and stores the new password as the file's whole
		// content.
		assertEquals("abc", Phone.read("settingslog"));

		// The link and logo still open the website from the closed dialog.
		Phone.click(dialog.findViewById(R.id.txtBelmeMexLink));
		assertWebsiteOpened();
		Phone.click(dialog.findViewById(R.id.imgBelmeMex));
		assertWebsiteOpened();

		// A fresh launch now stays on the login screen and starts nothing.
		Login login = Phone.launch().top();
		assertFalse(login.isFinishing());
		assertNull(Phone.started());
	}

	@Test
	public void aWrongOldPasswordOrRepeatIsRefusedAndAnEmptyOneRemovesThePrompt() throws Exception {
		Phone.write("settingslog", "abc");
		Phone phone = Phone.launch();
		Phone.type(phone.top().findViewById(R.id.login_edit), "abc");
		MainAct main = phone.follow();
		String wrong = main.getString(R.string.WrongPassword);

		Dialog dialog = savePassword(main, "abd", "xyz", "xyz");
		assertTrue(dialog.isShowing());
		assertEquals(wrong, Phone.text(dialog.findViewById(R.id.txtpassmessage)));
		// New and repeat differ here, so the same message shows and the stored password is kept.
		dialog = savePassword(main, "abc", "xyz", "xy");
		assertEquals(wrong, Phone.text(dialog.findViewById(R.id.txtpassmessage)));
		assertEquals("abc", Phone.read("settingslog"));

		// An empty new password with a matching empty repeat closes the dialog, and the next
		// launch skips the login.
		dialog = savePassword(main, "abc", "", "");
		assertFalse(dialog.isShowing());
		assertTrue(Phone.launch().<Login>top().isFinishing());
		assertTrue(Phone.started().getComponent().getClassName().endsWith(".MainAct"));
	}
}
