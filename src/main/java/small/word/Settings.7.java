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
	private Tools				t;
	private Handler				handler = new DownloadHandler();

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
			// The listener holds the picker and text field and reads them only on confirm, so the
			// values filled in below are the ones saved.
			t.getDialog(layout, "", "", "确定", new FontColorApplyListener(np, et), "取消", null, "", null);
			et.setText(t.getString("widgetFontColor"));
			np.setMinValue(0);
			np.setMaxValue(100);
			setNumberPickerTextColor(np, R.color.gray);
			// The range is set before the value, so the saved size is placed within 0–100.
			np.setValue(t.getSizeInt("fontSize"));
			tvExample.setTextSize(np.getValue());
			final String sentence = t.getString("sentence");
			if (!sentence.equals("")) {
				// Only the text before the "——" separator is previewed. An empty saved sentence
				// leaves the layout's own example text.
				tvExample.setText(sentence.split("——")[0]);
			}
			np.setOnValueChangedListener(new FontSizeChangeListener(tvExample));

			final SeekBar sb = (SeekBar) layout.findViewById(R.id.sbSettingsTransp);
			final TextView tvST = (TextView) layout.findViewById(R.id.tvSettingTransp);
			sb.setMax(255);
			int transp = t.getInt("widgetAlpha");
			// A stored alpha of 0 is read as unset and shown as 255, fully opaque, so the bar
			// starts at 0% transparency.
			if (transp == 0) transp = 255;
			// The bar holds transparency, not alpha: progress = 255 - alpha. For example, alpha
			// 204 gives progress 51.
			sb.setProgress(255 - transp);
			// Dividing by 2.55 maps 0–255 onto 0–100%. For example, 51 / 2.55 = 20%.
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
				// This only warns. Nothing is stored when no source is ticked.
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}

		/**
		 * 语句源确认：一个源都没选时提示默认使用一句源
		 */
		class NoSourceTeasingListener implements DialogInterface.OnClickListener {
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
				// An empty colour is stored as-is, and the message tells the user the widget falls
				// back to white.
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

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Size is saved on confirm even when the colour is rejected below.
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
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.toast("正在下载，请稍等……");
					// The request runs off the UI thread, and its result goes to the handler
					// created with the activity.
					new Thread(new DownloadTask()).start();
				}

				/**
				 * 在后台下载语句并交给 handler 处理
				 */
				class DownloadTask implements Runnable {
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
			private final TextView te;
			FontSizeChangeListener(TextView te) {
				this.te = te;
			}
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The preview follows the picker live. Nothing is stored until the dialog is
				// confirmed.
				te.setTextSize(newVal);
			}

			/**
			 * 确认下载语句
			 */
			class SentenceDownloadConfirmListener implements DialogInterface.OnClickListener {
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

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Alpha is saved only when the drag ends, converted back as 255 - progress.
				// Intermediate positions only update the label.
				t.putInt("widgetAlpha", 255 - seekBar.getProgress());
				// 204 is 80% of 255, so the warning appears above 80% transparency.
				if (seekBar.getProgress() > 204) t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
			}
		}

		/**
		 * 字体加粗复选框点击事件
		 */
		class FontBoldToggleListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// This flips the stored flag instead of reading the box, so it relies on the box
				// having been initialised from the same key.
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
					// The three fields are stored exactly as typed, with no checks.
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
					t.putString("zidingSourceRegex", etSZSR.getText().toString());
				}
			}

			/**
			 * 打开源页面并关闭设置
			 */
			class SourcePageListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://quotes.example/source/");
					// The settings screen closes after the source page is opened.
					finish();
				}
			}
		}
	}
}
