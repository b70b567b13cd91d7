/*
 * Hosts the app's main screen: a navigation drawer over a content frame, with a BookListFragment
 * loaded into that frame. At creation it reads the app's private SharedPreferences to decide
 * whether to ask for a language first or to show the announcement dialog. The language dialog
 * saves the chosen code, pushes it into the base context through LocaleHelper and recreates the
 * activity. onRestart and onConfigurationChanged reapply the persisted locale the same way. The
 * day/night drawer item switches AppCompat's default night mode, and mLastDayNightMode lets
 * onRestart notice a mode change made while the activity was stopped.
 */
package com.ixvinor.okuma.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ixvinor.okuma.App;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.fragment.AnnouncementDialogFragment;
import com.ixvinor.okuma.fragment.BookListFragment;
import com.ixvinor.okuma.service.LocaleHelper;

import java.util.Locale;

public class MainActivity extends LocaleAppCompatActivity {
/*
This Activity is the main parent activity of the app.
*/

    DrawerLayout drawerLayout;
    BottomNavigationView bottomNavigation;
    SharedPreferences sharedPreferences;
    /**
     * Night mode in force when onCreate ran; onRestart compares it with the current default to
     * decide whether to rebuild the activity.
     */
    private int mLastDayNightMode;
    Activity activity = this;

