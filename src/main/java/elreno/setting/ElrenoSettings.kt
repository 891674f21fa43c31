/*
 * Persists app settings as key-value pairs in one private SharedPreferences file, with a typed
 * getter and setter per setting that all go through four private read and write helpers. Reads
 * return a default when a key is absent: an empty string for most strings, an ElrenoConfig value
 * for the server URLs and headers, and false or true for booleans depending on the setting. Writes
 * use apply, so the in-memory value changes at once and the disk write follows in the background.
 * The contains methods tell a never-set boolean from one stored as false, and clear resets only a
 * fixed group of values.
 */
package elreno.setting

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import elreno.ElrenoConfig
import elreno.util.ElrenoAudioPreferences

/**
 * Settings class for dealing with preference management API.
 */
object ElrenoSettings {
    /**
     * These strings are the names values are saved under. Changing one leaves values saved under
     * the old name unread. Some differ from their constant's name, e.g. "push_value_set" and
     * "flash_mode".
     */
    private const val PREF_FAN_360_CONTENT_URL = "fan360_content_host_url"
    private const val PREF_FAN_360_CORE_URL = "fan360_host_url"
    private const val PREF_FAN_360_AUTH_HEADER = "fan360_auth_header"
    private const val PREF_FAN_360_API_VERSION = "fan360_api_version"
    private const val PREF_ACTIVE_FAN_ID = "active_fan_id"
    private const val PREF_ACTIVE_FAN_AUTH_TOKEN = "active_fan_auth_token"
    private const val PREF_SVM_IGNORE_WIFI = "svm_ignore_wifi"
    private const val PREF_MEDIA_IGNORE_LOCATION = "media_ignore_location"
    private const val PREF_MEDIA_IGNORE_BROADCAST = "media_ignore_broadcast"
    private const val PREF_APP_FIRST_LAUNCH = "app_first_launch"
    private const val PREF_GCM_REGISTRATION_ID = "gcm_reg_id"
    private const val PREF_GCM_REGISTRATION_VERSION = "gcm_reg_version"
    private const val PREF_GCM_WAS_ANSWERED = "push_value_set"
    private const val PREF_GCM_HAS_OPTED_OUT = "push_opt_out"
    private const val PREF_ACCEPTED_TERMS = "terms_accepted"
    private const val PREF_DEFAULT_ORG = "default_org"
    private const val PREF_FLASH_TOGGLE = "flash_mode"
    private const val PREF_FANCAM_FIRST_TIME_OVERLAY = "fancam_first_time_overlay"
    private const val PREF_FANCAM_FIRST_TIME_INSTRUCTIONS = "fancam_first_time_instructions"
    private const val PREF_FANCAM_FORCE_ON = "fancam_force_on"
    private const val PREF_SHOW_DEBUG_MESSAGES = "show_debug_messages"
    private const val PREF_USE_HTTP_LOGGING = "use_http_logging"
    private const val DEBUG_FORCE_TAP_REFRESH = "debug_force_tap_refresh"
    private const val LIGHT_UP_WARNING_PROMPT = "light_up_warning"
    private const val AUTO_CHECK_IN_DISMISSED_PROMPT = "auto_check_in"

    private const val PREF_AUTO_PLAY_ON_MOBILE = "auto_play_on_mobile"


