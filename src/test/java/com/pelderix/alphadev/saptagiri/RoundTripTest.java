/*
 * Drives the real activities end to end against the conference server that AppTest starts for each
 * test. It logs in through Login's form, walks from Home to Registration to a form, submits it and
 * checks what Home and the session show afterwards. Every click that starts network work is
 * followed by Phone.finishBackgroundWork, so the AsyncTask and its onPostExecute have both run
 * before any assertion. Server accounts keep their registration only while that server runs, so a
 * restarted server starts from unregistered accounts.
 */
package com.pelderix.alphadev.saptagiri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import conference.ConferenceServer;
import phone.Phone;

public class RoundTripTest extends AppTest {

    /**
     * Returns the Login activity so callers can either follow the Home it started or inspect the
     * toast it showed.
     */
    private Login submitLogin(String email, String password) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // Without this wait, LoginTask's result would not yet have reached onPostExecute, and no
        // next activity or toast would exist.
        Phone.finishBackgroundWork();
        return login;
    }

    /** Logs in and opens the registration form behind the given button of Registration. */
    private Activity openForm(String email, String password, int button, Class<? extends Activity> form) throws Exception {
        // Each follow asserts the type of the activity just started and builds it, so a wrong
        // screen fails here.
        Home home = follow(submitLogin(email, password), Home.class);
        home.findViewById(R.id.registration).performClick();
        Registration registration = follow(home, Registration.class);
        registration.findViewById(button).performClick();
        Activity opened = follow(registration, form);
        // The form fetches its club list in the background on creation, and this wait lets the
        // spinner fill before the form is used.
        Phone.finishBackgroundWork();
        return opened;
    }

    private static void fill(Activity form, String name, String mobile) {
        type(form, R.id.roterian_name, name);
        // Only the couple form has an ann_name field, so findViewById returns null on the other
        // two.
        if (form.findViewById(R.id.ann_name) != null) {
            type(form, R.id.ann_name, "Ann of " + name);
        }
        type(form, R.id.mobile_no, mobile);
        type(form, R.id.address, "1 Main Road");
    }

    @Test
    public void aGoodLoginLandsOnHomeShowingTheAccountEmail() throws Exception {
        Home home = follow(submitLogin("asha@example.org", "asha123"), Home.class);
        assertEquals("asha@example.org", text(home, R.id.name));
        assertEquals("Not Registered for conference", text(home, R.id.reg_status));
        assertEquals("1", new SessionManager(app).getUserDetails().get(SessionManager.KEY_USER_ID));
        // The same user id is checked through both the string map and the integer map of
        // SessionManager.
        assertEquals(Integer.valueOf(1), new SessionManager(app).getUserDetailsInt().get(SessionManager.USER_ID));
    }

    @Test
    public void aWrongPasswordShowsTheServerCode() throws Exception {
        Login login = submitLogin("asha@example.org", "wrong");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void eachFormRegistersAndTheNextLoginGetsItsType() throws Exception {
        // Each form uses its own account, because the server refuses a second registration for an
        // account with "Already registered as ...".
        String[][] accounts = {{"ravi@example.org", "ravi123"}, {"meena@example.org", "meena123"}, {"kiran@example.org", "kiran123"}};
        int[] buttons = {R.id.rotarian, R.id.rotaractor, R.id.couple};
        Class<?>[] forms = {Roterian_registration.class, Rotractor_registration.class, Couple_registration.class};
        String[] types = {"Rotarian", "Rotaractor", "Couple"};
        for (int i = 0; i < forms.length; i++) {
            Activity form = openForm(accounts[i][0], accounts[i][1], buttons[i], forms[i].asSubclass(Activity.class));
            // The spinner must already hold the clubs from getClubList.php, since the server
            // accepts only a listed club.
            assertEquals(4, ((Spinner) form.findViewById(R.id.select_club)).getCount());
            fill(form, "Member " + i, "9876543210");
            form.findViewById(R.id.register).performClick();
            Phone.finishBackgroundWork();
            Home home = follow(form, Home.class);
            assertEquals("Member " + i, text(home, R.id.name));
            // Home shows the submitted name and type straight after registering, without a new
            // login.
            assertEquals("Registered as: " + types[i], text(home, R.id.reg_status));

            new SessionManager(app).logoutUser();
            // Logging out and in again checks that the server stored the type, since login.php
            // returns the account's recorded type.
            follow(submitLogin(accounts[i][0], accounts[i][1]), Home.class);
            assertEquals(types[i], new SessionManager(app).getUserDetails().get(SessionManager.KEY_USER_TYPE));
            new SessionManager(app).logoutUser();
        }
    }

    @Test
    public void anEmptyRequiredFieldShowsItsToastAndSendsNothing() throws Exception {
        Activity form = openForm("asha@example.org", "asha123", R.id.couple, Couple_registration.class);
        type(form, R.id.roterian_name, "Asha");
        // Counting dialogs before and after the clicks shows that no progress dialog opened, so no
        // request was sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        form.findViewById(R.id.register).performClick();
        Phone.finishBackgroundWork();
        // With only the member's name typed, the couple form's first failing check is Ann's name.
        assertEquals("Ann's name can not be empty", ShadowToast.getTextOfLatestToast());

        // "98765" has five digits, so every other field passes and the mobile-number length check
        // fails.
        fill(form, "Asha", "98765");
        form.findViewById(R.id.register).performClick();
        Phone.finishBackgroundWork();
        assertEquals("Invalid Mobile number length, must be 10 only...", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aServerThatCantBeReachedLeavesTheFormToSendAgain() throws Exception {
        Home home = follow(submitLogin("ravi@example.org", "ravi123"), Home.class);
        home.findViewById(R.id.registration).performClick();
        Registration registration = follow(home, Registration.class);
        // Stopping the server before the form opens makes its club-list fetch fail, so the spinner
        // stays empty.
        server.stop();
        registration.findViewById(R.id.rotarian).performClick();
        Activity noClubs = follow(registration, Roterian_registration.class);
        Phone.finishBackgroundWork();
        fill(noClubs, "Ravi", "9876543210");
        noClubs.findViewById(R.id.register).performClick();
        // The toast is read without waiting for background work, because the empty-club check
        // rejects the click before any request starts.
        assertEquals("Club name can not be empty", ShadowToast.getTextOfLatestToast());

        // start creates a new server on a new port and re-points the proxy, so the app reaches it
        // again with fresh account state.
        server = ConferenceServer.start();
        registration.findViewById(R.id.rotarian).performClick();
        Activity form = follow(registration, Roterian_registration.class);
        Phone.finishBackgroundWork();
        fill(form, "Ravi", "9876543210");
        // Here the clubs did load, and only the submission hits the stopped server. No Home may
        // start, and the filled form stays open.
        server.stop();
        form.findViewById(R.id.register).performClick();
        Phone.finishBackgroundWork();
        assertNull(shadowOf(form).getNextStartedActivity());

        server = ConferenceServer.start();
        // The same form, still filled in, is sent again to a live server and this time succeeds.
        form.findViewById(R.id.register).performClick();
        Phone.finishBackgroundWork();
        assertEquals("Registered as: Rotarian", text(follow(form, Home.class), R.id.reg_status));
    }
}