    ProgressDialog lugatLoadProgressDialog;

    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // show choose lang dialog if it has not been shown yet
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);
        // The language dialog's click handler sets this flag to true, so it stays false until a
        // language has been picked at least once.
        boolean chooseLangPreferenceExist = sharedPreferences.getBoolean("dontShowChooseLang_V3", false);
        if (!chooseLangPreferenceExist) {
            showSelectLangDialog();
        } else if (savedInstanceState == null && !sharedPreferences.getBoolean("dontShowYoutubeMsgAgain", false)) {
            // Once a language is chosen, each launch shows the announcement until "don't show
            // again" is picked.
            new AnnouncementDialogFragment().show(getSupportFragmentManager(), "announcement");
        }

        // Must come before prepareNavigationView and loadFragment, which look up drawer_layout,
        // nav_view and content_frame in this layout.
        setContentView(R.layout.activity_main);

        // Recorded once per creation, so each recreate takes a fresh snapshot of the mode now in
        // force.
        mLastDayNightMode = AppCompatDelegate.getDefaultNightMode();

        //set title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
        }

        prepareNavigationView();

        // set menu
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The menu icon in the home slot drives the drawer; its taps arrive in
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setHomeAsUpIndicator(R.drawable.menu);

        //load home fragment
        BookListFragment bookListFragment = new BookListFragment();
        // Each creation, including a recreate after a language or theme change, loads a new
        // BookListFragment.
        loadFragment(bookListFragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish(); // finish the activity
    }

    /**
     * Wires the drawer: it picks the day/night item's label, icon and action from the current UI
     * mode, then routes the other drawer items by id.
     */
    public void prepareNavigationView() {
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // decide menu name and icon style for day/night mode.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            // The masked value is normally YES or NO; if it is UNDEFINED, neither case runs and
            // the item keeps the title and icon from its menu resource.
            case Configuration.UI_MODE_NIGHT_YES:
                //it's night mode
                navigationView.getMenu().findItem(R.id.action_daynight_mode)
                        .setTitle(R.string.gunduzmod)
                        .setIcon(R.drawable.sun)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Setting the default night mode makes AppCompat recreate running
                                // activities. Returning false leaves the click unconsumed, so the
                                // drawer's item listener also receives it and closes the drawer.
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                return false;
                            }
                        });
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                //it's day mode
                navigationView.getMenu().findItem(R.id.action_daynight_mode)
                        .setTitle(R.string.gecemod)
                        .setIcon(R.drawable.night)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Mirror of the night branch: it selects dark mode while the UI is
                                // in day mode.
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                return false;
                            }
                        });
                break;
        }

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // set item as selected to persist highlight
                        menuItem.setChecked(true);
                        // close drawer when item is tapped
                        drawerLayout.closeDrawers();

                        // Handle navigation view item clicks here.
                        switch (menuItem.getItemId()) {
                            case R.id.action_change_lang:
                                showSelectLangDialog();
                                // Unchecked at once, because these actions open a dialog or
                                // another app rather than a page that should stay highlighted.
                                menuItem.setChecked(false);
                                return true;
                            case R.id.action_paylas:
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                // Builds the store address from the package name at run time. The
                                // leading newline separates it from the text it is inserted into
                                // through paylas_text.
                                String appShareLink = String.format(Locale.ENGLISH, "\nhttps://play.google.com/store/apps/details?id=%s", getApplication().getPackageName());
                                String appShareText = getApplication().getString(R.string.paylas_text, appShareLink);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getApplication().getString(R.string.app_name));
                                sendIntent.putExtra(Intent.EXTRA_TEXT, appShareText);
                                // The chooser lists every app that accepts a plain-text
                                // ACTION_SEND.
                                startActivity(Intent.createChooser(sendIntent, "Payla\u015f"));
                                menuItem.setChecked(false);
                                return true;
                            case R.id.action_iletisim:
                                Utils.sendMailIntent(MainActivity.this);
                                menuItem.setChecked(false);
                                return true;
                            // Only clears the check state; no screen is opened for this item.
                            case R.id.action_hakkimizda:
                                menuItem.setChecked(false);
                                return true;
                            case android.R.id.home:
                                // toggle the drawer with the top left button
                                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                    drawerLayout.closeDrawer(GravityCompat.START);
                                } else {
                                    drawerLayout.openDrawer(GravityCompat.START);
                                }
                                return true;
                            // Unhandled ids still return true, so they stay shown as checked after
                            // the setChecked call above.
                            default:
                                return true;
                        }
                    }
                });
    }


    /**
     * Replaces whatever fills content_frame with the given fragment and records the transaction on
     * the back stack. commit only schedules the swap, so it takes effect asynchronously.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Lists four languages, with the first slot reserved for the build's own language. A tap maps
     * the position to a code and saves it. When that code differs from the persisted one, the
     * method applies it and recreates the activity.
     */
    public void showSelectLangDialog() {
        // Positions must line up with the switch in the click handler: 0 is the build's own
        // language, 1 English, 2 Turkish and 3 Arabic.
        String[] listItems = {"",
                getString(R.string.langname_EN) + " - " + getString(R.string.originallangname_EN),
                getString(R.string.langname_TR) + " - " + getString(R.string.originallangname_TR),
                getString(R.string.langname_AR) + " - " + getString(R.string.originallangname_AR)};
        // The first matching build check wins, in the same order the click handler uses for
        // position 0.
        if (App.isUzbekApp()) {
            listItems[0] = getString(R.string.langname_UZ) + " - " + getString(R.string.originallangname_UZ);
        } else if (App.isVietnameseApp()) {
            listItems[0] = getString(R.string.langname_VI) + " - " + getString(R.string.originallangname_VI);
        } else if (App.isFarsiApp()) {
            listItems[0] = getString(R.string.langname_FA) + " - " + getString(R.string.originallangname_FA);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.choose_lang).setItems(listItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String langShortCode;
                switch (which) {
                    case 0:
                        // default lang
                        if (App.isUzbekApp()) {
                            langShortCode = "uz";
                        } else if (App.isVietnameseApp()) {
                            langShortCode = "vi";
                        } else if (App.isFarsiApp()) {
                            langShortCode = "fa";
                        } else {
                            // In a build without a language of its own, position 0 saves a null
                            // code.
                            langShortCode = null;
                        }
                        break;
                    case 1:
                        langShortCode = "en";
                        break;
                    case 2:
                        langShortCode = "tr";
                        break;
                    case 3:
                        langShortCode = "ar";
                        break;
                    default:
                        // With only positions 0 to 3 in the list, this branch only satisfies
                        // Java's definite assignment of langShortCode.
                        langShortCode = "UNDEFINED";
                }

                // Read before the new code is written, so it compares against the language in use
                // before this tap.
                boolean isSelectedBefore = LocaleHelper.getPersistedLocale(activity).equals(langShortCode);

                //set preferences for asking lang forever
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Written on every selection, the language in use too, so the language dialog does
                // not appear at launch once a language has been chosen.
                editor.putBoolean("dontShowChooseLang_V3", true);
                editor.putString(LocaleHelper.SELECTED_LANGUAGE, langShortCode);
                // apply writes to disk asynchronously, but the in-memory values change at once, so
                // later reads in this process see the new code.
                editor.apply();

                // if it is selected before, there is nothing to change
                if (isSelectedBefore) {
                    // Leaving here still closes the dialog, because an AlertDialog dismisses
                    // itself after a plain list-item click.
                    return;
                }

                // change lang
                dialog.dismiss();
                // The base context's locale is updated before recreate so that the new activity
                // instance loads its resources in the chosen language.
                LocaleHelper.setLocaleAndRefreshApplicationContext(getBaseContext(), langShortCode);

                activity.recreate();
            }
        });

        AlertDialog dialog = dialogBuilder.create();

        // show dialog
        dialog.show();

    }

    public void openIntentChooseLang() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Acts only if the default night mode differs from the one recorded in onCreate; otherwise
        // a restart keeps the activity as it is.
        if (AppCompatDelegate.getDefaultNightMode() != mLastDayNightMode) {
            // refresh underlying application's context in order to time format and locale changes
            LocaleHelper.setLocaleAndRefreshApplicationContext(getBaseContext(), LocaleHelper.getPersistedLocale(this));

            // recreate activity in order to apply changes to current page
            recreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the activity declares it handles. Each
        // such change puts the app's persisted language back into the base context before the
        // activity is rebuilt.
        super.onConfigurationChanged(newConfig);

        //refresh underlying application's context in order to correctly change locale
        LocaleHelper.setLocaleAndRefreshApplicationContext(getBaseContext(), LocaleHelper.getPersistedLocale(this));

        // recreate activity
        this.recreate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The menu icon set in onCreate arrives here and toggles the drawer on the start edge.
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
