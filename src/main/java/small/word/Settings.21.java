package small.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Settings extends Activity
{
	private Tools t;
	/**
	 * A Handler built without a Looper binds to the thread that constructs it, here the one
	 * creating the activity.
	 */
	private Handler handler=new DownloadHandler();
	class ClickEventClickListener implements View.OnClickListener//ClickEvent设置
	{
		@Override
		public void onClick(View p1)
		{
			LinearLayout view=(LinearLayout) getLayoutInflater().inflate(R.layout.settings_widgetclick,null);
			t.getDialog(view, "", "", "确定", null, "取消", null,"",null);
			String click=t.getString("click");
			// onCheckedChanged stores the checked button's label text under "click", so these
			// literals must match the layout labels exactly. Any other value, including none saved
			// yet, selects rbShuaxin. The state is set before the listener is attached, so loading
			// it writes nothing back.
			if(click.equals("无"))
				((RadioButton)view.findViewById(R.id.rbWu)).setChecked(true);
			else if(click.equals("进入主界面"))
				((RadioButton)view.findViewById(R.id.rbJinru)).setChecked(true);
			else if(click.equals("复制句子"))
				((RadioButton)view.findViewById(R.id.rbCopySen)).setChecked(true);
			else
				((RadioButton)view.findViewById(R.id.rbShuaxin)).setChecked(true);
			((RadioGroup)view.findViewById(R.id.rgSettingsClick)).setOnCheckedChangeListener(new ClickModeChangeListener(view));
			// Same rule as for "click": the labels must match these literals, and unmatched values
			// select rbTwoShuaxin.
			String twoClick2=t.getString("twoClick2");
			if(twoClick2.equals("无"))
				((RadioButton)view.findViewById(R.id.rbTwoWu)).setChecked(true);
			else if(twoClick2.equals("进入主界面"))
				((RadioButton)view.findViewById(R.id.rbTwoJinru)).setChecked(true);
			else if(twoClick2.equals("复制句子"))
				((RadioButton)view.findViewById(R.id.rbTwoCopySen)).setChecked(true);
			else
				((RadioButton)view.findViewById(R.id.rbTwoShuaxin)).setChecked(true);
			((RadioGroup)view.findViewById(R.id.rgSettingsTwoClick)).setOnCheckedChangeListener(new TwoClickModeChangeListener(view));
		}

		class EventNoSourceSelectedListener implements DialogInterface.OnClickListener
		{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;

			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				if (!(cbYiju.isChecked() || cbBendi.isChecked() || cbZiding.isChecked()))
				{
					t.toast("什么都不选 那我决定给你用一句源 哼");
				}
			}

			EventNoSourceSelectedListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding)
			{
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}
		}

		class EventToggleSentenceListener implements View.OnClickListener
		{
			@Override
			public void onClick(View p1)
			{
				if (t.getBoolean("senYiju"))
				{
					t.putBoolean("senYiju", false);
				}
				else t.putBoolean("senYiju", true);
			}
		}

		class EventVerticalLayoutListener implements View.OnClickListener
		{
			private final CheckBox cbVertical;
			private final CheckBox cbSourceVR;

			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("ladder")) {
					t.toast("阶梯式排版模式下不能使用竖向排版");
					cbVertical.setChecked(false);
				}
				else if (t.getBoolean("vertical"))
				{
					t.putBoolean("vertical", false);
					cbSourceVR.setVisibility(View.GONE);
				}
				else
				{
					t.putBoolean("vertical", true);
					cbSourceVR.setVisibility(View.VISIBLE);
				}
			}

			EventVerticalLayoutListener(CheckBox cbVertical, CheckBox cbSourceVR)
			{
				this.cbVertical = cbVertical;
				this.cbSourceVR = cbSourceVR;
			}
		}

		class ClickModeChangeListener implements RadioGroup.OnCheckedChangeListener
		{
			private final View view;

			@Override
			public void onCheckedChanged(RadioGroup p1, int p2)
			{
				RadioButton rb=(RadioButton) view.findViewById(p2);
				// The stored value is the visible label, so renaming a label in the layout changes
				// what gets stored and breaks the matching done when the dialog opens.
				t.putString("click", rb.getText().toString());
			}

			ClickModeChangeListener(View view)
			{
				this.view = view;
			}
		}

		class TwoClickModeChangeListener implements RadioGroup.OnCheckedChangeListener
		{
			private final View view;

			@Override
			public void onCheckedChanged(RadioGroup p1, int p2)
			{
				RadioButton rb=(RadioButton) view.findViewById(p2);
				t.putString("twoClick2", rb.getText().toString());
			}

			TwoClickModeChangeListener(View view)
			{
				this.view = view;
			}

			class CustomRegexSaveListener implements DialogInterface.OnClickListener
			{
				private final EditText etSZU;
				private final EditText etSZR;

				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					// Both fields are saved as typed, including empty text, with no validation.
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
				}

				CustomRegexSaveListener(EditText etSZU, EditText etSZR)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
				}
			}
		}
	}
	class LayoutClickListener implements View.OnClickListener//样式设置
	{
		@Override
		public void onClick(View p1)
		{
			View layout=getView(R.layout.settings_layout);
			t.getDialog(layout, "", "", "确定", null, "取消", null,"",null);
			CheckBox cbVertical=(CheckBox) layout.findViewById(R.id.cbVertical);
			CheckBox cbSourceVR=(CheckBox) layout.findViewById(R.id.cbSourceVR);
			boolean vertical=t.getBoolean("vertical");
			// The saved state is loaded even while the box is hidden, so it is correct when
			// vertical is switched on.
			cbSourceVR.setChecked(t.getBoolean("sourceVR"));
			// This only ever makes the box visible; otherwise it keeps the visibility from the
			// layout.
			if (vertical) cbSourceVR.setVisibility(View.VISIBLE);
			cbVertical.setChecked(vertical);
			cbVertical.setOnClickListener(new VerticalLayoutListener(cbVertical, cbSourceVR));
			cbSourceVR.setOnClickListener(new SourceVRListener(cbSourceVR));
			CheckBox cbLadder=(CheckBox) layout.findViewById(R.id.cbLadder);
			cbLadder.setChecked(t.getBoolean("ladder"));
			cbLadder.setOnClickListener(new LadderLayoutListener(cbLadder));
		}

		class OfflineLibraryDialogListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				String yijuState="";
				StringBuffer sb=new StringBuffer();
				sb.append("您可以在联网时下载离线句库，它包含了一句源内所有古诗词句，这样您在无网络时也可以正常刷新句子。");
				sb.append("</br>");
				sb.append("离线句库保存在 ");
				sb.append(t.getSDRoot());
				sb.append("/yiju/sentences");
				String button=null;
				// The confirm label depends on this check, but both labels lead to the same
				// download listener.
				if (t.isFileExist("sentences", "yiju"))
				{
					sb.append("</br>离线句库状态：已下载");
					button = "重新下载";
				}
				else
				{
					sb.append("</br>离线句库状态：未下载");
					button = "下载离线句库";
				}
				yijuState = sb.toString();
				t.getDialog(null, "离线句库", yijuState, button, new OfflineDownloadConfirmListener(), "取消", null);
			}
			
			class OfflineDownloadConfirmListener implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.toast("正在下载，请稍等……");
					// The fetch runs on a new thread. Its result reaches handler as message 0.
					new Thread(new OfflineDownloadRunnable()).start();
				}
				
				class OfflineDownloadRunnable implements Runnable
				{
					@Override
					public void run()
					{
						try {
							handler.sendMessage(t.msg(0, t.sendGet("http://static.offline-library.example/sentences", "")));
						}
						catch (Exception e) {
							t.toast("下载失败 " + e.toString());
						}
					}
				}
			}
		}

		class VerticalLayoutListener implements View.OnClickListener
		{
			private final CheckBox cbVertical;
			private final CheckBox cbSourceVR;

			@Override
			public void onClick(View p1)
			{
				// Ladder and vertical layouts exclude each other. When ladder is on, the click is
				// undone on the box and "vertical" is left unchanged.
				if(t.getBoolean("ladder")) {
					t.toast("阶梯式排版模式下不能使用竖向排版");
					cbVertical.setChecked(false);
				}
				else if (t.getBoolean("vertical"))
				{
					t.putBoolean("vertical", false);
					// cbSourceVR is only offered while vertical layout is on.
					cbSourceVR.setVisibility(View.GONE);
				}
				else
				{
					t.putBoolean("vertical", true);
					cbSourceVR.setVisibility(View.VISIBLE);
				}
			}

			VerticalLayoutListener(CheckBox cbVertical, CheckBox cbSourceVR)
			{
				this.cbVertical = cbVertical;
				this.cbSourceVR = cbSourceVR;
			}
		}

		class ToggleSentenceListener implements View.OnClickListener
		{
			@Override
			public void onClick(View p1)
			{
				// This flips the stored flag, not the box state, so the two stay in step only if
				// they start out equal.
				if (t.getBoolean("senYiju"))
				{
					t.putBoolean("senYiju", false);
				}
				else t.putBoolean("senYiju", true);
			}
		}

		class NoSourceSelectedDialogListener implements DialogInterface.OnClickListener
		{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;

			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				// This only shows a toast when no source is checked. Nothing is stored or changed
				// here.
				if (!(cbYiju.isChecked() || cbBendi.isChecked() || cbZiding.isChecked()))
				{
					t.toast("什么都不选 那我决定给你用一句源 哼");
				}
			}

			NoSourceSelectedDialogListener(CheckBox cbYiju, CheckBox cbBendi, CheckBox cbZiding)
			{
				this.cbYiju = cbYiju;
				this.cbBendi = cbBendi;
				this.cbZiding = cbZiding;
			}
		}
		
		class LadderLayoutListener implements View.OnClickListener
		{
			private final CheckBox cbLadder;
			
			@Override
			public void onClick(View p1)
			{
				// Mirror of the vertical check: while vertical is on, the ladder click is undone
				// and "ladder" stays unchanged.
				if(t.getBoolean("vertical"))
				{
					t.toast("竖向排版模式下不能使用阶梯式排版");
					cbLadder.setChecked(false);
				}
				else if (t.getBoolean("ladder"))
					t.putBoolean("ladder", false);
				else
					t.putBoolean("ladder", true);
			}
			
			LadderLayoutListener(CheckBox cbLadder)
			{
				this.cbLadder = cbLadder;
			}
			
			class CustomRegexSaveLadderListener implements DialogInterface.OnClickListener
			{
				private final EditText etSZU;
				private final EditText etSZR;

				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
				}

				CustomRegexSaveLadderListener(EditText etSZU, EditText etSZR)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
				}
			}
		}
		
		class SourceVRListener implements View.OnClickListener
		{
			private final CheckBox cbSourceVR;

			@Override
			public void onClick(View p1)
			{
				// Unlike the other toggles, this copies the box's own checked state.
				if (cbSourceVR.isChecked())
					t.putBoolean("sourceVR", true);
				else t.putBoolean("sourceVR", false);
			}

			SourceVRListener(CheckBox cbSourceVR)
			{
				this.cbSourceVR = cbSourceVR;
			}
			
			class CustomRegexSaveDismissListener implements View.OnClickListener
			{
				private final EditText etSZU;
				private final EditText etSZR;
				private final AlertDialog dialog;

				@Override
				public void onClick(View p1)
				{
					t.putString("zidingUrl", etSZU.getText().toString());
					t.putString("zidingRegex", etSZR.getText().toString());
					// As a View click listener this does not close the dialog by itself, so it is
					// dismissed after saving.
					dialog.dismiss();
				}

				CustomRegexSaveDismissListener(EditText etSZU, EditText etSZR, AlertDialog dialog)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.dialog = dialog;
				}
			}
		}
		
	}

}
