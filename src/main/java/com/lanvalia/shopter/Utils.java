/*
 * Groups app-wide helpers behind one lazily created shared instance. These cover login preferences
 * (token, email, password digest, current and home category), an in-memory current offer and
 * location, and device details for a user-agent string. getInstance(Context) must run before the
 * no-argument getInstance(), which otherwise returns null. The first context passed is kept for
 * every later call. Every preference read and write uses the same named file, so each setter's
 * value is what the matching getter returns.
 */
package com.lanvalia.shopter;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lanvalia.shopter.dto.Offer;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Utils {

    private Context mContext;
    private static Utils mUtils;
    private Offer mCurrentOffer;
    private Location mLocation;

    private Utils(Context context){
        mContext = context;
    }

    public static Utils getInstance(){
        return mUtils;
    }

    /**
     * Only the first call creates the instance; later calls ignore the context they pass and
     * return the existing one.
     */
    public static Utils getInstance(Context context){
        if (mUtils == null){
            mUtils = new Utils(context);
        }
        return mUtils;
    }

    /**
     * The result has the form agent(android release(versionCode); locale; device model carrier),
     * for example "Agent(android 9(42); en_US; device model Carrier)"; if the package lookup
     * fails, the empty string is returned.
     */
    public String generateUserAgent(){
        String userAgent = "";

        try {
            userAgent = mContext.getString(R.string.agent) +
                    "(android " + Build.VERSION.RELEASE + "(" +
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode +
                    "); " + Locale.getDefault().toString() + "; " +
                    Build.DEVICE + " " + Build.MODEL + " " +
                    getCarrier(mContext) + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }

        return userAgent;
    }

    public String getToken()
    {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.login_shared), Context.MODE_PRIVATE);
        String defaultValue = "";
        String token = sharedPref.getString(mContext.getString(R.string.token), defaultValue);

        return token;
    }

    public void setToken(String token){
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.login_shared), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // A non-null token is stored as "Bearer " + token, so "abc" becomes "Bearer abc" and
        // getToken returns a ready header value; passing null removes the key, after which
        // getToken returns "".
        editor.putString(mContext.getString(R.string.token), token != null ? "Bearer " + token : null);
        editor.apply();
    }

    public int getCurrentCategory()
    {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.login_shared), Context.MODE_PRIVATE);
        int defaultValue = 0;
        // Returns 0 when no category has been stored yet.
        int category = sharedPref.getInt(mContext.getString(R.string.current_category), defaultValue);

        return category;
    }

    public void setCurrentCategory(int idCategory){
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.login_shared), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(mContext.getString(R.string.current_category), idCategory);
        editor.apply();
    }

    public int getHomeCategory()
    {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.login_shared), Context.MODE_PRIVATE);
        int defaultValue = 0;
        // Returns 0 when no home category has been stored yet.
        int category = sharedPref.getInt(mContext.getString(R.string.home_category), defaultValue);

        return category;
    }

    public void setHomeCategory(int idCategory){
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.login_shared), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(mContext.getString(R.string.home_category), idCategory);
        editor.apply();
    }

    public Context getContext(){
        return this.mContext;
    }

    public Offer getCurrentOffer() {
        return mCurrentOffer;
    }

    public void setCurrentOffer(Offer currentOffer) {
        mCurrentOffer = currentOffer;
    }

    public String getUsername() {
        String username = null;
        AccountManager manager = AccountManager.get(mContext);
        //Only read accounts when the permission is granted
        if (ActivityCompat.checkSelfPermission(Utils.getInstance().getContext(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){
            Account[] accounts = manager.getAccountsByType("com.google");
            List<String> possibleEmails = new LinkedList<>();

            for (Account account : accounts) {
                // TODO: Check possibleEmail against an email regex or treat
                // account.name as an email address only for certain account.type
                // values.
                possibleEmails.add(account.name);
            }
            if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
                String[] parts = possibleEmails.get(0).split("@");
                if (parts.length > 1)
                    username = parts[0];
            }
        }
        return username;
    }

    public void setEmail(String email)
    {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(mContext.getString(R.string.saved_user), email);
        editor.apply();
    }

    public String getEmail() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.login_shared), Context.MODE_PRIVATE);
        String defaultValue = "";
        String email = sharedPref.getString(mContext.getString(R.string.saved_user), defaultValue);
        return email;
    }

    public void setPassword(String password)
    {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
        // The password must not be null, because digest calls isEmpty on it.
        SharedPreferences.Editor editor = sharedPref.edit();
        // Only a salted digest is kept, never the password itself; callers only check that one
        // is stored.
        editor.putString(mContext.getString(R.string.saved_password), digest(password));
        //Agregar datos de password al login_shared
        editor.apply();
    }

    public String getPassword() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.login_shared), Context.MODE_PRIVATE);
        String defaultValue = "";
        // Returns the stored "salt:hash" text, or "" if nothing or an empty password was saved;
        // checking a typed password would mean rerunning PBKDF2 with the stored salt and the same
        // settings.
        String password = sharedPref.getString(mContext.getString(R.string.saved_password), defaultValue);
        return password;
    }

    /**
     * PBKDF2 of the password with a random salt, as "salt:hash" in hex. An empty password stays
     * empty, so nothing counts as stored.
     */
    private static String digest(String password) {
        if (password.isEmpty()) {
            return "";
        }
        try {
            // A 16-byte salt prints as 32 hex characters and a 256-bit hash as 64; the zero-padded
            // format and BigInteger(1, ...) keep leading zero bytes and avoid a minus sign.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // Uses 10000 iterations and a 256-bit key length; verifying a password needs exactly
            // these parameters.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return String.format("%032x:%064x", new BigInteger(1, salt), new BigInteger(1, hash));
        } catch (GeneralSecurityException e) {
            // An unavailable algorithm is turned into an unchecked exception, so setPassword fails
            // rather than storing nothing.
            throw new IllegalStateException(e);
        }
    }

    public String getFullName() {
        String name =  "";
        ContentResolver cr = mContext.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));

                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                }
            }
        }
        cur.close();

        return name;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public int determineHomeCategory(int birthYear, char gender, int state) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Age comes from the year alone, so a birth year 36 below the current year counts as 36
        // and falls in the older band, whatever the birthday.
        int age = year - birthYear;
        int idCategory = -1;

        // Home category depends on state, gender and age band (under 36 or not)

        if (state == 9) {

            // State 9 maps to -1 through -4 and any other state to -5 through -8; gender matching
            // is case-sensitive, so any character other than 'M' or 'F' returns the initial -1.
            switch (gender) {
                case 'M'://Male
                    if (age < 36)
                        idCategory = -1;
                    else
                        idCategory = -2;
                    break;
                case 'F'://Female
                    if (age < 36)
                        idCategory = -3;
                    else
                        idCategory = -4;
                    break;
            }

        } else {

            switch (gender) {
                case 'M'://Male
                    if (age < 36)
                        idCategory = -5;
                    else
                        idCategory = -6;
                    break;
                case 'F'://Female
                    if (age < 36)
                        idCategory = -7;
                    else
                        idCategory = -8;
                    break;
            }
        }

        return idCategory;
    }

    private String getCarrier(Context context){

        String carrierName = "";

        try{
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the network operator name, or "" if the telephony lookup throws, after
            // logging the error.
            carrierName = telephonyManager.getNetworkOperatorName();
        }catch (Exception ex){
            Log.e("Carrier", ex.getMessage());
        }

        return carrierName;
    }

    public boolean getStatusWifi(){
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( null != cm ) {
            // True only when a Wi-Fi NetworkInfo exists and is CONNECTED; a connecting Wi-Fi link
            // or any other network type gives false.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ( null != netInfo ) {
                if ( netInfo.getState().equals( NetworkInfo.State.CONNECTED ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    public void sendMessageDemo(String message) {
        // Shows a long toast using the stored context, so it has to be called from a thread with a
        // Looper, normally the main thread.
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.show();
    }
}
