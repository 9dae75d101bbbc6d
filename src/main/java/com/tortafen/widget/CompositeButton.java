/*
 * Implements a button as an AbsoluteLayout stacking up to three children in order: a background
 * ImageView at 0,0, an icon ImageView and a single-line TextView label, the last two at pixel
 * offsets. Each child copies the parent's drawable state, so its StateListDrawable or
 * ColorStateList switches between pressed+enabled, enabled and fallback looks as the layout is
 * pressed or disabled. Resource ids use -1 for "not set". The XML constructor reads attributes and
 * then calls init, which creates only the children whose source is set. Later setters rebuild
 * drawables in place, and the background can carry a red number badge drawn by createDotData and
 * MergeBitmap.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.model.CouponInfoCheckStateResult;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.BitmapDensityUtil;
import com.tortafen.utility.NaviKingUtils;

public class CompositeButton extends AbsoluteLayout {

	private String TAG = CompositeButton.class.getSimpleName();
	protected ImageView mBackground;
	protected ImageView mIcon;
	protected TextView mLabel;

	protected int mLabelColorNormal = Color.BLACK;
	protected int mLabelColorHighlite = Color.BLACK;
	protected int mLabelColorDisable = Color.GRAY;
	protected CharSequence mLabelString;
	protected int mLabelSize = 12;
	protected int mLabelOffsetX = 0;
	protected int mLabelOffsetY = 0;
	protected int mLabelMaxWidth = 480;
	protected boolean mLabelCenter = false;

	/**
	 * -1 marks an unset resource; HasNormalBackground, init and SettingBackgroundImage all test
	 * against it.
	 */
	protected int mBackgroundNormal = -1;
	protected int mBackgroundHighlite = -1;
	protected int mBackgroundDisable = -1;
    /**
     * Fallbacks used only when the matching id is -1, because SettingBackgroundImage checks the id
     * form first.
     */
    protected Drawable mBackgroundNormalDrawable = null;
    protected Drawable mBackgroundHighlightDrawable = null;
    protected Drawable mBackgroundDisableDrawable = null;

	protected int mIconNormal = -1;
	protected int mIconHighlite = -1;
	protected int mIconDisable = -1;
	protected int mIconOffsetX = 0;
	protected int mIconOffsetY = 0;
    protected int mDotOffsetX = 0;
    protected int mDotOffsetY = 0;
    /**
     * 0 means no badge; positive counts or COUPON_INFO_NEW make SettingBackgroundImage draw one.
     */
    protected int mDotNumber = 0;
	protected boolean mIconVerticalCenter = false;
	protected boolean mIconHorizontalCenter = false;
    /**
     * Remembered so that the highlight and disable icon setters rebuild the icon with the same
     * grayscale choice.
     */
    private boolean bIconGray = false;

	protected boolean mDisabled = false;
	protected OnClickListener clickListener;
	protected OnLongClickListener longClickListener;
	protected OnTouchListener mTouchUpListener;

	/**
	 * Every id stays -1 here and no children are created; a caller must set sources and then call
	 * init to get any visible child.
	 */
	public CompositeButton(Context context) {
		super(context);
	}

	public CompositeButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Indices into R.styleable.CompositeButton
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CompositeButton);
		// Missing attributes fall back to -1, so init skips that background or icon child.
		mBackgroundNormal = a.getResourceId(11, -1);
		mBackgroundHighlite = a.getResourceId(12, -1);
		mBackgroundDisable = a.getResourceId(13, -1);
		mIconNormal = a.getResourceId(14, -1);
		mIconHighlite = a.getResourceId(15, -1);
		mIconDisable = a.getResourceId(16, -1);
		mIconOffsetX = a.getDimensionPixelSize(17, 0);
		mIconOffsetY = a.getDimensionPixelSize(18, 0);
		mIconVerticalCenter = a.getBoolean(19, false);
		mIconHorizontalCenter = a.getBoolean(20, false);
		mLabelOffsetX = a.getDimensionPixelSize(5, 0);
		mLabelOffsetY = a.getDimensionPixelSize(6, 0);
		mLabelMaxWidth = a.getDimensionPixelSize(7, 480);
		mLabelCenter = a.getBoolean(8, false);
		// In edit mode the colors keep the field defaults (black, black, gray) instead of the
		// attribute values.
		if (!isInEditMode()) {
			mLabelColorNormal = a.getInteger(2, Color.WHITE);
			mLabelColorHighlite = a.getInteger(3, Color.WHITE);
			mLabelColorDisable = a.getInteger(4, Color.GRAY);
		}

		mLabelString = a.getString(0);
		// Read in pixels and later applied with COMPLEX_UNIT_PX, so the size is not scaled a
		// second time.
		mLabelSize = a.getDimensionPixelSize(1, 12);

		mDisabled = a.getBoolean(21, false);
		// All values have been copied into fields, so the array can be recycled before init runs.
		a.recycle();

		init(context);
	}

	private boolean HasNormalBackground() {
		return mBackgroundNormal != -1 || mBackgroundNormalDrawable != null;
	}

	/**
	 * Each child is added only if its source is set and it does not exist yet, so repeated calls
	 * add missing children without duplicates; the add order puts the label above the icon and the
	 * icon above the background.
	 */
	public void init(Context context) {
		setClickable(true);
		if (HasNormalBackground() && mBackground == null) {
			mBackground = new ImageView(context);
			// SettingBackgroundImage does nothing while mBackground is null, so it must run after
			// the view is created.
			SettingBackgroundImage();
			mBackground.setDuplicateParentStateEnabled(true);
			addView(mBackground, new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0));
		}

		if (mIconNormal != -1 && mIcon == null) {
			mIcon = new ImageView(context);
			SettingIconImage(bIconGray);

			mIcon.setDuplicateParentStateEnabled(true);

			// Centering needs the background size, and the offsets computed here replace any
			// offsets read from attributes for the centered axis.
			if(HasNormalBackground() && mIconNormal != -1 && (mIconVerticalCenter || mIconHorizontalCenter) ){
				int BGWidth;
				int BGHeight;

				// The bitmap is decoded only to read its size; outside edit mode it is recycled
				// immediately afterwards.
				if(mBackgroundNormal != -1){
					Bitmap bmBG;
		            BitmapFactory.Options bmOpt;

		            if (isInEditMode()) {
		                bmOpt = new BitmapFactory.Options();
		            } else if (NaviKing.SDKVersion >= Build.VERSION_CODES.DONUT) {
		                bmOpt = newBitmapOption.getDecodeBitmapOption();
		            } else {
		                bmOpt = new BitmapFactory.Options();
		            }

		            if (isInEditMode()) {
		                bmBG = BitmapFactory.decodeResource(context
		                        .getResources(), mBackgroundNormal);
		            } else {
		                bmBG = NaviKingUtils.readBitmap(context.getResources(),
		                        mBackgroundNormal, bmOpt);
		            }

		            BGWidth = bmBG.getWidth();
		            BGHeight = bmBG.getHeight();
		            if (!isInEditMode()) {
		                bmBG.recycle();
		            }
				}else{
					// The drawable form must be a BitmapDrawable here, otherwise the cast throws.
					Bitmap bmBG = ((BitmapDrawable) mBackgroundNormalDrawable).getBitmap();
					BGWidth = bmBG.getWidth();
		            BGHeight = bmBG.getHeight();
				}

				// A temporary ImageView loads the icon only to measure it. Example: a 120x80
				// background and a 40x40 icon give X=(120-40)/2=40 and Y=(80-40)/2=20; an odd
				// remainder is truncated.
				ImageView mBmpIcon = new ImageView(context);
				mBmpIcon.setImageResource(mIconNormal);
				Bitmap bmpIcon = ((BitmapDrawable) mBmpIcon.getDrawable()).getBitmap();
				if(mIconVerticalCenter){
					mIconOffsetY = (BGHeight-bmpIcon.getHeight())/2;
				}
				if(mIconHorizontalCenter){
					mIconOffsetX = (BGWidth-bmpIcon.getWidth())/2;
				}
			}

			addView(mIcon, new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					mIconOffsetX, mIconOffsetY));
		}

		if (mLabelString != null && mLabel == null) {
			mLabel = new TextView(context);
			mLabel.setText(mLabelString);
			SettingLabelColors();
			mLabel.setDuplicateParentStateEnabled(true);
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelSize);
			mLabel.setGravity(Gravity.CENTER);
			mLabel.setSingleLine(true);
			mLabel.setEllipsize(TextUtils.TruncateAt.END);

			// Instances of CheckBox get no max width, so their label is not cut at mLabelMaxWidth.
			if(!(this instanceof CheckBox))
			{
				mLabel.setMaxWidth(mLabelMaxWidth);
			}

			// A centered label gets a fixed width of mLabelMaxWidth starting at offset X, so
			// CENTER gravity centers it inside that box; otherwise it wraps its content with LEFT
			// gravity, replacing the CENTER set above.
			if(mLabelCenter){
				mLabel.setGravity(Gravity.CENTER);
				addView(mLabel, new AbsoluteLayout.LayoutParams(
						mLabelMaxWidth, LayoutParams.WRAP_CONTENT, mLabelOffsetX,
						mLabelOffsetY));
			}else{
				mLabel.setGravity(Gravity.LEFT);
			addView(mLabel, new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					mLabelOffsetX, mLabelOffsetY));
			}


		}
	}

	/**
	 * Stored even when no label exists, so a later init creates the label with this text.
	 */
	public void setLabelString(CharSequence text) {
		mLabelString = text;
		if (mLabel != null)
			mLabel.setText(text);
	}

	/**
	 * Prefers the live TextView text, which may differ from the stored string.
	 */
	public CharSequence getLabelString() {
		if (mLabel != null)
			return mLabel.getText();
		return mLabelString;
	}

	/**
	 * Only switches the label to masked display; the argument is returned unchanged and is not set
	 * as text.
	 */
	public CharSequence setLabelPassword(CharSequence text) {
		if (mLabel != null)
			mLabel.setTransformationMethod(new PasswordTransformationMethod());
		return text;
	}

	/**
	 * Replacing the transformation removes the password masking while keeping the text on one
	 * line.
	 */
	public void setLabelNormalTextFormat() {
		if (mLabel != null)
			mLabel.setTransformationMethod(new SingleLineTransformationMethod());
	}

	/**
	 * Applies one plain color, which replaces the state list set in init; while mDisabled is true
	 * only the field changes.
	 */
	public void setLabelColorNormal(int mLabelColorNormal) {
		this.mLabelColorNormal = mLabelColorNormal;
		if (mLabel != null && !mDisabled)
			mLabel.setTextColor(mLabelColorNormal);
	}

	/**
	 * Only stored; SettingLabelColors runs only from init, so this applies only to a label created
	 * later.
	 */
	public void setLabelColorHighlite(int mLabelColorHighlite) {
		this.mLabelColorHighlite = mLabelColorHighlite;
	}

	public void setLabelColorDisable(int mLabelColorDisable) {
		this.mLabelColorDisable = mLabelColorDisable;
	}

	/**
	 * Keeps the label's current width (the max width when centered, WRAP_CONTENT otherwise) and
	 * both offsets.
	 */
	public void setLabelOffsetX(int offset) {
		this.mLabelOffsetX = offset;
		if (mLabel != null)
			mLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(
					mLabel.getLayoutParams().width, LayoutParams.WRAP_CONTENT,
					this.mLabelOffsetX, this.mLabelOffsetY));
	}

	public int getLabelOffsetX()
	{
	    return mLabelOffsetX;
	}

	public void setLabelOffsetY(int offset) {
		this.mLabelOffsetY = offset;
		if (mLabel != null)
			mLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(
					mLabel.getLayoutParams().width, LayoutParams.WRAP_CONTENT,
					this.mLabelOffsetX, this.mLabelOffsetY));
	}

	/**
	 * Only used when init creates the label; an existing label keeps its width.
	 */
	public void setLabelMaxWidth(int maxwidth)
	{
		mLabelMaxWidth = maxwidth;
	}

	/**
	 * Passing the id already set skips the rebuild.
	 */
	public void setBackgroundNormal(int drawableId) {
        if (this.mBackgroundNormal != drawableId) {
            this.mBackgroundNormal = drawableId;
            SettingBackgroundImage();
        }
	}

	/**
	 * The Drawable forms rebuild every time, even when given the same object.
	 */
	public void setBackgroundNormal(Drawable drawable) {
	    mBackgroundNormalDrawable = drawable;
		SettingBackgroundImage();
	}

	public void setBackgroundHighlite(int drawableId) {
        if (this.mBackgroundHighlite != drawableId) {
            this.mBackgroundHighlite = drawableId;
            SettingBackgroundImage();
        }
	}

	public void setBackgroundHighlite(Drawable drawable) {
        mBackgroundHighlightDrawable = drawable;
		SettingBackgroundImage();
	}

	public void setBackgroundDisable(int drawableId) {
        if (this.mBackgroundDisable != drawableId) {
            this.mBackgroundDisable = drawableId;
            SettingBackgroundImage();
        }
	}

	public void setBackgroundDisableDrawable(Drawable drawable) {
        mBackgroundDisableDrawable = drawable;
        SettingBackgroundImage();
	}

	/**
	 * Zero and negative values clear the badge, except COUPON_INFO_NEW, which draws "N"; the
	 * rebuild shows the change at once.
	 */
	public void settingDotNumber(int number) {
	    if (number > 0 || number == CouponInfoCheckStateResult.COUPON_INFO_NEW)
	        mDotNumber = number;
	    else
	        mDotNumber = 0;

	    SettingBackgroundImage();
	}

	/**
	 * With bGray the icon becomes a single grayscale image of the normal resource, ignoring the
	 * highlight and disable ids.
	 */
	public void setIconNormal(int drawableId, boolean bGray)
	{
	    mIconNormal = drawableId;
	    bIconGray = bGray;
	    SettingIconImage(bGray);
	}

	public void setIconNormal(int drawableId) {
        setIconNormal(drawableId, false);
	}

	public int getIconNormal() {
	    return mIconNormal;
	}

	public void setIconHighlite(int drawableId)
	{
	    if( mIconHighlite != drawableId)
        {
            mIconHighlite = drawableId;
            SettingIconImage(bIconGray);
        }
	}

	public int getIconHighlite() {
	    return mIconHighlite;
	}

	public void setIconDisable(int drawableId)
	{
        if (mIconDisable != drawableId) {
            mIconDisable = drawableId;
            SettingIconImage(bIconGray);
        }
	}


	/**
	 * Rebuilds params from both stored offsets; the centering done in init is not reapplied.
	 */
	public void setIconOffsetX(int offset) {
		mIconOffsetX = offset;
		if (mIcon != null)
			mIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					mIconOffsetX, mIconOffsetY));
	}

	public void setIconOffsetY(int offset) {
		mIconOffsetY = offset;
		if (mIcon != null)
			mIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					mIconOffsetX, mIconOffsetY));
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Kept in a field so getOnClickListener can return it.
		clickListener = l;
		super.setOnClickListener(clickListener);
	}

	public OnClickListener getOnClickListener() {
		return clickListener;
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		longClickListener = l;
		super.setOnLongClickListener(longClickListener);
	}

	public void setOnTouchUpListener(OnTouchListener touch) {
		mTouchUpListener = touch;
	}

	/**
	 * Only stored; the TextView size is applied in init.
	 */
	public void setLabelSize(int mLabelSize) {
		this.mLabelSize = mLabelSize;
	}

	public TextView getLabel() {
		return mLabel;
	}

	public ImageView getIcon() {
		return mIcon;
	}

	public boolean isDisabled() {
		return mDisabled;
	}

	public boolean isLabelCenter() {
	    return mLabelCenter;
	}

	/**
	 * Affects layout only if init creates the label afterwards.
	 */
	public void setLabelCenter(boolean labelCenter) {
	    mLabelCenter = labelCenter;
	}

	/**
	 * A StateListDrawable uses the first state set that matches, so the order is pressed+enabled
	 * highlight, then enabled normal, then an empty set that matches everything. Any exception is
	 * printed and the previous image stays.
	 */
	private void SettingBackgroundImage() {
		try{
			if (mBackground != null) {
				StateListDrawable sld = new StateListDrawable();

				if (mBackgroundHighlite != -1) {
					sld.addState(
							new int[] { android.R.attr.state_pressed,
									android.R.attr.state_enabled }, getResources()
									.getDrawable(mBackgroundHighlite));
                } else if (mBackgroundHighlightDrawable != null) {
                    sld.addState(
                            new int[] { android.R.attr.state_pressed,
                                    android.R.attr.state_enabled },
                                    mBackgroundHighlightDrawable);
                }

				// With a disabled image, the normal image is limited to the enabled state and the
				// disabled image is the catch-all; without one, the normal image is the catch-all
				// and also shows when disabled.
				if (mBackgroundDisable != -1 || mBackgroundDisableDrawable != null) {
					if (mBackgroundNormal != -1) {
						sld.addState(new int[] { android.R.attr.state_enabled },
								getResources()
										.getDrawable(mBackgroundNormal));
					} else if (mBackgroundNormalDrawable != null) {
						sld.addState(new int[] { android.R.attr.state_enabled },
									 mBackgroundNormalDrawable);
					}

					if (mBackgroundDisable != -1) {
						sld.addState(new int[] {},
						getResources().getDrawable(
								mBackgroundDisable));
					} else {
						sld.addState(new int[] {}, mBackgroundDisableDrawable);
					}

				} else {
					if (mBackgroundNormal != -1) {
						Drawable drawable = getResources().getDrawable(mBackgroundNormal);
						// The badge is drawn only in this branch, when no disabled image exists
						// and the normal background is an id; the resource bitmap is copied as
						// mutable ARGB_8888 so the canvas can draw on it.
						if(mDotNumber > 0 || mDotNumber == CouponInfoCheckStateResult.COUPON_INFO_NEW){
							Bitmap bmp = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
							Bitmap bmpFile = MergeBitmap(bmp, mDotNumber);
							drawable = new BitmapDrawable(bmpFile);
						}
						sld.addState(new int[] {}, drawable);
					} else if (mBackgroundNormalDrawable != null) {
						sld.addState(new int[] {}, mBackgroundNormalDrawable);
					}
				}
				mBackground.setImageDrawable(sld);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The badge side is one fifth of the background width, placed 5 px from the top and right
	 * edges. Example: a 100 px wide background gives a 20 px badge at left=100-20-5=75, top=5. It
	 * draws directly onto the given bitmap, which must be mutable, and returns it.
	 */
	private static Bitmap MergeBitmap(Bitmap bmpBackground, int number){

		Bitmap bmpTop = createDotData(number, bmpBackground.getWidth()/5);
		int left = bmpBackground.getWidth() - bmpTop.getWidth() - 5;
		int top = 0+5;

		Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bmpBackground);

        if (NaviKing.SDKVersion >= Build.VERSION_CODES.DONUT)
            BitmapDensityUtil.SetDensityNone(canvas);

        canvas.drawBitmap(bmpTop, left, top, paint);
        // The badge bitmap is no longer needed once it has been drawn into the background.
        bmpTop.recycle();

        return bmpBackground;
	}

	/**
	 * Does nothing until init has created mIcon.
	 */
	private void SettingIconImage(boolean bGray) {
		if (mIcon != null) {

		    if (!bGray) {
                StateListDrawable sld = new StateListDrawable();
                if (mIconHighlite != -1) {
                    sld.addState(
                            new int[] { android.R.attr.state_pressed,
                                    android.R.attr.state_enabled }, getResources()
                                    .getDrawable(mIconHighlite));
                }

                // Same ordering rule as the background: the normal icon is limited to enabled only
                // when a disabled icon exists to act as the catch-all.
                if (mIconDisable != -1) {
                    sld.addState(new int[] { android.R.attr.state_enabled },
                            getResources().getDrawable(mIconNormal));
                    sld.addState(new int[] {},
                            getResources().getDrawable(mIconDisable));
                }
                else
                {
                    sld.addState(new int[] {},
                            getResources().getDrawable(mIconNormal));
                }

                mIcon.setImageDrawable(sld);
		    } else {
                Drawable grayDrawable = getGrayDrawable(mIconNormal);
                mIcon.setImageDrawable(grayDrawable);
            }
		}
	}

	/**
	 * A zero-saturation color matrix turns every pixel gray while keeping its alpha; the
	 * DENSITY_NONE canvas draws the bitmap pixel for pixel. If anything throws, the colored
	 * resource drawable is returned instead.
	 */
	private Drawable getGrayDrawable(int resId) {

        Drawable drawable;
        try {

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
            Bitmap bmpGrayscale = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpGrayscale);
            canvas.setDensity(Bitmap.DENSITY_NONE);
            Paint paint = new Paint();

            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0F);
            ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(colorMatrixFilter);

            canvas.drawBitmap(bmp, 0, 0, paint);
            bmp.recycle();
            drawable = new BitmapDrawable(bmpGrayscale);
        } catch (Exception e) {
            e.printStackTrace();
            drawable = getResources().getDrawable(resId);
        }

		return drawable;
	}

	private void SettingLabelColors() {
		if (mLabel != null) {
			// The rows and the colors array pair up by position and use the same pressed+enabled,
			// enabled, fallback order as the drawables, so the label follows the background's
			// state.
			mLabel.setTextColor(new ColorStateList(new int[][] {
					{ android.R.attr.state_pressed, android.R.attr.state_enabled },
					new int[] { android.R.attr.state_enabled }, new int[] {} },
					new int[] { mLabelColorHighlite, mLabelColorNormal,
							mLabelColorDisable }));
		}
	}

    /**
     * Builds a dotSize square with a white ring 2 px wide around a red disc of diameter dotSize-4.
     * Example: dotSize 20 gives a diameter of 16, a center at 10, a red radius of 8 and a white
     * radius of 10.
     */
    private static Bitmap createDotData(int number, int dotSize) {
        final int number_textMax = number;
        final int bmp_size = dotSize;
        final double dot_scale = 0.8; // 紅點數字的顯示區域比例
        final int dot_space = 2; // 紅色區域與外圍間距 pixel

        final int dot_size = bmp_size-4; // 紅色區域的直徑
        final float cX = bmp_size/2; // 點圓中心 X
        final float cY = bmp_size/2; // 點圓中心 Y
        final int cRadius = dot_size/2; // 點圓半徑

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bmp = Bitmap.createBitmap(bmp_size, bmp_size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // 繪製白色外圍
        paint.setColor(0xffffffff);
        canvas.drawCircle(cX, cY, cRadius+dot_space, paint);

        // 繪製紅色區域
        paint.setColor(0xffff0000);
        canvas.drawCircle(cX, cY, cRadius, paint);

	    float textWidth;
	    int textMax = bmp_size;

	    // Shrinks the text size from dotSize in steps of 2 until the text is narrower than 80% of
	    // the red diameter; with a diameter of 16 the limit is 12.8 px. COUPON_INFO_NEW is
	    // measured by the width of the digit 8, and the loop also ends once the size reaches 0 or
	    // below.
	    while(textMax>0) {
	        textMax -= 2;
	        paint.setTextSize(textMax);
	        if(number_textMax == CouponInfoCheckStateResult.COUPON_INFO_NEW)
	            textWidth = paint.measureText(String.valueOf(8));
	        else
	            textWidth = paint.measureText(String.valueOf(number_textMax));

	        if(textWidth < (dot_size*dot_scale)) {
	            break;
	        }
	    }

	    // 繪製文字
	    paint.setColor(0xffffffff);
	    paint.setTextAlign(Paint.Align.CENTER);
	    paint.setShader(null);

	    // The baseline is the center Y times a factor, 1.7 for values below 10 and 1.45 otherwise;
	    // with cY 10 this gives a baseline at 17 or 14.5.
	    float _scale = (number_textMax>=10)?1.45f:1.7f;
	    if(number_textMax == CouponInfoCheckStateResult.COUPON_INFO_NEW)
	        canvas.drawText("N", cX, (cY)*_scale, paint);
	    else
	        canvas.drawText(String.valueOf(number_textMax), cX, (cY)*_scale, paint);

        return bmp;
    }

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		// Setting pressed on down only when enabled shows the highlight state at once; super still
		// handles release and the click.
		if (action == MotionEvent.ACTION_DOWN && isEnabled()) {
			setPressed(true);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * setEnabled drives state_enabled in every state list, and mDisabled mirrors it; clearing
	 * pressed keeps a highlight from staying on after disabling.
	 */
	public void setDisabled(boolean isDisabled) {
		setEnabled(!isDisabled);
		mDisabled = isDisabled;
		setPressed(false);
		drawableStateChanged();
	}

	/**
	 * Copies only the id forms; the Drawable forms are not copied, and equal ids cause no rebuild
	 * on the target.
	 */
	public void cloneBackgroundImage(CompositeButton cloneTo) {
		cloneTo.setBackgroundNormal(mBackgroundNormal);
		cloneTo.setBackgroundHighlite(mBackgroundHighlite);
		cloneTo.setBackgroundDisable(mBackgroundDisable);
	}
}
