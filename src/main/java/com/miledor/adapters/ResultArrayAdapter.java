/*
 * Binds a list of ResultDAO records to list rows that show each record's pay month, with two
 * tappable icons per row. Tapping iv_view posts the record's id to the payslip download endpoint
 * and passes the returned pdf_path, with the record's month and year, to a new DownloadTask.
 * Tapping iv_download opens DownloadPdfActivity with the id as an intent extra, and that activity
 * makes its own request. getCount, getItem and getView all read the list given to the constructor
 * instead of ArrayAdapter's own storage.
 */
package com.miledor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miledor.epayslips.AppConstant;
import com.miledor.epayslips.DownloadPdfActivity;
import com.miledor.epayslips.MyApplication;
import com.miledor.epayslips.R;
import com.miledor.models.ResultDAO;
import com.miledor.utils.DownloadTask;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ResultArrayAdapter extends ArrayAdapter<ResultDAO> {
    
    /**
     * The constructor replaces this empty list with the caller's list itself, so later changes the
     * caller makes to that list are what the adapter reports.
     */
    private ArrayList<ResultDAO> cardList = new ArrayList<>();

    private static final String TAG = "OfflineArrayAdapter";

    /**
     * Set once in the constructor. With the 24-hour setting on, hours print as 0 to 23; otherwise
     * they print as 1 to 12 followed by an AM/PM marker.
     */
    @SuppressLint("SimpleDateFormat")
    private
    SimpleDateFormat simpleDateFormat;
    /**
     * Used to start DownloadPdfActivity, build the progress HUD, show toasts and create
     * DownloadTask.
     */
    private Context _ctx;

    public ResultArrayAdapter(Context context, int resource, ArrayList<ResultDAO> cards) {
        // The list is not passed to ArrayAdapter, so its internal storage stays empty; the
        // getCount and getItem overrides below supply the data instead.
        super(context, resource);

        this._ctx  = context;
        if (DateFormat.is24HourFormat(context)) {
            simpleDateFormat=new SimpleDateFormat("EEE, d MMM 'at' HH:mm:ss" , Locale.getDefault());
        }else{
            simpleDateFormat=new SimpleDateFormat("EEE, d MMM 'at' hh:mm:ss a" , Locale.getDefault());
        }
        cardList = cards;
    }

    @Override
    public int getCount() {
        // The ListView asks for rows 0 to size-1, so this count must match cardList.
        return this.cardList.size();
    }

    @Override
    public ResultDAO getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size-1.
        return this.cardList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        CardViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; the holder is stored as the
        // view's tag so recycled rows skip the findViewById lookups.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_reult, parent, false);
            viewHolder = new CardViewHolder();
            viewHolder.tv_title = (TextView) v.findViewById(R.id.tv_title);
            viewHolder.iv_view = (ImageView) v.findViewById(R.id.iv_view);
            viewHolder.iv_download = (ImageView) v.findViewById(R.id.iv_download);
            v.setTag(viewHolder);
        } else {
            viewHolder = (CardViewHolder) v.getTag();
        }
        // Final so the click listeners below can capture it. The listeners are replaced on every
        // bind, so a recycled row always acts on its current record.
        final ResultDAO data = cardList.get(position);
        viewHolder.tv_title.setText(data.getEmployee_pay_month());

        viewHolder.iv_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month and year travel with the request so the success handler can pass them on
                // to DownloadTask.
                callCheckEvent(data.getEpayslip_id(),data.getEmployee_pay_month(),data.getEmployee_pay_year());
            }
        });
        viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is sent; DownloadPdfActivity fetches the PDF path itself.
                Intent intent = new Intent(_ctx, DownloadPdfActivity.class);
                intent.putExtra("epayslip_id", data.getEpayslip_id());
                _ctx.startActivity(intent);
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return v;
    }
    /**
     * Builds the same POST fields as DownloadPdfActivity.callCheckEvent: the action name, the
     * credentials from MyApplication and the payslip id.
     */
    private void callCheckEvent(String epayslip_id, String employee_pay_month, String employee_pay_year) {
        RequestParams params = new RequestParams();
        params.put("act", "epayslipdownload");
        params.put("api_key", MyApplication.API_KEY);
        params.put("api_pass", MyApplication.API_PASS);
        params.put("epayslip_id", epayslip_id);
        CheckEventStartedTask(params,employee_pay_month,employee_pay_year);
    }
    @SuppressLint("LongLogTag")
    public void CheckEventStartedTask(RequestParams params, final String month, final String year) {
        // Shows a cancellable spinner before the request; both the success and the failure
        // callbacks dismiss it.
        final KProgressHUD progressHUD =KProgressHUD.create(this._ctx)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        // Arguments are the library's SSL-check flag followed by the HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Log.e(" URl CheckEventStartedTask ", " : " + AppConstant.EPAYSLIP_DOWNLOAD_URL);
        // The timeout is in milliseconds, so 30000 is 30 seconds.
        client.setTimeout(30000);
        client.post(AppConstant.EPAYSLIP_DOWNLOAD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed before parsing so the spinner closes whether or not parsing succeeds.
                progressHUD.dismiss();
                Log.e("responseBody", responseBody.toString() + "successstatus code" + statusCode);


                try {
                    // A body that is not JSON throws here and is caught below, where the error
                    // string is shown.
                    String str = new String(responseBody, "UTF-8");
                    Log.e("CheckEventStartedTask", str);
                    JSONObject rootObject = new JSONObject(str);
                    Log.e("Response from Server", rootObject.toString());

                    // optString does not throw when pdf_path is missing, so a JSON reply without
                    // that key still reaches DownloadTask.
                    String pdf_path = rootObject.optString("pdf_path");
                    // The instance is not kept; month and year are the values captured from the
                    // tapped row.
                    new DownloadTask(_ctx,pdf_path,month,year);


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(_ctx, _ctx.getString(R.string.error), Toast.LENGTH_LONG).show();
                }



            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Transport errors and non-success status codes both end here with the same
                // generic error toast.
                progressHUD.dismiss();
                Log.e("responseBody", responseBody+"failstatus code" + statusCode);
                Toast.makeText(_ctx, _ctx.getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Holds the references of the views and widgets on the layout
     */
    static class CardViewHolder {
        TextView tv_title;
        ImageView iv_view;
        ImageView iv_download;
    }
}
