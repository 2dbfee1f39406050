/*
 * Shows a Compose screen with a top app bar and a FaqAndFeedback body, and wires the body's three
 * click callbacks to private handlers. The FAQ handler opens a fixed help-desk URL in a Custom Tab
 * tinted with the app's theme color. The feedback and contact handlers pass the activity to
 * FeedbackHelper. No state is shared between the handlers, so each click runs on its own.
 */
package com.jaldavia.app.views.faq

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import app.weather.FeedbackHelper
import nl.weerplaza.app.R
import ui.theme.Theme
import views.faq.FaqAndFeedback
import views.faq.backIcon

class FaqAndFeedbackActivity : ComponentActivity() {

    /**
     * The tab shows the page title, hides the URL bar on scroll and removes the share action; the
     * toolbar color is set only for the light color scheme.
     */
    private fun openFaqFlow() {
        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setUrlBarHidingEnabled(true)
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .setColorSchemeParams(
                CustomTabsIntent.COLOR_SCHEME_LIGHT,
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(this, R.color.theme_color))
                    .build(),
            )
            .build()
        // Send header to Reamaze
        val extras = Bundle().apply { putString("X-Reamaze-Embed", "Android") }
        // The browser-headers extra must be on the intent before launchUrl reads it, or the header
        // is not sent with the request.
        customTabsIntent.intent.putExtra("com.android.browser.headers", extras)
        // The tab opens over this activity, so closing it returns to this screen.
        customTabsIntent.launchUrl(
            this,
            Uri.parse("https://helpdesk.example/"),
        )
    }

    private fun openFeedbackFlow() {
        FeedbackHelper.showRatingDialog(this)
    }

    private fun startContactUs() {
        FeedbackHelper.sendFeedbackEmail(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // showFaq is a constant true, so the title uses faq_and_feedback and FaqAndFeedback always
        // receives true.
        val showFaq = true

        setContent {
            Theme {
                // Scaffold measures the top bar and passes its height as innerPadding; applying it
                // to the Surface keeps the content from drawing under the bar.
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = {
                                Text(
                                    text = stringResource(
                                        if (showFaq) R.string.faq_and_feedback
                                        else R.string.menu_feedback
                                    ),
                                    color = MaterialTheme.colorScheme.onPrimary,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                            },
                            navigationIcon = {
                                IconButton(
                                    onClick = { onBackPressed() },
                                    content = backIcon,
                                )
                            },
                            colors = TopAppBarDefaults.topAppBarColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                            )
                        )
                    },
                ) { innerPadding ->
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        color = MaterialTheme.colorScheme.background,
                    ) {
                        // The function references run each handler with this activity as the
                        // context.
                        FaqAndFeedback(
                            showFaq = showFaq,
                            onFaqClicked = ::openFaqFlow,
                            onFeedbackClicked = ::openFeedbackFlow,
                            onContactClicked = ::startContactUs,
                        )
                    }
                }
            }
        }
    }
}
