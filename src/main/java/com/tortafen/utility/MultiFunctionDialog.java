/*
 * Builds the map's quick-settings dialog, a full-width panel at the bottom of the screen with
 * zoom, mute, close and four view-mode buttons. create inflates the layout, stores its views in
 * static fields and then calls the bind methods, which read those fields. The bind methods must
 * therefore run after create, and every new dialog replaces the views of the previous one. Button
 * actions go to the caller's MultiFunctionListener or to saved settings. The dialog closes itself
 * 5 s after opening or after the last zoom click, about 50 ms after any other button, and syncs
 * changed data through MemberHelper whenever it is dismissed.
 */
package com.tortafen.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;

public class MultiFunctionDialog {

    /**
     * Mute state shown by the mute icon; seeded from originalMuteSetting on every create and
     * flipped by clicks.
     */
    static boolean isMuted = false;

    /**
     * Views of the most recently created dialog; each create overwrites them.
     */
    private static LinearLayout zoomInLayout;
    private static ImageView zoomInIcon;
    private static LinearLayout zoomOutLayout;
    private static ImageView zoomOutIcon;
    private static ImageView muteIcon;
    private static LinearLayout closeLayout;
    private static ImageView closeIcon;
    
    private static LinearLayout viewMode3dDriverLayout;
    private static LinearLayout naviMode3dBirdLayout;
    private static LinearLayout carHeadupLayout;
    private static LinearLayout mapNorthLayout;
    
    public interface MultiFunctionListener {
        public void onZoomIn();

        public void onZoomOut();

        public void onNaviMode3dBird();

        public void onViewMode3dDriver();

        public void onCarHeadup();

        public void onMapNorth();
    }

    /**
     * viewMode picks which view-mode button starts highlighted, and isClassicStyle picks the
     * drawable set for non-premium highlights. The handler carries every timer the dialog posts.
     */
    public static Dialog create(final Context context, final Handler handler,
                                      int viewMode, boolean originalMuteSetting, boolean isClassicStyle, MultiFunctionListener listener) {
        isMuted = originalMuteSetting;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light);

        // Window setup comes before setContentView because requestWindowFeature must be called
        // before content is added.
        setupWindow(dialog, getDialogHeight(context));

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        
        // Non-premium users get a different layout; both are searched for the same view ids below.
        if (AppFeatures.PremiumCheck.isNotPremium(context)){
        	view = inflater.inflate(R.layout.map_group_multi_function_setting_meun_n5, null);
        }else{
        	view = inflater.inflate(R.layout.map_group_multi_function_setting_meun, null);
        }
        
        zoomInLayout = (LinearLayout) view.findViewById(R.id.layout_zoom_in);
        zoomInIcon = (ImageView) view.findViewById(R.id.zoom_in);
        zoomOutLayout = (LinearLayout) view.findViewById(R.id.layout_zoom_out);
        zoomOutIcon = (ImageView) view.findViewById(R.id.zoom_out);

        muteIcon = (ImageView) view.findViewById(R.id.icon_mute);
        closeLayout = (LinearLayout) view.findViewById(R.id.layout_close);
        closeIcon = (ImageView) view.findViewById(R.id.icon_close);
        
        
        viewMode3dDriverLayout = (LinearLayout) view.findViewById(R.id.layout_view_mode_3d_driver);
        naviMode3dBirdLayout = (LinearLayout) view.findViewById(R.id.layout_navi_mode_3d_bird);
        carHeadupLayout = (LinearLayout) view.findViewById(R.id.layout_navi_mode_car_headup);
        mapNorthLayout = (LinearLayout) view.findViewById(R.id.layout_navi_mode_map_north);

        // Binding reads the static fields just filled, so it must follow the findViewById calls.
        bindCloseButton(context, dialog, handler);
        bindMuteButton(context, dialog, handler);
        bindZoomButtons(context, dialog, handler, listener);
        bindViewModeButtons(context, dialog, handler, viewMode, isClassicStyle, listener);


        dialog.setContentView(view);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Starts the 5 s auto-dismiss timer and installs the dismiss listener that syncs data.
        scheduleAutoDismiss(context, dialog, handler);
        PopupTracker.track(dialog);

