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
	private Tools t;

	class SourceDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// reset the stored custom sources when they are not valid JSON
			try {
				// Parsing here only checks the stored value. On failure it is replaced by an empty
				// array, so every later parse of "ziding" starts from valid JSON.
				JSONArray ziding = new JSONArray(t.getString("ziding"));
			} catch (JSONException ignored) {
				t.putString("ziding", new JSONArray().toString());
			}
			View layoutView = inflateLayout(R.layout.settings_sen);
			CheckBox cbYiju = (CheckBox) layoutView.findViewById(R.id.llPayPromoteMsg);
			CheckBox cbBendi = (CheckBox) layoutView.findViewById(R.id.llSettingsSenMain);
			cbYiju.setChecked(t.getBoolean("senYiju"));
			cbBendi.setChecked(t.getBoolean("senBendi"));
			cbYiju.setOnClickListener(new YijuToggleListener());
			cbBendi.setOnClickListener(new BendiToggleListener());
			// The dialog is built before the source rows so that each row's listener can hold it
			// and dismiss it when opening the editor.
			AlertDialog dialog = t.getDialog(layoutView, "", "", "确定", new ImageSizeListener(cbYiju, cbBendi), "取消",
					null, "云端句源", new GetSenNowListener());
			((LinearLayout) layoutView.findViewById(R.id.tvPayPromoteUrl)).setOnClickListener(new MessageZidingYijuListener());
			((LinearLayout) layoutView.findViewById(R.id.tvPayPromoteMsg)).setOnClickListener(new MessageCopyYijuListener());
			LinearLayout llSenCd = (LinearLayout) layoutView.findViewById(R.id.tvPayPromoteState);
			try {
				JSONArray ziding = new JSONArray(t.getString("ziding"));
				// Each stored entry must have "n" and "d". A missing key throws, which ends the
				// loop and also skips the "add more" row below, because both share this try block.
				for (int i = 0; i < ziding.length(); ++i) {
					JSONObject one = ziding.getJSONObject(i);
					View one_item = getLayoutInflater().inflate(R.layout.settings_sen_item, null);
					t.findTv(one_item, R.id.cbSenYiju).setText(one.getString("n"));
					t.findTv(one_item, R.id.llSettingsSenBendi).setText(one.getString("d"));
					LinearLayout click = (LinearLayout) t.findV(one_item, R.id.llSettingsSenYiju);
					// The listener keeps this parsed array and index i. Save and delete rebuild
					// from that copy, not from a fresh read of storage.
					EditSourceClickListener clickListener = new EditSourceClickListener(dialog, ziding, i, one);
					click.setOnClickListener(clickListener);
					llSenCd.addView(one_item);
				}
				View addMore = getLayoutInflater().inflate(R.layout.settings_sen_item_more, null);
				((LinearLayout) addMore.findViewById(R.id.cbSenBendi)).setOnClickListener(new SenNewUpdate(dialog));
				llSenCd.addView(addMore);
			} catch (JSONException ignored) {
			}

		}

		class TextSizeChangeListener implements NumberPicker.OnValueChangeListener {
			private final TextView tv;

			@Override
			public void onValueChange(NumberPicker picker, int i, int i1) {
				// i1 is the picker's new value, passed straight through as the text size in scaled
				// pixels.
				tv.setTextSize((float) i1);
			}

			TextSizeChangeListener(TextView view) {
				tv = view;
			}
		}

		class YijuToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				// This flips the stored flag on every click without reading the checkbox. It stays
				// in step with the box only because the box was initialised from this flag when
				// the dialog opened.
				if (t.getBoolean("senYiju")) {
					t.putBoolean("senYiju", false);
				} else {
					t.putBoolean("senYiju", true);
				}
			}
		}

		class BendiToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				if (t.getBoolean("senBendi")) {
					t.putBoolean("senBendi", false);
				} else {
					t.putBoolean("senBendi", true);
				}
			}
		}

		class ImageSizeListener implements DialogInterface.OnClickListener {
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// count stays 0 when the stored list cannot be parsed, so the warning can still
				// fire.
				int count = 0;
				try {
					count = new JSONArray(t.getString("ziding")).length();
				} catch (JSONException ignored) {
				}
				// warn when no source at all is enabled
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && count == 0) {
					t.toast("您没有启用句源，默认使用一句源！");
				}
			}

			ImageSizeListener(CheckBox box, CheckBox box1) {
				cbYiju = box;
				cbBendi = box1;
			}
		}

		class GetSenNowListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://yijuzhan.com/source/");
			}
		}

		class MessageZidingYijuListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				t.toast("内置的一句源不可编辑！");
			}
		}

		class MessageCopyYijuListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				t.toast("内置的本地源不可编辑！");
			}
		}

		class EditSourceClickListener implements View.OnClickListener {
			private final AlertDialog dialog;
			private final JSONArray ziding;
			private final int id;
			private final JSONObject obj;

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				View layoutView = inflateLayout(R.layout.settings_sen_ziding);
				EditText etName = t.findEt(layoutView, R.id.llSettingsSenItem);
				EditText etDes = t.findEt(layoutView, R.id.tvSettingsSenZidingItemName);
				EditText etUrl = t.findEt(layoutView, R.id.tvSettingsSenZidingItemDes);
				EditText etRule = t.findEt(layoutView, R.id.llSettingsSenMore);
				EditText etStartRegex = t.findEt(layoutView, R.id.etSenZidingName);
				t.getDialog(layoutView, "", "", "确定",
						new SaveSenEditListener(ziding, id, etName, etDes, etUrl, etRule, etStartRegex), "取消",
						null, "删除句源", new CheckDeleteSourceListener(obj, ziding, id));
				// The fields are filled in the order n, d, u, r, sr. The first missing key stops
				// the filling, so the fields after it stay empty. If "u" is missing, for example,
				// url, rule and start regex stay blank.
				try {
					etName.setText(obj.getString("n"));
					etDes.setText(obj.getString("d"));
					etUrl.setText(obj.getString("u"));
					etRule.setText(obj.getString("r"));
					etStartRegex.setText(obj.getString("sr"));
				} catch (JSONException ignored) {
				}
			}

			EditSourceClickListener(AlertDialog dialog, JSONArray ziding, int id, JSONObject obj) {
				this.dialog = dialog;
				this.ziding = ziding;
				this.id = id;
				this.obj = obj;
			}

			class SaveSenEditListener implements DialogInterface.OnClickListener {
				private final EditText etName;
				private final EditText etDes;
				private final EditText etUrl;
				private final EditText etRule;
				private final EditText etStartRegex;
				private final int id;
				private final JSONArray ziding;

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This rebuilds the whole list, replacing only the entry at position id and
					// copying the rest unchanged. With three entries and id 1, the result is
					// entries 0 and 2 as they were, with the edited one between them.
					JSONArray newZd = new JSONArray();
					try {
						for (int i = 0; i < ziding.length(); ++i) {
							if (i == id) {
								JSONObject newUpdate = new JSONObject();
								newUpdate.put("n", etName.getText().toString());
								newUpdate.put("d", etDes.getText().toString());
								newUpdate.put("u", etUrl.getText().toString());
								newUpdate.put("r", etRule.getText().toString());
								newUpdate.put("sr", etStartRegex.getText().toString());
								newZd.put(newUpdate);
							} else {
								JSONObject beChange = ziding.getJSONObject(i);
								newZd.put(beChange);
							}
						}
						t.putString("ziding", newZd.toString());
					} catch (JSONException ignored) {
					}
				}

				SaveSenEditListener(JSONArray ziding, int id, EditText etName, EditText etDes, EditText etUrl, EditText etRule, EditText etStartRegex) {
					this.etName = etName;
					this.etDes = etDes;
					this.etUrl = etUrl;
					this.etRule = etRule;
					this.etStartRegex = etStartRegex;
					this.id = id;
					this.ziding = ziding;
				}
			}

			class CheckDeleteSourceListener implements DialogInterface.OnClickListener {
				private final JSONObject obj;
				private final JSONArray ziding;
				private final int id;

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The name is needed for the confirmation text. If "n" is missing, a
						// failure toast is shown instead of the confirmation.
						t.getDialog(null, "删除句源", "您将不会收到这个句源的推送内容，确定要删除句源 " + obj.getString("n") + " 吗？",
								"确定", new DeleteSourceListener(ziding, id, obj), "取消", null, "", null);
					} catch (JSONException ignored) {
						t.toast("删除句源失败");
					}
				}

				CheckDeleteSourceListener(JSONObject obj, JSONArray ziding, int id) {
					this.obj = obj;
					this.ziding = ziding;
					this.id = id;
				}

				class DeleteSourceListener implements DialogInterface.OnClickListener {
					private final JSONArray ziding;
					private final int id;
					private final JSONObject obj;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							JSONArray newZD = new JSONArray();
							// The result keeps every entry except the one at index id, in the
							// original order. A four-entry list with id 2 stores entries 0, 1 and
							// 3.
							for (int i = 0; i < ziding.length(); ++i) {
								if (i != id) {
									newZD.put(ziding.getJSONObject(i));
								}
							}
							t.putString("ziding", newZD.toString());
							t.toast("已删除该句源 " + obj.getString("n"));
						} catch (JSONException ignored) {
							t.toast("删除句源失败");
						}
					}

					DeleteSourceListener(JSONArray ziding, int id, JSONObject obj) {
						this.ziding = ziding;
						this.id = id;
						this.obj = obj;
					}
				}
			}
		}

		class SenNewUpdate implements View.OnClickListener {
			private final AlertDialog mainDialog;

			@Override
			public void onClick(View view) {
				mainDialog.dismiss();
				View layoutView = inflateLayout(R.layout.settings_sen_ziding);
				EditText etName = (EditText) layoutView.findViewById(R.id.llSettingsSenItem);
				EditText etDes = (EditText) layoutView.findViewById(R.id.tvSettingsSenZidingItemName);
				EditText etUrl = (EditText) layoutView.findViewById(R.id.tvSettingsSenZidingItemDes);
				EditText etRule = (EditText) layoutView.findViewById(R.id.llSettingsSenMore);
				EditText etStartRegex = (EditText) layoutView.findViewById(R.id.etSenZidingName);
				// A new source starts with a default name and description. The url, rule and start
				// regex fields start empty.
				etName.setText("自定义句源");
				etDes.setText("这是一个自定义句源～");

				t.getDialog(layoutView, "", "", "确定",
						new SaveSenNewListener(etName, etDes, etUrl, etRule, etStartRegex), "取消",
						null, "从云端添加", new OpenCloudSourceListener());

			}

			SenNewUpdate(AlertDialog dialog) {
				mainDialog = dialog;
			}

			class SaveSenNewListener implements DialogInterface.OnClickListener {
				private final EditText etName;
				private final EditText etDes;
				private final EditText etUrl;
				private final EditText etRule;
				private final EditText etStartRegex;

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An unparsable stored value is treated as an empty list. The finally block
					// then always appends the new entry and writes the list back.
					JSONArray ziding = null;
					try {
						ziding = new JSONArray(t.getString("ziding"));
					} catch (JSONException ignored) {
						ziding = new JSONArray();
					} finally {
						JSONObject json = new JSONObject();
						try {
							json.put("n", etName.getText().toString());
							json.put("d", etDes.getText().toString());
							json.put("u", etUrl.getText().toString());
							json.put("r", etRule.getText().toString());
							json.put("sr", etStartRegex.getText().toString());
							ziding.put(json);
							t.putString("ziding", ziding.toString());
						} catch (JSONException ignored) {
							t.toast("添加句源时异常");
						}
					}
				}

				SaveSenNewListener(EditText etName, EditText etDes, EditText etUrl, EditText etRule, EditText etStartRegex) {
					this.etName = etName;
					this.etDes = etDes;
					this.etUrl = etUrl;
					this.etRule = etRule;
					this.etStartRegex = etStartRegex;
				}
			}

			class OpenCloudSourceListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://yijuzhan.com/source/");
					// This closes the settings screen after handing the page off to postUrl.
					finish();
				}
			}
		}
	}
}
