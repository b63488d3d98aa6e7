package small.word;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Settings extends Activity {
	private Tools t;

	private Handler handler = new DownloadHandler();

	// 查询结果及用于显示它的文本框
	private class C {
		String msg;
		TextView tv;

		public C() {
		}
	}

	class PayPanelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String id = t.getString("id");
			if (id.equals("")) {
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
				return;
			}
			LinearLayout l = (LinearLayout) getLayoutInflater().inflate(
					R.layout.settings_pay, null);
			// 显示购买完整版对话框。
			t.getDialog(l, "", "", "购买完整版", new UserIdDialogListener(id),
					"取消", null, "提交付费", new SubmitPayListener(id));
			TextView tvFreeFirst = t.findTv(l, R.id.tvPayPromote);
			t.setClick(tvFreeFirst, new ActivatePromoteListener(id));
			// 显示付款状态。
			TextView tvPayId = t.findTv(l, R.id.tvPayId);
			String color = "";
			String status = "";
			int state = t.getInt("state");
			if (state == 0) {
				status = " 未购买";
				color = "#FF0000";
			} else if (state == 1) {
				status = " 验证中……";
				color = "#4499EE";
			} else if (state == 2) {
				status = " 已购买";
				color = "#008B00";
			}

			tvPayId.setTextColor(t.parseColor(color));
			tvPayId.setText("用户ID：" + id + " " + status);
		}

		class PurchaseConfirmListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}

			class RandomCodeListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String rand = Long.toString(System.currentTimeMillis())
							.substring(7, 6);
					t.getDialog(
							null,
							"购买完整版",
							"您的付费随机码为：" + rand
									+ "，付费时请务必将此随机码填入转账备注！",
							"购买完整版", new OpenPayHelpListener(), "复制随机码",
							new CopyCodeListener(rand), "", null);
				}

				class CopyCodeListener implements DialogInterface.OnClickListener {
					private final String rand;

					CopyCodeListener(String rand) {
						this.rand = rand;
					}

					@Override
					public void onClick(DialogInterface dialog, int which) {
						t.copyStr("已复制 " + rand);
					}
				}

				class OpenPayHelpListener implements DialogInterface.OnClickListener {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						t.postUrl("http://mirror.example/help/pay.html");
					}
				}
			}
		}

		class UserIdDialogListener implements DialogInterface.OnClickListener {
			private final String id;

			UserIdDialogListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.getDialog(
						null,
						"购买完整版",
						"您的用户ID为：" + id + "，转账时请务必将用户ID填入转账备注，否则会购买失败！！！",
						"复制ID继续购买", new CopyIdListener(id), "取消", null, "", null);
			}

			class CopyIdListener implements DialogInterface.OnClickListener {
				private final String id;

				CopyIdListener(String id) {
					this.id = id;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.copyStr(id);
					t.toast("已复制用户ID " + id);
					t.postUrl("http://app.example/help/pay.html");
				}
			}
		}

		class SubmitPayListener implements DialogInterface.OnClickListener {
			private final String id;

			SubmitPayListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 提交购买
				new Thread(new PaySubmitTask(id)).start();
			}

			class PaySubmitTask implements Runnable {
				private final String id;

				PaySubmitTask(String id) {
					this.id = id;
				}

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					try {
						msg.obj = t.sendGet("http://app.example/api/" + "pay.php",
								"m=pay&id=" + id);
					} catch (Exception e) {
						msg.obj = "提交付费失败！" + e.toString();
					} finally {
						handler.sendMessage(msg);
					}

				}
			}
		}

		class ActivatePromoteListener implements View.OnClickListener {
			private final String id;

			ActivatePromoteListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(View v) {
				View promoteLayout = getLayoutInflater().inflate(
						R.layout.settings_pay_promote, null);
				t.getDialog(promoteLayout, "", "", "关闭", null, "", null,
						"激活完整版", new ActivateConfirmListener(id));
			}

			class ActivateConfirmListener implements DialogInterface.OnClickListener {
				private final String id;

				ActivateConfirmListener(String id) {
					this.id = id;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new ActivateTask(id)).start();
				}

				class ActivateTask implements Runnable {
					private final String id;

					ActivateTask(String id) {
						this.id = id;

					}

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						try {
							msg.obj = t.sendGet("http://app.example/api/" + "pay.php",
									"m=promote&id=" + id);
						} catch (Exception e) {
							msg.obj = "请求失败，请稍后再试！";
						} finally {
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}

	class PayStatusClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String id = t.getString("id");
			if (id.equals("")) {
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
				return;
			}
			LinearLayout l = (LinearLayout) getLayoutInflater().inflate(
					R.layout.settings_pay, null);
			// 显示购买完整版对话框。
			t.getDialog(l, "", "", "购买完整版", new UserIdDialogListener(id),
					"取消", null, "提交付费", new SubmitPayListener(id));
			TextView tvFreeFirst = t.findTv(l, R.id.tvPayPromote);
			t.setClick(tvFreeFirst, new ActivatePromoteListener(id));
			// 显示付款状态。
			TextView tvPayId = t.findTv(l, R.id.tvPayId);
			String color = "";
			String status = "";
			int state = t.getInt("state");
			if (state == 0) {
				status = " 未购买";
				color = "#FF0000";
			} else if (state == 1) {
				status = " 验证中……";
				color = "#4499EE";
			} else if (state == 2) {
				status = " 已购买";
				color = "#008B00";
			}

			tvPayId.setTextColor(t.parseColor(color));
			tvPayId.setText("用户ID：" + id + " " + status);
		}

		class SubmitPayListener implements DialogInterface.OnClickListener {
			private final String id;

			SubmitPayListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 提交购买
				new Thread(new PaySubmitTask(id)).start();
			}

			class PaySubmitTask implements Runnable {
				private final String id;

				PaySubmitTask(String id) {
					this.id = id;
				}

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					try {
						msg.obj = t.sendGet("http://app.example/api/" + "pay.php",
								"m=pay&id=" + id);
					} catch (Exception e) {
						msg.obj = "提交付费失败！" + e.toString();
					} finally {
						handler.sendMessage(msg);
					}

				}
			}
		}

		class ActivatePromoteListener implements View.OnClickListener {
			private final String id;

			ActivatePromoteListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(View v) {
				View promoteLayout = getLayoutInflater().inflate(
						R.layout.settings_pay_promote, null);
				t.getDialog(promoteLayout, "", "", "关闭", null, "", null,
						"激活完整版", new ActivateConfirmListener(id));
				new Thread(new QueryPromoteTask(promoteLayout, id)).start();
			}

			class ActivateConfirmListener implements DialogInterface.OnClickListener {
				private final String id;

				ActivateConfirmListener(String id) {
					this.id = id;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new ActivateTask(id)).start();
				}

				class ActivateTask implements Runnable {
					private final String id;

					ActivateTask(String id) {
						this.id = id;

					}

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						try {
							msg.obj = t.sendGet("http://app.example/api/" + "pay.php",
									"m=promote&id=" + id);
						} catch (Exception e) {
							msg.obj = "请求失败，请稍后再试！";
						} finally {
							handler.sendMessage(msg);
						}
					}
				}
			}

			class QueryPromoteTask implements Runnable {
				private final String id;
				private final View layout;

				QueryPromoteTask(View layout, String id) {
					this.layout = layout;
					this.id = id;
				}

				@Override
				public void run() {
					C holder = new C();
					holder.tv = t.findTv(layout,
							R.id.tvPayPromoteState);
					Message msg = t.msg(3, holder);
					try {
						holder.msg = t.sendGet("http://app.example/api/" + "pay.php",
								"m=query&id=" + id);
					} catch (Exception e) {
						holder.msg = "数据加载失败！";
					} finally {
						handler.sendMessage(msg);
					}
				}
			}
		}

		class UserIdDialogListener implements DialogInterface.OnClickListener {
			private final String id;

			UserIdDialogListener(String id) {
				this.id = id;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.getDialog(null, "购买完整版",
						"您的用户ID为：" + id + "，转账时请务必将用户ID填入转账备注，否则会购买失败！！！",
						"复制ID继续购买", new CopyIdListener(id), "取消", null, "", null);
			}

			class CopyIdListener implements DialogInterface.OnClickListener {
				private final String id;

				CopyIdListener(String id) {
					this.id = id;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					t.copyStr(id);
					t.toast("已复制用户ID " + id);
					t.postUrl("http://app.example/help/pay.html");
				}
			}
		}

		class TwoClickToggleListener implements View.OnClickListener {
			@Override
			public void onClick(View arg0) {
				if (t.getBoolean("twoClick")) {
					t.putBoolean("twoClick", false);
				} else {
					t.putBoolean("twoClick", true);
				}
			}
		}

		class NoOpDialogListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}
	}

	class AlignmentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LinearLayout l = (LinearLayout) getLayoutInflater().inflate(
					R.layout.settings_alignment, null);

			t.getDialog(l, "", "", "确定", new AlignDismissListener(), "取消",
					null, "", null);

			String align = t.getString("alignment");
			RadioButton rb = (RadioButton) l
					.findViewById(align.equals("左对齐") ? R.id.rbZuo
							: (align.equals("右对齐") ? R.id.rbYou : R.id.rbZhong));
			rb.setChecked(true);
			RadioGroup rg = (RadioGroup) l
					.findViewById(R.id.rgSettingsAlignment);
			rg.setOnCheckedChangeListener(new AlignmentChangeListener(l));
		}

		class AlignDismissListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}

		class AlignmentChangeListener implements RadioGroup.OnCheckedChangeListener {
			private final View l;

			AlignmentChangeListener(View l) {
				this.l = l;
			}

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				RadioButton rb = (RadioButton) l.findViewById(arg1);
				String align = rb.getText().toString();
				t.putString("alignment", align);
			}
		}
	}

}
