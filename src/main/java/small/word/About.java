/*
 * Runs an about screen whose buttons and menu item hand off to Tools helpers. Depending on which
 * button was tapped, it copies a contact string to the clipboard with a toast, opens a web page,
 * shares a promotional text or starts another activity. Tools is created in onCreate, so every
 * handler relies on onCreate having run first.
 */
package small.word;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class About extends Activity {
	private Tools tools;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_about, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menuDonate:
				tools.postUrl("http://quotes.example/donate/");
				break;
			default: break;
		}
		// The donate item is handled above and then still passes to the default handling, whose
		// result is returned.
		return super.onOptionsItemSelected(item);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ADRTLogCatReader.onContext(this,"com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        tools = new Tools(this);
    }
    
    /**
     * Dispatch goes only by the tapped view's id, and an unknown id does nothing.
     */
    public void onClick(View v) {
        switch(v.getId()) {
			case R.id.btAboutQQ :
				// The toast confirms the copy, because copying gives no visible feedback of its
				// own.
				tools.copyStr("12345678");
				tools.toast("QQ号 已复制");
				break;
			case R.id.btAboutEmail:
				tools.copyStr("12345678@mail.example");
				tools.toast("邮箱地址 已复制");
				break;
			case R.id.btAboutQQGroup :
				tools.postUrl("https://jq.qq.com/?_wv=1027&k=GROUP_KEY");
				break;
			case R.id.btAboutSite :
				tools.postUrl("http://quotes.example");
				break;
			case R.id.btAboutz1576796635 :
				tools.postUrl("http://www.coolapk.com/u/100001");
				break;
			case R.id.btAboutHange:
				tools.postUrl("http://www.coolapk.com/u/100002");
				break;
			case R.id.btAboutArchieLiu:
				tools.postUrl("http://www.coolapk.com/u/100003");
				break;
			case R.id.btAboutDonate:
				tools.postUrl("http://quotes.example/donate");
				break;
			case R.id.btAboutShare:
				// The false flag is passed the same way in the share button on the backup screen.
				tools.postShare("一句APP集桌面插件、句子分享、句子收藏为一体，美化桌面？分享句子？收藏句子？赶快下载体验吧！\n\n分享自一句APP http://coolapk.com/apk/small.word",false);
				break;
			case R.id.btAboutShareQrcode:
				tools.postUrl("http://static.quotes.example/share.html");
				break;
			case R.id.btAboutLinks:
				tools.startActivity(Aboutlinks.class);
				break;
            default: break;
        }
    }
}
