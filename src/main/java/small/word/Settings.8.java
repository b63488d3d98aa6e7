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
	 * This handler receives the downloaded text that DownloadTask posts as message 0.
	 */
	private Handler handler = new DownloadHandler();
	
	class FontSettingsClick implements View.OnClickListener {
		public void onClick(View view) {
			View layout = inflateLayout(R.layout.settings_font);
			final NumberPicker picker = (NumberPicker) layout.findViewById(R.id.npFontSize);
			final EditText colorText = (EditText) layout.findViewById(R.id.etFontColor);
			TextView tvExample = t.findTv(layout, R.id.tvExample);
			// The listener keeps the picker and colour field themselves and reads them on click,
			// so filling them after the dialog is built still takes effect.
			t.getDialog(layout, "", "", "确定", new ColorConfirmListener(picker, colorText), "取消", null, "", null);
			colorText.setText(t.getString("widgetFontColor"));
			// The range is set before setValue so the stored size is placed within 0..100.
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
			SeekBar sb = (SeekBar) layout.findViewById(R.id.sbSettingsTransp);
			TextView tvTransp = (TextView) layout.findViewById(R.id.tvSettingTransp);
			sb.setMax(255);
			int alpha = t.getInt("widgetAlpha");
			// 0 means no value stored yet: treat as fully opaque
			if (alpha == 0) {
				alpha = 255;
			}
			// The slider shows transparency, not alpha. A stored alpha of 204 puts the slider at
			// 51 and the label at 20% (51 / 2.55).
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

		class SourceCheckListener implements DialogInterface.OnClickListener {
			private final CheckBox cbYiju, cbBendi, cbZiding;
			SourceCheckListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}
			public void onClick(DialogInterface dialog, int which) {
				// This only warns when no source is ticked. Nothing is stored here.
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
			public void onClick(DialogInterface dialog, int which) {
				// The font size is saved before the colour is checked, so it is kept even when the
				// colour is rejected.
				t.putSizeInt("fontSize", picker.getValue());
				String s = colorText.getText().toString();
				// An empty field is stored as empty, which the toast reports as white. dismiss is
				// called only here and on the valid-colour path.
				if (s.equals("")) {
					t.putString("widgetFontColor", s);
					t.toast("您未选择字体颜色，默认为白色");
					dialog.dismiss();
				} else if (t.match("#[0-9a-fA-F]{6}", s)) {
					// This runs before the value is stored, so any string that Color.parseColor
					// rejects throws here and is never saved.
					Color.parseColor(s);
					t.putString("widgetFontColor", s);
					dialog.dismiss();
				} else {
					t.toast("输入的颜色代码有误！");
				}
			}
			
			class DownloadClickListener implements DialogInterface.OnClickListener {
				public void onClick(DialogInterface dialog, int which) {
					t.toast("正在下载，请稍等……");
					new Thread(new DownloadTask()).start();
				}

				class DownloadTask implements Runnable {
					public void run() {
						try {
							// sendGet runs on this worker thread. Its result goes to the handler
							// as message 0, so the reply is handled through the handler.
							handler.sendMessage(t.msg(0, t.sendGet("http://static.app.example/sentences", "")));
						} catch (Exception e) {
							t.toast("下载失败 " + e.toString());
						}
					}
				}
			}
		}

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
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress runs 0..255, and dividing by 2.55 maps it to 0..100%. For example, 128
				// shows 50%.
				tvTransp.setText("插件透明度" + Math.round(seekBar.getProgress() / 2.55) + "%");
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The slider measures transparency, so the stored alpha is its complement:
				// progress 51 stores alpha 204, progress 0 stores 255.
				t.putInt("widgetAlpha", 255 - seekBar.getProgress());
				// 204 of 255 is the 80% point of the slider (204 / 2.55 = 80), so the warning
				// appears from 81% upward and matches the percentage the label shows.
				if (seekBar.getProgress() > 204) {
					t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
				}
			}
		}

		class BoldToggleListener implements View.OnClickListener {
			public void onClick(View view) {
				// This flips the stored value instead of reading the box. It stays in step only
				// because the box was checked from the same key when the dialog opened.
				if (t.getBoolean("fontBold")) {
					t.putBoolean("fontBold", false);
				} else {
					t.putBoolean("fontBold", true);
				}
			}
		}

		class ItalicContentToggleListener implements View.OnClickListener {
			public void onClick(View view)  {
				if (t.getBoolean("italicContent")) {
					t.putBoolean("italicContent", false);
				} else {
					t.putBoolean("italicContent", true);
				}
			}
		}

		class ItalicSourceToggleListener implements View.OnClickListener {
			public void onClick(View view)  {
				if (t.getBoolean("italicSource")) {
					t.putBoolean("italicSource", false);
				} else {
					t.putBoolean("italicSource", true);
				}
			}
			
			class CustomSourceSaveListener implements DialogInterface.OnClickListener {
				private final EditText etSZU, etSZR, etSZSR;
				CustomSourceSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}
				public void onClick(DialogInterface dialog, int which) {
					// The three fields are stored exactly as typed, including empty text. Nothing
					// here checks the URL or the two patterns.
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
					t.putString("zidingSourceRegex", etSZSR.getText().toString());
				}
			}
			
			class SourceLinkListener implements DialogInterface.OnClickListener {
				public void onClick(DialogInterface dialog, int which)  {
					// This opens the link, then finishes this screen.
					t.postUrl("http://app.example/source/");
					finish();
				}
			}
		}
	}
	
	/**
	 * This builds the same dialog as FontSettingsClick and writes the same keys (fontSize,
	 * widgetFontColor, widgetAlpha, fontBold, italicContent, italicSource). Both screens therefore
	 * edit one shared set of settings.
	 */
	class FontSettingsAltClick implements View.OnClickListener {
		public void onClick(View view) {
			View layout = inflateLayout(R.layout.settings_font);
			final NumberPicker picker = (NumberPicker) layout.findViewById(R.id.npFontSize);
			final EditText colorText = (EditText) layout.findViewById(R.id.etFontColor);
			TextView tvExample = t.findTv(layout, R.id.tvExample);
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
			int alpha = t.getInt("widgetAlpha");
			// 0 means no value stored yet: treat as fully opaque
			if (alpha == 0) {
				alpha = 255;
			}
			// The slider shows transparency: progress is 255 minus alpha, so alpha 255 shows 0%.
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
			public void onClick(DialogInterface dialog, int which) {
				// As in the other dialog, the size is saved even when the colour below is
				// rejected.
				t.putSizeInt("fontSize", picker.getValue());
				String s = colorText.getText().toString();
				if (s.equals("")) {
					t.putString("widgetFontColor", s);
					t.toast("您未选择字体颜色，默认为白色");
					dialog.dismiss();
				} else if (t.match("#[0-9a-fA-F]{6}", s)) {
					// If Color.parseColor rejects the string, it throws before putString, so
					// nothing is saved.
					Color.parseColor(s);
					t.putString("widgetFontColor", s);
					dialog.dismiss();
				} else {
					t.toast("输入的颜色代码有误！");
				}
			}
			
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
			public void onStopTrackingTouch(SeekBar seekBar) {
				// This stores the complement of the slider, so full transparency (progress 255)
				// stores alpha 0.
				t.putInt("widgetAlpha", 255 - seekBar.getProgress());
				// Progress 204 equals 80% (204 / 2.55), which matches the warning text.
				if (seekBar.getProgress() > 204) {
					t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
				}
			}
		}

		class AltBoldToggleListener implements View.OnClickListener {
			public void onClick(View view) {
				// This flips the stored flag. It matches the box only because the box was set from
				// the same key when the dialog opened.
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

		class AltItalicSourceToggleListener implements View.OnClickListener {
			public void onClick(View view)  {
				if (t.getBoolean("italicSource")) {
					t.putBoolean("italicSource", false);
				} else {
					t.putBoolean("italicSource", true);
				}
			}
			
			class AltCustomSourceSaveListener implements DialogInterface.OnClickListener {
				private final EditText etSZU, etSZR, etSZSR;
				AltCustomSourceSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}
				public void onClick(DialogInterface dialog, int which) {
					// The text is saved as typed, including empty strings.
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
					t.putString("zidingSourceRegex", etSZSR.getText().toString());
				}
			}
			
			class AltSourceLinkListener implements DialogInterface.OnClickListener {
				public void onClick(DialogInterface dialog, int which)  {
					// This opens the link, then closes this screen.
					t.postUrl("http://app.example/source/");
					finish();
				}
			}
		}
	}
}
