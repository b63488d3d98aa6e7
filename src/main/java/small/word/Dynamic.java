/*
 * Runs a feed screen for short posts kept on a remote service, with posting, per-user post lists,
 * delete and block requests, and a login or registration form. onCreate reads the stored userName
 * and psw: when both are set it builds the feed with startDyn, otherwise it shows the form with
 * startLogin. Each network call runs on a new Thread as a Runnable and ends by posting one Message
 * to the shared handler, whose what code picks the branch that updates the views on the main
 * thread. The worker threads and the handler share the page counter nowItem, the is* flags,
 * btLoadNext and vRecommend, so the flag values at the moment a reply is handled decide how it is
 * shown.
 */
package small.word;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dynamic extends Activity {

	/**
	 * Created first in onCreate, and every other member reads stored values or starts requests
	 * through it, so nothing here may run before onCreate.
	 */
	private Tools t;

	/**
	 * Loaded in onCreate and played on the feed container after a refreshing page load and on the
	 * list container after a Listv reply.
	 */
	private Animation animDynItemLoad;
	/**
	 * Footer that asks for the next page. Each page reply removes the previous footer, or clears
	 * the whole feed, and then appends a new one, so one footer ends the feed after each reply.
	 */
	private TextView btLoadNext;
	/**
	 * isInputMethod tracks whether the keyboard is judged open. isRefresh makes a page load
	 * animate the input bar in. isLoadNext makes a list fetch advance nowItem. isRemoveAll makes a
	 * page reply clear the feed instead of appending. isLogin, while true, stops error replies
	 * from hiding the loading sign.
	 */
	private boolean isInputMethod, isRefresh, isLoadNext, isRemoveAll, isLogin;
	/**
	 * Page index sent as the item parameter. A reset fetch sets it to 0 first, and a successful
	 * fetch adds one only while isLoadNext is set. Worker threads read and write it.
	 */
	private int nowItem;
	/**
	 * Assigned in onCreateOptionsMenu, so it is null until the menu exists; the Listv branch
	 * checks for that before hiding it.
	 */
	private MenuItem mIMy;
	/**
	 * Item view whose recommendation slot the code 5 reply refills; it is set just before that
	 * fetch starts.
	 */
	private View vRecommend;
	/**
	 * Constructed together with the activity, so handleMessage runs on that thread and may touch
	 * views. Every Runnable here posts its reply to this one handler.
	 */
	private Handler handler = new DynHandler();

	public boolean onPrepareOptionsMenu(Menu menu) {
		// With either stored credential empty, every menu item is hidden and disabled, so the
		// login form shows no feed actions.
		if (t.getString("userName").equals("") || t.getString("psw").equals(""))
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
				menu.getItem(i).setEnabled(false);
			}
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_dyn, menu);
		// Kept so that the Listv branch can hide this item and the back key can show it again.
		mIMy = menu.findItem(R.id.menuMy);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Consumes the back key in all three cases and lets every other key through by returning
		// false.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				handled = true;
				// Opened with a name extra to show one user's posts, so going back leaves the
				// screen instead of returning to a feed.
				if (getIntent().getStringExtra("name") != null && !getIntent().getStringExtra("name").equals(""))
					finish();
				else if (!getActionBar().getTitle().equals("一句·动态")) {
					Animation topOut = AnimationUtils.loadAnimation(Dynamic.this, R.anim.dyn_item_top_out);
					getSv(R.id.svDynList).setAnimation(topOut);
					getSv(R.id.svDynMain).setVisibility(View.VISIBLE);
					getSv(R.id.svDynList).setVisibility(View.GONE);
					getLl(R.id.llDynInputbar).setVisibility(View.VISIBLE);
					getActionBar().setTitle("一句·动态");
					mIMy.setVisible(true);
				} else
					finish();
				break;
		}
		return handled;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuMy :
				// Sends "<userName>动态" through the same path as a title tap; a reply that starts
				// with Listv: replaces the feed with that post list, and setPb shows the loading
				// sign until then.
				sendDyn(t.getString("userName") + "动态", "");
				setPb(true);
				break;
			case R.id.menuToTop :
				// Only the scroll view that is visible is scrolled to the top; the feed and the
				// list are never visible together after a swap.
				if (getSv(R.id.svDynMain).getVisibility() == View.VISIBLE)
					t.svToTop(getSv(R.id.svDynMain));
				if (getSv(R.id.svDynList).getVisibility() == View.VISIBLE)
					t.svToTop(getSv(R.id.svDynList));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		
		// Must come before the credential check below, which reads stored strings through this
		// object.
		t = new Tools(this);
		animDynItemLoad = AnimationUtils.loadAnimation(Dynamic.this, R.anim.dyn_item_end_in);
		// Both credentials stored: show the feed and clear isLogin, so error replies hide the
		// loading sign.
		if (!t.getString("userName").equals("") && !t.getString("psw").equals("")) {
			isLogin = false;
			startDyn();
			// A non-empty name extra opens that user's post list at once, through the same request
			// as a title tap.
			if (getIntent().getStringExtra("name") != null && !getIntent().getStringExtra("name").equals(""))
				sendDyn(getIntent().getStringExtra("name") + "动态", "");
		} else {
			// Set while the login form is up, because error replies then skip setPb and leave the
			// form's views alone.
			isLogin = true;
			startLogin();
		}
	}

	/**
	 * Fills one inflated item view with name n, message m and date d. An id of 0 adds no
	 * long-press menu, which is how entries in a user's post list are shown, and isRecommend shows
	 * the slot whose button loads a replacement recommendation.
	 */
	private void setItem(View v, String n, String m, String d, int id, boolean isRecommend) {
		TextView tvTitle = t.findTv(v, R.id.tvDynItemTitle);
		TextView tvMsg = t.findTv(v, R.id.tvDynItemMsg);
		TextView tvDate = t.findTv(v, R.id.tvDynItemDate);
		// Long-press handlers get the server id, so only feed items with a real id can be deleted
		// or used to block their author.
		if (id != 0)
			v.findViewById(R.id.llItem).setOnLongClickListener(new ItemLongClickListener(id, n, m));

		SpannableString ss = new SpannableString(m);
		Matcher urls = Pattern.compile("https?://[!-~]+").matcher(m);
		while (urls.find()) {
			// Each match gets its own one-entry list, so a span opens only its own address.
			LinkedList<String> url = new LinkedList<String>();
			url.add(urls.group());
			ss.setSpan(new MyURLSpan(urls.group(), url), urls.start(), urls.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The movement method is set only when a link was found; without it the spans would
			// not react to taps.
			tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
		}
		tvMsg.setText(ss);
		// A title tap requests that user's post list, the share button shares name and text, and
		// the add button passes the message first and the name second.
		t.setClick(tvTitle, new UserTitleClickListener(n));
		t.setClick(t.findTv(v, R.id.btDynItemShare), new ItemShareClickListener(n, m));
		t.setClick(t.findTv(v, R.id.btDynItemAdd), new ItemAddClickListener(m, n));
		FrameLayout fl = (FrameLayout) t.findV(v, R.id.flDynItemChange);
		if (isRecommend) {
			fl.setVisibility(View.VISIBLE);
			TextView tt = t.findTv(v, R.id.btDynItemChange);
			// The button is bound to this item view v, so the recommendation that comes back is
			// written into the same item.
			t.setClick(tt, new RecommendLoadClickListener(v));
		} else
			fl.setVisibility(View.GONE);
		// An empty name hides the title instead of showing a blank line.
		if (n.equals(""))
			tvTitle.setVisibility(View.GONE);
		else
			tvTitle.setText(n);
		// A date equal to the text "null" is hidden like an empty one, so a JSON null read as a
		// string is not shown.
		if (d.equals("null") || d.equals(""))
			tvDate.setVisibility(View.GONE);
		else
			tvDate.setText(d);
	}

	private void refreshChat(boolean reset) {
		// Each call starts its own thread; the reply reaches the handler as code 1 with a JSON
		// page, or as code 0 with an error text.
		new Thread(new DynListRunnable(reset)).start();
	}
	private void sendDyn(String m, String time) {
		// Posts, deletions, blocks and user-list requests all go through here, and every reply
		// comes back as code 2. The time argument is appended to the request body as it is, after
		// the encoded message.
		new Thread(new DynSendRunnable(m, time)).start();
	}

	private void startDyn() {
		setContentView(R.layout.dyn_main);

		EditText etInput = (EditText) findViewById(R.id.etDynInput);
		String userName = t.getString("userName");
		// The hint names the user only when a name is stored.
		if (!userName.equals(""))
			etInput.setHint(userName + "，说点什么吧...");

		// When the screen was started to receive shared text, the input is filled with that text
		// minus a fixed footer, the caret goes to its end and the input bar and keyboard are
		// shown.
		if (getIntent().getAction() == Intent.ACTION_SEND) {
			etInput.setText((getIntent().getStringExtra(Intent.EXTRA_TEXT).replace("\n\n分享自一句APP http://coolapk.com/apk/small.word", "")));
			etInput.setSelection(etInput.getText().toString().length());
			findViewById(R.id.llDynInputbar).setVisibility(View.VISIBLE);
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
			
		}

		// The first page animates the input bar in, and isLoadNext moves nowItem from 0 to 1 once
		// the page arrives, so the first "load more" asks for item 1.
		isRefresh = true;
		isLoadNext = true;
		refreshChat(false);
		t.setClick(findViewById(R.id.btDynSend), new SendClickListener());
		View llRoot = findViewById(R.id.llDynRoot);
		// Watches layout passes on the root view to tell whether the soft keyboard is open.
		llRoot.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(llRoot));
	}

	/**
	 * Shows the login form. The OK button logs in or registers depending on its label, and the
	 * new-user button switches that label, the titles and the repeat-password field between the
	 * two modes.
	 */
	private void startLogin() {
		setContentView(R.layout.dyn_userlogin);
		EditText etDLU = (EditText) findV(R.id.etDynLoginUsername);
		EditText etDLP = (EditText) findV(R.id.etDynLoginPsw);
		TextView tvHint = (TextView) findV(R.id.tvDynLoginHint);
		TextView btDLO = (TextView) findV(R.id.btDynLoginOk);
		TextView btDLN = (TextView) findV(R.id.btDynLoginNewuser);
		TextView tvDLT = (TextView) findV(R.id.tvDynLoginTitle);
		EditText etRepeatPsw = (EditText) findV(R.id.etRepeatPsw);
		t.setClick(btDLO, new AccountClickListener(btDLO, etDLU, etDLP));
		t.setClick(findV(R.id.btDynLoginForgetPsw), new ForgetPasswordClickListener());
		t.setClick(btDLN, new LoginModeSwitchListener(btDLN, tvHint, tvDLT, etDLU, etRepeatPsw, btDLO));
	}

	private View getV(int i) {
		// Inflates without a parent, so the caller adds the view to a container itself.
		return getLayoutInflater().inflate(i, null);
	}
	private View findV(int i) {
		return findViewById(i);
	}
	private LinearLayout getLl(int i) {
		return (LinearLayout) findV(i);
	}
	private ScrollView getSv(int i) {
		return (ScrollView) findV(i);
	}
	private void setPb(boolean show) {
		// Shows or hides the loading sign of the feed layout.
		if (show)
			findV(R.id.llDynLoadingSign).setVisibility(View.VISIBLE);
		else
			findV(R.id.llDynLoadingSign).setVisibility(View.GONE);
	}

	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private LinkedList<String> mUrls;

		MyURLSpan(String mUrl, LinkedList<String> mUrls) {
			this.mUrl = mUrl;
			this.mUrls = mUrls;
		}

		/**
		 * Reads the list, not mUrl: a list of one passes that entry, otherwise the first two
		 * entries are joined with a newline. The result opens Browser with the url extra.
		 */
		public void onClick(View widget) {
			String s = mUrls.size() == 1 ? mUrls.get(0) : mUrls.get(0) + "\n" + mUrls.get(1);
			startActivity(new Intent(Dynamic.this, Browser.class).putExtra("url", s));
		}
	}

	class ToastClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Only shows a fixed toast.
			Toast.makeText(Dynamic.this, "Click Success", Toast.LENGTH_SHORT).show();
		}
	}

	class AccountClickListener implements View.OnClickListener {
		private EditText etDLU, etDLP;
		TextView btDLO;

		public AccountClickListener(TextView o, EditText u, EditText p) {
			btDLO = o;
			etDLU = u;
			etDLP = p;
		}
		/**
		 * The mode comes from the OK button's current label, which LoginModeSwitchListener and the
		 * code 4 reply set. Registration starts only when both password fields hold the same text;
		 * otherwise the user gets a mismatch toast and no request is made.
		 */
		public void onClick(View v) {
			if (btDLO.getText().toString().equals("登录")) {
				new Thread(new AccountLoginRequestRunnable(etDLU, etDLP)).start();
			} else if (etDLP.getText().toString().equals(((EditText) findViewById(R.id.etRepeatPsw)).getText().toString())) {
				new Thread(new AccountRegisterRequestRunnable(etDLU, etDLP)).start();
			} else
				t.toast("两次输入的密码不一致");
		}

		class AccountLoginRequestRunnable implements Runnable {
			private EditText etDLU, etDLP;

			public AccountLoginRequestRunnable(EditText u, EditText p) {
				etDLU = u;
				etDLP = p;
			}

			/**
			 * Both credentials are URL-encoded into a GET request. The reply goes out as code 3,
			 * which the handler parses as JSON with a state field, and any exception becomes code
			 * 0 with its text. The finally block makes sure one message is always sent.
			 */
			public void run() {
				Message msg = new Message();
				try {
					String s = t.sendGet("https://dynamic-service.example/api/" + "login/login.php", "v=4.3.0&name=" + t.urlEncode(etDLU.getText().toString()) + "&psw=" + t.urlEncode(etDLP.getText().toString()));
					msg.what = 3;
					msg.obj = s;
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = "异常 " + e.toString();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}

		class AccountRegisterRequestRunnable implements Runnable {
			private EditText etDLU, etDLP;
			Message msg;
			public AccountRegisterRequestRunnable(EditText u, EditText p) {
				etDLU = u;
				etDLP = p;
				msg = new Message();
			}
			/**
			 * what is set to 4 before the request, so a normal return keeps 4 and any exception
			 * overwrites it with 0 and the exception text.
			 */
			public void run() {
				try {
					msg.what = 4;
					msg.obj = t.sendGet("https://dynamic-service.example/api/" + "login/login.php", "m=new&name=" + t.urlEncode(etDLU.getText().toString()) + "&psw=" + t.urlEncode(etDLP.getText().toString()));
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = e.toString();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	}

	class ForgetPasswordClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Only shows a toast; no request is made.
			t.toast("请通过邮箱或QQ联系开发者取回密码。");
		}
	}

	class LoginModeSwitchListener implements View.OnClickListener {
		TextView btDLN, tvHint, tvDLT, btDLO;
		EditText etDLU, etDRP;

		/**
		 * The parameter named t hides the Tools field only inside this constructor; the t in
		 * onClick is the activity's Tools.
		 */
		public LoginModeSwitchListener(TextView n, TextView m, TextView t, EditText u, EditText p, TextView o) {
			btDLN = n;
			tvHint = m;
			tvDLT = t;
			etDLU = u;
			etDRP = p;
			btDLO = o;
		}

		public void onClick(View v) {
			// Switches on the new-user button's own label. Register mode fills the name from the
			// stored userName, shows the repeat-password field and relabels OK, which makes
			// AccountClickListener register on the next tap.
			if (btDLN.getText().toString().equals("新用户注册")) {
				tvHint.setText("注册到一句·动态");
				tvDLT.setText("用户注册");
				etDLU.setText(t.getString("userName"));
				etDRP.setVisibility(View.VISIBLE);
				btDLO.setText("注册");
				btDLN.setText("返回登录");
			} else {
				tvHint.setText("登录到一句·动态");
				tvDLT.setText("用户登录");
				etDRP.setVisibility(View.GONE);
				btDLO.setText("登录");
				btDLN.setText("新用户注册");
			}
		}
	}

	class InputbarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final View llDynRoot;

		InputbarLayoutListener(View llDynRoot) {
			this.llDynRoot = llDynRoot;
		}

		public void onGlobalLayout() {
			// The root view's height minus this layout's height is the space the keyboard takes
			// up. Above 30% of the display height counts as open: on a 2000 px display the limit
			// is 600, so a 1200 px layout under a 2000 px root (a difference of 800) counts as
			// open.
			int heightDiff = llDynRoot.getRootView().getHeight() - llDynRoot.getHeight();
			int limit = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.3);
			// Acts on every layout pass, not just on a change; a difference exactly equal to the
			// limit changes nothing.
			if (heightDiff > limit) {
				findViewById(R.id.llDynInputbarNav).setVisibility(View.VISIBLE);
				((EditText) findViewById(R.id.etDynInput)).setMaxLines(7);
				isInputMethod = true;
			} else if (heightDiff < limit) {
				findViewById(R.id.llDynInputbarNav).setVisibility(View.GONE);
				((EditText) findViewById(R.id.etDynInput)).setMaxLines(1);
				isInputMethod = false;
			}
		}
	}

	class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final View llDynRoot;
		private InputTextWatcher watcher;

		KeyboardLayoutListener(View llDynRoot) {
			this.llDynRoot = llDynRoot;
		}

		public void onGlobalLayout() {
			int heightDiff = llDynRoot.getRootView().getHeight() - llDynRoot.getHeight();
			// Acts only when the keyboard state changes: setMaxLines asks for another layout pass.
			if (heightDiff > (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.3) && !isInputMethod) {
				findViewById(R.id.llDynInputbarNav).setVisibility(View.VISIBLE);
				EditText etInput = (EditText) findViewById(R.id.etDynInput);
				etInput.setMaxLines(7);
				// The watcher is added on the first detected opening only, so later openings do
				// not stack more watchers on the same input.
				if (watcher == null)
					etInput.addTextChangedListener(watcher = new InputTextWatcher(etInput));
				isInputMethod = true;
			} else if (heightDiff < (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.3) && isInputMethod) {
				findViewById(R.id.llDynInputbarNav).setVisibility(View.GONE);
				((EditText) findViewById(R.id.etDynInput)).setMaxLines(1);
				isInputMethod = false;
			}
		}

		class InputTextWatcher implements TextWatcher {
			private EditText et;

			public InputTextWatcher(EditText e) {
				et = e;
			}

			public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {}
			public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {}
			/**
			 * Moves the caret to the end after every edit, including an edit made in the middle of
			 * the text.
			 */
			public void afterTextChanged(Editable p1) {
				et.setSelection(p1.toString().length());
			}
		}

		class KeyboardLoginRunnable implements Runnable {
			private EditText etDLU, etDLP;
			public KeyboardLoginRunnable(EditText u, EditText p) {
				etDLU = u;
				etDLP = p;
			}
			/**
			 * Same login request as AccountLoginRequestRunnable but sent to a different host
			 * without the v parameter; the reply is also code 3, or code 0 on an exception.
			 */
			public void run() {
				Message msg = new Message();
				try {
					String s = t.sendGet("https://dynamic-legacy.example/api/" + "login/login.php", "name=" + t.urlEncode(etDLU.getText().toString()) + "&psw=" + t.urlEncode(etDLP.getText().toString()));
					msg.what = 3;
					msg.obj = s;
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = "异常 " + e.toString();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	}

	class LoginRegisterClickListener implements View.OnClickListener {
		private EditText etDLU, etDLP;
		TextView btDLO;

		public LoginRegisterClickListener(TextView o, EditText u, EditText p) {
			btDLO = o;
			etDLU = u;
			etDLP = p;
		}
		/**
		 * Same label-driven choice between login and registration as AccountClickListener, using
		 * its own nested Runnables.
		 */
		public void onClick(View v) {
			if (btDLO.getText().toString().equals("登录")) {
				new Thread(new LoginRegisterLoginRunnable(etDLU, etDLP)).start();
			} else if (etDLP.getText().toString().equals(((EditText) findViewById(R.id.etRepeatPsw)).getText().toString())) {
				new Thread(new LoginRegisterNewRunnable(etDLU, etDLP)).start();
			} else
				t.toast("两次输入的密码不一致");
		}

		class LoginRegisterLoginRunnable implements Runnable {
			private EditText etDLU, etDLP;

			public LoginRegisterLoginRunnable(EditText u, EditText p) {
				etDLU = u;
				etDLP = p;
			}

			public void run() {
				Message msg = new Message();
				try {
					String s = t.sendGet("https://dynamic-service.example/api/" + "login/login.php", "v=4.3.0&name=" + t.urlEncode(etDLU.getText().toString()) + "&psw=" + t.urlEncode(etDLP.getText().toString()));
					msg.what = 3;
					msg.obj = s;
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = "异常 " + e.toString();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}

		class LoginRegisterNewRunnable implements Runnable {
			private EditText etDLU, etDLP;
			Message msg;
			public LoginRegisterNewRunnable(EditText u, EditText p) {
				etDLU = u;
				etDLP = p;
				msg = new Message();
			}
			public void run() {
				try {
					msg.what = 4;
					msg.obj = t.sendGet("https://dynamic-service.example/api/" + "login/login.php", "m=new&name=" + t.urlEncode(etDLU.getText().toString()) + "&psw=" + t.urlEncode(etDLP.getText().toString()));
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = e.toString();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	}

	class LoginClickListener implements View.OnClickListener {
		private EditText etDLU, etDLP;
		TextView btDLO;

		public LoginClickListener(TextView o, EditText u, EditText p) {
			btDLO = o;
			etDLU = u;
			etDLP = p;
		}
		/**
		 * Chooses login or registration from the OK button's label, like AccountClickListener, and
		 * sends requests to the other host without the v parameter.
		 */
		public void onClick(View v) {
			if (btDLO.getText().toString().equals("登录")) {
				new Thread(new LoginRequestRunnable(etDLU, etDLP)).start();
			} else if (etDLP.getText().toString().equals(((EditText) findViewById(R.id.etDynLoginUsername)).getText().toString())) {
				new Thread(new RegisterRequestRunnable(etDLU, etDLP)).start();
			} else
				t.toast("两次输入的密码不一致");
		}

		class LoginRequestRunnable implements Runnable {
			private EditText etDLU, etDLP;

			public LoginRequestRunnable(EditText u, EditText p) {
				etDLU = u;
				etDLP = p;
			}

			public void run() {
				Message msg = new Message();
				try {
					String s = t.sendGet("https://dynamic-legacy.example/api/" + "login/login.php", "name=" + t.urlEncode(etDLU.getText().toString()) + "&psw=" + t.urlEncode(etDLP.getText().toString()));
					msg.what = 3;
					msg.obj = s;
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = "异常 " + e.toString();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}

		class RegisterRequestRunnable implements Runnable {
			private EditText etDLU, etDLP;
			Message msg;
			public RegisterRequestRunnable(EditText u, EditText p) {
				etDLU = u;
				etDLP = p;
				msg = new Message();
			}
			public void run() {
				try {
					msg.what = 4;
					msg.obj = t.sendGet("https://dynamic-legacy.example/api/" + "login/login.php", "m=new&name=" + t.urlEncode(etDLU.getText().toString()) + "&psw=" + t.urlEncode(etDLP.getText().toString()));
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = e.toString();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	}

	class SendClickListener implements View.OnClickListener {
		public void onClick(View v) {
			EditText et = (EditText) findViewById(R.id.etDynInput);
			// Only exactly empty text is refused; text made only of spaces is still sent.
			if (et.getText().toString().equals("")) {
				t.toast("什么都没输入呢");
			} else {
				TextView bt = (TextView) findViewById(R.id.btDynSend);
				sendDyn(et.getText().toString(), "");
				// Disabled while the request runs, so a second tap cannot send the same text
				// again. The code 2 branch re-enables it and restores its label.
				bt.setClickable(false);
				bt.setText("发送中");
			}
		}
	}

	class UserTitleClickListener implements View.OnClickListener {
		private String name;

		UserTitleClickListener(String n) {
			name = n;
		}
		public void onClick(View v) {
			// Requests this user's post list; the handler hides the loading sign when a Listv
			// reply is shown.
			sendDyn(name + "动态", "");
			setPb(true);
		}

		class UserDeleteConfirmListener implements DialogInterface.OnClickListener {
			private String content;
			private int id;

			UserDeleteConfirmListener(String c, int i) {
				content = c;
				id = i;
			}

			public void onClick(DialogInterface p1, int p2) {
				// A second dialog shows the post again before anything is sent. Newlines become
				// <br/> to match the <br/> the message already uses between its parts.
				t.getDialog(null, "确定删除", "您确定要删除该动态吗？<br/>" + content.replace("\n", "<br/>"), "确定", new UserDeleteRequestListener(id), "取消", null);
			}
			class UserDeleteRequestListener implements DialogInterface.OnClickListener {
				private int id;
				UserDeleteRequestListener(int i) {
					id = i;
				}

				public void onClick(DialogInterface p1, int p2) {
					// Deletion is sent as an ordinary message: id 42 becomes " 删除42", with the
					// leading space.
					sendDyn(" 删除" + id, "");
				}
			}
		}

		class UserBlockConfirmListener implements DialogInterface.OnClickListener {
			private String name;

			UserBlockConfirmListener(String n) {
				name = n;
			}

			public void onClick(DialogInterface p1, int p2) {
				t.getDialog(null, "确定屏蔽", "您确定要屏蔽用户 " + name + " 吗？", "确定", new UserBlockRequestListener(name), "取消", null);
			}
			class UserBlockRequestListener implements DialogInterface.OnClickListener {
				private String name;
				UserBlockRequestListener(String n) {
					name = n;
				}
				public void onClick(DialogInterface p1, int p2) {
					// Blocking is sent the same way: " 屏蔽" followed by the name.
					sendDyn(" 屏蔽" + name, "");
				}
			}
		}
	}

	class ItemShareClickListener implements View.OnClickListener {
		private String name, content;
		ItemShareClickListener(String n, String c) {
			name = n;
			content = c;
		}
		public void onClick(View v) {
			// Passes the text "分享<name>的动态：" and the content to postShare, with the extra true
			// flag.
			t.postShare("分享" + name + "的动态：\n" + content, true);
		}
	}

	class ShareClickListener implements View.OnClickListener {
		private final String name, content;
		ShareClickListener(String n, String c) {
			name = n;
			content = c;
		}
		public void onClick(View v) {
			// Appends a fixed source footer to the shared text and calls the one-argument
			// postShare.
			t.postShare("分享" + name + "的动态：\n" + content + "\n\n( 来自一句app http://coolapk.com/apk/small.word )");
		}
	}

	class AddToCollClickListener implements View.OnClickListener {
		private String content, name;
		AddToCollClickListener(String c, String n) {
			content = c;
			name = n;
		}
		public void onClick(View v) {
			// Splits the text on "——": the last piece becomes the source and the others are
			// rejoined with "——". "a——b——c" gives the text "a——b" and the source "c". Text without
			// the separator becomes the text, with "@name" as the source.
			String[] ss = content.split("——");
			String oriText = "", source = "";
			// split drops trailing empty strings, so "abc——" gives one piece and falls to the else
			// branch, with "@name" as the source.
			if (ss.length != 1) {
				for (int i = 0; i < ss.length; i++)
					if (i == ss.length - 1)
						source = ss[i];
					else if (i == 0)
						oriText += ss[i];
					else
						oriText += "——" + ss[i];
			} else {
				oriText = ss[0];
				source = "@" + name;
			}
			// The parsed text and source go to addToColl together with a freshly inflated dialog
			// layout.
			t.addToColl(getLayoutInflater().inflate(R.layout.dialog, null), oriText, source);
		}
	}

	class DynFetchRunnable implements Runnable {
		private boolean isResetNowNum;

		DynFetchRunnable(boolean reset) {
			isResetNowNum = reset;
		}

		public void run() {
			Message msg = new Message();
			try {
				msg.what = 1;
				// A reset sets the page back to 0 before the request is built, so the reply is the
				// first page.
				if (isResetNowNum)
					nowItem = 0;
				// The one-argument URLEncoder.encode uses the platform default charset.
				msg.obj = t.sendGet("http://dynamic-legacy.example/api/" + "dynget.php", "m=get&item=" + nowItem + "&name=" + URLEncoder.encode(t.getString("userName")));
				// nowItem only advances after a request that did not throw, and clearing
				// isLoadNext means a later plain fetch asks for the same page again.
				if (isLoadNext) {
					nowItem++;
					isLoadNext = false;
				}
			} catch (Exception e) {
				msg.what = 0;
				msg.obj = "异常 " + e.toString();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class ItemAddClickListener implements View.OnClickListener {
		private String content, name;
		ItemAddClickListener(String c, String n) {
			content = c;
			name = n;
		}
		public void onClick(View v) {
			// Same separator rule as AddToCollClickListener: "a——b——c" gives the text "a——b" and
			// the source "c". Only the layout passed to addToColl differs.
			String[] ss = content.split("——");
			String oriText = "", source = "";
			if (ss.length != 1) {
				for (int i = 0; i < ss.length; i++)
					if (i == ss.length - 1)
						source = ss[i];
					else if (i == 0)
						oriText += ss[i];
					else
						oriText += "——" + ss[i];
			} else {
				oriText = ss[0];
				source = "@" + name;
			}
			t.addToColl(getLayoutInflater().inflate(R.layout.dyn_item_add, null), oriText, source);
		}
	}

	class RecommendLoadClickListener implements View.OnClickListener {
		private View v;
		RecommendLoadClickListener(View tv) {
			v = tv;
		}
		public void onClick(View p1) {
			// Shared field rather than a constructor argument, because the reply arrives through
			// the handler, which fills whichever view this field holds at that moment.
			vRecommend = v;
			new Thread(new RecommendFetchRunnable()).start();
		}
		class RecommendFetchRunnable implements Runnable {
			public void run() {
				Message msg = new Message();
				try {
					// Success is code 5, which replaces the item's content; failure is code 6,
					// which the handler shows as a toast like code 0.
					msg.what = 5;
					msg.obj = t.sendGet("http://dynamic-service.example/api/" + "dynget.php", "m=recommend&name=" + URLEncoder.encode(t.getString("userName")));
				} catch (Exception e) {
					msg.what = 6;
					msg.obj = e.toString();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
		
		class AccountLoginRunnable implements Runnable {
			private EditText etDLU, etDLP;

			public AccountLoginRunnable(EditText u, EditText p) {
				etDLU = u;
				etDLP = p;
			}

			/**
			 * Login request to the other host without the v parameter; it posts code 3 on success
			 * and code 0 with the error text on an exception.
			 */
			public void run() {
				Message msg = new Message();
				try {
					String s = t.sendGet("https://dynamic-legacy.example/api/" + "login/login.php", "name=" + t.urlEncode(etDLU.getText().toString()) + "&psw=" + t.urlEncode(etDLP.getText().toString()));
					msg.what = 3;
					msg.obj = s;
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = "异常 " + e.toString();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	}

	class ItemLongClickListener implements View.OnLongClickListener {
		private String name, content;
		private int id;

		ItemLongClickListener(int i, String n, String c) {
			id = i;
			name = n;
			content = c;
		}
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so no click follows it. The dialog offers
			// delete and block, each behind a second confirmation dialog; the third button has an
			// empty label and no listener.
			t.getDialog(null, "选择操作", name + " 的动态：<br/>" + content.replace("\n", "<br/>"), "删除动态", new DeleteConfirmListener(content, id), "屏蔽用户", new BlockConfirmListener(name), "", null);
			return true;
		}

		class BlockConfirmListener implements DialogInterface.OnClickListener {
			private String name;
			BlockConfirmListener(String n) {
				name = n;
			}
			public void onClick(DialogInterface p1, int p2) {
				// A confirmation dialog comes first; only its OK button sends the block request.
				t.getDialog(null, "确定屏蔽", "您确定要屏蔽用户 " + name + " 吗？", "确定", new BlockRequestListener(name), "取消", null, "", null);
			}
			class BlockRequestListener implements DialogInterface.OnClickListener {
				private String name;
				BlockRequestListener(String n) {
					name = n;
				}
				public void onClick(DialogInterface p1, int p2) {
					// Sent as the message text " 屏蔽<name>", and the reply comes back as code 2.
					sendDyn(" 屏蔽" + name, "");
				}
			}
		}

		class DeleteConfirmListener implements DialogInterface.OnClickListener {
			private String content;
			private int id;

			DeleteConfirmListener(String c, int i) {
				content = c;
				id = i;
			}

			public void onClick(DialogInterface p1, int p2) {
				// Shows the post in the confirmation dialog, with newlines turned into <br/>.
				t.getDialog(null, "确定删除", "您确定要删除该动态吗？<br/>" + content.replace("\n", "<br/>"), "确定", new DeleteRequestListener(id), "取消", null, "", null);
			}
			class DeleteRequestListener implements DialogInterface.OnClickListener {
				private int id;
				DeleteRequestListener(int i) {
					id = i;
				}

				public void onClick(DialogInterface p1, int p2) {
					// Sent as " 删除<id>"; for id 7 the message is " 删除7".
					sendDyn(" 删除" + id, "");
				}
			}
		}
	}

	class RecommendClickListener implements View.OnClickListener {
		private View v;
		RecommendClickListener(View tv) {
			v = tv;
		}
		public void onClick(View p1) {
			// Posts the message that t.msg builds from code 5 and this view directly to the
			// handler, without any network request.
			handler.sendMessage(t.msg(5, v));
		}
	}

	class DynListRunnable implements Runnable {
		private boolean reset;

		public DynListRunnable(boolean reset) {
			this.reset = reset;
		}

		public void run() {
			Message msg = new Message();
			try {
				msg.what = 1;
				// The reset happens on the worker thread before the request, so the page number
				// sent is 0.
				if (reset)
					nowItem = 0;
				String s = t.sendGet("http://dynamic-service.example/api/" + "dynget.php", "m=get&item=" + nowItem + "&name=" + URLEncoder.encode(t.getString("userName")));
				msg.obj = s;
				// Advances nowItem by one only after a successful request while isLoadNext is set.
				// After a send, a reset fetch with isLoadNext set asks for item 0 and leaves
				// nowItem at 1.
				if (isLoadNext) {
					nowItem++;
					isLoadNext = false;
				}
			} catch (Exception e) {
				msg.what = 0;
				// The error text begins with a fixed load-failed notice, followed by the exception
				// text.
				msg.obj = "加载失败，请稍后再试\n" + e.toString();
			} finally {
				handler.sendMessage(msg);
			}
		}

		class LoadMoreClickListener implements View.OnClickListener {
			public void onClick(View arg0) {
				// Sets the footer label to a loading text, changes the shared isLogin, isLoadNext
				// and isInputMethod flags, and then fetches without resetting the page.
				btLoadNext.setText("加载中...");
				isLogin = true;
				isLoadNext = false;
				isInputMethod = false;
				refreshChat(false);
			}
		}

		class LoadMoreHandler extends Handler {
			public void handleMessage(Message m) {
				super.handleMessage(m);
				// The loop below stops before targetItem, so with 0 the entry at index 0 is never
				// added.
				int targetItem = 0;
				switch (m.what) {
					case 0 :
						t.toast((String) m.obj);
						break;
					case 1 :
						try {
							JSONArray mArray = new JSONArray((String) m.obj);

							animDynItemLoad = AnimationUtils.loadAnimation(Dynamic.this, R.anim.anim_rotating);
							LinearLayout ll = getLl(R.id.etCollItemEditSource);
							// Here isInputMethod, not isRemoveAll, decides whether all views are
							// removed or only the old footer.
							if (isInputMethod)
								ll.removeAllViews();
							else
								ll.removeView(btLoadNext);

							// Walks the array from the last entry down to index 1, adding the
							// views in that order.
							for (int i = mArray.length() - 1; i > targetItem; i--) {
								JSONObject item = mArray.getJSONObject(i);
								View v = getV(R.layout.dialog);
								setItem(v, item.getString("n"), item.getString("m"), item.getString("d"), item.getInt("i"), false);
								ll.addView(v);
							}

							btLoadNext = new TextView(Dynamic.this);
							btLoadNext.setGravity(Gravity.CENTER);
							btLoadNext.setTextColor(Color.parseColor("#666666"));
							btLoadNext.setPadding(0, 15, 0, 20);
							btLoadNext.setText("点击加载更多");
							t.setClick(btLoadNext, new LoadMoreClickListener());
							ll.addView(btLoadNext);

							if (isLoadNext) {
								Animation aa = AnimationUtils.loadAnimation(Dynamic.this, R.anim.anim_fade);
								LinearLayout a = (LinearLayout) findViewById(R.id.tvCollEmpty);
								a.setVisibility(LinearLayout.VISIBLE);
								a.startAnimation(aa);
								ll.startAnimation(animDynItemLoad);
							}
						} catch (JSONException e) {
							t.toast("异常 " + e.toString());
						}
						((LinearLayout) findV(R.id.llCollMain)).setVisibility(LinearLayout.GONE);
						break;
					case 2 :
						if (isInputMethod)
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// "|" in the reply becomes a newline, and the first six characters are
						// then taken as the prefix.
						String a = ((String) m.obj).replace("|", "\n");
						String msgg, aa;

						// A reply shorter than six characters is both prefix and body, so it
						// matches neither prefix and is shown as a toast.
						if (a.length() < 6) {
							msgg = a.substring(0, a.length());
							aa = a.substring(0, a.length());
						} else {
							msgg = a.substring(0, 6);
							aa = a.substring(6, a.length());
						}
						if (msgg.equals("Alert:")) {
							View v = getV(R.layout.coll_main);
							t.getDialog(v, "", "", "确定", null, "", null);
							TextView tv = t.findTv(v, R.id.btCollBackupExportShare);
							tv.setTextIsSelectable(true);
							tv.setText(aa);
						} else if (msgg.equals("Listv:")) {
							try {
								JSONObject listv = new JSONObject(aa);
								String n = listv.getString("n");
								JSONArray mArray = listv.getJSONArray("ms");

								getSv(R.id.etCollItemEditContent).setVisibility(View.GONE);
								getSv(R.id.llDynRoot).setVisibility(View.VISIBLE);
								getActionBar().setTitle(n + "的动态");

								LinearLayout ll = getLl(R.id.svCollMain);
								((LinearLayout) findV(R.id.tvCollEmpty)).setVisibility(View.GONE);
								ll.removeAllViews();
								for (int i = 0; i < mArray.length(); i++) {
									JSONObject item = mArray.getJSONObject(i);
									View v = getV(R.layout.dialog);
									setItem(v, n, item.getString("m"), item.getString("d"), 0, false);
									ll.addView(v);
								}
							} catch (JSONException e) {
								t.toast("解析异常 " + e.toString());
							}
						} else {
							t.toast(a);
							isInputMethod = true;
							refreshChat(true);
							t.svToTop((ScrollView) findV(R.id.etCollItemEditContent));
						}

						((EditText) findViewById(R.id.tvDialogMsg)).setText("");
						TextView bt = (TextView) findV(R.id.tvDynItemTitle);
						bt.setClickable(true);
						bt.setText("发送");
						break;
					case 3 :
						String ms = (String) m.obj;
						// Here the login reply is compared with the plain text "1" rather than
						// parsed as JSON.
						if (ms.equals("1")) {
							t.putString("userName", ((EditText) findViewById(R.id.flDynItemChange)).getText().toString());
							t.putString("psw", ((EditText) findViewById(R.id.btDynItemChange)).getText().toString());
							t.toast("登录成功");
							Intent in = getIntent();
							overridePendingTransition(0, 0);
							finish();
							overridePendingTransition(0, 0);
							startActivity(in);
						} else
							t.toast(ms);
						break;
					case 4 :
						String s = ((String) m.obj);
						// A reply of exactly "1" counts as successful registration; any other text
						// is shown as it is.
						if (s.equals("1")) {
							t.toast("注册成功！请登录");
							((TextView) findViewById(R.id.tvDynItemDate)).setText("登录到一句动态");
							((LinearLayout) findViewById(R.id.btDynItemAdd)).setVisibility(View.INVISIBLE);
							((TextView) findViewById(R.id.btDynItemShare)).setText("登录");
							((TextView) findViewById(R.id.etDynItemAddSen)).setText("新用户注册");
						} else
							t.toast((String) m.obj);
						break;
				}
			}
		}
	}

	class DynSendRunnable implements Runnable {
		private String content, custom;
		public DynSendRunnable(String p, String c) {
			content = p;
			custom = c;
		}

		public void run() {
			Message msg = new Message();
			// Set before the request, so success and failure both arrive as code 2. An exception
			// text starts with neither prefix and ends up in the toast-and-refresh branch.
			msg.what = 2;
			try {
				// Name, password and message are URL-encoded; custom is appended as it is, so a
				// caller can add its own parameters.
				String s = t.sendPost("https://dynamic-service.example/api/" + "dynsend.php", "m=send&name=" + t.urlEncode(t.getString("userName")) + "&psw=" + t.urlEncode(t.getString("psw")) + "&msg=" + t.urlEncode(content) + custom);
				msg.obj = s;
				// Clearing isRefresh keeps the refresh that follows a send from animating the
				// input bar in again.
				isRefresh = false;
			} catch (Exception e) {
				msg.obj = "异常 " + e.toString();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class DynHandler extends Handler {
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {
				// Network failures share one branch: the error text is shown as a toast.
				case 0 :
				case 6 :
					t.toast((String) m.obj);
					// On the login form the loading sign is not part of the layout, so it is
					// hidden only when the feed is shown.
					if (!isLogin)
						setPb(false);
					break;
					
				case 1 :
					try {
						JSONArray mArray = new JSONArray((String) m.obj);
						LinearLayout ll = getLl(R.id.llDynMain);

						// After a send the whole feed is rebuilt; after "load more" only the old
						// footer is dropped and the new page is appended below.
						if (isRemoveAll)
							ll.removeAllViews();
						else
							ll.removeView(btLoadNext);

						// Walks from the last entry down to index 1 and never renders index 0. An
						// array of 11 entries adds the entries at indices 10 through 1, in that
						// order.
						for (int i = mArray.length() - 1; i > 0; i--) {
							JSONObject item = mArray.getJSONObject(i);
							View v = getV(R.layout.dyn_item);
							// An "r" field equal to 1 marks a recommendation, whose item gets the
							// button that loads a replacement.
							boolean isRecommend = item.has("r") && item.getInt("r") == 1;
							setItem(v, item.getString("n"), item.getString("m"), item.getString("d"), item.getInt("i"), isRecommend);
							ll.addView(v);
						}

						// The footer is rebuilt on each page so that its click starts the next
						// page with the current flags.
						btLoadNext = new TextView(Dynamic.this);
						btLoadNext.setGravity(Gravity.CENTER);
						btLoadNext.setTextColor(Color.parseColor("#666666"));
						btLoadNext.setPadding(0, 15, 0, 20);
						btLoadNext.setText("点击加载更多");
						t.setClick(btLoadNext, new LoadNextClickListener());
						ll.addView(btLoadNext);

						// Only the first load animates the input bar and the list; sends and "load
						// more" clear isRefresh first.
						if (isRefresh) {
							Animation aAlphaAnima = AnimationUtils.loadAnimation(Dynamic.this, R.anim.dyn_inputbar_end_in);
							LinearLayout inputbar = (LinearLayout) findViewById(R.id.llDynInputbar);
							inputbar.setVisibility(View.VISIBLE);
							inputbar.startAnimation(aAlphaAnima);
							ll.startAnimation(animDynItemLoad);
						}
					} catch (JSONException e) {
						t.toast("异常 " + e.toString());
					}
					// Runs after a JSON failure too, so the loading sign never stays up after a
					// page reply.
					setPb(false);
					break;
					
				case 2 :
					// toggleSoftInput flips the keyboard's state, so the flag limits it to closing
					// a keyboard judged open.
					if (isInputMethod)
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// "|" in the reply becomes a newline before the split: "Alert:hi|there" gives
					// the prefix "Alert:" and the body "hi" and "there" on two lines.
					String reply = ((String) m.obj).replace("|", "\n");
					String prefix, body;

					if (reply.length() < 6) {
						prefix = reply.substring(0, reply.length());
						body = reply.substring(0, reply.length());
					} else {
						prefix = reply.substring(0, 6);
						body = reply.substring(6, reply.length());
					}
					// An Alert: reply opens a dialog whose message can be selected, so the user
					// can copy it.
					if (prefix.equals("Alert:")) {
						View v = getV(R.layout.dialog);
						t.getDialog(v, "", "", "确定", null, "", null, "", null);
						TextView tv = t.findTv(v, R.id.tvDialogMsg);
						tv.setTextIsSelectable(true);
						tv.setText(body);
					} else if (prefix.equals("Listv:")) {
						try {
							JSONObject listv = new JSONObject(body);
							String n = listv.getString("n");
							JSONArray mArray = listv.getJSONArray("ms");

							getSv(R.id.svDynMain).setVisibility(View.GONE);
							getSv(R.id.svDynList).setVisibility(View.VISIBLE);
							getActionBar().setTitle(n);
							if (mIMy != null)
								mIMy.setVisible(false);

							LinearLayout ll = getLl(R.id.llDynList);
							getLl(R.id.llDynInputbar).setVisibility(View.GONE);
							ll.removeAllViews();
							for (int i = 0; i < mArray.length(); i++) {
								JSONObject item = mArray.getJSONObject(i);
								View v = getV(R.layout.dyn_item);
								// Id 0 and false: entries in this list get no long-press menu and
								// no recommendation slot.
								setItem(v, n, item.getString("m"), item.getString("d"), 0, false);
								ll.addView(v);
							}
							setPb(false);
							ll.startAnimation(animDynItemLoad);
						} catch (JSONException e) {
							t.toast("解析异常 " + e.toString());
						}
					} else {
						// Any other reply, including error text, is shown as a toast and then
						// reloads the feed from page 0, with isLoadNext making nowItem 1
						// afterwards, and scrolls it to the top.
						t.toast(reply);
						isRemoveAll = true;
						isLoadNext = true;
						refreshChat(true);
						t.svToTop((ScrollView) findV(R.id.svDynMain));
					}

					((EditText) findViewById(R.id.etDynInput)).setText("");
					// These steps also run for replies to title taps, deletions and blocks, so a
					// draft in the input is cleared then too.
					TextView bt = (TextView) findV(R.id.btDynSend);
					bt.setClickable(true);
					bt.setText("发送");
					break;
					
				case 3 :
					String ms = (String) m.obj;
					JSONObject mmm;
					try {
						mmm = new JSONObject(ms);

						// The login reply is JSON with a state field. State "1" stores the entered
						// name and password and the returned id; any other state, or text that is
						// not JSON, is shown as it is.
						String ii = mmm.getString("state");
						if (ii.equals("1")) {
							t.putString("userName", ((EditText) findViewById(R.id.etDynLoginUsername)).getText().toString());
							t.putString("psw", ((EditText) findViewById(R.id.etDynLoginPsw)).getText().toString());
							t.putString("id", mmm.getString("id"));
							t.toast("登录成功");
							// Restarts the activity with the same intent and no transition
							// animation, so onCreate finds the stored credentials and builds the
							// feed.
							Intent in = getIntent();
							overridePendingTransition(0, 0);
							finish();
							overridePendingTransition(0, 0);
							startActivity(in);
						} else
							t.toast(ms);
					} catch (JSONException e) {
						t.toast(ms);
					}
					break;
					
				case 4 :
					String s = ((String) m.obj);
					// After a successful registration the form switches back to login mode. The OK
					// label decides what the next tap does, and INVISIBLE keeps the space of the
					// repeat-password field.
					if (s.equals("1")) {
						t.toast("注册成功！请登录");
						((TextView) findViewById(R.id.tvDynLoginHint)).setText("登录到一句动态");
						findViewById(R.id.etRepeatPsw).setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.btDynLoginOk)).setText("登录");
						((TextView) findViewById(R.id.btDynLoginNewuser)).setText("新用户注册");
					} else
						t.toast((String) m.obj);
					break;
					
				// The JSON reply carries n, m, d and i for a single recommendation.
				case 5 :
					try {
						JSONObject recommends = new JSONObject((String) m.obj);
						// Writes into the item view that vRecommend holds when the reply arrives,
						// keeping its recommendation slot visible.
						setItem(vRecommend, recommends.getString("n"), recommends.getString("m"), recommends.getString("d"), recommends.getInt("i"), true);
					} catch (JSONException e) {
						t.toast("异常 " + e.toString());
					}
					break;
			}
		}

		class LoadNextClickListener implements View.OnClickListener {
			/**
			 * Appends the next page: isLoadNext advances the page after the fetch, isRefresh skips
			 * the input-bar animation, isRemoveAll keeps the shown items, and false keeps nowItem,
			 * so page 1 is requested and nowItem becomes 2.
			 */
			public void onClick(View arg0) {
				btLoadNext.setText("加载中...");
				isLoadNext = true;
				isRefresh = false;
				isRemoveAll = false;
				refreshChat(false);
			}
		}
	}
}
