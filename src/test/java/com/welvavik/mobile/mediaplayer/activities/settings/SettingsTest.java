/*
 * Walks through the settings screens as a user would, tapping list entries by title and building
 * each activity that a tap started. next takes the app's next started intent, checks its target
 * class and builds it, so every tap has to be followed by next, or by reading that intent, before
 * the following one is read. The second test reuses a help page's intent after putting that
 * screen's static fields back to their defaults.
 */
package com.welvavik.mobile.mediaplayer.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayerphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The settings menu opens Information (terms link, hidden ffmpeg entry), a help page and Server settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity the last tap started; the intent's component must match cls, and the
     * main looper is idled so posts from its setup run before the test reads its views.
     */
    private <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the entry with this title, as a user would. */
    private static void tap(PreferenceActivity screen, String title) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // String.valueOf turns the CharSequence title into a String for the compare, and a
            // null title into the text "null"; only the first match is clicked.
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                // A row view is built from the adapter and passed along with its position and id,
                // as a touch would supply them.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        fail("no entry " + title);
    }

    @Test
    public void settingsMenuOpensItsScreens() {
        HuMediaPlayerMainActivity main = AppDriver.launch();
        main.findViewById(R.id.mp_toolbar_setting_btn).performClick();
        HuRemoteMobileSettingsActivity settings = next(HuRemoteMobileSettingsActivity.class);
        assertEquals("Settings/Mobile", ((TextView) settings.findViewById(R.id.mobileapp_settings_custom_actionbar_title)).getText());

        tap(settings, "Information");
        HuInformationActivity info = next(HuInformationActivity.class);
        // The hidden entry appears exactly on the tenth tap; after nine taps findPreference still
        // returns null.
        for (int i = 0; i < 9; i++) tap(info, "Current version");
        assertNull(info.getPreferenceScreen().findPreference("FFMpeg"));
        tap(info, "Current version");
        assertNotNull(info.getPreferenceScreen().findPreference("FFMpeg"));
        tap(info, "Terms and conditions");
        // The link opens with ACTION_VIEW rather than one of the app's activities, so the intent
        // is read directly instead of being built with next.
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://www.vendor.example/Home/Legal/TermsAndConditions", terms.getDataString());

        tap(settings, "File manager");
        SettingsDetailActivity help = next(SettingsDetailActivity.class);
        assertEquals("File manager", ((TextView) help.findViewById(R.id.mobileapp_settings_custom_actionbar_title)).getText());
        // The page's text is two string resources joined with no separator.
        assertEquals(main.getString(R.string.str_mesg_3614_id) + main.getString(R.string.str_mesg_3590_id),
                ((TextView) help.findViewById(R.id.help_sub_page_file_1_text)).getText().toString());

        tap(settings, "Server settings");
        HuServerSettingsActivity2 server = next(HuServerSettingsActivity2.class);
        assertEquals(View.VISIBLE, server.findViewById(R.id.serversettings_addahomeserver_layout).getVisibility());
        assertEquals(View.GONE, server.findViewById(R.id.serversettings_registered_connected_layout).getVisibility());
    }

    @Test
    public void helpPageComesBackAfterItsProcessWasKilled() {
        AppDriver.launch().findViewById(R.id.mp_toolbar_setting_btn).performClick();
        tap(next(HuRemoteMobileSettingsActivity.class), "Live streaming");
        // The intent is kept but not built, so the page can later be created from it alone.
        Intent help = shadowOf(app).getNextStartedActivity();
        // A new process: the screen's static fields are back at their defaults.
        ReflectionHelpers.setStaticField(SettingsDetailActivity.class, "mResIndex", 0);
        ReflectionHelpers.setStaticField(SettingsDetailActivity.class, "mResId", 0);
        ReflectionHelpers.setStaticField(SettingsDetailActivity.class, "mTitle", null);
        // Because it is built from the saved intent with the statics cleared, the title and page
        // can only come from what the intent carries.
        SettingsDetailActivity again = Robolectric.buildActivity(SettingsDetailActivity.class, help).setup().get();
        assertEquals("Live streaming", ((TextView) again.findViewById(R.id.mobileapp_settings_custom_actionbar_title)).getText());
        assertNotNull(again.findViewById(R.id.help_sub_page_live_1_text));
    }
}
