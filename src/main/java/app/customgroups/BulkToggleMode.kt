package app.customgroups

/** Whether a bulk toggle adds the filtered items to a custom group or removes them. */
enum class BulkToggleMode {
    ADD,
    REMOVE,
}
