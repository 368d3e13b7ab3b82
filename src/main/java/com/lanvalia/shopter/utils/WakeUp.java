/*
 * Tells the server this device is active by sending its device id along with the session token,
 * and the request is only made when the token is non-null and non-empty. The plain constructor
 * sends the request and only logs the reply. The Activity constructor first sets the
 * "MinorVersion" preference to false. When the reply carries an Android version newer than the
 * installed one, it sets that preference to true. All work starts in the constructors, and results
 * arrive asynchronously.
 */
package com.lanvalia.shopter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.responses.WakeUpResponse;
import com.lanvalia.shopter.R;
import com.lanvalia.shopter.dto.WakeUpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WakeUp {

    /**
     * The response content is ignored; only the device token is logged.
     */
    public WakeUp(final String token, final String deviceToken){

        if(token!=null){

            if(!token.isEmpty()){

                // Catches only errors raised while building or enqueuing the call, not ones raised
                // later inside the callbacks.
                try {

                    WakeUpRequest wakeUpRequest = new WakeUpRequest();
                    wakeUpRequest.setDeviceId(deviceToken);

                    Call<WakeUpResponse> wakeupCall = RetrofitInvoker.lanvaliaApi.wakeup(token, wakeUpRequest);
                    wakeupCall.enqueue(new Callback<WakeUpResponse>() {
                        @Override
                        public void onResponse(Call<WakeUpResponse> call, Response<WakeUpResponse> response) {

                            Log.d("WakeUp",deviceToken);

                        }

                        @Override
                        public void onFailure(Call<WakeUpResponse> call, Throwable t) {

                            Connection.ValidateConnection();
                            Log.d("WakeUp","Fallo - ramiro");

                        }
                    });

                } catch (Exception ex){

                    Log.d("WakeUp","Fallo la app - "+ex.getMessage());

                }

            }

        }

    }

    public WakeUp(final String token, final String deviceToken, final Activity activity){

        try {

            final SharedPreferences sharedPref = activity.getSharedPreferences(activity.getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPref.edit();
            // Resetting before the request means the flag ends up false whenever the reply is
            // missing, fails or carries no version.
            editor.putBoolean("MinorVersion",false);
            editor.apply();

            if (token != null && !token.isEmpty()) {

                WakeUpRequest wakeUpRequest = new WakeUpRequest();
                wakeUpRequest.setDeviceId(deviceToken);

                Call<WakeUpResponse> wakeupCall = RetrofitInvoker.lanvaliaApi.wakeup(token, wakeUpRequest);
                wakeupCall.enqueue(new Callback<WakeUpResponse>() {
                    @Override
                    public void onResponse(Call<WakeUpResponse> call, Response<WakeUpResponse> response) {

                        // Retrofit gives a null body for unsuccessful responses, so those leave
                        // the flag false.
                        if (response.body() != null) {

                            if (response.body().getAndroidVersion() != null) {

                                try {
                                    // Compares this package's versionName with the server's
                                    // version string; a missing package is only logged.
                                    Version packageVersion = new Version(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
                                    Version currentVersion = new Version(response.body().getAndroidVersion());

                                    // Flag the installed version as outdated when it is older than the server's
                                    if (packageVersion.compareTo(currentVersion) < 0) {

                                        // Reuses the editor captured when the constructor ran,
                                        // after its first apply.
                                        editor.putBoolean("MinorVersion", true);
                                        editor.apply();
                                    }

                                } catch (PackageManager.NameNotFoundException e) {

                                    Log.d("Version", "Not found");

                                }

                            }

                        }

                        Log.d("WakeUp", deviceToken);

                    }

                    @Override
                    public void onFailure(Call<WakeUpResponse> call, Throwable t) {

                        // A failed call leaves the flag at the false value set before the request.
                        Connection.ValidateConnection();
                        Log.d("WakeUp", "Fallo - ramiro");

                    }
                });

            }

        } catch (Exception ex){

            Log.d("WakeUp","Fallo la app - "+ex.getMessage());

        }

    }

}
