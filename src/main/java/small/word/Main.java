/*
 * Shows the launcher layout and wires three rows to open Settings, Dynamic and Backup. Each row
 * gets its own OpenClickListener, which holds the target class and starts it through the shared
 * Tools.
 */
package small.word;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 主界面: the launcher, opening Settings, the feed and the collection backup.
 */
public class Main extends Activity {
	private Tools tools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tools = new Tools(this);
		tools.setClick(findViewById(R.id.llSettings), new OpenClickListener(Settings.class));
		tools.setClick(findViewById(R.id.llDynamic), new OpenClickListener(Dynamic.class));
		tools.setClick(findViewById(R.id.llCollection), new OpenClickListener(Backup.class));
	}

	/**
	 * Stores one target Activity class per row, so a single listener type serves all three rows.
	 */
	class OpenClickListener implements View.OnClickListener {
		private final Class<?> cls;

		OpenClickListener(Class<?> cls) {
			this.cls = cls;
		}

		@Override
		public void onClick(View v) {
			tools.startActivity(cls);
		}
	}
}
