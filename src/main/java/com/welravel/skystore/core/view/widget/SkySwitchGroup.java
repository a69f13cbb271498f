/*
 * Inflates a layout holding three Switch views, gives all three the same off and on labels, and
 * exposes the checked state and change listener of only the one with id switch_toggle. Each
 * constructor wraps the caller's context in a Holo theme wrapper for the superclass, then calls
 * initContent to resolve the labels and then postConstruct to inflate and label the switches. That
 * order is required because postConstruct reads txtOff and txtOn. When an attribute is missing,
 * the label falls back to a string resource.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.welravel.skystore.core.R;

/**
 * Switch widget whose on/off labels can be set through attributes.
 */
public class SkySwitchGroup extends FrameLayout {

    /**
     * Label shown in the off state. After initContent it is never null, because a missing
     * attribute is replaced by the switchOff string.
     */
    private String txtOff;
    private String txtOn;
    private Switch switchToggle;

    public SkySwitchGroup(Context context) {
        // initContent receives the original context, so the label attributes resolve against the
        // caller's theme. getContext(), which postConstruct uses for inflation, returns the Holo
        // wrapper.
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo));
        initContent(context, null, 0, 0);
        postConstruct();
    }

    public SkySwitchGroup(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo), attrs);
        initContent(context, attrs, 0 , 0);
        postConstruct();
    }

    public SkySwitchGroup(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo), attrs, defStyle);
        initContent(context, attrs, defStyle, 0);
        postConstruct();
    }

    public SkySwitchGroup(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo), attrs, defStyleAttr, defStyleRes);
        initContent(context, attrs, defStyleAttr, defStyleRes);
        postConstruct();
    }

    private void initContent(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Passing 0 for defStyle and defStyleRes means no default style or style resource is
        // consulted, so only the XML attributes apply.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkySwitchGroup, defStyle, defStyleRes);

        txtOff = a.getString(R.styleable.SkySwitchGroup_textOff);
        if (txtOff == null) {
            txtOff = getResources().getString(R.string.switchOff);
        }

        txtOn =  a.getString(R.styleable.SkySwitchGroup_textOn);
        if (txtOn == null) {
            txtOn = getResources().getString(R.string.switchOn);
        }

        // Recycling must come after both getString calls, because the TypedArray cannot be read
        // once it is recycled.
        a.recycle();
    }

    private void postConstruct() {
        // The layout must contain ids switch_on, switch_off and switch_toggle. If any is missing,
        // findViewById returns null and the label setters below throw a NullPointerException.
        inflate(getContext(), R.layout.view_sky_switch_group, this);

        // switchOn and switchOff are only labelled here and kept in no field, so none of the
        // methods below reach them.
        Switch switchOn = (Switch)findViewById(R.id.switch_on);
        Switch switchOff = (Switch)findViewById(R.id.switch_off);
        switchToggle = (Switch)findViewById(R.id.switch_toggle);

        switchOn.setTextOff(txtOff);
        switchOff.setTextOff(txtOff);
        switchToggle.setTextOff(txtOff);

        switchOn.setTextOn(txtOn);
        switchOff.setTextOn(txtOn);
        switchToggle.setTextOn(txtOn);
    }

    /**
     * Affects switch_toggle alone, and so do the listener and isChecked below.
     */
    public void setChecked(boolean checked) {
        switchToggle.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchToggle.setOnCheckedChangeListener(listener);
    }

    public boolean isChecked() {
        return switchToggle.isChecked();
    }
}
