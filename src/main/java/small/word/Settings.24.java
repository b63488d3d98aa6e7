package small.word;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

public class Settings extends Activity {
	private Tools t;

	/**
	 * Pairs a view with the text to put on it; sent as the payload of message 3.
	 */
	private class C {
		TextView tv;
		String msg;
	}

	class DifferSenToggleClickListener implements View.OnClickListener {
		private final String cbKey;
		private final CheckBox cb;

		DifferSenToggleClickListener(String cbKey, CheckBox cb) {
			this.cbKey=cbKey;
			this.cb=cb;
		}
		
		@Override public void onClick(View v) {
			// Toggles from the stored flag, not the checkbox, then brings the checkbox in line
			// with it.
			if (t.getBoolean(cbKey)) {
				t.putBoolean(cbKey, false);
				cb.setChecked(false);
			} else {
				t.putBoolean(cbKey, true);
				cb.setChecked(true);
				// The warning dialog appears only when the option is switched on.
				t.getDialog
				(null,
				 "异句刷新",
				 "由于涉及大面积代码调整，该功能尚未完善，开启后会导致插件的其他一些功能异常，如点击事件、推送等，若非刚需请勿开启！",
				 "我已了解", null,
				 "", null,
				 "", null);
			}
		}
		
		class FontSizeSaveListener implements DialogInterface.OnClickListener {
			private final NumberPicker np;

			FontSizeSaveListener(NumberPicker np) {
				this.np=np;
			}
			
			@Override public void onClick(DialogInterface d, int i) {
				t.putSizeInt("sourceFontSize", np.getValue());
			}
		}
		
		class FontSizePreviewListener implements NumberPicker.OnValueChangeListener {
			private final TextView tv;

			FontSizePreviewListener(TextView tv) {
				this.tv=tv;
			}
			
			@Override public void onValueChange(NumberPicker np, int o, int n) {
				tv.setTextSize(n);
			}
		}
	}
	
	class SourceFontSizeToggleListener implements View.OnClickListener {
		private final String cbKey;
		private final CheckBox cb;

		SourceFontSizeToggleListener(String cbKey, CheckBox cb) {
			this.cbKey=cbKey;
			this.cb=cb;
		}
		
		@Override public void onClick(View v) {
			if(t.getBoolean(cbKey)){
				t.putBoolean(cbKey,false);
				cb.setChecked(false);
			}else{
				t.putBoolean(cbKey,true);
				cb.setChecked(true);
				View sourceFontSize=getView(R.layout.sourcefontsize);
				NumberPicker npSourceFontSize=(NumberPicker) sourceFontSize.findViewById(R.id.npSourceFontSize);
				TextView tvSourceExample=t.findTv(sourceFontSize,R.id.tvSourceExample);
				// The preview starts at the stored size, so it matches the picker's initial value.
				tvSourceExample.setTextSize(t.getSizeInt("sourceFontSize"));
				npSourceFontSize.setMaxValue(0);
				npSourceFontSize.setMaxValue(100);
				setNumberPickerTextColor(npSourceFontSize, R.color.gray);
				int sourceFontSizeInt=t.getSizeInt("sourceFontSize");
				npSourceFontSize.setValue(sourceFontSizeInt);
				// Scrolling the picker only changes the preview text size; nothing is stored until
				// the dialog is confirmed.
				npSourceFontSize.setOnValueChangedListener(new SourceFontSizePreviewListener(tvSourceExample));
				t.getDialog
				(sourceFontSize,
				 "",
				 "",
				 "确定", new SourceFontSizeSaveListener(npSourceFontSize),
				 "", null,
				 "", null);
			}
		}

		class SourceFontSizeSaveListener implements DialogInterface.OnClickListener {
			private final NumberPicker np;

			SourceFontSizeSaveListener(NumberPicker np) {
				this.np=np;
			}
			
			@Override public void onClick(DialogInterface d, int i) {
				// Stores the picker's value at the moment the confirm button is pressed.
				t.putSizeInt("sourceFontSize", np.getValue());
			}
		}
		
		class SourceFontSizePreviewListener implements NumberPicker.OnValueChangeListener {
			private final TextView tv;

			SourceFontSizePreviewListener(TextView tv) {
				this.tv=tv;
			}
			
			@Override public void onValueChange(NumberPicker np, int o, int n) {
				tv.setTextSize(n);
			}
		}
	}
	
	class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: 0 stores the sentence library, 1 the id, 2 shows a toast, 3 sets text on a
			// view.
			switch (msg.what) {
				case 0:
					t.writeFile("sentences", (String) msg.obj);
					// The flag is set only after the write call returns.
					t.putBoolean("isSentences", true);
					t.toast("一句：离线句库下载成功！");
					break;
				case 1:
					String id=(String) msg.obj;
					t.putString("id", id);
					break;
				case 2:
					String note=(String) msg.obj;
					t.toast(note);
					break;
				case 3:
					// Code 3 expects a C payload; any other object type throws ClassCastException.
					C obj=(C)msg.obj;
					obj.tv.setText(obj.msg);
					break;
			}
		}
	}
}
