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

	/** -------------------------------- 以下是 一句来源 -------------------------------- */
	/**
	 * 一句来源弹出窗事件监听器
	 * 
	 */
	class SourceDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 如果没有自定义句源数组，就声明一个空的
			try {
				// Makes sure "ziding" always parses as a JSON array before the list below and the
				// other handlers read it. A stored value that fails to parse is replaced with an
				// empty array, so those entries are discarded.
				new JSONArray(t.getString("ziding"));
			} catch (JSONException e1) {
				t.putString("ziding", new JSONArray().toString());
			}

			// 弹置窗口
			View view = inflateLayout(Settings.this, R.layout.settings_sen);

			View sen_yiju = view.findViewById(R.id.llPayPromoteMsg);// 官方句库
			View sen_bendi = view.findViewById(R.id.llSettingsSenMain);// 本地句库
			((CheckBox) sen_yiju).setChecked(t.getBoolean("senYiju"));// 显示官方句库选择情况
			((CheckBox) sen_bendi).setChecked(t.getBoolean("senBendi"));// 显示本地句库选择情况
			sen_yiju.setOnClickListener(new ToggleYijuListener());
			sen_bendi.setOnClickListener(new ToggleBendiListener());

			// The dialog is built before the custom rows so that each row's handler and the add
			// button can dismiss it when they open their own dialog.
			AlertDialog dialog = t.getDialog(view, "", "", "确定",
					new ConfirmNoSourceListener((CheckBox) sen_yiju,
							(CheckBox) sen_bendi), "取消", null, "云端句源",
					new OpenSourceUrlListener());// 确定-自定义句源布局；确定按钮-再次确认是否没有选择任何句源；取消按钮；中间按钮-打开句源更新页面

			// 内置的一句推荐
			((LinearLayout) view.findViewById(R.id.tvPayPromoteUrl))
					.setOnClickListener(new BuiltinYijuClickListener());

			// 内置的本地句源
			((LinearLayout) view.findViewById(R.id.tvPayPromoteMsg))
					.setOnClickListener(new BuiltinBendiClickListener());

			// 添加自定义句源
			LinearLayout zidingList = (LinearLayout) view
					.findViewById(R.id.tvPayPromoteState);
			// A missing "n" or "d" in any entry throws here and ends the whole block. The rows
			// after it and the add button are then not shown.
			try {
				JSONArray ziding = new JSONArray(t.getString("ziding"));
				for (int i = 0; i < ziding.length(); i++) {
					JSONObject obj = ziding.getJSONObject(i);
					View senView = getLayoutInflater().inflate(
							R.layout.settings_sen_item, null);
					t.findTv(senView, R.id.cbSenYiju).setText(
							obj.getString("n"));// 句源名
					t.findTv(senView, R.id.llSettingsSenBendi).setText(
							obj.getString("d"));// 句源描述
					((LinearLayout) t.findV(senView, R.id.llSettingsSenYiju))
							.setOnClickListener(new EditSourceItemListener(
									dialog, ziding, i, obj));
					zidingList.addView(senView);
				}
				// 添加句源按钮
				View senViewMore = getLayoutInflater().inflate(
						R.layout.settings_sen_item_more, null);
				((LinearLayout) senViewMore.findViewById(R.id.cbSenBendi))
						.setOnClickListener(new AddSourceListener(dialog));// 传入的 dialog 会在点击后 dismiss()
				zidingList.addView(senViewMore);
			} catch (JSONException e) {

			}
		}

		/**
		 * 字体大小变化的监听器
		 * 
		 */
		class TextSizeChangeListener implements
				NumberPicker.OnValueChangeListener {

			private final TextView tv;

			TextSizeChangeListener(TextView tv) {
				this.tv = tv;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// TextView.setTextSize(float) treats the picker value as scaled pixels, so 18
				// means 18sp.
				tv.setTextSize(newVal);
			}

		}

		/**
		 * 切换开启，停用【官方一句】
		 * 
		 */
		class ToggleYijuListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Flips the stored flag without reading the checkbox. It stays in step with the
				// box only because the box was set from the same flag when the dialog opened.
				if (t.getBoolean("senYiju")) {
					t.putBoolean("senYiju", false);
				} else {
					t.putBoolean("senYiju", true);
				}
			}

		}

		/**
		 * 切换开启，停用【本地句库】
		 * 
		 */
		class ToggleBendiListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Same flip as for "senYiju", applied to the "senBendi" flag.
				if (t.getBoolean("senBendi")) {
					t.putBoolean("senBendi", false);
				} else {
					t.putBoolean("senBendi", true);
				}
			}

		}

		/**
		 * 句源列表窗口的确定按钮监听器
		 * 
		 */
		class ConfirmNoSourceListener implements
				DialogInterface.OnClickListener {

			private final CheckBox cbYiju;
			private final CheckBox cbBendi;

			ConfirmNoSourceListener(CheckBox senYiji, CheckBox sbBendi) {
				this.cbYiju = senYiji;
				this.cbBendi = sbBendi;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int ziding = 0;// 自定义列表个数
				try {
					// A stored value that fails to parse counts as zero custom sources.
					ziding = new JSONArray(t.getString("ziding")).length();
				} catch (JSONException e) {
				}
				// 没有一个选项选中
				if (!cbYiju.isChecked() && !cbBendi.isChecked() && ziding == 0) {
					t.toast("您没有启用句源，默认使用一句源！");
				}
			}

		}

		class OpenSourceUrlListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://sentence-source.example/source/");
			}

		}

		/**
		 * 内置 一句推荐 监听器
		 * 
		 */
		class BuiltinYijuClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				t.toast("内置的一句源不可编辑！");
			}

		}

		/**
		 * 内置 本地句源 监听器
		 * 
		 */
		class BuiltinBendiClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				t.toast("内置的本地源不可编辑！");
			}

		}

		/**
		 * 编辑句源窗口
		 * 
		 */
		class EditSourceItemListener implements View.OnClickListener {

			private final AlertDialog dialog;
			private final JSONArray array;
			private final int index;
			private final JSONObject obj;

			EditSourceItemListener(AlertDialog dialog, JSONArray array,
					int index, JSONObject obj) {
				super();
				this.dialog = dialog;
				this.array = array;
				this.index = index;
				this.obj = obj;
			}

			@Override
			public void onClick(View v) {
				// 先关闭上个弹窗
				dialog.dismiss();

				View zidingView = inflateLayout(Settings.this,
						R.layout.settings_sen_ziding);
				EditText zidingName = t.findEt(zidingView,
						R.id.llSettingsSenItem);// 句源名
				EditText zidingDes = t.findEt(zidingView,
						R.id.tvSettingsSenZidingItemName);// 句源描述
				EditText zidingUrl = t.findEt(zidingView,
						R.id.tvSettingsSenZidingItemDes);// 句源地址
				EditText zidingRule = t.findEt(zidingView,
						R.id.llSettingsSenMore);// 句源规则
				EditText zidingRule2 = t.findEt(zidingView,
						R.id.etSenZidingName);// 句源规则2
				t.getDialog(zidingView, "", "", "确定",
						new SaveSourceListener(array, index, zidingName,
								zidingDes, zidingUrl, zidingRule, zidingRule2),
						"取消", null, "删除句源", new DeleteSourceListener(obj,
								array, index));

				// The fields are filled after the dialog is shown. The first missing key stops the
				// filling, so an entry without "sr" fills only the first four fields.
				try {
					zidingName.setText(obj.getString("n"));
					zidingDes.setText(obj.getString("d"));
					zidingUrl.setText(obj.getString("u"));
					zidingRule.setText(obj.getString("r"));
					zidingRule2.setText(obj.getString("sr"));
				} catch (JSONException e) {
				}

			}

			class SaveSourceListener implements DialogInterface.OnClickListener {

				private final JSONArray array;
				private final int index;
				private final EditText nameEdit;
				private final EditText descEdit;
				private final EditText urlEdit;
				private final EditText ruleEdit;
				private final EditText srEdit;

				SaveSourceListener(JSONArray array, int index,
						EditText nameEdit, EditText descEdit, EditText urlEdit,
						EditText ruleEdit, EditText srEdit) {
					this.array = array;
					this.index = index;
					this.nameEdit = nameEdit;
					this.descEdit = descEdit;
					this.urlEdit = urlEdit;
					this.ruleEdit = ruleEdit;
					this.srEdit = srEdit;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 重建句源列表
					JSONArray array2 = new JSONArray();
					// Rebuilds the list in the same order and replaces only the entry at the
					// index. Example: [a, b, c] with index 1 becomes [a, edited b, c].
					try {
						// 遍历所有数据
						for (int i = 0; i < array.length(); i++) {
							// 如果是当前句源，就编辑后再添加
							if (i == index) {
								// 添加自定义句源
								JSONObject obj = new JSONObject();
								obj.put("n", nameEdit.getText().toString());// 句源名
								obj.put("d", descEdit.getText().toString());// 句源说明
								obj.put("u", urlEdit.getText().toString());// 句源地址
								obj.put("r", ruleEdit.getText().toString());// 句源规则
								obj.put("sr", srEdit.getText().toString());// 句源规则2
								array2.put(obj);
								continue;
							}
							// 不是，就直接添加
							JSONObject obj = array.getJSONObject(i);
							array2.put(obj);
						}
						// 重新保存列表
						t.putString("ziding", array2.toString());
					} catch (JSONException e) {
					}

				}

			}

			class DeleteSourceListener implements
					DialogInterface.OnClickListener {

				private final JSONObject obj;
				private final JSONArray array;
				private final int index;

				DeleteSourceListener(JSONObject obj, JSONArray array, int index) {
					this.obj = obj;
					this.array = array;
					this.index = index;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						t.getDialog(
								null,
								"删除句源",
								"您将不会收到这个句源的推送内容，确定要删除句源 "
										+ obj.getString("n") + " 吗？",
								"确定", new ConfirmDeleteSourceListener(array,
										index, obj), "取消", null, "", null);
					} catch (JSONException e) {
						// An entry without a name fails here, so no confirmation is shown and
						// nothing is deleted.
						t.toast("删除句源失败");
					}
				}

				class ConfirmDeleteSourceListener implements
						DialogInterface.OnClickListener {

					private final JSONArray array;
					private final int index;
					private final JSONObject obj;

					ConfirmDeleteSourceListener(JSONArray array, int index,
							JSONObject obj) {
						this.array = array;
						this.index = index;
						this.obj = obj;
					}

					@Override
					public void onClick(DialogInterface dialog2, int which) {
						try {
							// Copies every entry except the one at the index. Example: [a, b, c]
							// with index 0 becomes [b, c].
							JSONArray array2 = new JSONArray();
							// 遍历所有句源
							for (int i = 0; i < array.length(); i++) {
								// 排除当前需要删除的句源
								if (i == index) {
									continue;
								}
								// 其余的直接添加
								JSONObject obj = array.getJSONObject(i);
								array2.put(obj);
							}
							// 重新保存列表
							t.putString("ziding", array2.toString());
							// This runs after the shortened list is already saved. If "n" is
							// missing, the failure message appears even though the entry was
							// removed.
							t.toast("已删除该句源 " + obj.getString("n"));
						} catch (JSONException e) {
							t.toast("删除句源失败");
						}
					}

				}
			}

		}

		/**
		 * 添加句源按钮监听器-点击弹出句源编写弹窗
		 * 
		 */
		class AddSourceListener implements View.OnClickListener {

			private final AlertDialog dialog;

			AddSourceListener(AlertDialog dialog) {
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {
				// 先关闭上个弹窗
				dialog.dismiss();

				View zidingView = inflateLayout(Settings.this,
						R.layout.settings_sen_ziding);
				EditText zidingName = (EditText) zidingView
						.findViewById(R.id.llSettingsSenItem);// 句源名
				EditText zidingDes = (EditText) zidingView
						.findViewById(R.id.tvSettingsSenZidingItemName);// 句源描述
				EditText zidingUrl = (EditText) zidingView
						.findViewById(R.id.tvSettingsSenZidingItemDes);// 句源地址
				EditText zidingRule = (EditText) zidingView
						.findViewById(R.id.llSettingsSenMore);// 句源规则
				EditText zidingRule2 = (EditText) zidingView
						.findViewById(R.id.etSenZidingName);// 句源规则2

				// These are defaults for a new entry; url and both rule fields start empty.
				zidingName.setText("自定义句源");
				zidingDes.setText("这是一个自定义句源～");
				t.getDialog(zidingView, "", "", "确定",
						new SaveNewSourceListener(zidingName, zidingDes,
								zidingUrl, zidingRule, zidingRule2), "取消",
						null, "从云端添加", new OpenCloudSourceListener());// 确定按钮保存自定义句源
			}

			class SaveNewSourceListener implements
					DialogInterface.OnClickListener {

				private final EditText nameEdit;
				private final EditText descEdit;
				private final EditText urlEdit;
				private final EditText ruleEdit;
				private final EditText srEdit;

				SaveNewSourceListener(EditText nameEdit, EditText descEdit,
						EditText urlEdit, EditText ruleEdit, EditText srEdit) {
					this.nameEdit = nameEdit;
					this.descEdit = descEdit;
					this.urlEdit = urlEdit;
					this.ruleEdit = ruleEdit;
					this.srEdit = srEdit;
				}

				@Override
				public void onClick(DialogInterface dialog2, int which) {
					// 自定义列表数组对象
					JSONArray ziding = null;
					// Because the append runs in finally, it happens whether or not parsing
					// succeeded. An unparsable stored value ends up replaced by a list holding
					// only the new entry.
					try {
						ziding = new JSONArray(t.getString("ziding"));
					} catch (JSONException e) {
						ziding = new JSONArray();
					} finally {
						// 添加自定义句源
						JSONObject obj = new JSONObject();
						try {
							obj.put("n", nameEdit.getText().toString());// 句源名
							obj.put("d", descEdit.getText().toString());// 句源说明
							obj.put("u", urlEdit.getText().toString());// 句源地址
							obj.put("r", ruleEdit.getText().toString());// 句源规则
							obj.put("sr", srEdit.getText().toString());// 句源规则2
							ziding.put(obj);
							// 保存列表
							t.putString("ziding", ziding.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}

			}

			class OpenCloudSourceListener implements
					DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://sentence-source.example/source/");
					// Closes the settings screen after asking for the cloud source page to open.
					Settings.this.finish();
				}

			}

		}
	}

	/** -------------------------------- 以上是 一句来源 -------------------------------- */

}
