/*
 * Launches MainActivity with the app's shared preferences, the same file LocaleHelper reads the
 * language from. Tests cover the book tabs, the first-run language dialog and its stored choice,
 * the drawer's share, contact and night-mode actions, and the announcement dialog. A night-mode
 * change leaves global AppCompat state behind, so that state is reset before and after each test.
 */
package com.ixvinor.okuma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.model.Book;
import com.ixvinor.okuma.service.BooksService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MainActivity launchWithLanguage(String lang) {
        // Storing dontShowChooseLang_V3 together with a language keeps the language dialog from
        // opening at launch.
        prefs().edit().putBoolean("dontShowChooseLang_V3", true).putString("appLanguage", lang).commit();
        return launch();
    }

    /**
     * A night mode change recreates every activity AppCompat knows of, those of earlier tests too,
     * which Robolectric never destroys: tests that change it start and end with none of those.
     */
    static void forgetEarlierActivities() throws Exception {
        // Reads a private static field of AppCompatDelegate by reflection; if the field is
        // missing, getDeclaredField throws NoSuchFieldException.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @Before
    @After
    public void resetNightMode() throws Exception {
        forgetEarlierActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void launchShowsTheFirstTabsBookNames() {
        MainActivity activity = launch();

        RecyclerView booksRV = activity.findViewById(R.id.booksRV);
        List<Book> bigBooks = BooksService.getInstance().getBigBooks();
        // The adapter holds every big book, but only attached child rows are compared, since a
        // RecyclerView lays out only the rows it shows.
        assertEquals(bigBooks.size(), booksRV.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.bigBooksButton).isSelected());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < booksRV.getChildCount(); i++) {
            shown.add(((TextView) booksRV.getChildAt(i).findViewById(R.id.book_name_original)).getText().toString());
        }
        assertTrue(shown.size() > 0);
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(Utils.getBookName(bigBooks.get(i).getBookId(), activity), shown.get(i));
        }
        // With no language stored, the default is fa, and the first big book shows as "Asa-yı
        // Musa".
        assertEquals("Asa-yı Musa", shown.get(0));

        activity.findViewById(R.id.smallBooksButton).performClick();
        assertEquals(BooksService.getInstance().getSmallBooks().size(), booksRV.getAdapter().getItemCount());
    }

    @Test
    public void pickingALanguageStoresItAndTheNextLaunchShowsItWithoutAsking() {
        MainActivity first = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog offers four languages; before any choice, strings resolve in the default fa,
        // so "sayfa" reads "صفحه".
        assertEquals(4, dialog.getListView().getCount());
        assertEquals("صفحه", first.getString(R.string.sayfa));

        // Item 1 stores "en"; item 0 stores "fa", as the next test shows.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", prefs().getString("appLanguage", null));
        assertTrue(prefs().getBoolean("dontShowChooseLang_V3", false));

        // Resetting the shadow means any dialog from the second launch would be seen here.
        ShadowAlertDialog.reset();
        MainActivity next = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Page", next.getString(R.string.sayfa));
        assertEquals("Night mode", ((NavigationView) next.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.action_daynight_mode).getTitle().toString());
    }

    @Test
    public void pickingTheLanguageAlreadyInUseIsStoredToo() {
        launch();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("fa", prefs().getString("appLanguage", null));
        assertTrue(prefs().getBoolean("dontShowChooseLang_V3", false));
    }

    @Test
    public void drawerSwitchesNightModeAndStartsShareAndContact() {
        // A fake mail app registered for SENDTO mailto and for SEND lets the contact and share
        // intents resolve.
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, send);
        MainActivity activity = launchWithLanguage("en");
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // Share starts a chooser that wraps an ACTION_SEND whose text holds "id=" followed by the
        // package name.
        nav.getMenu().performIdentifierAction(R.id.action_paylas, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));

        nav.getMenu().performIdentifierAction(R.id.action_iletisim, 0);
        Intent mailChooser = shadowOf(activity).getNextStartedActivity();
        Intent email = mailChooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The contact mail is an ACTION_SEND whose selector uses a mailto data URI.
        assertEquals("mailto", email.getSelector().getData().getScheme());
        assertEquals(activity.getString(R.string.istektavsiye_title), email.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.istekTavsiyeCV).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The drawer toggle sets the global night mode to YES, which resetNightMode undoes.
        nav.getMenu().performIdentifierAction(R.id.action_daynight_mode, 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void announcementShowsUntilDontShowAgainAndItsLinkOpensTheBrowser() {
        MainActivity activity = launchWithLanguage("en");
        DialogFragment announcement = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("announcement");
        assertNotNull(announcement);
        // Following the link starts an https ACTION_VIEW but does not stop the announcement from
        // showing next time.
        announcement.getDialog().findViewById(R.id.youtubeziyaret).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https", browse.getData().getScheme());

        MainActivity again = launch();
        announcement = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("announcement");
        ((androidx.appcompat.app.AlertDialog) announcement.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("dontShowYoutubeMsgAgain", false));

        assertNull(launch().getSupportFragmentManager().findFragmentByTag("announcement"));
    }
}
