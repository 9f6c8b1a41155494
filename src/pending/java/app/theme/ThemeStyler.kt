package app.theme

/** Text made safe for a file name: characters that file systems refuse become "_". */
object ThemeStyler {
    private val UNSAFE = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")

    @JvmStatic
    fun sanitize(text: String?): String = text.orEmpty().replace(UNSAFE, "_").trim()
}
