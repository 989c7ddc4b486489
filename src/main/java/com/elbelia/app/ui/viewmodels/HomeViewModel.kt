/*
 * Drives the home screen by holding one immutable HomeUiState in a StateFlow, where each operation
 * writes a modified copy. It loads and refreshes the stored token's usage counts, lists .xlsx
 * files in the shared Downloads folder, and runs the route pipeline. That pipeline reads the first
 * sheet of a chosen spreadsheet into rows of strings and posts them, with start and destination
 * coordinates and the stored region, to the routes API. It then downloads the active route and
 * passes it on. initialize must run first, because tokenManager and sharedDataViewModel are
 * lateinit and the token, billing and processing methods read them. Billing state is mirrored from
 * a BillingManager created once per ViewModel and disconnected in onCleared.
 */
package com.elbelia.app.ui.viewmodels

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.elbelia.app.database.DatabaseManager
import com.elbelia.app.utils.BillingManager
import com.elbelia.app.utils.BillingState
import com.elbelia.app.utils.TokenInfo
import com.elbelia.app.utils.TokenManager
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.json.JSONObject

class HomeViewModel : ViewModel() {

    // ==================== UI STATE ====================
    data class HomeUiState(
        val internetOk: Boolean? = null,
        val serverOk: Boolean? = null,
        val tokenInfo: TokenInfo? = null,
        val routeFiles: List<RouteFile> = emptyList(),
        val isProcessing: Boolean = false,
        val progress: Int = 0,
        val statusMessage: String = "",
        val showModal: Boolean = false,
        val tokenLoaded: Boolean = false,
        val errorMessage: String = "",
        val routeAdded: Boolean = false,
        // routeId da última rota salva no servidor
        val lastServerRouteId: String = ""
    )

    /**
     * Internal rather than private, so code in the same module can also write state; every write
     * here replaces the whole HomeUiState with a copy, either by assigning value or through
     * update.
     */
    internal val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Set only by initialize; reading it before then throws UninitializedPropertyAccessException,
     * which processWithServer would hit when it stores the route name.
     */
    internal lateinit var sharedDataViewModel: SharedDataViewModel
    private lateinit var tokenManager: TokenManager
    var onNavigateToDataTable: ((List<List<String>>) -> Unit)? = null

    private val gson = Gson()

    // BillingManager — chamar initialize() para ativar
    var billingManager: BillingManager? = null
        /**
         * Public read and private write, so only initialize installs the manager; it stays null
         * until then, and launchBilling does nothing while it is null.
         */
        private set

    /**
     * Inicializa o ViewModel: carrega o token, atualiza os usos e conecta o BillingManager.
     */
    fun initialize(context: Context, sharedViewModel: SharedDataViewModel) {
        // Order matters: tokenManager has to exist before loadTokenInfo and refreshUsesFromServer
        // launch coroutines that read it.
        sharedDataViewModel = sharedViewModel
        tokenManager = TokenManager(context)
        loadTokenInfo()
        refreshUsesFromServer()

        // The null check makes repeated initialize calls reuse one manager and one collector
        // instead of opening another connection each time.
        if (billingManager == null) {
            val manager = BillingManager(context, tokenManager, viewModelScope)
            billingManager = manager
            manager.connect()

            // Repassa estado do BillingManager para o HomeViewModel
            viewModelScope.launch {
                // The collector runs in viewModelScope, so it is cancelled when the ViewModel is
                // cleared; each emitted state is copied as is into _billingState.
                manager.billingState.collect { state ->
                    _billingState.value = state
                    // A purchase that went through reloads the token card
                    if (state.successMessage != null) loadTokenInfo()
                }
            }
        }
    }

    // ==================== BILLING ====================
    internal val _billingState = MutableStateFlow(BillingState())
    val billingState: StateFlow<BillingState> = _billingState

