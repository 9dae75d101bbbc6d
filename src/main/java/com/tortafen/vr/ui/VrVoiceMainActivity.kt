/*
 * Runs a voice-driven destination screen that listens for speech, parses each recognized phrase
 * through the view model, and turns the parsed result into searches, route changes, other screens
 * or spoken replies. Recognizer callbacks registered in onCreate switch MicState, the permission
 * helper and the microphone views, and hand final text to handleVoiceResult; text from the system
 * recognizer arrives through onActivityResult and is replayed in onResume. The view model's
 * uiState sets the visible panel, while its events flow starts spoken prompts whose completion
 * callbacks resume listening, navigate or finish. Route choices are written into targetManager
 * between prepareTarget and commitTarget, after applyRouteModeState has cleared and refilled the
 * pending destination fields.
 */
package com.tortafen.vr.ui

import com.tortafen.navi.list.ResultListAdapter as ResultAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.AdapterView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.tortafen.model.GeoPoint
import com.tortafen.model.TargetPoint as RouteTarget
import com.tortafen.model.SearchResultItem
import com.tortafen.naviking.std.R
import com.tortafen.navi.jni.EvvovoApi
import com.tortafen.navi.jni.EngineApi
import com.tortafen.ui.info.TargetBaseActivity
import com.tortafen.ui.info.UIInfoRealTimeOil
import com.tortafen.ui.info.UIInfoSearchKindResult
import com.tortafen.ui.kmpt.UiKmptMain
import com.tortafen.ui.navi.MapViewActivity
import com.tortafen.ui.trip.UiTripMain
import command.CommandType
import command.VoiceCommandParser.RouteOption
import command.VoiceCommandParser.VoiceResult
import command.VoiceRecognizer
import com.tortafen.naviking3d.databinding.VrMainBinding
import favorite.FavoritePlace
import kotlinx.coroutines.launch
import navigation.NaviSession
import navigation.NaviSettings
import navigation.NdbHelper
import navigation.RouteGuide
import navigation.RouteLauncher
import com.tortafen.navi.RouteEndpoints as TargetManager
import com.tortafen.utility.SearchSupport.ParkingRealTimeManager as PurchaseManager
import permission.PermissionHelper
import recognizer.MicState
import recognizer.PromptBuilder
import com.tortafen.utility.PoiUtils.GasStationsRealTimeManager as FreeQuota
import com.tortafen.utility.realtime.OilPriceRealTimeManager as OilPriceService
import speech.TtsPlayer
import speech.VoiceController
import com.tortafen.utility.AnalyticsHelper as Analytics
import util.GeoUtil
import util.SettingsUtil
import viewmodel.VoiceViewModel
import viewmodel.VoiceViewModel.RouteResult
import viewmodel.VoiceViewModel.VoiceMode
import viewmodel.VoiceViewModel.VoiceRouteMode

class VrVoiceMainActivity : TargetBaseActivity() {

    /**
     * Assigned in bindLayout; any view access before that throws, as with every lateinit property.
     */
    private lateinit var binding: VrMainBinding

    /**
     * Home, office or other favorite picked by voice; while non-null it wins over destResult and
     * coordinates in getCurrentTarget. clearPendingState sets it back to null.
     */
    private var selectedTarget: FavoritePlace? = null
    /**
     * Created in onCreate and released in onDestroy; every use goes through a safe call, so while
     * it is null no prompt plays and no completion callback ever runs.
     */
    private var voiceController: VoiceController? = null

    private val permissionHelper = PermissionHelper()
    /**
     * Replaced by a new rotation each time startMicAnimation runs.
     */
    private var micAnimation: Animation? = null

    /**
     * Created lazily through the factory and kept across configuration changes, so pendingCommand
     * and selection survive activity recreation.
     */
    private val viewModel: VoiceViewModel by viewModels { VoiceViewModel.Factory(application) }

    override val layoutId: Int
        get() = R.layout.vr_main

    /**
     * Setting lifecycleOwner lets LiveData expressions in the layout refresh while this activity
     * is active.
     */
    override fun bindLayout(layoutResId: Int) {
        binding = DataBindingUtil.setContentView(this, layoutResId)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
    }

    /**
     * Three buttons map to a RouteOption through selectRouteOption, which commits the change at
     * once; help opens the help screen.
     */
    override fun bindClickListeners() {
        binding.extendDest.setOnClickListener { selectRouteOption(RouteOption.EXTEND_DEST) }
        binding.replaceDest.setOnClickListener { selectRouteOption(RouteOption.REPLACE_DEST) }
        binding.addWaypoint.setOnClickListener { selectRouteOption(RouteOption.ADD_WAYPOINT) }
        binding.help.setOnClickListener { openHelp() }
    }

