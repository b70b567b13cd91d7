/*
 * Shows a book in one scrollable WebView, reading it as numbered HTML section files under the
 * app's assets, and keeps the reader's position in step between the page's JavaScript and this
 * activity's fields. All loading goes through loadWebViews. It hides the view behind a loading
 * veil and swaps in a section URL. When the page finishes, it injects the bookmark labels and
 * calls the page's initPage. The page script then reports back through the androidInterface
 * bridge, which updates the current paragraph and page anchors and the action bar labels. Edge
 * taps, volume keys and pull gestures scroll within a section through JavaScript, and at the top
 * or bottom they move to the neighbouring section. Zoom, night mode, fullscreen and position
 * survive recreation through the saved bundle and shared preferences, and onPause stores the
 * last-read paragraph so that onCreate can resume there.
 */
package com.ixvinor.okuma.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jkb.slidemenu.SlideMenuLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.Utils;
import com.ixvinor.okuma.fragment.BookmarkDialogFragment;
import com.ixvinor.okuma.fragment.FihristDialogFragment;
import com.ixvinor.okuma.fragment.ReadingRightMenuFragment;
import com.ixvinor.okuma.fragment.VecizeBackgroundPickDialogFragment;
import com.ixvinor.okuma.model.Book;
import com.ixvinor.okuma.model.Bookmark;
import com.ixvinor.okuma.model.FihristItem;
import com.ixvinor.okuma.model.Word;
import com.ixvinor.okuma.service.BookmarksService;
import com.ixvinor.okuma.service.BooksService;
import com.ixvinor.okuma.service.FihristService;
import com.ixvinor.okuma.service.LocaleHelper;
import com.ixvinor.okuma.service.UserTrackingService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BookMergedWebReadActivity extends LocaleAppCompatActivity {

    /**
     * Filled by receiveFihristPrgMapping from the loaded section's script. Keys are fihrist anchor
     * ids and values are the paragraph anchor where each entry begins. It stays null until the
     * first section reports, and while it is null updateActionBarTitle skips the paragraph-based
     * fihrist lookup.
     */
    volatile Map<String, String> currentSectionFihristPrgMapping;
    List<FihristItem> fihristList;
    Context mContext;
    public Book book;
    String bookId;
    ProgressDialog pageLoadProgressDialog;
    ProgressDialog lugatProgressDialog;
    ActionBar actionBar;
    SlideMenuLayout mainSML;
    SharedPreferences sharedPreferences;
    GestureDetector tapGestureDetector;
    LinearLayout webViewsLinearLayout;
    ObservableWebView webView;
    SwipyRefreshLayout swipyLayout;
    RelativeLayout wrapperPanel;
    TextView bookNameActionBarTV;
    TextView fihristNameActionBarTV;
    /**
     * Running pinch scale, kept within 0.3 to 4.0 by WebViewOnScaleGestureListener. Multiplied by
     * 100 it becomes the text zoom percentage, so 1.25 gives 125.
     */
    private float mScaleFactor = 1.f;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Set while a pinch is in progress and cleared on every ACTION_DOWN. While it is true, the
     * touch listener consumes move events so the page does not scroll under the fingers.
     */
    private boolean onScaling = false;
    /**
     * Holds the running text-selection mode so its menu is cleared and re-inflated only once per
     * selection. onActionModeFinished resets it to null.
     */
    private ActionMode mActionMode=null;

    /**
     * A section file resolves as rootUrl + bookId + "/" + bookId + "-section-N.html", where N is
     * the zero-based section index.
     */
    final String rootUrl = "file:///android_asset/books/";
    /**
     * Guards onPageFinished so the bookmark injection and initPage run once per loadWebViews call,
     * even if finish is reported more than once. hideProgressAndRevealWebView only reveals the
     * view while this is true.
     */
    boolean bookPageLoaded = false;
    boolean isLandscape = false;
    boolean isFullscreen = false;
    boolean isInNightMode = false;
    boolean isAppLangRTL = false;
    boolean isLugatDialogVisible = false;
    public FihristItem currentFihristItem = null;
    /**
     * Zero-based index of the loaded section file. loadWebViews keeps it within 0..lastSection.
     */
    public int currentSection = 0;
    /**
     * Pages per section, taken from the book. convertPageToSection divides by it, so it must be
     * positive.
     */
    public int sectionPageOffset = -1;
    public int lastSection = -1;
    /**
     * Text zoom percentage. It stays -1 until initWebViews reads the stored preference or falls
     * back to defaultZoom.
     */
    public int currentZoom = -1;
    public int defaultZoom = -1;
    /**
     * Paragraph and page numbers are parsed from anchor ids such as "prg-12" and "page-34" by
     * getNumberFromAnchor, so they always follow the matching id fields.
     */
    public int currentParagraph = 0;
    public int currentPage = 0;
    public int lastPrgOfCurrentSection = -1;
    public String currentParagraphId = null;
    public String currentPageId = null;
    int continueToReadSection = 0;

    /**
     * Anchor used when resuming. onCreate replaces it with the last-read bookmark's anchor when
     * such a bookmark exists.
     */
    String continueToReadAnchorId = "prg-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The book is looked up by the "bookId" intent extra and dereferenced at once, so the id
        // must name an existing book. prepareUI must run before initWebViews because it sets
        // mContext and the layouts. initWebViews must run before any load because loadWebViews
        // uses webView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmergedwebread);
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        bookId = getIntent().getStringExtra("bookId");
        book = BooksService.getInstance().getBook(bookId);
        sectionPageOffset = book.getSectionOffset();
        // Highest valid section index: a book with 12 sections gives 11.
        lastSection = book.getTotalSections() - 1;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        isAppLangRTL = LocaleHelper.isLangRTL(LocaleHelper.getPersistedLocale(this));
        // Night mode starts from the system configuration. When a saved bundle exists, its value
        // overrides this below.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            isInNightMode = true;
        } else {
            isInNightMode = false;
        }
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            mContext = this;
            this.currentSection = savedInstanceState.getInt("currentSection", 0);
            // Restores the reading position and display state written by onSaveInstanceState. The
            // keys must match those written there, and the paragraph anchor defaults to "prg-0".
            this.currentParagraphId = savedInstanceState.getString("currentParagraphId", "prg-0");
            this.currentParagraph = savedInstanceState.getInt("currentParagraph", 0);
            this.currentPageId = savedInstanceState.getString("currentPageId", null);
            this.currentPage = savedInstanceState.getInt("currentPage", 0);
            this.currentZoom = savedInstanceState.getInt("currentZoom", currentZoom);
            this.isInNightMode = savedInstanceState.getBoolean("isInNightMode", isInNightMode);
            this.isFullscreen = savedInstanceState.getBoolean("isFullscreen", isFullscreen);
            prepareUI();
            initWebViews();
            // Reloads the same section and scrolls to the saved paragraph anchor, rather than the
            // page anchor.
            loadWebViews(currentSection, currentParagraphId);
        } else {
            mContext = this;
            prepareUI();
            // A fresh open counts as a book read; a restore from the saved state does not.
            UserTrackingService.incrementBookReadActivityCount(this);
            Bookmark lastReadBookmark = BookmarksService.getLastReadBookmark(bookId, getApplicationContext());
            if (lastReadBookmark != null) {
                // Bookmarks store a page number, not a section. convertPageToSection picks the
                // section file, and the stored anchor positions the scroll inside it.
                continueToReadSection = convertPageToSection(lastReadBookmark.getPageNumber());
                continueToReadAnchorId = lastReadBookmark.getAnchorId();
                initWebViews();
                loadWebViews(continueToReadSection, continueToReadAnchorId);
            } else {
                initWebViews();
                // With no reading history the book opens at its default page, which
                // loadWebViewsByPage turns into a section and a "page-N" anchor.
                loadWebViewsByPage(book.getDefaultPage());
            }
        }

    }

    /**
     * Builds the slide menu, the custom action bar and the progress dialog. It uses mContext, so
     * mContext must be set first. From the custom view setup on, actionBar is used without a null
     * check, so the theme must provide an action bar.
     */
    public void prepareUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (actionBar != null && currentPageId != null) {
            // currentPageId is only non-null here after a restore, so a fresh start keeps the app
            // name as the title.
            actionBar.setTitle(getString(R.string.sayfa) + " " + getNumberFromAnchor(currentPageId));
        }
        mainSML = findViewById(R.id.mainSlideMenuLayout);
        mainSML.setContentToggle(true);
        mainSML.setAllowTogging(false);
        // the menu slides in from the left for RTL languages, from the right otherwise
        if (isAppLangRTL) {
            mainSML.setSlideMode(SlideMenuLayout.SLIDE_MODE_LEFT);
        } else {
            mainSML.setSlideMode(SlideMenuLayout.SLIDE_MODE_RIGHT);
        }
        // Reapplies fullscreen after a recreation, since isFullscreen was restored from the
        // bundle.
        if (isFullscreen) triggerFullscreen();
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isLandscape = false;
                // The slide padding depends on orientation. A 1080 px portrait width gives 540. A
                // 1920 px landscape width gives 1920 / 3 * 2 = 1280, with the integer division
                // done first.
                mainSML.setSlidePadding(getScreenWidth(this) / 2);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isLandscape = true;
                mainSML.setSlidePadding(getScreenWidth(this) / 3 * 2);
                break;
        }
        fihristList = FihristService.getFihristList(book.getBookId());
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.custom_bookwebread_actionbar);
        View abv = actionBar.getCustomView();
        // Tapping the action bar opens the fihrist dialog with the current page number.
        // getNumberFromAnchor passes 0 if no page has been reported yet.
        abv.findViewById(R.id.bookWebReadActionBarLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment fihristDialogFragment = new FihristDialogFragment();
                Bundle args = new Bundle();
                args.putString("bookId", book.getBookId());
                args.putInt("bookPageCount", book.getPageCount());
                args.putInt("bookCurrentPage", getNumberFromAnchor(currentPageId));
                fihristDialogFragment.setArguments(args);
                fihristDialogFragment.show(getSupportFragmentManager(), "fihrist");
            }
        });
        bookNameActionBarTV = abv.findViewById(R.id.bookNameTV);
        fihristNameActionBarTV = abv.findViewById(R.id.fihristNameTV);
        // Selecting the TextViews lets them scroll as a marquee when their layout enables
        // ellipsize marquee.
        bookNameActionBarTV.setSelected(true);
        fihristNameActionBarTV.setSelected(true);
        bookNameActionBarTV.setText(book.getName());
        webViewsLinearLayout = findViewById(R.id.webViewsLinearLayout);
        pageLoadProgressDialog = new ProgressDialog(mContext);
        pageLoadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pageLoadProgressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        // Fullscreen flags are reapplied on every resume because the system can restore the status
        // bar while the activity is in the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //Fullscreen if android version is lower then 4.1
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //Hide the status bar if android version is 4.1 or above
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bookreading_actionbar, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys written here must match those read back in onCreate. Zoom and night mode are stored
        // as well so that recreate in onConfigurationChanged keeps them.
        outState.putInt("currentSection", currentSection);
        outState.putInt("currentParagraph", currentParagraph);
        outState.putInt("currentPage", currentPage);
        outState.putString("currentParagraphId", currentParagraphId);
        outState.putString("currentPageId", currentPageId);
        outState.putInt("currentZoom", currentZoom);
        outState.putBoolean("isInNightMode", isInNightMode);
        outState.putBoolean("isFullscreen", isFullscreen);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the persisted locale, so resources resolve in the app's
        // chosen language before onCreate.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initWebViews() {
        //set up the webview
        webView = findViewById(R.id.mergedWebView);
        wrapperPanel = findViewById(R.id.wrapperPanel);
        swipyLayout = findViewById(R.id.swipyLayout);
        swipyLayout.setDistanceToTriggerSync(60);
        SwipyRefreshLayout.OnRefreshListener swrl = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(
                    SwipyRefreshLayoutDirection direction) {
                // The refresh indicator is dismissed at once because the gesture only navigates.
                // Pulling at the top loads the previous section and scrolls it to "bottom".
                // Pulling at the bottom loads the next section from its start. At the first or
                // last section nothing happens.
                swipyLayout.setRefreshing(false);
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    if (currentSection > 0) loadWebViews(currentSection - 1, "bottom");
                } else {
                    if (currentSection < lastSection) loadWebViews(currentSection + 1, "");
                }
            }
        };
        swipyLayout.setOnRefreshListener(swrl);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets a section page loaded from a file URL read other asset files through further file
        // URLs.
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        // The WebView's own zoom is off. Size changes go only through setTextZoom, driven by the
        // pinch listener and setZoomWebViews.
        webView.getSettings().setSupportZoom(false);
        webView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }
        });

        String screenSize = Utils.getScreenSizeName(this);
        // A stored value of -1 means no preference yet, so the screen-size default applies below.
        currentZoom = sharedPreferences.getInt("textZoomPreference", -1);
        // Default zoom by screen size bucket: xlarge 180, large 160, and 100 for everything else.
        switch (screenSize) {
            case "xlarge":
                defaultZoom = 180;
                break;
            case "large":
                defaultZoom = 160;
                break;
            case "normal":
                defaultZoom = 100;
                break;
            case "small":
                defaultZoom = 100;
                break;
            default:
                defaultZoom = 100;
                break;
        }

        if (currentZoom == -1) currentZoom = defaultZoom;
        // Writes the value back so that a first run stores the default as the preference.
        sharedPreferences.edit().putInt("textZoomPreference", currentZoom).apply();
        webView.getSettings().setTextZoom(currentZoom);
        // Exposes MyJavaScriptInterface to page scripts as window.androidInterface. Its annotated
        // methods are called on a WebView background thread.
        webView.addJavascriptInterface(new MyJavaScriptInterface(BookMergedWebReadActivity.this), "androidInterface");
        tapGestureDetector = new GestureDetector(BookMergedWebReadActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                // Only the outer sixths of the screen turn pages. On a 1080 px screen, a tap below
                // x 180 or above x 900 counts. For a right-to-left book the left edge goes forward
                // and the right edge goes back.
                if (x < screenWidth / 6.0) {

                    scrollByOnePage(book.isRTL());
                } else if (x > screenWidth / 6.0 * 5.0) {
                    scrollByOnePage(!book.isRTL());
                }

                Log.d("GESTUREDETECTOR", "onSingleTapConfirmed");

                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap only enters fullscreen; leaving it is handled in onBackPressed.
                triggerFullscreen();
                return false;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(this, new WebViewOnScaleGestureListener());
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both detectors see every event, so taps and pinches are recognised from the same
                // stream.
                tapGestureDetector.onTouchEvent(event);
                mScaleGestureDetector.onTouchEvent(event);
                // ACTION_DOWN resets onScaling and returns false. A move during a pinch returns
                // true, so the WebView does not scroll. Every other event returns false, so the
                // WebView still scrolls and selects text normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onScaling = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && onScaling) {
                    return true;
                } else {
                    return false;
                }
                return false;
            }
        });

    }

    /**
     * At a section edge this loads the neighbouring section: going back opens the previous one at
     * "bottom", and going forward opens the next from its start. Otherwise a veil fades to 0.9
     * alpha over 300 ms. The page script then scrolls by one page, and the veil is hidden once
     * that script returns. Going back from section 0, or forward from the last section, does
     * nothing, as with the pull gesture.
     */
    public void scrollByOnePage(boolean forward) {
        if (!forward && isWebViewAtTop()) {
            if (currentSection > 0) loadWebViews(currentSection - 1, "bottom");
        } else if (forward && isWebViewAtBottom()) {
            if (currentSection < lastSection) loadWebViews(currentSection + 1, "");
        } else {
            final FrameLayout pageScrollVeil = findViewById(R.id.pageScrollVeil);
            pageScrollVeil.setVisibility(View.VISIBLE);
            pageScrollVeil.setAlpha(0);
            pageScrollVeil.animate().alpha(1 - 0.1f)
                    .setDuration(300)
                    .withEndAction(() -> {
                        String js = forward ? "scrollDownByPage();" : "scrollUpByPage();";
                        evalJS(webView, js, result -> pageScrollVeil.setVisibility(View.GONE));
                    });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up pages back and volume down pages forward. Returning true consumes the key, so
        // the volume does not change while reading.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                scrollByOnePage(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                scrollByOnePage(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private boolean isWebViewAtBottom() {
        // Content height is in CSS pixels, so it is scaled to screen pixels, and the bottom counts
        // as reached within 30 px. For example, content 2000 at scale 2 gives 4000; with a height
        // of 1800 and scrollY 2170, 2170 + 1800 = 3970 is at least 3970, so the result is true.
        int calculatedContentHeight = (int) Math.floor(webView.getContentHeight() * webView.getScale());
        int webViewHeight = webView.getMeasuredHeight();
        if (webView.getScrollY() + webViewHeight >= calculatedContentHeight - 30) {
            Log.i("THE END", "reached");
            return true;
        } else {
            return false;
        }
    }

    private boolean isWebViewAtTop() {
        // The top counts as reached only at exactly zero scroll.
        if (webView.getScrollY() == 0) {
            return true;
        } else {
            return false;
        }
    }

    // Fades out a view, sets Visibility to GONE
    public void hideView(final View view) {
        // Fades out over 300 ms and only then sets GONE. A view that is already GONE is left
        // untouched.
        if (view != null && view.getVisibility() != View.GONE) {
            view.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    // Sets view Visibility to VISIBLE
    public void showView(final View view) {
        // Makes the view visible before animating its alpha to 1. The fade only shows if its alpha
        // was below 1, for example after hideView.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1.0f).setDuration(300).setListener(null); // fade in
        }
    }

    public void loadWebViewsByPage(int page) {
        // Maps a page to its section file and anchors on "page-N". With 10 pages per section, page
        // 25 gives section 24 / 10 = 2 and the anchor "page-25". A page beyond the book's count
        // gives -1, which loadWebViews turns into section 0.
        int section;
        section = convertPageToSection(page);
        loadWebViews(section, "page-" + page);
    }

    public void jumpToFihristOrBookmark(int newSection, String goToAnchor) {
        // Within the same section it only scrolls to the anchor, with no reload, so the section
        // keeps its state. Otherwise it loads the other section with that anchor.
        if (newSection == currentSection) {
            scrollToAnchor(webView, goToAnchor, false, 0);
        } else {
            loadWebViews(newSection, goToAnchor);
        }
    }

    public void loadWebViews(int newSection, final String goToAnchor) {
        // An index outside 0..lastSection, such as -1 or lastSection + 1, falls through to
        // reloading section 0 with no anchor.
        if (newSection >= 0 && newSection <= lastSection) {
            // The flag is cleared before loading, so the new page's onPageFinished runs its
            // one-time initialisation.
            bookPageLoaded = false;
            currentSection = newSection;
            // The view stays hidden behind the loading veil until the page script calls
            // initPageFinished.
            showProgressAndHideWebView();
            String sectionUrl = rootUrl + book.getBookId() + "/" + book.getBookId() + "-section-" + newSection + ".html";
            webView.loadUrl(sectionUrl);
            // A fresh client is installed on each call, capturing this call's goToAnchor for the
            // finish handler.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.d("WEBDEBUG", "webView onPageStarted");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("WEBDEBUG", "webView onPageFinished");
                    if (!bookPageLoaded) {
                        bookPageLoaded = true;

                        loadBookmarkViewsToWebView(webView, book);
                        if (goToAnchor != null && goToAnchor.length() > 0) {
                            // initPage receives the night mode as the string 'true' or 'false',
                            // plus an optional anchor: a paragraph or page id, or "bottom" for the
                            // previous section.
                            evalJS(webView, String.format(Locale.US, "initPage('%s', '%s');", isInNightMode, goToAnchor), null);
                        } else {
                            evalJS(webView, String.format(Locale.US, "initPage('%s');", isInNightMode), null);
                        }
                    }
                }
            });
        } else {
            loadWebViews(0, "");
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string
    private static String escapeJsString(String text) {
        // Backslashes are doubled first so that the escapes added afterwards are not doubled
        // again. For example, it's becomes it\'s, and a line break becomes \n.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void addBookmarkViewToWebViews(Bookmark bookmark) {
        String name = bookmark.getName();
        // Bookmarks named LAST_READ_LABEL get no visible label.
        if (!bookmark.getName().equals(BookmarksService.LAST_READ_LABEL)) {
            String bm = "showBookmarkLabel('" + bookmark.getAnchorId() + "', '" + escapeJsString(name) + "');\n";
            evalJS(webView, bm, null);
        }
    }

    public void loadBookmarkViewsToWebView(WebView targetWebView, Book book) {
        Log.d("WEBDEBUG", " loadBookmarkViewsToWebView");
        // All labels are joined into one script so the page is evaluated once. Nothing is sent
        // when the book has no bookmarks.
        List<Bookmark> bookmarks = BookmarksService.getBookmarksOfBook(book.getBookId(), this, true);
        if (bookmarks.size() > 0) {
            String bookmarksScript = "";
            for (Bookmark bookmark : bookmarks) {
                String name = bookmark.getName();
                if (!bookmark.getName().equals(BookmarksService.LAST_READ_LABEL)) {
                    String bm = "showBookmarkLabel('" + bookmark.getAnchorId() + "', '" + escapeJsString(name) + "');\n";
                    bookmarksScript += bm;
                }
            }
            evalJS(targetWebView, bookmarksScript, null);
        }
    }

    public void evalJS(WebView targetWebView, String js, ValueCallback<String> callback) {
        // On KitKat and later, evaluateJavascript passes the script's result to the callback.
        // Older versions run the script as a javascript: URL, where void(0) keeps the page from
        // being replaced by the result, and no callback is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            targetWebView.evaluateJavascript(js, callback);
        } else {
            targetWebView.loadUrl("javascript:" + js + ";void(0);");
        }
    }

    public void scrollToAnchor(WebView destWebView, String anchorId, boolean animated, int duration) {
        // A non-animated scroll still uses a duration of 1 rather than 0. For example, the call
        // becomes scrollToAnchor('prg-5', 1, function() {}).
        if (!animated) duration = 1;
        String js = String.format(Locale.US, "scrollToAnchor('%s', %d, function() {});\n", anchorId, duration);
        Log.d("WEBDEBUG", " scrollToAnchor\n " + js);
        evalJS(destWebView, js, result -> {
        });
    }

    public void highlightParagraph(WebView destWebView, String anchorId) {
        // The callback only logs; any visible highlight is left to the page script.
        evalJS(destWebView, String.format(Locale.US, "highlightParagraph('%s');", anchorId), result -> Log.d("JSINT", "on highlightParagraph(" + anchorId + ")"));
    }

    /**
     * Runs for every text selection. The menu is replaced only when no mode is held, but the page
     * query and the item listeners are set up on every call.
     */
    @Override
    public void onActionModeStarted(android.view.ActionMode mode) {
        // replaces the default action mode menu with the reading context menu
        if (mActionMode == null) {
            mActionMode = mode;
            Menu menu = mode.getMenu();
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.reading_contextmenu, menu);
        }

        if (webView != null) {
            // The page function returns the language code and the selected text joined by "%%%".
            // Index 1 is the text and index 0 the code, and both are passed back through
            // receiveSelectedText.
            evalJS(webView, "window.androidInterface.receiveSelectedText(getSelectionTextAndItsLangCode().split('%%%')[1], 'FLAG_ACTIONMODEBUGFIX', getSelectionTextAndItsLangCode().split('%%%')[0]);\n", null);
        }


        // Assign callbacks
        mode.getMenu().findItem(R.id.readingaction_copy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("READINGACTION", "copy");
                // The selection is fetched again asynchronously. The text is copied and the mode
                // closed only once the page has answered.
                getSelectionFromWebViews(new OnSelectionRetrievedListener() {
                    @Override
                    public void onSelectionRetrieved(String response, String listedLangCode) {
                        Utils.copyClipboard(response, BookMergedWebReadActivity.this);
                        mode.finish(); // Action picked, so close the CAB
                    }
                });

                return true;
            }
        });

        mode.getMenu().findItem(R.id.readingaction_addbookmark).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("READINGACTION", "addbookmark");

                // The bookmark dialog receives only the book id.
                DialogFragment bookmarkDialogFragment = new BookmarkDialogFragment();
                Bundle args = new Bundle();
                args.putString("bookId", bookId);
                bookmarkDialogFragment.setArguments(args);
                bookmarkDialogFragment.show(getSupportFragmentManager(), "bookmarks");
                mode.finish(); // Action picked, so close the CAB
                return true;
            }
        });

        mode.getMenu().findItem(R.id.readingaction_paylas).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("READINGACTION", "metinpaylas");
                getSelectionFromWebViews(new OnSelectionRetrievedListener() {
                    @Override
                    public void onSelectionRetrieved(String response, String listedLangCode) {
                        // The item order decides the action: index 0 opens the background picker
                        // for an image share, and index 1 shares plain text.
                        String[] ListElements = new String[]{
                                getString(R.string.resimPaylas),
                                getString(R.string.metinPaylas)};

                        new AlertDialog.Builder(BookMergedWebReadActivity.this)
                                .setItems(ListElements, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                DialogFragment bgpickdialog = new VecizeBackgroundPickDialogFragment();
                                                Bundle args = new Bundle();
                                                args.putInt("ACTION", VecizeBackgroundPickDialogFragment.MODE_VECIZEBACKGROUNDS);
                                                args.putString("sharedText", response);
                                                // The right-to-left flag comes from the selection's
                                                // language code, which is null when that language is
                                                // unsupported.
                                                args.putBoolean("isSharedTextRTL", Utils.isLangRTL(listedLangCode));
                                                bgpickdialog.setArguments(args);
                                                bgpickdialog.show(getSupportFragmentManager(), "bgpickdialog");
                                                break;
                                            case 1:
                                                Utils.shareTextIntent(response, BookMergedWebReadActivity.this);
                                                break;
                                            default:
                                                break;
                                        }
                                        mode.finish(); // Action picked, so close the CAB
                                    }
                                }).create().show();
                    }
                });

                return true;
            }
        });
        // From Android P the titles become icon-only spans. From M they get red icons. Older
        // versions get plain icons with text titles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mode.getMenu().findItem(R.id.readingaction_copy).setTitle(menuIconWithText(AppCompatResources.getDrawable(mContext, R.drawable.content_copy_red), ""));
            mode.getMenu().findItem(R.id.readingaction_paylas).setTitle(menuIconWithText(AppCompatResources.getDrawable(mContext, R.drawable.share_red), ""));
            mode.getMenu().findItem(R.id.readingaction_addbookmark).setTitle(menuIconWithText(AppCompatResources.getDrawable(mContext, R.drawable.bookmarks_red), ""));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mode.getMenu().findItem(R.id.readingaction_copy).setIcon(R.drawable.content_copy_red);
            mode.getMenu().findItem(R.id.readingaction_paylas).setIcon(R.drawable.share_red);
            mode.getMenu().findItem(R.id.readingaction_addbookmark).setIcon(R.drawable.bookmarks_red);
        } else {
            mode.getMenu().findItem(R.id.readingaction_copy).setIcon(R.drawable.content_copy).setTitle(R.string.kopyala);
            mode.getMenu().findItem(R.id.readingaction_paylas).setIcon(R.drawable.share).setTitle(R.string.paylas);
            mode.getMenu().findItem(R.id.readingaction_addbookmark).setIcon(R.drawable.bookmarks).setTitle(R.string.isaretekle);
        }
        super.onActionModeStarted(mode);
    }


    // Builds a menu title that shows the drawable in front of the given text
    private CharSequence menuIconWithText(Drawable icon, String title) {

        // An ImageSpan draws its drawable within its bounds, so they are set to the intrinsic
        // size. The icon replaces the first of the two leading spaces, and the second leaves a gap
        // before the title.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        SpannableString sb = new SpannableString("  " + title);
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public void onActionModeFinished(android.view.ActionMode mode) {
        // Clearing the field lets the next selection replace its menu again.
        mActionMode = null;
        super.onActionModeFinished(mode);
    }

    /**
     * Receives the cleaned selection text and its language code, which is null when that language
     * is unsupported.
     */
    public interface OnSelectionRetrievedListener {
        void onSelectionRetrieved(String res, String listedLangCode);

    }

    public void getSelectionFromWebViews(final OnSelectionRetrievedListener listener) {
        // evaluateJavascript returns a JSON string literal, so the surrounding quotes are stripped
        // first. The rest splits at the first "%%%": for example "ar%%%foo\\nbar" gives the code
        // "ar" and the text "foo\nbar". An escaped double newline becomes a space, a single one
        // becomes a newline, and leftover backslashes are removed. The listener is not called for
        // empty text or the text "null".
        ValueCallback<String> callback = raw -> {
            raw = raw.substring(1, raw.lastIndexOf("\""));
            String langCodeRaw = raw.substring(0, raw.indexOf("%%%"));
            String rawActiveParagraphText = raw.substring(raw.indexOf("%%%") + 3);
            String langCode = null;
            if (Utils.isLangSupported(langCodeRaw)) {
                langCode = langCodeRaw;
            }
            String loadedActiveParagraphText = rawActiveParagraphText
                    .replace("\\n\\n", " ")
                    .replace("\\n", "\n")
                    .replace("\\", "")
                    .trim();
            if (loadedActiveParagraphText.length() != 0 && !loadedActiveParagraphText.equals("null")) {
                listener.onSelectionRetrieved(loadedActiveParagraphText, langCode);
            }
        };
        evalJS(webView, "getSelectionTextAndItsLangCode();", callback);
    }

    /**
     * Returns the number after the last dash: "page-34" gives 34 and "prg-0" gives 0. A null
     * anchor or one without a dash gives 0. A non-numeric suffix throws NumberFormatException.
     */
    public int getNumberFromAnchor(String anchor) {
        if (anchor == null) return 0;
        int index = anchor.lastIndexOf('-');
        if (index < 0) {
            return 0;
        }
        return Integer.parseInt(anchor.substring(index + 1));
    }

    /**
     * With 16 pages per section, pages 1 to 16 give section 0 and page 17 gives section 1. Page 0
     * or below is clamped to section 0, and a page beyond the book's count gives -1.
     */
    public int convertPageToSection(int page) {
        int section = -1;
        if (page <= book.getPageCount()) {
            section = Math.max(0, page - 1) / sectionPageOffset;
        }
        return section;
    }

    /**
     * Builds an HTML message and shows it in an undimmed dialog pinned near the top. The work is
     * posted to the UI thread so it can be called from other threads. When outerMeanings is used,
     * word.definition is inserted at its front, so the caller's list must be mutable and is
     * changed.
     */
    public void showLugatDefinition(final Word word, final List<String> outerMeanings, final boolean isArabic, final boolean shortened) {
        if (word != null) {
            runOnUiThread(() -> {
                StringBuilder sb = new StringBuilder();
                String space = "&nbsp;&nbsp;&nbsp;";
                sb.append("<b><font color='#8e0000'>" + word.fullWord.toUpperCase() + ": </font></b>" + '\u202A');  // adds a left-to-right embedding to keep the text LTR in an RTL locale (e.g. arabic)
                if (outerMeanings != null && outerMeanings.size() > 0) {
                    if (word.definition != null) {
                        outerMeanings.add(0, word.definition);
                    }
                    int i = 1;
                    for (String meaning : outerMeanings) {
                        if (i > 1) {
                            sb.append(space);
                        }
                        // When shortened, each numbered meaning is cut at 80 characters, and a
                        // lone definition at 160, with " ... " appended.
                        if (shortened && meaning.length() > 80) {
                            sb.append("<b><u>" + i + ".</u> " + meaning.substring(0, 80) + " ... </b>");
                        } else {
                            sb.append("<b><u>" + i + ".</u> " + meaning + "</b>");
                        }

                        i++;
                    }
                } else if (word.definition != null) {
                    if (shortened && word.definition.length() > 160) {
                        sb.append("<b>" + word.definition.substring(0, 160) + " ... </b>");
                    } else {
                        sb.append("<b>" + word.definition + "</b>");
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setMessage(Html.fromHtml(sb.toString()))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isLugatDialogVisible = false;
                            }
                        });
                // The dismiss listener needs API 17. Below that, only the cancel listener clears
                // the visibility flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isLugatDialogVisible = false;
                        }
                    });
                }
                AlertDialog ad = builder.create();
                // position of the AlertDialog
                ad.getWindow().setDimAmount(0.00f); // 0.0f for no dim
                ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams wmlp = ad.getWindow().getAttributes();
                wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                wmlp.y = 20; //y position
                // The dialog is shown only while the activity is not finishing, and only then is
                // isLugatDialogVisible set to true.
                if (!((Activity) mContext).isFinishing()) {
                    ad.show();
                    isLugatDialogVisible = true;
                }

            });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_menuopen:
                // Each open builds a new ReadingRightMenuFragment that replaces the previous one,
                // and passes it the current orientation, night mode and page count.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                Fragment newFragment = new ReadingRightMenuFragment();
                Bundle args = new Bundle();
                args.putString("bookId", bookId);
                args.putBoolean("isLandscape", isLandscape);
                args.putBoolean("isInNightMode", isInNightMode);
                args.putInt("bookPageCount", book.getPageCount());

                newFragment.setArguments(args);

                ft.replace(R.id.rightMenuFrameLayout, newFragment);

                ft.commit();

                if (isAppLangRTL) {
                    // The side matches the slide mode chosen in prepareUI: left for right-to-left
                    // app languages, right otherwise.
                    mainSML.toggleLeftSlide();
                } else {
                    mainSML.toggleRightSlide();
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    public void triggerFullscreen() {
        // Hides the action bar and the status bar, and shows a hint toast; onBackPressed shows the
        // action bar again.
        actionBar.hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toast.makeText(getApplicationContext(), R.string.msg_exitfullscreen, Toast.LENGTH_LONG).show();
        isFullscreen = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the zoom, which pinching may have changed, and the last-read position every
        // time the activity leaves the foreground.
        sharedPreferences.edit().putInt("textZoomPreference", currentZoom).apply();
        saveLastReadParagraph();
    }

    @Override
    public void onBackPressed() {
        //leave fullscreen if back key is pressed while on fullscreen
        if (isFullscreen) {
            actionBar.show();
            isFullscreen = false;

        } else {
            if (mainSML != null && (mainSML.isLeftSlideOpen() || mainSML.isRightSlideOpen())) {
                closeSlideMenu();

            } else {

                super.onBackPressed();
            }
        }
    }

    public void setZoomWebViews(int newZoom) {
        Log.d("setZoomWebViews", "newZoom " + newZoom);
        // Values outside 30 to 400 are ignored. The pinch clamp of 0.3 to 4.0 maps exactly onto
        // this range.
        if (newZoom >= 30 && newZoom <= 400) {
            webView.getSettings().setTextZoom(newZoom);
            currentZoom = newZoom;
        }
    }

    public void changeNightMode(boolean isEnabled) {
        isInNightMode = isEnabled;
        // Updates the page through JavaScript and sets the app-wide default night mode. If
        // AppCompat recreates the activity as a result, the saved isInNightMode carries the choice
        // over.
        evalJS(webView, "changeNightMode(" + isEnabled + ");", null);
        AppCompatDelegate.setDefaultNightMode(isEnabled ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void closeSlideMenu() {
        if (mainSML != null && (mainSML.isLeftSlideOpen() || mainSML.isRightSlideOpen())) {
            // Both sides are closed because which one is in use depends on the language direction.
            mainSML.closeLeftSlide();
            mainSML.closeRightSlide();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the persisted locale and then recreates. The state passes through
        // onSaveInstanceState and comes back in onCreate, where prepareUI recomputes the
        // orientation and slide padding.
        LocaleHelper.setLocaleAndRefreshApplicationContext(getBaseContext(), LocaleHelper.getPersistedLocale(this));
        recreate();

    }

    public int getScreenWidth(Context context) {
        // Full width in pixels of the default display, read fresh on each call.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Sets the first label to the sayfa string, the page number and the book name. The second
     * label shows the fihrist entry that contains the reader's position.
     */
    public void updateActionBarTitle() {
        if (actionBar != null && bookNameActionBarTV != null) {
            if (currentPageId != null) {
                int pageNo = getNumberFromAnchor(currentPageId);
                bookNameActionBarTV.setText(getString(R.string.sayfa) + " " + pageNo + " | " + book.getName());
            }
            if (currentPageId != null && fihristList != null && currentSectionFihristPrgMapping != null) {
                String currentFihristPrgId = null;

                int currentPageNo = getNumberFromAnchor(currentPageId);
                currentFihristItem = null;
                // Walks the fihrist in order and keeps the last entry whose starting paragraph in
                // this section is at or before currentParagraph. With the mapping f1 to prg-3 and
                // f2 to prg-20, and currentParagraph 12, the result is f1.
                for (FihristItem fihristItem : fihristList) {
                    currentFihristPrgId = null;
                    for (Map.Entry<String, String> prgFihristEntry : currentSectionFihristPrgMapping.entrySet()) {
                        if (prgFihristEntry.getKey().equals(fihristItem.getAnchorId())) {
                            currentFihristPrgId = currentSectionFihristPrgMapping.get(fihristItem.getAnchorId());
                        }
                    }
                    if (currentFihristPrgId != null) {
                        if (currentParagraph >= getNumberFromAnchor(currentFihristPrgId)) {
                            currentFihristItem = fihristItem;
                        }
                    }
                }
                if (currentFihristItem == null) {
                    // When no entry starts in this section, it falls back to the last entry whose
                    // page is strictly before the current page. At page 40, with entries on pages
                    // 10, 35 and 40, the result is the entry on page 35.
                    for (FihristItem fihristItem : fihristList) {
                        if (currentPageNo > fihristItem.getPageNumber()) {
                            currentFihristItem = fihristItem;
                        }
                    }
                }
                if (currentFihristItem != null) {
                    fihristNameActionBarTV.setText(currentFihristItem.getMergedLabels());
                }
            }
        }
    }

    /**
     * Bridge object behind window.androidInterface. Page scripts call its methods on a WebView
     * background thread, so work that touches views is posted to the UI thread.
     */
    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @android.webkit.JavascriptInterface
        public void receiveCurrentPrgAndPage(String currentParagraphId, String currentPageId) {
            BookMergedWebReadActivity.this.currentParagraphId = currentParagraphId;
            BookMergedWebReadActivity.this.currentPageId = currentPageId;
            // Both ids are stored before they are parsed, so the numbers always match the ids.
            BookMergedWebReadActivity.this.currentParagraph = getNumberFromAnchor(BookMergedWebReadActivity.this.currentParagraphId);
            BookMergedWebReadActivity.this.currentPage = getNumberFromAnchor(BookMergedWebReadActivity.this.currentPageId);
            // The labels are views, so they are updated on the UI thread, not the bridge's.
            runOnUiThread(() -> updateActionBarTitle());
        }

        @android.webkit.JavascriptInterface
        public void receiveLastPrgOfSection(String lastPrgAnchor) {
            // Stores the number of the section's last paragraph, for example 57 for "prg-57".
            lastPrgOfCurrentSection = getNumberFromAnchor(lastPrgAnchor);
        }

        @android.webkit.JavascriptInterface
        public void receiveFihristPrgMapping(final String[] fihristPrgIdPairs) {
            // A new map replaces the previous section's mapping once it is full, as the UI thread
            // may be reading the field. Each pair has the form fihristAnchor:::paragraphAnchor,
            // and a pair without the separator throws ArrayIndexOutOfBoundsException.
            Map<String, String> mapping = new HashMap<String, String>();
            for (String pair : fihristPrgIdPairs) {

                mapping.put(TextUtils.split(pair, ":::")[0], TextUtils.split(pair, ":::")[1]);
            }
            currentSectionFihristPrgMapping = mapping;

        }

        @android.webkit.JavascriptInterface
        public void activePrgChanged(final String activePrgId, String sectionId, final String activePageId) {
            // Prefixing with "" turns a null id into the text "null". getNumberFromAnchor finds no
            // dash in it and gives 0.
            BookMergedWebReadActivity.this.currentParagraphId = "" + activePrgId;
            BookMergedWebReadActivity.this.currentPageId = "" + activePageId;
            int sectionNo = getNumberFromAnchor(sectionId);

            BookMergedWebReadActivity.this.currentParagraph = getNumberFromAnchor(BookMergedWebReadActivity.this.currentParagraphId);
            BookMergedWebReadActivity.this.currentPage = getNumberFromAnchor(BookMergedWebReadActivity.this.currentPageId);
            runOnUiThread(() -> {
                updateActionBarTitle();
            });
        }

        @android.webkit.JavascriptInterface
        public void initPageFinished() {
            runOnUiThread(() -> {
                updateActionBarTitle();
                hideProgressAndRevealWebView();
            });
        }

        @android.webkit.JavascriptInterface
        public void scrollFinished(final String currentActivePrgId, String currentSection, final int viewVisibility, final String currentActivePageId) {

            // All fields are updated on the UI thread, so they change together with the labels
            // that read them.
            runOnUiThread(() -> {
                currentParagraphId = "" + currentActivePrgId;
                currentPageId = "" + currentActivePageId;
                currentParagraph = getNumberFromAnchor(currentParagraphId);
                int sectionNo = getNumberFromAnchor(currentSection);
                currentPage = getNumberFromAnchor(currentPageId);
                updateActionBarTitle();
                Log.d("JSINT", "currPrgId: " + currentParagraphId + " / currPage: " + currentPageId);
            });
        }

        @android.webkit.JavascriptInterface
        public void receiveSelectedText(String selectedText, String flag, String langCode) {
            String selectedWord = selectedText.trim().replaceAll("[\";'.?!:]", "");
        }

    }

    /**
     * Changes the text zoom in steps, applying a new zoom only after the scale has moved more than
     * 10 percent from the last applied step. With a step at 1.0 and a scale of 1.12, the ratio
     * 1.12 exceeds 1.1, so the zoom becomes 112 and the new step is 1.12.
     */
    public class WebViewOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float startScale;
        float endScale;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            onScaling = true;
            // The detector's factor is relative to the previous event, so multiplying accumulates
            // the scale over the gesture, from the zoom at which it began.
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.3f, Math.min(mScaleFactor, 4.0f));
            Log.i("onScale", " detector.getScaleFactor()=" + detector.getScaleFactor() + " mScaleFactor=" + mScaleFactor + " startScale = " + startScale + "\nmScaleFactor/startScale=" + mScaleFactor / startScale);
            int dynamicZoom = (int) (mScaleFactor * 100);
            if (mScaleFactor / startScale > 1.1f || mScaleFactor / startScale < 0.9f) {
                setZoomWebViews(dynamicZoom);
                startScale = mScaleFactor;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Each gesture starts from the zoom in use, which may be stored or set by the slider,
            // and measures its 10 percent steps from there.
            mScaleFactor = currentZoom / 100f;
            startScale = mScaleFactor;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Recorded only; the applied zoom was already set during onScale.
            endScale = detector.getScaleFactor();
            Log.d("onScaleEnd", "mScaleFactor = " + mScaleFactor

            );
        }
    }

    public void saveLastReadParagraph() {
        // Saves only once the page has reported both a page and a paragraph, storing the page
        // number parsed from its anchor.
        if (currentPageId != null && currentParagraphId != null) {
            int currentPage = getNumberFromAnchor(currentPageId);
            BookmarksService.setLastReadBookmark(bookId, currentParagraphId, currentPage, this);
        }
    }

    public void hideProgressAndRevealWebView() {
        // Acts only after the current section's page has finished loading. The veil check makes
        // repeated calls harmless.
        if (bookPageLoaded) {
            runOnUiThread(() -> {
                if (findViewById(R.id.loadingVeil).getVisibility() == View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                    findViewById(R.id.loadingVeil).setVisibility(View.GONE);
                    updateActionBarTitle();
                }
            });
        }
    }

    public void showProgressAndHideWebView() {
        runOnUiThread(() -> {
            findViewById(R.id.loadingVeil).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the WebView in the layout, so it keeps its size
            // while the next section loads behind the veil.
            webView.setVisibility(View.INVISIBLE);
        });
    }

}
