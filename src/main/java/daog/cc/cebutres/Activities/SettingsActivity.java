/*
 * Lets the user toggle auto-login and SMS use, both stored through Utility, and offers an app
 * update when the server reports one. Tapping a row forwards to its switch's performClick, so
 * every change, whether by row or by switch, arrives in onCheckedChanged and is saved there. The
 * update row stays hidden until checkAppVersion returns a URL. Tapping it hands that URL to
 * LoginActivity.autoUpdate, and the permission callbacks for request codes 111 and 23 call
 * autoUpdate again once storage access is granted.
 */
package daog.cc.cebutres.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private Context context;
    private LinearLayout linearBack, linearAutologin, linearUseSms, linearUpdate;
    private AppCompatImageView imgUpdateDivider;
    private Switch switchAutologin, switchUseSms;
    private ProgressBar progressBar;
    private ApiService service;
    /**
     * autoUpdateUrl stays null until checkAppVersion succeeds, which is also when the update row
     * that uses it becomes visible. token comes from the "Prefs" preferences and may be null if
     * none was stored.
     */
    private String autoUpdateUrl, token;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        context = this;
        linearBack = findViewById(R.id.linear_back_button);
        linearAutologin = findViewById(R.id.linear_auto_login);
        linearUseSms = findViewById(R.id.linear_save_number);
        linearUpdate = findViewById(R.id.linear_update);
        imgUpdateDivider = findViewById(R.id.img_update_divider);
        switchAutologin = findViewById(R.id.switch_auto_login);
        switchUseSms = findViewById(R.id.switch_save_number);
        progressBar = findViewById(R.id.progressBar);

        linearAutologin.setOnClickListener(this);
        linearBack.setOnClickListener(this);
        linearUseSms.setOnClickListener(this);
        linearUpdate.setOnClickListener(this);

        // The initial states are set before the listeners are attached, so loading them does not
        // trigger onCheckedChanged and write the same values back.
        if(Utility.isAutoLogin(this))
            switchAutologin.setChecked(true);
        if(Utility.isUsingSms(this))
            switchUseSms.setChecked(true);

        switchAutologin.setOnCheckedChangeListener(this);
        switchUseSms.setOnCheckedChangeListener(this);

        linearUpdate.setVisibility(View.GONE);
        imgUpdateDivider.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        service = new ApiService(this);
        token = context.getSharedPreferences("Prefs", MODE_PRIVATE).getString("token", null);
        // shows the update entry only when a newer version is available
        service.checkAppVersion(token,"1.1.6.20", !Constants.NOT_APP_STORE, new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String s) {
                linearUpdate.setVisibility(View.VISIBLE);
                imgUpdateDivider.setVisibility(View.VISIBLE);
                autoUpdateUrl = s;
            }

            // On any error the update row simply stays hidden.
            @Override
            public void onError(String errorMessage) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        if(linearBack.getId()==v.getId()) {
            finish();
        }
        else if(linearAutologin.getId()==v.getId()) {
            // performClick toggles the switch and fires onCheckedChanged, so the row and the
            // switch share one save path.
            switchAutologin.performClick();
        }
        else if(linearUseSms.getId()==v.getId()) {
            switchUseSms.performClick();
        }
        else if(linearUpdate.getId() == v.getId()) {
            LoginActivity.autoUpdate(autoUpdateUrl, context, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is examined, and an empty array, as from a cancelled
        // request, does nothing. A grant resumes the update; a denial shows the dialog that leads
        // to the app settings.
        if((requestCode == 111 || requestCode == 23) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LoginActivity.autoUpdate(autoUpdateUrl, context, this);
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showPermissionErrorMessage();
            } else {
                LoginActivity.autoUpdate(autoUpdateUrl, context, this);
            }
        }
    }

    public void showPermissionErrorMessage() {
        // The dialog button clears the dialog field and opens this package's system app-details
        // screen, where storage access can be changed.
        dialog = Utility.showErrorMessage(context, "You must enable storage access in the permissions setting.", "Needs permission", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                SettingsActivity.this.dialog = null;
                Intent intent = new Intent();
                intent.setAction(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On returning with code 111 and RESULT_OK, the update proceeds at once if write access to
        // storage is held. Otherwise, when no rationale is due, access is requested with code 23
        // and the answer arrives in onRequestPermissionsResult. If a rationale is due, nothing
        // further happens here.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                }
            } else {
                LoginActivity.autoUpdate(autoUpdateUrl, context, this);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener, and the button id picks which Utility setting
        // receives the new state.
        if(buttonView.getId() == switchAutologin.getId()) {
            Utility.setAutoLogin(this, isChecked);
        }
        else if(buttonView.getId() == switchUseSms.getId()) {
            Utility.setUsingSms(this, isChecked);
        }
    }

}
