/*
 * A custom frame view that inflates a traffic camera panel with a title, speed text, an image, and
 * detour and dismiss buttons, and exposes setters for them. A decode-in-progress flag is stored
 * for callers but never read by the view itself. Streaming state is judged only by whether the
 * image view is visible.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.naviking.std.R;

public class CctvPanelView extends FrameLayout
{
    TextView titleView;
    TextView speedView;
    Button detourButton;
    Button dismissButton;
    ImageView imageView;

    /**
     * Only set and read through setCctvDecodeWorking and getIsCctvDecodeWorking.
     */
    boolean cctvDecodeWorking;

    public CctvPanelView(Context context)
    {
        super(context);
        inflateLayout();
    }

    public CctvPanelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout();
    }

    public CctvPanelView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Every constructor calls this, so the child views are bound before any setter can be used.
     */
    void inflateLayout()
    {
        inflate(getContext(), R.layout.include_cctv_group, this);
        bindViews();
    }

    void bindViews()
    {
        titleView = (TextView) findViewById(R.id.navi_cctv_name);
        speedView = (TextView) findViewById(R.id.navi_cctv_speed);
        detourButton = (Button) findViewById(R.id.navi_cctv_detour_btn);
        dismissButton = (Button) findViewById(R.id.navi_cctv_dismiss_btn);
        imageView = (ImageView) findViewById(R.id.navi_cctv_image);
    }

    // falls back to resId when no bitmap is given or it runs out of memory
    public void showFrame(String title, String speed, Bitmap cctvBitmap, int resId)
    {
        // Text is set before the image, so an OutOfMemoryError while setting the bitmap still
        // leaves the title and speed updated.
        try
        {
            titleView.setText(title);
            speedView.setText(speed);

            if (cctvBitmap == null)
                imageView.setImageResource(resId);
            else
                imageView.setImageBitmap(cctvBitmap);
        }
        catch (OutOfMemoryError e)
        {
            imageView.setImageResource(resId);
            e.printStackTrace();
        }
    }

    public void showInfo(String title, String speed)
    {
        titleView.setText(title);
        speedView.setText(speed);
    }

    public void setDismissButtonListener(OnClickListener listener)
    {
        dismissButton.setOnClickListener(listener);
    }

    public void setDetourButtonListener(OnClickListener listener)
    {
        detourButton.setOnClickListener(listener);
    }

    public void setCctvDecodeWorking(boolean isWorking)
    {
        cctvDecodeWorking = isWorking;
    }

    public boolean getIsCctvDecodeWorking()
    {
        return cctvDecodeWorking;
    }

    /**
     * A visible image counts as streaming; nothing in this class changes the image's visibility.
     */
    public boolean isStreaming()
    {
        return imageView.getVisibility() == View.VISIBLE;
    }

    public void setButtonBottomMarginIfLand(boolean isLand)
    {
        // Only landscape changes anything; passing false leaves any earlier margin in place.
        if(isLand)
        {
            View buttonGroup = findViewById(R.id.button_outer_group);
            // The dimension is truncated to whole pixels and set as the button group's bottom
            // margin; the cast requires the group's params to be this FrameLayout's LayoutParams.
            int marginPx = (int)getContext().getResources().getDimension(R.dimen.padding_size_xxl);

            ((LayoutParams) buttonGroup.getLayoutParams()).setMargins(0, 0, 0, marginPx);
        }
    }
}
