/*
 * Shows one programme's details in a dialog: title, description, time range, channel logo and an
 * optional backdrop, all read from the fragment arguments. onStart sizes and dims the window, and
 * onViewCreated fills the views and decides whether a watch button appears. When the dialog is
 * opened from the grid, the button always shows and playback is forced live. Otherwise the button
 * follows the programme's timing, the live flag and timeshift. A click goes to WatchClickListener
 * with all the programme data.
 */
package com.albevo.wave_iptv.fragments

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.albevo.wave_iptv.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import programdetails.ProgramOpenMode
import programdetails.WatchClickListener
import programdetails.WatchProgramListener
import app.epg.BackgroundTask
import app.util.AppUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ProgramDetailsDialogFragment : DialogFragment() {

    private var watchListener: WatchProgramListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        // The listener comes only from the parent fragment. When the dialog is shown by an
        // activity, or by a parent that does not implement it, an error is logged and
        // watchListener stays null.
        if (parentFragment is WatchProgramListener) {
            watchListener = parentFragment
        } else {
            Log.e("ProgramDetailsDialog", "Parent fragment must implement WatchProgramListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.RoundedDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_program_details, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is shown, so sizing happens here. The width is
        // 70% of the screen, so a screen 1920 pixels wide gives 1344.
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.tooltip_background)
            val widthPercentage = 0.7
            val width = (resources.displayMetrics.widthPixels * widthPercentage).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(0.6f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scaling covers the whole inflated tree and runs before any text is set.
        val uiTextSize = AppUtils.getUiTextSize(requireContext())
        AppUtils.applyTextScaling(view, uiTextSize)

        val title = arguments?.getString("arg_title")
        val description = arguments?.getString("arg_desc")
        // getLong yields 0 for a missing key, and the fallback only covers absent arguments, so 0
        // always means no time.
        val startTime = arguments?.getLong("arg_start_time") ?: 0L
        val endTime = arguments?.getLong("arg_end_time") ?: 0L
        val channelLogoUrl = arguments?.getString("arg_channel_logo_url")
        val videoUrl = arguments?.getString("arg_video_url")
        val streamId = arguments?.getString("arg_stream_id")
        val channelName = arguments?.getString("arg_channel_name")
        val programIconUrl = arguments?.getString("arg_program_icon_url")

        val isProgramCurrentlyLive: Boolean = arguments?.getBoolean("arg_is_live") ?: false
        val channelHasTimeshift: Boolean = arguments?.getBoolean("arg_has_timeshift") ?: false
        val channelIsPausable: Boolean = arguments?.getBoolean("arg_is_pausable") ?: false

        // A missing or unrecognised mode is treated as EPG_LIST.
        val openedFromMode: ProgramOpenMode = (arguments?.getSerializable("arg_opened_from_mode") as? ProgramOpenMode) ?: ProgramOpenMode.EPG_LIST

        val titleTextView = view.findViewById<TextView>(R.id.tvProgramDetailsTitle)
        val timeTextView = view.findViewById<TextView>(R.id.tvProgramDetailsTime)
        val descTextView = view.findViewById<TextView>(R.id.tvProgramDetailsDescription)
        val closeButton = view.findViewById<Button>(R.id.btnCloseDetailsDialog)
        val channelLogoImageView = view.findViewById<ImageView>(R.id.ivProgramDetailsChannelLogo)
        val btnWatchProgram = view.findViewById<Button>(R.id.btnWatchProgram)
        val backdropImageView = view.findViewById<ImageView>(R.id.ivProgramDetailsBackdrop)
        val backdropOverlayView = view.findViewById<View>(R.id.programDetailsBackdropOverlay)
        val programDetailsContent = view.findViewById<View>(R.id.programDetailsContent)

        titleTextView.text = title
        // Selected state is what lets a TextView run a marquee when its layout asks for one.
        titleTextView.isSelected = true
        descTextView.text = description

        // The start gets weekday, day and month in the locale's best order plus the time, and the
        // end gets the time only. Both times are hidden unless both are positive.
        if (startTime > 0 && endTime > 0) {
            val pattern = AppUtils.getTimeFormatPattern(requireContext())
            val dateTimeFormat = SimpleDateFormat(
                DateFormat.getBestDateTimePattern(
                    Locale.getDefault(),
                    "EEEE d MMMM"
                ) + ", " + pattern,
                Locale.getDefault()
            )
            dateTimeFormat.timeZone = TimeZone.getDefault()
            val timeFormat = SimpleDateFormat(pattern, Locale.getDefault())
            timeFormat.timeZone = TimeZone.getDefault()
            val appContext = context
            val timeText = AppUtils.formatTime(
                appContext,
                startTime,
                dateTimeFormat
            ) + " - " + AppUtils.formatTime(appContext, endTime, timeFormat)
            timeTextView.text = timeText
            timeTextView.visibility = View.VISIBLE
        } else {
            timeTextView.visibility = View.GONE
        }

        val currentTime = System.currentTimeMillis()
        // With a missing end time of 0, any current time counts as past, so such a programme falls
        // through to the live or timeshift checks.
        val isProgramEffectivelyPast = currentTime > endTime
        val isProgramFuture = currentTime < startTime

        var forceLiveMode = false

        Log.d("ProgramDetailsDialog", "Button Visibility Check:")
        Log.d("ProgramDetailsDialog", "  isProgramCurrentlyLive (from EpgFragment): $isProgramCurrentlyLive")
        Log.d("ProgramDetailsDialog", "  channelHasTimeshift (from EpgFragment): $channelHasTimeshift")
        Log.d("ProgramDetailsDialog", "  isProgramEffectivelyPast (calculated here): $isProgramEffectivelyPast (current: $currentTime, end: $endTime)")
        Log.d("ProgramDetailsDialog", "  isProgramFuture (calculated here): $isProgramFuture (current: $currentTime, start: $startTime)")

        // Outside grid mode the checks run in order: future hides the button even when flagged
        // live, live shows it, and past shows it only with timeshift. For example, now 1000, start
        // 900, end 950 and timeshift give VISIBLE without a live flag.
        if (openedFromMode != ProgramOpenMode.GRID_VIEW) {
            if (isProgramFuture) {
                Log.d("ProgramDetailsDialog", "  EPG_LIST: Programme FUTUR -> Bouton caché")
                btnWatchProgram.visibility = View.GONE
            } else if (isProgramCurrentlyLive) {
                Log.d("ProgramDetailsDialog", "  EPG_LIST: Programme LIVE -> Bouton visible")
                btnWatchProgram.visibility = View.VISIBLE
            } else if (isProgramEffectivelyPast) {
                if (channelHasTimeshift) {
                    Log.d("ProgramDetailsDialog", "  EPG_LIST: Programme PASSÉ avec Timeshift -> Bouton visible")
                    btnWatchProgram.visibility = View.VISIBLE
                } else {
                    Log.d("ProgramDetailsDialog", "  EPG_LIST: Programme PASSÉ SANS Timeshift -> Bouton caché")
                    btnWatchProgram.visibility = View.GONE
                }
            } else {
                // Reached, for example, when the current time lies between start and end but the
                // live flag is false.
                Log.d("ProgramDetailsDialog", "  EPG_LIST: Cas non couvert -> Bouton caché")
                btnWatchProgram.visibility = View.GONE
            }
        } else { // openedFromMode == ProgramOpenMode.GRID_VIEW
            // Grid mode skips every timing check, and forceLiveMode carries that choice into the
            // click handler.
            forceLiveMode = true
            btnWatchProgram.visibility = View.VISIBLE
            Log.d("ProgramDetailsDialog", "  Ouvert depuis GRID_VIEW -> Bouton visible, forceLive=true")
        }

        Log.d("ProgramDetailsDialog", if (btnWatchProgram.visibility == View.VISIBLE) "  Button final decision: VISIBLE" else "  Button should be GONE (final decision)")

        // The click handler and focus links are set only for a visible button, so a hidden button
        // has no handler.
        if (btnWatchProgram.visibility == View.VISIBLE) {
            btnWatchProgram.setOnClickListener(WatchClickListener(this, title, description, startTime, endTime, channelLogoUrl, videoUrl, streamId, channelName, forceLiveMode, isProgramCurrentlyLive, channelHasTimeshift, channelIsPausable))
            closeButton.nextFocusLeftId = R.id.btnWatchProgram
            btnWatchProgram.nextFocusRightId = R.id.btnCloseDetailsDialog
            // Up and down on the watch button point back to itself, so D-pad focus can only move
            // sideways to the close button.
            btnWatchProgram.nextFocusUpId = R.id.btnWatchProgram
            btnWatchProgram.nextFocusDownId = R.id.btnWatchProgram
        }

        // An empty or null URL hides the logo entirely. The placeholder appears only while loading
        // or when loading fails.
        if (!channelLogoUrl.isNullOrEmpty()) {
            Glide.with(this).load(channelLogoUrl)
                .placeholder(R.drawable.programguide_icon_placeholder)
                .error(R.drawable.programguide_icon_placeholder)
                .into(channelLogoImageView)
            channelLogoImageView.visibility = View.VISIBLE
        } else {
            channelLogoImageView.visibility = View.GONE
        }

        if (!programIconUrl.isNullOrEmpty()) {
            backdropImageView.visibility = View.VISIBLE
            backdropOverlayView.visibility = View.VISIBLE
            // Posting defers BackgroundTask to a later turn of the main thread instead of running
            // it inside onViewCreated. The safe call skips it when the layout lacks that view.
            programDetailsContent?.post(
                BackgroundTask(
                    programDetailsContent,
                    backdropImageView, backdropOverlayView, 15
                )
            )
            // DiskCacheStrategy.ALL keeps both the source and the transformed image in Glide's
            // disk cache.
            Glide.with(this).load(programIconUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(CenterCrop())
                .into(backdropImageView)
        } else {
            backdropImageView.visibility = View.GONE
            backdropOverlayView.visibility = View.GONE
        }

        closeButton.setOnClickListener { dismiss() }
        // Initial focus goes to the close button even when the watch button is visible.
        closeButton.requestFocus()
    }
}
