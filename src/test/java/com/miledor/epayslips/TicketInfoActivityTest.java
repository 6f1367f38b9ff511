/*
 * Robolectric tests of TicketInfoActivity, each built from the Intent that MainActivity's submit
 * starts and talking to PayslipServer in its own process. They check the employee header and photo
 * after sign-in, the year spinner, the payslip rows each year brings, the server's refusal texts
 * shown as toasts, and the two ways out. signedIn, chooseYear and rows are shared with
 * PayslipRowTest. Every step that sends a request is followed by waitForAnswers, so the progress
 * dialog has closed before anything is asserted.
 */
package com.miledor.epayslips;

import static com.miledor.epayslips.TestSupport.latestToastText;
import static com.miledor.epayslips.TestSupport.signIn;
import static com.miledor.epayslips.TestSupport.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miledor.utils.NonScrollListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * TicketInfoActivity as MainActivity's submit starts it, against the payslip server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketInfoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    static TicketInfoActivity signedIn() throws Exception {
        // The phone, code and PIN must match an employee the server knows, or the screen gets a
        // refusal instead.
        TicketInfoActivity info = Robolectric.buildActivity(TicketInfoActivity.class, signIn("5550101", "ORG1", "123456")).setup().get();
        waitForAnswers();
        return info;
    }

    static void chooseYear(TicketInfoActivity info, String year) throws Exception {
        Spinner years = info.findViewById(R.id.sp_city);
        // Items are compared as strings. If several match, the last wins; with no match, the
        // selection stays as it was.
        for (int i = 0; i < years.getCount(); i++) {
            if (years.getItemAtPosition(i).equals(year)) {
                years.setSelection(i);
            }
        }
        // Choosing a year sends a payslip request whose answer fills the list, so the rows are
        // read only after it arrives.
        waitForAnswers();
    }

    static List<String> rows(TicketInfoActivity info) {
        // Children are the laid-out rows. NonScrollListView's full height means every row is laid
        // out, so getChildCount equals the row count.
        NonScrollListView list = info.findViewById(R.id.lv_result);
        List<String> months = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            months.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return months;
    }

    private static String text(TicketInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void signInShowsTheEmployeeAndTheYearsUpToThisYear() throws Exception {
        TicketInfoActivity info = signedIn();
        // The header texts join fields from the employee answer: id with name, organisation code
        // with organisation name, and start date with birth date.
        assertEquals("EP1001 - Ann Lee", text(info, R.id.tv_name));
        assertEquals("Organization ID: - ORG1\nAcme Ltd", text(info, R.id.tv_event_venue));
        assertEquals("Start Date: 1 Apr 2024 | DOB: 5 Mar 1990", text(info, R.id.tv_event_date_head));
        ImageView photo = info.findViewById(R.id.iv_image);
        // The photo arrives after the text answer, so it gets its own wait.
        TestSupport.waitFor(() -> photo.getDrawable() != null);

        Spinner years = info.findViewById(R.id.sp_city);
        // The spinner lists each year from the first one through the current one and preselects
        // the current. If the current year is two past the first, that gives three entries.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(thisYear - 2024 + 1, years.getCount());
        assertEquals("2024", years.getItemAtPosition(0));
        assertEquals(String.valueOf(thisYear), years.getSelectedItem());
    }

    @Test
    public void wrongPinShowsTheServersMessageAndCloses() throws Exception {
        // A PIN the server does not match gets its refusal message shown as a toast, and the
        // screen finishes itself.
        TicketInfoActivity info = Robolectric.buildActivity(TicketInfoActivity.class, signIn("5550101", "ORG1", "111111")).setup().get();
        waitForAnswers();
        assertEquals("Phone, organisation code or PIN is wrong", latestToastText());
        assertTrue(info.isFinishing());
    }

    @Test
    public void aChosenYearListsItsPayslips() throws Exception {
        TicketInfoActivity info = signedIn();
        chooseYear(info, "2025");
        // Each year shows only its own months, in the order the server lists them, and switching
        // years replaces the rows.
        assertEquals(Arrays.asList("January", "February"), rows(info));
        chooseYear(info, "2026");
        assertEquals(Arrays.asList("March", "April"), rows(info));
        chooseYear(info, "2024");
        // A year with no payslips shows the server's message and empties the list instead of
        // keeping the previous year's rows.
        assertEquals("No payslips for 2024", latestToastText());
        assertTrue(rows(info).isEmpty());
    }

    @Test
    public void scanAnotherGoesBackToTheFormAndUpCloses() throws Exception {
        TicketInfoActivity info = signedIn();
        // The scan-another row opens MainActivity again and finishes this screen.
        info.findViewById(R.id.rl_scanotherticket).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(info.isFinishing());

        // The first screen is already finishing, so a fresh sign-in provides one to test the up
        // arrow on.
        info = signedIn();
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }
}
