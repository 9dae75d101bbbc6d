package command

/** The screens and searches a spoken command keyword opens. */
enum class CommandType(vararg val keywords: String) {
    KMPT("里程", "國道里程"),
    NAVI("導航地圖", "地圖"),
    REAL_TIME_OIL("即時油價", "油價"),
    PARKING("停車場"),
    GAS_STATION("加油站"),
    TOILET("洗手間", "廁所"),
    TRAVEL("我的行程", "行程"),
    OTHER;

    companion object {
        /** The type whose keyword the text starts with; OTHER for none. */
        fun fromKeyword(keyword: String): CommandType =
            values().firstOrNull { type -> type.keywords.any { keyword.startsWith(it) } } ?: OTHER
    }
}
