package viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tortafen.model.POIData
import com.tortafen.model.SearchResultItem
import com.tortafen.naviking.std.R
import com.tortafen.navi.NaviEngine
import com.tortafen.navi.PoiSearch
import com.tortafen.navi.jni.EvvovoApi
import com.tortafen.utility.HistoryListDBAdapter
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr
import com.velvalia.hcicloudsdk.common.Session as AsrSession
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult
import command.VoiceCommandParser
import command.VoiceRecognizer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kr.co.evvovo.engine.struct.NDB_RESULT

/**
 * State of the voice screen: the listening session (through the cloud recogniser, or the
 * platform one), the place search and its results, and the route choice.
 */
class VoiceViewModel(application: Application) : AndroidViewModel(application) {

    enum class VoiceMode { NORMAL, SEARCH, SELECT }

    enum class VoiceRouteMode { Normal, HOME, OFFICE }

    sealed class State {
        class Result(val title: String, val message: String) : State()
        class Search(val items: ArrayList<SearchResultItem>, val selectedIndex: Int) : State()
        class Select(val showRouteOptions: Boolean) : State()
        object Error : State()
    }

    /** A place found by name (poi) or a guide point of the map database (result). */
    sealed class RouteResult {
        class Found(val poi: Poi?) : RouteResult()
        class Single(val result: NDB_RESULT?) : RouteResult()
    }

    class Poi(val name: String, val lat: Double, val lon: Double, val ndbKey: String, val sourceType: Int)

    /** Prompts played in a row without a usable answer; the screen closes after MAX_MISSES. */
    class Session {
        var misses = 0
            private set

        fun miss() {
            misses++
        }

        fun reset() {
            misses = 0
        }

        fun clear() = reset()

        fun shouldFinish(): Boolean = misses >= MAX_MISSES
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = VoiceViewModel(application) as T
    }

    val state = Session()

    private val _uiState = MutableLiveData<State>()
    val uiState: LiveData<State> = _uiState

    private val _events = MutableSharedFlow<State>(extraBufferCapacity = 8)
    val events: Flow<State> = _events.asSharedFlow()

    /** A phrase from the platform recogniser, handled when the screen resumes. */
    var pendingCommand = ""
    var routeMode = VoiceRouteMode.Normal
    var recognizedText = ""
        private set

    val welcomeText: String get() = getApplication<Application>().getString(R.string.vr_speak_command)

    private val parser = VoiceCommandParser()
    private val handler = Handler(Looper.getMainLooper())
    private var callbacks: VoiceRecognizer.VoiceCallbacks? = null
    private var listening: Thread? = null

    private var results = ArrayList<NDB_RESULT>()
    private var searched = ArrayList<NDB_RESULT>()
    private var index = 0
    private var current: State = State.Result(getApplication<Application>().getString(R.string.vr_main_title), "")

    val selection: RouteResult?
        get() = results.getOrNull(index)?.let { RouteResult.Single(it) }

    fun setVoiceCallbacks(callbacks: VoiceRecognizer.VoiceCallbacks) {
        this.callbacks = callbacks
    }

    fun parse(text: String): VoiceCommandParser.VoiceResult {
        recognizedText = text
        state.reset()
        return parser.parse(text)
    }

    /** Opens a listening session: the welcome prompt first, then the recogniser. */
    fun startListening() {
        publish(State.Result(getApplication<Application>().getString(R.string.vr_main_title), welcomeText))
    }

    /** Takes one phrase through the cloud recogniser on a worker thread. */
    fun startRecognizer() {
        if (listening != null) return
        callbacks?.onListening()
        listening = Thread {
            val text = recognize()
            val self = Thread.currentThread()
            handler.post {
                if (listening !== self) return@post
                listening = null
                if (text.isNullOrEmpty()) callbacks?.onIdle() else callbacks?.onResult(text)
            }
        }.apply { start() }
    }

