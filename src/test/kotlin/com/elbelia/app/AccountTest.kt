package com.elbelia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1 start and J2 log in, through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun signIn(email: String, password: String) {
        compose.waitForText("Entrar")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(email)
        fields[1].performTextInput(password)
        compose.onNodeWithText("Entrar").performClick()
    }

    @Test
    fun freshStartShowsLogin() {
        compose.waitForText("Entrar")
        compose.onNodeWithText("Esqueceu sua senha?").assertExists()
    }

    @Test
    fun wrongPasswordAndEmptyFieldsShowErrors() {
        val email = StandIn.newEmail()
        StandIn.register(email)
        compose.waitForText("Entrar")
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForText("Preencha email/telefone e senha.")
        signIn(email, "errada")
        compose.waitForText("senha incorreta")
    }

    @Test
    fun signInOpensTheMainScreen() {
        val email = StandIn.newEmail()
        StandIn.register(email)
        StandIn.markPaid(email)
        signIn(email, "segredo123")
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Esqueceu sua senha?").fetchSemanticsNodes().isEmpty() }
        Thread.sleep(3000); compose.waitForIdle()
        println(compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
    }
}
