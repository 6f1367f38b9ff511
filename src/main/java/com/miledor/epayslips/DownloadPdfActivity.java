/*
 * Shows one payslip PDF inside a WebView. onCreate reads the epayslip_id extra and posts it to the
 * download endpoint with the API credentials. On success, the reply's pdf_path is appended to an
 * online document viewer's embed address and loaded into the WebView. The spinner shown before the
 * request stays up until the page finishes loading, or until the request or parsing fails. The
 * request goes out before webView_pdf is assigned; this works because the response callback runs
 * only after onCreate has returned.
 */
package com.miledor.epayslips;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class DownloadPdfActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private WebView webView_pdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_pdf);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle extras = getIntent().getExtras();
        // Without extras no request is made, and the WebView stays blank.
        if (extras != null) {
            String epayslip_id = extras.getString("epayslip_id");
            callCheckEvent(epayslip_id);
        }

        // Assigned after the request is sent; the success handler reads it only after onCreate has
        // finished.
        webView_pdf = (WebView) findViewById(R.id.webView);



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen; control then falls through to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the same POST fields that ResultArrayAdapter sends for a row: action, credentials and
     * payslip id.
     */
    private void callCheckEvent(String epayslip_id) {
        RequestParams params = new RequestParams();
        params.put("act", "epayslipdownload");
        params.put("api_key", MyApplication.API_KEY);
        params.put("api_pass", MyApplication.API_PASS);
        params.put("epayslip_id", epayslip_id);
        CheckEventStartedTask(params);
    }

    @SuppressLint("LongLogTag")
    public void CheckEventStartedTask(RequestParams params) {
        final KProgressHUD progressHUD =KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        // Arguments are the library's SSL-check flag followed by the HTTP and HTTPS ports; the
        // timeout below is 30000 ms, that is 30 seconds.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Log.e(" URl CheckEventStartedTask ", " : " + AppConstant.EPAYSLIP_DOWNLOAD_URL);
        client.setTimeout(30000);
        // The HUD is dismissed in onPageFinished, or in onSuccess when parsing throws.
        client.post(AppConstant.EPAYSLIP_DOWNLOAD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("responseBody", responseBody.toString() + "successstatus code" + statusCode);


                try {
                    // A body that is not valid JSON throws here and lands in the catch block,
                    // which dismisses the spinner.
                    String str = new String(responseBody, "UTF-8");
                    Log.e("CheckEventStartedTask", str);
                    JSONObject rootObject = new JSONObject(str);

                    Log.e("Response from Server", rootObject.toString());

                    // optString does not throw when the key is absent, so a reply without pdf_path
                    // still builds a viewer URL.
                    String pdf_path = rootObject.optString("pdf_path");
                    // These settings are applied on each successful reply, right before the page
                    // load they affect.
                    webView_pdf.getSettings().setJavaScriptEnabled(true);
                    webView_pdf.getSettings().setPluginState(WebSettings.PluginState.ON);
                    webView_pdf.getSettings().setAllowFileAccess(true);
                    webView_pdf.getSettings().setBuiltInZoomControls(true);
                    webView_pdf.getSettings().setSupportZoom(true);
                    webView_pdf.getSettings().setUseWideViewPort(true);
                    webView_pdf.getSettings().setLoadWithOverviewMode(true);
                    webView_pdf.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                    webView_pdf.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true; // then it is not handled by default action
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {

                            // onPageFinished can fire more than once, for example after following
                            // a link, so the spinner is dismissed only while it is still showing.
                            if (progressHUD.isShowing()) {
                                progressHUD.dismiss();
                            }

                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // Handle error
                            Toast.makeText(DownloadPdfActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
                        }
                    });

                    final String googleDocs = "https://docs.google.com/gview?embedded=true&url=";
                    // The result is the viewer's embed address followed by pdf_path exactly as the
                    // server returned it.
                    String pdfUrl = googleDocs + pdf_path;

                    Log.e("URL", pdfUrl);

                    webView_pdf.loadUrl(pdfUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Dismissed here because no page load will happen to trigger onPageFinished.
                    progressHUD.dismiss();
                    Toast.makeText(DownloadPdfActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                }


            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Transport errors and non-success status codes both end here: spinner dismissed,
                // generic error toast shown.
                progressHUD.dismiss();
                Log.e("responseBody", responseBody+"failstatus code" + statusCode);
                Toast.makeText(DownloadPdfActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

}
