/*
 * Tests each screen on its own, mostly without the network: signIn writes a session straight into
 * SessionManager, then activities are built with Robolectric. The assertions check their texts,
 * toasts, started intents, finishing state and permission requests. The AppTest helpers follow
 * started activities and read or type into views by id. Between them the tests check the launcher
 * entry, Login's input checks, Home in its unregistered and registered forms, back-to-exit timing,
 * logout and the rendered HTML message.
 */
package com.pelderix.alphadev.saptagiri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    private void signIn(String type, String name) {
        // With type "loggedin" and name "null", Home treats the session as unregistered and shows
        // the email in place of a name. Other values make it a registered session.
        new SessionManager(app).createLoginSession("3", name, "Paid", type, "meena@example.org");
    }

    @Test
    public void loginIsTheLauncherAndGivesWayToHomeWhenASessionExists() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be Login, so a fresh install opens the login screen.
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
        assertEquals("Login", text(login, R.id.login));
        assertFalse(login.isFinishing());

        signIn("loggedin", "null");
        Login again = Robolectric.buildActivity(Login.class, launch).setup().get();
        // With a session present, Login finishes during onCreate and has already started Home,
        // which follow then checks.
        assertTrue(again.isFinishing());
        follow(again, Home.class);
    }

    @Test
    public void loginRefusesAnInvalidEmailOrAnEmptyPasswordWithoutSending() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The address has no "@", so it fails the email check before the password is looked at.
        type(login, R.id.email, "meena.example.org");
        type(login, R.id.password, "meena123");
        login.findViewById(R.id.login).performClick();
        assertEquals("Invalid email id", ShadowToast.getTextOfLatestToast());

        type(login, R.id.email, "meena@example.org");
        // A single space is passed through untrimmed, and the validator must still call it empty.
        type(login, R.id.password, " ");
        login.findViewById(R.id.login).performClick();
        assertEquals("Password can not be empty", ShadowToast.getTextOfLatestToast());
        // LoginTask's onPreExecute shows the progress dialog, so having no dialog proves that no
        // request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void getPermissionsAsksThroughItsActivityOnlyWhenNotGranted() {
        // AppTest grants INTERNET before each test. Denying it here makes Login ask for it with
        // request code 123.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        ShadowActivity.PermissionsRequest request =
                shadowOf(Robolectric.buildActivity(Login.class).setup().get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.INTERNET, request.requestedPermissions[0]);
        assertEquals(123, request.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Once INTERNET is granted, Login makes no permission request at all.
        assertNull(shadowOf(Robolectric.buildActivity(Login.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void homeShowsAnUnregisteredSessionAndOpensEachScreen() {
        signIn("loggedin", "null");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("meena@example.org", text(home, R.id.name));
        assertEquals("Not Registered for conference", text(home, R.id.reg_status));
        assertEquals("Conference Registration", text(home, R.id.registerer));

        // Buttons and screens are paired by index, so each click must start the screen in the same
        // position.
        int[] buttons = {R.id.registration, R.id.slabs, R.id.details, R.id.committee, R.id.video, R.id.dg_msg};
        Class<?>[] screens = {Registration.class, Slabs.class, Details.class, Committee.class, Conf_video.class, Dg_msg.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            follow(home, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void homeShowsARegisteredSessionAndOpensProfile() {
        signIn("Couple", "Meena Rao");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("Meena Rao", text(home, R.id.name));
        assertEquals("Registered as: Couple", text(home, R.id.reg_status));
        // In a registered session the registration button is labelled "Profile" and opens Profile
        // instead of Registration.
        assertEquals("Profile", text(home, R.id.registerer));
        home.findViewById(R.id.registration).performClick();
        follow(home, Profile.class);
    }

    @Test
    public void homeExitsOnASecondBackPressWithinThreeSeconds() {
        signIn("loggedin", "null");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        // Waiting three seconds lets the first press lapse, so the next press only starts a new
        // window. The third, pressed at once after it, finishes Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void registrationOpensEachForm() {
        // Registration needs no session, so it is built without signIn.
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        registration.findViewById(R.id.rotarian).performClick();
        follow(registration, Roterian_registration.class);
        registration.findViewById(R.id.rotaractor).performClick();
        follow(registration, Rotractor_registration.class);
        registration.findViewById(R.id.couple).performClick();
        follow(registration, Couple_registration.class);
    }

    @Test
    public void profileShowsTheSessionAndLogsOut() {
        signIn("Rotarian", "Meena Rao");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("Meena Rao", text(profile, R.id.name));
        assertEquals("meena@example.org", text(profile, R.id.email));
        assertEquals("Registered as: Rotarian", text(profile, R.id.type));
        assertEquals("Payment: Paid", text(profile, R.id.payment));

        profile.findViewById(R.id.logout).performClick();
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(profile.isFinishing());
        // peekNextStartedActivity leaves the intent queued, so follow can still consume it on the
        // next line.
        assertTrue((shadowOf(profile).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        follow(profile, Login.class);
    }

    @Test
    public void dgMsgRendersTheMessage() {
        Dg_msg dgMsg = Robolectric.buildActivity(Dg_msg.class).setup().get();
        Spanned message = (Spanned) ((TextView) dgMsg.findViewById(R.id.dg_msg)).getText();
        assertTrue(message.toString().startsWith("District Governor's message"));
        // No "<" remaining means the message was parsed as HTML. The StyleSpan check confirms that
        // its styling was kept as spans.
        assertFalse(message.toString().contains("<"));
        assertTrue(message.getSpans(0, message.length(), StyleSpan.class).length > 0);
    }
}
