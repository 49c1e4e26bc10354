/*
 * Takes the phone number and the received code and sends them for verification. On success it
 * stores the returned token under "token" in the "Prefs" preferences, then finishes with
 * RESULT_OK. The resend button asks for a fresh code for the same number. Both buttons share
 * onClick, which checks the phone field first.
 */
package daog.cc.cebutres.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

/**
 * Verifies a new account's phone with the code the backend sent. On success the token is saved
 * and RESULT_OK goes back to LoginActivity, which then opens the games.
 */
public class VerifyPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editPhoneNumber;
    private EditText editCode;
    private Button btnVerify;
    private Button btnResend;
    private ProgressBar progressBar;
    private ApiService service;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        context = this;
        service = new ApiService(this);

        editPhoneNumber = findViewById(R.id.edit_phone_number);
        editCode = findViewById(R.id.edit_code);
        btnVerify = findViewById(R.id.btn_verify);
        btnResend = findViewById(R.id.btn_resend);
        progressBar = findViewById(R.id.progressBar);

        // Hidden until a verify request is in flight; a resend shows no progress.
        progressBar.setVisibility(View.GONE);
        btnVerify.setOnClickListener(this);
        btnResend.setOnClickListener(this);

        // RegisterActivity saved the number it registered.
        Utility.loadPhoneNumberToUI(context, editPhoneNumber);
    }

    @Override
    public void onClick(View view) {
        String mobile = editPhoneNumber.getText().toString().trim();
        // This check runs before either button is handled, so a resend also needs a number.
        if (mobile.length() <= 0) {
            editPhoneNumber.requestFocus();
            editPhoneNumber.setError("Cannot be empty");
            return;
        }

        if (btnVerify.getId() == view.getId()) {
            String code = editCode.getText().toString().trim();
            if (code.length() <= 0) {
                editCode.requestFocus();
                editCode.setError("Cannot be empty");
                return;
            }
            // Stays disabled on success because the activity finishes; only onError enables it
            // again.
            btnVerify.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            service.verifyCode(mobile, code, new Result.ResultCallback<String>() {
                @Override
                public void resultResponse(String token) {
                    SharedPreferences.Editor editor = getSharedPreferences("Prefs", MODE_PRIVATE).edit();
                    editor.putString("token", token);
                    // commit writes synchronously, so the token is stored before setResult and
                    // finish hand control back.
                    editor.commit();

                    progressBar.setVisibility(View.GONE);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String error) {
                    btnVerify.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    Utility.showErrorMessage(context, error);
                }
            });
        } else if (btnResend.getId() == view.getId()) {
            // Disabled until the backend answers, so one tap sends one resend.
            btnResend.setEnabled(false);
            service.resendVerificationCode(mobile, new Result.ResultCallback<Boolean>() {
                @Override
                public void resultResponse(Boolean sent) {
                    // The Boolean itself is not checked; any successful reply shows the toast.
                    btnResend.setEnabled(true);
                    Toast.makeText(context, "Verification code sent.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String error) {
                    btnResend.setEnabled(true);
                    Utility.showErrorMessage(context, error);
                }
            });
        }
    }
}
