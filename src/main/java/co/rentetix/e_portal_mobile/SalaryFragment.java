/*
 * Shows one pay period's payslip for the stored user by fetching two JSON arrays from the payroll
 * server and filling the inflated layout. onCreateView starts API_Salary with the period id from
 * the host activity and two path segments, then binds the views that the task's onPostExecute
 * writes into. The task reads the user name from the local DB, downloads the salary rows and then
 * the deduction rows, keeps only rows whose pay_pd_id equals the period id, and collects header
 * strings and Item lists. Amounts are formatted as US currency text.
 */
package co.rentetix.e_portal_mobile;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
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

public class SalaryFragment extends Fragment {

    View view;
    public static final String URL = "https://payroll.example/";

    /**
     * Static, so a value read from the DB stays shared across fragment instances and is still
     * returned when a later lookup finds no row.
     */
    public static String user, type;


    public TextView head, office_no, employee_name, social_security, salary, month_ending, month_end_salary, month_end_gross_earnings, year_to_date_gross_earnings, year_to_date_mortgage_deduction,year_to_date_student_loan, deduct_total;
    public ListView deduc_list, allowances_list, ytd_list, net_pay;

    public ProgressBar pbbar_salary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInst) {

        // The host must be MainActivity_v2; its result is passed on as the period id that rows are
        // matched against.
        String month_weblink = ((MainActivity_v2)getActivity()).fragment_data();

        view = inflater.inflate(R.layout.activity_salary_dialog, container, false);

        String url_path_1 = "/Home/salary/"; String url_path_2 = "/Home/deductions/";

        // Starting the task before the views below are bound works because onPostExecute is posted
        // to the main thread and cannot run until this method returns.
        new API_Salary(getActivity()).execute(month_weblink,url_path_1,url_path_2);

        head = view.findViewById(R.id.head);

        office_no = view.findViewById(R.id.office_no);

        employee_name = view.findViewById(R.id.employee_name);

        social_security = view.findViewById(R.id.social_security);

        salary = view.findViewById(R.id.salary);
        month_ending = view.findViewById(R.id.month_ending);

        month_end_salary = view.findViewById(R.id.month_end_salary);
        month_end_gross_earnings = view.findViewById(R.id.month_end_gross_earnings);
        year_to_date_gross_earnings = view.findViewById(R.id.year_to_date_gross_earnings);
        year_to_date_mortgage_deduction = view.findViewById(R.id.year_to_date_mortgage_deduction);
        year_to_date_student_loan = view.findViewById(R.id.year_to_date_student_loan);
        deduct_total = view.findViewById(R.id.deduct_total);


        deduc_list = view.findViewById(R.id.deductions_list);

        allowances_list = view.findViewById(R.id.allowance_list);
        ytd_list = view.findViewById(R.id.ytd_list);
        net_pay = view.findViewById(R.id.net_pay);

        pbbar_salary = view.findViewById(R.id.pbbar_salary);

        return view;
    }

    /**
     * Reads column 1 of record 1; if the cursor is empty, the previous static value (initially
     * null) is returned unchanged.
     */
    public String userNameFromDB()
    {

        DB_Helper helper = new DB_Helper(getActivity());
        Cursor c = helper.getRecord(1);
        if(c.moveToFirst()){
            user = c.getString(1);
        }
        c.close();
        helper.close();

        return user;
    }

    /**
     * Same lookup as userNameFromDB but takes column 3, stored in the static type field.
     */
    public String typeFromDB()
    {
        DB_Helper helper = new DB_Helper(getActivity());
        Cursor c = helper.getRecord(1);
        if(c.moveToFirst()){
            type = c.getString(3);
        }
        c.close();
        helper.close();

        return type;
    }

    /**
     * Runs both downloads on a worker thread, buffering every result in its own fields so that
     * onPostExecute can apply them on the UI thread.
     */
    class API_Salary extends AsyncTask<String, String,String> {

        String result;
        StringBuilder builder;
        JSONArray topLevel;

        /**
         * Sum of the deduction amounts, built in onPostExecute by parsing back the formatted
         * strings.
         */
        Double deductTotal = 0.00;

        /**
         * Empty strings are the defaults shown if a request fails or no row matches the period.
         */
        String pay_pd_id = "", empl_id = "", emp_id = "", emp_name = "", soc_sec = "", salary = "", month_end_gross = "", ytd_gross = "", net_pay = "";

        List<Item> allowances = new ArrayList<Item>(), deductions = new ArrayList<Item>(), ytd = new ArrayList<Item>(), netPay = new ArrayList<Item>();

        ListAdapter adapter_a, adapter_d, adapter_ytd, adapter_np;

        Activity mContext;

        API_Salary(Activity mContext){
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected String doInBackground(String... params) {

            // params[0] is the period id; params[1] and params[2] are the salary and deduction
            // path segments, each appended with the user name to the base URL.
            String salary_url = params[1], deduction_url = params[2];
            try {
                URL url = new URL(URL+salary_url+userNameFromDB());

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                builder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Append the text in what you read to `builder`
                    builder.append(line);
                }
                reader.close();

                // Each array element is one pay element row for the user, and each row repeats the
                // header fields.
                topLevel = new JSONArray(builder.toString());

                for (int i = 0; i < topLevel.length(); i++) {

                    JSONObject object = topLevel.getJSONObject(i);

                    // Header fields are overwritten on every matching row, so the last match wins;
                    // each match also adds one year-to-date Item, its label prefixed with "*".
                    if(params[0].equals(object.getString("pay_pd_id"))){

                        pay_pd_id = object.getString("pay_pd_id").trim();
                        empl_id = object.getString("empl_id").trim();
                        emp_id = object.getString("emp_id").trim();
                        emp_name = object.getString("emp_name").trim();
                        soc_sec = object.getString("soc_sec").trim();
                        net_pay = object.getString("pay_element_id").trim();


                        ytd_gross = include_thousand_separator(object.getDouble("ytd_gross"));

                        month_end_gross = include_thousand_separator(object.getDouble("cur_gross"));

                        ytd.add(new Item("*"+object.getString("pay_element_id"),include_thousand_separator(object.getDouble("ytd_amount"))));

                        // Only the row whose pay_element_id is "ADVICE" supplies net pay, so if
                        // there is no such row the salary stays empty and the net pay list stays
                        // empty.
                        if(net_pay.equals("ADVICE")){
                            netPay.add(new Item(" Net pay",include_thousand_separator(object.getDouble("cur_amount"))));
                            salary = include_thousand_separator(object.getDouble("cur_amount"));
                        }
                    }
                }

                urlConnection.disconnect();
            }catch (IOException | JSONException e) { e.printStackTrace();}

            try {
                URL url = new URL(URL+deduction_url+userNameFromDB());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                builder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

                topLevel = new JSONArray(builder.toString());

                for (int i = 0; i < topLevel.length(); i++) {

                    JSONObject object = topLevel.getJSONObject(i);

                    // code "1" rows become allowances and code "2" rows become deductions; rows
                    // for other periods or codes are skipped.
                    if(params[0].equals(object.getString("pay_pd_id")) && object.getString("code").equals("1")){
                        allowances.add(new Item(object.get("name").toString(),include_thousand_separator(object.getDouble("cur_amount"))));
                    }

                    if(params[0].equals(object.getString("pay_pd_id")) && object.getString("code").equals("2")){
                        deductions.add(new Item(object.get("name").toString(),include_thousand_separator(object.getDouble("cur_amount"))));
                    }
                }

                urlConnection.disconnect();

            }catch (IOException | JSONException e) { e.printStackTrace();}

            return result;

        }

        @Override
        protected void onPostExecute(String s) {

            // Hides the spinner whether or not the requests succeeded.
            pbbar_salary.setVisibility(View.GONE);

            head.setText(empl_id);

            office_no.setText(emp_id);

            employee_name.setText(emp_name);

            social_security.setText(soc_sec);

            // The qualified name is needed because the task's own String field salary hides the
            // fragment's TextView.
            SalaryFragment.this.salary.setText(salary);

            month_end_salary.setText(month_end_gross);

            month_ending.setText(pay_pd_id);

            month_end_gross_earnings.setText(month_end_gross);

            year_to_date_gross_earnings.setText(ytd_gross);

            adapter_a = new ListAdapter(mContext, R.layout.itemlistrow, allowances);
            // Allowance and deduction lists get an adapter only when non-empty, while the
            // year-to-date and net pay lists always get one.
            if(adapter_a.getCount() != 0){
                allowances_list.setAdapter(adapter_a);
            }

            adapter_d = new ListAdapter(mContext, R.layout.itemlistrow, deductions);
            if(adapter_d.getCount() != 0){
                deduc_list.setAdapter(adapter_d);
            }

            adapter_ytd = new ListAdapter(mContext, R.layout.itemlistrow, ytd);
            ytd_list.setAdapter(adapter_ytd);

            adapter_np = new ListAdapter(mContext, R.layout.itemlistrow, netPay);
            SalaryFragment.this.net_pay.setAdapter(adapter_np);

            // Reverses the currency formatting, e.g. "$1,234.50" becomes "1234.50" and adds 1234.5
            // to the total.
            for(int i=0;i<deductions.size();i++){
                // strip the currency symbol and grouping separators before parsing
                String amount = deductions.get(i).getAmount().replace("$","").replace(",","");
                deductTotal += Double.parseDouble(amount);
            }

            deduct_total.setText(include_thousand_separator(deductTotal));

        }

    }

    /**
     * Formats with US currency rules, e.g. 1234.5 becomes "$1,234.50"; the deduction total loop
     * relies on this "$" and "," shape.
     */
    private String include_thousand_separator(Double value){
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        return formatter.format(value);
    }
}
