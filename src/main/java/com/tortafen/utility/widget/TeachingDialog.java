/*
 * A full-screen dialog with no title bar that inflates dialog_teaching and closes when its button
 * is clicked.
 */
package com.tortafen.utility.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tortafen.naviking.std.R;

public class TeachingDialog extends Dialog {

   Button dismissButton;
   FrameLayout frameLayout;

   public TeachingDialog(Context context) {
      super(context, android.R.style.Theme_Black_NoTitleBar);
      init();
   }

   /**
    * Order matters: views can only be found after setContentView, and setListeners dereferences
    * the dismissButton that findViews sets.
    */
   public void init() {
      setContentView(R.layout.dialog_teaching);
      findViews();
      setListeners();
   }

   public void findViews() {
      // Both ids must exist in dialog_teaching; a missing button leaves dismissButton null and
      // setListeners throws.
      frameLayout = (FrameLayout) findViewById(R.id.FrameLayout);
      dismissButton = (Button) findViewById(R.id.button);
   }

   public void setListeners() {
      dismissButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            dismiss();
         }
      });
   }

}