        return dialog;
    }

    /**
     * Restarts the auto-dismiss countdown. It first removes every pending callback and message on
     * the handler, including earlier countdowns and dismissDelayed posts. It then installs a
     * dismiss listener tied to the new runnable, replacing the previous listener. For example, a
     * zoom click at 3 s restarts the count, so the dialog closes at 8 s unless another zoom
     * follows.
     */
    static void scheduleAutoDismiss(final Context context,
                                    final Dialog dialog,
                                    final Handler handler) {

        DebugLog.logDebug("TAG", "reset count time");

        handler.removeCallbacksAndMessages(null);

        final Runnable dismissRunnable = new Runnable() {

            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        // Every dismissal, by timer, button, back key or touch outside, cancels the pending
        // countdown and syncs changed data.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(dismissRunnable);
                MemberHelper.syncChangedData(context);
            }
        });

        // Five seconds after the latest restart the dialog closes if it is still showing.
        handler.postDelayed(dismissRunnable, 5000);
    }

    /**
     * Gives the dialog no title bar and a transparent background, so only the layout's own
     * drawables show. The window is full width, has the given height and is anchored at the
     * bottom.
     */
    static void setupWindow(final Dialog dialog, int dialogHeight) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        // Copies the current attributes first so only width, height and gravity change.
        LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.copyFrom(dialog.getWindow().getAttributes());
        wlmp.width = LayoutParams.FILL_PARENT;
        wlmp.height = dialogHeight;
        wlmp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(wlmp);
    }

    /**
     * Dismisses after 50 ms if the dialog is still showing, so a dialog already closed is left
     * alone. A later scheduleAutoDismiss on the same handler removes this pending post.
     */
    static void dismissDelayed(final Dialog dialog, Handler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 50);
    }

    /**
     * Resets the close icon to its normal background before the delayed dismiss.
     */
    static void bindCloseButton(Context context, final Dialog dialog, final Handler handler) {
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeIcon.clearFocus();
                closeIcon.setBackgroundResource(R.drawable.btn_navsetting_close_normal);
                dismissDelayed(dialog, handler);
            }
        });
    }

    /**
     * Each click flips isMuted and saves navigation voice as enabled when not muted, so the saved
     * voice setting is the inverse of the mute flag. The icon is updated and the dialog closed at
     * once. The dismissDelayed that follows finds it closed and does nothing.
     */
    static void bindMuteButton(final Context context, final Dialog dialog, final Handler handler) {
        muteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isMuted = !isMuted;
                SettingEngine.NavigationVoice.saveNavigationVoice(context, !isMuted);
                if (isMuted) {
                    muteIcon.setBackgroundResource(R.drawable.selector_multi_function_mute_on);

                } else {
                    muteIcon.setBackgroundResource(R.drawable.selector_multi_function_mute_normal);
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                dismissDelayed(dialog, handler);
            }
        });

        // The initial icon matches the mute state passed to create.
        if (isMuted) {
            muteIcon.setBackgroundResource(R.drawable.selector_multi_function_mute_on);

        } else {
            muteIcon.setBackgroundResource(R.drawable.selector_multi_function_mute_normal);
        }

    }

    /**
     * Asks the engine whether another zoom step is possible in each direction and swaps each icon
     * for its disabled form at the limit. The buttons themselves stay clickable.
     */
    static void updateZoomIcons() {
        boolean canZoomIn = EngineApi.MV3D_IsCanZoomIn();
        if (!canZoomIn) {
            zoomInIcon.setImageResource(R.drawable.icon_navsetting_zoomin_disable);
        } else {
            zoomInIcon.setImageResource(R.drawable.icon_navsetting_zoomin);
        }

        boolean canZoomOut = EngineApi.MV3D_IsCanZoomOut();
        if (!canZoomOut) {
            zoomOutIcon.setImageResource(R.drawable.icon_navsetting_zoomout_disable);
        } else {
            zoomOutIcon.setImageResource(R.drawable.icon_navsetting_zoomout);
        }

    }

    static void bindZoomButtons(final Context context,
                                final Dialog dialog,
                                final Handler handler,
                                final MultiFunctionListener listener) {

        // Icons are set once at bind time so they match the engine's zoom before any click.
        updateZoomIcons();
        zoomInLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The zoom goes through the listener first, so the icons read the new zoom level.
                // The countdown then restarts, keeping the dialog open while the user keeps
                // zooming.
                listener.onZoomIn();
                updateZoomIcons();
                scheduleAutoDismiss(context, dialog, handler);
            }
        });

        zoomOutLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onZoomOut();
                updateZoomIcons();
                scheduleAutoDismiss(context, dialog, handler);
            }
        });
    }

    /**
     * Each click repaints the mode buttons so the chosen one is highlighted and the rest normal,
     * reports the choice to the listener and closes the dialog after 50 ms. On the non-premium
     * layout the 3D bird button takes the left-edge drawables, in the plain or n5 set according to
     * isClassicStyle. The premium branches put the 3D driver button at the left and always use the
     * plain set.
     */
    static void bindViewModeButtons(final Context context,
                                    final Dialog dialog,
                                    final Handler handler,
                                    final int viewMode,
                                    final boolean isClassicStyle,
                                    final MultiFunctionListener listener) {
    	
    	 viewMode3dDriverLayout.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
            	// On the non-premium layout only head-up and north are reset here; the driver and
            	// bird backgrounds are left as they are.
            	if(!AppFeatures.PremiumCheck.isNotPremium(context)){ 
                 viewMode3dDriverLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left_highlight);
                 naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid);
            	}
                carHeadupLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid);
                mapNorthLayout.setBackgroundResource(R.drawable.selector_multi_function_block_right);
                listener.onViewMode3dDriver();
                dismissDelayed(dialog, handler);
             }
         });
    	
    	 naviMode3dBirdLayout.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
                 // Premium: bird takes the selected middle background and driver returns to the
                 // plain left block.
                 if(AppFeatures.PremiumCheck.isNotPremium(context)){ 
                     if(isClassicStyle){
                         naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left_highlight);
                         carHeadupLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid);
                         mapNorthLayout.setBackgroundResource(R.drawable.selector_multi_function_block_right);
                     }else{
                         naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left_highlight_n5);
                         carHeadupLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid_n5);
                         mapNorthLayout.setBackgroundResource(R.drawable.selector_multi_function_block_right_n5);
                     }
            	}else{
                     viewMode3dDriverLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left);
                     naviMode3dBirdLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_middle);
                     carHeadupLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid);
                     mapNorthLayout.setBackgroundResource(R.drawable.selector_multi_function_block_right);
            	}
                 listener.onNaviMode3dBird();
                 dismissDelayed(dialog, handler);
                 
             }
         });
    	 
    	 carHeadupLayout.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
                 // darkSetting is true for non-premium users and selects the same branches as the
                 // other handlers.
                 boolean darkSetting = AppFeatures.PremiumCheck.isNotPremium(context);
                 if(darkSetting){
                     if(isClassicStyle){
                         naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left);
                         carHeadupLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_middle);
                         mapNorthLayout.setBackgroundResource(R.drawable.selector_multi_function_block_right);
                     }else{
                    	 naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left_n5);
                         carHeadupLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_middle_n5);
                    	 mapNorthLayout.setBackgroundResource(R.drawable.selector_multi_function_block_right_n5);
                     }
            	}else{
                     viewMode3dDriverLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left);
                     naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid);
                     carHeadupLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_middle);
                     mapNorthLayout.setBackgroundResource(R.drawable.selector_multi_function_block_right);
                 }
                 listener.onCarHeadup();
                 dismissDelayed(dialog, handler);
             }
         });
    	 
    	 mapNorthLayout.setOnClickListener(new OnClickListener() {

             @Override
             public void onClick(View v) {
                 // Map north highlights the right-edge block; the others revert to their normal
                 // left or middle backgrounds.
                 if(AppFeatures.PremiumCheck.isNotPremium(context)){
                     if(isClassicStyle){
                    	 naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left);
                         mapNorthLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_right);
                         carHeadupLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid);
                	}else{
                		naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left_n5);
                        carHeadupLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid_n5);
                        mapNorthLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_right_n5);
                	}
            	}else{
                     viewMode3dDriverLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left);
                     naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid);
                     carHeadupLayout.setBackgroundResource(R.drawable.selector_multi_function_block_mid);
                     mapNorthLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_right);
            	}
                 listener.onMapNorth();
                 dismissDelayed(dialog, handler);
             }
         });
    	 // highlight the button of the current view mode
    	 if(viewMode == 4 || viewMode == 1){
        	 viewMode3dDriverLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left_highlight);
    	 }else if(viewMode == 0){
    		  // The non-premium bird highlight follows isClassicStyle, as in the click handlers.
    		  if(AppFeatures.PremiumCheck.isNotPremium(context)){
    			  if(isClassicStyle){
                       naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left_highlight);
                  }else{
                	   naviMode3dBirdLayout.setBackgroundResource(R.drawable.selector_multi_function_block_left_highlight_n5);
                  }
    		   }else{
    			   naviMode3dBirdLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_middle);
    		   }
         }else if(viewMode == 2){
        	  if(AppFeatures.PremiumCheck.isNotPremium(context)){ 
        		  if(isClassicStyle){
        			  carHeadupLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_middle);
        		  }else{
        			  carHeadupLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_middle_n5);
        		  }
        	  }else{
        		  carHeadupLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_middle);
        	  }
         }else if(viewMode == 3){
        	  if(AppFeatures.PremiumCheck.isNotPremium(context)){
        		  if(isClassicStyle){
        			  mapNorthLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_right);
        		  }else{
        			  mapNorthLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_right_n5);
        		  }
        	  }else{
        		  mapNorthLayout.setBackgroundResource(R.drawable.bg_navsetting_selected_right);
        	  }
         }
    }

    /**
     * In portrait with a known screen height, the panel is 2.8 times the mute icon's intrinsic
     * height but at least a quarter of the screen. For example, a 100 px icon gives 280, raised to
     * 480 on a 1920 px screen, while a 200 px icon gives 560 and keeps it. Landscape, or a screen
     * height of zero or less, falls back to WRAP_CONTENT.
     */
    public static int getDialogHeight(Context context) {
        int dialogHeight;
        if (AppUtils.isPortrait(context)) {
            if (AppUtils.getScreenHeight(context) > 0) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.selector_multi_function_mute_on);
                dialogHeight = (int) (drawable.getIntrinsicHeight() * 2.8);
                if (dialogHeight <= (int) (AppUtils.getScreenHeight(context) * 0.25)) {
                    dialogHeight = (int) (AppUtils.getScreenHeight(context) * 0.25);
                }
            } else {
                dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

        } else {
            dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return dialogHeight;
    }

}
