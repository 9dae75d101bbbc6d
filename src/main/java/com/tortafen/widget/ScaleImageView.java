/*
 * Sizes the view from the sizes in its measure specs, ignoring their modes: a zero size on one
 * axis is derived from the other through the drawable's intrinsic aspect ratio, and any exception
 * falls back to ImageView's own measuring.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

  public ScaleImageView(Context context, AttributeSet attrs) {         
      super(context, attrs);  
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      
      try{
          
          Drawable d=getDrawable();
          
          // With no drawable there is no ratio to scale by, so the view collapses to zero size.
          if (d==null)
          {
              setMeasuredDimension(0, 0);
              return;
          }
          
          // 1073741824 = 0x40000000 = EXACTLY
          // -2147483648 = 0x80000000 = AT_MOST
          // 0 = 0x00000000 = UNSPECIFIED
          int w;
          int h;
          int widthSpecSize=View.MeasureSpec.getSize(widthMeasureSpec);
          int heightSpecSize=View.MeasureSpec.getSize(heightMeasureSpec);
          
          if (heightSpecSize==0 && widthSpecSize==0){
              setMeasuredDimension( widthSpecSize, heightSpecSize);
          } else if (heightSpecSize==0){
              // scale height to keep the drawable's aspect ratio
              w=widthSpecSize;
              // Multiplying before dividing keeps integer precision: a 300 width with a 200x100
              // drawable gives 300*100/200 = 150.
              h=w*d.getIntrinsicHeight()/d.getIntrinsicWidth();
              setMeasuredDimension(w, h);
          } else if (widthSpecSize==0){
              // scale width to keep the drawable's aspect ratio
              h=heightSpecSize;
              w=h*d.getIntrinsicWidth()/d.getIntrinsicHeight();
              setMeasuredDimension(w, h);
          } else {
              setMeasuredDimension(widthSpecSize, heightSpecSize);
          }
      }
      
      catch(Exception e)
      {
          // A zero intrinsic width or height makes the division throw ArithmeticException, which
          // lands here so ImageView measures normally.
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);               
      }
  }
}
