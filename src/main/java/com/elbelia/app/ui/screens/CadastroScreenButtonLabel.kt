/*
 * Fills the sign-up button's content slot: while the observed state reports loading it shows a 20
 * dp spinner tinted with the theme's onPrimary colour, otherwise the text "Criar Conta". Reading
 * uiState.value inside the composable makes the label recompose whenever loading starts or ends.
 */
package com.elbelia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver lets an instance be invoked only inside a row-scoped content slot, such as
 * a Material Button's.
 */
internal class CadastroScreenButtonLabel(private val uiState: State<CadastroUiState>) {
    @Composable
    operator fun RowScope.invoke() {
        if (uiState.value.isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary)
        } else {
            Text("Criar Conta", fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}
