/*
 * Shrinks a TextView's text size so its displayed text fits on one line within the view's width,
 * then applies the result in pixels. A helper wraps one TextView; when enabled it registers a text
 * watcher and a layout listener that both call autofit(). autofit() runs the static resizeText,
 * which guesses a starting size from the view's dimensions and, if that guess is too wide or
 * wraps, bisects with findTextSize for a smaller one. Minimum, maximum, precision and line
 * settings live on the helper, and each of their setters that changes a value calls autofit() at
 * once. Registered listeners hear of every size change that autofit() causes.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;

import java.util.ArrayList;

public class AutofitHelper {

    /**
     * Builds a helper with default settings and autofit on, which attaches its listeners to the
     * view and sizes the text once.
     */
    public static AutofitHelper create(TextView v) {
        return createFromAttributes(v, null, 0);
    }

    /**
     * When a set is given, reads the AutofitTextView styleable: index 2 is the enabled flag
     * (default true), index 0 the minimum size as a pixel dimension, and index 1 the precision.
     * Absent attributes keep the constructor defaults, and a null set simply enables the helper.
     */
    public static AutofitHelper createFromAttributes(TextView v, AttributeSet set, int defStyle) {
        AutofitHelper helper = new AutofitHelper(v);

        boolean autofit = true;        
        if(set != null) {
            Context context = v.getContext();

            // The current values are read first so getDimensionPixelSize and getFloat fall back to
            // them; the minimum is truncated to whole pixels here.
            int minTextSize = (int) helper.getMinTextSize();
            float defStep = helper.getPrecision();

            TypedArray ta = context.obtainStyledAttributes(set, R.styleable.AutofitTextView, defStyle, 0);
            autofit = ta.getBoolean(2, true);
            minTextSize = ta.getDimensionPixelSize(0, minTextSize);
            defStep = ta.getFloat(1, defStep);
            ta.recycle();

            // Both setters run autofit() when their value changes, even though the helper is not
            // yet enabled at this point.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                  .setPrecision(defStep);
        }

        // enabled starts false, so true attaches the listeners here, while false leaves the helper
        // detached and the text size untouched.
        helper.setEnabled(autofit);
        return helper;
    }

    /**
     * Computes and applies one text size in pixels. The starting guess comes from the view's size
     * and text length and is capped at maxTextSize. Only when that guess is wider than the view or
     * wraps does findTextSize search downward. The minimum is applied last, so it wins over
     * fitting. Nothing happens before the view has a width.
     */
    private static void resizeText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize,
                                   int maxLines, float precision) {

        // Padding is cleared on every pass, because the widths below come from getWidth() with no
        // padding subtracted.
        textView.setPadding(0, 0, 0, 0);
        int targetWidth = textView.getWidth();
        if (targetWidth <= 0) {
            return;
        }

        // Measurement uses the text as displayed, after the transformation method, not the raw
        // characters.
        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        float size = 0;
        // This is the fraction of the shorter side used for single-character or empty text: 0.5
        // normally, and 0.7 in portrait outside the layout editor.
        float autofitRatio = 0.5f;

        if(!textView.isInEditMode() && AppUtils.isPortrait(context)){
       		autofitRatio = 0.7f;
		}
        // For two or more characters, the guess is the smaller of width per character and half the
        // height, with integer division: 300 px wide, 4 characters and 100 px high give min(75,
        // 50) = 50. Otherwise, for example one character in a 200x100 view in portrait, the guess
        // is 100 * 0.7 = 70.
        if(text.length()>1)
        size = (textView.getWidth()/text.length()<textView.getHeight()/2)?textView.getWidth()/text.length():textView.getHeight()/2;
        else
        size = textView.getWidth() < textView.getHeight() ? textView.getWidth() * autofitRatio: textView.getHeight() * autofitRatio;

        if (size > maxTextSize) {
            size = maxTextSize;
        }

        // Display metrics come from the view's resources when there is a context, else the
        // system's; with px units the conversions below leave sizes unchanged.
        if (context != null) {
            r = context.getResources();
        }
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // The scratch paint copies the view's paint, so its measurements use the same typeface and
        // style that the view draws with.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(size);

        // The search is skipped when the guess already fits on a single line; otherwise it runs
        // between 0 and the guess with a line limit of one.
        if (textPaint.measureText(text, 0, text.length()) > targetWidth
                || countLines(text, textPaint, size, targetWidth, displayMetrics) > 1){
            size = findTextSize(text, textPaint, targetWidth, 1, 0, size, precision, displayMetrics);
        }

        // The floor applies after searching, so text that would need a size below minTextSize can
        // still overflow.
        if (size < minTextSize) {
            size = minTextSize;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Recursively bisects [low, high] for the largest size at which the text fits targetWidth in
     * maxLines lines. Each call measures mid and keeps the half that holds the answer. It stops
     * once the interval is narrower than precision and returns low, which is either the starting
     * low or a size that was seen to fit. From 0..50 at precision 0.5 with one line, the interval
     * halves about seven times.
     */
    private static float findTextSize(CharSequence text, TextPaint textPaint, float targetWidth,
                                      int maxLines, float low, float high, float precision,
                                      DisplayMetrics displayMetrics) {

        float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        // Because COMPLEX_UNIT_PX returns mid unchanged, this sets the trial size on the shared
        // paint directly.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

        // Only multi-line limits need a real layout to count wraps; for one line, lineCount stays
        // 1 and the width test below decides.
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int)targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            lineCount = layout.getLineCount();
        }

        // too many lines, need to increase our number of breaks, which reduces size
        if(lineCount > maxLines) {
            // If high-low is already below precision, we can't find any better answer.
            return high-low < precision ? low : findTextSize(text, textPaint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        }

        // not enough lines, need to reduce breaks, increasing size
        else if(lineCount < maxLines) {
            return findTextSize(text, textPaint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        }

        // lineCount is just right, but are we still too wide?
        else {

            // For one line the whole text width is measured; otherwise the widest laid-out line is
            // compared with the target.
            float maxLineWidth = 0;

            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            }
            else {
                for(int i=0; i<lineCount; i++) {
                    if(layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            // high-low < precision
            // We can't get any better.
            if(high-low < precision) {
                return low;
            }

            // Still too wide. Need to go smaller (high becomes current size)
            else if(maxLineWidth > targetWidth) {
                return findTextSize(text, textPaint, targetWidth, maxLines, low, mid, precision, displayMetrics);
            }

            // Still not wide enough. Need to go bigger (low becomes mid).
            else if(maxLineWidth < targetWidth) {
                return findTextSize(text, textPaint, targetWidth, maxLines, mid, high, precision, displayMetrics);
            }

            // else precision <= error && maxLineWidth == targetWidth
            // and we can return without any trouble
            else {
                return mid;
            }
        }
    }

    /**
     * Lays the text out at the given size and width, with padding included, and returns how many
     * lines it wraps to; the paint is left set to that size.
     */
    private static int countLines(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
        StaticLayout layout = new StaticLayout(text, paint, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        return layout.getLineCount();
    }

    /**
     * Returns 1 under a single-line transformation, otherwise the view's maxLines on API 16 and
     * later, or -1 where getMaxLines is unavailable.
     */
    private static int getLineLimit(TextView textView) {
        TransformationMethod method = textView.getTransformationMethod();
        if(method != null && (method instanceof SingleLineTransformationMethod)) {
            return 1;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? textView.getMaxLines() : -1;
    }

    private TextView textView;
    /**
     * This scratch paint is reused by every resize pass and reset from the view's paint each time.
     */
    private TextPaint paint;
    private TextWatcher textWatcher = new TextChangeWatcher();
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();
    private float minTextSize;
    private float maxTextSize;
    /**
     * Pixel size restored when autofit is disabled; it is captured from the view at construction.
     */
    private float originalTextSize;
    private float precision;
    private int maxLines;
    private boolean enabled;
    /**
     * True only while autofit() runs resizeText; setOriginalTextSize ignores calls made in that
     * window, so sizes produced by resizing are not recorded as the original.
     */
    private boolean resizing;
    /**
     * Created on the first addOnTextSizeChangeListener; while it is null there is nothing to
     * notify.
     */
    private ArrayList<OnTextSizeChangeListener> listeners;
    
    /**
     * Defaults are a minimum of 8 scaled pixels converted to px (24 at a scaled density of 3), a
     * maximum equal to the view's current size, and a precision of half a pixel.
     */
    private AutofitHelper(TextView v) {
        float scaledDensity = v.getContext().getResources().getDisplayMetrics().scaledDensity;
        textView = v;
        paint = new TextPaint();
        setOriginalTextSizeInPx(v.getTextSize());
        maxLines = getLineLimit(v);
        minTextSize = 8f * scaledDensity;
        maxTextSize = originalTextSize;
        precision = 0.5f;
    }

    /**
     * Duplicates are not filtered, so adding a listener twice notifies it twice.
     */
    public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<OnTextSizeChangeListener>();
        }

        listeners.add(listener);
        return this;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * The comparison is an exact float match, so any different value triggers a resize at once.
     */
    public AutofitHelper setPrecision(float precision) {
        if(this.precision != precision) {
            this.precision = precision;
            autofit();
        }
        
        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Converts from the given unit with the view's display metrics, or the system's when the
     * context is null.
     */
    public AutofitHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        
        if(context != null) {
            r = context.getResources();
        }
        
        setMinTextSizeInPx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    // Stores the minimum text size in pixels.
    private void setMinTextSizeInPx(float size) {
        if(size != minTextSize) {
            minTextSize = size;
            autofit();
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * The size is taken in dp; setMaxTextSizeUnit accepts other units.
     */
    public AutofitHelper setMaxTextSize(float size) {
        return setMaxTextSizeUnit(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public AutofitHelper setMaxTextSizeUnit(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        setMaxTextSizeInPx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    private void setMaxTextSizeInPx(float size) {
        if(size != maxTextSize) {
            maxTextSize = size;
            autofit();
        }
    }

    public AutofitHelper setMaxLines(int lines) {
        if(maxLines != lines) {
            maxLines = lines;
            autofit();
        }

        return this;
    }

    /**
     * Does nothing when the state is unchanged. Enabling attaches both listeners and fits once;
     * disabling detaches them and restores originalTextSize.
     */
    public AutofitHelper setEnabled(boolean enabled) {
        if(this.enabled != enabled) {
            this.enabled = enabled;

            if(enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                autofit();
            }
            else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    /**
     * Records a new original size in pixels for a later restore. It does not resize, and it is
     * ignored while a resize is in progress.
     */
    public void setOriginalTextSize(int unit, float size) {

        if (resizing) {
            return;
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if(context != null) {
            r = context.getResources();
        }

        setOriginalTextSizeInPx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

    }

    private void setOriginalTextSizeInPx(float size) {
        if(originalTextSize != size) {
            originalTextSize = size;
        }
    }

    /**
     * Runs one resize pass and, if the view's pixel size changed, tells listeners the new size and
     * then the old one. It does not check enabled, so the setters reach it even on a disabled
     * helper.
     */
    private void autofit() {
        float initialTextSize = textView.getTextSize();

        resizing = true;
        resizeText(textView, paint, minTextSize, maxTextSize, maxLines, precision);
        resizing = false;

        float newTextSize = textView.getTextSize();
        if(newTextSize != initialTextSize) {
            dispatchTextSizeChange(newTextSize, initialTextSize);
        }
    }

    private void dispatchTextSizeChange(float textSize, float oldTextSize) {
        if(listeners == null) {
            return;
        }

        // Listeners run in registration order on the thread that triggered the resize.
        for(OnTextSizeChangeListener listener : listeners) {
            listener.onTextSizeChange(textSize, oldTextSize);
        }
    }

    /**
     * Only onTextChanged acts, running a resize on each edit; the other two hooks are empty.
     */
    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            autofit();
        }
        
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void afterTextChanged(Editable s) { }
    }

    /**
     * Resizes after every layout change of the view, including the first layout that gives it a
     * width.
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            autofit();
        }
    }

    /**
     * Receives size changes caused by autofit(), with both sizes in pixels.
     */
    public interface OnTextSizeChangeListener {

        void onTextSizeChange(float textSize, float oldTextSize);
    }
}