    /**
     * Only request code 199 is handled. On RESULT_OK the first candidate is stored, not run;
     * onResume runs after this callback and consumes it. A null or empty list leaves
     * pendingCommand as it was, and any result code other than OK or CANCELED is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 199) {
            when (resultCode) {
                RESULT_OK -> {
                    val candidates = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (!candidates.isNullOrEmpty()) {
                        viewModel.pendingCommand = candidates[0]
                    }
                }

                // Cancelling the recognizer closes this screen.
                RESULT_CANCELED -> finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built before the callbacks are set so that prompts exist when the first recognizer event
        // arrives.
        voiceController = VoiceController(this)

        // Each listening transition updates MicState and the permission helper together, so both
        // always report the same listening flag.
        viewModel.setVoiceCallbacks(object : VoiceRecognizer.VoiceCallbacks {
            override fun onResponse(response: String) {
                showMessage("")
            }

            // Nothing was recognized: the view model state is reset and status 1 is posted, which
            // speaks a prompt and then finishes or listens again.
            override fun onIdle() {
                MicState.setListening(false)
                permissionHelper.setActive(this@VrVoiceMainActivity, false)
                viewModel.state.reset()
                postNothingHeardStatus()
            }

            override fun onListening() {
                MicState.setListening(true)
                permissionHelper.setActive(this@VrVoiceMainActivity, true)
                showMicOn()
            }

            // Final text ends listening and hides the mic before handleVoiceResult dispatches it.
            override fun onResult(response: String) {
                MicState.setListening(false)
                permissionHelper.setActive(this@VrVoiceMainActivity, false)
                hideMic()
                showMessage("")
                handleVoiceResult(response)
            }

            override fun onCancel() {
                MicState.setListening(false)
                permissionHelper.setActive(this@VrVoiceMainActivity, false)
            }

            // Only the error code is recorded; the listening flags are left untouched here.
            override fun onError(code: Int) {
                MicState.setError(code)
            }

            // Microphone level drives the live scale of the mic container.
            override fun onRmsChanged(rmsdB: Float) {
                updateMicScale(rmsdB)
            }
        })

        showMessage(getString(R.string.vr_main_title))

        subscribeUi()
    }

    /**
     * State is cleared and the controller released after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.state.clear()
        voiceController?.release()
    }

    /**
     * Returns false for every item, after finishing when the exit item is chosen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        val id = item.itemId
        if (id == R.id.menu_exit) {
            finish()
        }
        return false
    }

    /**
     * Stops recognition and speech together so nothing keeps listening while the screen is in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        viewModel.stopAll()
        voiceController?.stop()
        permissionHelper.setActive(this, false)
    }

    /**
     * A pending command from the system recognizer takes priority over listening. It is handled
     * first and then cleared, so the next resume starts listening instead of repeating it.
     */
    override fun onResume() {
        super.onResume()

        if (viewModel.pendingCommand.isNotEmpty()) {
            val voiceCommand = viewModel.pendingCommand

            handleVoiceResult(voiceCommand)
            viewModel.pendingCommand = ""
        } else {
            viewModel.startListening()
        }
    }

    /**
     * Picks the target in a fixed order: selectedTarget, then destResult, then a coordinate
     * destination, else null. For example, with both a home favorite and a guide point set, the
     * favorite is returned. A guide point's name is name1 followed by name2.
     */
    override fun getCurrentTarget(): RouteTarget? {
        return when {
            selectedTarget != null -> selectedTarget?.run {
                RouteTarget(x, y, roadId, name)
            }
            hasDestResult() -> destResult!!.run {
                RouteTarget(x, y, roadid_and_se, name1 + name2)
            }
            hasCoordinates() || hasPoint() || hasOther() -> {
                // Longitude is passed first; the coordinate target gets road id 0 because no road
                // is known for it.
                val destination = EvvovoApi.convertWgs84LonLatToMap(destPosition.longitude, destPosition.latitude)

                RouteTarget(destination.x, destination.y, 0, destName)
            }

            else -> null
        }
    }

    /**
     * Both refresh variants plan the route in the same way through requestRouteRefresh.
     */
    override fun onRouteRefresh() {
        requestRouteRefresh()
    }

    override fun onRouteRefreshAlt() {
        requestRouteRefresh()
    }

    override fun onSafeExit() {
        super.onSafeExit()

        finish()
    }

    /**
     * Used by subscribeUi and handleRouteTarget to reach the controller, which may be null.
     */
    fun getVoiceController(): VoiceController? = voiceController

