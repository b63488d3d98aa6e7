/*
 * Builds the settings screen for a sentence widget. onCreate binds each settings row to a
 * listener, shows the purchase status, and handles an incoming data URI that can set a font color
 * or offer a new sentence source. Settings are read and written through calls on the field t under
 * string keys such as "vertical", "ladder", "fontSize", "widgetAlpha", "click" and "ziding", so
 * state lives there rather than in activity fields. Network requests run on new threads and report
 * back only by posting to handler, whose what codes 0 to 3 choose how the result is applied. Every
 * change to the custom source list rewrites the whole "ziding" JSON string.
 */
package small.word;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页
 * This activity hosts the click listeners for the layout and widget-font settings dialogs.
 * Settings screen whose click listeners build the dialogs. The custom source list is kept as a
 * JSON array string under "ziding". Each entry is an object with keys n, d, u, r and sr, filled
 * from the name, description, url, regex and source regex fields.
 */
public class Settings extends Activity {

    /**
     * Assigned in onCreate. Every listener and worker thread reads and writes settings through it,
     * so none of them may run before onCreate has set it.
     */
    private Tools t;
    /**
     * Built while the activity is being constructed, on the main thread. A Handler made with no
     * Looper argument delivers its messages on the thread that created it, so worker threads post
     * results here instead of touching views themselves.
     */
    private Handler handler = new MessageHandler();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // Returning true makes the inflated menu visible. Returning false would hide it.
        return true;
    }

    /**
     * Handles the three action-bar items, then always passes the item to the superclass and
     * returns that result. The return value therefore does not report whether one of these ids was
     * handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuRefresh:
                // Refresh asks updateAppwidget to redraw and confirms with a toast. The screen
                // stays open.
                t.updateAppwidget();
                t.toast("桌面插件句子已刷新！");
                break;
            case R.id.menuAbout:
                t.startActivity(About.class);
                break;
            // Save runs the same widget update as refresh and then closes the screen. Dialog
            // listeners write their settings at the moment of each change, so this step has
            // nothing else to save.
            case R.id.menuSave:
                t.updateAppwidget();
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters here. The layout must be set before any findViewById, and t must exist before
     * the rows read their stored flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        t = new Tools(this);

        // An empty "AWIds" value makes the notice visible. Otherwise the notice keeps the
        // visibility given in the layout.
        if (t.getString("AWIds").equals("")) {
            findTv(R.id.tvSettingsNotice).setVisibility(View.VISIBLE);
        }

        String version = t.getVersionName();
        String st = new StringBuffer().append("一句").append(" v").append(version).toString();
        findTv(R.id.tvSettingsVersion).setText("Custom Build - 自定义修改");

        // Each row pairs a RelativeLayout, its CheckBox and a boolean key. The helpers load the
        // box from the key and send clicks on either view to one toggle listener. The source and
        // differSen rows differ from the plain rows only in what happens after the flip.
        setItemClick(R.id.rlStopRefresh, R.id.cbStopRefresh, "stopRefresh");
        setSourceClick(R.id.rlSource, R.id.cbSource, "displaySource");
        setItemClick(R.id.rlAutoEnd, R.id.cbAutoEnd, "autoEnd");
        setItemClick(R.id.rlShadow, R.id.cbShadow, "shadow");
        setItemClick(R.id.rlTra, R.id.cbTra, "tradition");
        setDSClick(R.id.rlDifferSen, R.id.cbDifferSen, "differSen");
        setItemClick(R.id.rlSaveTraffic, R.id.cbSaveTraffic, "saveTraffic");

        //设置付款状态
        TextView tv = findTv(R.id.tvPayMsg);
        TextView payText = findTv(R.id.tvSettingsPayTitle);
        String msg = "";
        String color = "";
        // The stored state selects the status line: 0 is unpurchased (with or without trial time
        // left), 1 is being verified, 2 is purchased. Any other value leaves msg and color empty.
        int s = t.getInt("state");
        if (s == 0) {
            // elapsed is the number of milliseconds since the stored "tryTime".
            long elapsed = System.currentTimeMillis() - t.getLong("tryTime");
            // 3600000 ms is the widget's one-hour trial. Past that, an unpurchased state shows the
            // red "cannot use widget" message.
            if (elapsed > 3600000) {
                msg = "完整版状态：未购买！(您无法使用桌面插件)";
                color = "#FF0000";
            } else {
                // The remaining minutes use integer division. After 25 minutes (1,500,000 ms),
                // elapsed / 60000 is 25, so 35 is shown. At 59.5 minutes the quotient is 59, so 1
                // is still shown.
                msg = "完整版状态：未购买！(完整版体验时间剩余："
                        + (60 - elapsed / 60000) + "分钟)";
                color = "#000000";
            }
        } else if (s == 1) {
            msg = "完整版状态：验证中……(您可暂时使用所有功能)";
            color = "#4499EE";
        } else if (s == 2) {
            msg = "完整版状态：已购买！(您可使用所有功能)";
            color = "#008B00";
        }

        // The status message and the pay row's title get the same color, so both change together
        // with the state.
        tv.setText(msg);
        tv.setTextColor(t.parseColor(color));
        payText.setTextColor(t.parseColor(color));

        // Each row's click opens the dialog built by its listener. Every listener inflates its
        // layout afresh on each click, so a dialog starts from the current stored values, not from
        // the last dialog's views.
        setRlClick(R.id.rlPay, new BuyButtonListener());
        setRlClick(R.id.rlAlignment, new AlignmentClickListener3());
        setRlClick(R.id.RlSolveProblem, new FaqClickListener());
        setRlClick(R.id.rlClick, new ClickEventClickListener());
        setRlClick(R.id.rlLayout, new LayoutClickListener());
        setRlClick(R.id.rlFont, new FontClickListener());
        setRlClick(R.id.rlSen, new SentenceClickListener());

        // The warning shows on every visit until its 不再提示 button sets "lookedWarning". The other
        // button only opens the help page, so the warning comes back next time.
        if (!t.getBoolean("lookedWarning")) {
            t.getDialog(null, "重要提示",
                    "这里的设置项主要针对一句的桌面插件，如果您还不知道如何添加一句的桌面插件，请务必阅读帮助文档，在“问题排查”里也可随时查看", "不再提示",
                    new DontShowAgainDialogListener(), "查看帮助",
                    new HelpLinkListener(), "", null);
        }

        // An intent carrying a data URI can change settings here. The URI path picks the action,
        // and the msg query parameter carries the value.
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String query = uri.getQueryParameter("msg");
            String scheme = uri.getScheme();
            String p = uri.getPath();
            // For /fontcolor the query is a hex color without its leading #. A missing query
            // becomes "#null", which fails the pattern and takes the error branch.
            if (p.equals("/fontcolor")) {
                String msg2 = "#" + query;
                // Example: msg=ff8800 gives "#ff8800", which passes and is stored under
                // "widgetFontColor". msg=fff gives "#fff", which has too few digits and is
                // rejected.
                if (t.match("#[0-9a-fA-F]{6}", msg2)) {
                    // The parsed value is discarded. The call matters only if parseColor throws
                    // for the string, which would leave the color unstored.
                    Color.parseColor(msg2);
                    t.putString("widgetFontColor", msg2);
                    t.toast("一句：字体颜色已设置！");
                } else {
                    t.toast("一句：字体颜色代码有误！");
                }
            } else if (p.equals("/source")) {
                try {
                    // The query must be a JSON object with "name" and "desc" strings. No query, bad
                    // JSON or a missing key ends in the error toast and no dialog.
                    JSONObject json = new JSONObject(query == null ? "" : query);
                    String msg2 = new StringBuffer()
                            .append(json.getString("name")).append("：")
                            .append(json.getString("desc")).toString();
                    // Only name and desc are read before asking. The url and both regex keys are
                    // read when 确定 runs AddSourceDialogListener, which reports a missing key with
                    // its own toast and stores nothing.
                    t.getDialog(null, "确定添加该句源", msg2,
                            "确定", new AddSourceDialogListener(
                                    json), "取消", null, "", null);
                } catch (JSONException e) {
                    t.toast("添加句源异常！");
                }
            }
        }
    }

    //设置统一点击事件
    public void onClick(View v) {
        // Only btFontColorGet is handled. It opens a color page through postUrl and then finishes
        // the activity.
        switch (v.getId()) {
            case R.id.btFontColorGet:
                String url = "http://static.app.example/colors.html";
                t.postUrl(url);
                finish();
                break;
        }
    }

    // 供 handler 传递的文字与目标控件
    private class C {
        /**
         * A worker thread fills this: tv before the request, msg after it. Message code 3 then
         * puts msg into tv from the handler.
         */
        String msg;
        TextView tv;

        public C() {
        }
    }

    /**
     * Dispatches on msg.what: 0 saves downloaded sentences, 1 stores an id, 2 shows obj as a
     * toast, and 3 writes a C holder's text into its view. Any other code is ignored.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // obj must be the downloaded text as a String. "isSentences" is set only after
                    // writeFile returns, so if writeFile throws, the flag keeps its old value.
                    t.writeFile("sentences", (String) msg.obj);
                    t.putBoolean("isSentences", true);
                    t.toast("一句：离线句库下载成功！");
                    break;
                case 1:
                    // Code 1 replaces "id", the key every pay listener checks for an empty value
                    // before opening its dialog.
                    t.putString("id", (String) msg.obj);
                    break;
                case 2:
                    // Every pay and promote task posts here with either the server reply or a
                    // failure text, so each request produces exactly one toast.
                    t.toast((String) msg.obj);
                    break;
                case 3:
                    // The cast requires obj to be a C. In this file code 3 is only ever sent with
                    // C holders.
                    C mh = (C) msg.obj;
                    mh.tv.setText(mh.msg);
                    break;
            }
        }
    }

    /* 设置一些外部简单方法 */

    private void setItemClick(int layoutId, int checkboxId, String key) {
        // The row and its box share one listener. A click on the CheckBox toggles the box before
        // the listener runs; a click on the row does not. The listener therefore sets the box
        // explicitly from the new stored value, and both paths end in the same state.
        RelativeLayout rl = (RelativeLayout) findViewById(layoutId);
        CheckBox cb = (CheckBox) findViewById(checkboxId);
        cb.setChecked(t.getBoolean(key));
        CheckBoxToggleListener l = new CheckBoxToggleListener(key, cb);
        rl.setOnClickListener(l);
        cb.setOnClickListener(l);
    }

    /**
     * Same wiring as setItemClick, but turning the flag on also shows a warning dialog.
     */
    private void setDSClick(int layoutId, int checkboxId, String key) {
        RelativeLayout rl = (RelativeLayout) findViewById(layoutId);
        CheckBox cb = (CheckBox) findViewById(checkboxId);
        cb.setChecked(t.getBoolean(key));
        DifferSenToggleClickListener l = new DifferSenToggleClickListener(key, cb);
        rl.setOnClickListener(l);
        cb.setOnClickListener(l);
    }

    /**
     * Same wiring as setItemClick, but turning the flag on also opens the source font size picker.
     */
    private void setSourceClick(int layoutId, int checkboxId, String key) {
        RelativeLayout rl = (RelativeLayout) findViewById(layoutId);
        CheckBox cb = (CheckBox) findViewById(checkboxId);
        cb.setChecked(t.getBoolean(key));
        SourceFontSizeToggleListener l = new SourceFontSizeToggleListener(key, cb);
        rl.setOnClickListener(l);
        cb.setOnClickListener(l);
    }

    /**
     * Throws ClassCastException if the id is not a RelativeLayout in the current layout, and
     * NullPointerException if the id is not present.
     */
    private void setRlClick(int id, View.OnClickListener listener) {
        RelativeLayout rl = (RelativeLayout) findViewById(id);
        rl.setOnClickListener(listener);
    }

    /**
     * Inflates with no parent, so the root's layout parameters are not resolved against a
     * container. Callers hand the view to a dialog, which attaches it.
     */
    private View getView(int id) {
        return getLayoutInflater().inflate(id, null);
    }

    /**
     * Builds and shows a bare dialog around v with no title or buttons. Only the returned
     * reference can dismiss it from code.
     */
    private AlertDialog getDialog(View v) {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setView(v).create();
        ad.show();
        return ad;
    }

    private View findV(int id) {
        return findViewById(id);
    }

    /**
     * Casts without checking, so an id that is not a TextView throws ClassCastException.
     */
    private TextView findTv(int id) {
        return (TextView) findV(id);
    }

    /**
     * 设置NumberPicker的文字颜色(通过反射)
     *
     * @param numberPicker
     * @param color
     */
    public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        // Looks for the EditText child that shows the selected value. It recolors that child and
        // the private wheel paint that draws the neighbouring values. Returns true on the first
        // success, and false if no child is an EditText or every attempt throws.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Class<?> wheelView = numberPicker.getClass();
                    // mSelectorWheelPaint is a private field of the platform NumberPicker, so it
                    // is reached by reflection, and setAccessible must come before get.
                    Field selectorWheelPaintField = wheelView.getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // invalidate forces a redraw so the new paint color appears at once, not on
                    // the next scroll.
                    numberPicker.invalidate();
                    return true;
                } catch (Exception e) {
                    // Any exception, such as a missing field or a failed cast, is logged here, and
                    // the loop moves on to the next child.
                    Log.d("setNumberPickerTextColor", "NoSuchFieldException");

                }
            }
        }
        return false;
    }

    /**
     * Shows a warning text without a button listener and changes no setting.
     */
    class AsyncRefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            t.getDialog(null, "异句刷新",
                    "由于涉及大面积代码调整，该功能尚未完善，开启后会导致插件的其他一些功能异常，如点击事件、推送等，若非刚需请勿开启！", "我已了解", null, "", null, "", null);
        }
    }

    class FullVersionDialogListener implements View.OnClickListener {

        class EmptyDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }

        /**
         * Saves the label of the checked RadioButton as "alignment". contentView must be the view
         * holding the group, because the checked id is looked up there.
         */
        class AlignmentChangeListener implements RadioGroup.OnCheckedChangeListener {

            private final View contentView;

            AlignmentChangeListener(View contentView) {
                this.contentView = contentView;
            }

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                t.putString("alignment", (
                        (RadioButton) contentView.findViewById(id)
                ).getText().toString());
            }
        }

        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Shows settings_layout in a dialog whose first button opens the payment help page through
     * PayHelpDialogListener.
     */
    class PayDialogClickListener implements View.OnClickListener {

        class EmptyPayDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }

        class PayHelpDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String url = "http://help.app.example/help/pay.html";
                t.postUrl(url);
            }
        }

        @Override
        public void onClick(View v) {
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_layout, null);
            t.getDialog(ll, "", "",
                    "购买完整版", new PayHelpDialogListener(),
                    "取消", null, "", null);
        }

    }

    /**
     * Starts the purchase flow for a logged-in user. It shows the ID and state, and its first
     * button leads to a second dialog that repeats the ID and offers to copy it.
     */
    class PayAccountClickListener implements View.OnClickListener {

        /**
         * Holds the id read when the first dialog opened and passes it on, so later steps need no
         * second lookup.
         */
        class UserIdDialogListener implements DialogInterface.OnClickListener {

            private final String userId;

            UserIdDialogListener(String userId) {
                this.userId = userId;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                t.getDialog(null, "购买完整版",
                        new StringBuffer("您的用户ID为：").append(userId)
                                .append("，付费时请务必将用户ID填入转账备注，以便身份识别！")
                                .toString(), "复制ID继续购买", new CopyIdDialogListener(
                        userId), "取消", null, "", null);
            }

            /**
             * Passes id to copyStr, confirms with a toast and then opens the payment help page, in
             * that order, so the ID is handled before the page opens.
             */
            class CopyIdDialogListener implements DialogInterface.OnClickListener {

                private final String userId;

                CopyIdDialogListener(String userId) {
                    this.userId = userId;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.copyStr(userId);
                    t.toast(new StringBuffer().append("已复制 ")
                            .append(userId).toString());
                    String url = "http://help.app.example/help/pay.html";
                    t.postUrl(url);
                }
            }
        }

        class EmptyAccountDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }

        @Override
        public void onClick(View v) {
            // An empty "id" means the user has not logged in. The user is sent to Dynamic with a
            // toast instead of seeing the dialog.
            String id = t.getString("id");
            if (id.equals("")) {
                t.toast("请先登录一句帐号！");
                t.startActivity(Dynamic.class);
            } else {
                // The dialog is shown before tvp is filled. tvp belongs to ll, which the dialog
                // already displays, so setting it afterwards still updates what the user sees.
                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_layout, null);
                t.getDialog(ll, "", "", "购买完整版",
                        new UserIdDialogListener(id), "取消", null, "", null);
                TextView tvp = (TextView) ll.findViewById(R.id.tvExample);
                String str = "";
                String col = "";
                // State 0, 1 and 2 pick the status suffix and its color. Any other value leaves
                // both empty.
                int s = t.getInt("state");
                if (s == 0) {
                    str = "(未购买！您无法使用桌面插件)";
                    col = "#FF0000";
                } else if (s == 1) {
                    str = "(验证中……您可暂时使用所有功能)";
                    col = "#4499EE";
                } else if (s == 2) {
                    str = "(已购买，您可使用所有功能)";
                    col = "#008B00";
                }
                tvp.setTextColor(t.parseColor(col));
                tvp.setText(new StringBuffer()
                        .append("用户ID：").append(id).append(str)
                        .toString());
            }
        }
    }

	// 支付ID
	class PayIdClickListener implements View.OnClickListener{
		/**
		 * Same login check and status line as the other pay listeners. This one uses settings_pay
		 * and adds a third button that submits the payment.
		 */
		@Override
		public void onClick(View p1){
			final String userId=t.getString("id");
			if(userId.equals("")){
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
			}else{
				LinearLayout l=(LinearLayout)getLayoutInflater().inflate(R.layout.settings_pay,null);
				// The first button leads to the copy-ID prompt, 取消 has no listener, and 提交付费
				// starts PaySubmitListener's request thread.
				t.getDialog(l, "", "","购买完整版", new CopyIdPromptListener(userId),"取消",null, "提交付费", new PaySubmitListener(userId));
				TextView tvPayId = t.findTv(l, R.id.tvPayId);

				// Example: id "42" with state 1 gives "用户ID：42  验证中……". There are two spaces
				// because the separator space is followed by the suffix's own leading space.
				int state = t.getInt("state");
				String stateText="";
				String color="";
				if(state==0){
					stateText=" 未购买";
					color="#FF0000";
				}else if(state==1){
					stateText=" 验证中……";
					color="#4499EE";
				}else if(state==2){
					stateText=" 已购买";
					color="#008B00";
				}	
				tvPayId.setTextColor(t.parseColor(color));
				tvPayId.setText("用户ID："+userId+" "+stateText);
			}
		}
		/**
		 * Second step: repeats the ID with a warning to put it in the transfer note, then hands
		 * the ID to CopyIdConfirmListener.
		 */
		class CopyIdPromptListener implements DialogInterface.OnClickListener{
			private final String id;
			@Override
			public void onClick(DialogInterface p1, int p2){
				t.getDialog(null,"购买完整版","您的用户ID为："+id+"，转账时请务必将用户ID填入转账备注，否则会购买失败！！！","复制ID继续购买",new CopyIdConfirmListener(id),"取消",null,"",null);
			}
			CopyIdPromptListener(String id){
				this.id=id;
			}
			//复制ID并打开网址
			class CopyIdConfirmListener implements DialogInterface.OnClickListener{
				/**
				 * Copies the ID, confirms it in a toast, then opens the payment help page.
				 */
				private final String id;
				@Override
				public void onClick(DialogInterface p1, int p2){
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://site.example/help/pay.html");
				}
				CopyIdConfirmListener(String id){
					this.id=id;
				}
			}
		}

		//关闭
		class EmptyDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which){}
		}

		// 提交付费
		class PaySubmitListener implements DialogInterface.OnClickListener{
			/**
			 * The id captured when the pay dialog opened. It is sent with the request even if "id"
			 * changes later.
			 */
			private final String id;
			//查询帮助
			class PayHelpListener implements DialogInterface.OnClickListener{
				/**
				 * Opens a help page. It is not attached to any dialog in this class.
				 */
				@Override
				public void onClick(DialogInterface p1, int p2){
					t.postUrl("http://mirror.example/help/pay.html");
				}
			}
			PaySubmitListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(DialogInterface p1, int p2){
				// The request runs on a new thread so the thread that draws the UI never waits on
				// the network. Results come back only through handler.
				new Thread(new PayRequestTask(id)).start();
			}
			class PayRequestTask implements Runnable{
				private final String id;
				PayRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					// Builds a code-2 message. obj ends up holding the reply or the failure text,
					// and finally posts it either way, so each submit produces exactly one toast.
					Message msg = new Message();
					msg.what = 2;
					try{
						// The query string is "m=pay&id=" plus the id; id 42 gives m=pay&id=42.
						// The reply text is shown to the user unchanged.
						msg.obj = t.sendGet("http://site.example/api/"+"pay.php", "m=pay&id=" + id);
					}catch (Exception e){
						msg.obj = "提交付费失败！"+e.toString();												   
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Works like PayIdClickListener, but tapping the promote text inside the pay dialog opens
	 * PromoteDialogClickListener.
	 */
	class PromoteTextClickListener implements View.OnClickListener{
		@Override
		public void onClick(View p1){
			final String userId=t.getString("id");
			if(userId.equals("")){
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
			}else{
				LinearLayout l=(LinearLayout)getLayoutInflater().inflate(R.layout.settings_pay,null);
				// Button roles as in PayIdClickListener: copy-ID prompt, cancel, and submit
				// through PromoteSubmitListener.
				t.getDialog(l, "", "","购买完整版", new PromoteIdPromptListener(userId),"取消",null, "提交付费", new PromoteSubmitListener(userId));
				TextView tvPayPromote = t.findTv(l, R.id.tvPayPromote);
				t.setClick(tvPayPromote, new PromoteDialogClickListener());
				TextView tvPayId = t.findTv(l, R.id.tvPayId);

				int state = t.getInt("state");
				String stateText="";
				String color="";
				if(state==0){
					stateText=" 未购买";
					color="#FF0000";
				}else if(state==1){
					stateText=" 验证中……";
					color="#4499EE";
				}else if(state==2){
					stateText=" 已购买";
					color="#008B00";
				}	
				tvPayId.setTextColor(t.parseColor(color));
				tvPayId.setText("用户ID："+userId+" "+stateText);
			}
		}

		/**
		 * Prompts with the user ID and passes it to PromoteIdConfirmListener for copying.
		 */
		class PromoteIdPromptListener implements DialogInterface.OnClickListener{
			private final String id;
			@Override
			public void onClick(DialogInterface p1, int p2){
				t.getDialog(null,"购买完整版","您的用户ID为："+id+"，转账时请务必将用户ID填入转账备注，否则会购买失败！！！","复制ID继续购买",new PromoteIdConfirmListener(id),"取消",null,"",null);
			}
			PromoteIdPromptListener(String id){
				this.id=id;
			}
			//复制ID并打开网址
			class PromoteIdConfirmListener implements DialogInterface.OnClickListener{
				private final String id;
				@Override
				public void onClick(DialogInterface p1, int p2){
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://site.example/help/pay.html");
				}
				PromoteIdConfirmListener(String id){
					this.id=id;
				}
			}
		}

		/**
		 * Same prompt-and-copy chain as PromoteIdPromptListener, with its own nested confirm
		 * class.
		 */
		class PromoteCopyIdPromptListener implements DialogInterface.OnClickListener{
			private final String id;
			@Override
			public void onClick(DialogInterface p1, int p2){
				t.getDialog(null,"购买完整版","您的用户ID为："+id+"，转账时请务必将用户ID填入转账备注，否则会购买失败！！！","复制ID继续购买",new PromoteCopyIdConfirmListener(id),"取消",null,"",null);
			}
			PromoteCopyIdPromptListener(String id){
				this.id=id;
			}
			//复制ID并打开网址
			class PromoteCopyIdConfirmListener implements DialogInterface.OnClickListener{
				private final String id;
				@Override
				public void onClick(DialogInterface p1, int p2){
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://site.example/help/pay.html");
				}
				PromoteCopyIdConfirmListener(String id){
					this.id=id;
				}
			}
		}

		class PromoteSubmitListener implements DialogInterface.OnClickListener{
			private final String id;
			PromoteSubmitListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(DialogInterface p1, int p2){
				// Network work goes to a new thread; the result returns through handler as a
				// code-2 toast.
				new Thread(new PromoteRequestTask(id)).start();
			}
			/**
			 * Sends "m=pay&id=" with the captured id and posts the reply or "提交付费失败！" plus the
			 * exception text.
			 */
			class PromoteRequestTask implements Runnable{
				private final String id;
				PromoteRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					Message msg = new Message();
					msg.what = 2;
					try{
						msg.obj = t.sendGet("http://site.example/api/"+"pay.php", "m=pay&id=" + id);
					}catch (Exception e){
						msg.obj = "提交付费失败！"+e.toString();												   
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
		}

		// 推广查询
		class PromoteDialogClickListener implements View.OnClickListener{
			/**
			 * Opens the promotion dialog with a close button and an activate button. Neither
			 * button has a listener.
			 */
			@Override
			public void onClick(View p1){
				View l=findTv(R.layout.settings_pay_promote);
				AlertDialog dialog= t.getDialog(l, "", "","关闭",null,"激活完整版",null,"",null);

				// 将 mShowing 置为 false，使点击按钮后对话框不会自动关闭
				try{
					// The field is looked up on the superclass of the dialog's runtime class. If
					// it is not declared there, the lookup throws and the empty catch leaves the
					// dialog unchanged.
					Field field = dialog.getClass(). getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog,new Boolean(false));
				}catch (Exception e){}
			}
			/**
			 * Same request shape as the pay tasks: code 2, pay query, and a failure text that
			 * includes the exception.
			 */
			class PromoteDialogRequestTask implements Runnable{
				private final String id;
				PromoteDialogRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					Message msg = new Message();
					msg.what = 2;
					try{
						msg.obj = t.sendGet("http://site.example/api/"+"pay.php", "m=pay&id=" + id);
					}catch (Exception e){
						msg.obj = "提交付费失败！"+e.toString();												   
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Login check, pay dialog and status line as in the other pay listeners. Here the promote text
	 * opens ActivatePromoteListener for the same id.
	 */
	class PromoteActivateClickListener implements View.OnClickListener{
		@Override
		public void onClick(View p1){
			final String userId=t.getString("id");
			if(userId.equals("")){
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
			}else{
				LinearLayout l=(LinearLayout)getLayoutInflater().inflate(R.layout.settings_pay,null);
				// 提交付费 starts SubmitPaymentListener, and the first button starts the copy-ID
				// prompt chain in IdPromptListener.
				t.getDialog(l, "", "","购买完整版", new IdPromptListener(userId),"取消",null, "提交付费", new SubmitPaymentListener(userId));
				TextView tvPayPromote = t.findTv(l, R.id.tvPayPromote);
				t.setClick(tvPayPromote, new ActivatePromoteListener(userId));
				TextView tvPayId = t.findTv(l, R.id.tvPayId);

				int state = t.getInt("state");
				String stateText="";
				String color="";
				if(state==0){
					stateText=" 未购买";
					color="#FF0000";
				}else if(state==1){
					stateText=" 验证中……";
					color="#4499EE";
				}else if(state==2){
					stateText=" 已购买";
					color="#008B00";
				}	
				tvPayId.setTextColor(t.parseColor(color));
				tvPayId.setText("用户ID："+userId+" "+stateText);
			}
		}

		//关闭
		class NoOpDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which){}
		}

		/**
		 * Repeats the ID with its transfer-note warning. The copy button then runs
		 * IdConfirmListener.
		 */
		class IdPromptListener implements DialogInterface.OnClickListener{
			private final String id;
			@Override
			public void onClick(DialogInterface p1, int p2){
				t.getDialog(null,"购买完整版","您的用户ID为："+id+"，转账时请务必将用户ID填入转账备注，否则会购买失败！！！","复制ID继续购买",new IdConfirmListener(id),"取消",null,"",null);
			}
			IdPromptListener(String id){
				this.id=id;
			}
			//复制ID并打开网址
			class IdConfirmListener implements DialogInterface.OnClickListener{
				private final String id;
				@Override
				public void onClick(DialogInterface p1, int p2){
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://site.example/help/pay.html");
				}
				IdConfirmListener(String id){
					this.id=id;
				}
			}
		}
		/**
		 * Submits the payment for the captured id on a background thread.
		 */
		class SubmitPaymentListener implements DialogInterface.OnClickListener{

			private final String id;
			SubmitPaymentListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(DialogInterface p1, int p2){
				new Thread(new PaymentRequestTask(id)).start();
			}
			/**
			 * Posts exactly one code-2 message, carrying either the reply or the failure text with
			 * the exception.
			 */
			class PaymentRequestTask implements Runnable{
				private final String id;
				PaymentRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					Message msg = new Message();
					msg.what = 2;
					try{
						msg.obj = t.sendGet("http://site.example/api/"+"pay.php", "m=pay&id=" + id);
					}catch (Exception e){
						msg.obj = "提交付费失败！"+e.toString();												   
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
		}
		class ActivatePromoteListener implements View.OnClickListener{
			private final String id;
			ActivatePromoteListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(View p1){
				View l=findTv(R.layout.settings_pay_promote);
				t.getDialog(l, "", "","关闭",null,"",null,"激活完整版",new ActivateRequestListener(id));
			}
			class ActivateRequestListener implements DialogInterface.OnClickListener{
				private final String id;
				ActivateRequestListener(String id){
					this.id=id;
				}
				@Override
				public void onClick(DialogInterface p1, int p2){
					Message msg = new Message();
					msg.what = 2;
					try{
						msg.obj = t.sendGet("http://site.example/api/" + "pay.php", "m=promote&id=" + id);
					}catch (Exception e){
						msg.obj = "请求失败，请稍后再试！"+e.toString();												   
					}finally{
						handler.sendMessage(msg);
					}								
				}	
			}
		}					
	}

	/**
	 * Pay dialog reached after a login check. Its promote text opens a dialog whose activate
	 * button sends m=promote for the same id.
	 */
	class PayPanelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String id = t.getString("id");
			if (id.equals("")) {
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
				// Returning early skips the dialog, so nothing below runs without an id.
				return;
			}
			LinearLayout l = (LinearLayout) getLayoutInflater().inflate(
					R.layout.settings_pay, null);
			// 显示购买完整版对话框。
			t.getDialog(l, "", "", "购买完整版", new UserIdDialogListener(id),
					"取消", null, "提交付费", new SubmitPayListener(id));
			// The promote view lives inside the pay layout. Its click opens a second dialog on top
			// of the pay dialog.
			TextView tvFreeFirst = t.findTv(l, R.id.tvPayPromote);
			t.setClick(tvFreeFirst, new ActivatePromoteListener(id));
			// 显示付款状态。
			TextView tvPayId = t.findTv(l, R.id.tvPayId);
			String color = "";
			String status = "";
			// The same three-way state mapping as the other pay dialogs, with the suffix after the
			// ID.
			int state = t.getInt("state");
			if (state == 0) {
				status = " 未购买";
				color = "#FF0000";
			} else if (state == 1) {
				status = " 验证中……";
				color = "#4499EE";
			} else if (state == 2) {
				status = " 已购买";
				color = "#008B00";
			}

			tvPayId.setTextColor(t.parseColor(color));
			tvPayId.setText("用户ID：" + id + " " + status);
		}

		class PurchaseConfirmListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}

			class RandomCodeListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String rand = Long.toString(System.currentTimeMillis())
							.substring(7, 6);
					t.getDialog(
							null,
							"购买完整版",
							"您的付费随机码为：" + rand
									+ "，付费时请务必将此随机码填入转账备注！",
							"购买完整版", new OpenPayHelpListener(), "复制随机码",
							new CopyCodeListener(rand), "", null);
				}

				class CopyCodeListener implements DialogInterface.OnClickListener {
					private final String rand;

					CopyCodeListener(String rand) {
						this.rand = rand;
					}

					@Override
					public void onClick(DialogInterface dialog, int which) {
						t.copyStr("已复制 " + rand);
					}
				}

				class OpenPayHelpListener implements DialogInterface.OnClickListener {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						t.postUrl("http://mirror.example/help/pay.html");
					}
				}
			}
		}

		/**
		 * First step of the copy flow: shows the ID with its transfer-note warning and offers to
		 * copy it.
		 */
		class UserIdDialogListener implements DialogInterface.OnClickListener {
			private final String id;

			UserIdDialogListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.getDialog(
						null,
						"购买完整版",
						"您的用户ID为：" + id + "，转账时请务必将用户ID填入转账备注，否则会购买失败！！！",
						"复制ID继续购买", new CopyIdListener(id), "取消", null, "", null);
			}

			/**
			 * Copies the ID, confirms it in a toast and opens the payment help page.
			 */
			class CopyIdListener implements DialogInterface.OnClickListener {
				private final String id;

				CopyIdListener(String id) {
					this.id = id;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.copyStr(id);
					t.toast("已复制用户ID " + id);
					t.postUrl("http://app.example/help/pay.html");
				}
			}
		}

		/**
		 * Runs the payment request off the UI thread when 提交付费 is pressed.
		 */
		class SubmitPayListener implements DialogInterface.OnClickListener {
			private final String id;

			SubmitPayListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 提交购买
				new Thread(new PaySubmitTask(id)).start();
			}

			/**
			 * Each run sends one request and always posts exactly one code-2 message from finally.
			 */
			class PaySubmitTask implements Runnable {
				private final String id;

				PaySubmitTask(String id) {
					this.id = id;
				}

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					try {
						msg.obj = t.sendGet("http://app.example/api/" + "pay.php",
								"m=pay&id=" + id);
					} catch (Exception e) {
						msg.obj = "提交付费失败！" + e.toString();
					} finally {
						handler.sendMessage(msg);
					}

				}
			}
		}

		/**
		 * Opens the promotion layout with a close button and an activate button.
		 */
		class ActivatePromoteListener implements View.OnClickListener {
			private final String id;

			ActivatePromoteListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(View v) {
				View promoteLayout = getLayoutInflater().inflate(
						R.layout.settings_pay_promote, null);
				t.getDialog(promoteLayout, "", "", "关闭", null, "", null,
						"激活完整版", new ActivateConfirmListener(id));
			}

			/**
			 * The activate button starts ActivateTask with the same id on a new thread.
			 */
			class ActivateConfirmListener implements DialogInterface.OnClickListener {
				private final String id;

				ActivateConfirmListener(String id) {
					this.id = id;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new ActivateTask(id)).start();
				}

				/**
				 * Sends "m=promote&id=" plus the id and posts the reply as a toast.
				 */
				class ActivateTask implements Runnable {
					private final String id;

					ActivateTask(String id) {
						this.id = id;

					}

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						try {
							msg.obj = t.sendGet("http://app.example/api/" + "pay.php",
									"m=promote&id=" + id);
						} catch (Exception e) {
							// Unlike the pay task, this failure text leaves out the exception, so
							// the user only sees a generic retry message.
							msg.obj = "请求失败，请稍后再试！";
						} finally {
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}

	/**
	 * Same as PayPanelClickListener, except that opening the promote dialog also starts
	 * QueryPromoteTask to fill in its status line.
	 */
	class PayStatusClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String id = t.getString("id");
			if (id.equals("")) {
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
				return;
			}
			LinearLayout l = (LinearLayout) getLayoutInflater().inflate(
					R.layout.settings_pay, null);
			// 显示购买完整版对话框。
			t.getDialog(l, "", "", "购买完整版", new UserIdDialogListener(id),
					"取消", null, "提交付费", new SubmitPayListener(id));
			TextView tvFreeFirst = t.findTv(l, R.id.tvPayPromote);
			t.setClick(tvFreeFirst, new ActivatePromoteListener(id));
			// 显示付款状态。
			TextView tvPayId = t.findTv(l, R.id.tvPayId);
			String color = "";
			String status = "";
			int state = t.getInt("state");
			if (state == 0) {
				status = " 未购买";
				color = "#FF0000";
			} else if (state == 1) {
				status = " 验证中……";
				color = "#4499EE";
			} else if (state == 2) {
				status = " 已购买";
				color = "#008B00";
			}

			tvPayId.setTextColor(t.parseColor(color));
			tvPayId.setText("用户ID：" + id + " " + status);
		}

		class SubmitPayListener implements DialogInterface.OnClickListener {
			private final String id;

			SubmitPayListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 提交购买
				new Thread(new PaySubmitTask(id)).start();
			}

			class PaySubmitTask implements Runnable {
				private final String id;

				PaySubmitTask(String id) {
					this.id = id;
				}

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					try {
						msg.obj = t.sendGet("http://app.example/api/" + "pay.php",
								"m=pay&id=" + id);
					} catch (Exception e) {
						msg.obj = "提交付费失败！" + e.toString();
					} finally {
						handler.sendMessage(msg);
					}

				}
			}
		}

		class ActivatePromoteListener implements View.OnClickListener {
			private final String id;

			ActivatePromoteListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(View v) {
				View promoteLayout = getLayoutInflater().inflate(
						R.layout.settings_pay_promote, null);
				t.getDialog(promoteLayout, "", "", "关闭", null, "", null,
						"激活完整版", new ActivateConfirmListener(id));
				// Started after the dialog is shown, so the view it fills already exists. Until
				// the reply arrives, the status view keeps the text from its layout.
				new Thread(new QueryPromoteTask(promoteLayout, id)).start();
			}

			class ActivateConfirmListener implements DialogInterface.OnClickListener {
				private final String id;

				ActivateConfirmListener(String id) {
					this.id = id;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new ActivateTask(id)).start();
				}

				class ActivateTask implements Runnable {
					private final String id;

					ActivateTask(String id) {
						this.id = id;

					}

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						try {
							msg.obj = t.sendGet("http://app.example/api/" + "pay.php",
									"m=promote&id=" + id);
						} catch (Exception e) {
							msg.obj = "请求失败，请稍后再试！";
						} finally {
							handler.sendMessage(msg);
						}
					}
				}
			}

			/**
			 * Asks the server for the promotion status ("m=query") and shows the reply in
			 * tvPayPromoteState through handler code 3.
			 */
			class QueryPromoteTask implements Runnable {
				private final String id;
				private final View layout;

				QueryPromoteTask(View layout, String id) {
					this.layout = layout;
					this.id = id;
				}

				@Override
				public void run() {
					// holder.tv is looked up before the request. The message is built around
					// holder before its msg field is set; this works because the message refers to
					// the same holder object, and the field is filled before finally sends it.
					C holder = new C();
					holder.tv = t.findTv(layout,
							R.id.tvPayPromoteState);
					Message msg = t.msg(3, holder);
					try {
						holder.msg = t.sendGet("http://app.example/api/" + "pay.php",
								"m=query&id=" + id);
					} catch (Exception e) {
						// On failure the status view shows 数据加载失败！ instead of a reply.
						holder.msg = "数据加载失败！";
					} finally {
						handler.sendMessage(msg);
					}
				}
			}
		}

		class UserIdDialogListener implements DialogInterface.OnClickListener {
			private final String id;

			UserIdDialogListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.getDialog(null, "购买完整版",
						"您的用户ID为：" + id + "，转账时请务必将用户ID填入转账备注，否则会购买失败！！！",
						"复制ID继续购买", new CopyIdListener(id), "取消", null, "", null);
			}

			class CopyIdListener implements DialogInterface.OnClickListener {
				private final String id;

				CopyIdListener(String id) {
					this.id = id;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.copyStr(id);
					t.toast("已复制用户ID " + id);
					t.postUrl("http://app.example/help/pay.html");
				}
			}
		}

		/**
		 * Flips "twoClick" on each click. No view is updated, so any box showing it must toggle
		 * itself.
		 */
		class TwoClickToggleListener implements View.OnClickListener {
			@Override
			public void onClick(View arg0) {
				if (t.getBoolean("twoClick")) {
					t.putBoolean("twoClick", false);
				} else {
					t.putBoolean("twoClick", true);
				}
			}
		}

		class NoOpDialogListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}
	}

	class AlignmentClickListener2 implements View.OnClickListener {

		/**
		 * Alias for the enclosing activity, used for every call in this class and its nested
		 * listeners.
		 */
		Settings settings = Settings.this;

		public void onClick(View v) {
			// The view is inflated with no parent because the dialog hosts it.
			View alignmentView = settings.getLayoutInflater().inflate(R.layout.settings_alignment, null);

			// The view is shown before the radio buttons are set. It is the same view object, so
			// the changes still appear.
			settings.t.getDialog(alignmentView, "", "", "确定", new AlignmentDialogListener(), "取消", null, "", null);

			// A stored "左对齐" selects rbZuo, "右对齐" selects rbYou, and any other value, including an
			// empty one, leaves rbZhong.
			String key = "alignment";
			String alignment = settings.t.getString(key);

			RadioButton alignmentButton = (RadioButton) alignmentView.findViewById(R.id.rbZhong);
			if (alignment.equals("左对齐")) {
				alignmentButton = (RadioButton) alignmentView.findViewById(R.id.rbZuo);
			} else if (alignment.equals("右对齐")) {
				alignmentButton = (RadioButton) alignmentView.findViewById(R.id.rbYou);
			}
			alignmentButton.setChecked(true);

			// The change listener is attached after the initial check, so restoring the stored
			// value does not write it back.
			RadioGroup alignmentGroup = (RadioGroup) alignmentView.findViewById(R.id.rgSettingsAlignment);
			alignmentGroup.setOnCheckedChangeListener(new AlignmentChangeListener(alignmentView));
		}

		class AlignmentDialogListener implements DialogInterface.OnClickListener {
			public void onClick(DialogInterface dialog, int which) {
			}
		}

		class AlignmentChangeListener implements RadioGroup.OnCheckedChangeListener {

			View alignmentView;

			AlignmentChangeListener(View alignmentView) {
				this.alignmentView = alignmentView;
			}

			/**
			 * Saves the label of the checked button, not its id. Reopening the dialog compares
			 * against these exact label strings, so the layout labels and the strings in onClick
			 * must stay identical.
			 */
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String key = "alignment";
				String value = ((RadioButton) alignmentView.findViewById(checkedId)).getText().toString();
				settings.t.putString(key, value);
			}
		}

	}

	class HelpClickListener implements View.OnClickListener {

		Settings settings = Settings.this;

		public void onClick(View v) {
			// Shows the FAQ text with its help button. The message uses <br/> tags as line breaks.
			settings.t.getDialog(
				null,
				"", "Q：桌面插件列表中没有“一句”？<br/>A：部分机型或桌面会出现，重启手机试试？<br/><br/>Q：桌面插件一直显示“加载中”？<br/>A：没有获取到数据，移除插件再重新添加试试？<br/><br/>Q：桌面插件的刷新时间间隔是多少？<br/>A：一句APP桌面插件的刷新时间间隔为1小时左右，由系统自动控制，因此一句APP无后台Service占用。<br/><br/>Q：一句APP莫名其妙地崩溃？<br/>A：卸载重装或清除数据试试，如果经常闪退请及时反馈给开发者。",
				"确定", null,
				"查看帮助", new HelpLinkListener(),
				"", null
			);
		}

		class HelpLinkListener implements DialogInterface.OnClickListener {
			public void onClick(DialogInterface dialog, int which) {
				String url = "http://static.app.example/help/";
				settings.t.postUrl(url);
			}
		}

		/**
		 * Stores the label of the checked button under "click" whenever the selection changes.
		 */
		class ClickModeChangeListener implements RadioGroup.OnCheckedChangeListener {

			View clickView;

			ClickModeChangeListener(View clickView) {
				this.clickView = clickView;
			}

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String key = "click";
				String value = ((RadioButton) clickView.findViewById(checkedId)).getText().toString();
				settings.t.putString(key, value);
			}
		}

		class FontColorConfirmListener implements DialogInterface.OnClickListener {

			NumberPicker numberPicker;
			EditText editText;

			FontColorConfirmListener(NumberPicker numberPicker, EditText editText) {
				this.numberPicker = numberPicker;
				this.editText = editText;
			}

			/**
			 * Saves the size first, then checks the color. Empty stores "" and reports the white
			 * default; a "#" plus six hex digits is stored; anything else shows an error. Only the
			 * first two paths call dismiss, and the size is written even when the color is
			 * rejected.
			 */
			public void onClick(DialogInterface dialog, int which) {
				settings.t.putSizeInt("fontSize", numberPicker.getValue());

				String color = editText.getText().toString();
				if (color.equals("")) {
					settings.t.putString("widgetFontColor", color);
					settings.t.toast("字体颜色为默认的白色");
					dialog.dismiss();
				} else if (settings.t.match("#[0-9a-fA-F]{6}", color)) {
					Color.parseColor(color);
					settings.t.putString("widgetFontColor", color);
					dialog.dismiss();
				} else {
					settings.t.toast("输入的颜色代码有误！");
				}
			}
		}

	}

	class WidgetClickListener implements View.OnClickListener {

		Settings settings = Settings.this;

		public void onClick(View v) {
			View clickView = settings.getLayoutInflater().inflate(R.layout.settings_widgetclick, null);

			settings.t.getDialog(clickView, "", "", "确定", null, "取消", null, "", null);

			String key = "click";
			String click = settings.t.getString(key);

			RadioButton clickButton = (RadioButton) clickView.findViewById(R.id.etSenZidingRegex);
			if (click.equals("无")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.etSenZidingUrl);
			} else if (click.equals("进入主界面")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.rgSettingsClick);
			} else if (click.equals("复制句子")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.etSenZidingSourceRegex);
			}
			clickButton.setChecked(true);

			RadioGroup radioGroup = (RadioGroup) clickView.findViewById(R.id.etSenZidingDes);
			radioGroup.setOnCheckedChangeListener(new WidgetClickChangeListener(clickView));

			key = "twoClick2";
			click = settings.t.getString(key);

			clickButton = (RadioButton) clickView.findViewById(R.id.rbCopySen);
			if (click.equals("无")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.rbShuaxin);
			} else if (click.equals("进入主界面")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.rgSettingsTwoClick);
			} else if (click.equals("复制句子")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.rbJinru);
			}
			clickButton.setChecked(true);

			radioGroup = (RadioGroup) clickView.findViewById(R.id.rbWu);
			radioGroup.setOnCheckedChangeListener(new TwoClickChangeListener(clickView));
		}

		/**
		 * Writes on every change, so a choice is already stored whether the dialog then closes
		 * with 确定 or 取消.
		 */
		class WidgetClickChangeListener implements RadioGroup.OnCheckedChangeListener {

			View clickView;

			WidgetClickChangeListener(View clickView) {
				this.clickView = clickView;
			}

			/**
			 * The label of the checked button becomes the "click" value that the restore code
			 * compares against.
			 */
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String key = "click";
				String value = ((RadioButton) clickView.findViewById(checkedId)).getText().toString();
				settings.t.putString(key, value);
			}
		}

		/**
		 * Same as WidgetClickChangeListener, for the double-click key "twoClick2".
		 */
		class TwoClickChangeListener implements RadioGroup.OnCheckedChangeListener {

			View clickView;

			TwoClickChangeListener(View clickView) {
				this.clickView = clickView;
			}

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String key = "twoClick2";
				String value = ((RadioButton) clickView.findViewById(checkedId)).getText().toString();
				settings.t.putString(key, value);
			}
		}

		/**
		 * Same size-then-color save as FontColorConfirmListener: an empty color means the default,
		 * six hex digits are accepted, anything else is refused.
		 */
		class WidgetFontColorConfirmListener implements DialogInterface.OnClickListener {

			NumberPicker numberPicker;
			EditText editText;

			WidgetFontColorConfirmListener(NumberPicker numberPicker, EditText editText) {
				this.numberPicker = numberPicker;
				this.editText = editText;
			}

			public void onClick(DialogInterface dialog, int which) {
				settings.t.putSizeInt("fontSize", numberPicker.getValue());

				String color = editText.getText().toString();
				if (color.equals("")) {
					settings.t.putString("widgetFontColor", color);
					settings.t.toast("字体颜色为默认的白色");
					dialog.dismiss();
				} else if (settings.t.match("#[0-9a-fA-F]{6}", color)) {
					Color.parseColor(color);
					settings.t.putString("widgetFontColor", color);
					dialog.dismiss();
				} else {
					settings.t.toast("输入的颜色代码有误！");
				}
			}
		}

	}

	class WidgetClickDialogListener implements View.OnClickListener {

		Settings settings = Settings.this;

		public void onClick(View v) {
			View clickView = settings.getLayoutInflater().inflate(R.layout.settings_widgetclick, null);

			settings.t.getDialog(clickView, "", "", "确定", null, "取消", null, "", null);

			String key = "click";
			String click = settings.t.getString(key);

			RadioButton clickButton = (RadioButton) clickView.findViewById(R.id.etSenZidingSourceRegex);
			if (click.equals("无")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.etSenZidingRegex);
			} else if (click.equals("进入主界面")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.rbWu);
			} else if (click.equals("复制句子")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.rgSettingsClick);
			}
			clickButton.setChecked(true);

			RadioGroup radioGroup = (RadioGroup) clickView.findViewById(R.id.etSenZidingUrl);
			radioGroup.setOnCheckedChangeListener(new DialogClickChangeListener(clickView));

			key = "twoClick2";
			click = settings.t.getString(key);

			clickButton = (RadioButton) clickView.findViewById(R.id.rbJinru);
			if (click.equals("无")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.rbCopySen);
			} else if (click.equals("进入主界面")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.rbTwoWu);
			} else if (click.equals("复制句子")) {
				clickButton = (RadioButton) clickView.findViewById(R.id.rgSettingsTwoClick);
			}
			clickButton.setChecked(true);

			radioGroup = (RadioGroup) clickView.findViewById(R.id.rbShuaxin);
			radioGroup.setOnCheckedChangeListener(new DialogTwoClickChangeListener(clickView));
		}

		/**
		 * Stores the label of the checked single-click button under "click" on every change.
		 */
		class DialogClickChangeListener implements RadioGroup.OnCheckedChangeListener {

			View clickView;

			DialogClickChangeListener(View clickView) {
				this.clickView = clickView;
			}

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String key = "click";
				String value = ((RadioButton) clickView.findViewById(checkedId)).getText().toString();
				settings.t.putString(key, value);
			}
		}

		/**
		 * Stores the label of the checked double-click button under "twoClick2" on every change.
		 */
		class DialogTwoClickChangeListener implements RadioGroup.OnCheckedChangeListener {

			View clickView;

			DialogTwoClickChangeListener(View clickView) {
				this.clickView = clickView;
			}

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String key = "twoClick2";
				String value = ((RadioButton) clickView.findViewById(checkedId)).getText().toString();
				settings.t.putString(key, value);
			}
		}

		class DialogVerticalCheckListener implements View.OnClickListener {

			CheckBox cbVertical;
			CheckBox cbSourceVR;

			DialogVerticalCheckListener(CheckBox cbVertical, CheckBox cbSourceVR) {
				this.cbVertical = cbVertical;
				this.cbSourceVR = cbSourceVR;
			}

			/**
			 * Refuses vertical while "ladder" is on: the click has already checked the box, so it
			 * is unchecked again and nothing is stored. Otherwise the stored flag is flipped, and
			 * the source option is shown only while vertical is on.
			 */
			public void onClick(View v) {
				if (settings.t.getBoolean("ladder")) {
					settings.t.toast("阶梯式排版模式下不能使用竖向排版");
					cbVertical.setChecked(false);
				} else if (settings.t.getBoolean("vertical")) {
					settings.t.putBoolean("vertical", false);
					cbSourceVR.setVisibility(View.GONE);
				} else {
					settings.t.putBoolean("vertical", true);
					cbSourceVR.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	/**
	 * Opens the layout dialog with the vertical box, its source sub-option and the ladder box.
	 * Each box writes through its own listener at click time, so the dialog buttons carry no
	 * listeners.
	 */
	class LayoutSettingsClickListener implements View.OnClickListener {

		Settings settings = Settings.this;

		public void onClick(View v) {

			View layoutView = getLayoutInflater().inflate(R.layout.settings_layout, null);

			settings.t.getDialog(layoutView, "", "", "确定", null, "取消", null, "", null);

			CheckBox cbVertical = (CheckBox) layoutView.findViewById(R.id.cbVertical);
			CheckBox cbSourceVR = (CheckBox) layoutView.findViewById(R.id.cbSourceVR);

			// The source sub-option keeps the layout's visibility and is made visible only when
			// vertical is already on.
			boolean vertical = settings.t.getBoolean("vertical");
			cbSourceVR.setChecked(settings.t.getBoolean("sourceVR"));
			if (vertical) {
				cbSourceVR.setVisibility(View.VISIBLE);
			}
			cbVertical.setChecked(vertical);
			// The vertical listener gets both boxes because it may reset the vertical box and must
			// show or hide the sub-option.
			cbVertical.setOnClickListener(new LayoutVerticalCheckListener(cbVertical, cbSourceVR));
			cbSourceVR.setOnClickListener(new SourceVRCheckListener(cbSourceVR));

			CheckBox cbLadder = (CheckBox) layoutView.findViewById(R.id.cbLadder);
			cbLadder.setChecked(settings.t.getBoolean("ladder"));
			cbLadder.setOnClickListener(new LadderCheckListener(cbLadder));

		}

		/**
		 * Enforces the rule that vertical and ladder cannot both be on, checking the ladder flag
		 * before flipping vertical.
		 */
		class LayoutVerticalCheckListener implements View.OnClickListener {

			CheckBox cbVertical;
			CheckBox cbSourceVR;

			LayoutVerticalCheckListener(CheckBox cbVertical, CheckBox cbSourceVR) {
				this.cbVertical = cbVertical;
				this.cbSourceVR = cbSourceVR;
			}

			public void onClick(View v) {
				if (settings.t.getBoolean("ladder")) {
					settings.t.toast("阶梯式排版模式下不能使用竖向排版");
					cbVertical.setChecked(false);
				} else if (settings.t.getBoolean("vertical")) {
					settings.t.putBoolean("vertical", false);
					cbSourceVR.setVisibility(View.GONE);
				} else {
					settings.t.putBoolean("vertical", true);
					cbSourceVR.setVisibility(View.VISIBLE);
				}
			}
		}

		class SourceVRCheckListener implements View.OnClickListener {

			CheckBox cbSourceVR;

			SourceVRCheckListener(CheckBox cbSourceVR) {
				this.cbSourceVR = cbSourceVR;
			}

			/**
			 * Reads the box after the click has toggled it, so the stored flag matches what the
			 * user sees.
			 */
			public void onClick(View v) {
				if (cbSourceVR.isChecked()) {
					settings.t.putBoolean("sourceVR", true);
				} else {
					settings.t.putBoolean("sourceVR", false);
				}
			}
		}

		class LadderCheckListener implements View.OnClickListener {

			CheckBox cbLadder;

			LadderCheckListener(CheckBox cbLadder) {
				this.cbLadder = cbLadder;
			}

			/**
			 * Mirror of the vertical rule: ladder is refused while vertical is on, and the box the
			 * click just checked is unchecked again.
			 */
			public void onClick(View v) {
				if (settings.t.getBoolean("vertical")) {
					settings.t.toast("竖向排版模式下不能使用阶梯式排版");
					cbLadder.setChecked(false);
				} else if (settings.t.getBoolean("ladder")) {
					settings.t.putBoolean("ladder", false);
				} else {
					settings.t.putBoolean("ladder", true);
				}
			}

		}

	}

	/**
	 * 排版设置监听器，用于设置竖向排版和阶梯式排版。
	 * 
	 */
	class LayoutDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 实现自定义对话框，AlertDialog提供自定义视图的方法。
			View ll = getView(R.layout.settings_layout);
			t.getDialog(ll, "", "", "确定", null, "取消", null, "", null);

			CheckBox cbVertical = (CheckBox) ll.findViewById(R.id.cbVertical);
			final CheckBox cbSourceVR = (CheckBox) ll
					.findViewById(R.id.cbSourceVR);
			
			// The sub-option's check state is loaded even when it stays hidden, so it is already
			// correct when vertical is turned on.
			boolean b_vertical = t.getBoolean("vertical");
			cbSourceVR.setChecked(t.getBoolean("sourceVR"));
			if (b_vertical) {
				cbSourceVR.setVisibility(View.VISIBLE);
			}
			// 根据vertical值在vertical后添加对勾
			cbVertical.setChecked(b_vertical);
			// 为cbVertical设置监听器
			cbVertical.setOnClickListener(new VerticalCheckListener(cbVertical,
					cbSourceVR));

			cbSourceVR
					.setOnClickListener(new SourceVRCheckListener(cbSourceVR));

			CheckBox cbLadder = (CheckBox) ll.findViewById(R.id.cbLadder);
			cbLadder.setChecked(t.getBoolean("ladder"));
			cbLadder.setOnClickListener(new LadderCheckListener(cbLadder));

		}

		/**
		 * 句源一个都没选时给出提示
		 * 
		 */
		class SourceCheckSaveListener implements
				DialogInterface.OnClickListener {
			/**
			 * Only warns when all three boxes are unchecked. No setting changes, so the empty
			 * choice stays stored.
			 */
			private final CheckBox cbYiju, cbBendi, cbZiding;

			SourceCheckSaveListener(CheckBox cbYiju, CheckBox cbBendi,
					CheckBox cbZiding) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!cbYiju.isChecked() && !cbBendi.isChecked()
						&& !cbZiding.isChecked()) {
					t.toast("什么都不选 那我决定给你用一句源 哼");
				}
			}
		}

		/**
		 * 显示离线句库的下载状态对话框
		 * 
		 */
		class OfflineLibraryDialogListener implements
				DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String message;
				String buttonText;
				// The status text and the button label depend on whether isFileExist finds
				// "sentences" under "yiju". The button has no listener here.
				if (t.isFileExist("sentences", "yiju")) {
					message = new StringBuffer()
							.append("您可以在联网时下载离线句库，它包含了一句源内所有古诗词句，这样您在无网络时也可以正常刷新句子。")
							.append("\n离线句库状态：已下载").toString();
					buttonText = "重新下载";
				} else {
					message = new StringBuffer()
							.append("您可以在联网时下载离线句库，它包含了一句源内所有古诗词句，这样您在无网络时也可以正常刷新句子。")
							.append("\n离线句库状态：未下载").toString();
					buttonText = "下载离线句库";
				}
				t.getDialog(null, "离线句库", message, buttonText, null, "取消",
						null);
			}
		}

		/**
		 * 切换一句源的启用状态
		 * 
		 */
		class YijuToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Flips "senYiju" from its stored value, not from the box state.
				if (t.getBoolean("senYiju")) {
					t.putBoolean("senYiju", false);
				} else {
					t.putBoolean("senYiju", true);
				}
			}
		}

		/**
		 * 点击垂直排版时的响应
		 * 
		 */
		class VerticalCheckListener implements View.OnClickListener {
			private final CheckBox cbVertical, cbSourceVR;

			VerticalCheckListener(CheckBox cbVertical,
					CheckBox cbSourceVR) {
				this.cbVertical = cbVertical;
				this.cbSourceVR = cbSourceVR;
			}

			/**
			 * Same vertical rule as the other layout listeners, written with a nested if.
			 */
			@Override
			public void onClick(View v) {
				if (t.getBoolean("ladder")) {
					t.toast("阶梯式排版模式下不能使用竖向排版");
					cbVertical.setChecked(false);
				} else {
					if (t.getBoolean("vertical")) {
						t.putBoolean("vertical", false);
						cbSourceVR.setVisibility(View.GONE);
					} else {
						t.putBoolean("vertical", true);
						cbSourceVR.setVisibility(View.VISIBLE);
					}
				}
			}

		}

		class SourceVRCheckListener implements View.OnClickListener {
			private final CheckBox cbSourceVR;

			SourceVRCheckListener(CheckBox cbSourceVR) {
				this.cbSourceVR = cbSourceVR;
			}

			@Override
			public void onClick(View v) {
				if (cbSourceVR.isChecked()) {
					t.putBoolean("sourceVR", true);
				} else {
					t.putBoolean("sourceVR", false);
				}
			}
		}

		/**
		 * 点击阶梯式排版时的响应
		 * 
		 */
		class LadderCheckListener implements View.OnClickListener {

			private final CheckBox cbLadder;

			LadderCheckListener(CheckBox cbLadder) {
				this.cbLadder = cbLadder;
			}

			@Override
			public void onClick(View v) {
				if (t.getBoolean("vertical")) {
					t.toast("竖向排版模式下不能使用阶梯式排版");
					cbLadder.setChecked(false);
				} else if (t.getBoolean("ladder")) {
					t.putBoolean("ladder", false);
				} else {
					t.putBoolean("ladder", true);
				}
			}

			/**
			 * 保存自定义句源的地址和正则
			 * 
			 */
			class CustomUrlSaveListener implements
					DialogInterface.OnClickListener {
				private final EditText etSZU, etSZR;

				CustomUrlSaveListener(EditText etSZU, EditText etSZR) {
					this.etSZU = etSZU;
					this.etSZR = etSZR;
				}

				/**
				 * Writes both fields exactly as typed, without any check, so empty strings are
				 * stored as well.
				 */
				public void onClick(DialogInterface dialog, int whichButton) {
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
				}
			}
		}
	}

	/**
	 * 排版设置监听器，用于设置竖向排版和阶梯式排版。
	 * 
	 */
	class AltLayoutDialogListener implements View.OnClickListener {

		/**
		 * Same dialog as LayoutDialogListener, built from the same layout keys.
		 */
		@Override
		public void onClick(View v) {

			// 实现自定义对话框，AlertDialog提供自定义视图的方法。
			View ll = getView(R.layout.settings_layout);
			t.getDialog(ll, "", "", "确定", null, "取消", null, "", null);

			CheckBox cbVertical = (CheckBox) ll.findViewById(R.id.cbVertical);
			final CheckBox cbSourceVR = (CheckBox) ll
					.findViewById(R.id.cbSourceVR);
			
			boolean b_vertical = t.getBoolean("vertical");
			cbSourceVR.setChecked(t.getBoolean("sourceVR"));
			if (b_vertical) {
				cbSourceVR.setVisibility(View.VISIBLE);
			}
			// 根据vertical值在vertical后添加对勾
			cbVertical.setChecked(b_vertical);
			// 为cbVertical设置监听器
			cbVertical.setOnClickListener(new VerticalCheckListener(cbVertical,
					cbSourceVR));

			cbSourceVR
					.setOnClickListener(new SourceVRCheckListener(cbSourceVR));

			CheckBox cbLadder = (CheckBox) ll.findViewById(R.id.cbLadder);
			cbLadder.setChecked(t.getBoolean("ladder"));
			cbLadder.setOnClickListener(new LadderCheckListener(cbLadder));
		}

		/**
		 * 句源一个都没选时给出提示
		 * 
		 */
		class SourceCheckSaveListener implements
				DialogInterface.OnClickListener {
			private final CheckBox cbYiju, cbBendi, cbZiding;

			SourceCheckSaveListener(CheckBox cbYiju, CheckBox cbBendi,
					CheckBox cbZiding) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!cbYiju.isChecked() && !cbBendi.isChecked()
						&& !cbZiding.isChecked()) {
					t.toast("什么都不选 那我决定给你用一句源 哼");
				}
			}
		}

		/**
		 * 点击垂直排版时的响应
		 * 
		 */
		class VerticalCheckListener implements View.OnClickListener {
			private final CheckBox cbVertical, cbSourceVR;

			VerticalCheckListener(CheckBox cbVertical,
					CheckBox cbSourceVR) {
				this.cbVertical = cbVertical;
				this.cbSourceVR = cbSourceVR;
			}

			@Override
			public void onClick(View v) {
				// Ladder blocks vertical; otherwise vertical is flipped and the sub-option's
				// visibility follows it.
				if (t.getBoolean("ladder")) {
					t.toast("阶梯式排版模式下不能使用竖向排版");
					cbVertical.setChecked(false);
				} else {
					if (t.getBoolean("vertical")) {
						t.putBoolean("vertical", false);
						cbSourceVR.setVisibility(View.GONE);
					} else {
						t.putBoolean("vertical", true);
						cbSourceVR.setVisibility(View.VISIBLE);
					}
				}
			}

		}

		class SourceVRCheckListener implements View.OnClickListener {
			private final CheckBox cbSourceVR;

			SourceVRCheckListener(CheckBox cbSourceVR) {
				this.cbSourceVR = cbSourceVR;
			}

			@Override
			public void onClick(View v) {
				if (cbSourceVR.isChecked()) {
					t.putBoolean("sourceVR", true);
				} else {
					t.putBoolean("sourceVR", false);
				}
			}
		}

		/**
		 * 点击阶梯式排版时的响应
		 * 
		 */
		class LadderCheckListener implements View.OnClickListener {

			private final CheckBox cbLadder;

			LadderCheckListener(CheckBox cbLadder) {
				this.cbLadder = cbLadder;
			}

			@Override
			public void onClick(View v) {
				// Vertical blocks ladder; the refused click is undone by unchecking the box.
				if (t.getBoolean("vertical")) {
					t.toast("竖向排版模式下不能使用阶梯式排版");
					cbLadder.setChecked(false);
				} else if (t.getBoolean("ladder")) {
					t.putBoolean("ladder", false);
				} else {
					t.putBoolean("ladder", true);
				}
			}

			/**
			 * 保存自定义句源的地址和正则
			 * 
			 */
			class CustomUrlSaveListener implements
					DialogInterface.OnClickListener {
				private final EditText etSZU, etSZR;

				CustomUrlSaveListener(EditText etSZU, EditText etSZR) {
					this.etSZU = etSZU;
					this.etSZR = etSZR;
				}

				public void onClick(DialogInterface dialog, int whichButton) {
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
				}
			}
		}

		/**
		 * 保存字体大小和字体颜色的监听器
		 * 
		 */
		class AltFontColorSaveListener implements
				DialogInterface.OnClickListener {
			private final NumberPicker np;
			private final EditText et;

			AltFontColorSaveListener(NumberPicker np, EditText et) {
				this.np = np;
				this.et = et;
			}

			/**
			 * Size first, then the color rules: empty means the default, "#" plus six hex digits
			 * is stored, anything else is refused and the dialog is not dismissed.
			 */
			public void onClick(DialogInterface dialog, int whichButton) {
				t.putSizeInt("fontSize", np.getValue());
				String fontColor = et.getText().toString();
				if (fontColor.equals("")) {
					t.putString("widgetFontColor", fontColor);
					t.toast("您未选择字体颜色，默认为白色");
					dialog.dismiss();
				} else if (t.match("#[0-9a-fA-F]{6}", fontColor)) {
					Color.parseColor(fontColor);
					t.putString("widgetFontColor", fontColor);
					dialog.dismiss();
				} else {
					t.toast("输入的颜色代码有误！");
				}
			}
		}
	}

	/**
	 * 插件字体监听器，用来设置字体大小、颜色、透明度和粗体。
	 * 
	 */
	class FontDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 实现自定义对话框，AlertDialog提供自定义视图的方法。
			View ll = getView(R.layout.settings_alignment);

			final NumberPicker np = (NumberPicker) ll.findViewById(R.id.rbZhong);
			final EditText et = (EditText) ll.findViewById(R.id.rbYou);
			final TextView textView = t.findTv(ll, R.id.rbZuo);

			t.getDialog(ll, "", "", "确定",
					new FontColorSaveListener(np, et), "取消", null, "", null);

			// 从配置中加载已保存的字体颜色
			et.setText(t.getString("widgetFontColor"));

			// 字体大小选择
			np.setMinValue(0);
			np.setMaxValue(100);
			// 选择器文字颜色
			setNumberPickerTextColor(np, R.color.gray);
			np.setValue(t.getSizeInt("fontSize"));
			textView.setTextSize(np.getValue());
			String sentence = t.getString("sentence");
			if (!sentence.equals(""))
				textView.setText(sentence.split("——")[0]);
			np.setOnValueChangedListener(new FontSizeChangeListener(textView));

			// 插件透明度选择
			SeekBar sbTransp = (SeekBar) ll.findViewById(R.id.etFontColor);
			final TextView tvST = (TextView) ll.findViewById(R.id.tvExample);
			sbTransp.setMax(255);
			int alpha = t.getInt("widgetAlpha");
			// A stored 0 is taken as 255 before the slider is set.
			alpha = alpha != 0 ? alpha : 255;
			// The slider shows transparency, the inverse of alpha. Alpha 200 puts it at 55, and
			// the label shows round(55 / 2.55) = 22%.
			sbTransp.setProgress(255 - alpha);
			tvST.setText(new StringBuffer()
					.append(new StringBuffer()
							.append("插件透明度")
							.append(Math
									.round(((255 - alpha) / 2.55)))
							.toString()).append("%").toString());
			sbTransp.setOnSeekBarChangeListener(new FontAlphaSeekListener(
					tvST));

			CheckBox cbBold = (CheckBox) ll
					.findViewById(R.id.btFontColorGet);
			cbBold.setChecked(t.getBoolean("fontBold"));

			cbBold.setOnClickListener(new FontBoldToggleListener());
		}

		/**
		 * 句源一个都没选时给出提示
		 * 
		 */
		class SourceCheckSaveListener implements
				DialogInterface.OnClickListener {
			/**
			 * Warns only when none of the three source boxes is checked.
			 */
			private final CheckBox cbYiju, cbBendi, cbZiding;

			SourceCheckSaveListener(CheckBox cbYiju, CheckBox cbBendi,
					CheckBox cbZiding) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!cbYiju.isChecked() && !cbBendi.isChecked()
						&& !cbZiding.isChecked()) {
					t.toast("什么都不选 那我决定给你用一句源 哼");
				}
			}
		}

		/**
		 * 保存字体大小和字体颜色的监听器
		 * 
		 */
		class FontColorSaveListener implements
				DialogInterface.OnClickListener {
			private final NumberPicker np;
			private final EditText et;

			FontColorSaveListener(NumberPicker np, EditText et) {
				this.np = np;
				this.et = et;
			}

			/**
			 * The size is saved even if the color is then rejected. A rejected color keeps the
			 * dialog open because dismiss is skipped.
			 */
			public void onClick(DialogInterface dialog, int whichButton) {
				t.putSizeInt("fontSize", np.getValue());
				String fontColor = et.getText().toString();
				if (fontColor.equals("")) {
					t.putString("widgetFontColor", fontColor);
					t.toast("您未选择字体颜色，默认为白色");
					dialog.dismiss();
				} else if (t.match("#[0-9a-fA-F]{6}", fontColor)) {
					Color.parseColor(fontColor);
					t.putString("widgetFontColor", fontColor);
					dialog.dismiss();
				} else {
					t.toast("输入的颜色代码有误！");
				}
			}
		}

		/**
		 * 当字体大小发生改变时的监听器
		 * 
		 */
		class FontSizeChangeListener implements
				NumberPicker.OnValueChangeListener {
			private final TextView tvExample;

			FontSizeChangeListener(TextView tvExample) {
				this.tvExample = tvExample;
			}

			/**
			 * Only updates the preview. The picked size is saved later by the dialog's 确定
			 * listener.
			 */
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				tvExample.setTextSize(newVal);
			}
		}

		/**
		 * 当透明度发生改变时的监听器
		 * 
		 */
		class FontAlphaSeekListener implements
				SeekBar.OnSeekBarChangeListener {
			private final TextView tvST;

			FontAlphaSeekListener(TextView tvST) {
				this.tvST = tvST;
			}

			/**
			 * Updates the label while dragging without saving. Progress 100 shows 39%, since 100 /
			 * 2.55 is 39.2.
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tvST.setText(new StringBuffer()
						.append(new StringBuffer()
								.append("插件透明度")
								.append(Math.round((seekBar.getProgress() / 2.55)))
								.toString()).append("%").toString());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			/**
			 * Saves only when the finger lifts, so dragging does not write every step. The stored
			 * alpha is the inverse: progress 100 stores 155.
			 */
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				t.putInt("widgetAlpha", 255 - seekBar.getProgress());
				// 51 * 4 is the same 204 threshold the other slider listeners use, the last
				// progress whose label is 80%.
				if (seekBar.getProgress() > 51 * 4) {
					t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
				}
			}
		}
		/**
		 * 点击粗体复选框时的响应监听器
		 * 
		 */
		class FontBoldToggleListener implements View.OnClickListener {
			/**
			 * Flips "fontBold" from its stored value.
			 */
			@Override
			public void onClick(View v) {
				if (t.getBoolean("fontBold")) {
					t.putBoolean("fontBold", false);
				} else {
					t.putBoolean("fontBold", true);
				}
			}

			/**
			 * 保存自定义句源的地址和正则
			 * 
			 */
			class CustomUrlSaveListener implements
					DialogInterface.OnClickListener {
				/**
				 * Saves the custom source address and its regex as two separate keys.
				 */
				private final EditText etSZU, etSZR;

				CustomUrlSaveListener(EditText etSZU, EditText etSZR) {
					this.etSZU = etSZU;
					this.etSZR = etSZR;
				}

				public void onClick(DialogInterface dialog, int whichButton) {
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
				}
			}
		}
	}

	class FontDialogOpener implements View.OnClickListener {
		FontDialogOpener() {
		}

		/**
		 * Each value is loaded from its key before its listener is attached, so loading never
		 * triggers a save.
		 */
		public void onClick(View v) {
			View localView = getView(
					R.layout.settings_font);
			NumberPicker localNumberPicker = (NumberPicker) localView
					.findViewById(R.id.npFontSize);
			EditText localEditText = (EditText) localView
					.findViewById(R.id.etFontColor);
			TextView localTextView = Settings.this.t.findTv(localView,
					R.id.tvExample);
			Settings.this.t.getDialog(localView, "", "", "确定",
					new FontColorConfirmListener(
							localNumberPicker, localEditText), "取消",
					null, "",
					null);
			// The color field starts with the stored text, so an empty field means no custom color
			// was saved.
			localEditText.setText(Settings.this.t
					.getString("widgetFontColor"));
			localNumberPicker.setMinValue(0);
			localNumberPicker.setMaxValue(100);
			Settings.this.setNumberPickerTextColor(localNumberPicker,
					R.color.gray);
			// setValue keeps the value inside the 0..100 range set just above, and the preview
			// size is taken from the resulting value.
			localNumberPicker.setValue(Settings.this.t
					.getSizeInt("fontSize"));
			localTextView.setTextSize(localNumberPicker.getValue());


			String str = Settings.this.t.getString("sentence");
			if (!str.equals("")) {
				// show only the sentence, without its source
				str = str.split("——")[0];
				localTextView.setText(str);
			}
			localNumberPicker
					.setOnValueChangedListener(new FontSizeChangeListener(
							localTextView));
			SeekBar transpSeek = (SeekBar) localView
					.findViewById(R.id.sbSettingsTransp);
			TextView transpTv = (TextView) localView
					.findViewById(R.id.tvSettingTransp);
			transpSeek.setMax(255);
			int alpha = Settings.this.t.getInt("widgetAlpha");
			// A stored 0 is read as full opacity.
			if (alpha == 0) {
				alpha = 255;
			}
			// Alpha 255 puts the slider at 0 and shows 0%. Alpha 51 gives progress 204, which
			// shows 80%.
			transpSeek.setProgress(255 - alpha);

			transpTv.setText("插件透明度"
					+ Math.round((255 - alpha) / 2.55) + "%");
			transpSeek.setOnSeekBarChangeListener(new TransparencyChangeListener(transpTv));


			CheckBox fontBold = (CheckBox) localView
					.findViewById(R.id.cbFontBold);
			fontBold.setChecked(Settings.this.t.getBoolean("fontBold"));
			fontBold
					.setOnClickListener(new FontBoldToggleListener());
			// The italic boxes for the sentence and its source use separate keys, "italicContent"
			// and "italicSource".
			CheckBox fontHitokoto = (CheckBox) localView
					.findViewById(R.id.cbFontItalicContent);
			fontHitokoto.setChecked(Settings.this.t
					.getBoolean("italicContent"));
			fontHitokoto
					.setOnClickListener(new ItalicContentToggleListener());
			CheckBox fontHitokotoSource = (CheckBox) localView
					.findViewById(R.id.cbFontItalicSource);
			fontHitokotoSource.setChecked(Settings.this.t
					.getBoolean("italicSource"));
			fontHitokotoSource
					.setOnClickListener(new ItalicSourceToggleListener());
		}

		class SourceCheckListener implements DialogInterface.OnClickListener {
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;
			
			SourceCheckListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}

			/**
			 * Warns only when all three boxes are off. The stored flags are already set by the box
			 * listeners.
			 */
			public void onClick(DialogInterface dialog,
					int which) {
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {

					Settings.this.t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}

		class FontColorConfirmListener implements
				DialogInterface.OnClickListener {
			private final NumberPicker picker;
			private final EditText colorText;

			FontColorConfirmListener(NumberPicker picker,
					EditText colorText) {
				this.picker = picker;
				this.colorText = colorText;
			}

			/**
			 * Same size-then-color save: an empty field resets to the default, "#" plus six hex
			 * digits is stored, anything else keeps the dialog open with an error toast.
			 */
			public void onClick(DialogInterface dialog,
					int which) {
				Settings.this.t.putSizeInt("fontSize", this.picker.getValue());

				String str = this.colorText.getText().toString();
				if (str.equals("")) {
					Settings.this.t.putString("widgetFontColor", str);
					Settings.this.t.toast("您未选择字体颜色，默认为白色");
					dialog.dismiss();
				} else if (Settings.this.t.match("#[0-9a-fA-F]{6}", str)) {
					Color.parseColor(str);
					Settings.this.t.putString("widgetFontColor", str);
					dialog.dismiss();
				} else {
					Settings.this.t.toast("输入的颜色代码有误！");
				}
			}
		}

		class FontSizeChangeListener implements NumberPicker.OnValueChangeListener {
			private final TextView example;

			/**
			 * Starts the sentence download on a new thread after an immediate toast. On success
			 * the handler receives code 0 and writes the file.
			 */
			class DownloadConfirmListener implements
					DialogInterface.OnClickListener {
				DownloadConfirmListener() {
				}

				public void onClick(DialogInterface dialog,
						int which) {
					Settings.this.t.toast("正在下载，请稍等……");
					new Thread(
							new SentenceDownloadTask())
							.start();
				}

				/**
				 * On failure nothing is written, and "isSentences" keeps its value.
				 */
				class SentenceDownloadTask implements Runnable {
					SentenceDownloadTask() {
					}

					public void run() {
						try {

							Settings.this.handler
									.sendMessage(Settings.this.t
											.msg(0, Settings.this.t
													.sendGet(
															"http://sentences.example/sentences",
															"")));
						} catch (Exception e) {
							Settings.this.t.toast("下载失败 "
									+ e.toString());
						}
					}
				}
			}

            FontSizeChangeListener(TextView example) {
                this.example = example;
            }

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                example.setTextSize(newVal);
            }
        }

		class TransparencyChangeListener implements SeekBar.OnSeekBarChangeListener {
			private final TextView transpView;

			TransparencyChangeListener(TextView transpView) {
				this.transpView = transpView;
			}

            /**
             * The label uses the same round(progress / 2.55) percentage as the initial text.
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.transpView.setText("插件透明度" + Math.round(seekBar.getProgress() / 2.55) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /**
             * Stores the inverse of the slider as "widgetAlpha" and warns above progress 204.
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Settings.this.t.putInt("widgetAlpha", 255 - seekBar.getProgress());

                if (seekBar.getProgress() > 204) {
                    Settings.this.t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
                }
            }
        }

		class FontBoldToggleListener implements View.OnClickListener {
			FontBoldToggleListener() {
			}

            @Override
            public void onClick(View v) {
                if (Settings.this.t.getBoolean("fontBold")) {
                    Settings.this.t.putBoolean("fontBold", false);
                } else {
                    Settings.this.t.putBoolean("fontBold", true);
                }
            }
        }

		/**
		 * Flips "italicContent" from its stored value.
		 */
		class ItalicContentToggleListener implements View.OnClickListener {
			ItalicContentToggleListener() {
			}

            @Override
            public void onClick(View v) {
                if (Settings.this.t.getBoolean("italicContent")) {
                    Settings.this.t.putBoolean("italicContent", false);
                } else {
                    Settings.this.t.putBoolean("italicContent", true);
                }
            }
        }


		class ItalicSourceToggleListener implements View.OnClickListener {
			ItalicSourceToggleListener() {
			}

			/**
			 * Saves the URL, the sentence regex and the source regex of the custom source as three
			 * separate keys.
			 */
			class CustomSourceSaveListener implements
					DialogInterface.OnClickListener {
				private final EditText etSZU;
				private final EditText etSZR;
				private final EditText etSZSR;
				CustomSourceSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}

				public void onClick(DialogInterface dialog,
						int which) {
					Settings.this.t.putString("zidingUrl", this.etSZU.getText()
							.toString());
					Settings.this.t.putString("zidingRegex", this.etSZR
								.getText().toString());
					Settings.this.t.putString("zidingSourceRegex", this.etSZSR
								.getText().toString());
				}
			}

            /**
             * Flips "italicSource" from its stored value.
             */
            @Override
            public void onClick(View v) {
                if (Settings.this.t.getBoolean("italicSource")) {
						Settings.this.t.putBoolean("italicSource", false);
				} else {
						Settings.this.t.putBoolean("italicSource", true);
				}
            }
        }
	}

	/**
	 * 字体设置点击事件
	 */
	class FontSettingsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final View layout = Settings.this.getLayoutInflater().inflate(R.layout.settings_font, null);
			final NumberPicker np = (NumberPicker) layout.findViewById(R.id.npFontSize);
			final EditText et = (EditText) layout.findViewById(R.id.etFontColor);
			final TextView tvExample = t.findTv(layout, R.id.tvExample);
			// The confirm listener receives the picker and the color field, because both are read
			// only when 确定 is pressed.
			t.getDialog(layout, "", "", "确定", new FontColorApplyListener(np, et), "取消", null, "", null);
			et.setText(t.getString("widgetFontColor"));
			np.setMinValue(0);
			np.setMaxValue(100);
			setNumberPickerTextColor(np, R.color.gray);
			np.setValue(t.getSizeInt("fontSize"));
			tvExample.setTextSize(np.getValue());
			// The preview shows the stored sentence up to its first "——", so the source part is
			// left out.
			final String sentence = t.getString("sentence");
			if (!sentence.equals("")) {
				tvExample.setText(sentence.split("——")[0]);
			}
			np.setOnValueChangedListener(new FontSizeChangeListener(tvExample));

			final SeekBar sb = (SeekBar) layout.findViewById(R.id.sbSettingsTransp);
			final TextView tvST = (TextView) layout.findViewById(R.id.tvSettingTransp);
			sb.setMax(255);
			int transp = t.getInt("widgetAlpha");
			// A missing (0) alpha is treated as fully opaque before the slider is placed.
			if (transp == 0) transp = 255;
			sb.setProgress(255 - transp);
			// Example: stored alpha 128 gives progress 127 and label round(49.8) = 50%.
			tvST.setText("插件透明度" + Math.round((255 - transp) / 2.55) + "%");
			sb.setOnSeekBarChangeListener(new TransparencyChangeListener(tvST));

			CheckBox cb = (CheckBox) layout.findViewById(R.id.cbFontBold);
			cb.setChecked(t.getBoolean("fontBold"));
			cb.setOnClickListener(new FontBoldToggleListener());

			CheckBox cbFic = (CheckBox) layout.findViewById(R.id.cbFontItalicContent);
			cbFic.setChecked(t.getBoolean("italicContent"));
			cbFic.setOnClickListener(new ItalicContentToggleListener());

			CheckBox cbFis = (CheckBox) layout.findViewById(R.id.cbFontItalicSource);
			cbFis.setChecked(t.getBoolean("italicSource"));
			cbFis.setOnClickListener(new ItalicSourceToggleListener());
		}

		/**
		 * 语句源确认：一个源都没选时提示默认使用一句源
		 */
		class NoSourceWarningListener implements DialogInterface.OnClickListener {
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;
			NoSourceWarningListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}

		/**
		 * 语句源确认：一个源都没选时提示默认使用一句源
		 */
		class NoSourceTeasingListener implements DialogInterface.OnClickListener {
			/**
			 * Same check as NoSourceWarningListener with a different toast text.
			 */
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;
			NoSourceTeasingListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
					t.toast("什么都不选 那我决定给你用一句源 哼");
				}
			}
		}

		/**
		 * 字体选择回调
		 */
		class FontColorSaveListener implements DialogInterface.OnClickListener {
			/**
			 * Size is always saved. An empty color is stored as the default, and only "#" with six
			 * hex digits passes otherwise.
			 */
			private final NumberPicker np;
			private final EditText et;
			FontColorSaveListener(NumberPicker np, EditText et) {
				this.np = np;
				this.et = et;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.putSizeInt("fontSize", np.getValue());
				final String s = et.getText().toString();
				if (s.equals("")) {
					t.putString("widgetFontColor", s);
					t.toast("您未选择字体颜色，默认为白色");
					dialog.dismiss();
				} else if (t.match("#[0-9a-fA-F]{6}", s)) {
					Color.parseColor(s);
					t.putString("widgetFontColor", s);
					dialog.dismiss();
				} else {
					t.toast("输入的颜色代码有误！");
				}
			}
		}

		/**
		 * 字体选择回调
		 */
		class FontColorApplyListener implements DialogInterface.OnClickListener {
			private final NumberPicker np;
			private final EditText et;
			FontColorApplyListener(final NumberPicker np, final EditText et) {
				this.np = np;
				this.et = et;
			}

			/**
			 * Same rules as FontColorSaveListener: only the two accepted paths call dismiss, so a
			 * bad color keeps the dialog open.
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.putSizeInt("fontSize", np.getValue());
				final String s = et.getText().toString();
				if (s.equals("")) {
					t.putString("widgetFontColor", s);
					t.toast("您未选择字体颜色，默认为白色");
					dialog.dismiss();
				} else if (t.match("#[0-9a-fA-F]{6}", s)) {
					// 颜色代码格式正确时再做一次解析校验
					Color.parseColor(s);
					t.putString("widgetFontColor", s);
					dialog.dismiss();
				} else {
					t.toast("输入的颜色代码有误！");
				}
			}

			/**
			 * 确认下载语句
			 */
			class DownloadConfirmListener implements DialogInterface.OnClickListener {
				/**
				 * Toasts first, then downloads on a new thread, so the toast appears before the
				 * wait starts.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.toast("正在下载，请稍等……");
					new Thread(new DownloadTask()).start();
				}

				/**
				 * 在后台下载语句并交给 handler 处理
				 */
				class DownloadTask implements Runnable {
					/**
					 * A successful download reaches the handler as code 0. A failure only shows a
					 * toast with the exception text.
					 */
					@Override
					public void run() {
						try {
							handler.sendMessage(t.msg(0, t.sendGet("http://static.quotes.example/sentences", "")));
						} catch (Exception e) {
							t.toast("下载失败 " + e.toString());
						}
					}
				}
			}
		}

		/**
		 * 修改插件语句字体大小回调
		 */
		class FontSizeChangeListener implements NumberPicker.OnValueChangeListener {
			/**
			 * Keeps the preview text size equal to the picker value while it changes.
			 */
			private final TextView tvExample;
			FontSizeChangeListener(TextView tvExample) {
				this.tvExample = tvExample;
			}
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tvExample.setTextSize(newVal);
			}

			/**
			 * 确认下载语句
			 */
			class SentenceDownloadConfirmListener implements DialogInterface.OnClickListener {
				/**
				 * Same download path as DownloadConfirmListener: a toast, then a worker thread,
				 * then handler code 0.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.toast("正在下载，请稍等……");
					new Thread(new SentenceDownloadTask()).start();
				}

				/**
				 * 在后台下载语句并交给 handler 处理
				 */
				class SentenceDownloadTask implements Runnable {
					@Override
					public void run() {
						try {
							handler.sendMessage(t.msg(0, t.sendGet("http://static.quotes.example/sentences", "")));
						} catch (Exception e) {
							t.toast("下载失败 " + e.toString());
						}
					}
				}
			}
		}

		/**
		 * 透明度滑动条改变事件
		 */
		class TransparencyChangeListener implements SeekBar.OnSeekBarChangeListener {
			/**
			 * Shows transparency as a percentage of 255 and saves alpha when the drag ends.
			 */
			private final TextView tvST;
			TransparencyChangeListener(final TextView tvST) {
				this.tvST = tvST;
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvST.setText("插件透明度" + Math.round(seekBar.getProgress() / 2.55) + "%");
			}

			/**
			 * Progress above 204 (more than 80% transparent) adds the warning after saving.
			 */
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				t.putInt("widgetAlpha", 255 - seekBar.getProgress());
				if (seekBar.getProgress() > 204) t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
			}
		}

		/**
		 * 字体加粗复选框点击事件
		 */
		class FontBoldToggleListener implements View.OnClickListener {
			/**
			 * Flips "fontBold".
			 */
			@Override
			public void onClick(View v) {
				if (t.getBoolean("fontBold")) {
					t.putBoolean("fontBold", false);
				} else {
					t.putBoolean("fontBold", true);
				}
			}
		}

		/**
		 * 语句斜体
		 */
		class ItalicContentToggleListener implements View.OnClickListener {
			/**
			 * Flips "italicContent".
			 */
			@Override
			public void onClick(View v) {
				if (t.getBoolean("italicContent")) {
					t.putBoolean("italicContent", false);
				} else {
					t.putBoolean("italicContent", true);
				}
			}
		}

		/**
		 * 出处斜体
		 */
		class ItalicSourceToggleListener implements View.OnClickListener {
			/**
			 * Flips "italicSource".
			 */
			@Override
			public void onClick(View v) {
				if (t.getBoolean("italicSource")) {
					t.putBoolean("italicSource", false);
				} else {
					t.putBoolean("italicSource", true);
				}
			}

			/**
			 * 保存自定义源的地址和正则
			 */
			class CustomSourceSaveListener implements DialogInterface.OnClickListener {
				/**
				 * Saves the three custom-source fields under their own keys.
				 */
				private final EditText etSZU;
				private final EditText etSZR;
				private final EditText etSZSR;
				CustomSourceSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
					t.putString("zidingSourceRegex", etSZSR.getText().toString());
				}
			}

			/**
			 * 打开源页面并关闭设置
			 */
			class SourcePageListener implements DialogInterface.OnClickListener {
				/**
				 * Opens the source page and then finishes the activity, so settings close after
				 * the page is opened.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://quotes.example/source/");
					finish();
				}
			}
		}
	}

	
	/**
	 * Opens the font dialog: size picker, color field, preview, transparency slider and three
	 * style boxes, each loaded from its key before its listener is attached.
	 */
	class FontSettingsClick implements View.OnClickListener {
		public void onClick(View view) {
			View layout = getView(R.layout.settings_font);
			final NumberPicker picker = (NumberPicker) layout.findViewById(R.id.npFontSize);
			final EditText colorText = (EditText) layout.findViewById(R.id.etFontColor);
			TextView tvExample = t.findTv(layout, R.id.tvExample);
			// The picker and color field are captured by the confirm listener. Closing without 确定
			// saves neither the size nor the color.
			t.getDialog(layout, "", "", "确定", new ColorConfirmListener(picker, colorText), "取消", null, "", null);
			colorText.setText(t.getString("widgetFontColor"));
			picker.setMinValue(0);
			picker.setMaxValue(100);
			setNumberPickerTextColor(picker, R.color.gray);
			picker.setValue(t.getSizeInt("fontSize"));
			tvExample.setTextSize(picker.getValue());
			String sentence = t.getString("sentence");
			if (!sentence.equals("")) {
				// show only the sentence, without the "——source" suffix
				tvExample.setText(sentence.split("——")[0]);
			}
			picker.setOnValueChangedListener(new FontSizeChangeListener(tvExample));
			// The slider and its label work on transparency, not alpha, so every value below is
			// 255 minus the stored one.
			SeekBar sb = (SeekBar) layout.findViewById(R.id.sbSettingsTransp);
			TextView tvTransp = (TextView) layout.findViewById(R.id.tvSettingTransp);
			sb.setMax(255);
			int alpha = t.getInt("widgetAlpha");
			// 0 means no value stored yet: treat as fully opaque
			if (alpha == 0) {
				alpha = 255;
			}
			sb.setProgress(255 - alpha);
			tvTransp.setText("插件透明度" + Math.round((255 - alpha) / 2.55) + "%");
			sb.setOnSeekBarChangeListener(new TransparencyListener(tvTransp));
			CheckBox cbBold = (CheckBox) layout.findViewById(R.id.cbFontBold);
			cbBold.setChecked(t.getBoolean("fontBold"));
			cbBold.setOnClickListener(new BoldToggleListener());
			CheckBox cbItalicContent = (CheckBox) layout.findViewById(R.id.cbFontItalicContent);
			cbItalicContent.setChecked(t.getBoolean("italicContent"));
			cbItalicContent.setOnClickListener(new ItalicContentToggleListener());
			CheckBox cbItalicSource = (CheckBox) layout.findViewById(R.id.cbFontItalicSource);
			cbItalicSource.setChecked(t.getBoolean("italicSource"));
			cbItalicSource.setOnClickListener(new ItalicSourceToggleListener());
		}

		/**
		 * Warns when every source box is unchecked and changes nothing.
		 */
		class SourceCheckListener implements DialogInterface.OnClickListener {
			private final CheckBox cbYiju, cbBendi, cbZiding;
			SourceCheckListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}
			public void onClick(DialogInterface dialog, int which) {
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}

		class ColorConfirmListener implements DialogInterface.OnClickListener {
			private final NumberPicker picker;
			private final EditText colorText;
			ColorConfirmListener(NumberPicker picker, EditText colorText) {
				this.picker = picker;
				this.colorText = colorText;
			}
			/**
			 * Size first, then color: empty stores "", "#" with six hex digits is stored, anything
			 * else is refused and the dialog stays open.
			 */
			public void onClick(DialogInterface dialog, int which) {
				t.putSizeInt("fontSize", picker.getValue());
				String s = colorText.getText().toString();
				if (s.equals("")) {
					t.putString("widgetFontColor", s);
					t.toast("您未选择字体颜色，默认为白色");
					dialog.dismiss();
				} else if (t.match("#[0-9a-fA-F]{6}", s)) {
					Color.parseColor(s);
					t.putString("widgetFontColor", s);
					dialog.dismiss();
				} else {
					t.toast("输入的颜色代码有误！");
				}
			}
			
			/**
			 * Starts a worker that downloads sentences and hands the text to the handler as code
			 * 0.
			 */
			class DownloadClickListener implements DialogInterface.OnClickListener {
				public void onClick(DialogInterface dialog, int which) {
					t.toast("正在下载，请稍等……");
					new Thread(new DownloadTask()).start();
				}

				class DownloadTask implements Runnable {
					public void run() {
						try {
							handler.sendMessage(t.msg(0, t.sendGet("http://static.app.example/sentences", "")));
						} catch (Exception e) {
							t.toast("下载失败 " + e.toString());
						}
					}
				}
			}
		}

		/**
		 * Preview only; saving is done by ColorConfirmListener.
		 */
		class FontSizeChangeListener implements NumberPicker.OnValueChangeListener {
			private final TextView tvExample;
			FontSizeChangeListener(TextView tvExample) {
				this.tvExample = tvExample;
			}
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tvExample.setTextSize(newVal);
			}
		}

		class TransparencyListener implements SeekBar.OnSeekBarChangeListener {
			private final TextView tvTransp;
			TransparencyListener(TextView tvTransp) {
				this.tvTransp = tvTransp;
			}
			/**
			 * Progress 51 shows 20%, since 51 / 2.55 is exactly 20.
			 */
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvTransp.setText("插件透明度" + Math.round(seekBar.getProgress() / 2.55) + "%");
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				t.putInt("widgetAlpha", 255 - seekBar.getProgress());
				// 204 of 255 is the 80% point of the slider (204 / 2.55 = 80), so the warning
				// appears once progress passes it; at 205 the label still rounds to 80%.
				if (seekBar.getProgress() > 204) {
					t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
				}
			}
		}

		/**
		 * Flips "fontBold" from its stored value.
		 */
		class BoldToggleListener implements View.OnClickListener {
			public void onClick(View view) {
				if (t.getBoolean("fontBold")) {
					t.putBoolean("fontBold", false);
				} else {
					t.putBoolean("fontBold", true);
				}
			}
		}

		/**
		 * Flips "italicContent" from its stored value.
		 */
		class ItalicContentToggleListener implements View.OnClickListener {
			public void onClick(View view)  {
				if (t.getBoolean("italicContent")) {
					t.putBoolean("italicContent", false);
				} else {
					t.putBoolean("italicContent", true);
				}
			}
		}

		/**
		 * Flips "italicSource" from its stored value.
		 */
		class ItalicSourceToggleListener implements View.OnClickListener {
			public void onClick(View view)  {
				if (t.getBoolean("italicSource")) {
					t.putBoolean("italicSource", false);
				} else {
					t.putBoolean("italicSource", true);
				}
			}
			
			/**
			 * Writes the URL and both regexes as typed.
			 */
			class CustomSourceSaveListener implements DialogInterface.OnClickListener {
				private final EditText etSZU, etSZR, etSZSR;
				CustomSourceSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}
				public void onClick(DialogInterface dialog, int which) {
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
					t.putString("zidingSourceRegex", etSZSR.getText().toString());
				}
			}
			
			/**
			 * Opens the source page and closes the activity.
			 */
			class SourceLinkListener implements DialogInterface.OnClickListener {
				public void onClick(DialogInterface dialog, int which)  {
					t.postUrl("http://app.example/source/");
					finish();
				}
			}
		}
	}
	
	/**
	 * Same font dialog as FontSettingsClick, wired to the Alt-named nested listeners.
	 */
	class FontSettingsAltClick implements View.OnClickListener {
		public void onClick(View view) {
			View layout = getView(R.layout.settings_font);
			final NumberPicker picker = (NumberPicker) layout.findViewById(R.id.npFontSize);
			final EditText colorText = (EditText) layout.findViewById(R.id.etFontColor);
			TextView tvExample = t.findTv(layout, R.id.tvExample);
			// AltColorConfirmListener reads the picker and color field only when 确定 is pressed.
			t.getDialog(layout, "", "", "确定", new AltColorConfirmListener(picker, colorText), "取消", null, "", null);
			colorText.setText(t.getString("widgetFontColor"));
			picker.setMinValue(0);
			picker.setMaxValue(100);
			setNumberPickerTextColor(picker, R.color.gray);
			picker.setValue(t.getSizeInt("fontSize"));
			tvExample.setTextSize(picker.getValue());
			String sentence = t.getString("sentence");
			if (!sentence.equals("")) {
				// show only the sentence, without the "——source" suffix
				tvExample.setText(sentence.split("——")[0]);
			}
			picker.setOnValueChangedListener(new AltFontSizeChangeListener(tvExample));
			SeekBar sb = (SeekBar) layout.findViewById(R.id.sbSettingsTransp);
			TextView tvTransp = (TextView) layout.findViewById(R.id.tvSettingTransp);
			sb.setMax(255);
			// A 0 alpha is read as fully opaque, putting the slider at 0.
			int alpha = t.getInt("widgetAlpha");
			// 0 means no value stored yet: treat as fully opaque
			if (alpha == 0) {
				alpha = 255;
			}
			sb.setProgress(255 - alpha);
			tvTransp.setText("插件透明度" + Math.round((255 - alpha) / 2.55) + "%");
			sb.setOnSeekBarChangeListener(new AltTransparencyListener(tvTransp));
			CheckBox cbBold = (CheckBox) layout.findViewById(R.id.cbFontBold);
			cbBold.setChecked(t.getBoolean("fontBold"));
			cbBold.setOnClickListener(new AltBoldToggleListener());
			CheckBox cbItalicContent = (CheckBox) layout.findViewById(R.id.cbFontItalicContent);
			cbItalicContent.setChecked(t.getBoolean("italicContent"));
			cbItalicContent.setOnClickListener(new AltItalicContentToggleListener());
			CheckBox cbItalicSource = (CheckBox) layout.findViewById(R.id.cbFontItalicSource);
			cbItalicSource.setChecked(t.getBoolean("italicSource"));
			cbItalicSource.setOnClickListener(new AltItalicSourceToggleListener());
		}

		/**
		 * Warns only when all three boxes are off.
		 */
		class AltSourceCheckListener implements DialogInterface.OnClickListener {
			private final CheckBox cbYiju, cbBendi, cbZiding;
			AltSourceCheckListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}
			public void onClick(DialogInterface dialog, int which) {
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}

		class AltColorConfirmListener implements DialogInterface.OnClickListener {
			private final NumberPicker picker;
			private final EditText colorText;
			AltColorConfirmListener(NumberPicker picker, EditText colorText) {
				this.picker = picker;
				this.colorText = colorText;
			}
			/**
			 * Saves size, then checks color: empty means the default, "#" plus six hex digits
			 * passes, anything else is refused.
			 */
			public void onClick(DialogInterface dialog, int which) {
				t.putSizeInt("fontSize", picker.getValue());
				String s = colorText.getText().toString();
				if (s.equals("")) {
					t.putString("widgetFontColor", s);
					t.toast("您未选择字体颜色，默认为白色");
					dialog.dismiss();
				} else if (t.match("#[0-9a-fA-F]{6}", s)) {
					Color.parseColor(s);
					t.putString("widgetFontColor", s);
					dialog.dismiss();
				} else {
					t.toast("输入的颜色代码有误！");
				}
			}
			
			/**
			 * Toasts, then downloads on a new thread. The handler writes the file on code 0.
			 */
			class AltDownloadClickListener implements DialogInterface.OnClickListener {
				public void onClick(DialogInterface dialog, int which) {
					t.toast("正在下载，请稍等……");
					new Thread(new AltDownloadTask()).start();
				}

				class AltDownloadTask implements Runnable {
					public void run() {
						try {
							handler.sendMessage(t.msg(0, t.sendGet("http://static.app.example/sentences", "")));
						} catch (Exception e) {
							t.toast("下载失败 " + e.toString());
						}
					}
				}
			}
		}

		/**
		 * Keeps the preview text size equal to the picker value.
		 */
		class AltFontSizeChangeListener implements NumberPicker.OnValueChangeListener {
			private final TextView tvExample;
			AltFontSizeChangeListener(TextView tvExample) {
				this.tvExample = tvExample;
			}
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tvExample.setTextSize(newVal);
			}
		}

		class AltTransparencyListener implements SeekBar.OnSeekBarChangeListener {
			private final TextView tvTransp;
			AltTransparencyListener(TextView tvTransp) {
				this.tvTransp = tvTransp;
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvTransp.setText("插件透明度" + Math.round(seekBar.getProgress() / 2.55) + "%");
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			/**
			 * Stores alpha as 255 minus progress, then warns when progress passes 204.
			 */
			public void onStopTrackingTouch(SeekBar seekBar) {
				t.putInt("widgetAlpha", 255 - seekBar.getProgress());
				if (seekBar.getProgress() > 204) {
					t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
				}
			}
		}

		/**
		 * Flips "fontBold".
		 */
		class AltBoldToggleListener implements View.OnClickListener {
			public void onClick(View view) {
				if (t.getBoolean("fontBold")) {
					t.putBoolean("fontBold", false);
				} else {
					t.putBoolean("fontBold", true);
				}
			}
		}

		class AltItalicContentToggleListener implements View.OnClickListener {
			public void onClick(View view)  {
				if (t.getBoolean("italicContent")) {
					t.putBoolean("italicContent", false);
				} else {
					t.putBoolean("italicContent", true);
				}
			}
		}

		/**
		 * Flips "italicSource".
		 */
		class AltItalicSourceToggleListener implements View.OnClickListener {
			public void onClick(View view)  {
				if (t.getBoolean("italicSource")) {
					t.putBoolean("italicSource", false);
				} else {
					t.putBoolean("italicSource", true);
				}
			}
			
			/**
			 * Writes the custom URL and both regexes under their three keys.
			 */
			class AltCustomSourceSaveListener implements DialogInterface.OnClickListener {
				private final EditText etSZU, etSZR, etSZSR;
				AltCustomSourceSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}
				public void onClick(DialogInterface dialog, int which) {
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
					t.putString("zidingSourceRegex", etSZSR.getText().toString());
				}
			}
			
			/**
			 * Opens the source page and then finishes the activity.
			 */
			class AltSourceLinkListener implements DialogInterface.OnClickListener {
				public void onClick(DialogInterface dialog, int which)  {
					t.postUrl("http://app.example/source/");
					finish();
				}
			}
		}
	}

	/**
	 * Builds the same font dialog again, with listener classes nested in this class.
	 */
	class FontSettingsClickListener2 implements View.OnClickListener{
		@Override
		public void onClick(View p1)
		{
			View source_fontLayout=getView(R.layout.settings_font);
			NumberPicker npFontSize=(NumberPicker) source_fontLayout.findViewById(R.id.npFontSize);
			EditText etFontColor=(EditText) source_fontLayout.findViewById(R.id.etFontColor);
			TextView tvExample=t.findTv(source_fontLayout,R.id.tvExample);
			t.getDialog(source_fontLayout,"","","确定",
			new FontColorSaveListener(npFontSize,etFontColor),"取消",null,
			"",null);
			etFontColor.setText(t.getString("widgetFontColor"));
			npFontSize.setMinValue(0);
			npFontSize.setMaxValue(100);
			setNumberPickerTextColor(npFontSize,R.color.gray);
			npFontSize.setValue(t.getSizeInt("fontSize"));
			tvExample.setTextSize(npFontSize.getValue());
			
			// The sentence is cut at the first "——" for the preview. An empty stored sentence
			// leaves the layout's preview text.
			String sen=t.getString("sentence");
			if(!sen.equals("")){
				sen=sen.split("——")[0];
				tvExample.setText(sen);
			}
			npFontSize.setOnValueChangedListener(new FontSizeChangeListener(tvExample));
			
			SeekBar sbTransp=(SeekBar) source_fontLayout.findViewById(R.id.sbSettingsTransp);
			TextView tvST=(TextView) source_fontLayout.findViewById(R.id.tvSettingTransp);
			sbTransp.setMax(255);
			// Here progress first holds the stored alpha and is then inverted for the slider. A
			// stored 0 becomes 255.
			int progress=t.getInt("widgetAlpha");
			if(progress==0){progress=255;}
			// Example: alpha 204 gives slider 51 and label 20%.
			sbTransp.setProgress(255-progress);
			tvST.setText("插件透明度"+Math.round((255-progress)/2.55)+"%");
			sbTransp.setOnSeekBarChangeListener(new TranspSeekBarListener(tvST));
			
			CheckBox cbFontBold=(CheckBox) source_fontLayout.findViewById(R.id.cbFontBold);
			cbFontBold.setChecked(t.getBoolean("fontBold"));
			cbFontBold.setOnClickListener(new FontBoldToggleListener());
			
			CheckBox cbFontIC=(CheckBox) source_fontLayout.findViewById(R.id.cbFontItalicContent);
			cbFontIC.setChecked(t.getBoolean("italicContent"));
			cbFontIC.setOnClickListener(new ItalicContentToggleListener());
			
			CheckBox cbFontIS=(CheckBox) source_fontLayout.findViewById(R.id.cbFontItalicSource);
			cbFontIS.setChecked(t.getBoolean("italicSource"));
			cbFontIS.setOnClickListener(new ItalicSourceToggleListener());
			
		}
		/**
		 * Warns when none of the three source boxes is checked.
		 */
		class SourceSelectWarnListener implements DialogInterface.OnClickListener{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;
			SourceSelectWarnListener(CheckBox cb1, CheckBox cb2, CheckBox cb3)
			{
				this.cbYiju = cb1;
				this.cbBendi = cb2;
				this.cbZiding = cb3;
			}
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				if(!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()){
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}
		/**
		 * Flips "italicSource" from its stored value.
		 */
		class ItalicSourceToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("italicSource")){
					t.putBoolean("italicSource",false);
				}else{
					t.putBoolean("italicSource",true);
				}
			}
			
			/**
			 * Opens the source page and finishes the activity.
			 */
			class SourcePageListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.postUrl("http://wordsource.example/source/");
					finish();
					
				}
				
			}
			
			/**
			 * Stores URL, regex and source regex as typed.
			 */
			class ZidingSaveListener implements DialogInterface.OnClickListener{
				private final EditText etSZU,etSZR,etSZSR;
				ZidingSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.putString("zidingUrl",etSZU.getText().toString());
					t.putString("zidingRegex",etSZR.getText().toString());
					t.putString("zidingSourceRegex",etSZSR.getText().toString());
				}
				
				
			}
			
		}
		/**
		 * Flips "italicContent".
		 */
		class ItalicContentToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("italicContent")){
					t.putBoolean("italicContent",false);
				}else{
					t.putBoolean("italicContent",true);
				}
			}
		}
		/**
		 * Flips "fontBold".
		 */
		class FontBoldToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("fontBold")){
					t.putBoolean("fontBold",false);
				}else{
					t.putBoolean("fontBold",true);
				}
			}
		}
		/**
		 * Label while dragging; alpha is saved when the drag stops.
		 */
		class TranspSeekBarListener implements SeekBar.OnSeekBarChangeListener{
			private final TextView tvST;
			TranspSeekBarListener(TextView tvST)
			{
				this.tvST = tvST;
			}
			@Override
			public void onProgressChanged(SeekBar p1, int p2,boolean isChanged){
				tvST.setText("插件透明度"+Math.round(p1.getProgress()/2.55)+"%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar p1){
			}

			/**
			 * Saves alpha as the inverse of progress. Progress 230 stores 25 and warns.
			 */
			@Override
			public void onStopTrackingTouch(SeekBar p1){
				t.putInt("widgetAlpha",255-p1.getProgress());
				if(p1.getProgress()>204)
					t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
			}
		}

		/**
		 * p3 is the new value; only the preview follows it.
		 */
		class FontSizeChangeListener implements NumberPicker.OnValueChangeListener{
			private final TextView tvExample;
			FontSizeChangeListener(TextView tvExample)
			{
				this.tvExample = tvExample;
			}
			@Override
			public void onValueChange(NumberPicker p1, int p2, int p3)
			{
				tvExample.setTextSize(p3);
			}

		}

		class FontColorSaveListener implements DialogInterface.OnClickListener{
			private final NumberPicker np;
			private final EditText et;
			FontColorSaveListener(NumberPicker np, EditText et)
			{
				this.np = np;
				this.et = et;
			}
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				// The size is written before the color is checked, so a rejected color still saves
				// the size.
				t.putSizeInt("fontSize",np.getValue());
				String fontColor=et.getText().toString();
				// An empty field returns early after storing "" and dismissing. The pattern check
				// below handles only non-empty input.
				if(fontColor.equals("")){
					t.putString("widgetFontColor",fontColor);
					t.toast("您未选择字体颜色，默认为白色");
					p1.dismiss();
					return;
				}
				if(t.match("#[0-9a-fA-F]{6}",fontColor)){
					Color.parseColor(fontColor);
					t.putString("widgetFontColor",fontColor);
					p1.dismiss();
				}else{
					t.toast("输入的颜色代码有误！");
				}

			}
			/**
			 * Starts a worker that downloads sentences; success arrives at the handler as code 0.
			 */
			class DownloadStartListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.toast("正在下载，请稍等……");
					new Thread(new SentenceDownloadTask()).start();
				}
				class SentenceDownloadTask implements Runnable{
					@Override
					public void run()
					{
						try
						{
							handler.sendMessage(t.msg(0,t.sendGet("http://static.wordsource.example/sentences","")));
						}
						catch (Exception e)
						{
							t.toast("下载失败 " + e.toString());
						}
					}

				}
			}
		}
	}
	class OfflineLibraryClickListener implements View.OnClickListener{
		@Override
		public void onClick(View p1)
		{
			View view=getView(R.layout.settings_pay_promote);
			CheckBox cbYiju=(CheckBox) view.findViewById(R.id.etFontColor);
			CheckBox cbBendi=(CheckBox) view.findViewById(R.id.btFontColorGet);
			CheckBox cbZiding=(CheckBox) view.findViewById(R.id.tvSettingTransp);
			String title;
			// The second button's label says 已下载 when "isSentences" is set and 推荐 otherwise.
			if(t.getBoolean("isSentences")){
				title="已下载";
			}else{
				title="推荐";
			}
			t.getDialog(view,"","","确定",
			new SourceWarnListener(cbYiju,cbBendi,cbZiding),"离线句库("+title+")",
			new OfflineDownloadDialogListener(),"",null);
				
			// Each box starts from its own key: "senYiju", "senBendi" or "senZiding".
			cbYiju.setChecked(t.getBoolean("senYiju"));
			cbBendi.setChecked(t.getBoolean("senBendi"));
			cbZiding.setChecked(t.getBoolean("senZiding"));
			cbYiju.setOnClickListener(new YijuToggleListener());
			cbBendi.setOnClickListener(new BendiToggleListener());
			cbZiding.setOnClickListener(new ZidingToggleListener());
		}
		/**
		 * Flips "senYiju".
		 */
		class YijuToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("senYiju")){
					t.putBoolean("senYiju",false);
				}else{
					t.putBoolean("senYiju",true);
				}
			}
		}
		/**
		 * Flips "senBendi".
		 */
		class BendiToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("senBendi")){
					t.putBoolean("senBendi",false);
				}else{
					t.putBoolean("senBendi",true);
				}
			}
		}
		class ZidingToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				// Turning the custom source off just clears the flag. Turning it on opens the
				// editor for its URL and patterns, and sets the flag at once, before the editor is
				// confirmed, so leaving the editor keeps the flag on.
				if(t.getBoolean("senZiding")){
					t.putBoolean("senZiding",false);
					}else{
					View source_zidingLayout=getView(R.layout.settings_refresh);
					EditText etSZU=(EditText)source_zidingLayout.findViewById(R.id.sbSettingsTransp);
					EditText etSZR=(EditText)source_zidingLayout.findViewById(R.id.cbFontBold);
					EditText etSZSR=(EditText)source_zidingLayout.findViewById(R.id.cbFontItalicContent);
					etSZU.setText(t.getString("zidingUrl"));
					etSZR.setText(t.getString("zidingRegex"));
					etSZSR.setText(t.getString("zidingSourceRegex"));
					t.getDialog(source_zidingLayout,"","","确定",
					new ZidingSaveListener(etSZU,etSZR,etSZSR),"",null,"云端句源",new ZidingSourceListener());
					// Set after the editor is shown, whatever the user does with that dialog.
					t.putBoolean("senZiding",true);
				}
			}
			
			/**
			 * Saves the three custom-source fields exactly as typed.
			 */
			class ZidingSaveListener implements DialogInterface.OnClickListener{
				private final EditText etSZU,etSZR,etSZSR;

				ZidingSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}

				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.putString("zidingUrl",etSZU.getText().toString());
					t.putString("zidingRegex",etSZR.getText().toString());
					t.putString("zidingSourceRegex",etSZSR.getText().toString());
				}
				
				
			}
			/**
			 * Opens the source page and finishes the activity.
			 */
			class ZidingSourceListener implements DialogInterface.OnClickListener{

				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.postUrl("http://wordsource.example/source/");
					finish();
					
				}
				
			}
		}
		class OfflineDownloadDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				String message,button;
				// Status comes from readFile("sentences") being non-empty, not from the
				// "isSentences" flag set by the handler. The two can disagree if the file is
				// cleared separately.
				if(!t.readFile("sentences").equals("")){
					message="您可以下载离线句库，它包含了一句源内所有古诗词句，这样您在无网络或网络异常时也可正常刷新一句源内的句子。"+
						"</br> 离线句库状态：已下载";
					button="重新下载";
				}else{
					message="您可以下载离线句库，它包含了一句源内所有古诗词句，这样您在无网络或网络异常时也可正常刷新一句源内的句子。"+
						"</br> 离线句库状态：未下载";
					button="下载离线句库";
				}
				t.getDialog(null,"离线句库",message,
				button,new DownloadConfirmListener(),
				"取消",null,"",null);
			}
			/**
			 * Toasts, then downloads on a worker; the handler writes the file on code 0.
			 */
			class DownloadConfirmListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.toast("正在下载，请稍等……");
					new Thread(new SentenceDownloadRunnable()).start();
				}
				class SentenceDownloadRunnable implements Runnable{
					
					@Override
					public void run()
					{
						try
						{
							handler.sendMessage(t.msg(0,t.sendGet("http://static.wordsource.example/sentences","")));
						}
						catch (Exception e)
						{
							t.toast("下载失败 " + e.toString());
						}
					}

				}
			}
		}
		/**
		 * Warns only when all three source boxes are unchecked.
		 */
		class SourceWarnListener implements DialogInterface.OnClickListener{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;
			SourceWarnListener(CheckBox cb1, CheckBox cb2, CheckBox cb3)
			{
				this.cbYiju = cb1;
				this.cbBendi = cb2;
				this.cbZiding = cb3;
			}
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				if(!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()){
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}
	}

    /**
     * 选择句源点击事件
     */
    class SourceOptionsClick implements View.OnClickListener {
        /**
         * Opens the source dialog with enable boxes for the built-in, local and custom sources,
         * each loaded from its key.
         */
        public void onClick(View view) {
            final View dview = getView(R.layout.settings_refresh);
            final CheckBox cbYiju = (CheckBox) dview.findViewById(R.id.tvPayPromote);
            final CheckBox cbBendi = (CheckBox) dview.findViewById(R.id.tvPayPromoteState);
            final CheckBox cbZiding = (CheckBox) dview.findViewById(R.id.tvPayPromoteUrl);
            t.getDialog(dview, "", "", "确定", new NoSourceConfirmListener(cbYiju, cbBendi, cbZiding), "取消", null, "添加句源", null);
            cbYiju.setChecked(t.getBoolean("senYiju"));
            cbBendi.setChecked(t.getBoolean("senBendi"));
            cbZiding.setChecked(t.getBoolean("senZiding"));
            cbYiju.setOnClickListener(new ToggleYijuListener()); // 点击事件，设计事件句源是否启用
            cbBendi.setOnClickListener(new ToggleBendiListener()); // 点击事件，设计事件句源是否启用
            cbZiding.setOnClickListener(new ToggleZidingListener()); // 点击事件，设计事件句源是否启用
        }

        /**
         * Warns when all three boxes are unchecked and stores nothing itself.
         */
        class NoSourceConfirmListener implements DialogInterface.OnClickListener {
            private final CheckBox cbYiju;
            private final CheckBox cbBendi;
            private final CheckBox cbZiding;

            NoSourceConfirmListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
                this.cbYiju = cbYiju;
                this.cbBendi = cbBendi;
                this.cbZiding = cbZiding;
            }

            public void onClick(DialogInterface dialog, int i) {
                if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
                    t.toast("您没有选择源，默认使用一句源！");
                }
            }

            /**
             * Toasts, then starts the download thread.
             */
            class SentenceDownloadListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.toast("正在下载，请稍等……");
                    new Thread(new SentenceDownloadTask()).start();
                }

                class SentenceDownloadTask implements Runnable {
                    @Override
                    public void run() {
                        try {
                            handler.sendMessage(t.msg(0, t.sendGet("http://static.quotes.example/sentences", "")));
                        } catch (Exception e) {
                            // Failure is reported through handler code 2, so the toast is shown
                            // from the handler's thread.
                            handler.sendMessage(t.msg(2, "下载失败 " + e.toString()));
                        }
                    }
                }
            }
        }

        /**
         * Same warning as NoSourceConfirmListener.
         */
        class NoSourceHintListener implements DialogInterface.OnClickListener {
            private final CheckBox cbYiju;
            private final CheckBox cbBendi;
            private final CheckBox cbZiding;

            NoSourceHintListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
                this.cbYiju = cbYiju;
                this.cbBendi = cbBendi;
                this.cbZiding = cbZiding;
            }

            public void onClick(DialogInterface dialog, int i) {
                if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
                    t.toast("您没有选择源，默认使用一句源！");
                }
            }
        }

        /**
         * 读取后点击事件
         */
        class ToggleYijuListener implements View.OnClickListener {
            /**
             * Flips "senYiju" from its stored value.
             */
            public void onClick(View view) {
                if (t.getBoolean("senYiju")) {
                    t.putBoolean("senYiju", false);
                } else {
                    t.putBoolean("senYiju", true);
                }
            }
        }

        /**
         * 读取后点击事件
         */
        class ToggleBendiListener implements View.OnClickListener {
            /**
             * Flips "senBendi" from its stored value.
             */
            public void onClick(View view) {
                if (t.getBoolean("senBendi")) {
                    t.putBoolean("senBendi", false);
                } else {
                    t.putBoolean("senBendi", true);
                }
            }
        }

        /**
         * 读取后点击事件
         */
        class ToggleZidingListener implements View.OnClickListener {
            /**
             * Switching the custom source on opens its editor pre-filled from the three stored
             * keys. The flag is set before the editor is confirmed.
             */
            public void onClick(View view) {
                if (t.getBoolean("senZiding")) {
                    t.putBoolean("senZiding", false);
                } else {
                    final View dview = getView(R.layout.settings_sen);
                    final EditText etSZU = (EditText) dview.findViewById(R.id.llPayPromoteMsg);
                    final EditText etSZR = (EditText) dview.findViewById(R.id.tvPayPromoteMsg);
                    final EditText etSZSR = (EditText) dview.findViewById(R.id.llSettingsSenMain);
                    etSZU.setText(t.getString("zidingUrl"));
                    etSZR.setText(t.getString("zidingRegex"));
                    etSZSR.setText(t.getString("zidingSourceRegex"));
                    t.getDialog(dview, "", "", "确定", new SaveZidingListener(etSZU, etSZR, etSZSR), "", null, "云端句源", new OpenSourcePageAndExitListener());
                    t.putBoolean("senZiding", true);
                }
            }

            /**
             * Saves the URL, regex and source regex as three separate keys.
             */
            class SaveZidingListener implements DialogInterface.OnClickListener {
                private final EditText etSZU;
                private final EditText etSZR;
                private final EditText etSZSR;

                SaveZidingListener(EditText etSZU, EditText etSZR, EditText etSZSR) {
                    this.etSZU = etSZU;
                    this.etSZR = etSZR;
                    this.etSZSR = etSZSR;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.putString("zidingUrl", etSZU.getText().toString());
                    t.putString("zidingRegex", etSZR.getText().toString());
                    t.putString("zidingSourceRegex", etSZSR.getText().toString());
                }
            }

            /**
             * Opens the source page and finishes the activity.
             */
            class OpenSourcePageAndExitListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.postUrl("http://quotesite.example/source/");
                    finish();
                }
            }
        }

        /**
         * Preview only: sets the sample text size to the picker value.
         */
        class TextSizeListener implements NumberPicker.OnValueChangeListener {
            private final TextView tv;

            TextSizeListener(TextView tv) {
                this.tv = tv;
            }

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tv.setTextSize(newVal);
            }
        }
    }

    /**
     * 自定义句源点击事件
     */
    class CustomSourceDialogClick implements View.OnClickListener {
        /**
         * Opens the source list: two built-in boxes, a row that opens the add dialog, and one row
         * for each stored custom source.
         */
        public void onClick(View view) {
            final View dview = getView(R.layout.settings_refresh);
            final CheckBox cbYiju = (CheckBox) dview.findViewById(R.id.tvPayPromoteState);
            final CheckBox cbBendi = (CheckBox) dview.findViewById(R.id.tvPayPromoteUrl);
            cbYiju.setChecked(t.getBoolean("senYiju"));
            cbBendi.setChecked(t.getBoolean("senBendi"));
            cbYiju.setOnClickListener(new YijuToggleListener()); // 点击事件，设计事件句源是否启用
            cbBendi.setOnClickListener(new BendiToggleListener()); // 点击事件，设计事件句源是否启用

            // The dialog reference is kept so the add row can dismiss the list before opening its
            // editor.
            final AlertDialog dialog = t.getDialog(dview, "", "", "确定", new CustomSentenceSaveClick(cbYiju, cbBendi), "取消", null, "添加句源", new OpenSourcePageOnlyListener());
            LinearLayout llPayPromoteMsg = (LinearLayout) dview.findViewById(R.id.llPayPromoteMsg);
            llPayPromoteMsg.setOnClickListener(new SentenceItemDialogClick(dialog));
            LinearLayout tvPayPromote = (LinearLayout) dview.findViewById(R.id.tvPayPromote);
            // Lists each stored custom source by name and description. A parse failure stops the
            // listing silently and keeps the rows already added.
            try {
                JSONArray sourceJSONArray = new JSONArray(t.getString("ziding"));
                for (int i = 0; i < sourceJSONArray.length(); i++) {
                    JSONObject jo = sourceJSONArray.getJSONObject(i);
                    View sourceItem = Settings.this.getLayoutInflater().inflate(R.layout.settings_sen, null);
                    t.findTv(sourceItem, R.id.tvPayPromoteMsg).setText(jo.getString("n"));
                    t.findTv(sourceItem, R.id.llSettingsSenMain).setText(jo.getString("d"));
                    tvPayPromote.addView(sourceItem);
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        /**
         * Warns when every source box is unchecked.
         */
        class NoSourceWarningListener implements DialogInterface.OnClickListener {
            private final CheckBox cbYiju;
            private final CheckBox cbBendi;
            private final CheckBox cbZiding;

            NoSourceWarningListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
                this.cbYiju = cbYiju;
                this.cbBendi = cbBendi;
                this.cbZiding = cbZiding;
            }

            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
                    t.toast("您没有选择源，默认使用一句源！");
                }
            }
        }

        /**
         * Opens the source page without closing settings.
         */
        class OpenSourcePageListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                t.postUrl("http://quotesite.example/source/");
            }
        }

        /**
         * Flips "senYiju".
         */
        class YijuSwitchListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                if (t.getBoolean("senYiju")) {
                    t.putBoolean("senYiju", false);
                } else {
                    t.putBoolean("senYiju", true);
                }
            }
        }

        /**
         * Flips "senBendi".
         */
        class BendiToggleListener implements View.OnClickListener {
            public void onClick(View view) {
                if (t.getBoolean("senBendi")) {
                    t.putBoolean("senBendi", false);
                } else {
                    t.putBoolean("senBendi", true);
                }
            }

            /**
             * Starts the download worker after a toast.
             */
            class DownloadSentencesListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    t.toast("正在下载，请稍等……");
                    new Thread(new SentenceFetchTask()).start();
                }

                /**
                 * Success goes to handler code 0; failure goes to code 2 with the exception text.
                 */
                class SentenceFetchTask implements Runnable {
                    public void run() {
                        try {
                            handler.sendMessage(t.msg(0, t.sendGet("http://static.quotes.example/sentences", "")));
                        } catch (Exception e) {
                            handler.sendMessage(t.msg(2, "下载失败 " + e.toString()));
                        }
                    }
                }
            }
        }

        class CustomSentenceSaveClick implements DialogInterface.OnClickListener {
            private final CheckBox cbYiju;
            private final CheckBox cbBendi;

            CustomSentenceSaveClick(CheckBox cbYiju, CheckBox cbBendi) {
                this.cbYiju = cbYiju;
                this.cbBendi = cbBendi;
            }

            /**
             * Only the two built-in boxes are checked here, so custom entries do not stop the
             * warning.
             */
            public void onClick(DialogInterface dialog, int i) {
                if (!cbYiju.isChecked() && !cbBendi.isChecked()) {
                    t.toast("您没有选择源，默认使用一句源！");
                }
            }

            /**
             * Appends one new source object to the stored list.
             */
            class SaveSentenceEntryListener implements DialogInterface.OnClickListener {
                private final EditText etSZN;
                private final EditText etSZD;
                private final EditText etSZU;
                private final EditText etSZR;
                private final EditText etSZSR;

                SaveSentenceEntryListener(EditText etSZN, EditText etSZD, EditText etSZU, EditText etSZR, EditText etSZSR) {
                    this.etSZN = etSZN;
                    this.etSZD = etSZD;
                    this.etSZU = etSZU;
                    this.etSZR = etSZR;
                    this.etSZSR = etSZSR;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A missing or unparsable stored list starts a new array. The finally block
                    // appends and writes in both cases, so the new entry is still saved.
                    JSONArray sentenceArray = null;
                    try {
                        sentenceArray = new JSONArray(t.getString("ziding"));
                    } catch (JSONException e) {
                        sentenceArray = new JSONArray();
                    } finally {
                        // Keys n, d, u, r and sr hold the name, description, URL, regex and source
                        // regex fields.
                        JSONObject sentenceObj = new JSONObject();
                        try {
                            sentenceObj.put("n", etSZN.getText().toString());
                            sentenceObj.put("d", etSZD.getText().toString());
                            sentenceObj.put("u", etSZU.getText().toString());
                            sentenceObj.put("r", etSZR.getText().toString());
                            sentenceObj.put("sr", etSZSR.getText().toString());
                            sentenceArray.put(sentenceObj);
                            t.putString("ziding", sentenceArray.toString());
                        } catch (JSONException e) {
                            t.toast("添加句源时异常");
                        }
                    }
                }
            }

            /**
             * Opens the source page and finishes the activity.
             */
            class OpenSourcePageAndCloseListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.postUrl("http://quotesite.example/source/");
                    finish();
                }
            }
        }

        /**
         * Opens the source page and leaves settings open.
         */
        class OpenSourcePageOnlyListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int i) {
                t.postUrl("http://quotesite.example/source/");
            }
        }

        /**
         * Flips "senYiju".
         */
        class YijuToggleListener implements View.OnClickListener {
            public void onClick(View view) {
                if (t.getBoolean("senYiju")) {
                    t.putBoolean("senYiju", false);
                } else {
                    t.putBoolean("senYiju", true);
                }
            }
        }

        /**
         * 自定义句源的每一项
         */
        class SentenceItemDialogClick implements View.OnClickListener {
            /**
             * The list dialog, dismissed before the editor opens. The list is not refreshed after
             * saving; it is rebuilt the next time it is opened.
             */
            private final AlertDialog dialog2;

            SentenceItemDialogClick(AlertDialog dialog2) {
                this.dialog2 = dialog2;
            }

            /**
             * Opens an empty editor for a new source, with 确定 appending it and the third button
             * going to the cloud source page.
             */
            public void onClick(View view) {
                dialog2.dismiss();
                View dsview = getView(R.layout.settings_sen_item);
                final EditText etSZN = (EditText) dsview.findViewById(R.id.llSettingsSenYiju);
                final EditText etSZD = (EditText) dsview.findViewById(R.id.cbSenYiju);
                final EditText etSZU = (EditText) dsview.findViewById(R.id.llSettingsSenBendi);
                final EditText etSZR = (EditText) dsview.findViewById(R.id.cbSenBendi);
                final EditText etSZSR = (EditText) dsview.findViewById(R.id.llSettingsSenItem);
                t.getDialog(dsview, "", "", "确定", new SaveSentenceItemListener(etSZN, etSZD, etSZU, etSZR, etSZSR), "取消", null, "云端句源", new OpenSourcePageAndExitTwoListener());
            }

            /**
             * Appends the five fields as one object to "ziding".
             */
            class SaveSentenceItemListener implements DialogInterface.OnClickListener {
                private final EditText etSZN;
                private final EditText etSZD;
                private final EditText etSZU;
                private final EditText etSZR;
                private final EditText etSZSR;

                SaveSentenceItemListener(EditText etSZN, EditText etSZD, EditText etSZU, EditText etSZR, EditText etSZSR) {
                    this.etSZN = etSZN;
                    this.etSZD = etSZD;
                    this.etSZU = etSZU;
                    this.etSZR = etSZR;
                    this.etSZSR = etSZSR;
                }

                /**
                 * A stored list that fails to parse is replaced by a one-entry array holding just
                 * the new source.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JSONArray sentenceArray = null;
                    try {
                        sentenceArray = new JSONArray(t.getString("ziding"));
                    } catch (JSONException e) {
                        sentenceArray = new JSONArray();
                    } finally {
                        JSONObject sentenceObj = new JSONObject();
                        try {
                            sentenceObj.put("n", etSZN.getText().toString());
                            sentenceObj.put("d", etSZD.getText().toString());
                            sentenceObj.put("u", etSZU.getText().toString());
                            sentenceObj.put("r", etSZR.getText().toString());
                            sentenceObj.put("sr", etSZSR.getText().toString());
                            sentenceArray.put(sentenceObj);
                            t.putString("ziding", sentenceArray.toString());
                        } catch (JSONException e) {
                            t.toast("添加句源时异常");
                        }
                    }
                }
            }

            /**
             * Opens the source page and finishes the activity.
             */
            class OpenSourcePageAndExitTwoListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.postUrl("http://quotesite.example/source/");
                    finish();
                }
            }
        }
    }

  // Opens the dialog for choosing and managing sentence sources
  class ShowSourceSettings
    implements View.OnClickListener
  {
    /**
     * Builds the source list: built-in boxes, an add row, and one row per stored custom source
     * that toasts its index.
     */
    public void onClick(View v)
    {
      View view = Settings.this.getLayoutInflater().inflate(R.layout.settings_refresh, null);
      CheckBox cbSenYiju = (CheckBox)view.findViewById(R.id.tvPayPromoteState);
      CheckBox cbSenBendi = (CheckBox)view.findViewById(R.id.tvPayPromoteUrl);
      cbSenYiju.setChecked(Settings.this.t.getBoolean("senYiju"));
      cbSenBendi.setChecked(Settings.this.t.getBoolean("senBendi"));
      cbSenYiju.setOnClickListener(new ToggleYijuSource());
      // The local box gets ToggleLocalSourceCheck. ToggleLocalSourceOption does the same flip.
      cbSenBendi.setOnClickListener(new ToggleLocalSourceCheck());

      // Keeps the dialog so ShowAddSourceDialog can dismiss it.
      AlertDialog dialog = Settings.this.t.getDialog(view, "", "", "确定", new ValidateSourceChoice(cbSenYiju, cbSenBendi), "取消", null, "添加句源", new OpenSourceSiteListener());

      LinearLayout ll = (LinearLayout)view.findViewById(R.id.llPayPromoteMsg);
      ll.setOnClickListener(new ShowAddSourceDialog(dialog));
      // ll is reused here for the container that receives one row per custom source.
      ll = (LinearLayout)view.findViewById(R.id.tvPayPromote);
      try
      {
        // List the custom sources saved as a JSON array
        JSONArray jsonArray = new JSONArray(Settings.this.t.getString("ziding"));
        // Each row's click passes its index i. A getJSONObject failure stops the loop and keeps
        // the rows already added.
        for (int i = 0; i < jsonArray.length(); i++)
        {
          JSONObject json = jsonArray.getJSONObject(i);
          view = Settings.this.getLayoutInflater().inflate(R.layout.settings_sen, null);
          Settings.this.t.findTv(view, R.id.llSettingsSenMain).setText(json.getString("n"));
          Settings.this.t.findTv(view, R.id.llSettingsSenYiju).setText(json.getString("d"));
          ((LinearLayout)Settings.this.t.findV(view, R.id.tvPayPromoteMsg)).setOnClickListener(new ToastSourceIndex(i));
          ll.addView(view);
        }
      }
      catch(JSONException ignored)
      {
      }
    }

    /**
     * Flips "senYiju".
     */
    class ToggleYijuSource
      implements View.OnClickListener
    {
      public void onClick(View v)
      {
        if (Settings.this.t.getBoolean("senYiju"))
          Settings.this.t.putBoolean("senYiju", false);
        else
          Settings.this.t.putBoolean("senYiju", true);
      }
    }

    /**
     * Flips "senBendi".
     */
    class ToggleLocalSourceOption
      implements View.OnClickListener
    {
      public void onClick(View v)
      {
        if (Settings.this.t.getBoolean("senBendi"))
          Settings.this.t.putBoolean("senBendi", false);
        else
          Settings.this.t.putBoolean("senBendi", true);
      }
    }

    /**
     * Flips "senBendi", like ToggleLocalSourceOption.
     */
    class ToggleLocalSourceCheck
      implements View.OnClickListener
    {
      public void onClick(View v)
      {
        if (Settings.this.t.getBoolean("senBendi"))
          Settings.this.t.putBoolean("senBendi", false);
        else
          Settings.this.t.putBoolean("senBendi", true);
      }
    }

    class ValidateSourceChoice
      implements DialogInterface.OnClickListener
    {
      private final CheckBox cbSenYiju;
      private final CheckBox cbSenBendi;

      ValidateSourceChoice(CheckBox cbSenYiju, CheckBox cbSenBendi)
      {
        this.cbSenYiju = cbSenYiju;
        this.cbSenBendi = cbSenBendi;
      }

      /**
       * Warns only when both built-in boxes are off. Custom entries are not counted.
       */
      public void onClick(DialogInterface dialog, int which)
      {
        if ((!this.cbSenYiju.isChecked()) && (!this.cbSenBendi.isChecked()))
          Settings.this.t.toast("您没有选择源，默认使用一句源！");
      }
    }

    /**
     * Opens the source page.
     */
    class OpenSourceSiteListener
      implements DialogInterface.OnClickListener
    {
      public void onClick(DialogInterface dialog, int which)
      {
        Settings.this.t.postUrl("http://quotes.example/source/");
      }
    }

    class ShowAddSourceDialog
      implements View.OnClickListener
    {
      private final AlertDialog d;

      ShowAddSourceDialog(AlertDialog dialog)
      {
        this.d = dialog;
      }

      /**
       * Closes the list, then opens an empty editor whose 确定 appends a new source.
       */
      public void onClick(View v)
      {
        this.d.dismiss();
        View view = Settings.this.getLayoutInflater().inflate(R.layout.settings_sen_item, null);
        EditText etSZN = (EditText)view.findViewById(R.id.cbSenYiju);
        EditText etSZD = (EditText)view.findViewById(R.id.llSettingsSenBendi);
        EditText etSZU = (EditText)view.findViewById(R.id.cbSenBendi);
        EditText etSZR = (EditText)view.findViewById(R.id.llSettingsSenItem);
        EditText etSZSR = (EditText)view.findViewById(R.id.tvSettingsSenZidingItemName);
        Settings.this.t.getDialog(view, "", "", "确定", new SaveCloudSourceListener(etSZN, etSZD, etSZU, etSZR, etSZSR), "取消", null, "云端句源", new OpenSourceSiteAndFinish());
      }

      /**
       * Opens the source page and finishes the activity.
       */
      class OpenSourceSiteAndFinish
        implements DialogInterface.OnClickListener
      {
        public void onClick(DialogInterface dialog, int which)
        {
          Settings.this.t.postUrl("http://quotes.example/source/");
          Settings.this.finish();
        }
      }

      // Appends the entered source to the saved JSON array
      class SaveCloudSourceListener
        implements DialogInterface.OnClickListener
      {
        private final EditText etSZN;
        private final EditText etSZD;
        private final EditText etSZU;
        private final EditText etSZR;
        private final EditText etSZSR;

        SaveCloudSourceListener(EditText etSZN, EditText etSZD, EditText etSZU, EditText etSZR, EditText etSZSR)
        {
          this.etSZN = etSZN;
          this.etSZD = etSZD;
          this.etSZU = etSZU;
          this.etSZR = etSZR;
          this.etSZSR = etSZSR;
        }

        /**
         * If the stored text fails to parse, the new entry starts a fresh array. Either way
         * finally appends it and writes the list.
         */
        public void onClick(DialogInterface dialog, int which)
        {
          JSONArray arr = null;
          try
          {
            arr = new JSONArray(Settings.this.t.getString("ziding"));
          }
          catch (JSONException e)
          {
            arr = new JSONArray();
            
          }
          finally
          {
        	  JSONObject json = new JSONObject();
              try
              {
            	json.put("n", this.etSZN.getText().toString());
                json.put("d", this.etSZD.getText().toString());
                json.put("u", this.etSZU.getText().toString());
                json.put("r", this.etSZR.getText().toString());
                json.put("sr", this.etSZSR.getText().toString());
                arr.put(json);
                Settings.this.t.putString("ziding", arr.toString());
              }
              catch (JSONException e)
              {
            	  Settings.this.t.toast("添加句源时异常");
              }
          }
        }
      }
    }

    // Shows the position of the tapped custom source
    class ToastSourceIndex
      implements View.OnClickListener
    {
      /**
       * Position of the entry in the "ziding" array when the list was built.
       */
      private final int id;

      ToastSourceIndex(int id)
      {
        this.id = id;
      }

      /**
       * Example: the third entry's row toasts "2".
       */
      public void onClick(View v)
      {
        Settings.this.t.toast(new StringBuffer().append("").append(this.id).toString());
      }

      /**
       * Opens the source page and finishes the activity.
       */
      class VisitSourceSiteAndFinish
        implements DialogInterface.OnClickListener
      {
        public void onClick(DialogInterface dialog, int which)
        {
          Settings.this.t.postUrl("http://quotes.example/source/");
          Settings.this.finish();
        }
      }

      /**
       * Writes the three fields under the standalone keys, apart from the "ziding" list.
       */
      class SaveCustomSourceRules
        implements DialogInterface.OnClickListener
      {
        private final EditText u;
        private final EditText r;
        private final EditText sr;

        SaveCustomSourceRules(EditText u, EditText r, EditText sr)
        {
          this.u = u;
          this.r = r;
          this.sr = sr;
        }

        public void onClick(DialogInterface dialog, int which)
        {
          Settings.this.t.putString("zidingUrl", this.u.getText().toString());
          Settings.this.t.putString("zidingRegex", this.r.getText().toString());
          Settings.this.t.putString("zidingSourceRegex", this.sr.getText().toString());
        }
      }
    }
  }

	class SentenceSettingsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			View view = findV(R.layout.settings_refresh);
			CheckBox cb_senYiju = (CheckBox) view.findViewById(R.id.tvPayPromoteState);
			CheckBox cb_senZiding = (CheckBox) view.findViewById(R.id.tvPayPromoteUrl);

			cb_senYiju.setChecked(t.getBoolean("senYiju"));
			cb_senZiding.setChecked(t.getBoolean("senBendi"));
			// 一句源
			cb_senYiju.setOnClickListener(new YijuCheckListener());
			cb_senZiding.setOnClickListener(new BendiCheckListener());
			AlertDialog senSettingsDialog = t.getDialog(view, "", "", "确定", new DefaultSourceDialogListener(cb_senYiju, cb_senZiding),
					"取消", null, "添加句源", new AddSourceListener());
			// 自定义句源
			LinearLayout llPayPromoteState = (LinearLayout) view.findViewById(R.id.llPayPromoteMsg);
			llPayPromoteState.setOnClickListener(new AddCustomSourceListener(senSettingsDialog));
			// 取用户自定义的句源
			LinearLayout llPayPromote = (LinearLayout) view.findViewById(R.id.tvPayPromote);
			JSONArray ja = null;
			JSONObject jo = null;
			try {
				ja = new JSONArray(t.getString("ziding"));
				for (int p = 0; p < ja.length(); p++) {
					jo = ja.getJSONObject(p);
					View getSenItemView = getLayoutInflater().inflate(R.layout.settings_sen, null);
					t.findTv(getSenItemView, R.id.llSettingsSenMain).setText(jo.getString("n"));
					t.findTv(getSenItemView, R.id.llSettingsSenYiju).setText(jo.getString("d"));
					LinearLayout itemCustomSentence = (LinearLayout) t.findV(getSenItemView, R.id.tvPayPromoteMsg);
					// 编辑自定义句源
					itemCustomSentence.setOnClickListener(new EditSourceListener(senSettingsDialog, ja, p, jo));
					llPayPromote.addView(getSenItemView);
				}
			} catch (JSONException e) {
			}

		}

		/**
		 * Flips "senYiju".
		 */
		class YijuCheckListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (t.getBoolean("senYiju"))
					t.putBoolean("senYiju", false);
				else
					t.putBoolean("senYiju", true);
			}

		}

		/**
		 * Flips "senBendi".
		 */
		class BendiCheckListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (t.getBoolean("senBendi"))
					t.putBoolean("senBendi", false);
				else
					t.putBoolean("senBendi", true);
			}

		}

		/**
		 * Flips "senYiju", like YijuCheckListener.
		 */
		class YijuToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (t.getBoolean("senYiju"))
					t.putBoolean("senYiju", false);
				else
					t.putBoolean("senYiju", true);
			}

		}

		/**
		 * Flips "senBendi".
		 */
		class BendiToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (t.getBoolean("senBendi"))
					t.putBoolean("senBendi", false);
				else
					t.putBoolean("senBendi", true);
			}

		}

		// 字体调节
		class TextSizeChangeListener implements NumberPicker.OnValueChangeListener {
			/**
			 * Preview only: resizes the sample text to the picked value.
			 */
			private final TextView mDemoTextView;

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDemoTextView.setTextSize(newVal);
			}

			TextSizeChangeListener(TextView demoTextView) {
				mDemoTextView = demoTextView;
			}

		}

		// 未选择任何句源时提示默认使用一句源
		class DefaultSourceDialogListener implements DialogInterface.OnClickListener {
			/**
			 * Both boxes must be off for the toast. Custom entries are not counted.
			 */
			private final CheckBox cb_YijuSentence, cb_PersonalSentence;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!cb_YijuSentence.isChecked() && !cb_PersonalSentence.isChecked()) {
					t.toast("您没有选择源，默认使用一句源！");
				}
			}

			DefaultSourceDialogListener(CheckBox cb_senYiju, CheckBox cb_senPersonal) {
				cb_YijuSentence = cb_senYiju;
				cb_PersonalSentence = cb_senPersonal;
			}
		}

		// 添加一句句源的点击事件
		class AddSourceListener implements DialogInterface.OnClickListener {
			/**
			 * Opens the source page and leaves settings open.
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://sentences.example/source/");
			}

			class DownloadSentencesListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.toast("正在下载，请稍等……");
					new Thread(new FetchSentencesTask()).start();
				}

				/**
				 * Success goes to handler code 0; failure goes to code 2, so both toasts are shown
				 * from the handler.
				 */
				class FetchSentencesTask implements Runnable {

					@Override
					public void run() {
						try {
							handler.sendMessage(t.msg(0,
									t.sendGet("http://static.sentences.example/sentences", "")));
						} catch (Exception e) {
							handler.sendMessage(t.msg(2, "下载失败 " + e.toString()));
						}
					}

				}
			}
		}

		// 添加自定义句源的点击事件
		class AddCustomSourceListener implements View.OnClickListener {
			private final AlertDialog dialog1;

			AddCustomSourceListener(AlertDialog dialog) {
				dialog1 = dialog;
			}

			/**
			 * Closes the list first, then opens a blank editor whose 确定 appends a new source.
			 */
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				View view = findV(R.layout.settings_sen_item);
				EditText etName = (EditText) view.findViewById(R.id.cbSenYiju);
				EditText etDesc = (EditText) view.findViewById(R.id.llSettingsSenBendi);
				EditText etUrl = (EditText) view.findViewById(R.id.cbSenBendi);
				EditText etRegex = (EditText) view.findViewById(R.id.llSettingsSenItem);
				EditText etSourceRegex = (EditText) view.findViewById(R.id.tvSettingsSenZidingItemName);
				t.getDialog(view, "", "", "确定", new SaveCustomSourceListener(etName, etDesc, etUrl, etRegex, etSourceRegex), "取消",
						null, "云端句源", new OpenSourceSiteListener());
			}

			class SaveCustomSourceListener implements DialogInterface.OnClickListener {
				private final EditText etName, etDesc, etUrl, etRegex, etSourceRegex;

				SaveCustomSourceListener(EditText name, EditText desc, EditText url, EditText regex, EditText sourceRegex) {
					etName = name;
					etDesc = desc;
					etUrl = url;
					etRegex = regex;
					etSourceRegex = sourceRegex;
				}

				/**
				 * Appends to the stored list, or to a new array if the stored text does not parse,
				 * and writes the result.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray zdArray = null;
					try {
						zdArray = new JSONArray(t.getString("ziding"));
					} catch (JSONException e1) {
						zdArray = new JSONArray();
					} finally {
						JSONObject zdObject = new JSONObject();
						try {
							zdObject.put("n", etName.getText().toString());
							zdObject.put("d", etDesc.getText().toString());
							zdObject.put("u", etUrl.getText().toString());
							zdObject.put("r", etRegex.getText().toString());
							zdObject.put("sr", etSourceRegex.getText().toString());
							zdArray.put(zdObject);
							t.putString("ziding", zdArray.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}
			}

			/**
			 * Opens the source page and finishes the activity.
			 */
			class OpenSourceSiteListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://sentences.example/source/");
					finish();
				}
			}
		}

		// 编辑自定义句源的点击事件
		class EditSourceListener implements View.OnClickListener {
			private final AlertDialog dialog1;
			private final JSONArray zidingArray;
			private final int position;
			private final JSONObject jsonObject;

			EditSourceListener(AlertDialog dialog, JSONArray ja, int j, JSONObject jo) {
				dialog1 = dialog;
				zidingArray = ja;
				position = j;
				jsonObject = jo;
			}

			/**
			 * Closes the list and opens the editor pre-filled from this entry. 删除句源 has no
			 * listener here.
			 */
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				View view = findV(R.layout.settings_sen_item);
				EditText etName = t.findEt(view, R.id.cbSenYiju);
				EditText etDesc = t.findEt(view, R.id.llSettingsSenBendi);
				EditText etUrl = t.findEt(view, R.id.cbSenBendi);
				EditText etRegex = t.findEt(view, R.id.llSettingsSenItem);
				EditText etSourceRegex = t.findEt(view, R.id.tvSettingsSenZidingItemName);
				t.getDialog(view, "", "", "确定", new UpdateSourceListener(zidingArray, position, etName, etDesc, etUrl, etRegex,
						etSourceRegex), "取消", null, "删除句源", null);
				// The fields are filled after the dialog is created. A missing key stops filling
				// at that field and leaves the later fields empty.
				try {
					etName.setText(jsonObject.getString("n"));
					etDesc.setText(jsonObject.getString("d"));
					etUrl.setText(jsonObject.getString("u"));
					etRegex.setText(jsonObject.getString("r"));
					etSourceRegex.setText(jsonObject.getString("sr"));
				} catch (JSONException e) {
				}
			}

			// 保存句源编辑的更新操作
			class UpdateSourceListener implements DialogInterface.OnClickListener {
				private final JSONArray ziding_array;
				private final int position;
				private final EditText etName, etDesc, etUrl, etRegex, etSourceRegex;

				UpdateSourceListener(JSONArray finalZidingArray, int i, EditText name, EditText desc, EditText url,
						EditText regex, EditText sourceRegex) {
					ziding_array = finalZidingArray;
					position = i;
					etName = name;
					etDesc = desc;
					etUrl = url;
					etRegex = regex;
					etSourceRegex = sourceRegex;
				}

				/**
				 * Builds a new array in the same order, swapping in the edited object at position.
				 * With A, B, C and position 1 the result is A, B', C. A JSONException mid-loop
				 * leaves the stored list untouched, because the write comes after the loop.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray _zidingArray = new JSONArray();
					JSONObject _tempObj = null;
					try {
						for (int p = 0; p < ziding_array.length(); p++) {
							if (p == position) {
								JSONObject zdObject = new JSONObject();
								zdObject.put("n", etName.getText().toString());
								zdObject.put("d", etDesc.getText().toString());
								zdObject.put("u", etUrl.getText().toString());
								zdObject.put("r", etRegex.getText().toString());
								zdObject.put("sr", etSourceRegex.getText().toString());
								_zidingArray.put(zdObject);
							} else {
								_tempObj = ziding_array.getJSONObject(p);
								_zidingArray.put(_tempObj);
							}
						}
						t.putString("ziding", _zidingArray.toString());
					} catch (JSONException e) {
					}
				}
			}

			// 保存自定义句源的地址与正则
			class SaveSourceFieldsListener implements DialogInterface.OnClickListener {
				private final EditText etUrl, etRegex, etSourceRegex;

				SaveSourceFieldsListener(EditText url, EditText regex, EditText sourceRegex) {
					etUrl = url;
					etRegex = regex;
					etSourceRegex = sourceRegex;
				}

				/**
				 * Writes the standalone URL and regex keys, not the list.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.putString("zidingUrl", etUrl.getText().toString());
					t.putString("zidingRegex", etRegex.getText().toString());
					t.putString("zidingSourceRegex", etSourceRegex.getText().toString());
				}
			}
		}
	}

	
	/**句源设置的监听
	 * 弹出句源选择与自定义句源列表
	 */
	class RefreshSourcesListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			View v2 = findV(R.layout.settings_refresh);
			
			final CheckBox refreshSourceCbYiju=(CheckBox)v2.findViewById(R.id.tvPayPromoteState);
			final CheckBox refreshSourceCbBendi=(CheckBox)v2.findViewById(R.id.tvPayPromoteUrl);
			
			refreshSourceCbYiju.setChecked(t.getBoolean("senYiju"));
			refreshSourceCbBendi.setChecked(t.getBoolean("senBendi"));
			
			//切换一句源的开关
			refreshSourceCbYiju.setOnClickListener(new YijuToggleClick());

			//切换本地源的开关
			refreshSourceCbBendi.setOnClickListener(new BendiToggleClick());
			
			final AlertDialog ad=t.getDialog(v2,"","","确定", new SourceConfirmListener(refreshSourceCbYiju,refreshSourceCbBendi), "取消", null, "添加句源", new OpenSourceUrlListener());
			
			LinearLayout layoutRefreshSources=(LinearLayout)v2.findViewById(R.id.llPayPromoteMsg);
			layoutRefreshSources.setOnClickListener(new AddSourceClick(ad));
			
			//显示用户自定义源
			LinearLayout zidingSourcesll=(LinearLayout)v2.findViewById(R.id.tvPayPromote);
			try {//自定义源的设置及显示
				JSONArray zidingSourceJson=new JSONArray(t.getString("ziding"));
				
				for(int i=0;i<zidingSourceJson.length();i++){
					JSONObject json=zidingSourceJson.getJSONObject(i);
					View v3=getLayoutInflater().inflate(R.layout.settings_sen, null);
					
					TextView zidingSen=t.findTv(v3, R.id.llSettingsSenMain);
					zidingSen.setText(json.getString("n"));

					TextView zidingSenDesc=t.findTv(v3, R.id.llSettingsSenYiju);
					zidingSenDesc.setText(json.getString("d"));

					LinearLayout s=(LinearLayout)t.findV(v3, R.id.tvPayPromoteMsg);
					s.setOnClickListener(new EditSourceClick(ad,zidingSourceJson,i,json));
					
					zidingSourcesll.addView(v3);
				}
			} catch (JSONException e) {}
		}
		
		/**
		 * Opens the source page.
		 */
		class OpenSourceUrlDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface p1, int p2) {
				t.postUrl("http://quotes.example/source/");
			}
		}
		
		/**
		 * Flips "senYiju".
		 */
		class YijuCheckToggleClick implements View.OnClickListener {
			
			@Override
			public void onClick(View v) {
				if(t.getBoolean("senYiju")){
					t.putBoolean("senYiju", false);
				}else{
					t.putBoolean("senYiju", true);
				}
			}
		}
		
		/**
		 * Preview only: sets the sample text to the picked size.
		 */
		class TextSizePickerListener implements NumberPicker.OnValueChangeListener {
			
			TextView tv;
			
			TextSizePickerListener(TextView tv){
				this.tv=tv;
			}
			
			@Override
			public void onValueChange(NumberPicker v, int before, int after) {
				tv.setTextSize(after);
			}
		}
		
		class SourceConfirmListener implements DialogInterface.OnClickListener {
			
			CheckBox refreshSourceCbYiju;
			CheckBox refreshSourceCbBendi;
			
			SourceConfirmListener(CheckBox refreshSourceCbYiju,CheckBox refreshSourceCbBendi){
				this.refreshSourceCbYiju=refreshSourceCbYiju;
				this.refreshSourceCbBendi=refreshSourceCbBendi;
			}
			/**
			 * Toasts only when neither box is checked. The empty branch means nothing happens
			 * otherwise.
			 */
			public void onClick(DialogInterface d, int w) {
				if(refreshSourceCbYiju.isChecked()||refreshSourceCbBendi.isChecked()){
	
				}else{
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
			
			class SaveCustomSourceListener implements DialogInterface.OnClickListener{
				
				EditText etUrl;
				EditText etRegex;
				EditText etSourceRegex;
				
				SaveCustomSourceListener(EditText etUrl,EditText etRegex,EditText etSourceRegex){
					this.etUrl=etUrl;
					this.etRegex=etRegex;
					this.etSourceRegex=etSourceRegex;
				}
				
				/**
				 * Each field goes to its own key, exactly as typed.
				 */
				public void onClick(DialogInterface p1, int p2) {
					//保存自定义的url
					t.putString("zidingUrl",etUrl.getText().toString() );
					//保存自定义的抓取规则
					t.putString("zidingRegex",etRegex.getText().toString());
					//保存自定义的来源抓取规则
					t.putString("zidingSourceRegex",etSourceRegex.getText().toString());
				}
			}
			
			/**
			 * Opens the source page and finishes the activity.
			 */
			class OpenSourceUrlFinishListener implements DialogInterface.OnClickListener{
				public void onClick(DialogInterface p1, int p2) {
					t.postUrl("http://quotes.example/source/");
					finish();
				}
			}
		}
		
		class AddSourceClick implements View.OnClickListener {
			
			AlertDialog ad;
			AddSourceClick(AlertDialog ad){
				this.ad=ad;
			}
			/**
			 * Closes the list, then opens the editor with placeholder name and description.
			 */
			public void onClick(View v) {
				ad.dismiss();
				//用户自定义源
				View zidingView=findV(R.layout.settings_sen_item);
				EditText sourceTopName=(EditText)zidingView.findViewById(R.id.cbSenYiju);
				EditText sourceBottomAlt=(EditText)zidingView.findViewById(R.id.llSettingsSenBendi);
				EditText sourceHttpUrl=(EditText)zidingView.findViewById(R.id.cbSenBendi);
				EditText sourceRegex=(EditText)zidingView.findViewById(R.id.llSettingsSenItem);
				EditText sourceOriginRegex=(EditText)zidingView.findViewById(R.id.tvSettingsSenZidingItemName);
				
				// The name and description start with placeholder text. The URL and both regexes
				// start empty and are saved as typed.
				sourceTopName.setText("自定义句源");
				sourceBottomAlt.setText("这是一个自定义句源～");
				
				t.getDialog(zidingView,"","","确定", new AddSourceSaveListener(sourceTopName,sourceBottomAlt,sourceHttpUrl,sourceRegex,sourceOriginRegex), "取消", null, "云端句源", new AddSourceCancelFinishListener());
			}
			
			class AddSourceSaveListener implements DialogInterface.OnClickListener{
				
				EditText sourceTopName;
				EditText sourceBottomAlt;
				EditText sourceHttpUrl;
				EditText sourceRegex;
				EditText sourceOriginRegex;
				
				AddSourceSaveListener(EditText sourceTopName,EditText sourceBottomAlt,EditText	sourceHttpUrl,EditText sourceRegex,EditText sourceOriginRegex){
					this.sourceTopName=sourceTopName;
					this.sourceBottomAlt=sourceBottomAlt;
					this.sourceHttpUrl=sourceHttpUrl;
					this.sourceRegex=sourceRegex;
					this.sourceOriginRegex=sourceOriginRegex;
					
				}
				/**
				 * If the stored list fails to parse, a new array is used. finally appends the
				 * object and writes it back in both cases.
				 */
				public void onClick(DialogInterface p1, int p2){
					JSONArray json_temp_array=null;
					try {
						json_temp_array = new JSONArray(t.getString("ziding"));
					}catch (JSONException err) {
						json_temp_array = new JSONArray();
					}finally{
						JSONObject json_temp=new JSONObject();
						try {
							json_temp.put("n", sourceTopName.getText().toString());
							json_temp.put("d", sourceBottomAlt.getText().toString());
							json_temp.put("u", sourceHttpUrl.getText().toString());
							json_temp.put("r", sourceRegex.getText().toString());
							json_temp.put("sr", sourceOriginRegex.getText().toString());
							json_temp_array.put(json_temp);
							t.putString("ziding", json_temp_array.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}
			}
			
			/**
			 * Opens the source page and finishes the activity.
			 */
			class AddSourceCancelFinishListener implements DialogInterface.OnClickListener{
				public void onClick(DialogInterface p1, int p2) {
					t.postUrl("http://quotes.example/source/");
					finish();
				}
			}
		}
		
		class EditSourceClick implements View.OnClickListener {
			
			AlertDialog ad;
			JSONArray zidingSourceJson;
			int i;
			JSONObject json;
			
			EditSourceClick(AlertDialog ad,JSONArray zidingSourceJson,int i,JSONObject json){
				this.ad=ad;
				this.zidingSourceJson=zidingSourceJson;
				this.i=i;
				this.json=json;
			}
			
			/**
			 * Closes the list, then opens the editor pre-filled from the entry at index i, with
			 * save and delete listeners for that index.
			 */
			public void onClick(View v) {

				ad.dismiss();
				View zd=findV(R.layout.settings_sen_item);
				EditText sourceTopName=t.findEt(zd, R.id.cbSenYiju);
				EditText sourceBottomAlt=t.findEt(zd, R.id.llSettingsSenBendi);
				EditText sourceHttpUrl=t.findEt(zd, R.id.cbSenBendi);
				EditText sourceRegex=t.findEt(zd, R.id.llSettingsSenItem);
				EditText sourceOriginRegex=t.findEt(zd, R.id.tvSettingsSenZidingItemName);

				t.getDialog(zd,"","","确定", new EditSourceSaveListener(zidingSourceJson,i,sourceTopName,sourceBottomAlt,sourceHttpUrl,sourceRegex,sourceOriginRegex), "取消", null, "删除句源", new DeleteSourceListener(zidingSourceJson,i));
				try {
					sourceTopName.setText(json.getString("n"));
					sourceBottomAlt.setText(json.getString("d"));
					sourceHttpUrl.setText(json.getString("u"));
					sourceRegex.setText(json.getString("r"));
					sourceOriginRegex.setText(json.getString("sr"));
				} catch (JSONException e) {}
			}
			
			class EditSourceSaveListener implements DialogInterface.OnClickListener{
				
				JSONArray zidingSourceJson;
				int i;
				EditText sourceTopName;
				EditText sourceBottomAlt;
				EditText sourceHttpUrl;
				EditText sourceRegex;
				EditText sourceOriginRegex;
				
				EditSourceSaveListener(JSONArray zidingSourceJson,int i,EditText sourceTopName,EditText sourceBottomAlt,EditText	sourceHttpUrl,EditText sourceRegex,EditText sourceOriginRegex){
					this.zidingSourceJson=zidingSourceJson;
					this.i=i;
					this.sourceTopName=sourceTopName;
					this.sourceBottomAlt=sourceBottomAlt;
					this.sourceHttpUrl=sourceHttpUrl;
					this.sourceRegex=sourceRegex;
					this.sourceOriginRegex=sourceOriginRegex;
				}
				
				/**
				 * Copies the array captured when the list was built, replacing only index i with
				 * the edited fields, then writes the whole list.
				 */
				public void onClick(DialogInterface p1, int p2) {
					JSONArray json_temp_array=new JSONArray();
					JSONObject json_temp;
					try {
						for(int j=0;j<zidingSourceJson.length();j++){
							if(j==i){
								json_temp=new JSONObject();
								json_temp.put("n", sourceTopName.getText().toString());
								json_temp.put("d", sourceBottomAlt.getText().toString());
								json_temp.put("u", sourceHttpUrl.getText().toString());
								json_temp.put("r", sourceRegex.getText().toString());
								json_temp.put("sr", sourceOriginRegex.getText().toString());
								json_temp_array.put(json_temp);
							}else{
								json_temp_array.put(zidingSourceJson.getJSONObject(j));
							}
						}
						t.putString("ziding", json_temp_array.toString());
					}catch (JSONException err) {
					}
				}
			}
			
			class DeleteSourceListener implements DialogInterface.OnClickListener{
				
				JSONArray zidingSourceJson;
				int i;
				
				DeleteSourceListener(JSONArray zidingSourceJson,int i){
					this.zidingSourceJson=zidingSourceJson;
					this.i=i;
				}
				
				/**
				 * Copies every entry except index i, so A, B, C with i 0 gives B, C. It deletes at
				 * once, without a confirmation step.
				 */
				public void onClick(DialogInterface p1, int p2) {
					JSONArray json_temp_array=new JSONArray();
					
					try {
						for(int j=0;j<zidingSourceJson.length();j++){
							if(j==i){
							}else{
								json_temp_array.put(zidingSourceJson.getJSONObject(j));
							}
						}
						t.putString("ziding", json_temp_array.toString());
					}catch (JSONException err) {
					}
				}
			}
		}
		
		/**
		 * Flips "senYiju".
		 */
		class YijuToggleClick implements View.OnClickListener {
			
			public void onClick(View v) {
				if(t.getBoolean("senYiju")){
					t.putBoolean("senYiju", false);
				}else{
					t.putBoolean("senYiju", true);
				}
			}
		}
		
		/**
		 * Flips "senBendi".
		 */
		class BendiToggleClick implements View.OnClickListener {
			
			public void onClick(View v) {
				if(t.getBoolean("senBendi")){
					t.putBoolean("senBendi", false);
				}else{
					t.putBoolean("senBendi", true);
				}
			}
		}
		
		/**
		 * Opens the source page and leaves settings open.
		 */
		class OpenSourceUrlListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface p1, int p2) {
				t.postUrl("http://quotes.example/source/");
			}
		}
	}
	
	/**确认已阅读警告的监听
	 */
	class WarningAckListener implements DialogInterface.OnClickListener {
		/**
		 * Sets the flag that onCreate checks before showing the first-visit warning.
		 */
		@Override
		public void onClick(DialogInterface p1, int p2) {
			t.putBoolean("lookedWarning", true);
		}
		
		/**
		 * Preview only: resizes the sample text.
		 */
		class FontSizePickerListener implements NumberPicker.OnValueChangeListener {
			
			TextView tv;
			
			FontSizePickerListener(TextView tv){
				this.tv=tv;
			}
			
			@Override
			public void onValueChange(NumberPicker v, int before, int after) {
				tv.setTextSize(after);
			}
		}
		
		class SaveFontSizeListener implements DialogInterface.OnClickListener {
			
			NumberPicker numberPicker;
			
			SaveFontSizeListener(NumberPicker numberPicker){
				this.numberPicker=numberPicker;
			}
			
			/**
			 * Writes the picked size under "sourceFontSize".
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.putSizeInt("sourceFontSize", numberPicker.getValue());
			}
		}
	}

	
	class SourceSettingsClickListener implements View.OnClickListener{

		public void onClick(View v) {
			View view = findV(R.layout.settings_refresh);
			CheckBox cbYiju = (CheckBox) view.findViewById(R.id.tvPayPromoteUrl);
			CheckBox cbBendi = (CheckBox) view.findViewById(R.id.tvPayPromoteMsg);
			cbYiju.setChecked(t.getBoolean("senYiju"));
			cbBendi.setChecked(t.getBoolean("senBendi"));
			cbYiju.setOnClickListener(new YijuToggleListener());
			cbBendi.setOnClickListener(new LocalToggleListener());
			AlertDialog dialog = t.getDialog(view, "", "", "确定", new SourceEnableCheckListener(cbYiju, cbBendi), "取消", null, "云端句源", new OpenSourceUrlListener());
			((LinearLayout) view.findViewById(R.id.tvPayPromoteState)).setOnClickListener(new BuiltinYijuToastListener());
			((LinearLayout) view.findViewById(R.id.llPayPromoteMsg)).setOnClickListener(new BuiltinLocalToastListener());
			LinearLayout llSen = (LinearLayout) view.findViewById(R.id.tvPayPromote);
			try {
				// custom sources are stored as a JSON array under "ziding"
				JSONArray ziding = new JSONArray(t.getString("ziding"));
				for (int i = 0; i < ziding.length(); i++) {
					JSONObject obj = ziding.getJSONObject(i);
					View vSen = getLayoutInflater().inflate(R.layout.settings_sen, null);
					t.findTv(vSen, R.id.llSettingsSenYiju).setText(obj.getString("n"));
					t.findTv(vSen, R.id.cbSenYiju).setText(obj.getString("d"));
					LinearLayout llContent = (LinearLayout) t.findV(vSen, R.id.llSettingsSenMain);
					llContent.setOnClickListener(new EditSourceItemListener(dialog, ziding, i, obj));
					llSen.addView(vSen);
				}
				view = getLayoutInflater().inflate(R.layout.settings_sen_item, null);
				LinearLayout senAdd = (LinearLayout) view.findViewById(R.id.llSettingsSenBendi);
				senAdd.setOnClickListener(new AddLocalSourceListener(dialog));
				llSen.addView(view);
			} catch (JSONException e) {
			}
		}
		/**
		 * Flips "senYiju".
		 */
		class YijuToggleListener implements View.OnClickListener{

			public void onClick(View v) {
				if (t.getBoolean("senYiju")) {
					t.putBoolean("senYiju", false);
				} else {
					t.putBoolean("senYiju", true);
				}
			}
		}
		/**
		 * Flips "senBendi".
		 */
		class LocalToggleListener implements View.OnClickListener{

			public void onClick(View v) {
				if (t.getBoolean("senBendi")) {
					t.putBoolean("senBendi", false);
				} else {
					t.putBoolean("senBendi", true);
				}
			}
			
		}
		/**
		 * Preview only: applies the picked size to tv.
		 */
		class TextSizeChangeListener implements NumberPicker.OnValueChangeListener{
			private final TextView tv;
			TextSizeChangeListener(TextView tv) {
				this.tv = tv;
			}

			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tv.setTextSize(newVal);
			}
		}
		class SourceEnableCheckListener implements DialogInterface.OnClickListener{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			SourceEnableCheckListener(CheckBox cbYiju, CheckBox cbBendi) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
			}
			/**
			 * Counts custom entries too, so the warning needs both boxes off and an empty or
			 * unparsable list.
			 */
			public void onClick(DialogInterface dialog, int which) {
				int sourceSize = 0;
				try {
					sourceSize = new JSONArray(t.getString("ziding")).length();
				} catch (JSONException e) {
				}
				// A parse failure leaves sourceSize at 0, so an unreadable list counts as no
				// custom sources.
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && sourceSize == 0) {
					t.toast("您没有启用句源，默认使用一句源！");

				}
			}
		}
		/**
		 * Opens the source page.
		 */
		class OpenSourceUrlListener implements DialogInterface.OnClickListener{

			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://sentences.example/source/");
			}
			
		}
		/**
		 * The built-in rows can only be switched on or off, not edited.
		 */
		class BuiltinYijuToastListener implements View.OnClickListener{

			public void onClick(View v) {
				t.toast("内置的一句源不可编辑！");
			}
		}
		/**
		 * Same as BuiltinYijuToastListener, for the local source row.
		 */
		class BuiltinLocalToastListener implements View.OnClickListener{

			public void onClick(View v) {
				t.toast("内置的本地源不可编辑！");
			}
			
		}
		class EditSourceItemListener implements View.OnClickListener {
			private final AlertDialog dialog;
			private final JSONArray ziding;
			private final int id;
			private final JSONObject obj;
			EditSourceItemListener(AlertDialog dialog, JSONArray ziding, int id, JSONObject obj) {
				this.dialog = dialog;
				this.ziding = ziding;
				this.id = id;
				this.obj = obj;
			}

			/**
			 * Closes the list and opens the editor for entry id, with save and delete listeners
			 * bound to the same array and index.
			 */
			public void onClick(View v) {
				this.dialog.dismiss();
				View view = findV(R.layout.settings_sen_item_more);
				EditText etSZN = t.findEt(view, R.id.cbSenBendi);
				EditText etSZD = t.findEt(view, R.id.llSettingsSenItem);
				EditText etSZU = t.findEt(view, R.id.tvSettingsSenZidingItemName);
				EditText etSZR = t.findEt(view, R.id.tvSettingsSenZidingItemDes);
				EditText etSZSR = t.findEt(view, R.id.llSettingsSenMore);
				t.getDialog(view, "", "", "确定", new SaveSourceItemListener(ziding, id, etSZN, etSZD, etSZU, etSZR, etSZSR), "取消", null, "删除句源", new DeleteSourceItemListener(obj, ziding, id));
				try {
					etSZN.setText(obj.getString("n"));
					etSZD.setText(obj.getString("d"));
					etSZU.setText(obj.getString("u"));
					etSZR.setText(obj.getString("r"));
					etSZSR.setText(obj.getString("sr"));
				} catch (JSONException e) {
				}
			}

			/**
			 * Rebuilds the list with entry id replaced by the edited fields.
			 */
			class SaveSourceItemListener implements DialogInterface.OnClickListener {
				private final JSONArray ziding;
				private final int id;
				private final EditText etSZN;
				private final EditText etSZD;
				private final EditText etSZU;
				private final EditText etSZR;
				private final EditText etSZSR;
				SaveSourceItemListener(JSONArray ziding, int id, EditText etSZN, EditText etSZD, EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.ziding = ziding;
					this.id = id;
					this.etSZN = etSZN;
					this.etSZD = etSZD;
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}

				/**
				 * Example: entries A, B, C with id 2 give A, B, C'. The write happens only if the
				 * whole loop finishes.
				 */
				public void onClick(DialogInterface dialog, int which) {
					JSONArray jSave = new JSONArray();
					try {
						for (int k = 0; k < ziding.length(); k++) {
							if (k == this.id) {
								JSONObject obj_new1 = new JSONObject();
								obj_new1.put("n", etSZN.getText().toString());
								obj_new1.put("d", etSZD.getText().toString());
								obj_new1.put("u", etSZU.getText().toString());
								obj_new1.put("r", etSZR.getText().toString());
								obj_new1.put("sr", etSZSR.getText().toString());
								jSave.put(obj_new1);
							} else {
								jSave.put(ziding.getJSONObject(k));
							}
						}
						t.putString("ziding", jSave.toString());
					} catch (JSONException e) {
					}
				}
			}
			class DeleteSourceItemListener implements DialogInterface.OnClickListener {
				private final JSONObject obj;
				private final JSONArray ziding;
				private final int id;
				DeleteSourceItemListener(JSONObject obj, JSONArray ziding, int id) {
					this.obj = obj;
					this.ziding = ziding;
					this.id = id;
				}

				/**
				 * The edit dialog's 删除句源 button asks first; the deletion and its toast run when
				 * the confirmation's 确定 calls back here.
				 */
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (which != DialogInterface.BUTTON_POSITIVE) {
							t.getDialog(null, "删除句源", "您确定要删除句源 " + this.obj.getString("n") + " 吗？", "确定", this, "取消", null, "", null);
							return;
						}
						JSONArray jSave = new JSONArray();
						// Keeps every index except id, so A, B, C with id 1 gives A, C.
						for (int k = 0; k < ziding.length(); k++) {
							if (k != this.id) {
								jSave.put(ziding.getJSONObject(k));
							}
						}
						t.putString("ziding", jSave.toString());
						t.toast("已删除该句源 " + this.obj.getString("n"));
					} catch (JSONException e) {
					}
				}
			}
		}
		class AddLocalSourceListener implements View.OnClickListener {
			private final AlertDialog dialog;

			AddLocalSourceListener(AlertDialog dialog) {
				this.dialog = dialog;
			}

			/**
			 * Closes the list and opens the new-source editor with placeholder name and
			 * description.
			 */
			public void onClick(View v) {
				this.dialog.dismiss();
				View v_new = findV(R.layout.settings_sen_item_more);
				EditText etSZN = (EditText) v_new.findViewById(R.id.cbSenBendi);
				EditText etSZD = (EditText) v_new.findViewById(R.id.llSettingsSenItem);
				EditText etSZU = (EditText) v_new.findViewById(R.id.tvSettingsSenZidingItemName);
				EditText etSZR = (EditText) v_new.findViewById(R.id.tvSettingsSenZidingItemDes);
				EditText etSZSR = (EditText) v_new.findViewById(R.id.llSettingsSenMore);
				etSZN.setText("自定义句源");
				etSZD.setText("这是一个自定义句源～");
				t.getDialog(v_new, "", "", "确定", new AddSourceItemListener(etSZN, etSZD, etSZU, etSZR, etSZSR), "取消", null, "从云端添加", new OpenSourceUrlAndFinishListener());
			}

			class AddSourceItemListener implements DialogInterface.OnClickListener {
				private final EditText etSZN;
				private final EditText etSZD;
				private final EditText etSZU;
				private final EditText etSZR;
				private final EditText etSZSR;
				AddSourceItemListener(EditText etSZN, EditText etSZD, EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.etSZN = etSZN;
					this.etSZD = etSZD;
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}

				/**
				 * Appends to the stored list, or to a new array if parsing fails, and writes the
				 * result.
				 */
				public void onClick(DialogInterface dialog, int which) {
					JSONArray jSave = null;

					try {
						jSave = new JSONArray(t.getString("ziding"));
					} catch (JSONException e) {
						jSave = new JSONArray();
					} finally {
						JSONObject obj_new = new JSONObject();
						try {
							obj_new.put("n", etSZN.getText()
									.toString());
							obj_new.put("d", etSZD.getText()
									.toString());
							obj_new.put("u", etSZU.getText()
									.toString());
							obj_new.put("r", etSZR.getText()
									.toString());
							obj_new.put("sr", etSZSR.getText()
									.toString());
							jSave.put(obj_new);
							t.putString("ziding", jSave.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}
			}
			/**
			 * Opens the source page and finishes the activity.
			 */
			class OpenSourceUrlAndFinishListener implements DialogInterface.OnClickListener {

				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://sentences.example/source/");
					finish();
				}
			}
		}
	}

	/** -------------------------------- 以下是 一句来源 -------------------------------- */
	/**
	 * 一句来源弹出窗事件监听器
	 * 
	 */
	class SourceDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 如果没有自定义句源数组，就声明一个空的
			try {
				// Parsing once up front resets a corrupt "ziding" to an empty array. The listing
				// below then parses, and the add button, which is added inside that try, still
				// appears.
				new JSONArray(t.getString("ziding"));
			} catch (JSONException e1) {
				t.putString("ziding", new JSONArray().toString());
			}

			// 弹置窗口
			View view = getView(R.layout.settings_sen);

			View sen_yiju = view.findViewById(R.id.llPayPromoteMsg);// 官方句库
			View sen_bendi = view.findViewById(R.id.llSettingsSenMain);// 本地句库
			((CheckBox) sen_yiju).setChecked(t.getBoolean("senYiju"));// 显示官方句库选择情况
			((CheckBox) sen_bendi).setChecked(t.getBoolean("senBendi"));// 显示本地句库选择情况
			sen_yiju.setOnClickListener(new ToggleYijuListener());
			sen_bendi.setOnClickListener(new ToggleBendiListener());

			// The list dialog is kept so the item and add listeners can dismiss it before opening
			// their editors.
			AlertDialog dialog = t.getDialog(view, "", "", "确定",
					new ConfirmNoSourceListener((CheckBox) sen_yiju,
							(CheckBox) sen_bendi), "取消", null, "云端句源",
					new OpenSourceUrlListener());// 确定-自定义句源布局；确定按钮-再次确认是否没有选择任何句源；取消按钮；中间按钮-打开句源更新页面

			// 内置的一句推荐
			((LinearLayout) view.findViewById(R.id.tvPayPromoteUrl))
					.setOnClickListener(new BuiltinYijuClickListener());

			// 内置的本地句源
			((LinearLayout) view.findViewById(R.id.tvPayPromoteMsg))
					.setOnClickListener(new BuiltinBendiClickListener());

			// 添加自定义句源
			LinearLayout zidingList = (LinearLayout) view
					.findViewById(R.id.tvPayPromoteState);
			// A getJSONObject or getString failure skips the remaining rows and the add button,
			// because both are inside this try.
			try {
				JSONArray ziding = new JSONArray(t.getString("ziding"));
				for (int i = 0; i < ziding.length(); i++) {
					JSONObject obj = ziding.getJSONObject(i);
					View senView = getLayoutInflater().inflate(
							R.layout.settings_sen_item, null);
					t.findTv(senView, R.id.cbSenYiju).setText(
							obj.getString("n"));// 句源名
					t.findTv(senView, R.id.llSettingsSenBendi).setText(
							obj.getString("d"));// 句源描述
					((LinearLayout) t.findV(senView, R.id.llSettingsSenYiju))
							.setOnClickListener(new EditSourceItemListener(
									dialog, ziding, i, obj));
					zidingList.addView(senView);
				}
				// 添加句源按钮
				View senViewMore = getLayoutInflater().inflate(
						R.layout.settings_sen_item_more, null);
				((LinearLayout) senViewMore.findViewById(R.id.cbSenBendi))
						.setOnClickListener(new AddSourceListener(dialog));// 传入的 dialog 会在点击后 dismiss()
				zidingList.addView(senViewMore);
			} catch (JSONException e) {

			}
		}

		/**
		 * 字体大小变化的监听器
		 * 
		 */
		class TextSizeChangeListener implements
				NumberPicker.OnValueChangeListener {

			/**
			 * Preview only: sets the sample text size.
			 */
			private final TextView tv;

			TextSizeChangeListener(TextView tv) {
				this.tv = tv;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tv.setTextSize(newVal);
			}

		}

		/**
		 * 切换开启，停用【官方一句】
		 * 
		 */
		class ToggleYijuListener implements View.OnClickListener {

			/**
			 * Flips "senYiju".
			 */
			@Override
			public void onClick(View v) {
				if (t.getBoolean("senYiju")) {
					t.putBoolean("senYiju", false);
				} else {
					t.putBoolean("senYiju", true);
				}
			}

		}

		/**
		 * 切换开启，停用【本地句库】
		 * 
		 */
		class ToggleBendiListener implements View.OnClickListener {

			/**
			 * Flips "senBendi".
			 */
			@Override
			public void onClick(View v) {
				if (t.getBoolean("senBendi")) {
					t.putBoolean("senBendi", false);
				} else {
					t.putBoolean("senBendi", true);
				}
			}

		}

		/**
		 * 句源列表窗口的确定按钮监听器
		 * 
		 */
		class ConfirmNoSourceListener implements
				DialogInterface.OnClickListener {

			private final CheckBox cbYiju;
			private final CheckBox cbBendi;

			ConfirmNoSourceListener(CheckBox cbYiju, CheckBox cbBendi) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
			}

			/**
			 * A parse failure keeps the count at 0, so an unreadable list does not prevent the
			 * warning.
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int ziding = 0;// 自定义列表个数
				try {
					ziding = new JSONArray(t.getString("ziding")).length();
				} catch (JSONException e) {
				}
				// 没有一个选项选中
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && ziding == 0) {
					t.toast("您没有启用句源，默认使用一句源！");
				}
			}

		}

		/**
		 * Opens the source page and leaves settings open.
		 */
		class OpenSourceUrlListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://sentence-source.example/source/");
			}

		}

		/**
		 * 内置 一句推荐 监听器
		 * 
		 */
		class BuiltinYijuClickListener implements View.OnClickListener {

			/**
			 * The built-in rows cannot be edited; only their boxes change them.
			 */
			@Override
			public void onClick(View v) {
				t.toast("内置的一句源不可编辑！");
			}

		}

		/**
		 * 内置 本地句源 监听器
		 * 
		 */
		class BuiltinBendiClickListener implements View.OnClickListener {

			/**
			 * Same notice, for the local source row.
			 */
			@Override
			public void onClick(View v) {
				t.toast("内置的本地源不可编辑！");
			}

		}

		/**
		 * 编辑句源窗口
		 * 
		 */
		class EditSourceItemListener implements View.OnClickListener {

			/**
			 * The list dialog, closed before the editor opens.
			 */
			private final AlertDialog dialog;
			private final JSONArray array;
			private final int index;
			private final JSONObject obj;

			EditSourceItemListener(AlertDialog dialog, JSONArray array,
					int index, JSONObject obj) {
				super();
				this.dialog = dialog;
				this.array = array;
				this.index = index;
				this.obj = obj;
			}

			@Override
			public void onClick(View v) {
				// 先关闭上个弹窗
				dialog.dismiss();

				View zidingView = getView(R.layout.settings_sen_ziding);
				EditText zidingName = t.findEt(zidingView,
						R.id.llSettingsSenItem);// 句源名
				EditText zidingDes = t.findEt(zidingView,
						R.id.tvSettingsSenZidingItemName);// 句源描述
				EditText zidingUrl = t.findEt(zidingView,
						R.id.tvSettingsSenZidingItemDes);// 句源地址
				EditText zidingRule = t.findEt(zidingView,
						R.id.llSettingsSenMore);// 句源规则
				EditText zidingRule2 = t.findEt(zidingView,
						R.id.etSenZidingName);// 句源规则2
				t.getDialog(zidingView, "", "", "确定",
						new SaveSourceListener(array, index, zidingName,
								zidingDes, zidingUrl, zidingRule, zidingRule2),
						"取消", null, "删除句源", new DeleteSourceListener(obj,
								array, index));

				// Each field is filled from its key. A missing key stops the filling there,
				// leaving the later fields empty.
				try {
					zidingName.setText(obj.getString("n"));
					zidingDes.setText(obj.getString("d"));
					zidingUrl.setText(obj.getString("u"));
					zidingRule.setText(obj.getString("r"));
					zidingRule2.setText(obj.getString("sr"));
				} catch (JSONException e) {
				}

			}

			/**
			 * Rebuilds the list with the entry at index replaced by the editor's fields.
			 */
			class SaveSourceListener implements DialogInterface.OnClickListener {

				private final JSONArray array;
				private final int index;
				private final EditText nameEdit;
				private final EditText descEdit;
				private final EditText urlEdit;
				private final EditText ruleEdit;
				private final EditText srEdit;

				SaveSourceListener(JSONArray array, int index,
						EditText nameEdit, EditText descEdit, EditText urlEdit,
						EditText ruleEdit, EditText srEdit) {
					this.array = array;
					this.index = index;
					this.nameEdit = nameEdit;
					this.descEdit = descEdit;
					this.urlEdit = urlEdit;
					this.ruleEdit = ruleEdit;
					this.srEdit = srEdit;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 重建句源列表
					JSONArray array2 = new JSONArray();
					try {
						// 遍历所有数据
						for (int i = 0; i < array.length(); i++) {
							// 如果是当前句源，就编辑后再添加
							if (i == index) {
								// 添加自定义句源
								JSONObject obj = new JSONObject();
								obj.put("n", nameEdit.getText().toString());// 句源名
								obj.put("d", descEdit.getText().toString());// 句源说明
								obj.put("u", urlEdit.getText().toString());// 句源地址
								obj.put("r", ruleEdit.getText().toString());// 句源规则
								obj.put("sr", srEdit.getText().toString());// 句源规则2
								array2.put(obj);
								// continue skips adding the original object at index, so each
								// position appears exactly once.
								continue;
							}
							// 不是，就直接添加
							JSONObject obj = array.getJSONObject(i);
							array2.put(obj);
						}
						// 重新保存列表
						t.putString("ziding", array2.toString());
					} catch (JSONException e) {
					}

				}

			}

			/**
			 * The first tap only asks. Deletion happens in ConfirmDeleteSourceListener, which
			 * receives the same array and index.
			 */
			class DeleteSourceListener implements
					DialogInterface.OnClickListener {

				private final JSONObject obj;
				private final JSONArray array;
				private final int index;

				DeleteSourceListener(JSONObject obj, JSONArray array, int index) {
					this.obj = obj;
					this.array = array;
					this.index = index;
				}

				/**
				 * If the name key is missing, the confirmation is not shown and a failure toast
				 * appears instead.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						t.getDialog(
								null,
								"删除句源",
								"您将不会收到这个句源的推送内容，确定要删除句源 "
										+ obj.getString("n") + " 吗？",
								"确定", new ConfirmDeleteSourceListener(array,
										index, obj), "取消", null, "", null);
					} catch (JSONException e) {
						t.toast("删除句源失败");
					}
				}

				class ConfirmDeleteSourceListener implements
						DialogInterface.OnClickListener {

					private final JSONArray array;
					private final int index;
					private final JSONObject obj;

					ConfirmDeleteSourceListener(JSONArray array, int index,
							JSONObject obj) {
						this.array = array;
						this.index = index;
						this.obj = obj;
					}

					@Override
					public void onClick(DialogInterface dialog2, int which) {
						// Copies all entries except index. For A, B, C with index 2 the stored
						// list becomes A, B.
						try {
							JSONArray array2 = new JSONArray();
							// 遍历所有句源
							for (int i = 0; i < array.length(); i++) {
								// 排除当前需要删除的句源
								if (i == index) {
									continue;
								}
								// 其余的直接添加
								JSONObject obj = array.getJSONObject(i);
								array2.put(obj);
							}
							// 重新保存列表
							t.putString("ziding", array2.toString());
							t.toast("已删除该句源 " + obj.getString("n"));
						} catch (JSONException e) {
							t.toast("删除句源失败");
						}
					}

				}
			}

		}

		/**
		 * 添加句源按钮监听器-点击弹出句源编写弹窗
		 * 
		 */
		class AddSourceListener implements View.OnClickListener {

			/**
			 * The list dialog; it is dismissed before the new-source editor opens.
			 */
			private final AlertDialog dialog;

			AddSourceListener(AlertDialog dialog) {
				this.dialog = dialog;
			}

			/**
			 * Opens a blank editor with placeholder name and description; 确定 appends it as a new
			 * entry.
			 */
			@Override
			public void onClick(View v) {
				// 先关闭上个弹窗
				dialog.dismiss();

				View zidingView = getView(R.layout.settings_sen_ziding);
				EditText zidingName = (EditText) zidingView
						.findViewById(R.id.llSettingsSenItem);// 句源名
				EditText zidingDes = (EditText) zidingView
						.findViewById(R.id.tvSettingsSenZidingItemName);// 句源描述
				EditText zidingUrl = (EditText) zidingView
						.findViewById(R.id.tvSettingsSenZidingItemDes);// 句源地址
				EditText zidingRule = (EditText) zidingView
						.findViewById(R.id.llSettingsSenMore);// 句源规则
				EditText zidingRule2 = (EditText) zidingView
						.findViewById(R.id.etSenZidingName);// 句源规则2

				zidingName.setText("自定义句源");
				zidingDes.setText("这是一个自定义句源～");
				t.getDialog(zidingView, "", "", "确定",
						new SaveNewSourceListener(zidingName, zidingDes,
								zidingUrl, zidingRule, zidingRule2), "取消",
						null, "从云端添加", new OpenCloudSourceListener());// 确定按钮保存自定义句源
			}

			class SaveNewSourceListener implements
					DialogInterface.OnClickListener {

				private final EditText nameEdit;
				private final EditText descEdit;
				private final EditText urlEdit;
				private final EditText ruleEdit;
				private final EditText srEdit;

				SaveNewSourceListener(EditText nameEdit, EditText descEdit,
						EditText urlEdit, EditText ruleEdit, EditText srEdit) {
					this.nameEdit = nameEdit;
					this.descEdit = descEdit;
					this.urlEdit = urlEdit;
					this.ruleEdit = ruleEdit;
					this.srEdit = srEdit;
				}

				/**
				 * A missing or unparsable list starts empty. finally appends the new object and
				 * writes the list in both cases.
				 */
				@Override
				public void onClick(DialogInterface dialog2, int which) {
					// 自定义列表数组对象
					JSONArray ziding = null;
					try {
						ziding = new JSONArray(t.getString("ziding"));
					} catch (JSONException e) {
						ziding = new JSONArray();
					} finally {
						// 添加自定义句源
						JSONObject obj = new JSONObject();
						try {
							obj.put("n", nameEdit.getText().toString());// 句源名
							obj.put("d", descEdit.getText().toString());// 句源说明
							obj.put("u", urlEdit.getText().toString());// 句源地址
							obj.put("r", ruleEdit.getText().toString());// 句源规则
							obj.put("sr", srEdit.getText().toString());// 句源规则2
							ziding.put(obj);
							// 保存列表
							t.putString("ziding", ziding.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}

			}

			/**
			 * Opens the source page and finishes the activity.
			 */
			class OpenCloudSourceListener implements
					DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://sentence-source.example/source/");
					Settings.this.finish();
				}

			}

		}
	}

	/** -------------------------------- 以上是 一句来源 -------------------------------- */

	class SourceDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// reset the stored custom sources when they are not valid JSON
			try {
				new JSONArray(t.getString("ziding"));
			} catch (JSONException ignored) {
				t.putString("ziding", new JSONArray().toString());
			}
			// The list layout is inflated fresh after the reset above, so it shows what is now
			// stored.
			View layoutView = getView(R.layout.settings_sen);
			CheckBox cbYiju = (CheckBox) layoutView.findViewById(R.id.llPayPromoteMsg);
			CheckBox cbBendi = (CheckBox) layoutView.findViewById(R.id.llSettingsSenMain);
			cbYiju.setChecked(t.getBoolean("senYiju"));
			cbBendi.setChecked(t.getBoolean("senBendi"));
			cbYiju.setOnClickListener(new YijuToggleListener());
			cbBendi.setOnClickListener(new BendiToggleListener());
			// The dialog is kept so each row's editor can close the list before opening.
			AlertDialog dialog = t.getDialog(layoutView, "", "", "确定", new NoSourceWarnListener(cbYiju, cbBendi), "取消",
					null, "云端句源", new OpenSourceUrlListener());
			((LinearLayout) layoutView.findViewById(R.id.tvPayPromoteUrl)).setOnClickListener(new BuiltinYijuToastListener());
			((LinearLayout) layoutView.findViewById(R.id.tvPayPromoteMsg)).setOnClickListener(new BuiltinBendiToastListener());
			LinearLayout llSenCd = (LinearLayout) layoutView.findViewById(R.id.tvPayPromoteState);
			// The add row is appended inside this try after the loop, so it appears only when
			// every entry parsed. The reset at the top keeps a corrupt string from hiding it.
			try {
				JSONArray ziding = new JSONArray(t.getString("ziding"));
				for (int i = 0; i < ziding.length(); ++i) {
					JSONObject one = ziding.getJSONObject(i);
					View one_item = getLayoutInflater().inflate(R.layout.settings_sen_item, null);
					t.findTv(one_item, R.id.cbSenYiju).setText(one.getString("n"));
					t.findTv(one_item, R.id.llSettingsSenBendi).setText(one.getString("d"));
					LinearLayout click = (LinearLayout) t.findV(one_item, R.id.llSettingsSenYiju);
					EditSourceClickListener clickListener = new EditSourceClickListener(dialog, ziding, i, one);
					click.setOnClickListener(clickListener);
					llSenCd.addView(one_item);
				}
				View addMore = getLayoutInflater().inflate(R.layout.settings_sen_item_more, null);
				((LinearLayout) addMore.findViewById(R.id.cbSenBendi)).setOnClickListener(new SenNewUpdate(dialog));
				llSenCd.addView(addMore);
			} catch (JSONException ignored) {
			}

		}

		/**
		 * Preview only: sets the sample size to i1, the new value.
		 */
		class TextSizeChangeListener implements NumberPicker.OnValueChangeListener {
			private final TextView tv;

			@Override
			public void onValueChange(NumberPicker picker, int i, int i1) {
				tv.setTextSize(i1);
			}

			TextSizeChangeListener(TextView view) {
				tv = view;
			}
		}

		/**
		 * Flips "senYiju".
		 */
		class YijuToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				if (t.getBoolean("senYiju")) {
					t.putBoolean("senYiju", false);
				} else {
					t.putBoolean("senYiju", true);
				}
			}
		}

		/**
		 * Flips "senBendi".
		 */
		class BendiToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				if (t.getBoolean("senBendi")) {
					t.putBoolean("senBendi", false);
				} else {
					t.putBoolean("senBendi", true);
				}
			}
		}

		class NoSourceWarnListener implements DialogInterface.OnClickListener {
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A parse failure leaves count at 0.
				int count = 0;
				try {
					count = new JSONArray(t.getString("ziding")).length();
				} catch (JSONException ignored) {
				}
				// warn when no source at all is enabled
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && count == 0) {
					t.toast("您没有启用句源，默认使用一句源！");
				}
			}

			NoSourceWarnListener(CheckBox box, CheckBox box1) {
				cbYiju = box;
				cbBendi = box1;
			}
		}

		/**
		 * Opens the source page and leaves settings open.
		 */
		class OpenSourceUrlListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://yijuzhan.com/source/");
			}
		}

		/**
		 * Notice for the built-in source row, which cannot be edited.
		 */
		class BuiltinYijuToastListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				t.toast("内置的一句源不可编辑！");
			}
		}

		class BuiltinBendiToastListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				t.toast("内置的本地源不可编辑！");
			}
		}

		/**
		 * Opens the editor for one stored entry and binds save and delete to its index in the
		 * captured array.
		 */
		class EditSourceClickListener implements View.OnClickListener {
			private final AlertDialog dialog;
			private final JSONArray ziding;
			private final int id;
			private final JSONObject obj;

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				View layoutView = getView(R.layout.settings_sen_ziding);
				EditText etName = t.findEt(layoutView, R.id.llSettingsSenItem);
				EditText etDes = t.findEt(layoutView, R.id.tvSettingsSenZidingItemName);
				EditText etUrl = t.findEt(layoutView, R.id.tvSettingsSenZidingItemDes);
				EditText etRule = t.findEt(layoutView, R.id.llSettingsSenMore);
				EditText etSourceRegex = t.findEt(layoutView, R.id.etSenZidingName);
				// 确定 saves edits, 取消 has no listener, and 删除句源 asks before deleting.
				t.getDialog(layoutView, "", "", "确定",
						new SaveSenEditListener(ziding, id, etName, etDes, etUrl, etRule, etSourceRegex), "取消",
						null, "删除句源", new CheckDeleteSourceListener(obj, ziding, id));
				try {
					etName.setText(obj.getString("n"));
					etDes.setText(obj.getString("d"));
					etUrl.setText(obj.getString("u"));
					etRule.setText(obj.getString("r"));
					etSourceRegex.setText(obj.getString("sr"));
				} catch (JSONException ignored) {
				}
			}

			EditSourceClickListener(AlertDialog dialog, JSONArray ziding, int id, JSONObject obj) {
				this.dialog = dialog;
				this.ziding = ziding;
				this.id = id;
				this.obj = obj;
			}

			/**
			 * Rebuilds the captured array with entry id replaced, then writes the whole list.
			 */
			class SaveSenEditListener implements DialogInterface.OnClickListener {
				private final EditText etName;
				private final EditText etDes;
				private final EditText etUrl;
				private final EditText etRule;
				private final EditText etSourceRegex;
				private final int id;
				private final JSONArray ziding;

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray newZd = new JSONArray();
					try {
						for (int i = 0; i < ziding.length(); ++i) {
							if (i == id) {
								JSONObject newUpdate = new JSONObject();
								newUpdate.put("n", etName.getText().toString());
								newUpdate.put("d", etDes.getText().toString());
								newUpdate.put("u", etUrl.getText().toString());
								newUpdate.put("r", etRule.getText().toString());
								newUpdate.put("sr", etSourceRegex.getText().toString());
								newZd.put(newUpdate);
							} else {
								JSONObject beChange = ziding.getJSONObject(i);
								newZd.put(beChange);
							}
						}
						t.putString("ziding", newZd.toString());
					} catch (JSONException ignored) {
					}
				}

				SaveSenEditListener(JSONArray ziding, int id, EditText etName, EditText etDes, EditText etUrl, EditText etRule, EditText etSourceRegex) {
					this.etName = etName;
					this.etDes = etDes;
					this.etUrl = etUrl;
					this.etRule = etRule;
					this.etSourceRegex = etSourceRegex;
					this.id = id;
					this.ziding = ziding;
				}
			}

			/**
			 * Asks for confirmation, naming the source. The delete itself runs in
			 * DeleteSourceListener.
			 */
			class CheckDeleteSourceListener implements DialogInterface.OnClickListener {
				private final JSONObject obj;
				private final JSONArray ziding;
				private final int id;

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						t.getDialog(null, "删除句源", "您将不会收到这个句源的推送内容，确定要删除句源 " + obj.getString("n") + " 吗？",
								"确定", new DeleteSourceListener(ziding, id, obj), "取消", null, "", null);
					} catch (JSONException ignored) {
						t.toast("删除句源失败");
					}
				}

				CheckDeleteSourceListener(JSONObject obj, JSONArray ziding, int id) {
					this.obj = obj;
					this.ziding = ziding;
					this.id = id;
				}

				class DeleteSourceListener implements DialogInterface.OnClickListener {
					private final JSONArray ziding;
					private final int id;
					private final JSONObject obj;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Keeps all indices except id and writes the result, then names the
						// removed source in a toast.
						try {
							JSONArray newZD = new JSONArray();
							for (int i = 0; i < ziding.length(); ++i) {
								if (i != id) {
									newZD.put(ziding.getJSONObject(i));
								}
							}
							t.putString("ziding", newZD.toString());
							t.toast("已删除该句源 " + obj.getString("n"));
						} catch (JSONException ignored) {
							t.toast("删除句源失败");
						}
					}

					DeleteSourceListener(JSONArray ziding, int id, JSONObject obj) {
						this.ziding = ziding;
						this.id = id;
						this.obj = obj;
					}
				}
			}
		}

		/**
		 * Opens a fresh editor for a new custom source after closing the list.
		 */
		class SenNewUpdate implements View.OnClickListener {
			private final AlertDialog mainDialog;

			@Override
			public void onClick(View view) {
				mainDialog.dismiss();
				View layoutView = getView(R.layout.settings_sen_ziding);
				EditText etName = (EditText) layoutView.findViewById(R.id.llSettingsSenItem);
				EditText etDes = (EditText) layoutView.findViewById(R.id.tvSettingsSenZidingItemName);
				EditText etUrl = (EditText) layoutView.findViewById(R.id.tvSettingsSenZidingItemDes);
				EditText etRule = (EditText) layoutView.findViewById(R.id.llSettingsSenMore);
				EditText etSourceRegex = (EditText) layoutView.findViewById(R.id.etSenZidingName);
				// A new source starts with a default name and description. The url, rule and source
				// regex fields start empty.
				etName.setText("自定义句源");
				etDes.setText("这是一个自定义句源～");

				t.getDialog(layoutView, "", "", "确定",
						new SaveSenNewListener(etName, etDes, etUrl, etRule, etSourceRegex), "取消",
						null, "从云端添加", new OpenCloudSourceListener());

			}

			SenNewUpdate(AlertDialog dialog) {
				mainDialog = dialog;
			}

			/**
			 * Appends a new object built from the five fields to the stored list.
			 */
			class SaveSenNewListener implements DialogInterface.OnClickListener {
				private final EditText etName;
				private final EditText etDes;
				private final EditText etUrl;
				private final EditText etRule;
				private final EditText etSourceRegex;

				/**
				 * If the stored text cannot be parsed, a new one-entry array replaces it.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray ziding = null;
					try {
						ziding = new JSONArray(t.getString("ziding"));
					} catch (JSONException ignored) {
						ziding = new JSONArray();
					} finally {
						JSONObject json = new JSONObject();
						try {
							json.put("n", etName.getText().toString());
							json.put("d", etDes.getText().toString());
							json.put("u", etUrl.getText().toString());
							json.put("r", etRule.getText().toString());
							json.put("sr", etSourceRegex.getText().toString());
							ziding.put(json);
							t.putString("ziding", ziding.toString());
						} catch (JSONException ignored) {
							t.toast("添加句源时异常");
						}
					}
				}

				SaveSenNewListener(EditText etName, EditText etDes, EditText etUrl, EditText etRule, EditText etSourceRegex) {
					this.etName = etName;
					this.etDes = etDes;
					this.etUrl = etUrl;
					this.etRule = etRule;
					this.etSourceRegex = etSourceRegex;
				}
			}

			/**
			 * Opens the source page and finishes the activity.
			 */
			class OpenCloudSourceListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://yijuzhan.com/source/");
					finish();
				}
			}
		}
	}

    class OpenSenDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View p1) {
            // Resets an unparsable "ziding" to an empty array before anything reads it.
            try {
                new JSONArray(t.getString("ziding"));
            } catch (JSONException e) {
                t.putString("ziding", new JSONArray().toString());
            }
            View v = findV(R.layout.settings_sen);
            CheckBox cbYiju = (CheckBox) v.findViewById(R.id.llPayPromoteMsg);
            CheckBox cbBendi = (CheckBox) v.findViewById(R.id.llSettingsSenMain);
            cbYiju.setChecked(t.getBoolean("senYiju"));
            cbBendi.setChecked(t.getBoolean("senBendi"));
            cbYiju.setOnClickListener(new ToggleYijuListener());
            cbBendi.setOnClickListener(new ToggleBendiListener());
            AlertDialog ad = t.getDialog(v, "", "", "确定", new ConfirmSenListener(cbYiju, cbBendi)
                    , "取消", null, "云端句源", new OpenSourceUrlListener());
            ((LinearLayout) v.findViewById(R.id.tvPayPromoteUrl)).setOnClickListener(new ReadOnlyYijuListener());
            ((LinearLayout) v.findViewById(R.id.tvPayPromoteMsg)).setOnClickListener(new ReadOnlyBendiListener());
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.tvPayPromoteState);
            //提取自定义句源添加到ll
            try {
                JSONArray ziding = new JSONArray(t.getString("ziding"));
                for (int i = 0; i < ziding.length(); i++) {
                    JSONObject obj = ziding.getJSONObject(i);
                    View allView = getLayoutInflater().inflate(R.layout.settings_sen_item, null);
                    t.findTv(allView, R.id.cbSenYiju).setText(obj.getString("n"));
                    t.findTv(allView, R.id.llSettingsSenBendi).setText(obj.getString("d"));
                    ((LinearLayout) t.findV(allView, R.id.llSettingsSenYiju)).setOnClickListener(new EditSourceListener(ad, ziding, i, obj));
                    ll.addView(allView);
                }
                //最后加上最后一个ll
                View moreView = getLayoutInflater().inflate(R.layout.settings_sen_item_more, null);
                ((LinearLayout) moreView.findViewById(R.id.cbSenBendi)).setOnClickListener(new AddCustomSourceListener(ad));
                ll.addView(moreView);
            } catch (JSONException e) {
            }
        }

        // Inner!
        class TextSizeListener implements NumberPicker.OnValueChangeListener {
            TextSizeListener(TextView tv) {
                this.tv = tv;
            }

            private TextView tv;

            @Override
            public void onValueChange(NumberPicker p1, int oldVal, int newVal) {
                tv.setTextSize(newVal);
            }
        }

        // Inner!
        class ToggleYijuListener implements View.OnClickListener {
            @Override
            public void onClick(View p1) {
                if (t.getBoolean("senYiju")) {
                    t.putBoolean("senYiju", false);
                } else {
                    t.putBoolean("senYiju", true);
                }
            }
        }

        // Inner!
        class ToggleBendiListener implements View.OnClickListener {
            @Override
            public void onClick(View p1) {
                if (t.getBoolean("senBendi")) {
                    t.putBoolean("senBendi", false);
                } else {
                    t.putBoolean("senBendi", true);
                }
            }
        }

        // Inner!
        class ConfirmSenListener implements DialogInterface.OnClickListener {
            /**
             * Counts custom entries as enabled sources when deciding whether to warn.
             */
            ConfirmSenListener(CheckBox cbYiju, CheckBox cbBendi) {
                cb1 = cbYiju;
                cb2 = cbBendi;
            }

            private CheckBox cb1,
                    cb2;

            @Override
            public void onClick(DialogInterface p1, int p2) {
                // Toasts only when both boxes are off and the list is empty or unparsable.
                int zid = 0;
                try {
                    zid = new JSONArray(t.getString("ziding")).length();
                } catch (JSONException e) {
                }
                if (!cb1.isChecked() && !cb2.isChecked() && zid == 0) {
                    t.toast("您没有启用句源，默认使用一句源！");
                }
            }
        }

        // Inner!
        class OpenSourceUrlListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface p1, int p2) {
                t.postUrl("http://yijuzhan.com/source/");
            }
        }

        // Inner!
        class ReadOnlyYijuListener implements View.OnClickListener {
            @Override
            public void onClick(View p1) {
                t.toast("内置的一句源不可编辑！");
            }
        }

        // Inner!
        class ReadOnlyBendiListener implements View.OnClickListener {
            @Override
            public void onClick(View p1) {
                t.toast("内置的本地源不可编辑！");
            }
        }

        // Inner!
        class EditSourceListener implements View.OnClickListener {
            /**
             * Captures the list dialog, the parsed array, the entry's index and the entry itself.
             */
            EditSourceListener(AlertDialog ad, JSONArray jsonArray, int i, JSONObject obj) {
                sourceDialog = ad;
                ziding = jsonArray;
                id = i;
                this.obj = obj;
            }

            private JSONArray ziding;
            private int id;
            private JSONObject obj;
            private AlertDialog sourceDialog;

            /**
             * Closes the list, opens the editor, then fills it from the entry. A missing key
             * leaves that field and the later ones empty.
             */
            @Override
            public void onClick(View p1) {
                sourceDialog.dismiss();
                View modView = findV(R.layout.settings_sen_ziding);
                EditText et1 = t.findEt(modView, R.id.llSettingsSenItem);
                EditText et2 = t.findEt(modView, R.id.tvSettingsSenZidingItemName);
                EditText et3 = t.findEt(modView, R.id.tvSettingsSenZidingItemDes);
                EditText et4 = t.findEt(modView, R.id.llSettingsSenMore);
                EditText et5 = t.findEt(modView, R.id.etSenZidingName);
                t.getDialog(modView, "", "", "确定", new SaveEditedSourceListener(ziding, id, et1, et2, et3, et4, et5)
                        , "取消", null, "删除句源", new DeleteSourceConfirmListener(obj, ziding, id));
                try {
                    et1.setText(obj.getString("n"));
                    et2.setText(obj.getString("d"));
                    et3.setText(obj.getString("u"));
                    et4.setText(obj.getString("r"));
                    et5.setText(obj.getString("sr"));
                } catch (JSONException je) {
                }
            }

            // Inner!
            class SaveEditedSourceListener implements DialogInterface.OnClickListener {

                /**
                 * Holds the five editor fields and the target index until 确定 is pressed.
                 */
                SaveEditedSourceListener(JSONArray jsonArray, int i, EditText et1, EditText et2, EditText et3, EditText et4, EditText et5) {
                    ziding = jsonArray;
                    id = i;
                    n = et1;
                    d = et2;
                    u = et3;
                    r = et4;
                    sr = et5;
                }

                private EditText n,
                        d,
                        u,
                        r,
                        sr;
                private JSONArray ziding;
                private int id;

                /**
                 * Rebuilds the array, putting the new object at index id and keeping every other
                 * entry as it was.
                 */
                @Override
                public void onClick(DialogInterface p1, int p2) {
                    JSONArray zid = new JSONArray();
                    try {
                        for (int i = 0; i < ziding.length(); i++) {
                            if (i == id) {
                                JSONObject obj = new JSONObject();
                                obj.put("n", n.getText().toString());
                                obj.put("d", d.getText().toString());
                                obj.put("u", u.getText().toString());
                                obj.put("r", r.getText().toString());
                                obj.put("sr", sr.getText().toString());
                                zid.put(obj);
                            } else {
                                zid.put(ziding.getJSONObject(i));
                            }

                        }
                        t.putString("ziding", zid.toString());
                    } catch (JSONException e) {
                    }
                }
            }

            // Inner!
            class DeleteSourceConfirmListener implements DialogInterface.OnClickListener {
                /**
                 * Holds the entry, the array and the index until the delete is confirmed.
                 */
                DeleteSourceConfirmListener(JSONObject obj, JSONArray ziding, int id) {
                    this.obj = obj;
                    this.ziding = ziding;
                    this.id = id;
                }

                private JSONArray ziding;
                private int id;
                private JSONObject obj;

                /**
                 * Asks first, naming the source; a missing name shows a failure toast instead.
                 */
                @Override
                public void onClick(DialogInterface p1, int p2) {
                    try {
                        t.getDialog(null, "删除句源", "您将不会收到这个句源的推送内容，确定要删除句源 " + obj.getString("n") + " 吗？", "确定", new DeleteSourceListener(ziding, id, obj), "取消", null, "", null);
                    } catch (JSONException e) {
                        t.toast("删除句源失败");
                    }
                }

                // Inner!
                class DeleteSourceListener implements DialogInterface.OnClickListener {

                    DeleteSourceListener(JSONArray jsonArray, int i, JSONObject obj) {
                        ziding = jsonArray;
                        id = i;
                        this.obj = obj;
                    }

                    private JSONArray ziding;
                    private JSONObject obj;
                    private int id;

                    /**
                     * Writes the array without index id, then names the removed entry in a toast.
                     */
                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        try {
                            JSONArray newZiding = new JSONArray();
                            for (int i = 0; i < ziding.length(); i++) {
                                if (i != id) {
                                    newZiding.put(ziding.getJSONObject(i));
                                }
                            }
                            t.putString("ziding", newZiding.toString());
                            t.toast("已删除该句源 " + obj.getString("n"));
                        } catch (JSONException e) {
                            t.toast("删除句源失败");
                        }
                    }

                }

            }
        }

        // Inner!
        class AddCustomSourceListener implements View.OnClickListener {
            AddCustomSourceListener(AlertDialog ad) {
                sourceDialog = ad;
            }

            private AlertDialog sourceDialog;

            /**
             * Closes the list and opens the new-source editor with placeholder name and
             * description.
             */
            @Override
            public void onClick(View p1) {
                sourceDialog.dismiss();
                View modView = findV(R.layout.settings_sen_ziding);
                EditText et1 = (EditText) modView.findViewById(R.id.llSettingsSenItem);
                EditText et2 = (EditText) modView.findViewById(R.id.tvSettingsSenZidingItemName);
                EditText et3 = (EditText) modView.findViewById(R.id.tvSettingsSenZidingItemDes);
                EditText et4 = (EditText) modView.findViewById(R.id.llSettingsSenMore);
                EditText et5 = (EditText) modView.findViewById(R.id.etSenZidingName);
                et1.setText("自定义句源");
                et2.setText("这是一个自定义句源～");
                t.getDialog(modView, "", "", "确定", new SaveNewSourceListener(et1, et2, et3, et4, et5), "取消"
                        , null, "从云端添加", new AddFromCloudListener());
            }

            // Inner!
            class SaveNewSourceListener implements DialogInterface.OnClickListener {

                /**
                 * Holds the five editor fields until 确定 is pressed.
                 */
                SaveNewSourceListener(EditText et1, EditText et2, EditText et3, EditText et4, EditText et5) {
                    nameEdit = et1;
                    descEdit = et2;
                    urlEdit = et3;
                    ruleEdit = et4;
                    subRuleEdit = et5;
                }

                private EditText nameEdit;
                private EditText descEdit;
                private EditText urlEdit;
                private EditText ruleEdit;
                private EditText subRuleEdit;

                /**
                 * Appends to the stored list, or to a new array if it cannot be parsed, and writes
                 * the result.
                 */
                @Override
                public void onClick(DialogInterface p1, int p2) {
                    JSONArray ziding = null;
                    try {
                        ziding = new JSONArray(t.getString("ziding"));
                    } catch (JSONException je) {
                        ziding = new JSONArray();
                    } finally {
                        JSONObject newSource = new JSONObject();
                        try {
                            newSource.put("n", nameEdit.getText().toString());
                            newSource.put("d", descEdit.getText().toString());
                            newSource.put("u", urlEdit.getText().toString());
                            newSource.put("r", ruleEdit.getText().toString());
                            newSource.put("sr", subRuleEdit.getText().toString());
                            ziding.put(newSource);
                            t.putString("ziding", ziding.toString());
                        } catch (JSONException e) {
                            t.toast("添加句源时异常");
                        }
                    }

                }

            }

            // Inner!
            class AddFromCloudListener implements DialogInterface.OnClickListener {
                /**
                 * Opens the source page and finishes the activity.
                 */
                @Override
                public void onClick(DialogInterface p1, int p2) {
                    t.postUrl("http://yijuzhan.com/source/");
                    finish();
                }
            }
        }
    }

	/**
	 * 设置句源。
	 */
	class SourceSettingsClickListener2 implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				new JSONArray(t.getString("ziding"));// 试着解析一下ziding字符串
			} catch (JSONException e) {
				// 解析失败，说明存的不是一个正规的数组
				t.putString("ziding", new JSONArray().toString());// 重置为空数组
			}

			View layout = findV(R.layout.settings_sen);// 引入自定义的对话框视图
			final CheckBox cbYiju = (CheckBox) layout
					.findViewById(R.id.llPayPromoteMsg);
			final CheckBox cbBendi = (CheckBox) layout
					.findViewById(R.id.llSettingsSenMain);
			cbYiju.setChecked(t.getBoolean("senYiju"));// 设定内置句源的开关状态
			cbBendi.setChecked(t.getBoolean("senBendi"));
			cbYiju.setOnClickListener(new YijuToggleListener());
			cbBendi.setOnClickListener(new BendiToggleListener());

			// The list dialog is passed to each item listener so the editor can replace it on
			// screen.
			final AlertDialog dialog = t.getDialog(layout, "", "", "确定",
					new NoSourceEnabledWarnListener(cbYiju,
							cbBendi), "取消", null, "云端句源",
					new OpenSourceUrlListener());// 获取一个带三个按钮的对话框
			LinearLayout llYiju = (LinearLayout) layout
					.findViewById(R.id.tvPayPromoteUrl);// 定义一句源的编辑按钮
			llYiju.setOnClickListener(new BuiltinYijuEditBlockListener());
			LinearLayout llBendi = (LinearLayout) layout
					.findViewById(R.id.tvPayPromoteMsg);// 定义本地源的编辑按钮
			llBendi.setOnClickListener(new BuiltinBendiEditBlockListener());

			LinearLayout zidingListLayout = (LinearLayout) layout
					.findViewById(R.id.tvPayPromoteState);
			JSONArray array;
			// Each entry's row opens its editor by index. The add row is appended after the loop,
			// inside the same try.
			try {
				array = new JSONArray(t.getString("ziding"));
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);
					final View zidingLayout = getLayoutInflater().inflate(
							R.layout.settings_sen_item, null);// 从项目文件加载自定义句源布局
					( t.findTv(zidingLayout, R.id.cbSenYiju)).setText(item
							.getString("n"));
					( t.findTv(zidingLayout,
							R.id.llSettingsSenBendi)).setText(item
							.getString("d"));
					(  ( LinearLayout)  t.findV(zidingLayout,
							R.id.llSettingsSenYiju)).setOnClickListener(new EditSourceItemListener(
							dialog, array, i, item));// 设定该句源点击事件
					zidingListLayout.addView(zidingLayout);// 把自定义句源布局加入到我们的对话框
				}
				final View moreZidingLayout = getLayoutInflater().inflate(
						R.layout.settings_sen_item_more, null);// 最后添加一个添加句源按钮
				((LinearLayout) moreZidingLayout.findViewById(R.id.cbSenBendi))
						.setOnClickListener(new AddSourceDialogListener(dialog));
				// 设定它的点击事件
				zidingListLayout.addView(moreZidingLayout);// 然后丢到我们对话框
			} catch (JSONException e1) {
			}
		}

		/**
		 * 文字尺寸选择监听器。
		 */
		class TextSizePickerListener implements NumberPicker.OnValueChangeListener {
			/**
			 * Preview only.
			 */
			private final TextView tv;

			TextSizePickerListener(TextView tv) {
				this.tv = tv;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				tv.setTextSize(newVal);// 改文字大小
			}

		}

		/**
		 * 一句源切换监听器。
		 */
		class YijuToggleListener implements View.OnClickListener {
			@Override
			public void onClick(View button) {
				if (t.getBoolean("senYiju")) {
					t.putBoolean("senYiju", false);// 若开着，则关闭一句源
				} else {
					t.putBoolean("senYiju", true);// 反之，开启一句源
				}
			}
		}

		/**
		 * 本地源切换监听器。
		 */
		class BendiToggleListener implements View.OnClickListener {
			@Override
			public void onClick(View button) {
				if (t.getBoolean("senBendi")) {
					t.putBoolean("senBendi", false);// 若开着，则关闭本地源
				} else {
					t.putBoolean("senBendi", true);// 反之，开启本地源
				}
			}
		}

		/**
		 * 无源启用警告监听器。
		 */
		class NoSourceEnabledWarnListener implements
				DialogInterface.OnClickListener {
			/**
			 * The two built-in boxes, read when 确定 is pressed.
			 */
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int zidingSize = 0;
				try {
					zidingSize = new JSONArray(t.getString("ziding"))
							.length();
				} catch (JSONException e) {
				}// 看看有几个自定义句源

				// Warns only when both boxes are off and no custom entry exists.
				if (!cbYiju.isChecked() && !cbBendi.isChecked()
						&& zidingSize == 0) {
					t.toast("您没有启用句源，默认使用一句源！");
				}
			}

			NoSourceEnabledWarnListener(CheckBox cb1, CheckBox cb2) {
				this.cbYiju = cb1;
				this.cbBendi = cb2;
			}
		}

		/**
		 * 打开句源地址监听器。
		 */
		class OpenSourceUrlListener implements DialogInterface.OnClickListener {
			/**
			 * Opens the source page.
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://quotes.example/source/");
			}

		}

		/**
		 * 禁止编辑一句源监听器。
		 */
		class BuiltinYijuEditBlockListener implements View.OnClickListener {
			/**
			 * Notice: the built-in source row cannot be edited.
			 */
			@Override
			public void onClick(View v) {
				t.toast("内置的一句源不可编辑！");
			}
		}

		/**
		 * 禁止编辑本地源监听器。
		 */
		class BuiltinBendiEditBlockListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				t.toast("内置的本地源不可编辑！");
			}
		}

		/**
		 * 编辑自定义句源项目监听器。
		 */
		class EditSourceItemListener implements View.OnClickListener {
			/**
			 * The list dialog and the entry's position, object and array for the editor.
			 */
			private final AlertDialog dialog;
			private final JSONArray sources;
			private final int index;
			private final JSONObject item;

			EditSourceItemListener(AlertDialog dialog, JSONArray sources,
					int index, JSONObject item) {
				this.dialog = dialog;
				this.sources = sources;
				this.index = index;
				this.item = item;
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();// 弹出一个对话框，这个对话框是自定义句源的编辑视图

				View layout = findV( R.layout.settings_sen_ziding);
				EditText name = t.findEt(layout, R.id.llSettingsSenItem);
				EditText desc = t.findEt(layout, R.id.tvSettingsSenZidingItemName);
				EditText url = t.findEt(layout, R.id.tvSettingsSenZidingItemDes);
				EditText rule = t.findEt(layout, R.id.llSettingsSenMore);
				EditText sourceRule = t.findEt(layout, R.id.etSenZidingName);

				// 删除句源 goes through DeleteSourcePromptListener, so deleting always asks first.
				t.getDialog(layout, "", "", "确定",
						new SaveEditedSourceListener(sources, index, name, desc,
								url, rule, sourceRule), "取消", null, "删除句源",
						new DeleteSourcePromptListener(item, sources, index));

				try {
					name.setText(item.getString("n"));// 把卡片点击的内容代入
					desc.setText(item.getString("d"));
					url.setText(item.getString("u"));
					rule.setText(item.getString("r"));
					sourceRule.setText(item.getString("sr"));
				} catch (JSONException e) {
				}

			}

			/**
			 * 保存编辑的句源监听器。
			 */
			class SaveEditedSourceListener implements
					DialogInterface.OnClickListener {
				/**
				 * The editor fields and target index, read when 确定 is pressed.
				 */
				private final JSONArray sources;
				private final int index;
				private final EditText nameEt;
				private final EditText descEt;
				private final EditText urlEt;
				private final EditText ruleEt;
				private final EditText srcRuleEt;

				SaveEditedSourceListener(JSONArray sources, int index,
						EditText nameEt, EditText descEt, EditText urlEt,
						EditText ruleEt, EditText srcRuleEt) {
					this.sources = sources;
					this.index = index;
					this.nameEt = nameEt;
					this.descEt = descEt;
					this.urlEt = urlEt;
					this.ruleEt = ruleEt;
					this.srcRuleEt = srcRuleEt;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Keeps order and length. Only the entry at index is rebuilt from the editor
					// fields.
					JSONArray newSources = new JSONArray();
					try {
						for (int i = 0; i < sources.length(); i++) {// 遍历句源数组
							if (i == index) {
								// 把当前句源与之前句源分开，保存当前编辑的句源
								JSONObject updatedItem = new JSONObject();
								updatedItem.put("n", nameEt.getText().toString());
								updatedItem.put("d", descEt.getText().toString());
								updatedItem.put("u", urlEt.getText().toString());
								updatedItem.put("r", ruleEt.getText().toString());
								updatedItem.put("sr", srcRuleEt.getText().toString());
								newSources.put(updatedItem);
							} else {
								newSources.put(sources.getJSONObject(i));
							}
						}

						t.putString("ziding", newSources.toString());// 成功编辑
					} catch (JSONException e) {
					}
				}
			}

			/**
			 * 删除句源提示监听器。
			 */
			class DeleteSourcePromptListener implements
					DialogInterface.OnClickListener {
				/**
				 * The entry to delete, the array it came from and its index.
				 */
				private final JSONObject item;
				private final JSONArray sources;
				private final int index;

				DeleteSourcePromptListener(JSONObject item, JSONArray sources,
						int index) {
					this.item = item;
					this.sources = sources;
					this.index = index;
				}

				/**
				 * The confirmation names the source. A missing name ends in the failure toast.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						t.getDialog(
								null,
								"删除句源",
								"您将不会收到这个句源的推送内容，确定要删除句源 "
										+ item.getString("n") + " 吗？",
								"确定",
								new ConfirmDeleteSourceListener(sources, index,
										item), "取消", null, "", null);
					} catch (JSONException e) {
						t.toast("删除句源失败");
					}

				}

				/**
				 * 确认删除句源监听器。
				 */
				class ConfirmDeleteSourceListener implements
						DialogInterface.OnClickListener {
					private final JSONArray sources;
					private final int index;
					private final JSONObject item;

					ConfirmDeleteSourceListener(JSONArray sources, int index,
							JSONObject item) {
						this.sources = sources;
						this.index = index;
						this.item = item;
					}

					/**
					 * Keeps all entries except index and writes the shorter list.
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							JSONArray newSources = new JSONArray();
							for (int i = 0; i < sources.length(); i++) {
								if (i != index) {
									newSources.put(sources.getJSONObject(i));
								}
							}

							t.putString("ziding",
									newSources.toString());
							t.toast("已删除该句源 " + item.getString("n"));
						} catch (JSONException e) {
							t.toast("删除句源失败");
						}
					}

				}
			}
		}

		/**
		 * 添加句源对话框监听器。
		 */
		class AddSourceDialogListener implements View.OnClickListener {
			/**
			 * The list dialog, dismissed before the new-source editor opens.
			 */
			private final AlertDialog dialog;

			AddSourceDialogListener(AlertDialog dialog) {
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();// 点击此项，也是弹出一个自定义句源的视图，不过是新的

				View layout = findV( R.layout.settings_sen_ziding);
				EditText name = (EditText) layout
						.findViewById(R.id.llSettingsSenItem);
				EditText desc = (EditText) layout
						.findViewById(R.id.tvSettingsSenZidingItemName);
				EditText url = (EditText) layout
						.findViewById(R.id.tvSettingsSenZidingItemDes);
				EditText rule = (EditText) layout
						.findViewById(R.id.llSettingsSenMore);
				EditText sourceRule = (EditText) layout
						.findViewById(R.id.etSenZidingName);

				// Placeholder name and description. The other fields start empty.
				name.setText("自定义句源");
				desc.setText("这是一个自定义句源～");

				t.getDialog(layout, "", "", "确定",
						new SaveNewSourceListener(name, desc, url, rule,
								sourceRule), "取消", null, "从云端添加",
						new AddFromCloudListener());
			}

			/**
			 * 保存新句源监听器。
			 */
			class SaveNewSourceListener implements
					DialogInterface.OnClickListener {
				private final EditText nameEt;
				private final EditText descEt;
				private final EditText urlEt;
				private final EditText ruleEt;
				private final EditText srcRuleEt;

				SaveNewSourceListener(EditText nameEt, EditText descEt,
						EditText urlEt, EditText ruleEt, EditText srcRuleEt) {
					this.nameEt = nameEt;
					this.descEt = descEt;
					this.urlEt = urlEt;
					this.ruleEt = ruleEt;
					this.srcRuleEt = srcRuleEt;
				}

				/**
				 * Appends the new object to the stored list, or to a new array if the stored text
				 * fails to parse.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray sources = null;
					try {
						sources = new JSONArray(t.getString("ziding"));// 这个是存有所有自定义句源的数组
					} catch (JSONException e) {
						sources = new JSONArray();
					} finally {
						JSONObject newSource = new JSONObject();
						try {
							newSource.put("n", nameEt.getText().toString());
							newSource.put("d", descEt.getText().toString());
							newSource.put("u", urlEt.getText().toString());
							newSource.put("r", ruleEt.getText().toString());
							newSource.put("sr", srcRuleEt.getText().toString());
							sources.put(newSource);// 加入句源数组

							t.putString("ziding", sources.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}

				}
			}

			/**
			 * 从云端添加句源监听器。
			 */
			class AddFromCloudListener implements
					DialogInterface.OnClickListener {
				/**
				 * Opens the source page and finishes the activity.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://quotes.example/source/");// 访问官网句源
					finish();// 关闭设置页面
				}

			}
		}
	}

	class SentenceSourceClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// An unparsable "ziding" is reset to an empty array before the list is built.
			try {
				new JSONArray(t.getString("ziding"));
			} catch (JSONException e) {
				t.putString("ziding", new JSONArray().toString());
			}
			View outerv=getView(R.layout.settings_sen);
			CheckBox yijuCheckBox=(CheckBox) outerv.findViewById(R.id.tvPayPromoteMsg);
			CheckBox bendiCheckBox=(CheckBox) outerv.findViewById(R.id.llSettingsSenYiju);
			yijuCheckBox.setChecked(t.getBoolean("senYiju"));
			bendiCheckBox.setChecked(t.getBoolean("senBendi"));
			yijuCheckBox.setOnClickListener(new ToggleYijuListener());
			bendiCheckBox.setOnClickListener(new ToggleBendiListener());
			// The dialog is kept for the item and add listeners, which dismiss it first.
			AlertDialog dlg=t.getDialog(outerv, "", "", "确定", new ConfirmSourceSettingsListener(yijuCheckBox,bendiCheckBox), "取消", null,  "云端句源", new OpenYijuSourceUrlListener());
			((LinearLayout) outerv.findViewById(R.id.llPayPromoteMsg)).setOnClickListener(new BuiltinYijuClickListener());
			((LinearLayout) outerv.findViewById(R.id.llSettingsSenMain)).setOnClickListener(new BuiltinLocalClickListener());
			LinearLayout root=(LinearLayout) outerv.findViewById(R.id.tvPayPromoteUrl);

			// Each entry's row gets its index i. A failure stops the loop and skips the add row.
			try {
				JSONArray ziding=new JSONArray(t.getString("ziding"));
				for (int i=0;i<ziding.length();++i){
					JSONObject obj=ziding.getJSONObject(i);
					View outer=getLayoutInflater().inflate(R.layout.settings_sen_item, null);
					t.findTv(outer, R.id.llSettingsSenBendi).setText(obj.getString("n"));
					t.findTv(outer, R.id.cbSenBendi).setText(obj.getString("d"));
					((LinearLayout)t.findV(outer, R.id.cbSenYiju)).setOnClickListener(new EditSourceItemListener(dlg, ziding, i, obj));
					root.addView(outer);
				}
				View morev=getLayoutInflater().inflate(R.layout.settings_sen_item_more, null);
				( (LinearLayout) morev.findViewById(R.id.llSettingsSenItem)).setOnClickListener(new AddCustomSourceListener(dlg));
				root.addView(morev);
			} catch (JSONException e) {
			}

		}
		class AddCustomSourceListener implements View.OnClickListener{
			private final AlertDialog dlg;
			AddCustomSourceListener(AlertDialog dlg){
				this.dlg = dlg;
			}
			/**
			 * Closes the list, then opens a blank editor with placeholder name and description.
			 */
			@Override
			public void onClick(View v){
				dlg.dismiss();
				View outer2=getView(R.layout.settings_sen_ziding);
				EditText etName=(EditText) outer2.findViewById(R.id.tvSettingsSenZidingItemName);
				EditText etDes=(EditText) outer2.findViewById(R.id.tvSettingsSenZidingItemDes);
				EditText etUrl=(EditText) outer2.findViewById(R.id.llSettingsSenMore);
				EditText etRule=(EditText) outer2.findViewById(R.id.etSenZidingName);
				EditText etRuleD=(EditText) outer2.findViewById(R.id.etSenZidingDes);
				etName.setText("自定义句源");
				etDes.setText("这是一个自定义句源～");
				t.getDialog(outer2, "", "", "确定", new SaveNewSourceListener(etName,etDes,etUrl,etRule,etRuleD), "取消", null,  "从云端添加", new OpenCloudSourceListener());
			}
			class SaveNewSourceListener implements DialogInterface.OnClickListener{
				private final EditText etName;
				private final EditText etDes;
				private final EditText etUrl;
				private final EditText etRule;
				private final EditText etRuleD;
				public SaveNewSourceListener(EditText etName, EditText etDes, EditText etUrl, EditText etRule, EditText etRuleD) {
					this.etName = etName;
					this.etDes = etDes;
					this.etUrl = etUrl;
					this.etRule = etRule;
					this.etRuleD = etRuleD;
				}

				/**
				 * Appends a new entry and writes the list back.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray ziding=null;
					try {
						ziding = new JSONArray(t.getString("ziding"));
					} catch (JSONException e) {
						ziding=new JSONArray();
					}finally{
						JSONObject obj=new JSONObject();
						try {
							obj.put("n", etName.getText().toString());
							obj.put("d", etDes.getText().toString());
							obj.put("u", etUrl.getText().toString());
							obj.put("r", etRule.getText().toString());
							obj.put("sr", etRuleD.getText().toString());
							ziding.put(obj);
							t.putString("ziding", ziding.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}

			}
			/**
			 * Opens the source page and finishes the activity.
			 */
			class OpenCloudSourceListener implements DialogInterface.OnClickListener{

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://quotes.example/source/");
					finish();
				}

			}
		}
		class EditSourceItemListener implements View.OnClickListener{
			private final AlertDialog dialog;
			private final JSONArray ziding;
			private final int seq;
			private final JSONObject obj;
			public EditSourceItemListener(AlertDialog dialog,JSONArray ziding,int seq,JSONObject obj) {
				this.dialog = dialog;
				this.ziding = ziding;
				this.seq=seq;
				this.obj=obj;
			}

			/**
			 * Opens the editor pre-filled from obj, with save and delete bound to index seq.
			 */
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				View outer2=getView(R.layout.settings_sen_ziding);
				EditText etName=t.findEt(outer2,R.id.tvSettingsSenZidingItemName);
				EditText etDes=t.findEt(outer2,R.id.tvSettingsSenZidingItemDes);
				EditText etUrl=t.findEt(outer2,R.id.llSettingsSenMore);
				EditText etRule=t.findEt(outer2,R.id.etSenZidingName);
				EditText etRuleD=t.findEt(outer2,R.id.etSenZidingDes);
				t.getDialog(outer2, "", "", "确定", new SaveSourceEditListener(ziding, seq, etName, etDes, etUrl, etRule, etRuleD), "取消", null,  "删除句源", new DeleteSourceListener(obj,ziding, seq));
				try {
					etName.setText(obj.getString("n"));
					etDes .setText(obj.getString("d"));
					etUrl.setText(obj.getString("u"));
					etRule.setText(obj.getString("r"));
					etRuleD.setText(obj.getString("sr"));
				} catch (JSONException e) {}
			}

			class SaveSourceEditListener implements DialogInterface.OnClickListener{
				private final JSONArray ziding;
				private final int seq;
				private final EditText etName;
				private final EditText etDes;
				private final EditText etUrl;
				private final EditText etRule;
				private final EditText etRuleD;
				public SaveSourceEditListener(JSONArray ziding, int seq, EditText etName, EditText etDes, EditText etUrl, EditText etRule, EditText etRuleD) {
					this.ziding = ziding;
					this.seq = seq;
					this.etName = etName;
					this.etDes = etDes;
					this.etUrl = etUrl;
					this.etRule = etRule;
					this.etRuleD = etRuleD;
				}

				/**
				 * Rebuilds the list in order with the entry at seq replaced, then writes it.
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray result=new JSONArray();
					try {
						for (int j=0;j<ziding.length();++j){
							if (j==seq){
								JSONObject obj1=new JSONObject();
								obj1.put("n", etName.getText().toString());
								obj1.put("d", etDes.getText().toString());
								obj1.put("u", etUrl.getText().toString());
								obj1.put("r", etRule.getText().toString());
								obj1.put("sr", etRuleD.getText().toString());
								result.put(obj1);
							}else{
								result.put(ziding.getJSONObject(j));
							}
						}
						t.putString("ziding", result.toString());
					} catch (JSONException e) {
					}
				}

			}
			class DeleteSourceListener implements DialogInterface.OnClickListener{
				private final JSONObject obj;
				private final JSONArray ziding;
				private final int seq;
				public DeleteSourceListener(JSONObject obj, JSONArray ziding, int seq) {
					this.obj = obj;
					this.ziding = ziding;
					this.seq = seq;
				}

				/**
				 * Asks before deleting and hands the index and array to
				 * ConfirmDeleteSourceListener.
				 */
				@Override
				public void onClick(DialogInterface _dlg, int which) {
					try {
						t.getDialog(null, "删除句源", ("您将不会收到这个句源的推送内容，确定要删除句源 ")+obj.getString("n")+" 吗？", "确定", new ConfirmDeleteSourceListener(ziding, seq, obj), "取消", null,  "", null);
					} catch (JSONException e) {
						t.toast("删除句源失败");
					}
				}
				class ConfirmDeleteSourceListener implements DialogInterface.OnClickListener{
					private final JSONArray ziding;
					private final int seq;
					private final JSONObject obj;
					public ConfirmDeleteSourceListener(JSONArray ziding, int seq, JSONObject obj) {
						this.ziding = ziding;
						this.seq = seq;
						this.obj = obj;
					}

					/**
					 * Writes the list without index seq and names the removed source.
					 */
					@Override
					public void onClick(DialogInterface _dlg, int which) {
						try {
							JSONArray kept=new JSONArray();
							for (int j=0;j<ziding.length();++j){
								if (j!=seq){
									kept.put(ziding.getJSONObject(j));
								}
							}
							t.putString("ziding", kept.toString());
							t.toast("已删除该句源 "+obj.getString("n"));
						} catch (JSONException e) {
							t.toast("删除句源失败");
						}
					}
				}
			}
		}
		/**
		 * Opens the source page.
		 */
		class OpenYijuSourceUrlListener implements DialogInterface.OnClickListener{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://quotes.example/source/");
			}

		}
		/**
		 * Notice: the built-in source cannot be edited.
		 */
		class BuiltinYijuClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				t.toast("内置的一句源不可编辑！");
			}

		}
		/**
		 * Notice: the local source cannot be edited.
		 */
		class BuiltinLocalClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				t.toast("内置的本地源不可编辑！");
			}

		}
		class ConfirmSourceSettingsListener implements DialogInterface.OnClickListener{
			private final CheckBox yijuCheckBox;
			private final CheckBox bendiCheckBox;
			public ConfirmSourceSettingsListener(CheckBox yijuCheckBox, CheckBox bendiCheckBox) {
				this.yijuCheckBox = yijuCheckBox;
				this.bendiCheckBox = bendiCheckBox;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int zidingNum = 0;
				try {
					zidingNum = new JSONArray(t.getString("ziding")).length();
				} catch (JSONException e) {
				}
				// Written as the negation of "any source enabled": the toast needs both boxes off
				// and zero custom entries.
				if (!(yijuCheckBox.isChecked() || bendiCheckBox.isChecked() || zidingNum != 0)){
					t.toast("您没有启用句源，默认使用一句源！");
				}
			}
		}
		/**
		 * Flips "senYiju".
		 */
		class ToggleYijuListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				if (t.getBoolean("senYiju")){
					t.putBoolean("senYiju", false);
				}else{
					t.putBoolean("senYiju", true);
				}
			}
		}
		/**
		 * Flips "senBendi".
		 */
		class ToggleBendiListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				if (t.getBoolean("senBendi")){
					t.putBoolean("senBendi", false);
				}else{
					t.putBoolean("senBendi", true);
				}
			}
		}
		
		
		/**
		 * Preview only: sets the sample size.
		 */
		class SenFontPreviewListener implements NumberPicker.OnValueChangeListener{
			private TextView tvSenSample;

			public SenFontPreviewListener(TextView tvSenSample){
				this.tvSenSample=tvSenSample;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tvSenSample.setTextSize(newVal);
			}
		}
		
	}

	class WarningDismissListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sets "lookedWarning" so the first-visit warning is not shown again.
			t.putBoolean("lookedWarning", true);
		}
		class WarningSaveFontSizeListener implements DialogInterface.OnClickListener{
			private NumberPicker sizePicker;

			public WarningSaveFontSizeListener(NumberPicker sizePicker){
				this.sizePicker=sizePicker;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Writes the picked size under "sourceFontSize".
				t.putSizeInt("sourceFontSize", sizePicker.getValue());

			}
		}
		class WarningFontPreviewListener implements NumberPicker.OnValueChangeListener{
			private TextView tvSenSample;

			public WarningFontPreviewListener(TextView tvSenSample){
				this.tvSenSample=tvSenSample;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Preview only.
				tvSenSample.setTextSize(newVal);
			}
		}
		

	}

	class FontSizeToggleListener implements View.OnClickListener{
		private final String cbKey;
		private final CheckBox checkBox;

		public FontSizeToggleListener(String cbKey, CheckBox checkBox){
			this.cbKey=cbKey;
			this.checkBox=checkBox;
		}

		@Override
		public void onClick(View v) {
			// Turning the flag off only unchecks the box. Turning it on checks the box and opens a
			// size picker for "sourceFontSize".
			if (t.getBoolean(cbKey)){
				t.putBoolean(cbKey, false);
				checkBox.setChecked(false);
			}else{
				t.putBoolean(cbKey, true);
				checkBox.setChecked(true);
				View outerv=getView(R.layout.sourcefontsize);
				NumberPicker np=(NumberPicker) outerv.findViewById(R.id.rbTwoShuaxin);
				TextView tvSenSample=t.findTv(outerv, R.id.rbTwoCopySen);
				tvSenSample.setTextSize(t.getSizeInt("sourceFontSize"));
				np.setMaxValue(0);
				np.setMaxValue(100);
				setNumberPickerTextColor(np, R.color.gray);
				np.setValue(t.getSizeInt("sourceFontSize"));
				// The preview follows the picker, but the size is saved only by the 确定 listener.
				np.setOnValueChangedListener(new FontSizePickerListener(tvSenSample));
				t.getDialog(outerv, "", "", "确定", new SaveFontSizeListener(np), "", null,  "", null);
			}
		}
		class SaveFontSizeListener implements DialogInterface.OnClickListener{
			private NumberPicker sizePicker;

			public SaveFontSizeListener(NumberPicker sizePicker){
				this.sizePicker=sizePicker;
			}

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Writes the picked value under "sourceFontSize".
				t.putSizeInt("sourceFontSize", sizePicker.getValue());
			}
			
		}
		class FontSizePickerListener implements NumberPicker.OnValueChangeListener{
			private TextView tvSenSample;

			public FontSizePickerListener(TextView tvSenSample){
				this.tvSenSample=tvSenSample;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Preview only: sets the sample size.
				tvSenSample.setTextSize(newVal);
			}
		}
	}

	
	class FaqClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// Shows the FAQ text. The help button opens the help page through HelpUrlListener.
			t.getDialog(null,"","Q：桌面插件列表中没有“一句”？<br/>A：部分机型或桌面会出现，重启手机试试？<br/><br/>Q：桌面插件一直显示“加载中”？<br/>A：没有获取到数据，移除插件再重新添加试试？<br/><br/>Q：桌面插件的刷新时间间隔是多少？<br/>A：一句APP桌面插件的刷新时间间隔为1小时左右，由系统自动控制，因此一句APP无后台Service占用。<br/><br/>Q：一句APP莫名其妙地崩溃？<br/>A：卸载重装或清除数据试试，如果经常闪退请及时反馈给开发者。",
					"确定",null,"查看帮助",new HelpUrlListener(),"",null);
		}
		
		class FontColorSaveDialogListener implements DialogInterface.OnClickListener{
			private final NumberPicker picker;
			private final EditText text;
			FontColorSaveDialogListener(NumberPicker picker,EditText text){
				this.picker=picker;this.text=text;
			}
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				// Saves the size first, then the color under the same empty, valid or refused
				// rules as the other font dialogs.
				t.putSizeInt("fontSize",picker.getValue());
				String fontColor=text.getText().toString();
				if(fontColor.equals("")){
					t.putString("widgetFontColor",fontColor);
					t.toast("字体颜色为默认的白色");
					arg0.dismiss();
				}else if(t.match("#[0-9a-fA-F]{6}",fontColor)){
					Color.parseColor(fontColor);
					t.putString("widgetFontColor",fontColor);
					arg0.dismiss();
				}else{
					t.toast("输入的颜色代码有误！");
				}
			}
		}
		
		class ClickModeCheckListener implements RadioGroup.OnCheckedChangeListener{
			private final View view;
			ClickModeCheckListener(View view){
				this.view=view;
			}
			@Override
			public void onCheckedChanged(RadioGroup arg0,int checkedId){
				// Stores the label of the checked button under "click".
				RadioButton rb=(RadioButton)view.findViewById(checkedId);
				t.putString("click",rb.getText().toString());
			}
		}
		
		class HelpUrlListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				// Opens the help page.
				t.postUrl("http://static.wordapp.example/help/");
			}
		}
	}
	
	class AlignmentClickListener3 implements View.OnClickListener{
		@Override
		public void onClick(View v){
			LayoutInflater factory=getLayoutInflater();
			LinearLayout layout=(LinearLayout)factory.inflate(R.layout.settings_alignment,null);
			
			// 确定 has an empty listener and 取消 none. The alignment is already saved by the change
			// listener by the time a button is pressed.
			t.getDialog(layout,"","","确定",new NoOpDialogListener(),"取消",null,"",null);
			
			// "左对齐" and "右对齐" pick their buttons. Any other value, including an empty one, selects
			// rbZhong.
			String sAlignment=t.getString("alignment");
			if(sAlignment.equals("左对齐"))((RadioButton)layout.findViewById(R.id.rbZuo)).setChecked(true);
			else if(sAlignment.equals("右对齐"))((RadioButton)layout.findViewById(R.id.rbYou)).setChecked(true);
			else ((RadioButton)layout.findViewById(R.id.rbZhong)).setChecked(true);
			
			// The listener is attached after the initial check, so restoring does not rewrite
			// "alignment".
			RadioGroup rgAlignment=(RadioGroup)layout.findViewById(R.id.rgSettingsAlignment);
			rgAlignment.setOnCheckedChangeListener(new AlignmentCheckListener(layout));
		}
		
		class FontColorSaveListener implements DialogInterface.OnClickListener{
			private final NumberPicker picker;
			private final EditText text;
			FontColorSaveListener(NumberPicker picker,EditText text){
				this.picker=picker;this.text=text;
			}
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				t.putSizeInt("fontSize",picker.getValue());
				String fontColor=text.getText().toString();
				if(fontColor.equals("")){
					t.putString("widgetFontColor",fontColor);
					t.toast("字体颜色为默认的白色");
					arg0.dismiss();
				}else if(t.match("#[0-9a-fA-F]{6}",fontColor)){
					Color.parseColor(fontColor);
					t.putString("widgetFontColor",fontColor);
					arg0.dismiss();
				}else{
					t.toast("输入的颜色代码有误！");
				}
			}
		}
		
		class NoOpDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface arg0,int arg1){
			}
		}
		
		class AlignmentCheckListener implements RadioGroup.OnCheckedChangeListener{
			private final View view;
			AlignmentCheckListener(View view){
				this.view=view;
			}
			@Override
			public void onCheckedChanged(RadioGroup arg,int checkedId){
				// Stores the checked button's label. Reopening compares against the same label
				// strings.
				RadioButton rb=(RadioButton)view.findViewById(checkedId);
				t.putString("alignment",rb.getText().toString());
			}
		}
	}
	
	class BuyButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// An empty id sends the user to Dynamic to log in, and no dialog is shown.
			String id=t.getString("id");
			if(id.equals("")){
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
			}else{
				LayoutInflater factory=getLayoutInflater();
				LinearLayout layout=(LinearLayout)factory.inflate(R.layout.settings_pay,null);
				
				String strPositiveText="提交付费";String strNeutralText="";
				String strNegativeText="取消";
				
				DialogInterface.OnClickListener neutralListener=null;
				DialogInterface.OnClickListener negativeListener=null;
				DialogInterface.OnClickListener positiveListener=new PayConfirmListener(id);
				
				// 购买完整版 leads to the copy-ID prompt, 取消 has no listener, and 提交付费 starts
				// PayConfirmListener's request thread.
				t.getDialog(layout,"","","购买完整版",new CopyIdDialogListener(id),strNegativeText,negativeListener,strPositiveText,positiveListener);
				
				// The promote text inside the pay layout opens the promotion dialog for the same
				// id.
				TextView tvPayPromote=t.findTv(layout,R.id.tvPayPromote);
				t.setClick(tvPayPromote,new PromoteListener(id));
				
				TextView tvPayId=t.findTv(layout,R.id.tvPayId);
				StringBuffer payIdSB=new StringBuffer();String payStateStr="";String color="";
				payIdSB.append("用户ID：");payIdSB.append(id);payIdSB.append(" ");
				// 0: not bought, 1: being verified, 2: bought
				int state=t.getInt("state");
				// Example: id "42" with state 2 gives "用户ID：42  已购买", with its color set to match
				// the state.
				if(state==0){payStateStr=" 未购买";color="#FF0000";}
				else if(state==1){payStateStr=" 验证中……";color="#4499EE";}
				else if(state==2){payStateStr=" 已购买";color="#008B00";}
				tvPayId.setTextColor(t.parseColor(color));
				payIdSB.append(payStateStr);
				tvPayId.setText(payIdSB.toString());
			}
		}
		
		class CancelDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface arg0,int arg1){
			}
		}
		
		class CopyIdDialogListener implements DialogInterface.OnClickListener{
			private final String id;
			CopyIdDialogListener(String id){
				this.id=id;
			}
			/**
			 * Shows the ID with the transfer-note warning. The copy button then runs
			 * CopyIdAndOpenPayListener.
			 */
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				StringBuffer content=new StringBuffer();
				content.append("您的用户ID为：");
				content.append(id);
				content.append("，转账时请务必将用户ID填入转账备注，否则会购买失败！！！");
				t.getDialog(null,"购买完整版",content.toString(),"复制ID继续购买",new CopyIdAndOpenPayListener(id),"取消",null,"",null);
			}
			
			class CopyIdAndOpenPayListener implements DialogInterface.OnClickListener{
				private final String id;
				CopyIdAndOpenPayListener(String id){
					this.id=id;
				}
				/**
				 * Copies the ID, confirms it in a toast, and opens the payment help page.
				 */
				@Override
				public void onClick(DialogInterface arg0,int arg1){
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://wordapp.example/help/pay.html");
				}
			}
		}
		
		class PayConfirmListener implements DialogInterface.OnClickListener{
			private final String id;
			PayConfirmListener(String id){
				this.id=id;
			}
			/**
			 * The request runs on a new thread; its result arrives as a code-2 toast.
			 */
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				Thread payRequestTask=new Thread(new PayRequestTask(id));
				payRequestTask.start();
			}
			
			class PayRequestTask implements Runnable{
				private final String id;
				PayRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					// Code 2 means the handler shows obj as a toast, either the reply or the
					// failure text.
					Message msg=new Message();msg.what=2;
					try{
						// The query is "m=pay&id=" plus the id, sent to the pay.php endpoint.
						String params="m=pay&id="+id;StringBuffer url=new StringBuffer();
						url.append("http://wordapp.example/api/");url.append("pay.php");
						msg.obj=t.sendGet(url.toString(),params);
					}catch(Exception e){
						msg.obj="提交付费失败！"+e.toString();
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
		}
		
		class PromoteListener implements View.OnClickListener{
			private final String id;
			PromoteListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(View view){
				// Shows the dialog first, then starts the status query, then fills the link and
				// the share text into the views the dialog already holds.
				View promoteView=getView(R.layout.settings_pay_promote);
				t.getDialog(promoteView,"","","关闭",null,"",null,"激活完整版",new ActivatePromoteListener(id));
				new Thread(new PromoteStateQueryTask(promoteView,id)).start();
				
				// Both texts embed the id as the i parameter, so the link for id 42 ends in ?i=42.
				TextView tvPayPromoteUrl=t.findTv(promoteView,R.id.tvPayPromoteUrl);
				TextView tvPayPromoteMsg=t.findTv(promoteView,R.id.tvPayPromoteMsg);
				StringBuffer promoteUrl=new StringBuffer();
				promoteUrl.append("您的推广链接(使用该链接推广才会计数，点此复制)\n");
				promoteUrl.append("https://app.wordapp.example/?i=");
				promoteUrl.append(id);
				tvPayPromoteUrl.setText(promoteUrl.toString());
				StringBuffer promoteMsg=new StringBuffer();
				promoteMsg.append("一句APP集句子桌面插件、句子收藏、句子分享为一体，热爱收藏分享佳句？想美化手机桌面？一句APP用文艺气息妆点您的移动设备，DIY您的桌面！欢迎下载体验！\n");
				promoteMsg.append("下载链接： https://app.wordapp.example/?i=");
				promoteMsg.append(id);
				tvPayPromoteMsg.setText(promoteMsg.toString());
				// Tapping the link copies only the bare link. Tapping the message row copies the
				// whole share text as it is currently shown.
				t.setClick(tvPayPromoteUrl,new CopyPromoteLinkListener(id));
				LinearLayout llPayPromoteMsg=(LinearLayout)t.findV(promoteView,R.id.llPayPromoteMsg);
				llPayPromoteMsg.setOnClickListener(new CopyPromoteTextListener(tvPayPromoteMsg));
			}
			
			class ActivatePromoteListener implements DialogInterface.OnClickListener{
				private final String id;
				ActivatePromoteListener(String id){
					this.id=id;
				}
				@Override
				public void onClick(DialogInterface arg0,int arg1){
					// Activation runs on a new thread and reports as a code-2 toast.
					new Thread(new ActivatePromoteTask(id)).start();
				}
				
				class ActivatePromoteTask implements Runnable{
					private final String id;
					ActivatePromoteTask(String id){
						this.id=id;
					}
					@Override
					public void run(){
						// Sends "m=promote&id=" and shows the reply. On failure it shows a retry
						// text without the exception.
						Message msg=new Message();msg.what=2;
						try{
							String params="m=promote&id="+id;StringBuffer url=new StringBuffer();
							url.append("http://wordapp.example/api/");url.append("pay.php");
							msg.obj=t.sendGet(url.toString(),params);
						}catch(Exception e){
							msg.obj="请求失败，请稍后再试！";
						}finally{
							handler.sendMessage(msg);
						}
					}
				}
			}
			
			class PromoteStateQueryTask implements Runnable{
				private final View promoteView;
				private final String id;
				PromoteStateQueryTask(View promoteView,String id){
					this.promoteView=promoteView;
					this.id=id;
				}
				@Override
				public void run(){
					// The status view is found before the request. Its text is set later on the
					// handler's thread through code 3.
					C c=new C();
					c.tv=t.findTv(promoteView,R.id.tvPayPromoteState);
					// The message wraps c before c.msg is set. finally posts it after the field is
					// filled, so the handler sees the reply or 数据加载失败！.
					Message msg=t.msg(3,c);
					try{
						String params="m=query&id="+id;StringBuffer url=new StringBuffer();
						url.append("http://wordapp.example/api/");url.append("pay.php");
						c.msg=t.sendGet(url.toString(),params);
					}catch(Exception e){
						c.msg="数据加载失败！";
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
			
			class CopyPromoteLinkListener implements View.OnClickListener{
				private final String id;
				CopyPromoteLinkListener(String id){
					this.id=id;
				}
				@Override
				public void onClick(View v){
					// Rebuilds the link from id instead of reading the text view, whose text has
					// an extra first line.
					StringBuffer promoteUrl=new StringBuffer();
					promoteUrl.append("https://app.wordapp.example/?i=");promoteUrl.append(id);
					t.copyStr(promoteUrl.toString());
					DialogInterface.OnClickListener neutralListener=null;
					DialogInterface.OnClickListener negativeListener=null;
					DialogInterface.OnClickListener positiveListener=null;
					t.getDialog(null,"推广链接已复制",
							"请将该推广链接粘贴到您的推荐文上，这样才会记录您的推广人数！建议您在推荐文中附带桌面插件美化截图，以吸引他人下载安装！",
							"我知道了",positiveListener,"",negativeListener,"",neutralListener);
				}
			}
			
			class CopyPromoteTextListener implements View.OnClickListener{
				private final TextView promoteText;
				CopyPromoteTextListener(TextView promoteText){
					this.promoteText=promoteText;
				}
				@Override
				public void onClick(View v){
					// Copies whatever the message view shows, then explains where to paste it.
					t.copyStr(promoteText.getText().toString());
					DialogInterface.OnClickListener neutralListener=null;
					DialogInterface.OnClickListener negativeListener=null;
					DialogInterface.OnClickListener positiveListener=null;
					t.getDialog(null,"推广文已复制","直接将本文粘贴、分享到朋友圈、QQ空间、微博等即可！建议您附带桌面插件美化截图，以吸引他人下载安装！","我知道了",positiveListener,"",negativeListener,"",neutralListener);
				}
			}
		}
	}
	
	
	

	class ClickEventClickListener implements View.OnClickListener//ClickEvent设置
	{
		@Override
		public void onClick(View p1)
		{
			LinearLayout view=(LinearLayout) getLayoutInflater().inflate(R.layout.settings_widgetclick,null);
			// Neither button has a listener. Each choice is saved as soon as it changes.
			t.getDialog(view, "", "", "确定", null, "取消", null,"",null);
			// "无", "进入主界面" and "复制句子" select their buttons. Any other value, including an empty
			// one, selects rbShuaxin.
			String click=t.getString("click");
			if(click.equals("无"))
				((RadioButton)view.findViewById(R.id.rbWu)).setChecked(true);
			else if(click.equals("进入主界面"))
				((RadioButton)view.findViewById(R.id.rbJinru)).setChecked(true);
			else if(click.equals("复制句子"))
				((RadioButton)view.findViewById(R.id.rbCopySen)).setChecked(true);
			else
				((RadioButton)view.findViewById(R.id.rbShuaxin)).setChecked(true);
			((RadioGroup)view.findViewById(R.id.rgSettingsClick)).setOnCheckedChangeListener(new ClickModeChangeListener(view));
			// The double-click action uses the same labels under "twoClick2". Its listener is also
			// attached after the restore.
			String twoClick2=t.getString("twoClick2");
			if(twoClick2.equals("无"))
				((RadioButton)view.findViewById(R.id.rbTwoWu)).setChecked(true);
			else if(twoClick2.equals("进入主界面"))
				((RadioButton)view.findViewById(R.id.rbTwoJinru)).setChecked(true);
			else if(twoClick2.equals("复制句子"))
				((RadioButton)view.findViewById(R.id.rbTwoCopySen)).setChecked(true);
			else
				((RadioButton)view.findViewById(R.id.rbTwoShuaxin)).setChecked(true);
			((RadioGroup)view.findViewById(R.id.rgSettingsTwoClick)).setOnCheckedChangeListener(new TwoClickModeChangeListener(view));
		}

		/**
		 * Warns when none of the three source boxes is checked.
		 */
		class EventNoSourceSelectedListener implements DialogInterface.OnClickListener
		{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;

			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				if (!(cbYiju.isChecked() || cbBendi.isChecked() || cbZiding.isChecked()))
				{
					t.toast("什么都不选 那我决定给你用一句源 哼");
				}
			}

			EventNoSourceSelectedListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding)
			{
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}
		}

		/**
		 * Flips "senYiju".
		 */
		class EventToggleSentenceListener implements View.OnClickListener
		{
			@Override
			public void onClick(View p1)
			{
				if (t.getBoolean("senYiju"))
				{
					t.putBoolean("senYiju", false);
				}
				else t.putBoolean("senYiju", true);
			}
		}

		class EventVerticalLayoutListener implements View.OnClickListener
		{
			private final CheckBox cbVertical;
			private final CheckBox cbSourceVR;

			@Override
			public void onClick(View p1)
			{
				// Ladder blocks vertical. Otherwise vertical flips and the sub-option's visibility
				// follows it.
				if(t.getBoolean("ladder")) {
					t.toast("阶梯式排版模式下不能使用竖向排版");
					cbVertical.setChecked(false);
				}
				else if (t.getBoolean("vertical"))
				{
					t.putBoolean("vertical", false);
					cbSourceVR.setVisibility(View.GONE);
				}
				else
				{
					t.putBoolean("vertical", true);
					cbSourceVR.setVisibility(View.VISIBLE);
				}
			}

			EventVerticalLayoutListener(CheckBox cbVertical, CheckBox cbSourceVR)
			{
				this.cbVertical = cbVertical;
				this.cbSourceVR = cbSourceVR;
			}
		}

		class ClickModeChangeListener implements RadioGroup.OnCheckedChangeListener
		{
			private final View view;

			@Override
			public void onCheckedChanged(RadioGroup p1, int p2)
			{
				// p2 is the checked id. Its label is stored under "click", so choosing 复制句子 stores
				// that exact string, which onClick maps back to rbCopySen.
				RadioButton rb=(RadioButton) view.findViewById(p2);
				t.putString("click", rb.getText().toString());
			}

			ClickModeChangeListener(View view)
			{
				this.view = view;
			}
		}

		class TwoClickModeChangeListener implements RadioGroup.OnCheckedChangeListener
		{
			private final View view;

			@Override
			public void onCheckedChanged(RadioGroup p1, int p2)
			{
				// Same as ClickModeChangeListener, for "twoClick2".
				RadioButton rb=(RadioButton) view.findViewById(p2);
				t.putString("twoClick2", rb.getText().toString());
			}

			TwoClickModeChangeListener(View view)
			{
				this.view = view;
			}

			class CustomRegexSaveListener implements DialogInterface.OnClickListener
			{
				private final EditText etSZU;
				private final EditText etSZR;

				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					// Writes the URL and regex as typed.
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
				}

				CustomRegexSaveListener(EditText etSZU, EditText etSZR)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
				}
			}
		}
	}
	class LayoutClickListener implements View.OnClickListener//样式设置
	{
		@Override
		public void onClick(View p1)
		{
			View layout=getView(R.layout.settings_layout);
			// Neither button has a listener. Each box saves on click.
			t.getDialog(layout, "", "", "确定", null, "取消", null,"",null);
			CheckBox cbVertical=(CheckBox) layout.findViewById(R.id.cbVertical);
			CheckBox cbSourceVR=(CheckBox) layout.findViewById(R.id.cbSourceVR);
			// The sub-option's checked state is loaded even while it is hidden.
			boolean vertical=t.getBoolean("vertical");
			cbSourceVR.setChecked(t.getBoolean("sourceVR"));
			// The sub-option is made visible only when vertical is already on.
			if (vertical) cbSourceVR.setVisibility(View.VISIBLE);
			cbVertical.setChecked(vertical);
			// The vertical listener gets both boxes so it can undo a refused click and toggle the
			// sub-option.
			cbVertical.setOnClickListener(new VerticalLayoutListener(cbVertical, cbSourceVR));
			cbSourceVR.setOnClickListener(new SourceVRListener(cbSourceVR));
			CheckBox cbLadder=(CheckBox) layout.findViewById(R.id.cbLadder);
			cbLadder.setChecked(t.getBoolean("ladder"));
			cbLadder.setOnClickListener(new LadderLayoutListener(cbLadder));
		}

		class OfflineLibraryDialogListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				// The message names the storage path from getSDRoot, then adds a status line based
				// on isFileExist.
				String yijuState="";
				StringBuffer sb=new StringBuffer();
				sb.append("您可以在联网时下载离线句库，它包含了一句源内所有古诗词句，这样您在无网络时也可以正常刷新句子。");
				sb.append("</br>");
				sb.append("离线句库保存在 ");
				sb.append(t.getSDRoot());
				sb.append("/yiju/sentences");
				String button=null;
				if (t.isFileExist("sentences", "yiju"))
				{
					sb.append("</br>离线句库状态：已下载");
					button = "重新下载";
				}
				else
				{
					sb.append("</br>离线句库状态：未下载");
					button = "下载离线句库";
				}
				yijuState = sb.toString();
				// The button label reflects the file check. Pressing it starts the download
				// through OfflineDownloadConfirmListener.
				t.getDialog(null, "离线句库", yijuState, button, new OfflineDownloadConfirmListener(), "取消", null);
			}
			
			class OfflineDownloadConfirmListener implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					// Toasts first, then downloads on a new thread.
					t.toast("正在下载，请稍等……");
					new Thread(new OfflineDownloadRunnable()).start();
				}
				
				class OfflineDownloadRunnable implements Runnable
				{
					@Override
					public void run()
					{
						// On success the handler writes the text as "sentences" and sets
						// "isSentences".
						try {
							handler.sendMessage(t.msg(0, t.sendGet("http://static.offline-library.example/sentences", "")));
						}
						catch (Exception e) {
							t.toast("下载失败 " + e.toString());
						}
					}
				}
			}
		}

		class VerticalLayoutListener implements View.OnClickListener
		{
			private final CheckBox cbVertical;
			private final CheckBox cbSourceVR;

			@Override
			public void onClick(View p1)
			{
				// Refuses vertical while ladder is on, unchecking the box that the click just
				// checked.
				if(t.getBoolean("ladder")) {
					t.toast("阶梯式排版模式下不能使用竖向排版");
					cbVertical.setChecked(false);
				}
				else if (t.getBoolean("vertical"))
				{
					t.putBoolean("vertical", false);
					cbSourceVR.setVisibility(View.GONE);
				}
				else
				{
					t.putBoolean("vertical", true);
					cbSourceVR.setVisibility(View.VISIBLE);
				}
			}

			VerticalLayoutListener(CheckBox cbVertical, CheckBox cbSourceVR)
			{
				this.cbVertical = cbVertical;
				this.cbSourceVR = cbSourceVR;
			}
		}

		class ToggleSentenceListener implements View.OnClickListener
		{
			@Override
			public void onClick(View p1)
			{
				// Flips "senYiju".
				if (t.getBoolean("senYiju"))
				{
					t.putBoolean("senYiju", false);
				}
				else t.putBoolean("senYiju", true);
			}
		}

		class NoSourceSelectedDialogListener implements DialogInterface.OnClickListener
		{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;

			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				// Warns when no source box is checked.
				if (!(cbYiju.isChecked() || cbBendi.isChecked() || cbZiding.isChecked()))
				{
					t.toast("什么都不选 那我决定给你用一句源 哼");
				}
			}

			NoSourceSelectedDialogListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding)
			{
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}
		}
		
		class LadderLayoutListener implements View.OnClickListener
		{
			private final CheckBox cbLadder;
			
			@Override
			public void onClick(View p1)
			{
				// Vertical blocks ladder. Otherwise the stored ladder flag flips.
				if(t.getBoolean("vertical"))
				{
					t.toast("竖向排版模式下不能使用阶梯式排版");
					cbLadder.setChecked(false);
				}
				else if (t.getBoolean("ladder"))
					t.putBoolean("ladder", false);
				else
					t.putBoolean("ladder", true);
			}
			
			LadderLayoutListener(CheckBox cbLadder)
			{
				this.cbLadder = cbLadder;
			}
			
			class CustomRegexSaveLadderListener implements DialogInterface.OnClickListener
			{
				private final EditText etSZU;
				private final EditText etSZR;

				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					// Writes the URL and regex as typed.
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
				}

				CustomRegexSaveLadderListener(EditText etSZU, EditText etSZR)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
				}
			}
		}
		
		class SourceVRListener implements View.OnClickListener
		{
			private final CheckBox cbSourceVR;

			@Override
			public void onClick(View p1)
			{
				// Reads the box after the click has toggled it, so the stored flag matches what is
				// shown.
				if (cbSourceVR.isChecked())
					t.putBoolean("sourceVR", true);
				else t.putBoolean("sourceVR", false);
			}

			SourceVRListener(CheckBox cbSourceVR)
			{
				this.cbSourceVR = cbSourceVR;
			}
			
			class CustomRegexSaveDismissListener implements View.OnClickListener
			{
				private final EditText etSZU;
				private final EditText etSZR;
				private final AlertDialog dialog;

				@Override
				public void onClick(View p1)
				{
					// Saves both fields, then closes the dialog it was given.
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
					dialog.dismiss();
				}

				CustomRegexSaveDismissListener(EditText etSZU, EditText etSZR, AlertDialog dialog)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.dialog = dialog;
				}
			}
		}
		
	}

    class FontClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the font dialog: size picker, color field, preview, transparency slider and
            // three style boxes.
            View view = getView(R.layout.settings_font);
            final NumberPicker np = (NumberPicker) view.findViewById(R.id.npFontSize);
            final EditText etFontColor = (EditText) view.findViewById(R.id.etFontColor);
            TextView tv = t.findTv(view, R.id.tvExample);
            // 确定 runs FontColorConfirmListener with the picker and the color field. 取消 saves
            // nothing from this dialog.
            t.getDialog(view, "", "", "确定", new FontColorConfirmListener(np,etFontColor), "取消", null, "", null);
            etFontColor.setText(t.getString("widgetFontColor"));
            np.setMinValue(0);
            np.setMaxValue(100);
            setNumberPickerTextColor(np, R.color.gray);
            // setValue keeps the stored size within the 0..100 range set above, and the preview
            // starts at that value.
            np.setValue(t.getSizeInt("fontSize"));
            tv.setTextSize(np.getValue());
            // Only the part before the first "——" is previewed. A sentence without it is shown
            // whole.
            String sen = t.getString("sentence");
            if (!sen.equals("")) tv.setText(sen.split("——")[0]);
            np.setOnValueChangedListener(new FontSizePreviewListener(tv));
            SeekBar sbSettingsTransp = (SeekBar) view.findViewById(R.id.sbSettingsTransp);
            TextView tvSettingTransp = (TextView) view.findViewById(R.id.tvSettingTransp);
            sbSettingsTransp.setMax(255);
            // A stored 0 is treated as 255, full opacity.
            int transp = t.getInt("widgetAlpha");
            if (transp == 0) transp = 255;
                 // the seek bar shows transparency, the stored value is alpha
                 sbSettingsTransp.setProgress(255 - transp);
                // Example: alpha 128 puts the slider at 127 and the label at 50%.
                tvSettingTransp.setText("插件透明度" + (Math.round((255 - transp) / 2.55)) + "%");
            sbSettingsTransp.setOnSeekBarChangeListener(new TranspSeekBarListener(tvSettingTransp));
            CheckBox cbFontBold = (CheckBox) view.findViewById(R.id.cbFontBold);
            cbFontBold.setChecked(t.getBoolean("fontBold"));
            cbFontBold.setOnClickListener(new FontBoldToggleListener());
            CheckBox cbFontItalicContent = (CheckBox) view.findViewById(R.id.cbFontItalicContent);
            cbFontItalicContent.setChecked(t.getBoolean("italicContent"));
            cbFontItalicContent.setOnClickListener(new ItalicContentToggleListener());
            CheckBox cbFontItalicSource = (CheckBox) view.findViewById(R.id.cbFontItalicSource);
            cbFontItalicSource.setChecked(t.getBoolean("italicSource"));
            cbFontItalicSource.setOnClickListener(new ItalicSourceToggleListener());}
        class SourceCheckConfirmListener implements DialogInterface.OnClickListener {
            private final CheckBox cbYiju;
            private final CheckBox cbBendi;
            private final CheckBox cbZiding;
            SourceCheckConfirmListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
                this.cbYiju = cbYiju;
                this.cbBendi = cbBendi;
                this.cbZiding = cbZiding;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Warns when all three source boxes are unchecked.
                if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
                    t.toast("您没有选择源，默认使用一句源！");
                }
            }
        }
        class FontColorConfirmListener implements DialogInterface.OnClickListener {
            private final NumberPicker np;
            private final EditText etFontColor;
            FontColorConfirmListener(NumberPicker np, EditText etFontColor) {
                this.np = np;
                this.etFontColor = etFontColor;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The size is saved before the color is checked, so a rejected color still updates
                // the size.
                t.putSizeInt("fontSize", np.getValue());
                String color = etFontColor.getText().toString();
                // An empty field clears the custom color, reports the white default and closes the
                // dialog.
                if (color.equals("")){
                    t.putString("widgetFontColor",color);
                    t.toast("您未选择字体颜色，默认为白色");
                    dialog.dismiss();
                    return;
                }
                if (t.match("#[0-9a-fA-F]{6}",color)){
                    // throws if the color cannot be parsed
                    Color.parseColor(color);
                    t.putString("widgetFontColor",color);
                    dialog.dismiss();
                    return;
                }else {
                    // A rejected color does not dismiss, so the user can correct it in place.
                    t.toast("输入的颜色代码有误！");
                }
            }
            class DownloadSentencesListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Toasts, then downloads on a new thread.
                    t.toast("正在下载，请稍等……");
                    Thread download = new Thread(new SentenceDownloadTask());
                    download.start();
                }
                class SentenceDownloadTask implements Runnable {
                    @Override
                    public void run() {
                        try {
                            handler.sendMessage(t.msg(0, t.sendGet("http://static.quotes.example/sentences", "")));
                        } catch (Exception e) {
                            // Failure is reported through handler code 2, so the toast is shown
                            // from the handler's thread.
                            handler.sendMessage(t.msg(2, "下载失败 " + e.toString()));
                        }
                    }
                }
            }
        }
        class FontSizePreviewListener implements NumberPicker.OnValueChangeListener {
            private final TextView tvTemp;
            FontSizePreviewListener(TextView tvTemp) {
                this.tvTemp = tvTemp;
            }
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Preview only: saving the size is left to 确定.
                tvTemp.setTextSize(newVal);
            }
        }
        class TranspSeekBarListener implements SeekBar.OnSeekBarChangeListener {
            private final TextView tvSettingTransp;
            TranspSeekBarListener(TextView tvSettingTransp) {
                this.tvSettingTransp = tvSettingTransp;
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is round(progress / 2.55) percent, so progress 128 shows 50%.
                tvSettingTransp.setText("插件透明度" + Math.round(seekBar.getProgress() / 2.55) + "%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the inverse of progress as alpha: progress 128 stores 127.
                t.putInt("widgetAlpha", 255 - seekBar.getProgress());
                // Progress above 204 means more than 80% transparent, so a readability warning
                // follows.
                if (seekBar.getProgress() > 204) {
                    t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
                }
            }
        }
        class FontBoldToggleListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Flips "fontBold".
                if (t.getBoolean("fontBold")) {
                    t.putBoolean("fontBold", false);
                } else {
                    t.putBoolean("fontBold", true);
                }
            }
        }
        class ItalicContentToggleListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Flips "italicContent".
                if (t.getBoolean("italicContent")) {
                    t.putBoolean("italicContent", false);
                } else {
                    t.putBoolean("italicContent", true);
                }
            }
        }
        class ItalicSourceToggleListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Flips "italicSource".
                if (t.getBoolean("italicSource")) {
                    t.putBoolean("italicSource", false);
                } else {
                    t.putBoolean("italicSource", true);
                }
            }
            class ZidingSourceSaveListener implements DialogInterface.OnClickListener {
                private final EditText etZidingUrl;
                private final EditText etZidingRegex;
                private final EditText etZidingSourceRegex;
                ZidingSourceSaveListener (EditText etZidingUrl,EditText etZidingRegex,EditText etZidingSourceRegex) {
                    this.etZidingUrl = etZidingUrl;
                    this.etZidingRegex = etZidingRegex;
                    this.etZidingSourceRegex=etZidingSourceRegex;
                }
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Writes the URL, regex and source regex under their own keys.
                    t.putString("zidingUrl", etZidingUrl.getText().toString());
                    t.putString("zidingRegex", etZidingRegex.getText().toString());
                    t.putString("zidingSourceRegex", etZidingSourceRegex.getText().toString());
                }
            }
            class SourceUrlOpenListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the source page and finishes the activity.
                    t.postUrl("http://quotes.example/source/");
                    finish();
                }
            }
        }
    }

    class SentenceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Reset the custom source list if the stored value is not a valid JSON array
            try {

                new JSONArray(t.getString("ziding"));

            } catch (JSONException e) {

                t.putString("ziding", new JSONArray().toString());

            }

            // The layout is inflated after the reset above, so the list below reads a parseable
            // value.
            View view = getView(R.layout.settings_sen);

            final CheckBox yiju = (CheckBox) view.findViewById(R.id.cbSenYiju);
            final CheckBox bendi = (CheckBox) view.findViewById(R.id.cbSenBendi);

            yiju.setChecked(t.getBoolean("senYiju"));
            bendi.setChecked(t.getBoolean("senBendi"));

            // 确定 warns if nothing is enabled, 取消 has no listener, and the third button opens the
            // cloud source page.
            AlertDialog d = t.getDialog(view, "", "", "确定", new SourceDialogOkListener(yiju, bendi),
                "取消", null, "云端句源", new CloudSourceLinkListener());

            // Tapping a built-in row only explains that it cannot be edited. Enabling it is done
            // by its box.
            LinearLayout llYiju = (LinearLayout) view.findViewById(R.id.llSettingsSenYiju);
            llYiju.setOnClickListener(new BuiltinYijuClickListener());
            yiju.setOnClickListener(new YijuToggleListener());

            LinearLayout llBendi = (LinearLayout) view.findViewById(R.id.llSettingsSenBendi);
            llBendi.setOnClickListener(new BuiltinBendiClickListener());
            bendi.setOnClickListener(new BendiToggleListener());

            // The container that receives one row per custom source, followed by the add row.
            LinearLayout llMain = (LinearLayout) view.findViewById(R.id.llSettingsSenMain);

            try {

                // Each row gets its index into the parsed array, which its editor later rebuilds
                // from.
                JSONArray ziding = new JSONArray(t.getString("ziding"));

                for (int i = 0; i < ziding.length(); i++) {

                    JSONObject obj = ziding.getJSONObject(i);

                    View view2 = getLayoutInflater().inflate(R.layout.settings_sen_item, null);
                    TextView name = t.findTv(view2, R.id.tvSettingsSenZidingItemName);
                    TextView des = t.findTv(view2, R.id.tvSettingsSenZidingItemDes);

                    name.setText(obj.getString("n"));
                    des.setText(obj.getString("d"));

                    // The whole item row, not just the text, opens the editor.
                    LinearLayout ll = (LinearLayout) t.findV(view2, R.id.llSettingsSenItem);
                    ll.setOnClickListener(new SourceItemEditListener(d, ziding, i, obj));

                    llMain.addView(view2);

                }

                // Added after the loop inside the same try, so it appears only when every entry
                // parsed.
                View viewMore = getLayoutInflater().inflate(R.layout.settings_sen_item_more, null);
                LinearLayout llMore = (LinearLayout) viewMore.findViewById(R.id.llSettingsSenMore);
                llMore.setOnClickListener(new AddSourceListener(d));
                llMain.addView(viewMore);

            } catch (JSONException e) {
            }

        }

        class YijuToggleListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // Flips "senYiju" from its stored value.
                if (t.getBoolean("senYiju")) {

                    t.putBoolean("senYiju", false);

                } else {

                    t.putBoolean("senYiju", true);

                }
            }
        }

        class BendiToggleListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // Flips "senBendi" from its stored value.
                if (t.getBoolean("senBendi")) {

                    t.putBoolean("senBendi", false);

                } else {

                    t.putBoolean("senBendi", true);

                }
            }
        }

        class SourceDialogOkListener implements DialogInterface.OnClickListener {

            private final CheckBox cbYiju, cbBendi;

            SourceDialogOkListener(CheckBox cbYiju, CheckBox cbBendi) {

                this.cbYiju = cbYiju;
                this.cbBendi = cbBendi;

            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // cur counts custom entries. A parse failure leaves it at 0.
                int cur = 0;

                try {

                    cur = new JSONArray(t.getString("ziding")).length();

                } catch (JSONException e) {
                }

                // Warn when no source at all is enabled
                if (!cbYiju.isChecked() && !cbBendi.isChecked() && cur == 0) {

                    t.toast("您没有启用句源，默认使用一句源！");

                }


            }
        }

        /**
         * Opens the cloud source page and leaves settings open.
         */
        class CloudSourceLinkListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                t.postUrl("http://sentences.example/source/");
            }
        }

        class BuiltinYijuClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // The built-in source cannot be edited, only switched on or off.
                t.toast("内置的一句源不可编辑！");

            }
        }

        class BuiltinBendiClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // The local source cannot be edited either.
                t.toast("内置的本地源不可编辑！");

            }
        }

        class SourceItemEditListener implements View.OnClickListener {

            private final AlertDialog dialog;
            private final JSONArray ziding;
            private final int id;
            private final JSONObject obj;

            SourceItemEditListener(AlertDialog dialog, JSONArray ziding, int id, JSONObject obj) {

                this.dialog = dialog;
                this.ziding = ziding;
                this.id = id;
                this.obj = obj;

            }

            @Override
            public void onClick(View v) {

                // The list is closed because its rows would go stale. It is rebuilt when the list
                // is next opened.
                dialog.dismiss();

                View alert = getView(R.layout.settings_sen_ziding);

                final EditText name = t.findEt(alert, R.id.etSenZidingName);
                final EditText des = t.findEt(alert, R.id.etSenZidingDes);
                final EditText url = t.findEt(alert, R.id.etSenZidingUrl);
                final EditText rule = t.findEt(alert, R.id.etSenZidingRegex);
                final EditText sourceRule = t.findEt(alert, R.id.etSenZidingSourceRegex);

                // 确定 saves the edit, 取消 has no listener, and 删除句源 asks before removing the entry.
                t.getDialog(alert, "", "", "确定",
                    new SourceItemSaveListener(ziding, id, name, des, url, rule, sourceRule),
                    "取消", null, "删除句源",
                    new SourceItemDeleteListener(obj, ziding, id));

                // The fields are filled after the dialog is created. A missing key stops the
                // filling at that field.
                try {

                    name.setText(obj.getString("n"));
                    des.setText(obj.getString("d"));
                    url.setText(obj.getString("u"));
                    rule.setText(obj.getString("r"));
                    sourceRule.setText(obj.getString("sr"));

                } catch (JSONException e) {
                }
            }

            class SourceItemSaveListener implements DialogInterface.OnClickListener {

                private final JSONArray ziding;
                private final int id;
                private final EditText name, des, url, rule, sourceRule;

                SourceItemSaveListener(JSONArray ziding, int id, EditText name, EditText des,
                                       EditText url, EditText rule, EditText sourceRule) {

                    this.ziding = ziding;
                    this.id = id;

                    this.name = name;
                    this.des = des;
                    this.url = url;
                    this.rule = rule;
                    this.sourceRule = sourceRule;

                }

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // z is a fresh array, so the captured ziding is never modified. Only the final
                    // write replaces the stored list.
                    JSONArray z = new JSONArray();

                    try {

                        // Rebuild the list, replacing the edited entry
                        for (int i = 0; i < ziding.length(); i++) {

                            if (i == id) {

                                JSONObject o = new JSONObject();
                                o.put("n", name.getText().toString());
                                o.put("d", des.getText().toString());
                                o.put("u", url.getText().toString());
                                o.put("r", rule.getText().toString());
                                o.put("sr", sourceRule.getText().toString());

                                z.put(o);

                            } else {

                                z.put(ziding.getJSONObject(i));

                            }

                        }

                        // The write replaces the whole stored list with the snapshot from when the
                        // list opened plus this edit.
                        t.putString("ziding", z.toString());

                    } catch (JSONException e) {
                    }

                }
            }

            class SourceItemDeleteListener implements DialogInterface.OnClickListener {

                private final JSONObject obj;
                private final JSONArray ziding;
                private final int id;

                SourceItemDeleteListener(JSONObject obj, JSONArray ziding, int id) {

                    this.obj = obj;
                    this.ziding = ziding;
                    this.id = id;

                }

                /**
                 * Asks first. The delete happens only when the confirmation's 确定 runs
                 * SourceItemConfirmDeleteListener.
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {

                        t.getDialog(null, "删除句源", "您将不会收到这个句源的推送内容，确定要删除句源 "
                            + obj.getString("n") + " 吗？", "确定",
                            new SourceItemConfirmDeleteListener(ziding, id, obj),
                            "取消", null, "", null);

                    } catch (JSONException e) {

                        t.toast("删除句源失败");

                    }


                }

                class SourceItemConfirmDeleteListener implements DialogInterface.OnClickListener {

                    private final JSONArray ziding;
                    private final int id;
                    private final JSONObject obj;

                    SourceItemConfirmDeleteListener(JSONArray ziding, int id, JSONObject obj) {

                        this.ziding = ziding;
                        this.id = id;
                        this.obj = obj;

                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            // Example: A, B, C with id 0 leaves B, C. Indices after id shift down
                            // by one in the stored list.
                            JSONArray z = new JSONArray();

                            // Rebuild the list without the deleted entry
                            for (int i = 0; i < ziding.length(); i++) {

                                if (i != id) {

                                    z.put(ziding.getJSONObject(i));

                                }
                            }

                            t.putString("ziding", z.toString());
                            // The toast names the removed entry from the captured object, not from
                            // the new list.
                            t.toast("已删除该句源 " + obj.getString("n"));

                        } catch (JSONException e) {

                            t.toast("删除句源失败");

                        }
                    }
                }
            }
        }

        class AddSourceListener implements View.OnClickListener {

            private final AlertDialog dialog;

            AddSourceListener(AlertDialog dialog) {

                this.dialog = dialog;

            }

            @Override
            public void onClick(View v) {

                // Closes the list, then opens the editor for a new source.
                dialog.dismiss();

                View alert = getView(R.layout.settings_sen_ziding);

                final EditText name = (EditText) alert.findViewById(R.id.etSenZidingName);
                final EditText des = (EditText) alert.findViewById(R.id.etSenZidingDes);
                final EditText url = (EditText) alert.findViewById(R.id.etSenZidingUrl);
                final EditText rule = (EditText) alert.findViewById(R.id.etSenZidingRegex);
                final EditText sourceRule = (EditText) alert.findViewById(R.id.etSenZidingSourceRegex);

                // Placeholder name and description. The URL and both regexes start empty.
                name.setText("自定义句源");
                des.setText("这是一个自定义句源～");

                t.getDialog(alert, "", "", "确定",
                    new AddSourceSaveListener(name, des, url, rule, sourceRule), "取消",
                    null, "从云端添加", new AddCloudSourceListener());

            }

            class AddSourceSaveListener implements DialogInterface.OnClickListener {

                private final EditText name, des, url, rule, sourceRule;

                AddSourceSaveListener(EditText name, EditText des, EditText url, EditText rule,
                                      EditText sourceRule) {

                    this.name = name;
                    this.des = des;
                    this.url = url;
                    this.rule = rule;
                    this.sourceRule = sourceRule;

                }

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The list is parsed again here, so entries added since the list opened are
                    // kept.
                    JSONArray ziding = null;

                    try {

                        ziding = new JSONArray(t.getString("ziding"));

                    } catch (JSONException e) {

                        ziding = new JSONArray();

                    } finally {

                        JSONObject obj = new JSONObject();

                        try {

                            obj.put("n", name.getText().toString());
                            obj.put("d", des.getText().toString());
                            obj.put("u", url.getText().toString());
                            obj.put("r", rule.getText().toString());
                            obj.put("sr", sourceRule.getText().toString());

                            ziding.put(obj);
                            // The new entry always goes at the end of the list.
                            t.putString("ziding", ziding.toString());

                        } catch (JSONException e) {

                            t.toast("添加句源时异常");

                        }

                    }
                }
            }

            class AddCloudSourceListener implements DialogInterface.OnClickListener {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Opens the cloud source page and finishes the activity.
                    t.postUrl("http://sentences.example/source/");
                    finish();

                }
            }
        }

    }

    class DontShowAgainDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Sets the flag that stops onCreate's warning dialog on later visits.
            t.putBoolean("lookedWarning", true);

        }

        class WarningFontSizePickerListener implements NumberPicker.OnValueChangeListener {

            private final TextView tv;

            WarningFontSizePickerListener(TextView tv) {

                this.tv = tv;

            }

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Preview only.
                tv.setTextSize(newVal);

            }
        }

        class WarningFontSizeSaveListener implements DialogInterface.OnClickListener {

            private final NumberPicker np;

            WarningFontSizeSaveListener(NumberPicker np) {

                this.np = np;

            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Writes the picked size under "sourceFontSize".
                t.putSizeInt("sourceFontSize", np.getValue());

            }
        }
    }

    class HelpLinkListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Opens the help page, which is also offered by the first-visit warning.
            String url = "http://static.sentences.example/help/";

            t.postUrl(url);

        }

        class HelpFontSizePickerListener implements NumberPicker.OnValueChangeListener {

            private final TextView tv;

            HelpFontSizePickerListener(TextView tv) {

                this.tv = tv;

            }

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Preview only.
                tv.setTextSize(newVal);

            }
        }

        class HelpFontSizeSaveListener implements DialogInterface.OnClickListener {

            private final NumberPicker np;

            HelpFontSizeSaveListener(NumberPicker np) {

                this.np = np;

            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Writes the picked size under "sourceFontSize".
                t.putSizeInt("sourceFontSize", np.getValue());

            }
        }

    }

    class AddSourceDialogListener implements DialogInterface.OnClickListener {

        private final JSONObject obj;

        AddSourceDialogListener(JSONObject obj) {

            this.obj = obj;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // All five keys of the incoming object are read before the stored list is touched, so
            // a missing key ends in the outer catch with nothing written.
            try {

                JSONObject newObj = new JSONObject();

                // Maps the incoming names to the stored short keys: name to n, desc to d, url to
                // u, senRegex to r, sourceRegex to sr.
                newObj.put("n", obj.getString("name"));
                newObj.put("d", obj.getString("desc"));
                newObj.put("u", obj.getString("url"));
                newObj.put("r", obj.getString("senRegex"));
                newObj.put("sr", obj.getString("sourceRegex"));

                JSONArray ziding = null;

                try {

                    ziding = new JSONArray(t.getString("ziding"));
                    ziding.put(newObj);

                } catch (JSONException e) {

                    // Stored list is unreadable: start a new one
                    ziding = new JSONArray();
                    ziding.put(newObj);

                } finally {

                    // finally writes the list back whether or not the stored text parsed. In both
                    // cases it ends with newObj appended.
                    t.putString("ziding", ziding.toString());

                }

                // Confirms with the source's name, after the write.
                t.toast("已添加该句源 " + obj.getString("name"));

            } catch (JSONException e) {

                // Reached when a key is missing from the incoming object. The stored list is left
                // unchanged.
                t.toast("添加句源异常！");

            }
        }

        class ImportFontSizePickerListener implements NumberPicker.OnValueChangeListener {

            private final TextView tv;

            ImportFontSizePickerListener(TextView tv) {

                this.tv = tv;

            }

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Preview only.
                tv.setTextSize(newVal);

            }
        }

        class ImportFontSizeSaveListener implements DialogInterface.OnClickListener {

            private final NumberPicker np;

            ImportFontSizeSaveListener(NumberPicker np) {

                this.np = np;

            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Writes the picked size under "sourceFontSize".
                t.putSizeInt("sourceFontSize", np.getValue());

            }
        }
    }

    /**
     * One instance serves both a settings row and its box, as set up by setItemClick for the
     * stopRefresh, autoEnd, shadow, tradition and saveTraffic keys.
     */
    class CheckBoxToggleListener implements View.OnClickListener {

        private final String cbKey;
        private final CheckBox cb;

        CheckBoxToggleListener(String cbKey, CheckBox cb) {

            this.cbKey = cbKey;
            this.cb = cb;

        }

        /**
         * The stored flag decides the new value, not the box. The box is then set to match, even
         * if the platform has already toggled it.
         */
        @Override
        public void onClick(View v) {

            // Flip the stored flag and keep the check box in sync
            if (t.getBoolean(cbKey)) {

                t.putBoolean(cbKey, false);
                cb.setChecked(false);

            } else {

                t.putBoolean(cbKey, true);
                cb.setChecked(true);

            }
        }

        class ToggleFontSizePickerListener implements NumberPicker.OnValueChangeListener {

            private final TextView tv;

            ToggleFontSizePickerListener(TextView tv) {

                this.tv = tv;

            }

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Preview only.
                tv.setTextSize(newVal);

            }
        }

        class ToggleFontSizeSaveListener implements DialogInterface.OnClickListener {

            private final NumberPicker np;

            ToggleFontSizeSaveListener(NumberPicker np) {

                this.np = np;

            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Writes the picked size under "sourceFontSize".
                t.putSizeInt("sourceFontSize", np.getValue());

            }
        }
    }

	class DifferSenToggleClickListener implements View.OnClickListener {
		private final String cbKey;
		private final CheckBox cb;

		DifferSenToggleClickListener(String cbKey, CheckBox cb) {
			this.cbKey=cbKey;
			this.cb=cb;
		}
		
		/**
		 * Flips cbKey and keeps the box matching it. Only turning it on shows the warning dialog.
		 */
		@Override public void onClick(View v) {
			if (t.getBoolean(cbKey)) {
				t.putBoolean(cbKey, false);
				cb.setChecked(false);
			} else {
				t.putBoolean(cbKey, true);
				cb.setChecked(true);
				// The warning has no button listener, so acknowledging it does not undo the
				// switch.
				t.getDialog
				(null,
				 "异句刷新",
				 "由于涉及大面积代码调整，该功能尚未完善，开启后会导致插件的其他一些功能异常，如点击事件、推送等，若非刚需请勿开启！",
				 "我已了解", null,
				 "", null,
				 "", null);
			}
		}
		
		class FontSizeSaveListener implements DialogInterface.OnClickListener {
			private final NumberPicker np;

			FontSizeSaveListener(NumberPicker np) {
				this.np=np;
			}
			
			@Override public void onClick(DialogInterface d, int i) {
				// Writes the picked size under "sourceFontSize".
				t.putSizeInt("sourceFontSize", np.getValue());
			}
		}
		
		class FontSizePreviewListener implements NumberPicker.OnValueChangeListener {
			private final TextView tv;

			FontSizePreviewListener(TextView tv) {
				this.tv=tv;
			}
			
			@Override public void onValueChange(NumberPicker np, int o, int n) {
				// Preview only: n is the new value.
				tv.setTextSize(n);
			}
		}
	}
	
	class SourceFontSizeToggleListener implements View.OnClickListener {
		private final String cbKey;
		private final CheckBox cb;

		SourceFontSizeToggleListener(String cbKey, CheckBox cb) {
			this.cbKey=cbKey;
			this.cb=cb;
		}
		
		/**
		 * Flips cbKey and keeps the box matching. Turning it on also opens the source font size
		 * dialog.
		 */
		@Override public void onClick(View v) {
			if(t.getBoolean(cbKey)){
				t.putBoolean(cbKey,false);
				cb.setChecked(false);
			}else{
				t.putBoolean(cbKey,true);
				cb.setChecked(true);
				View sourceFontSize=getView(R.layout.sourcefontsize);
				NumberPicker npSourceFontSize=(NumberPicker) sourceFontSize.findViewById(R.id.npSourceFontSize);
				TextView tvSourceExample=t.findTv(sourceFontSize,R.id.tvSourceExample);
				// The preview starts at the stored size before the picker is set up.
				tvSourceExample.setTextSize(t.getSizeInt("sourceFontSize"));
				npSourceFontSize.setMaxValue(0);
				npSourceFontSize.setMaxValue(100);
				setNumberPickerTextColor(npSourceFontSize, R.color.gray);
				// The picker starts at the stored size, and its listener keeps the preview in step
				// while it changes.
				npSourceFontSize.setValue(t.getSizeInt("sourceFontSize"));
				npSourceFontSize.setOnValueChangedListener(new SourceFontSizePreviewListener(tvSourceExample));
				// Only the 确定 listener writes the new size, so closing the dialog another way
				// leaves the flag on with the old size.
				t.getDialog
				(sourceFontSize,
				 "",
				 "",
				 "确定", new SourceFontSizeSaveListener(npSourceFontSize),
				 "", null,
				 "", null);
			}
		}

		class SourceFontSizeSaveListener implements DialogInterface.OnClickListener {
			private final NumberPicker np;

			SourceFontSizeSaveListener(NumberPicker np) {
				this.np=np;
			}
			
			@Override public void onClick(DialogInterface d, int i) {
				// Writes the picked value under "sourceFontSize".
				t.putSizeInt("sourceFontSize", np.getValue());
			}
		}
		
		class SourceFontSizePreviewListener implements NumberPicker.OnValueChangeListener {
			private final TextView tv;

			SourceFontSizePreviewListener(TextView tv) {
				this.tv=tv;
			}
			
			@Override public void onValueChange(NumberPicker np, int o, int n) {
				// Preview only: the sample text follows the picker.
				tv.setTextSize(n);
			}
		}
	}
	
}
