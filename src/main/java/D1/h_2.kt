package D1

/**
 * Renamed string helper: u is isNullOrBlank.
 */
object h_2 {

    fun u(text: CharSequence?): Boolean = text.isNullOrBlank()
}
