/*
 * Robolectric tests of MainActivity's sign-in form, each building the activity fresh, mostly
 * through TestSupport.fillForm. They check what the user meets: the start screen and its storage
 * permission request, how the six PIN boxes mask, move and clear, which field the submit check
 * flags first, the styled toast when offline, the Intent a complete form starts, and how QR scan
 * results fill the form. No test here reaches the payslip server: a valid submit is only checked
 * up to the Intent it starts.
 */
package com.miledor.epayslips;

import static com.miledor.epayslips.TestSupport.PIN_BOXES;
import static com.miledor.epayslips.TestSupport.fillForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import me.ydcool.lib.qrmodule.activity.QrScannerActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheFormWithVersionAndAsksForStorage() {
        // setup runs the activity through create, start and resume, so its views are attached and
        // visible. isShown is false for a view if its window or any ancestor is not showing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.et_telephone, R.id.et_code, R.id.tv_clear1, R.id.iv_scan_epsn, R.id.iv_scan_ipin, R.id.btn_submit}) {
            assertTrue(main.findViewById(id).isShown());
        }
        for (int id : PIN_BOXES) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertEquals("v1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        // Arrays.asList equality depends on order, so the request must name write storage before
        // read storage. getLastRequestedPermission sees only the most recent request.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void pinBoxesMaskTheirDigitMoveFocusOnAndClear() {
        // Only the first two boxes get a digit, and the activity moves focus on after each typed
        // digit, so focus ends in the third box.
        MainActivity main = fillForm("", "", "12");
        EditText pin1 = main.findViewById(R.id.pin1Input), pin2 = main.findViewById(R.id.pin2Input), pin3 = main.findViewById(R.id.pin3Input);
        // The box's transformation method displays the stored digit as an asterisk, while getText
        // still holds the digit itself.
        assertEquals('*', pin1.getTransformationMethod().getTransformation(pin1.getText(), pin1).charAt(0));
        assertTrue(pin3.isFocused());

        // Typing into a box empties the box after it and moves focus there. After pin2 gets 5,
        // pin3 loses its 9 and takes focus.
        pin3.setText("9");
        pin2.requestFocus();
        pin2.setText("5");
        assertEquals("", pin3.getText().toString());
        assertTrue(pin3.isFocused());

        // The clear link empties all six boxes and puts focus back in the first.
        main.findViewById(R.id.tv_clear1).performClick();
        for (int id : PIN_BOXES) {
            assertEquals("", ((EditText) main.findViewById(id)).getText().toString());
        }
        assertTrue(pin1.isFocused());
    }

    @Test
    public void formCheckMarksTheFirstMissingFieldAndSendsNothing() {
        MainActivity main = fillForm("", "ORG1", "123456");
        main.findViewById(R.id.btn_submit).performClick();
        assertEquals(main.getString(R.string.telephone_error), ((EditText) main.findViewById(R.id.et_telephone)).getError());

        // Telephone and code are filled but the PIN stops after two digits. So pin3, the first
        // empty box, gets the PIN error, and the filled boxes before it get none.
        main = fillForm("5550101", "ORG1", "12");
        main.findViewById(R.id.btn_submit).performClick();
        assertNull(((EditText) main.findViewById(R.id.pin2Input)).getError());
        assertEquals(main.getString(R.string.pin_error), ((EditText) main.findViewById(R.id.pin3Input)).getError());
        // A failed check starts no activity. fillForm already cleared the permission request from
        // the started list, so null here means nothing was started at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheNetworkToastAndOpensNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, NetworkAvailablity.checkNetwork returns false. The form is
        // complete, yet submit starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = fillForm("5550101", "ORG1", "123456");
        main.findViewById(R.id.btn_submit).performClick();

        // The cast holds because StyleableToast.show sets a bare TextView as the toast view, and
        // that view carries the text, colours and icon itself.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(main.getString(R.string.network_error), toast.getText().toString());
        // White text, a colorPrimary GradientDrawable background and a left compound drawable show
        // that the activity built the toast with StyleableToast, a primary background and an icon.
        assertEquals(Color.WHITE, toast.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.colorPrimary), ((GradientDrawable) toast.getBackground()).getColor().getDefaultColor());
        assertTrue(toast.getCompoundDrawables()[0] != null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fullFormOpensTicketInfoWithTheFormsExtras() {
        // signIn fills the form, submits it and returns the next started Intent. A PIN of 123456
        // makes extra PINi equal to digit i, one extra per box.
        Intent next = TestSupport.signIn("5550101", "ORG1", "123456");
        assertEquals(TicketInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5550101", next.getStringExtra("TELEPHONE"));
        assertEquals("ORG1", next.getStringExtra("CODE"));
        for (int i = 1; i <= 6; i++) {
            assertEquals(String.valueOf(i), next.getStringExtra("PIN" + i));
        }
    }

    /**
     * Clicks a scan icon and checks that it opened QrScannerActivity for a result with request
     * code 200. It then hands the result back with the given result code and the text under
     * QR_SCAN_RESULT, as the scanner would.
     */
    private static void scan(MainActivity main, int icon, int resultCode, String text) {
        main.findViewById(icon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QrScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(200, started.requestCode);
        shadowOf(main).receiveResult(started.intent, resultCode, new Intent().putExtra(QrScannerActivity.QR_SCAN_RESULT, text));
    }

    @Test
    public void scanIconsBringTheScannedTextIntoTheForm() {
        MainActivity main = fillForm("", "", "");
        // A scanned PIN fills the boxes character by character. "654321" puts 6 in box 0 and 1 in
        // box 5, hence 6 - i.
        scan(main, R.id.iv_scan_ipin, Activity.RESULT_OK, "654321");
        for (int i = 0; i < PIN_BOXES.length; i++) {
            assertEquals(String.valueOf(6 - i), ((EditText) main.findViewById(PIN_BOXES[i])).getText().toString());
        }

        scan(main, R.id.iv_scan_epsn, Activity.RESULT_OK, "ORG9");
        assertEquals("ORG9", ((EditText) main.findViewById(R.id.et_code)).getText().toString());

        // A cancelled scan changes nothing even though its Intent carries text, so the code keeps
        // the value from the earlier scan.
        scan(main, R.id.iv_scan_epsn, Activity.RESULT_CANCELED, "ORG7");
        assertEquals("ORG9", ((EditText) main.findViewById(R.id.et_code)).getText().toString());
    }
}
