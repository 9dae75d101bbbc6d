/*
 * Shows a paged feature screen whose button claims a promotion for a logged-in member. bindViews
 * looks up the page flow, indicator radio group, action button and close icon. onCreate adds one
 * radio button per IndicatorItems entry and links the flow to the group and button, and
 * setupViewFlow runs again on each configuration change. Tapping the button sends non-members, or
 * members without an id, to login; otherwise FetchPromoTask fetches the promotion in the
 * background when the network is up and shows a dialog whose confirm opens the offer in UIBrowser
 * and closes this screen.
 */
package com.tortafen.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import api.WebApi

import com.tortafen.model.PromoResult
import com.tortafen.naviking.std.R
import com.tortafen.ui.login.UILoginMain
import com.tortafen.ui.info.UIBrowser

import com.tortafen.utility.AnalyticsHelper
import com.tortafen.utility.AppUtils
import com.tortafen.utility.MemberHelper

class UITmFeatureActivity : BaseActivity() {

    /**
     * These lateinit views are assigned only in bindViews; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewFlow: ViewFlow
    private lateinit var mRadioGroupIndic: RadioGroup
    private lateinit var mButton: Button
    private lateinit var close: ImageView

    private fun addIndicatorButtons() {

        // With zero or one item the group is hidden, but the loop below still adds a button for a
        // single item to the hidden group.
        if (IndicatorItems.getItems(this).size <= 1) {
            mRadioGroupIndic.visibility = View.GONE
        }

        val inflater = layoutInflater

        // One radio button per item, inflated without a parent and padded by 20 pixels on every
        // side; three items give the group three buttons.
        for (i in IndicatorItems.getItems(this).indices) {
            val button =
                inflater.inflate(R.layout.inflate_radio_button, null) as RadioButton
            button.setPadding(20, 20, 20, 20)
            mRadioGroupIndic.addView(button)
        }
    }

    private fun startPromoTask() {
        // Each call creates a new task, since an AsyncTask instance can execute only once; the
        // empty string argument is not read by doInBackground.
        val task =
            FetchPromoTask()
        task.execute("")
    }

    private fun openLoginActivity() {
        val intent =
            UILoginMain.createLoginIntent(this, 10)
        // CLEAR_TOP brings an already running login activity in this task to the front and clears
        // the activities above it, instead of stacking another copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    private fun setupViewFlow() {
        // The listener gets start index 0 and the item count, matching the number of radio buttons
        // added by addIndicatorButtons.
        mViewFlow.setOnViewSwitchListener(
            IndicatorPageListener(this, mRadioGroupIndic),
            0,
            IndicatorItems.getItems(this).size
        )

        mViewFlow.setRadioButton(mRadioGroupIndic)
        mViewFlow.setBottom(mButton)
    }

    override fun setupClickListeners() {

        close.setOnClickListener { view: View ->
            onCloseClicked(
                this,
                view
            )
        }

        mButton.setOnClickListener { view: View ->

            onPromoClicked(
                this,
                view
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the flow wiring is redone here; the radio buttons are not added a second time.
        this.setupViewFlow()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tm_feature
    }

    override fun bindViews() {
        mViewFlow = findViewById(R.id.viewflow)
        mRadioGroupIndic = findViewById(R.id.radiogroupindic)
        mButton = findViewById(R.id.mbutton)
        close = findViewById(R.id.dismiss)
    }

    override fun onSetupContent(savedInstanceState: Bundle?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BaseActivity.applyTheme(this)

        addIndicatorButtons()
        setupViewFlow()
    }

    inner class FetchPromoTask : AsyncTask<String, Any?, PromoResult?>() {

        /**
         * lazy builds the dialog on first access, which onPreExecute triggers on the UI thread
         * before the background work starts; the task itself is passed as the last argument.
         */
        val mProgessDialog: ProgressDialog by lazy {

            AppUtils.createCancellableProgressDialog(
                this@UITmFeatureActivity,
                R.string.go_to_web,
                R.string.ui_dialog_body_msg_wait,
                this
            )
        }

        override fun doInBackground(vararg strParam: String?): PromoResult? {

            // Runs on a background thread; returning null when offline sends onPostExecute into
            // its failure branch without making a request.
            return if (AppUtils.checkNetwork(this@UITmFeatureActivity)) {
                WebApi.fetchPromotion(this@UITmFeatureActivity)
            } else null
        }

        /**
         * A null result (offline or a failed request) closes the progress dialog and tells the
         * user the connection failed; otherwise confirming opens the offer's page.
         */
        override fun onPostExecute(result: PromoResult?) {

            if (result == null) {
                if (mProgessDialog.isShowing) {
                    mProgessDialog.dismiss()
                }
                AppUtils.showToastResource(this@UITmFeatureActivity, R.string.all_connect_network_fail)
                return
            }

            // The result dialog is shown before the progress dialog is dismissed; cancel or back
            // just closes it and leaves this activity open.
            val builder = AlertDialog.Builder(this@UITmFeatureActivity)

            builder.setMessage(
                "成功領取優惠!\n\n立即前往導航王官網使用!"
            )
            builder.setCancelable(true)

            builder.setPositiveButton(
                R.string.confirm
            ) { dialog: DialogInterface, _: Int ->
                onConfirmClicked(
                    this@UITmFeatureActivity,
                    result,
                    dialog
                )
            }

            builder.setNegativeButton(R.string.cancel, null)
            builder.show()

            if (mProgessDialog.isShowing) {
                mProgessDialog.dismiss()
            }
        }

        override fun onPreExecute() {

            mProgessDialog.show()
        }

        private fun onConfirmClicked(
            activity: UITmFeatureActivity,
            result: PromoResult?,
            dialog: DialogInterface?
        ) {
            // Logs a fixed analytics event and label before leaving the screen, so it is recorded
            // once per confirm.
            val bud = Bundle()
            bud.putString("types", "優惠頁立即領取優惠使用")
            AnalyticsHelper.logFirebaseEvent(
                activity,
                "get_discount_from",
                bud
            )

            // Falls back to the default product page when the result carries no URL
            val url =
                result?.url ?: "https://shop.example/products-tm/index.html"
            activity.startActivity(
                UIBrowser.newIntent(
                    activity,
                    "專屬優惠",
                    url
                )
            )
            // Finishing after starting the browser removes this screen from the back stack, so
            // going back from the browser skips it.
            activity.finish()
        }
    }

    companion object {

        /**
         * Companion functions have no activity instance of their own, so the activity is passed in
         * explicitly.
         */
        private fun onCloseClicked(activity: UITmFeatureActivity, view: View) {
            activity.finish()
        }

        private fun onPromoClicked(activity: UITmFeatureActivity, view: View) {

            // A member whose id is null or blank is sent to login just like a non-member; only a
            // member with an id starts the fetch.
            if (MemberHelper.isMember(activity)) {
                val userId = MemberHelper.getMemberId(activity)

                if (userId.isNullOrBlank()) {
                    activity.openLoginActivity()
                } else {
                    activity.startPromoTask()
                }

            } else {
                activity.openLoginActivity()
            }
        }
    }
}
