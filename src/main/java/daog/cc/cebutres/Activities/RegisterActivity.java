/*
 * Collects sign-up details and submits them through ApiService, in one of two modes chosen by
 * whether FirebaseAuth already has a current user. A signed-in user gets phone, email and name
 * prefilled, with the sponsor and password fields hidden; anyone else fills in the full form.
 * Provinces and cities load in parallel at start, and didFinishLoading hides the progress bar once
 * both have returned. Picking a province filters the loaded cities into the city spinner. The
 * register button checks the choices, asks for confirmation in saveUser and then calls
 * registerFBUser or registerUser, whose outcome didFinishRegistration stores in the "Prefs" shared
 * preferences before the activity closes with RESULT_OK.
 */
package daog.cc.cebutres.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.City;
import daog.cc.cebutres.Models.Province;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener{

    Context context;

    private EditText editPhoneNumber, editFullname, editEmail, editSponsor, editPassword, editPasswordConfirm;
    private LinearLayout linearBackButton;
    private Button btnRegister;
    private TextView textSponsor, textPassword, textPasswordConfirm;
    private SearchableSpinner spinnerProvince, spinnerCity;
    private ProgressBar progressBar;

    private FirebaseAuth firebaseAuth;
    /**
     * Set once in onCreate; when non-null it selects the signed-in path in onClick and saveUser.
     */
    private FirebaseUser fbUser;

    private ApiService service;
    private List<Province> listProvinces;
    /**
     * Both string lists hold a prompt entry at index 0, so spinner position p maps to index p-1 of
     * listProvinces or filteredCities.
     */
    private ArrayList<String> listProvincesString;
    /**
     * listCity holds every city from the server; filteredCities holds only the cities of
     * selectedProvince, in the same order as the city spinner entries after its prompt.
     */
    private List<City> listCity, filteredCities;
    private ArrayList<String> listCityString;

    /**
     * Counts finished list requests. Only successful responses increment it, so after a failed
     * request the progress bar is hidden by that request's onError instead.
     */
    private int apiLoadCounter;
    private Province selectedProvince;
    private City selectedCity;

    private AlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        context = this;

        linearBackButton = findViewById(R.id.linear_back_button);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        editPassword = findViewById(R.id.edit_password);
        editPasswordConfirm = findViewById(R.id.edit_password_confirm);
        editFullname = findViewById(R.id.edit_full_name);
        editEmail = findViewById(R.id.edit_email);
        editSponsor = findViewById(R.id.edit_sponsor);
        btnRegister = findViewById(R.id.btn_register);
        textPassword = findViewById(R.id.text_password);
        textPasswordConfirm = findViewById(R.id.text_password_confirm);
        textSponsor = findViewById(R.id.text_sponsor);
        spinnerProvince = findViewById(R.id.spinner_province);
        spinnerCity = findViewById(R.id.spinner_city);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        btnRegister.setOnClickListener(this);
        linearBackButton.setOnClickListener(this);

        firebaseAuth = FirebaseAuth.getInstance();

        if(firebaseAuth != null) {
            fbUser = firebaseAuth.getCurrentUser();
            if(fbUser != null) {
                // already signed in
                editPhoneNumber.setText(fbUser.getPhoneNumber());
                editEmail.setText(fbUser.getEmail());
                editFullname.setText(fbUser.getDisplayName());
                // The signed-in path sends a fixed sponsor value of "1" because the sponsor field
                // is hidden from the user below.
                editSponsor.setText("1");

                textSponsor.setVisibility(View.GONE);
                editSponsor.setVisibility(View.GONE);
                textPassword.setVisibility(View.GONE);
                editPassword.setVisibility(View.GONE);
                textPasswordConfirm.setVisibility(View.GONE);
                editPasswordConfirm.setVisibility(View.GONE);
            }
        }

        service = new ApiService(this);

        progressBar.setVisibility(View.VISIBLE);
        // Both requests below run concurrently and each calls didFinishLoading on success, so the
        // counter must start at 0 here.
        apiLoadCounter = 0;

        service.getProvinces(new Result.ResultsCallback<Province>() {
            @Override
            public void resultResponse(List<Province> list) {
                // Index 0 is a prompt, so province i of listProvinces appears at spinner position
                // i+1.
                listProvinces = list;
                listProvincesString = new ArrayList<String>();
                listProvincesString.add("Select province...");
                for(Province province : listProvinces) {
                    listProvincesString.add(province.getName());
                }
                Utility.setupSpinnerData(listProvincesString, spinnerProvince, RegisterActivity.this);
                didFinishLoading();
            }

            @Override
            public void onError(String errorMessage) {
                Utility.showErrorMessage(context, errorMessage);
                progressBar.setVisibility(View.GONE);
            }
        });

        service.getCities(new Result.ResultsCallback<City>() {
            @Override
            public void resultResponse(List<City> list) {
                // Cities are only stored here. They reach the city spinner when a province is
                // picked, so a province chosen before this returns leaves the city spinner
                // untouched.
                listCity = list;
                didFinishLoading();
            }

            @Override
            public void onError(String errorMessage) {
                Utility.showErrorMessage(context, errorMessage);
                progressBar.setVisibility(View.GONE);
            }
        });

        spinnerProvince.setTitle("Select province");
        spinnerProvince.setPositiveButton("OK");
        spinnerCity.setTitle("Select city");
        spinnerCity.setPositiveButton("OK");

        // Stays disabled until a real province is selected and the cities have arrived.
        spinnerCity.setEnabled(false);

        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position>0) {
                    // Position 3 selects listProvinces.get(2). A city matches when its province
                    // code equals the province id; if two cities match, the city spinner shows the
                    // prompt plus those two names, in filteredCities order.
                    selectedProvince = listProvinces.get(position-1);
                    filteredCities = new ArrayList<City>();
                    listCityString = new ArrayList<String>();
                    listCityString.add("Select city...");
                    if(listCity != null) {
                        for(City city : listCity) {
                            if(city.getProvinceCode().equals(selectedProvince.getId())) {
                                filteredCities.add(city);
                                listCityString.add(city.getName());
                            }
                        }
                        Utility.setupSpinnerData(listCityString, spinnerCity, RegisterActivity.this);
                        spinnerCity.setEnabled(true);
                    }
                }
                else {
                    // Choosing the prompt clears both selections and empties the city spinner, so
                    // onClick stops registration until a new province and city are chosen.
                    spinnerCity.setEnabled(false);
                    selectedProvince = null;
                    selectedCity = null;
                    filteredCities = new ArrayList<City>();
                    listCityString = new ArrayList<String>();
                    Utility.setupSpinnerData(listCityString, spinnerCity, RegisterActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position>0) {
                    // Uses the same offset as the province spinner: position 1 is
                    // filteredCities.get(0).
                    selectedCity = filteredCities.get(position-1);
                }
                else {
                    selectedCity = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
    }

    private void didFinishLoading() {
        // With two expected calls, the second success, in either order, hides the progress bar and
        // resets the counter to 0.
        apiLoadCounter++;
        if(apiLoadCounter==2) {
            apiLoadCounter = 0;
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(btnRegister.getId()==v.getId()) {
            // The spinner selections are checked before the text fields, and each failure returns
            // at once with its own message.
            if(selectedProvince == null) {
                Utility.showErrorMessage(this, "Please select province.");
                return;
            }
            if(selectedCity == null) {
                Utility.showErrorMessage(this, "Please select city.");
                return;
            }

            // For a signed-in user the password fields are hidden, so null is passed in their
            // place. On success the button is disabled and the progress bar shown until the dialog
            // or the request completes.
            if(Utility.validateForm(editPhoneNumber, fbUser==null?editPassword:null, fbUser==null?editPasswordConfirm:null, editFullname, editEmail)) {
                btnRegister.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                saveUser();
            }
        }
        else if(linearBackButton.getId() == v.getId()) {
            finish();
        }
    }

    public void saveUser() {
        // Nothing is sent until the dialog's first Runnable runs. The second Runnable undoes the
        // disabled button and visible progress bar set by onClick, so backing out of the dialog
        // leaves the form usable again.
        confirmDialog = Utility.showConfirmation(context, "Confirm Registration", "Confirmation", new Runnable() {
            @Override
            public void run() {

                if (fbUser != null) {

                    // Signed-in path: sends the Firebase uid instead of a password, plus the
                    // province region code, province name, city name and province id taken from
                    // the current spinner selections.
                    service.registerFBUser(fbUser.getUid(),
                            editFullname.getText().toString(),
                            editEmail.getText().toString(),
                            editPhoneNumber.getText().toString(),
                            editSponsor.getText().toString(),
                            selectedProvince.getRegionCode(),
                            selectedProvince.getName(),
                            selectedCity.getName(),
                            selectedProvince.getId(), new Result.ResultCallback<String>() {
                                @Override
                                public void resultResponse(String jwt) {
                                    // The returned JWT is saved as "token" here, then
                                    // didFinishRegistration gets "true" so it takes its success
                                    // branch rather than treating the value as a token.
                                    SharedPreferences.Editor editor = context.getSharedPreferences("Prefs", MODE_PRIVATE).edit();
                                    editor.putString("token", jwt);
                                    editor.commit();
                                    didFinishRegistration("true");
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    didFinishRegistrationWithError(errorMessage);
                                }
                            });
                } else {
                    // Form path: the server's string result is passed on unchanged, and
                    // didFinishRegistration decides whether it is the "true" status or a token.
                    service.registerUser(editFullname.getText().toString(),
                            editPassword.getText().toString(),
                            editEmail.getText().toString(),
                            editPhoneNumber.getText().toString(),
                            editSponsor.getText().toString(),
                            selectedProvince.getRegionCode(),
                            selectedProvince.getName(),
                            selectedCity.getName(),
                            selectedProvince.getId(), new Result.ResultCallback<String>() {
                                @Override
                                public void resultResponse(String s) {
                                    didFinishRegistration(s);
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    didFinishRegistrationWithError(errorMessage);
                                }
                            });
                }


            }
        }, new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                btnRegister.setEnabled(true);
            }
        });
    }

    /**
     * Shared failure handler for both register calls; it re-enables the button so the user can
     * retry.
     */
    public void didFinishRegistrationWithError(String errorMessage) {
        Utility.showErrorMessage(context, errorMessage);

        progressBar.setVisibility(View.GONE);
        btnRegister.setEnabled(true);
    }

    public void didFinishRegistration(String status) {

        // "true" marks a plain success: with no current Firebase user, "toVerify" is set and the
        // toast asks for verification. Any other value is stored as "token". Both branches save
        // the phone number, a trimmed copy as "auto_number" and the trimmed password as
        // "auto_pass"; on the signed-in path the password field is hidden and never filled by this
        // code. commit() writes synchronously before finish().
        if(status.equals("true")) {
            SharedPreferences.Editor editor = getSharedPreferences("Prefs", MODE_PRIVATE).edit();

            if(firebaseAuth.getCurrentUser()==null) {
                editor.putBoolean("toVerify", true);
            }
            editor.putString("phoneNumber", editPhoneNumber.getText().toString());
            editor.putString("auto_number", editPhoneNumber.getText().toString().trim());
            editor.putString("auto_pass", editPassword.getText().toString().trim());
            editor.commit();

            Toast.makeText(context, "Registration successful!" + (firebaseAuth.getCurrentUser()==null?" Please verify your account.":""), Toast.LENGTH_LONG).show();

            setResult(RESULT_OK);
            finish();
        }
        else {
            SharedPreferences.Editor editor = getSharedPreferences("Prefs", MODE_PRIVATE).edit();
            editor.putString("token", status);
            editor.putString("phoneNumber", editPhoneNumber.getText().toString());
            editor.putString("auto_number", editPhoneNumber.getText().toString().trim());
            editor.putString("auto_pass", editPassword.getText().toString().trim());
            editor.commit();
            setResult(RESULT_OK);
            finish();
        }

        // finish() does not end this method, so these resets still run after the activity is asked
        // to close.
        progressBar.setVisibility(View.GONE);
        btnRegister.setEnabled(true);
    }
}
