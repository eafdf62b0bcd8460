/*
 * A single-line password field with an eye icon on the end side that toggles between masked and
 * plain text when tapped. The icon lives in the compound drawables: setCompoundDrawables records
 * it, onTouchEvent hit-tests taps against the end padding, and togglePasswordVisibility flips the
 * mask and redraws the icon through showPasswordVisibilityIndicator. A second field linked with
 * setConfirmEditText follows the same mask state but shows no icon and ignores taps there. The
 * showing state survives recreation through a Bundle, and setEnabled dims the icons and hint.
 */
package com.priveria.wisenetlife.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priveria.libs.hbird.util.ColorUtil;
import com.priveria.libs.hbird.util.ImageUtil;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.wisenetlife.android.R;

public class PasswordEditText extends AppCompatEditText {

    private static final String SUPER_STATE_KEY = "SUPER_STATE_KEY";
    private static final String IS_SHOWING_PASSWORD_STATE_KEY = "IS_SHOWING_PASSWORD_STATE_KEY";

    /**
     * True while the text is shown in plain form; it decides which icon is drawn and which way the
     * next toggle goes.
     */
    private boolean isShowingPassword = false;

    @DrawableRes
    private int visibilityIndicatorShow;

    @DrawableRes
    private int visibilityIndicatorHide;

    private int mDefaultHintColor;
    /**
     * Optional partner field; mask and unmask are applied to it as well, and its selection is kept
     * when it has focus.
     */
    private PasswordEditText confirmEditText;
    /**
     * Set on the partner by setConfirmEditText so that taps on it never toggle.
     */
    private boolean isConfirmEditText;
    private boolean leftToRight = true;

    private final int DRAWABLE_RIGHT = 2;

    /**
     * Last non-null end-side drawable; onTouchEvent hit-tests only when this is set.
     */
    private Drawable drawableEnd;

    /**
     * Mirrors setEnabled so that a disabled field ignores icon taps.
     */
    private boolean isEnable = true;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

        visibilityIndicatorShow = R.drawable.btn_eye_dark_sm;
        visibilityIndicatorHide = R.drawable.btn_eye_orange_sm;

        // Computed before the icon is placed, because showPasswordVisibilityIndicator uses it to
        // choose the right or left slot.
        leftToRight = isLeftToRight();

        setMaxLines(1);
        setSingleLine(true);
        setPrivateImeOptions("defaultInputmode=english");

        // mask the password
        isShowingPassword = false;
        // confirmEditText is still null at this point, so only this field is masked.
        maskPassword();

        setSaveEnabled(true);// 자동으로 입력값을 저장하도록 Enable을 해줍니다.

        // apply the correct visibility indicator image
        showPasswordVisibilityIndicator(true);

        // The no-suggestions flag keeps the keyboard from offering completions for what is typed.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // get the default color of the hint text and save it for later
        mDefaultHintColor = getHintTextColors().getDefaultColor();

