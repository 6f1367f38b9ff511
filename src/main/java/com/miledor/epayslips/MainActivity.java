/*
 * Collects a telephone number, a code and a PIN typed one digit per field across six masked
 * inputs, then on submit opens TicketInfoActivity with every value as an extra. Before that, it
 * checks that the telephone and all six PIN fields are filled and that NetworkAvailablity reports
 * a connection. Each PIN field's watcher clears the next field and moves focus there, so typing
 * walks through the boxes in order. Two scan buttons launch QrScannerActivity under the same
 * request code and record in isFPSNorIPIN which one was pressed. onActivityResult reads that field
 * to put the scanned text either into the code field or one character per PIN field.
 */
package com.miledor.epayslips;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.miledor.customtoast.StyleableToast;
import com.miledor.utils.NetworkAvailablity;
import com.miledor.utils.Util;

import java.util.ArrayList;

import me.ydcool.lib.qrmodule.activity.QrScannerActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * The six PIN inputs each hold one character, in order from pin1 to pin6; they are assigned in
     * onCreate and used by the listeners there and by onActivityResult.
     */
    private EditText et_telephone,
            et_code,
            pin1Input,
            pin2Input,
            pin3Input,
            pin4Input,
            pin5Input,
            pin6Input;

    /**
     * The value strings are refreshed from the fields on every submit click. isFPSNorIPIN is null
     * until a scan button is pressed; while it is null, onActivityResult writes nothing.
     */
    private String TAG = "NESS", telephoneValue, codeValue, pin1Value , pin2Value, pin3Value, pin4Value, pin5Value, pin6Value, isFPSNorIPIN;

    /**
     * Image used as a clear button that empties all six PIN fields.
     */
    private ImageView tv_clear1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both callbacks are empty, so granting or denying the storage permissions changes nothing
        // on this screen.
        PermissionListener permissionlistener = new PermissionListener() {

            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> arrayList) {

            }
        };

        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();

        et_telephone = (EditText) this.findViewById(R.id.et_telephone);
        et_code = (EditText) this.findViewById(R.id.et_code);
        pin1Input = (EditText) this.findViewById(R.id.pin1Input);
        pin2Input = (EditText) this.findViewById(R.id.pin2Input);
        pin3Input = (EditText) this.findViewById(R.id.pin3Input);
        pin4Input = (EditText) this.findViewById(R.id.pin4Input);
        pin5Input = (EditText) this.findViewById(R.id.pin5Input);
        pin6Input = (EditText) this.findViewById(R.id.pin6Input);
        tv_clear1 = (ImageView) this.findViewById(R.id.tv_clear1);

        // Clearing all six fields and focusing pin1 restarts PIN entry from the first digit.
        tv_clear1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pin1Input.setText("");
                pin2Input.setText("");
                pin3Input.setText("");
                pin4Input.setText("");
                pin5Input.setText("");
                pin6Input.setText("");
                pin1Input.requestFocus();
            }
        });


        // Each field gets its own instance, which shows an asterisk for every character while
        // keeping the length of the real text.
        pin1Input.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        pin2Input.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        pin3Input.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        pin4Input.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        pin5Input.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        pin6Input.setTransformationMethod(new AsteriskPasswordTransformationMethod());


        // requestFocus sits outside the length check, so deleting the digit in pin1 also moves
        // focus on to pin2.
        pin1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text clears the next field, so a backspace leaves the following
                // digit in place.
                if (s.length() != 0)
                    pin2Input.setText("");
                pin2Input.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });


        // Same chain for the second digit: a new character in pin2 empties pin3 and focus moves to
        // pin3.
        pin2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    pin3Input.setText("");
                }
                pin3Input.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });


        // Third link of the chain: pin3 feeds pin4.
        pin3Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    pin4Input.setText("");
                }
                pin4Input.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Fourth link of the chain: pin4 feeds pin5.
        pin4Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    pin5Input.setText("");
                }
                pin5Input.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Last link of the chain. pin6 has no watcher, so focus stays on pin6 after the final
        // digit.
        pin5Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    pin6Input.setText("");
                }
                pin6Input.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });



        // Setting "FPSN" before the scan starts makes onActivityResult write the result into
        // et_code.
        ImageView iv_scan_epsn = (ImageView) findViewById(R.id.iv_scan_epsn);
        iv_scan_epsn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFPSNorIPIN = "FPSN";
                Intent i = new Intent(MainActivity.this, QrScannerActivity.class);
                startActivityForResult(i, 200);
            }
        });


        // Setting "IPIN" makes onActivityResult spread the result over the six PIN fields instead.
        ImageView iv_scan_ipin = (ImageView) findViewById(R.id.iv_scan_ipin);
        iv_scan_ipin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFPSNorIPIN = "IPIN";
                Intent i = new Intent(MainActivity.this, QrScannerActivity.class);
                startActivityForResult(i, 200);
            }
        });



        TextView tv_version = (TextView)MainActivity.this.findViewById(R.id.tv_version);
        // Shows the app's version name prefixed with "v".
        tv_version.setText("v"+Util.getAPKVersionName());



        Button btn_submit = (Button) MainActivity.this.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The values are read on each click, so edits made since the last submit are
                // always picked up.
                telephoneValue = et_telephone.getText().toString();
                codeValue = et_code.getText().toString();
                pin1Value = pin1Input.getText().toString();
                pin2Value = pin2Input.getText().toString();
                pin3Value = pin3Input.getText().toString();
                pin4Value = pin4Input.getText().toString();
                pin5Value = pin5Input.getText().toString();
                pin6Value = pin6Input.getText().toString();

                // Checks run in order and stop at the first empty field, so only one error shows
                // per click. For example, with the telephone filled and both pin3 and pin5 empty,
                // only pin3 gets an error. codeValue is not checked, so an empty code is still
                // passed on.
                if (telephoneValue.length() == 0) {
                    et_telephone.setError(getResources().getString(R.string.telephone_error));
                } else if (pin1Value.length() == 0) {
                    pin1Input.setError(getResources().getString(R.string.pin_error));
                } else if (pin2Value.length() == 0) {
                    pin2Input.setError(getResources().getString(R.string.pin_error));
                } else if (pin3Value.length() == 0) {
                    pin3Input.setError(getResources().getString(R.string.pin_error));
                } else if (pin4Value.length() == 0) {
                    pin4Input.setError(getResources().getString(R.string.pin_error));
                } else if (pin5Value.length() == 0) {
                    pin5Input.setError(getResources().getString(R.string.pin_error));
                } else if (pin6Value.length() == 0) {
                    pin6Input.setError(getResources().getString(R.string.pin_error));
                } else {
                    // With no connection, the user stays on this screen and sees a toast instead.
                    if (NetworkAvailablity.checkNetwork(MainActivity.this)) {

                        // TicketInfoActivity receives each value under its own key, TELEPHONE,
                        // CODE and PIN1 to PIN6, as separate strings.
                        Intent openScreen2 = new Intent(MainActivity.this, TicketInfoActivity.class);
                        openScreen2.putExtra("TELEPHONE", telephoneValue);
                        openScreen2.putExtra("CODE", codeValue);
                        openScreen2.putExtra("PIN1", pin1Value);
                        openScreen2.putExtra("PIN2", pin2Value);
                        openScreen2.putExtra("PIN3", pin3Value);
                        openScreen2.putExtra("PIN4", pin4Value);
                        openScreen2.putExtra("PIN5", pin5Value);
                        openScreen2.putExtra("PIN6", pin6Value);
                        startActivity(openScreen2);

                    } else {
                        // Long-duration toast on the primary colour with white text and the
                        // launcher icon.
                        StyleableToast st = new StyleableToast(MainActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG);
                        st.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        st.setTextColor(Color.WHITE);
                        st.setIcon(R.mipmap.ic_launcher);
                        st.setMaxAlpha();
                        st.show();
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both scan buttons use request code 200; isFPSNorIPIN tells which one started the scan.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // Scanned text returned by QrScannerActivity under its QR_SCAN_RESULT key.
            String scanned = data.getStringExtra(QrScannerActivity.QR_SCAN_RESULT);
            if ("IPIN".equals(isFPSNorIPIN)) {
                // Fills the PIN fields from the first character onward. Each setText fires that
                // field's watcher, which clears the following field and moves focus there. A scan
                // of "1234" fills pin1 to pin4, and pin4's watcher then clears pin5, while pin6
                // keeps any earlier digit. With six or more characters all six fields are filled,
                // and focus ends on pin6.
                EditText[] pins = {pin1Input, pin2Input, pin3Input, pin4Input, pin5Input, pin6Input};
                for (int i = 0; i < pins.length && i < scanned.length(); i++) {
                    pins[i].setText(scanned.substring(i, i + 1));
                }
            } else if ("FPSN".equals(isFPSNorIPIN)) {
                // The whole scanned string goes into the code field unchanged.
                et_code.setText(scanned);
            }
        }
    }



    /**
     * Replaces the default password dots with asterisks. Only the displayed characters change;
     * getText still returns the typed digits.
     */
    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // The wrapper keeps a reference to the source text rather than a copy, so its length
            // follows later edits.
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            /**
             * The index is ignored, so every visible position renders as '*'.
             */
            public char charAt(int index) {
                return '*';
            }

            public int length() {
                return mSource.length();
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }
    }


}
