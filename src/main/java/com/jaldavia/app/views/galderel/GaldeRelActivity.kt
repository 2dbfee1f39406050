/*
 * Shows a themed screen with a top bar above a page of app entries. Each entry hands back its
 * link, which the activity opens with a view intent, and Android routes that intent to whichever
 * app handles the link.
 */
package com.jaldavia.app.views.galderel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import galderel.GaldeRelPage
import nl.weerplaza.app.R
import ui.theme.Theme

/** "Our apps": the maker's other apps, each opening its store page. */
class GaldeRelActivity : AppCompatActivity() {
    /**
     * TopAppBar is marked experimental in Material 3, so onCreate opts in to use it.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Theme {
                Column(Modifier.fillMaxSize()) {
                    // The title uses onPrimary so it contrasts with the bar's primary container
                    // colour.
                    TopAppBar(
                        title = { Text(stringResource(R.string.our_apps), color = MaterialTheme.colorScheme.onPrimary) },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primary),
                    )
                    GaldeRelPage { link -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
                }
            }
        }
    }
}
