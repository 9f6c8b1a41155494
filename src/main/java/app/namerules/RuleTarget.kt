package app.namerules

/**
 * What the name rules rename: channel names or group names. [key] is the value of the screen's
 * "extra_target_mode" extra ("CHANNELS" or "GROUPS").
 */
enum class RuleTarget(val key: String) {
    CHANNELS("CHANNELS"),
    GROUPS("GROUPS"),
}
