package navigation

import com.tortafen.navi.PoiSearch
import kr.co.evvovo.engine.struct.NDB_RESULT

/** Guide-point look-ups in the map database. */
object NdbHelper {

    /** The guide points named by the key; null or empty when there is none. */
    fun searchByKey(key: String?): ArrayList<NDB_RESULT>? =
        if (key.isNullOrEmpty()) null else PoiSearch.searchByName(key)

    fun describe(result: NDB_RESULT?): String? = result?.let { PoiSearch.getDisplayName(it) }
}
