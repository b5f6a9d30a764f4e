/*
 * Tests the path from launcher to sign-in form and the form's behaviour: its translated texts, the
 * button colour, input checks with toasts, the spinner, and sign-in outcomes against the accounts
 * file. openLogin signs out, launches the app, taps the welcome screen's button and starts what it
 * started, so every test begins on the form. PortalTest reuses openLogin and submit to reach the
 * portal. Sign-in results are delivered through the main looper, so tests idle it before checking
 * where the form went.
 */
package com.dorrevel.dorrevel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevel.dorrevel.Activities.LoggedInRootActivity;
import com.dorrevel.dorrevel.Activities.LoginActivity;
import com.dorrevel.dorrevel.Utils.FormatValidator;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The welcome screen and the sign-in form, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Activity login;

    @Before
    public void openLoginFromWelcome() throws Exception {
        login = openLogin();
    }

    /** Signed out, from the launcher through the welcome screen's button to the sign-in form. */
    static Activity openLogin() throws Exception {
        // Signing out first makes the launcher show the welcome screen rather than the portal.
        FirebaseAuth.getInstance().signOut();
        Activity onBoard = Launch.launch();
        assertEquals("Jelentkezzen be a portál használatához.", text(onBoard, R.id.textViewMessage));
        onBoard.findViewById(R.id.buttonLogin).performClick();
        // The welcome screen finishes itself, so going back from the form does not return to it.
        assertTrue(onBoard.isFinishing());
        return Launch.next(onBoard);
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is no TextView, and NullPointerException if the id
        // is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void submit(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        // Validation and its toasts happen at once on the click; the sign-in result arrives only
        // after the main looper is idled.
        login.findViewById(R.id.buttonLogin).performClick();
    }

    @Test
    public void welcomeButtonOpensTheTranslatedSignInForm() {
        assertTrue(login instanceof LoginActivity);
        assertEquals("E-mail cím", ((TextView) login.findViewById(R.id.editTextUsername)).getHint().toString());
        assertEquals("Jelszó", ((TextView) login.findViewById(R.id.editTextPassword)).getHint().toString());
        assertEquals("Bejelentkezés", text(login, R.id.buttonLogin));
    }

    @Test
    public void rightAccountOpensThePortal() throws Exception {
        submit(login, "kovacs.anna@dorrevel.hu", "Tavasz2026");
        shadowOf(getMainLooper()).idle();

        assertTrue(login.isFinishing());
        assertTrue(Launch.next(login) instanceof LoggedInRootActivity);
    }

    @Test
    public void signedInUserSkipsWelcomeAndForm() throws Exception {
        // A second account from the accounts file; once signed in, relaunching goes straight to
        // the portal, and a sign-in form built directly finishes at once.
        submit(login, "nagy.peter@dorrevel.hu", "Osz2026");
        shadowOf(getMainLooper()).idle();

        assertTrue(Launch.next(Launch.launch()) instanceof LoggedInRootActivity);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
    }

    @Test
    public void buttonTextTurnsWhiteOnlyWithBothFields() {
        TextView button = login.findViewById(R.id.buttonLogin);
        ((EditText) login.findViewById(R.id.editTextUsername)).setText("a@b.hu");
        // Grey while only the email is filled; white once the password is non-empty too.
        assertEquals(login.getResources().getColor(R.color.colorGrey, null), button.getCurrentTextColor());
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("x");
        assertEquals(Color.WHITE, button.getCurrentTextColor());
    }

    @Test
    public void emptyFieldOrMalformedEmailIsRefusedWithAToast() {
        // The empty password is refused before any format check; kovacs.anna@ has no domain, so
        // the email pattern rejects it, and neither submission leaves the form.
        submit(login, "kovacs.anna@dorrevel.hu", "");
        assertEquals("Kérjük, töltse ki mindkét mezőt!", ShadowToast.getTextOfLatestToast());
        submit(login, "kovacs.anna@", "Tavasz2026");
        assertEquals("Hibás e-mail cím formátum!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsSpinnerThenFailure() {
        // A password that differs from the account's fails the sign-in; the spinner shows at once
        // and hides after the failure is delivered.
        submit(login, "kovacs.anna@dorrevel.hu", "Nyar2026");
        View spinner = login.findViewById(R.id.loginSpinnerLayout);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(getMainLooper()).idle();

        assertEquals("Hibás e-mail cím vagy jelszó!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner.getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emailFormat() {
        assertTrue(FormatValidator.isValidEmail("kovacs.anna@dorrevel.hu"));
        // An address without a domain or with a space fails the platform's email pattern.
        assertFalse(FormatValidator.isValidEmail("kovacs.anna"));
        assertFalse(FormatValidator.isValidEmail("kovacs anna@dorrevel.hu"));
    }
}
