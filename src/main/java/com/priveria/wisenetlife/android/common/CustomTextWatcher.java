/*
 * Filters what the user types into an EditText and restores the text from before the edit whenever
 * an edit is rejected. With isPattern true, the regex describes a forbidden single character, and
 * any character matching it causes a rejection. With isPattern false, the whole text must match
 * the regex. Optional exception strings reject any edit that contains them. The callback fires
 * after every edit except those rejected for an exception string.
 */
package com.priveria.wisenetlife.android.common;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

public class CustomTextWatcher implements TextWatcher {
    /**
     * A ready-made exception list callers can pass to the five-argument constructor.
     */
    public static final String[] EXCEPTION_NAME_FILTER = {"º"};

    private EditText et;
    private String pattern;
    private Pattern mPattern;
    /**
     * Snapshot of the text taken just before each edit; it is the value restored when an edit is
     * rejected.
     */
    private String editString;
    private boolean isPattern;
    private String[] mException;
    private TextChangeCallback cb;

    public interface TextChangeCallback {
        void TextChanged();
    }

    public CustomTextWatcher(EditText et, String ptn, boolean isPtn, TextChangeCallback callback) {
        super();
        this.et = et;
        this.pattern = ptn;
        this.isPattern = isPtn;
        mException = null;
        cb = callback;

        // An invalid pattern makes Pattern.compile throw here, at construction time.
        mPattern = Pattern.compile(ptn);
    }

    public CustomTextWatcher(EditText et, String ptn, boolean isPtn, String[] exception, TextChangeCallback callback) {
        super();
        this.et = et;
        this.pattern = ptn;
        this.isPattern = isPtn;
        mException = exception;
        cb = callback;

        mPattern = Pattern.compile(ptn);
    }

    public CustomTextWatcher(EditText et, String ptn, boolean isPtn, TextChangeCallback callback, int maxLength) {
        super();
        this.et = et;
        this.pattern = ptn;
        this.isPattern = isPtn;
        mException = null;
        cb = callback;

        mPattern = Pattern.compile(ptn);

        // setFilters replaces any filters the EditText already had with this single length limit.
        this.et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        editString = new String(charSequence.toString());
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text skips every check, but the callback below still fires.
        if (editable.length() > 0) {
            boolean exception = false;
            if (mException != null) {
                for (String str : mException) {
                    if(editable.toString().contains(str)) {
                        exception = true;
                        break;
                    }
                }
                // Unlike other rejections, an edit with an exception string returns before the
                // callback.
                if (exception) {
                    // 제외 문자가 포함되면 이전 텍스트로 되돌리고 콜백은 호출하지 않는다.
                    changeText(et, editString);
                    return;
                }
                else if (isPattern || mPattern.matcher(editable).matches()) {
                    for (int i = 0; i < editable.length(); i++) {
                        CharSequence target = editable.subSequence(i, i+1);
                        if (isPattern && mPattern.matcher(target).matches()) {
                            changeText(et, editString);
                            break;
                        }
                    }
                }
                else {
                    changeText(et, editString);
                }
            }
            else if (isPattern || mPattern.matcher(editable).matches()) {
                for (int i = 0; i < editable.length(); i++) {
                    CharSequence target = editable.subSequence(i, i+1);
                    if (isPattern && mPattern.matcher(target).matches()) {
                        changeText(et, editString);
                        break;
                    }
                }
            }
            else {
                changeText(et, editString);
            }
        }

        // This also runs after a pattern-based revert, so the callback sees the restored text.
        cb.TextChanged();
    }

    /**
     * Detaching the watcher stops setText from re-entering afterTextChanged, and the cursor is
     * moved to the end of the restored text.
     */
    private void changeText(EditText edit, String str) {
        edit.removeTextChangedListener(this);
        edit.setText(str);
        edit.setSelection(edit.length());
        edit.addTextChangedListener(this);
    }
}
