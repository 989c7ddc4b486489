/*
 * Layout pieces shared by the account screens. AccountForm builds a centred, scrollable column
 * headed by a title and an optional subtitle, and each screen puts its own fields into it.
 * AccountPasswordField, AccountError and AccountSubmitButton are the pieces placed inside that
 * column. The password field's visibility is a MutableState owned by the caller, and both the
 * masking and the toggle icon read it, so the two stay in step.
 */
package com.elbelia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The layout the account screens (login, cadastro, recuperar senha) share.

/** Centred, scrollable column with the screen's title (and [subtitle]) on top of [content]. */
@Composable
internal fun AccountForm(
    title: String,
    titleSize: TextUnit = 28.sp,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // The Box fills the screen and centres the column, so a short form sits in the middle of the
    // screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        // verticalScroll comes before padding, so the 24 dp padding lies inside the scrolling area
        // and scrolls with the fields. spacedBy(12.dp) also puts its gap between the children that
        // content adds.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                title,
                color = MaterialTheme.colorScheme.primary,
                fontSize = titleSize,
                fontWeight = FontWeight.Bold
            )
            // A null subtitle adds no child, so no 12 dp gap is spent on an empty line.
            if (subtitle != null) {
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
            }
            // With a field after it, this 8 dp spacer and the 12 dp gaps on either side leave 12 +
            // 8 + 12 = 32 dp between the heading and the first field.
            Spacer(modifier = Modifier.height(8.dp))
            content()
        }
    }
}

/** Password field with the show/hide toggle; [shown] holds whether the text is visible. */
@Composable
internal fun AccountPasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    shown: MutableState<Boolean>,
    imeAction: ImeAction = ImeAction.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    // Only the masking follows shown. The keyboard stays the password type in both states.
    // PasswordVisibilityToggle(shown)() builds the toggle and invokes it at once, so the icon
    // flips the same state this field reads.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (shown.value) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = { PasswordVisibilityToggle(shown)() },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = imeAction),
        keyboardActions = keyboardActions,
        modifier = Modifier.fillMaxWidth()
    )
}

/** The view model's error message, when there is one. */
@Composable
internal fun AccountError(message: String) {
    // An empty string means there is no error, so nothing is drawn and no blank line is left in
    // the column.
    if (message.isNotEmpty()) {
        Text(
            message,
            color = MaterialTheme.colorScheme.error,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }
}

/** Full-width submit button; while [loading] it shows a spinner instead of [label]. */
@Composable
internal fun AccountSubmitButton(
    onClick: () -> Unit,
    enabled: Boolean,
    loading: Boolean = false,
    label: @Composable RowScope.() -> Unit
) {
    // The fixed 50 dp height keeps the button the same size whether it shows the label or the 20
    // dp spinner, so the form does not shift while loading.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
    ) {
        // loading only swaps the content and does not disable the button. Callers disable it
        // through enabled, which they tie to their own loading flag.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary)
        } else {
            label()
        }
    }
}
