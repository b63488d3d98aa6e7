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

public class Settings extends Activity{
	private Tools t;
	
	class SourceSettingsClickListener implements android.view.View.OnClickListener{

		public void onClick(View v) {
			View view = findV(R.layout.settings_refresh);
			CheckBox cbYiju = (CheckBox) view.findViewById(R.id.tvPayPromoteUrl);
			CheckBox cbBendi = (CheckBox) view.findViewById(R.id.tvPayPromoteMsg);
			cbYiju.setChecked(t.getBoolean("senYiju"));
			cbBendi.setChecked(t.getBoolean("senBendi"));
			cbYiju.setOnClickListener(new YijuToggleListener());
			cbBendi.setOnClickListener(new LocalToggleListener());
			AlertDialog dialog = t.getDialog(view, "", "", "确定", new SourceEnableCheckListener(cbYiju, cbBendi), "取消", null, "云端句源", new OpenSourceUrlListener());
			((LinearLayout) view.findViewById(R.id.tvPayPromoteState)).setOnClickListener(new BuiltinYijuToastListener());
			((LinearLayout) view.findViewById(R.id.llPayPromoteMsg)).setOnClickListener(new BuiltinLocalToastListener());
			LinearLayout llSen = (LinearLayout) view.findViewById(R.id.tvPayPromote);
			try {
				// custom sources are stored as a JSON array under "ziding"
				JSONArray ziding = new JSONArray(t.getString("ziding"));
				// Any malformed entry or a missing key aborts the loop. Rows already built stay,
				// but the "add" row after the loop is then not appended either; a non-array
				// "ziding" shows no custom rows and no add row.
				for (int i = 0; i < ziding.length(); i++) {
					JSONObject obj = ziding.getJSONObject(i);
					View vSen = getLayoutInflater().inflate(R.layout.settings_sen, null);
					t.findTv(vSen, R.id.llSettingsSenYiju).setText(obj.getString("n"));
					t.findTv(vSen, R.id.cbSenYiju).setText(obj.getString("d"));
					LinearLayout llContent = (LinearLayout) t.findV(vSen, R.id.llSettingsSenMain);
					// Each row's listener keeps this parsed array and index i. It edits the list
					// as it was read when this dialog opened.
					llContent.setOnClickListener(new EditSourceItemListener(dialog, ziding, i, obj));
					llSen.addView(vSen);
				}
				view = getLayoutInflater().inflate(R.layout.settings_sen_item, null);
				LinearLayout senAdd = (LinearLayout) view.findViewById(R.id.llSettingsSenBendi);
				senAdd.setOnClickListener(new AddLocalSourceListener(dialog));
				llSen.addView(view);
			} catch (JSONException e) {
			}
		}
		class YijuToggleListener implements android.view.View.OnClickListener{

			/**
			 * The stored flag is flipped on every click and written at once, so pressing 取消
			 * afterwards does not undo it.
			 */
			public void onClick(View v) {
				if (t.getBoolean("senYiju")) {
					t.putBoolean("senYiju", false);
				} else {
					t.putBoolean("senYiju", true);
				}
			}
		}
		class LocalToggleListener implements android.view.View.OnClickListener{

			public void onClick(View v) {
				if (t.getBoolean("senBendi")) {
					t.putBoolean("senBendi", false);
				} else {
					t.putBoolean("senBendi", true);
				}
			}
			
		}
		class TextSizeChangeListener implements android.widget.NumberPicker.OnValueChangeListener{
			private final TextView tv;
			TextSizeChangeListener(TextView tv) {
				this.tv = tv;
			}

