/*
 * Drives the login and sign-up screens under Robolectric by clicking their buttons, then checks
 * the toasts and the intents they produce instead of following those intents into real apps. The
 * sign-up checks read the email intent from the started intent's EXTRA_INTENT and the phone number
 * from the dial intent's tel URI.
 */
package co.rentetix.e_portal_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensTheMainScreenWithTheOfficerNumber() {
        // Goes through the real login screen, so the main screen is built from the intent that
        // LoginActivity created.
        MainActivity_v2 main = MainScreenTest.login("10452");
        assertEquals("10452", ((TextView) main.findViewById(R.id.officer_num)).getText().toString());
    }

    @Test
    public void emptyOfficerNumberIsRefused() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter your officer number", ShadowToast.getTextOfLatestToast());
        // A null next intent shows the early return happened before startActivity, and isFinishing
        // being false shows finish was skipped too.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signupSendsAnEmailToHr() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.signup).performClick();
        // Builds the sign-up screen from the intent the login click started, as Android would.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) signup.findViewById(R.id.edtfullname)).setText("Jane Doe");
        ((EditText) signup.findViewById(R.id.edtofficernum)).setText("10452");
        signup.findViewById(R.id.btnsignupemail).performClick();

        assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_notify).getVisibility());
        Intent email = shadowOf(signup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("hr-support@payroll.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Jane Doe"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Officer Number: 10452"));
    }

    @Test
    public void signupDialsTheOffice() {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        signup.findViewById(R.id.signup_contact_office).performClick();
        Intent dial = shadowOf(signup).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The leading plus sign of the dialled number arrives percent-encoded as %2B in the URI
        // string.
        assertEquals("tel:%2B15550100199", dial.getDataString());
    }
}