    /** The platform recogniser answers the activity under request code 199. */
    fun startSystemRecognizer(activity: Activity) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-TW")
        activity.startActivityForResult(intent, 199)
    }

    /** Stops listening; a phrase still being recognised is dropped. */
    fun stopAll() {
        if (listening != null) {
            listening = null
            callbacks?.onCancel()
        }
    }

    private fun recognize(): String? {
        HciCloudAsr.hciAsrInit("capkey=asr.cloud.freetalk")
        val session = AsrSession()
        if (HciCloudAsr.hciAsrSessionStart("capkey=asr.cloud.freetalk", session) != 0) return null
        val result = AsrRecogResult()
        val code = HciCloudAsr.hciAsrRecog(session, ByteArray(0), null, null, result)
        HciCloudAsr.hciAsrSessionStop(session)
        return if (code == 0) result.recogItemList.firstOrNull()?.recogResult else null
    }

    fun search(keyword: String) = showResults(PoiSearch.searchByName(keyword) ?: ArrayList())

    /** Nearest first. */
    fun searchNearby(keyword: String) =
        showResults(ArrayList((PoiSearch.searchByName(keyword) ?: ArrayList()).sortedBy { it.distance }))

    private fun showResults(found: ArrayList<NDB_RESULT>) {
        searched = found
        results = ArrayList(found)
        index = 0
        if (results.isEmpty()) {
            publish(State.Error)
        } else {
            publish(searchState())
        }
    }

    private fun searchState() = State.Search(ArrayList(results.map {
        SearchResultItem(PoiSearch.getDisplayName(it), it.admin1 + it.admin2, "", "", 0)
    }), index)

    fun hasResults() = results.isNotEmpty()

    fun hasMultipleResults() = results.size > 1

    fun currentResultName(): String = PoiSearch.getDisplayName(results[index])

    fun selectResult(position: Int) {
        if (position in results.indices) index = position
    }

    /** [value] counts from 1. */
    fun choose(value: Int) = selectResult(value - 1)

    /** Moves the highlighted result by [value] and announces it. */
    fun applySelection(keyword: String, value: Int) {
        if (results.isEmpty()) return
        index = (index + value).coerceIn(0, results.size - 1)
        publish(searchState())
    }

    /** Nearest first. */
    fun enablePreference() {
        val chosen = results.getOrNull(index)
        results = ArrayList(results.sortedBy { it.distance })
        index = results.indexOf(chosen).coerceAtLeast(0)
        current = searchState()
    }

    /** Back to the search's order. */
    fun disablePreference() {
        val chosen = results.getOrNull(index)
        results = ArrayList(searched)
        index = results.indexOf(chosen).coerceAtLeast(0)
        current = searchState()
    }

    fun isNavigating() = NaviEngine.isGuideModeOn() || NaviEngine.getMainRoute().hasDest()

    /** Asks how the target joins the route; extending and via points only while one destination is set. */
    fun planRoute(destOnly: Boolean) {
        current = State.Select(destOnly)
    }

    fun refresh() = publish(current)

    fun reset() {
        results = ArrayList()
        searched = ArrayList()
        index = 0
        routeMode = VoiceRouteMode.Normal
        state.reset()
    }

    fun setTitles(title: String, message: String) {
        current = State.Result(title, message)
    }

    /** Shows a status prompt; each one counts as a miss until a phrase is understood. */
    fun showPrompt(message: String, hint: String) {
        state.miss()
        _uiState.value = State.Result(message, hint)
    }

    /** Adds a place to the search history. */
    fun addPoi(poi: Poi, sourceType: Int) =
        saveHistory(poi.name, "", poi.lat, poi.lon, -1, sourceType)

    fun addResult(result: NDB_RESULT?, sourceType: Int) {
        if (result == null) return
        val position = EvvovoApi.PROJ_MaptoWGS84(result.x, result.y)
        saveHistory(PoiSearch.getDisplayName(result), result.admin1 + result.admin2 + result.admin3,
            position.latitude, position.longitude, result.roadid_and_se, sourceType)
    }

    private fun saveHistory(name: String, location: String, lat: Double, lon: Double, roadId: Int, type: Int) {
        val data = POIData()
        data.poiName = name
        data.location = location
        data.lat = lat
        data.lon = lon
        data.road_id = roadId
        data.basicOption = type
        data.createTime = System.currentTimeMillis()
        val adapter = HistoryListDBAdapter(getApplication())
        adapter.open().insertEntry(data)
        adapter.close()
    }

    private fun publish(next: State) {
        current = next
        _uiState.value = next
        _events.tryEmit(next)
    }

    override fun onCleared() {
        stopAll()
    }

    companion object {
        const val MAX_MISSES = 3
    }
}
