package small.word;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * This activity hosts the click listeners for the layout and widget-font settings dialogs.
 */
public class Settings extends Activity {

	private Tools t;

	/**
	 * 排版设置监听器，用于设置竖向排版和阶梯式排版。
	 * 
	 */
	class LayoutDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 实现自定义对话框，AlertDialog提供自定义视图的方法。
			View ll = inflateLayout(R.layout.settings_layout);
			// The confirm and cancel buttons carry no listener. Each checkbox writes its
			// preference as soon as it is clicked, so cancelling reverts nothing.
			t.getDialog(ll, "", "", "确定", null, "取消", null, "", null);

			CheckBox cbVertical = (CheckBox) ll.findViewById(R.id.cbVertical);
			final CheckBox cbSourceVR = (CheckBox) ll
					.findViewById(R.id.cbSourceVR);
			
			boolean b_vertical = t.getBoolean("vertical");
			cbSourceVR.setChecked(t.getBoolean("sourceVR"));
			// The source box is only ever made visible here and is never hidden. Later toggling is
			// handled by VerticalCheckListener.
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
				// This only warns when no source is ticked. It stores nothing and changes no box.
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
				// The message and button label depend only on this check. Both branches share the
				// same leading text.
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
				// This flips the stored flag without reading any view, so each click inverts it.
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

			@Override
			public void onClick(View v) {
				// Vertical and ladder layouts exclude each other. The click has already toggled
				// the box, so it is unchecked again and nothing is stored.
				if (t.getBoolean("ladder")) {
					t.toast("阶梯式排版模式下不能使用竖向排版");
					cbVertical.setChecked(false);
				} else {
					// This flips the stored value rather than reading the box, so the box must
					// start in step with the preference, as set when the dialog opens.
					if (t.getBoolean("vertical")) {
						t.putBoolean("vertical", false);
						// The source option applies only to vertical layout, so it is hidden
						// whenever vertical is off.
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
				// The click has already toggled the box, so its current state is what gets stored.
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
				// This is the same exclusion as in vertical mode. The box is reverted and the
				// stored ladder value stays false.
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
					// Both strings are stored as typed, with no check. Empty text is stored as
					// empty.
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

		@Override
		public void onClick(View v) {

			// 实现自定义对话框，AlertDialog提供自定义视图的方法。
			View ll = inflateLayout(R.layout.settings_layout);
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

			public void onClick(DialogInterface dialog, int whichButton) {
				// The font size is stored first, so it is kept even when the colour below is
				// rejected.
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
			View ll = inflateLayout(R.layout.settings_alignment);

			final NumberPicker np = (NumberPicker) ll.findViewById(R.id.rbZhong);
			final EditText et = (EditText) ll.findViewById(R.id.rbYou);
			final TextView textView = t.findTv(ll, R.id.rbZuo);

			// Size and colour are saved only through the confirm button. Alpha and bold are saved
			// as soon as they change.
			t.getDialog(ll, "", "", "确定",
					new FontColorSaveListener(np, et), "取消", null, "", null);

			// 从配置中加载已保存的字体颜色
			et.setText(t.getString("widgetFontColor"));

			// 字体大小选择
			np.setMinValue(0);
			// Font sizes range from 0 to 100. The preview uses the same value as its text size.
			np.setMaxValue(100);
			// 选择器文字颜色
			setNumberPickerTextColor(np, R.color.gray);
			np.setValue(t.getSizeInt("fontSize"));
			textView.setTextSize(np.getValue());
			String sentence = t.getString("sentence");
			// Only the part before the first "——" is previewed. An empty sentence leaves the
			// preview text as the layout set it.
			if (!sentence.equals(""))
				textView.setText(sentence.split("——")[0]);
			np.setOnValueChangedListener(new FontSizeChangeListener(textView));

			// 插件透明度选择
			SeekBar etFontColor = (SeekBar) ll.findViewById(R.id.etFontColor);
			final TextView tvST = (TextView) ll.findViewById(R.id.tvExample);
			// The bar's range matches alpha's 0–255 range, so progress = 255 - alpha.
			etFontColor.setMax(255);
			int alpha = t.getInt("widgetAlpha");
			// A stored alpha of 0 counts as never set and is read as 255, fully opaque, so a saved
			// 0 never reaches the seek bar.
			alpha = alpha != 0 ? alpha : 255;
			// The bar shows transparency, not alpha. For example, alpha 128 gives progress 127,
			// which is shown as round(127 / 2.55) = 50%.
			etFontColor.setProgress(255 - alpha);
			tvST.setText(new StringBuffer()
					.append(new StringBuffer()
							.append("插件透明度")
							.append(Math
									.round(((255 - alpha) / 2.55)))
							.toString()).append("%").toString());
			etFontColor.setOnSeekBarChangeListener(new FontAlphaSeekListener(
					tvST));

			CheckBox btFontColorGet = (CheckBox) ll
					.findViewById(R.id.btFontColorGet);
			btFontColorGet.setChecked(t.getBoolean("fontBold"));

			btFontColorGet.setOnClickListener(new FontBoldToggleListener());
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

			public void onClick(DialogInterface dialog, int whichButton) {
				// The font size is stored first, so it is kept even when the colour below is
				// rejected.
				t.putSizeInt("fontSize", np.getValue());
				String fontColor = et.getText().toString();
				// An empty colour is stored as empty, and the toast tells the user that white is
				// the default.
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

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved on release, not on every move. Progress 0 stores alpha 255 and progress
				// 255 stores 0.
				t.putInt("widgetAlpha", 255 - seekBar.getProgress());
				// 51 * 4 = 204 is 80% of 255 (204 / 2.55 = 80), so the warning appears only above
				// 80% transparency.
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
			@Override
			public void onClick(View v) {
				// This flips the stored flag without reading the checkbox. The box is set from the
				// same flag when the dialog opens.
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
}
