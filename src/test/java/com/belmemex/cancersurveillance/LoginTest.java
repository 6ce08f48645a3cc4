/*
 * Starts the app from its launcher entry and checks whether the login screen passes to the main
 * list, depending on the password stored in settingslog.
 */
package com.belmemex.cancersurveillance;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: logging in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void withoutPasswordTheMainListOpensAtOnce() {
		Phone phone = Phone.launch();

		Login login = phone.top();
		assertTrue(login.isFinishing());
		assertTrue(phone.follow() instanceof MainAct);
	}

	@Test
	public void onlyTheStoredPasswordOpensTheMainList() throws Exception {
		Phone.write("settingslog", "s3cret");
		Phone phone = Phone.launch();
		Login login = phone.top();

		// The check runs as the text changes, with no button: a prefix starts nothing, and the
		// full match starts the main list.
		Phone.type(login.findViewById(R.id.login_edit), "s3cre");
		assertNull(Phone.started());

		Phone.type(login.findViewById(R.id.login_edit), "s3cret");
		assertTrue(phone.follow() instanceof MainAct);
	}
}
