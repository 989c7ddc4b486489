package com.elbelia.app.ui.viewmodels

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel para compartilhar dados entre diferentes telas
 */
class SharedDataViewModel : ViewModel() {

    // Estado para dados processados (lista de endereços com informações)
    private val _processedData = MutableStateFlow<List<List<String>>?>(null)
    val processedData: StateFlow<List<List<String>>?> = _processedData.asStateFlow()

    // Estado para indicar se dados estão prontos
    private val _isDataReady = MutableStateFlow(false)
    val isDataReady: StateFlow<Boolean> = _isDataReady.asStateFlow()

    // Estado para indicar se a aplicação está pronta para exibir o mapa
    private val _readyForMap = MutableStateFlow(false)
    val readyForMap: StateFlow<Boolean> = _readyForMap.asStateFlow()
    
    // Estado para armazenar o ID e nome da rota do servidor
    private val _serverRouteId = MutableStateFlow<String?>(null)
    val serverRouteId: StateFlow<String?> = _serverRouteId.asStateFlow()
    
    private val _serverRouteName = MutableStateFlow<String>("")
    val serverRouteName: StateFlow<String> = _serverRouteName.asStateFlow()

    fun setReadyForMap(ready: Boolean) {
        _readyForMap.value = ready
    }


    /**
     * Armazena dados processados e marca os dados como prontos
     */
    fun setProcessedData(data: List<List<String>>) {
        // Data is written before the ready flag, so a collector reacting to isDataReady already
        // finds the list here.
        _processedData.value = data
        // Set even for an empty list; hasData() is the check that also rejects empty.
        _isDataReady.value = true
        println("📊 SharedViewModel: Dados salvos - ${data.size} itens")
    }

    /**
     * Recupera dados processados
     */
    fun getProcessedDataValue(): List<List<String>>? {
        val data = _processedData.value
        println("📊 SharedViewModel: Dados recuperados - ${data?.size ?: 0} itens")
        return data
    }

    /**
     * Limpa os dados
     */
    fun clearData() {
        // Only the processed list and its flag are reset; readyForMap and the route id and name
        // keep their values.
        _processedData.value = null
        _isDataReady.value = false
        println("📊 SharedViewModel: Dados limpos")
    }

    /**
     * Verifica se há dados disponíveis
     */
    fun hasData(): Boolean {
        // False for both null and an empty list, e.g. emptyList() passed to setProcessedData gives
        // isDataReady true but hasData false.
        return _processedData.value != null && _processedData.value!!.isNotEmpty()
    }

    /**
     * Observa mudanças nos dados
     */
    fun observeData(): StateFlow<List<List<String>>?> {
        // Same read-only flow as processedData; no separate stream is created.
        return processedData
    }
    
    /**
     * Salva o ID e o nome da rota do servidor
     */
    fun setServerRouteId(id: String) {
        _serverRouteId.value = id
    }
    
    fun setServerRouteName(name: String) {
        _serverRouteName.value = name
    }
    
    /**
     * Recupera o Route ID do servidor
     */
    fun getServerRouteIdValue(): String? {
        return _serverRouteId.value
    }
    
    /**
     * Recupera o nome da rota do servidor
     */
    fun getServerRouteNameValue(): String {
        return _serverRouteName.value
    }

    /**
     * Chamado quando o ViewModel é destruído
     */
    override fun onCleared() {
        super.onCleared()
        println("📊 SharedViewModel: Limpeza automática realizada")
    }
}
