/*
 * Input checks for form fields, where each method returns true when the value passes and otherwise
 * shows a short toast naming the problem before returning false. Messages use the context given to
 * the most recent constructor call.
 */
package com.pelderix.alphadev.saptagiri;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

public class Validator {
    /**
     * Static, so every Validator instance shows toasts through whichever context was passed last.
     */
    private static Context context;
    public Validator(Context c) {
        context = c;
    }
    public boolean ValEmailId(String email){
        Boolean check=false;
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            check=true;
        }else{
            check=false;
            Toast.makeText(context,"Invalid email id",Toast.LENGTH_SHORT).show();
        }
        return check;
    }

    public boolean ValFieldLength(String data,int length,String fieldname){
        Boolean check=false;
        // Passes only at exactly length+1 characters, so a length of 9 accepts a 10-character
        // string and the toast then says 10.
        if(data.length()==length+1){
            check=true;
        }else{
            check=false;
            Toast.makeText(context,"Invalid "+fieldname+" length, must be "+(length+1)+" only...",Toast.LENGTH_SHORT).show();
        }
        return check;
    }

    public boolean ValFieldNotEmpty(String field,String fieldname){
        Boolean check=false;
        // Null, empty and whitespace-only values such as "   " all fail.
        if(field == null || field.trim().equals("")){
            check=false;
            Toast.makeText(context,fieldname+" can not be empty",Toast.LENGTH_SHORT).show();
        }else{
            check=true;
        }
        return check;
    }



    public boolean ValUrl(String url){
        boolean check = false;
        if (Patterns.WEB_URL.matcher(url).matches()){
            check=true;
        }else{
            check=false;
            Toast.makeText(context,"Invalid Url",Toast.LENGTH_SHORT).show();
        }
        return check;
    }

    public boolean ValYoutubeLink(String url){
        boolean check = false;
        String YOUTUBE_URL = "www.youtube.com";
        if (url.toLowerCase().contains(YOUTUBE_URL.toLowerCase())){
            check=true;
        }else{
            check=false;
            Toast.makeText(context,"URL must be of a youtube video",Toast.LENGTH_SHORT).show();
        }
        return check;
    }

}
