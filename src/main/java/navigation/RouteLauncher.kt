package navigation

import android.content.Context
import com.tortafen.navi.NaviEngine
import com.tortafen.navi.SettingEngine
import com.tortafen.navi.jni.EngineApi
import com.tortafen.navi.callbacks.VehicleKey
import com.tortafen.navi.callbacks.VehicleTable

/** Re-plans the current route with a route option. */
object RouteLauncher {

    /** With the stored options of route index 0. */
    fun startDefault(context: Context) = NaviEngine.applyDefaultRouteOption(context)

    /** With the given option and toll-road avoidance, for the stored vehicle of route index 0. */
    fun startWithOption(context: Context, routeOption: Int, avoidCost: Boolean) {
        val vehicleType = SettingEngine.VehicleRouting.getVehicleTypeIndex(context, 0)
        val engineType = VehicleTable.convertToEngineType(VehicleKey(vehicleType))
        EngineApi.UI_SetRoutePlanOption(0, engineType, routeOption, !avoidCost, true)
    }
}
