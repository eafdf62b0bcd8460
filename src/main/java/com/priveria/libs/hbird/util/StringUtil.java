package com.priveria.libs.hbird.util;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Helpers to check strings and print out objects collectively.
 */
public class StringUtil {

    public static final String DIVIDER = ", ";

    /**
     * True if any element is null or blank. A null or empty array gives false.
     */
    public static boolean isEmpty(String... str) {
        if ( str != null )
            for ( String s : str ) {
                if ( isEmpty(s) )
                    return true;
            }

        return false;
    }


    public static Gson getGson() {
        GsonBuilder b = new GsonBuilder();
        b.disableHtmlEscaping();    // '=' 등이 \u003d 처럼 escape 되지 않도록 함
        return b.create();
    }

    /**
     * is the TextView's text null or blank
     */
    public static boolean isEmpty(TextView tv) {
        return isEmpty(tv.getText());
    }


    /**
     * Whitespace-only text counts as empty.
     */
    public static boolean isEmpty(CharSequence cs) {
        if ( cs == null )
            return true;
        if ( cs.toString().trim().isEmpty() )
            return true;

        return false;
    }

    /**
     * Converts an array of objects into a string.
     */
    public static String getString(Object... o) {
        return getString(DIVIDER, o);
    }

    /**
     * Converts an array of objects into a string.
     */
    public static String getString(String divider, Object... o) {
        // A null array returns null, but a null element is appended as "null".
        if ( o == null )
            return null;

        StringBuffer sb = new StringBuffer();

        int counter = 0;
        for ( Object obj : o ) {
            sb.append(obj); // Appends the string representation of the specified object argument.
            counter++;
            // The divider goes only between elements: ("a", 1) gives "a, 1".
            if ( counter < o.length )
                sb.append(divider);
        }
        return sb.toString();
    }

}
