/*
 * Builds a Cook Now radio button whose look is set entirely in code rather than from attributes.
 * The three-argument constructor sizes it for a RadioGroup row, swaps the radio circle for a
 * background drawable, centers the text, and parses a color selector for the text color. The
 * one-argument constructor passes null attributes and style 0.
 */
package com.zensalio.kitchenapp.cooknow.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zensalio.kitchenapp.prod.R;

/**
 * An implementation for custom Cook Now radio buttons
 *
 */
public class CookNowRadioButton extends AppCompatRadioButton {

    private static final String TAG = CookNowRadioButton.class.getSimpleName();

    /**
     * Constructor from code
     */
    public CookNowRadioButton(Context context) {
        this(context, null, 0);
    }

    /**
     * Super implementation
     */
    public CookNowRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getDimension returns pixels as a float, and the cast drops the fraction.
        int dimen = (int) context.getResources().getDimension(R.dimen.cooknow_bt_height);
        RadioGroup.LayoutParams param = new RadioGroup.LayoutParams( RadioGroup.LayoutParams.MATCH_PARENT, dimen);
        // Each button built this way gets weight 1, so buttons in the same group share spare space
        // equally.
        param.weight = 1.0f;
        setLayoutParams(param);

        this.setBackgroundResource(R.drawable.common_myproduct_button);
        // A null button drawable removes the radio circle, leaving only the background and the
        // text.
        this.setButtonDrawable(null);
        this.setGravity(Gravity.CENTER);


        //Manually apply the text color selector
        try {
            // The selector is read as XML and turned into a ColorStateList. If that fails, the
            // error is logged and the default text color stays.
            XmlResourceParser xpp = getResources().getXml(R.drawable.common_myproduct_button_text);
            ColorStateList textColor = ColorStateList.createFromXml(getResources(), xpp);
            setTextColor(textColor);
        } catch (Exception e) {
            Log.e(TAG, "CookNowRadioButton: ", e);
        }

        // The plain float overload of setTextSize uses scaled pixels.
        this.setTextSize(16.0f);
    }

}
