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
	class SentenceSourceClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// Replace an unparseable "ziding" value with an empty array before anything reads it,
			// so the list built below starts from valid JSON.
			try {
				new JSONArray(t.getString("ziding"));
			} catch (JSONException e) {
				t.putString("ziding", new JSONArray().toString());
			}
			View outerv=inflateLayout(R.layout.settings_sen);
			CheckBox yijuCheckBox=(CheckBox) outerv.findViewById(R.id.tvPayPromoteMsg);
			CheckBox bendiCheckBox=(CheckBox) outerv.findViewById(R.id.llSettingsSenYiju);
			yijuCheckBox.setChecked(t.getBoolean("senYiju"));
			bendiCheckBox.setChecked(t.getBoolean("senBendi"));
			yijuCheckBox.setOnClickListener(new ToggleYijuListener());
			bendiCheckBox.setOnClickListener(new ToggleBendiListener());
			// The dialog is created before the rows because each row's edit listener and the add
			// row need it to dismiss the list.
			AlertDialog dlg=t.getDialog(outerv, "", "", "确定", new ConfirmSourceSettingsListener(yijuCheckBox,bendiCheckBox), "取消", null,  "云端句源", new OpenYijuSourceUrlListener());
			((LinearLayout) outerv.findViewById(R.id.llPayPromoteMsg)).setOnClickListener(new BuiltinYijuClickListener());
			((LinearLayout) outerv.findViewById(R.id.llSettingsSenMain)).setOnClickListener(new BuiltinLocalClickListener());
			LinearLayout root=(LinearLayout) outerv.findViewById(R.id.tvPayPromoteUrl);

			// If an entry fails to parse, the rows already added stay and the "more" row is never
			// added, so the add action only appears when every entry parses.
			try {
				JSONArray ziding=new JSONArray(t.getString("ziding"));
				for (int i=0;i<ziding.length();++i){
					JSONObject obj=ziding.getJSONObject(i);
					View outer=getLayoutInflater().inflate(R.layout.settings_sen_item, null);
					t.findTv(outer, R.id.llSettingsSenBendi).setText(obj.getString("n"));
					t.findTv(outer, R.id.cbSenBendi).setText(obj.getString("d"));
					((LinearLayout)t.findV(outer, R.id.cbSenYiju)).setOnClickListener(new EditSourceItemListener(dlg, ziding, i, obj));
					root.addView(outer);
				}
				View morev=getLayoutInflater().inflate(R.layout.settings_sen_item_more, null);
				( (LinearLayout) morev.findViewById(R.id.llSettingsSenItem)).setOnClickListener(new AddCustomSourceListener(dlg));
				root.addView(morev);
			} catch (JSONException e) {
			}

		}
		class AddCustomSourceListener implements View.OnClickListener{
			private final AlertDialog dlg;
			AddCustomSourceListener(AlertDialog dlg){
				this.dlg = dlg;
			}
			@Override
			public void onClick(View v){
				// Close the list first. It is not rebuilt after the editor saves, so it shows new
				// data only when reopened.
				dlg.dismiss();
				View outer2=inflateLayout(R.layout.settings_sen_ziding);
				EditText etName=(EditText) outer2.findViewById(R.id.tvSettingsSenZidingItemName);
				EditText etDes=(EditText) outer2.findViewById(R.id.tvSettingsSenZidingItemDes);
				EditText etUrl=(EditText) outer2.findViewById(R.id.llSettingsSenMore);
				EditText etRule=(EditText) outer2.findViewById(R.id.etSenZidingName);
				EditText etRuleD=(EditText) outer2.findViewById(R.id.etSenZidingDes);
				etName.setText("自定义句源");
				etDes.setText("这是一个自定义句源～");
				t.getDialog(outer2, "", "", "确定", new SaveNewSourceListener(etName,etDes,etUrl,etRule,etRuleD), "取消", null,  "从云端添加", new OpenCloudSourceListener());
			}
			class SaveNewSourceListener implements DialogInterface.OnClickListener{
				private final EditText etName;
				private final EditText etDes;
				private final EditText etUrl;
				private final EditText etRule;
				private final EditText etRuleD;
				public SaveNewSourceListener(EditText etName, EditText etDes, EditText etUrl, EditText etRule, EditText etRuleD) {
					this.etName = etName;
					this.etDes = etDes;
					this.etUrl = etUrl;
					this.etRule = etRule;
					this.etRuleD = etRuleD;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// If the stored list does not parse, the new entry starts a fresh array and
					// the old value is discarded.
					JSONArray ziding=null;
					try {
						ziding = new JSONArray(t.getString("ziding"));
					} catch (JSONException e) {
						ziding=new JSONArray();
					}finally{
						// Each entry stores the five fields under the keys "n","d","u","r","sr".
						// The list rows show only "n" and "d".
						JSONObject obj=new JSONObject();
						try {
							obj.put("n", etName.getText().toString());
							obj.put("d", etDes.getText().toString());
							obj.put("u", etUrl.getText().toString());
							obj.put("r", etRule.getText().toString());
							obj.put("sr", etRuleD.getText().toString());
							ziding.put(obj);
							t.putString("ziding", ziding.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}

			}
			class OpenCloudSourceListener implements DialogInterface.OnClickListener{

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://quotes.example/source/");
					// Unlike the cloud button on the list dialog, this one also closes the
					// settings screen after opening the page.
					finish();
				}

			}
		}
		class EditSourceItemListener implements View.OnClickListener{
			private final AlertDialog dialog;
			/**
			 * This is the array parsed when the list dialog was built, not a fresh read from
			 * storage. Saving or deleting rebuilds from this copy and overwrites the stored value.
			 */
			private final JSONArray ziding;
			private final int seq;
			private final JSONObject obj;
			public EditSourceItemListener(AlertDialog dialog,JSONArray ziding,int seq,JSONObject obj) {
				this.dialog = dialog;
				this.ziding = ziding;
				this.seq=seq;
				this.obj=obj;
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				View outer2=inflateLayout(R.layout.settings_sen_ziding);
				EditText etName=t.findEt(outer2,R.id.tvSettingsSenZidingItemName);
				EditText etDes=t.findEt(outer2,R.id.tvSettingsSenZidingItemDes);
				EditText etUrl=t.findEt(outer2,R.id.llSettingsSenMore);
				EditText etRule=t.findEt(outer2,R.id.etSenZidingName);
				EditText etRuleD=t.findEt(outer2,R.id.etSenZidingDes);
				// The dialog is created before the fields are filled. A missing key stops filling
				// at that field, and the remaining fields stay empty.
				t.getDialog(outer2, "", "", "确定", new SaveSourceEditListener(ziding, seq, etName, etDes, etUrl, etRule, etRuleD), "取消", null,  "删除句源", new DeleteSourceListener(obj,ziding, seq));
				try {
					etName.setText(obj.getString("n"));
					etDes .setText(obj.getString("d"));
					etUrl.setText(obj.getString("u"));
					etRule.setText(obj.getString("r"));
					etRuleD.setText(obj.getString("sr"));
				} catch (JSONException e) {}
			}

			class SaveSourceEditListener implements DialogInterface.OnClickListener{
				private final JSONArray ziding;
				private final int seq;
				private final EditText etName;
				private final EditText etDes;
				private final EditText etUrl;
				private final EditText etRule;
				private final EditText etRuleD;
				public SaveSourceEditListener(JSONArray ziding, int seq, EditText etName, EditText etDes, EditText etUrl, EditText etRule, EditText etRuleD) {
					this.ziding = ziding;
					this.seq = seq;
					this.etName = etName;
					this.etDes = etDes;
					this.etUrl = etUrl;
					this.etRule = etRule;
					this.etRuleD = etRuleD;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray result=new JSONArray();
					try {
						// Rebuild the list in order, swapping in the edited fields at seq. For
						// example, with entries [a,b,c] and seq=1 the result is [a,edited,c].
						for (int j=0;j<ziding.length();++j){
							if (j==seq){
								JSONObject obj1=new JSONObject();
								obj1.put("n", etName.getText().toString());
								obj1.put("d", etDes.getText().toString());
								obj1.put("u", etUrl.getText().toString());
								obj1.put("r", etRule.getText().toString());
								obj1.put("sr", etRuleD.getText().toString());
								result.put(obj1);
							}else{
								JSONObject obj22=ziding.getJSONObject(j);
								result.put(obj22);
							}
						}
						t.putString("ziding", result.toString());
					} catch (JSONException e) {
					}
				}

			}
			class DeleteSourceListener implements DialogInterface.OnClickListener{
				private final JSONObject obj;
				private final JSONArray ziding;
				private final int seq;
				public DeleteSourceListener(JSONObject obj, JSONArray ziding, int seq) {
					this.obj = obj;
					this.ziding = ziding;
					this.seq = seq;
				}

				@Override
				public void onClick(DialogInterface _dlg, int which) {
					try {
						// Ask again before removing. A missing name aborts with a toast and
						// deletes nothing.
						t.getDialog(null, "删除句源", ("您将不会收到这个句源的推送内容，确定要删除句源 ")+obj.getString("n")+" 吗？", "确定", new ConfirmDeleteSourceListener(ziding, seq, obj), "取消", null,  "", null);
					} catch (JSONException e) {
						t.toast("删除句源失败");
					}
				}
				class ConfirmDeleteSourceListener implements DialogInterface.OnClickListener{
					private final JSONArray ziding;
					private final int seq;
					private final JSONObject obj;
					public ConfirmDeleteSourceListener(JSONArray ziding, int seq, JSONObject obj) {
						this.ziding = ziding;
						this.seq = seq;
						this.obj = obj;
					}

					@Override
					public void onClick(DialogInterface _dlg, int which) {
						try {
							JSONArray r2=new JSONArray();
							// Remove by index. For example, with [a,b,c] and seq=1 the stored list
							// becomes [a,c].
							for (int j=0;j<ziding.length();++j){
								if (j!=seq){
									JSONObject obj22=ziding.getJSONObject(j);
									r2.put(obj22);
								}
							}
							t.putString("ziding", r2.toString());
							t.toast("已删除该句源 "+obj.getString("n"));
						} catch (JSONException e) {
							t.toast("删除句源失败");
						}
					}
				}
			}
		}
		class OpenYijuSourceUrlListener implements DialogInterface.OnClickListener{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://quotes.example/source/");
			}

		}
		class BuiltinYijuClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				// Built-in sources have no editor, so clicking one only shows this notice.
				t.toast("内置的一句源不可编辑！");
			}

		}
		class BuiltinLocalClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				t.toast("内置的本地源不可编辑！");
			}

		}
		class ConfirmSourceSettingsListener implements DialogInterface.OnClickListener{
			private final CheckBox yijuCheckBox;
			private final CheckBox bendiCheckBox;
			public ConfirmSourceSettingsListener(CheckBox yijuCheckBox, CheckBox bendiCheckBox) {
				this.yijuCheckBox = yijuCheckBox;
				this.bendiCheckBox = bendiCheckBox;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int zidingNum = 0;
				try {
					zidingNum = new JSONArray(t.getString("ziding")).length();
				} catch (JSONException e) {
				}
				// Only a hint. Nothing is changed when both built-in sources are off and there are
				// no custom entries. An unparseable list counts as zero entries.
				if (!(yijuCheckBox.isChecked() || bendiCheckBox.isChecked() || zidingNum != 0)){
					t.toast("您没有启用句源，默认使用一句源！");
				}
			}
		}
		class ToggleYijuListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				// The flag is written as soon as the box is clicked, so cancelling the dialog does
				// not revert it.
				if (t.getBoolean("senYiju")){
					t.putBoolean("senYiju", false);
				}else{
					t.putBoolean("senYiju", true);
				}
			}
		}
		class ToggleBendiListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				if (t.getBoolean("senBendi")){
					t.putBoolean("senBendi", false);
				}else{
					t.putBoolean("senBendi", true);
				}
			}
		}
		
		
		class SenFontPreviewListener implements NumberPicker.OnValueChangeListener{
			private TextView tvSenSample;

			public SenFontPreviewListener(TextView tvSenSample){
				this.tvSenSample=tvSenSample;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Preview only. The sample text takes the new size, and nothing is stored here.
				tvSenSample.setTextSize(newVal);
			}
		}
		
	}

	class WarningDismissListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Record that the warning has been seen.
			t.putBoolean("lookedWarning", true);
		}
		class WarningSaveFontSizeListener implements DialogInterface.OnClickListener{
			private NumberPicker sizePicker;

			public WarningSaveFontSizeListener(NumberPicker sizePicker){
				this.sizePicker=sizePicker;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.putSizeInt("sourceFontSize", sizePicker.getValue());

			}
		}
		class WarningFontPreviewListener implements NumberPicker.OnValueChangeListener{
			private TextView tvSenSample;

			public WarningFontPreviewListener(TextView tvSenSample){
				this.tvSenSample=tvSenSample;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tvSenSample.setTextSize(newVal);
			}
		}
		

	}

	class FontSizeToggleListener implements View.OnClickListener{
		private final String cbKey;
		private final CheckBox checkBox;

		public FontSizeToggleListener(String cbKey, CheckBox checkBox){
			this.cbKey=cbKey;
			this.checkBox=checkBox;
		}

		@Override
		public void onClick(View v) {
			if (t.getBoolean(cbKey)){
				t.putBoolean(cbKey, false);
				checkBox.setChecked(false);
			}else{
				t.putBoolean(cbKey, true);
				checkBox.setChecked(true);
				View outerv=inflateLayout(R.layout.sourcefontsize);
				NumberPicker np=(NumberPicker) outerv.findViewById(R.id.rbTwoShuaxin);
				TextView tvSenSample=t.findTv(outerv, R.id.rbTwoCopySen);
				tvSenSample.setTextSize(t.getSizeInt("sourceFontSize"));
				np.setMaxValue(0);
				np.setMaxValue(100);
				setNumberPickerTextColor(np, R.color.gray);
				// The value is set after the maximum is raised to 100, so the stored size is not
				// clamped to the picker's default range.
				np.setValue(t.getSizeInt("sourceFontSize"));
				// The picker only previews the size on the sample text. The size is saved only
				// when the dialog is confirmed.
				np.setOnValueChangedListener(new FontSizePickerListener(tvSenSample));
				t.getDialog(outerv, "", "", "确定", new SaveFontSizeListener(np), "", null,  "", null);
			}
		}
		class SaveFontSizeListener implements DialogInterface.OnClickListener{
			private NumberPicker sizePicker;

			public SaveFontSizeListener(NumberPicker sizePicker){
				this.sizePicker=sizePicker;
			}

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Persist the picker's current value as the source font size.
				t.putSizeInt("sourceFontSize", sizePicker.getValue());
			}
			
		}
		class FontSizePickerListener implements NumberPicker.OnValueChangeListener{
			private TextView tvSenSample;

			public FontSizePickerListener(TextView tvSenSample){
				this.tvSenSample=tvSenSample;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tvSenSample.setTextSize(newVal);
			}
		}
	}
	private Tools t;
}
