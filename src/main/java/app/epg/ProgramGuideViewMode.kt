package app.epg

/** The guide's view mode under the name its key handlers use. */
typealias ProgramGuideViewMode = ViewMode
