/*
 * Tells a single widget tap from a double tap and runs the matching action. onCreate records the
 * tap time and starts a worker that waits 300 ms. A later start within that window moves lastClick
 * forward, so the worker runs the action stored under "twoClick2"; otherwise it runs the one under
 * "click". Clipboard copies and toasts go through the handler, which is created with the service
 * and so handles messages on the main thread.
 */
package small.word;

import adrt.ADRTLogCatReader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class WidgetService extends Service
{
	private Handler handler = new CopyToastHandler();
	private Tools tools;
	private volatile long lastClick;

	@Override
	public IBinder onBind(Intent p1)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		//aide输出日志记录
		 ADRTLogCatReader.onContext(this,"com.aide.ui");
		//aide输出日志记录
		super.onCreate();
		tools = new Tools(this);
		// Seeds the window with the first tap's time, because onStartCommand skips the first
		// start.
		lastClick = System.currentTimeMillis();
		new Thread(new ClickDelayTask()).start();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each later start (the first one's startId is 1) resets the double-click window that the
		// pending ClickDelayTask checks.
		if (startId != 1)
			lastClick = System.currentTimeMillis();

		return super.onStartCommand(intent, flags, startId);
	}


	private void click()
	{
		String click=tools.getString("click"); 
		if(click.equals("无")){}
		else if(click.equals("进入主界面")){
			try {
                Intent intent = new Intent(getBaseContext(), Class.forName("small.word.Main"));
                // The service has no activity task of its own, so starting an activity from it
                // needs this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
            } catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
		}else if(click.equals("复制句子")){
			// Message 0 makes the handler read the stored "sentence" itself, so the text passed
			// here goes unused.
			handler.sendMessage(tools.msg(0,""));
		}else{tools.updateAppwidget();}
	}

	class DelayedClickTask implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				Thread.sleep(300);
				if (System.currentTimeMillis() - lastClick < 300) {
		            String twoClick=tools.getString("twoClick2"); 
		            if(twoClick.equals("无")){}
		            else if(twoClick.equals("进入主界面")){
		                try {
                            Intent intent = new Intent(getBaseContext(), Class.forName("small.word.Main"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplication().startActivity(intent);
		                } catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
                    }else if(twoClick.equals("复制句子")){
		                handler.sendMessage(tools.msg(0,""));
		            }else{tools.updateAppwidget();}
                }else{
					click();
				}
			}
			catch (InterruptedException e)
			{}
			finally
			{
				// The service stays alive only while the device is on Wi-Fi and the "isSentences"
				// flag is not yet set.
				if (!Tools.isWifi(WidgetService.this) || tools.getBoolean("isSentences"))
				{
					stopSelf();
				}
			}
		}
	}
	class CopyToastHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					String sentence = tools.getString("sentence");
					tools.copyStr(sentence);
					tools.toast("已复制 " + "\"" + sentence + "\"");
					break;
				case 1:
					// For message 1, the handler expects msg.obj to carry the text, such as the
					// exception string that SentencesFetcher posts.
					tools.toast((String)msg.obj);
					break;
			}
		}
	}


	class ClickDelayTask implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				Thread.sleep(300);

				// Example: taps at t=0 and t=200 ms set lastClick to 200, so the check at about
				// 300 ms sees 100 < 300 and runs the double-tap action.
				if (System.currentTimeMillis() - lastClick < 300)
				{
				 String twoClick=tools.getString("twoClick2"); 
		            if(twoClick.equals("无")){}
		            else if(twoClick.equals("进入主界面")){
		                try {
                            Intent intent = new Intent(getBaseContext(), Class.forName("small.word.Main"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplication().startActivity(intent);
		                } catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
                    }else if(twoClick.equals("复制句子")){
		                handler.sendMessage(tools.msg(0,""));
		            }else{tools.updateAppwidget();}
				}
				else
				{
					click();
				}
			}
			catch (InterruptedException e)
			{}
			finally
			{
				// Stopping after each decision lets the next tap create the service again with a
				// fresh timer.
				stopSelf();
			}
		}
	}
	class SentencesFetcher implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				tools.writeFile("sentences", tools.sendGet("http://static.sentences.example/sentences", ""));
				// The flag is set only after the response has been written, so a failed fetch
				// leaves it unchanged.
				tools.putBoolean("isSentences", true);
			}
			catch (Exception e)
			{
				handler.sendMessage(tools.msg(1,e.toString()));
			}
			finally
			{
				stopSelf();
			}
		}
	}
}
