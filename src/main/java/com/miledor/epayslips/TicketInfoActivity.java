/*
 * Looks up an employee from the codes passed in the launch intent, shows their details, and lists
 * their pay slips one year at a time. onCreate reads a telephone number, an organization code and
 * six PIN extras and posts them to the epidinfo endpoint. A successful reply fills the name,
 * organization, dates and photo views, and stores the employee identifiers in fields. It also
 * fills the year spinner from the start year up to the current year and preselects the current
 * year. Each spinner selection posts that year, with the stored identifiers, to the checkepayslip
 * endpoint, and the returned records replace the result list.
 */
package com.miledor.epayslips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miledor.adapters.ResultArrayAdapter;
import com.miledor.customtoast.StyleableToast;
import com.miledor.models.CityDAO;
import com.miledor.models.ResultDAO;
import com.miledor.utils.CustomSharedPreference;
import com.miledor.utils.NonScrollListView;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketInfoActivity extends AppCompatActivity {

    ImageView iv_image;


    private RelativeLayout rl_verification;
    private RelativeLayout rl_history;
    private ListView lv_history;

    Button btn_verification, btn_history;



    private NonScrollListView lv_result;

    private Button btn_download;

    /**
     * Holds one entry per selectable year, in spinner order, so a spinner position indexes this
     * list directly; each entry keeps the year as its title and a fixed id of "1".
     */
    private ArrayList<CityDAO> cityDAOArrayList = new ArrayList<>();
    private Spinner sp_city;

    /**
     * employee_epid and employee_org_id are set by a successful lookup reply and then sent with
     * every pay-slip request; city_id and city_title hold the most recently selected year entry.
     */
    private String scan_code, employee_epid, employee_org_id, pdf, city_id, city_title;

    private Toolbar toolbar;
    RelativeLayout rl_scanotherticket;

    TextView tv_name, tv_event_title, tv_event_venue, tv_event_date, tv_event_date_head, tv_event_time, tv_gate, tv_section;

    TextView tv_row, tv_seat;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy.
     */
    private static Activity _act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticketinfo_new);
        _act = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Both branches use the same pattern, so dates always show as day, abbreviated month name
        // and four-digit year in the device locale, whatever the clock setting.
        if (DateFormat.is24HourFormat(this)) {
            simpleDateFormat = new SimpleDateFormat("d MMM yyyy",
                    Locale.getDefault());
        } else {
            simpleDateFormat = new SimpleDateFormat("d MMM yyyy",
                    Locale.getDefault());
        }
        lv_result = (NonScrollListView) findViewById(R.id.lv_result);

        rl_scanotherticket = (RelativeLayout) findViewById(R.id.rl_scanotherticket);
        rl_scanotherticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketInfoActivity.this, MainActivity.class);
                // Starting MainActivity with these flags clears the whole task, so the back button
                // cannot return to this screen or anything that was beneath it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        tv_name = (TextView) findViewById(R.id.tv_name);

        tv_event_title = (TextView) findViewById(R.id.tv_event_title);

        tv_event_venue = (TextView) findViewById(R.id.tv_event_venue);

        tv_event_date = (TextView) findViewById(R.id.tv_event_date);

        tv_event_date_head = (TextView) findViewById(R.id.tv_event_date_head);

        tv_gate = (TextView) findViewById(R.id.tv_gate);
        tv_section = (TextView) findViewById(R.id.tv_section);

        tv_row = (TextView) findViewById(R.id.tv_row);
        tv_seat = (TextView) findViewById(R.id.tv_seat);

        iv_image = (ImageView) findViewById(R.id.iv_image);

        btn_verification = (Button) findViewById(R.id.btn_verification);

        btn_history = (Button) findViewById(R.id.btn_history);

        btn_download = (Button) findViewById(R.id.btn_download);

        rl_verification = (RelativeLayout) findViewById(R.id.rl_verification);

        rl_history = (RelativeLayout) findViewById(R.id.rl_history);

        lv_history = (ListView) findViewById(R.id.lv_history);

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketInfoActivity.this, DownloadPdfActivity.class);
                intent.putExtra("pdf", pdf);
                startActivity(intent);
            }
        });

        // Without extras no lookup is made, and the screen stays empty with an unfilled spinner.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String telephone = extras.getString("TELEPHONE");
            String code = extras.getString("CODE");
            String pin1 = extras.getString("PIN1");
            String pin2 = extras.getString("PIN2");
            String pin3 = extras.getString("PIN3");
            String pin4 = extras.getString("PIN4");
            String pin5 = extras.getString("PIN5");
            String pin6 = extras.getString("PIN6");

            // The response is handled later, after onCreate has returned, so sp_city and its
            // listener below are already set up when the reply fills the spinner.
            callCheckEvent(telephone, code, pin1, pin2, pin3, pin4, pin5, pin6);
        }

        sp_city = (Spinner) findViewById(R.id.sp_city);

        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Guards against a selection event that arrives while the year list is still
                // empty; once the list is filled, the position maps straight to the matching year
                // entry.
                if (cityDAOArrayList.size() > 0) {
                    city_id = cityDAOArrayList.get(position).getCity_id();
                    city_title = cityDAOArrayList.get(position).getCity_title();
                    callePaySlipListTask(city_title);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not outlive this instance.
        _act = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow simply closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The six PINs and the code are passed through unchanged; the "act" value names the operation,
     * alongside the API key and password from MyApplication.
     */
    private void callCheckEvent(String telephone, String code, String pin1, String pin2, String pin3,
                                String pin4, String pin5, String pin6) {
        RequestParams params = new RequestParams();
        params.put("act", "epidinfo");
        params.put("api_key", MyApplication.API_KEY);
        params.put("api_pass", MyApplication.API_PASS);
        params.put("org_code", code);
        params.put("epid_phone", telephone);
        params.put("pin1", pin1);
        params.put("pin2", pin2);
        params.put("pin3", pin3);
        params.put("pin4", pin4);
        params.put("pin5", pin5);
        params.put("pin6", pin6);

        CheckEventStartedTask(params);

    }


    /*****************************************************************************
     * <p/>
     * Calls the epidinfo API and shows the employee details.
     *
     * @param param request parameters
     */
    @SuppressLint("LongLogTag")
    public void CheckEventStartedTask(RequestParams param) {

        // The spinner overlay can be cancelled by the user, but both response callbacks still
        // dismiss it when the request ends.
        final KProgressHUD progressHUD = KProgressHUD.create(TicketInfoActivity.this).
                setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(.50f)
                .show();

        String URL = "https://epayslip.example/epayslip/epidinfo";
        // The client skips the no-response workaround and uses the standard HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Log.e(" URl CheckEventStartedTask ", " : " + URL);

        // Requests give up after 30 seconds, and onFailure then shows the generic error.
        client.setTimeout(30000);
        client.post(URL, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                progressHUD.dismiss();
                Log.e("responseBody", responseBody.toString() + "successstatus code" + statusCode);
                try {

                    String str = new String(responseBody, "UTF-8");
                    Log.e("CheckEventStartedTask", str);
                    JSONObject jsonObject = new JSONObject(str);
                    Log.e("Response from Server", jsonObject.toString());
                    if (jsonObject != null) {
                        // optBoolean yields false when "Status" is missing or not a boolean-like
                        // value, so such a reply is handled as a rejected lookup: the message is
                        // shown and the screen closes.
                        boolean status = jsonObject.optBoolean("Status");
                        if (status) {

                            // Any missing key makes getString throw, and the outer catch then ends
                            // processing. Fields and views already set stay as they are, and the
                            // year spinner is not filled.
                            String id = jsonObject.getString("employee_id");
                            employee_epid = jsonObject.getString("employee_epid");
                            String employee_name = jsonObject.getString("employee_name");
                            employee_org_id = jsonObject.getString("employee_org_id");
                            String employee_org_code = jsonObject.getString("employee_org_code");
                            String employee_org_name = jsonObject.getString("employee_org_name");
                            String employee_start_date = jsonObject.getString("employee_start_date");
                            String dob = jsonObject.getString("employee_dob");
                            String epid_image = jsonObject.getString("epid_image");


                            tv_name.setText(employee_epid + " - " + employee_name);

                            tv_event_venue.setText("Organization ID: - " + employee_org_code + "\n" + employee_org_name);

                            // A date that fails to parse leaves the date header unchanged, but
                            // processing continues with the photo and the year list.
                            java.text.DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date date = formatter.parse(employee_start_date);
                                Date date2 = formatter.parse(dob);
                                tv_event_date_head.setText("Start Date: " + simpleDateFormat.format(date) + " | DOB: " + simpleDateFormat.format(date2));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The photo is only requested when the reply carries a non-empty image
                            // address; otherwise the layout's default image stays.
                            if (epid_image != null && !epid_image.equalsIgnoreCase("") && !epid_image.isEmpty()) {
                                Glide.with(TicketInfoActivity.this)
                                        .load(epid_image)
                                        .into(iv_image);
                            }


                            // one spinner entry per year from the start year up to the current year
                            if (employee_start_date != null && employee_start_date.contains("-")) {
                                // The year is taken from the first dash-separated part of the
                                // start date. A non-numeric part makes parseInt throw, which the
                                // outer catch swallows, so the spinner stays empty.
                                String[] strings = employee_start_date.split("-");
                                if (strings.length > 0) {

                                    int startYear = Integer.parseInt(strings[0]);

                                    Calendar calendar = Calendar.getInstance();
                                    int year = calendar.get(Calendar.YEAR);

                                    // For example, a start year two years before the current year
                                    // gives three entries, in ascending order; a start year after
                                    // the current year gives none, and setupCityList then does
                                    // nothing.
                                    for (int i = startYear; i <= year; i++) {
                                        CityDAO cityDAO = new CityDAO();
                                        cityDAO.setCity_id("1");
                                        cityDAO.setCity_title(String.valueOf(i));
                                        cityDAOArrayList.add(cityDAO);
                                    }

                                    // Filling the spinner and preselecting the current year makes
                                    // the spinner report a selection, which sends the first
                                    // pay-slip request through the listener set up in onCreate.
                                    setupCityList(cityDAOArrayList);
                                }
                            }

                        } else {
                            String msg = jsonObject.optString("msg");
                            StyleableToast st = new StyleableToast(TicketInfoActivity.this, msg, Toast.LENGTH_LONG);
                            st.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            st.setTextColor(Color.WHITE);
                            st.setIcon(R.mipmap.ic_launcher);
                            st.setMaxAlpha();
                            st.show();

                            // A failed lookup closes the screen after showing the server's
                            // message, so the user goes back to the previous screen.
                            finish();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the screen stays open with whatever it already shows, and only a
                // generic error toast is shown.
                progressHUD.dismiss();
                Log.e("responseBody", responseBody + "failstatus code" + statusCode);
                Toast.makeText(TicketInfoActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Relies on employee_epid and employee_org_id from the lookup; this only runs from the
     * spinner, which is filled only after a successful lookup, so they are set by then.
     */
    private void callePaySlipListTask(String year) {

        RequestParams params = new RequestParams();
        params.put("act", "checkepayslip");
        params.put("api_key", MyApplication.API_KEY);
        params.put("api_pass", MyApplication.API_PASS);
        params.put("employee_epid", employee_epid);

        params.put("employee_org_id", employee_org_id);
        // The year is sent as the spinner's title text, such as the four-digit year string.
        params.put("employee_year", year);

        ePaySlipListTask(params);
    }

    /*****************************************************************************
     * <p/>
     * Calls the checkepayslip API and lists the pay slips of the selected year.
     *
     * @param param request parameters
     */
    @SuppressLint("LongLogTag")
    public void ePaySlipListTask(RequestParams param) {

        final KProgressHUD progressHUD = KProgressHUD.create(TicketInfoActivity.this).
                setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(.50f)
                .show();

        String URL = "https://epayslip.example/epayslip/checkepayslip";
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Log.e(" URl CheckEventStartedTask ", " : " + URL);

        client.setTimeout(30000);
        client.post(URL, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                progressHUD.dismiss();
                Log.e("responseBody", responseBody.toString() + "successstatus code" + statusCode);
                try {

                    String str = new String(responseBody, "UTF-8");
                    Log.e("CheckEventStartedTask", str);
                    JSONObject jsonObject = new JSONObject(str);
                    Log.e("Response from Server", jsonObject.toString());
                    ArrayList<ResultDAO> payslipList = new ArrayList<>();
                    if (jsonObject != null) {

                        // Unlike the lookup, Status is read as text and compared to "True"
                        // ignoring case. optString turns a JSON boolean true into "true", so both
                        // a boolean and a string reply are accepted.
                        String status = jsonObject.optString("Status");
                        if (status != null && status.equalsIgnoreCase("True")) {
                            // If "Records" is missing, optJSONArray returns null and the length
                            // call throws. The catch then skips the adapter update, so the
                            // previous year's list stays visible.
                            JSONArray records = jsonObject.optJSONArray("Records");
                            if (records.length() > 0) {
                                for (int i = 0; i < records.length(); i++) {

                                    JSONObject record = records.getJSONObject(i);
                                    // A record without one of these keys aborts the whole
                                    // response, and the catch leaves the previous list in place
                                    // rather than showing a partial one.
                                    String epayslip_id = record.getString("epayslip_id");
                                    String employee_pay_month = record.getString("employee_pay_month");
                                    String employee_pay_year = record.getString("employee_pay_year");

                                    ResultDAO resultDAO = new ResultDAO();

                                    resultDAO.setEpayslip_id(epayslip_id);
                                    resultDAO.setEmployee_pay_month(employee_pay_month);
                                    resultDAO.setEmployee_pay_year(employee_pay_year);

                                    payslipList.add(resultDAO);
                                }
                            }
                        } else {
                            // When the server reports no success, its message is shown and the
                            // list below is replaced with an empty one.
                            String msg = jsonObject.optString("msg");
                            StyleableToast st = new StyleableToast(TicketInfoActivity.this, msg, Toast.LENGTH_LONG);
                            st.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            st.setTextColor(Color.WHITE);
                            st.setIcon(R.mipmap.ic_launcher);
                            st.setMaxAlpha();
                            st.show();
                        }

                        // A new adapter replaces the one for the previously selected year, with no
                        // rows when the chosen year has no payslips.
                        ResultArrayAdapter resultArrayAdapter = new ResultArrayAdapter(TicketInfoActivity.this, R.layout.row_reult, payslipList);
                        lv_result.setAdapter(resultArrayAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressHUD.dismiss();
                Log.e("responseBody", responseBody + "failstatus code" + statusCode);
                Toast.makeText(TicketInfoActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setupCityList(ArrayList<CityDAO> cityDAOArrayList) {
        if (cityDAOArrayList != null && cityDAOArrayList.size() > 0) {

            // Titles are copied in list order, so each spinner position lines up with the same
            // index in cityDAOArrayList, which the selection listener relies on.
            String[] ourArray = new String[cityDAOArrayList.size()];
            for (int i = 0; i < cityDAOArrayList.size(); i++) {
                ourArray[i] = cityDAOArrayList.get(i).getCity_title();
            }

            //Creating the ArrayAdapter instance having the year list
            ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ourArray);
            // The closed spinner shows the compact item layout, and its open list uses the
            // platform's dropdown row layout.
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            //Setting the ArrayAdapter data on the Spinner
            sp_city.setAdapter(aa);

            Calendar calendar = Calendar.getInstance();
            // The current year is read again here and compared as text against the entry titles.
            int year = calendar.get(Calendar.YEAR);

            CustomSharedPreference.getPreference(this);

            String currentYear = String.valueOf(year);

            // preselect the current year if it is in the list
            for (int i = 0; i < cityDAOArrayList.size(); i++) {
                String cityTitle = cityDAOArrayList.get(i).getCity_title();
                if (cityTitle != null && cityTitle.equalsIgnoreCase(currentYear)) {
                    sp_city.setSelection(i);
                    break;
                }
            }
        }
    }
}
