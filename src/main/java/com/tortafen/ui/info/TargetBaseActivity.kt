package com.tortafen.ui.info

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tortafen.model.GeoPoint
import com.tortafen.model.TargetPoint
import com.tortafen.navi.BaseRoutingPlanTask
import com.tortafen.navi.NaviEngine
import com.tortafen.navi.RouteEndpoints
import kr.co.evvovo.engine.struct.NDB_RESULT
import java.util.concurrent.Executors

/**
 * AndroidX base of the screens that pick a route target: the layout goes through bindLayout, and
 * the target (a guide point, or a WGS84 position with its name) is routed the way the POI pages
 * route theirs.
 */
abstract class TargetBaseActivity : AppCompatActivity() {

    abstract val layoutId: Int

    /** 0: destResult is the target; 1-3: destPosition and destName are (coordinate, point, other). */
    protected var destSource = 0
    protected var destResult: NDB_RESULT? = null
    protected var destAddress: String? = null
    protected var destPosition = GeoPoint(0.0, 0.0)
    protected var destName = ""

    /** While guiding, changes go to the temporary route and the main route is left as it is. */
    protected val targetManager: RouteEndpoints
        get() = if (NaviEngine.isGuideModeOn()) NaviEngine.getTempRoute() else NaviEngine.getMainRoute()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindLayout(layoutId)
        bindClickListeners()
    }

    open fun bindLayout(layoutResId: Int) {
        setContentView(layoutResId)
    }

    open fun bindClickListeners() {
    }

    abstract fun getCurrentTarget(): TargetPoint?

    /** Called after a route to the target was planned. */
    open fun onRouteRefresh() {
    }

    /** Called when planning failed and the previous route stays. */
    open fun onRouteRefreshAlt() {
    }

    /** Called when the route was handed to the map, so the screen may close. */
    open fun onSafeExit() {
    }

    protected fun hasDestResult() = destSource == 0 && destResult != null

    protected fun hasCoordinates() = destSource == 1 && hasPosition()

    protected fun hasPoint() = destSource == 2 && hasPosition()

    protected fun hasOther() = destSource == 3 && hasPosition()

    private fun hasPosition() = destPosition.latitude != 0.0 || destPosition.longitude != 0.0

    /** A via point left without a destination is dropped before the target is applied. */
    protected fun prepareTarget() {
        val manager = targetManager
        if (!manager.hasDest()) manager.clearPrevDest()
    }

    /** Plans the route over the manager's points in the background. */
    protected fun commitTarget() {
        val guideMode = NaviEngine.isGuideModeOn()
        object : BaseRoutingPlanTask(this) {
            override fun doInBackground(vararg params: Any?): Any? {
                NaviEngine.doNavigatePoint(this@TargetBaseActivity, targetManager, isEngineAvailable(), this)
                return null
            }

            override fun isRerouting() = guideMode

            override fun onRouteSucceeded() {
                super.onRouteSucceeded()
                onRouteRefresh()
                onSafeExit()
            }

            override fun onRouteFailed(routePlanError: com.tortafen.navi.RoutePlanError?) {
                super.onRouteFailed(routePlanError)
                onRouteRefreshAlt()
            }
        }.executeOnExecutor(Executors.newCachedThreadPool())
    }

    /** Sets the current target as the destination and plans the route to it. */
    protected fun startNavigation() {
        targetManager.setDest(getCurrentTarget())
        commitTarget()
    }
}
