/*
 * Sign-up screen that builds a Customer from the form and sends it through the shared Retrofit API
 * in one of two modes. onCreate fills the spinners, binds the click listeners and reads the
 * "status" and "registrationKey" extras. When status is "incomplete", the credential fields are
 * filled from Utils and locked, and the register button runs completeRegister instead of
 * doRegister. Both paths validate the form, show a progress dialog and enqueue the signup call. On
 * success they store the token, home category and credentials in the Utils singleton and open
 * MainActivity; server error codes map to message dialogs. The device id held in imei is read at
 * startup or after the phone-state permission is granted, and only doRegister sends it.
 */
package com.lanvalia.shopter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvalia.shopter.Dialogs.Dialogs;
import com.lanvalia.shopter.Dialogs.TerminosDialog;
import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.responses.ErrorResponse;
import com.lanvalia.shopter.Network.responses.SignupResponse;
import com.lanvalia.shopter.dto.Customer;
import com.lanvalia.shopter.dto.ExternalInfo;
import com.lanvalia.shopter.dto.MaritalStatus;
import com.lanvalia.shopter.dto.SignUpCode;
import com.lanvalia.shopter.dto.State;
import com.lanvalia.shopter.dto.User;
import com.lanvalia.shopter.dto.UserStatus;
import com.lanvalia.shopter.utils.Connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity  implements  View.OnClickListener {

    private static final String LOG_TAG = RegisterActivity.class.getSimpleName();
    /**
     * The year spinner lists every year from START_YEAR to END_YEAR inclusive, 81 entries after
     * its header item.
     */
    private static final int START_YEAR = 1935;
    private static final int END_YEAR = 2015;
    /**
     * The day range is fixed at 1 to 31 and does not depend on the chosen month, so a date such as
     * day 31 of month 2 can still be built.
     */
    private static final int START_DAY = 1;
    private static final int END_DAY = 31;

    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText passwordConfirmationEditText;
    private Spinner yearSpinner;
    private Spinner monthSpinner;
    private Spinner daySpinner;
    private Spinner genderSpinner;
    private Spinner stateSpinner;
    private TextView yaTengoCuenta;
    private CheckBox aceptoTerminos;
    private TextView aceptoTerminosLegend;

    private ProgressDialog progress;
    private EditText codeEditText;

    /**
     * Starts empty and stays empty until the phone-state permission is granted, so a sign-up sent
     * before that carries "" as its device id.
     */
    private String imei = "";
    /**
     * tf (regular) is applied to the text fields, and tf2 (bold) only to the register button.
     */
    Typeface tf;
    Typeface tf2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        emailEditText = (EditText) findViewById(R.id.email);
        passwordEditText = (EditText) findViewById(R.id.password);
        passwordConfirmationEditText = (EditText) findViewById(R.id.password_confirmation);
        daySpinner = (Spinner) findViewById(R.id.day_spinner);
        monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        yearSpinner = (Spinner) findViewById(R.id.year_spinner);
        genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        yaTengoCuenta = (TextView) findViewById(R.id.ya_tengo_cuenta);
        aceptoTerminos = (CheckBox) findViewById(R.id.terminos_checkBox);
        aceptoTerminosLegend = (TextView) findViewById(R.id.terminos_checkBoxBtn);
        codeEditText = (EditText) findViewById(R.id.code);


        // Index 0 holds the "Día" header, so position n in the spinner is day n.
        List<String> daysArray = new ArrayList<>();
        daysArray.add("Día");
        for (int i = START_DAY; i <= END_DAY; i++) {
            daysArray.add(String.valueOf(i));
        }

        ArrayAdapter<String> daysAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, daysArray);
        daysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(daysAdapter);

        // The month is later taken from the selected position rather than its label, so the order
        // of R.array.months defines the month numbers that are sent.
        ArrayAdapter<CharSequence> monthsAdapter = ArrayAdapter.createFromResource(this, R.array.months, android.R.layout.simple_spinner_item);
        monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthsAdapter);

        // The header "Año" comes first and the years follow in ascending order.
        List<String> yearsArray = new ArrayList<>();
        yearsArray.add("Año");
        for (int i = START_YEAR; i <= END_YEAR; i++) {
            yearsArray.add(String.valueOf(i));
        }

        ArrayAdapter<String> yearsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearsArray);
        yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearsAdapter);

        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this, R.array.genders, android.R.layout.simple_spinner_item);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter.createFromResource(this, R.array.states, android.R.layout.simple_spinner_item);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);

        Button registerButton = (Button)findViewById(R.id.register_button);
        registerButton.setOnClickListener(this);
        yaTengoCuenta.setOnClickListener(this);
        aceptoTerminos.setOnClickListener(this);
        aceptoTerminosLegend.setOnClickListener(this);

        // The asset paths of both fonts come from string resources, not from literals.
        tf =Typeface.createFromAsset(getAssets(),getResources().getString(R.string.helvetica_regular));
        tf2 = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.helvetica_bold));
        emailEditText.setTypeface(tf);
        passwordEditText.setTypeface(tf);
        passwordConfirmationEditText.setTypeface(tf);
        yaTengoCuenta.setTypeface(tf);
        aceptoTerminos.setTypeface(tf);
        aceptoTerminosLegend.setTypeface(tf);
        registerButton.setTypeface(tf2);

        // When the permission is missing, this call only requests it and imei is filled later in
        // onRequestPermissionsResult.
        getIMEI();



        // Both extras may be null on a normal sign-up, in which case the register button runs
        // doRegister.
        status = getIntent().getStringExtra("status");
        registrationKey = getIntent().getStringExtra("registrationKey");

        // The comparison ignores case, so "Incomplete" also switches the screen into complete
        // mode.
        if(status!=null && status.equalsIgnoreCase("incomplete")){

            emailEditText.setText(Utils.getInstance().getUsername());
            // The asterisks only make the locked fields look filled; completeRegister never reads
            // these fields.
            passwordEditText.setText("**********");
            passwordConfirmationEditText.setText("**********");

            emailEditText.setEnabled(false);
            passwordEditText.setEnabled(false);
            passwordConfirmationEditText.setEnabled(false);

        }
    }



    @Override
    public void onClick(View v) {
        // The stored status picks the request: complete mode sends the profile with the
        // registration key, and any other status sends a full new account.
        if(R.id.register_button ==v.getId()){

            if(status!=null && status.equalsIgnoreCase("incomplete")){
                completeRegister();
            } else {
                doRegister();
            }
        }
        else if (R.id.ya_tengo_cuenta == v.getId()){
            doIniciarSesion();
        }
        else if (R.id.terminos_checkBoxBtn == v.getId()){
            TerminosDialog terminosDialog = new TerminosDialog();
            terminosDialog.showDialog(getSupportFragmentManager());
        }
    }


    private void doIniciarSesion(){
        // Calling finish after starting login removes this screen from the back stack.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both fields are set once in onCreate from the intent, then read by onClick and
     * completeRegister.
     */
    private String status;
    private String registrationKey;



    /**
     * Sends only profile data tied to registrationKey, with no User, device id or sign-up code.
     * The terms checkbox is checked before any other field.
     */
    private void completeRegister(){
        if(!aceptoTerminos.isChecked()){
            Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), getString(R.string.unchecked_terminos));
            return;
        }

        /**
         * Inicio de validaciones
         */

        /**
         * Validacion de genero
         */

        String gender;
        // The label is matched against the localized Masculino and Femenino strings. Any other
        // entry stops the flow with the no_gender dialog before the progress dialog appears.
        String genderSelected = genderSpinner.getSelectedItem().toString();
        if (genderSelected.equals(getString(R.string.Masculino))) {
            gender = "M";
        } else if (genderSelected.equals(getString(R.string.Femenino))) {
            gender = "F";
        } else {
            Dialogs.showMessageDialog(this, getResources().getString(R.string.lanvalia),
                    getResources().getString(R.string.no_gender));
            return;
        }

        /**
         * Validacion de estado
         */

        Integer idState = stateSpinner.getSelectedItemPosition();

        // The day and year come from the selected label text, while the month comes from the
        // selected position in the months array.
        String day = (daySpinner.getSelectedItem().toString() != "Día") ? daySpinner.getSelectedItem().toString(): "0";
        String month =  (monthSpinner.getSelectedItem().toString() != "Mes") ? String.valueOf(monthSpinner.getSelectedItemPosition()) : "0";
        String year = (yearSpinner.getSelectedItem().toString() != "Año") ? yearSpinner.getSelectedItem().toString() : "0";

        // Pads single-digit values to two characters: day "7" becomes "07", and "12" stays as it
        // is.
        if(day.length() <=1 || day=="0") day = "0" + day;
        // A month at position 3 gives "3", which is padded to "03".
        if(month.length()<=1|| month=="0") month ="0" + month;
        // The dialog is not cancelable; both onResponse and onFailure dismiss it.
        progress = ProgressDialog.show(this, getString(R.string.lanvalia),
                getString(R.string.logging), true);
        Customer customer = new Customer();

        // The birthday is sent as year-month-day. For example, year "1990", month position 3 and
        // day "7" give "1990-03-07".
        customer.setBirthday(new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString());
        customer.setGender(gender);
        // Every sign-up from this screen sends the same fixed name, last name, phone and marital
        // status id 1.
        customer.setName(" ");
        customer.setLastName(" ");
        customer.setCellPhone("5555555555");
        customer.setState(new State());
        // The state id is the spinner's zero-based position in R.array.states, not a value read
        // from the array.
        customer.getState().setIdState(idState);
        MaritalStatus maritalStatus = new MaritalStatus();
        maritalStatus.setIdMaritalStatus(1);
        customer.setMaritalStatus(maritalStatus);
        // May be null when the launching intent had no "registrationKey" extra.
        customer.setRegistrationKey(registrationKey);

        /**
         * Inicio de peticion
         */

        Call<SignupResponse> signup = RetrofitInvoker.lanvaliaApi.signup(customer);
        // The year is copied into a final local so the anonymous callback can read it once the
        // response arrives.
        final String yearCopy = year;
        signup.enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                // The progress dialog is dismissed before any message or navigation, so it never
                // covers them.
                progress.dismiss();
                // Any response outside the success check goes to the error branch, which reads and
                // parses the error body.
                if (response.isSuccessful() && (response.code() >= 200 && response.code() <= 300)) {

                    SignupResponse signupResponse = response.body();
                    // The token is stored before the home category and credentials, all in the
                    // same Utils singleton.
                    Utils.getInstance().setToken(signupResponse.getToken());
                    Utils utils = Utils.getInstance();

                    /**
                     * Set HomeCategory
                     */
                    int birthYear = Integer.parseInt(yearCopy);
                    // Gender and state come from the customer the server returns, not from the
                    // form. A null state id falls back to 9.
                    char gender = signupResponse.getCustomer().getGender().charAt(0);
                    int idState = (signupResponse.getCustomer().getState().getIdState() == null) ? 9 : signupResponse.getCustomer().getState().getIdState();

                    // The birth year parsed from the form, e.g. 1990, is combined with the
                    // returned gender and state. The result is stored for the rest of the app.
                    int homeCategory = utils.determineHomeCategory(birthYear, gender, idState);
                    utils.setHomeCategory(homeCategory);
                    // Complete mode never reads credentials from the form (its fields are
                    // disabled), so the stored email is written back and the stored password
                    // digest is kept, digested again.
                    utils.setEmail(Utils.getInstance().getEmail());
                    utils.setPassword(Utils.getInstance().getPassword());

                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    // The launch carries the extra "activity" set to "Register". Calling finish
                    // keeps the register screen off the back stack.
                    intent.putExtra("activity", "Register");
                    startActivity(intent);
                    finish();

                } else {
                    JSONObject error = null;
                    try {
                        // Reading the error body can throw IOException and parsing it can throw
                        // JSONException. Both fall to the generic retry message below.
                        error = new JSONObject(response.errorBody().string());
                        final ErrorResponse errorResponse = new ErrorResponse(error);
                        // Each code has its own message; any other code shows the same generic
                        // message as doRegister.
                        if (errorResponse.getCode() == 409) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this,
                                            getResources().getString(R.string.lanvalia),
                                            "El correo electrónico ingresado ya fue registrado anteriormente");

                                }
                            });
                        }
                        else if (errorResponse.getCode() == 1001) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), getString(R.string.registerError1001));
                                }
                            });
                        } else if (errorResponse.getCode() == 1002) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "El código ingresado no existe");
                                }
                            });
                        }
                        else if (errorResponse.getCode() == 1003)  {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "El código ingresado ya ha sido registrado anteriormente");
                                }
                            });
                        }
                        else if (errorResponse.getCode() == 1004)  {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "Este dispositivo ya se ha registrado la mayor cantidad de veces posibles");
                                }
                            });
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "Error en la formación de la petición");
                                }
                            });
                        }

                    } catch (IOException e) {
                        // This is reached when the error body could not be read.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "Ocurrió un error en el registro, intente más tarde");
                            }
                        });
                    } catch (JSONException e) {
                        // This is reached when the error body is not valid JSON or lacks what
                        // ErrorResponse needs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "Ocurrió un error en el registro, intente más tarde");
                            }
                        });
                    }
                }


            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                // A transport failure shows no dialog here. It only runs the connection check,
                // logs the throwable and dismisses the progress dialog.
                Connection.ValidateConnection();
                Log.e(LOG_TAG, "Error on signup.", t);
                progress.dismiss();
            }
        });

    }


    /**
     * Creates a new account from the form. The checks run in this order: empty fields, password
     * match, terms, email pattern, gender. The first failure shows a dialog and returns before any
     * request is made.
     */
    private void doRegister(){
        /**
         * Lectura de datos del formulario
         */

        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // The sign-up code is optional. It is not validated and is sent as the SignUpCode id, so
        // it may be empty.
        String mCode= codeEditText.getText().toString();
        String passwordConfirmation = passwordConfirmationEditText.getText().toString();

        // Only email and both password fields are required; the code field may be blank.
        if (email.isEmpty() || password.isEmpty() || passwordConfirmation.isEmpty()) {
            Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), getString(R.string.register_empty));
            return;
        }
        if(!password.equals(passwordConfirmation)){
            Dialogs.showMessageDialog(this, getResources().getString(R.string.lanvalia), getString(R.string.passwords_not_match));
            return;
        }
        if(!aceptoTerminos.isChecked()){
            Dialogs.showMessageDialog(this, getResources().getString(R.string.lanvalia), getString(R.string.unchecked_terminos));
            return;
        }
        /**
         * Inicio de validaciones
         */

        /**
         * Validacion de correo electronico
         */

        if (!email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            Dialogs.showMessageDialog(this, getResources().getString(R.string.lanvalia),
                    getResources().getString(R.string.check_email));
            return;
        }

        /**
         * Validacion de genero
         */
        String gender;
        String genderSelected = genderSpinner.getSelectedItem().toString();
        if (genderSelected.equals(getString(R.string.Masculino))) {
            gender = "M";
        } else if (genderSelected.equals(getString(R.string.Femenino))) {
            gender = "F";
        } else {
            Dialogs.showMessageDialog(this, getResources().getString(R.string.lanvalia),
                    getResources().getString(R.string.no_gender));
            return;
        }

        /**
         * Validacion de estado
         */

            Integer idState = stateSpinner.getSelectedItemPosition();

        String day = (daySpinner.getSelectedItem().toString() != "Día") ? daySpinner.getSelectedItem().toString(): "0";
        String month =  (monthSpinner.getSelectedItem().toString() != "Mes") ? String.valueOf(monthSpinner.getSelectedItemPosition()) : "0";
        String year = (yearSpinner.getSelectedItem().toString() != "Año") ? yearSpinner.getSelectedItem().toString() : "0";

        if(day.length() <=1 || day=="0") day = "0" + day;
        if(month.length()<=1|| month=="0") month ="0" + month;
        progress = ProgressDialog.show(this, getString(R.string.lanvalia),
                getString(R.string.logging), true);
        Customer customer = new Customer();

        customer.setBirthday(new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString());
        customer.setGender(gender);
        customer.setName(" ");
        customer.setLastName(" ");
        customer.setCellPhone("5555555555");
        customer.setState(new State());
        customer.getState().setIdState(idState);
        MaritalStatus maritalStatus = new MaritalStatus();
        maritalStatus.setIdMaritalStatus(1);
        customer.setMaritalStatus(maritalStatus);


        // Every new user is created with user status id 1.
        UserStatus userStatus = new UserStatus();
        userStatus.setIdUserStatus(1);

        // This is "" if the permission was not yet granted or no TelephonyManager was available.
        customer.setUniqueDeviceId(imei);

        User user = new User();
        // The email and password go to the server exactly as typed, nested inside Customer.
        user.setEmail(email);
        user.setPassword(password);

        user.setStatus(userStatus);

        customer.setUser(user);
        // The code travels nested as Customer → ExternalInfo → SignUpCode.
        ExternalInfo externalInfo = new ExternalInfo();
        SignUpCode signUpCode = new SignUpCode();
        signUpCode.setIdCode(mCode);
        externalInfo.setSignupCode(signUpCode);
        customer.setExternalInfo(externalInfo);

        /**
         * Inicio de peticion
         */



        Call<SignupResponse> signup = RetrofitInvoker.lanvaliaApi.signup(customer);
        final String yearCopy = year;
        signup.enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                progress.dismiss();
                // Non-success responses use the same error handling as completeRegister.
                if(response.isSuccessful() && (response.code() >= 200 && response.code() <= 300) ) {

                    SignupResponse signupResponse = response.body();
                    Utils.getInstance().setToken(signupResponse.getToken());

                    Utils utils= Utils.getInstance();

                    /**
                     * Set HomeCategory
                     */

                    int birthYear = Integer.parseInt(yearCopy);
                    char gender = signupResponse.getCustomer().getGender().charAt(0);
                    int idState = (signupResponse.getCustomer().getState().getIdState()==null)? 9:signupResponse.getCustomer().getState().getIdState();

                    int homeCategory = utils.determineHomeCategory(birthYear, gender,idState);
                    utils.setHomeCategory(homeCategory);
                    // Unlike complete mode, this path stores the email and password the user
                    // typed.
                    utils.setEmail(email);
                    utils.setPassword(password);


                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    intent.putExtra("activity", "Register");
                    startActivity(intent);
                    finish();

                } else {
                    JSONObject error = null;
                    try {
                        error = new JSONObject(response.errorBody().string());
                        final ErrorResponse errorResponse = new ErrorResponse(error);
                        // The code-to-message mapping matches completeRegister exactly, including
                        // the generic fallback.
                        if(errorResponse.getCode()==409){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "El correo electrónico ingresado ya fue registrado anteriormente");
                                }
                            });
                        }
                        else if(errorResponse.getCode()==1001){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), getString(R.string.registerError1001));
                                }
                            });
                        } else   if (errorResponse.getCode() == 1002) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "El código ingresado no existe");
                                }
                            });
                        }
                        else   if (errorResponse.getCode() == 1003) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "El código ingresado ya ha sido registrado anteriormente");
                                }
                            });
                        }
                        else   if (errorResponse.getCode() == 1004) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "Este dispositivo ya se ha registrado la mayor cantidad de veces posibles");
                                }
                            });
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "Error en la formación de la petición");
                                }
                            });
                        }

                    } catch (IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "Ocurrió un error en el registro, intente más tarde");
                            }
                        });
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Dialogs.showMessageDialog(RegisterActivity.this, getResources().getString(R.string.lanvalia), "Ocurrió un error en el registro, intente más tarde");
                            }
                        });
                    }
                }

            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                // Same handling as completeRegister: no dialog, just a connection check, a log
                // entry and the dismissal.
                Connection.ValidateConnection();
                Log.e(LOG_TAG, "Error on signup.", t);
                progress.dismiss();
            }
        });

    }




    /**
     * If the permission is missing, requests it with code 105 and leaves imei unchanged. Otherwise
     * reads the device id now.
     */
    public void getIMEI() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 105);
        } else {
            TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager leaves imei as "".
            imei = mngr != null ? mngr.getDeviceId() : "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 105 from getIMEI is handled here; any other code is ignored.
        switch (requestCode) {
            case 105: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Repeats the read from getIMEI once the permission is granted, which fills
                    // imei for a later doRegister.
                    TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    imei = mngr != null ? mngr.getDeviceId() : "";
                }
            }
        }
    }
}
