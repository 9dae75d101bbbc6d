/*
 * Builds the app's alert dialogs from string resources and caller-supplied click listeners. Most
 * methods configure and return an AlertDialog.Builder (or a created AlertDialog) that the caller
 * must still show; the show-prefixed methods call show() themselves and return nothing, or the
 * Dialog in the case of showLayoutDialog. Many builders start from createResourceDialog or
 * createTitleMessageDialog, and several reuse createDismissListener for buttons that only close
 * the dialog. The class holds no state, so the static methods can be called in any order. Methods
 * that call show() or finish() need an Activity or another window-capable Context.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.auther.AuthPolicy;
import com.tortafen.utility.auther.LicenseChecker2;
import com.tortafen.utility.expansion.ExpansionFileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Factory methods for the app's dialogs.
 */
public class DialogUtils {

    /**
     * Builds a prompt with no title whose message is the given string. The leave button is always
     * added in the negative slot. The re-input button is added only when its listener is non-null,
     * so passing null yields a one-button dialog. The builder is returned unshown.
     */
    public static AlertDialog.Builder createRetryInputDialog(Context context, String message,
                                                             OnClickListener clickListenerForLeave,
                                                             OnClickListener clickListenerForInput){
		
		// A null title makes createTitleMessageDialog skip setTitle, so only the message text
		// appears.
		AlertDialog.Builder builder = createTitleMessageDialog(context, null, message);

		builder.setNegativeButton(R.string.leave, clickListenerForLeave);

		if (clickListenerForInput != null) {
			builder.setPositiveButton(R.string.reinput, clickListenerForInput);
		}
		
		return builder;
	}
    
    /**
	 * 建立按鍵強制續費 Dialog
	 * @param context
	 * @return
	 */
	public static AlertDialog.Builder createScratchCardRenewDialog(Context context, 
			OnClickListener buttonClickListener1, OnClickListener buttonClickListener2) {
		// The first listener is wired to the renew (positive) button and the second to close
		// (negative). The dialog stays cancelable, so pressing back closes it without calling
		// either listener.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.scratch_card_renew_hint_title));
		dialog.setMessage(context.getString(R.string.scratch_card_renew_hint_desc));
		dialog.setPositiveButton(context.getString(R.string.scratch_card_renew_hint_renew_button), buttonClickListener1);
		dialog.setNegativeButton(context.getString(R.string.close),buttonClickListener2);
		
		return dialog;
	}
	/**
	 * 展期確認
	 * @param context
	 * @param buttonClickListener1
	 * @return
	 */
	public static AlertDialog.Builder createScratchCardSuccessDialog(Context context, OnClickListener buttonClickListener1) {
		// A single confirm button runs the caller's listener, which decides what happens after the
		// renewal succeeds.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.scratch_card_succss_dialog_title));
		dialog.setMessage(context.getString(R.string.scratch_card_succss_dialog_descption));
		dialog.setPositiveButton(context.getString(R.string.confirm), buttonClickListener1);
		
		return dialog;
	}
	
	/**
	 * 建立前導頁載入 library 失敗警告框
	 * @param context
	 * @return
	 */
	public static AlertDialog.Builder createLoadSoErrorDialog(Context context, OnClickListener clickListener) {
		// Shown when a native library fails to load. The only button is confirm, and it runs the
		// caller's listener.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.dialog_title_load_so));
		dialog.setMessage(context.getString(R.string.dialog_body_load_so));
		dialog.setPositiveButton(context.getString(R.string.confirm), clickListener);
		
		return dialog;
	}
	
	/**
	 * 建立前導頁載入檢查地圖版本時版本錯誤警告框
	 * @param context
	 * @return
	 */
	public static AlertDialog.Builder createMapVersionErrorDialog(Context context, OnClickListener clickListener) {
		// Same single-button layout as the library-load error, but with the map-version error
		// title and message.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.dialog_title_error_map_version));
		dialog.setMessage(context.getString(R.string.dialog_body_error_map_version));
		dialog.setPositiveButton(context.getString(R.string.confirm), clickListener);
		
		return dialog;
	}
	
