/*
 * Intro screen for voice control that plays an animated image and listens for a spoken intro
 * command while it is in the foreground. The next button, the skip button and a recognized INTRO
 * command all lead to navigateNext. navigateNext stops listening, chooses the help screen or the
 * main screen based on a stored flag, and finishes this activity. Listening starts in onResume and
 * stops in onPause.
 */
package com.tortafen.vr.ui

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.tortafen.naviking.std.R
import com.tortafen.ui.info.InfoBaseActivity
import com.tortafen.naviking3d.databinding.VrIntroBinding
import com.tortafen.utility.NaviSettings
import voice.VoiceCommandHelper
import voice.VoiceRecognizer

class VrVoiceIntroActivity: InfoBaseActivity() {

    private var voiceHelper: VoiceCommandHelper? = null
    private lateinit var binding: VrIntroBinding

    /**
     * If isFirstUseVrHelp is already true, it goes straight to the main screen. Otherwise it sets
     * the flag to true and opens help with the main button shown, so only the first pass routes
     * through help.
     */
    private fun navigateNext() {
        voiceHelper?.stop()
        
        if (NaviSettings.isFirstUseVrHelp(this))
            startActivity(Intent(this, VrVoiceMainActivity::class.java))
        else {
            NaviSettings.setFirstUseVrHelp(this, true)
            startActivity(VrVoiceHelpActivity.Companion.createIntent(this, true))
        }
        finish()
    }

    private fun startIntroAnimation() {
        try {
            // If the image's drawable is not an AnimationDrawable, the cast throws, and the error
            // is only printed.
            val animDrawable = binding.introImage.drawable as AnimationDrawable
            animDrawable.setVisible(true, true)
            animDrawable.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onNextClicked(view: View) {
        navigateNext()
    }

    private fun onSkipClicked(view: View) {
        // Skipping stores false for the intro-shown setting before continuing.
        NaviSettings.setVrIntroduceShown(this, false)
        navigateNext()
    }

    override fun bindLayout(layoutResId: Int) {
        binding = DataBindingUtil.setContentView(this, layoutResId)
        binding.lifecycleOwner = this
    }

    override fun bindClickListeners() {
        binding.nextButton.setOnClickListener(View.OnClickListener { view ->
            onNextClicked(view)
        })

        binding.skipButton.setOnClickListener(View.OnClickListener { view ->
            onSkipClicked(view)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.vr_intro
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        voiceHelper = VoiceCommandHelper(this)
    }

    override fun onPause() {
        super.onPause()
        voiceHelper?.stop()
    }

    override fun onResume() {
        super.onResume()
        startIntroAnimation()
        voiceHelper?.startListening(this, object: VoiceRecognizer.ResultListener {
            override fun onResult(responseRes: Int, jsonResponse: String?) {
                // Every other result code is ignored, so listening continues.
                if (responseRes == VoiceCommandHelper.Command.INTRO.ordinal)
                    navigateNext()
            }
        })
    }

    /**
     * Overriding with an empty body skips the base class handling of the bundle.
     */
    override fun handleBundle(bundle: Bundle?) {
        //Don't call super
    }
}