    /**
     * uiState drives the views, while events drive prompts. The events are collected only while
     * the activity is at least STARTED, and collection restarts each time it starts again.
     */
    private fun subscribeUi() {
        viewModel.uiState.observe(this) {
            handleVoiceState(this@VrVoiceMainActivity, it)
        }

        val events = viewModel.events
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                events.collect { event ->
                    when (event) {
                        is VoiceViewModel.State.Result -> {
                            // The welcome prompt chains into the speak-target title and a new
                            // recognition round once playback completes.
                            getVoiceController()?.promptWelcome(
                                this@VrVoiceMainActivity,
                                viewModel.welcomeText,
                                object : TtsPlayer.VoiceCallback {
                                    override fun onComplete(code: Int, message: String?) {
                                        showMessage(getString(R.string.vr_main_speak_target))
                                        startSpeechInput()
                                    }
                                })
                        }

                        is VoiceViewModel.State.Search -> announceCurrentResult()

                        is VoiceViewModel.State.Select -> openRouteSettings()

                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each UI state to messages, list content and a panel mode; an Error state only logs a
     * failed event and posts the idle status.
     */
    private fun handleVoiceState(activity: VrVoiceMainActivity, state: VoiceViewModel.State) {
        when (state) {
            is VoiceViewModel.State.Result -> {
                activity.stopMicAnimation()
                activity.showMessage(state.title)
                activity.showMessage(state.message)
                activity.showMode(VoiceMode.NORMAL)
            }

            is VoiceViewModel.State.Search -> {
                activity.showMessage("")
                activity.showSearchList(state.items)
                activity.scrollToResult(state.selectedIndex)
                activity.showMode(VoiceMode.SEARCH)
            }

            is VoiceViewModel.State.Select -> {
                activity.showMessage(activity.getString(R.string.vr_dest_setting))
                activity.runOnUiThread {
                    updateHighlightViews(state, activity)
                }
                activity.showMode(VoiceMode.SELECT)
            }

            is VoiceViewModel.State.Error -> activity.onVoiceIdle()
        }
    }

    /**
     * extendDest and addWaypoint are shown only when showRouteOptions is set; replaceDest keeps
     * whatever visibility it has.
     */
    private fun updateHighlightViews(state: VoiceViewModel.State.Select, activity: VrVoiceMainActivity) {
        if (state.showRouteOptions) {
            activity.binding.extendDest.visibility = View.VISIBLE
            activity.binding.addWaypoint.visibility = View.VISIBLE
        } else {
            activity.binding.extendDest.visibility = View.GONE
            activity.binding.addWaypoint.visibility = View.GONE
        }
    }

    /**
     * A new adapter is built on each call. Tapping a row stores the position as the selection and
     * runs the same target handling as a spoken choice.
     */
    private fun showSearchList(data: ArrayList<SearchResultItem>) {
        runOnUiThread {
            val adapter = ResultAdapter(this, -1)
            adapter.setPoiItems(data)
            binding.resultList.adapter = adapter
            binding.resultList.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    viewModel.selectResult(position)
                    handleRouteTarget()
                }
        }
    }

    /**
     * The adapter is cast to ResultAdapter, which holds because only showSearchList installs one.
     * An index at or past the item count is ignored, e.g. index 3 with 3 items.
     */
    private fun scrollToResult(index: Int) {
        binding.resultList.adapter?.let {
            val adapter = it as ResultAdapter

            if (index >= adapter.count) return

            runOnUiThread {
                adapter.setHighlightPosition(index)
            }
        }
    }

    /**
     * The settings flag picks between the system recognizer activity and the in-app recognizer.
     */
    private fun startSpeechInput() {
        if (usesSystemRecognizer()) {
            viewModel.startSystemRecognizer(this)
        } else {
            viewModel.startRecognizer()
        }
    }

    /**
     * Does nothing without results. After either prompt finishes, listening starts again. If the
     * name lookup throws IndexOutOfBoundsException, no prompt plays and listening is not
     * restarted.
     */
    private fun announceCurrentResult() {
        if (!viewModel.hasResults()) return

        try {
            val name = viewModel.currentResultName()

            val callback = object : TtsPlayer.VoiceCallback {
                override fun onComplete(code: Int, message: String?) {
                    startSpeechInput()
                }
            }

            if (viewModel.hasMultipleResults()) {
                voiceController?.promptMultipleResults(this, name, callback)
            } else {
                voiceController?.promptSingleResult(this, name, callback)
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * Every recognized phrase is logged as a success before parsing, and each parsed variant ends
     * in a prompt, a view model change or another screen.
     */
    private fun handleVoiceResult(text: String) {
        startMicAnimation()
        stopMicAnimation()

        logVoiceEvent(text, true)

        when (val voiceResult = viewModel.parse(text)) {
            is VoiceResult.Command -> {
                // Enabled commands open their feature. Disabled ones speak an error built from the
                // keyword, except the one keyword that closes the screen with a goodbye.
                if (voiceResult.isEnabled) {
                    joinVoiceCommand(voiceResult.keyword, voiceResult.argument)
                } else {
                    if (voiceResult.keyword == "聲控") {
                        stopMicAnimation()
                        closeWithGoodbye()
                        return
                    }

                    showVoiceError("關閉" + voiceResult.keyword)
                }
            }

            is VoiceResult.Home -> {
                // Starts the default route, brings the map forward and closes this screen.
                stopMicAnimation()

                RouteLauncher.startDefault(this)
                openMapView()
                finish()
            }

            is VoiceResult.Route -> {
                // A route option applies only during navigation and only if the pending selection
                // can be applied; otherwise the idle status plays.
                if (viewModel.isNavigating()) {
                    if (applyRouteModeState(
                            viewModel.routeMode,
                            viewModel.selection
                        )
                    ) {
                        highlightRouteOption(targetManager, voiceResult.option)
                    } else {
                        onVoiceIdle()
                    }
                } else {
                    onVoiceIdle()
                }
            }

            is VoiceResult.Search -> {
                // isHome chooses the home flow; every other search of this kind goes to the office
                // flow.
                if (voiceResult.isHome) {
                    handleHomeRoute()
                } else {
                    handleOfficeRoute()
                }
            }

            is VoiceResult.Select -> {
                viewModel.applySelection(voiceResult.keyword, voiceResult.value)
            }

            is VoiceResult.RoutePreference -> {
                // The preference is changed only when results exist, and the view model is
                // refreshed after each change.
                if (voiceResult.enabled) {
                    runWithResults {
                        viewModel.enablePreference()
                        viewModel.refresh()
                    }
                } else {
                    runWithResults {
                        viewModel.disablePreference()
                        viewModel.refresh()
                    }
                }
            }

            is VoiceResult.RoadOption -> {
                // The stored highway setting is the negation of the spoken flag.
                NaviSettings.Highway.setEnabled(this, !voiceResult.enabled)
                openMapView()
                finish()
            }

            is VoiceResult.Navigation -> {
                // During navigation with a full route, starting asks to replace the destination
                // and returns. In every other case the normal target handling runs.
                if (voiceResult.start) {
                    if (viewModel.isNavigating() && applyRouteModeState(viewModel.routeMode, viewModel.selection)) {
                        val manager = targetManager
                        if (manager != null && manager.state == TargetManager.TargetState.FULL) {
                            highlightRouteOption(manager, RouteOption.REPLACE_DEST)
                            return
                        }
                    }
                    handleRouteTarget()
                } else {
                    // Stopping runs engine command 16 when the session status is 1. It then stops
                    // guidance, resets the session, empties its waypoints and destinations, clears
                    // the saved route and returns to the map.
                    if (NaviSession.status() == 1) {
                        EngineApi.ApiProxy_execute(16)
                    }
                    RouteGuide.stop()
                    NaviSession.reset()
                    NaviSession.waypoints().clear()
                    NaviSession.destinations().clear()
                    NaviSettings.clearRoute()
                    openMapView()
                    finish()
                }
            }

            is VoiceResult.Restart -> {
                // A confirmed restart resets the view model and shows the main title again;
                // otherwise the screen says goodbye and closes.
                if (voiceResult.confirmed) {
                    viewModel.reset()
                    viewModel.setTitles(getString(R.string.vr_main_title), "")
                    viewModel.refresh()
                } else {
                    closeWithGoodbye()
                }
            }

            is VoiceResult.Unknown -> showVoiceError("不支援指令")

            is VoiceResult.Choose -> {
                // A spoken choice selects among existing results and then runs the same path as
                // tapping a row.
                runWithResults {
                    viewModel.choose(voiceResult.value)
                    handleRouteTarget()
                }
            }

            is VoiceResult.Keyword -> {
                // The nearby flag picks a search around the position instead of a plain keyword
                // search.
                if (voiceResult.nearby) {
                    viewModel.searchNearby(voiceResult.value)
                } else {
                    viewModel.search(voiceResult.value)
                }
            }

            is VoiceResult.Exit -> {
                if (voiceResult.openMap) {
                    openMapView()
                }
                finish()
            }

            is VoiceResult.RoutePlan -> {
                // The route option comes from settings and the spoken flag is negated before
                // launch.
                RouteLauncher.startWithOption(this, NaviSettings.routeOption(this), !voiceResult.enabled)
                openMapView()
                finish()
            }
        }
    }

    /**
     * Most command types leave this screen. NAVI only brings the map forward, and types with no
     * branch do nothing.
     */
    private fun joinVoiceCommand(prefixedVoiceCommand: String, input: String) {
        when (CommandType.fromKeyword(prefixedVoiceCommand)) {
            CommandType.KMPT -> {
                val intent = Intent(this, UiKmptMain::class.java)
                // The spoken argument travels to the target screen under the "kmpt_name" extra.
                intent.putExtra("kmpt_name", input)
                startActivity(intent)

                finish()
            }

            CommandType.NAVI -> openMapView()

            CommandType.REAL_TIME_OIL -> startRealTimeOil()

            CommandType.PARKING -> {
                // Each kind string is passed unchanged as the search category.
                launchSearchKind(this, "停車場")
            }

            CommandType.GAS_STATION -> {
                launchSearchKind(this, "加油站")
            }

            CommandType.TOILET -> {
                launchSearchKind(this, "洗手間")
            }

            CommandType.TRAVEL -> launchActivityClearTop(this, UiTripMain::class.java)
            CommandType.OTHER -> showVoiceError("不支援指令")
            else -> {
            }
        }
    }

    /**
     * The result screen shows its map menu when offline parking or gas-station data applies to the kind. Both -1
     * values are passed through unchanged.
     */
    private fun launchSearchKind(context: Context, kind: String) {
        val isPay = PurchaseManager.getInstance().shouldShowOfflineParking(context, kind)
        val isHasFreeLimit = FreeQuota.getInstance().isOfflineGasStation(context, kind)

        context.startActivity(UIInfoSearchKindResult.KindResultIntents.createIntent(context, kind, -1, -1, isPay || isHasFreeLimit))

        // Finishing means Back from the result screen does not return to voice control.
        finish()
    }

    private fun launchActivityClearTop(context: Context, clazz: Class<*>) {
        val intent = Intent(context, clazz)
        // Flags are replaced, not added: a new task, cleared to the target, with no transition animation.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
        context.startActivity(intent)
        // Finishes after the launch so voice control is not left in the back stack.
        finish()
    }

    /**
     * Help opens on top without a transition; this screen stays open underneath.
     */
    private fun openHelp() {
        val intent = Intent(
            this,
            VrVoiceHelpActivity::class.java
        ).putExtra("comeFromWhereKey", 1)

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    }

    /**
     * CLEAR_TOP replaces all flags, so an existing map activity comes forward with everything
     * above it removed. Most callers finish right after.
     */
    private fun openMapView() {
        val intent = Intent(this, MapViewActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Button path: reapplies the pending selection and ignores its result, then writes the current
     * target and commits at once. EXTEND_DEST calls replaceDest, ADD_WAYPOINT calls setPrevDest
     * and REPLACE_DEST calls setDest.
     */
    private fun selectRouteOption(option: RouteOption) {
        applyRouteModeState(viewModel.routeMode, viewModel.selection)

        prepareTarget()

        val manager = targetManager

        when (option) {
            RouteOption.EXTEND_DEST -> {
                binding.extendDest.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.replaceDest(getCurrentTarget())
            }

            RouteOption.ADD_WAYPOINT -> {
                binding.addWaypoint.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.setPrevDest(getCurrentTarget())
            }

            RouteOption.REPLACE_DEST -> {
                binding.replaceDest.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.setDest(getCurrentTarget())
            }
        }

        commitTarget()
    }

    /**
     * Voice path: the same slot mapping as selectRouteOption, but commitTarget runs only when the
     * prompt completes. If voiceController is null, the change stays prepared and is never
     * committed.
     */
    private fun highlightRouteOption(manager: TargetManager, option: RouteOption) {
        prepareTarget()

        val callback = object : TtsPlayer.VoiceCallback {
            override fun onComplete(opsCode: Int, params: String?) {
                commitTarget()
            }
        }

        when (option) {
            RouteOption.EXTEND_DEST -> {
                voiceController?.promptExtendDest(this, callback)
                binding.extendDest.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.replaceDest(getCurrentTarget())
            }

            RouteOption.ADD_WAYPOINT -> {
                voiceController?.promptAddWaypoint(this, callback)
                binding.addWaypoint.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.setPrevDest(getCurrentTarget())
            }

            RouteOption.REPLACE_DEST -> {
                voiceController?.promptReplaceDest(this, callback)
                binding.replaceDest.setTextColor(ContextCompat.getColor(this, R.color.text_highlight))
                manager.setDest(getCurrentTarget())
            }
        }
    }

    /**
     * Records the recognized text as a failed event and then posts status 0.
     */
    private fun onVoiceIdle() {
        logVoiceEvent(viewModel.recognizedText, false)

        postIdleStatus()
    }

    /**
     * Level is divided by 40 and added to 1; e.g. 10 dB gives a scale of 1.25 and -2 dB gives
     * 0.95.
     */
    private fun updateMicScale(rmsdB: Float) {
        val scale = rmsdB / 40f

        binding.micContainer.scaleX = 1 + scale
        binding.micContainer.scaleY = 1 + scale
    }

    /**
     * A full turn about the ring's center every 3000 ms, repeated without end; fillAfter keeps the
     * last frame once it stops.
     */
    private fun startMicAnimation() {
        binding.micRing.visibility = View.VISIBLE

        micAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 3000
        }

        micAnimation?.repeatCount = Animation.INFINITE
        micAnimation?.fillAfter = true

        binding.micRing.animation = micAnimation
        micAnimation?.startNow()
    }

    /**
     * Clears the animation, hides the ring and switches the icon to mic_off.
     */
    private fun stopMicAnimation() {
        binding.micRing.clearAnimation()
        binding.micRing.visibility = View.INVISIBLE
        binding.micIcon.setImageResource(R.drawable.mic_off)
    }

    /**
     * Scale is reset to 1 so the previous session's level does not carry over.
     */
    private fun showMicOn() {
        binding.micContainer.visibility = View.VISIBLE

        binding.micContainer.scaleX = 1f
        binding.micContainer.scaleY = 1f

        binding.micIcon.setImageResource(R.drawable.mic_on)
    }

    private fun hideMic() {
        binding.micContainer.visibility = View.INVISIBLE
    }

    private fun showMessage(text: String?) {
        binding.titleText.text = text
    }

    /**
     * All four views are hidden first, then only the mode's views are shown; any other mode leaves
     * every one hidden.
     */
    private fun applyModeViews(mode: VoiceMode) {
        binding.normalPanel.visibility = View.GONE
        binding.selectPanel.visibility = View.GONE
        binding.resultList.visibility = View.GONE
        binding.help.visibility = View.GONE

        when (mode) {
            VoiceMode.NORMAL -> {
                binding.normalPanel.visibility = View.VISIBLE
                binding.help.visibility = View.VISIBLE
            }

            VoiceMode.SEARCH -> binding.resultList.visibility = View.VISIBLE
            VoiceMode.SELECT -> binding.selectPanel.visibility = View.VISIBLE
            else -> {
            }
        }
    }

    /**
     * Success, failure and cache load all try to open the price screen. It opens and this screen
     * finishes only when prices are present, so a failure with no cached data leaves the user
     * here.
     */
    private fun startRealTimeOil() {
        val callback = object : OilPriceService.OilPriceSyncCallback {
            override fun onSyncStart() {}

            override fun onSyncSuccess() {
                requestRealTimeOil()
            }

            override fun onSyncFailure() {
                requestRealTimeOil()
            }

            override fun onCacheLoaded() {
                requestRealTimeOil()
            }

            private fun requestRealTimeOil() {
                val oilPrices = OilPriceService.getInstance().oilPrices

                if (oilPrices != null) {
                    startActivity(UIInfoRealTimeOil.createIntent(this@VrVoiceMainActivity, oilPrices))
                    finish()
                }
            }
        }

        OilPriceService.getInstance().syncFromWeb(this, callback)
    }

    /**
     * Speaks the text, then returns to the map and closes this screen once playback completes.
     */
    private fun showVoiceError(helpText: String) {
        voiceController?.speak(helpText, object : TtsPlayer.VoiceCallback {
            override fun onComplete(code: Int, message: String?) {
                openMapView()
                finish()
            }
        })
    }

    /**
     * The screen closes only when the goodbye prompt completes.
     */
    fun closeWithGoodbye() {
        voiceController?.promptGoodbye(this, object : TtsPlayer.VoiceCallback {
            override fun onComplete(code: Int, message: String?) {
                finish()
            }
        })
    }

    /**
     * Only DEST_ONLY and FULL play a prompt that resumes listening. In other states nothing plays,
     * so listening is not restarted here.
     */
    private fun openRouteSettings() {
        val callback = object : TtsPlayer.VoiceCallback {
            override fun onComplete(code: Int, message: String?) {
                startSpeechInput()
            }
        }

        when (targetManager.state) {
            TargetManager.TargetState.DEST_ONLY -> {
                voiceController?.promptDestOnly(this, callback)
            }

            TargetManager.TargetState.FULL -> {
                voiceController?.promptFullRoute(this, callback)
            }

            else -> {
            }
        }
    }

    /**
     * Runs the action only when results exist; otherwise it logs a failure and posts the idle
     * status.
     */
    private fun runWithResults(action: () -> Unit) {
        if (viewModel.hasResults()) {
            action()
        } else {
            onVoiceIdle()
        }
    }

    /**
     * A stored home becomes the selected target. If it already matches the destination or a
     * waypoint, only the already-target status plays. Without a stored home, status 8 plays.
     */
    private fun handleHomeRoute() {
        if (hasStoredHome()) {
            val target = SettingsUtil.getHome(this@VrVoiceMainActivity)

            selectedTarget = target
            // If getHome returns null here, selectedTarget becomes null and no status plays.
            if (target != null) {
                val routeTarget = RouteTarget(
                    target.x, target.y, target.roadId, target.name
                )
                if (isNearRoutePointAlt(routeTarget)) {
                    postAlreadyTargetStatus()
                } else {
                    openHomeRoute()
                }
            }
        } else {
            postNoHomeStatus()
        }
    }

    /**
     * True when the stored home is not empty.
     */
    private fun hasStoredHome(): Boolean {
        val home = SettingsUtil.getHome(this)

        return !home.isEmpty()
    }

    /**
     * clearPendingState also nulls selectedTarget, so the home is loaded again after it;
     * navigation starts only when the home prompt completes.
     */
    private fun openHomeRoute() {
        clearPendingState()

        viewModel.routeMode = VoiceRouteMode.HOME

        selectedTarget = SettingsUtil.getHome(this)
        voiceController?.promptHome(
            this@VrVoiceMainActivity,
            object : TtsPlayer.VoiceCallback {
                override fun onComplete(code: Int, message: String?) {
                    startNavigation()
                }
            })
    }

    /**
     * Mirrors the home flow for the office, posting status 11 when none is stored.
     */
    private fun handleOfficeRoute() {
        if (hasStoredOffice()) {
            val target = SettingsUtil.getOffice(this@VrVoiceMainActivity)
            selectedTarget = target

            if (target != null) {
                val routeTarget = RouteTarget(
                    target.x, target.y, target.roadId, target.name
                )

                if (isNearRoutePointAlt(routeTarget)) {
                    postAlreadyTargetStatus()
                } else {
                    openOfficeRoute()
                }
            }
        } else {
            postNoOfficeStatus()
        }
    }

    /**
     * True when the stored office is not empty.
     */
    private fun hasStoredOffice(): Boolean {
        val office = SettingsUtil.getOffice(this)

        return !office.isEmpty()
    }

    /**
     * Same order as openHomeRoute: clear, set mode OFFICE, reload the favorite, then navigate
     * after the prompt.
     */
    private fun openOfficeRoute() {
        clearPendingState()

        viewModel.routeMode = VoiceRouteMode.OFFICE

        selectedTarget = SettingsUtil.getOffice(this@VrVoiceMainActivity)
        voiceController?.promptOffice(
            this@VrVoiceMainActivity,
            object : TtsPlayer.VoiceCallback {
                override fun onComplete(code: Int, message: String?) {
                    startNavigation()
                }
            })
    }

    /**
     * Resets to Normal mode and rebuilds the pending destination from the current selection.
     * Without a guide point or valid coordinates, status 3 plays and nothing else happens.
     */
    private fun handleRouteTarget() {
        viewModel.routeMode = VoiceRouteMode.Normal

        applyRouteModeState(
            viewModel.routeMode,
            viewModel.selection
        )

        if (hasNoDestination()) {
            postNoDestinationStatus()
            return
        }

        // A target that already matches the destination or a waypoint changes nothing; only the
        // already-target status plays.
        val nearPoint = isNearRoutePoint(getCurrentTarget())
        if (nearPoint) {
            postAlreadyTargetStatus()
            return
        }

        // EMPTY starts new navigation after announcing the destination; DEST_ONLY and FULL plan
        // the route again; a null state does nothing.
        when (targetManager.state) {
            TargetManager.TargetState.EMPTY -> {
                prepareTarget()

                val name = viewModel.currentResultName()

                // Without a controller this returns after prepareTarget, and no prompt or
                // navigation follows.
                val controller = getVoiceController() ?: return

                controller.promptDestination(this, name, object : TtsPlayer.VoiceCallback {
                    override fun onComplete(code: Int, message: String?) {
                        startNavigation()
                    }
                })
            }

            TargetManager.TargetState.DEST_ONLY,
            TargetManager.TargetState.FULL -> requestRouteRefresh()

            null -> {
            }
        }
    }

    /**
     * True when there is neither a guide-point result nor a valid coordinate destination.
     */
    private fun hasNoDestination(): Boolean {
        val isPhoneRouting = GeoUtil.isValid(destPosition.latitude, destPosition.longitude)

        return destResult == null && !isPhoneRouting
    }

    /**
     * True when the point matches the destination or the mid point according to
     * TargetManager.isSameLocation.
     */
    private fun isNearRoutePoint(point: RouteTarget?): Boolean {
        val destination = targetManager.destination
        val waypoint = targetManager.midPoint

        return TargetManager.isSameLocation(destination, point) || TargetManager.isSameLocation(waypoint, point)
    }

    /**
     * Same test as isNearRoutePoint; the home and office flows call this one.
     */
    private fun isNearRoutePointAlt(point: RouteTarget?): Boolean {
        val destination = targetManager.destination
        val waypoint = targetManager.midPoint

        return TargetManager.isSameLocation(destination, point) || TargetManager.isSameLocation(waypoint, point)
    }

    /**
     * planRoute receives true only in the DEST_ONLY state; the view model is refreshed right
     * after.
     */
    private fun requestRouteRefresh() {
        val manager = targetManager

        viewModel.planRoute(manager.state == TargetManager.TargetState.DEST_ONLY)
        viewModel.refresh()
    }

    /**
     * Each of these helpers posts one fixed action number through postStatus.
     */
    private fun postNothingHeardStatus() {
        postStatus(1)
    }

    private fun postNoDestinationStatus() {
        postStatus(3)
    }

    private fun postNoHomeStatus() {
        postStatus(8)
    }

    private fun postNoOfficeStatus() {
        postStatus(11)
    }

    private fun postAlreadyTargetStatus() {
        postStatus(5)
    }

    private fun usesSystemRecognizer(): Boolean {
        return SettingsUtil.useSystemRecognizer()
    }

    /**
     * runOnUiThread runs the block at once on the main thread and posts it otherwise, so
     * recognizer callbacks can call this from any thread.
     */
    private fun postStatus(action: Int) {
        runOnUiThread {
            postRouteRequest(action)
        }
    }

    // Builds the spoken prompt for the given action and either finishes or resumes listening once it has played.
    private fun postRouteRequest(action: Int) {
        // shouldFinish is read twice: once to shape the prompt and again after playback to choose
        // between finishing and listening.
        val prompt = PromptBuilder.build(this, action, viewModel.state.shouldFinish())
        viewModel.showPrompt(prompt.message, prompt.hint)

        val callback = object : TtsPlayer.VoiceCallback {
            override fun onComplete(code: Int, message: String?) {
                if (viewModel.state.shouldFinish()) {
                    finish()
                    return
                }
                viewModel.startListening()
            }
        }

        voiceController?.playPrompt(prompt, callback)
    }

    private fun postIdleStatus() {
        postStatus(0)
    }

    /**
     * Resets every pending destination field, including selectedTarget; each route-mode
     * application starts from this state.
     */
    private fun clearPendingState() {
        destResult = null
        destAddress = null

        destPosition = GeoPoint(0.0, 0.0)

        destName = ""
        selectedTarget = null
    }

    /**
     * Found looks up guide points by the result's key. With a match, the first one becomes
     * destResult with source 0; with none, its coordinates and name become the destination with
     * source 1. Single uses its guide point directly with source 0. It returns false when the item
     * is null or for any other variant.
     */
    private fun applyRouteSelection(option: RouteResult?): Boolean {
        when (option) {
            is RouteResult.Found -> {
                val target = option.poi

                if (target != null) {
                    viewModel.addPoi(target, target.sourceType)

                    val guidePoints = NdbHelper.searchByKey(target.ndbKey)

                    if (!guidePoints.isNullOrEmpty()) {
                        destSource = 0

                        val guidePoint = guidePoints[0]
                        destResult = guidePoint
                        destAddress = NdbHelper.describe(destResult)
                    } else {
                        destSource = 1

                        // GeoPoint takes latitude first, which getCurrentTarget reads back as
                        // latitude and longitude.
                        destPosition = GeoPoint(target.lat, target.lon)
                        destName = target.name
                    }

                    return true
                }

            }

            is RouteResult.Single -> {
                val guidePoint = option.result

                if (guidePoint != null) {
                    destResult = guidePoint
                    destAddress = NdbHelper.describe(guidePoint)
                    destSource = 0

                    viewModel.addResult(destResult, 4)

                    return true
                }

            }

            else -> {
            }
        }

        return false
    }

    /**
     * Every call first discards the previous pending destination. HOME and OFFICE return true even
     * if no favorite is stored; e.g. with no home saved, selectedTarget ends up as whatever
     * getHome returns and the result is still true.
     */
    private fun applyRouteModeState(mode: VoiceRouteMode, option: RouteResult?): Boolean {
        clearPendingState()

        return when (mode) {
            VoiceRouteMode.Normal -> {
                applyRouteSelection(option)
            }

            VoiceRouteMode.HOME -> {
                selectedTarget = SettingsUtil.getHome(this)

                true
            }

            VoiceRouteMode.OFFICE -> {
                selectedTarget = SettingsUtil.getOffice(this)

                true
            }
        }
    }

    /**
     * Panel changes always run on the main thread.
     */
    private fun showMode(mode: VoiceMode) {
        runOnUiThread { applyModeViews(mode) }
    }

    /**
     * Sends value 1 for success and 0 for failure; the category and action strings are fixed.
     */
    private fun logVoiceEvent(message: String, isSuccess: Boolean) {
        Analytics.sendEvent(
            this,
            "聲控行為",
            "聲控收音結束",
            message,
            if (isSuccess) 1L else 0L
        )
    }

    /**
     * With showIntro the intro activity opens with NEW_TASK and NO_HISTORY, so it is left out of
     * history; otherwise this activity opens directly with NEW_TASK.
     */
    companion object {
        @JvmStatic
        fun newIntent(
            ctx: Context,
            showIntro: Boolean
        ): Intent {
            return Intent().apply {
                if (showIntro) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    setClass(ctx, VrVoiceIntroActivity::class.java)
                } else {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    setClass(ctx, VrVoiceMainActivity::class.java)
                }
            }
        }
    }
}
