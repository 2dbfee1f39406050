package parser

/** The digits of a consent string: '0' is 0 and '1' is 1; any other character gives -1. */
object ConsentStringParser {
    fun getCharValue(character: Char): Int = when (character) {
        '0' -> 0
        '1' -> 1
        else -> -1
    }
}
