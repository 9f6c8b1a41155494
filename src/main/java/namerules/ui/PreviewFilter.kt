package namerules.ui

/** Tabs of the name rules preview: rows a run renames, excluded rows, empty results, duplicates. */
enum class PreviewFilter {
    IMPACTED,
    EXCLUDED,
    EMPTY,
    DUPLICATES
}
