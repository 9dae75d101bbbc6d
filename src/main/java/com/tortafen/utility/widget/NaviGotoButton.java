/*
 * A DrawableButton whose label follows an integer type set by the caller.
 */
package com.tortafen.utility.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tortafen.naviking.std.R;
import com.tortafen.widget.DrawableButton;

public class NaviGotoButton extends DrawableButton {

   /**
    * Starts at 0, but the label is only applied by setType, so until then the button keeps its
    * text from the layout or constructor.
    */
   int type;

   public NaviGotoButton(Context context) {
      super(context);
   }

   public NaviGotoButton(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public NaviGotoButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public void setType(int type) {
      this.type = type;
      updateText();
   }

   public int getType() {
      return type;
   }

   /**
    * Type 0 shows goto_target; 1, 2 and 3 all show select_target; any other value leaves the
    * current text unchanged.
    */
   void updateText() {
      switch (type) {
      case 0:
         setText(R.string.goto_target);
         break;
      case 1:
         setText(R.string.select_target);
         break;
      case 2:
         setText(R.string.select_target);
         break;
      case 3:
         setText(R.string.select_target);
         break;
      }
   }

}
