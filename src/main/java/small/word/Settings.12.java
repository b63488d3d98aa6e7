package small.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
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
	private Handler handler = new DownloadHandler();

	class SentenceSettingsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			View view = findV(R.layout.settings_refresh);
			CheckBox cb_senYiju = (CheckBox) view.findViewById(R.id.tvPayPromoteState);
			CheckBox cb_senZiding = (CheckBox) view.findViewById(R.id.tvPayPromoteUrl);

			// These set the checkboxes from the stored flags, which keeps the toggle listeners in
			// step with what is shown.
			cb_senYiju.setChecked(t.getBoolean("senYiju"));
			cb_senZiding.setChecked(t.getBoolean("senBendi"));
			// 一句源
			cb_senYiju.setOnClickListener(new YijuCheckListener());
			cb_senZiding.setOnClickListener(new BendiCheckListener());
			AlertDialog senSettingsDialog = t.getDialog(view, "", "", "确定", new DefaultSourceDialogListener(cb_senYiju, cb_senZiding),
					"取消", null, "添加句源", new AddSourceListener());
			// 自定义句源
			LinearLayout llPayPromoteState = (LinearLayout) view.findViewById(R.id.llPayPromoteMsg);
			llPayPromoteState.setOnClickListener(new AddCustomSourceListener(senSettingsDialog));
			// 取用户自定义的句源
			LinearLayout llPayPromote = (LinearLayout) view.findViewById(R.id.tvPayPromote);
			JSONArray ja = null;
			JSONObject jo = null;
			try {
				// The "ziding" value is a JSON array of objects with the keys "n", "d", "u", "r"
				// and "sr". If it is missing or unreadable, the list stays empty. A bad entry
				// stops the loop, so only the entries before it are shown.
				ja = new JSONArray(t.getString("ziding"));
				for (int p = 0; p < ja.length(); p++) {
					jo = ja.getJSONObject(p);
					View getSenItemView = getLayoutInflater().inflate(R.layout.settings_sen, null);
					t.findTv(getSenItemView, R.id.llSettingsSenMain).setText(jo.getString("n"));
					t.findTv(getSenItemView, R.id.llSettingsSenYiju).setText(jo.getString("d"));
					LinearLayout itemCustomSentence = (LinearLayout) t.findV(getSenItemView, R.id.tvPayPromoteMsg);
					// 编辑自定义句源
					itemCustomSentence.setOnClickListener(new EditSourceListener(senSettingsDialog, ja, p, jo));
					llPayPromote.addView(getSenItemView);
				}
			} catch (JSONException e) {
			}

		}

		class YijuCheckListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// This flips the stored flag without reading the checkbox. It relies on the
				// checkbox having been set from the same flag when the view was built.
				if (t.getBoolean("senYiju"))
					t.putBoolean("senYiju", false);
				else
					t.putBoolean("senYiju", true);
			}

		}

		class BendiCheckListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (t.getBoolean("senBendi"))
					t.putBoolean("senBendi", false);
				else
					t.putBoolean("senBendi", true);
			}

		}

		class YijuToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (t.getBoolean("senYiju"))
					t.putBoolean("senYiju", false);
				else
					t.putBoolean("senYiju", true);
			}

		}

		class BendiToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (t.getBoolean("senBendi"))
					t.putBoolean("senBendi", false);
				else
					t.putBoolean("senBendi", true);
			}

		}

		// 字体调节
		class TextSizeChangeListener implements NumberPicker.OnValueChangeListener {
			private final TextView mDemoTextView;

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The value is applied as a size in scaled pixels (sp).
				mDemoTextView.setTextSize(newVal);
			}

			TextSizeChangeListener(TextView demoTextView) {
				mDemoTextView = demoTextView;
			}

		}

		// 未选择任何句源时提示默认使用一句源
		class DefaultSourceDialogListener implements DialogInterface.OnClickListener {
			private final CheckBox cb_YijuSentence, cb_PersonalSentence;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This only warns the user. Both flags stay false in storage.
				if (!cb_YijuSentence.isChecked() && !cb_PersonalSentence.isChecked()) {
					t.toast("您没有选择源，默认使用一句源！");
				}
			}

			DefaultSourceDialogListener(CheckBox cb_senYiju, CheckBox cb_senPersonal) {
				cb_YijuSentence = cb_senYiju;
				cb_PersonalSentence = cb_senPersonal;
			}
		}

		// 添加一句句源的点击事件
		class AddSourceListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://sentences.example/source/");
			}

			class DownloadSentencesListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.toast("正在下载，请稍等……");
					new Thread(new FetchSentencesTask()).start();
				}

				class FetchSentencesTask implements Runnable {

					@Override
					public void run() {
						// This runs on a worker thread. The result is posted through the handler
						// with code 0 and the response body, or code 2 and an error text on any
						// exception.
						try {
							handler.sendMessage(t.msg(0,
									t.sendGet("http://static.sentences.example/sentences", "")));
						} catch (Exception e) {
							handler.sendMessage(t.msg(2, "下载失败 " + e.toString()));
						}
					}

				}
			}
		}

		// 添加自定义句源的点击事件
		class AddCustomSourceListener implements View.OnClickListener {
			private final AlertDialog dialog1;

			AddCustomSourceListener(AlertDialog dialog) {
				dialog1 = dialog;
			}

			@Override
			public void onClick(View v) {
				// The list dialog is closed first, so only the form is shown. Reopening settings
				// rebuilds the list from storage.
				dialog1.dismiss();
				View view = findV(R.layout.settings_sen_item);
				EditText etName = (EditText) view.findViewById(R.id.cbSenYiju);
				EditText etDesc = (EditText) view.findViewById(R.id.llSettingsSenBendi);
				EditText etUrl = (EditText) view.findViewById(R.id.cbSenBendi);
				EditText etRegex = (EditText) view.findViewById(R.id.llSettingsSenItem);
				EditText etSourceRegex = (EditText) view.findViewById(R.id.tvSettingsSenZidingItemName);
				t.getDialog(view, "", "", "确定", new SaveCustomSourceListener(etName, etDesc, etUrl, etRegex, etSourceRegex), "取消",
						null, "云端句源", new OpenSourceSiteListener());
			}

			class SaveCustomSourceListener implements DialogInterface.OnClickListener {
				private final EditText etName, etDesc, etUrl, etRegex, etSourceRegex;

				SaveCustomSourceListener(EditText name, EditText desc, EditText url, EditText regex, EditText sourceRegex) {
					etName = name;
					etDesc = desc;
					etUrl = url;
					etRegex = regex;
					etSourceRegex = sourceRegex;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray zdArray = null;
					try {
						// An unreadable or missing stored value starts a new array. Saving then
						// replaces the old value with just this one entry.
						zdArray = new JSONArray(t.getString("ziding"));
					} catch (JSONException e1) {
						zdArray = new JSONArray();
					} finally {
						// This runs on both paths. The entry is appended even when the fields are
						// empty, and duplicates are not checked.
						JSONObject zdObject = new JSONObject();
						try {
							zdObject.put("n", etName.getText().toString());
							zdObject.put("d", etDesc.getText().toString());
							zdObject.put("u", etUrl.getText().toString());
							zdObject.put("r", etRegex.getText().toString());
							zdObject.put("sr", etSourceRegex.getText().toString());
							zdArray.put(zdObject);
							t.putString("ziding", zdArray.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}
			}

			class OpenSourceSiteListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://sentences.example/source/");
					// After the site is opened, this settings activity is closed.
					finish();
				}
			}
		}

		// 编辑自定义句源的点击事件
		class EditSourceListener implements View.OnClickListener {
			private final AlertDialog dialog1;
			private final JSONArray zidingArray;
			private final int position;
			private final JSONObject jsonObject;

			EditSourceListener(AlertDialog dialog, JSONArray ja, int j, JSONObject jo) {
				dialog1 = dialog;
				zidingArray = ja;
				position = j;
				jsonObject = jo;
			}

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				View view = findV(R.layout.settings_sen_item);
				EditText etName = t.findEt(view, R.id.cbSenYiju);
				EditText etDesc = t.findEt(view, R.id.llSettingsSenBendi);
				EditText etUrl = t.findEt(view, R.id.cbSenBendi);
				EditText etRegex = t.findEt(view, R.id.llSettingsSenItem);
				EditText etSourceRegex = t.findEt(view, R.id.tvSettingsSenZidingItemName);
				t.getDialog(view, "", "", "确定", new UpdateSourceListener(zidingArray, position, etName, etDesc, etUrl, etRegex,
						etSourceRegex), "取消", null, "删除句源", null);
				// The fields are filled after the dialog is created. A missing key stops the
				// filling, so the later fields stay blank.
				try {
					etName.setText(jsonObject.getString("n"));
					etDesc.setText(jsonObject.getString("d"));
					etUrl.setText(jsonObject.getString("u"));
					etRegex.setText(jsonObject.getString("r"));
					etSourceRegex.setText(jsonObject.getString("sr"));
				} catch (JSONException e) {
				}
			}

			// 保存句源编辑的更新操作
			class UpdateSourceListener implements DialogInterface.OnClickListener {
				private final JSONArray ziding_array;
				private final int position;
				private final EditText etName, etDesc, etUrl, etRegex, etSourceRegex;

				UpdateSourceListener(JSONArray finalZidingArray, int i, EditText name, EditText desc, EditText url,
						EditText regex, EditText sourceRegex) {
					ziding_array = finalZidingArray;
					position = i;
					etName = name;
					etDesc = desc;
					etUrl = url;
					etRegex = regex;
					etSourceRegex = sourceRegex;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This rebuilds the array from the copy read when the list was opened. Only
					// the entry at position gets the new field values, and every other entry is
					// copied as it was. The result replaces the stored value, so anything stored
					// after the list was opened is not kept.
					JSONArray _zidingArray = new JSONArray();
					JSONObject _tempObj = null;
					try {
						for (int p = 0; p < ziding_array.length(); p++) {
							if (p == position) {
								JSONObject zdObject = new JSONObject();
								zdObject.put("n", etName.getText().toString());
								zdObject.put("d", etDesc.getText().toString());
								zdObject.put("u", etUrl.getText().toString());
								zdObject.put("r", etRegex.getText().toString());
								zdObject.put("sr", etSourceRegex.getText().toString());
								_zidingArray.put(zdObject);
							} else {
								_tempObj = ziding_array.getJSONObject(p);
								_zidingArray.put(_tempObj);
							}
						}
						// This is written only when every entry was read without error. If any
						// read fails, the stored value stays unchanged.
						t.putString("ziding", _zidingArray.toString());
					} catch (JSONException e) {
					}
				}
			}

			// 保存自定义句源的地址与正则
			class SaveSourceFieldsListener implements DialogInterface.OnClickListener {
				private final EditText etUrl, etRegex, etSourceRegex;

				SaveSourceFieldsListener(EditText url, EditText regex, EditText sourceRegex) {
					etUrl = url;
					etRegex = regex;
					etSourceRegex = sourceRegex;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// These are stored under their own keys, apart from the "ziding" list.
					t.putString("zidingUrl", etUrl.getText().toString());
					t.putString("zidingRegex", etRegex.getText().toString());
					t.putString("zidingSourceRegex", etSourceRegex.getText().toString());
				}
			}
		}
	}
}
