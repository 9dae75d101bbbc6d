package util

import android.content.Context
import com.tortafen.ui.settings.HomeShortcutInfo
import com.tortafen.utility.NaviSettings
import favorite.FavoritePlace

/** The voice screen's reads of the stored settings. */
object SettingsUtil {

    fun getHome(context: Context): FavoritePlace = place(NaviSettings.getHomeLocation(context))

    fun getOffice(context: Context): FavoritePlace = place(NaviSettings.getOfficeLocation(context))

    /** True when phrases are taken through the platform recogniser instead of the app's own. */
    @JvmStatic
    var systemRecognizer = false

    fun useSystemRecognizer(): Boolean = systemRecognizer

    private fun place(info: HomeShortcutInfo) =
        FavoritePlace(info.longitude, info.latitude, info.roadId, info.name, info.type)
}
