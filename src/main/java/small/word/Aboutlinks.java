/*
 * Builds the links screen by inflating one about_links_item row per entry of three parallel string
 * arrays and adding it to llAboutlinks. Tapping a row hands its URL to Tools.postUrl, which opens
 * it in a viewer app.
 */
package small.word;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 友情链接: one row per link from the string arrays links_title, links_msg and links_url.
 */
public class Aboutlinks extends Activity {
	private Tools tools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_links);
		tools = new Tools(this);
		String[] titles = getResources().getStringArray(R.array.links_title);
		String[] msgs = getResources().getStringArray(R.array.links_msg);
		String[] urls = getResources().getStringArray(R.array.links_url);
		LinearLayout llAboutlinks = (LinearLayout) findViewById(R.id.llAboutlinks);
		// The loop count comes from titles, so msgs and urls must have at least as many entries,
		// or indexing them throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < titles.length; i++) {
			View item = getLayoutInflater().inflate(R.layout.about_links_item, null);
			tools.findTv(item, R.id.tvAboutLinksTitle).setText(titles[i]);
			tools.findTv(item, R.id.tvAboutLinksMsg).setText(msgs[i]);
			// Each row gets its own listener holding that row's URL, so a tap opens the link shown
			// on that row.
			tools.setClick(tools.findV(item, R.id.llAboutlinksItem), new LinkClickListener(urls[i]));
			llAboutlinks.addView(item);
		}
	}

	class LinkClickListener implements View.OnClickListener {
		private final String url;

		LinkClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// The Tools was built on this Activity, so postUrl starts the viewer without adding
			// FLAG_ACTIVITY_NEW_TASK.
			tools.postUrl(url);
		}
	}
}
