package com.elbelia.app

import android.database.sqlite.SQLiteDatabase
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.elbelia.app.utils.Constants
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.UUID

/** Test helpers around the stand-in server (stubs/): accounts, and marking one paid (tests only). */
object StandIn {
    private val http = OkHttpClient()

    fun newEmail() = "t-${UUID.randomUUID().toString().take(8)}@teste.example"

    fun register(email: String, password: String = "segredo123") {
        val body = JSONObject(mapOf("first_name" to "Ana", "last_name" to "Teste", "email" to email, "password" to password))
        val req = Request.Builder().url(Constants.EP_REGISTER)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        http.newCall(req).execute().use { check(it.isSuccessful) { "register ${it.code}" } }
    }

    private fun <T> db(block: (SQLiteDatabase) -> T): T =
        SQLiteDatabase.openDatabase(System.getProperty("stub.db")!!, null, SQLiteDatabase.OPEN_READWRITE).use(block)

    /** The one way an account becomes paid here: the test writes it into the stand-in's database. */
    fun markPaid(email: String) = db { it.execSQL("UPDATE accounts SET has_active_token = 1 WHERE email = ?", arrayOf(email)) }

    /** Signs [email] in through the app's LoginViewModel, as the login screen does. */
    fun signIn(context: android.content.Context, email: String, password: String = "segredo123") {
        val login = com.elbelia.app.ui.viewmodels.LoginViewModel().apply { initialize(context) }
        login.login(email, password, "device-test")
        val end = System.currentTimeMillis() + 15_000
        while (!login.uiState.value.isLoginSuccessful) {
            check(login.uiState.value.errorMessage.isEmpty() && System.currentTimeMillis() < end) { "login: ${login.uiState.value}" }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A new paid account, signed in on this device. */
    fun paidSession(context: android.content.Context): String =
        newEmail().also { register(it); markPaid(it); signIn(context, it) }

    /** Calls the stand-in's routes API as another device of the signed-in account would. */
    fun routesApi(context: android.content.Context, method: String, path: String, body: JSONObject? = null): JSONObject {
        val token = kotlinx.coroutines.runBlocking { com.elbelia.app.utils.TokenManager(context).getTokenNow() }
        val req = Request.Builder().url("https://routes-api.example$path").header("Authorization", "Bearer $token")
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType())).build()
        return http.newCall(req).execute().use { check(it.isSuccessful) { "$path ${it.code}" }; JSONObject(it.body!!.string().ifBlank { "{}" }) }
    }

    /**
     * The compose test rule runs composition's coroutines unconfined: after a suspending DataStore or IO call, a coroutine
     * launched from composition (rememberCoroutineScope, LaunchedEffect) goes on in that background thread, where on a device
     * it is back on the main thread. Navigation's main-thread check then throws. On: that check passes (undo in @After).
     */
    fun composeEffectsOnMain(on: Boolean) = ArchTaskExecutor.getInstance().setDelegate(if (!on) null else object : TaskExecutor() {
        private val base = DefaultTaskExecutor()
        override fun executeOnDiskIO(runnable: Runnable) = base.executeOnDiskIO(runnable)
        override fun postToMainThread(runnable: Runnable) = base.postToMainThread(runnable)
        override fun isMainThread() = true
    })

    fun resetCode(email: String): String = db {
        it.rawQuery("SELECT code FROM reset_codes WHERE email = ? AND used = 0 ORDER BY created_at DESC LIMIT 1", arrayOf(email))
            .use { c -> check(c.moveToFirst()) { "no reset code" }; c.getString(0) }
    }
}

/** Waits, letting the app's background work (network, database) run, until [text] shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = true, timeoutMs: Long = 20_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

/** Runs the main looper and background work until [get] gives a value. */
fun <T : Any> poll(what: String, timeoutMs: Long = 20_000, get: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        get()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
