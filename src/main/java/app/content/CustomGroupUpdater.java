/*
 * Edits an existing custom group when called. It loads the group by id and checks that the group
 * has an owner, a non-blank trimmed name and a positive target playlist. The change is rejected
 * when the repository already finds a group with that name in scope. If the target playlist
 * differs from the stored one, the group moves there and gets the next order value. Type and names
 * are then written, and the entity is saved and returned.
 */
package app.content;

import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.concurrent.Callable;

import kotlin.text.StringsKt;

public final class CustomGroupUpdater implements Callable {
        public final app.customgroups.CustomGroupRepository repository;
        public final long groupId;
        public final String newName;
        public final boolean allPlaylists;
        public final long playlistId;

        public CustomGroupUpdater(app.customgroups.CustomGroupRepository repository, long groupId, String newName, boolean allPlaylists, long playlistId) {
            this.repository = repository;
            this.groupId = groupId;
            this.newName = newName;
            this.allPlaylists = allPlaylists;
            this.playlistId = playlistId;
        }

        @Override
        public final Object call() {
            app.customgroups.CustomGroupRepository repository = this.repository;
            GroupDao groupDao = (GroupDao) repository.groupDao;
            long groupId = this.groupId;
            String newName = this.newName;
            boolean allPlaylists = this.allPlaylists;
            long playlistId = this.playlistId;
            GroupEntity existing = groupDao.findById(groupId);
            if (existing == null) {
                throw new IllegalStateException(text.StringFormatter.concat(groupId, "Custom group not found: "));
            }
            Long userIdValue = existing.userId;
            if (userIdValue == null) {
                throw new IllegalStateException(text.StringFormatter.concat(groupId, "Custom group owner is missing: "));
            }
            long userId = userIdValue.longValue();
            // A group with no stored type is treated as VOD before the type is normalized.
            String normalizedType = app.customgroups.CustomGroupRepository.normalizeType(existing.type != null ? existing.type : "VOD");
            String normalizedName = StringsKt.trim((CharSequence) newName).toString();
            if (StringsKt.isBlank(normalizedName)) {
                throw new IllegalArgumentException("Group name is required");
            }
            // With allPlaylists the group keeps its current playlist and the playlistId argument
            // is ignored; e.g. allPlaylists false with playlistId 0 throws here.
            long ownerPlaylistId = allPlaylists ? existing.playlistId : playlistId;
            if (ownerPlaylistId <= 0) {
                throw new IllegalArgumentException("A valid playlist is required");
            }
            // The group's own id is passed to the lookup along with the scope; a match raises
            // CreditsStateException and nothing is saved.
            if (repository.findGroupNamed(userId, ownerPlaylistId, normalizedType, normalizedName, allPlaylists, groupId) != null) {
                throw new CreditsStateException();
            }
            // Order is recomputed only when the group moves to another playlist, so a plain rename
            // keeps the group's position.
            if (existing.playlistId != ownerPlaylistId) {
                existing.playlistId = ownerPlaylistId;
                existing.order = repository.nextGroupOrder(userId, ownerPlaylistId, normalizedType, groupId);
            }
            existing.type = normalizedType;
            existing.customName = normalizedName;
            // Both customName and originalName take the new name.
            existing.originalName = normalizedName;
            existing.isAllPlaylists = allPlaylists;
            groupDao.updateGroup(existing);
            return existing;
        }
    }
