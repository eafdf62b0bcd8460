/*
 * Validates email addresses and passwords. Each check returns 0 on success, CHECK_EMPTY for null
 * or empty input, or an R.string resource ID that callers can show as the error message.
 * checkPassword runs its checks in a fixed order and reports only the first failure.
 */
package com.priveria.wisenetlife.android.common;

import com.priveria.wisenetlife.android.R;

public class StringPatternCheck {
    private static final boolean USE_8_9_LENGTH = false;

    public static final int CHECK_EMPTY = -1;
    // 비밀번호 확인시 비밀번호가 조건에 부합하지 않을때 사용
    public static final int PASSWORD_CHECK_PASS = 0; // 확인을 통과한 상태
    /**
     * These codes are resource IDs, while PASS and CHECK_EMPTY are 0 and -1. NEW_CONFIRM_EQUAL and
     * NOT_MATCH share one resource, so a caller cannot tell them apart by value.
     */
    public static final int PASSWORD_CHECK_EMAIL_EQUAL = R.string.pattern_error_same_email;
    public static final int PASSWORD_CHECK_LENGTH_ERROR =  R.string.pattern_error_character_10_15;
    public static final int PASSWORD_CHECK_CREASE_CHAR = 5;
    public static final int PASSWORD_CHECK_REPEAT_CHAR = 4;
    public static final int PASSWORD_CHECK_INPUT_CHAR = R.string.pattern_error_repeated;
    public static final int PASSWORD_CHECK_NEW_CONFIRM_EQUAL = R.string.pattern_error_not_match;
    public static final int PASSWORD_CHECK_OLD_NEW_EQUAL = R.string.pattern_error_same_current;
    public static final int PASSWORD_CHECK_NOT_MATCH = R.string.pattern_error_not_match;
    public static final int EMAIL_CHECK_PASS = 0;
    public static final int EMAIL_CHECK_NOT_FORMAT =R.string.pattern_error_invalid_email;

    /**
     * @return EMAIL_CHECK_PASS - email format, EMAIL_CHECK_NOT_FORMAT - 형식 오류, CHECK_EMPTY - 빈 값
     */
    public static int checkEmailAddr(String email) {
        int result = EMAIL_CHECK_PASS;
        // equals is called on the literal, so a null email reaches the null test without a
        // NullPointerException.
        if ("".equals(email) || email == null) {
            result = CHECK_EMPTY;
        }
        else if (!email.matches("[a-zA-Z0-9._+\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)+\\.?")) {
            result = EMAIL_CHECK_NOT_FORMAT;
        }

        return result;
    }

    /**
     * 비밀번호를 체크한다.
     *
     * @param email
     *            - 아이디. 널값이면 체크하지 않음.
     * @param password
     *            - 비밀번호. 비어 있으면 CHECK_EMPTY를 리턴.
     * @param password_confirm
     *            - 비밀번호 확인. 널값이거나 빈 값이면 체크하지 않음.
     * @return 불합격된 항목의 메시지 리소스 ID, 비밀번호가 비어 있으면 CHECK_EMPTY,
     *         모두 합격하면 PASSWORD_CHECK_PASS를 리턴한다.
     */
    public static int checkPassword(String email, String password, String password_confirm) {
        // Order of checks: empty, equal to email, a run of four in checkFourChar, then character
        // set and length. "aaaa123456" passes the email test but fails checkFourChar, giving
        // PASSWORD_CHECK_INPUT_CHAR.
        int result = PASSWORD_CHECK_PASS;
        if ("".equals(password) || password == null) {
            result = CHECK_EMPTY;
        } else {
            if ((email != null) && (email.equals(password)))
                result = PASSWORD_CHECK_EMAIL_EQUAL;
            else if(!checkFourChar(password)) {
                result = PASSWORD_CHECK_INPUT_CHAR;
            }
            else if(!checkPasswordInput(password)) {
                result = PASSWORD_CHECK_LENGTH_ERROR;
            }
        }
        // Reached with a non-null password only when result is still PASS, so password.equals
        // cannot be called on null here.
        if ((result == PASSWORD_CHECK_PASS) && (password_confirm != null) && !"".equals(password_confirm) && !password.equals(password_confirm)) {
            result = PASSWORD_CHECK_NEW_CONFIRM_EQUAL;
        }
        return result;
    }

    /**
     * 영문자와 숫자를 각각 포함하고 허용된 특수문자로 된 10~15자인지 체크한다.
     */
    public static boolean checkPasswordInput(String password) {
        // The lookaheads demand at least one letter and one digit. The class then limits every
        // character to the listed symbols, letters and digits, 10 to 15 in all. "abc123defg"
        // passes; "abcdefghij" fails for lack of a digit.
        String pattern = "(^(?=.*[A-Za-z])(?=.*\\d)[~`!@#$%^*()_\\-|{}\\[\\]./?A-Za-z\\d]{10,15}$)";
        return  password.matches(pattern);
    }
    /**
     * 비밀번호가 10~14글자인지 체크한다.
     * @return true - 합격(10~14글자)
     */
    public static boolean checkLength(String password) {
        int limitMax = 15;
        int limitMin = 9;

        boolean result = false;
        // Strict bounds, so a length of 9 or 15 fails; a null password throws
        // NullPointerException.
        if (limitMin < password.length() && password.length() < limitMax) {
            result = true;
        }
        return result;
    }

    /**
     * 영문, 숫자, 특수문자 이외 문자사용 미설정
     */
    public static boolean checkSpecialChar(String password) {
        boolean result = true;
        // Matches when any character falls outside the allowed class, which turns the result
        // false; a space is one such character.
        String pattern = ".*[^a-zA-Z0-9!@#$%^&*()\\-_+={\\[}\\]:;<,>./?'\"\\\\|].*";
        if (password.matches(pattern)) {
            result = false;
        }
        return result;
    }

    /**
     * 같은 문자 또는 연속 문자가 4개 이상 이어지면 false
     */
    public static boolean checkFourChar(String password) {
        // ch_same counts identical characters in a row and fails on the fourth. ch_ord_big counts
        // characters that step by exactly +1 or -1 from the run's first character ch_before. For
        // "dcba", 'c', 'b' and 'a' sit 1, 2 and 3 below 'd', so the count reaches 4 and fails.
        // Empty input returns true.
        boolean result = true;
        char same_ch = '\0';
        char ch_before = '\0';
        int limit_num = 3;
        int str_length = password.length();

        char[] ch_Array = password.toCharArray();
        int ch_same = 0;
        int ch_ord_big = 0;

        for(int i=0; i<str_length; i++){
            if(same_ch == ch_Array[i])
            {
                ch_same++;
                if(ch_same > limit_num)
                {
                    result = false;
                    break;
                }
            }
            else{
                same_ch = ch_Array[i];
                ch_same = 1;
            }
            if (i > 0 && Math.abs(ch_before - ch_Array[i]) == ch_ord_big && ch_Array[i] - ch_before == ch_ord_big * (ch_Array[i] - ch_Array[i-1])){
                ch_ord_big++;
                if(ch_ord_big > limit_num)
                {
                    result = false;
                    break;
                }
            }
            else{
                // A break restarts the run at the current character. In "aabcd" the second 'a'
                // starts a run that 'b', 'c' and 'd' extend to four.
                ch_ord_big = 1;
                ch_before = ch_Array[i];
            }
        }
        return result;
    }

    public static boolean checkRepeatChar(String password) {
        return false;
    }

    public static boolean checkIncreaseChar(String password) {
        return false;
    }

    public static boolean checkDecreaseChar(String password) {
        return false;
    }

}
