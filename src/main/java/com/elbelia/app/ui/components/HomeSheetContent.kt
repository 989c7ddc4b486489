package com.elbelia.app.ui.components

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elbelia.app.ui.viewmodels.HomeViewModel
import com.elbelia.app.ui.viewmodels.SharedDataViewModel

/**
 * Folha de planilhas (conteúdo; quem chama a coloca num ModalBottomSheet).
 * Conexão, assinatura/usos diários, erro, botão de importar (só com assinatura ativa;
 * sem ela fecha a folha e chama onNavigateToPayment), planilhas salvas e o modal de processamento.
 * Ao terminar o processamento, o HomeViewModel entrega a tabela a onNavigateToDataTable e a folha fecha.
 * Um toque numa planilha salva a lê e entrega as linhas a onOpenRouteFile (tabela de dados), e a folha fecha.
 */
@Composable
fun HomeSheetContent(
    sharedDataViewModel: SharedDataViewModel,
    onDismiss: () -> Unit,
    onNavigateToDataTable: (List<List<String>>) -> Unit,
    onNavigateToPayment: () -> Unit,
    onOpenRouteFile: (List<List<String>>) -> Unit = {},
    homeViewModel: HomeViewModel = viewModel()
) {
    val context = LocalContext.current
    val uiState = homeViewModel.uiState.collectAsState()

    // Carrega token, usos do dia e billing; depois a conectividade e as planilhas salvas.
    LaunchedEffect(Unit) {
        homeViewModel.initialize(context.applicationContext, sharedDataViewModel)
        homeViewModel.checkConnectivity()
        homeViewModel.listRouteFiles()
    }
    val navigate = homeSheetContentNavigate(onNavigateToDataTable, onDismiss)
    SideEffect { homeViewModel.onNavigateToDataTable = navigate }

    // Seletor de arquivo: o resultado vai para o processamento (leitura do .xlsx e servidor).
    val filePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) homeViewModel.processSelectedFile(uri, context.applicationContext)
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = HomeSheetItems(
            uiState, filePickerLauncher, onDismiss, onNavigateToPayment, homeViewModel, context,
            homeSheetContentNavigate(onOpenRouteFile, onDismiss)
        )
    )

    HomeProcessingModal(uiState.value)
}
