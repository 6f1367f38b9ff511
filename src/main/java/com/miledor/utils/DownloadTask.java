/*
 * Creating the task starts it at once: the constructor fixes the target file and calls execute, so
 * callers only construct it, and must do so on the main thread. doInBackground fetches the URL on
 * a worker thread and streams the body into that file. onPostExecute then runs on the main thread
 * with the outcome and shows a long toast.
 */
package com.miledor.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.miledor.epayslips.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a payslip PDF off the main thread, saves it in the Downloads folder as
 * month_year.pdf and tells the user where it went, or shows the error string.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;
    private final File file;

    public DownloadTask(Context context, String url, String month, String year) {
        this.context = context;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Month "X" and year "Y" give X_Y.pdf, and a second download of the same month and year
        // overwrites the earlier file.
        file = new File(dir, month + "_" + year + ".pdf");
        execute(url);
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // A non-200 answer returns before the file is touched, so no file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This creates the Downloads folder if it is missing. Its result is not checked; a
            // failure surfaces as an IOException when the stream opens.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                // The body is copied in chunks of up to 4096 bytes until read returns -1 at the
                // end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // This removes a partly written file. If the failure came before any writing, delete
            // simply finds nothing.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // On success the message embeds the file's full path.
        String text = saved ? context.getString(R.string.download_done, file.getPath()) : context.getString(R.string.error);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
