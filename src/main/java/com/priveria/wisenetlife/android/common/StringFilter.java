/*
 * Rejects edits in an EditText when the new text does not fully match a regular expression or
 * contains an excluded string, restoring the text captured just before the edit. The constructors
 * compile the pattern, turn off input suggestions and install a single length cap. They do not
 * register the watcher, so callers must pass the instance to addTextChangedListener. The nested
 * subclasses each bind one kind of field to a fixed pattern and maximum length.
 */
package com.priveria.wisenetlife.android.common;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFilter implements TextWatcher {
    private static final String TAG = StringFilter.class.getSimpleName();

    /**
     * Patterns are tested with Matcher.matches(), which requires the whole text to match. The ^
     * and $ anchors therefore change nothing, and an unanchored pattern such as FILTER_USER_NAME
     * still covers the entire string.
     */
    private static final String FILTER_USER_ID = "^[a-zA-Z0-9\\.]+$";  //Support alphabet, numbers, dot(.)
    private static final String FILTER_USER_PASSWORD = "^[a-zA-Z0-9\\\\\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\|\\_\\[\\]\\{\\}\\;\"\\`\\,\\'\\<\\>\\:\\.\\/\\?+=]+$";  //Support alphabet, numbers, special characters
    public static final String FILTER_USER_NAME = "[\\p{L} 0-9]+";
    private static final String FILTER_CAMERA_NAME = "[\u2025~`!@#$%^&*()_\\-|{};',./?\\[\\]\\p{L} 0-9]+";  //Exclude the backslash(\) character
    private static final String FILTER_EMAIL = "^[a-zA-Z0-9\\.\\_\\%\\+\\-\\@]+$";  //Support alphabet, numbers, underscore(_), minus(-), percent(%), plus(+), Dot(.), at(@)
    private static final String FILTER_SERIAL = "^[a-zA-Z0-9]+$";  //Support only alphabet, number
    private static final String FILTER_PRESET_NAME = "^[a-zA-Z0-9]+$";  //Support only alphabet, number
    private static final String FILTER_PRESET_NAME_ENABLE_SPACE = "^[a-zA-Z 0-9]+$";  //Support only alphabet, space and number
    private static final String FILTER_PRIVATE_KEY = "^[a-zA-Z0-9\\~\\!\\@\\$\\^\\(\\)\\-\\`\\_\\[\\]\\{\\}\\|\\;\\.\\?]+$";  //Support only alphabet, number and special character

    /**
     * Caps count UTF-16 chars, as InputFilter.LengthFilter does. Input past the cap is cut off by
     * that filter before the watcher sees it, not reverted.
     */
    private static final int MAX_USER_ID_LENGTH = 14;
    private static final int MAX_USER_PASSWORD_LENGTH = 15;
    private static final int MAX_USER_NAME_LENGTH = 20;
    private static final int MAX_CAMERA_NAME = 20;
    private static final int MAX_EMAIL_LENGTH = 127;
    /**
     * Public and lower than MAX_EMAIL_LENGTH; GoogleAccountEmailFilter reuses the email pattern
     * with this cap.
     */
    public static final int MAX_GOOGLE_ACCOUNT_EMAIL_LENGTH = 63;
    private static final int MAX_SERIAL_KEY_LENGTH = 15;
    private static final int MAX_PRESET_NAME_LENGTH = 12;
    private static final int MAX_PRIVATE_KEY_LENGTH = 8;

    /**
     * Strings here are rejected by substring even where the pattern would accept them. The name
     * and camera patterns include \p{L}, which matches any Unicode letter.
     */
    private static final String[] EXCEPTION_USER_NAME_FILTER = {"º"};
    private static final String[] EXCEPTION_CAMERA_NAME_FILTER = {"º"};

    private EditText mEditText;
    /**
     * The text restored on rejection; set by each beforeTextChanged call.
     */
    private String mBeforeString;
    private Pattern mPattern;
    /**
     * Stays null for the three-argument constructor, which skips the exclusion check.
     */
    private String[] mException = null;
    
    public StringFilter(@NonNull EditText editText, @NonNull String filter, int maxLength)  {
        mEditText = editText;        
        mEditText.setInputType( mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
        
        mPattern = Pattern.compile(filter);
        
        // setFilters replaces any filters already on the field, so earlier ones are dropped.
        mEditText.setFilters(setMaxInputFilter(maxLength));
    }
    
    public StringFilter(@NonNull EditText editText, @NonNull String filter, String exception[], int maxLength)  {
        mEditText = editText;
        mEditText.setInputType( mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );

        mPattern = Pattern.compile(filter);
        mException = exception;
        
        mEditText.setFilters(setMaxInputFilter(maxLength));
    }    

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mBeforeString = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text skips all checks, so clearing the field is always accepted even though every
        // pattern needs at least one character.
        if (editable.length() > 0) {
            if(mException != null)
            {
                for(String exceptionChar : mException)
                {
                    // Any one excluded substring rejects the edit and skips the pattern test.
                    if(editable.toString().contains(exceptionChar))
                    {
                        changeText(editable, mBeforeString);
                        return;
                    }
                }               
            }
            Matcher matcher = mPattern.matcher(editable);
            // Example with UserIdFilter: typing '-' after "ab" gives "ab-", which fails
            // [a-zA-Z0-9.]+, so the field is reset to "ab" with the cursor at the end.
            if (!matcher.matches()) {
                changeText(editable, mBeforeString);
            }            
        }
    }
    
    private void changeText(Editable editable, String text)
    {
        // Detached first because setText would otherwise fire this watcher again from inside
        // itself; re-added so later edits are still checked.
        mEditText.removeTextChangedListener(this);

        mEditText.setText(text);
        // Places the cursor after the restored text, wherever it was before the rejected edit.
        mEditText.setSelection(mEditText.length());

        mEditText.addTextChangedListener(this);        
    }
    
    public static InputFilter[] setMaxInputFilter(int inputMaxLength)
    {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(inputMaxLength);
        
        return FilterArray;        
    }
    
    public static class UserIdFilter extends StringFilter {       
        public UserIdFilter(EditText editText) {
            super(editText, FILTER_USER_ID, MAX_USER_ID_LENGTH);
        }
    }
    
    public static class UserPasswordFilter extends StringFilter {
        public UserPasswordFilter(EditText editText) {
            super(editText, FILTER_USER_PASSWORD, MAX_USER_PASSWORD_LENGTH);
        }
    }
    
    public static class UserNameFilter extends StringFilter {
        public UserNameFilter(EditText editText) {
            super(editText, FILTER_USER_NAME, EXCEPTION_USER_NAME_FILTER, MAX_USER_NAME_LENGTH);
        }
    }
    
    public static class CameraNameFilter extends StringFilter {
        public CameraNameFilter(EditText editText) {
            super(editText, FILTER_CAMERA_NAME, EXCEPTION_CAMERA_NAME_FILTER, MAX_CAMERA_NAME);
        }
    }
    
    public static class EmailFilter extends StringFilter {
        public EmailFilter(EditText editText) {
            super(editText, FILTER_EMAIL, MAX_EMAIL_LENGTH);
        }
    }

    public static class GoogleAccountEmailFilter extends StringFilter {
        public GoogleAccountEmailFilter(EditText editText) {
            super(editText, FILTER_EMAIL, MAX_GOOGLE_ACCOUNT_EMAIL_LENGTH);
        }
    }

    public static class SerialFilter extends StringFilter {
        public SerialFilter(EditText editText) {
            super(editText, FILTER_SERIAL, MAX_SERIAL_KEY_LENGTH);
        }
    }

    public static class PresetNameFilter extends StringFilter {
        public PresetNameFilter(EditText editText) {
            super(editText, FILTER_PRESET_NAME, MAX_PRESET_NAME_LENGTH);
        }
    }

    /**
     * Same cap as PresetNameFilter; the only difference is that the space character is allowed.
     */
    public static class PresetNameEnableSpaceFilter extends StringFilter {
        public PresetNameEnableSpaceFilter(EditText editText) {
            super(editText, FILTER_PRESET_NAME_ENABLE_SPACE, MAX_PRESET_NAME_LENGTH);
        }
    }

    public static class PrivateKeyFilter extends StringFilter {
        public PrivateKeyFilter(EditText editText) {
            super(editText, FILTER_PRIVATE_KEY, MAX_PRIVATE_KEY_LENGTH);
        }
    }
}
