package small.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen whose click listeners build the dialogs. The custom source list is kept as a
 * JSON array string under "ziding". Each entry is an object with keys n, d, u, r and sr, filled
 * from the name, description, url, regex and source regex fields.
 */
public class Settings extends Activity {

    private Tools t;

    /**
     * Opens the sentence source dialog: two built-in sources as check boxes, then one row per
     * custom entry, then a row for adding a new one.
     */
    class SentenceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Reset the custom source list if the stored value is not a valid JSON array
            try {

                new JSONArray(t.getString("ziding"));

            } catch (JSONException e) {

                t.putString("ziding", new JSONArray().toString());

            }

            View view = getView(R.layout.settings_sen);

            final CheckBox yiju = (CheckBox) view.findViewById(R.id.cbSenYiju);
            final CheckBox bendi = (CheckBox) view.findViewById(R.id.cbSenBendi);

            // The boxes start from the stored flags. After this, their clicks write the flags at
            // once, so Cancel does not undo a toggle.
            yiju.setChecked(t.getBoolean("senYiju"));
            bendi.setChecked(t.getBoolean("senBendi"));

            // The dialog is created before the rows so that each row listener can hold it and
            // dismiss it when opening the editor.
            AlertDialog d = t.getDialog(view, "", "", "确定", new SourceDialogOkListener(yiju, bendi),
                "取消", null, "云端句源", new CloudSourceLinkListener());

            LinearLayout llYiju = (LinearLayout) view.findViewById(R.id.llSettingsSenYiju);
            llYiju.setOnClickListener(new BuiltinYijuClickListener());
            yiju.setOnClickListener(new YijuToggleListener());

            LinearLayout llBendi = (LinearLayout) view.findViewById(R.id.llSettingsSenBendi);
            llBendi.setOnClickListener(new BuiltinBendiClickListener());
            bendi.setOnClickListener(new BendiToggleListener());

            LinearLayout llMain = (LinearLayout) view.findViewById(R.id.llSettingsSenMain);

