package navigation

import android.content.Context
import com.tortafen.navi.NaviEngine
import com.tortafen.navi.SettingEngine

/** Route settings that the voice screen changes. */
object NaviSettings {

    /** The highway-facilities switch of the route list. */
    object Highway {
        fun setEnabled(context: Context, enabled: Boolean) =
            com.tortafen.utility.NaviSettings.RouteListSetting.setEnabled(context, enabled)
    }

    /** The stored routing mode of route index 0. */
    fun routeOption(context: Context): Int = SettingEngine.VehicleRouting.getRoutingMode(context, 0)

    /** Drops the route that the map would resume. */
    fun clearRoute() = NaviEngine.releaseMainRoute()
}
