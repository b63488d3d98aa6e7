package small.word;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

public class Settings extends Activity {
    private Tools t;
    /**
     * Created when the activity is constructed, so it handles download results on the thread that
     * built the activity.
     */
    private Handler handler = new DownloadHandler();
    /**
     * Builds the font dialog: size picker, color field, transparency slider and style checkboxes.
     * Each control is preset from the stored settings.
     */
    class FontClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            View view = getView(R.layout.settings_font);
            final NumberPicker np = (NumberPicker) view.findViewById(R.id.npFontSize);
            final EditText etFontColor = (EditText) view.findViewById(R.id.etFontColor);
            TextView tv = t.findTv(view, R.id.tvExample);
            t.getDialog(view, "", "", "确定", new FontColorConfirmListener(np,etFontColor), "取消", null, "", null);
            etFontColor.setText(t.getString("widgetFontColor"));
            np.setMinValue(0);
            np.setMaxValue(100);
            setNumberPickerTextColor(np, R.color.gray);
            np.setValue(t.getSizeInt("fontSize"));
            tv.setTextSize(np.getValue());
            String sen = t.getString("sentence");
            // Only the text before the first "——" separator is previewed.
            if (!sen.equals("")) tv.setText(sen.split("——")[0]);
            np.setOnValueChangedListener(new FontSizePreviewListener(tv));
            SeekBar sbSettingsTransp = (SeekBar) view.findViewById(R.id.sbSettingsTransp);
            TextView tvSettingTransp = (TextView) view.findViewById(R.id.tvSettingTransp);
            sbSettingsTransp.setMax(255);
            int transp = t.getInt("widgetAlpha");
            // A stored alpha of 0 is read as 255, so both 0 and 255 start the slider at 0%
            // transparency.
            if (transp == 0) transp = 255;
                 // the seek bar shows transparency, the stored value is alpha
                 sbSettingsTransp.setProgress(255 - transp);
                // Transparency runs 0..255 and is shown as a percentage by dividing by 2.55. For
                // example, alpha 128 gives 127 / 2.55 ≈ 49.8, shown as 50%.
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
                // Nothing is saved here. When no source is checked, the user is only told the yiju
                // source is used.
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
                // The font size is saved before the color is checked, so it is kept even when the
                // color entry is rejected.
                t.putSizeInt("fontSize", np.getValue());
                String color = etFontColor.getText().toString();
                // An empty entry is saved as empty text; the toast tells the user this means
                // white.
                if (color.equals("")){
                    t.putString("widgetFontColor",color);
                    t.toast("您未选择字体颜色，默认为白色");
                    dialog.dismiss();
                    return;
                }
                // Only #RRGGBB with six hex digits is accepted. An #AARRGGBB value is rejected, so
                // the widget's alpha comes only from widgetAlpha.
                if (t.match("#[0-9a-fA-F]{6}",color)){
                    // throws if the color cannot be parsed
                    Color.parseColor(color);
                    t.putString("widgetFontColor",color);
                    dialog.dismiss();
                    return;
                }else {
                    t.toast("输入的颜色代码有误！");
                }
            }
            class DownloadSentencesListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.toast("正在下载，请稍等……");
                    Thread download = new Thread(new SentenceDownloadTask());
                    download.start();
                }
                class SentenceDownloadTask implements Runnable {
                    @Override
                    public void run() {
                        try {
                            // This runs off the main thread. Code 0 carries the downloaded text
                            // and code 2 an error text, and the handler receives both.
                            handler.sendMessage(t.msg(0, t.sendGet("http://static.quotes.example/sentences", "")));
                        } catch (Exception e) {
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
                tvSettingTransp.setText("插件透明度" + Math.round(seekBar.getProgress() / 2.55) + "%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The stored value is alpha, the inverse of the slider. It is written only when
                // the drag ends, not on every progress change.
                t.putInt("widgetAlpha", 255 - seekBar.getProgress());
                // 204 / 2.55 = 80, so this warns above 80% transparency.
                if (seekBar.getProgress() > 204) {
                    t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
                }
            }
        }
        class FontBoldToggleListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The stored flag is inverted rather than copied from the checkbox. The two stay
                // in step only while nothing else writes this key.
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
                    // The three fields are stored as typed, including empty text.
                    t.putString("zidingUrl", etZidingUrl.getText().toString());
                    t.putString("zidingRegex", etZidingRegex.getText().toString());
                    t.putString("zidingSourceRegex", etZidingSourceRegex.getText().toString());
                }
            }
            class SourceUrlOpenListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    t.postUrl("http://quotes.example/source/");
                    // The settings screen closes after the page is opened.
                    finish();
                }
            }
        }
    }
}
