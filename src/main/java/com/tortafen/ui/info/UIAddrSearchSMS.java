/*
 * Shows a screen that offers to send an SMS address query for a road name that the database result
 * screen could not find, then switches to a "sent" panel. onEnter pulls the road name from the
 * UIAddrDBResult controller and re-applies the current panel. setActiveGroupId swaps between the
 * info panel (Send and Cancel visible) and the sent panel (Close visible). The hardware Back and
 * centre keys are routed to whichever of those buttons is currently shown and enabled, so key and
 * touch handling share one code path.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;

public class UIAddrSearchSMS extends UIControl {
  private CompositeButton btnHome;
  private CompositeButton btnClose;
  private CompositeButton btnCancel;
  private CompositeButton btnSend;

  /**
   * -1 means no panel chosen yet; setActiveGroupId matches no case for it, so the layout's own
   * visibility stays until a real id is set.
   */
  private int activeGroupId = -1;
  private ViewGroup mvgSearchSmsInfo;
  private ViewGroup mvgSearchSmsSent;
  /**
   * Filled in each onEnter, so Send always queries the name from the most recent database lookup.
   */
  private String mQueryAddress;

  @Override
  protected void init() {
    btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
    btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
    btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
    btnSend = (CompositeButton) view.findViewById(R.id.btn_send);
    mvgSearchSmsInfo = (ViewGroup) view.findViewById(R.id.vg_addr_search_sms_info);
    mvgSearchSmsSent = (ViewGroup) view.findViewById(R.id.vg_addr_sms_search_sent);

    btnHome.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        SceneManager.setUIView(R.layout.home);
      }
    });

    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Where Close goes depends on the result screen's active user: value 1 returns to address
        // choice, any other value hands off to the contact list's unknown-POI view.
        UIAddrDBResult mCtrlDBResult = (UIAddrDBResult)SceneManager.getController(R.layout.info_addr_db_result);
        if (mCtrlDBResult.getActiveUser() == 1)
          SceneManager.setUIView(R.layout.info_addr_choose_address);
        else {
          UIContactList mCtrlContactList = (UIContactList)SceneManager.getController(R.layout.info_contact_list);
          mCtrlContactList.showAddrUnknownPOIInfo();
        }
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        int preveLayout = R.layout.info_addr_db_result;
        UIControl  ctrl = SceneManager.getController(preveLayout);
        // The result screen's previous id is read before switching and written back afterwards, so
        // that value is kept rather than whatever the switch may leave.
        int prevID = ctrl.getPrevious();
        SceneManager.setUIView(preveLayout);
        ctrl.setPrevious(prevID);		
      }		
    });

    btnSend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Context ctx = activity.getApplicationContext();
        boolean isSimReady = SMSSender.isSimReady(ctx);
        boolean isCHTUser = SMSSender.isCHTUser(ctx);

        // Sending needs both checks to pass; on failure a dialog explains why, preferring the
        // missing-SIM message when both fail.
        if (isSimReady && isCHTUser) {
          SMSSender smsSender = new SMSSender(ctx);
          smsSender.sendSmsQueryAddress(mQueryAddress);
          // Only a send attempt moves to the sent panel; the dialog path leaves the info panel
          // showing.
          setActiveGroupId(R.id.vg_addr_sms_search_sent);
        } else {
          UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
          dialog.setMessageTitle(ctx.getString(R.string.info_addr_sms_query_address));
          dialog.setMessageBody((!isSimReady) ?
            ctx.getString(R.string.getlocation_sms_lostsim) : ctx.getString(R.string.sms_not_cht_user),
            Gravity.CENTER_VERTICAL);
          dialog.show();
        }
      }
    });
  }

  public void setActiveGroupId(int viewGroupId) {
    activeGroupId = viewGroupId;

    // Ids other than the two panel ids change only the stored field, not any visibility.
    switch (activeGroupId) {
      case R.id.vg_addr_search_sms_info:
        mvgSearchSmsInfo.setVisibility(View.VISIBLE);
        mvgSearchSmsSent.setVisibility(View.INVISIBLE);

        btnSend.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.INVISIBLE);
        break;
      case R.id.vg_addr_sms_search_sent:
        mvgSearchSmsInfo.setVisibility(View.INVISIBLE);
        mvgSearchSmsSent.setVisibility(View.VISIBLE);

        btnSend.setVisibility(View.INVISIBLE);
        btnCancel.setVisibility(View.INVISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        break;
      }
	}

  @Override
  protected void loadSubViews() {}

  @Override
  protected void onEnter() {
    super.onEnter();

    UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);

    mQueryAddress = mCtrlDBResult.getNotFoundRoadName();
    TextView tvAddrInfo = (TextView) view.findViewById(R.id.label_addr_sms_search_info);
    // Shows the queried address wrapped in double quotes after a fixed prefix.
    tvAddrInfo.setText("查詢"+"\""+ mQueryAddress + "\"");

    // Re-applies the stored panel, so after a send, re-entering still shows the sent panel.
    setActiveGroupId(activeGroupId);
  }

  @Override
  protected void onExit() {
    super.onExit();
  }

  @Override
  protected void unloadSubViews() {}

  @Override
  public boolean onKeyPressed(int keyCode, KeyEvent event) {
    // Back and centre are reported as consumed even when no button fires, so they never reach the
    // base class.
    boolean result = true;
    Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Close wins over Cancel; with the two panels, only one of them is visible at a time.
        if (btnClose.isShown() && !btnClose.isDisabled()) {
          View.OnClickListener ClickListener = btnClose.getOnClickListener();
          if (ClickListener != null) 
            ClickListener.onClick(btnClose);
          }
        else if (btnCancel.isShown() && !btnCancel.isDisabled()) {
          View.OnClickListener ClickListener = btnCancel.getOnClickListener();
          if (ClickListener != null)
            ClickListener.onClick(btnCancel);
          }
        break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
        // The centre key acts as Send only while the info panel is showing.
        if (btnSend.isShown() && !btnSend.isDisabled()) {
          View.OnClickListener ClickListener = btnSend.getOnClickListener();
          if (ClickListener != null) 
            ClickListener.onClick(btnSend);
          }
        break;
      default:
        result = super.onKeyPressed(keyCode, event);
        break;
    }
    return result;
  }
}
