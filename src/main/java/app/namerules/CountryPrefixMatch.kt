package app.namerules

/** A country code found at the start of a name (alpha-2 form) and the text after it. */
data class CountryPrefixMatch(val code: String, val remainder: String)
