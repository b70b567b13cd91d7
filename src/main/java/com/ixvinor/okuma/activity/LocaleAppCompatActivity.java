/*
 * Applies the persisted app locale to each activity built on it, and recreates the screen when
 * that locale changes. attachBaseContext wraps the context through LocaleHelper, and onCreate
 * records the locale in force. onResume rebuilds the screen if the persisted value has changed
 * meanwhile, for example after another screen switched language. It also offers a snackbar message
 * helper and an error dialog that can't be cancelled.
 */
package com.ixvinor.okuma.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.snackbar.Snackbar;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.service.LocaleHelper;

public class LocaleAppCompatActivity extends AppCompatActivity {
    private String initialLocale;

    static {
        // Runs once when the class loads, and lets AppCompat load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initialLocale = LocaleHelper.getPersistedLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null initialLocale never triggers a rebuild.
        if (initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
            recreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.setLocaleAndRefreshApplicationContext(getBaseContext(), LocaleHelper.getPersistedLocale(this));
        // Every configuration change delivered here reapplies the persisted locale and rebuilds
        // the activity.
        recreate();
    }


    public void showSnackbar(String text) {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
        } else {
            // Falls back to a toast when no content view is found.
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

        }
    }

    public void showErrorAlertDialog(String errorMessage, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.tamam), cancelListener)
                .create().show();

    }

}
