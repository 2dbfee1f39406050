/*
 * Drives the consent flow of the singleton ConsentManager through Robolectric's dialog shadows in
 * one ordered test, with state carried from step to step. The first form is accepted. A second
 * call must not show a new dialog. The privacy options dialog is then declined. Finally, a purpose
 * string is written into the default shared preferences, and the test checks that ads read it.
 */
package consent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The consent form: shown once while consent is required, again from the privacy options; the ads read the choice. */
@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    @Test
    public void formOnceThenPrivacyOptionsAndTheAdsSeeTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ConsentManager.INSTANCE.showConsentForm(activity);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work may be posted to the main looper, so it is drained before the choice is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConsentManager.INSTANCE.hasPersonalizedAds());
        assertNotNull(ConsentManager.INSTANCE.getConsentString());

        ConsentManager.INSTANCE.showConsentForm(activity);
        // The latest dialog is still the accepted form, which proves the second call showed
        // nothing new.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());

        ConsentManager.INSTANCE.showPrivacyOptions(activity);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(options != form && options.isShowing());
        // Declining here must withdraw both kinds of ads, not just the personalized ones.
        options.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConsentManager.INSTANCE.hasPersonalizedAds());
        assertFalse(ConsentManager.INSTANCE.hasNonPersonalizedAds());

        // A malformed purpose string from another consent platform counts as no consent.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "1x11").commit();
        assertFalse(ConsentManager.INSTANCE.hasPersonalizedAds());
    }
}
