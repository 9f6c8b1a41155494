package app.namerules

/** What the name rules rename: channels or groups; key is the value of the screen's target extra. */
enum class RuleTarget(val key: String) {
    CHANNELS("CHANNELS"),
    GROUPS("GROUPS")
}