    /**
     * Lança o fluxo de compra do Google Play, passando a Activity atual.
     */
    fun launchBilling(activity: Activity, productId: String = "plano_mensal") {
        // A missing user record gives an empty userId, and the purchase flow is still launched
        // with it.
        viewModelScope.launch {
            val userInfo = tokenManager.getUserInfo()
            val userId   = userInfo?.userId ?: ""
            billingManager?.launchBillingFlow(activity, productId, userId)
        }
    }

    /**
     * Closes the billing connection together with the ViewModel; coroutines in viewModelScope,
     * including the billing collector, are cancelled by the framework.
     */
    override fun onCleared() {
        super.onCleared()
        billingManager?.disconnect()
    }

    /**
     * One client is shared by every request here, and the 60-second connect, read and write
     * timeouts bound how long each call in a processing run can hang.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    private val BASE_URL = "https://routes-api.example"

    // Localiza as colunas pelo cabeçalho; sem coluna Complemento, usa um índice fora da linha (valor vazio)
    internal fun detectColumns(headers: List<String>): ColumnIndices {
        // Matching is case-insensitive on the whole header text, so "LATITUDE" matches but "
        // latitude" with a leading space does not; a repeated name keeps its last index, because
        // later hits overwrite earlier ones, and absent columns stay -1. Example: [Sequence,
        // Destination Address, Latitude, Longitude] gives sequence 0, destination 1, lat 2, lng 3,
        // bairro -1 and complemento 4, one past the last header.
        var sequence = -1
        var destination = -1
        var complemento = -1
        var bairro = -1
        var lat = -1
        var lng = -1
        headers.forEachIndexed { i, header ->
            when (header.lowercase(Locale.ROOT)) {
                "destination address" -> destination = i
                "latitude" -> lat = i
                "bairro", "district", "neighborhood" -> bairro = i
                "longitude" -> lng = i
                "complemento" -> complemento = i
                "sequence" -> sequence = i
            }
        }
        val complementoIndex = if (complemento == -1) headers.size else complemento
        return ColumnIndices(sequence, destination, complementoIndex, bairro, lat, lng)
    }

    // ==================== INICIALIZAÇÃO ====================

    internal fun loadTokenInfo() {
        // tokenLoaded becomes true on both success and failure, so the UI can tell "no token"
        // apart from "not loaded yet".
        viewModelScope.launch {
            try {
                val info = tokenManager.getToken()
                _uiState.value = _uiState.value.copy(tokenInfo = info, tokenLoaded = true)
                if (info != null) println("✅ Token carregado — usos restantes: ${info.usesRemaining}")
                else println("⚠️ Nenhum token encontrado")
            } catch (e: Exception) {
                println("❌ Erro ao carregar token: ${e.message}")
                _uiState.value = _uiState.value.copy(tokenInfo = null, tokenLoaded = true)
            }
        }
    }

    fun checkConnectivity() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // A HEAD request to the API base: any response, even an error status, counts
                    // as working internet, and serverOk records whether the status was 2xx. Any
                    // exception, such as DNS failure, timeout or refused connection, is treated as
                    // no internet.
                    val request = Request.Builder().url(BASE_URL).head().build()
                    // use closes the response, which releases the connection back to the client.
                    val serverOk = client.newCall(request).execute().use { it.isSuccessful }
                    // update retries its copy if another writer changed the state in between, so
                    // concurrent changes to other fields are not lost.
                    _uiState.update { it.copy(internetOk = true, serverOk = serverOk) }
                } catch (e: Exception) {
                    _uiState.update { it.copy(internetOk = false, serverOk = null) }
                }
            }
        }
    }

    // Atualiza a contagem de usos buscando o servidor
    private fun refreshUsesFromServer() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Stops without a request when no user or email is stored.
                val userInfo = tokenManager.getUserInfo() ?: return@launch
                val email    = userInfo.email ?: return@launch
                val deviceId = tokenManager.getDeviceId() ?: ""
                val body = JSONObject()
                    .put("email", email)
                    .put("device_id", deviceId)
                    .toString().toRequestBody("application/json".toMediaType())
                val request  = Request.Builder()
                    .url("$BASE_URL/api/auth/refresh-token")
                    .post(body).build()
                val response = client.newCall(request).execute()
                // Each exit path closes the response; a failed status leaves the stored counts
                // unchanged.
                if (!response.isSuccessful) { response.close(); return@launch }
                val responseBody = response.body?.string() ?: run { response.close(); return@launch }
                val result  = JSONObject(responseBody)
                response.close()
                // -1 marks a missing field. Counts are stored only when both are present and
                // non-negative, so {"uses_remaining": 3, "daily_uses": 2} is applied, while a
                // reply with only uses_remaining is not.
                val newUses = result.optInt("uses_remaining", -1)
                val dailyUses = result.optInt("daily_uses", -1)
                if (newUses >= 0 && dailyUses >= 0) {
                    // Counts are stored first, with daily uses before remaining uses, and
                    // loadTokenInfo then rereads them into the UI state.
                    tokenManager.updateDailyUses(dailyUses, newUses)
                    // Atualiza _uiState com a contagem real
                    loadTokenInfo()
                }
            } catch (e: Exception) {
                println("⚠️ Erro ao atualizar usos: ${e.message}")
            }
        }
    }

    fun listRouteFiles() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val files = mutableListOf<RouteFile>()
                try {
                    // The shared Downloads folder (/storage/emulated/0/Download on a device)
                    val downloadsDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
                    if (downloadsDir.exists()) {
                        // Only the top level of the folder is scanned, and the extension match is
                        // case-sensitive, so .XLSX and .xls files are left out; listFiles returns
                        // null for an unreadable folder, and the ?. chain then leaves the list
                        // empty.
                        downloadsDir.listFiles()?.filter { it.extension == "xlsx" }?.forEach { file ->
                            files.add(RouteFile(
                                name     = file.name,
                                path     = file.absolutePath,
                                modificationTime = file.lastModified(),
                                size     = file.length(),
                                date     = java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale("pt", "BR"))
                                    .format(java.util.Date(file.lastModified())),
                                location = "Downloads"
                            ))
                        }
                    }
                    // Replaces the list even when it is empty; if listing throws, the previous
                    // routeFiles stay in place.
                    _uiState.update { it.copy(routeFiles = files) }
                } catch (e: Exception) {
                    println("❌ Erro ao listar arquivos: ${e.message}")
                }
            }
        }
    }

    // ==================== PROCESSAMENTO ====================

    /**
     * Ponto de entrada principal — recebe a URI do arquivo selecionado.
     * Lê o Excel e envia pra API.
     */
    fun processSelectedFile(uri: Uri, context: Context) {
        viewModelScope.launch {
            try {
                // Connectivity flags reset to null, so the indicators read as unknown until
                // checkConnectivity reports again.
                _uiState.value = _uiState.value.copy(
                    isProcessing = true, progress = 0,
                    statusMessage = "Iniciando processamento...",
                    showModal = true, internetOk = null, serverOk = null
                )

                // A missing token throws into the catch below, which shows the message as an
                // error.
                val userToken = tokenManager.getTokenNow()
                    ?: throw Exception("Token de acesso não encontrado")

                if (onNavigateToDataTable == null)
                    throw Exception("Callback de navegação não configurado")

                updateProgress(5, "Verificando conectividade...")
                // checkConnectivity launches its own coroutine and returns at once, so processing
                // continues without waiting for its result.
                checkConnectivity()
                updateProgress(15, "Lendo arquivo Excel...")

                // readXLSX returns null for a URI that cannot be opened or a sheet with no rows,
                // which becomes the "Falha ao ler arquivo" error.
                val (jsonData, columnIndices) = readXLSX(uri, context) ?: throw Exception("Falha ao ler arquivo")

                updateProgress(25, "Analisando dados...")

                // Processar no servidor
                processWithServer(jsonData, columnIndices, userToken, context)

            } catch (e: Exception) {
                println("❌ Erro no processamento: ${e.message}")
                // The message is chosen by substring of the exception text. A server refusal such
                // as "Erro ao processar rota: <code> Limite diário ..." from
                // processAndSaveOnServer becomes the fixed daily-limit message, and a text
                // containing "Token inválido" gets the reopen message. Anything else is shown with
                // a ❌ prefix.
                val msg = when {
                    e.message?.contains("Limite diário") == true ->
                        "⚠️ Você atingiu o limite de 6 planilhas hoje. Tente novamente amanhã."
                    e.message?.contains("Token inválido") == true ->
                        "❌ Erro ao processar. Feche e abra o app novamente."
                    else -> "❌ ${e.message}"
                }
                // errorMessage stays set until something else overwrites it.
                _uiState.value = _uiState.value.copy(
                    isProcessing  = false,
                    statusMessage = "",
                    showModal     = false,
                    errorMessage  = msg
                )
            }
        }
    }

