/*
 * Holds the profile screen's settings and account details as one ProfileState flow, backed by
 * TokenManager storage. At construction a coroutine reads the saved preferences, user info and
 * token info and writes them into the state in a single update. Each setter saves its value
 * through TokenManager first and only then copies it into the state, so the screen shows what has
 * been stored. Changing the language also sets the default locale and relaunches the app's launch
 * activity.
 */
package com.elbelia.app.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elbelia.app.utils.TokenManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.Locale

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Single store for both the saved preferences and the user and token info read at load time.
     */
    private val tokenManager = TokenManager(application)

    private val _state = MutableStateFlow(ProfileState())
    /**
     * Read-only view of the state; all changes go through the update calls in this class.
     */
    val state: StateFlow<ProfileState> = _state

    init {
        loadPreferences()
    }

    private fun loadPreferences() {
        viewModelScope.launch {
            try {
                val userInfo = tokenManager.getUserInfo()
                val tokenInfo = tokenManager.getToken()
                val screenLanguage = tokenManager.getLanguage()
                val navType = tokenManager.getNavType()
                val hideRouteLine = tokenManager.getHideRouteLine()
                val darkMap = tokenManager.getDarkMap()
                val useMiles = tokenManager.getUseMiles()

                // Keeps only the text before the first "T" of expiresAt, so "abcTdef" becomes
                // "abc"; a missing token or field gives an empty string.
                val expiryDate = tokenInfo?.expiresAt?.split("T")?.get(0) ?: ""
                // An active token needs both a non-empty expiry and hasActiveToken true; a token
                // with no expiry counts as inactive.
                val hasExpiry = tokenInfo != null && expiryDate.isNotEmpty()

                _state.update {
                    it.copy(
                        loading = false,
                        language = screenLanguage ?: "pt",
                        navType = navType ?: "internal",
                        hideRouteLine = hideRouteLine,
                        darkMap = darkMap,
                        useMiles = useMiles,
                        userEmail = userInfo?.email ?: userInfo?.phone ?: "",
                        userName = userInfo?.name ?: "",
                        userId = userInfo?.userId ?: "",
                        planExpiry = expiryDate,
                        plan = tokenInfo?.plan ?: "",
                        hasActiveToken = hasExpiry && tokenInfo?.hasActiveToken == true,
                        usesRemaining = tokenInfo?.usesRemaining ?: 6,
                        dailyUses = tokenInfo?.dailyUses ?: 0
                    )
                }
            } catch (e: Exception) {
                // On any failure only loading is cleared, so every other field keeps its
                // ProfileState default.
                _state.update { it.copy(loading = false) }
            }
        }
    }

    /**
     * If the save throws, the update below does not run and the state keeps its old value.
     */
    fun setDarkMap(enabled: Boolean) {
        viewModelScope.launch {
            tokenManager.saveDarkMap(enabled)
            _state.update { it.copy(darkMap = enabled) }
        }
    }

    fun setHideRouteLine(hide: Boolean) {
        viewModelScope.launch {
            tokenManager.saveHideRouteLine(hide)
            _state.update { it.copy(hideRouteLine = hide) }
        }
    }

    fun setLanguage(lang: String) {
        viewModelScope.launch {
            tokenManager.saveLanguage(lang)
            _state.update { it.copy(language = lang) }

            // Apply locale
            val locale = Locale(lang)
            // Changes the process-wide default locale, not just this screen's.
            Locale.setDefault(locale)
            val config = android.content.res.Configuration(
                getApplication<Application>().resources.configuration
            )
            config.setLocale(locale)
            getApplication<Application>().createConfigurationContext(config)

            // Restart app
            val ctx = getApplication<Application>()
            val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
            intent?.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            // Without a launch intent the language is still saved and in the state, but the app is
            // not restarted.
            if (intent == null) return@launch
            ctx.startActivity(intent)
        }
    }

    fun setNavType(type: String) {
        viewModelScope.launch {
            tokenManager.saveNavType(type)
            _state.update { it.copy(navType = type) }
        }
    }

    fun setUseMiles(enabled: Boolean) {
        viewModelScope.launch {
            tokenManager.setUseMiles(enabled)
            _state.update { it.copy(useMiles = enabled) }
        }
    }
}
