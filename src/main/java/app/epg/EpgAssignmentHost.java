package app.epg;

/**
 * Marks the activity that hosts the EPG channel-assignment fragments (EpgChannelAssignmentActivity);
 * the fragments look it up through getActivity() and cast it back to the activity.
 */
public interface EpgAssignmentHost {
}