    // ==================== LEITURA DO EXCEL ====================

    private suspend fun readXLSX(uri: Uri, context: Context): Pair<List<List<String>>, ColumnIndices>? {
        // Only the first sheet is read. Each row becomes the formatted text of cells 0 up to
        // lastCellNum, so blank cells become "" and numbers keep their displayed format. A row
        // with no cells reports lastCellNum -1, which is clamped to an empty list, and rows that
        // were never created in the file do not appear at all.
        return withContext(Dispatchers.IO) {
            // A null stream gives null instead of an exception, while parse errors still
            // propagate; the use blocks close the stream and the workbook either way.
            val input = context.contentResolver.openInputStream(uri) ?: return@withContext null
            input.use { stream ->
                XSSFWorkbook(stream).use { workbook ->
                    val formatter = DataFormatter()
                    val rows = workbook.getSheetAt(0).map { row ->
                        (0 until row.lastCellNum.toInt().coerceAtLeast(0)).map { c ->
                            formatter.formatCellValue(row.getCell(c))
                        }
                    }
                    if (rows.isEmpty()) null else Pair(rows, detectColumns(rows[0]))
                }
            }
        }
    }

    // ==================== INTEGRAÇÃO COM API ====================

    private suspend fun processWithServer(
        jsonData: List<List<String>>,
        columnIndices: ColumnIndices,
        userToken: String,
        context: Context
    ) {
        // Database and network work runs on IO; only the final state change switches to Main.
        withContext(Dispatchers.IO) {
            updateProgress(40, "Enviando para servidor...")

            val dbManager = com.elbelia.app.database.DatabaseManager(context)
            val startLoc = dbManager.loadStartLocation()
            val destinations = dbManager.loadDestinations()
            val usedDest = destinations.firstOrNull()
            // Each coordinate falls back from the first saved destination to the start location
            // and then to 0.0, so with no destinations and a start of (10.0, 20.0) the destination
            // sent is also (10.0, 20.0).
            val destLat = usedDest?.lat ?: startLoc?.first ?: 0.0
            val destLng = usedDest?.lng ?: startLoc?.second ?: 0.0

            // Throws when the server refuses, and the exception escapes to processSelectedFile's
            // catch, so none of the later steps run.
            val (routeId, routeName) = processAndSaveOnServer(jsonData, userToken, startLoc, destLat, destLng)
            
            // Guarda o nome da rota no SharedDataViewModel
            sharedDataViewModel.setServerRouteName(routeName)

            println("✅ Rota salva no servidor: $routeId")

            updateProgress(75, "Baixando rota processada...")

            // Baixar a rota processada
            val serverStops = fetchRouteFromServer(userToken)

            updateProgress(100, "Processamento concluído!")

            // Atualiza o estado na thread principal
            withContext(Dispatchers.Main) {
                try {
                    // Only failures inside this block get the "Erro ao processar rota" message set
                    // here; earlier failures are handled by processSelectedFile.
                    _uiState.value = _uiState.value.copy(isProcessing = false, statusMessage = "", showModal = false, lastServerRouteId = routeId)
                    // Entrega a rota baixada (e o serverRouteId) para a próxima tela
                    processWithServer(routeId, serverStops)
                } catch (e: Exception) {
                    _uiState.value = _uiState.value.copy(isProcessing = false, statusMessage = "", showModal = false, errorMessage = "Erro ao processar rota: ${e.message}")
                }
            }
        }
    }

