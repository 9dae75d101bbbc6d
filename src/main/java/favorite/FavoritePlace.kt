package favorite

/** A stored place (home or office): map position, road and name; empty when nothing was stored. */
data class FavoritePlace(val x: Int, val y: Int, val roadId: Int, val name: String, val type: Int) {

    fun isEmpty(): Boolean = type == -1
}
