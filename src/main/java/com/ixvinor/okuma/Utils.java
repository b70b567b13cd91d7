/*
 * Static helpers used across the app. They resolve book and language display names from string
 * resources named by a prefix plus a code, fetch a string in a requested locale, and build and
 * split book ids of the form bookNo_LANG. They also normalize words for matching by folding
 * accented vowels, apostrophes and Arabic presentation forms, and they launch mail, share,
 * clipboard and dialog actions. The overloads without a Context, and the dialog button label, use
 * App.getContext(), so App's static context must already be set. isLangSupported upper-cases its
 * input, while isLangRTL and normalizeWord compare codes exactly.
 */
package com.ixvinor.okuma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ixvinor.okuma.activity.LocaleAppCompatActivity;

import java.util.Locale;

public final class Utils {
    /**
     * Uppercase codes used by isLangSupported, isLangRTL and normalizeWord and as the suffix of
     * unique book ids; isLangSupported returns false for LANG_FR and LANG_OTHER.
     */
    public static final String LANG_AR = "AR";
    public static final String LANG_DE = "DE";
    public static final String LANG_EN = "EN";
    public static final String LANG_ES = "ES";
    public static final String LANG_FA = "FA";
    public static final String LANG_FR = "FR";
    public static final String LANG_JA = "JA";
    public static final String LANG_OTHER = "OTHER";
    public static final String LANG_RU = "RU";
    public static final String LANG_TR = "TR";
    public static final String LANG_UZ = "UZ";
    public static final String LANG_VI = "VI";

