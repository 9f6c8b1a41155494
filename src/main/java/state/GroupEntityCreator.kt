package state

/**
 * Common base of the small state and marker objects (group list error and lock states, the
 * default layout spec); [kind] tells which one an instance is.
 */
abstract class GroupEntityCreator(@JvmField val kind: Int)
