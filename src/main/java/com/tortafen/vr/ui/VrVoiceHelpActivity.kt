/*
 * Shows a list of voice-command help entries and offers a button to the voice main screen and a
 * button that opens a FAQ web page. loadHelpItems turns three parallel resource arrays (titles,
 * texts, icons) into one map per entry, and HelpAdapter renders each map as a row. bindLayout must
 * run before the other overrides, since they all go through the lateinit binding. handleBundle
 * reads the same "comefromwhere" key that createIntent writes, and uses it to show or hide the
 * main button.
 */
package com.tortafen.vr.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.tortafen.api.device.DeviceUtils
import com.tortafen.naviking.std.R
import com.tortafen.ui.info.InfoBaseActivity
import com.tortafen.naviking3d.databinding.VrHelpBinding
import com.tortafen.utility.AppUtils

class VrVoiceHelpActivity : InfoBaseActivity() {

    companion object {
        /**
         * Passing true makes the main button visible once handleBundle reads the extra.
         */
        fun createIntent(activity: Activity, comeFromWhere: Boolean): Intent {
            val intent = Intent()
            intent.setClass(activity, VrVoiceHelpActivity::class.java)
            intent.putExtra("comefromwhere", comeFromWhere)
            return intent
        }
    }

    var comeFromWhere = false

    private lateinit var binding: VrHelpBinding
    private var adapter: HelpAdapter? = null
    private val faqUrl = "http://www.vendor.example/products-smart/faq.aspx/"

    /**
     * The title array sets the entry count. The content and icon arrays must be at least as long,
     * or indexing them throws.
     */
    private fun loadHelpItems(): ArrayList<HashMap<String, String>> {
        val helpList = ArrayList<HashMap<String, String>>()

        val title = resources.getStringArray(R.array.vr_help_title)
        val content = resources.getStringArray(R.array.vr_help_content)

        val iconArray = resources.obtainTypedArray(R.array.vr_help_icon)
        val helpIcons = IntArray(iconArray.length())

        for (index in 0 until iconArray.length()) {
            // A missing resource at an index yields icon id 0.
            helpIcons[index] = iconArray.getResourceId(index, 0)
        }
        // The typed array is only read in the loop above, so it is released before the maps are
        // built.
        iconArray.recycle()

        for (i in title.indices) {
            val map = HashMap<String, String>()

            map.put("item_title", title[i])
            map.put("item_content", content[i])
            // The icon id is stored as text so that all map values stay strings. getView parses it
            // back with toInt.
            map.put("item_icon", helpIcons[i].toString())
            helpList.add(map)
        }
        return helpList
    }

    private fun openMainActivity(view: View) {
        val intent = Intent(this, VrVoiceMainActivity::class.java)
        startActivity(intent)
        // Finishing keeps this help screen off the back stack once the user moves to the main
        // screen.
        finish()
    }

    private fun onFaqClicked(view: View) {
        AppUtils.openUrl(this, faqUrl)
    }

    override public fun bindLayout(layoutResId: Int) {
        binding = DataBindingUtil.setContentView(this, layoutResId)
        binding.lifecycleOwner = this
    }

    override public fun bindClickListeners() {
        binding.mainButton.setOnClickListener(View.OnClickListener { view ->
            openMainActivity(view)
        })

        binding.faqButton.setOnClickListener(View.OnClickListener { view ->
            onFaqClicked(view)
        })
    }

    override public fun setupAdapter() {
        adapter = HelpAdapter(loadHelpItems())
        binding.helpList.adapter = adapter
    }

    override public fun handleBundle(bundle: Bundle?) {
        super.handleBundle(bundle)
        // With a null bundle, the main button keeps whatever visibility the layout gives it.
        if (bundle != null) {
            comeFromWhere = bundle.getBoolean("comefromwhere")

            if (comeFromWhere)
                binding.mainButton.visibility = View.VISIBLE
            else
                binding.mainButton.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.vr_help
    }

    inner class HelpAdapter(private val mVrArrayList: ArrayList<HashMap<String, String>>): BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A fresh row is inflated on every call and convertView is never reused.
            val view = DeviceUtils.getLayoutInflater(this@VrVoiceHelpActivity)
                    .inflate(R.layout.vr_help_item, null)

            val baseLayout = view as LinearLayout
            val titleTv = baseLayout.findViewById<TextView>(R.id.vr_help_title)
            val contentTv = baseLayout.findViewById<TextView>(R.id.vr_help_content)
            val icon = baseLayout.findViewById<ImageView>(R.id.vr_help_icon)

            //set values
            titleTv.text = mVrArrayList[position]["item_title"].toString()
            contentTv.text = mVrArrayList[position]["item_content"].toString()
            // The let skips the icon when the key is absent. For example, "2131230850" becomes the
            // resource id 2131230850.
            mVrArrayList[position]["item_icon"]?.let { img -> icon.setImageResource(img.toInt()) }
            return baseLayout
        }

        override fun getCount(): Int {
            return mVrArrayList.size
        }

        override fun getItem(position: Int): Any {
            return mVrArrayList[position]
        }

        override fun getItemId(position: Int): Long {
            // The position doubles as the row id, so ids are stable only while the list is
            // unchanged.
            return position.toLong()
        }
    }
}
