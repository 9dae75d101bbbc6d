package navigation

import android.content.Context
import com.tortafen.navi.NaviEngine
import com.tortafen.navi.SettingEngine

/** Route settings that the voice screen changes. */
object NaviSettings {

    object Highway {
        private const val PREFS = "voice_route"
        private const val KEY = "highway_enabled"

        fun setEnabled(context: Context, enabled: Boolean) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, enabled).apply()
        }

        fun isEnabled(context: Context): Boolean =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, true)
    }

    /** The stored routing mode of route index 0. */
    fun routeOption(context: Context): Int = SettingEngine.VehicleRouting.getRoutingMode(context, 0)

    /** Drops the route that the map would resume. */
    fun clearRoute() = NaviEngine.releaseMainRoute()
}
