/*
 * Shows two buttons that open the sign-in and the sign-up screens. onCreate inflates the layout
 * and registers the activity itself as the click listener of both buttons. It then gives both
 * buttons one bold typeface loaded from assets. onClick picks the screen to start by the id of the
 * view that was clicked.
 */
package com.lanvalia.shopter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * First screen of a signed-out user: leads to sign-in or sign-up.
 */
public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Button loginButton = (Button) findViewById(R.id.welcome_login);
        Button registerButton = (Button) findViewById(R.id.welcome_register);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // The asset path comes from a string resource, and createFromAsset throws when no font
        // exists at that path, so the resource and the asset file must be renamed together.
        Typeface tf2 = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.helvetica_bold));
        loginButton.setTypeface(tf2);
        registerButton.setTypeface(tf2);
    }

    @Override
    public void onClick(View v) {
        // A view other than these two buttons matches neither branch and does nothing.
        if (R.id.welcome_login == v.getId()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (R.id.welcome_register == v.getId()) {
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }
}