			/**
			 * The picker value is passed straight to setTextSize, so 18 gives 18sp text.
			 */
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tv.setTextSize(newVal);
			}
		}
		class SourceEnableCheckListener implements android.content.DialogInterface.OnClickListener{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			SourceEnableCheckListener(CheckBox cbYiju, CheckBox cbBendi) {
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
			}
			/**
			 * An unreadable "ziding" counts as zero custom sources. This only warns when nothing
			 * is enabled; it does not change any setting.
			 */
			public void onClick(DialogInterface dialog, int which) {
				int sourceSize = 0;
				try {
					sourceSize = new JSONArray(t.getString("ziding")).length();
				} catch (JSONException e) {
				}
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && sourceSize == 0) {
					t.toast("您没有启用句源，默认使用一句源！");

				}
			}
		}
		class OpenSourceUrlListener implements android.content.DialogInterface.OnClickListener{

			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://sentences.example/source/");
			}
			
		}
		class BuiltinYijuToastListener implements android.view.View.OnClickListener{

			public void onClick(View v) {
				t.toast("内置的一句源不可编辑！");
			}
		}
		class BuiltinLocalToastListener implements android.view.View.OnClickListener{

			public void onClick(View v) {
				t.toast("内置的本地源不可编辑！");
			}
			
		}
		class EditSourceItemListener implements android.view.View.OnClickListener {
			private final AlertDialog dialog;
			private final JSONArray ziding;
			private final int id;
			private final JSONObject obj;
			EditSourceItemListener(AlertDialog dialog, JSONArray ziding, int id, JSONObject obj) {
				this.dialog = dialog;
				this.ziding = ziding;
				this.id = id;
				this.obj = obj;
			}

			public void onClick(View v) {
				// The list dialog is closed first, and its rows are rebuilt from storage the next
				// time it is opened.
				this.dialog.dismiss();
				View view = findV(R.layout.settings_sen_item_more);
				EditText etSZN = t.findEt(view, R.id.cbSenBendi);
				EditText etSZD = t.findEt(view, R.id.llSettingsSenItem);
				EditText etSZU = t.findEt(view, R.id.tvSettingsSenZidingItemName);
				EditText etSZR = t.findEt(view, R.id.tvSettingsSenZidingItemDes);
				EditText etSZSR = t.findEt(view, R.id.llSettingsSenMore);
				t.getDialog(view, "", "", "确定", new SaveSourceItemListener(ziding, id, etSZN, etSZD, etSZU, etSZR, etSZSR), "取消", null, "删除句源", new DeleteSourceItemListener(obj, ziding, id));
				// getString throws on a missing key, so the fields after the first missing one
				// stay empty.
				try {
					etSZN.setText(obj.getString("n"));
					etSZD.setText(obj.getString("d"));
					etSZU.setText(obj.getString("u"));
					etSZR.setText(obj.getString("r"));
					etSZSR.setText(obj.getString("sr"));
				} catch (JSONException e) {
				}
			}

			class SaveSourceItemListener implements android.content.DialogInterface.OnClickListener {
				private final JSONArray ziding;
				private final int id;
				private final EditText etSZN;
				private final EditText etSZD;
				private final EditText etSZU;
				private final EditText etSZR;
				private final EditText etSZSR;
				SaveSourceItemListener(JSONArray ziding, int id, EditText etSZN, EditText etSZD, EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.ziding = ziding;
					this.id = id;
					this.etSZN = etSZN;
					this.etSZD = etSZD;
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}

				/**
				 * Entries other than the edited one are copied from the array captured when the
				 * list was built, and the whole array is written back. Saved edits on other
				 * entries made after that are overwritten.
				 */
				public void onClick(DialogInterface dialog, int which) {
					JSONArray jSave = new JSONArray();
					try {
						for (int k = 0; k < ziding.length(); k++) {
							if (k == this.id) {
								JSONObject obj_new1 = new JSONObject();
								obj_new1.put("n", etSZN.getText().toString());
								obj_new1.put("d", etSZD.getText().toString());
								obj_new1.put("u", etSZU.getText().toString());
								obj_new1.put("r", etSZR.getText().toString());
								obj_new1.put("sr", etSZSR.getText().toString());
								jSave.put(obj_new1);
							} else {
								jSave.put(ziding.getJSONObject(k));
							}
						}
						t.putString("ziding", jSave.toString());
					} catch (JSONException e) {
					}
				}
			}
			class DeleteSourceItemListener implements android.content.DialogInterface.OnClickListener {
				private final JSONObject obj;
				private final JSONArray ziding;
				private final int id;
				DeleteSourceItemListener(JSONObject obj, JSONArray ziding, int id) {
					this.obj = obj;
					this.ziding = ziding;
					this.id = id;
				}

				/**
				 * Deletion and its toast run directly after the confirmation dialog is created;
				 * they are not tied to its 确定 button.
				 */
				public void onClick(DialogInterface dialog, int which) {
					try {
						t.getDialog(null, "删除句源", "您确定要删除句源 " + this.obj.getString("n") + " 吗？", "确定", null, "取消", null, "", null);
						JSONArray jSave = new JSONArray();
						// Entries after the removed index move down by one, e.g. removing index 1
						// of [A,B,C] stores [A,C]. Indices held by existing row listeners then no
						// longer match the stored list.
						for (int k = 0; k < ziding.length(); k++) {
							if (k != this.id) {
								jSave.put(ziding.getJSONObject(k));
							}
						}
						t.putString("ziding", jSave.toString());
						t.toast("已删除该句源 " + this.obj.getString("n"));
					} catch (JSONException e) {
					}
				}
			}
		}
		class AddLocalSourceListener implements android.view.View.OnClickListener {
			private final AlertDialog dialog;

			AddLocalSourceListener(AlertDialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				this.dialog.dismiss();
				View v_new = findV(R.layout.settings_sen_item_more);
				EditText etSZN = (EditText) v_new.findViewById(R.id.cbSenBendi);
				EditText etSZD = (EditText) v_new.findViewById(R.id.llSettingsSenItem);
				EditText etSZU = (EditText) v_new.findViewById(R.id.tvSettingsSenZidingItemName);
				EditText etSZR = (EditText) v_new.findViewById(R.id.tvSettingsSenZidingItemDes);
				EditText etSZSR = (EditText) v_new.findViewById(R.id.llSettingsSenMore);
				etSZN.setText("自定义句源");
				etSZD.setText("这是一个自定义句源～");
				t.getDialog(v_new, "", "", "确定", new AddSourceItemListener(etSZN, etSZD, etSZU, etSZR, etSZSR), "取消", null, "从云端添加", new OpenSourceUrlAndFinishListener());
			}

			class AddSourceItemListener implements android.content.DialogInterface.OnClickListener {
				private final EditText etSZN;
				private final EditText etSZD;
				private final EditText etSZU;
				private final EditText etSZR;
				private final EditText etSZSR;
				AddSourceItemListener(EditText etSZN, EditText etSZD, EditText etSZU, EditText etSZR, EditText etSZSR) {
					this.etSZN = etSZN;
					this.etSZD = etSZD;
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}

				/**
				 * Unlike edit and delete, this re-reads the stored list, so the new entry is
				 * appended after the current contents.
				 */
				public void onClick(DialogInterface dialog, int which) {
					JSONArray jSave = null;

					try {
						jSave = new JSONArray(t.getString("ziding"));
					} catch (JSONException e) {
						// A missing or unparsable "ziding" is replaced by a one-entry array
						// holding only the new source.
						jSave = new JSONArray();
					} finally {
						JSONObject obj_new = new JSONObject();
						try {
							obj_new.put("n", etSZN.getText()
									.toString());
							obj_new.put("d", etSZD.getText()
									.toString());
							obj_new.put("u", etSZU.getText()
									.toString());
							obj_new.put("r", etSZR.getText()
									.toString());
							obj_new.put("sr", etSZSR.getText()
									.toString());
							jSave.put(obj_new);
							t.putString("ziding", jSave.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}
			}
			class OpenSourceUrlAndFinishListener implements android.content.DialogInterface.OnClickListener {

				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://sentences.example/source/");
					// The settings activity is closed after the source page is opened.
					finish();
				}
			}
		}
	}
}
