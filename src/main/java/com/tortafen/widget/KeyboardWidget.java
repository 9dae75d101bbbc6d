/*
 * Hosts a switchable on-screen keyboard inside an AbsoluteLayout. setup inflates a base layout,
 * then setInputMethod swaps in a keyboard LinearLayout chosen by InputMethod, wires click handlers
 * over its rows, re-finds the switch controls and restyles them. A key press goes through
 * onKeyClick: untagged Buttons send their text to the StatusPanel listener, and tagged ones go to
 * handleTag, which matches the tag against string resources and either calls the listener or
 * changes method. Tagged LinearLayouts in a row get a separate handler with a similar dispatch.
 * setKeyboardPressedListener must be called before keys are pressed, because the handlers call the
 * listener without a null check.
 */
package com.tortafen.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;

public class KeyboardWidget extends AbsoluteLayout {

    LinearLayout keyboardLayout;
    /**
     * Set by setInputMethod before the new keyboard's buttons are bound; bindButton reads it to
     * size the back icon.
     */
    InputMethod currentInputMethod;
    /**
     * Receives typed text and show, hide, reset and dismiss calls from the key and switch
     * handlers.
     */
    StatusPanel keyboardListener;

    LinearLayout inputLayout;
    AutofitButton quickPinSwitchButton;
    AutofitButton zhuinSwitchButton;
    AutofitButton switchButton;

    Context context;

    public KeyboardWidget(Context context) {
        super(context);
        setup(context);
    }

    public KeyboardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public KeyboardWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public void setup(Context context) {
        this.context = context;
        // The base layout is attached first, so the setInputMethod call below adds the keyboard
        // alongside it and bindViews can search both.
        inflate(context, R.layout.keyboard_for_poi, this);
        setInputMethod(InputMethod.QUICK_PING_IN);
    }

    public void resetKeyboard() {
        setInputMethod(InputMethod.QUICK_PING_IN);
    }

    public void showNumberKeyboard() {
        setInputMethod(InputMethod.QUICK_PING_IN_WITH_NUMBER);
    }

    /**
     * Order matters here. The old keyboard is removed first so only one keyboard child exists.
     * currentInputMethod is set before binding because bindButton reads it. bindViews runs after
     * addView because findViewById only sees attached views. setView runs last because it styles
     * the views that bindViews found.
     */
    public void setInputMethod(InputMethod method) {
        if (keyboardLayout != null)
            removeView(keyboardLayout);

        int newLayoutId = getLayoutId(method);
        currentInputMethod = method;
        keyboardLayout = inflateLayout(method, newLayoutId);
        // Fills the whole AbsoluteLayout from its top-left corner, because the inflated view has
        // no parent to supply layout params.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
        keyboardLayout.setLayoutParams(lp);
        addView(keyboardLayout);
        setButtonClickEvent(keyboardLayout);
        bindViews();
        setView(method);
    }

    /**
     * Runs again on every switch so these fields point at views in the current tree. findViewById
     * returns the first match anywhere in this widget, including the base layout.
     */
    public void bindViews() {
        inputLayout = (LinearLayout) findViewById(R.id.input_linearlayout);
        quickPinSwitchButton = (AutofitButton) findViewById(R.id.btn_switch_quickpininput);
        zhuinSwitchButton = (AutofitButton) findViewById(R.id.btn_switch_zhuininput);
        switchButton = (AutofitButton) findViewById(R.id.btn_switch);

    }