    /**
     * Every getter and setter comes through here, so all settings share this one file name;
     * renaming it would leave existing values unread.
     */
    private fun getSharedPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("phoria_settings", Context.MODE_PRIVATE)
    }

    /*************************************************
     * String Retrieval Methods
     */
    private fun getStringPref(context: Context, key: String, defValue: String? = ""): String? {
        // With the default "", a missing key reads as an empty string rather than null. A stored
        // string always wins over the default, so once a value is saved, later changes to the
        // default are not seen.
        return getSharedPrefs(context).getString(key, defValue)
    }

    private fun getBooleanPref(context: Context, key: String, defValue: Boolean = false): Boolean {
        // getBoolean throws ClassCastException if the key holds a non-boolean, so each key must
        // keep the same type across all writers.
        return getSharedPrefs(context).getBoolean(key, defValue)
    }

    /*************************************************
     * String Setting Methods
     */
    private fun setStringPref(context: Context, key: String, value: String?) {
        // Passing null as value removes the key, so the next read falls back to the default; apply
        // returns before the disk write finishes.
        getSharedPrefs(context).edit().putString(key, value).apply()
    }

    private fun setBooleanPref(context: Context, key: String, value: Boolean) {
        getSharedPrefs(context).edit().putBoolean(key, value).apply()
    }

    private fun containsKey(context: Context, key: String): Boolean {
        // True once any setter has written the key, even with false, which is how the contains
        // methods below separate an unset boolean from a false one.
        return getSharedPrefs(context).contains(key)
    }

    /**
     * Resets a fixed group: fan id and token become empty strings, first launch reads as pending
     * again, flash mode is emptied and the auto check-in prompt reads as not dismissed. Terms,
     * push answers, default org, debug flags and server URLs are left as stored. Each write is its
     * own apply, so there is no single commit covering the whole reset.
     */
    fun clear(context: Context) {
        ElrenoAudioPreferences.clear(context)
        setActiveFanId(context, "")
        setActiveFanAuthToken(context, "")
        setApplicationFirstLaunch(context, true)
        setFlashMode(context, "")
        setAutoCheckInDismissedPrompt(context, false)
    }

    /*************************************************
     * Preference Getters and Setters
     */
    fun getFan360ContentURL(context: Context): String? {
        // A stored URL overrides the config value; after setFan360ContentURL the config value is
        // no longer returned, and clear does not touch this key.
        return getStringPref(context, PREF_FAN_360_CONTENT_URL, ElrenoConfig.fan360ContentUrl(context))
    }

    fun setFan360ContentURL(context: Context, value: String) {
        setStringPref(context, PREF_FAN_360_CONTENT_URL, value)
    }

    fun getFan360CoreURL(context: Context): String? {
        // Same override rule as the content URL: ElrenoConfig is only consulted while no core URL
        // is stored.
        return getStringPref(context, PREF_FAN_360_CORE_URL, ElrenoConfig.fan360CoreUrl(context))
    }

    fun setFan360CoreURL(context: Context, value: String) {
        setStringPref(context, PREF_FAN_360_CORE_URL, value)
    }

    fun getFan360CoreAuthHeader(context: Context): String? {
        return getStringPref(context, PREF_FAN_360_AUTH_HEADER, ElrenoConfig.fan360CoreAuthenticationHeader())
    }

    fun setFan360CoreAuthHeader(context: Context, value: String) {
        setStringPref(context, PREF_FAN_360_AUTH_HEADER, value)
    }

    fun getFan360ApiVersionHeader(context: Context): String? {
        // Same override rule: the config header version applies only until a value is stored with
        // setFan360ApiVersionHeader.
        return getStringPref(context, PREF_FAN_360_API_VERSION, ElrenoConfig.fan360ApiVersionHeader(context))
    }

    fun setFan360ApiVersionHeader(context: Context, value: String) {
        setStringPref(context, PREF_FAN_360_API_VERSION, value)
    }

    /**
     * An empty string means no fan id, both on a fresh install and after clear writes "" back.
     */
    fun getActiveFanId(context: Context): String? {
        return getStringPref(context, PREF_ACTIVE_FAN_ID)
    }

    fun setActiveFanId(context: Context, value: String) {
        setStringPref(context, PREF_ACTIVE_FAN_ID, value)
    }

    /**
     * Follows the same empty-string rule as the fan id; clear also writes "" here.
     */
    fun getActiveFanAuthToken(context: Context): String? {
        return getStringPref(context, PREF_ACTIVE_FAN_AUTH_TOKEN)
    }

    fun setActiveFanAuthToken(context: Context, value: String) {
        setStringPref(context, PREF_ACTIVE_FAN_AUTH_TOKEN, value)
    }

    fun containsSVMIgnoreWifi(context: Context): Boolean {
        return containsKey(context, PREF_SVM_IGNORE_WIFI)
    }

    /**
     * Unset and false both read false here; use containsSVMIgnoreWifi to tell them apart.
     */
    fun getSVMIgnoreWifi(context: Context): Boolean {
        return getBooleanPref(context, PREF_SVM_IGNORE_WIFI)
    }

    fun setSVMIgnoreWifi(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_SVM_IGNORE_WIFI, value)
    }

    fun containsMediaIgnoreLocation(context: Context): Boolean {
        return containsKey(context, PREF_MEDIA_IGNORE_LOCATION)
    }

    /**
     * As with the wifi flag, pair this with containsMediaIgnoreLocation to know whether a value
     * was ever stored.
     */
    fun getMediaIgnoreLocation(context: Context): Boolean {
        return getBooleanPref(context, PREF_MEDIA_IGNORE_LOCATION)
    }

    fun setMediaIgnoreLocation(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_MEDIA_IGNORE_LOCATION, value)
    }

    fun containsMediaIgnoreBroadcastTime(context: Context): Boolean {
        return containsKey(context, PREF_MEDIA_IGNORE_BROADCAST)
    }

    fun getMediaIgnoreBroadcastTime(context: Context): Boolean {
        return getBooleanPref(context, PREF_MEDIA_IGNORE_BROADCAST)
    }

    fun setMediaIgnoreBroadcastTime(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_MEDIA_IGNORE_BROADCAST, value)
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch. true means the first launch is
     * still pending.
     */
    fun isApplicationFirstLaunch(context: Context): Boolean {
        return getBooleanPref(context, PREF_APP_FIRST_LAUNCH, true)
    }

    /**
     * clear calls this with true, so after a reset isApplicationFirstLaunch returns true again.
     */
    fun setApplicationFirstLaunch(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_APP_FIRST_LAUNCH, value)
    }

    fun getPushRegistrationId(context: Context): String? {
        return getStringPref(context, PREF_GCM_REGISTRATION_ID)
    }

    fun setPushRegistrationId(context: Context, value: String) {
        setStringPref(context, PREF_GCM_REGISTRATION_ID, value)
    }

    /**
     * Defaults to false; setAnsweredPushSettings can only store true and clear does not reset it,
     * so once set it stays true.
     */
    fun hasAnsweredPushSettings(context: Context): Boolean {
        return getBooleanPref(context, PREF_GCM_WAS_ANSWERED)
    }

    fun setAnsweredPushSettings(context: Context) {
        setBooleanPref(context, PREF_GCM_WAS_ANSWERED, true)
    }

    fun hasOptedOutPush(context: Context): Boolean {
        return getBooleanPref(context, PREF_GCM_HAS_OPTED_OUT)
    }

    fun setOptedOutPush(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_GCM_HAS_OPTED_OUT, value)
    }

    fun getDefaultOrg(context: Context): String? {
        return getStringPref(context, PREF_DEFAULT_ORG)
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so this is false when no org is stored and
     * also after setDefaultOrg(null) removes the key, since the read then falls back to "".
     */
    fun hasDefaultOrg(context: Context): Boolean {
        return !TextUtils.isEmpty(getDefaultOrg(context))
    }

    /**
     * Accepts null, which removes the key; getDefaultOrg then returns "" and hasDefaultOrg returns
     * false.
     */
    fun setDefaultOrg(context: Context, value: String?) {
        setStringPref(context, PREF_DEFAULT_ORG, value)
    }

    fun hasAcceptedTerms(context: Context): Boolean {
        return getBooleanPref(context, PREF_ACCEPTED_TERMS)
    }

    fun setHasAcceptedTerms(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_ACCEPTED_TERMS, value)
    }

    /**
     * Read with the empty-string default, so "" means no mode stored; clear writes "" back.
     */
    fun getFlashMode(context: Context): String? {
        return getStringPref(context, PREF_FLASH_TOGGLE)
    }

    fun setFlashMode(context: Context, value: String) {
        setStringPref(context, PREF_FLASH_TOGGLE, value)
    }

    fun isFirstTimeFanCamOverlay(context: Context): Boolean {
        // Defaults to true, so this reads true on a fresh install until
        // setFirstTimeFanCamOverlay(false) is written; clear does not reset it.
        return getBooleanPref(context, PREF_FANCAM_FIRST_TIME_OVERLAY, true)
    }

    fun setFirstTimeFanCamOverlay(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_FANCAM_FIRST_TIME_OVERLAY, value)
    }

    fun isFirstTimeFanCamInstructions(context: Context): Boolean {
        // Same true default as the overlay flag, kept under its own key, so the two are cleared
        // independently of each other.
        return getBooleanPref(context, PREF_FANCAM_FIRST_TIME_INSTRUCTIONS, true)
    }

    fun setFirstTimeFanCamInstruction(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_FANCAM_FIRST_TIME_INSTRUCTIONS, value)
    }

    fun getFancamForcedOn(context: Context): Boolean {
        return getBooleanPref(context, PREF_FANCAM_FORCE_ON)
    }

    fun setForceFancam(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_FANCAM_FORCE_ON, value)
    }

    fun getShowDebugMessages(context: Context): Boolean {
        // The default is true only when retrieveAppBuildEnvironment() returns 1, and a stored
        // value overrides it in any build. Example: with nothing stored and the call returning 1,
        // this returns true; after setShowDebugMessages(false) it returns false even in that
        // build.
        return getBooleanPref(context, PREF_SHOW_DEBUG_MESSAGES, ElrenoConfig.retrieveAppBuildEnvironment() == 1)
    }

    fun setShowDebugMessages(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_SHOW_DEBUG_MESSAGES, value)
    }

    fun getUseHttpLogging(context: Context): Boolean {
        // Same default rule as getShowDebugMessages, but under a separate key, so the two can
        // differ once either is set.
        return getBooleanPref(context, PREF_USE_HTTP_LOGGING, ElrenoConfig.retrieveAppBuildEnvironment() == 1)
    }

    fun setUseHttpLogging(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_USE_HTTP_LOGGING, value)
    }

    fun getForceShowTapRefresh(context: Context): Boolean {
        return getBooleanPref(context, DEBUG_FORCE_TAP_REFRESH)
    }

    fun setForceShowTapRefresh(context: Context, value: Boolean) {
        setBooleanPref(context, DEBUG_FORCE_TAP_REFRESH, value)
    }

    fun getLightUpActivityWarningPrompt(context: Context): Boolean {
        return getBooleanPref(context, LIGHT_UP_WARNING_PROMPT, false)
    }

    fun setLightUpActivityWarningPrompt(context: Context, value: Boolean) {
        setBooleanPref(context, LIGHT_UP_WARNING_PROMPT, value)
    }

    fun getAutoCheckInDismissedPrompt(context: Context): Boolean {
        // Default false; clear writes false explicitly, so after a reset the prompt reads as not
        // dismissed.
        return getBooleanPref(context, AUTO_CHECK_IN_DISMISSED_PROMPT, false)
    }

    fun setAutoCheckInDismissedPrompt(context: Context, value: Boolean) {
        setBooleanPref(context, AUTO_CHECK_IN_DISMISSED_PROMPT, value)
    }

    fun getAutoPlayOnMobile(context: Context): Boolean {
        // Default false, so nothing is reported as allowed until a caller stores true.
        return getBooleanPref(context, PREF_AUTO_PLAY_ON_MOBILE, false)
    }

    fun setAutoPlayOnMobile(context: Context, value: Boolean) {
        setBooleanPref(context, PREF_AUTO_PLAY_ON_MOBILE, value)
    }

    fun updatePushRegistrationVersion(context: Context) {
        // Overwrites the stored version with ElrenoConfig.currentVersion on every call, saved as a
        // string rather than a number.
        setStringPref(context, PREF_GCM_REGISTRATION_VERSION, ElrenoConfig.currentVersion(context))
    }
}
