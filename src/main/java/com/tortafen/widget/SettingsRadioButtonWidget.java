/*
 * Implements a settings row that pairs the same text and icon views with a radio button.
 * initialize inflates the row, caches its views and makes a click on the parent layout toggle the
 * radio, so findViews must run before bindClickListeners. The two-argument constructor then
 * applies XML attributes using the same styleable array and indices as SettingsButtonWidget, so
 * both widgets accept the same attributes. Callers see check changes through the listener
 * forwarded to the radio button.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.placeholder.AttrIds;

public class SettingsRadioButtonWidget extends LinearLayout {

    LinearLayout parentLayout;

    RelativeLayout rootLayout;
    ImageView leftIconView;
    TextView titleView;
    TextView subTitleView;
    TextView summaryView;
    ImageView rightIconView;
    RadioButton radioButton;

    public SettingsRadioButtonWidget(Context context) {
        super(context);
        initialize();
    }

    public SettingsRadioButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        applyAttributes(context, attrs);
    }

    public SettingsRadioButtonWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Same array and index meanings as SettingsButtonWidget: 0 background, 1 divider, 2 left
        // icon, 3 title, 4 right icon, 5 subtitle. Unlike that widget, there is no edit-mode
        // branch, and inflation here always runs.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.ButtonAttrs.SettingsButtonWidget);

        String title = typedArray.getString(3);
        if (DeviceUtils.isValidString(title))
            setTitle(title);

        String subtitle = typedArray.getString(5);
        if (DeviceUtils.isValidString(subtitle))
            setSubTitle(subtitle);

        int leftIcon = typedArray.getResourceId(2, 0);
        if (leftIcon != 0)
            setLeftIcon(leftIcon);

        int rightIcon = typedArray.getResourceId(4, 0);
        if (rightIcon != 0)
            setRightIcon(rightIcon);

        int bg = typedArray.getResourceId(0, 0);
        if (bg != 0)
            setBackgroundResource(bg);

        boolean showDivide = typedArray.getBoolean(1, false);
        if (showDivide)
            showDivider();

        typedArray.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setSubTitle(String subtitle) {
        if (DeviceUtils.isValidString(subtitle)) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subtitle);
        } else {
            // INVISIBLE keeps the subtitle's space, and the previous text stays set.
            subTitleView.setVisibility(View.INVISIBLE);
        }
    }

    public void setSubTitleSize(float size) {
        subTitleView.setTextSize(size);
    }

    public void setSummary(String summary) {
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setText(summary);
    }

    public void setLeftIcon(int iconId) {
        leftIconView.setImageResource(iconId);
    }

    public void setRightIcon(int iconId) {
        rightIconView.setImageResource(iconId);
    }

    public void setRightFixedSizeIcon(int iconId) {
        // Reads the size before the swap; before the first layout, both values are 0, so no
        // minimum is imposed.
        int height = rightIconView.getHeight();
        int width = rightIconView.getWidth();
        setRightIcon(iconId);
        rightIconView.setMinimumHeight(height);
        rightIconView.setMinimumWidth(width);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        // Forwarded straight to the radio button, so the listener receives the RadioButton, not
        // this widget, as the changed view.
        radioButton.setOnCheckedChangeListener(l);
    }

    public void setChecked(Boolean checked) {
        // Unboxed, so the argument must not be null. A real change of state also fires the
        // listener set above.
        radioButton.setChecked(checked);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Backgrounds go to the inner row rather than this outer LinearLayout.
        rootLayout.setBackgroundResource(resid);
    }

    public void showDivider() {
        float alphaTransparencyIndex = 0.4f;
        // The divider is drawn at 40% opacity and indented on the left by the common setting
        // padding.
        int marginLeft = (int) getResources().getDimension(R.dimen.setting_common_padding_normal);
        this.setDividerStyle(R.drawable.divide_line_child, marginLeft, alphaTransparencyIndex);
    }

    private void setDividerStyle(int resid, int marginLeft, float alphaValue) {
        ImageView divider = (ImageView) findViewById(R.id.imageView_divider);
        LinearLayout.LayoutParams params = (LayoutParams) divider.getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        divider.setBackgroundResource(resid);
        divider.setLayoutParams(params);
        divider.setAlpha(alphaValue);
    }

    public void setWidgetLayoutParams(LinearLayout.LayoutParams params) {
        rootLayout.setLayoutParams(params);
    }

    public void setLargePadding() {
        // The values are raw pixels, so the visual padding shrinks as screen density rises.
        rootLayout.setPadding(20, 20, 20, 20);
    }

    private void initialize() {
        inflateLayout();
        findViews();
        bindClickListeners();
        setClickable(true);
    }

    @SuppressLint("InflateParams")
    private void inflateLayout() {
        // Inflated with a null root, so explicit full-width, wrap-height params are set below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.inflate_setting_radio_button_widget, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(view);
    }

    private void findViews() {
        parentLayout = (LinearLayout) findViewById(R.id.linearLayout_parent);

        rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        leftIconView = (ImageView) findViewById(R.id.imageView_icon);

        titleView = (TextView) findViewById(R.id.textView_title);
        subTitleView = (TextView) findViewById(R.id.textView_subtitle);
        summaryView = (TextView) findViewById(R.id.textView_summary);

        rightIconView = (ImageView) findViewById(R.id.imageView_right_icon);

        radioButton = (RadioButton) findViewById(R.id.radio_display_color_btn);
    }

    private void bindClickListeners() {
        parentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioButton.toggle only checks, never unchecks, so tapping a row that is already
                // checked changes nothing.
                radioButton.toggle();
            }
        });
    }
}
