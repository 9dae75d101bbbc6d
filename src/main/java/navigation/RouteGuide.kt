package navigation

import com.tortafen.navi.NaviEngine

/** Route guidance. */
object RouteGuide {

    /** Removes guidance and cancels the planned route. */
    fun stop() = NaviEngine.cancelRoute()
}
