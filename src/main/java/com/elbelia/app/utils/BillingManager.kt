/*
 * Wraps the Play Billing client for two subscription products and publishes progress as a
 * StateFlow the UI observes. connect() must run first. Once setup succeeds, it loads product
 * details and checks existing subscriptions in two separate coroutines, and it reconnects itself
 * after a disconnect. launchBillingFlow needs those product details to be loaded already. The
 * purchase result comes back through the listener installed in connect(), which acknowledges
 * completed purchases and reports them to a backend, or registers pending ones. Every step records
 * its outcome by copying the current state with changed fields rather than mutating it.
 */
package com.elbelia.app.utils

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * All asynchronous work (loading, acknowledging, server calls, reconnect delays) is launched in
 * the given scope, so cancelling that scope stops whatever is still in flight.
 */
class BillingManager(
    private val context: Context,
    private val tokenManager: TokenManager,
    private val scope: CoroutineScope
) {

    companion object {
        const val PRODUCT_MONTHLY = "plano_mensal"
        const val PRODUCT_YEARLY = "plano_anual"
        private const val BASE_URL = "https://billing-api.example"
    }

    /**
     * Null before connect() and after disconnect(). Each method that needs it checks first and
     * returns early: the suspend helpers do so silently, and launchBillingFlow sets an error
     * message.
     */
    private var billingClient: BillingClient? = null

    data class BillingState(
        val isConnected: Boolean = false,
        val monthlyProduct: ProductDetails? = null,
        val yearlyProduct: ProductDetails? = null,
        val activePurchase: Purchase? = null,
        val hasPendingPurchase: Boolean = false,
        val isLoading: Boolean = false,
        val error: String? = null,
        val successMessage: String? = null
    )

    // The state is the top-level utils.BillingState that the UI reads, not the nested one above.
    private val _state = MutableStateFlow(com.elbelia.app.utils.BillingState())
    val state: StateFlow<com.elbelia.app.utils.BillingState> = _state
    val billingState: StateFlow<com.elbelia.app.utils.BillingState> get() = state

    /**
     * One shared client serves both backend calls; a connect or read timeout after 30 seconds
     * surfaces as an exception caught by those callers.
     */
    private val httpClient = okhttp3.OkHttpClient.Builder()
        .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .build()

    // ============================================================
    // CONECTAR
    // ============================================================

    fun connect() {
        // A new client is built on every call, including each automatic reconnect, and it replaces
        // the previous reference; the listener routes every purchase result into
        // handlePurchaseUpdate.
        billingClient = BillingClient.newBuilder(context)
            .setListener { billingResult, purchases ->
                handlePurchaseUpdate(billingResult, purchases)
            }
            .enablePendingPurchases()
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    println("✅ Billing conectado!")
                    _state.value = _state.value.copy(isConnected = true)
                    // Product loading and the purchase check are launched as separate coroutines,
                    // so they run in no fixed order relative to each other.
                    scope.launch {
                        loadProducts()
                    }
                    scope.launch {
                        checkExistingPurchases()
                    }
                } else {
                    println("❌ Billing erro: ${result.debugMessage}")
                    _state.value = _state.value.copy(isConnected = false)
                }
            }

            override fun onBillingServiceDisconnected() {
                println("⚠️ Billing desconectado — reconectando...")
                // Reinicia o estado e tenta reconectar automaticamente com delay
                _state.value = _state.value.copy(isConnected = false)
                // After 2000 ms, connect() runs again and builds a fresh client; this repeats on
                // each disconnect with no limit on attempts.
                scope.launch {
                    delay(2000)
                    connect()
                }
            }
        })
    }

    // ============================================================
    // DESCONECTAR
    // ============================================================

    fun disconnect() {
        // Once the client is null, the suspend helpers return without doing anything and
        // launchBillingFlow reports that billing is not connected.
        billingClient?.endConnection()
        billingClient = null
    }

    // ============================================================
    // CARREGAR PRODUTOS
    // ============================================================

    private suspend fun loadProducts() {
        // isLoading is set true just below and is cleared on both response branches.
        val client = billingClient ?: return
        _state.value = _state.value.copy(isLoading = true)

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_MONTHLY)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_YEARLY)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            )
            .build()

        val result = client.queryProductDetails(params)

        val (billingResult, products) = result

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A product missing from the response becomes null. launchBillingFlow then reports it
            // unavailable, and the price getters fall back to fixed text.
            val monthly = products?.find { it.productId == PRODUCT_MONTHLY }
            val yearly = products?.find { it.productId == PRODUCT_YEARLY }
            _state.value = _state.value.copy(
                monthlyProduct = monthly,
                yearlyProduct = yearly,
                isLoading = false
            )
            println("✅ Produtos: mensal=${monthly?.title} anual=${yearly?.title}")
        } else {
            _state.value = _state.value.copy(isLoading = false)
            println("❌ Erro ao carregar produtos: ${billingResult.debugMessage}")
        }
    }

    // ============================================================
    // VERIFICAR COMPRAS EXISTENTES
    // ============================================================

    private suspend fun checkExistingPurchases() {
        val client = billingClient ?: return
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        val result = client.queryPurchasesAsync(params)

        val (billingResult, purchases) = result

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Only the first PURCHASED entry is kept; when there is none, activePurchase becomes
            // null and replaces whatever value was there.
            val activePurchase = purchases.firstOrNull {
                it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            val pendingPurchase = purchases.any {
                it.purchaseState == Purchase.PurchaseState.PENDING
            }

            _state.value = _state.value.copy(
                activePurchase = activePurchase,
                hasPendingPurchase = pendingPurchase
            )

            if (activePurchase != null) {
                println("✅ Assinatura ativa encontrada")
                // A subscription found at startup is acknowledged here if needed, but unlike a
                // fresh purchase it is not sent to the backend.
                acknowledgePurchase(activePurchase)
            }

            if (pendingPurchase) {
                println("⏳ Compra pendente detectada na inicialização")
            }
        }
    }

    // ============================================================
    // LANÇAR FLUXO DE COMPRA
    // userId é usado como obfuscatedAccountId no fluxo de compra
    // ============================================================

    fun launchBillingFlow(activity: Activity, productId: String, userId: String) {
        val client = billingClient
        if (client == null) {
            _state.value = _state.value.copy(errorMessage = "Billing não conectado")
            return
        }

        // Any id other than the two constants maps to null and ends with the unavailable message.
        val productDetails = when (productId) {
            PRODUCT_MONTHLY -> _state.value.monthlyProduct
            PRODUCT_YEARLY -> _state.value.yearlyProduct
            else -> null
        }

        if (productDetails == null) {
            _state.value = _state.value.copy(errorMessage = "Produto não disponível")
            return
        }

        // The first offer is always used; the price getters read the same first offer, so the
        // displayed price and the launched offer match.
        val offerToken = productDetails.subscriptionOfferDetails
            ?.firstOrNull()
            ?.offerToken

        if (offerToken == null) {
            _state.value = _state.value.copy(errorMessage = "Oferta não disponível")
            return
        }

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .setObfuscatedAccountId(userId)
            .build()

        println("🔑 ObfuscatedAccountId: $userId")

        // Only the launch result is logged here; the purchase outcome arrives later through the
        // listener, in handlePurchaseUpdate.
        val launchResult = client.launchBillingFlow(activity, billingFlowParams)
        println("🚀 launchBillingFlow: ${launchResult.responseCode} - ${launchResult.debugMessage}")
    }

    // ============================================================
    // PREÇOS
    // ============================================================

    val monthlyPrice: String
        get() = _state.value.monthlyProduct
            ?.subscriptionOfferDetails?.firstOrNull()
            ?.pricingPhases?.pricingPhaseList?.firstOrNull()
            ?.formattedPrice ?: "R$ 9,90"

    /**
     * Like monthlyPrice, this returns the formatted price of the first pricing phase of the first
     * offer, or a fixed text until product details have loaded.
     */
    val yearlyPrice: String
        get() = _state.value.yearlyProduct
            ?.subscriptionOfferDetails?.firstOrNull()
            ?.pricingPhases?.pricingPhaseList?.firstOrNull()
            ?.formattedPrice ?: "R$ 110,00"

    /**
     * Becomes true as soon as a PURCHASED purchase is seen at startup or from the listener,
     * without waiting for the backend confirmation in notifyServer.
     */
    fun hasActiveSubscription(): Boolean = _state.value.activePurchase != null

    /**
     * Nothing else in this class sets these two message fields back to null, so a message stays in
     * state until this is called.
     */
    fun clearMessages() {
        _state.value = _state.value.copy(errorMessage = null, successMessage = null)
    }

    // ============================================================
    // ACKNOWLEDGE
    // ============================================================

    private suspend fun acknowledgePurchase(purchase: Purchase) {
        // Returning early for acknowledged purchases means calling this from both the startup and
        // purchase paths sends at most the needed request; the result is only logged and a failure
        // is not retried.
        if (purchase.isAcknowledged) return
        val client = billingClient ?: return

        val result = client.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        )

        println("📋 Acknowledge: ${result.responseCode}")
    }

    // ============================================================
    // CALLBACK DE COMPRA
    // ============================================================

    private fun handlePurchaseUpdate(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Each purchase in a successful update is handled by its own state. Cancellation is
        // ignored, and any other response code becomes an error message carrying the client's
        // debug text.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.forEach { purchase ->
                    when (purchase.purchaseState) {
                        // isLoading stays true from here until notifyServer returns, and every
                        // exit from notifyServer sets it back to false.
                        Purchase.PurchaseState.PURCHASED -> {
                            println("✅ Compra realizada: ${purchase.products}")
                            _state.value = _state.value.copy(
                                activePurchase = purchase,
                                isLoading = true
                            )
                            // Acknowledgement finishes before notifyServer starts, because both
                            // run one after the other in the same coroutine.
                            scope.launch {
                                acknowledgePurchase(purchase)
                                notifyServer(purchase)
                            }
                        }
                        // A pending payment sets the pending flag and an informational message and
                        // is reported to the backend; activePurchase is left unchanged.
                        Purchase.PurchaseState.PENDING -> {
                            println("⏳ Compra pendente: ${purchase.products}")
                            _state.value = _state.value.copy(
                                hasPendingPurchase = true,
                                successMessage = "Pagamento em processamento. Você será notificado quando confirmado."
                            )
                            scope.launch {
                                registerPendingPurchase(purchase)
                            }
                        }
                        else -> {}
                    }
                }
            }
            // A user cancellation leaves state untouched, so no error message appears.
            BillingClient.BillingResponseCode.USER_CANCELED -> {}
            else -> {
                _state.value = _state.value.copy(
                    errorMessage = "Erro no pagamento: ${billingResult.debugMessage}"
                )
            }
        }
    }

    // ============================================================
    // REGISTRAR COMPRA PENDENTE
    // ============================================================

    private suspend fun registerPendingPurchase(purchase: Purchase) {
        try {
            // Without stored user info, the method returns silently and state does not change.
            val userInfo  = tokenManager.getUserInfo() ?: return
            // Example: products ["plano_anual"] give plan "yearly"; any list without
            // PRODUCT_YEARLY gives "monthly".
            val planType  = if (purchase.products.any { it == PRODUCT_YEARLY }) "yearly" else "monthly"

            val body = JSONObject().apply {
                put("email", userInfo.email)
                put("purchase_token", purchase.purchaseToken)
                put("product_id", purchase.products.firstOrNull() ?: PRODUCT_MONTHLY)
                put("plan", planType)
            }

            val request = Request.Builder()
                .url("$BASE_URL/register-pending-purchase")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()

            // The blocking call runs on the IO dispatcher and its response is closed at once; the
            // status code is not read, so the log line below runs for any response that arrives.
            withContext(Dispatchers.IO) { httpClient.newCall(request).execute().close() }

            println("⏳ Compra pendente registrada no servidor")

        } catch (e: Exception) {
            // Network and timeout exceptions are only logged here, and no message reaches the
            // state.
            println("⚠️ Erro ao registrar pendente: $e")
        }
    }

    // ============================================================
    // NOTIFICAR SERVIDOR BACKEND
    // ============================================================

    private suspend fun notifyServer(purchase: Purchase) {
        try {
            val userInfo = tokenManager.getUserInfo()
            if (userInfo == null) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    errorMessage = "Usuário não encontrado"
                )
                return
            }

            // Example: products ["plano_anual"] give plan "yearly" and product_id "plano_anual";
            // an empty list gives "monthly" and falls back to PRODUCT_MONTHLY.
            val planType = if (purchase.products.any { it == PRODUCT_YEARLY }) "yearly" else "monthly"
            val productId = purchase.products.firstOrNull() ?: PRODUCT_MONTHLY

            println("🔄 Notificando servidor — plano: $planType")

            val body = JSONObject().apply {
                put("email", userInfo.email)
                put("purchase_token", purchase.purchaseToken)
                put("product_id", productId)
                put("plan", planType)
            }

            val request = okhttp3.Request.Builder()
                .url("$BASE_URL/verify-google-purchase")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()

            // The blocking execute() is moved to the IO dispatcher so the calling coroutine's
            // thread is not blocked.
            val response = withContext(kotlinx.coroutines.Dispatchers.IO) {
                httpClient.newCall(request).execute()
            }

            if (response.isSuccessful) {
                // A missing body parses as an empty object, so token is empty and the error branch
                // below is taken.
                val json = org.json.JSONObject(response.body?.string() ?: "{}")
                val token = json.optString("token")
                val expiresAt = json.optString("expires_at")
                // The plan returned by the server takes precedence; the locally derived planType
                // is used only when that field is absent.
                val plan = json.optString("plan", planType)

                if (token.isNotEmpty()) {
                    // The returned token, its expiry and the plan are persisted through
                    // TokenManager, and the success message is shown only after this succeeds.
                    tokenManager.saveToken(token, expiresAt, 0, 6, plan)
                    println("✅ Token salvo após compra Google Play!")
                    _state.value = _state.value.copy(
                        isLoading = false,
                        successMessage = "Assinatura ativada com sucesso!"
                    )
                } else {
                    // The server answered without a token: the purchase is not active (yet).
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = "Erro ao ativar assinatura. Tente novamente."
                    )
                }
            } else {
                // The error body is read only for the log; the user sees the same generic message
                // as when the token is missing.
                val errorBody = response.body?.string()
                println("❌ Erro servidor: ${response.code} - $errorBody")
                _state.value = _state.value.copy(
                    isLoading = false,
                    errorMessage = "Erro ao ativar assinatura. Tente novamente."
                )
            }

        } catch (e: Exception) {
            // Covers timeouts, connection failures and malformed JSON alike, and clears isLoading
            // so the loading state set in handlePurchaseUpdate does not persist.
            println("❌ Exceção notifyServer: $e")
            _state.value = _state.value.copy(
                isLoading = false,
                errorMessage = "Erro de conexão. Tente novamente."
            )
        }
    }
}
