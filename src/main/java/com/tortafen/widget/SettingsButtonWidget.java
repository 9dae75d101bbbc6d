/*
 * Implements a clickable settings row: title, subtitle, summary, left and right icons, and an
 * optional divider. initialize inflates the row layout (skipped in edit mode) and caches its child
 * views, and every setter writes into those cached views. Only the two-argument constructor reads
 * XML attributes, after initialize. Clicks bypass View's own listener: setOnClickListener stores
 * the listener, and dispatchTouchEvent marks the row pressed on down and calls the listener on up.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.placeholder.AttrIds;

public class SettingsButtonWidget extends LinearLayout {

    LinearLayout parentLayout;

    RelativeLayout rootLayout;
    ImageView leftIconView;
    TextView titleView;
    TextView subTitleView;
    TextView summaryView;
    ImageView rightIconView;

    /**
     * Kept here instead of being passed to super, so View's own click dispatch never sees it.
     */
    OnClickListener clickListener;

    public SettingsButtonWidget(Context context) {
        super(context);
        initialize();
    }

    public SettingsButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        applyAttributes(context, attrs);
    }

    public SettingsButtonWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Values are read by fixed index, so the indices must follow the order of the AttrIds
        // array. Here 0 is the background, 1 the divider flag, 2 the left icon, 3 the title, 4 the
        // right icon and 5 the subtitle. A resource id of 0 means unset, and recycle returns the
        // pooled array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.ButtonAttrs.SettingsButtonWidget);

        String title = typedArray.getString(3);
        if (hasText(title))
            setTitle(title);

        String subtitle = typedArray.getString(5);
        if (hasText(subtitle))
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

    private boolean hasText(String text) {
        // In edit mode this uses a plain non-null, non-empty check instead of DeviceUtils.
        if (isInEditMode()) {
            return text != null && !text.isEmpty();
        }
        return DeviceUtils.isValidString(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int textId) {
        titleView.setText(textId);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setSubTitle(String subtitle) {
        if (hasText(subtitle)) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subtitle);
        } else {
            // INVISIBLE keeps the subtitle's space in the layout, and any earlier text remains
            // set.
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

    public void hideRightIcon() {
        rightIconView.setVisibility(View.GONE);
    }

    public void setRightFixedSizeIcon(int iconId) {
        // Captures the current size before swapping the image, then pins it as the minimum so a
        // smaller image cannot shrink the icon. Before the first layout, both values are 0 and pin
        // nothing.
        int height = rightIconView.getHeight();
        int width = rightIconView.getWidth();
        setRightIcon(iconId);
        rightIconView.setMinimumHeight(height);
        rightIconView.setMinimumWidth(width);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Redirected to the inner row, so backgrounds from XML attributes and from callers land on
        // rootLayout, not on this outer view.
        rootLayout.setBackgroundResource(resid);
    }

    public void showDivider() {
        // The divider is drawn at 40% opacity and indented on the left by the common setting
        // padding.
        float alphaTransparencyIndex = 0.4f;
        int marginLeft = (int) getResources().getDimension(R.dimen.setting_common_padding_normal);
        this.setDividerStyle(R.drawable.divide_line_child, marginLeft, alphaTransparencyIndex);
    }

    private void setDividerStyle(int resid, int marginLeft, float alphaValue) {
        ImageView divider = (ImageView) findViewById(R.id.imageView_divider);
        // The cast requires the divider's parent to be a LinearLayout. The params are set again
        // below so the changed margin takes effect.
        LinearLayout.LayoutParams params = (LayoutParams) divider.getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        divider.setBackgroundResource(resid);
        divider.setLayoutParams(params);
        divider.setAlpha(alphaValue);
    }

    public void setWidgetLayoutParams(LinearLayout.LayoutParams params) {
        rootLayout.setLayoutParams(params);
    }
    
    private void initialize() {
        inflateLayout();
        findViews();
        // Clickable makes onTouchEvent consume ACTION_DOWN, so this view keeps receiving the rest
        // of the gesture, including the ACTION_UP that fires the listener.
        setClickable(true);
    }

    @SuppressLint("InflateParams")
    private void inflateLayout() {
        if (isInEditMode())
            return;

        // Inflated with a null root, so the layout's own root params are dropped and replaced
        // below with full width and wrapped height.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.inflate_click_button_with_right_arrow, null);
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
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Pressed is set before super sees the event, so the pressed state appears at once.
            // The default touch handling in super later clears it.
            this.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The listener fires on ACTION_UP before super handles the event, only while the
            // widget is enabled and still pressed, that is the finger was not dragged off it.
            if (clickListener != null && isEnabled() && isPressed())
                clickListener.onClick(this);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // super is not called, so View's performClick finds no listener. Only the touch path in
        // dispatchTouchEvent invokes this one.
        this.clickListener = l;
    }

}
