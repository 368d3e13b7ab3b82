/*
 * Reads the email and password, checks that neither is empty, then sends a LoginRequest through
 * the shared Retrofit API while an indeterminate progress dialog covers the screen. The callback
 * runs on the main thread through RetrofitInvoker and first stores the credentials in Utils. An
 * incomplete profile then opens RegisterActivity with the registration key. Any other success
 * stores the token and home category and opens MainActivity, and an error answer is mapped to a
 * message by its JSON code. The forgot-password path sends only the email, wrapped in a Customer.
 */
package com.lanvalia.shopter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvalia.shopter.Dialogs.Dialogs;
import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.requests.LoginRequest;
import com.lanvalia.shopter.Network.responses.ErrorResponse;
import com.lanvalia.shopter.Network.responses.LoginResponse;
import com.lanvalia.shopter.dto.Customer;
import com.lanvalia.shopter.dto.User;
import com.lanvalia.shopter.utils.Connection;

import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen. A complete account goes to the main screen; an account whose profile is
 * incomplete goes to RegisterActivity in complete mode. Also sends the forgot-password request.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = LoginActivity.class.getSimpleName();

    private EditText emailEditText;
    private EditText passwordEditText;
    /**
     * Held in a field so the asynchronous callbacks can dismiss it; it is set anew on each login
     * attempt.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailEditText = (EditText) findViewById(R.id.email);
        passwordEditText = (EditText) findViewById(R.id.password);
        Button loginButton = (Button) findViewById(R.id.login_button);
        TextView forgotPassword = (TextView) findViewById(R.id.forgot_password);
        loginButton.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);

        Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.helvetica_regular));
        Typeface tf2 = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.helvetica_bold));
        emailEditText.setTypeface(tf);
        passwordEditText.setTypeface(tf);
        forgotPassword.setTypeface(tf);
        loginButton.setTypeface(tf2);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, because this activity is the click listener for both the button
        // and the forgot-password link.
        if (R.id.login_button == v.getId()) {
            doLogin();
        } else if (R.id.forgot_password == v.getId()) {
            resetPassword();
        }
    }

    private void doLogin() {
        final String email = emailEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        // Checked before any network call; input made only of spaces is not empty and passes.
        if (email.isEmpty() || password.isEmpty()) {
            Dialogs.showMessageDialog(this, getString(R.string.lanvalia), getString(R.string.login_empty));
            return;
        }

        progress = ProgressDialog.show(this, getString(R.string.lanvalia),
                getString(R.string.logging), true);
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setEmail(email);
        loginRequest.setPassword(password);

        // enqueue returns at once, and everything after it runs in the callback.
        Call<LoginResponse> login = RetrofitInvoker.lanvaliaApi.login(loginRequest);
        login.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Dismissed first on every server answer, before any screen change or message.
                progress.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse loginResponse = response.body();
                    Utils utils = Utils.getInstance();
                    // Complete mode shows and writes back these stored credentials.
                    utils.setEmail(email);
                    utils.setPassword(password);

                    if ("incomplete".equalsIgnoreCase(loginResponse.getStatus())) {
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        intent.putExtra("status", "incomplete");
                        // The token is not stored on this path; RegisterActivity gets the
                        // registration key instead.
                        intent.putExtra("registrationKey", loginResponse.getRegistrationKey());
                        startActivity(intent);
                        finish();
                        return;
                    }

                    utils.setToken(loginResponse.getToken());

                    /**
                     * Set HomeCategory, from the profile as RegisterActivity does after signup
                     */
                    Customer customer = loginResponse.getCustomer();
                    // The birth year is the first four characters of the birthday, so "1990-05-12"
                    // gives 1990; the gender is its first character.
                    int birthYear = Integer.parseInt(customer.getBirthday().substring(0, 4));
                    char gender = customer.getGender().charAt(0);
                    // Falls back to state id 9 when the customer has no state or the state has no
                    // id.
                    int idState = (customer.getState() == null || customer.getState().getIdState() == null) ? 9 : customer.getState().getIdState();
                    utils.setHomeCategory(utils.determineHomeCategory(birthYear, gender, idState));

                    // Clears the welcome screen below, so Back from the main screen leaves the app.
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Stays 0 when the error body is missing, is not JSON or has no numeric code,
                    // which leads to the general login_error message.
                    int code = 0;
                    try {
                        code = new ErrorResponse(new JSONObject(response.errorBody().string())).getCode();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Unreadable login error.", e);
                    }
                    // For example, {"code":401} or {"code":404} gives login_wrong, while
                    // {"code":500} or an unreadable body gives login_error.
                    Dialogs.showMessageDialog(LoginActivity.this, getString(R.string.lanvalia),
                            getString(code == 401 || code == 404 ? R.string.login_wrong : R.string.login_error));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Transport failures, where no answer arrives at all, go to
                // Connection.ValidateConnection rather than to a message dialog.
                Connection.ValidateConnection();
                Log.e(LOG_TAG, "Error on login.", t);
                progress.dismiss();
            }
        });
    }

    private void resetPassword() {
        String email = emailEditText.getText().toString();
        if (email.isEmpty()) {
            Dialogs.showMessageDialog(this, getString(R.string.lanvalia), getString(R.string.login_reset_empty));
            return;
        }

        // The reset body is a Customer whose User carries only the email; all other fields stay
        // unset.
        User user = new User();
        user.setEmail(email);
        Customer customer = new Customer();
        customer.setUser(user);

        Call<ResponseBody> reset = RetrofitInvoker.lanvaliaApi.resetPassword(customer);
        reset.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any non-2xx status gives login_reset_error whatever the body holds, and this
                // path has no progress dialog.
                Dialogs.showMessageDialog(LoginActivity.this, getString(R.string.lanvalia),
                        getString(response.isSuccessful() ? R.string.login_reset_sent : R.string.login_reset_error));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Connection.ValidateConnection();
                Log.e(LOG_TAG, "Error on password reset.", t);
            }
        });
    }
}
