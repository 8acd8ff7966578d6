/*
 * Fills the two fields from stored record 1. On login it writes the trimmed officer number and the
 * untrimmed password back to that record, opens MainActivity_v2 and closes itself. The sign-up
 * button only opens SignupActivity and leaves this screen on the back stack.
 */
package co.rentetix.e_portal_mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The launcher: keeps the entered officer number and password in record 1 and opens the main screen.
 */
public class LoginActivity extends Activity {

    EditText officer_number, password;
    DB_Helper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        officer_number = findViewById(R.id.officer_number);
        password = findViewById(R.id.password);

        dbHelper = new DB_Helper(this);
        // try-with-resources closes the cursor. moveToFirst is false only when record 1 has been
        // deleted, and the fields then stay empty.
        try (Cursor res = dbHelper.getRecord(1)) {
            if (res.moveToFirst()) {
                officer_number.setText(res.getString(1));
                password.setText(res.getString(2));
            }
        }

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = officer_number.getText().toString().trim();
                if (user.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your officer number", Toast.LENGTH_LONG).show();
                    return;
                }
                // Passing null for type clears any stored type on every login.
                dbHelper.update(1, user, password.getText().toString(), null);
                startActivity(new Intent(LoginActivity.this, MainActivity_v2.class));
                finish();
            }
        });

        findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });
    }
}