            try {

                // An entry missing "n" or "d" throws here. That stops the loop and also skips the
                // add row below, since that row is only added inside this try.
                JSONArray ziding = new JSONArray(t.getString("ziding"));

                for (int i = 0; i < ziding.length(); i++) {

                    JSONObject obj = ziding.getJSONObject(i);

                    View view2 = getLayoutInflater().inflate(R.layout.settings_sen_item, null);
                    TextView name = t.findTv(view2, R.id.tvSettingsSenZidingItemName);
                    TextView des = t.findTv(view2, R.id.tvSettingsSenZidingItemDes);

                    name.setText(obj.getString("n"));
                    des.setText(obj.getString("d"));

                    LinearLayout ll = (LinearLayout) t.findV(view2, R.id.llSettingsSenItem);
                    ll.setOnClickListener(new SourceItemEditListener(d, ziding, i, obj));

                    llMain.addView(view2);

                }

                View viewMore = getLayoutInflater().inflate(R.layout.settings_sen_item_more, null);
                LinearLayout llMore = (LinearLayout) viewMore.findViewById(R.id.llSettingsSenMore);
                llMore.setOnClickListener(new AddSourceListener(d));
                llMain.addView(viewMore);

            } catch (JSONException e) {
            }

        }

        /**
         * Flips the stored flag from its own stored value rather than reading the box. The two
         * stay in step only because the box was set from the flag when the dialog opened.
         */
        class YijuToggleListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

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
            public void onClick(DialogInterface dialog, int main) {

                // Stays 0 when the list cannot be parsed, which counts as having no custom
                // sources.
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

        class CloudSourceLinkListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                t.postUrl("http://sentences.example/source/");
            }
        }

        class BuiltinYijuClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                t.toast("内置的一句源不可编辑！");

            }
        }

        class BuiltinBendiClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                t.toast("内置的本地源不可编辑！");

            }
        }

        /**
         * Edits one entry by its index in the array parsed when the settings dialog was opened.
         * Both save and delete rebuild from that same snapshot and replace the stored string, so
         * changes written to "ziding" since then are lost.
         */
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

                // The settings dialog is closed first and nothing here reopens it, so its rows
                // only show the result the next time it is opened.
                dialog.dismiss();

                View alert = getView(R.layout.settings_sen_ziding);

                final EditText name = t.findEt(alert, R.id.etSenZidingName);
                final EditText des = t.findEt(alert, R.id.etSenZidingDes);
                final EditText url = t.findEt(alert, R.id.etSenZidingUrl);
                final EditText rule = t.findEt(alert, R.id.etSenZidingRegex);
                final EditText sourceRule = t.findEt(alert, R.id.etSenZidingSourceRegex);

                t.getDialog(alert, "", "", "确定",
                    new SourceItemSaveListener(ziding, id, name, des, url, rule, sourceRule),
                    "取消", null, "删除句源",
                    new SourceItemDeleteListener(obj, ziding, id));

                // Fields are filled after the editor is shown. A missing key stops the filling
                // there and leaves the later fields empty.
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

                    JSONArray z = new JSONArray();

                    try {

                        // Rebuild the list, replacing the edited entry
                        for (int i = 0; i < ziding.length(); i++) {

                            // id comes from the loop over this same array, so exactly one entry is
                            // replaced and the length is kept.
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

                        // Written only when every entry was read as an object. On any
                        // JSONException the stored list is left as it was.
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

                            JSONArray z = new JSONArray();

                            // Rebuild the list without the deleted entry
                            for (int i = 0; i < ziding.length(); i++) {

                                // Matching by position, not by content, removes exactly one entry
                                // even when two entries share the same name.
                                if (i != id) {

                                    z.put(ziding.getJSONObject(i));

                                }
                            }

                            t.putString("ziding", z.toString());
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

                dialog.dismiss();

                View alert = getView(R.layout.settings_sen_ziding);

                final EditText name = (EditText) alert.findViewById(R.id.etSenZidingName);
                final EditText des = (EditText) alert.findViewById(R.id.etSenZidingDes);
                final EditText url = (EditText) alert.findViewById(R.id.etSenZidingUrl);
                final EditText rule = (EditText) alert.findViewById(R.id.etSenZidingRegex);
                final EditText sourceRule = (EditText) alert.findViewById(R.id.etSenZidingSourceRegex);

                // Default text so that a source saved without edits still has a name and
                // description. The url and both regex fields start empty.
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

                    // Unlike the editor, this re-reads the stored list at save time, so entries
                    // written since the dialog opened are kept.
                    JSONArray ziding = null;

                    try {

                        ziding = new JSONArray(t.getString("ziding"));

                    } catch (JSONException e) {

                        // An unreadable stored value is dropped, and the list restarts with just
                        // the new entry.
                        ziding = new JSONArray();

                    } finally {

                        // The finally block runs after either branch, so ziding is never null
                        // here.
                        JSONObject obj = new JSONObject();

                        try {

                            obj.put("n", name.getText().toString());
                            obj.put("d", des.getText().toString());
                            obj.put("u", url.getText().toString());
                            obj.put("r", rule.getText().toString());
                            obj.put("sr", sourceRule.getText().toString());

                            ziding.put(obj);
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

                    t.postUrl("http://sentences.example/source/");
                    // Also closes this activity, unlike the matching link in the source dialog.
                    finish();

                }
            }
        }

    }

    /**
     * One-way: only ever sets lookedWarning to true, and nothing shown here clears it.
     */
    class DontShowAgainDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            t.putBoolean("lookedWarning", true);

        }

        class WarningFontSizePickerListener implements NumberPicker.OnValueChangeListener {

            private final TextView tv;

            WarningFontSizePickerListener(TextView tv) {

                this.tv = tv;

            }

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Previews the size live. setTextSize with a plain number uses scaled pixels.
                // Nothing is stored until the save listener runs, so cancelling keeps the old
                // stored size while the preview keeps the new one.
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

                // All four save listeners write the same "sourceFontSize" key, so whichever dialog
                // saves last sets the value.
                t.putSizeInt("sourceFontSize", np.getValue());

            }
        }
    }

    class HelpLinkListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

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

                t.putSizeInt("sourceFontSize", np.getValue());

            }
        }

    }

    /**
     * Adds an entry from an object that uses the long keys name, desc, url, senRegex and
     * sourceRegex. These are mapped to the short keys stored in "ziding".
     */
    class AddSourceDialogListener implements DialogInterface.OnClickListener {

        private final JSONObject obj;

        AddSourceDialogListener(JSONObject obj) {

            this.obj = obj;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            try {

                JSONObject newObj = new JSONObject();

                // Any missing long key throws before the list is touched, so nothing is stored and
                // only the error toast shows.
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

                    // Runs after either branch, so the new entry is written whether or not the old
                    // list could be read.
                    t.putString("ziding", ziding.toString());

                }

                // Shown only after the write, and reads "name" again, which already succeeded
                // above.
                t.toast("已添加该句源 " + obj.getString("name"));

            } catch (JSONException e) {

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

                t.putSizeInt("sourceFontSize", np.getValue());

            }
        }
    }

    /**
     * Toggle for a row holding a check box. Both the flag and the box are set from the stored
     * value, so a box that differs from its flag is brought back in line on the next click.
     */
    class CheckBoxToggleListener implements View.OnClickListener {

        private final String cbKey;
        private final CheckBox cb;

        CheckBoxToggleListener(String cbKey, CheckBox cb) {

            this.cbKey = cbKey;
            this.cb = cb;

        }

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

                t.putSizeInt("sourceFontSize", np.getValue());

            }
        }
    }

}