    private suspend fun processAndSaveOnServer(
        jsonData: List<List<String>>,
        userToken: String,
        startLoc: Pair<Double, Double>?,
        destLat: Double,
        destLng: Double
    ): Pair<String, String> {
        // jsonData is non-empty here because readXLSX returns null for an empty sheet, and row 0
        // is the header line.
        val headers = jsonData[0]
        // Each data row becomes a map keyed by header; toMap keeps insertion order, so Gson writes
        // the keys in column order.
        val addressesList = jsonData.drop(1).map { row ->
            headers.mapIndexed { i, header ->
                val v = if (i < row.size) row[i] else ""
                // A cell whose text is a number as written is sent as a JSON number, so "12" goes out
                // as 12 and "-23.42" as -23.42, while "0042" stays text. Cells past the header width
                // are dropped, short rows are padded with "", and a repeated header name keeps only
                // its last cell.
                header to (v.toLongOrNull()?.takeIf { it.toString() == v } ?: v.toDoubleOrNull()?.takeIf { it.toString() == v } ?: v)   // converte números automaticamente
            }.toMap()
        }

        val userInfo = tokenManager.getUserInfo()
        if (userInfo != null) {
            Triple("Brasil", "Paraná", "Maringá")
        }
        // The region triple is read as country, state and city; without it the body falls back to
        // "Brasil" with an empty state and city.
        val regionInfo = tokenManager.getRegion()

        // A missing start location is sent as 0.0, 0.0.
        val body = mapOf(
            "addresses" to addressesList,
            "country" to (regionInfo?.first ?: "Brasil"),
            "state"   to (regionInfo?.second ?: ""),
            "city"    to (regionInfo?.third ?: ""),
            "start"   to mapOf("lat" to (startLoc?.first ?: 0.0), "lng" to (startLoc?.second ?: 0.0)),
            "destination" to mapOf("lat" to destLat, "lng" to destLng)
        )

        // Gson writes the Long, Double and String cell values as they are, so numeric cells reach
        // the server as JSON numbers.
        val bodyRequest = gson.toJson(body).toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url("$BASE_URL/api/routes/process_and_save")
            .post(bodyRequest)
            .addHeader("Authorization", "Bearer $userToken")
            .addHeader("Content-Type", "application/json")
            .build()

        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            val errorBody =
                response.body?.string()
            response.close()
            // The server explains a refusal in {"error": "..."} (e.g. the daily limit), and may send the usage counts.
            val errorJson = errorBody?.let { runCatching { JSONObject(it) }.getOrNull() }
            // Counts in an error reply are applied too, so a refused request still refreshes the
            // usage card.
            val usesLeft = errorJson?.optInt("uses_remaining", -1) ?: -1
            val usedToday = errorJson?.optInt("daily_uses", -1) ?: -1
            if (usesLeft >= 0 && usedToday >= 0) {
                tokenManager.updateDailyUses(usedToday, usesLeft)
                loadTokenInfo()
            }
            // A non-empty "error" text is appended after the status code, and processSelectedFile
            // matches on that text; if the body is missing or not JSON, runCatching yields null
            // and only the code is reported.
            errorJson?.optString("error")?.takeIf { it.isNotEmpty() }?.let { throw Exception("Erro ao processar rota: ${response.code} $it") }
            throw Exception("Erro ao processar rota: ${response.code}")
        }

