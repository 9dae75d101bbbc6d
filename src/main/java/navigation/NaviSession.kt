package navigation

import com.tortafen.navi.NaviEngine

/** The engine's guidance session and the route points it plans over. */
object NaviSession {

    /** A set of route points that can be dropped. */
    class Points(private val drop: () -> Unit) {
        fun clear() = drop()
    }

    /** 1 while guidance runs. */
    fun status(): Int = NaviEngine.getGuideMode()

    /** Resets the engine's route plan positions. */
    fun reset() = NaviEngine.resetRoutePlanPositions()

    /** Via points of the main and temporary routes. */
    fun waypoints() = Points {
        NaviEngine.getMainRoute().clearPrevDest()
        NaviEngine.getTempRoute().clearPrevDest()
    }

    /** All points of the main and temporary routes. */
    fun destinations() = Points {
        NaviEngine.releaseMainRoute()
        NaviEngine.getTempRoute().clear()
    }
}
