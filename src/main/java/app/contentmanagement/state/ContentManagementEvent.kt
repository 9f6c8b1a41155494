package app.contentmanagement.state

/** One-off event from the content management screen's state holder to the screen. */
interface ContentManagementEvent
