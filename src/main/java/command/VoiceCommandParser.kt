package command

/**
 * Turns a recognised phrase into what the voice screen does with it. Fixed phrases come first,
 * then command keywords (with an optional on/off prefix), then "nearby" searches; any other
 * words are searched for as a place name.
 */
class VoiceCommandParser {

    enum class RouteOption { EXTEND_DEST, REPLACE_DEST, ADD_WAYPOINT }

    sealed class VoiceResult {
        class Command(val keyword: String, val argument: String, val isEnabled: Boolean) : VoiceResult()
        object Home : VoiceResult()
        class Route(val option: RouteOption) : VoiceResult()
        class Search(val isHome: Boolean) : VoiceResult()
        class Select(val keyword: String, val value: Int) : VoiceResult()
        class RoutePreference(val enabled: Boolean) : VoiceResult()
        class RoadOption(val enabled: Boolean) : VoiceResult()
        class Navigation(val start: Boolean) : VoiceResult()
        class Restart(val confirmed: Boolean) : VoiceResult()
        object Unknown : VoiceResult()
        class Choose(val value: Int) : VoiceResult()
        class Keyword(val value: String, val nearby: Boolean) : VoiceResult()
        class Exit(val openMap: Boolean) : VoiceResult()
        class RoutePlan(val enabled: Boolean) : VoiceResult()
    }

    fun parse(text: String?): VoiceResult {
        val phrase = text?.replace(Regex("[\\s，。！？,.!?]"), "") ?: ""
        if (phrase.isEmpty()) return VoiceResult.Unknown

        FIXED[phrase]?.let { return it }

        ORDINAL.matchEntire(phrase)?.let { match ->
            val value = numberOf(match.groupValues[1])
            if (value > 0) return VoiceResult.Choose(value)
        }

        val (enabled, rest) = when {
            phrase.startsWith(OFF) -> false to phrase.removePrefix(OFF)
            ON.any { phrase.startsWith(it) } -> true to phrase.substring(2)
            else -> true to phrase
        }
        val keyword = (KEYWORDS + VOICE).firstOrNull { rest.startsWith(it) }
        if (keyword != null) return VoiceResult.Command(keyword, rest.removePrefix(keyword), enabled)

        NEARBY.matchEntire(phrase)?.let { match ->
            val value = match.groupValues[1].ifEmpty { match.groupValues[2] }
            if (value.isNotEmpty()) return VoiceResult.Keyword(value, true)
        }
        val place = SEARCH.replace(phrase, "")
        return if (place.isEmpty()) VoiceResult.Unknown else VoiceResult.Keyword(place, false)
    }

    companion object {
        private const val OFF = "關閉"
        private val ON = listOf("打開", "開啟")
        private const val VOICE = "聲控"
        private val KEYWORDS = CommandType.values().flatMap { it.keywords.toList() }.sortedByDescending { it.length }

        private val ORDINAL = Regex("第([0-9一二三四五六七八九十]+)(個|筆|項)?")
        private val NEARBY = Regex("(?:附近的?|周邊的?)(.*)|(.+?)(?:在哪裡)?(?:附近|周邊)")
        private val SEARCH = Regex("^(我要去|我想去|搜尋|尋找|導航到|去)")

        private val FIXED: Map<String, VoiceResult> = mapOf(
            "回家" to VoiceResult.Search(true),
            "我要回家" to VoiceResult.Search(true),
            "去公司" to VoiceResult.Search(false),
            "回公司" to VoiceResult.Search(false),
            "上班" to VoiceResult.Search(false),
            "開始導航" to VoiceResult.Navigation(true),
            "出發" to VoiceResult.Navigation(true),
            "確定" to VoiceResult.Navigation(true),
            "取消導航" to VoiceResult.Navigation(false),
            "停止導航" to VoiceResult.Navigation(false),
            "結束導航" to VoiceResult.Navigation(false),
            "延長目的地" to VoiceResult.Route(RouteOption.EXTEND_DEST),
            "更換目的地" to VoiceResult.Route(RouteOption.REPLACE_DEST),
            "取代目的地" to VoiceResult.Route(RouteOption.REPLACE_DEST),
            "加入途經點" to VoiceResult.Route(RouteOption.ADD_WAYPOINT),
            "新增途經點" to VoiceResult.Route(RouteOption.ADD_WAYPOINT),
            "下一個" to VoiceResult.Select("下一個", 1),
            "上一個" to VoiceResult.Select("上一個", -1),
            "依距離排序" to VoiceResult.RoutePreference(true),
            "最近的" to VoiceResult.RoutePreference(true),
            "依原順序" to VoiceResult.RoutePreference(false),
            "隱藏國道設施" to VoiceResult.RoadOption(true),
            "顯示國道設施" to VoiceResult.RoadOption(false),
            "避開收費路段" to VoiceResult.RoutePlan(false),
            "走收費路段" to VoiceResult.RoutePlan(true),
            "預設路線" to VoiceResult.Home,
            "重新規劃" to VoiceResult.Home,
            "重新開始" to VoiceResult.Restart(true),
            "重來" to VoiceResult.Restart(true),
            "不用了" to VoiceResult.Restart(false),
            "回地圖" to VoiceResult.Exit(true),
            "回到地圖" to VoiceResult.Exit(true),
            "離開" to VoiceResult.Exit(false),
            "結束" to VoiceResult.Exit(false),
        )

        /** Arabic digits, or Chinese numerals up to 99 (十二, 二十, 三十五). */
        fun numberOf(text: String): Int {
            text.toIntOrNull()?.let { return it }
            val digits = "零一二三四五六七八九"
            val ten = text.indexOf('十')
            if (ten < 0) return if (text.length == 1) digits.indexOf(text[0]) else -1
            val tens = if (ten == 0) 1 else digits.indexOf(text[ten - 1])
            val units = if (ten == text.length - 1) 0 else digits.indexOf(text[ten + 1])
            return if (tens < 0 || units < 0) -1 else tens * 10 + units
        }
    }
}
