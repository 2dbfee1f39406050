/*
 * Robolectric tests for FaqAndFeedbackActivity, whose entries are Compose text, and for the pager
 * of WeatherplazaIntroActivity. tap searches the view tree breadth-first for the first view
 * implementing ViewRootForTest. It then searches that view's unmerged semantics tree for a node
 * showing the given text and climbs to the nearest ancestor with an OnClick action, which it
 * invokes. The intents each tap starts are read from the activity's shadow.
 */
package com.jaldavia.app.views.faq

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.viewpager.widget.ViewPager
import com.jaldavia.app.intro.WeatherplazaIntroActivity
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The FAQ screen's three entries, and the tutorial paged through to its end. */
@RunWith(RobolectricTestRunner::class)
class FaqAndTutorialTest {
    @Test
    fun theFaqScreensEntriesStartTheirIntents() {
        val activity = Robolectric.buildActivity(FaqAndFeedbackActivity::class.java).setup().get()
        tap(activity, "Frequently asked questions")
        assertEquals("https://helpdesk.example/", shadowOf(activity).nextStartedActivity.dataString)
        tap(activity, "Contact us")
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // EXTRA_EMAIL holds an array of addresses, and only the first one is checked.
        assertEquals("sampleapp@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        tap(activity, "Give feedback")
        val rating = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rating.isShowing)
        assertEquals(activity.getString(R.string.touch_star_to_rate), rating.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theTutorialPagesToItsLastPageAndCloses() {
        val activity = Robolectric.buildActivity(WeatherplazaIntroActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        // The done button is the first Button among the pager's siblings, found by position
        // instead of by id.
        val done = (activity.findViewById<ViewGroup>(R.id.pager).parent as ViewGroup).let { root ->
            (0 until root.childCount).map { root.getChildAt(it) }.first { it is Button }
        }
        assertEquals(7, pager.adapter!!.count)
        assertEquals(View.GONE, done.visibility)
        // Index 6 is the last of the 7 pages, the only page where the button is expected to show.
        pager.currentItem = 6
        // Idling lets the page change, and the visibility update it triggers, take effect.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, done.visibility)
        done.performClick()
        assertTrue(activity.isFinishing)
    }

    /** Taps a Compose text's clickable element, as a finger would. */
    private fun tap(activity: Activity, text: String) {
        // Each element of the sequence is one level of the view tree; ifEmpty turns an empty level
        // into null, which ends the sequence.
        val compose = generateSequence(listOf<View>(activity.window.decorView)) { level ->
            level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<ViewRootForTest>().first()
        // The same level-by-level walk over semantics nodes; the unmerged tree keeps text nodes
        // separate from their clickable parents.
        var node = generateSequence(listOf(compose.semanticsOwner.unmergedRootSemanticsNode)) { it.flatMap { n -> n.children }.ifEmpty { null } }
            .flatten().first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        // The matching text node may carry no click action of its own, so the walk moves up to its
        // nearest clickable ancestor, and the !! fails the test if none exists.
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        // Invokes the action's lambda directly, as the semantics layer would for a click.
        node.config[SemanticsActions.OnClick].action!!()
    }
}