    /**
     * Looks up the string resource named "bookname_" plus bookNo. getIdentifier returns 0 when no
     * such resource exists, getString(0) then throws Resources.NotFoundException, and the catch
     * returns bookNo itself; for example "99" with no bookname_99 gives "99".
     */
    public static String getBookName(String bookNo, Context context) {
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("bookname_" + bookNo, "string", context.getPackageName());
            return context.getResources().getString(resourceId);
        } catch (Resources.NotFoundException e) {
            return bookNo;
        }
    }

    public static String getBookName(String bookNo) {
        return getBookName(bookNo, App.getContext());
    }

    /**
     * Resolves through the application context, so the name follows the App's configuration rather
     * than an Activity's.
     */
    public static String getLangName(String langCode) {
        return getLangName(langCode, App.getContext());
    }

    /**
     * Same lookup with the prefix "langname_", but with no catch, so an unknown code lets
     * Resources.NotFoundException reach the caller.
     */
    public static String getLangName(String langCode, Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("langname_" + langCode, "string", context.getPackageName());
        return context.getResources().getString(resourceId);
    }

    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        // On API 17 and later the current configuration is copied, given the requested locale and
        // resolved through a configuration context, which leaves the shared Resources unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            conf.setLocale(requestedLocale);
            return context.createConfigurationContext(conf).getText(resourceId).toString();
        }
        // Older versions switch the locale on the shared Resources, read the string and then
        // restore the saved locale; the restore must follow getString or the whole app keeps the
        // requested locale.
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        Locale savedLocale = conf.locale;
        conf.locale = requestedLocale;
        resources.updateConfiguration(conf, null);
        String result = resources.getString(resourceId);
        conf.locale = savedLocale;
        resources.updateConfiguration(conf, null);
        return result;
    }

    /**
     * The ACTION_SEND intent carries recipient, subject and body, and the mailto: ACTION_SENDTO
     * selector limits resolution to apps that handle mailto. When no such app exists, the method
     * returns without starting anything.
     */
    public static void sendMailIntent(Activity ctx) {
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app-support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.istektavsiye_title));
        // Leading newlines place the device summary at the bottom of the draft body.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n\n\n\n\n\n\n" + getDeviceSpecs());
        emailIntent.setSelector(selectorIntent);
        if (emailIntent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(Intent.createChooser(emailIntent, "Email"));
        }
    }

    /**
     * Produces "{App_<versionName>_<versionCode> / manufacturer / model / brand / product /
     * Android:<release> / SDK <level>}" from BuildConfig and android.os.Build.
     */
    public static String getDeviceSpecs() {
        return "{App_" + BuildConfig.VERSION_NAME + "_" + BuildConfig.VERSION_CODE + " / " + Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.BRAND + " / " + Build.PRODUCT + " / " + ("Android:" + Build.VERSION.RELEASE) + " / " + ("SDK " + Build.VERSION.SDK_INT) + "}";
    }

    /**
     * The input is upper-cased with the default locale, so "tr" and "TR" both return true; FR,
     * OTHER and any unlisted code return false, and null throws NullPointerException.
     */
    public static boolean isLangSupported(String lang) {
        switch (lang.toUpperCase()) {
            case LANG_TR:
            case LANG_EN:
            case LANG_AR:
            case LANG_FA:
            case LANG_RU:
            case LANG_JA:
            case LANG_ES:
            case LANG_DE:
            case LANG_UZ:
            case LANG_VI:
                return true;
            case LANG_FR:
            default:
                return false;
        }
    }

    /**
     * Compares exactly against "AR" and "FA", so "fa" returns false even though isLangSupported
     * accepts it.
     */
    public static boolean isLangRTL(String lang) {
        return lang.equals(LANG_AR) || lang.equals(LANG_FA);
    }

    /**
     * For example "12" with "TR" gives "12_TR"; lang is kept as passed, so "tr" gives "12_tr", and
     * an unsupported code gives null.
     */
    public static String getUniqueBookId(String bookNo, String lang) {
        if (isLangSupported(lang)) {
            return bookNo + "_" + lang;
        }
        return null;
    }

    /**
     * Returns the text after the first underscore: "12_TR" gives "TR". With no underscore indexOf
     * is -1, so the whole string comes back.
     */
    public static String getLangCodeFromUniqueId(String bookId) {
        return bookId.substring(bookId.indexOf("_") + 1);
    }

    /**
     * Returns the text before the first underscore: "12_TR" gives "12". With no underscore,
     * substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String getBookIdFromUniqueId(String bookId) {
        return bookId.substring(0, bookId.indexOf("_"));
    }

    /**
     * Opens a chooser for a plain-text send; the subject and the chooser title come from string
     * resources of ctx.
     */
    public static void shareTextIntent(String text, Activity ctx) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.vecizeler));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.metinPaylas)));
    }

    /**
     * The clip is always set, but the confirmation snackbar appears only when ctx is a
     * LocaleAppCompatActivity; otherwise the copy gives no feedback.
     */
    public static void copyClipboard(String text, Activity ctx) {
        ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(ctx.getString(R.string.vecizeler), text));
        if (ctx instanceof LocaleAppCompatActivity) {
            ((LocaleAppCompatActivity) ctx).showSnackbar(ctx.getString(R.string.metinkopyalandi));
        }
    }

    public static boolean isSDCardPresent() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String getScreenSizeName(Context context) {
        // Masks the screen size field of screenLayout; SCREENLAYOUT_SIZE_UNDEFINED or any other
        // value gives "undefined".
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * Passing "" means the lowercasing uses the default locale.
     */
    public static String normalizeWord(String text) {
        return normalizeWord(text, "");
    }

    public static String normalizeWord(String text, String lang) {
        // Folds circumflex vowels of either case straight to lowercase plain vowels and drops
        // straight and curly apostrophes; for example "Kâinat'ı" becomes "Kainatı" here and
        // "kainatı" after lowercasing.
        String foldedText = text.replace("î", "i").replace("Î", "i").replace("Û", "u").replace("û", "u").replace("â", "a").replace("Â", "a").replace("'", "").replace("’", "");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < foldedText.length(); i++) {
            // Characters are mapped one by one through toAutoUnicode before lowercasing, so the
            // table's entries are what lowercasing sees.
            stringBuilder.append(toAutoUnicode(foldedText.charAt(i)));
        }
        String retVal = stringBuilder.toString();
        // Only the exact code "EN" lowercases with Locale.ENGLISH; any other value uses the
        // default locale, so on a Turkish-locale device "I" becomes dotless "ı".
        if (lang.equals(LANG_EN)) {
            return retVal.toLowerCase(Locale.ENGLISH);
        }
        return retVal.toLowerCase();
    }

    public static AlertDialog buildAlertDialog(Context ctx, String message) {
        // The button label is resolved through App.getContext() rather than ctx. The dialog is
        // cancelable, and the button also just cancels it, so both ways out end the same.
        return new AlertDialog.Builder(ctx).setMessage(message).setCancelable(true).setPositiveButton(App.getContext().getString(R.string.tamam), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).create();
    }

    // Maps Arabic presentation forms to their base Arabic letters.
    private static char toAutoUnicode(char ch) {
        // Each listed character returns one fixed char; any character the table does not list,
        // including non-Arabic text, comes back unchanged through the default branch.
        switch (ch) {
            case '\ufe81':
            case '\ufe82':
                return '\u0622';
            case '\ufe83':
            case '\ufe84':
                return '\u0623';
            case '\ufe85':
            case '\ufe86':
                return '\u0624';
            case '\ufe87':
            case '\ufe88':
                return '\u0625';
            case '\ufe89':
            case '\ufe8a':
            case '\ufe8b':
            case '\ufe8c':
                return '\u0626';
            case '\ufe8d':
            case '\ufe8e':
                return '\u0627';
            case '\ufe8f':
            case '\ufe90':
            case '\ufe91':
            case '\ufe92':
                return '\u0628';
            case '\ufe93':
            case '\ufe94':
                return '\u0629';
            case '\ufe95':
            case '\ufe96':
            case '\ufe97':
            case '\ufe98':
                return '\u062a';
            case '\ufe99':
            case '\ufe9a':
            case '\ufe9b':
            case '\ufe9c':
                return '\u062b';
            case '\ufe9d':
            case '\ufe9e':
            case '\ufe9f':
            case '\ufea0':
                return '\u062c';
            case '\ufea1':
            case '\ufea2':
            case '\ufea3':
            case '\ufea4':
                return '\u062d';
            case '\ufea5':
            case '\ufea6':
            case '\ufea7':
            case '\ufea8':
                return '\u062e';
            case '\ufea9':
            case '\ufeaa':
                return '\u062f';
            case '\ufeab':
            case '\ufeac':
                return '\u0630';
            case '\ufead':
            case '\ufeae':
                return '\u0631';
            case '\ufeaf':
            case '\ufeb0':
                return '\u0632';
            case '\ufeb1':
            case '\ufeb2':
            case '\ufeb3':
            case '\ufeb4':
                return '\u0633';
            case '\ufeb5':
            case '\ufeb6':
            case '\ufeb7':
            case '\ufeb8':
                return '\u0634';
            case '\ufeb9':
            case '\ufeba':
            case '\ufebb':
            case '\ufebc':
                return '\u0635';
            case '\ufebd':
            case '\ufebe':
            case '\ufebf':
            case '\ufec0':
                return '\u0636';
            case '\ufec1':
            case '\ufec2':
            case '\ufec3':
            case '\ufec4':
                return '\u0637';
            case '\ufec5':
            case '\ufec6':
            case '\ufec7':
            case '\ufec8':
                return '\u0638';
            case '\ufec9':
            case '\ufeca':
            case '\ufecb':
            case '\ufecc':
                return '\u0639';
            case '\ufecd':
            case '\ufece':
            case '\ufecf':
            case '\ufed0':
                return '\u063a';
            case '\ufed1':
            case '\ufed2':
            case '\ufed3':
            case '\ufed4':
                return '\u0641';
            case '\ufed5':
            case '\ufed6':
            case '\ufed7':
            case '\ufed8':
                return '\u0642';
            case '\ufed9':
            case '\ufeda':
            case '\ufedb':
            case '\ufedc':
                return '\u0643';
            case '\ufedd':
            case '\ufede':
            case '\ufedf':
            case '\ufee0':
                return '\u0644';
            case '\ufee1':
            case '\ufee2':
            case '\ufee3':
            case '\ufee4':
                return '\u0645';
            case '\ufee5':
            case '\ufee6':
            case '\ufee7':
            case '\ufee8':
                return '\u0646';
            case '\ufee9':
            case '\ufeea':
            case '\ufeeb':
            case '\ufeec':
                return '\u0647';
            case '\ufeed':
            case '\ufeee':
                return '\u0648';
            case '\ufeef':
            case '\ufef0':
                return '\u0649';
            case '\ufef1':
            case '\ufef2':
            case '\ufef3':
            case '\ufef4':
                return '\u064a';
            default:
                return ch;
        }
    }
}
