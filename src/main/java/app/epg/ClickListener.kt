/*
 * Runs one of several dialog-click actions chosen by an integer kind, casting the untyped target
 * to the type that kind expects, so a kind paired with the wrong target type throws
 * ClassCastException on click. Some kinds only record the clicked index for the caller to read
 * later. Some forward to or run a wrapped callback, and others open a screen or close the current
 * one. The longest branch revokes this device's remote access through the subscription manager,
 * either locally or through a callable cloud function.
 */
package app.epg

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import app.epg2.LoadResult
import app.content.CallbackHandler
import app.content.AccessCodeError
import app.content.AccessCodeVerifier
import app.session.SubscriptionManager
import app.util.AppUtils
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.theme.ThemeStudioActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel
import java.util.HashMap
import java.util.HashSet
import java.util.ArrayList
import kotlin.jvm.internal.Ref

/**
 * Dialog click listener shared by several screens; [kind] selects the action run on [target].
 */
class ClickListener(
    val target: Any?,
    val kind: Int,
) : DialogInterface.OnClickListener {
    /**
     * element is the index of the clicked list item, or one of DialogInterface's negative button
     * constants; only kinds 1, 2 and 4 use it.
     */
    override fun onClick(di: DialogInterface?, element: Int) {
        val target = this.target
        when (this.kind) {
            0 -> {
                // Clearing history writes an empty keyword set and removes the ordered key, then
                // pushes an empty list into the live data so observers see the history emptied at
                // once.
                val searchHistory = (target as GlobalSearchActivity).settingsHelper
                (searchHistory.prefs as SharedPreferences).edit().putStringSet("search_keywords", HashSet()).remove("search_keywords_ordered").apply()
                (searchHistory.keywordsLive as androidx.lifecycle.MutableLiveData<Any?>).setValue(ArrayList<Any?>())
            }
            1 -> {
                // The chosen index goes into a shared IntRef, so the code that built the dialog
                // can read the selection after the click; a button press stores that button's
                // constant instead.
                val ref = target as Ref.IntRef
                ref.element = element
            }
            // Forwards the click unchanged to the wrapped listener, then dismisses the dialog;
            // when di is null only the forwarding happens.
            2 -> {
                (target as DialogInterface.OnClickListener).onClick(di, element)
                di?.dismiss()
            }
            3 -> {
                val fragment = target as PreferencesFragment
                // Skips the launch while the fragment is detached, because requireContext would
                // throw then.
                if (fragment.isAdded) {
                    try {
                        val context = fragment.requireContext()
                        fragment.startActivity(Intent(context, SubscriptionActivity::class.java))
                    } catch (e: ActivityNotFoundException) {
                        AppUtils.makeToast(fragment.requireContext(), R.string.cloud_sync_error_generic, 0).show()
                    }
                }
            }
            4 -> {
                // Records the index like kind 1, but in slot 0 of an IntArray, which must hold at
                // least one element.
                val selection = target as IntArray
                selection[0] = element
            }
            5 -> {
                (target as Runnable).run()
            }
            6 -> {
                val activity = target as ThemeStudioActivity
                val intent = Intent()
                intent.putExtra("extra_return_focus_target", "studio")
                // -1 is Activity.RESULT_OK; the extra tells the caller which element should regain
                // focus after the studio closes.
                activity.setResult(-1, intent)
                activity.finish()
            }
            7 -> {
                val viewModel : SubscriptionViewModel = (target as SubscriptionActivity).subscriptionViewModel
                val active : Boolean  = true
                val manager : SubscriptionManager = viewModel.premiumRepository
                val freeAccessLive = manager.freeAccessLive
                // Goes ahead only when freeAccessLive is not already true. It is set to true
                // before the network call and back to false on success, so repeated clicks during
                // a pending revoke do nothing.
                if (active != freeAccessLive.getValue()) {
                    val identity = manager.deviceIdentity
                    val prefs : SharedPreferences = manager.prefs
                    val accessCode : String? = prefs.getString("remotePremiumAccessCode", null)
                    val messageLive = manager.messageLive
                    val context : Context = manager.context
                    // Without a device identity nothing can be revoked, so only an error message
                    // is posted.
                    if (identity == null) {
                        messageLive.postValue(context.getString(R.string.fire_revoke_device_unavailable))
                    } else if (TextUtils.isEmpty(accessCode)) {
                        // With no stored access code there is nothing to revoke remotely, so local
                        // premium and free-access state are cleared and success is reported
                        // without a network call.
                        manager.clearRemotePremium(true)
                        manager.clearFreeAccess()
                        messageLive.postValue(context.getString(R.string.fire_revoke_device_success))
                    } else {
                        // The owner UID falls back from the stored value to the signed-in user; if
                        // both are empty, the request still goes ahead without a uid.
                        var ownerUid : String? = prefs.getString("remotePremiumOwnerUid", null)
                        if (TextUtils.isEmpty(ownerUid)) {
                            val currentUid : String? = SubscriptionManager.currentUserUid()
                            if (!TextUtils.isEmpty(currentUid)) {
                                ownerUid = currentUid
                            } else {
                                Log.w("SubscriptionManager", "Revoke requested without owner UID; proceeding unauthenticated")
                            }
                        }
                        freeAccessLive.postValue(active)
                        val deviceId : String? = identity.deviceId as String?
                        Log.d("SubscriptionManager", "Revoke device access (deviceId=$deviceId, uid=$ownerUid)")
                        val result : LoadResult  = LoadResult(manager)
                        val client = manager.premiumClient
                        // An empty device id never reaches the server; the result object receives
                        // an INVALID_FORMAT error instead.
                        if (TextUtils.isEmpty(deviceId)) {
                            val error : AccessCodeError = AccessCodeError.INVALID_FORMAT
                            result.onRevokeResult(AppPrefs(error, null, 18))
                        } else {
                            // The request always carries deviceId; uid and code are added only
                            // when non-empty, and the code only after normalisation, so a code
                            // that normalises to empty is left out.
                            val map : HashMap<String, String>  = HashMap()
                            if (!TextUtils.isEmpty(ownerUid)) {
                                map.put("uid", ownerUid!!)
                            }
                            map.put("deviceId", deviceId!!)
                            val normalizedCode : String? = AccessCodeVerifier.normalizeCode(accessCode)
                            if (!TextUtils.isEmpty(normalizedCode)) {
                                map.put("code", normalizedCode!!)
                            }
                            client.functions.getHttpsCallable("revokeDeviceAccess").call(map).addOnSuccessListener {
                                // A completed revoke leaves the device without remote premium or
                                // free access, and the loading flag is cleared as on failure.
                                manager.clearRemotePremium(true)
                                manager.clearFreeAccess()
                                messageLive.postValue(context.getString(R.string.fire_revoke_device_success))
                                freeAccessLive.postValue(false)
                            }.addOnFailureListener(CallbackHandler(client, result, 2))
                        }
                    }
                }
            }
            8 -> {
                val context = target as AppIntroActivity
                try {
                    context.startActivity(Intent(context, SubscriptionActivity::class.java))
                } catch (e: ActivityNotFoundException) {
                    AppUtils.makeToast(context, R.string.cloud_sync_error_generic, 0).show()
                }
            }
            9 -> {
                val fragment = target as ConnectionMenuSlideFragment
                di?.dismiss()
                fragment.reactivateQrListener()
            }
            else -> {
                val context = target as Activity
                context.startActivity(Intent(context, SubscriptionActivity::class.java))
            }
        }
    }
}