	/**
	 * 建立谷歌正式版格式檔到期 Dialog 
	 * @param context
	 * @return
	 */
	public static AlertDialog.Builder createGoogleQpExpiredDialog(Context context) {
		// The confirm button uses createDismissListener, so pressing it only closes the dialog.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.google_qp_expired_title));
		dialog.setMessage(context.getString(R.string.google_qp_expired));
		dialog.setPositiveButton(context.getString(R.string.confirm), DialogUtils.createDismissListener());
		
		return dialog;
	}
	
	
	/**
	 * Same content pattern as the expired dialog, but setCancelable(false) stops the back key and
	 * outside touches from closing it. Confirm is the only way out.
	 */
	public static AlertDialog.Builder createGoogleQpNotAvailableDialog(Context context) {
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.google_qp_not_avaliable_title));
		dialog.setMessage(context.getString(R.string.google_qp_not_avaliable));
		dialog.setPositiveButton(context.getString(R.string.confirm), DialogUtils.createDismissListener());
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	
	
	
	
	/**
	 * 建立谷歌正式版會員授權無效的 Dialog
	 * @param context
	 * @param clickListener
	 * @return
	 */
	public static AlertDialog.Builder createMemberLicenseNotAvailableDialog(
			final Context context, final OnClickListener clickListener) {
		// The message resource takes one format argument, the product name. It gets the pro N5
		// name when PremiumCheck.isNotPremium reports true, and the pro 3D name otherwise. The
		// dialog is non-cancelable, so the user leaves only through the caller's button listener.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.google_std_member_license_not_avaliable_title));
		dialog.setMessage(context.getString(
				R.string.google_std_member_license_not_avaliable_msg,
				NaviTypeHelper.PremiumCheck.isNotPremium(context) ? context.getResources().getString(R.string.app_name_for_google_std_n5_pro) 
                        : context.getResources().getString(R.string.app_name_for_google_std_3d_pro)));
		dialog.setPositiveButton(context.getString(R.string.google_std_member_license_not_avaliable_btn), clickListener);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
		
	/**
	 * 建立谷歌正式版本過度期版本 Dialog
	 * @param context
	 * @param clickListener
	 * @return
	 */
	public static AlertDialog.Builder createPassVersionDialog(final Context context, 
			final OnClickListener clickListener) {
		
		// Uses the same premium check as the license dialog but inserts the shorter app names:
		// app_name_n5 when not premium, app_name_3d otherwise. The dialog is non-cancelable, with
		// one confirm button.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.welcome));
		dialog.setMessage(context.getString(R.string.google_std_member_license_pass_version_title,
                (NaviTypeHelper.PremiumCheck.isNotPremium(context) ? context.getString(R.string.app_name_n5) : context.getString(R.string.app_name_3d))));
		dialog.setPositiveButton(context.getString(R.string.confirm), clickListener);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	/**
	 * 建立谷歌正式版格式檔版本 Dialog
	 * @param context
	 * @param clickListener
	 * @return
	 */
	public static AlertDialog.Builder createQpVersionDialog(final Context context, 
			final OnClickListener clickListener) {
		
		// Fixed welcome title and format-file version message. Because cancel is disabled, the
		// user leaves only through the confirm button and its listener.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.welcome));
		dialog.setMessage(context.getString(R.string.google_std_qp_version_title));
		dialog.setPositiveButton(context.getString(R.string.confirm), clickListener);
		dialog.setCancelable(false);
		
		return dialog;
	}

	
	
	/**
	 * 建立上架哈米過度期版本 Dialog
	 * @param context
	 * @param clickListener
	 * @return
	 */
	public static AlertDialog.Builder createHamiPassVersionDialog(final Context context, 
			final OnClickListener clickListener) {
		
		// Same welcome layout as createQpVersionDialog, with the Hami message; it is also
		// non-cancelable.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.welcome));
		dialog.setMessage(context.getString(R.string.google_std_hami_pass_version_title));
		dialog.setPositiveButton(context.getString(R.string.confirm), clickListener);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	
	
	/**
	 * 建立路線規劃失敗警告框
	 * @param context
	 * @return
	 */
	public static AlertDialog.Builder createRoutePlanFailDialog(Context context){
        // The close button only dismisses, and the dialog stays cancelable.
        AlertDialog.Builder dialog = new Builder(context);
        dialog.setTitle(context.getString(R.string.route_plan_fail));
        dialog.setMessage(context.getString(R.string.routing_fail_system_navigation_message));
        dialog.setPositiveButton(context.getString(R.string.close), createDismissListener());

        return dialog;
    }
	
	
	/**
	 * 建立網路不可連線警告框
	 * @param activity
	 * @return
	 */
	public static AlertDialog.Builder createNoNetworkDialog(final Activity activity) {
		
		// Takes an Activity rather than a Context because the confirm handler starts the system
		// Settings screen from it.
		AlertDialog.Builder dialog = new Builder(activity);
		dialog.setTitle(activity.getString(R.string.no_network_title));
		dialog.setMessage(activity.getString(R.string.no_network_content));
		dialog.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogForAccept, int which)
			{
				// ACTION_SETTINGS opens the top-level device settings page, where the user can
				// turn networking on.
				final Intent settingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS); 
				try{
					// NEW_TASK launches Settings in its own task. Anything thrown by setFlags is
					// only printed, and startActivity still runs afterwards.
					settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}catch(Exception e){
					e.printStackTrace();
				}
				activity.startActivity(settingIntent);
				// Uses cancel() rather than dismiss(), so a cancel listener the caller adds to the
				// returned builder also fires after Settings is opened.
				dialogForAccept.cancel();
			}
		});
		
		// The cancel choice sits in the neutral slot and only cancels the dialog, without opening
		// Settings.
		dialog.setNeutralButton(activity.getString(R.string.cancel), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialogForCancel, int id){
		    			dialogForCancel.cancel();
		        	}		    	
		    	}
				);
		return dialog;
	}
	

	/**
	 * 建立認證次數用盡警告框
	 * @param context
	 * @param clickListener
	 * @return
	 */
	public static AlertDialog.Builder createOutOfTryCountDialog(Context context, OnClickListener clickListener) {
		// The -1 title ID makes createResourceDialog skip the title, so only the out-of-tries
		// message shows. Its leave button runs the caller's listener. The dialog is
		// non-cancelable, so that button is the only exit.
		AlertDialog.Builder dialog = createResourceDialog(context, -1, R.string.dialog_register_out_of_try_count);
		dialog.setPositiveButton(R.string.leave, clickListener);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	
	public static AlertDialog.Builder createUnknownDeviceIdDialog(Context context, OnClickListener clickListener) {
		// Title, message and an acknowledge button all come from resources. With cancel disabled,
		// the caller's listener is the only way past this dialog.
		AlertDialog.Builder dialog = createResourceDialog(context, R.string.dialog_unkonw_device_id_title, R.string.dialog_unkonw_device_id_msg);
		dialog.setPositiveButton(R.string.dialog_unkonw_device_id_btn_i_knew, clickListener);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	/**
	 * DB下載完成詢問是否重新開啟
	 * @param context
	 * @param cancelClickListener
	 * @param okClickListener
	 * @return
	 */
	public static AlertDialog.Builder createDbDownloadFinishDialog(final Context context, 
			OnClickListener cancelClickListener, OnClickListener okClickListener) {
		// The title and message IDs passed to createResourceDialog are replaced by the setTitle
		// and setMessage calls below, because a builder keeps only the last value set. Only the
		// download-finished pair is displayed. Restart runs okClickListener and next-time runs
		// cancelClickListener.
		AlertDialog.Builder dialog = createResourceDialog(context, R.string.ui_db_cancel_download, R.string.ui_ask_for_remind_db_temp_file);
		dialog.setTitle(R.string.dialog_download_db_finish_title);
		dialog.setMessage(R.string.dialog_download_db_finish_msg);
		dialog.setPositiveButton(R.string.dialog_download_db_finish_btn_restart, okClickListener);
		dialog.setNegativeButton(R.string.dialog_download_db_finish_btn_next_time, cancelClickListener);
		dialog.setCancelable(false);
		
		return dialog;
	}

	
	/**
	 * 照航下載中想離開
	 * @param context
	 * @param cancelClickListener
	 * @param okClickListener
	 * @return
	 */
	public static AlertDialog.Builder createLeaveDownloadDialog(final Context context, 
			OnClickListener cancelClickListener, OnClickListener okClickListener) {
		// Uses the same override pattern as the finish dialog. The positive button (continue in
		// background) runs okClickListener, and the negative button (stop download) runs
		// cancelClickListener. The dialog is non-cancelable.
		AlertDialog.Builder dialog = createResourceDialog(context, R.string.ui_db_cancel_download, R.string.ui_ask_for_remind_db_temp_file);
		dialog.setTitle(R.string.dialog_leave_ui_download_title);
		dialog.setMessage(R.string.dialog_leave_ui_download_msg);
		dialog.setPositiveButton(R.string.dialog_leave_ui_download_btn_background_download, okClickListener);
		dialog.setNegativeButton(R.string.dialog_leave_ui_download_btn_stop_download, cancelClickListener);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	
	/**
	 * 按下取消即表示下載失敗, 故要使用者確認何動作
	 * @param context
	 * @param cancelClickListener
	 * @param okClickListener
	 * @return
	 */
	public static AlertDialog.Builder createCancelDownloadDialog(final Context context, 
			OnClickListener cancelClickListener, OnClickListener okClickListener) {
		// Here the title and message repeat the IDs already given to createResourceDialog. Keep
		// (positive) is wired to okClickListener and delete (negative) to cancelClickListener, so
		// the delete action belongs to the listener named for cancel.
		AlertDialog.Builder dialog = createResourceDialog(context, R.string.ui_db_cancel_download, R.string.ui_ask_for_remind_db_temp_file);
		dialog.setTitle(R.string.ui_db_cancel_download);
		dialog.setMessage(R.string.ui_ask_for_remind_db_temp_file);
		dialog.setPositiveButton(R.string.keep, okClickListener);
		dialog.setNegativeButton(R.string.delete, cancelClickListener);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	
	/**
	 * 使用者從來沒下載過資料庫檔案時通報他, 並且警告他
	 * 如果還不下載就會離開這個 APP
	 * @param activity
	 * @return
	 */
	public static AlertDialog.Builder createDbNotDownloadedDialog(final Activity activity, final OnClickListener clickListener) {

		// Non-cancelable, so the user must choose between downloading now, which runs the caller's
		// listener, and leaving, which finishes the passed Activity.
		AlertDialog.Builder dialog = createResourceDialog(activity, 
				R.string.ui_db_has_not_download, R.string.you_have_to_download_first); 
		dialog.setCancelable(false);
		dialog.setNegativeButton(R.string.leave_app, new OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// finish() closes only this Activity; other activities in the task are left as
				// they are.
				activity.finish();
			}
		});
		dialog.setPositiveButton(R.string.immedialy_download, clickListener);
		
		return dialog;
	}
	
	
	/**
	 * Same two-way layout as createDbNotDownloadedDialog, shown when required files are missing
	 * instead of never downloaded.
	 */
	public static AlertDialog.Builder createMissingFileDialog(final Activity activity, final OnClickListener clickListener){
		AlertDialog.Builder dialog = createResourceDialog(activity,
				R.string.dialog_check_missing_file_title, R.string.dialog_check_missing_file_content); 
		dialog.setCancelable(false);
		dialog.setNegativeButton(R.string.leave_app, new OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		dialog.setPositiveButton(R.string.immedialy_download, clickListener);
		
		return dialog;
	}
	
	/**
	 * 關底型訊息框, 可客製按下確認來做什麼事情
	 * @param activity
	 * @param title
	 * @param message
	 * @param clickListener
	 * @return
	 */
	public static AlertDialog.Builder createMessageDialog(final Activity activity, final String title, String message, OnClickListener clickListener) {
		// A null title or message is simply omitted by createTitleMessageDialog. The dialog is
		// made non-cancelable, so the close button is the only exit.
		AlertDialog.Builder dialog = createTitleMessageDialog(activity, title, message);
		dialog.setCancelable(false);
		
		// A null listener is replaced by one that dismisses, so the close button always has a
		// handler.
		if (clickListener == null) {
			clickListener = new OnClickListener(){
                public void onClick(DialogInterface dialog, int id){
        			dialog.dismiss();
            	}	
			};
		}
		
		// The single button goes in the negative slot, labelled close.
		dialog.setNegativeButton(R.string.close, clickListener);
		
		return dialog;
	}
	
	
	
	
	/**
	 * Base builder from resource IDs. A title ID of -1 means no title: createOutOfTryCountDialog
	 * passes -1 and gets a message-only dialog. The message ID has no such sentinel and is always
	 * set. Buttons and cancel behaviour are left to the caller.
	 */
	static AlertDialog.Builder createResourceDialog(Context context, int strId_forTitle, int strId_forMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (strId_forTitle != -1) {
			builder.setTitle(strId_forTitle);
		}
		
		builder.setMessage(strId_forMessage);
		
		return builder;
	}
	
	
	/**
	 * 建立一個只需要指定文字的 Dialog
	 * @param title 設定null 則不會顯示內容
	 * @param message 設定null 則不會顯示內容
	 * @return
	 */
	static AlertDialog.Builder createTitleMessageDialog(Context context, final String title, String message) {
		// A null title or message skips that setter, so createRetryInputDialog can pass a null
		// title and get a message-only dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title != null)
			builder.setTitle(title);
		if (message != null)
			builder.setMessage(message);
		
		return builder;
	}

	/**
	 * Uses the app name as the title. Close kills the current process through DeviceUtils rather
	 * than dismissing, and with cancel disabled this is the only way out of the dialog.
	 */
	public static AlertDialog.Builder createNoPermissionDialog(Context context) {
        
		AlertDialog.Builder builder = createResourceDialog(context, 
				R.string.app_name, R.string.dlg_msg_no_permission);
    
		builder.setCancelable(false);
        
		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeviceUtils.killCurrentProcess();
			}
		});
       
		return builder;
    }
	
	// 我的最愛超過上限
	public static AlertDialog.Builder createFavoriteLimitDialog(Context context,OnClickListener addListener){
		// Cancel only dismisses, while continue hands control to addListener so the caller can
		// still add the favorite past the limit.
		AlertDialog.Builder builder =createResourceDialog(context,R.string.dialog_favorite_over_limit_count_title, R.string.dialog_favorite_over_limit_count_desc);
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.contiue, addListener);
		
		return builder;
	}
    
	
    /**
     * Resolves both resource IDs to strings with getString and delegates to showConfirmDialog.
     */
    public static void showConfirmDialogRes(Context context, int titleResId, int messageResId, final Runnable okRunnable, final Runnable cancelRunnable) {
        String title = context.getString(titleResId);
        String message = context.getString(messageResId);
        showConfirmDialog(context, title, message, okRunnable, cancelRunnable);
    }
    
	/**
	 * Builds and shows the dialog at once and returns nothing, so the caller has no handle on it.
	 * Cancel is disabled, so the back key does not close it.
	 */
	public static void showConfirmDialog(Context context, String title, String message, final Runnable okRunnable, final Runnable cancelRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context); 
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.dlg_btn_confirm, new DialogInterface.OnClickListener() {         			
            @Override
            public void onClick(DialogInterface dialog, int which) { 
                // A null okRunnable is allowed; confirm then only closes the dialog.
                if(okRunnable!=null)
                {
                	okRunnable.run();
                }
            }	
    	});
        // onCancel fires when the dialog is cancelled, not when it is dismissed. Pressing confirm
        // dismisses it, so confirm never triggers cancelRunnable.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {            
            @Override
            public void onCancel(DialogInterface dialog) {                
                if (cancelRunnable!=null){
					cancelRunnable.run();                	
                }
            }
        });    	
        builder.show();
    	
    }
    

    /**
     * Shown immediately with one confirm button that cancels the dialog.
     */
    public static void showVersionNotSupportDialog (Activity activity) {  
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.dialog_title_version_not_support_localkingfun));
        builder.setMessage(activity.getResources().getString(R.string.dialog_message_version_not_support_localkingfun));
                   
        builder.setPositiveButton(activity.getResources().getString(R.string.confirm), 
                new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
            	dialog.cancel();
        	}		    	
    	});
         
        builder.show();    	    
    }
    
    
    /**
     * Download runs the caller's listener; the neutral cancel button only cancels. The dialog is
     * shown at once.
     */
    public static void showNotInstalledDialog (Activity activity, DialogInterface.OnClickListener onClickListener) {  
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.dialog_title_not_install_localkingfun));
        builder.setMessage(activity.getResources().getString(R.string.dialog_message_not_install_localkingfun));    
        builder.setPositiveButton(activity.getResources().getString(R.string.download), onClickListener);
        builder.setNeutralButton(activity.getResources().getString(R.string.cancel), 
                new DialogInterface.OnClickListener(){
						            public void onClick(DialogInterface dialog, int id){
						            	dialog.cancel();
							        }		    	
			    		}
        );         
        builder.show();    	    
    } 
    
    
    /**
     * Show sort dialog for results of search
     * */
    public static void showSortDialog(Activity activity, 
    		int indexUsed, 
    		OnClickListener onItemsClickListener, 
    		OnClickListener onOkListener, 
    		OnClickListener onCancelListener){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.dilog_srot_title));
        
        // The item order fixes the meaning of indexUsed and of the index passed to
        // onItemsClickListener: 0 is time, 1 is distance and 2 is frequency.
        String[] items = new String[] {
        		activity.getResources().getString(R.string.dilog_sort_item_time),  //time
        		activity.getResources().getString(R.string.dilog_sort_item_dist),  //dist
        		activity.getResources().getString(R.string.dilog_sort_item_frequency) //frequent
        	};
        
        // indexUsed is the pre-checked row; AlertDialog treats -1 as no row checked.
        builder.setSingleChoiceItems(
        		items, 
        		indexUsed, 
        		onItemsClickListener);
        
        // Both button handlers come from the caller, and the dialog is shown before the method
        // returns.
        builder.setPositiveButton(activity.getResources().getString(R.string.dilog_btn_confirm), onOkListener);
        builder.setNegativeButton(activity.getResources().getString(R.string.dilog_btn_cancel), onCancelListener);
        builder.show();
        
    }
    
    /**
     * Returns a new listener on each call that dismisses whichever dialog it is attached to. Many
     * dismiss-only buttons above use it.
     */
    public static OnClickListener createDismissListener() {
    	return new OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
    }
    
    /**
	 * 偵錯模式, 印出正確的資料庫存放路徑
	 * 
	 * @param activity
	 * @param onClickListener1
	 * @param onClickListener2
	 * @param onClickListener3
	 */
	public static void showDebugMapInfoDialog(Activity activity, 
			OnClickListener onClickListener1,
			OnClickListener onClickListener2, 
			OnClickListener onClickListener3) {

		// Free sizes in bytes are read first, so they can be printed next to the SD-card paths
		// below.
		long internalSize = DataDirectoryHelper.getInternalSdSize(activity);
		long externalSize = DataDirectoryHelper.getExternalSdSize(activity);
		
		// The message is built by appending labelled lines, each ending in a newline. In order
		// they are: map engine path, user data folder, internal SD path with size, external SD
		// path with size, download SD type and destination map folder.
		String debugMsg = "";
		
		String naviEngine = DataDirectoryHelper.getNaviEnginePath(activity);
		debugMsg += activity.getString(R.string.debug_map_info_current_map_path)
				+ naviEngine + "\n";

		String userDataPath = DataDirectoryHelper.getUserDataFolderPath(activity);
		debugMsg += activity.getString(R.string.debug_map_info_user_data_path)
				+ userDataPath + "\n";

		String internalPath = DataDirectoryHelper.getInternalSdCardPath(activity);
		debugMsg += activity
				.getString(R.string.debug_map_info_internal_sd_path)
				+ internalPath + ", size: " + internalSize + "\n";

		String externalPath = DataDirectoryHelper.getExternalSdCardPath(activity);
		debugMsg += activity
				.getString(R.string.debug_map_info_external_sd_path)
				+ externalPath + ", size: " + externalSize + "\n";
		
		
		// The selected download SD type is printed as its raw integer setting.
		int downloadSdcard = NaviSettings.DownloadType.getSelectedDownloadSdcard(activity);
		String downloadPath = DataDirectoryHelper.TempPaths.getDestMapFolderPath(activity);

		debugMsg += activity
				.getString(R.string.debug_map_info_download_path_type)
				+ downloadSdcard + "\n";
		debugMsg += activity.getString(R.string.debug_map_info_download_path)
				+ downloadPath + "\n";
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(activity.getString(R.string.debug_map_info_title));

		builder.setMessage(debugMsg);

		// Only onClickListener2 is attached, to the single confirm button.
		builder.setPositiveButton(activity.getString(R.string.dilog_btn_confirm),
				onClickListener2);
		
		builder.show();
	}
    
	/**
	 * 出現高速圖資下載 Dialog
	 * 
	 * @param context
	 * @param onClickListener
	 */
	/** Confirms a switch of the map update mode; the listener runs on confirm. */
	public static void showSwitchDownloadModeDialog(Context context, OnClickListener confirmListener) {
		// Chained builder shown immediately. Confirm runs confirmListener; cancel only dismisses.
		new AlertDialog.Builder(context)
				.setMessage(R.string.dialog_switch_download_mode_msg)
				.setPositiveButton(R.string.confirm, confirmListener)
				.setNegativeButton(R.string.cancel, createDismissListener())
				.show();
	}

	/** The licence check passed. */
	public static AlertDialog createAuthValidDialog(Context context) {
		// create() returns the AlertDialog unshown, so the caller must call show(). Confirm only
		// dismisses.
		return new AlertDialog.Builder(context)
				.setMessage(R.string.dialog_auth_valid_msg)
				.setPositiveButton(R.string.confirm, createDismissListener())
				.create();
	}

	/** The licence check failed. */
	public static AlertDialog createAuthInvalidDialog(Context context) {
		// Same as createAuthValidDialog but with the invalid-licence message.
		return new AlertDialog.Builder(context)
				.setMessage(R.string.dialog_auth_invalid_msg)
				.setPositiveButton(R.string.confirm, createDismissListener())
				.create();
	}

	/** Offers the ad theme: try it (first listener) or ignore it (second). */
	public static AlertDialog createAdThemeDialog(Context context, OnClickListener useListener, OnClickListener ignoreListener) {
		// Reuses the airwaves theme title and description. Confirm runs useListener and cancel
		// runs ignoreListener, and the dialog is returned unshown.
		return new AlertDialog.Builder(context)
				.setTitle(R.string.home_airwaves_theme_title)
				.setMessage(R.string.home_airwaves_theme_desc)
				.setPositiveButton(R.string.confirm, useListener)
				.setNegativeButton(R.string.cancel, ignoreListener)
				.create();
	}

	public static void showHighSpeedMapDialog(final Context context, final OnClickListener onClickListener) {

		// Shown at once with no title. The high-speed button runs the caller's listener and cancel
		// only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.dialog_use_high_speed_map_msg);
		
		builder.setPositiveButton(context.getResources().getString(R.string.btn_select_high_speed_download), 
				onClickListener);
				
		builder.setNegativeButton(context.getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}
		);
		
		builder.show();
	}
	
	
	/**
	 * 選擇下載資料庫的位置
	 * 
	 * @param activity
	 * @param onItemsClickListener
	 * @param onOkListener
	 * @param onCancelListener
	 */
	public static void showInternalExternalDbChooser(Activity activity,
			OnClickListener onItemsClickListener, OnClickListener onOkListener,
			OnClickListener onCancelListener) {

		// Free space of each storage in bytes; these choose the default when the saved type is
		// AUTO.
		long internalSize = DataDirectoryHelper.getInternalSdSize(activity);
		long externalSize = DataDirectoryHelper.getExternalSdSize(activity);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Converts bytes to GiB by dividing by 1024 three times in float. For example, 32212254720
		// bytes gives 30.0, which fills the format argument of the item text.
		float internalGb = (float) internalSize / 1024 / 1024 / 1024;
		String internal = activity.getResources().getString(
				R.string.selecte_internal_db, internalGb);
		
		float externalGb = (float) externalSize / 1024 / 1024 / 1024;
		String external = activity.getResources().getString(
				R.string.selecte_external_db, externalGb);

		builder.setTitle(activity.getResources().getString(R.string.selecte_db_download_path));

		// Internal is placed at index 0 and external at index 1.
		String[] items = new String[] { internal, external };

		// The stored type is passed straight as the checked index, so the code relies on INTERNAL
		// and EXTERNAL matching positions 0 and 1.
		int savedDlType = NaviSettings.DownloadType.getSelectedDownloadSdcard(activity);
		// AUTO is resolved to the storage with more free bytes. The comparison is strict, so equal
		// sizes pick EXTERNAL.
		if (savedDlType == NaviSettings.DownloadType.AUTO) {
			savedDlType = internalSize > externalSize ? NaviSettings.DownloadType.INTERNAL
					: NaviSettings.DownloadType.EXTERNAL;
		}
		
		builder.setSingleChoiceItems(items, savedDlType, onItemsClickListener);

		builder.setPositiveButton(activity.getString(R.string.dilog_btn_confirm),
				onOkListener);
		builder.setNegativeButton(activity.getString(R.string.dilog_btn_cancel),
				onCancelListener);
		builder.show();
	}
    
	
	/**
	 * 選擇要使用高速或一般版來做下載
	 * 
	 * @param activity
	 * @param onItemsClickListener
	 * @param onOkListener
	 * @param onCancelListener
	 */
	public static void showDownloadModeChooser(Activity activity, 
			String additionalVersion, 
			OnClickListener onItemsClickListener, 
			OnClickListener onOkListener,
			OnClickListener onCancelListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.selecte_db_res_download_title));
		
		// The normal item embeds the expansion file version, and the high-speed item embeds the
		// additionalVersion passed in.
		String itemNormal = activity.getResources().getString(R.string.selecte_normal_downlad_with_version, 
				ExpansionFileHelper.getExpansionVersion(activity));
		String itemHighSpeed = activity.getResources().getString(R.string.selecte_high_speed_downlad_with_version, 
				additionalVersion);

		String[] items = new String[] { itemNormal, itemHighSpeed };

		// Pairs each title with its version under the keys TITLE and SUBTITLE. The dialog rows
		// below are built from the items array.
		List<Map<String,String>> listItems = new ArrayList<Map<String,String>>();
		String[] keyTitle = new String[] { itemNormal, itemHighSpeed };
		String[] keyVersion = new String[] { 
				ExpansionFileHelper.getExpansionVersion(activity), 
				additionalVersion
		};

		// title / subtitle rows for each download mode
		for (int i = 0; i < keyTitle.length; i++) {
			Map<String,String> items_map = new HashMap<String,String>();
			items_map.put("TITLE", keyTitle[i]);
			items_map.put("SUBTITLE", keyVersion[i]);
			listItems.add(items_map);
		}

		// A saved value of -1 (no choice stored) defaults to 1, the high-speed row; 0 is the
		// normal row.
		int downloadLevel = NaviSettings.DownloadType.getSelectedDownloadType(activity);
		if (downloadLevel == -1) {
			downloadLevel = 1;
		}

		builder.setSingleChoiceItems(items, downloadLevel, onItemsClickListener);
		
		builder.setPositiveButton(activity.getString(R.string.dilog_btn_confirm),
				onOkListener);
		
		builder.setNegativeButton(activity.getString(R.string.dilog_btn_cancel),
				onCancelListener);
		
		builder.show();
	}
	
	
	public static void showDownloadModeChooserSimple(Activity activity, 
			OnClickListener onItemsClickListener, 
			OnClickListener onOkListener, 
			OnClickListener onCancelListener) {

		// Variant of showDownloadModeChooser without version text. It uses the same row order and
		// the same -1 to 1 default.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getResources().getString(R.string.selecte_db_res_download_title));
    		
        String[] items = new String[] {
				activity.getResources().getString(R.string.selecte_normal_downlad),
				activity.getResources().getString(R.string.selecte_high_speed_downlad)
			};
		
        int downloadLevel = NaviSettings.DownloadType.getSelectedDownloadType(activity);
		if(downloadLevel == -1)
			downloadLevel = 1;
		
		builder.setSingleChoiceItems(items, downloadLevel, onItemsClickListener);
		
		builder.setPositiveButton(activity.getString(R.string.dilog_btn_confirm), 
				onOkListener); 
		
		builder.setNegativeButton(activity.getString(R.string.dilog_btn_cancel), 
				onCancelListener); 
		
        builder.show();    	    
    }
	

    /**
	 * 顯示出使用者檔案與下載檔案有衝突, 然後問使用者是否要先刪除
	 * 
	 * @param activity
	 * @param offItemClickListener
	 */
	public static void showDbConflictDialog(final Context activity, final OnClickListener offItemClickListener){
		// Shown at once. Cancel only dismisses and continue runs the caller's listener. Only a
		// Context is needed, despite the parameter name.
		AlertDialog.Builder builder = createResourceDialog(activity,
				R.string.selecte_downlad_db_conflict_title, R.string.selecte_downlad_db_conflict_msg);
		
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton(R.string.contiue, offItemClickListener);
		
		builder.show();
	}

    /**
     * NKC 使用新手教學說明Dialog
     * @param context
     * @return
     */
    public static AlertDialog.Builder createNkCouponTutorialDialog(Context context){
        // Tutorial text with a confirm button that only dismisses.
        AlertDialog.Builder dialog = new Builder(context);
        dialog.setTitle(context.getString(R.string.nkcoupon_tutorial_title));
        dialog.setMessage(context.getString(R.string.nkcoupon_tutorial_content));
        dialog.setPositiveButton(context.getString(R.string.confirm), createDismissListener());

        return dialog;
    }
	

	
	public static AlertDialog.Builder createGetPermissionDialog(Context context, OnClickListener listener) {
		// Non-cancelable with a single continue button, so the caller's listener is the only way
		// forward.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.dialog_message_get_permission));
		builder.setPositiveButton(context.getString(R.string.contiue), listener);
		builder.setCancelable(false);
		return builder;
	}
	
	
	public static AlertDialog.Builder createContactPermissionDialog(Context context, int resId, OnClickListener positiveListener, OnClickListener negativeListener) {
		// The message comes from the caller's resource ID. Open-settings is positive and cancel is
		// negative, and the dialog is non-cancelable.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(resId);
		builder.setPositiveButton(context.getString(R.string.dialog_btn_contact_permission_open_setting), positiveListener);
		builder.setNegativeButton(context.getString(R.string.dialog_btn_contact_permission_cancel), negativeListener);
		builder.setCancelable(false);
		return builder;
	}

	
	/**
	 * Another soloution solution
	 * 
	 * @param context
	 * @param resId
	 * @param positiveListener
	 * @param negativeListener
	 * @return
	 */
	public static AlertDialog.Builder createContactPermissionDialogAlt(Context context, int resId, 
			OnClickListener positiveListener, OnClickListener negativeListener) {
		// Configured the same way as createContactPermissionDialog: caller's message ID,
		// open-settings and cancel buttons, non-cancelable.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(resId);
		builder.setPositiveButton(context.getString(R.string.dialog_btn_contact_permission_open_setting), positiveListener);
		builder.setNegativeButton(context.getString(R.string.dialog_btn_contact_permission_cancel), negativeListener);
		builder.setCancelable(false);
		
		return builder;
	}
	
	
	public static AlertDialog.Builder createPointPermissionDialog(Context context, OnClickListener listener) {
		// Unlike createGetPermissionDialog, this one stays cancelable, so back can close it
		// without running the listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.dialog_message_get_point_permission));
		builder.setPositiveButton(context.getString(R.string.contiue), listener);
		
		return builder;
	}
	

	/**
	 * 建立谷歌一般版會員授權到期的 Dialog
	 */
	public static AlertDialog.Builder createMemberLicenseExpiredDialog(
			Context context, 
			OnClickListener dismissListener, 
			OnClickListener openSettingListener) {
		
		// The message takes LicenseChecker2.getValidUseDays as its format argument. Pass
		// (negative) runs dismissListener and open-setting (positive) runs openSettingListener.
		// The dialog is non-cancelable.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.google_std_dialg_title_member_license_expierd));
		dialog.setMessage(context.getString(
				R.string.google_std_dialg_msg_member_license_expierd, 
				LicenseChecker2.getValidUseDays(context)));
		dialog.setNegativeButton(context.getString(R.string.google_std_dialg_btn_pass), dismissListener);
		dialog.setPositiveButton(context.getString(R.string.google_std_dialg_btn_open_setting), openSettingListener);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	
	
	public static AlertDialog.Builder createMemberLicenseLessThan7DaysDialog(Context context, 
			OnClickListener dismissListener, 
			OnClickListener openSettingListener) {
		
		// Same buttons as the expired dialog, but the message has no format argument and the
		// dialog stays cancelable.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(
				R.string.google_std_dialg_title_member_license_less_than_7_day));
		dialog.setMessage(context.getString(
				R.string.google_std_dialg_mgs_member_license_less_than_7_day));
		dialog.setNegativeButton(
				context.getString(R.string.google_std_dialg_btn_pass), dismissListener);
		dialog.setPositiveButton(
				context.getString(R.string.google_std_dialg_btn_open_setting), openSettingListener);
		
		return dialog;
	}
	
	
	
	public static AlertDialog.Builder createAirwavesThemeDialog(Context context, 
			OnClickListener dismissListener, 
			OnClickListener openSettingListener) {
		
		// The single positive button reuses the acknowledge label from the unknown-device-ID
		// dialog and runs dismissListener.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(R.string.home_airwaves_theme_title);
		dialog.setMessage(context.getString(R.string.home_airwaves_theme_desc));
		dialog.setPositiveButton(context.getString(
				R.string.dialog_unkonw_device_id_btn_i_knew), dismissListener);

		return dialog;
	}
	
	
	public static AlertDialog.Builder createAutoLogoutDialog(Context context, OnClickListener listener){
		// One acknowledge button runs the caller's listener; the dialog stays cancelable.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(R.string.autologout_dialog_title);
		dialog.setMessage(context.getString(R.string.autologout_dialog_msg));
		dialog.setPositiveButton(context.getString(R.string.autologout_dialog_btn_known), listener);
		
		return dialog;
	}
	

	public static AlertDialog.Builder createDownloadIoErrorDialog(Context context) {
		// A null listener leaves the confirm button closing the dialog with no callback, since
		// AlertDialog dismisses after any button click.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.dialog_download_io_exception_title));
		builder.setMessage(context.getString(R.string.dialog_download_io_exception_msg));
		builder.setPositiveButton(context.getString(R.string.confirm), null);
		
		return builder;
	}
	
	
	
	public static AlertDialog.Builder createOfficialTransferPlanDialog(Context context, OnClickListener clickListener) {
		// Later only dismisses, while the more-info button runs clickListener.
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.dialog_official_user_transfer_plan_title));
		String memberId = MemberHelper.getMemberKey(context);
		dialog.setMessage(context.getString(R.string.dialog_official_user_transfer_plan_msg));
		dialog.setNegativeButton(context.getString(R.string.dialog_official_user_transfer_plan_btn_later), DialogUtils.createDismissListener());
		dialog.setPositiveButton(context.getString(R.string.dialog_official_user_transfer_plan_btn_more), clickListener);
		
		return dialog;
	}
	
	
	public static AlertDialog.Builder createOfficialTransferConfirmDialog(Context context, OnClickListener clickListener) {
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.dialog_official_user_transfer_confirm_title));
		// The member key read from MemberHelper fills the confirm message's format argument, so
		// the user sees which account is being transferred.
		String currentMemberID = MemberHelper.getMemberKey(context);
		dialog.setMessage(context.getString(
				R.string.dialog_official_user_transfer_confirm_msg, currentMemberID));
		dialog.setNegativeButton(context.getString(R.string.dialog_official_user_transfer_confirm_btn_cancel), DialogUtils.createDismissListener());
		dialog.setPositiveButton(context.getString(R.string.dialog_official_user_transfer_confirm_btn_ok), clickListener);
		
		return dialog;
	}
	
	
	
	public static AlertDialog.Builder createOfficialTransferSuccessDialog(Context context, OnClickListener clickListener) {
		AlertDialog.Builder dialog = new Builder(context);
		dialog.setTitle(context.getString(R.string.dialog_official_user_transfer_success_title));
		// AuthPolicy.isEnabled selects the 3D version label; otherwise the N5 label is inserted.
		dialog.setMessage(context.getString(
				R.string.dialog_official_user_transfer_success_msg, 
				AuthPolicy.isEnabled() ? 
						context.getString(R.string.current_version_3d) : context.getString(R.string.current_version_n5)));
		dialog.setNegativeButton(context.getString(R.string.dialog_official_user_transfer_success_btn_close), createDismissListener());
		dialog.setPositiveButton(context.getString(R.string.dialog_official_user_transfer_success_btn_open), clickListener);

		return dialog;
	}
	
	
	public static void showSingleChoiceDialog (Context context, int sel, String[] items, 
			OnClickListener onItemsClickListener) {
		// No title. sel is the pre-checked row, and the close button only dismisses. The dialog is
		// shown at once.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setSingleChoiceItems(items, sel, onItemsClickListener);
		
		builder.setNegativeButton(context.getResources().getString(R.string.close), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}
		);
		
		builder.show();
	}
	
	public static void showStartUseTagDialog (Context context, int sel, String[] items, 
			OnClickListener onItemsClickListener) {
		// Shows a title, a message and two buttons. onItemsClickListener is attached to the
		// add-new-tag positive button, and cancel only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(R.string.dialog_start_use_tag_title);
		builder.setMessage(R.string.dialog_start_use_tag_msg);
		builder.setPositiveButton(
				context.getResources().getString(R.string.btn_add_new_fav_tag), 
				onItemsClickListener);
		
		builder.setNegativeButton(context.getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}
		);
		
		builder.show();
	}
	
	/**
     * Create custom dialog layout, e.g. use EditText or ListView
     * */
    public static Dialog showLayoutDialog (final Context context, int contentId) {
        
    	// A plain Dialog using the full-window Theme_Light, for caller layouts such as EditText or
    	// ListView content.
    	Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
    	
		// The no-title feature must be requested before setContentView; Android throws if a window
		// feature is requested after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(contentId);
		
		// ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
		// visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		// Shown before being returned. The caller gets the live Dialog to find views in or to
		// dismiss.
		dialog.show();
		
    	return dialog;
    }

	/**
	 * Notice shown once on the home screen while the map data is in its release window.
	 */
	public static AlertDialog createNoticeDialog(Context context, OnClickListener clickListener) {
		// Resource-based title and message with a confirm button running the caller's listener. It
		// is created but not shown.
		return createResourceDialog(context, R.string.dialog_title_map_release_notice, R.string.dialog_msg_map_release_notice)
				.setPositiveButton(R.string.confirm, clickListener).create();
	}
}
