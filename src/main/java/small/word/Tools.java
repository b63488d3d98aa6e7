/*
 * Collects the helpers the screens use: typed access to one private preferences file, UTF-8 files
 * under a yiju folder in the app's external files directory, dialogs and toasts, intents, blocking
 * HTTP GET/POST, and text utilities. Methods that touch a dialog, toast or intent use the Context
 * passed in, so the caller's kind of Context matters. toast posts to the main looper and so works
 * from background threads. Network calls block and throw, so callers run them off the main thread
 * and report failures themselves. AddToCollListener chains readFile, JSON editing and writeFile to
 * append one entry to the collection file.
 */
package small.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.text.Transliterator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类: the preferences, files, dialogs, intents, HTTP calls and text helpers that every
 * screen, the widget and the services share. All components use the one preferences file.
 */
public class Tools {

	/**
	 * Used by getSizeInt when a size key has never been written.
	 */
	private static final int DEFAULT_SIZE = 16;
	private final Context context;
	/**
	 * Every Tools opens the same preferences file by name, whatever Context it was built on. A
	 * value written through one instance can therefore be read through any other.
	 */
	private final SharedPreferences sp;

	public Tools(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("small.word", Context.MODE_PRIVATE);
	}

	//---偏好设置---//
	public String getString(String key) {
		// The defaults are "", false and 0, so callers cannot tell an unset key from one stored
		// with that value.
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit writes synchronously before returning, so a read made right after the put sees
		// the new value. It also blocks the calling thread for the disk write.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return sp.getLong(key, 0);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	// 字号(sp)，未设置时为默认字号
	public int getSizeInt(String key) {
		// This reads the same int key as getInt, but an unset key gives 16 here and 0 there.
		return sp.getInt(key, DEFAULT_SIZE);
	}

	public void putSizeInt(String key, int size) {
		putInt(key, size);
	}

	//---文件: getSDRoot()/yiju/---//
	public String getSDRoot() {
		// All file paths are built under this directory.
		return context.getExternalFilesDir(null).getPath();
	}

	public boolean isFileExist(String name, String dir) {
		// The directory is passed in, unlike readFile and writeFile, which always use yiju.
		// isFileExist("collection", "yiju") checks the file that readFile("collection") reads.
		return new File(getSDRoot() + "/" + dir + "/" + name).exists();
	}

	public String readFile(String name) {
		try {
			InputStream in = new FileInputStream(new File(getSDRoot() + "/yiju", name));
			try {
				// Reads the whole file as UTF-8. A missing or unreadable file gives "", which
				// callers treat as empty.
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	public void writeFile(String name, String text) {
		File dir = new File(getSDRoot() + "/yiju");
		// Creates yiju before the first write, since FileOutputStream cannot create missing parent
		// directories.
		dir.mkdirs();
		try {
			// FileOutputStream replaces any existing content, so each call rewrites the whole
			// file.
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write is only reported as a toast. The caller is not told, and the file may
			// be left partly written.
			toast("写入文件失败 " + e.toString());
		}
	}

	//---界面---//
	public void toast(String text) {
		// Posting to the main looper lets callers on background threads show toasts, since the
		// Toast is then created on the main thread.
		new Handler(Looper.getMainLooper()).post(new ToastTask(text));
	}

	class ToastTask implements Runnable {
		private final String text;

		ToastTask(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public AlertDialog getDialog(View view, String title, String msg, String posText, DialogInterface.OnClickListener posL,
			String negText, DialogInterface.OnClickListener negL) {
		// Passes "" as the neutral text, so no neutral button is added.
		return getDialog(view, title, msg, posText, posL, negText, negL, "", null);
	}

	// "" 表示不设置该项；msg 按 HTML 显示
	public AlertDialog getDialog(View view, String title, String msg, String posText, DialogInterface.OnClickListener posL,
			String negText, DialogInterface.OnClickListener negL, String neuText, DialogInterface.OnClickListener neuL) {
		// Each string is compared with "" rather than checked for null, so a null title, message
		// or button text throws NullPointerException. Pass "" to leave that part out.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (view != null)
			builder.setView(view);
		if (!title.equals(""))
			builder.setTitle(title);
		if (!msg.equals(""))
			builder.setMessage(Html.fromHtml(msg));
		if (!posText.equals(""))
			builder.setPositiveButton(posText, posL);
		if (!negText.equals(""))
			builder.setNegativeButton(negText, negL);
		if (!neuText.equals(""))
			builder.setNeutralButton(neuText, neuL);
		AlertDialog dialog = builder.create();
		// The dialog is already showing when it is returned. Callers use the result only to keep a
		// handle on it.
		dialog.show();
		return dialog;
	}

	public TextView findTv(View parent, int id) {
		return (TextView) parent.findViewById(id);
	}

	public EditText findEt(View parent, int id) {
		return (EditText) parent.findViewById(id);
	}

	public View findV(View parent, int id) {
		return parent.findViewById(id);
	}

	public void setClick(View v, View.OnClickListener l) {
		v.setOnClickListener(l);
	}

	public void svToTop(ScrollView sv) {
		sv.scrollTo(0, 0);
	}

	public int parseColor(String color) {
		try {
			// An unrecognised string such as "#12" or an unknown colour name makes parseColor
			// throw IllegalArgumentException, and the method returns black instead.
			return Color.parseColor(color);
		} catch (RuntimeException e) {
			return Color.BLACK;
		}
	}

	// which 1: 句子(italicContent)，2: 出处(italicSource)；无样式时为 null
	public SpannableString getWidgetSS(int which, String text) {
		boolean bold = getBoolean("fontBold");
		// Any value of which other than 1 uses the source setting.
		boolean italic = getBoolean(which == 1 ? "italicContent" : "italicSource");
		if (!bold && !italic)
			return null;
		SpannableString ss = new SpannableString(text);
		// Bold and italic together give BOLD_ITALIC. Only one of them gives that style alone.
		int style = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC;
		// The span covers the whole text, from 0 to its length.
		ss.setSpan(new StyleSpan(style), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	// 添加到句集: view 为 dyn_item_add
	public void addToColl(View view, String text, String source) {
		EditText etSen = findEt(view, R.id.etDynItemAddSen);
		EditText etSource = findEt(view, R.id.etDynItemAddSource);
		etSen.setText(text);
		etSource.setText(source);
		// The listener keeps the two EditTexts rather than their current text, so edits the user
		// makes in the dialog are what gets saved.
		getDialog(view, "添加到句集", "", "确定", new AddToCollListener(etSen, etSource), "取消", null);
	}

	class AddToCollListener implements DialogInterface.OnClickListener {
		private final EditText etSen, etSource;

		AddToCollListener(EditText etSen, EditText etSource) {
			this.etSen = etSen;
			this.etSource = etSource;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String json = readFile("collection");
			try {
				// A missing or empty collection file starts a new array. Malformed JSON throws,
				// which is caught below, and the file is left unchanged.
				JSONArray coll = new JSONArray(json.equals("") ? "[]" : json);
				JSONObject obj = new JSONObject();
				obj.put("hitokoto", etSen.getText().toString());
				obj.put("source", etSource.getText().toString());
				// The new entry goes at the end, and the whole array is then written back.
				coll.put(obj);
				writeFile("collection", coll.toString());
				toast("已添加到句集");
			} catch (JSONException e) {
				toast("添加到句集失败 " + e.toString());
			}
		}
	}

	//---意图---//
	public void startActivity(Class<?> cls) {
		// No FLAG_ACTIVITY_NEW_TASK is added here, unlike postUrl. This call therefore expects the
		// Tools to have been built on an Activity.
		context.startActivity(new Intent(context, cls));
	}

	public void postUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context, such as the widget or a service.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void postShare(String text) {
		postShare(text, false);
	}

	public void postShare(String text, boolean sign) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// With sign set, a blank line and a fixed share signature are appended after the text.
		intent.putExtra(Intent.EXTRA_TEXT, sign ? text + "\n\n分享自一句APP http://coolapk.com/apk/small.word" : text);
		context.startActivity(intent);
	}

	public void copyStr(String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("一句", text));
	}

	public void updateAppwidget() {
		Intent intent = new Intent("small.word.updateappwidget");
		// The explicit component means only Widget receives this broadcast.
		intent.setComponent(new ComponentName(context, Widget.class));
		context.sendBroadcast(intent);
	}

	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, and so false. Mobile or any other connection type also
		// gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Packs a what code and a payload into a Message for a Handler, which is how background
	 * results reach the screens.
	 */
	public Message msg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}

	//---网络---//
	public String sendGet(String url, String params) throws Exception {
		// Empty params leave the URL unchanged. Otherwise they go after "?", so sendGet("u",
		// "m=new&name=a") requests "u?m=new&name=a". Values must already be encoded with
		// urlEncode.
		HttpURLConnection conn = (HttpURLConnection) new URL(params.equals("") ? url : url + "?" + params).openConnection();
		return read(conn);
	}

	public String sendPost(String url, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The form body is written and closed before read opens the response.
		OutputStream out = conn.getOutputStream();
		out.write(params.getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private String read(HttpURLConnection conn) throws Exception {
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		// getInputStream throws for an HTTP error status, so callers get an exception rather than
		// an error page.
		InputStream in = conn.getInputStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
			// The connection is dropped even when reading fails.
			conn.disconnect();
		}
	}

	public String urlEncode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	//---文本---//
	public boolean match(String regex, String text) {
		// The regex must match the whole text, not just a part of it.
		return Pattern.matches(regex, text);
	}

	// 第一个匹配：有分组时取第1组
	public String getMatcher(String regex, String text) throws Exception {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find())
			return "";
		// With a capture group the method returns group 1: "id=(\\d+)" on "x id=7" gives "7".
		// Without groups it returns the whole first match. If group 1 did not take part in the
		// match, the result is null.
		return m.groupCount() > 0 ? m.group(1) : m.group();
	}

	// 含两端
	public int rand(int min, int max) {
		// Math.random is below 1, so the offset runs from 0 to max-min. For rand(1, 3), the span
		// is 3 and the results are 1, 2 or 3.
		return min + (int) (Math.random() * (max - min + 1));
	}

	// 离线句库: Base64 of the UTF-8 text XORed with the key's bytes
	public String decode(String key, String data) throws Exception {
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		byte[] k = key.getBytes("UTF-8");
		// Byte i is XORed with key byte i % key length, so the key repeats over the data. Applying
		// the same XOR again restores the original bytes.
		for (int i = 0; i < bytes.length; i++)
			bytes[i] ^= k[i % k.length];
		return new String(bytes, "UTF-8");
	}

	public String SimToTra(String text) {
		// Converts Simplified to Traditional Chinese with ICU. android.icu needs API level 24 or
		// later.
		return Transliterator.getInstance("Hans-Hant").transliterate(text);
	}

	// 句末已有标点时不需要补句号
	public boolean isNeedEnd(String sentence) {
		// Only the last char is tested against \p{P}. "你好" gives true, while "你好。", "hi!" and ""
		// give false.
		return !sentence.equals("") && !String.valueOf(sentence.charAt(sentence.length() - 1)).matches("\\p{P}");
	}
}
