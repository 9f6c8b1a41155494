package programdetails

/** Where the program details were opened from: the guide's timeline or the channel grid. */
enum class ProgramOpenMode {
    EPG_LIST,
    GRID_VIEW
}
