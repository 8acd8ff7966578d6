/*
 * Exercises the main screen end to end under Robolectric, logging in through LoginActivity each
 * time and then working the spinner, the salary dialog, the salary fragment, the list buttons, the
 * drawer menu and the support links. Results of background requests are awaited with waitFor,
 * which keeps draining the main looper so that posted results reach the views. MainActivity.pay is
 * static and record 1 lives in the device database, so some tests check state that carries over
 * between logins. The helpers are static so that LoginTest and Launch can reuse them.
 */
package co.rentetix.e_portal_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Logs in through the login screen and starts the main screen that it opens. */
    static MainActivity_v2 login(String officer) {
        // setupActivity runs create, start and resume, so record 1 has already been loaded into
        // the fields before they are overwritten below.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.officer_number)).setText(officer);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        // Confirms the click passed the empty-number check; otherwise no intent would have been
        // started to build the main screen from.
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(MainActivity_v2.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds in all, idling the main looper
     * after each sleep so that posted callbacks run. The final assert fails with timed out if the
     * condition never holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Logs in and picks the pay period from the spinner, as a user does; returns once the dialog is
     * filled. The device has its Pictures folder, and the user has let the app use storage.
     */
    static MainActivity_v2 pick(String officer, String period) throws InterruptedException {
        // Creates the folder the slip image is written into; downloadSavesTheSlipAsPng expects the
        // PNG there.
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity_v2 main = login(officer);
        // A count of 3 is the placeholder plus two pay dates, so this wait assumes the officer has
        // exactly two periods on the server.
        waitFor(() -> main.dropdown.getAdapter().getCount() == 3);
        select(main, period);
        return main;
    }

    static void select(MainActivity_v2 main, String period) throws InterruptedException {
        // Keeps the current dialog so the wait below can tell a newly built dialog from one left
        // over from an earlier pick.
        Dialog before = main.alertDialog;
        // The position comes from the static MainActivity.pay, so the period has to be in that
        // list, because indexOf gives -1 otherwise. The false argument turns off animation.
        main.dropdown.setSelection(MainActivity.pay.indexOf(period), false);
        // Done only once the dialog has been replaced, is showing, and its pbbar_salary view is
        // GONE, which these tests take as the slip having been filled.
        waitFor(() -> main.alertDialog != before && main.alertDialog.isShowing()
                && main.alertDialog.findViewById(R.id.pbbar_salary).getVisibility() == View.GONE);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts (or, where empty, the hints) of the TextViews under a view, in layout order. */
    static String texts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextViews too, so they are reported here. An empty view
            // with hint H gives [H]|, a view with no hint gives [null]|, and every entry ends in |
            // to keep neighbours apart.
            return (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]") + "|";
        }
        StringBuilder texts = new StringBuilder();
        // For a leaf that is not a ViewGroup, such as an ImageView, the instanceof check in the
        // loop condition stops at once and the leaf adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        // A list with no adapter gives an empty string. Otherwise each row becomes name=amount;,
        // for example Income tax=$905;.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // The cast assumes the adapter holds Item objects, as ListAdapter does.
            Item item = (Item) list.getAdapter().getItem(i);
            rows.append(item.getName()).append('=').append(item.getAmount()).append(';');
        }
        return rows.toString();
    }

    static String[] record1() {
        try (Cursor c = new DB_Helper(RuntimeEnvironment.getApplication()).getRecord(1)) {
            // The result of moveToFirst is ignored, so if record 1 were missing, getString would
            // throw rather than return null. Index 1 is user and index 2 is password.
            c.moveToFirst();
            return new String[] {c.getString(1), c.getString(2)};
        }
    }

    /** Picks an item of the main screen's drawer menu. */
    static void drawer(MainActivity_v2 main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void spinnerListsTheLoggedInOfficersPeriodsOnce() throws InterruptedException {
        MainActivity_v2 first = login("10452");
        // The toast count is cumulative within a test, which is why the second login below waits
        // for a count of 2.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        drawer(first, R.id.log_out);

        MainActivity_v2 main = login("20731");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Only the second officer's dates are expected, so the static list must have been rebuilt,
        // not extended, with the first officer's entries gone.
        assertEquals(Arrays.asList("Payroll Period ...", "2026-09-30", "2026-10-31"), MainActivity.pay);
        assertEquals(3, main.dropdown.getCount());
    }

    @Test
    public void pickingAPeriodShowsItsSlip() throws InterruptedException {
        MainActivity_v2 main = pick("10452", "2026-11-30");
        View slip = main.alertDialog.findViewById(R.id.salary_layout);
        assertEquals("HEAD 21 - POLICE", text(slip, R.id.head));
        assertEquals("OFF-10452", text(slip, R.id.office_no));
        assertEquals("Jane Doe", text(slip, R.id.employee_name));
        assertEquals("SS-448-201", text(slip, R.id.social_security));
        // The dialog shows whole amounts, while the fragment in the next test shows cents for the
        // same period ($3,202 here, $3,202.75 there).
        assertEquals("$3,202", text(slip, R.id.salary));
        assertEquals("2026-11-30", text(slip, R.id.month_ending));
        assertEquals("$4,960", text(slip, R.id.month_end_gross_earnings));
        assertEquals("$51,660", text(slip, R.id.year_to_date_gross_earnings));
        assertEquals("*BASIC=$46,200;*ADVICE=$39,427;", rows(slip.findViewById(R.id.ytd_list)));
        assertEquals("Housing allowance=$350;Overtime=$410;", rows(slip.findViewById(R.id.allowance_list)));
        assertEquals("Income tax=$905;Pension=$252;Mortgage=$600;", rows(slip.findViewById(R.id.deductions_list)));
        assertEquals(" Net pay=$3,202;", rows(slip.findViewById(R.id.net_pay)));
    }

    @Test
    public void slipPageShowsThePickedPeriodBelowTheControls() throws InterruptedException {
        MainActivity_v2 main = pick("10452", "2026-10-31");
        select(main, "2026-11-30");
        ViewGroup container = main.findViewById(R.id.salary_container);
        // Picking two periods in a row checks that the fragment is replaced: the container must
        // end up with exactly one child, showing the second period.
        waitFor(() -> container.getChildCount() == 1 && container.findViewById(R.id.pbbar_salary).getVisibility() == View.GONE);
        assertEquals("2026-11-30", text(container, R.id.month_ending));
        assertEquals("HEAD 21 - POLICE", text(container, R.id.head));
        assertEquals("Jane Doe", text(container, R.id.employee_name));
        assertEquals("$3,202.75", text(container, R.id.salary));
        assertEquals("$4,960.00", text(container, R.id.month_end_gross_earnings));
        assertEquals("$51,660.00", text(container, R.id.year_to_date_gross_earnings));
        assertEquals("Housing allowance=$350.00;Overtime=$410.00;", rows(container.findViewById(R.id.allowance_list)));
        // $4,960.00 gross minus $1,757.25 deductions gives the $3,202.75 salary checked above.
        assertEquals("$1,757.25", text(container, R.id.deduct_total));
    }

    @Test
    public void officerUnknownToTheApiGetsAnEmptySlip() throws InterruptedException {
        MainActivity_v2 main = login("99999");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // Only the placeholder is left, so the period cannot be picked in the spinner and
        // salary_dialog is called directly.
        assertEquals(Arrays.asList("Payroll Period ..."), MainActivity.pay);
        main.salary_dialog("2026-10-31");
        waitFor(() -> main.alertDialog.findViewById(R.id.pbbar_salary).getVisibility() == View.GONE);
        // An empty head and a deductions list with no adapter show that a failed fetch leaves the
        // slip blank and the dialog still opens.
        assertEquals("", text(main.alertDialog.findViewById(R.id.salary_layout), R.id.head));
        assertNull(((ListView) main.alertDialog.findViewById(R.id.deductions_list)).getAdapter());
    }

    @Test
    public void downloadSavesTheSlipAsPng() throws InterruptedException {
        MainActivity_v2 main = pick("10452", "2026-11-30");
        // The negative button saves the slip, and the file it writes has to exist and be
        // non-empty.
        main.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the file and the toast
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/GOCD_SALARY.png").length() > 0);
        assertEquals("File Downloaded: /sdcard/Pictures/GOCD_SALARY.png", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailOffersTheSlipThroughTheFileProvider() throws InterruptedException {
        MainActivity_v2 main = pick("10452", "2026-11-30");
        // The neutral button emails the slip. The attachment has to be a content URI under the
        // app's provider authority, not a file path.
        main.alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("SALARY SLIP for 10452", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("co.rentetix.e_portal_mobile.provider", stream.getAuthority());
        // Only the end of the path is checked, because the provider replaces the leading
        // directories with a path name of its own.
        assertTrue(stream.getPath().endsWith("/Pictures/GOCD_SALARY.png"));
    }

    @Test
    public void listButtonsOpenTheOfficersLists() throws InterruptedException {
        MainActivity_v2 main = login("20731");
        // The three arrays are parallel: button i must open a list titled titles[i] that shows
        // rows[i].
        int[] buttons = {R.id.allowances_deduction_btn, R.id.leave_summary_btn, R.id.list_of_my_eadrs_btn};
        String[] titles = {"Active allowances and deductions", "Leave summary", "List of my EADRs"};
        String[] rows = {"Uniform allowance=$75.00;Income tax=$455.00;Pension=$186.00;",
                "Vacation leave=21 days;Sick leave=12 days;", "EADR 2026-012 Equipment=Approved;"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Builds the list screen from the intent the click started, which carries the list
            // kind and starts that screen's fetch.
            ListActivity list = Robolectric.buildActivity(ListActivity.class, nextStarted(main)).setup().get();
            ListView view = list.findViewById(R.id.list);
            // ListActivity sets the adapter only in onPostExecute, so a non-null adapter means the
            // fetch has finished.
            waitFor(() -> view.getAdapter() != null);
            assertEquals(titles[i], text(list.getWindow().getDecorView(), R.id.list_title));
            assertEquals(rows[i], rows(view));
        }
    }

    @Test
    public void aboutShowsTheAppAndVersion() {
        MainActivity_v2 main = login("10452");
        drawer(main, R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The cast assumes the about dialog is an AndroidX AlertDialog; any other dialog class
        // fails here with ClassCastException.
        assertEquals("OK", ((androidx.appcompat.app.AlertDialog) about).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // texts joins the dialog's strings with |, so the app name and the version must appear as
        // adjacent TextViews.
        assertTrue(texts(about.getWindow().getDecorView()).contains("ePortal Mobile|Version 1.2.8|"));
    }

    @Test
    public void shareSendsTheAppLink() {
        MainActivity_v2 main = login("10452");
        drawer(main, R.id.share);
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://app.payroll.example/mobile"));
    }

    @Test
    public void forgetMeKeepsOnlyTheOfficerNumber() {
        MainActivity_v2 main = login("10452");
        drawer(main, R.id.forget_me);
        assertTrue(main.isFinishing());
        assertEquals("Your password was forgotten from device", ShadowToast.getTextOfLatestToast());
        // Record 1 keeps the user and has its password set to null, so the next login screen shows
        // the number with an empty password.
        assertEquals(Arrays.asList("10452", null), Arrays.asList(record1()));
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("10452", ((EditText) next.findViewById(R.id.officer_number)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void logOutClearsTheDevice() {
        MainActivity_v2 main = login("10452");
        drawer(main, R.id.log_out);
        assertTrue(main.isFinishing());
        // Both columns are null after logging out, so the next login screen's number field starts
        // empty.
        assertEquals(Arrays.asList(null, null), Arrays.asList(record1()));
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("", ((EditText) next.findViewById(R.id.officer_number)).getText().toString());
    }

    @Test
    public void emailSupportCarriesTheOfficerNumber() {
        MainActivity_v2 main = login("10452");
        main.findViewById(R.id.support_email).performClick();
        // The email intent is read from the started intent's EXTRA_INTENT.
        Intent email = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@payroll.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("10452"));
    }

    @Test
    public void callSupportOpensTheDialer() {
        MainActivity_v2 main = login("10452");
        main.findViewById(R.id.support_phone).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5555550100", dial.getDataString());
    }

    @Test
    public void bannerShowsThePortalImageAndOpensTheSite() throws InterruptedException {
        MainActivity_v2 main = login("10452");
        ImageView banner = main.findViewById(R.id.api_image);
        waitFor(() -> banner.getDrawable() != null);
        banner.performClick();
        // The next started intent is read from the application's shadow, so the banner's view
        // intent is expected to be started through the application context rather than through the
        // activity.
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://www.payroll.example/", tab.getDataString());
    }
}