        // to avoid formatting issue do-not allow long click
        setLongClickable(false);
    }

    private boolean isLeftToRight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        } else {
            // RTL layouts put the end side on the left, which flips both where the icon goes and
            // where taps are tested.
            return getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
        }
    }

    /**
     * Keeps track of the drawable at the end side, used as the visibility toggle
     *
     * @param left   the new drawable to use on the left
     * @param top    the new drawable to use on the top
     * @param right  the new drawable to use on the right
     * @param bottom the new drawable to use on the bottom
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Only the end-side drawable is tracked; a null there leaves the previous value in place,
        // so removing the icon does not clear drawableEnd.
        if (leftToRight) {
            if (right != null) {
                drawableEnd = right;
            }
        } else {
            if (left != null) {
                drawableEnd = left;
            }
        }

        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LOG.d("PasswordEditText", "onTouchEvent");
        if (!isConfirmEditText && isEnable) {
            if (drawableEnd != null) {
                final int x = (int) event.getX();

                // The hit area is the end padding that holds the icon: with a width of 600 and a
                // compound right padding of 80, LTR taps at x ≥ 520 count, while in RTL taps at x
                // ≤ the left padding count.
                if ((leftToRight && (x >= (this.getWidth() - this.getCompoundPaddingRight())) || (!leftToRight && (x <= this.getCompoundPaddingLeft())))) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Consuming DOWN makes the view receive the matching UP, which performs
                        // the toggle.
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        togglePasswordVisibility();
                        // UP is turned into CANCEL so the super call below does not also handle
                        // the tap as a click or cursor move.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
            }
            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }

    }

    /**
     * Handles the logic for showing the visibility to peek at what the user is typing
     *
     * @param show sets the peek visibility of the indicator to watch the user type
     */
    private void showPasswordVisibilityIndicator(boolean show) {

        // Index order is left, top, right, bottom; the drawables that are not on the end side are
        // passed back unchanged.
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        Drawable drawableTop = drawables[1];
        Drawable drawableRight = drawables[2];
        Drawable drawableBottom = drawables[3];
        if (show) {
            Drawable drawable;
            // Uses visibilityIndicatorHide while plain text is shown and visibilityIndicatorShow
            // while the field is masked.
            if (isShowingPassword) {
                drawable = ContextCompat.getDrawable(getContext(), visibilityIndicatorHide);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), visibilityIndicatorShow);
            }

            // Mutated so that alpha changes from setEnabled affect only this copy, not other users
            // of the same resource.
            drawable.mutate();

            setCompoundDrawablesWithIntrinsicBounds(leftToRight ? drawableLeft : drawable, drawableTop, leftToRight ? drawable : drawableRight, drawableBottom);
        } else {
            // Passing null in the end slot removes the icon while keeping the others.
            setCompoundDrawablesWithIntrinsicBounds(leftToRight ? drawableLeft : null, drawableTop, leftToRight ? null : drawableRight, drawableBottom);
        }
    }

    /**
     * Show the password without transfromation
     */
    private void unmaskPassword() {
        if (confirmEditText != null) {
            confirmEditText.setTransformationMethod(null);
        }
        setTransformationMethod(null);
    }

    /**
     * Mask the password with transfromation
     */
    private void maskPassword() {
        if (confirmEditText != null) {
            confirmEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        isEnable = enabled;
        Drawable[] drawables = getCompoundDrawables();
        // Disabled icons get alpha blending through ImageUtil; enabling makes the same call with
        // false.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                ImageUtil.setAlphaBlending(drawable, !enabled);
            }
        }

        // detect the disabled state and change the hint color accordingly
        if (enabled) {
            setHintTextColor(mDefaultHintColor);
        } else {
            setHintTextColor(ColorUtil.getColor(getContext(), R.color.colorCharcoalGrayDensity50));
        }
    }

    /**
     * Toggles the password mask and unmask
     */
    public void togglePasswordVisibility() {

        // Store the current cursor loc
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // The cursor is read from the partner when it has focus, so the focused field keeps its
        // selection after its transformation is replaced.
        if (confirmEditText != null && confirmEditText.hasFocus()) {
            start = confirmEditText.getSelectionStart();
            end = confirmEditText.getSelectionEnd();
        }

        // The choice uses the state from before the flip below, so a field that is showing gets
        // masked now.
        if (isShowingPassword) {
            maskPassword();
        } else {
            unmaskPassword();
        }

        if (confirmEditText != null && confirmEditText.hasFocus()) {
            confirmEditText.setSelection(start, end);
        } else {
            // Replace the cursor loc
            setSelection(start, end);
        }

        // flip the flag
        isShowingPassword = !isShowingPassword;

        // apply the correct visibility indicator image
        showPasswordVisibilityIndicator(true);
    }


    /**
     * Sets the state directly instead of toggling; the icon is redrawn first, then the mask is
     * applied to match.
     */
    public void setTogglePasswordVisibility(boolean visibility) {
        isShowingPassword = visibility;

        // apply the correct visibility indicator image
        showPasswordVisibilityIndicator(true);
        if (isShowingPassword) {
            unmaskPassword();
        } else {
            maskPassword();
        }
    }

    public void setConfirmEditText(PasswordEditText editText) {
        this.confirmEditText = editText;
        // The partner gets no icon and the same password input type; editText must be non-null
        // since it is dereferenced straight away.
        this.confirmEditText.showPasswordVisibilityIndicator(false);
        this.confirmEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.confirmEditText.isConfirmEditText = true;
    }

    @Override
    protected void finalize() throws Throwable {
        drawableEnd = null;
        super.finalize();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable(SUPER_STATE_KEY, superState);
        // The superclass state is nested under its own key so onRestoreInstanceState can unwrap it
        // for the parent.
        bundle.putBoolean(IS_SHOWING_PASSWORD_STATE_KEY, this.isShowingPassword);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;

            // A missing key reads as false; only true needs any work, since init already masked
            // the field.
            this.isShowingPassword = bundle.getBoolean(IS_SHOWING_PASSWORD_STATE_KEY, false);
            if (isShowingPassword) {
                unmaskPassword();
            }

            // The unwrapped parent state is passed up, and a state that is not a Bundle goes up
            // unchanged.
            state = bundle.getParcelable(SUPER_STATE_KEY);
        }
        super.onRestoreInstanceState(state);
    }
}