        // The success body must carry route_id and name; getString throws JSONException if either
        // is absent, which also ends processing as an error.
        val responseBody = response.body?.string() ?: throw Exception("Resposta vazia")
        response.close()
        val result = JSONObject(responseBody)

        // Atualiza usos direto da resposta (hoje/total em uma única chamada)
        val newUses = result.optInt("uses_remaining", -1)
        val dailyUses = result.optInt("daily_uses", -1)
        if (newUses >= 0 && dailyUses >= 0) {
            tokenManager.updateDailyUses(dailyUses, newUses)
            loadTokenInfo()
        }
        return Pair(result.getString("route_id"), result.getString("name"))
    }

    private suspend fun fetchRouteFromServer(userToken: String): List<List<String>> {
        val request = Request.Builder()
            .url("$BASE_URL/api/routes/active")
            .get()
            .addHeader("Authorization", "Bearer $userToken")
            .build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw Exception("Erro ao buscar rota: ${response.code}")
        }
        val responseBody = response.body?.string() ?: throw Exception("Resposta vazia")
        response.close()
        // getJSONArray throws if "stops" is absent, failing the run the same way.
        val stops = JSONObject(responseBody).getJSONArray("stops")

        // Converte formato da API para List<List<String>>
        val result = mutableListOf<List<String>>()
        // These header names match the ones detectColumns recognizes, plus City and Tipo.
        result.add(listOf("Sequence", "Destination Address", "Complemento", "Bairro", "City", "Tipo", "Latitude", "Longitude"))
        // Missing fields take per-column defaults: Sequence falls back to the zero-based loop
        // index, Tipo to "normal" and coordinates to 0.0. Coordinates come back as Double text, so
        // -23.42 becomes "-23.42" and 5 becomes "5.0".
        for (i in 0 until stops.length()) {
            val stop = stops.getJSONObject(i)
            result.add(listOf(
                stop.optString("Sequence", i.toString()),
                stop.optString("Destination Address", ""),
                stop.optString("Complemento", ""),
                stop.optString("Bairro", ""),
                stop.optString("City", ""),
                stop.optString("Tipo", "normal"),
                stop.optDouble("Latitude", 0.0).toString(),
                stop.optDouble("Longitude", 0.0).toString()
            ))
        }
        return result
    }

    // ==================== HELPERS ====================

    private fun updateProgress(progress: Int, message: String = "") {
        // Each call launches its own coroutine on the main dispatcher and returns at once, so the
        // new progress lands when Main is next free, not at the call site, and calls from IO do
        // not block that thread.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(progress = progress, statusMessage = message)
        }
    }

    // ==================== ABRIR ARQUIVO ====================

    /**
     * Lê uma planilha salva (.xlsx/.xls) e entrega as linhas (cabeçalho primeiro) em onRows, na thread principal.
     */
    fun openRouteFile(filePath: String, context: Context, onRows: (List<List<String>>) -> Unit) {
        viewModelScope.launch {
            val rows = withContext(Dispatchers.IO) { readXLSX(context, Uri.fromFile(File(filePath)))?.first }
            if (rows != null) onRows(rows)
            else _uiState.value = _uiState.value.copy(errorMessage = "❌ Falha ao ler arquivo")
        }
    }

    // ==================== COMPARTILHAR ====================

    fun shareFile(filePath: String, context: Context) {
        try {
            val file = File(filePath)
            if (file.exists()) {
                // getUriForFile needs a FileProvider declared with the authority
                // packageName.fileprovider whose paths cover the file, and otherwise throws
                // IllegalArgumentException, which the catch logs; a missing file does nothing.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // The read grant lets the receiving app open the content URI without holding
                    // storage permission.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
                // throws, and the catch below only logs it.
                context.startActivity(Intent.createChooser(intent, "Compartilhar arquivo"))
            }
        } catch (e: Exception) {
            println("❌ Erro ao compartilhar arquivo: ${e.message}")
        }
    }
}
