package com.pelderix.alphadev.saptagiri;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {

    // Shared preferences file name
    private static final String PREF_NAME = "saptagiri";
    // User name (make variable public to access from outside)
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_EMAIL = "email";
    public static final Integer USER_ID = 0;
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_PAYMENT = "payment";
    public static final String KEY_USER_TYPE = "user_type";
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Login state key
    private static final String IS_LOGIN = "IsLoggedIn";

    public SessionManager(){

    }
    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String user_id, String user_name, String payment,String user_type, String email){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing user details in pref
        editor.putString(KEY_USER_ID, user_id);
        editor.putString(KEY_USER_NAME, user_name);
        editor.putString(KEY_PAYMENT, payment);
        editor.putString(KEY_USER_TYPE, user_type);
        editor.putString(KEY_EMAIL, email);
        // commit changes
        editor.commit();
    }

    /**
     * Update user name and type of the login session
     * */
    public void updateLoginSession(String user_name,String user_type){
        editor.putString(KEY_USER_NAME, user_name);
        editor.putString(KEY_USER_TYPE, user_type);
        editor.commit();
    }



    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, Login.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
        }
    }



    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // user id
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));

        // user name
        user.put(KEY_USER_NAME, pref.getString(KEY_USER_NAME, null));

        // payment
        user.put(KEY_PAYMENT, pref.getString(KEY_PAYMENT, null));

        // user type
        user.put(KEY_USER_TYPE, pref.getString(KEY_USER_TYPE, null));


        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // return user
        return user;
    }

    public HashMap<Integer, Integer> getUserDetailsInt(){
        HashMap<Integer, Integer> user = new HashMap<Integer, Integer>();
        // user id
        user.put(USER_ID, Integer.valueOf(pref.getString(KEY_USER_ID, String.valueOf(USER_ID))));
        // return user
        return user;
    }


    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, Login.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
}
