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
import android.widget.TextView;

import java.lang.reflect.Field;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity {

    private Tools t;
    private Handler handler = new MessageHandler();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuRefresh:
                t.updateAppwidget();
                t.toast("桌面插件句子已刷新！");
                break;
            case R.id.menuAbout:
                t.startActivity(About.class);
                break;
            case R.id.menuSave:
                t.updateAppwidget();
                this.finish();
                break;
        }

        // Every item, including the handled ones, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        t = new Tools(this);

        // The notice is shown only when no widget ids are stored under "AWIds".
        if (t.getString("AWIds").equals("")) {
            findTv(R.id.tvSettingsNotice).setVisibility(View.VISIBLE);
        }

        String version = t.getVersionName();
        String st = new StringBuffer().append("一句").append(" v").append(version).toString();
        findTv(R.id.tvSettingsVersion).setText("Custom Build - 自定义修改");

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
        int s = t.getInt("state");
        // Only states 0, 1 and 2 set msg and color. Any other stored value leaves both empty
        // strings. The same state-to-text mapping is repeated in PayAccountClickListener, so
        // change both together.
        if (s == 0) {
            long elapsed = System.currentTimeMillis() - t.getLong("tryTime");
            // 1800000 ms is 30 minutes. Past that, an unpurchased state shows the red "cannot use
            // widget" message.
            if (elapsed > 1800000) {
                msg = "完整版状态：未购买！(您无法使用桌面插件)";
                color = "#FF0000";
            } else {
                // Elapsed time is cut to whole minutes before subtracting. For example, 10.5
                // minutes in (630000 ms) shows 60 - 10 = 50.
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

        tv.setText(msg);
        tv.setTextColor(t.parseColor(color));
        payText.setTextColor(t.parseColor(color));

        setRlClick(R.id.rlPay, new BuyButtonListener());
        setRlClick(R.id.rlAlignment, new AlignmentClickListener3());
        setRlClick(R.id.RlSolveProblem, new Settings.HelpClickListener2());
        setRlClick(R.id.rlClick, new ClickEventClickListener());
        setRlClick(R.id.rlLayout, new LayoutClickListener());
        setRlClick(R.id.rlFont, new Settings.FontClickListener());
        setRlClick(R.id.rlSen, new Settings.SentenceClickListener());

        if (!t.getBoolean("lookedWarning")) {
            t.getDialog(null, "重要提示",
                    "这里的设置项主要针对一句的桌面插件，如果您还不知道如何添加一句的桌面插件，请务必阅读帮助文档，在“问题排查”里也可随时查看", "不再提示",
                    new DontShowAgainDialogListener(), "查看帮助",
                    new HelpLinkListener(), "", null);
        }

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String query = uri.getQueryParameter("msg");
            String scheme = uri.getScheme();
            String p = uri.getPath();
            // The URI path selects the action, and the "msg" query parameter carries its argument.
            // Other paths are ignored.
            if (p.equals("/fontcolor")) {
                // The parameter is expected without the '#'. For example, msg=FF8800 becomes
                // "#FF8800", which must be exactly six hex digits to be stored.
                String msg2 = "#" + query;
                if (t.match("#[0-9a-fA-F]{6}", msg2)) {
                    // The result is discarded. This call only throws if the string cannot be
                    // parsed as a color.
                    Color.parseColor(msg2);
                    t.putString("widgetFontColor", msg2);
                    t.toast("一句：字体颜色已设置！");
                } else {
                    t.toast("一句：字体颜色代码有误！");
                }
            } else if (p.equals("/source")) {
                try {
                    // The query must be a JSON object with "name" and "desc" strings. Bad JSON or
                    // a missing key ends in the error toast and no dialog.
                    JSONObject json = new JSONObject(query);
                    String msg2 = new StringBuffer()
                            .append(json.getString("name")).append("：")
                            .append(json.getString("desc")).toString();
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
        String msg;
        TextView tv;

        public C() {
        }
    }

    /**
     * This is created during field initialisation, so it is bound to the thread that constructs
     * the activity. What 3 updates a TextView and relies on that being the UI thread. The what
     * codes are: 0 stores the downloaded sentence text, 1 stores the user id, 2 shows obj as a
     * toast, and 3 expects a C. Other codes are ignored.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    t.writeFile("sentences", (String) msg.obj);
                    t.putBoolean("isSentences", true);
                    t.toast("一句：离线句库下载成功！");
                    break;
                case 1:
                    t.putString("id", (String) msg.obj);
                    break;
                case 2:
                    t.toast((String) msg.obj);
                    break;
                case 3:
                    C mh = (C) msg.obj;
                    mh.tv.setText(mh.msg);
                    break;
            }
        }
    }

    /* 设置一些外部简单方法 */

    private void setItemClick(int layoutId, int checkboxId, String key) {
        RelativeLayout rl = (RelativeLayout) findViewById(layoutId);
        CheckBox cb = (CheckBox) findViewById(checkboxId);
        cb.setChecked(t.getBoolean(key));
        ItemToggleClickListener l = new ItemToggleClickListener(key, cb);
        rl.setOnClickListener(l);
        cb.setOnClickListener(l);
    }

    private void setDSClick(int layoutId, int checkboxId, String key) {
        RelativeLayout rl = (RelativeLayout) findViewById(layoutId);
        CheckBox cb = (CheckBox) findViewById(checkboxId);
        cb.setChecked(t.getBoolean(key));
        DifferSenToggleClickListener l = new DifferSenToggleClickListener(key, cb);
        rl.setOnClickListener(l);
        cb.setOnClickListener(l);
    }

    private void setSourceClick(int layoutId, int checkboxId, String key) {
        RelativeLayout rl = (RelativeLayout) findViewById(layoutId);
        CheckBox cb = (CheckBox) findViewById(checkboxId);
        cb.setChecked(t.getBoolean(key));
        SourceFontSizeToggleListener l = new SourceFontSizeToggleListener(key, cb);
        rl.setOnClickListener(l);
        cb.setOnClickListener(l);
    }

    private void setRlClick(int id, View.OnClickListener listener) {
        RelativeLayout rl = (RelativeLayout) findViewById(id);
        rl.setOnClickListener(listener);
    }

    private View getView(int id) {
        // Inflated with no parent, so the root's layout parameters from XML are not applied.
        LayoutInflater lif = getLayoutInflater();
        View view = lif.inflate(id, null);
        return view;
    }

    /**
     * The dialog is shown before it is returned, so callers only need the reference to dismiss it.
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
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Class<?> wheelView = numberPicker.getClass();
                    Field selectorWheelPaintField = wheelView.getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                } catch (Exception e) {
                    // Any exception lands here, not only a missing field.
                    Log.d("setNumberPickerTextColor", "NoSuchFieldException");

                }
            }
        }
        return false;
    }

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

        class AlignmentChangeListener implements RadioGroup.OnCheckedChangeListener {

            private final View contentView;

            AlignmentChangeListener(View contentView) {
                this.contentView = contentView;
            }

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The stored alignment value is the checked button's label text, so renaming a
                // label changes the value saved.
                t.putString("alignment", (
                        (RadioButton) contentView.findViewById(id)
                ).getText().toString());
            }
        }

        @Override
        public void onClick(View v) {
        }

    }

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

    class PayAccountClickListener implements View.OnClickListener {

        /**
         * The first confirmation leads to a second dialog showing the user id. Confirming that
         * dialog copies the id and then opens the pay page.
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
            String id = t.getString("id");
            // An empty stored id means no one is logged in. The user is sent to Dynamic instead of
            // getting the dialog.
            if (id.equals("")) {
                t.toast("请先登录一句帐号！");
                t.startActivity(Dynamic.class);
            } else {
                LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_layout, null);
                t.getDialog(ll, "", "", "购买完整版",
                        new UserIdDialogListener(id), "取消", null, "", null);
                // The dialog is already showing, but it holds this same inflated layout, so
                // setting the text here still updates what is displayed. settings_layout must
                // contain tvExample.
                TextView tvp = (TextView) ll.findViewById(R.id.tvExample);
                String str = "";
                String col = "";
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
}
