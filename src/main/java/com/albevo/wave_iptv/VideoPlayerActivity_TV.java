package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.*;
import app.epg.ChannelHistoryAdapter;
import app.epg.MiniEpgAdapter;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;
import app.epg.ChannelNavAdapter;
import app.epg.DaySelectorAdapter;
import app.epg.DeferredAction;
import app.epg.EpgLoader2;
import app.epg.ProgramGuideAdapter;
import app.epg.TvChannelRunnable;
import app.epg.ChannelWatchTracker;
import app.epg.PositionMapper;
import app.framerate.FramerateController;
import app.iptv.DataSourceFactories;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The live TV player. ChannelPlayLauncher and the other callers start it with the channel's stream
 * in the extra "videoUrl" and its context (channel, group, user and playlist ids); it plays the
 * stream with a media3 ExoPlayer and keeps the state that its listeners and tasks read and write.
 */
public class VideoPlayerActivity_TV extends BaseActivity {

    private static final String TAG = "VideoPlayerActivity_TV";

    /** Encodings that can be sent to an AV receiver as-is (passthrough). */
    public static final int[] PASSTHROUGH_ENCODINGS = {
            C.ENCODING_AC3, C.ENCODING_E_AC3, C.ENCODING_E_AC3_JOC, C.ENCODING_AC4,
            C.ENCODING_DTS, C.ENCODING_DTS_HD, C.ENCODING_DOLBY_TRUEHD
    };
    /** Audio MIME types of those encodings, lowercase. */
    public static final Set<String> PASSTHROUGH_MIME_TYPES = new HashSet<>(Arrays.asList(
            MimeTypes.AUDIO_AC3, MimeTypes.AUDIO_E_AC3, MimeTypes.AUDIO_E_AC3_JOC, MimeTypes.AUDIO_AC4,
            MimeTypes.AUDIO_DTS, MimeTypes.AUDIO_DTS_HD, MimeTypes.AUDIO_TRUEHD));

    /** The one player instance; exoPlayer is the same object under the name other callers use. */
    public ExoPlayer player;
    public ExoPlayer exoPlayer;
    public PlayerView playerView;
    public DefaultTrackSelector trackSelector;
    /** The player's event and first-frame listeners, registered in initializePlayer and removed on release. */
    public playback.ListenerBundle playerListeners;

    /** The playing channel; currentChannel3 and currentChannelEntity are kept equal to it. */
    public ChaineTVEntity currentChannel;
    public ChaineTVEntity currentChannel3;
    public ChaineTVEntity currentChannelEntity;
    /** A channel chosen in the navigator that is not playing yet. */
    public ChaineTVEntity pendingChannel;
    public String currentUrl;
    public String streamUrl;
    public String currentStreamUrl;

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Handler uiHandler = mainHandler;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    public long userId = -1L;
    public long playlistId = -1L;
    public long groupPlaylistId = -1L;
    public long currentGroupId = -1L;
    public long selectedGroupId = -1L;
    public String currentGroupName;
    public String selectedGroupName;
    public boolean isCustomGroup;
    public boolean currentGroupIsCustom;

