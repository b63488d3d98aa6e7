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

	/**
	 * 设置句源。
	 */
	class SourceSettingsClickListener2 implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// A value that does not parse as a JSON array is replaced with "[]" before
				// anything else reads "ziding". Without this, the parse further down would throw,
				// and neither the source cards nor the add button would be shown.
				new JSONArray(t.getString("ziding"));// 试着解析一下ziding字符串
			} catch (JSONException e) {
				// 解析失败，说明存的不是一个正规的数组
				t.putString("ziding", new JSONArray().toString());// 重置为空数组
			}

			View layout = findV(R.layout.settings_sen);// 引入自定义的对话框视图
			final CheckBox primaryUrlListBtn = (CheckBox) layout
					.findViewById(R.id.llPayPromoteMsg);
			final CheckBox primaryMsgListBtn = (CheckBox) layout
					.findViewById(R.id.llSettingsSenMain);
			primaryUrlListBtn.setChecked(t.getBoolean("senYiju"));// 设定内置句源的开关状态
			primaryMsgListBtn.setChecked(t.getBoolean("senBendi"));
			primaryUrlListBtn.setOnClickListener(new YijuToggleListener());
			primaryMsgListBtn.setOnClickListener(new BendiToggleListener());

			// The toggles save on every click, so "取消" does not undo them. "确定" only shows a
			// warning and never blocks closing.
			final AlertDialog dialog = t.getDialog(layout, "", "", "确定",
					new NoSourceEnabledWarnListener(primaryUrlListBtn,
							primaryMsgListBtn), "取消", null, "云端句源",
					new OpenSourceUrlListener());// 获取一个带三个按钮的对话框
			LinearLayout primaryUrlList = (LinearLayout) layout
					.findViewById(R.id.tvPayPromoteUrl);// 定义一句源的编辑按钮
			primaryUrlList.setOnClickListener(new BuiltinYijuEditBlockListener());
			LinearLayout primaryMsgList = (LinearLayout) layout
					.findViewById(R.id.tvPayPromoteMsg);// 定义本地源的编辑按钮
			primaryMsgList.setOnClickListener(new BuiltinBendiEditBlockListener());

			LinearLayout zidingListLayout = (LinearLayout) layout
					.findViewById(R.id.tvPayPromoteState);
			JSONArray array;
			// Any JSONException here is swallowed, and it also skips the add button. This relies
			// on the reset above so that "ziding" normally parses.
			try {
				array = new JSONArray(t.getString("ziding"));
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);
					// This inflates with a null parent, so each card is laid out by
					// zidingListLayout when it is added.
					final View zidingLayout = getLayoutInflater().inflate(
							R.layout.settings_sen_item, null);// 从项目文件加载自定义句源布局
					( t.findTv(zidingLayout, R.id.cbSenYiju)).setText(item
							.getString("n"));
					( t.findTv(zidingLayout,
							R.id.llSettingsSenBendi)).setText(item
							.getString("d"));
					(  ( LinearLayout)  t.findV(zidingLayout,
							R.id.llSettingsSenYiju)).setOnClickListener(new EditSourceItemListener(
							dialog, array, i, item));// 设定该句源点击事件
					zidingListLayout.addView(zidingLayout);// 把自定义句源布局加入到我们的对话框
				}
				final View moreZidingLayout = getLayoutInflater().inflate(
						R.layout.settings_sen_item_more, null);// 最后添加一个添加句源按钮
				((LinearLayout) moreZidingLayout.findViewById(R.id.cbSenBendi))
						.setOnClickListener(new AddSourceDialogListener(dialog));
				// 设定它的点击事件
				zidingListLayout.addView(moreZidingLayout);// 然后丢到我们对话框
			} catch (JSONException e1) {
			}
		}

		/**
		 * 文字尺寸选择监听器。
		 */
		class TextSizePickerListener implements NumberPicker.OnValueChangeListener {
			private final TextView tv;

			TextSizePickerListener(TextView tv) {
				this.tv = tv;
			}

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// TextView.setTextSize(float) reads the value as scaled pixels (sp).
				tv.setTextSize(newVal);// 改文字大小
			}

		}

		/**
		 * 一句源切换监听器。
		 */
		class YijuToggleListener implements View.OnClickListener {
			@Override
			public void onClick(View button) {
				// This flips the stored flag rather than reading the checkbox. The two stay in
				// step only because the box was set from the same flag when the dialog was built.
				if (t.getBoolean("senYiju")) {
					t.putBoolean("senYiju", false);// 若开着，则关闭一句源
				} else {
					t.putBoolean("senYiju", true);// 反之，开启一句源
				}
			}
		}

		/**
		 * 本地源切换监听器。
		 */
		class BendiToggleListener implements View.OnClickListener {
			@Override
			public void onClick(View button) {
				if (t.getBoolean("senBendi")) {
					t.putBoolean("senBendi", false);// 若开着，则关闭本地源
				} else {
					t.putBoolean("senBendi", true);// 反之，开启本地源
				}
			}
		}

		/**
		 * 无源启用警告监听器。
		 */
		class NoSourceEnabledWarnListener implements
				DialogInterface.OnClickListener {
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If "ziding" does not parse, this stays 0 and counts as having no custom sources.
				int zidingSize = 0;
				try {
					zidingSize = new JSONArray(t.getString("ziding"))
							.length();
				} catch (JSONException e) {
				}// 看看有几个自定义句源

				// The warning appears only when both built-in sources are off and the custom list
				// is empty.
				if (!cbYiju.isChecked() && !cbBendi.isChecked()
						&& zidingSize == 0) {
					t.toast("您没有启用句源，默认使用一句源！");
				}
			}

			NoSourceEnabledWarnListener(CheckBox cb1, CheckBox cb2) {
				this.cbYiju = cb1;
				this.cbBendi = cb2;
			}
		}

		/**
		 * 打开句源地址监听器。
		 */
		class OpenSourceUrlListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.postUrl("http://quotes.example/source/");
			}

		}

		/**
		 * 禁止编辑一句源监听器。
		 */
		class BuiltinYijuEditBlockListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				t.toast("内置的一句源不可编辑！");
			}
		}

		/**
		 * 禁止编辑本地源监听器。
		 */
		class BuiltinBendiEditBlockListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				t.toast("内置的本地源不可编辑！");
			}
		}

		/**
		 * 编辑自定义句源项目监听器。
		 */
		class EditSourceItemListener implements View.OnClickListener {
			private final AlertDialog dialog;
			private final JSONArray sources;
			private final int index;
			private final JSONObject item;

			EditSourceItemListener(AlertDialog dialog, JSONArray sources,
					int index, JSONObject item) {
				this.dialog = dialog;
				this.sources = sources;
				this.index = index;
				this.item = item;
			}

			@Override
			public void onClick(View v) {
				// The list dialog closes first; it is built again from "ziding" the next time it
				// is opened.
				dialog.dismiss();// 弹出一个对话框，这个对话框是自定义句源的编辑视图

				View layout = findV( R.layout.settings_sen_ziding);
				EditText name = t.findEt(layout, R.id.llSettingsSenItem);
				EditText desc = t.findEt(layout, R.id.tvSettingsSenZidingItemName);
				EditText url = t.findEt(layout, R.id.tvSettingsSenZidingItemDes);
				EditText rule = t.findEt(layout, R.id.llSettingsSenMore);
				EditText sourceRule = t.findEt(layout, R.id.etSenZidingName);

				t.getDialog(layout, "", "", "确定",
						new SaveEditedSourceListener(sources, index, name, desc,
								url, rule, sourceRule), "取消", null, "删除句源",
						new DeleteSourcePromptListener(item, sources, index));

				// Fields fill in order n, d, u, r, sr. The first missing key stops the rest, which
				// leave those boxes empty.
				try {
					name.setText(item.getString("n"));// 把卡片点击的内容代入
					desc.setText(item.getString("d"));
					url.setText(item.getString("u"));
					rule.setText(item.getString("r"));
					sourceRule.setText(item.getString("sr"));
				} catch (JSONException e) {
				}

			}

			/**
			 * 保存编辑的句源监听器。
			 */
			class SaveEditedSourceListener implements
					DialogInterface.OnClickListener {
				private final JSONArray sources;
				private final int index;
				private final EditText nameEt;
				private final EditText descEt;
				private final EditText urlEt;
				private final EditText ruleEt;
				private final EditText srcRuleEt;

				SaveEditedSourceListener(JSONArray sources, int index,
						EditText nameEt, EditText descEt, EditText urlEt,
						EditText ruleEt, EditText srcRuleEt) {
					this.sources = sources;
					this.index = index;
					this.nameEt = nameEt;
					this.descEt = descEt;
					this.urlEt = urlEt;
					this.ruleEt = ruleEt;
					this.srcRuleEt = srcRuleEt;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This copies every entry and puts a new five-key object at index, so any
					// other keys on the edited entry are dropped. If index is past the end,
					// nothing is replaced and the same list is written back.
					JSONArray newSources = new JSONArray();
					try {
						for (int i = 0; i < sources.length(); i++) {// 遍历句源数组
							if (i == index) {
								// 把当前句源与之前句源分开，保存当前编辑的句源
								JSONObject updatedItem = new JSONObject();
								updatedItem.put("n", nameEt.getText().toString());
								updatedItem.put("d", descEt.getText().toString());
								updatedItem.put("u", urlEt.getText().toString());
								updatedItem.put("r", ruleEt.getText().toString());
								updatedItem.put("sr", srcRuleEt.getText().toString());
								newSources.put(updatedItem);
							} else {
								newSources.put(sources.getJSONObject(i));
							}
						}

						t.putString("ziding", newSources.toString());// 成功编辑
					} catch (JSONException e) {
					}
				}
			}

			/**
			 * 删除句源提示监听器。
			 */
			class DeleteSourcePromptListener implements
					DialogInterface.OnClickListener {
				private final JSONObject item;
				private final JSONArray sources;
				private final int index;

				DeleteSourcePromptListener(JSONObject item, JSONArray sources,
						int index) {
					this.item = item;
					this.sources = sources;
					this.index = index;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A source with no "n" key throws here, so only the failure toast shows and no
					// confirmation dialog opens.
					try {
						t.getDialog(
								null,
								"删除句源",
								"您将不会收到这个句源的推送内容，确定要删除句源 "
										+ item.getString("n") + " 吗？",
								"确定",
								new ConfirmDeleteSourceListener(sources, index,
										item), "取消", null, "", null);
					} catch (JSONException e) {
						t.toast("删除句源失败");
					}

				}

				/**
				 * 确认删除句源监听器。
				 */
				class ConfirmDeleteSourceListener implements
						DialogInterface.OnClickListener {
					private final JSONArray sources;
					private final int index;
					private final JSONObject item;

					ConfirmDeleteSourceListener(JSONArray sources, int index,
							JSONObject item) {
						this.sources = sources;
						this.index = index;
						this.item = item;
					}

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							JSONArray newSources = new JSONArray();
							// The kept entries close up, so each later entry moves down one place.
							// Cards built from the old array still hold the old positions.
							for (int i = 0; i < sources.length(); i++) {
								if (i != index) {
									newSources.put(sources.getJSONObject(i));
								}
							}

							t.putString("ziding",
									newSources.toString());
							t.toast("已删除该句源 " + item.getString("n"));
						} catch (JSONException e) {
							t.toast("删除句源失败");
						}
					}

				}
			}
		}

		/**
		 * 添加句源对话框监听器。
		 */
		class AddSourceDialogListener implements View.OnClickListener {
			private final AlertDialog dialog;

			AddSourceDialogListener(AlertDialog dialog) {
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {
				// This closes the list dialog before the empty editor opens.
				dialog.dismiss();// 点击此项，也是弹出一个自定义句源的视图，不过是新的

				View layout = findV( R.layout.settings_sen_ziding);
				EditText name = (EditText) layout
						.findViewById(R.id.llSettingsSenItem);
				EditText desc = (EditText) layout
						.findViewById(R.id.tvSettingsSenZidingItemName);
				EditText url = (EditText) layout
						.findViewById(R.id.tvSettingsSenZidingItemDes);
				EditText rule = (EditText) layout
						.findViewById(R.id.llSettingsSenMore);
				EditText sourceRule = (EditText) layout
						.findViewById(R.id.etSenZidingName);

				// Only the name and description get defaults; the URL, rule and source rule start
				// empty.
				name.setText("自定义句源");
				desc.setText("这是一个自定义句源～");

				t.getDialog(layout, "", "", "确定",
						new SaveNewSourceListener(name, desc, url, rule,
								sourceRule), "取消", null, "从云端添加",
						new AddFromCloudListener());
			}

			/**
			 * 保存新句源监听器。
			 */
			class SaveNewSourceListener implements
					DialogInterface.OnClickListener {
				private final EditText nameEt;
				private final EditText descEt;
				private final EditText urlEt;
				private final EditText ruleEt;
				private final EditText srcRuleEt;

				SaveNewSourceListener(EditText nameEt, EditText descEt,
						EditText urlEt, EditText ruleEt, EditText srcRuleEt) {
					this.nameEt = nameEt;
					this.descEt = descEt;
					this.urlEt = urlEt;
					this.ruleEt = ruleEt;
					this.srcRuleEt = srcRuleEt;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONArray sources = null;
					try {
						sources = new JSONArray(t.getString("ziding"));// 这个是存有所有自定义句源的数组
					} catch (JSONException e) {
						sources = new JSONArray();
					} finally {
						JSONObject newSource = new JSONObject();
						try {
							newSource.put("n", nameEt.getText().toString());
							newSource.put("d", descEt.getText().toString());
							newSource.put("u", urlEt.getText().toString());
							newSource.put("r", ruleEt.getText().toString());
							newSource.put("sr", srcRuleEt.getText().toString());
							sources.put(newSource);// 加入句源数组

							t.putString("ziding", sources.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}

				}
			}

			/**
			 * 从云端添加句源监听器。
			 */
			class AddFromCloudListener implements
					DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.postUrl("http://quotes.example/source/");// 访问官网句源
					// This closes the settings screen after handing the address to t.postUrl.
					finish();// 关闭设置页面
				}

			}
		}
	}
}
