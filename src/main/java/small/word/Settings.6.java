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
	private Handler handler = new Settings.DownloadHandler();

	/**
	 * Builds the font dialog, fills each control from stored settings and wires listeners that
	 * save changes back.
	 */
	class FontDialogOpener implements View.OnClickListener {
		FontDialogOpener() {
		}

		public void onClick(View paramView) {
			View localView = Settings.this.inflateSettingsView(
					R.layout.settings_font);
			NumberPicker localNumberPicker = (NumberPicker) localView
					.findViewById(R.id.npFontSize);
			EditText localEditText = (EditText) localView
					.findViewById(R.id.etFontColor);
			TextView localTextView = Settings.this.t.findTv(localView,
					R.id.tvExample);
			// The listener keeps the picker and field, not their values, so it reads whatever they
			// hold when the button is pressed.
			Settings.this.t.getDialog(localView, "", "", "确定",
					new Settings.FontDialogOpener.FontColorConfirmListener(
							localNumberPicker, localEditText), "取消",
					(DialogInterface.OnClickListener) null, "",
					(DialogInterface.OnClickListener) null);
			localEditText.setText(Settings.this.t
					.getString("widgetFontColor"));
			localNumberPicker.setMinValue(0);
			localNumberPicker.setMaxValue(100);
			Settings.this.setNumberPickerTextColor(localNumberPicker,
					R.color.gray);
			localNumberPicker.setValue(Settings.this.t
					.getSizeInt("fontSize"));
			localTextView.setTextSize(localNumberPicker.getValue());


			String str = Settings.this.t.getString("sentence");
			// With no stored sentence, the example keeps its layout text.
			if (!str.equals("")) {
				// show only the sentence, without its source
				str = str.split("——")[0];
				localTextView.setText(str);
			}
			localNumberPicker
					.setOnValueChangedListener(new FontSizeChangeListener(
							localTextView));
			SeekBar transpSee = (SeekBar) localView
					.findViewById(R.id.sbSettingsTransp);
			TextView transpTv = (TextView) localView
					.findViewById(R.id.tvSettingTransp);
			transpSee.setMax(255);
			int alpha = Settings.this.t.getInt("widgetAlpha");
			// A stored alpha of 0 is read as unset and shown as fully opaque (255). So a saved
			// alpha of 0 reopens at 0% transparency.
			if (alpha == 0) {
				alpha = 255;
			}
			// The bar shows transparency, the inverse of the stored alpha. For example, alpha 128
			// gives progress 127, shown as 127 / 2.55 ≈ 50%.
			transpSee.setProgress(255 - alpha);

			transpTv.setText("插件透明度"
					+ Math.round((255 - alpha) / 2.55) + "%");
			transpSee.setOnSeekBarChangeListener(new TransparencyChangeListener(transpTv));


			CheckBox fontBold = (CheckBox) localView
					.findViewById(R.id.cbFontBold);
			fontBold.setChecked(Settings.this.t.getBoolean("fontBold"));
			fontBold
					.setOnClickListener(new FontBoldToggleListener());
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

			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {
				// This only warns when no source is ticked. It stores nothing.
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()) {

					Settings.this.t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}

		class FontColorConfirmListener implements
				DialogInterface.OnClickListener {
			private final NumberPicker picker;
			private final EditText colorText;

			FontColorConfirmListener(NumberPicker localNumberPicker,
					EditText localEditText) {
				this.picker = localNumberPicker;
				this.colorText = localEditText;
			}

			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {
				// The font size is saved on every confirm, even when the colour text is rejected
				// below.
				Settings.this.t.putSizeInt("fontSize", this.picker.getValue());

				String str = this.colorText.getText().toString();
				// An empty colour is stored as the empty string, not as a colour code.
				if (str.equals("")) {
					Settings.this.t.putString("widgetFontColor", str);
					Settings.this.t.toast("您未选择字体颜色，默认为白色");
					paramDialogInterface.dismiss();
				} else if (Settings.this.t.match("#[0-9a-fA-F]{6}", str)) {
					Color.parseColor(str);
					Settings.this.t.putString("widgetFontColor", str);
					paramDialogInterface.dismiss();
				} else {
					Settings.this.t.toast("输入的颜色代码有误！");
				}
			}
		}

		class FontSizeChangeListener implements NumberPicker.OnValueChangeListener {
			private final TextView example;

			class DownloadConfirmListener implements
					DialogInterface.OnClickListener {
				DownloadConfirmListener() {
				}

				public void onClick(DialogInterface paramDialogInterface,
						int paramInt) {
					Settings.this.t.toast("正在下载，请稍等……");
					// The request runs on its own thread, since Android forbids network calls on
					// the main thread. The reply goes to the handler as message 0.
					new Thread(
							new Settings.FontDialogOpener.FontSizeChangeListener.DownloadConfirmListener.SentenceDownloadTask())
							.start();
				}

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
						} catch (Exception localException) {
							// This runs on the download thread, not the UI thread.
							Settings.this.t.toast("下载失败 "
									+ localException.toString());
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

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.transpView.setText("插件透明度" + Math.round(seekBar.getProgress() / 2.55) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The alpha is saved only when the drag ends, converted back from transparency, so
                // values passed during a drag are never stored.
                Settings.this.t.putInt("widgetAlpha", 255 - seekBar.getProgress());

                // 204 / 2.55 = 80%, the threshold named in the warning.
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
                // This flips the stored flag instead of reading the box. The box and the flag stay
                // in step only if the flag is not changed elsewhere while the dialog is open.
                if (Settings.this.t.getBoolean("fontBold")) {
                    Settings.this.t.putBoolean("fontBold", false);
                } else {
                    Settings.this.t.putBoolean("fontBold", true);
                }
            }
        }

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

				public void onClick(DialogInterface paramDialogInterface,
						int paramInt) {
					// The three fields are saved as typed, without checks; empty values are stored
					// too.
					Settings.this.t.putString("zidingUrl", this.etSZU.getText()
							.toString());
					Settings.this.t.putString("zidingRegex", this.etSZR
								.getText().toString());
					Settings.this.t.putString("zidingSourceRegex", this.etSZSR
								.getText().toString());
				}
			}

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
}