    /** True once the player reached STATE_READY for the current stream. */
    public boolean isPrepared;
    public boolean hasResumeSeek;
    public boolean channelsReady;
    public boolean isMultiViewMode;
    /** True while the multi-screen shows: a long press on a screen opens its menu (LongClickHandler 11). */
    public boolean closing;
    /** Last known playback position, -1 while nothing plays. */
    public long currentPositionMs = -1L;
    public long resumePositionMs;
    /** Position in the live window, -999 while unknown. */
    public long livePosition = -999L;
    public long channelStartTime;
    public long startTimeMs;
    public int retryCount;
    public RecyclerView channelList;
    public Runnable playerListener2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_tv);
        playerView = findViewById(R.id.player_view);
        loadingOverlay = findViewById(R.id.tv_loading_overlay);
        bufferingBar = findViewById(R.id.tv_buffering_bar);
        statusTextView = findViewById(R.id.tv_status_text);
        errorView = findViewById(R.id.tv_error_text);
        positionView = findViewById(R.id.tv_position_text);
        clockView = findViewById(R.id.tv_clock_text);
        infoPanel = findViewById(R.id.tv_info_panel);
        channelNameView = findViewById(R.id.tv_info_channel_name);
        programTitleView = findViewById(R.id.tv_info_program_title);
        infoText = findViewById(R.id.tv_info_text);
        // The channel list (controls row "channels"): the group's channels; a row click plays it.
        channelList = findViewById(R.id.tv_channel_list);
        channelListView = channelList;
        channelNavAdapter = channelNav = listAdapter = new ChannelNavAdapter(this, new app.epg.ItemDiffCallback(1), this);
        channelAdapter = channelNavAdapter;
        channelList.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        channelList.setAdapter(channelNavAdapter);
        // The navigator (controls row "navigator", behind the premium check) adds the playlist's
        // groups before the channel list and the focused channel's programmes (mini EPG) after it.
        RecyclerView groups = findViewById(R.id.tv_group_list);
        groupPanel = groups;
        groups.setLayoutManager(new com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager());
        groupAdapter = new app.epg.GroupNavigatorAdapter(this, new app.epg.ItemDiffCallback(4), this);
        groups.setAdapter(groupAdapter);
        RecyclerView miniEpg = findViewById(R.id.tv_mini_epg_list);
        miniEpgPanel = miniEpg;
        miniEpg.setLayoutManager(new com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager());
        miniEpgAdapter = new MiniEpgAdapter(this, new app.epg.ItemDiffCallback(5), this);
        miniEpg.setAdapter(miniEpgAdapter);
        miniEpgReady = true;
        // The channel history panel (history key, behind the premium check): the watched channels.
        channelHistory = app.epg.ChannelHistoryManager.getInstance(this);
        channelHistoryList = findViewById(R.id.tv_channel_history_list);
        channelHistoryPanel = channelHistoryList;
        historyAdapter = new ChannelHistoryAdapter(this);
        historyAdapter.setOnChannelHistoryItemClickListener(new app.epg.TvPlayerCallbacks(this)); // OK on a row plays its channel
        channelHistoryList.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        channelHistoryList.setAdapter(historyAdapter);
        // The programme guide panel (right key, behind the premium check): the channel's programmes; a click plays one.
        programGuidePanel = findViewById(R.id.tv_program_guide_panel);
        programGuidePanel.setOnKeyListener(new app.epg.VideoKeyListener(this, 2));
        programGuideAnimation = android.view.animation.AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        guideChannelName = findViewById(R.id.tv_guide_channel_name);
        programList = programListView = epgListView = findViewById(R.id.tv_program_list);
        com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager programLayout = new com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager();
        programList.setLayoutManager(programLayout);
        programList.setOnKeyListener(new app.epg.VideoKeyListener(this, programLayout));
        programAdapter = new ProgramGuideAdapter(this, java.time.LocalDate.now(), null);
        programAdapter.setOnProgramClickListener(new app.epg.TvPlayerCallbacks(this));
        programAdapter.setOnProgramLongClickListener(new app.epg.TvPlayerCallbacks(this));
        programList.setAdapter(programAdapter);
        slideInAnimation = android.view.animation.AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // The favourites side panel (favourites button, behind the premium check) over the player.
        channelFavoritesManager = new app.epg.FavoritesPanelManager(this, (ViewGroup) playerView.getParent(), new app.epg.SidePanelCallback(this));
        // The multi-screen (controls row "multi-screen", PremiumActionTask 0) builds its screens here.
        multiScreenContainer = findViewById(R.id.tv_multi_screen_container);
        touchSurface = findViewById(R.id.tv_multi_screen_touch_surface);
        // OK on the player shows its controller: the row's child i runs action i, the bars follow it.
        ViewGroup controls = playerView.findViewById(R.id.controls_container);
        for (int i = 0; i < controls.getChildCount(); i++) {
            controls.getChildAt(i).setOnClickListener(new app.epg.VideoPlayerClickListener(this, i));
            controls.getChildAt(i).setOnKeyListener(new app.epg.VideoKeyListener(this, 0));
        }
        playerView.setControllerVisibilityListener(new app.epg.PlayerVisibilityListener(this, 1));
        // The controller's seek bar: focus shows the position line, scrubbing shows the chosen position.
        View seekBar = playerView.findViewById(R.id.exo_progress);
        seekBar.setOnFocusChangeListener(new app.epg.TvFocusListener(this, 0));
        ((androidx.media3.ui.TimeBar) seekBar).addListener(new app.epg.SeekBarScrubListener(this));
        setupOptionTabs();
        playerView.requestFocus();
        Intent intent = getIntent();
        userId = intent.getLongExtra("userId", -1L);
        playlistId = intent.getLongExtra("playlistId", -1L);
        groupPlaylistId = intent.getLongExtra("groupPlaylistId", -1L);
        currentGroupId = intent.getLongExtra("actualGroupId", -1L);
        selectedGroupId = intent.getLongExtra("requestedGroupId", -1L);
        currentGroupName = intent.getStringExtra("currentGroup");
        selectedGroupName = currentGroupName;
        isCustomGroup = intent.getBooleanExtra("isCustomGroupContext", false);
        currentGroupIsCustom = intent.getBooleanExtra("requestedGroupIsCustom", isCustomGroup);
        resumePositionMs = intent.getLongExtra("position", 0L);
        hasResumeSeek = resumePositionMs > 0L;
        watchTracker = new ChannelWatchTracker(this, userId, playlistId);

        ChaineTVEntity channel = new ChaineTVEntity();
        channel.channelId = intent.getIntExtra("actualChannelId", 0);
        channel.playlistId = playlistId;
        CharSequence name = intent.getCharSequenceExtra("channelName");
        // The global search (SearchResultAdapter) sends the channel's name as filmName.
        if (name == null) name = intent.getCharSequenceExtra("filmName");
        channel.name = name != null ? name.toString() : "";
        String logo = intent.getStringExtra("channelLogo");
        // The global search (SearchResultAdapter) sends the channel's logo as logoUrl.
        if (logo == null) logo = intent.getStringExtra("logoUrl");
        channel.logoUrl = logo != null ? logo : "";
        String url = intent.getStringExtra("videoUrl");
        channel.streamUrl = url != null ? url : "";
        initializePlayer();
        playChannel(channel);
        // A past programme sent by the global search (SearchResultAdapter.startVideoPlayer) plays as catch-up.
        Bundle program = intent.getBundleExtra("programData");
        if (program != null) playCatchup(new app.epg.EpgProgram("", program.getString("programTitle", ""), program.getString("programDesc", ""),
                app.epg.ProgramInfoTask.parseTime(program.getString("programStart")), app.epg.ProgramInfoTask.parseTime(program.getString("programStop")), false), channel);
        // The user's due reminders are checked while the player is open (PlayerActionTask2's default task).
        scheduleReminderCheck(1000L);
        loadStoredChannel(channel);
    }

    /**
     * The stored channel joins the channel of the intent (its row id, group and playlist, which the
     * history matches and picks on, its catch-up state and tvg-id), and the channels of its group
     * are loaded for zapping.
     */
    public void loadStoredChannel(ChaineTVEntity channel) {
        final long groupId = currentGroupId;
        runInBackground(() -> {
            AppDatabase db = AppDatabase.getInstance(this);
            ChaineTVEntity stored = db.chaineTVDao().findByNumberAndIds(channel.channelId, userId, playlistId);
            List<ChaineTVEntity> group = groupId > 0L ? loadChannelsForGroupId(db, userId, resolvePlaylistId(), groupId) : new ArrayList<>();
            for (ChaineTVEntity c : group) asPlayable(c);
            runOnUiThread(() -> {
                if (stored != null) {
                    channel.groupId = channel.dbId = stored.groupId;
                    channel.position = stored.playlistId;
                    channel.state = stored.getTvArchive();
                    channel.sortOrder = stored.getTvArchiveDuration();
                    channel.tvgId = stored.tvgId;
                }
                showGroupChannels(group, currentGroupName, isCustomGroup, groupId, -1L, -1L, false, channel.channelId);
            });
        });
    }

    /** A stored channel under the names the player reads (its id, stream URL, catch-up state, group as dbId and playlist as position). */
    public static ChaineTVEntity asPlayable(ChaineTVEntity c) {
        c.dbId = c.groupId;
        c.position = c.playlistId;
        c.state = c.getTvArchive();
        c.sortOrder = c.getTvArchiveDuration();
        return c;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session's premium state (a purchase or the free trial) opens what the player gates.
        isPremiumUser = isPremium = com.albevo.wave_iptv.managers.SubscriptionManager.getInstance(this).isUserPremium();
        // Back from the recording editor, which released the player, or from a stop, which paused it: it plays again.
        if (playerReleasedForEditor && player == null) {
            initializePlayer();
            resumePlayback();
        } else if (playingBeforeStop && player != null) {
            player.setPlayWhenReady(true);
        }
        playerReleasedForEditor = playingBeforeStop = false;
    }

    /**
     * Channel keys (CHANNEL/PAGE UP and DOWN, and the D-pad while no controls or panels show) zap
     * through the group as the remote mapping says; mapped colour keys run their panel action.
     */
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        if (channelListVisible) {
            mainHandler.removeCallbacks(inactivityTimeout); // a key in the list keeps it up a while longer
            mainHandler.postDelayed(inactivityTimeout, 10_000L);
        }
        if (multiScreenActive && !isPanelShown() && dispatchMultiScreenKey(event)) return true;
        if (isSidePanelVisible && app.remote.ColorButton.findByKeyCode(event.getKeyCode()) == null) {
            return super.dispatchKeyEvent(event); // the options panel's tabs take the other keys
        }
        int code = event.getKeyCode();
        app.remote.ColorButton color = app.remote.ColorButton.findByKeyCode(code);
        app.remote.RemoteAction action = color != null ? app.remote.RemoteMappings.loadPanelMap(this).get(color) : null;
        boolean dpad = code >= android.view.KeyEvent.KEYCODE_DPAD_UP && code <= android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
        if (color == null && (!dpad || !playerView.isControllerFullyVisible() && !isPanelShown())) {
            int key = code == android.view.KeyEvent.KEYCODE_PAGE_UP ? 166 : code == android.view.KeyEvent.KEYCODE_PAGE_DOWN ? 167 : code;
            app.remote.RemoteKey remoteKey = app.remote.RemoteKey.findByKeyCode(key, false);
            action = remoteKey != null ? app.remote.RemoteMappings.loadPlayerMap(this).get(remoteKey) : null;
        }
        if (action == null || !runRemoteAction(action, event.getAction() == android.view.KeyEvent.ACTION_DOWN)) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /** A panel that takes the D-pad and keeps the focus shows: options, channel list, guide, history or favourites. */
    public boolean isPanelShown() {
        return isSidePanelVisible || channelListVisible || programGuideShown || channelHistoryShown
                || channelFavoritesManager != null && channelFavoritesManager.panelVisible;
    }

    /** Runs a mapped action on key down; false when the player has no such action. */
    public boolean runRemoteAction(app.remote.RemoteAction action, boolean down) {
        switch (action) {
            case CHANNEL_NEXT:
            case CHANNEL_PREVIOUS:
                if (down) zapChannel(action == app.remote.RemoteAction.CHANNEL_NEXT ? 1 : -1);
                return true;
            case SHOW_FAVORITES_PANEL:
                if (down) new app.epg.VideoPlayerClickListener(this, 9).onClick(playerView);
                return true;
            case SHOW_HISTORY_PANEL:
                if (down) app.util.AppUtils.showPremiumOverlay(this, getString(action.labelRes), new app.epg.PremiumActionTask(this, 1));
                return true;
            case ADD_CURRENT_TO_FAVORITES:
                if (down && currentChannel != null) {
                    // Adds the playing channel to the favourites, or removes it when it is one.
                    final int id = currentChannel.channelId;
                    final app.epg.FavoritesManager favorites = app.epg.FavoritesManager.getInstance(this);
                    favorites.executor.execute(() -> new app.epg.FavoriteUpdateTask(favorites, id,
                            AppDatabase.getInstance(this).chaineFavoriteDao().isFavorite(id, userId, playlistId) ? 4 : 2).run());
                }
                return true;
            case SHOW_ADVANCED_CONTROLS:
                if (down) openSettingsMenu();
                return true;
            case SHOW_PROGRAM_LIST:
                if (down) new app.epg.PlayerActionTask2(this, 18).run();
                return true;
            case SHOW_CURRENT_PROGRAM_DETAILS:
                if (down) showChannelInfo(currentChannel); // the info panel with the programme on air
                return true;
            default:
                return false;
        }
    }

    /** Plays the channel delta rows away in the group (wrapping at its ends). */
    public void zapChannel(int delta) {
        int size = loadedChannels.size();
        if (size == 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i < size; i++) {
            if (currentChannel != null && loadedChannels.get(i).channelId == currentChannel.channelId) index = i;
        }
        playChannel(loadedChannels.get(Math.floorMod(index + delta, size)));
    }

    /** Builds the player with its track selector and attaches it to the view. */
    public void initializePlayer() {
        if (player != null) {
            return;
        }
        trackSelector = new DefaultTrackSelector(this);
        // The options of the settings menu as stored: decoders (RenderersFactoryProvider), HDR mode, passthrough.
        android.content.SharedPreferences options = app.util.AppPreferences.getInstance(this).preferences;
        hdrMode = options.getInt("hdr_mode_tv", 0);
        audioCapabilities = androidx.media3.exoplayer.audio.AudioCapabilities.getCapabilities(this);
        for (int encoding : PASSTHROUGH_ENCODINGS) passthroughSupported |= ((androidx.media3.exoplayer.audio.AudioCapabilities) audioCapabilities).supportsEncoding(encoding);
        passthroughEnabled = passthroughSupported && !forcePcm && options.getBoolean("audio_passthrough_enabled", false);
        // The live buffer as Settings' preset or the player's own buffer option stored it (the "tv" kind).
        player = new ExoPlayer.Builder(this, app.iptv.RenderersFactoryProvider.createRenderersFactory(this, null, false)).setTrackSelector(trackSelector)
                .setLoadControl(getSessionController().createLoadControl(com.albevo.wave_iptv.utils.StreamFormatPreferences.isHlsPreferred(this),
                        app.util.AppUtils.loadBufferConfig(getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), "tv"))).build();
        updateTrackSelection(null, false);
        exoPlayer = player;
        playerListeners = new playback.ListenerBundle(new playback.PlayerEventListener(player, this), new playback.FirstFrameListener(this));
        player.addListener(playerListeners.playerListener);
        player.addAnalyticsListener(playerListeners.frameListener);
        player.addAnalyticsListener(new app.epg.PlayerAnalyticsListener(this)); // decoder, format and drop-burst recovery
        if (playerView != null) {
            playerView.setPlayer(player);
        }
        getSessionController().attach(player, this);
    }

    /** Plays the channel's stream and makes it the current channel; a channel without URL is ignored. */
    public void playChannel(ChaineTVEntity channel) {
        if (channel == null || TextUtils.isEmpty(channel.streamUrl)) {
            return;
        }
        if (historyNavigation && !pendingGroupApplied) { // a history pick: the keys go through its group (the history click's pendingGroupId)
            pendingGroupApplied = true;
            zapInGroup(pendingGroupId);
        }
        currentChannel = channel;
        currentChannel3 = channel;
        currentChannelEntity = channel;
        app.epg.PreviewDotsHolder mainSlot = multiScreenActive ? getSlot(0) : null;
        if (mainSlot != null) { // in multi-screen the main player is screen 1's: its slot and label follow
            mainSlot.channel = channel;
            updateSlotView(mainSlot);
        }
        pendingChannel = null;
        channelStartTime = System.currentTimeMillis();
        // The channel joins the watch history when it still plays after the minimum watch time.
        mainHandler.removeCallbacks(historyTask);
        historyTask = new TvChannelRunnable(this, channel, 0);
        mainHandler.postDelayed(historyTask, getMinWatchDurationMs());
        openStream(channel.streamUrl, hasResumeSeek);
        if (isInfoPanelVisible) { // a zap with the info panel up shows the new channel there
            mainHandler.post(new app.epg.VideoPlayerTaskRunnable(this, 24));
        }
    }

    /** Starts the URL (a channel's in the chosen live format, TS or HLS) from the beginning, or at resumePositionMs when resume is true. */
    public void openStream(String url, boolean resume) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = com.albevo.wave_iptv.utils.StreamFormatPreferences.resolveLiveUrl(this, url);
        initializePlayer();
        currentUrl = url;
        streamUrl = url;
        currentStreamUrl = url;
        getSessionController().updateCurrentUrl(url);
        // A new media: the frame-rate controller starts its detection afresh on this player.
        ensureFramerateController();
        framerateController.resetState();
        framerateController.attachToPlayer(player);
        isPrepared = false;
        // A channel's stream is live, a timeshift URL is not; the URL is kept for the catch-up pattern check at READY.
        liveStream = !playback.PlaybackSessionController.isCatchupUrl(url);
        seeking = url;
        startTimeMs = android.os.SystemClock.elapsedRealtime();
        player.setMediaItem(MediaItem.fromUri(url), resume && resumePositionMs > 0L ? resumePositionMs : C.TIME_UNSET);
        hasResumeSeek = false;
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Replays a channel; resume keeps the saved position of the stream, source tells who asked
     * (0 the user, 1 a settings change that needs the stream reopened).
     */
    public void playChannel(ChaineTVEntity channel, boolean resume, int source) {
        Log.d(TAG, "playChannel source=" + source + " resume=" + resume + " " + describeChannel(channel));
        if (resume) {
            savePlaybackPosition();
        }
        hasResumeSeek = resume && resumePositionMs > 0L;
        playChannel(channel);
    }

    /**
     * Plays a channel chosen in the navigator. The stream already playing is kept unless
     * forceRestart; requestFocus moves the channel list focus to it, fromHistory keeps the
     * history order unchanged.
     */
    public void playChannel(ChaineTVEntity channel, boolean requestFocus, boolean forceRestart, boolean fromHistory) {
        if (channel == null) {
            return;
        }
        boolean samePlaying = player != null && TextUtils.equals(com.albevo.wave_iptv.utils.StreamFormatPreferences.resolveLiveUrl(this, channel.streamUrl), currentUrl) && isPrepared;
        if (samePlaying && !forceRestart) {
            currentChannel = channel;
            currentChannel3 = channel;
            currentChannelEntity = channel;
        } else {
            playChannel(channel);
        }
        if (!fromHistory) {
            historyChannel = channel;
        }
        if (requestFocus && channelList != null) {
            channelList.requestFocus();
        }
    }

    public void startPlayback() {
        openStream(currentUrl, false);
    }

    /** Keeps the position of the current stream so a rebuilt player can resume it. */
    public void savePlaybackPosition() {
        if (player != null) {
            currentPositionMs = player.getCurrentPosition();
            resumePositionMs = player.isCurrentMediaItemLive() ? 0L : currentPositionMs;
        }
    }

    public void releasePlayer() {
        if (player == null) {
            return;
        }
        savePlaybackPosition();
        getSessionController().detach();
        player.removeListener(playerListeners.playerListener);
        player.removeAnalyticsListener(playerListeners.frameListener);
        player.release();
        player = null;
        exoPlayer = null;
        isPrepared = false;
        if (playerView != null) {
            playerView.setPlayer(null);
        }
    }

    /** Rebuilds the player (after a change of decoder, buffer or audio settings) and replays the stream. */
    public void reinitializePlayer() {
        releasePlayer();
        initializePlayer();
        openStream(currentUrl, resumePositionMs > 0L);
    }

    public void restartPlayback() {
        restartPlayback("restart");
    }

    public void restartPlayback(String reason) {
        Log.d(TAG, "restartPlayback: " + reason);
        reinitializePlayer();
    }

    public boolean isLiveStream() {
        return player == null || player.isCurrentMediaItemLive() || player.getDuration() == C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }

    public long currentPosition() {
        return getCurrentPosition();
    }

    public long getCurrentPlaylistId() {
        return playlistId;
    }

    /** The playlist of the current group when it has one, else the session's playlist. */
    public long resolvePlaylistId() {
        return groupPlaylistId > 0L ? groupPlaylistId : playlistId;
    }

    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void runInBackground(Runnable task) {
        if (!backgroundExecutor.isShutdown()) {
            backgroundExecutor.execute(task);
        }
    }

    /** Key that identifies a channel across playlists and groups: its tvg-id, else its name. */
    public static String channelKey(ChaineTVEntity channel) {
        if (channel == null) {
            return "";
        }
        return !TextUtils.isEmpty(channel.tvgId) ? "tvg:" + channel.tvgId : "name:" + channel.name;
    }

    public static String channelKeyOf(ChaineTVEntity channel) {
        return channelKey(channel);
    }

    public static String buildChannelKey(ChaineTVEntity channel) {
        return channelKey(channel);
    }

    public static String channelName(ChaineTVEntity channel) {
        return channel == null ? null : channel.name;
    }

    public static String describeChannel(ChaineTVEntity channel) {
        if (channel == null) {
            return "null";
        }
        return channel.name + " (ID: " + channel.channelId + ", tvgId: " + channel.tvgId + ")";
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            playingBeforeStop = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        for (app.epg.PreviewDotsHolder slot : slots) {
            if (!slot.isMain) releaseSlotPlayer(slot);
        }
        releasePlayer();
        backgroundExecutor.shutdown();
        super.onDestroy();
    }

    // Further state read and written by the player's listeners, adapters and tasks.
    public static final int[] CODES = new int[0];
    public static final int[] DELAY_STEPS = new int[0];
    public static final int[] ID_TABLE = new int[0];
    public static final int[] INT_TABLE = new int[0];
    public static final int[] LOOKUP_TABLE = new int[0];
    public static final int[] NO_FLAGS = new int[0];
    public static final int[] OPTION_VALUES = new int[0];
    public static final int[] PRESET_VALUES = new int[0];
    public static final int[] STATE_VALUES = new int[0];
    public java.util.EnumMap actionKeyMap;
    public Dialog activeDialog;
    public Object activePlayer;
    public int activeSlotIndex;
    public int activeTab;
    public boolean advancedSwitchesDirty;
    public Object advancedTouched;
    public Object allGroupIds;
    public boolean allGroupsSelected;
    public Object analyticsHelper;
    public View anchorView;
    public Object audioCapabilities;
    public Object audioChannelCount;
    public Object audioLanguage;
    public Object audioMimeType;
    public long audioOffsetMs;
    public boolean audioPassthrough;
    public boolean audioPassthroughActive;
    public Object audioProcessor;
    public int audioSwitchGeneration;
    public boolean audioSwitchPending;
    public long audioSwitchStartPosition;
    public boolean audioSwitchWatching;
    public boolean autoFocusPrograms;
    public boolean autoHide;
    public View bottomBar;
    public Object bufferingBar;
    /** Status line of the channel list (loading, empty, error); hidden for state 0. */
    public TextView statusTextView;
    /** Shown when the stream cannot be played. */
    public View errorView;
    /** Shows the playback or seek position. */
    public TextView positionView;
    public boolean epgRefreshing;
    public playback.PlaybackSessionController sessionController;
    public boolean catchupActive;
    public Object catchupWindowMs;
    public androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> categoryAdapter2;
    public EpgLoader2 categoryFocus;
    public androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> channelAdapter;
    public androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> channelAdapter2;
    public boolean channelArrivalAwardsGranted;
    public boolean channelCacheReady;
    public View channelDetailsView;
    public app.epg.FavoritesPanelManager channelFavoritesManager;
    public EpgLoader2 channelFocus;
    public app.epg.ChannelHistoryManager channelHistory;
    public Object channelHistoryPanel;
    public boolean channelHistoryShown;
    public int channelId;
    public Set<String> channelKeySet = new HashSet<>();
    public Set channelKeys;
    public Object channelListAdapter;
    public boolean channelListClosing;
    public Object channelListState;
    public View channelListView;
    public boolean channelListVisible;
    public View channelLoadingView;
    public Object channelLogoView;
    public TextView channelNameView;
    public ChannelNavAdapter channelNav;
    public ChannelNavAdapter channelNavAdapter;
    public View channelNotFoundView;
    public Object channelPanel;
    public boolean channelPanelVisible;
    public View channelRecyclerView;
    public Object channelStore;
    public long channelSwitchTime;
    public Object channelsAdapter;
    public boolean channelsLoading;
    public Object channelsProgressBar;
    public Handler clockHandler;
    public Dialog closeDialog;
    public boolean closingDialog;
    public Object connectionMenuFragment;
    public Object contentLimit;
    public Object contentLoader;
    public View contentView;
    public boolean controlsEnabled;
    public Handler controlsHandler = mainHandler;
    public ViewGroup controlsRoot;
    public DeferredAction controlsState;
    public Object credentials;
    public Object currentCard;
    public Object currentCategory;
    public long currentChannelId;
    public Object currentDay;
    public Object currentEpisode;
    public Object currentGroup;
    public Object currentIndex;
    public Object currentPlaylistId;
    public Object currentReminder;
    public long currentRequestId;
    public static Object currentSession;
    public Object currentUserId;
    public boolean customGroupSelected;
    public DataSourceFactories dataSourceFactories;
    public Object database;
    public DaySelectorAdapter daySelectorAdapter;
    public androidx.recyclerview.widget.RecyclerView daySelectorRecyclerView;
    public String decoderName;
    public Object defaultDisplayMode;
    public Runnable deferredRunnable;
    public androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> detailAdapter;
    public EpgLoader2 detailFocus;
    public Object dialogReminder;
    public Object displayTitle;
    public boolean downmixEnabled;
    public boolean durationPending;
    public Object durationRunnable;
    public Object emptyPanel;
    public View emptyView;
    public int enterPressCount;
    public Object epgAdapter;
    public Object epgChannel;
    public View epgContainer;
    public Object epgDate;
    public RecyclerView epgListView;
    public View epgLoadingView;
    public Object epgMessageText;
    public TextView epgMessageView;
    public boolean epgPanelVisible;
    public boolean epgPrefetchEnabled;
    public Handler epgRefreshHandler;
    public Object episode;
    public Object episodeId;
    public Object episodeProgressMap;
    public boolean estimatorRequested;
    public ExecutorService executor;
    public boolean exitConfirmed;
    public Dialog exitDialog;
    public int expandedSlot;
    public View fadeOverlayView;
    public Object failedTracks;
    public View fallbackFocusView;
    public Set<Long> favoriteChannelIds = new HashSet<>();
    public Set<Long> favoriteIds = new HashSet<>();
    public Set<String> favoriteKeys = new HashSet<>();
    public androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> favoritesAdapter;
    public long favoritesGroupId;
    public boolean favoritesMenuMode;
    public boolean favoritesMode;
    public Object favoritesPanel;
    public boolean favoritesReady;
    public boolean favoritesSelected;
    public Object film;
    public Object filmsAdapter;
    public java.util.concurrent.atomic.AtomicBoolean filmsNavigationStarted = new java.util.concurrent.atomic.AtomicBoolean();
    public boolean filterByGroup;
    public Object flatItems;
    public View focusAnchorView;
    public boolean focusEnabled;
    public static final int[] focusIndices = new int[0];
    public Object focusLocked;
    public boolean focusRestorePending;
    public app.epg.FocusTracker focusTracker;
    public Object focusedPosition;
    public Object focusedScreenIndex;
    public boolean forcePcm;
    public Object forceSurfaceWorkaround;
    public Object forcedChannelId;
    public Object forcedGroupId;
    public EpgLoader2 frameRateAdapter;
    public Object frameRateHelper;
    public app.epg.PlaybackSession frameRateSwitcher;
    public Object frameRateTarget;
    public FramerateController framerateController;
    public boolean fullscreenMode;
    public app.epg.SelectableListAdapter groupAdapter;
    public Set<String> groupChannelKeys = new HashSet<>();
    public Object groupExtrasById;
    public Object groupList;
    public Handler groupListView;
    public Object groupName;
    public Object groupOrderChangedReceiver;
    public Object groupPanel;
    public androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> groupRepository;
    public Object groupTitle;
    public TextView groupTitleView;
    public boolean groupsById;
    public Object groupsLoaded;
    public Object groupsPanel;
    public boolean groupsPanelAnimating;
    public Object groupsReady;
    public View guideButton;
    public Object guideChannelLogo;
    public TextView guideChannelName;
    public View guideContent;
    public View guideDetails;
    public View guidePlaceholder;
    public Handler handler;
    public boolean hasFavorites;
    public int hdrMode;
    public Runnable hideControlsTask = this::hideControls;
    public Object hideLabelRunnable;
    public boolean hintLocked;
    public View hintView;
    public ChannelHistoryAdapter historyAdapter;
    public ChaineTVEntity historyChannel;
    public Handler historyHandler;
    public int historyIndex;
    public boolean historyNavigation;
    public long historyPosition;
    public Object historyStartMs;
    public TvChannelRunnable historyTask;
    public static final int[] ids = new int[0];
    public boolean ignoreSwitchChange;
    public Object imageLoader2;
    public static final int[] indexTable = new int[0];
    public View infoBar;
    public android.view.animation.Animation infoFadeOut;
    public View infoOverlay;
    public View infoPanel;
    public Object infoSubtitleView;
    public TextView infoText;
    public Object infoTitleView;
    public boolean initialFocusRequested;
    public static final int[] intConstants = new int[0];
    public static final int[] intTable = new int[0];
    public boolean interlacedAvcWorkaround;
    public int interlacedBurstCount;
    public Object interlacedWorkaroundUrl;
    public Object iptvApi;
    public boolean isAudioMode;
    public boolean isAwaitingChoice;
    public boolean isBusyShowToast;
    public boolean isCatchupOverlayShown;
    public boolean isChannelListOpen;
    public boolean isChannelsLoaded;
    public boolean isChoiceDialogShown;
    public boolean isInfoOverlayShown;
    public boolean isInfoPanelVisible;
    public Object isInitialLoad;
    public boolean isPremium;
    public boolean isPremiumUser;
    public boolean isPreviewMode;
    public boolean isReloadingGroups;
    public boolean isSeries;
    public boolean isSidePanelVisible;
    public java.util.EnumMap keyActionMap;
    public long lastChannelId3;
    public Object lastEnterEvent;
    public long lastEnterTime;
    public Object lastFocusedView;
    public Object lastGroupEndMs;
    public long lastGroupId;
    public long lastGroupStartMs;
    public long lastInterlacedRecoveryTime;
    public Object lastKeepPosition;
    public Object lastKeyCode;
    public long lastKnownPosition;
    public long lastPassthroughErrorTime;
    public Object lastPassthroughRetryTime;
    public long lastPositionMs;
    public long lastPositionMs3;
    public long lastPositionMs5;
    public long lastPostTime;
    public long lastRequestId;
    public long lastRestartRequestTime;
    public int lastSelectedIndex;
    public long lastSwitchTime;
    public ChannelNavAdapter listAdapter;
    public java.util.concurrent.atomic.AtomicLong listRequestToken = new java.util.concurrent.atomic.AtomicLong();
    public boolean liveStream;
    public Object loadRequestId;
    public List<ChaineTVEntity> loadedChannels = new ArrayList<>();
    public Object loadedGroupId;
    public boolean loadingFlag;
    public Object loadingIndicator;
    public View loadingOverlay;
    public Object longPressRunnable;
    public View longPressTarget;
    public boolean longPressTriggered;
    public static final int[] lookupTable = new int[0];
    public View mainFocusView;
    public Handler mainHandler2;
    public Object mediaRepository;
    public RecyclerView menuRecyclerView;
    public MiniEpgAdapter miniEpgAdapter;
    public boolean miniEpgReady;
    public boolean multiAudioActive;
    public app.epg.SelectableListAdapter multiAudioAdapter;
    public RecyclerView multiRightRecyclerView;
    public boolean multiScreenActive;
    public Object multiScreenContainer;
    public int multiScreenLayoutType;
    public boolean multiScreenMode;
    public Object multiScreenStartPosition;
    public boolean multiViewActive;
    public List multiViewChannels;
    public int multiViewCount;
    public Object multiViewFocusIndex;
    public View multiViewFocusView;
    public boolean navigationPending;
    public Object navigationTitle;
    public ExecutorService navigatorExecutor;
    public boolean navigatorSettingsOpen;
    public View overlayPanel;
    public View overlayView;
    public int panelMode;
    public boolean passthroughApplied;
    public boolean passthroughCapable;
    public boolean passthroughEnabled;
    public int passthroughErrorCount;
    public boolean passthroughFailed;
    public boolean passthroughFallback;
    public boolean passthroughFallbackDone;
    public boolean passthroughReady;
    public int passthroughRetryCount;
    public boolean passthroughSupported;
    public Runnable pendingAction;
    public boolean pendingGroupApplied;
    public long pendingGroupId;
    public Object pendingItems;
    public Runnable pendingPlaylistSwitch;
    public Long pendingPosition;
    public Object pendingRefresh;
    public Set<String> pendingRequests = new HashSet<>();
    public Runnable pendingRestartRunnable;
    public Runnable pendingRunnable;
    public Object pendingSelectionTask;
    public Object pendingSlotChannel;
    public Object pendingSlotSource;
    public Object pendingSlotTimestamp;
    public app.epg.VideoPlayerRunnable pendingTrackSwitch;
    public Object phantomSeekMillis;
    public int phantomSeekTarget;
    public View placeholderView;
    public Object playerActivity;
    public Object playerController;
    public static int[] playerFlags = new int[0];
    public Object playerHost;
    public boolean playerReleasedForEditor;
    /** The stream played when the activity stopped: onResume plays it again. */
    public boolean playingBeforeStop;
    public TextView playlistLabel;
    public boolean positionAlreadySet;
    public PositionMapper positionMapper;
    public boolean premiumPromptEnabled;
    public boolean premiumPromptShown;
    public Set<String> previousIntentContext = new java.util.HashSet<>(); // the history row played last (ChannelHistoryClickListener)
    public RecyclerView primaryRecyclerView;
    public ProgramGuideAdapter programAdapter;
    public Map<String, android.util.Pair> programCache = new HashMap<>();
    public TextView programEmptyText;
    public long programEndTime;
    public android.view.animation.Animation programGuideAnimation;
    public View programGuidePanel;
    public boolean programGuideShown;
    public android.view.animation.Animation programInfoAnimation;
    public View programInfoPanel;
    public boolean programInfoVisible;
    public androidx.recyclerview.widget.RecyclerView programList;
    public androidx.recyclerview.widget.RecyclerView programListView;
    public long programStartTime;
    public TextView programTitleView;
    public RecyclerView programsRecycler;
    public Object providedUserId;
    public static final int[] quickMenuButtonIds = new int[0];
    public Object refreshJob;
    public java.util.concurrent.atomic.AtomicBoolean refreshing = new java.util.concurrent.atomic.AtomicBoolean();
    public Map<String, android.util.Pair<Long, ArrayList>> relatedCache = new HashMap<>();
    public boolean reloadOnSessionChange;
    public Dialog reminderDialog;
    public Object remoteActivationAcked;
    public boolean remoteMappingsLoaded;
    public Object renderTarget;
    public long reportSessionState;
    public Object repository;
    public java.util.concurrent.atomic.AtomicLong requestCounter = new java.util.concurrent.atomic.AtomicLong();
    public int requestedPosition;
    public Object resolvedFlag;
    public Object resolvedValue;
    public java.util.concurrent.atomic.AtomicBoolean restartInProgress = new java.util.concurrent.atomic.AtomicBoolean();
    public boolean restoringState;
    public Object resultAdapter;
    public Object resultsRecycler;
    public int resumeAttempts;
    public Runnable resumeCheck;
    public Handler resumeHandler;
    public boolean resumePending;
    public boolean resumePlaying;
    public long resumePosition;
    public androidx.recyclerview.widget.RecyclerView rightDrawerRecyclerView;
    public ViewGroup rootLayout;
    public long savedPlaylistId = -1L;
    public Object savedResizeMode;
    public int screenCount;
    public boolean sdrFallbackApplied;
    public boolean sdrFallbackDisabled;
    public boolean searchInProgress;
    public Object searchView;
    public RecyclerView secondaryRecyclerView;
    public Handler seekHandler = mainHandler;
    public boolean seekPending;
    public String seeking;
    public Object selectedChannelId;
    public int selectedChannelIndex;
    public java.time.LocalDate selectedDate;
    public Object selectedDay;
    public Object selectedDuration;
    public Object selectedEpgDate;
    public Object selectedItemId;
    public int selectedScreenIndex;
    public int selectedSlotIndex;
    public long selectedSourceId;
    public Object selectedSubtitleId;
    public Object selectedSubtitleLabel;
    public int selectedTab;
    public boolean selectionConfirmed;
    public Object serie;
    public Object seriesId;
    public static Object sessionCache;
    public Object sessionManager;
    public boolean showSeconds;
    public View sideActionView;
    public androidx.recyclerview.widget.RecyclerView sideLeftRecyclerView;
    public View sidePanel;
    public RecyclerView sidePanelList;
    public boolean skipNextPlaylistChange;
    public Object slideHelper;
    public boolean slotMenuVisible;
    public Object sourceSwitch;
    public boolean specialGroupSelected;
    public static final int[] stateTable = new int[0];
    public Handler statusHandler;
    public Object streamInfo;
    public boolean subtitleApplied;
    public Object subtitleConfig;
    public Object subtitleLabel;
    public Object subtitleLanguage;
    public Object subtitleMimeType;
    public boolean subtitlesDisabled;
    public Object summaryText;
    public boolean switchRecoveryTriggered;
    public String switchUrl;
    public EpgLoader2 tab0KeyHandler;
    public Object tab0List;
    public EpgLoader2 tab1KeyHandler;
    public Object tab1List;
    public EpgLoader2 tab2KeyHandler;
    public Object tab2List;
    public EpgLoader2 tab3KeyHandler;
    public Object tab3List;
    public boolean terminalError;
    public Object timeoutRunnable;
    public View touchSurface;
    public Object trackSwitchDeadline;
    public boolean tracksDirty;
    public boolean useCurrentPlaylist;
    public Object userProfileStore;
    public androidx.media3.common.Format videoFormat;
    public int viewMode;
    public Object viewModel;
    public Object viewsReady;
    public Object visibleChannelKeys;
    public Object watchHistory;
    public ChannelWatchTracker watchTracker;
    public Handler workHandler;

    // ---- Views of the overlay: loading, buffering, status and error ----

    private static void setShown(Object view, boolean shown) {
        if (view instanceof View) {
            ((View) view).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides one of the progress bars (0: buffering of the stream, 1: loading of the channel list). */
    public void updateBarVisibility(Object bar, boolean visible, int which) {
        setShown(bar, visible);
    }

    /** Shows or hides one of the side panels (favourites, history, groups). */
    public void setPanelState(Object panel, boolean visible, int which) {
        setShown(panel, visible);
        if (!visible && panel instanceof View && ((View) panel).hasFocus() && playerView != null) {
            playerView.requestFocus();
        }
    }

    public void setLoadingVisible(boolean visible) {
        loadingFlag = visible;
        setShown(loadingOverlay, visible);
        setShown(loadingIndicator, visible);
    }

    /** The channel list is loading (or done). */
    public void setLoading(boolean loading) {
        setLoadingVisible(loading);
        setShown(channelsProgressBar, loading);
    }

    /** State 0 hides the status line; any other state shows the text (nothing when null). */
    public void setStatusText(int state, CharSequence text) {
        if (statusTextView == null) {
            return;
        }
        statusTextView.setText(text);
        statusTextView.setVisibility(state == 0 || TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setErrorVisible(boolean visible) {
        setShown(errorView, visible);
    }

    public void showBuffering() {
        isPrepared = false;
        setShown(bufferingBar, true);
    }

    public void setEpgRefreshing(boolean refreshing) {
        epgRefreshing = refreshing;
    }

    /** A new stream attempt succeeded: retries start again from zero. */
    public void resetRetryState() {
        retryCount = 0;
        terminalError = false;
    }

    public void onPlaybackResumed() {
        setErrorVisible(false);
        setShown(bufferingBar, false);
    }

    // ---- Position ----

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && !isDestroyed()) {
                updatePosition(player.getCurrentPosition());
                mainHandler.postDelayed(this, 1000L);
            }
        }
    };

    /** Refreshes the shown position once a second while the player lives. */
    public void startProgressUpdates() {
        mainHandler.removeCallbacks(progressTask);
        mainHandler.post(progressTask);
    }

    public void updatePosition(long positionMs) {
        currentPositionMs = positionMs;
        lastKnownPosition = positionMs;
        showPositionText(positionMs);
    }

    /** Position chosen while scrubbing, shown before the player seeks. */
    public void updateSeekPosition(long positionMs) {
        showPositionText(positionMs);
    }

    private void showPositionText(long positionMs) {
        if (positionView != null) {
            long s = Math.max(0L, positionMs) / 1000L;
            positionView.setText(String.format(Locale.getDefault(), "%d:%02d:%02d", s / 3600L, (s / 60L) % 60L, s % 60L));
        }
    }

    // ---- Dialogs, focus and descriptions ----

    public void onDialogCancelled() {
        activeDialog = null;
        if (playerView != null) {
            playerView.requestFocus();
        }
    }

    /** Makes a dialog row reachable with the D-pad and clickable with OK. */
    public void setupFocusable(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(false);
        view.setClickable(true);
    }

    /** Moves the focus of a list up or down by one row; true when the key was used. */
    public static boolean moveListFocus(Object list, int keyCode) {
        if (!(list instanceof RecyclerView)) {
            return false;
        }
        RecyclerView recyclerView = (RecyclerView) list;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        View focused = recyclerView.getFocusedChild();
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        int position = focused != null ? recyclerView.getChildAdapterPosition(focused) : 0;
        int target = keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP ? position - 1 : position + 1;
        if (target < 0 || target >= adapter.getItemCount()) {
            return true;
        }
        recyclerView.scrollToPosition(target);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(target);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
        return true;
    }

    public static String describePlaybackState(VideoPlayerActivity_TV activity, int state) {
        switch (state) {
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /** The surface or view the video is rendered to, for logs. */
    public static String describeTarget(Object target) {
        if (target == null) {
            return "none";
        }
        if (target instanceof android.view.Surface) {
            return "Surface(valid=" + ((android.view.Surface) target).isValid() + ")";
        }
        return target.getClass().getSimpleName();
    }

    public playback.PlaybackSessionController getSessionController() {
        if (sessionController == null) {
            sessionController = new playback.PlaybackSessionController(this);
        }
        return sessionController;
    }

    /** Buffering is over (the player is READY or shows its first frame): the stream is prepared. */
    public void hideBuffering() {
        setShown(bufferingBar, false);
        isPrepared = player != null;
        if (isPrepared) livePosition = player.isCurrentMediaItemLive() ? player.getCurrentLiveOffset() : -999L;
    }

    // ---- Options panel: four tabs, one list each ----

    private Object tabList(int tab) {
        switch (tab) {
            case 0:
                return tab0List;
            case 1:
                return tab1List;
            case 2:
                return tab2List;
            default:
                return tab3List;
        }
    }

    /** Opens the options panel (when asked) and marks the selected tab. */
    public void refreshOptionsPanel(boolean show) {
        if (show) {
            setShown(sidePanel, true);
            isSidePanelVisible = true;
        }
        ViewGroup titles = findViewById(R.id.tv_settings_tabs);
        for (int tab = 0; tab < 4; tab++) {
            Object list = tabList(tab);
            if (list instanceof View) {
                ((View) list).setSelected(tab == selectedTab);
            }
            titles.getChildAt(tab).setAlpha(tab == selectedTab ? 1f : 0.4f);
        }
    }

    /** Shows the list of one tab and hides the others; requestFocus moves the focus into it. */
    public void showTab(int tab, boolean requestFocus) {
        activeTab = tab;
        for (int i = 0; i < 4; i++) {
            setShown(tabList(i), i == tab);
        }
        Object list = tabList(tab);
        if (requestFocus && list instanceof View) {
            ((View) list).requestFocus();
        }
    }

    public void closeOptionsPanel() {
        boolean wasShown = isSidePanelVisible;
        setShown(sidePanel, false);
        isSidePanelVisible = false;
        if (wasShown && playerView != null) { // only the closed panel's focus goes back to the player
            playerView.requestFocus();
        }
    }

    /**
     * The options panel's views: tab 0 the audio tracks, 1 the subtitles, 2 the decoder switches,
     * 3 the HDR, aspect ratio and passthrough dialogs; VideoKeyListener modes 5, 6, 7 and 4 move
     * through each tab and between them.
     */
    public void setupOptionTabs() {
        sidePanel = findViewById(R.id.tv_side_panel);
        tab0List = sidePanelList = findViewById(R.id.tv_settings_tab0);
        tab1List = findViewById(R.id.tv_settings_tab1);
        tab2List = findViewById(R.id.tv_settings_tab2);
        tab3List = findViewById(R.id.tv_settings_tab3);
        int[] modes = {5, 6, 7, 4};
        for (int tab = 0; tab < 4; tab++) {
            ViewGroup list = (ViewGroup) tabList(tab);
            View.OnKeyListener keys = new app.epg.VideoKeyListener(this, modes[tab]);
            list.setOnKeyListener(keys);
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
                ((RecyclerView) list).addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override public void onChildViewAttachedToWindow(View row) { row.setOnKeyListener(keys); }
                    @Override public void onChildViewDetachedFromWindow(View row) { }
                });
            }
            for (int i = 0; i < list.getChildCount(); i++) list.getChildAt(i).setOnKeyListener(keys);
        }
        app.util.AppPreferences prefs = app.util.AppPreferences.getInstance(this);
        String[] decoderKeys = {"decoder_reuse_disabled", "prefer_software_audio_decoders", "prefer_software_video_decoders", "disable_hevc_hardware_decoders", "strict_idr_start_enabled"};
        int[] switches = {R.id.tv_option_decoder_reuse, R.id.tv_option_software_audio, R.id.tv_option_software_video, R.id.tv_option_hevc_hardware, R.id.tv_option_strict_idr};
        for (int kind = 0; kind < 5; kind++) {
            boolean on = prefs.preferences.getBoolean(decoderKeys[kind], false);
            android.widget.Switch option = findViewById(switches[kind]);
            option.setChecked(on);
            option.setOnCheckedChangeListener(new app.epg.AdvancedOptionListener2(this, new boolean[]{on}, null, prefs, kind));
        }
        TextView hdrState = findViewById(R.id.tv_option_hdr_state);
        int hdr = prefs.preferences.getInt("hdr_mode_tv", 0);
        hdrState.setText(hdrModeLabel(hdr));
        findViewById(R.id.tv_option_hdr).setOnClickListener(new app.epg.EpgActionClickListener(6, this, new int[]{hdr}, prefs, hdrState));
        findViewById(R.id.tv_option_aspect_ratio).setOnClickListener(v -> new app.epg.PlayerActionTask2(this, 13).run());
        findViewById(R.id.tv_option_passthrough).setOnClickListener(v -> new app.epg.PlayerActionTask2(this, 15).run());
    }

    /** The playing stream's audio and subtitle tracks fill tabs 0 and 1. */
    public void fillTrackTabs() {
        ArrayList<Object> audio = new ArrayList<>();
        ArrayList<Object> text = new ArrayList<>();
        for (androidx.media3.common.Tracks.Group group : player != null ? player.getCurrentTracks().getGroups() : new ArrayList<androidx.media3.common.Tracks.Group>()) {
            for (int i = 0; i < group.length; i++) {
                if (group.getType() == C.TRACK_TYPE_AUDIO) audio.add(new app.epg.TrackGroupInfo(group, i));
                if (group.getType() == C.TRACK_TYPE_TEXT) text.add(new app.epg.TrackGroupInfo(group, i));
            }
        }
        ((RecyclerView) tab0List).setAdapter(new app.epg.TrackAdapter(this, audio, (RecyclerView) tab0List, 1));
        ((RecyclerView) tab1List).setAdapter(new app.epg.SubtitleTrackAdapter(this, text, (RecyclerView) tab1List));
    }

    // Members the live player's listeners, adapters and tasks call (app/epg).

    private app.framerate.DisplayModeController displayModeController;

    /** The display-mode manager of this player, made on first use. */
    public app.framerate.DisplayModeController getDisplayModeController() {
        if (displayModeController == null) {
            displayModeController = new app.framerate.DisplayModeController(new app.epg.VideoPlayerHost(this, 5));
            displayModeController.initialResizeMode = app.util.AppPreferences.getInstance(this).getResizeMode();
        }
        return displayModeController;
    }

    /** The decoder preferences were changed: the player is rebuilt so that they apply. */
    public void applyDecoderPreferences() {
        restartPlayback("decoder-preferences");
    }

    /** "yyyyMMddHHmmss Z" time of an XMLTV programme in milliseconds, 0 when it cannot be read. */
    public static long parseEpgTime(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
            java.util.Date date = format.parse(value.trim());
            return date != null ? date.getTime() : 0L;
        } catch (java.text.ParseException e) {
            return 0L;
        }
    }

    private static String formatEpgTime(long millis) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(millis));
    }

    /** The EPG key of a channel: its tvg-id, else its name. */
    private static String epgKey(ChaineTVEntity channel) {
        return !TextUtils.isEmpty(channel.tvgId) ? channel.tvgId : channel.name;
    }

    /** The programme on air now on the channel, null without EPG (database read: call off the UI thread). */
    public EPGEntity getCurrentProgram(ChaineTVEntity channel) {
        if (channel == null) {
            return null;
        }
        return AppDatabase.getInstance(this).epgDao().findCurrentProgram(resolvePlaylistId(), epgKey(channel), formatEpgTime(com.albevo.wave_iptv.utils.UserTimeZoneManager.adjustToProgramTimeline(System.currentTimeMillis(), this)));
    }

    /** The programme of the EPG key airing at timeMs; position is the catch-up position it is looked up for. */
    public EPGEntity findEpgEntry(long position, long timeMs, String key) {
        if (TextUtils.isEmpty(key) || timeMs <= 0L) {
            return null;
        }
        Log.d(TAG, "findEpgEntry position=" + position + " key=" + key);
        return AppDatabase.getInstance(this).epgDao().findCurrentProgram(resolvePlaylistId(), key, formatEpgTime(timeMs));
    }

    /** Start of the programme a reminder is set for. */
    public static long getReminderStartMillis(com.albevo.wave_iptv.entity.ReminderEntity reminder) {
        if (reminder == null) {
            return 0L;
        }
        if (reminder.programStartUtcMillis > 0L) {
            return reminder.programStartUtcMillis;
        }
        return reminder.scheduledAt != null
                ? reminder.scheduledAt.atZone(org.threeten.bp.ZoneId.systemDefault()).toInstant().toEpochMilli() : 0L;
    }

    private Runnable reminderCheckTask;

    /** Checks the reminders again after delayMs. */
    public void scheduleReminderCheck(long delayMs) {
        if (reminderCheckTask != null) {
            mainHandler.removeCallbacks(reminderCheckTask);
        }
        reminderCheckTask = new app.epg.PlayerActionTask2(this, -1);
        mainHandler.postDelayed(reminderCheckTask, Math.max(0L, delayMs));
    }

    /** Closes the reminder popup, if one is showing. */
    public void dismissReminderOverlay() {
        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismiss();
        }
        reminderDialog = null;
        currentReminder = null;
    }

    private Runnable programRefreshTask;

    /** Refreshes the programme information after delayMs (the refresh re-arms itself each minute). */
    public void scheduleProgramRefresh(long delayMs) {
        if (programRefreshTask == null) {
            programRefreshTask = new app.epg.VideoPlayerTaskRunnable(this, 0);
        }
        mainHandler.removeCallbacks(programRefreshTask);
        mainHandler.postDelayed(programRefreshTask, delayMs);
    }

    /** Runs the update that was deferred while the player was busy. */
    public void runDeferredUpdate() {
        Runnable task = pendingRunnable;
        pendingRunnable = null;
        if (task != null) {
            task.run();
        }
    }

    /** A stream (not a local or catch-up file) is playing. */
    public boolean isStreamPlayback() {
        return player != null && !TextUtils.isEmpty(currentUrl)
                && (currentUrl.startsWith("http") || currentUrl.startsWith("rtmp") || currentUrl.startsWith("rtsp") || currentUrl.startsWith("udp"));
    }

    /** A channel counts as watched after this much time on it (Settings' "add to history after"). */
    public long getMinWatchDurationMs() {
        return getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getLong("history_watch_threshold_ms", 60000L); // as ChannelHistoryManager.getWatchThresholdMs reads it
    }

    /** Records a watched channel in the watch history (database write: off the UI thread). */
    public void onChannelWatched(ChaineTVEntity channel, long watchedMs) {
        if (channel == null) {
            return;
        }
        Log.d(TAG, "onChannelWatched " + describeChannel(channel) + " after " + watchedMs + " ms");
        if (channelHistory != null) {
            channelHistory.addEntry(channel);
        }
    }

    public void setCurrentChannel(ChaineTVEntity channel) {
        currentChannel = channel;
        currentChannel3 = channel;
        currentChannelEntity = channel;
        if (channel != null) {
            currentChannelId = channel.channelId;
        }
    }

    /** The channel name, or its display name when the name is empty. */
    public String resolveChannelName(ChaineTVEntity channel, String fallback) {
        if (channel == null) {
            return fallback;
        }
        String name = channel.getDisplayName();
        return TextUtils.isEmpty(name) ? fallback : name;
    }

    public static String getChannelName(ChaineTVEntity channel) {
        return channel == null ? "" : channel.getDisplayName();
    }

    /** Audio delay limits of the delay dialog, in ms. */
    public static long clampDelay(long delayMs) {
        return Math.max(-5000L, Math.min(5000L, delayMs));
    }

    public void showDelayValue(TextView view, long delayMs) {
        if (view != null) {
            view.setText(getString(R.string.audio_delay_value_ms, delayMs));
        }
    }

    /** Stores the audio delay of the playing channel and hands it to the audio processor. */
    public void applyDelay(long delayMs) {
        audioOffsetMs = clampDelay(delayMs);
        getSharedPreferences("AudioOffsetPrefs", MODE_PRIVATE).edit()
                .putLong("offset_" + channelKey(currentChannel), audioOffsetMs).apply();
        if (audioProcessor instanceof app.epg.AudioOffsetProcessor) {
            ((app.epg.AudioOffsetProcessor) audioProcessor).setOffset(audioOffsetMs);
        }
    }

    /** The clock overlay of the live player. */
    public TextView clockView;

    public void updateClock() {
        if (clockView != null) {
            String pattern = app.util.AppUtils.getTimeFormatPattern(this);
            if (showSeconds && !pattern.contains("s")) {
                pattern = pattern.replace("mm", "mm:ss");
            }
            clockView.setText(new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date()));
        }
    }

    public void showLoading(boolean visible) {
        setLoadingVisible(visible);
    }

    /** Refreshes what the overlay shows: the video line (size and frame rate) and the clock. */
    public void refreshOverlay() {
        refreshVideoInfo();
        refreshClockOverlay();
    }

    /** "1920x1080 · 50 fps" of the playing video in the info line. */
    public void refreshVideoInfo() {
        if (infoText == null) {
            return;
        }
        androidx.media3.common.Format format = player != null ? player.getVideoFormat() : null;
        if (format == null) {
            infoText.setText(null);
            return;
        }
        float fps = framerateController != null && framerateController.cachedFps > 0f ? framerateController.cachedFps : format.frameRate;
        StringBuilder sb = new StringBuilder();
        if (format.width > 0 && format.height > 0) {
            sb.append(format.width).append('x').append(format.height);
        }
        if (fps > 0f) {
            if (sb.length() > 0) {
                sb.append(" \u00b7 ");
            }
            sb.append(String.format(java.util.Locale.US, "%.2f fps", fps).replace(".00", ""));
        }
        if (framerateController != null && !android.text.TextUtils.isEmpty(framerateController.formatInfo)) {
            sb.append(" \u00b7 ").append(framerateController.formatInfo);
        }
        infoText.setText(sb.toString());
    }

    /** Shows the clock overlay as the clock settings say (on or off, opacity, corner and size, as the film player does). */
    public void refreshClockOverlay() {
        if (clockView == null) {
            return;
        }
        app.util.AppPreferences prefs = app.util.AppPreferences.getInstance(this);
        clockView.setVisibility(prefs.isClockOverlayEnabled() ? View.VISIBLE : View.GONE);
        clockView.setAlpha(Math.max(0, Math.min(100, prefs.getClockOpacity())) / 100f);
        int position = prefs.getClockPosition(), size = prefs.getClockSize();
        ((android.widget.FrameLayout.LayoutParams) clockView.getLayoutParams()).gravity = position == 0 ? android.view.Gravity.TOP | android.view.Gravity.START
                : position == 2 ? android.view.Gravity.BOTTOM | android.view.Gravity.START : position == 3 ? android.view.Gravity.BOTTOM | android.view.Gravity.END : android.view.Gravity.TOP | android.view.Gravity.END;
        if (baseClockTextSize <= 0f) baseClockTextSize = clockView.getTextSize();
        clockView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, baseClockTextSize * (size == 0 ? 0.85f : size == 2 ? 1.2f : 1f));
        clockView.requestLayout();
        updateClock();
    }

    /** The clock's text size of the layout, which the size setting scales. */
    public float baseClockTextSize;

    /** Creates the frame-rate controller of this player on first use. */
    public void ensureFramerateController() {
        if (framerateController == null) {
            framerateController = new FramerateController(new app.epg.PlayerControls(this));
        }
    }

    /** Buffering shows the loading bar; any other state hides it. */
    public void updateControls() {
        setLoadingVisible(player != null && player.getPlaybackState() == Player.STATE_BUFFERING);
    }

    /** Drops the restart that was waiting to retry the stream. */
    public void cancelPendingRetries() {
        if (pendingRestartRunnable != null) {
            mainHandler.removeCallbacks(pendingRestartRunnable);
            pendingRestartRunnable = null;
        }
        retryCount = 0;
    }

    /** The first frame is on screen: loading and error views go away. */
    public void markVideoActive() {
        setLoadingVisible(false);
        setErrorVisible(false);
        hideBuffering();
    }

    /** Fits the video surface to the playing video's size. */
    public void updateVideoLayout() {
        if (player != null) {
            getDisplayModeController().fitVideoSurface(player.getVideoSize());
        }
    }

    public void resumePlayback() {
        if (player == null || player.getMediaItemCount() == 0) { // released, or rebuilt without its stream
            openStream(currentUrl, true);
            return;
        }
        player.setPlayWhenReady(true);
    }

    /** The programme shown in the info panel; null clears it. */
    public EPGEntity currentProgram;

    public void setCurrentProgram(EPGEntity program) {
        currentProgram = program;
    }

    /** Focuses the first visible row of the list, or the list itself. */
    public void focusFirstVisible(RecyclerView list, androidx.recyclerview.widget.LinearLayoutManager layoutManager) {
        if (list == null || layoutManager == null) {
            return;
        }
        View row = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
        if (row != null) {
            row.requestFocus();
        } else {
            list.requestFocus();
        }
    }

    /** Like focusFirstVisible, falling back to the player's fallback focus view. */
    public void focusFallback(RecyclerView list, androidx.recyclerview.widget.LinearLayoutManager layoutManager) {
        View row = layoutManager != null ? layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()) : null;
        if (row != null) {
            row.requestFocus();
        } else if (fallbackFocusView != null) {
            fallbackFocusView.requestFocus();
        } else if (list != null) {
            list.requestFocus();
        }
    }

    /** Scrolls the list to position and focuses that row once it is laid out. */
    public static void scrollAndFocus(RecyclerView list, RecyclerView.LayoutManager layoutManager, int position) {
        if (list == null || layoutManager == null || position < 0) {
            return;
        }
        layoutManager.scrollToPosition(position);
        list.post(() -> {
            View row = layoutManager.findViewByPosition(position);
            if (row != null) {
                row.requestFocus();
            }
        });
    }

    /** One step of a held D-pad key: a third of the list's height up or down. */
    public static void scrollByKey(RecyclerView list, int keyCode) {
        if (list == null) {
            return;
        }
        int step = Math.max(1, list.getHeight() / 3);
        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) {
            list.scrollBy(0, -step);
        } else if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
            list.scrollBy(0, step);
        }
    }

    public void closeProgramGuide() {
        programGuideShown = false;
        setShown(programGuidePanel, false);
        if (playerView != null) {
            playerView.requestFocus();
        }
    }

    public boolean seekBarFocused;

    /** The position line stays on screen while the seek bar has focus. */
    public void setSeekBarFocused(boolean focused) {
        seekBarFocused = focused;
        if (positionView != null) {
            positionView.setVisibility(focused ? View.VISIBLE : View.GONE);
        }
    }

    public void showSeekPosition(long positionMs) {
        if (positionMs != C.TIME_UNSET) {
            updateSeekPosition(positionMs);
        }
    }

    public static String channelDisplayName(ChaineTVEntity channel) {
        return getChannelName(channel);
    }

    /** Hides the info overlay, the EPG panel and the options panel. */
    public void hideOverlays() {
        setShown(infoOverlay, false);
        setShown(overlayPanel, false);
        setShown(epgContainer, false);
        isInfoOverlayShown = false;
        epgPanelVisible = false;
        closeOptionsPanel();
    }

    public void setOverlayPanelVisible(boolean visible) {
        setShown(overlayPanel, visible);
    }

    /** The controls were hidden: the player view (in multi-screen its key surface) takes the focus back. */
    public void onControlsHidden() {
        isInfoOverlayShown = false;
        View focus = multiScreenActive && touchSurface != null ? touchSurface : playerView;
        // An open panel (the channel list or navigator, the history, the favourites...) keeps the focus it holds.
        if (focus != null && !isPanelShown()) {
            focus.requestFocus();
        }
    }

    /** Shows or hides the sub-option rows of an advanced option. */
    public void setAdvancedOptionViews(boolean show, boolean animate, View first, View second, View third) {
        for (View view : new View[]{first, second, third}) {
            if (view == null) {
                continue;
            }
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            if (animate && show) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(150L).start();
            }
        }
    }

    /** The advanced options changed: the player is rebuilt with them. */
    public void applyAdvancedOptions() {
        restartPlayback("advanced-options");
    }

    public boolean isFavoritesEmpty() {
        return favoriteChannelIds.isEmpty();
    }

    /** Styles the player's dialog; its custom content view (may be null) takes the focus when it shows. */
    public void styleDialog(Dialog dialog, View content) {
        obrafen.ui.DialogStyler.styleDialog(dialog, content == null ? null : shown -> content.requestFocus());
    }

    public void applyDialogStyle(Dialog dialog, View content) {
        styleDialog(dialog, content);
    }

    /**
     * The EPG panel's message: 0 and 3 hide it (nothing to say, programmes shown), 1 says the guide
     * is loading, 2 shows the given text (no guide for it).
     */
    public void showEpgMessage(int state, CharSequence text) {
        if (epgMessageView == null) {
            return;
        }
        if (state == 1) {
            epgMessageView.setText(R.string.update_epg_downloading);
        } else if (state == 2) {
            epgMessageView.setText(TextUtils.isEmpty(text) ? getString(R.string.epg_info_unavailable) : text);
        }
        epgMessageView.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
    }

    public void setEpgStatus(int state, CharSequence text) {
        showEpgMessage(state, text);
    }

    public void setListState(int state, CharSequence text) {
        setStatusText(state, text);
    }

    /** Auto resolution changed: the player is rebuilt with the new size limits. */
    public void applyAutoResolution() {
        restartPlayback("auto-resolution");
    }

    public boolean isControlsEnabled() {
        return controlsEnabled;
    }

    public void restartStream(String reason) {
        restartPlayback(reason);
    }

    /** A passthrough retry is allowed: fewer than two so far, the last one at least 3 s ago. */
    public boolean isSeekHintActive(long nowMs) {
        return retryCount < 2 && nowMs - lastPositionMs >= 3000L;
    }

    /** The receiver refused the encoded audio: passthrough is turned off and the player rebuilt (PCM). */
    public void restartPlaybackAfterPassthrough() {
        passthroughEnabled = false;
        passthroughFallback = true;
        forcePcm = true;
        reinitializePlayer();
    }

    /** The user picked an encoded track again: passthrough is retried on a rebuilt player. */
    public void restartWithPassthrough() {
        passthroughEnabled = true;
        passthroughFallback = false;
        forcePcm = false;
        reinitializePlayer();
    }

    /** Audio delay as stored: clamped to the delay range, in steps of 10 ms. */
    public static long normalizeAudioOffset(long offsetMs) {
        return Math.round(clampDelay(offsetMs) / 10.0) * 10L;
    }

    /** Index of an encoded-audio MIME type among the passthrough encodings, -1 when it is PCM or unknown. */
    public static int findPassthroughIndex(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return -1;
        }
        int encoding = androidx.media3.common.MimeTypes.getEncoding(mimeType, null);
        for (int i = 0; i < PASSTHROUGH_ENCODINGS.length; i++) {
            if (PASSTHROUGH_ENCODINGS[i] == encoding) {
                return i;
            }
        }
        return -1;
    }

    /** At most three passthrough retries, five seconds apart. */
    public boolean canRetryPassthrough(long nowMs) {
        return passthroughRetryCount < 3 && nowMs - lastPassthroughErrorTime >= 5000L;
    }

    /** A dialog of this player is showing (tag names the caller in the log). */
    public boolean isDialogShown(String tag) {
        boolean shown = activeDialog != null && activeDialog.isShowing();
        if (shown) {
            Log.d(TAG, "dialog showing, " + tag + " waits");
        }
        return shown;
    }

    /** Shows the buffer profile (auto, large, very large) of a stored value, as the film player does. */
    public void setBufferLabel(TextView view, String value) {
        if (view == null) {
            return;
        }
        String mode = app.util.AppUtils.normalizeCacheMode(value);
        int label = "large".equals(mode) ? R.string.prefs_buffer_large
                : "very_large".equals(mode) ? R.string.prefs_buffer_very_large : R.string.prefs_buffer_auto;
        view.setText(label);
    }

    /** Closes the options panel, the overlays and the history panel. */
    public void closeMenus() {
        closeOptionsPanel();
        hideOverlays();
        if (channelHistoryShown) {
            closeHistoryPanel();
            restoreFocus();
        }
    }

    /** The channel's group, -1 when it has none. */
    public long resolveGroupId(ChaineTVEntity channel) {
        return channel != null && channel.groupId != null ? channel.groupId : -1L;
    }

    /** Shows or hides the channel list; shown, it closes after 10 s without a key (VideoPlayerTaskRunnable's timeout). */
    public void setChannelsVisible(boolean visible) {
        setShown(channelListView, visible);
        if (!visible) {
            setNavigatorShown(false);
        }
        isChannelListOpen = channelListVisible = visible;
        mainHandler.removeCallbacks(inactivityTimeout);
        if (visible) mainHandler.postDelayed(inactivityTimeout, 10_000L);
    }

    public final Runnable inactivityTimeout = new app.epg.VideoPlayerTaskRunnable(this, 29);

    /** BACK closes the channel list, the history or the favourites panel, or hides the info panel, before it leaves the player. */
    @Override
    public void onBackPressed() {
        if (channelListVisible) {
            setChannelsVisible(false);
        } else if (channelHistoryShown) {
            closeHistoryPanel();
        } else if (channelFavoritesManager != null && channelFavoritesManager.panelVisible) {
            channelFavoritesManager.hide();
        } else if (isInfoPanelVisible) {
            new app.epg.VideoPlayerTaskRunnable(this, 15).run();
        } else {
            super.onBackPressed();
            return;
        }
        restoreFocus();
    }

    /** Moves the channel list selection to index, and focus to it when requestFocus. */
    public void selectChannel(int index, boolean requestFocus) {
        selectedChannelIndex = index;
        if (channelList != null && index >= 0) {
            if (requestFocus && channelList.getLayoutManager() != null) {
                scrollAndFocus(channelList, channelList.getLayoutManager(), index);
            } else {
                channelList.scrollToPosition(index);
            }
        }
    }

    /** Shows the channel's name in the info bar. */
    public void bindChannel(ChaineTVEntity channel) {
        if (channelNameView != null) {
            channelNameView.setText(getChannelName(channel));
        }
    }

    public String logoUrl;

    public void setLogoUrl(String url) {
        logoUrl = url;
    }

    public void applyChannel(ChaineTVEntity channel) {
        setCurrentChannel(channel);
        bindChannel(channel);
    }

    /** Time on a channel after which it goes into the channel history. */
    public long getHistoryDelayMs() {
        return getMinWatchDurationMs();
    }

    /** The stream id of an Xtream URL (its last path segment without extension), null for none. */
    public static String extractStreamId(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = android.net.Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot > 0 ? path.substring(0, dot) : path;
    }

    public EPGEntity findCurrentProgram(ChaineTVEntity channel) {
        return getCurrentProgram(channel);
    }

    public String formatClockOpacity(int percent) {
        return getString(R.string.player_clock_overlay_opacity_value, Math.max(0, Math.min(100, percent)));
    }

    public String formatOpacityText(int percent) {
        return formatClockOpacity(percent);
    }

    public void scrollListTo(int position) {
        if (channelList != null && position >= 0) {
            channelList.scrollToPosition(position);
        }
    }

    /** Hides the info overlay and the options panel. */
    public void hideControls() {
        setShown(infoOverlay, false);
        isInfoOverlayShown = false;
        closeOptionsPanel();
    }

    /** Gives the focus back to the player view. */
    public void restoreFocus() {
        View target = mainFocusView != null ? mainFocusView : playerView;
        if (target != null) {
            target.requestFocus();
        }
    }

    public void setViewShown(Object view, boolean shown, int which) {
        setShown(view, shown);
    }

    public String getClockPositionLabel(int position) {
        switch (position) {
            case 0:
                return getString(R.string.player_clock_overlay_position_top_left);
            case 3:
                return getString(R.string.player_clock_overlay_position_bottom_right);
            case 2:
                return getString(R.string.player_clock_overlay_position_bottom_left);
            default:
                return getString(R.string.player_clock_overlay_position_top_right);
        }
    }

    /** Scrolls a list so that position is the first row. */
    public static void scrollListTo(RecyclerView list, androidx.recyclerview.widget.LinearLayoutManager layoutManager, int position) {
        if (list == null || layoutManager == null || position < 0) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public long getCurrentGroupId() {
        return currentGroupId;
    }

    /** Scrolls the mini EPG to a programme. */
    /** Scrolls the mini EPG to its programme at position. */
    public void scrollToItem(int position) {
        if (miniEpgPanel instanceof RecyclerView && position >= 0) {
            ((RecyclerView) miniEpgPanel).scrollToPosition(position);
        }
    }

    /** Index of the playing channel in the list, -1 when it is not in it. */
    public int findCurrentChannelIndex(java.util.ArrayList channels) {
        if (channels == null || currentChannel == null) {
            return -1;
        }
        for (int i = 0; i < channels.size(); i++) {
            Object item = channels.get(i);
            if (item instanceof ChaineTVEntity && ((ChaineTVEntity) item).channelId == currentChannel.channelId) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasInitialFocus() {
        return initialFocusRequested || (channelList != null && channelList.hasFocus());
    }

    /** First focus of the screen: the player view. */
    public void requestInitialFocus() {
        restoreFocus();
    }

    public void showChannelList() {
        setChannelsVisible(true);
        setNavigatorShown(true);
        if (channelList != null) {
            channelList.requestFocus();
            // A list shown just now has no rows yet: the playing channel's row takes the focus once laid out.
            int playing = findCurrentChannelIndex(new ArrayList<Object>(loadedChannels));
            if (playing >= 0) selectedChannelIndex = playing;
            Runnable focusRow = () -> scrollAndFocus(channelList, channelList.getLayoutManager(), Math.max(0, selectedChannelIndex));
            // The rows are the playing group's again, not those of a group browsed before.
            if (channelAdapter != null) channelAdapter.submitList(new ArrayList<Object>(loadedChannels), focusRow);
            else focusRow.run();
        }
    }

    /** Position to start a new view from: the playing position, 0 without a player. */
    public long getPlaybackPosition() {
        return getCurrentPosition();
    }

    /** Hides the controls after the usual delay. */
    public void scheduleControlsHide() {
        if (hideControlsTask == null) {
            hideControlsTask = this::hideControls;
        }
        mainHandler.removeCallbacks(hideControlsTask);
        mainHandler.postDelayed(hideControlsTask, 5000L);
    }

    public void onMainFocusRestored() {
        focusRestorePending = false;
    }

    private Runnable sessionCheckTask;

    /** Checks the session's expiry again after delayMs (the check runs as PlayerActionTask2's default task). */
    public void scheduleSessionCheck(long delayMs) {
        if (sessionCheckTask != null) {
            mainHandler.removeCallbacks(sessionCheckTask);
        }
        sessionCheckTask = new app.epg.PlayerActionTask2(this, -1);
        mainHandler.postDelayed(sessionCheckTask, delayMs);
    }

    public static String describeFormat(androidx.media3.common.Format format) {
        if (format == null) {
            return "null";
        }
        return format.sampleMimeType + " " + format.width + "x" + format.height
                + (format.frameRate > 0f ? " @" + format.frameRate + "fps" : "")
                + (format.codecs != null ? " codecs=" + format.codecs : "");
    }

    /** What the video is drawn on: a Surface, a SurfaceView or a TextureView. */
    public static String describeOutput(Object output) {
        return output == null ? "null" : output.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(output));
    }

    /** One log line of the video pipeline: step, format, decoder and output. */
    public static void logVideoPipeline(VideoPlayerActivity_TV activity, String step, androidx.media3.common.Format format, Object decoder, Object output) {
        Log.i(TAG, "VideoPipeline " + step + ": format=" + describeFormat(format) + " decoder=" + decoder
                + " output=" + describeOutput(output) + " url=" + activity.currentUrl);
    }

    public static String describeTrackConfig(androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig config) {
        if (config == null) {
            return "null";
        }
        return "encoding=" + config.encoding + " rate=" + config.sampleRate + " channelConfig=" + config.channelConfig
                + " offload=" + config.offload + " tunneling=" + config.tunneling;
    }

    /** One log line for an audio event: step, input format, passthrough state and the AudioTrack. */
    public static String describeAudioState(VideoPlayerActivity_TV activity, String step, androidx.media3.common.Format format,
                                            androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig config) {
        StringBuilder sb = new StringBuilder("[AUDIO] ").append(step);
        if (format != null) {
            sb.append(" mime=").append(format.sampleMimeType).append(" channels=").append(format.channelCount)
                    .append(" rate=").append(format.sampleRate);
        } else {
            sb.append(" format=null");
        }
        sb.append(" passthrough=").append(activity.passthroughEnabled);
        if (config != null) {
            sb.append(" track=").append(describeTrackConfig(config));
        }
        return sb.toString();
    }

    public static boolean isPassthroughEncoding(int encoding) {
        for (int value : PASSTHROUGH_ENCODINGS) {
            if (value == encoding) {
                return true;
            }
        }
        return false;
    }

    /** The audio line of the info overlay: codec and channels of the playing audio. */
    public void updateAudioInfo() {
        androidx.media3.common.Format format = player != null ? player.getAudioFormat() : null;
        audioMimeType = format != null ? format.sampleMimeType : null;
        audioChannelCount = format != null ? format.channelCount : null;
        audioLanguage = format != null ? format.language : null;
    }

    /** A seek target of the timeshift dialog; negative means none. */
    public static Long toPosition(long positionMs) {
        return positionMs >= 0L ? positionMs : null;
    }

    public void applyPosition(Long positionMs) {
        if (player != null && positionMs != null) {
            player.seekTo(positionMs);
        }
    }

    public FramerateController getTrackHelper() {
        return framerateController;
    }

    /** Auto frame rate was switched: the controller exists and the display follows the video. */
    public void applyAutoFrameRate() {
        ensureFramerateController();
        if (frameRateSwitcher == null) {
            frameRateSwitcher = new app.epg.PlaybackSession(this);
        }
        refreshOverlay();
    }

    /** Drops the tasks waiting on the main thread for the previous frame-rate state. */
    public void clearPendingCallbacks() {
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    public void autoHideControls() {
        hideControls();
    }

    public void restoreFocus(Object view) {
        if (view instanceof View && ((View) view).isAttachedToWindow()) {
            ((View) view).requestFocus();
        } else {
            restoreFocus();
        }
    }

    /** The controls are on screen: they hide again after the usual delay. */
    public void onControlsShown() {
        isInfoOverlayShown = true;
        View controls = playerView != null ? playerView.findViewById(R.id.controls_container) : null;
        if (controls != null && !controls.hasFocus() && !isPanelShown()) controls.requestFocus(); // an open panel keeps it
        scheduleControlsHide();
    }

    public void updateTimeLabels() {
        updateClock();
        updatePosition(getCurrentPosition());
    }

    public void hideGuidePanel() {
        closeProgramGuide();
    }

    public void dismissReminderDialog() {
        dismissReminderOverlay();
    }

    public void updateChannelLogo(String url) {
        setLogoUrl(url);
    }

    /** Key of the programme cache: the channel's EPG key and the hour-long time slot. */
    public static String buildCacheKey(ChaineTVEntity channel, long timeSlot) {
        return channelKey(channel) + "@" + timeSlot;
    }

    /** When a snoozed reminder comes back: five minutes from now, never after the programme has started. */
    public static long computeSnoozeTime(com.albevo.wave_iptv.entity.ReminderEntity reminder) {
        long snooze = System.currentTimeMillis() + 5 * 60_000L;
        long start = getReminderStartMillis(reminder);
        return start > 0L ? Math.min(snooze, start) : snooze;
    }

    /**
     * Channels of a group in the user's playlist: a custom group lists its live entries (looked up
     * by number in the playlist), any other group its own visible channels.
     */
    public static java.util.List<ChaineTVEntity> getChannelsForGroup(AppDatabase db, long userId, long playlistId,
                                                                    com.albevo.wave_iptv.entity.GroupEntity group) {
        if (group == null) {
            return new java.util.ArrayList<>();
        }
        if (!group.isCustom()) {
            return new java.util.ArrayList<>(db.chaineTVDao().getChannelsByGroupId(userId, playlistId, group.getId()));
        }
        java.util.ArrayList<ChaineTVEntity> channels = new java.util.ArrayList<>();
        for (com.albevo.wave_iptv.entity.CustomGroupEntryEntity entry : db.customGroupEntryDao().listForGroup(group.getId())) {
            if (entry == null || !"LIVE".equalsIgnoreCase(entry.contentType)) {
                continue;
            }
            if (entry.playlistId != 0 && entry.playlistId != playlistId) {
                continue;
            }
            ChaineTVEntity channel = db.chaineTVDao().findByNumberAndIds((int) entry.contentId, userId, playlistId);
            if (channel != null) {
                channels.add(channel);
            }
        }
        return channels;
    }

    public static java.util.List<ChaineTVEntity> loadGroupChannels(AppDatabase db, long userId, long playlistId,
                                                                  com.albevo.wave_iptv.entity.GroupEntity group) {
        return getChannelsForGroup(db, userId, playlistId, group);
    }

    /** Channels of a group id (-999 the favourites); a group that is gone gives an empty list. */
    public static java.util.List<ChaineTVEntity> loadChannelsForGroupId(AppDatabase db, long userId, long playlistId, long groupId) {
        if (groupId == -999L) return db.chaineFavoriteDao().listFavoriteChannels(userId, playlistId); // the favourites
        com.albevo.wave_iptv.entity.GroupEntity group = db.groupDao().findById(groupId);
        if (group == null) {
            return new java.util.ArrayList<>(db.chaineTVDao().getChannelsByGroupId(userId, playlistId, groupId));
        }
        return getChannelsForGroup(db, userId, playlistId, group);
    }

    /** A group is visible by the user's override when one is stored, else by its own flag. */
    private static boolean isGroupVisible(com.albevo.wave_iptv.entity.GroupEntity group, java.util.Map overrides) {
        Object override = overrides != null ? overrides.get(group.getId()) : null;
        return override instanceof Boolean ? (Boolean) override : group.isVisible();
    }

    /** The user's live groups of a playlist that are not hidden. */
    public java.util.ArrayList<com.albevo.wave_iptv.entity.GroupEntity> loadVisibleGroups(long userId, long playlistId, AppDatabase db) {
        java.util.Map overrides = db.groupVisibilityDao().mapVisibility(userId);
        java.util.ArrayList<com.albevo.wave_iptv.entity.GroupEntity> visible = new java.util.ArrayList<>();
        for (com.albevo.wave_iptv.entity.GroupEntity group : db.groupDao().listByType(playlistId, "LIVE")) {
            if (group != null && isGroupVisible(group, overrides)) {
                visible.add(group);
            }
        }
        return visible;
    }

    /** A playlist shows in the navigator when at least one of its live groups is visible. */
    public static boolean isPlaylistVisible(AppDatabase db, long userId, long playlistId, java.util.LinkedHashMap overrides) {
        for (com.albevo.wave_iptv.entity.GroupEntity group : db.groupDao().listByType(playlistId, "LIVE")) {
            if (group != null && isGroupVisible(group, overrides)) {
                return true;
            }
        }
        return false;
    }

    /** The group to select when a playlist opens: the playing group in the playing playlist, else none. */
    public long resolveChannelTime(long playlistId) {
        return playlistId == resolvePlaylistId() ? currentGroupId : -1L;
    }

    /** Sub-dialog closed without a choice: the options panel comes back on its tab. */
    public void showSettingsDialog() {
        refreshOptionsPanel(true);
        showTab(selectedTab, true);
    }

    /** Back from a navigator setting to the navigator settings tab. */
    public void returnToNavigatorSettings() {
        navigatorSettingsOpen = true;
        showSettingsDialog();
    }

    /** CENTER or ENTER in the options panel clicks the focused row. */
    public void confirmSelection() {
        View focused = getWindow().getDecorView().findFocus();
        if (focused != null) {
            focused.performClick();
        }
    }

    /** Moves the navigator to a group of the group list, focusing it when asked. */
    public void navigateFocusToGroup(int index, boolean requestFocus) {
        if (!(tab0List instanceof RecyclerView) || index < 0) {
            return;
        }
        RecyclerView list = (RecyclerView) tab0List;
        if (requestFocus && list.getLayoutManager() != null) {
            scrollAndFocus(list, list.getLayoutManager(), index);
        } else {
            list.scrollToPosition(index);
        }
    }

    /** Remembers the navigator column holding the focus, so it can be given back later. */
    public void syncNavigatorState() {
        View focused = getCurrentFocus();
        if (focused != null) {
            lastFocusedView = focused;
        }
    }

    /** The navigator panels take the background opacity of the navigator settings. */
    public void applyNavigatorStyle() {
        float alpha = app.util.AppUtils.getNavigatorPanelBgAlpha(this) / 100f;
        for (View panel : new View[]{sidePanel, channelListView, overlayPanel}) {
            if (panel != null && panel.getBackground() != null) {
                panel.getBackground().mutate().setAlpha(Math.round(alpha * 255));
            }
        }
    }

    /** Option rows of the player's lists: full width, padded, focusable. */
    private static void styleRow(VideoPlayerActivity_TV activity, android.widget.LinearLayout row) {
        int pad = activity.dpToPx(12);
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setFocusable(true);
        row.setClickable(true);
        row.setBackgroundResource(android.R.drawable.list_selector_background);
    }

    public static void styleTrackRow(VideoPlayerActivity_TV activity, android.widget.LinearLayout row) {
        styleRow(activity, row);
    }

    public static void styleOptionRow(VideoPlayerActivity_TV activity, android.widget.LinearLayout row) {
        styleRow(activity, row);
    }

    public static void styleChannelRow(VideoPlayerActivity_TV activity, android.widget.LinearLayout row) {
        styleRow(activity, row);
    }

    /** Item views of the option lists are focusable rows with the list selector. */
    public void applyItemStyle(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setBackgroundResource(android.R.drawable.list_selector_background);
        }
    }

    /** The check mark of the selected row, in the text colour. */
    public void styleCheckIcon(android.widget.ImageView icon) {
        if (icon != null) {
            int size = dpToPx(20);
            icon.setLayoutParams(new android.widget.LinearLayout.LayoutParams(size, size));
            icon.setColorFilter(0xFFFFFFFF);
        }
    }

    public void tintSelectionIcon(android.widget.ImageView icon) {
        styleCheckIcon(icon);
    }

    /** Subtitles were turned on or off: the subtitle view follows. */
    public void updateSubtitleState(boolean enabled) {
        subtitlesDisabled = !enabled;
        if (playerView != null && playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        if (trackSelector != null) {
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !enabled));
        }
    }

    public void refreshSubtitles() {
        updateSubtitleState(!subtitlesDisabled);
    }

    /** A panel of the navigator (groups, channels, empty state) shown or hidden. */
    public void showPanel(Object panel, boolean visible, int which) {
        setShown(panel, visible);
        panelMode = visible ? which : panelMode;
    }

    public void onFirstFrameRendered() {
        markVideoActive();
    }

    /** Refreshes the video line and the time labels; full also refreshes the whole overlay. */
    public void refreshPlayerUi(boolean full) {
        refreshVideoInfo();
        updateTimeLabels();
        if (full) {
            refreshOverlay();
        }
    }

    public void refreshUi() {
        refreshPlayerUi(true);
    }

    public void refreshContent() {
        refreshPlayerUi(true);
    }

    public void updateLayout() {
        updateVideoLayout();
    }

    /** The track buttons: several audio tracks make the audio choice active. */
    public void updateTrackButtons() {
        tracksDirty = false;
        int audioGroups = 0;
        if (player != null) {
            for (androidx.media3.common.Tracks.Group group : player.getCurrentTracks().getGroups()) {
                if (group.getType() == C.TRACK_TYPE_AUDIO && group.isSupported()) {
                    audioGroups++;
                }
            }
        }
        multiAudioActive = audioGroups > 1;
    }

    /** New tracks: the audio and video lines follow (userChoice: the user picked them). */
    public void applyTracks(androidx.media3.common.Tracks tracks, boolean userChoice) {
        updateAudioInfo();
        refreshVideoInfo();
        if (userChoice) {
            refreshOverlay();
        }
    }

    public void updateTrackInfo(androidx.media3.common.Tracks tracks) {
        applyTracks(tracks, false);
    }

    public void refreshStatus() {
        updateTimeLabels();
    }

    /**
     * Looks up the programme on air on the playing channel and shows it (lookup off the UI thread;
     * TvChannelRunnable kind 4, while kind 3 is the restart button's).
     */
    public void updateProgramInfo() {
        if (currentChannel != null && !programPreviewActive) { // a previewed programme stays on show
            runInBackground(new TvChannelRunnable(this, currentChannel, 4));
        }
    }

    public void updateProgramInfo(ChaineTVEntity channel) {
        if (channel != null) {
            runInBackground(new TvChannelRunnable(this, channel, 4));
        }
    }

    public void updateControlButtons() {
        updateControls();
    }

    public void hideCatchupPanel() {
        isCatchupOverlayShown = false;
        setShown(overlayPanel, false);
    }

    /** No programme: the programme window of the timeshift bar is cleared. */
    public void clearProgramWindow() {
        programStartTime = 0L;
        programEndTime = 0L;
    }

    public void onProgramInfoUpdated(ChaineTVEntity channel, EPGEntity program) {
        setCurrentProgram(program);
        if (programTitleView != null) programTitleView.setText(program != null ? program.title : null);
        if (infoText != null) infoText.setText(program != null ? program.description : null);
    }

    public boolean scrubbing;

    public void setScrubbing(boolean active) {
        scrubbing = active;
        setSeekBarFocused(active);
    }

    public int indexOfChannel(java.util.ArrayList channels) {
        return findCurrentChannelIndex(channels);
    }

    public void scrollToChannel(int index) {
        selectChannel(index, false);
    }

    public void setEpgLoading(boolean loading) {
        setEpgRefreshing(loading);
    }

    /** The encoding of an audio MIME type, C.ENCODING_INVALID for unknown ones. */
    public static int passthroughEncodingFor(String mimeType) {
        return TextUtils.isEmpty(mimeType) ? C.ENCODING_INVALID
                : androidx.media3.common.MimeTypes.getEncoding(mimeType, null);
    }

    /** The output can take this audio format encoded (passthrough). */
    public boolean isPassthroughSupported(androidx.media3.common.Format format) {
        if (format == null) {
            return false;
        }
        int encoding = androidx.media3.common.MimeTypes.getEncoding(format.sampleMimeType, format.codecs);
        return isPassthroughEncoding(encoding)
                && audioCapabilities instanceof androidx.media3.exoplayer.audio.AudioCapabilities
                && ((androidx.media3.exoplayer.audio.AudioCapabilities) audioCapabilities).supportsEncoding(encoding);
    }

    public void showInfoMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** A key was pressed: the controls, if shown, stay a while longer. */
    public void notifyUserActivity() {
        if (isInfoOverlayShown) {
            scheduleControlsHide();
        }
    }

    public void closeSidePanel() {
        setShown(sidePanel, false);
        isSidePanelVisible = false;
    }

    public void hidePlayerMenus() {
        closeMenus();
    }

    /** The channel list alone (controls row "channels"), without the navigator's groups and mini EPG. */
    public void showChannelPanel() {
        setChannelsVisible(true);
        if (channelList != null) {
            channelList.requestFocus();
        }
    }

    public void openSettingsMenu() {
        showSettingsMenu(0);
    }

    public void showSettingsMenu(int tab) {
        fillTrackTabs();
        selectedTab = tab;
        refreshOptionsPanel(true);
        showTab(tab, true);
    }

    public void showTrackMenu(int tab) {
        showSettingsMenu(tab);
    }

    public void toggleInfoPanel() {
        setInfoPanelActive(!isInfoPanelVisible);
    }

    public void setInfoPanelActive(boolean active) {
        if (active) {
            showChannelInfo(currentChannel);
            return;
        }
        isInfoPanelVisible = false;
        setShown(infoPanel, false);
    }

    public void onOverlayHidden() {
        onControlsHidden();
    }

    public void exitControlsMode() {
        hideControls();
        restoreFocus();
    }

    /** Leaves the player; confirmed says the user already confirmed it. */
    public void exitPlayer(boolean confirmed) {
        exitConfirmed = confirmed;
        finish();
    }

    public int getDialogTextColor() {
        return 0xFFFFFFFF;
    }

    /** A reload is allowed when there is a stream and the last one is at least 3 s old. */
    public boolean canReloadStream() {
        return !TextUtils.isEmpty(currentUrl)
                && android.os.SystemClock.elapsedRealtime() - lastRestartRequestTime >= 3000L;
    }

    public void reloadStream(String reason) {
        lastRestartRequestTime = android.os.SystemClock.elapsedRealtime();
        restartPlayback(reason);
    }

    public static void styleListRow(VideoPlayerActivity_TV activity, android.widget.LinearLayout row) {
        styleRow(activity, row);
    }

    public void applyAccentTint(android.widget.ImageView icon) {
        styleCheckIcon(icon);
    }

    public int selectedIndex() {
        return selectedChannelIndex;
    }

    public int getLayoutMode() {
        return multiScreenLayoutType;
    }

    /** The programme guide panel, behind the premium check (SidePanelCallback shows it on today's programmes). */
    public static void openGuide(VideoPlayerActivity_TV activity) {
        app.util.AppUtils.showPremiumOverlay(activity, activity.getString(R.string.remote_mapping_player_action_show_program_list), new app.epg.SidePanelCallback(activity));
        if (activity.programGuideShown) {
            activity.programGuidePanel.requestFocus();
        }
    }

    public void refreshChannelInfo(ChaineTVEntity channel) {
        bindChannel(channel);
    }

    /** Selects the channel's row in the channel list. */
    public void syncChannelList(ChaineTVEntity channel, RecyclerView list) {
        if (list == null || channel == null || !(list.getAdapter() instanceof androidx.recyclerview.widget.ListAdapter)) {
            return;
        }
        java.util.List items = ((androidx.recyclerview.widget.ListAdapter) list.getAdapter()).getCurrentList();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof ChaineTVEntity && ((ChaineTVEntity) item).channelId == channel.channelId) {
                selectedChannelIndex = i;
                list.scrollToPosition(i);
                return;
            }
        }
    }

    /** The channel's row is the selected one (position in the list). */
    public void selectChannelAt(ChaineTVEntity channel, long position) {
        setCurrentChannel(channel);
        if (position >= 0) {
            selectChannel((int) position, false);
        }
    }

    /** The history panel's slide-in. */
    public android.view.animation.Animation slideInAnimation;

    /** Runs the task once the panel's slide-in animation has ended. */
    public void postAnimationEnd(Runnable task) {
        long duration = slideInAnimation != null ? slideInAnimation.getDuration() : 0L;
        mainHandler.postDelayed(task, duration);
    }

    /** The favourite ids are loaded: the favourites list shows when the favourites group is open. */
    public void onFavoritesCacheReady() {
        favoritesReady = true;
        hasFavorites = !favoriteChannelIds.isEmpty();
        if (favoritesMode) {
            showFavorites(null);
        }
    }

    /** Shows the favourites list (channels, or the given ones when not null). */
    public void showFavorites(java.util.List<ChaineTVEntity> channels) {
        favoritesMode = true;
        if (favoritesAdapter != null) {
            favoritesAdapter.submitList(channels != null ? new ArrayList<>(channels) : null);
        }
    }

    /** Focus moves onto the selected channel row once the list is laid out. */
    public void animateChannelFocus() {
        if (channelList != null && channelList.getLayoutManager() != null && selectedChannelIndex >= 0) {
            scrollAndFocus(channelList, channelList.getLayoutManager(), selectedChannelIndex);
        }
    }

    /** Overlay mode: 0 closes the multi-audio/option overlay, any other mode opens it. */
    public void setOverlayMode(int mode, CharSequence title) {
        panelMode = mode;
        setShown(overlayPanel, mode != 0);
        if (title != null && infoText != null) {
            infoText.setText(title);
        }
    }

    public void updateOverlay(boolean visible) {
        setShown(overlayView, visible);
        isInfoOverlayShown = visible;
    }

    /** Channel details panel: state 0 empties it, other states show the given text. */
    public void bindChannelInfo(int state, CharSequence text) {
        if (channelNameView != null) {
            channelNameView.setText(state == 0 ? null : text);
        }
        setShown(channelDetailsView, state != 0);
    }

    public void clearChannelDetails(int state, CharSequence text) {
        bindChannelInfo(state, text);
    }

    public void updateChannelPanel(Object panel, boolean visible, int which) {
        showPanel(panel, visible, which);
        channelPanelVisible = visible;
    }

    public void setChannelListState(Object panel, boolean visible, int which) {
        showPanel(panel, visible, which);
    }

    public void updateEpgPanel(int state, CharSequence text) {
        showEpgMessage(state, text);
    }

    /** Result of an EPG load: state 1 with reportResult clears the refreshing state. */
    public void updateView(int state, boolean reportResult) {
        if (reportResult) {
            setEpgRefreshing(false);
        }
        showEpgMessage(state == 1 ? 3 : state, null);
    }

    /** Full-screen player mode: the overlays go away, the video takes the screen. */
    public void applyPlayerMode(boolean enabled, boolean fullscreen) {
        fullscreenMode = fullscreen;
        if (enabled) {
            hideOverlays();
            updateVideoLayout();
        }
    }

    public void applyOverlayMode(boolean enabled, boolean fullscreen) {
        fullscreenMode = fullscreen;
        updateOverlay(enabled);
    }

    public void onQualityCheckDone() {
        refreshVideoInfo();
    }

    /** Moves the channel list selection by delta rows, focusing the new row when asked. */
    public void moveSelection(int delta, boolean requestFocus) {
        selectChannel(Math.max(0, selectedChannelIndex + delta), requestFocus);
    }

    public java.util.ArrayList<com.albevo.wave_iptv.entity.GroupEntity> loadGroups(long playlistId, long groupId, AppDatabase db) {
        return loadVisibleGroups(userId, playlistId, db);
    }

    /** The group key to select: the favourites (-1 and -999) are one group, -999. */
    public long resolveGroupKey(long groupId) {
        return groupId == -1L ? -999L : groupId;
    }

    /** Channels of a group, kept for the next open of the same group. */
    private final java.util.Map<String, java.util.List<ChaineTVEntity>> groupChannelCache = new java.util.HashMap<>();

    public void cacheGroupChannels(String key, java.util.ArrayList channels, String groupName, boolean custom, long groupId) {
        if (key != null && channels != null) {
            groupChannelCache.put(key, new ArrayList<ChaineTVEntity>(channels));
        }
    }

    /** Keeps the channels that match the search text (name contains it, any case). */
    public void prepareChannelList(String searchText, java.util.List<ChaineTVEntity> channels, String groupName, boolean custom, long groupId) {
        if (TextUtils.isEmpty(searchText) || channels == null) {
            return;
        }
        String query = searchText.toLowerCase(java.util.Locale.ROOT);
        channels.removeIf(channel -> channel == null || channel.name == null
                || !channel.name.toLowerCase(java.util.Locale.ROOT).contains(query));
    }

    /** The history is empty: the player keeps the focus. */
    public void handleEmptyHistory() {
        channelHistoryShown = false;
        restoreFocus();
    }

    public void showHistoryContent() {
        channelHistoryShown = true;
        setShown(channelHistoryPanel, true);
    }

    /** The history's rows arrive: the panel shows them. */
    public void prepareHistoryContent() {
        setShown(channelHistoryPanel, true);
    }

    /** Index of the programme on air now, 0 when none is. */
    public int findCurrentProgramIndex(java.util.ArrayList programs) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < programs.size(); i++) {
            Object item = programs.get(i);
            if (item instanceof EPGEntity) {
                EPGEntity program = (EPGEntity) item;
                if (parseEpgTime(program.start) <= now && now < parseEpgTime(program.stop)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** The EPG key the channel's programmes are stored under. */
    public String getEpgSource(ChaineTVEntity channel) {
        return channel == null ? null : epgKey(channel);
    }

    public static java.time.LocalDate toLocalDate(Object value) {
        return value instanceof java.time.LocalDate ? (java.time.LocalDate) value : java.time.LocalDate.now();
    }

    public void updatePlayPauseState() {
        updateControls();
    }

    /** A user resumed after a fatal error: the error view goes away. */
    public void clearTerminalError() {
        terminalError = false;
        setErrorVisible(false);
    }

    public long getPlaylistId() {
        return playlistId;
    }

    private playback.PlaybackTimeouts playbackTimeouts;

    /** The buffering and stall watchdog state of this player, made on first use. */
    public playback.PlaybackTimeouts getPlaybackTimeouts() {
        if (playbackTimeouts == null) {
            playbackTimeouts = new playback.PlaybackTimeouts(new app.epg.PlayerControls(this));
        }
        return playbackTimeouts;
    }

    /** The stream ended or failed: it is opened again (at most once every 3 s). */
    public void reconnect(String reason) {
        if (canReloadStream()) {
            reloadStream(reason);
        }
    }

    /** A playback error: it is logged, shown, and the stream is retried up to three times. */
    public void handlePlayerError(PlaybackException error) {
        Log.w(TAG, "Playback error on " + currentUrl + ": " + (error != null ? error.getErrorCodeName() : "null"));
        isPrepared = false;
        // A failing catch-up URL hands on to the next timeshift form built for the programme.
        app.util.TimeshiftCandidate next = playback.PlaybackSessionController.isCatchupUrl(currentUrl) ? getSessionController().nextCandidate(currentUrl) : null;
        if (next != null && getSessionController().retryTimeshiftPlayback(this, next.url, false)) {
            currentUrl = streamUrl = currentStreamUrl = next.url;
            return;
        }
        if (retryCount < 3) {
            retryCount++;
            pendingRestartRunnable = () -> reconnect("player-error");
            mainHandler.postDelayed(pendingRestartRunnable, 1500L * retryCount);
        } else {
            terminalError = true;
            setErrorVisible(true);
        }
    }

    public void applyVideoSize(androidx.media3.common.VideoSize size) {
        updateVideoLayout();
    }

    public void recoverPlayback() {
        reconnect("recover");
    }

    public void closeHistoryPanel() {
        channelHistoryShown = false;
        setShown(channelHistoryPanel, false);
        if (playerView != null) playerView.setUseController(true); // opening the panel turned it off (PremiumActionTask)
    }

    public void showSection(int tab) {
        showSettingsMenu(tab);
    }

    public void showEpgGuide() {
        openGuide(this);
    }

    public void hideProgramInfo() {
        setInfoPanelActive(false);
    }

    /** The info panel shows the channel (the playing one, or the one the navigator rests on) and its programme on air. */
    public void showChannelInfo(ChaineTVEntity channel) {
        // Another channel's info is a preview; the playing channel's ends it.
        programPreviewActive = channel != null && currentChannel != null && channel.channelId != currentChannel.channelId;
        isInfoPanelVisible = true;
        setShown(infoPanel, true);
        bindChannel(channel);
        updateProgramInfo(channel);
    }

    public void refreshEpgOverlay() {
        updateProgramInfo();
    }

    /** Nothing was pressed for a while: the controls and panels close. */
    public void onInactivityTimeout() {
        hideOverlays();
        setChannelsVisible(false);
        restoreFocus();
    }

    public boolean focusTransitionActive;

    public void setFocusTransitionActive(boolean active) {
        focusTransitionActive = active;
    }

    public void cancelFocusAnimation() {
        if (channelList != null) {
            channelList.animate().cancel();
        }
        focusTransitionActive = false;
    }

    /** Asks the display for the video's frame rate (Android 11+). */
    public void applyFrameRate(float fps) {
        if (android.os.Build.VERSION.SDK_INT < 30 || fps <= 0f || playerView == null
                || !(playerView.getVideoSurfaceView() instanceof android.view.SurfaceView)) {
            return;
        }
        android.view.Surface surface = ((android.view.SurfaceView) playerView.getVideoSurfaceView()).getHolder().getSurface();
        if (surface != null && surface.isValid()) {
            surface.setFrameRate(fps, android.view.Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
        }
    }

    public void showRestartProgress() {
        setLoadingVisible(true);
    }

    /** The restart indicator goes away after delayMs if nothing else hid it. */
    public void scheduleRestartReset(long delayMs) {
        mainHandler.postDelayed(() -> setLoadingVisible(false), delayMs);
    }

    public void refreshChannelList() {
        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        }
    }

    /** Opens the films screen, on the named group when one is given. */
    public void openFilmsActivity(String initialGroup) {
        Intent intent = new Intent(this, FilmsActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", resolvePlaylistId());
        if (!TextUtils.isEmpty(initialGroup)) {
            intent.putExtra("initialGroup", initialGroup);
        }
        startActivity(intent);
    }

    /**
     * Loads the channel's programmes of one day (a java.time.LocalDate, else today) off the UI
     * thread and shows them in the programme list.
     */
    public void loadChannelEpg(ChaineTVEntity channel, Object day) {
        if (channel == null) {
            return;
        }
        java.time.LocalDate date = toLocalDate(day);
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        long startMs = date.atStartOfDay(zone).toInstant().toEpochMilli();
        long endMs = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        long playlist = resolvePlaylistId();
        String key = epgKey(channel);
        showEpgMessage(1, null);
        runInBackground(() -> {
            java.util.List<EPGEntity> programs;
            try {
                programs = AppDatabase.getInstance(this).epgDao().findByChannelAndRange(playlist, key, formatEpgTime(startMs), formatEpgTime(endMs));
            } catch (Exception e) {
                Log.w(TAG, "EPG load failed for " + key, e);
                programs = new java.util.ArrayList<>();
            }
            // The rows as the guide list's programmes (recording can start while one is on air).
            final ArrayList<app.epg.EpgProgram> result = new ArrayList<>();
            for (EPGEntity row : programs) {
                long start = parseEpgTime(row.start), stop = parseEpgTime(row.stop);
                result.add(new app.epg.EpgProgram(String.valueOf(row.id), row.title != null ? row.title : "", row.desc != null ? row.desc : "",
                        start, stop, app.util.AppUtils.isInWindow(start, stop, System.currentTimeMillis())));
            }
            runOnUiThread(() -> {
                if (programAdapter != null) {
                    programAdapter.setPrograms(result, channel);
                }
                if (result.isEmpty()) {
                    showEpgMessage(2, null);
                } else {
                    showEpgMessage(3, null);
                }
            });
        });
    }

    public void loadPrograms(ChaineTVEntity channel, Object day) {
        loadChannelEpg(channel, day);
    }

    public void updateProgramGuide(ChaineTVEntity channel, Object day) {
        loadChannelEpg(channel, day);
    }

    public void loadChannelPrograms(ChaineTVEntity channel) {
        loadChannelEpg(channel, null);
    }

    /** Reloads the channel's programmes (today); the flags tell the caller's list state, not needed here. */
    public void loadEpgForChannel(ChaineTVEntity channel, boolean force, boolean keepItems, boolean focus) {
        loadChannelEpg(channel, selectedDate);
    }

    /** The programme window (start and end of the programme on air) sets the timeshift bar. */
    public void updateTimeshiftWindow() {
        updateSeekPosition(getCurrentPosition());
    }

    /** Catch-up playback shows the position line; live playback hides it unless the stream is seekable. */
    public void updateTimeshiftControls(boolean catchup) {
        catchupActive = catchup;
        if (positionView != null) {
            positionView.setVisibility(catchup || !isLiveStream() ? View.VISIBLE : View.GONE);
        }
    }

    /** The HDR mode changed: the video tracks are chosen again (mode 0 takes any, others prefer HEVC/AVC tracks over Dolby Vision). */
    public void updateTrackSelection(androidx.media3.common.Tracks tracks, boolean userChoice) {
        if (trackSelector == null) {
            return;
        }
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setPreferredVideoMimeTypes(hdrMode == 0 ? new String[0]
                        : new String[]{androidx.media3.common.MimeTypes.VIDEO_H265, androidx.media3.common.MimeTypes.VIDEO_H264}));
        if (userChoice) {
            applyTracks(tracks, true);
        }
    }

    /** Cached programmes of a key (programCache: load time, list) when under ten minutes old, else null. */
    public android.util.Pair getCachedPrograms(long nowMs, String key) {
        synchronized (programCache) {
            android.util.Pair cached = programCache.get(key);
            if (cached == null || !(cached.first instanceof Long) || nowMs - (Long) cached.first > 10 * 60_000L) {
                programCache.remove(key);
                return null;
            }
            return cached;
        }
    }

    /** Shows a loaded group's channels in the channel list (called off the UI thread). */
    public void showGroupChannels(java.util.List<ChaineTVEntity> channels, String groupName, boolean custom, long groupId,
                                  long scrollPosition, long rangeEnd, boolean showAll, long selectionId) {
        final java.util.List<ChaineTVEntity> list = new ArrayList<>(channels);
        runOnUiThread(() -> {
            // Only the playing channel's group is zapped through; a browsed one just shows in the navigator.
            if (resolveGroupKey(groupId) == resolveGroupKey(currentGroupId)) loadedChannels = list;
            if (channelAdapter != null) {
                channelAdapter.submitList(new ArrayList<Object>(list));
            }
            channelsReady = true; // the navigator's focused row may now preview its channel (o_2 kind 4)
            if (groupTitleView != null) {
                groupTitleView.setText(groupName);
            }
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).channelId == selectionId) {
                    index = i;
                    break;
                }
            }
            if (index < 0 && scrollPosition >= 0 && scrollPosition < list.size()) {
                index = (int) scrollPosition;
            }
            setLoading(false);
            if (index >= 0) {
                selectChannel(index, false);
            }
        });
    }

    /** Programmes on air now for the channels around focusIndex, looked up in one query. */
    public final java.util.Map<String, EPGEntity> nowPlayingByKey = new java.util.concurrent.ConcurrentHashMap<>();

    public void preloadChannelEpg(java.util.ArrayList channels, int focusIndex, long groupId, long rangeEnd) {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        int from = Math.max(0, focusIndex - 10);
        int to = Math.min(channels.size(), Math.max(focusIndex, 0) + 20);
        java.util.ArrayList<String> keys = new java.util.ArrayList<>();
        for (int i = from; i < to; i++) {
            Object item = channels.get(i);
            if (item instanceof ChaineTVEntity) {
                keys.add(epgKey((ChaineTVEntity) item));
            }
        }
        if (keys.isEmpty()) {
            return;
        }
        try {
            java.util.List<EPGEntity> programs = AppDatabase.getInstance(this).epgDao()
                    .getCurrentProgramsForChannelIdsFast(resolvePlaylistId(), keys, formatEpgTime(System.currentTimeMillis()));
            for (EPGEntity program : programs) {
                if (program != null && program.channel != null) {
                    nowPlayingByKey.put(program.channel, program);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "EPG preload failed for group " + groupId, e);
        }
    }

    // --- app-live: a validated reminder opens its channel here (app.epg.EpgDeferredAction kind 1) ---

    /** Closes the reminder dialog delayMs after its channel was started (or none was found). */
    public void dismissAfterDelay(long delayMs) {
        mainHandler.postDelayed(() -> {
            Dialog shown = reminderDialog;
            if (shown != null && shown.isShowing()) {
                shown.dismiss();
            }
            reminderDialog = null;
        }, delayMs);
    }

    /** Reloads the playlist's visible live groups into the group list, off the UI thread. */
    public void reloadGroups(long playlistId, boolean preserveSelection, boolean initialLoad, boolean usePartialRefresh) {
        isReloadingGroups = true;
        final long selected = selectedGroupId;
        new Thread(() -> {
            java.util.ArrayList<com.albevo.wave_iptv.entity.GroupEntity> groups =
                    loadVisibleGroups(userId, playlistId, AppDatabase.getInstance(this));
            runOnUiThread(() -> {
                isReloadingGroups = false;
                groupsLoaded = true;
                if (groupAdapter != null) {
                    groupAdapter.submitList(new java.util.ArrayList<Object>(groups));
                }
                if (preserveSelection) {
                    selectGroupById(selected);
                }
            });
        }).start();
    }

    /** Marks the group as the selected one (favourites are -999) and redraws the group list. */
    public void selectGroupById(long groupId) {
        selectedGroupId = resolveGroupKey(groupId);
        if (groupAdapter instanceof app.epg.GroupNavigatorAdapter) {
            ((app.epg.GroupNavigatorAdapter) groupAdapter).selectGroupById(selectedGroupId);
        } else if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    // --- app-live wave 3: multi-view slots, key mapping and selection members its callers use ---

    /** The multi-view screens; slot 0 is the main one and keeps the activity's own player. */
    public final java.util.List<app.epg.PreviewDotsHolder> slots = new java.util.ArrayList<>();
    public boolean slotBordersVisible;
    public boolean slotLabelsVisible;

    public app.epg.PreviewDotsHolder getSlot(int index) {
        return index >= 0 && index < slots.size() ? slots.get(index) : null;
    }

    public app.epg.PreviewDotsHolder getScreen(int index) {
        return getSlot(index);
    }

    public app.epg.PreviewDotsHolder getScreen(Object index) {
        return index instanceof Number ? getSlot(((Number) index).intValue()) : null;
    }

    /** The stream the main player is on, handed to the first slot on entering multi-view. */
    public String getCurrentSource() {
        if (!TextUtils.isEmpty(currentStreamUrl)) return currentStreamUrl;
        if (!TextUtils.isEmpty(currentUrl)) return currentUrl;
        return currentChannel != null ? currentChannel.streamUrl : null;
    }

    /** Drops the slots of an earlier session and makes four empty ones (slot 0 is the main one). */
    public void prepareMultiScreen() {
        for (app.epg.PreviewDotsHolder slot : slots) {
            if (!slot.isMain) releaseSlotPlayer(slot);
        }
        slots.clear();
        for (int i = 0; i < 4; i++) {
            app.epg.PreviewDotsHolder slot = new app.epg.PreviewDotsHolder(i);
            slot.displayMode = defaultDisplayMode;
            slots.add(slot);
        }
        multiViewCount = 1;
        expandedSlot = -1;
    }

    /** Puts one frame per slot in the multi-screen container; the main slot shows the main player. */
    public void buildMultiScreenLayout() {
        if (!(multiScreenContainer instanceof ViewGroup)) return;
        ViewGroup container = (ViewGroup) multiScreenContainer;
        for (app.epg.PreviewDotsHolder slot : slots) {
            if (slot.container != null) continue;
            android.widget.FrameLayout frame = new android.widget.FrameLayout(this);
            frame.setFocusable(true);
            frame.setOnLongClickListener(new app.epg.LongClickHandler(this, slot, 11));
            if (slot.isMain) {
                slot.player = player;
                slot.playerView = playerView;
            } else {
                PlayerView view = new PlayerView(this);
                view.setUseController(false);
                frame.addView(view, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                slot.playerView = view;
            }
            TextView label = new TextView(this);
            label.setText(String.valueOf(slot.index + 1));
            frame.addView(label, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            slot.label = label;
            slot.container = frame;
            slot.focusView = frame;
            slot.border = frame;
            container.addView(frame);
        }
        container.setVisibility(View.VISIBLE);
        updateMultiViewLayout(false);
    }

    /** An inactive slot is hidden and its own player released; the main slot keeps playing. */
    public void setSlotActive(app.epg.PreviewDotsHolder slot, boolean active) {
        if (slot == null) return;
        slot.active = active;
        if (!active && !slot.isMain) releaseSlotPlayer(slot);
        if (slot.container != null) slot.container.setVisibility(active || slot.isMain ? View.VISIBLE : View.GONE);
    }

    public static void releaseSlotPlayer(app.epg.PreviewDotsHolder slot) {
        if (slot == null || slot.player == null) return;
        if (slot.playerView != null) slot.playerView.setPlayer(null);
        slot.player.release();
        slot.player = null;
    }

    /** Shows the slot's channel name on its label and binds its player to its view. */
    public static void updateSlotView(app.epg.PreviewDotsHolder slot) {
        if (slot == null) return;
        if (slot.label != null) {
            slot.label.setText(slot.channel != null ? getChannelName(slot.channel) : String.valueOf(slot.index + 1));
        }
        if (slot.playerView != null && slot.player != null) slot.playerView.setPlayer(slot.player);
    }

    /** (Re)starts the slot's own player on its channel, from its saved position if it has one. */
    public void refreshSlot(app.epg.PreviewDotsHolder slot, boolean restart) {
        if (slot == null || slot.isMain) return;
        if (slot.channel == null || TextUtils.isEmpty(slot.channel.streamUrl)) {
            releaseSlotPlayer(slot);
            updateSlotView(slot);
            return;
        }
        if (slot.player != null && !restart) return;
        releaseSlotPlayer(slot);
        ExoPlayer slotPlayer = new ExoPlayer.Builder(this).build();
        slotPlayer.setVolume(0f);
        slotPlayer.setMediaItem(MediaItem.fromUri(slot.channel.streamUrl));
        if (slot.positionMs != Long.MIN_VALUE && slot.positionMs > 0L) slotPlayer.seekTo(slot.positionMs);
        slotPlayer.prepare();
        slotPlayer.setPlayWhenReady(true);
        slot.player = slotPlayer;
        updateSlotView(slot);
    }

    /** A slot can be expanded only when more than one screen shows. */
    public static boolean canExpandSlot(int count, int layoutMode) {
        return count > 1 && layoutMode != 0;
    }

    public void setSlotBordersVisible(boolean visible) {
        slotBordersVisible = visible;
        updateSlotBorders();
    }

    public void setSlotLabelsVisible(boolean visible) {
        slotLabelsVisible = visible;
        for (app.epg.PreviewDotsHolder slot : slots) {
            if (slot.label != null) slot.label.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMultiScreenMode(boolean on) {
        multiScreenMode = on;
        multiViewActive = on;
        closing = on;
        if (!on) expandedSlot = -1;
    }

    /** Only the active slot is drawn with a border (its background) while borders are on. */
    public void updateSlotBorders() {
        for (app.epg.PreviewDotsHolder slot : slots) {
            if (slot.border == null) continue;
            boolean mark = slotBordersVisible && slot.index == activeSlotIndex;
            slot.border.setBackgroundColor(mark ? 0xFFFFFFFF : 0x00000000);
            slot.border.setPadding(mark ? dpToPx(2) : 0, mark ? dpToPx(2) : 0, mark ? dpToPx(2) : 0, mark ? dpToPx(2) : 0);
        }
    }

    public void updateSlotFocus() {
        app.epg.PreviewDotsHolder slot = getSlot(expandedSlot >= 0 ? expandedSlot : activeSlotIndex);
        if (slot != null && slot.focusView != null) {
            slot.focusView.requestFocus();
            multiViewFocusView = slot.focusView;
        }
        updateSlotBorders();
    }

    /**
     * Lays the first multiViewCount slots out in a grid (one, side by side, or two rows); an
     * expanded slot fills the screen alone.
     */
    public void updateMultiViewLayout(boolean animate) {
        if (!(multiScreenContainer instanceof ViewGroup)) return;
        screenCount = multiViewCount; // the screens added (PlayerActionTask2 21) and removed (TvPlayerAction 0)
        ViewGroup container = (ViewGroup) multiScreenContainer;
        int width = container.getWidth() > 0 ? container.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = container.getHeight() > 0 ? container.getHeight() : getResources().getDisplayMetrics().heightPixels;
        int count = Math.max(1, Math.min(multiViewCount, slots.size()));
        int columns = count == 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : 2;
        for (app.epg.PreviewDotsHolder slot : slots) {
            if (slot.container == null) continue;
            boolean shown = expandedSlot >= 0 ? slot.index == expandedSlot : slot.index < count;
            slot.container.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (!shown) continue;
            int cell = expandedSlot >= 0 ? 0 : slot.index;
            int w = expandedSlot >= 0 ? width : width / columns;
            int h = expandedSlot >= 0 ? height : height / rows;
            ViewGroup.LayoutParams lp = slot.container.getLayoutParams();
            if (lp == null) lp = new ViewGroup.LayoutParams(w, h);
            lp.width = w;
            lp.height = h;
            slot.container.setLayoutParams(lp);
            slot.container.setTranslationX((cell % columns) * (float) w);
            slot.container.setTranslationY((cell / columns) * (float) h);
            if (slot.isMain) fitMainPlayerView(w, h, slot.container.getTranslationX(), slot.container.getTranslationY());
        }
        if (expandedSlot > 0) fitMainPlayerView(0, 0, 0f, 0f);
        if (!animate) container.requestLayout();
    }

    public void updateMultiViewControls() {
        for (app.epg.PreviewDotsHolder slot : slots) {
            updateSlotView(slot);
        }
        setSlotLabelsVisible(slotLabelsVisible && multiViewActive);
    }

    /** Leaves multi-view: the extra players are released and the main view gets its controls back. */
    public void exitMultiView() {
        for (app.epg.PreviewDotsHolder slot : slots) {
            if (!slot.isMain) releaseSlotPlayer(slot);
            if (slot.container != null && slot.container.getParent() instanceof ViewGroup) {
                ((ViewGroup) slot.container.getParent()).removeView(slot.container);
            }
        }
        slots.clear();
        multiViewCount = 1;
        multiScreenActive = false;
        setMultiScreenMode(false);
        if (playerView != null) {
            if (savedResizeMode instanceof Integer) playerView.setResizeMode((Integer) savedResizeMode);
            playerView.setUseController(true);
        }
        if (multiScreenContainer instanceof View) ((View) multiScreenContainer).setVisibility(View.GONE);
        fitMainPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f, 0f);
        if (playerView != null) playerView.requestFocus();
    }

    /** The main player's view takes the main screen's cell (the whole screen outside multi-screen). */
    private void fitMainPlayerView(int width, int height, float x, float y) {
        if (playerView == null) return;
        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        playerView.setLayoutParams(lp);
        playerView.setTranslationX(x);
        playerView.setTranslationY(y);
    }

    /**
     * Multi-screen keys: the D-pad moves between the screens shown, OK opens the screen's menu and
     * BACK leaves the expanded screen, then the multi-screen (the main player goes on alone).
     */
    public boolean dispatchMultiScreenKey(android.view.KeyEvent event) {
        int code = event.getKeyCode();
        int step = code == android.view.KeyEvent.KEYCODE_DPAD_LEFT ? -1 : code == android.view.KeyEvent.KEYCODE_DPAD_RIGHT ? 1
                : code == android.view.KeyEvent.KEYCODE_DPAD_UP ? -2 : code == android.view.KeyEvent.KEYCODE_DPAD_DOWN ? 2 : 0;
        boolean ok = code == android.view.KeyEvent.KEYCODE_DPAD_CENTER || code == android.view.KeyEvent.KEYCODE_ENTER;
        if (step == 0 && !ok && code != android.view.KeyEvent.KEYCODE_BACK) return false;
        // OK acts on its release, so the menu it opens does not get the key's release.
        if (event.getAction() != (ok ? android.view.KeyEvent.ACTION_UP : android.view.KeyEvent.ACTION_DOWN)) return true;
        if (ok) {
            dispatchSlot(getSlot(expandedSlot >= 0 ? expandedSlot : activeSlotIndex));
        } else if (code == android.view.KeyEvent.KEYCODE_BACK && expandedSlot >= 0) {
            expandedSlot = -1;
            updateMultiViewLayout(false);
            updateSlotFocus();
        } else if (code == android.view.KeyEvent.KEYCODE_BACK) {
            exitMultiView();
        } else if (expandedSlot < 0 && activeSlotIndex + step >= 0 && activeSlotIndex + step < multiViewCount) {
            onScreenSelected(getSlot(activeSlotIndex + step));
            updateSlotFocus();
        }
        return true;
    }

    /**
     * A screen's menu (OK on it, or a long press): its channel from the channel list, a new screen,
     * expand, play/pause, full screen on its channel, or remove it.
     */
    public void dispatchSlot(app.epg.PreviewDotsHolder slot) {
        if (slot == null) return;
        onScreenSelected(slot);
        updateSlotFocus();
        slotMenuVisible = true;
        Runnable[] actions = {() -> { selectedSlotIndex = slot.index; showChannelList(); }, new app.epg.PlayerActionTask2(this, 21), new app.epg.TvPlayerAction(this, slot, 2),
                new app.epg.TvPlayerAction(this, slot, 3), new app.epg.TvPlayerAction(this, slot, 1), new app.epg.TvPlayerAction(this, slot, 0)};
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setItems(R.array.player_slot_actions, (dialog, which) -> actions[which].run())
                .setOnDismissListener(dialog -> slotMenuVisible = false)
                .show();
    }

    /** In multi-screen a channel chosen in the list plays on the screen whose menu asked for it. */
    public boolean playInSlot(ChaineTVEntity channel) {
        app.epg.PreviewDotsHolder slot = multiScreenActive ? getSlot(selectedSlotIndex) : null;
        if (slot == null) return false;
        selectedSlotIndex = -1;
        setChannelsVisible(false);
        slot.channel = channel;
        slot.positionMs = Long.MIN_VALUE;
        if (slot.isMain) playChannel(channel);
        refreshSlot(slot, true);
        updateSlotView(slot);
        onScreenSelected(slot);
        updateSlotFocus();
        return true;
    }

    /** The split-screen mode keeps screenCount slots; a new one starts on the current channel. */
    public void updateScreenLayout(boolean animate) {
        while (slots.size() < screenCount) {
            app.epg.PreviewDotsHolder slot = new app.epg.PreviewDotsHolder(slots.size());
            slot.channel = currentChannel;
            slot.displayMode = defaultDisplayMode;
            slots.add(slot);
        }
        multiViewCount = screenCount;
        for (app.epg.PreviewDotsHolder slot : slots) {
            if (slot.index < screenCount && slot.channel == null) {
                slot.channel = currentChannel;
                setSlotActive(slot, true);
            }
        }
        buildMultiScreenLayout();
        updateMultiViewLayout(animate);
    }

    public void refreshScreens() {
        for (app.epg.PreviewDotsHolder slot : slots) {
            if (slot.index < screenCount) refreshSlot(slot, false);
            updateSlotView(slot);
        }
    }

    public void refreshSplitLayout(boolean show) {
        if (multiScreenContainer instanceof View) ((View) multiScreenContainer).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) updateMultiViewLayout(false);
    }

    /** Runs the player action a remote key is mapped to; false when the key maps to nothing here. */
    public boolean dispatchMappedKey(app.remote.RemoteKey key) {
        if (key == null || key.keyCodes == null || key.keyCodes.length == 0) return false;
        int code = key.keyCodes[0];
        long now = android.os.SystemClock.uptimeMillis();
        boolean down = dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, code, 0));
        boolean up = dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_UP, code, 0));
        return down || up;
    }

    /** The slot holder of the channel row at position, when the channel list has it bound. */
    public app.epg.PreviewDotsHolder findChannelHolder(Object position) {
        if (!(position instanceof Number) || channelList == null) return null;
        RecyclerView.ViewHolder holder = channelList.findViewHolderForAdapterPosition(((Number) position).intValue());
        if (holder == null || !(holder.itemView.getTag() instanceof ChaineTVEntity)) return null;
        app.epg.PreviewDotsHolder slot = new app.epg.PreviewDotsHolder(((Number) position).intValue());
        slot.channel = (ChaineTVEntity) holder.itemView.getTag();
        slot.focusView = holder.itemView;
        return slot;
    }

    /** The id the channel's stream has on the server (the last path part of its url), or 0. */
    public long lookupVodId(ChaineTVEntity channel) {
        if (channel == null) return 0L;
        String id = extractStreamId(channel.streamUrl);
        if (id == null) return 0L;
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String formatOpacity(int percent) {
        return formatClockOpacity(percent);
    }

    /** The frame-rate switch delay: its value in seconds and which of the three steps is chosen. */
    public void updateFrameRateDelayOptions(TextView valueView, android.widget.ImageView shortIcon,
            android.widget.ImageView defaultIcon, android.widget.ImageView longIcon, long delayMs) {
        if (valueView != null) valueView.setText((delayMs / 1000L) + " s");
        if (shortIcon != null) shortIcon.setVisibility(delayMs == 1000L ? View.VISIBLE : View.INVISIBLE);
        if (defaultIcon != null) defaultIcon.setVisibility(delayMs == 3000L ? View.VISIBLE : View.INVISIBLE);
        if (longIcon != null) longIcon.setVisibility(delayMs == 5000L ? View.VISIBLE : View.INVISIBLE);
    }

    /** Makes the group the selected one and shows its channels (favourites are -999). */
    public void applySelection(long groupId, boolean isCustom, boolean focusList, boolean refresh) {
        selectedGroupId = resolveGroupKey(groupId);
        currentGroupIsCustom = isCustom;
        if (refresh && groupAdapter != null) groupAdapter.notifyDataSetChanged();
        if (focusList && channelList != null) channelList.requestFocus();
    }

    /** Loads the group's channels off the UI thread when the earlier step succeeded. */
    public void loadSelection(long groupId, boolean focusList, boolean isCustom, boolean success) {
        if (!success) return;
        final long group = resolveGroupKey(groupId);
        final long pid = resolvePlaylistId();
        runInBackground(() -> {
            java.util.List<ChaineTVEntity> channels = loadChannelsForGroupId(AppDatabase.getInstance(this), userId, pid, group);
            for (ChaineTVEntity c : channels) asPlayable(c);
            showGroupChannels(channels, null, isCustom, group, 0L, -1L, false, -1L);
            runOnUiThread(() -> {
                if (channelAdapter != null) channelAdapter.notifyDataSetChanged();
                if (focusList && channelList != null && !channels.isEmpty()) channelList.requestFocus();
            });
        });
    }

    /** Reloads the playlist's channels of the current group into the channel list. */
    public void loadChannels(long playlistId, boolean preserveSelection, boolean refresh, boolean focus) {
        this.playlistId = playlistId;
        loadSelection(currentGroupId, focus, currentGroupIsCustom, refresh);
    }

    public void loadCategories(long playlistId, boolean preserveSelection, boolean initialLoad, boolean partial) {
        reloadGroups(playlistId, preserveSelection, initialLoad, partial);
    }

    /** Reopens the programme guide on the channel with the given id when it is the playing one. */
    public void refreshProgramGuide(long channelId) {
        if (currentChannel != null && currentChannel.channelId == channelId) {
            openGuide(this);
        }
    }

    public int selectedPrimaryPosition = -1;
    public int selectedSecondaryPosition = -1;

    /** Selects and focuses the row at index of the primary list (-1 clears the selection). */
    public void selectPrimaryPosition(int index) {
        selectedPrimaryPosition = index;
        selectListRow(primaryRecyclerView, index);
    }

    public void selectSecondaryPosition(int index) {
        selectedSecondaryPosition = index;
        selectListRow(secondaryRecyclerView, index);
    }

    private static void selectListRow(RecyclerView list, int index) {
        if (list == null || index < 0) return;
        list.scrollToPosition(index);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        if (holder != null) {
            holder.itemView.requestFocus();
        } else {
            list.requestFocus();
        }
    }

    /** Picks the index-th audio track group among the current tracks. */
    public void applyMultiAudioSelection(int index) {
        if (player == null) return;
        int n = 0;
        for (androidx.media3.common.Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) continue;
            if (n++ == index) {
                player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                        .setOverrideForType(new androidx.media3.common.TrackSelectionOverride(group.getMediaTrackGroup(), 0))
                        .build());
                return;
            }
        }
    }

    public void setupDialog(app.dialog.AppDialog dialog, View content) {
        obrafen.ui.DialogStyler.styleDialog(dialog, null);
    }

    /** Forgets the session's report; a non-null one is logged. */
    public void applySessionReport(Object report) {
        if (report != null) Log.d(TAG, "session report: " + report);
        reportSessionState = -1L;
    }

    // --- the navigator: group list and mini EPG beside the channel list ---
    public View miniEpgPanel;
    public boolean miniEpgVisible;
    /** The channel the navigator rests on while it is not playing (the mini EPG's channel). */
    public ChaineTVEntity previewChannel;
    public boolean programPreviewActive;

    /** Shows or hides the navigator's group list and mini EPG; shown, the groups load with the playing one selected. */
    public void setNavigatorShown(boolean shown) {
        setShown(groupPanel, shown);
        setShown(miniEpgPanel, shown);
        miniEpgVisible = shown;
        if (!shown && programPreviewActive) { // the preview ends with the navigator: the panel shows the playing channel again (a chosen one once it plays)
            programPreviewActive = false;
            mainHandler.post(new app.epg.VideoPlayerTaskRunnable(this, 24));
        }
        if (shown) {
            selectedGroupId = currentGroupId;
            reloadGroups(resolvePlaylistId(), true, false, false);
        }
    }

    /** A programme of the mini EPG got focus: its details show in the info panel. */
    public void showProgramInfo(ChaineTVEntity channel, EPGEntity program) {
        isInfoPanelVisible = true;
        setShown(infoPanel, true);
        bindChannel(channel);
        if (programTitleView != null) programTitleView.setText(program.title);
        if (infoText != null) infoText.setText(program.description);
    }

    /**
     * A programme row was long-pressed (LongClickHandler 8: the mini EPG, 9: the guide): its
     * reminder or its recording is chosen, and ProgramActionRunnable runs it (0 reminder, 1 recording).
     */
    public boolean showReminder(app.epg.ProgramInfo program, View anchor) {
        if (program == null || isFinishing()) return false;
        CharSequence[] actions = {getString(R.string.tv_my_wave_badge_reminder), getString(R.string.tv_my_wave_badge_recording)};
        new android.app.AlertDialog.Builder(this).setTitle(program.title)
                .setItems(actions, (dialog, which) -> new app.epg.ProgramActionRunnable(this, program, which).run())
                .show();
        return true;
    }

    /**
     * The channel a programme action acts on, with where it was opened from: type 1 (catch-up) is
     * the playing channel, any other the channel shown in the guide (the playing one if none).
     */
    public app.epg.ChannelContext getChannelContext(int channelType) {
        ChaineTVEntity channel = channelType != 1 && epgChannel instanceof ChaineTVEntity
                ? (ChaineTVEntity) epgChannel : currentChannel;
        if (channel == null) return null;
        long playlist = channel.playlistId > 0 ? channel.playlistId : playlistId;
        return new app.epg.ChannelContext(channel, userId, playlist, currentGroupId, currentGroupIsCustom);
    }

    /**
     * A supported video track that is not Dolby Vision (the SDR fallback); with preferSelected the
     * selected one is taken first. Null when every video track is Dolby Vision or unsupported.
     */
    public app.epg.VideoTrackChoice findSdrVideoTrack(androidx.media3.common.Tracks tracks, boolean preferSelected) {
        if (tracks == null) return null;
        app.epg.VideoTrackChoice found = null;
        for (androidx.media3.common.Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
            for (int i = 0; i < group.length; i++) {
                androidx.media3.common.Format format = group.getTrackFormat(i);
                if (!group.isTrackSupported(i)) continue;
                if (format.sampleMimeType != null && format.sampleMimeType.startsWith(MimeTypes.VIDEO_DOLBY_VISION)) continue;
                if (preferSelected && group.isTrackSelected(i)) return new app.epg.VideoTrackChoice(group, i);
                if (found == null) found = new app.epg.VideoTrackChoice(group, i);
            }
        }
        return found;
    }

    /** The channels of the playing group, shared with the EPG side (app.epg.ChannelCache). */
    public final app.epg.ChannelCache channelCache = app.epg.ChannelCache.INSTANCE;

    public static String getChannelDisplayName(ChaineTVEntity channel) {
        return channelDisplayName(channel);
    }

    /**
     * Opens or closes the seek-step panel: the two step choices show only while it is open, the
     * switch follows it and focus goes to the panel (or back to the info view on closing).
     */
    public static void toggleDelayPanel(View panel, View infoFocusView, boolean open, View shortStep,
            View longStep, android.widget.Switch toggle) {
        setShown(panel, open);
        setShown(shortStep, open);
        setShown(longStep, open);
        if (toggle != null && toggle.isChecked() != open) toggle.setChecked(open);
        if (open && panel != null) {
            panel.requestFocus();
        } else if (!open && infoFocusView != null) {
            infoFocusView.requestFocus();
        }
    }

    /** Shows the programme (title, then its hours and description) in the info panel of the channel. */
    public void showEpgProgram(app.epg.EpgProgram program, ChaineTVEntity channel) {
        if (program == null) return;
        if (programTitleView != null) programTitleView.setText(program.title);
        if (infoText != null) {
            java.text.DateFormat time = android.text.format.DateFormat.getTimeFormat(this);
            String hours = program.startTime > 0 && program.endTime > program.startTime
                    ? time.format(new Date(program.startTime)) + " - " + time.format(new Date(program.endTime)) : "";
            String text = TextUtils.isEmpty(program.description) ? hours
                    : (hours.isEmpty() ? program.description : hours + "\n" + program.description);
            infoText.setText(text);
        }
        if (channel != null && channelNameView != null) channelNameView.setText(channelDisplayName(channel));
    }

    /** A split screen got focus: it becomes the active one (its sound and border). */
    public void onScreenSelected(app.epg.PreviewDotsHolder slot) {
        if (slot == null) return;
        activeSlotIndex = slot.index;
        focusedScreenIndex = slot.index;
        selectedScreenIndex = slot.index;
        for (app.epg.PreviewDotsHolder other : slots) {
            if (other.player != null) other.player.setVolume(other == slot ? 1f : 0f);
        }
        updateSlotBorders();
    }

    /** A group of the navigator was clicked (or kept focus): it becomes selected and its channels load. */
    public void onGroupClicked(int position, long groupId) {
        selectGroupById(groupId);
        loadSelection(groupId, false, currentGroupIsCustom, true);
    }

    /** Plays the channel of the list row and closes the list. */
    public void openChannel(app.epg.PreviewDotsHolder holder) {
        if (holder == null || holder.channel == null) return;
        setChannelsVisible(false);
        channelListVisible = false;
        zapInGroupOf(holder.channel);
        playChannel(holder.channel);
    }

    /** A channel chosen in the navigator: of a browsed group, that group (the list on show) becomes the one zapped through. */
    public void zapInGroupOf(ChaineTVEntity channel) {
        for (ChaineTVEntity c : loadedChannels) if (c.channelId == channel.channelId) return;
        if (channelAdapter == null) return;
        java.util.List<ChaineTVEntity> shown = new ArrayList<>();
        for (Object item : channelAdapter.getCurrentList()) if (item instanceof ChaineTVEntity) shown.add((ChaineTVEntity) item);
        loadedChannels = shown;
        currentGroupId = selectedGroupId;
    }

    /** A channel picked in the history or the favourites panel: its group (-999 the favourites) becomes the one zapped through and the navigator's. */
    public void zapInGroup(long groupId) {
        currentGroupId = groupId;
        loadSelection(groupId, false, false, true);
    }

    /** The row's channel is confirmed: it plays unless it is already the playing one. */
    public void confirmChannel(app.epg.PreviewDotsHolder holder) {
        if (holder == null || holder.channel == null) return;
        if (currentChannel != null && channelKey(currentChannel).equals(channelKey(holder.channel))) {
            setChannelsVisible(false);
            channelListVisible = false;
            return;
        }
        openChannel(holder);
    }

    /** In preview mode a click on a preview screen plays its channel in the main player. */
    public void selectPreview(app.epg.PreviewDotsHolder holder) {
        if (holder == null) return;
        onScreenSelected(holder);
        if (holder.channel != null && !holder.isMain) playChannel(holder.channel);
    }

    /**
     * The channel list's message: 2 shows the text (an error, the list is emptied by the caller) in
     * the list's empty view, or in the status line when that view holds no text; 0 hides it.
     */
    public void showMessage(int state, String text) {
        boolean shown = state == 2 && !TextUtils.isEmpty(text);
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(shown ? text : "");
            emptyView.setVisibility(shown ? View.VISIBLE : View.GONE);
        } else {
            setShown(emptyView, shown);
            setStatusText(shown ? 1 : 0, text);
        }
    }

    /**
     * The channel panel's state once its list is loaded: 0 shows the channel list, 1 the empty
     * panel in its place; animate fades the shown one in.
     */
    public void showPanel(int mode, boolean animate) {
        panelMode = mode;
        Object shown = mode == 0 ? channelListView : emptyPanel;
        setShown(channelListView, mode == 0);
        setShown(emptyPanel, mode != 0);
        if (animate && shown instanceof View) {
            ((View) shown).setAlpha(0f);
            ((View) shown).animate().alpha(1f).setDuration(200L).start();
        }
    }

    // --- Kotlin callers (app.epg click dispatchers, background tasks) ---

    /** Set by the favourites panel just before it switches channel, so the switch knows its origin. */
    public boolean nextSwitchFromFavorites;

    /** Plays the channel picked in a panel (nothing for none); picked in the favourites, the keys go through them. */
    public void switchToChannel(ChaineTVEntity channel) {
        boolean fromFavorites = nextSwitchFromFavorites;
        nextSwitchFromFavorites = false;
        if (channel == null) return;
        Log.d(TAG, "switchToChannel " + channelKey(channel) + (fromFavorites ? " (favourites)" : ""));
        if (fromFavorites) zapInGroup(-999L);
        closeMenus();
        playChannel(channel);
    }

    public void playLiveChannel(ChaineTVEntity channel) {
        if (channel != null) playChannel(channel);
    }

    public void closeProgramList() {
        hideGuidePanel();
        if (playerView != null) playerView.requestFocus();
    }

    public void focusProgramList() {
        View list = epgListView != null ? epgListView : programGuidePanel;
        if (list != null) list.requestFocus();
    }

    public void hideMenu() {
        closeMenus();
    }

    public void showEmptyState(String text) {
        showMessage(2, text);
    }

    public void setLoadingState(boolean loading) {
        setLoading(loading);
    }

    public void scheduleReminderRefresh(long delayMs) {
        scheduleReminderCheck(delayMs);
    }

    public void refreshNavigatorStyle() {
        applyNavigatorStyle();
    }

    public void clearPendingState() {
        clearPendingCallbacks();
    }
    // --- frame-rate settings used by the auto-framerate dialog (app.epg.DialogClickListener2) ---

    /** Key of the manual frame rate saved for the playing stream; null while nothing plays. */
    public String frameRatePrefKey() {
        return TextUtils.isEmpty(currentUrl) ? null : "manual_framerate_" + currentUrl;
    }

    /** Turns auto frame rate on or off in the controller; turning it on applies it at once. */
    public void applyAutoFramerate(boolean enabled) {
        ensureFramerateController();
        framerateController.setAutoFramerateEnabled(enabled);
        if (enabled) {
            framerateController.applyAutoFramerate();
        }
        refreshOverlay();
    }

    /** The frame rate detected for the playing stream, or null when none is known yet. */
    public Float currentFrameRate() {
        return framerateController != null && framerateController.cachedFps > 0f ? framerateController.cachedFps : null;
    }

    /** Saves fps as the manual frame rate of the playing stream. */
    public void saveFrameRate(float fps) {
        String key = frameRatePrefKey();
        if (key != null) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat(key, fps).apply();
        }
    }

    /** Gives the display back its default rate (Android 11+). */
    public void resetFrameRate() {
        if (android.os.Build.VERSION.SDK_INT < 30 || playerView == null
                || !(playerView.getVideoSurfaceView() instanceof android.view.SurfaceView)) {
            return;
        }
        android.view.Surface surface = ((android.view.SurfaceView) playerView.getVideoSurfaceView()).getHolder().getSurface();
        if (surface != null && surface.isValid()) {
            surface.setFrameRate(0f, android.view.Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
        }
    }

    /** Saves whether series episodes also follow the auto frame rate. */
    public void updateSeriesFramerate(boolean enabled) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("auto_framerate_series_tv", enabled).apply();
    }

    /**
     * Shows a settings toggle in state on: the switch follows it, the views that only apply while
     * it is on (focusTarget, options) show only then, and the label is enabled with it.
     */
    public static void updateToggleViews(View label, View toggleRow, boolean on, View focusTarget, View options, android.widget.Switch toggle) {
        toggle.setChecked(on);
        if (label != null) {
            label.setEnabled(on);
        }
        if (focusTarget != null) {
            focusTarget.setVisibility(on ? View.VISIBLE : View.GONE);
        }
        if (options != null) {
            options.setVisibility(on ? View.VISIBLE : View.GONE);
        }
        toggleRow.setActivated(on);
    }

    // --- list clicks routed here by app.epg.ClickDispatcher ---

    /** Set by the favourites panel just before it switches channel. */
    /** A channel row was clicked: it is selected and played. */
    public void onChannelClicked(ChaineTVEntity channel, int position) {
        if (channel == null || playInSlot(channel)) {
            return;
        }
        selectChannel(position, false);
        setChannelsVisible(false); // the row chosen closes the list, as openChannel does
        restoreFocus();
        zapInGroupOf(channel);
        playChannel(channel);
    }

    /** A programme of the mini guide was clicked: it becomes the programme shown. */
    public void onProgramClicked(EPGEntity program, int position) {
        if (program != null) {
            setCurrentProgram(program);
        }
    }

    /** A playlist was clicked: its groups are loaded in place of the current ones. */
    public void onPlaylistClicked(com.albevo.wave_iptv.entity.PlaylistEntity playlist, int position) {
        if (playlist == null) {
            return;
        }
        playlistId = playlist.playlistId;
        groupPlaylistId = -1L;
        reloadGroups(playlist.playlistId, false, true, false);
    }

    /** Loads the programmes of channel for the day picked in the date list. */
    public void loadProgramsForDate(ChaineTVEntity channel, Object day) {
        loadChannelEpg(channel, formatEpgDate(day));
    }

    /** The day picked in the date list (a threeten or java.time date) as the guide's date; today if none. */
    public static java.time.LocalDate formatEpgDate(Object day) {
        if (day instanceof org.threeten.bp.LocalDate) {
            org.threeten.bp.LocalDate date = (org.threeten.bp.LocalDate) day;
            return java.time.LocalDate.of(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        }
        return toLocalDate(day);
    }

    /** The list of the history panel; null until the panel is built. */
    public androidx.recyclerview.widget.RecyclerView channelHistoryList;

    // ---- leaf-epg: catch-up of a past programme (ClickDispatcher2 kind 6)

    /**
     * Plays a past programme of the channel through the provider's timeshift URLs, built from the
     * channel's stream URL (base/user/password/stream). The session controller keeps the other
     * candidates for its retries; the pattern that last worked for the playlist comes first.
     */
    public void playCatchup(app.epg.EpgProgram program, ChaineTVEntity channel) {
        if (program == null || channel == null || TextUtils.isEmpty(channel.streamUrl)) {
            return;
        }
        android.net.Uri uri = android.net.Uri.parse(channel.streamUrl);
        java.util.List<String> segments = uri.getPathSegments();
        int count = segments.size();
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getEncodedAuthority()) || count < 3) {
            app.util.AppUtils.makeToast(this, R.string.replay_not_available, 0).show();
            return;
        }
        app.util.CandidateRequest request = new app.util.CandidateRequest();
        request.baseUrl = uri.getScheme() + "://" + uri.getEncodedAuthority();
        request.username = segments.get(count - 3);
        request.password = segments.get(count - 2);
        String last = segments.get(count - 1);
        int dot = last.lastIndexOf('.');
        request.streamId = dot > 0 ? last.substring(0, dot) : last;
        // Start in the device's zone, moved by the catch-up offset when it does not follow the guide.
        long shiftMs = app.util.AppUtils.resolveSpanCount(this) * 60000L;
        java.text.SimpleDateFormat startFormat = new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US);
        request.start = startFormat.format(new Date(program.startTime + shiftMs));
        request.duration = (program.endTime - program.startTime + 59999L) / 60000L;
        request.channelId = getPlaylistId();
        java.util.ArrayList<app.util.TimeshiftCandidate> candidates = app.util.CatchupUtils.buildCatchupSources(this, request);
        if (candidates.isEmpty()) {
            app.util.AppUtils.makeToast(this, R.string.replay_not_available, 0).show();
            return;
        }
        currentChannel = channel;
        currentChannelEntity = channel;
        getSessionController().setCandidates(0, candidates);
        openStream(candidates.get(0).url, false);
    }

    // --- k-lib (audio.i_2 kind 27) ---

    /** Label of the HDR mode button: 0 automatic, 1 prefer HDR, 2 force SDR (others read as automatic). */
    public String hdrModeLabel(int mode) {
        switch (mode) {
            case 1:
                return getString(R.string.hdr_mode_prefer_hdr);
            case 2:
                return getString(R.string.hdr_mode_force_sdr);
            default:
                return getString(R.string.hdr_mode_auto);
        }
    }

    // --- k-lib (androidx.activity.o_2 kind 4: the navigator's focused channel) ---

    /**
     * The navigator rested on channels[index]: its details show in the info panel and its
     * programme is looked up. startPositionMs and timeMs are the playback position and guide time
     * the preview was asked for; the preview does not change what plays.
     */
    public void applyChannelSelection(java.util.List channels, int index, long startPositionMs, long timeMs) {
        if (index < 0 || index >= channels.size() || !(channels.get(index) instanceof ChaineTVEntity)) {
            return;
        }
        ChaineTVEntity channel = (ChaineTVEntity) channels.get(index);
        // The mini EPG's programmes and their actions belong to this channel (FocusChangeListener3, getChannelContext).
        previewChannel = channel;
        epgChannel = channel;
        showChannelInfo(channel);
    }

    // --- leaf-epg (app.epg.PlayerActionTask kind 5) ---

    /** Runs task now when the player is ready to play, else once it becomes ready (one time). */
    public void runWhenPlayerReady(Runnable task) {
        final ExoPlayer current = player;
        if (current == null) return;
        if (current.getPlaybackState() == androidx.media3.common.Player.STATE_READY) {
            task.run();
            return;
        }
        current.addListener(new androidx.media3.common.Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == androidx.media3.common.Player.STATE_READY) {
                    current.removeListener(this);
                    task.run();
                }
            }
        });
    }

    // --- leaf-epg (app.epg.ChannelListRefresher) ---

    /**
     * Loads the channels of group groupId off the UI thread and shows them in the channel list,
     * on row startPosition (the first row when resetPosition).
     */
    public void loadGroupChannels(AppDatabase db, long groupId, long startPosition, boolean resetPosition) {
        final long uid = userId;
        final long pid = resolvePlaylistId();
        runInBackground(() -> {
            com.albevo.wave_iptv.entity.GroupEntity group = db.groupDao().findById(groupId);
            java.util.List<ChaineTVEntity> channels = loadChannelsForGroupId(db, uid, pid, groupId);
            String name = group == null ? "" : group.getCustomName();
            boolean custom = group != null && group.isCustom;
            showGroupChannels(channels, name, custom, groupId, resetPosition ? 0L : startPosition, -1L, false, -1L);
        });
    }

    // --- PlaybackSessionController.retryTimeshiftPlayback: the buffer settings of this kind of
    // stream, handed to the session, and a fresh media source for a catch-up URL.
    public app.epg.NetworkTimeouts createBufferConfig() {
        return app.util.AppUtils.loadBufferConfig(getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), liveStream ? "tv" : "vod");
    }

    public void setBufferConfig(app.epg.NetworkTimeouts bufferConfig) {
        getSessionController().bufferConfig = bufferConfig;
    }

    /** HLS when forced or when the URL names a playlist, progressive otherwise; null without URL. */
    public androidx.media3.exoplayer.source.BaseMediaSource buildMediaSource(String url, boolean forceHls,
            boolean isLiveStream, app.epg.NetworkTimeouts bufferConfig, Object unusedA, Object unusedB) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (dataSourceFactories == null) {
            dataSourceFactories = new DataSourceFactories(this);
        }
        androidx.media3.datasource.DefaultHttpDataSource.Factory http = dataSourceFactories.getHttpDataSourceFactory();
        android.net.Uri uri = android.net.Uri.parse(url);
        if (forceHls || androidx.media3.common.util.Util.inferContentType(uri) == C.CONTENT_TYPE_HLS) {
            return new androidx.media3.exoplayer.hls.HlsMediaSource.Factory(http).createMediaSource(
                    new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_M3U8).build());
        }
        return new androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory(http)
                .createMediaSource(MediaItem.fromUri(uri));
            }

    // --- app-services (app.epg.RelatedContentLoader) ---

    /**
     * Loads, on the calling (background) thread, the programmes stored under key for day (today
     * when null) of channel; the result is (list, freshly loaded). timeSlot only keys the cache.
     */
    public androidx.leanback.app.l_2 loadPrograms(ChaineTVEntity channel, long timeSlot, String key, Object day) {
        java.time.LocalDate date = toLocalDate(day);
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        long startMs = date.atStartOfDay(zone).toInstant().toEpochMilli();
        long endMs = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        ArrayList<EPGEntity> programs = new ArrayList<>();
        if (channel == null || key == null) {
            return new androidx.leanback.app.l_2(programs, false);
        }
        try {
            programs.addAll(AppDatabase.getInstance(this).epgDao().findByChannelAndRange(resolvePlaylistId(), key, formatEpgTime(startMs), formatEpgTime(endMs)));
        } catch (Exception e) {
            Log.w(TAG, "EPG load failed for " + key, e);
            return new androidx.leanback.app.l_2(programs, false);
        }
        return new androidx.leanback.app.l_2(programs, true);
    }
}
