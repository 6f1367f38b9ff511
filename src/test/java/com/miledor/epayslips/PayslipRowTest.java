/*
 * Robolectric tests that sign in, pick a year and use the two icons on a listed payslip row,
 * talking to PayslipServer running as its own process. The iv_view icon is expected to save the
 * PDF through a DownloadTask and toast the outcome. The iv_download icon is expected to open
 * DownloadPdfActivity, whose WebView loads the PDF through an online viewer. Rows are read
 * straight from the list's children, which works because NonScrollListView lays out every row.
 */
package com.miledor.epayslips;

import static com.miledor.epayslips.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The view and download icons of a payslip row, as TicketInfoActivity shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayslipRowTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the server once before this class, or reuses one already listening, since signing
        // in needs its answers.
        TestSupport.startServer();
    }

    private static View row(TicketInfoActivity info, int index) {
        return ((com.miledor.utils.NonScrollListView) info.findViewById(R.id.lv_result)).getChildAt(index);
    }

    private static File saved(String name) {
        // This is the same folder and month_year.pdf naming that DownloadTask writes to, so a test
        // can find its file or confirm it is absent.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    @Test
    public void viewIconSavesThePayslipsPdf() throws Exception {
        TicketInfoActivity info = TicketInfoActivityTest.signedIn();
        TicketInfoActivityTest.chooseYear(info, "2025");
        row(info, 0).findViewById(R.id.iv_view).performClick();
        // DownloadTask's result reaches the toast through the main looper, so the looper is run
        // until a toast appears, whether for success or error.
        waitFor(() -> ShadowToast.shownToastCount() > 0);

        File file = saved("January_2025.pdf");
        assertEquals(info.getString(R.string.download_done, file.getPath()), ShadowToast.getTextOfLatestToast());
        // The saved bytes must equal the file the server holds for that row's payslip.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/EP1001-2025-01.pdf")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aPdfTheServerCantServeGivesTheErrorAndNoFile() throws Exception {
        TicketInfoActivity info = TicketInfoActivityTest.signedIn();
        TicketInfoActivityTest.chooseYear(info, "2026");
        // The second row of that year is expected to point at a PDF the server answers with 404.
        // DownloadTask then returns false before creating any file.
        row(info, 1).findViewById(R.id.iv_view).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);

        assertEquals(info.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(saved("April_2026.pdf").exists());
    }

    @Test
    public void downloadIconShowsThePdfInTheViewerAndUpCloses() throws Exception {
        TicketInfoActivity info = TicketInfoActivityTest.signedIn();
        TicketInfoActivityTest.chooseYear(info, "2025");
        // This icon starts an activity instead of downloading, and the started Intent is used to
        // build that activity directly.
        row(info, 1).findViewById(R.id.iv_download).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();

        DownloadPdfActivity pdf = Robolectric.buildActivity(DownloadPdfActivity.class, next).setup().get();
        WebView webView = pdf.findViewById(R.id.webView);
        // The WebView load happens after setup, so the test waits for it.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The PDF's server path goes in as the url parameter of an embedded online document viewer
        // rather than being loaded directly.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://epayslip.example/epayslip/uploads/EP1001-2025-02.pdf",
                shadowOf(webView).getLastLoadedUrl());

        // The up arrow finishes the viewer screen.
        shadowOf(pdf).clickMenuItem(android.R.id.home);
        assertTrue(pdf.isFinishing());
    }
}
