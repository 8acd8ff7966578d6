/*
 * Signup screen that collects a full name and officer number and hands them to an email app as a
 * prefilled message, with a link-styled text that opens the phone dialer for the office. Nothing
 * is sent by the app itself; the user finishes in the chosen client.
 */
package co.rentetix.e_portal_mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SignupActivity extends Activity {

    EditText edtfullname, edtofficernum;
    Button btnsignupemail;
    TextView signup_notify, signup_contact_office;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        edtfullname = findViewById(R.id.edtfullname);
        edtofficernum = findViewById(R.id.edtofficernum);
        btnsignupemail = findViewById(R.id.btnsignupemail);
        signup_notify = findViewById(R.id.signup_notify);
        signup_contact_office = findViewById(R.id.signup_contact_office);
        // Underlined so the text reads as a tappable link.
        signup_contact_office.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        btnsignupemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the chooser opens so the notice is visible when the user returns
                // from the email app.
                signup_notify.setVisibility(View.VISIBLE);

                // Field values are read at click time and inserted as typed, with no empty-field
                // check.
                String subject = "ePortal Mobile | New Employee Signup from " + edtfullname.getText().toString();
                String message = "You've just received api_s new Employee signup submission from:\n\n Full Name: " + edtfullname.getText().toString() + "\nOfficer Number: " + edtofficernum.getText().toString() + "\n\n- ePortal Mobile App, Example Office";

                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"hr-support@payroll.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, message);

                //need this to prompts email client only
                email.setType("message/rfc822");

                // The chooser makes the user pick a client each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(email, "Choose an Email client :\n\nThen submit"));
            }
        });

        signup_contact_office.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent callPhone = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the number in the dialer and lets the user place the
                // call, so no call permission is needed; encoding keeps the leading plus intact
                // inside the tel URI.
                callPhone.setData(Uri.parse("tel:" + Uri.encode("+15550100199".trim())));
                startActivity(callPhone);
            }
        });

    }
}
