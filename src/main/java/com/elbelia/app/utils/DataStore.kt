package com.elbelia.app.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// DataStore global (singleton)
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "token_preferences",
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
)
