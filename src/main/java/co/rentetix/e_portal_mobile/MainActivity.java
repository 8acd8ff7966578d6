/*
 * Runs the app's main screen. It shows a navigation drawer, shortcut buttons that open
 * ListActivity, contact actions, and a pay-period dropdown that opens a salary slip dialog. On
 * creation it reads the stored user from the local database and starts a background task that
 * loads pay period ids from the payroll API into the dropdown; it also deletes database records by
 * id from 2 upward. Picking a period builds the slip dialog, binds its views to activity fields,
 * and starts a second task that downloads salary and deduction rows, keeps those for that period
 * and fills the views once done. The slip can be saved as a PNG under external storage or attached
 * to an email through a FileProvider. The static user and pay fields and the dbHelper field are
 * shared state that several methods reassign.
 */
package co.rentetix.e_portal_mobile;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own drawer listener in onCreate, so drawer taps arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned only as a side effect of userNameFromDB, forget_me and logout; it is null until one
     * of them runs, and the cleanup loop at the end of onCreate relies on that having happened.
     */
    DB_Helper dbHelper;
    /**
     * Base address for every API request; the tasks append an endpoint path and the stored user
     * name.
     */
    public static final String URL = "https://api.payroll.example";

    /**
     * Static backing list of the dropdown adapter; being static it outlives a single activity
     * instance, which is why onCreate clears it before the task refills it.
     */
    public static List<String> pay = new ArrayList<>();
    /**
     * Holds the last pay period id the pay-dates task parsed; each array element overwrites it.
     */
    public static String pay_dates = "";

    /**
     * Cached user name from database record 1; userNameFromDB returns the previous value when that
     * record is absent, which is null on first use.
     */
    public static String user;

    Button active_allowances_deductions, leave_summary, leave_details, vacation_leave_as_at, vacation_leave_forecast, submit_leave, list_of_eadrs;

    ImageView image_from_api, dropdown_img;
    Spinner dropdown;
    /**
     * Counts spinner selection callbacks so the first one, which the spinner fires by itself once
     * laid out, does not open a salary dialog.
     */
    private int m_intSpinnerInitiCount = 0;
    /**
     * The salary dialog shown last; each salary_dialog call replaces it.
     */
    public AlertDialog alertDialog;

    /**
     * Request code sent with the storage permission request so the result callback can be matched
     * to it.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Bound to views of the most recent salary dialog in salary_dialog and written by
     * API_Salary.onPostExecute; opening a new dialog rebinds them.
     */
    TextView head, office_no, employee_name, social_security, salary, month_ending, month_end_salary, month_end_gross_earnings, year_to_date_gross_earnings, year_to_date_mortgage_deduction, year_to_date_student_loan;
    ListView ytd_list, allowances_list, deduc_list, net_pay;
    ProgressBar pbbar_salary;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The buttons are looked up here, after setContentView, because findViewById needs the
        // inflated layout.
        button_clickable();

        // Emptied before the task starts so periods from an earlier instance are not listed twice;
        // the adapter created below wraps this same list.
        pay.clear();
        // Runs on the thread pool rather than the default serial executor, so it is not queued
        // behind other AsyncTasks such as API_Salary.
        new MainActivity.API_Pay_Dates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        image_from_api = findViewById(R.id.api_image);

        // Loading image from below url into imageView
        Glide.with(this)
                .load("http://portal.payroll.example/Content/eportal_graphic.jpg")
                .into(image_from_api);

        // Tapping the banner image opens the public site in a Custom Tab styled with the app's
        // toolbar color and slide animations.
        image_from_api.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#2574A9"));
                    builder.setStartAnimations(getApplicationContext(), R.anim.slide_in_right, R.anim.slide_out_left);
                    builder.setShowTitle(true);

                    CustomTabsIntent customTabsIntent = builder.build();
                    // Needed because the tab is launched from the application context, which is
                    // not an activity and has no task of its own.
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    customTabsIntent.launchUrl(getApplicationContext(), Uri.parse("http://www.payroll.example/"));
                }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Sets the toolbar's drawer icon to match whether the drawer is currently open.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        final TextView officer_num = findViewById(R.id.officer_num);
        // Also creates dbHelper as a side effect; the cleanup loop at the end of onCreate depends
        // on this call running first.
        officer_num.setText(userNameFromDB());

        dropdown = findViewById(R.id.spinner);
        // The adapter wraps the static pay list; the pay-dates task appends through the adapter so
        // the spinner refreshes with each added id.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, pay);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String text = parent.getItemAtPosition(position).toString();
                // The first callback only increments the counter. From the second callback on, the
                // selected text, such as a period id returned by the API, goes to salary_dialog.
                if (m_intSpinnerInitiCount < 1) {
                    m_intSpinnerInitiCount++;
                }
                else if (m_intSpinnerInitiCount >= 1) {
                    salary_dialog(text);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dropdown_img = findViewById(R.id.dropdown_image);
        // The arrow image opens the spinner's dropdown as if the spinner itself were tapped.
        dropdown_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdown.performClick();
            }
        });

        // Issues one delete per row the cursor returns, with ids counting up from 2. With three
        // rows it deletes ids 2, 3 and 4. Record 1, which holds the stored user, is never among
        // the targeted ids. Try-with-resources closes the cursor.
        int db_startIndex = 2;
        try (Cursor cursor = dbHelper.getAllRecords()) {
            while (cursor.moveToNext()) {
                dbHelper.delete(db_startIndex);
                db_startIndex++;
            }
        }

    }

    /**
     * Opens an email chooser addressed to support. The body carries the hard-coded app version
     * plus the device's Android release and SDK level so the message identifies the device. The
     * View argument is unused.
     */
    public void email_click(View v) {

        String subject = "RE: ePortal Mobile App | New Inquiry from: " + userNameFromDB();
        String text = "app version: (1.2.8)\nmobile version: (" + Build.VERSION.RELEASE + ")\nsdk version: (" + Build.VERSION.SDK_INT + ")\n\nPlease indicate what problem(s) you are experiencing with ePortal Mobile App and it's service(s) below:";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@payroll.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose an Email client :"));

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call, so
     * no call permission is involved.
     */
    public void call_click(View v) {

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        String phoneNumber = "5555550100"; //Numeric keypad phone number
        // Uri.encode escapes any characters not allowed in a URI before the tel: scheme is parsed.
        String uri = "tel:" + Uri.encode(phoneNumber.trim());
        callIntent.setData(Uri.parse(uri));
        startActivity(callIntent);

    }

    /**
     * Collects whichever of the two storage permissions are not yet granted and asks for them in
     * one request; if both are granted nothing happens. The request is asynchronous, so the caller
     * continues before the user answers.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private  void checkAndRequestPermissions() {

        final int writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int readExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        final List<String> listPermissionsNeeded = new ArrayList<>();

        if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readExternalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

    }

    /**
     * Formats with US digit grouping. For example, 1234567 becomes 1,234,567 and -2500 becomes
     * -2,500; no decimals appear because the input is an int.
     */
    private String include_thousand_separator(
            int number) {

        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

        return formatter.format(number);
    }

    /**
     * Opens a fresh DB_Helper, stores it in the dbHelper field, and reads column 1 of record 1
     * into the static user. If the record is missing, user keeps whatever it held before. Called
     * on the UI thread and on the tasks' background threads to build request URLs.
     */
    public String userNameFromDB() {

        dbHelper = new DB_Helper(MainActivity.this);
        Cursor res = dbHelper.getRecord(1);

        if (res.moveToFirst()) {
            user = res.getString(1);
        }
        // The cursor is closed whether or not a row was found.
        res.close();

        return user;
    }

    /**
     * Finds the shortcut buttons and wires their listeners. The three that open ListActivity
     * differ only by the layout_info extra value they pass.
     */
    public void button_clickable() {

        active_allowances_deductions = findViewById(R.id.allowances_deduction_btn);
        leave_summary = findViewById(R.id.leave_summary_btn);
        leave_details = findViewById(R.id.leave_details_btn);
        vacation_leave_as_at = findViewById(R.id.vacation_leave_as_at_btn);
        vacation_leave_forecast = findViewById(R.id.vacation_leave_forecast_btn);
        submit_leave = findViewById(R.id.submit_leave_btn);
        list_of_eadrs = findViewById(R.id.list_of_my_eadrs_btn);

        active_allowances_deductions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goto_list = new Intent(MainActivity.this, ListActivity.class);
                goto_list.putExtra("layout_info", "aad");
                startActivity(goto_list);
            }
        });

        leave_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goto_list = new Intent(MainActivity.this, ListActivity.class);
                goto_list.putExtra("layout_info", "ls");
                startActivity(goto_list);
            }
        });

        leave_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        vacation_leave_as_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        vacation_leave_forecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        submit_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        list_of_eadrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goto_list = new Intent(MainActivity.this, ListActivity.class);
                goto_list.putExtra("layout_info", "eadrs");
                startActivity(goto_list);
            }
        });

    }

    /**
     * Shows the about layout in a dialog that back presses and outside taps cannot dismiss. OK
     * still closes it, because AlertDialog buttons dismiss the dialog after their listener runs.
     */
    public void about_dialog() {

        AlertDialog.Builder builder;

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View layout = inflater.inflate(R.layout.activity_about_dialog, null);

        builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        builder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog customDialog = builder.create();
        customDialog.show();
        // The width is set after show() so the dialog window spans the screen width instead of the
        // default dialog width.
        customDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds the salary slip dialog for one pay period, where text is the selected dropdown entry,
     * and starts API_Salary to fill it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void salary_dialog(String text) {

        AlertDialog.Builder builder;

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // The layout is inflated without a parent; the builder attaches it as the dialog's content
        // view.
        final View salary_layout = inflater.inflate(R.layout.activity_salary_dialog, null);

        builder = new AlertDialog.Builder(this);
        builder.setView(salary_layout);

        // Here the caller is the spinner listener, already on the UI thread, so this runs at once.
        // onPostExecute is posted to the main thread and cannot run until this method returns, so
        // the view fields below are bound before the task writes to them.
        runOnUiThread(new Runnable() {
            public void run() {
                new MainActivity.API_Salary().execute(text);
            }
        });

        // These shared fields are rebound to this dialog's views on each call, so a running task
        // fills the dialog opened last.
        head = salary_layout.findViewById(R.id.head);
        office_no = salary_layout.findViewById(R.id.office_no);
        employee_name = salary_layout.findViewById(R.id.employee_name);
        social_security = salary_layout.findViewById(R.id.social_security);
        salary = salary_layout.findViewById(R.id.salary);
        month_ending = salary_layout.findViewById(R.id.month_ending);
        month_end_salary = salary_layout.findViewById(R.id.month_end_salary);
        month_end_gross_earnings = salary_layout.findViewById(R.id.month_end_gross_earnings);
        year_to_date_gross_earnings = salary_layout.findViewById(R.id.year_to_date_gross_earnings);
        year_to_date_mortgage_deduction = salary_layout.findViewById(R.id.year_to_date_mortgage_deduction);
        year_to_date_student_loan = salary_layout.findViewById(R.id.year_to_date_student_loan);
        deduc_list = salary_layout.findViewById(R.id.deductions_list);
        allowances_list = salary_layout.findViewById(R.id.allowance_list);
        ytd_list = salary_layout.findViewById(R.id.ytd_list);
        net_pay = salary_layout.findViewById(R.id.net_pay);
        pbbar_salary = salary_layout.findViewById(R.id.pbbar_salary);

        // Asks for storage access before the DOWNLOAD and EMAIL buttons exist, since both write
        // the slip image to external storage.
        checkAndRequestPermissions();

        builder
                .setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder
                .setNegativeButton("DOWNLOAD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Writes the slip image. The toast text is fixed and shown after
                        // takeScreenshot returns, while takeScreenshot shows its own toast if
                        // writing throws.
                        takeScreenshot(salary_layout);
                        Toast.makeText(salary_layout.getContext(), "File Downloaded: /sdcard/Pictures/GOCD_SALARY.png", Toast.LENGTH_LONG).show();
                    }
                });

        builder
                .setNeutralButton("EMAIL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Recaptures the slip to the same file the DOWNLOAD button uses, then
                        // attaches that file by content URI.
                        takeScreenshot(salary_layout);
                        File imagePath;

                        try {
                            // Builds the same path takeScreenshot writes to, so the attachment is
                            // the image just captured.
                            imagePath = new File(Environment.getExternalStorageDirectory(), "Pictures/");
                            File newFile = new File(imagePath, "GOCD_SALARY.png");

                            String subject = "SALARY SLIP for " + userNameFromDB();

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
                            // FileProvider turns the file into a content URI other apps can open;
                            // it throws if the authority or path is not configured, and the catch
                            // below turns that into a toast.
                            Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "co.rentetix.e_portal_mobile.provider", newFile);
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            intent.putExtra(Intent.EXTRA_TEXT, "[SEE ATTACHED]");

                            intent.setType("message/rfc822");
                            startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                        }
                        catch(Exception e) {
                            Toast.makeText(salary_layout.getContext(), "File not exported, please try again!", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        this.alertDialog = builder.create();
        this.alertDialog.show();
        this.alertDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fetches the user's pay period ids and appends each one to the dropdown as soon as it is
     * parsed.
     */
    private class API_Pay_Dates extends AsyncTask<String, String, String> {

        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Receives the value doInBackground returns, which is the field result that this class
            // leaves unchanged.
            Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();

        }

        /**
         * Runs on the UI thread; adding through the adapter also appends to the static pay list
         * and refreshes the spinner.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void onProgressUpdate(String... values) {
            ((ArrayAdapter<String>) dropdown.getAdapter()).add(values[0]);
        }

        protected String doInBackground(String... args) {

            // A placeholder entry is published before any network call, so it becomes the
            // dropdown's first item.
            publishProgress("Payroll Period ...");

            try {
                // The request path ends with the stored user name, read from the database on this
                // background thread.
                URL pay_dates_url = new URL(URL + "/api/pay_dates/" + userNameFromDB());
                HttpURLConnection httpurlconnection = (HttpURLConnection) pay_dates_url.openConnection();

                // The whole body is read line by line and joined without line breaks, which JSON
                // parsing tolerates.
                InputStream inputstream = new BufferedInputStream(httpurlconnection.getInputStream());
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));

                String inputString;
                StringBuilder stringbuilder = new StringBuilder();
                while ((inputString = bufferedreader.readLine()) != null) {
                    stringbuilder.append(inputString);
                }
                bufferedreader.close();
                // The body must be a JSON array of objects, each with a pay_pd_id string. A
                // missing key throws JSONException and ends the loop, but the ids already
                // published stay in the dropdown.
                JSONArray jsonarray = new JSONArray(stringbuilder.toString());

                for(int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                    pay_dates = jsonObject.getString("pay_pd_id");

                    publishProgress(pay_dates);
                }
                httpurlconnection.disconnect();
            } catch (IOException | JSONException e) {
                // Network and parse errors are only logged; the dropdown keeps whatever was added
                // before the failure.
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Loads one pay period's slip. It queries the salary endpoint, then the deductions endpoint,
     * keeps only rows whose pay_pd_id equals the selected text, and builds the list items that
     * onPostExecute hands to the dialog's lists.
     */
    private class API_Salary extends AsyncTask<String, String, String> {

        /**
         * Replaced by an error message when either request block throws; onPostExecute toasts it.
         */
        String result = "";
        ListAdapter adapter_a, adapter_d, adapter_ytd, adapter_np;
        StringBuilder stringbuilder;
        JSONArray jsonarray;

        /**
         * Header values for the dialog; they stay empty when no salary row matches the period, for
         * example when the placeholder entry is selected.
         */
        String pay_pd_id = "", empl_id = "", emp_id = "", emp_name = "", soc_sec = "", salary_amount = "", month_end_gross_amount = "", ytd_gross_amount = "", net_pay_amount = "";

        /**
         * Rows for the four dialog lists, filled in doInBackground and read in onPostExecute,
         * which runs after it.
         */
        List<Item> allowances = new ArrayList<>(), deductions = new ArrayList<>(), ytd = new ArrayList<>(), np = new ArrayList<>();

        List<String> allowance_amounts = new ArrayList<>(), deduction_amounts = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread once doInBackground has finished, so the views can be written
            // safely here.
            pbbar_salary.setVisibility(View.GONE);

            Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();

            head.setText(empl_id);
            office_no.setText(emp_id);
            employee_name.setText(emp_name);
            social_security.setText(soc_sec);
            salary.setText(salary_amount);
            month_end_salary.setText(salary_amount);
            month_ending.setText(pay_pd_id);
            month_end_gross_earnings.setText(month_end_gross_amount);
            year_to_date_gross_earnings.setText(ytd_gross_amount);

            adapter_a = new ListAdapter(getApplicationContext(), R.layout.itemlistrow, allowances);

            // Allowance and deduction lists get an adapter only when they have rows, so an empty
            // result leaves that list without one.
            if(adapter_a.getCount() != 0) {
                allowances_list.setAdapter(adapter_a);
            }

            adapter_d = new ListAdapter(getApplicationContext(), R.layout.itemlistrow, deductions);

            if(adapter_d.getCount() != 0) {
                deduc_list.setAdapter(adapter_d);
            }

            // The year-to-date and net pay lists always get an adapter, even when empty.
            adapter_ytd = new ListAdapter(getApplicationContext(), R.layout.itemlistrow, ytd);
            ytd_list.setAdapter(adapter_ytd);

            adapter_np = new ListAdapter(getApplicationContext(), R.layout.itemlistrow, np);
            net_pay.setAdapter(adapter_np);
        }
        protected String doInBackground(String ... args) {

            // The selected dropdown text that salary_dialog passed to execute.
            String pay_period = args[0];

            try {
                URL salary_url = new URL(URL + "/api/salary/" + userNameFromDB());
                HttpURLConnection httpurlconnection = (HttpURLConnection) salary_url.openConnection();

                InputStream inputstream = new BufferedInputStream(httpurlconnection.getInputStream());
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));

                String inputString;
                stringbuilder = new StringBuilder();
                while ((inputString = bufferedreader.readLine()) != null) {
                    stringbuilder.append(inputString);
                }
                bufferedreader.close();
                // The salary body must be a JSON array of row objects; the stringbuilder and
                // jsonarray fields are reused by the deductions request below.
                jsonarray = new JSONArray(stringbuilder.toString());

                for(int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                    // Every matching row overwrites the header fields, so the last matching row's
                    // values are shown; each matching row also adds one year-to-date item.
                    if (pay_period.equals(jsonObject.getString("pay_pd_id"))) {

                        pay_pd_id = jsonObject.getString("pay_pd_id").trim();
                        empl_id = jsonObject.getString("empl_id").trim();
                        emp_id = jsonObject.getString("emp_id").trim();
                        emp_name = jsonObject.getString("emp_name").trim();
                        soc_sec = jsonObject.getString("soc_sec").trim();
                        // Holds the row's pay element id, which is used only for the ADVICE test
                        // below.
                        net_pay_amount = jsonObject.getString("pay_element_id").trim();
                        // Amounts are read with getInt and formatted as whole units. For example,
                        // a cur_amount of 1234567 shows as the currency string followed by
                        // 1,234,567.
                        salary_amount = getString(R.string.currency) + include_thousand_separator(jsonObject.getInt("cur_amount"));
                        ytd_gross_amount = getString(R.string.currency) + include_thousand_separator(jsonObject.getInt("ytd_gross"));
                        month_end_gross_amount = getString(R.string.currency) + include_thousand_separator(jsonObject.getInt("cur_gross"));

                        // The year-to-date label is the element id prefixed with an asterisk.
                        ytd.add(new Item("*" + jsonObject.getString("pay_element_id"), getString(R.string.currency) + include_thousand_separator(jsonObject.getInt("ytd_amount"))));

                        // Only a row whose element id is ADVICE adds the net pay entry, using that
                        // row's current amount.
                        if (net_pay_amount.equals("ADVICE")) {
                            np.add(new Item(" Net pay", getString(R.string.currency) + include_thousand_separator(jsonObject.getInt("cur_amount"))));
                        }


                    }

                }
                httpurlconnection.disconnect();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // A failure here does not stop the deductions request below; both blocks set the
                // same message.
                result = "Salary not loaded, please try again!";
            }

            try {
                // The second request uses the same user path under the deductions endpoint.
                URL deductions_url = new URL(URL + "/api/deductions/" + userNameFromDB());
                HttpURLConnection httpurlconnection = (HttpURLConnection) deductions_url.openConnection();

                InputStream inputstream = new BufferedInputStream(httpurlconnection.getInputStream());
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));

                String inputString;
                stringbuilder = new StringBuilder();
                while ((inputString = bufferedreader.readLine()) != null) {
                    stringbuilder.append(inputString);
                }
                bufferedreader.close();
                jsonarray = new JSONArray(stringbuilder.toString());

                for(int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                    // Rows with code 1 go to allowances and rows with code 2 go to deductions;
                    // rows with other codes or another period are skipped.
                    if (pay_period.equals(jsonObject.getString("pay_pd_id")) && jsonObject.getString("code").equals("1")) {
                        // The name is read with get().toString(), so a non-string value such as a
                        // number is shown in its text form.
                        allowances.add(new Item(jsonObject.get("name").toString(), getString(R.string.currency) + include_thousand_separator(jsonObject.getInt("cur_amount"))));
                    }

                    if (pay_period.equals(jsonObject.getString("pay_pd_id")) && jsonObject.getString("code").equals("2")) {
                        deductions.add(new Item(jsonObject.get("name").toString(), getString(R.string.currency) + include_thousand_separator(jsonObject.getInt("cur_amount"))));
                    }

                }
                httpurlconnection.disconnect();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                result = "Salary not loaded, please try again!";
            }

            return result;
        }
    }

    /**
     * Dispatches drawer items; any other id still closes the drawer. Returning true marks the item
     * as selected.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.about) {
            about_dialog();
        }
        else if (id == R.id.forget_me) {
            forget_me();
        }
        else if (id == R.id.log_out) {
            logout();
        }
        else if (id == R.id.share) {
            share();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shares an invitation text through any app that accepts plain text. No chooser is forced, so
     * the system may use a default app.
     */
    public void share() {

        String subject = "Share with a colleague";
        String text = "Access your GoCD Salary statement on the GO! with the new mobile app\n" +
                " ==> https://app.payroll.example/mobile";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(intent);

    }

    /**
     * Rewrites record 1, keeping the user name from userNameFromDB and passing null for the other
     * two values, then closes the activity.
     */
    public void forget_me() {
        dbHelper = new DB_Helper(getApplicationContext());
        dbHelper.update(1, userNameFromDB(), null, null);
        Toast.makeText(getApplicationContext(), "Your password was forgotten from device", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Passes null for all three values of record 1, so the next read of record 1 yields a null
     * name, then closes the activity.
     */
    public void logout() {
        dbHelper = new DB_Helper(getApplicationContext());
        dbHelper.update(1, null, null, null);
        finish();
    }

    /**
     * Renders the dialog's ScrollView into a bitmap sized to its first child's full width and
     * height, and writes it as a PNG to Pictures/GOCD_SALARY.png under external storage,
     * overwriting any earlier file. Any Throwable is logged and its message toasted. Examples are
     * a zero-sized child making createBitmap throw, or a missing directory or permission making
     * FileOutputStream throw.
     */
    public void takeScreenshot(View salary_layout) {
        try {
            ScrollView scrollView = salary_layout.findViewById(R.id.salary_layout);

            // create bitmap screen capture
            Bitmap bitmap = Bitmap.createBitmap(scrollView.getChildAt(0).getWidth(),
                    scrollView.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            scrollView.draw(canvas);
            scrollView.setDrawingCacheEnabled(true);

            File imagePath;
            imagePath = new File(Environment.getExternalStorageDirectory(), "Pictures/");

            File newFile = new File(imagePath, "GOCD_SALARY.png");
            FileOutputStream outputStream = new FileOutputStream(newFile);

            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            scrollView.setDrawingCacheEnabled(false);

            outputStream.flush();
            outputStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

}
