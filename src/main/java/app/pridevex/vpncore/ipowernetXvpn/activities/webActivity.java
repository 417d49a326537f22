/*
 * An in-app browser screen that takes a link from the launching intent, stores it in preferences
 * and loads it in a WebView. The address field, the go button and the keyboard action share one
 * flow: strip spaces, save the text if it is valid, then either load it as is or, when it fails a
 * decoded URL pattern, URL-encode it and prefix it with a decoded base. The page and chrome
 * clients feed the URL, title, favicon and progress back into the toolbar, which switches between
 * a loading state and an idle state. The static flag showBlankPage decides whether a refresh
 * reloads the current page or rebuilds it through loadHomePage. Links that match decoded markers
 * are handed to other apps as intents, and downloads go to the system DownloadManager.
 */
package app.pridevex.vpncore.ipowernetXvpn.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.StringDecoder;
import unnamed.DeviceInfo;
import unnamed.ViewIds;

/**
 * Preferences are read through the inherited getPref and written through getEditor. Theme colours
 * come from getConfig.
 */
public class webActivity extends OpenVPNClientBase {

public EditText urlField;
public ImageView clearButton, goButton,menuButton,refreshIcon,faviconView,closeButton;
public ProgressBar progressBar,spinner;
public WebView webView;
public Context activityContext;
/**
 * Static, so every instance shares it. onReceivedError sets it, the loading animations and the
 * stop menu item recompute it, and reloadPage clears it.
 */
public static boolean showBlankPage;
public RotateAnimation spinAnimation= null;
public TextView titleView;
/**
 * The scheduler sets this to 0 every second, starting at once. So from 0, one back press raises it
 * to 1 and only steps back in history; a second press before the next reset reaches 2 and closes
 * the screen.
 */
public int backPressCount = -1;
/**
 * One background thread runs only the once-a-second reset; the write itself is posted to the UI
 * thread in postBackCountReset.
 */
public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
public SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_web);
        activityContext = this;
        // A non-empty link replaces the stored address, and an empty one keeps it, so loadHomePage
        // reopens whatever address was saved last.
        String link = getIntent().getExtras().getString(StringDecoder.decode("", ""));
        if (!link.isEmpty()) {
            getEditor().putString(StringDecoder.decode("", ""), link).apply();
        }
        bindViews(); // bind ids with instance vars
        loadHomePage();  // load the saved page
        // resets the back press counter once a second
        scheduler.scheduleAtFixedRate(() -> postBackCountReset(), 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the repeating reset so it stops posting work to this activity after it is
        // destroyed.
        scheduler.shutdownNow();
    }

    public final void bindViews() {
        titleView =findViewById(ViewIds.web_title);
        urlField = findViewById(ViewIds.web_url);
         spinner =  findViewById(ViewIds.web_spinner);
         progressBar = findViewById(ViewIds.web_progress);
        closeButton = findViewById(ViewIds.web_close);
        menuButton = findViewById(ViewIds.web_menu);
        faviconView = findViewById(ViewIds.web_favicon);
        webView = findViewById(ViewIds.web_view);
         refreshLayout = findViewById(ViewIds.web_refresh);
        refreshIcon = findViewById(ViewIds.web_loading_icon);
            clearButton = findViewById(ViewIds.web_clear);
      goButton = findViewById(ViewIds.web_go);
      // Toolbar, title and icons are tinted from the configured primary, accent and icon colours;
      // the title text is black on a light theme and white otherwise.
      refreshIcon.setColorFilter( getConfig().getPrimaryColor(),  PorterDuff.Mode.SRC_IN);
        titleView.setTextColor( getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(ViewIds.web_toolbar).setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(ViewIds.web_url_bar).setBackgroundTintList(ColorStateList.valueOf( getConfig().getAccentColor()));
        // The keyboard's action key on the address field runs the same load flow as the go button.
        urlField.setOnEditorActionListener(this::onEditorAction);

        urlField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clear and go are shown only while the field holds text.
                clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                 goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
            }
            @Override public void afterTextChanged(Editable s) {
                String url = urlField.getText().toString().trim();
                // Runs on every change, including the setText calls from the page callbacks. Any
                // valid text is saved at once, so the stored address follows both typing and
                // navigation.
                if (isValidUrl(url)) getEditor().putString(StringDecoder.decode("", ""), url).apply();
            }
        });
        // Matches the 0–100 range that WebChromeClient reports in onProgressChanged.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        refreshLayout.setOnRefreshListener(this::onRefresh);
          // Every download the page starts is handed to startDownload.
          webView.setDownloadListener(this::startDownload);
        closeButton.setColorFilter( getConfig().isLightTheme() ? Color.BLACK : Color.WHITE,  PorterDuff.Mode.SRC_IN);
         clearButton.setColorFilter( getConfig().getIconColor(),  PorterDuff.Mode.SRC_IN);
              goButton.setColorFilter( getConfig().getIconColor(),  PorterDuff.Mode.SRC_IN);
          closeButton.setOnClickListener(this::onCloseClick);

        menuButton.setColorFilter( getConfig().isLightTheme() ?  Color.BLACK :  Color.WHITE,  PorterDuff.Mode.SRC_IN);
        menuButton.setOnClickListener(this::showMenu);
      clearButton.setOnClickListener(this::clearUrl);
       goButton.setOnClickListener(this::onGoClick);
    }
    /**
     * Can run more than once, because reloadPage calls it. It reinstalls the clients and settings
     * each time, then loads the stored address with its spaces removed. Offline, it hides the
     * progress views, unlocks the field and loads a decoded fallback page instead.
     */
    public final void loadHomePage() {
        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ChromeViewClient());
        WebSettings settings = webView.getSettings();
        settings. setJavaScriptEnabled(true);
        // Appends a decoded separator and the app's version name to the WebView's default user
        // agent.
        settings.setUserAgentString(settings.getUserAgentString()+StringDecoder.decode("", "")+getAppVersion(activityContext));
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName(StringDecoder.decode("", ""));
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // An HTTPS page may not load HTTP sub-resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        String url = getPref().getString(StringDecoder.decode("", ""), "").replace(" ", "").trim();
        if (DeviceInfo.isNetworkConnected(this)) {
            if (!isHttpUrl(url)) {
                try {
                    // If the decoded charset name is rejected, the error is only logged and url
                    // keeps its raw text.
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The check runs on the encoded text. An empty stored address loads a decoded
                // default; otherwise one of two decoded prefixes is chosen by whether the text
                // contains a decoded marker. For example, stored "my search" becomes "mysearch",
                // which encoding leaves unchanged, and is then prefixed.
                if (url.equals("")) {
                    url = StringDecoder.decode("", "");
                } else if (url.contains(StringDecoder.decode("", ""))) {
                    url = StringDecoder.decode("", "") + url;
                } else {
                    url = StringDecoder.decode("", "") + url;
                }
            }
            webView.loadUrl(url);
        } else {
            spinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        // Shows the final URL, prefix included. Because this fires the text watcher, a valid
        // result is saved back as the stored address.
        urlField.setText(url);
        hideKeyboard(urlField);
    }
   @Override
    public void onBackPressed() {
        // Pressing twice within one reset period exits; a single press steps the WebView back when
        // it has history.
        backPressCount++;
          if (backPressCount == 2) {
            backPressCount = 0;
            super.onBackPressed();
             finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }
    /**
     * Reads versionName for this package from the PackageManager; if the package lookup fails, it
     * logs the error and returns a decoded fallback.
     */
    public static String getAppVersion(Context context) {
        String fallback = StringDecoder.decode("", "");
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return fallback;
        }
    }
    /**
     * The decoded pattern is compiled on every call. matches() needs the whole trimmed text to fit
     * it, not just a part.
     */
    public final boolean isHttpUrl(String url) {
        Pattern urlPattern = Pattern.compile(StringDecoder.decode("", "").trim());
        return urlPattern.matcher(url.trim()).matches();
    }

    /**
     * Builds four items whose id, group and order are all 1–4; onMenuItemSelected maps those ids
     * to actions.
     */
    public final void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popup.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popup.getMenu().add(4, 4, 4, StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(this::onMenuItemSelected);
        popup.show();
    }
    /**
     * 1 goes forward, 2 goes back, 3 reloads and 4 stops loading. It always returns true, so the
     * popup treats every click as handled.
     */
    public final boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (webView.canGoForward())
                    webView.goForward();
                break;
            case 2:
                if (webView.canGoBack())
                    webView.goBack();
                break;
            case 3:
                reloadPage();
                break;
            case 4:
                webView.stopLoading();
                urlField.setEnabled(true);
                spinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                 goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                // After a stop, the flag is set if the field contains either decoded marker, so
                // the next refresh rebuilds the page through loadHomePage.
                showBlankPage = urlField.getText().toString().contains(StringDecoder.decode("", "")) || urlField.getText().toString().contains(StringDecoder.decode("", "")) ;
                 break;
        }
        return true;
    }

    /**
     * Forwards the page's icon, title and load progress to the toolbar views.
     */
    public class ChromeViewClient extends WebChromeClient {
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // A null icon falls back to the default drawable inside setFavicon.
            setFavicon(icon);

        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setFavicon(view.getFavicon());
            titleView.setText(title);

        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every bar is retinted on each callback. progressColorOf gives a distinct colour only
            // at exact multiples of ten, so 40 gets its own colour while 37 gets the icon colour.
            spinner.setIndeterminateTintList( ColorStateList.valueOf(progressColorOf(newProgress)));
                spinner.setProgressTintList( ColorStateList.valueOf(progressColorOf(newProgress)));
            progressBar.setIndeterminateTintList( ColorStateList.valueOf(progressColorOf(newProgress)));
            progressBar.setProgressTintList(ColorStateList.valueOf(progressColorOf(newProgress)));
            progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(progressColorOf(newProgress)));
             progressBar.setProgress(newProgress);
            // Runs 5 ahead of the main progress; at 100 the value 105 is clamped to the bar's
            // maximum of 100.
            progressBar.setSecondaryProgress(newProgress+5);
            // The title row stays hidden until the title text is non-empty.
            titleView.setVisibility(Objects.equals(titleView.getText().toString(), "") ? View.GONE : View.VISIBLE);
            // Progress of 0 or 100 counts as idle: the field is unlocked and the animation stops.
            // Any other value locks the field and builds and starts a new spin animation.
            if (newProgress == 100 || newProgress == 0) {
                urlField.setEnabled(true);
                stopLoadingAnimation();
            } else {
                urlField.setEnabled(false);
                startLoadingAnimation();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Keeps the address field and favicon in step with navigation, and decides which URLs leave
     * the WebView for other apps.
     */
    public class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setFavicon(view.getFavicon());
             // Setting the text fires the watcher, which saves the finished URL if it is valid.
             urlField.setText(url);
               titleView.setText(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            urlField.setText(url);
           setFavicon(view.getFavicon());

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag makes the next reload or refresh rebuild from the stored address instead of
            // reloading the error page. Which decoded page is shown depends on whether the device
            // is online.
            showBlankPage = true;
            if (DeviceInfo.isNetworkConnected(webActivity.this)) {
                webView.loadUrl(StringDecoder.decode("", ""));
            } else {
                webView.loadUrl(StringDecoder.decode("", ""));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            urlField.setText(url);
            setFavicon(view.getFavicon());
            if (url.contains(StringDecoder.decode("", ""))) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        restrictToBrowsable(intent);
                        activityContext.startActivity(intent);
                        return true;
                    }
                } catch (Exception ignored) {
                }
            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    activityContext.startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                }
            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    activityContext.startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                }
            } else if (!url.contains(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                if (!url.contains(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                    if (url.contains(StringDecoder.decode("", ""))) {
                        Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                        try {
                            activityContext.startActivity(intent);
                            return true;
                        } catch (Exception ignored) {
                        }
                    } else if (!url.startsWith(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                        Intent intent = null;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException ignored) {
                        }
                        if (intent != null) {
                            restrictToBrowsable(intent);
                            try {
                                activityContext.startActivity(intent);
                                return true;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else {
                    if (url.contains(StringDecoder.decode("", ""))) {
                        // Rewrites the URL by replacing one decoded substring with another, then
                        // cuts it at the first occurrence of a third, before launching it.
                        String replacedUrl = url.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        url = replacedUrl.substring(0, replacedUrl.indexOf(StringDecoder.decode("", "")));
                    }
                    Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                    try {
                        activityContext.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                    }
                }
            } else {
                try {
                    Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                    activityContext.startActivity(intent);
                    System.out.println(StringDecoder.decode("", ""));
                    return true;
                } catch (Exception ignored) {
                }
            }
            // Reached when no branch launched an app, so the WebView handles the URL.
            return false;
        }

    }

 /**
  * When the flag is set, the page is rebuilt from the stored address through loadHomePage;
  * otherwise the WebView reloads its current page. Either way the flag is cleared afterwards.
  */
 public final void reloadPage() {
        if (showBlankPage) {
            loadHomePage();
        }else{
            webView.reload();
        }
        showBlankPage = false;
    }
    /**
     * Called on the scheduler thread; the counter is written only on the UI thread.
     */
    public final void postBackCountReset() {
        runOnUiThread(this::resetBackCount);
    }
    /**
     * A null bitmap, which the WebView gives before any icon arrives, shows the default favicon
     * drawable.
     */
    public final void setFavicon(Bitmap favicon) {
        if(favicon!=null){
            faviconView.setImageBitmap(favicon);
        }else{
            faviconView.setImageResource(DrawableIds.ic_favicon_default);
        }
    }
    private void resetBackCount() {
        backPressCount= 0;
    }
    /**
     * Adds the BROWSABLE category and clears any explicit component and selector. A parsed intent
     * URI can then resolve only to activities that declare browsable handling, not to a component
     * it names.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }
    /**
     * reloadPage only starts the load, so the swipe indicator is cleared at once and the toolbar
     * shows load progress instead.
     */
    public final void onRefresh() {
         refreshLayout.setRefreshing(true);
        reloadPage();
        refreshLayout.setRefreshing(false);
    }

    public final void onCloseClick(View v) {
        finish();
    }
    /**
     * Same normalize-and-load steps as loadHomePage, but on the field's text. The text is saved
     * only if isValidUrl accepts it; the keyboard is then hidden from the button's window.
     */
    public final void onGoClick(View v) {
        String url = urlField.getText().toString().replace(" ", "").trim();
        if (isValidUrl(url)) {
            getEditor().putString(StringDecoder.decode("", ""), url).apply();
        }
        if (DeviceInfo.isNetworkConnected(this)) {
            if (!isHttpUrl(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (url.equals("")) {
                    url = StringDecoder.decode("", "");
                } else if (url.contains(StringDecoder.decode("", ""))) {
                    url = StringDecoder.decode("", "") + url;
                } else {
                    url = StringDecoder.decode("", "") + url;
                }
            }
            webView.loadUrl(url);
        } else {
            spinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        hideKeyboard(v);
    }

/**
 * Rejects text containing either decoded marker, and rejects empty text. Callers trim first, so
 * text made only of spaces also counts as empty.
 */
public final boolean isValidUrl(String url) {
    if (url.contains(StringDecoder.decode("", ""))) return false;
    if (url.contains(StringDecoder.decode("", ""))) return false;
    return !url.isEmpty();
}
    /**
     * Rotates the refresh icon through 360° every 2000 ms, repeating forever, around a pivot at
     * 0.37 of the parent's width and height. It swaps the clear and go buttons for the progress
     * views and recomputes the flag from the field's text.
     */
    private void  startLoadingAnimation() {
         spinAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_PARENT, 0.37f,
                Animation.RELATIVE_TO_PARENT, 0.37f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
        clearButton.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
        refreshIcon.startAnimation(spinAnimation);
        showBlankPage = urlField.getText().toString().contains(StringDecoder.decode("", "")) || urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }
    /**
     * Undoes startLoadingAnimation. It hides the keyboard, shows clear and go again if the field
     * has text, and hides the progress views. The flag is recomputed here too.
     */
    private void stopLoadingAnimation(){
        hideKeyboard(urlField);
        clearButton.setVisibility( urlField.length() > 0 ? View.VISIBLE : View.GONE);
         goButton.setVisibility( urlField.length() > 0 ? View.VISIBLE : View.GONE);
        spinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        refreshIcon.clearAnimation();
        if(spinAnimation!= null){
            spinAnimation.cancel();
        }
        showBlankPage =  urlField.getText().toString().contains(StringDecoder.decode("", "")) || urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }
    /**
     * Same load flow as onGoClick. Returning false leaves the action unconsumed, so the system's
     * default handling for it still runs.
     */
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String url = urlField.getText().toString().replace(" ", "").trim();
        if (isValidUrl(url)) {
            getEditor().putString(StringDecoder.decode("", ""), url).apply();
        }
        if (DeviceInfo.isNetworkConnected(this)) {
            if (!isHttpUrl(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (url.equals("")) {
                    url = StringDecoder.decode("", "");
                } else if (url.contains(StringDecoder.decode("", ""))) {
                    url = StringDecoder.decode("", "") + url;
                } else {
                    url = StringDecoder.decode("", "") + url;
                }
            }
            webView.loadUrl(url);
        } else {
            spinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        hideKeyboard(v);
        return false;
    }
    /**
     * Stores an empty address, so the next loadHomePage falls back to the decoded default page.
     * The clear fires the watcher, but empty text fails isValidUrl, so it does not overwrite this.
     */
    public final void clearUrl(View v) {
        getEditor().putString(StringDecoder.decode("", ""), "").apply();
        urlField.getText().clear();
    }

    /**
     * The request carries the cookies that CookieManager holds for the URL and the WebView's user
     * agent, each as a header with a decoded name. The title and file name are guessed by URLUtil
     * from the URL, content disposition and MIME type. The file goes to the public Downloads
     * folder, with a notification shown during the download and after it completes.
     */
    public final void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader(StringDecoder.decode("", ""), cookies);
        request.addRequestHeader(StringDecoder.decode("", ""), userAgent);
        request.setDescription(StringDecoder.decode("", ""));
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
        DownloadManager downloadManager = (DownloadManager) getSystemService(StringDecoder.decode("", ""));
          downloadManager.enqueue(request);
    }
    /**
     * Only exact values 10, 20, …, 100 map to decoded colour strings parsed by Color.parseColor;
     * every other value, 0 included, returns the configured icon colour.
     */
    public final int progressColorOf(int progress) {
        if (progress == 10) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 20) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 30) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 40) {
            return Color.parseColor(StringDecoder.decode("", ""));

        } else if (progress == 50) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 60) {
            return Color.parseColor(StringDecoder.decode("", ""));
            } else if (progress == 70) {
            return Color.parseColor(StringDecoder.decode("", ""));
            } else if (progress == 80) {
            return Color.parseColor(StringDecoder.decode("", ""));
            } else if (progress == 90) {
            return Color.parseColor(StringDecoder.decode("", ""));
            } else if (progress == 100) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else {
            return getConfig().getIconColor();
        }
    }
    /**
     * Hides the soft keyboard using the window token of the given view, which must be attached to
     * a window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
