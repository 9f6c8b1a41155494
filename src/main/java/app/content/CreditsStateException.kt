package app.content

/**
 * Thrown when a custom group would take a name already used by another custom group of the same
 * type and scope; the dialogs catch it to show the "name already exists" message.
 */
class CreditsStateException : IllegalStateException("A custom group with this name already exists")
