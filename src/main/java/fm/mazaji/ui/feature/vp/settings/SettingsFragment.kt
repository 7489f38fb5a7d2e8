/*
 * Shows a settings screen whose switches and language highlight come from the default shared
 * preferences, and writes the user's changes back. On view creation the two switches are loaded
 * from storage, then setUpUI highlights the stored language, attaches listeners and fills the
 * social buttons from the host MainActivity. Auto-play is stored at once, while the notification
 * choice is stored only after a network call succeeds. Picking a different language stores the
 * locale, stops audio and relaunches the app in a new task. Pending network calls are kept in one
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package fm.mazaji.ui.feature.vp.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton

import fm.mazaji.R
import fm.mazaji.app.GlideApp
import fm.mazaji.model.network.NetworkApiService
import fm.mazaji.ui.feature.player.AudioPlayerService
import fm.mazaji.ui.feature.vp.base.BaseFragment
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.ui.feature.vp.contact.ContactUsFragment
import fm.mazaji.utils.ext.addFragment
import fm.mazaji.utils.language.LocaleManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class SettingsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Lazy and built with requireContext(), so the first access must happen while the fragment is
     * attached; it is the same default preferences file that getLanguage reads.
     */
    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(requireContext())
    }

    private val englishLang = "en"
    private val arabicLang  = "ar"
    /**
     * Set in setUpUI before any language listener is attached, so changeLanguage always has a
     * value to compare against.
     */
    lateinit var curLanguage : String
    private val disposables = CompositeDisposable()
    private val snapImage ="https://media.example/storage/ads/December2018/dMOYcMaMpG8Ryru7E5HN.png"
    private val twImage ="https://media.example/storage/ads/December2018/an0Q5408rpXI6gOLfTa1.png"


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both switches get their stored state before setUpUI attaches their listeners, so these
        // assignments neither write preferences nor start a network call.
        requireView().findViewById<Switch>(R.id.settingsNotificationSwitch).isChecked =
                prefs.getBoolean(PREFS_SHOW_NOTIFICATION_KEY, false)

        requireView().findViewById<Switch>(R.id.settingsAutoPlaySwitch).isChecked =
                prefs.getBoolean(PREFS_AUTO_PLAY_KEY, false)
        setUpUI()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending notification request so its callbacks don't run after the view is
        // gone; clear() rather than dispose() leaves the container usable if the view is created
        // again.
        disposables.clear()
    }


    private fun setUpUI() {
        // Any stored value other than "en" is drawn as Arabic, e.g. "fr" highlights the Arabic
        // label, and nothing stored gives the Arabic default from getLanguage.
        curLanguage = getLanguage(activity!!)
        if (curLanguage == englishLang){
            changeLanguageUI(englishLang)
        }else{
            changeLanguageUI(arabicLang)
        }

        requireView().findViewById<TextView>(R.id.settingsLangArabicTV)
            .setOnClickListener{
                changeLanguage(arabicLang)
            }
        requireView().findViewById<TextView>(R.id.settingsLangEnglishTV)
            .setOnClickListener{
                changeLanguage(englishLang)
            }

        // The click does nothing unless the host is an AppCompatActivity; ContactUsFragment is
        // built lazily and placed in R.id.fragmentContainer.
        requireView().findViewById<AppCompatButton>(R.id.settingsContactUsBtn)
                .setOnClickListener {
                    (activity as? AppCompatActivity)?.let {
                        it.addFragment(
                            lazy { ContactUsFragment() },
                            true,
                            R.id.fragmentContainer)
                    }
            }

        // Auto-play is only a local preference, so it is saved on every toggle with no server
        // round trip.
        requireView().findViewById<Switch>(R.id.settingsAutoPlaySwitch)
                .setOnCheckedChangeListener { _, isChecked ->
                   prefs.edit()
                       .putBoolean(PREFS_AUTO_PLAY_KEY, isChecked)
                       .apply()
                }

        // Unlike auto-play, this toggle goes through the server first; see
        // updateNotificationStatus.
        requireView().findViewById<Switch>(R.id.settingsNotificationSwitch)
                .setOnCheckedChangeListener { _, isChecked ->
                  updateNotificationStatus(isChecked)
                }

        setUpSocialItems()
    }

    private fun setUpSocialItems() {

        // The cast requires the host to be MainActivity. When socialUrls is null, the buttons keep
        // their layout images and get no click listeners.
        if ((activity as MainActivity).socialUrls != null){
            val socialUrlsItem = (activity as MainActivity).socialUrls

            // Each of the four icons loads the same way; the placeholder is shown until the icon
            // arrives.
            GlideApp
                .with(activity!!)
                .load(socialUrlsItem?.facebook?.icon)
                .placeholder(R.drawable.player_bar_rounded_bg)
                .into(requireView().findViewById<AppCompatImageButton>(R.id.settingsFaceBookBtn))

            GlideApp
                .with(activity!!)
                .load(socialUrlsItem?.twitter?.icon)
                .placeholder(R.drawable.player_bar_rounded_bg)
                .into(requireView().findViewById<AppCompatImageButton>(R.id.settingsTwitterBtn))

            GlideApp
                .with(activity!!)
                .load(socialUrlsItem?.instagram?.icon)
                .placeholder(R.drawable.player_bar_rounded_bg)
                .into(requireView().findViewById<AppCompatImageButton>(R.id.settingsInstagramBtn))

            GlideApp
                .with(activity!!)
                .load(socialUrlsItem?.snapchat?.icon)
                .placeholder(R.drawable.player_bar_rounded_bg)
                .into(requireView().findViewById<AppCompatImageButton>(R.id.settingsSnapBtn))

            // socialUrlsItem is captured when the screen is set up, so a click uses the URLs read
            // then; a null URL makes the click do nothing.
            requireView().findViewById<AppCompatImageButton>(R.id.settingsFaceBookBtn)
                .setOnClickListener {
                    if (socialUrlsItem?.facebook?.url != null)
                    openLink(socialUrlsItem?.facebook?.url!!)
                }

            requireView().findViewById<AppCompatImageButton>(R.id.settingsTwitterBtn)
                .setOnClickListener {
                    if (socialUrlsItem?.twitter?.url != null)
                    openLink(socialUrlsItem?.twitter?.url!!)
                }
            requireView().findViewById<AppCompatImageButton>(R.id.settingsInstagramBtn)
                .setOnClickListener {
                    if (socialUrlsItem?.instagram?.url != null)
                    openLink(socialUrlsItem?.instagram?.url!!)
                }
            requireView().findViewById<AppCompatImageButton>(R.id.settingsSnapBtn)
                .setOnClickListener {
                    if (socialUrlsItem?.snapchat?.url != null)
                    openLink(socialUrlsItem?.snapchat?.url!!)
                }
        }
    }

    private fun openLink(link:String) {
        // The parsed URI is handed to whatever app handles ACTION_VIEW for it, usually a browser.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        startActivity(browserIntent)
    }

    /**
     * Persists the notification choice; the switch itself is already in the new state.
     */
    private fun saveNotificationStatus(checked: Boolean) {
        prefs.edit().putBoolean(PREFS_SHOW_NOTIFICATION_KEY, checked).apply()
    }

    /**
     * The chosen label gets white text and the selection background, and the other gets accent
     * text and no background. Any code other than the two known ones changes nothing. API 23 and
     * later use the getColor overload that takes a theme, here null.
     */
    private fun changeLanguageUI(lang:String) {
        if(lang == arabicLang){
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            {
                requireView().findViewById<TextView>(R.id.settingsLangArabicTV)
                    .setTextColor(resources.getColor(R.color.white,null))

                requireView().findViewById<TextView>(R.id.settingsLangEnglishTV)
                    .setTextColor(resources.getColor(R.color.colorAccent,null))
            }else{
                requireView().findViewById<TextView>(R.id.settingsLangArabicTV)
                    .setTextColor(resources.getColor(R.color.white))

                requireView().findViewById<TextView>(R.id.settingsLangEnglishTV)
                    .setTextColor(resources.getColor(R.color.colorAccent))}

            requireView().findViewById<TextView>(R.id.settingsLangArabicTV)
                .setBackgroundResource(R.drawable.settings_selection_bg)
            requireView().findViewById<TextView>(R.id.settingsLangEnglishTV)
                .setBackground(null)

        }else if(lang == englishLang){
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            {
                requireView().findViewById<TextView>(R.id.settingsLangArabicTV)
                    .setTextColor(resources.getColor(R.color.colorAccent,null))

                requireView().findViewById<TextView>(R.id.settingsLangEnglishTV)
                    .setTextColor(resources.getColor(R.color.white,null))
            }else{
                requireView().findViewById<TextView>(R.id.settingsLangArabicTV)
                    .setTextColor(resources.getColor(R.color.colorAccent))

                requireView().findViewById<TextView>(R.id.settingsLangEnglishTV)
                    .setTextColor(resources.getColor(R.color.white))}

            requireView().findViewById<TextView>(R.id.settingsLangArabicTV)
                .setBackground(null)
            requireView().findViewById<TextView>(R.id.settingsLangEnglishTV)
                .setBackgroundResource(R.drawable.settings_selection_bg)


        }

    }

    private fun changeLanguage(lang:String) {
        // Tapping the language already in use does nothing, which avoids a pointless restart.
        if (lang != curLanguage){
            curLanguage = lang
            changeLanguageUI(lang)
            // The new locale is stored before the restart so the relaunched app reads it at
            // startup.
            LocaleManager.setNewLocale(activity!!, lang)
            restartApp()
        }
    }

    private fun restartApp() {
        // Playback is stopped before the process is killed below.
        AudioPlayerService.stop(activity!!)
        // Relaunch from the launcher activity in a fresh task so the new locale is applied
        val intent = activity?.packageManager?.getLaunchIntentForPackage(activity?.packageName)
        // makeRestartActivityTask clears the current task and starts the launcher activity as its
        // new root.
        val mainIntent = Intent.makeRestartActivityTask(intent!!.component)
        activity?.startActivity(mainIntent)

        // Ends the current process so the app starts fresh and applies the stored locale.
        System.exit(0)
    }

    /**
     * Reads the key LocaleManager writes and falls back to Arabic when nothing is stored. It
     * builds its own preferences from the given Context instead of using the lazy field.
     */
    fun getLanguage(c: Context): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(c)
        return prefs.getString(LocaleManager.LANGUAGE_KEY, LocaleManager.LANGUAGE_Arabic)
    }

    companion object {
        /**
         * Public so other code can read the same stored settings.
         */
        const val PREFS_SHOW_NOTIFICATION_KEY = "prefs_show_notification_key"
        const val PREFS_AUTO_PLAY_KEY = "prefs_auto_play_key"
    }

    private fun updateNotificationStatus(active: Boolean) {
        // The progress indicator stays up until the success or error callback hides it.
        showProgress(true)
        // The preference is written only after the server accepts the change; on failure, or when
        // the view is gone before the reply, the switch stays toggled but the stored value keeps
        // its old state, so the switch reverts on the next visit.
        disposables.add(NetworkApiService().api.updateNotificationPermission(active)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread because of observeOn, so the UI and preferences can
                    // be touched here.
                    showProgress(false)
                    saveNotificationStatus(active)
                    Timber.d("Notification token upload successfully to the server")
                }, {
                    // The failure is only logged; the switch is not reset here.
                    showProgress(false)
                    Timber.w("Failed to upload notification token to the server: $it")
                }))
    }
}
