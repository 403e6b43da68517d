/*
 * Activity that hosts one WebView and decides, link by link, what loads inside it and what goes
 * out as an intent to other apps. BrowserViewClient tracks the current page for refresh and retry,
 * swaps in about:blank with a retry dialog when the main page fails, and replays the last link
 * when about:blank is requested. BrowserChromeClient answers storage quota and geolocation
 * requests; location prompts wait in two pending fields until onRequestPermissionsResult resolves
 * them. onCreate sets up cookies and WebView settings and then picks an asset page, saved state or
 * the default URL, while the lifecycle methods forward pause/resume to the WebView and keep the
 * resumed flag that gates dialogs.
 */
package com.minevan.bubbles.death.wallpapers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

/**
 * Activity that shows a web page in a WebView.  If the intent has the extra "com.minevan.bubbles.death.wallpapers.NAVIGATION_PAGE",
 * the page is loaded from the assets folder at the path in the extra.
 */
public class Website764941 extends AndromoActivity
{
	WebView webView;
	MenuItem refreshItem;
	private String currentUrl;
	private boolean resumed;
	/**
	 * -1 means unresolved; onCreate fills it in once.
	 */
	int themeResId = -1;

	private static AndromoActivity.ParentActivityHelper parentActivityHelper = new AndromoActivity.ParentActivityHelper();
	private int navigationIndex = -1;
	private boolean externalHandling = false;
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/** Callback used when user needs to be prompted to allow geolocation for a site. */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	/** Origin of site to ask permission for geolocation. */
	private String pendingLocationOrigin = null;
	/**
	 * Requested under code 1, which onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	/** Calls a no-argument WebView method by name, if it exists. */
	private void callWebViewMethod(String name)
	{
		if (webView == null) {
			return;
		}

		try {
			WebView.class.getMethod(name).invoke(webView);
		} catch (NoSuchMethodException e) {
			// No such method, not necessary
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	final class BrowserViewClient extends WebViewClient
	{
		/**
		 * Last link routed through handleUrl or the launch helpers; the about:blank branch replays
		 * it.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Older callback; it shares the retry path with the newer overload.
			showRetryDialog(view, failingUrl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			// Every error goes to the same retry path.
			showRetryDialog(view, request.getUrl().toString());
		}

		/**
		 * Returning true reports the renderer crash as handled so the app process keeps running;
		 * the field is nulled, and the menu, key, save and lifecycle code all check for null.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// The renderer is gone, so the old view can no longer be used.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public void onPageFinished(final WebView view, String url)
		{
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, null);
			}
			CookieSyncManager.getInstance().sync();
			// The blank page shown after a failure is dropped from history so Back does not step
			// onto it.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is never stored, so refresh and retry always target the last real page.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			updateRefreshItem();
		}

		/**
		 * Returns true when the WebView must not load the link itself, false to let it load.
		 * Custom schemes go to other apps first; with externalHandling on, web links go to the
		 * browser unless UriHelper says they belong in the WebView.
		 */
		private boolean handleUrl(WebView view, final Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriHelper.isAndromoUri(uri)) {
				// On failure the user sees a toast, but the link still counts as handled and
				// becomes lastUrl.
				if (!LinkOpener.openAndromoUri(Website764941.this, uri)) {
					String failMessage = getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(uri));
					Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				launchUriWithFallback(Intent.ACTION_DIAL, IntentBuilder.prepare(UriHelper.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntent(IntentBuilder.prepare(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchUriWithFallback(Intent.ACTION_VIEW, IntentBuilder.prepare(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchUriWithFallback(Intent.ACTION_VIEW, IntentBuilder.prepare(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchUriWithFallback(Intent.ACTION_VIEW, IntentBuilder.prepare(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {  // Try to redirect to YouTube app first.
				launchUriWithFallback(Intent.ACTION_VIEW, IntentBuilder.prepare(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (externalHandling) {  // Try to find a intent handler for an http url.
				Uri fixedUri = null;
				String fixedUrl = null;
				// Any exception thrown while converting or opening leaves fixedUri as it was and
				// falls through to the toast below; a missing browser app is caught inside
				// instead.
				try {
					if (UriHelper.shouldLoadInWebView(uri)) {
						lastUrl = url;
						return false;
					}
					fixedUri = IntentBuilder.toExternalUri(uri);
					fixedUrl = fixedUri.toString();
					try {
						LinkOpener.openInBrowser(view.getContext(), fixedUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = fixedUrl;
					return true;
				} catch(Exception e) {
					//do nothing and fall down and try to open normally with whatever the initial uri was
				}

				String failMessage;
				if (UriHelper.shouldLoadInWebView(uri)) {
					failMessage = getString(R.string.failed_to_open_url, UriHelper.formatForDisplay(UriHelper.getDisplayUrl(uri)));
				} else if (fixedUri != null) {
					failMessage = getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(fixedUri));
					Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
					lastUrl = fixedUrl;
					return true;
				} else {
					failMessage = getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(uri));
				}

				Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
				lastUrl = url;
				return true;
			} else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean launchExternal = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					launchExternal = "andromo".equals(lastScheme)
							|| "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme);
				}
				if (launchExternal) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			} else {
				lastUrl = url;
				return false;
			}
		}

		private boolean launchIntent(Uri uri, String scheme)
		{
			// Recorded before launching so the about:blank replay can find it even if the launch
			// fails.
			lastUrl = uri.toString();
			try {
				Intent intent = LinkOpener.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		private boolean launchUriWithFallback(String action, Uri uri, int errorMessageId)
		{
			lastUrl = uri.toString();
			try {
				Intent launchIntent = new Intent(action, uri);
				startActivity(launchIntent);
				return true;
			} catch (Exception e) {
				// An id of 0 fails silently.
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		private void showRetryDialog(final WebView view, final String failingUrl)
		{
			// Only a failure of the current main page counts, so failing sub-resources on a page
			// that loaded do not replace it with about:blank.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				// The dialog is only built while the activity is in the foreground and not
				// finishing; otherwise the page just stays blank.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Website764941.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (currentUrl != null) {
								// currentUrl is read at click time, so it is the latest real page
								// rather than the one that failed.
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request)
		{
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean result;
			// A null or empty URL is blocked, and lastUrl stores it as given.
			if (url != null && !url.equals("")) {
				result = handleUrl(view, Uri.parse(url));
			} else {
				lastUrl = url;
				result = true;
			}
			return result;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
	}

	final class BrowserChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated need, e.g. a 5 MB estimate gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			// When disabled, the origin is denied and nothing is stored.
			if (geolocationEnabled) {
				final String[] permissions = new String[] {
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION
				};
				if (ContextCompat.checkSelfPermission(Website764941.this, permissions[0]) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Website764941.this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
					// The last argument false means the answer is not remembered, so the origin
					// asks again next time.
					callback.invoke(origin, true, false);
				} else {
					// Stored before any dialog or request so either path can answer later.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website764941.this, permissions[0]) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Website764941.this, permissions[1])) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website764941.this, locationPermissions, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										// The pending fields are used rather than the local
										// callback, so the answer goes to whichever prompt is
										// pending at click time.
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Website764941.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
					} else {
						// No rationale is needed, so the system request goes out directly; its
						// answer comes back in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Website764941.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentActivityHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/** Get navigation page location from intent. */
	private String getPageFromIntent()
	{
		Intent intent = getIntent();
		String page = "";
		if (intent != null) {
			// getStringExtra gives null when the extra is missing, and a null intent gives "";
			// onCreate treats both as no page.
			page = intent.getStringExtra("com.minevan.bubbles.death.wallpapers.NAVIGATION_PAGE");
		}
		return page;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Website764941_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Website";
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (themeResId == -1) {
			// Resolved only while still at the -1 default.
			themeResId = ThemeResolver.resolveThemeResId(this);
		}

		setToolbarTitle(R.string.Website764941_activity_title);

		// Must run before the getInstance calls in onPageFinished, onResume and onPause.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new BrowserChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		// The chrome client is set before the view client; the two do not depend on each other.
		webView.setWebViewClient(new BrowserViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed content and third-party cookies have these settings only from Lollipop on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag turns zoom, overview fitting and wide viewport on or off together, with the
		// on-screen zoom buttons always hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {

				// Downloads are passed to an app for the MIME type, or opened in the browser when
				// no app takes them.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					LinkOpener.openInBrowser(webView.getContext(), url);
				}
			}
		});

		String page = getPageFromIntent();
		if (page != null && !page.equals("")) {
			String url = "file:///android_asset/Website764941" + page;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website764941_webview_content));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (webView != null) {
			// Saves the WebView's history into the bundle for restoreState in onCreate.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		// Read by showRetryDialog to decide whether a dialog may be shown.
		resumed = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// A load that started before the menu existed gets its spinner here.
		if (loading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case R.id.refresh:
				if (webView != null) {
					// Reloading currentUrl instead of the WebView's page gets back to the real
					// page when the view is showing the blank page left after an error.
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
					} else {
						webView.reload();
					}
				}
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		//Handle Back Button to go back in the WebView history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack() ) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the location request with pending state is handled here; anything else goes to the
		// superclass.
		if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
			boolean granted = false;
			// Granted only if every result is granted; an empty result array, as from a cancelled
			// request, counts as denied.
			if (grantResults.length > 0) {
				granted = true;
				for (int result : grantResults) {
					granted = result == PackageManager.PERMISSION_GRANTED;
					if (!granted) {
						break;
					}
				}
			}
			pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	protected final void updateRefreshItem()
	{
		if (refreshItem != null) {
			// Swaps the refresh icon for a progress view; onPageFinished puts the icon back.
			MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}
}
