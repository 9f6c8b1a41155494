package app.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.callbacks.LoadResult;
import app.common.Action;
import app.epg.AppPrefs;
import app.zalririx.ToggleCallback;
import app.session.SubscriptionCallback;
import app.session.SubscriptionManager;
import app.transport.builder.EventContextBuilder;
import app.transport.context.EventContext;
import app.transport.context.EventData;
import app.transport.health.FailureReason;
import app.transport.priority.EventPriority;
import app.transport.store.DatabaseFunction;
import app.transport.store.EventMetadata;
import app.transport.store.EventRecord;
import app.transport.store.EventStore;
import app.transport.store.EventStoreConfig;
import app.transport.sync.DeleteOrWriteTask;
import app.transport.upload.EventHolder;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * One class serving several callback interfaces; kind selects behaviour where an interface has
 * variants, and the two Object fields are cast to whatever that variant expects.
 */
public final class CallbackHandler implements OnFailureListener, OnSuccessListener, ToggleCallback, Action, DeleteOrWriteTask, DatabaseFunction, androidx.appcompat.widget.SearchView.OnCloseListener {
    public final int kind;
    public final Object longField;
    public final Object stringField;

    public CallbackHandler(Object stringArg, Object longArg, int callbackKind) {
        this.kind = callbackKind;
        // Field names do not match contents: longField gets the first argument and stringField the
        // second.
        this.longField = stringArg;
        this.stringField = longArg;
    }

    @Override
    public void onToggled(boolean z11) {
        ZalriRixSettingsFragment settings = (ZalriRixSettingsFragment) this.longField;
        settings.prefs.edit().putBoolean((String) this.stringField, z11).apply();
        settings.rebuildActions();
    }

    @Override
    public Object apply(Object input) {
        SQLiteDatabase database = (SQLiteDatabase) input;
        EventStore store = (EventStore) this.longField;
        EventStoreConfig config = store.config;
        int batchSize = config.batchSize;
        EventContext context = (EventContext) this.stringField;
        ArrayList events = store.loadEvents(database, context, batchSize);
        // Fill the remaining batch space with events of the other priorities.
        for (EventPriority priority : EventPriority.values()) {
            if (priority != context.priority) {
                int size = events.size();
                int remaining = config.batchSize - size;
                // Stops as soon as the batch is full, so later priorities are only read when
                // earlier ones left room.
                if (remaining <= 0) {
                    break;
                }
                EventContextBuilder builder = EventContext.builder();
                builder.setBackendName(context.backendName);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                builder.priority = priority;
                builder.extras = context.extras;
                events.addAll(store.loadEvents(database, builder.build(), remaining));
            }
        }
        HashMap metadataById = new HashMap<>();
        StringBuilder selection = new StringBuilder("event_id IN (");
        // Builds "event_id IN (1,2,3)" from the record ids; with no events this yields "event_id
        // IN ()".
        for (int i = 0; i < events.size(); i++) {
            selection.append(((EventRecord) events.get(i)).id);
            if (i < events.size() - 1) {
                selection.append(',');
            }
        }
        StringBuilder closedSelection = selection.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, closedSelection.toString(),
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                Set set = (Set) metadataById.get(eventId);
                if (set == null) {
                    set = new HashSet<>();
                    metadataById.put(eventId, set);
                }
                set.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            EventRecord record = (EventRecord) iterator.next();
            // Records without metadata rows are kept as loaded; only those with metadata are
            // rebuilt.
            if (!metadataById.containsKey(record.id)) {
                continue;
            }
            androidx.leanback.widget.i2_2 eventBuilder = record.event.toBuilder();
            long id = record.id;
            for (EventMetadata metadata : (Set<EventMetadata>) metadataById.get(id)) {
                eventBuilder.r(metadata.key, metadata.value);
            }
            EventData event = eventBuilder.t();
            // iterator.set replaces the record in place, keeping the batch order intact.
            iterator.set(new EventRecord(id, record.context, event));
        }
        return events;
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 6: {
                EventStore store = (EventStore) ((EventHolder) this.longField).eventStore;
                Iterable ids = (Iterable) this.stringField;
                // Skips the DELETE when there are no ids, since an empty id list would produce
                // invalid SQL.
                if (ids.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + EventStore.toIdList(ids);
                    store.getDatabase().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                EventHolder holder = (EventHolder) this.longField;
                // Each map entry is a dropped-event count per key, all recorded with the same
                // failure reason.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.stringField).entrySet()) {
                    long count = ((Integer) entry.getValue()).intValue();
                    FailureReason reason = FailureReason.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    ((EventStore) holder.healthStore).recordDroppedEvent(count, reason, key);
                }
                return null;
            }
        }
    }

    @Override
    public void onFailure(Exception input) {
        AppPrefs error;
        switch (this.kind) {
            case 0:
                error = PremiumAccessRepository.mapError(input);
                Log.w("PremiumAccessRepo", "verifyAccessCodeDevice failure", input);
                ((RowCallback) this.stringField).onDataLoaded(error);
                return;
            case 1:
                error = PremiumAccessRepository.mapError(input);
                Log.w("PremiumAccessRepo", "redeemAccessCode failure", input);
                ((SubscriptionCallback) this.stringField).onDataLoaded(error);
                return;
            default:
                error = PremiumAccessRepository.mapError(input);
                Log.w("PremiumAccessRepo", "revokeDeviceAccess failure", input);
                ((LoadResult) this.stringField).onError(error);
        }
    }

    @Override
    public void onSuccess(Object input) {
        String source = (String) this.stringField;
        SubscriptionManager repository = (SubscriptionManager) this.longField;
        // Only the sync time is stored on success; the result value itself is ignored.
        repository.prefs.edit().putLong("profileLastSync", System.currentTimeMillis()).apply();
        Log.d("SubscriptionManager", "syncUserProfile success (" + source + ")");
    }

    /** Kind 4, the custom group search box closed: the query is cleared and the grid reloads at once. */
    @Override
    public boolean onClose() {
        com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity activity =
                (com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity) this.stringField;
        activity.searchView.setQuery("", false);
        activity.hideKeyboard(false, true, (android.view.View) this.longField);
        activity.updateSearchQuery("", true);
        return true;
    }
}
