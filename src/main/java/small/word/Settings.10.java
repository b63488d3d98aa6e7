package small.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity {
    private Tools t;
    /**
     * A Handler built without a Looper binds to the thread that creates this Activity, so messages
     * from the download threads are handled there.
     */
    private Handler handler = new DownloadHandler();

    /**
     * 选择句源点击事件
     */
    class SourceOptionsClick implements View.OnClickListener {
        public void onClick(View view) {
            final View dview = inflate(R.layout.settings_refresh);
            final CheckBox cbYiju = (CheckBox) dview.findViewById(R.id.tvPayPromote);
            final CheckBox cbBendi = (CheckBox) dview.findViewById(R.id.tvPayPromoteState);
            final CheckBox cbZiding = (CheckBox) dview.findViewById(R.id.tvPayPromoteUrl);
            // The confirm listener reads the boxes only when the button is pressed, so it sees
            // whatever the user ticked meanwhile. It saves nothing itself, because each box writes
            // its flag the moment it is clicked.
            t.getDialog(dview, "", "", "确定", new NoSourceConfirmListener(cbYiju, cbBendi, cbZiding), "取消", null, "添加句源", null);
            // The boxes are set before listeners are attached, so loading the saved state does not
            // count as a click and does not flip a flag.
            cbYiju.setChecked(t.getBoolean("senYiju"));
            cbBendi.setChecked(t.getBoolean("senBendi"));
            cbZiding.setChecked(t.getBoolean("senZiding"));
            cbYiju.setOnClickListener(new ToggleYijuListener()); // 点击事件，设计事件句源是否启用
            cbBendi.setOnClickListener(new ToggleBendiListener()); // 点击事件，设计事件句源是否启用
            cbZiding.setOnClickListener(new ToggleZidingListener()); // 点击事件，设计事件句源是否启用
        }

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
                // With all three unticked, nothing is written. Every flag stays false, and the
                // toast is the only result.
                if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
                    t.toast("您没有选择源，默认使用一句源！");
                }
            }

            class SentenceDownloadListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.toast("正在下载，请稍等……");
                    // The request runs off the main thread. The result comes back through the
                    // handler: code 0 carries the response, and code 2 carries the error text.
                    new Thread(new SentenceDownloadTask()).start();
                }

                class SentenceDownloadTask implements Runnable {
                    @Override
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
             * Turning this source off only clears the flag. Turning it on also opens the dialog
             * for its URL and patterns.
             */
            public void onClick(View view) {
                if (t.getBoolean("senZiding")) {
                    t.putBoolean("senZiding", false);
                } else {
                    final View dview = inflate(R.layout.settings_sen);
                    final EditText etSZU = (EditText) dview.findViewById(R.id.llPayPromoteMsg);
                    final EditText etSZR = (EditText) dview.findViewById(R.id.tvPayPromoteMsg);
                    final EditText etSZSR = (EditText) dview.findViewById(R.id.llSettingsSenMain);
                    etSZU.setText(t.getString("zidingUrl"));
                    etSZR.setText(t.getString("zidingRegex"));
                    etSZSR.setText(t.getString("zidingSourceRegex"));
                    // The negative button has empty text and no listener. The third button opens
                    // the source page and closes this screen.
                    t.getDialog(dview, "", "", "确定", new SaveZidingListener(etSZU, etSZR, etSZSR), "", null, "云端句源", new OpenSourcePageAndExitListener());
                    // The flag becomes true as soon as the dialog opens, whether or not the user
                    // confirms. Backing out keeps the source on with the old URL and patterns.
                    t.putBoolean("senZiding", true);
                }
            }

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
                    // The fields are stored exactly as typed, so an empty box stores an empty
                    // string.
                    t.putString("zidingUrl", etSZU.getText().toString());
                    t.putString("zidingRegex", etSZR.getText().toString());
                    t.putString("zidingSourceRegex", etSZSR.getText().toString());
                }
            }

            class OpenSourcePageAndExitListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.postUrl("http://quotesite.example/source/");
                    // finish() closes the settings screen after the page is opened, so the user
                    // does not return to the dialog.
                    finish();
                }
            }
        }

        class TextSizeListener implements NumberPicker.OnValueChangeListener {
            private final TextView tv;

            TextSizeListener(TextView tv) {
                this.tv = tv;
            }

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // TextView.setTextSize(float) takes scaled pixels, so a picker value of 18 means
                // 18sp.
                tv.setTextSize(newVal);
            }
        }
    }

    /**
     * 自定义句源点击事件
     */
    class CustomSourceDialogClick implements View.OnClickListener {
        public void onClick(View view) {
            // The stored flags are applied to the boxes before any click listener is attached.
            // setChecked does not fire an OnClickListener, so loading the saved state never flips
            // a flag.
            final View dview = inflateView(R.layout.settings_refresh);
            final CheckBox cbYiju = (CheckBox) dview.findViewById(R.id.tvPayPromoteState);
            final CheckBox cbBendi = (CheckBox) dview.findViewById(R.id.tvPayPromoteUrl);
            cbYiju.setChecked(t.getBoolean("senYiju"));
            cbBendi.setChecked(t.getBoolean("senBendi"));
            // Each listener flips the stored flag rather than reading the box. Box and flag stay
            // in step only because both start from the same stored value.
            cbYiju.setOnClickListener(new YijuToggleListener()); // 点击事件，设计事件句源是否启用
            cbBendi.setOnClickListener(new BendiToggleListener()); // 点击事件，设计事件句源是否启用

            // This dialog only checks the first two boxes. Its third button opens the source page
            // without closing the screen.
            final AlertDialog dialog = t.getDialog(dview, "", "", "确定", new CustomSentenceSaveClick(cbYiju, cbBendi), "取消", null, "添加句源", new OpenSourcePageOnlyListener());
            LinearLayout llPayPromoteMsg = (LinearLayout) dview.findViewById(R.id.llPayPromoteMsg);
            // Tapping this row dismisses the source dialog and opens the add-entry dialog in its
            // place.
            llPayPromoteMsg.setOnClickListener(new SentenceItemDialogClick(dialog));
            LinearLayout tvPayPromote = (LinearLayout) dview.findViewById(R.id.tvPayPromote);
            try {
                // "ziding" holds a JSON array of objects with keys n, d, u, r and sr, and only n
                // and d are shown here. If the stored text does not parse, the list is left empty.
                // If an entry lacks n or d, getString throws, the loop stops, and rows already
                // added stay.
                JSONArray sourceJSONArray = new JSONArray(t.getString("ziding"));
                for (int i = 0; i < sourceJSONArray.length(); i++) {
                    JSONObject jo = sourceJSONArray.getJSONObject(i);
                    // Each entry gets its own inflated row, so two entries never share one view.
                    View sourceItem = Settings.this.getLayoutInflater().inflate(R.layout.settings_sen, null);
                    t.findTv(sourceItem, R.id.tvPayPromoteMsg).setText(jo.getString("n"));
                    t.findTv(sourceItem, R.id.llSettingsSenMain).setText(jo.getString("d"));
                    tvPayPromote.addView(sourceItem);
                }
            } catch (JSONException e) {
                // ignore
            }
        }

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

        class OpenSourcePageListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                t.postUrl("http://quotesite.example/source/");
            }
        }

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

        class BendiToggleListener implements View.OnClickListener {
            public void onClick(View view) {
                if (t.getBoolean("senBendi")) {
                    t.putBoolean("senBendi", false);
                } else {
                    t.putBoolean("senBendi", true);
                }
            }

            class DownloadSentencesListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    t.toast("正在下载，请稍等……");
                    new Thread(new SentenceFetchTask()).start();
                }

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

            public void onClick(DialogInterface dialog, int i) {
                // Only two sources are checked here. With both unticked, nothing is stored and
                // only the toast is shown.
                if (!cbYiju.isChecked() && !cbBendi.isChecked()) {
                    t.toast("您没有选择源，默认使用一句源！");
                }
            }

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
                    // An unparsable stored value is replaced by a new array. The finally block
                    // then appends to whichever array results, so the new entry is always kept,
                    // while older text that failed to parse is dropped.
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
                            // Entries are only ever appended and never checked for duplicates. For
                            // example, a stored array of 2 entries becomes 3, even if the new one
                            // repeats an old name.
                            sentenceArray.put(sentenceObj);
                            t.putString("ziding", sentenceArray.toString());
                        } catch (JSONException e) {
                            t.toast("添加句源时异常");
                        }
                    }
                }
            }

            class OpenSourcePageAndCloseListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.postUrl("http://quotesite.example/source/");
                    // Unlike the listener without finish(), this one closes the settings screen
                    // after opening the page.
                    finish();
                }
            }
        }

        class OpenSourcePageOnlyListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int i) {
                t.postUrl("http://quotesite.example/source/");
            }
        }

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
            private final AlertDialog dialog2;

            SentenceItemDialogClick(AlertDialog dialog2) {
                this.dialog2 = dialog2;
            }

            public void onClick(View view) {
                // The first dialog is closed before the entry dialog is built, so only one dialog
                // is on screen. The list in the first dialog is not reopened after saving.
                dialog2.dismiss();
                View dsview = inflateView(R.layout.settings_sen_item);
                final EditText etSZN = (EditText) dsview.findViewById(R.id.llSettingsSenYiju);
                final EditText etSZD = (EditText) dsview.findViewById(R.id.cbSenYiju);
                final EditText etSZU = (EditText) dsview.findViewById(R.id.llSettingsSenBendi);
                final EditText etSZR = (EditText) dsview.findViewById(R.id.cbSenBendi);
                final EditText etSZSR = (EditText) dsview.findViewById(R.id.llSettingsSenItem);
                // The confirm button appends the five fields as one entry. The third button opens
                // the source page and closes this screen.
                t.getDialog(dsview, "", "", "确定", new SaveSentenceItemListener(etSZN, etSZD, etSZU, etSZR, etSZSR), "取消", null, "云端句源", new OpenSourcePageAndExitTwoListener());
            }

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

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same rule as the other save listener applies: stored text that fails to
                    // parse gives way to a fresh array holding only the new entry.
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
                            // The entry is appended at the end and written back whole. A second
                            // save with identical fields adds a second identical entry.
                            sentenceArray.put(sentenceObj);
                            t.putString("ziding", sentenceArray.toString());
                        } catch (JSONException e) {
                            t.toast("添加句源时异常");
                        }
                    }
                }
            }

            class OpenSourcePageAndExitTwoListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.postUrl("http://quotesite.example/source/");
                    // finish() ends the Activity, so any dialog still attached to it is closed as
                    // well.
                    finish();
                }
            }
        }
    }

}
