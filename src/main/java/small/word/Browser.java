/*
 * Shows a web page inside the activity. The page's URL comes from the "url" extra of the launching
 * intent, and the WebView is set up with JavaScript, zoom without on-screen controls, and a wide,
 * zoomed-out viewport. A chrome client copies each page title and URL into the action bar. A web
 * view client keeps clicked links in the same view. One menu item shows a randomly picked hint as
 * a toast. A layout inflater factory and a span helper can recolor menu text and plain text.
 */
package small.word;

import adrt.ADRTLogCatReader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class Browser extends Activity {

	/**
	 * Set from getIntent() in onCreate and read there for the first URL to load.
	 */
	private Intent intent;
	private Tools t;
	private WebView wvBrowser;

	// --------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_about, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.cbFontBold:
			String[] str = { "点击图片可以查看原图哦", "记得常来看看哦", "常来一句动态分享句子哦", "喜欢一句吗？记得给它评五星" };
			// Math.random() is in [0, 1), so with four strings the index is 0 to 3 and never
			// reaches str.length.
			int i = (int) (Math.random() * str.length);
			t.toast(str[i]);
			break;
		default:
			break;
		}

		// Every item, including the one that showed a toast, still goes to the superclass, whose
		// result is returned.
		return super.onOptionsItemSelected(item);
	}

	// --------------------------------------------------------------------------

	// Makes the menu item text black.
	private void setActivityMenuColor(Activity activity) {
		// LayoutInflater accepts a factory only once, so setFactory throws IllegalStateException
		// if this inflater already has one.
		activity.getLayoutInflater().setFactory(new MenuItemColorFactory(activity));
	}

	class MenuItemColorFactory implements LayoutInflater.Factory {

		private final Activity activity;

		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			View view = null;

			// Only these two internal menu item view classes are built here. Any other name
			// returns null, so the inflater falls back to its default creation.
			if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
					|| name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
				try {
					// A null prefix means name is used as the full class name.
					view = activity.getLayoutInflater().createView(name, null, attrs);
					if (view instanceof TextView) {
						// The color is applied from a Runnable posted to the current thread's
						// looper, so it runs after this call has returned the view to the
						// inflater.
						new Handler().post(new MenuTextColorTask(view));
					}
				} catch (InflateException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			// Null when the name did not match or when creation threw.
			return view;

		}

		MenuItemColorFactory(Activity activity) {
			super();
			this.activity = activity;
		}

		class MenuTextColorTask implements Runnable {

			private final View view;

			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void run() {
				TextView textView = (TextView) view;
				// The color string parses to opaque black.
				textView.setTextColor(Color.parseColor("#000000"));
			}

			MenuTextColorTask(View view) {
				super();
				this.view = view;
			}

		}

	}

	// --------------------------------------------------------------------------

	private SpannableStringBuilder addColor(CharSequence charSequence, int colorId) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(charSequence);
		// A colorId of 0 leaves the text unstyled. Any other value is used directly as a color
		// int, not a resource id, and covers the whole text, so five characters span 0 to 5.
		if (colorId != 0)
			ssb.setSpan(new ForegroundColorSpan(colorId), 0, charSequence.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	// --------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_links);
		// Elevation 0 removes the action bar's shadow.
		getActionBar().setElevation(0);

		t = new Tools(this);
		intent = getIntent();

		wvBrowser = (WebView) findV(R.id.btAboutShare);
		wvBrowser.getSettings().setJavaScriptEnabled(true);
		wvBrowser.getSettings().setSupportZoom(true);
		wvBrowser.getSettings().setBuiltInZoomControls(true);
		wvBrowser.getSettings().setDisplayZoomControls(false);
		wvBrowser.getSettings().setUseWideViewPort(true);
		wvBrowser.getSettings().setLoadWithOverviewMode(true);

		wvBrowser.setWebChromeClient(new PageTitleChromeClient());
		wvBrowser.setWebViewClient(new LinkOpenWebViewClient());
		// The first page comes only from the intent. Later pages come from links handled by
		// LinkOpenWebViewClient.
		wvBrowser.loadUrl(intent.getStringExtra("url"));
	}

	class PageTitleChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The title appears with the current URL as its subtitle, and both are updated for
			// each new page.
			getActionBar().setTitle(title);
			getActionBar().setSubtitle(view.getUrl());
		}

	}

	// --------------------------------------------------------------------------

	class LinkOpenWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in this same view and returning true keeps link navigation inside
			// the activity instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}

	}

	// --------------------------------------------------------------------------

	class ActionTitleChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			getActionBar().setTitle(title);
			getActionBar().setSubtitle(view.getUrl());
		}

	}

	// --------------------------------------------------------------------------

	private View findV(int id) {
		return this.findViewById(id);
	}

}