    public void setView(InputMethod method) {

        // The crossroad keyboard leaves the switch controls untouched, so their look stays as the
        // previous method left it.
        if (method.equals(InputMethod.QUICK_PING_IN_WITH_CROSSROAD))
            return;

        if (method.equals(InputMethod.ADDRESS_NUMBER_ONLY)) {

            // Address-number-only mode greys out the input toggle and both labels, so neither
            // quick pin nor zhuin appears active.
            inputLayout.setClickable(false);
            inputLayout.setBackgroundResource(R.drawable.button_disable_1);
            quickPinSwitchButton.setTextColor(context.getResources().getColor(R.color.keyboard_switch_off_color));
            zhuinSwitchButton.setTextColor(context.getResources().getColor(R.color.keyboard_switch_off_color));

        } else {

            // Highlights whichever input the saved setting selects. Only the zhuin-active branch
            // also resizes its label; getDimension returns pixels, which is why the unit is
            // COMPLEX_UNIT_PX.
            if (NaviSettings.SearchInputState.isQuickPinInputMethod(context)) {
                inputLayout.setBackgroundResource(R.drawable.btn_toggle_2_2);
                quickPinSwitchButton.setTextColor(context.getResources().getColor(R.color.keyboard_switch_on_color));
                zhuinSwitchButton.setTextColor(context.getResources().getColor(R.color.keyboard_switch_off_color));
            } else {
                inputLayout.setBackgroundResource(R.drawable.btn_toggle_2_1);
                quickPinSwitchButton.setTextColor(context.getResources().getColor(R.color.keyboard_switch_off_color));
                zhuinSwitchButton.setTextColor(context.getResources().getColor(R.color.keyboard_switch_on_color));
                zhuinSwitchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_text_size_m));
            }
        }


        // The white segment marks the active mode and the grey one the inactive mode. For example,
        // QUICK_PING_IN shows a white " 中" followed by a grey "/英".
        switch (method) {

            case QUICK_PING_IN:
                switchButton.setText(HtmlColorText.build(RGB_FFFFFF, " 中", RGB_919191, "/英"));
                break;
            case QUICK_PING_IN_WITH_NUMBER:
                switchButton.setText(HtmlColorText.build(RGB_FFFFFF, " 中", RGB_919191, "/數"));
                break;
            case ENGLISH:
                switchButton.setText(HtmlColorText.build("#919191", " 中/", "#ffffff", "英"));
                break;
            case ADDRESS_NUMBER:
                switchButton.setText(HtmlColorText.build("#919191", " 中/", "#ffffff", "數"));
                break;
            case ADDRESS_NUMBER_ONLY:
                switchButton.setText(HtmlColorText.build(RGB_919191, " 中/數"));
                // Only this mode disables the switch button and swaps in a disabled background.
                switchButton.setClickable(false);
                switchButton.setBackgroundResource(R.drawable.button_disable_2);
                break;
            case SYMBOL:
                switchButton.setText(HtmlColorText.build(RGB_919191, " 中/", RGB_FFFFFF, "英"));
                break;

        }
    }

    public InputMethod getCurrentInputMethod() {
        return currentInputMethod;
    }

    private int getLayoutId(InputMethod method) {
        int newLayoutId;

        // A null method falls back to the quick pin layout.
        if (method == null)
            return R.layout.keyboard_layout_quickpin2;

        switch (method) {
            case QUICK_PING_IN:
                newLayoutId = R.layout.keyboard_layout_quickpin2;
                break;
            case QUICK_PING_IN_WITH_NUMBER:
                newLayoutId = R.layout.keyboard_layout_address_quickpin;
                break;
            case ENGLISH:
                newLayoutId = R.layout.keyboard_layout_english2;
                break;
            // Both address modes share one layout. They differ only in setView styling and in the
            // back icon size that bindButton picks.
            case ADDRESS_NUMBER:
            case ADDRESS_NUMBER_ONLY:
                newLayoutId = R.layout.keyboard_layout_address_number;
                break;
            case SYMBOL:
                newLayoutId = R.layout.keyboard_layout_symbol;
                break;
            case QUICK_PING_IN_WITH_CROSSROAD:
                newLayoutId = R.layout.keyboard_layout_crossroad_quickpin;
                break;
            default:
                newLayoutId = 0;
                break;
        }

        return newLayoutId;
    }

    private LinearLayout inflateLayout(InputMethod method, int newLayoutId) {
        // Inflated with no parent, so the view starts detached. The cast requires every keyboard
        // layout's root to be a LinearLayout.
        return (LinearLayout) View.inflate(getContext(), newLayoutId, null);
    }


    /**
     * Walks exactly two levels. Each direct child of root is cast to ViewGroup as a row, so a
     * non-group child there throws ClassCastException.
     */
    void setButtonClickEvent(ViewGroup root) {
        if (root == null) return;

        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup row = (ViewGroup) root.getChildAt(i);
            int rowCount = row.getChildCount();
            bindChildren(row, rowCount);
        }
    }

    /**
     * Buttons get key handling and LinearLayouts get switch handling. Any other child view is left
     * without a listener.
     */
    void bindChildren(ViewGroup row, int rowCount) {
        for (int index = 0; index < rowCount; index++) {
            View button = row.getChildAt(index);
            if (button instanceof Button) {
                bindButton(button);
            } else if (button instanceof LinearLayout) {
                bindLayoutClick(button);
            }
        }
    }

    void bindLayoutClick(View parent) {
        final LinearLayout switchLayout = (LinearLayout) parent;

        // The tag is read from the clicked view when the click happens, not when the listener is
        // bound, so a later setTag still takes effect.
        switchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout switchLayout = (LinearLayout) v;

                Object tagObj = switchLayout.getTag();
                String tagStr = tagToString(tagObj);

                if (tagStr == null)
                    return;

                // Only this path calls the listener's reset (switch to ABC) and dismiss (switch input). handleTag does neither.
                if (isEnglishTag(tagStr) || isSymbolToAbcTag(tagStr)) {
                    keyboardListener.reset();
                    setInputMethod(InputMethod.ENGLISH);
                } else if (isQuickPinTag(tagStr)) {
                    setInputMethod(InputMethod.QUICK_PING_IN);
                } else if (isAddressTag(tagStr)) {
                    setInputMethod(InputMethod.ADDRESS_NUMBER);
                } else if (isAddressTag(tagStr)) {
                    setInputMethod(InputMethod.ADDRESS_NUMBER_ONLY);
                } else if (isAbcToSymbolTag(tagStr)) {
                    setInputMethod(InputMethod.SYMBOL);
                } else if (isQuickPinWithNumberTag(tagStr)) {
                    // While in address-number-only mode, this switch is ignored, so that mode
                    // cannot be left through a quick-pin-with-number tag here.
                    if (getCurrentInputMethod().equals(InputMethod.ADDRESS_NUMBER_ONLY))
                        return;
                    setInputMethod(InputMethod.QUICK_PING_IN_WITH_NUMBER);
                } else if (isInputTag(tagStr)) {
                    keyboardListener.dismiss();
                } else if (isCrossroadTag(tagStr)) {
                    setInputMethod(InputMethod.QUICK_PING_IN_WITH_CROSSROAD);
                }
            }
        });

        // An untagged layout keeps only the switch handler installed above.
        if (switchLayout.getTag() == null)
            return;

        // Object.equals against a String literal, so only a String tag with this exact text marks
        // a group of keys. Each child is then cast to Button and routed to onKeyClick.
        if (switchLayout.getTag().equals("keyboard_btn_linearlayout")) {
            int count = switchLayout.getChildCount();
            for (int index = 0; index < count; index++) {
                Button button = (Button) switchLayout.getChildAt(index);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeyClick(v);
                    }
                });
            }
        }

    }

    void bindButton(View view) {

        Button btn = (Button) view;
        Object tagObj = btn.getTag();

        boolean hasTag = tagObj != null;

        if (hasTag) {
            // Cast directly instead of going through tagToString, so a non-String tag on a Button
            // throws ClassCastException.
            String tag = (String) tagObj;

            // Converts the integer resource from dp to pixels. For example, a value of 24 at
            // density 2.0 gives 48 px, used as both width and height of the icon.
            float newPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getInteger(R.integer.keyboard_icon_back_bound), getResources()
                            .getDisplayMetrics());

            if (isBackTag(tag)) {
                float backPixel = newPixel;
                // In address-number-only mode the back icon takes its size from the
                // font_text_size_xxl dimension instead of the dp value above.
                if (currentInputMethod == InputMethod.ADDRESS_NUMBER_ONLY)
                    backPixel = getResources().getDimension(R.dimen.font_text_size_xxl);

                Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
                drawable.setBounds(0, 0, (int) backPixel, (int) backPixel);
                setButtonIcon(btn, drawable);
            }

            if (isSpaceTag(tag)) {
                Drawable drawable = getResources().getDrawable(R.drawable.keyboard_space);
                drawable.setBounds(0, 0, (int) newPixel, (int) newPixel);
                setButtonIcon(btn, drawable);
            }
        }

        // Every Button gets key handling, tagged or not. onKeyClick decides between sending text
        // and handling the tag.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyClick(v);
            }
        });
    }

    void setButtonIcon(Button btn, Drawable drawable) {
        // The drawable is drawn in place of a single space character. ImageSpan sizes itself from
        // the drawable's bounds, so callers set the bounds before calling this.
        SpannableString ss = new SpannableString(" ");
        ss.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn.setText(ss);
    }

    /**
     * Returns null for a null tag or any tag that is not a CharSequence, and callers treat null as
     * "do nothing".
     */
    String tagToString(Object tag) {
        String tagString = null;
        try {
            if (tag instanceof CharSequence) {
                tagString = String.valueOf(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagString;

    }

    void onKeyClick(View view) {
        Button btn = (Button) view;
        // Feedback runs before dispatch, so it happens for every key, including switch keys and
        // keys whose tag matches nothing.
        KeyClickFeedback.perform(btn);

        Object tagObj = btn.getTag();

        boolean hasTag = tagObj != null ? true : false;

        // A tagged button never sends its text, even when its tag matches no known function.
        if (!hasTag) {
            sendButtonText(btn);
        } else {
            handleTag(tagObj);
        }
    }

    private void handleTag(Object tagObj) {

        String tagStrObj = tagToString(tagObj);

        if (tagStrObj == null)
            return;

        // The first matching test wins. Unlike bindLayoutClick, the quick-pin-with-number branch
        // below is not blocked in address-number-only mode.
        if (isSpaceTag(tagStrObj)) {
            keyboardListener.show();
        } else if (isBackTag(tagStrObj)) {
            keyboardListener.hide();
        } else if (isEnglishTag(tagStrObj) || isSymbolToAbcTag(tagStrObj)) {
            setInputMethod(InputMethod.ENGLISH);
        } else if (isQuickPinTag(tagStrObj)) {
            setInputMethod(InputMethod.QUICK_PING_IN);
        } else if (isAddressTag(tagStrObj)) {
            setInputMethod(InputMethod.ADDRESS_NUMBER);
        } else if (isAddressTag(tagStrObj)) {
            setInputMethod(InputMethod.ADDRESS_NUMBER_ONLY);
        } else if (isAbcToSymbolTag(tagStrObj)) {
            setInputMethod(InputMethod.SYMBOL);
        } else if (isQuickPinWithNumberTag(tagStrObj)) {
            setInputMethod(InputMethod.QUICK_PING_IN_WITH_NUMBER);
        } else if (isCrossroadTag(tagStrObj)) {
            setInputMethod(InputMethod.QUICK_PING_IN_WITH_CROSSROAD);
        }
    }

    boolean isBackTag(String tagStrObj) {
        return matchesTag(tagStrObj, R.string.switch_back);
    }

    private boolean isSpaceTag(String tagStrObj) {
        return matchesTag(tagStrObj, R.string.keyboard_function_space);
    }

    boolean isInputTag(String tagStrObj) {
        return matchesTag(tagStrObj, R.string.switch_input_tag);
    }

    boolean isEnglishTag(String tagStrObj) {
        return matchesTag(tagStrObj, R.string.switch_to_english_tag);
    }

    boolean isQuickPinTag(String tagStrObj) {
        return matchesTag(tagStrObj, R.string.switch_to_quick_pin_tag);
    }

    boolean isAddressTag(String tagStrObj) {
        return matchesTag(tagStrObj, R.string.switch_to_address_tag);
    }

    boolean isSymbolToAbcTag(String tagStrObj) {
        return matchesTag(tagStrObj, R.string.switch_symbol_to_abc_tag);
    }

    boolean isAbcToSymbolTag(String tagStrObj) {
        return matchesTag(tagStrObj, R.string.switch_abc_to_symbol_tag);
    }

    private boolean isQuickPinWithNumberTag(String tagStrObj) {
        boolean isQuickPinWithNumber = matchesTag(tagStrObj, R.string.switch_to_quick_pin_with_number_tag);

        return isQuickPinWithNumber;
    }

    boolean isCrossroadTag(String tagStrObj) {
        return matchesTag(tagStrObj, R.string.switch_to_crossroad_quick_pin_tag);
    }

    /**
     * The id can be any string resource id. The tag must equal the resource's resolved text for
     * the current context, so tags set in XML must match those values. tagStrObj must not be null,
     * and callers filter null out first.
     */
    boolean matchesTag(String tagStrObj, int keyboardFunctionBack) {
        return tagStrObj.equals(getContext().getString(keyboardFunctionBack));
    }

    public void sendButtonText(Button button) {
        // getText returns a CharSequence; a button labelled "A" sends "A". Text that tagToString
        // cannot convert is dropped.
        String text = tagToString(button.getText());
        if (text != null)
            keyboardListener.setText(text);
    }

    public void setKeyboardPressedListener(StatusPanel listener) {
        this.keyboardListener = listener;
    }

    public int getTextSize() {
        if (isInEditMode())
            return 0;

        DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics((Activity) context);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        int defaultHeight = (int) (height * 0.0f / 4f);
        int defaultWidth = (int) (width / 11f);

        int textSize = defaultHeight < defaultWidth ? defaultHeight : defaultWidth;
        int newTextSize = (int) (textSize * 0.0f);

        return newTextSize;
    }

    public boolean isAddressNumberMode() {
        // Only plain ADDRESS_NUMBER counts; ADDRESS_NUMBER_ONLY returns false.
        return currentInputMethod == InputMethod.ADDRESS_NUMBER;
    }

    public boolean isEnglishOrSymbolMode() {
        return currentInputMethod == InputMethod.ENGLISH || currentInputMethod == InputMethod.SYMBOL;
    }

    /**
     * Builds one or two font-tagged segments and parses them with Html.fromHtml into styled text
     * for the switch label.
     */
    static class HtmlColorText {

        public static Spanned build(String color1, String text1) {
            return build(color1, text1, null, null);
        }

        public static Spanned build(String color1, String text1, String color2,
                                    String text2) {
            String html = colorTag(color1, text1);
            // The second segment is added when either its color or its text is non-null. The
            // two-argument overload passes both as null, so it yields one segment; for example,
            // ("#919191", " 中/數") becomes one grey font run.
            if (color2 != null || text2 != null) {
                html += colorTag(color2, text2);
            }
            return Html.fromHtml(html);
        }

        private static String colorTag(String color, String text) {
            return "<font color=\"" + color + "\">" + text + "</font>";
        }
    }

    /**
     * Color strings for the font tags. Some switch cases write the same values as literals.
     */
    static final String RGB_FFFFFF = "#ffffff";
    static final String RGB_919191 = "#919191";

    /**
     * Each value maps to a keyboard layout in getLayoutId and to a switch label in setView.
     */
    public enum InputMethod {QUICK_PING_IN, QUICK_PING_IN_WITH_NUMBER, QUICK_PING_IN_WITH_CROSSROAD, ENGLISH, ADDRESS_NUMBER, ADDRESS_NUMBER_ONLY, SYMBOL}

}
