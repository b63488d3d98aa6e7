package small.word;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Settings extends Activity {

	private Tools t;

	class AlignmentClickListener2 implements View.OnClickListener {

		Settings settings = Settings.this;

		public void onClick(View v) {
			// The layout root must be a LinearLayout or this cast throws. It is inflated with no
			// parent because the dialog hosts it.
			View alignmentView = (LinearLayout) settings.getLayoutInflater().inflate(R.layout.settings_alignment, null);

			settings.t.getDialog(alignmentView, "", "", "确定", new AlignmentDialogListener(), "取消", null, "", null);

			String key = "alignment";
			String alignment = settings.t.getString(key);

			// The default is rbZhong. It covers any saved value other than the two literals below,
			// including an empty or unknown one.
			RadioButton alignmentButton = (RadioButton) alignmentView.findViewById(R.id.rbZhong);
			if (alignment.equals("左对齐")) {
				alignmentButton = (RadioButton) alignmentView.findViewById(R.id.rbZuo);
			} else if (alignment.equals("右对齐")) {
				alignmentButton = (RadioButton) alignmentView.findViewById(R.id.rbYou);
			}
			alignmentButton.setChecked(true);

			RadioGroup alignmentGroup = (RadioGroup) alignmentView.findViewById(R.id.rgSettingsAlignment);
			alignmentGroup.setOnCheckedChangeListener(new AlignmentChangeListener(alignmentView));
		}

		class AlignmentDialogListener implements DialogInterface.OnClickListener {
			/**
			 * This does nothing on confirm. Each radio change is already written by
			 * AlignmentChangeListener, and nothing here reverts it on cancel.
			 */
			public void onClick(DialogInterface dialog, int which) {
			}
		}

		class AlignmentChangeListener implements RadioGroup.OnCheckedChangeListener {

			View alignmentView;

			AlignmentChangeListener(View alignmentView) {
				this.alignmentView = alignmentView;
			}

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

			public void onClick(DialogInterface dialog, int which) {
				// The size is written before the color is checked, so it is kept even when the
				// color is rejected and the dialog is not dismissed.
				settings.t.putSizeInt("fontSize", numberPicker.getValue());

				String color = editText.getText().toString();
				// An empty field clears the stored color. The toast says this means the default
				// white.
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
			View clickView = (LinearLayout) settings.getLayoutInflater().inflate(R.layout.settings_widgetclick, null);

			// No confirm listener is needed here. Every selection is written as soon as it
			// changes, so "取消" keeps what was picked.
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

			// The same view holds a second group for the "twoClick2" key. It is restored and wired
			// the same way.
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

		class WidgetClickChangeListener implements RadioGroup.OnCheckedChangeListener {

			View clickView;

			WidgetClickChangeListener(View clickView) {
				this.clickView = clickView;
			}

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String key = "click";
				String value = ((RadioButton) clickView.findViewById(checkedId)).getText().toString();
				settings.t.putString(key, value);
			}
		}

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
			View clickView = (LinearLayout) settings.getLayoutInflater().inflate(R.layout.settings_widgetclick, null);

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

			public void onClick(View v) {
				// Vertical and ladder layouts exclude each other. The stored flags decide, not the
				// checkbox. When ladder is on, the click is undone on screen and nothing is
				// written.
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

	class LayoutSettingsClickListener implements View.OnClickListener {

		Settings settings = Settings.this;

		public void onClick(View v) {

			// This view is handed to the dialog first. Its checkboxes are then filled from stored
			// flags and wired.
			View layoutView = getLayoutInflater().inflate(R.layout.settings_layout, null);

			settings.t.getDialog(layoutView, "", "", "确定", null, "取消", null, "", null);

			CheckBox cbVertical = (CheckBox) layoutView.findViewById(R.id.cbVertical);
			CheckBox cbSourceVR = (CheckBox) layoutView.findViewById(R.id.cbSourceVR);

			boolean vertical = settings.t.getBoolean("vertical");
			// sourceVR is restored even while hidden, so it keeps its value across vertical on and
			// off.
			cbSourceVR.setChecked(settings.t.getBoolean("sourceVR"));
			// When vertical is off, cbSourceVR keeps the visibility it has in the layout.
			if (vertical) {
				cbSourceVR.setVisibility(View.VISIBLE);
			}
			cbVertical.setChecked(vertical);
			cbVertical.setOnClickListener(new LayoutVerticalCheckListener(cbVertical, cbSourceVR));
			cbSourceVR.setOnClickListener(new SourceVRCheckListener(cbSourceVR));

			CheckBox cbLadder = (CheckBox) layoutView.findViewById(R.id.cbLadder);
			cbLadder.setChecked(settings.t.getBoolean("ladder"));
			cbLadder.setOnClickListener(new LadderCheckListener(cbLadder));

		}

		class LayoutVerticalCheckListener implements View.OnClickListener {

			CheckBox cbVertical;
			CheckBox cbSourceVR;

			LayoutVerticalCheckListener(CheckBox cbVertical, CheckBox cbSourceVR) {
				this.cbVertical = cbVertical;
				this.cbSourceVR = cbSourceVR;
			}

			public void onClick(View v) {
				// When ladder is stored as on, this click is undone so vertical cannot be enabled
				// alongside it.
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

			public void onClick(View v) {
				// By the time onClick runs, the box has already toggled, so isChecked gives the
				// new state to store.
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

			public void onClick(View v) {
				// This mirrors the vertical check. While vertical is stored as on, ladder cannot
				// be turned on and the box is reset.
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

}
