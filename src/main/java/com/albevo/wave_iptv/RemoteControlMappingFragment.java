/*
 * Builds a settings screen that binds remote-control buttons to app actions in three groups: TV
 * actions bound to color buttons, player actions bound to remote keys, and EPG actions bound to
 * color buttons. onCreateView loads the stored bindings into the three assignment maps. It then
 * builds one collapsible row per action whose options are a none choice plus one choice per button
 * or key, and the holder maps tie each action to its views. The toggle methods keep at most one
 * row expanded across all groups. The assign methods swap bindings so one button never serves two
 * actions of the same group, and write that whole group to the remote_control_mapping preferences
 * while holding the RemoteMappings class lock. Premium status gates editing: without it, expanding
 * shows a prompt, assignments are refused and section titles carry a premium marker.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.analytics.ChannelKeyListener;

import app.epg.ChannelHistoryManager;
import app.epg.ClickDispatcher2;
import app.epg.EpgRowFocusRunnable;
import app.epg.FocusRestoreTask;
import app.epg.FocusRestoreTask2;
import app.epg.MappingFocusTask;
import app.epg.PlayerControlHolder;
import app.epg.RemoteControlKeyListener;
import app.epg.RemoteKeyListener;
import app.epg.RemoteMappingClickListener;
import app.epg.StateObserver;
import app.epg.TypedViewHolder;
import app.epg.ViewRegistry;

import app.remote.ColorButton;
import app.remote.EpgAction;
import app.remote.RemoteAction;
import app.remote.RemoteKey;
import app.remote.RemoteMappings;

import java.util.EnumMap;
import java.util.Map;

import app.theme.ThemeColors;

import app.session.SubscriptionManager;

import app.util.AppUtils;

/**
 * The row and assignment maps are fields of the fragment, so they outlive a destroyed view;
 * onCreateView clears and refills them each time the view is built.
 */
public class RemoteControlMappingFragment extends Fragment {

    /**
     * Null when SubscriptionManager.getInstance threw or returned null; onViewCreated then tries
     * the lookup once more.
     */
    public SubscriptionManager subscription;
    /**
     * Premium flag read by every gating check; it starts false and changes only in onCreateView
     * and setPremium.
     */
    public boolean premium = false;
    /**
     * Message handed to the premium dialog; showPremiumPrompt reloads it from resources if it is
     * null.
     */
    public String premiumFeatureText;
    // 共用：Header + 內容
    public View tvHeader, epgHeader;
    public ImageView tvArrow, epgArrow;
    public LinearLayout tvContent, epgContent;
    // 提示文字
    public TextView hintView;
    /**
     * Hint as inflated from the layout, kept so updateHeaderTexts can put it back after the
     * non-premium hint replaced it.
     */
    @Nullable public CharSequence hintText;
    // 遙控器以及遙控器按鈕的 row
    public final EnumMap<RemoteAction, PlayerControlHolder> playerRows  = new EnumMap<>(RemoteAction.class);
    /**
     * Current color button per TV action; after loadRemoteAssignments every action is a key, and a
     * null value means unassigned, shown by selecting the none option.
     */
    public final EnumMap<RemoteAction, ColorButton> remoteAssignments = new EnumMap<>(RemoteAction.class);
    /**
     * When a container is absent from the layout, its rows are not built and the matching row map
     * stays empty.
     */
    public LinearLayout tvActions;
    public LinearLayout playerActions;
    // EPG 的 row
    public final EnumMap<EpgAction, TypedViewHolder> epgRows = new EnumMap<>(EpgAction.class);
    /**
     * Kept apart from remoteAssignments and checked for conflicts only among EPG actions, so one
     * color button may serve a TV action and an EPG action at once.
     */
    public final EnumMap<EpgAction, ColorButton> epgAssignments = new EnumMap<>(EpgAction.class);
    // 播放器按鈕的 row
    public final EnumMap<RemoteAction, ViewRegistry> keyRows = new EnumMap<>(RemoteAction.class);
    /**
     * Current RemoteKey per action, null meaning unassigned; assignRemoteKey swaps keys so a newly
     * chosen key leaves any other action that held it.
     */
    public final EnumMap<RemoteAction, RemoteKey> keyAssignments = new EnumMap<>(RemoteAction.class);

