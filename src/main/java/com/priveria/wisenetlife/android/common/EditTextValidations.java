/*
 * Wires live validation onto sign-up, password-reset and password-change forms. Each check
 * overload adds text watchers to the given fields. On every edit a watcher re-reads all the
 * fields, runs them through StringPatternCheck, restyles the fields and their hint labels, and
 * reports to an OnEditTextWatcher. The password or new-password field gets a stricter watcher that
 * first undoes any edit adding a disallowed character. viewAll and editString are shared by every
 * watcher of an instance, and viewAll is never cleared, so call check once per instance to keep
 * each field to one watcher.
 */
package com.priveria.wisenetlife.android.common;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.libs.hbird.util.ToastUtil;
import com.priveria.wisenetlife.android.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextValidations {
    /**
     * Used to show toasts and to load hint strings from resources.
     */
    private Context context;
    /**
     * Every non-null field registered by the check calls. checkEmpty scans it after each edit, and
     * each loop attaches watchers to everything it holds, including fields added by earlier calls.
     */
    private ArrayList<EditText> viewAll = new ArrayList<>();
    /**
     * Text of the password field just before its latest edit, so an edit with a disallowed
     * character can be undone. Both character-filtering watchers write to this one field.
     */
    private String editString;

    public EditTextValidations(Context context) {
        this.context = context;
    }

    /**
     * Sign-up form: email, password and confirm fields, each of which may be null and is then
     * skipped. The email and confirm fields validate in onTextChanged, and the password field
     * validates in afterTextChanged after its character filter. If pwdText is given, etPwdConrifm
     * must be non-null, and if emailText is given, etEmail must be non-null, since the styling
     * touches them.
     */
    public void check(final EditText etEmail, final TextView emailText, final EditText etPwd, final EditText etPwdConrifm, final TextView pwdText, final OnEditTextWatcher l){
        if(etEmail != null)
            viewAll.add(etEmail);
        if(etPwd != null)
            viewAll.add(etPwd);
        if(etPwdConrifm != null)
            viewAll.add(etPwdConrifm);

        for(final EditText view : viewAll) {
            // Only the etPwd field takes the filtering branch below.
            if(!view.equals(etPwd)) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // All three fields are read fresh on every edit, so the verdict covers the
                        // whole form and not just the field that changed.
                        String strEmail, strPwd, strPwdConfirm;
                        strEmail = etEmail != null ? etEmail.getText().toString() : null;
                        strPwd = etPwd != null ? etPwd.getText().toString() : null;
                        strPwdConfirm = etPwdConrifm != null ? etPwdConrifm.getText().toString() : null;

                        boolean isCorrect = checkStringPattern(emailText, pwdText, strEmail, strPwd, strPwdConfirm, etEmail, etPwd, etPwdConrifm);
                        // checkEmpty is true when at least one registered field is empty, and the
                        // listener receives that value as isNotEmpty.
                        boolean isNotEmpty = checkEmpty(viewAll);

                        l.onTextChanged(view, isNotEmpty, isCorrect);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Copy of the text before the edit, restored in afterTextChanged if the
                        // edit brings in a character outside the allowed set.
                        editString = new String(s.toString());
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Allowed characters are ASCII letters, digits and the listed punctuation,
                        // so spaces and other characters fail. The anchors and + require every
                        // character of the text to match.
                        String pttn = "^[0-9a-zA-Z~`!@#$%^*()_\\-|{}\\[\\]./?]+$";
                        Pattern p = Pattern.compile(pttn);
                        Matcher m = p.matcher(s);

                        // Empty text passes, so deleting everything is never reverted. Example:
                        // with "abc" typed, adding a space makes "abc " fail, and the field goes
                        // back to "abc".
                        if(s.length() > 0 && !m.matches()) {
                            // The watcher is detached while setText runs so that the restore does
                            // not re-enter this method, and it is re-attached afterwards.
                            view.removeTextChangedListener(this);
                            ToastUtil.showToast(context, R.string.pattern_error_input_char);
                            view.setText(editString);
                            // Puts the cursor after the restored text so typing continues at the
                            // end.
                            view.setSelection(view.length());
                            view.addTextChangedListener(this);
                        } else {
                            String strEmail, strPwd, strPwdConfirm;
                            strEmail = etEmail != null ? etEmail.getText().toString() : null;
                            // No null check is needed here, because this watcher is only attached
                            // to etPwd, which had to be non-null to get into viewAll.
                            strPwd = etPwd.getText().toString();
                            strPwdConfirm = etPwdConrifm != null ? etPwdConrifm.getText().toString() : null;

                            boolean isCorrect = checkStringPattern(emailText, pwdText, strEmail, strPwd, strPwdConfirm, etEmail, etPwd, etPwdConrifm);
                            boolean isNotEmpty = checkEmpty(viewAll);

                            l.onTextChanged(view, isNotEmpty, isCorrect);
                        }
                    }
                });
            }
        }
    }

    /**
     * Password-reset form: password and confirm fields only, both validated in onTextChanged with
     * no character filter. usId is passed to checkStringPattern in the email slot. It is therefore
     * also run through checkEmailAddr and must pass for isCorrect to be true, but no email styling
     * happens because emailText and etEmail are null.
     */
    public void check(final String usId, final EditText etPwd, final EditText etPwdConrifm, final TextView pwdText, final OnEditTextWatcher l) {
        if (etPwd != null)
            viewAll.add(etPwd);
        if (etPwdConrifm != null)
            viewAll.add(etPwdConrifm);

        for (EditText view : viewAll) {
            // Local copy captured by the anonymous watcher as the view to report.
            final EditText innerView = view;
            innerView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String strPwd, strPwdConfirm;
                    strPwd = etPwd != null ? etPwd.getText().toString() : null;
                    strPwdConfirm = etPwdConrifm != null ? etPwdConrifm.getText().toString() : null;

                    boolean isCorrect = checkStringPattern(null, pwdText, usId, strPwd, strPwdConfirm, null, etPwd, etPwdConrifm);
                    boolean isNotEmpty = checkEmpty(viewAll);

                    l.onTextChanged(innerView, isNotEmpty, isCorrect);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Password-change form: old, new and confirm fields. The old and confirm fields validate in
     * onTextChanged, and the new field has the same character filter as the sign-up password.
     * checkStringForPasswordChange styles etOldPwd on every call, and etNewPwd and pwdText when
     * the new password is empty, so these must be non-null.
     */
    public void check(final String usId, final EditText etOldPwd, final EditText etNewPwd, final EditText etPwdConrifm, final TextView pwdText, final OnEditTextWatcher l) {
        if (etOldPwd != null)
            viewAll.add(etOldPwd);
        if (etNewPwd != null)
            viewAll.add(etNewPwd);
        if (etPwdConrifm != null)
            viewAll.add(etPwdConrifm);

        for (final EditText view : viewAll) {
            if (!view.equals(etNewPwd)) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String strPwd, strPwdConfirm, strOldPwd;
                        strOldPwd = etOldPwd != null ? etOldPwd.getText().toString() : null;
                        strPwd = etNewPwd != null ? etNewPwd.getText().toString() : null;
                        strPwdConfirm = etPwdConrifm != null ? etPwdConrifm.getText().toString() : null;

                        boolean isCorrect = checkStringForPasswordChange(pwdText, usId, strOldPwd, strPwd, strPwdConfirm, etOldPwd, etNewPwd, etPwdConrifm);
                        boolean isNotEmpty = checkEmpty(viewAll);

                        l.onTextChanged(view, isNotEmpty, isCorrect);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        editString = new String(s.toString());
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String pttn = "^[0-9a-zA-Z~`!@#$%^*()_\\-|{}\\[\\]./?]+$";
                        Pattern p = Pattern.compile(pttn);
                        Matcher m = p.matcher(s);

                        if(s.length() > 0 && !m.matches()) {
                            view.removeTextChangedListener(this);
                            ToastUtil.showToast(context, R.string.pattern_error_input_char);
                            view.setText(editString);
                            view.setSelection(view.length());
                            view.addTextChangedListener(this);
                        } else {
                            String strPwd, strPwdConfirm, strOldPwd;
                            strOldPwd = etOldPwd != null ? etOldPwd.getText().toString() : null;
                            strPwd = etNewPwd != null ? etNewPwd.getText().toString() : null;
                            strPwdConfirm = etPwdConrifm != null ? etPwdConrifm.getText().toString() : null;

                            boolean isCorrect = checkStringForPasswordChange(pwdText, usId, strOldPwd, strPwd, strPwdConfirm, etOldPwd, etNewPwd, etPwdConrifm);
                            boolean isNotEmpty = checkEmpty(viewAll);

                            l.onTextChanged(view, isNotEmpty, isCorrect);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true only when the new password is non-empty, differs from the old one and
     * checkPassword returns 0. pwdErrCode starts at -1, so an empty new password yields false. In
     * that case only the new field's underline and the label colour are reset, and the label text
     * is left as it was.
     */
    private boolean checkStringForPasswordChange(TextView pwdText, String usId, String oldPwd, String password, String rePassword, EditText etOldPwd, EditText etNewPwd, EditText etPwdConrifm){
        if(oldPwd == null || "".equals(oldPwd)) {
            etOldPwd.setBackgroundResource(R.drawable.xml_text_box_underline_normal);
        }else{
            etOldPwd.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
            etOldPwd.setSelected(false);
        }
        int pwdErrCode = -1;

        if (!(password == null || "".contentEquals(password))) {
            // Checked before the pattern check, so a new password equal to the old one gets
            // pattern_error_same_current whatever its format.
            if (oldPwd.equals(password)) {
                pwdErrCode = R.string.pattern_error_same_current;
            } else{
                pwdErrCode = StringPatternCheck.checkPassword(usId, password, rePassword);
            }

            // Codes: -1 shows the length hint in black, and 0 marks both fields valid and blanks
            // the label. pattern_error_not_match selects the confirm field. Any other positive
            // code is a string resource shown in red, with the new field selected.
            if (pwdText != null) {
                if (pwdErrCode == -1) {
                    etNewPwd.setBackgroundResource(R.drawable.xml_text_box_underline_normal);
                    etPwdConrifm.setBackgroundResource(R.drawable.xml_text_box_underline_normal);

                    pwdText.setTextColor(Color.BLACK);
                    pwdText.setText(context.getResources().getString(R.string.pattern_error_character_10_15));
                } else if (pwdErrCode == 0) {
                    etNewPwd.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                    etNewPwd.setSelected(false);

                    etPwdConrifm.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                    etPwdConrifm.setSelected(false);

                    pwdText.setText(" ");
                } else if (pwdErrCode == R.string.pattern_error_not_match) {
                    etNewPwd.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                    etNewPwd.setSelected(false);

                    etPwdConrifm.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                    etPwdConrifm.setSelected(true);

                    pwdText.setTextColor(Color.RED);
                    pwdText.setText(context.getResources().getString(R.string.pattern_error_not_match));
                } else if (pwdErrCode > 0) {
                    etNewPwd.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                    etNewPwd.setSelected(true);

                    etPwdConrifm.setBackgroundResource(R.drawable.xml_text_box_underline_normal);

                    pwdText.setTextColor(Color.RED);
                    pwdText.setText(context.getResources().getString(pwdErrCode));
                }
            }
        } else {
            etNewPwd.setBackgroundResource(R.drawable.xml_text_box_underline_normal);
            pwdText.setTextColor(Color.BLACK);
        }

        boolean isCorrect = true;
        if (pwdErrCode != 0) {
            isCorrect = false;
        }

        return isCorrect;
    }

    /**
     * A null string skips its check and leaves its code at 0, so an absent field counts as valid,
     * and the method returns true only when both codes are 0. Example: on the reset form, email is
     * usId, so a usId that fails checkEmailAddr makes this false even with a valid password.
     */
    private boolean checkStringPattern(TextView emailText, TextView pwdText, String email, String password, String rePassword, EditText etEmail, EditText etPwd, EditText etPwdConrifm){
        int emailErrCode = 0;
        int pwdErrCode = 0;

        if (email != null) {
            emailErrCode = StringPatternCheck.checkEmailAddr(email);
        }

        if (password != null) {
            // The email string is passed as checkPassword's first argument, whether or not it is
            // itself valid.
            pwdErrCode = StringPatternCheck.checkPassword(email, password, rePassword);
        }

        if (emailText != null) {
            // Same scheme as the password: -1 restores the normal underline with a black hint, 0
            // clears the label, and a positive code is a string resource shown in red with the
            // field selected.
            if (emailErrCode == -1) {
                etEmail.setBackgroundResource(R.drawable.xml_text_box_underline_normal);
                emailText.setTextColor(Color.BLACK);
                emailText.setText(context.getResources().getString(R.string.signup_enter_email));
            } else if (emailErrCode == 0) {
                etEmail.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                etEmail.setSelected(false);
                emailText.setText("");
            } else if (emailErrCode > 0) {
                etEmail.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                etEmail.setSelected(true);
                emailText.setTextColor(Color.RED);
                emailText.setText(context.getResources().getString(emailErrCode));
            }
        }

        if (pwdText != null) {
            if (pwdErrCode == -1) {
                etPwd.setBackgroundResource(R.drawable.xml_text_box_underline_normal);
                etPwdConrifm.setBackgroundResource(R.drawable.xml_text_box_underline_normal);

                pwdText.setTextColor(Color.BLACK);
                pwdText.setText(context.getResources().getString(R.string.pattern_error_character_10_15));
            } else if (pwdErrCode == 0) {
                etPwd.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                etPwd.setSelected(false);

                etPwdConrifm.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                etPwdConrifm.setSelected(false);

                pwdText.setText(" ");
            } else if (pwdErrCode == R.string.pattern_error_not_match) {
                etPwd.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                etPwd.setSelected(false);

                etPwdConrifm.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                etPwdConrifm.setSelected(true);

                pwdText.setTextColor(Color.RED);
                pwdText.setText(context.getResources().getString(pwdErrCode));
            } else if (pwdErrCode > 0) {
                etPwd.setBackgroundResource(R.drawable.xml_text_box_underline_selector);
                etPwd.setSelected(true);

                etPwdConrifm.setBackgroundResource(R.drawable.xml_text_box_underline_normal);

                pwdText.setTextColor(Color.RED);
                pwdText.setText(context.getResources().getString(pwdErrCode));
            }
        }

        boolean isCorrect = false;
        if (emailErrCode == 0 && pwdErrCode == 0) {
            isCorrect = true;
        }

        return isCorrect;
    }

    /**
     * Returns true as soon as one field holds empty text, and false when all fields have text or
     * the list is empty.
     */
    private boolean checkEmpty(ArrayList<EditText> editTexts){
        boolean result = false;
        for(EditText et : editTexts){
            if(TextUtils.equals(et.getText().toString(), "")){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Fired after every validated edit with the field that changed, the checkEmpty result (true
     * when some field is empty) and whether the whole form passed.
     */
    public interface OnEditTextWatcher {
        void onTextChanged(View view, boolean isNotEmpty, boolean isCorrect);
    }
}
