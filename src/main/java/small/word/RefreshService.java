/*
 * Runs a background service that, once a second, asks Tools to update the app widget. A Timer
 * thread sends a message to a Handler, and the Handler does the update on the thread that created
 * the service. When destroyed, the service cancels its timer and starts itself again.
 */
package small.word;

import adrt.ADRTLogCatReader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshService extends Service {

	// --------------------------------------------------------------------------

	private Tools t;
	private Timer timer;

	// --------------------------------------------------------------------------

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		ADRTLogCatReader.onContext(this, "com.aide.ui");

		super.onCreate();
		t = new Tools(this);
		timer = new Timer();
		// Runs at once, then every 1000 ms, until timer.cancel() in onDestroy.
		timer.schedule(new RefreshTask(), 0, 1000); // 延迟 0，每 1000 毫秒执行一次
	}

	class RefreshTask extends TimerTask {

		@Override
		public void run() {
			// 发送消息
			handler.sendMessage(t.msg(0, ""));
		}

	}

	// --------------------------------------------------------------------------

	private Handler handler = new RefreshMessageHandler();

	class RefreshMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				t.updateAppwidget();
				break;
			}
		}

	}

	// --------------------------------------------------------------------------

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling first stops the old timer thread before the restart creates a new one in
		// onCreate.
		timer.cancel();
		// 服务被销毁时重新启动自身
		startService(new Intent(this, RefreshService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

}
