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

public class Settings extends Activity {
    private Tools t;

    class OpenSenDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View p1) {
            try {
                // Make sure "ziding" parses as a JSON array before building the dialog, so the
                // parse below does not fail on a missing or damaged value. Anything unparseable is
                // replaced by an empty array.
                new JSONArray(t.getString("ziding"));
            } catch (JSONException e) {
                t.putString("ziding", new JSONArray().toString());
            }
            View v = findV(R.layout.settings_sen);
            CheckBox cbYiju = (CheckBox) v.findViewById(R.id.llPayPromoteMsg);
            CheckBox cbBendi = (CheckBox) v.findViewById(R.id.llSettingsSenMain);
            // The checkboxes start from the stored flags. From then on each click flips the stored
            // flag, so both stay in step.
            cbYiju.setChecked(t.getBoolean("senYiju"));
            cbBendi.setChecked(t.getBoolean("senBendi"));
            cbYiju.setOnClickListener(new ToggleYijuListener());
            cbBendi.setOnClickListener(new ToggleBendiListener());
            // The dialog is created before the custom rows so each row's listener can dismiss it.
            AlertDialog ad = t.getDialog(v, "", "", "确定", new ConfirmSenListener(cbYiju, cbBendi)
                    , "取消", null, "云端句源", new OpenSourceUrlListener());
            ((LinearLayout) v.findViewById(R.id.tvPayPromoteUrl)).setOnClickListener(new ReadOnlyYijuListener());
            ((LinearLayout) v.findViewById(R.id.tvPayPromoteMsg)).setOnClickListener(new ReadOnlyBendiListener());
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.tvPayPromoteState);
            //提取自定义句源添加到ll
            try {
                // Each custom source is an object with the string keys "n", "d", "u", "r" and
                // "sr". "n" and "d" are shown as the row's two labels.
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
                // The add row goes after all custom rows, so it always comes last. If any entry
                // fails to parse, the loop stops and the add row is never shown.
                ll.addView(moreView);
            } catch (JSONException e) {
            }
        }

        // Inner!
        class TextSizeListener implements NumberPicker.OnValueChangeListener {
            TextSizeListener(TextView p2) {
                tv = p2;
            }

            private TextView tv;

            @Override
            public void onValueChange(NumberPicker p1, int oldVal, int newVal) {
                // NumberPicker gives an int. setTextSize(float) treats it as scaled pixels, so a
                // value of 18 means 18sp.
                tv.setTextSize(newVal);
            }
        }

        // Inner!
        class ToggleYijuListener implements View.OnClickListener {
            @Override
            public void onClick(View p1) {
                // This flips the stored value rather than reading the checkbox. That only stays
                // correct while every click on the box reaches this listener.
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
            ConfirmSenListener(CheckBox cbYiju, CheckBox cbBendi) {
                cb1 = cbYiju;
                cb2 = cbBendi;
            }

            private CheckBox cb1,
                    cb2;

            @Override
            public void onClick(DialogInterface p1, int p2) {
                // This stays 0 if "ziding" does not parse, so an unreadable list counts as having
                // no custom sources.
                int zid = 0;
                try {
                    zid = new JSONArray(t.getString("ziding")).length();
                } catch (JSONException e) {
                }
                // This warns only, and saves nothing. The flags were already written on each
                // checkbox click.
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

            @Override
            public void onClick(View p1) {
                // Close the source list first so the edit dialog is not stacked over it.
                sourceDialog.dismiss();
                View modView = findV(R.layout.settings_sen_ziding);
                EditText et1 = t.findEt(modView, R.id.llSettingsSenItem);
                EditText et2 = t.findEt(modView, R.id.tvSettingsSenZidingItemName);
                EditText et3 = t.findEt(modView, R.id.tvSettingsSenZidingItemDes);
                EditText et4 = t.findEt(modView, R.id.llSettingsSenMore);
                EditText et5 = t.findEt(modView, R.id.etSenZidingName);
                t.getDialog(modView, "", "", "确定", new SaveEditedSourceListener(ziding, id, et1, et2, et3, et4, et5)
                        , "取消", null, "删除句源", new DeleteSourceConfirmListener(obj, ziding, id));
                // The fields are filled after the dialog is built. A missing key stops the
                // filling, so that field and every field after it stay empty.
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

                @Override
                public void onClick(DialogInterface p1, int p2) {
                    // Copy the list, swapping in the edited entry at the same index so the length
                    // is unchanged. With three entries and id 1 the result is old0, edited, old2.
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
                        // This is written only if every entry was copied. Any JSONException leaves
                        // the stored list as it was.
                        t.putString("ziding", zid.toString());
                    } catch (JSONException e) {
                    }
                }
            }

            // Inner!
            class DeleteSourceConfirmListener implements DialogInterface.OnClickListener {
                DeleteSourceConfirmListener(JSONObject obj, JSONArray ziding, int id) {
                    this.obj = obj;
                    this.ziding = ziding;
                    this.id = id;
                }

                private JSONArray ziding;
                private int id;
                private JSONObject obj;

                @Override
                public void onClick(DialogInterface p1, int p2) {
                    try {
                        // Ask for confirmation first. Only the positive button of the second
                        // dialog removes the entry.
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

                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        try {
                            JSONArray newZiding = new JSONArray();
                            // Copy every entry except the one at id. With three entries and id 1
                            // the result is old0, old2.
                            for (int i = 0; i < ziding.length(); i++) {
                                if (i != id) {
                                    newZiding.put(ziding.getJSONObject(i));
                                }
                            }
                            // The list is saved before the name is read for the toast. A missing
                            // "n" then shows the failure toast even though the entry is already
                            // gone.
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

            @Override
            public void onClick(View p1) {
                sourceDialog.dismiss();
                View modView = findV(R.layout.settings_sen_ziding);
                EditText et1 = (EditText) modView.findViewById(R.id.llSettingsSenItem);
                EditText et2 = (EditText) modView.findViewById(R.id.tvSettingsSenZidingItemName);
                EditText et3 = (EditText) modView.findViewById(R.id.tvSettingsSenZidingItemDes);
                EditText et4 = (EditText) modView.findViewById(R.id.llSettingsSenMore);
                EditText et5 = (EditText) modView.findViewById(R.id.etSenZidingName);
                // Only name and description get defaults. URL, rule and sub-rule start empty.
                et1.setText("自定义句源");
                et2.setText("这是一个自定义句源～");
                t.getDialog(modView, "", "", "确定", new SaveNewSourceListener(et1, et2, et3, et4, et5), "取消"
                        , null, "从云端添加", new AddFromCloudListener());
            }

            // Inner!
            class SaveNewSourceListener implements DialogInterface.OnClickListener {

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

                @Override
                public void onClick(DialogInterface p1, int p2) {
                    // Whether parsing succeeds or not, the finally block appends the new source. A
                    // list that fails to parse is replaced by a one-item array holding just the
                    // new entry.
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
                @Override
                public void onClick(DialogInterface p1, int p2) {
                    t.postUrl("http://yijuzhan.com/source/");
                    // Open the cloud source page and close this settings screen.
                    finish();
                }
            }
        }
    }

}