    /**
     * The order matters: premium status is read, the three maps are loaded, then TV rows, player
     * key rows and EPG rows are built and refreshed from those maps, and the headers come last.
     */
    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_remote_control_mapping, container, false);

        tvHeader  = view.findViewById(R.id.headerTvPlayer);
        tvArrow   = view.findViewById(R.id.arrowTvPlayer);
        tvContent = view.findViewById(R.id.contentTvPlayer);

        tvActions = view.findViewById(R.id.containerTvActions);
        playerActions = view.findViewById(R.id.containerPlayerActions);

        epgHeader  = view.findViewById(R.id.headerEpg);
        epgArrow   = view.findViewById(R.id.arrowEpg);
        epgContent = view.findViewById(R.id.contentEpg);

        hintView  = view.findViewById(R.id.textMappingHint);
        hintText = (hintView != null) ? hintView.getText() : null;

        // Resolved once here; showPremiumPrompt falls back to the resource only when this is null.
        premiumFeatureText = getString(R.string.remote_mapping_premium_feature);

        // 檢查訂閱狀態
        try {
            // Any exception from the lookup counts as no manager and no premium. For non-premium
            // users RemoteMappings.saveMappings then runs before the three loads, so the loads
            // read storage after that call.
            subscription = SubscriptionManager.getInstance(requireContext());
            premium = (subscription != null) && subscription.isSubscriptionAvailable();
        } catch (Exception e) {
            subscription = null;
            premium = false;
        }

        // 如果不是會員狀態
        if (!premium)
            RemoteMappings.saveMappings(requireContext());

        // 載入遙控器設定
        loadRemoteAssignments();

        // 載入 EPG 遙控器設定
        loadEpgAssignments();

        // 載入播放器的遙控器設定
        loadKeyAssignments();

        // Emptying the containers and both row maps keeps a rebuilt view from showing duplicate
        // rows or holders pointing at views of an old layout. epgRows is not cleared because
        // createTypedRow overwrites each EpgAction entry.
        if (tvActions != null) {
            tvActions.removeAllViews();
        }
        if (playerActions != null) {
            playerActions.removeAllViews();
        }

        playerRows.clear();
        keyRows.clear();

        // 電視及播放器的設定選項
        if (tvActions != null) {
            // One row per RemoteAction in enum order, so the on-screen order follows the enum.
            for (RemoteAction action : RemoteAction.values()) {
                ViewGroup parent = tvActions;
                View row = inflater.inflate(R.layout.item_remote_mapping_row, parent, false);

                TextView title = row.findViewById(R.id.mappingRowTitle);
                TextView summary = row.findViewById(R.id.mappingRowSummary);
                LinearLayout options = row.findViewById(R.id.mappingRowOptions);

                title.setText(action.labelRes);

                // The holder's titleView is both the clickable row header and the view
                // refreshPlayerRow writes the assigned name into.
                PlayerControlHolder h = new PlayerControlHolder(action, summary, options);
                playerRows.put(action, h);

                View header = h.titleView;
                header.setOnClickListener(new ClickDispatcher2(this, h, 10));
                header.setOnKeyListener(new ChannelKeyListener(this, h, 15));

                parent.addView(row);
                playerRows.put(action, h);

                // Reset the option state so refreshPlayerRow only touches views from this build.
                ViewGroup optionsContainer = h.container;
                optionsContainer.removeAllViews();
                h.stateMap.clear();
                h.anchorView = null;

                // 未選取 option
                View none = inflater.inflate(R.layout.item_remote_mapping_option, optionsContainer, false);
                none.setFocusable(true);
                none.setClickable(true);

                bindNoneOption(none);

                // Only the first child of the emptied container links its up-focus to the header,
                // which here is the none option.
                boolean noneIsFirstFocusable = optionsContainer.getChildCount() == 0;
                optionsContainer.addView(none);

                none.setOnClickListener(new RemoteMappingClickListener(this, h, null, 6));
                none.setOnKeyListener(new RemoteControlKeyListener(this, h, null, noneIsFirstFocusable, 0));

                if (noneIsFirstFocusable) {
                    none.setNextFocusUpId(header.getId());
                }

                // refreshPlayerRow selects this view whenever the action has no button.
                h.anchorView = none;

                // 每一個有設定色碼的 option
                for (ColorButton cb : ColorButton.values()) {
                    // Each option is tagged with its ColorButton; stateMap keeps the same link for
                    // refreshes.
                    View item = inflater.inflate(R.layout.item_remote_mapping_option, optionsContainer, false);
                    item.setTag(cb);
                    item.setFocusable(true);
                    item.setClickable(true);

                    View dot = item.findViewById(R.id.remoteOptionColorIndicator);
                    TextView label = item.findViewById(R.id.remoteOptionLabel);

                    // The dot takes the button's theme-resolved color, the same color
                    // buildAssignedLabel gives the summary circle.
                    int colorValue = ThemeColors.resolveColor(cb.colorRes, requireContext());
                    ViewCompat.setBackgroundTintList(dot, ColorStateList.valueOf(colorValue));

                    label.setText(cb.labelRes);
                    item.setContentDescription(getString(cb.labelRes));

                    boolean isFirstFocusable = optionsContainer.getChildCount() == 0;
                    optionsContainer.addView(item);

                    item.setOnClickListener(new RemoteMappingClickListener(this, h, cb, 6));
                    item.setOnKeyListener(new RemoteControlKeyListener(this, h, cb, isFirstFocusable, 0));

                    if (isFirstFocusable) {
                        item.setNextFocusUpId(header.getId());
                    }

                    h.stateMap.put(cb, item);
                }

                // Syncs the summary text and selected option with remoteAssignments now that every
                // option exists.
                refreshPlayerRow(h);
            }
        }

        // 播放器按鈕的設定
        if (playerActions != null) {
            // Same structure as the TV rows, but options come from RemoteKey and use an icon plus
            // label, and the none option shows a tinted remote icon instead of a dot.
            for (RemoteAction action : RemoteAction.values()) {
                ViewGroup parent = playerActions;
                View row = inflater.inflate(R.layout.item_remote_mapping_row, parent, false);

                TextView title = row.findViewById(R.id.mappingRowTitle);
                TextView summary = row.findViewById(R.id.mappingRowSummary);
                LinearLayout options = row.findViewById(R.id.mappingRowOptions);

                title.setText(action.labelRes);
                ViewRegistry h = new ViewRegistry(action, summary, options);
                keyRows.put(action, h);

                View header = h.label;
                header.setOnClickListener(new ClickDispatcher2(this, h, 8));
                header.setOnKeyListener(new ChannelKeyListener(this, h, 16));

                parent.addView(row);
                keyRows.put(action, h);

                ViewGroup optionsContainer = h.container;
                optionsContainer.removeAllViews();
                h.viewsByType.clear();
                h.cachedView = null;

                // 未設定對照按鈕
                View none = inflater.inflate(R.layout.item_player_key_option, optionsContainer, false);
                none.setFocusable(true);
                none.setClickable(true);

                // The root of item_player_key_option is cast to LinearLayout; any other root type
                // would throw here.
                LinearLayout layout1 = (LinearLayout) none;
                ImageView icon = none.findViewById(R.id.playerKeyOptionIcon);
                TextView label = none.findViewById(R.id.playerKeyOptionLabel);

                layout1.setGravity(Gravity.CENTER_VERTICAL);
                icon.setImageResource(R.drawable.ic_remote_control);
                int color = ThemeColors.resolveColor(R.color.remote_button_none, requireContext());
                icon.setImageTintList(ColorStateList.valueOf(color));

                label.setVisibility(View.VISIBLE);
                label.setText(R.string.remote_mapping_option_none);

                none.setContentDescription(getString(R.string.remote_mapping_option_none));

                boolean noneIsFirstFocusable = optionsContainer.getChildCount() == 0;
                optionsContainer.addView(none);

                none.setOnClickListener(new RemoteMappingClickListener(this, h, null, 8));
                none.setOnKeyListener(new RemoteControlKeyListener(this, h, null, noneIsFirstFocusable, 2));

                if (noneIsFirstFocusable) {
                    none.setNextFocusUpId(header.getId());
                }

                // refreshRegistryRow selects this view whenever the action has no key.
                h.cachedView = none;

                for (RemoteKey key : RemoteKey.values()) {
                    View item = inflater.inflate(R.layout.item_player_key_option, optionsContainer, false);
                    item.setTag(key);
                    item.setFocusable(true);
                    item.setClickable(true);

                    LinearLayout layout = (LinearLayout) item;
                    icon = item.findViewById(R.id.playerKeyOptionIcon);
                    label = item.findViewById(R.id.playerKeyOptionLabel);

                    // Icon is chosen by enum ordinal, not by name: ordinals 0 and 6 show left, 1
                    // and 7 right, 2 and 8 down, 3 and 9 up, every other ordinal the generic
                    // remote icon. For example ordinal 8 shows the down arrow and ordinal 4 the
                    // remote icon, so reordering RemoteKey changes each key's icon.
                    int iconRes = switch (key.ordinal()) {
                        case 0, 6 -> R.drawable.ic_dpad_left;
                        case 1, 7 -> R.drawable.ic_dpad_right;
                        case 2, 8 -> R.drawable.ic_dpad_down;
                        case 3, 9 -> R.drawable.ic_dpad_up;
                        default -> R.drawable.ic_remote_control;
                    };
                    icon.setImageResource(iconRes);
                    // Clearing the tint lets these icons draw in their own colors, unlike the
                    // tinted none icon.
                    icon.setImageTintList(null);

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                    int margin = getResources().getDimensionPixelSize(R.dimen.remote_mapping_player_option_icon_spacing);
                    // The margin is written back only when it differs, since setLayoutParams
                    // requests a new layout.
                    if (lp.getMarginEnd() != margin) {
                        lp.setMarginEnd(margin);
                        icon.setLayoutParams(lp);
                    }

                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    label.setVisibility(View.VISIBLE);
                    label.setText(key.labelRes);
                    item.setContentDescription(getString(key.labelRes));

                    boolean isFirstFocusable = optionsContainer.getChildCount() == 0;
                    optionsContainer.addView(item);

                    item.setOnClickListener(new RemoteMappingClickListener(this, h, key, 8));
                    item.setOnKeyListener(new RemoteControlKeyListener(this, h, key, isFirstFocusable, 2));

                    if (isFirstFocusable) {
                        item.setNextFocusUpId(header.getId());
                    }

                    h.viewsByType.put(key, item);
                }

                // Syncs the summary and selected option with keyAssignments.
                refreshRegistryRow(h);
            }
        }

        // EPG 的設定
        TypedViewHolder epgFavoriteHolder = createTypedRow(inflater, view, EpgAction.ADD_CHANNEL_TO_FAVORITES, R.id.textSummaryEpgFavorites, R.id.optionsEpgFavorites);
        TypedViewHolder epgDetailHolder = createTypedRow(inflater, view, EpgAction.SHOW_PROGRAM_DETAILS, R.id.textSummaryEpgDetails, R.id.optionsEpgDetails);
        TypedViewHolder epgExitHolder = createTypedRow(inflater, view, EpgAction.EXIT_APPLICATION, R.id.textSummaryEpgExit, R.id.optionsEpgExit);
        TypedViewHolder epgCustomGroupHolder = createTypedRow(inflater, view, EpgAction.ADD_TO_CUSTOM_GROUP, R.id.textSummaryEpgCustomGroup, R.id.optionsEpgCustomGroup);

        // Up-focus on each EPG title points at the row above it, starting from the EPG header,
        // giving the order favorites, details, exit, custom group.
        epgFavoriteHolder.title.setNextFocusUpId(R.id.headerEpg);
        epgDetailHolder.title.setNextFocusUpId(R.id.textSummaryEpgFavorites);
        epgExitHolder.title.setNextFocusUpId(R.id.textSummaryEpgDetails);
        epgCustomGroupHolder.title.setNextFocusUpId(R.id.textSummaryEpgExit);

        // Both sections start expanded with the arrow turned 180 degrees; header listeners are
        // attached only when header, arrow and content all exist.
        if ((tvHeader != null) && (tvArrow != null) && (tvContent != null)) {
            tvContent.setVisibility(View.VISIBLE);
            tvArrow.setRotation(180f);
            tvHeader.setOnClickListener(new RemoteMappingClickListener(this, 1));
            tvHeader.setOnKeyListener(new RemoteKeyListener(this, 0));
        }

        if ((epgHeader != null) && (epgArrow != null) && (epgContent != null)) {
            epgContent.setVisibility(View.VISIBLE);
            epgArrow.setRotation(180f);
            epgHeader.setOnClickListener(new RemoteMappingClickListener(this, 0));
            epgHeader.setOnKeyListener(new RemoteKeyListener(this, 1));
        }

        // This also refreshes every row, so titles, hint and summaries reflect the premium flag
        // read above.
        updateHeaderTexts();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Asks the manager to refresh premium status on every resume; skipped when no manager was
        // found.
        if (subscription != null)
            subscription.refreshRemotePremiumOnResume();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns early when the fragment is no longer attached, since requireContext below would
        // throw.
        if (!isAdded())
            return;

        // A failed lookup in onCreateView gets one more try here.
        if (subscription == null) {
            try {
                subscription = SubscriptionManager.getInstance(requireContext());
            } catch (Exception e) {
                subscription = null;
            }
        }

        if (subscription == null) {
            // Without a manager the fragment is forced to non-premium through setPremium.
            setPremium(false);
        } else {
            // Observing with the view lifecycle owner ties the observer to this view, so a rebuilt
            // view registers a fresh one.
            subscription.premiumStatus.observe(getViewLifecycleOwner(), new StateObserver(this, 4));
        }

        updateHeaderTexts();
    }

    /**
     * Expands or collapses one TV row; the holder's visible flag is the expanded state. Returns
     * early when unchanged, so collapseAll on already closed rows does no refresh and posts no
     * task. On expand, a focus task is posted 100 ms later so it runs after this visibility change
     * has been applied.
     */
    public final void setPlayerVisible(@NonNull PlayerControlHolder player, boolean visible) {
        if (player.visible == visible)
            return;

        player.visible = visible;
        player.container.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshPlayerRow(player);

        if (visible)
            player.container.postDelayed(new FocusRestoreTask(this, player, 1), 100L);
    }

    /**
     * Same as setPlayerVisible for EPG rows, where pinned true means the options are shown.
     */
    public final void setTypedVisible(@NonNull TypedViewHolder h, boolean visible) {
        if (h.pinned == visible)
            return;

        h.pinned = visible;
        h.container.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshTypedRow(h);

        if (visible)
            h.container.postDelayed(new EpgRowFocusRunnable(this, h, 0), 100L);
    }

    /**
     * Same for player key rows; here hidden true means the options container is VISIBLE, and
     * refreshRegistryRow then shows ▲.
     */
    public final void setRegistryVisible(@NonNull ViewRegistry h, boolean visible) {
        if (h.hidden == visible)
            return;

        h.hidden = visible;
        h.container.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshRegistryRow(h);

        if (visible)
            h.container.postDelayed(new FocusRestoreTask2(this, h, 1), 100L);
    }

    /**
     * Shows the dialog only when attached, not premium and AppUtils does not report dialogs as
     * suppressed; the isAdded check comes first because requireActivity throws when detached.
     */
    public final void showPremiumPrompt() {
        if (!isAdded())
            return;

        if (premium)
            return;

        String text = premiumFeatureText;
        if (text == null)
            text = getString(R.string.remote_mapping_premium_feature);

        ChannelHistoryManager listener = new ChannelHistoryManager(this, 18);

        if (AppUtils.isDialogSuppressed())
            return;

        AppUtils.showPremiumDialog(requireActivity(), text, listener);
    }

    /**
     * Accordion toggle: expanding a TV row collapses every other row in all three groups. A
     * non-premium user sees the prompt but the row still expands; only the assign methods refuse
     * changes. Collapsing hides just this row.
     */
    public final void togglePlayerRow(@NonNull PlayerControlHolder h) {
        boolean nowExpand = !h.visible;

        if (nowExpand && !premium)
            showPremiumPrompt();

        if (nowExpand) {
            for (PlayerControlHolder other : playerRows.values()) {
                if (other != h)
                    setPlayerVisible(other, false);
            }

            for (TypedViewHolder other : epgRows.values()) {
                setTypedVisible(other, false);
            }

            for (ViewRegistry other : keyRows.values()) {
                setRegistryVisible(other, false);
            }
        }

        setPlayerVisible(h, nowExpand);
    }

    /**
     * Same accordion rule for EPG rows, keyed on pinned.
     */
    public final void toggleTypedRow(@NonNull TypedViewHolder h) {
        boolean nowExpand = !h.pinned;

        if (nowExpand && !premium)
            showPremiumPrompt();

        if (nowExpand) {
            for (PlayerControlHolder other : playerRows.values()) {
                setPlayerVisible(other, false);
            }

            for (TypedViewHolder other : epgRows.values()) {
                if (other != h)
                    setTypedVisible(other, false);
            }

            for (ViewRegistry other : keyRows.values()) {
                setRegistryVisible(other, false);
            }
        }

        setTypedVisible(h, nowExpand);
    }

    /**
     * Same accordion rule for player key rows, keyed on hidden.
     */
    public final void toggleRegistryRow(@NonNull ViewRegistry h) {
        boolean nowExpand = !h.hidden;

        if (nowExpand && !premium)
            showPremiumPrompt();

        if (nowExpand) {
            for (PlayerControlHolder other : playerRows.values()) {
                setPlayerVisible(other, false);
            }

            for (TypedViewHolder other : epgRows.values()) {
                setTypedVisible(other, false);
            }

            for (ViewRegistry other : keyRows.values()) {
                if (other != h)
                    setRegistryVisible(other, false);
            }
        }

        setRegistryVisible(h, nowExpand);
    }

    /**
     * Toggles the TV section by its content visibility. Collapsing it also collapses every row of
     * all groups, EPG rows in the other section included. Focus moves into the content only when
     * the header holds focus, posted so it runs after the visibility change.
     */
    public final void toggleTvSection() {
        if ((tvContent == null) || (tvArrow == null))
            return;

        boolean expand = tvContent.getVisibility() != View.VISIBLE;

        if (expand && !premium)
            showPremiumPrompt();

        // 收合區段時一併收合所有 row
        if (!expand)
            collapseAll();

        tvContent.setVisibility(expand ? View.VISIBLE : View.GONE);
        tvArrow.setRotation(expand ? 180f : 0f);

        if (expand && tvHeader.hasFocus())
            tvContent.post(new MappingFocusTask(this, 1));
    }

    /**
     * Same as toggleTvSection for the EPG section; collapsing it also collapses TV and player key
     * rows.
     */
    public final void toggleEpgSection() {
        if ((epgContent == null) || (epgArrow == null))
            return;

        boolean expand = epgContent.getVisibility() != View.VISIBLE;

        if (expand && !premium)
            showPremiumPrompt();

        // 收合區段時一併收合所有 row
        if (!expand)
            collapseAll();

        epgContent.setVisibility(expand ? View.VISIBLE : View.GONE);
        epgArrow.setRotation(expand ? 180f : 0f);

        if (expand && epgHeader.hasFocus())
            epgContent.post(new MappingFocusTask(this, 0));
    }

    /**
     * Wires an EPG row from views already in root, summaryId naming the summary view and optionsId
     * the options container. The holder is registered in epgRows before wiring, so a second call
     * for the same EpgAction replaces the earlier holder. The options get a none choice plus one
     * per ColorButton, and the row is refreshed before returning.
     */
    public final TypedViewHolder createTypedRow(
            @NonNull LayoutInflater inflater,
            @NonNull View root,
            @NonNull EpgAction action,
            @IdRes int summaryId,
            @IdRes int optionsId) {
        TextView summary = root.findViewById(summaryId);
        LinearLayout options = root.findViewById(optionsId);

        TypedViewHolder h = new TypedViewHolder(action, summary, options);
        epgRows.put(action, h);

        View header = h.title;
        header.setOnClickListener(new ClickDispatcher2(this, h, 9));
        header.setOnKeyListener(new ChannelKeyListener(this, h, 14));

        ViewGroup container = options;
        // Emptied first so no earlier options remain before the none choice becomes the first
        // child.
        container.removeAllViews();
        h.viewsByType.clear();
        h.cachedView = null;

        // 未設定選項
        View none = inflater.inflate(R.layout.item_remote_mapping_option, container, false);
        none.setFocusable(true);
        none.setClickable(true);

        bindNoneOption(none);

        boolean noneIsFirstFocusable = container.getChildCount() == 0;
        container.addView(none);

        none.setOnClickListener(new RemoteMappingClickListener(this, h, null, 7));
        none.setOnKeyListener(new RemoteControlKeyListener(this, h, null, noneIsFirstFocusable, 1));

        if (noneIsFirstFocusable) {
            none.setNextFocusUpId(header.getId());
        }

        // refreshTypedRow selects this view whenever the EPG action has no button.
        h.cachedView = none;

        for (ColorButton cb : ColorButton.values()) {
            View item = inflater.inflate(R.layout.item_remote_mapping_option, container, false);
            item.setTag(cb);
            item.setFocusable(true);
            item.setClickable(true);

            View dot = item.findViewById(R.id.remoteOptionColorIndicator);
            TextView label = item.findViewById(R.id.remoteOptionLabel);

            int colorValue = ThemeColors.resolveColor(cb.colorRes, requireContext());
            ViewCompat.setBackgroundTintList(dot, ColorStateList.valueOf(colorValue));

            label.setText(cb.labelRes);
            item.setContentDescription(getString(cb.labelRes));

            boolean isFirstFocusable = container.getChildCount() == 0;
            container.addView(item);

            item.setOnClickListener(new RemoteMappingClickListener(this, h, cb, 7));
            item.setOnKeyListener(new RemoteControlKeyListener(this, h, cb, isFirstFocusable, 1));

            if (isFirstFocusable) {
                item.setNextFocusUpId(header.getId());
            }

            h.viewsByType.put(cb, item);
        }

        refreshTypedRow(h);
        return h;
    }

    /**
     * Turns an item_remote_mapping_option view into the none choice: dot tinted with
     * remote_button_none, and the none string as label and content description. TV and EPG rows
     * use it; player key rows build their none option inline.
     */
    public final void bindNoneOption(@NonNull View view) {
        View dot = view.findViewById(R.id.remoteOptionColorIndicator);
        TextView label = view.findViewById(R.id.remoteOptionLabel);

        int color = ThemeColors.resolveColor(R.color.remote_button_none, requireContext());
        ViewCompat.setBackgroundTintList(dot, ColorStateList.valueOf(color));

        label.setText(R.string.remote_mapping_option_none);
        view.setContentDescription(getString(R.string.remote_mapping_option_none));
    }

    /**
     * Collapses every row in all three groups; the setters skip rows already collapsed.
     */
    public final void collapseAll() {
        for (PlayerControlHolder other : playerRows.values()) {
            setPlayerVisible(other, false);
        }

        for (TypedViewHolder other : epgRows.values()) {
            setTypedVisible(other, false);
        }

        for (ViewRegistry other : keyRows.values()) {
            setRegistryVisible(other, false);
        }
    }

    /**
     * Premium restores the hint inflated with the layout, or remote_mapping_section_hint if none
     * was read; non-premium shows remote_mapping_premium_hint. Both section titles are then
     * relabelled and all rows refreshed.
     */
    public final void updateHeaderTexts() {
        if (!isAdded())
            return;

        if (hintView != null) {
            if (premium) {
                CharSequence base = (hintText != null) ? hintText : getString(R.string.remote_mapping_section_hint);
                hintView.setText(base);
            } else {
                hintView.setText(getString(R.string.remote_mapping_premium_hint));
            }
        }

        applyPremiumLabel(R.string.remote_mapping_section_tv_player, tvHeader);
        applyPremiumLabel(R.string.remote_mapping_epg_section_title, epgHeader);
        refreshAllRows();
    }

    /**
     * The title is the container itself if it is a TextView, else its first direct TextView child;
     * nested views are not searched, and nothing happens when none is found. Premium gets plain
     * text at full opacity, non-premium gets a premium marker at 0.7 alpha.
     */
    public final void applyPremiumLabel(@StringRes int textRes, @Nullable View container) {
        if (!isAdded() || (container == null))
            return;

        TextView titleView = null;
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); ++i) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    titleView = (TextView) child;
                    break;
                }
            }
        } else if (container instanceof TextView) {
            titleView = (TextView) container;
        }

        if (titleView == null)
            return;

        String base = getString(textRes);
        if (premium) {
            titleView.setText(base);
            titleView.setAlpha(1f);
            return;
        }

        // The icon is mutated and sized 18 dp square: at density 2.0 that is round(36.0) = 36 px,
        // at 1.5 it is 27 px.
        Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_premium);
        if (drawable != null) {
            drawable = drawable.mutate();
            int size = Math.round(18f * getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);

            // Text becomes the title, a space and one placeholder character; the ImageSpan covers
            // exactly that character, from start to the new length, so the icon draws in its
            // place.
            SpannableStringBuilder sb = new SpannableStringBuilder(base);
            sb.append(' ');
            int start = sb.length();
            sb.append(PREMIUM_MARKER);
            sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(sb);
        } else {
            // Without the drawable, a plain " *" suffix marks the title instead.
            titleView.setText(base + " *");
        }
        titleView.setAlpha(0.7f);
    }

    /**
     * Same value: only texts and rows refresh. Losing premium while attached runs
     * RemoteMappings.saveMappings, reloads all three maps from storage, refreshes and collapses
     * every row, so the screen shows what storage holds after that call. Gaining premium only
     * updates texts and rows.
     */
    public final void setPremium(boolean state) {
        if (premium == state) {
            updateHeaderTexts();
            return;
        }

        premium = state;
        if (!state && isAdded()) {
            RemoteMappings.saveMappings(requireContext());
            loadRemoteAssignments();
            loadEpgAssignments();
            loadKeyAssignments();
            refreshAllRows();
            collapseAll();
        }
        updateHeaderTexts();
    }

    /**
     * Rebuilds remoteAssignments from the stored panel map, which is keyed by ColorButton, by
     * inverting it inside the RemoteMappings class lock that assignRemoteAction also holds while
     * writing. Example: stored X→A and Y→B becomes A→X and B→Y. If two buttons name one action,
     * the later button in enum order wins.
     */
    public final void loadRemoteAssignments() {
        Context context = requireContext();

        EnumMap<RemoteAction, ColorButton> assignments;
        synchronized (RemoteMappings.class) {
            EnumMap<ColorButton, RemoteAction> stored = RemoteMappings.loadPanelMap(context);
            assignments = new EnumMap<>(RemoteAction.class);
            for (Map.Entry<ColorButton, RemoteAction> e : stored.entrySet()) {
                assignments.put(e.getValue(), e.getKey());
            }
        }
        // A second read outside the lock, consulted only for actions missing from the inverted
        // map; the first button in enum order naming the action is taken.
        EnumMap<ColorButton, RemoteAction> map = RemoteMappings.loadPanelMap(context);

        // Every action gets an entry, null when no button names it.
        this.remoteAssignments.clear();
        for (RemoteAction action : RemoteAction.values()) {
            ColorButton key = assignments.get(action);

            if (key == null) {
                for (Map.Entry<ColorButton, RemoteAction> e : map.entrySet()) {
                    if (e.getValue() == action) {
                        key = e.getKey();
                        break;
                    }
                }
            }

            this.remoteAssignments.put(action, key);
        }
    }

    /**
     * Same procedure as loadRemoteAssignments for the player map keyed by RemoteKey.
     */
    public final void loadKeyAssignments() {
        Context context = requireContext();

        EnumMap<RemoteAction, RemoteKey> assignments;
        synchronized (RemoteMappings.class) {
            EnumMap<RemoteKey, RemoteAction> stored = RemoteMappings.loadPlayerMap(context);
            assignments = new EnumMap<>(RemoteAction.class);
            for (Map.Entry<RemoteKey, RemoteAction> e : stored.entrySet()) {
                assignments.put(e.getValue(), e.getKey());
            }
        }
        EnumMap<RemoteKey, RemoteAction> map = RemoteMappings.loadPlayerMap(context);

        this.keyAssignments.clear();
        for (RemoteAction action : RemoteAction.values()) {
            RemoteKey key = assignments.get(action);

            if (key == null) {
                for (Map.Entry<RemoteKey, RemoteAction> e : map.entrySet()) {
                    if (e.getValue() == action) {
                        key = e.getKey();
                        break;
                    }
                }
            }

            this.keyAssignments.put(action, key);
        }
    }

    /**
     * Same procedure as loadRemoteAssignments for the EPG map.
     */
    public final void loadEpgAssignments() {
        Context context = requireContext();

        EnumMap<EpgAction, ColorButton> assignments;
        synchronized (RemoteMappings.class) {
            EnumMap<ColorButton, EpgAction> stored = RemoteMappings.loadEpgMap(context);
            assignments = new EnumMap<>(EpgAction.class);
            for (Map.Entry<ColorButton, EpgAction> e : stored.entrySet()) {
                assignments.put(e.getValue(), e.getKey());
            }
        }
        EnumMap<ColorButton, EpgAction> map = RemoteMappings.loadEpgMap(context);

        this.epgAssignments.clear();
        for (EpgAction action : EpgAction.values()) {
            ColorButton key = assignments.get(action);

            if (key == null) {
                for (Map.Entry<ColorButton, EpgAction> e : map.entrySet()) {
                    if (e.getValue() == action) {
                        key = e.getKey();
                        break;
                    }
                }
            }

            this.epgAssignments.put(action, key);
        }
    }

    /**
     * Binds a color button, or null for none, to a TV action. Refused with the prompt when not
     * premium; a no-op when unchanged. If another action holds the button, the two swap: it
     * receives this action's old button, possibly null, and a toast names the button and the
     * displaced action. Example: A on X and B on Y; giving Y to A leaves A on Y and B on X.
     */
    public final void assignRemoteAction(@NonNull RemoteAction action, @Nullable ColorButton colorButton) {
        if (!premium) {
            showPremiumPrompt();
            return;
        }

        if (remoteAssignments.get(action) == colorButton)
            return;

        if (colorButton != null) {
            RemoteAction conflict = null;
            // Finds the first action in enum order holding the button; the early return above
            // means it cannot be action itself.
            for (Map.Entry<RemoteAction, ColorButton> e : remoteAssignments.entrySet()) {
                if (e.getValue() == colorButton) {
                    conflict = e.getKey();
                    break;
                }
            }

            if (conflict != null) {
                final ColorButton old = remoteAssignments.get(action);
                remoteAssignments.put(conflict, old);
                refreshPlayerRow(playerRows.get(conflict));

                final String toastMsg = getString(
                        R.string.remote_mapping_conflict_toast,
                        getString(colorButton.labelRes),
                        getString(conflict.labelRes)
                );
                AppUtils.makeToast(requireContext(), toastMsg, 0).show();
            }
        }

        remoteAssignments.put(action, colorButton);

        // After the refresh, focus returns to the row's summary and a FocusRestoreTask is posted
        // 80 ms later.
        PlayerControlHolder row = playerRows.get(action);
        if (row != null) {
            refreshPlayerRow(row);
            final View summary = row.titleView;
            summary.requestFocus();
            summary.postDelayed(new FocusRestoreTask(this, row, 0), 80L);
        }

        // Persists the whole group: inverted to button→action, every ColorButton is written as
        // "button_" plus its prefKey, with "__none__" for free buttons so a cleared button
        // overwrites its old value. This runs under the lock the loaders use; apply() writes to
        // disk asynchronously.
        Context context = requireContext();
        synchronized (RemoteMappings.class) {
            EnumMap<ColorButton, RemoteAction> byButton = new EnumMap<>(ColorButton.class);
            for (Map.Entry<RemoteAction, ColorButton> e : remoteAssignments.entrySet()) {
                RemoteAction key = e.getKey();
                ColorButton value = e.getValue();
                if ((key != null) && (value != null)) {
                    byButton.put(value, key);
                }
            }

            SharedPreferences.Editor editor = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit();
            for (ColorButton button : ColorButton.values()) {
                RemoteAction mapped = byButton.get(button);
                if (mapped != null) {
                    editor.putString("button_" + button.prefKey, mapped.prefKey);
                } else {
                    editor.putString("button_" + button.prefKey, "__none__");
                }
            }
            editor.apply();
        }
    }

    /**
     * Same rules as assignRemoteAction for player keys, except the swap is guarded against action
     * itself and no toast is shown; storage keys use the "player_" prefix.
     */
    public final void assignRemoteKey(@NonNull RemoteAction action, @Nullable RemoteKey remoteKey) {
        if (!premium) {
            showPremiumPrompt();
            return;
        }

        final RemoteKey old = keyAssignments.get(action);
        if (old == remoteKey)
            return;

        if (remoteKey != null) {
            RemoteAction conflict = null;
            for (Map.Entry<RemoteAction, RemoteKey> e : keyAssignments.entrySet()) {
                if (e.getValue() == remoteKey) {
                    conflict = e.getKey();
                    break;
                }
            }

            if ((conflict != null) && (conflict != action)) {
                keyAssignments.put(conflict, old);

                ViewRegistry other = keyRows.get(conflict);
                refreshRegistryRow(other);
            }
        }

        keyAssignments.put(action, remoteKey);

        // refreshRegistryRow ignores a null holder, as when playerActions was missing and no key
        // rows were built.
        ViewRegistry row = keyRows.get(action);
        refreshRegistryRow(row);

        if (row != null) {
            final View summary = row.label;
            summary.requestFocus();
            summary.postDelayed(new FocusRestoreTask2(this, row, 0), 80L);
        }

        Context context = requireContext();
        synchronized (RemoteMappings.class) {
            EnumMap<RemoteKey, RemoteAction> byKey = new EnumMap<>(RemoteKey.class);
            for (Map.Entry<RemoteAction, RemoteKey> e : keyAssignments.entrySet()) {
                RemoteAction key = e.getKey();
                RemoteKey value = e.getValue();
                if ((key != null) && (value != null)) {
                    byKey.put(value, key);
                }
            }

            SharedPreferences.Editor editor = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit();
            for (RemoteKey playerKey : RemoteKey.values()) {
                RemoteAction mapped = byKey.get(playerKey);
                if (mapped != null) {
                    editor.putString("player_" + playerKey.prefKey, mapped.prefKey);
                } else {
                    editor.putString("player_" + playerKey.prefKey, "__none__");
                }
            }
            editor.apply();
        }
    }

    /**
     * Same rules for EPG color buttons, checked only against other EPG actions; storage keys use
     * the "epg_button_" prefix.
     */
    public final void assignEpgAction(@NonNull EpgAction action, @Nullable ColorButton colorButton) {
        if (!premium) {
            showPremiumPrompt();
            return;
        }

        final ColorButton old = epgAssignments.get(action);
        if (old == colorButton)
            return;

        if (colorButton != null) {
            EpgAction conflict = null;
            for (Map.Entry<EpgAction, ColorButton> e : epgAssignments.entrySet()) {
                if (e.getValue() == colorButton) {
                    conflict = e.getKey();
                    break;
                }
            }

            if ((conflict != null) && (conflict != action)) {
                epgAssignments.put(conflict, old);

                TypedViewHolder other = epgRows.get(conflict);
                refreshTypedRow(other);
            }
        }

        epgAssignments.put(action, colorButton);

        TypedViewHolder row = epgRows.get(action);
        refreshTypedRow(row);

        if (row != null) {
            final View summary = row.title;
            summary.requestFocus();
            summary.postDelayed(new EpgRowFocusRunnable(this, row, 1), 80L);
        }

        Context context = requireContext();
        synchronized (RemoteMappings.class) {
            EnumMap<ColorButton, EpgAction> byButton = new EnumMap<>(ColorButton.class);
            for (Map.Entry<EpgAction, ColorButton> e : epgAssignments.entrySet()) {
                EpgAction key = e.getKey();
                ColorButton value = e.getValue();
                if ((key != null) && (value != null)) {
                    byButton.put(value, key);
                }
            }

            SharedPreferences.Editor editor = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit();
            for (ColorButton button : ColorButton.values()) {
                EpgAction mapped = byButton.get(button);
                if (mapped != null) {
                    editor.putString("epg_button_" + button.prefKey, mapped.prefKey);
                } else {
                    editor.putString("epg_button_" + button.prefKey, "__none__");
                }
            }
            editor.apply();
        }
    }

    /**
     * Re-syncs every built row of all three groups with its assignment map.
     */
    public final void refreshAllRows() {
        for (PlayerControlHolder h : playerRows.values()) {
            refreshPlayerRow(h);
        }

        for (TypedViewHolder h : epgRows.values()) {
            refreshTypedRow(h);
        }

        for (ViewRegistry h : keyRows.values()) {
            refreshRegistryRow(h);
        }
    }

    /**
     * Writes the summary text and its description, marks the summary selected while expanded, and
     * selects only the option for the assigned button, or the none option when unassigned. A null
     * holder is ignored.
     */
    public final void refreshPlayerRow(@Nullable PlayerControlHolder h) {
        if (h == null)
            return;

        ColorButton assigned = remoteAssignments.get(h.controller);
        String name = assigned != null
                ? getString(assigned.labelRes)
                : getString(R.string.remote_mapping_option_none);
        SpannableStringBuilder text = buildAssignedLabel(h.visible, assigned, name);

        TextView summary = h.titleView;
        summary.setText(text);
        summary.setContentDescription(getString(R.string.remote_mapping_assigned_to, name));
        summary.setSelected(h.visible);

        for (Map.Entry<ColorButton, View> e : h.stateMap.entrySet()) {
            View view = e.getValue();
            view.setSelected(e.getKey() == assigned);
        }

        if (h.anchorView != null) {
            h.anchorView.setSelected(assigned == null);
        }
    }

    /**
     * Same as refreshPlayerRow for EPG rows, with pinned as the expanded flag.
     */
    public final void refreshTypedRow(@Nullable TypedViewHolder h) {
        if (h == null)
            return;

        ColorButton assigned = epgAssignments.get(h.host);
        String name = assigned != null ? getString(assigned.labelRes) : getString(R.string.remote_mapping_option_none);
        SpannableStringBuilder text = buildAssignedLabel(h.pinned, assigned, name);
        TextView summary = h.title;
        summary.setText(text);
        summary.setContentDescription(getString(R.string.remote_mapping_assigned_to, name));
        summary.setSelected(h.pinned);

        for (Map.Entry<ColorButton, View> e : h.viewsByType.entrySet()) {
            e.getValue().setSelected(e.getKey() == assigned);
        }

        View none = h.cachedView;
        if (none != null) {
            none.setSelected(assigned == null);
        }
    }

    /**
     * Key rows use plain text without the color circle; the arrow follows hidden, ▲ when the
     * options are shown.
     */
    public final void refreshRegistryRow(@Nullable ViewRegistry h) {
        if (h == null)
            return;

        RemoteKey assigned = keyAssignments.get(h.listener);
        String name = assigned != null
                ? getString(assigned.labelRes)
                : getString(R.string.remote_mapping_option_none);
        String label = new StringBuilder(name)
                .append(h.hidden ? " ▲" : " ▼")
                .toString();

        TextView lview = h.label;
        lview.setText(label);
        lview.setContentDescription(getString(R.string.remote_mapping_assigned_to, name));
        lview.setSelected(h.hidden);

        for (Map.Entry<RemoteKey, View> e : h.viewsByType.entrySet()) {
            View view = e.getValue();
            view.setSelected(e.getKey() == assigned);
        }

        View none = h.cachedView;
        if (none != null) {
            none.setSelected(assigned == null);
        }
    }

    /**
     * With a button, the text starts with a circle in the button's color and a space, followed by
     * the name, then ▲ when expanded or ▼ otherwise. Example: collapsed with a button labelled L
     * gives "⬤ L ▼" with only the circle colored; without a button it is the none string plus "
     * ▼".
     */
    public final SpannableStringBuilder buildAssignedLabel(
            final boolean expanded,
            final @Nullable ColorButton colorButton,
            final String assignedName) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (colorButton != null) {
            int color = ThemeColors.resolveColor(colorButton.colorRes, requireContext());
            builder.append(SYMBOL_CIRCLE);
            // The span runs from 0 to 1 because the builder started empty and the circle is one
            // char.
            builder.setSpan(
                    new ForegroundColorSpan(color),
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            builder.append(' ');
        }

        builder.append(assignedName);
        builder.append(expanded ? " ▲" : " ▼");
        return builder;
    }

    /**
     * A single UTF-16 char, which the 0 to 1 color span in buildAssignedLabel relies on.
     */
    private static final String SYMBOL_CIRCLE = "⬤";
    private static final String PREMIUM_MARKER = "\uFFFC"; // Unicode "Object Replacement Character", used as placeholder for inline spans
}
