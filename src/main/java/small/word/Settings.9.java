package small.word;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

public class Settings extends Activity  {
	class FontSettingsClickListener2 implements View.OnClickListener{
		@Override
		public void onClick(View p1)
		{
			View source_fontLayout=inflateLayout(Settings.this,R.layout.settings_font);
			NumberPicker npFontSize=(NumberPicker) source_fontLayout.findViewById(R.id.npFontSize);
			EditText etFontColor=(EditText) source_fontLayout.findViewById(R.id.etFontColor);
			TextView tvExample=t.findTv(source_fontLayout,R.id.tvExample);
			t.getDialog(source_fontLayout,"","","确定",
			new FontColorSaveListener(npFontSize,etFontColor),"取消",null,
			"",null);
			etFontColor.setText(t.getString("widgetFontColor"));
			// The picker allows sizes 0 to 100. The saved size is applied to the preview at once,
			// and later changes update it live.
			npFontSize.setMinValue(0);
			npFontSize.setMaxValue(100);
			setNumberPickerTextColor(npFontSize,R.color.gray);
			npFontSize.setValue(t.getSizeInt("fontSize"));
			// The preview uses the picker's value, so a saved size outside 0 to 100 appears
			// clamped to the picker range.
			tvExample.setTextSize(npFontSize.getValue());
			
			String sen=t.getString("sentence");
			if(!sen.equals("")){
				// Only the part before the dash separator is shown as the preview text.
				sen=sen.split("——")[0];
				tvExample.setText(sen);
			}
			npFontSize.setOnValueChangedListener(new FontSizeChangeListener(tvExample));
			
			SeekBar sbTransp=(SeekBar) source_fontLayout.findViewById(R.id.sbSettingsTransp);
			TextView tvST=(TextView) source_fontLayout.findViewById(R.id.tvSettingTransp);
			sbTransp.setMax(255);
			int progress=t.getInt("widgetAlpha");
			// A stored alpha of 0 is treated as unset and shown as fully opaque (255), so the
			// widget can never be saved fully invisible from here.
			if(progress==0){progress=255;}
			// The bar shows transparency, the inverse of alpha. For example, alpha 255 gives
			// progress 0 (0%), and alpha 51 gives progress 204 (80%).
			sbTransp.setProgress(255-progress);
			tvST.setText("插件透明度"+Math.round((255-progress)/2.55)+"%");
			sbTransp.setOnSeekBarChangeListener(new TranspSeekBarListener(tvST));
			
			CheckBox cbFontBold=(CheckBox) source_fontLayout.findViewById(R.id.cbFontBold);
			cbFontBold.setChecked(t.getBoolean("fontBold"));
			cbFontBold.setOnClickListener(new FontBoldToggleListener());
			
			CheckBox cbFontIC=(CheckBox) source_fontLayout.findViewById(R.id.cbFontItalicContent);
			cbFontIC.setChecked(t.getBoolean("italicContent"));
			cbFontIC.setOnClickListener(new ItalicContentToggleListener());
			
			CheckBox cbFontIS=(CheckBox) source_fontLayout.findViewById(R.id.cbFontItalicSource);
			cbFontIS.setChecked(t.getBoolean("italicSource"));
			cbFontIS.setOnClickListener(new ItalicSourceToggleListener());
			
		}
		class SourceSelectWarnListener implements DialogInterface.OnClickListener{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;
			SourceSelectWarnListener(CheckBox cb1, CheckBox cb2, CheckBox cb3)
			{
				this.cbYiju = cb1;
				this.cbBendi = cb2;
				this.cbZiding = cb3;
			}
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				if(!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()){
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}
		class ItalicSourceToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				// Flips the stored flag instead of reading the checkbox. This stays in step only
				// because the checkbox was initialised from the same key.
				if(t.getBoolean("italicSource")){
					t.putBoolean("italicSource",false);
				}else{
					t.putBoolean("italicSource",true);
				}
			}
			
			class SourcePageListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.postUrl("http://wordsource.example/source/");
					// Opens the source page and closes the settings screen.
					finish();
					
				}
				
			}
			
			class ItalicSourceSaveListener implements DialogInterface.OnClickListener{
				private final EditText etSZU,etSZR,etSZSR;
				ItalicSourceSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.putString("zidingUrl",etSZU.getText().toString());
					t.putString("zidingRegex",etSZR.getText().toString());
					t.putString("zidingSourceRegex",etSZSR.getText().toString());
				}
				
				
			}
			
		}
		class ItalicContentToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("italicContent")){
					t.putBoolean("italicContent",false);
				}else{
					t.putBoolean("italicContent",true);
				}
			}
		}
		class FontBoldToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("fontBold")){
					t.putBoolean("fontBold",false);
				}else{
					t.putBoolean("fontBold",true);
				}
			}
		}
		class TranspSeekBarListener implements SeekBar.OnSeekBarChangeListener{
			private final TextView tvST;
			TranspSeekBarListener(TextView tvST)
			{
				this.tvST = tvST;
			}
			@Override
			public void onProgressChanged(SeekBar p1, int p2,boolean isChanged){
				tvST.setText("插件透明度"+Math.round(p1.getProgress()/2.55)+"%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar p1){
			}

			@Override
			public void onStopTrackingTouch(SeekBar p1){
				// Saves alpha as the inverse of the bar position, matching how the bar was
				// initialised. Progress 0 would be stored as 0, which is read back as 255.
				t.putInt("widgetAlpha",255-p1.getProgress());
				// 204 is 80% of 255 (204 / 2.55 = 80), the level the warning text refers to.
				if(p1.getProgress()>204)
					t.toast("注意：透明度过高(大于80%)，可能导致插件看不清！");
			}
		}

		class FontSizeChangeListener implements NumberPicker.OnValueChangeListener{
			private final TextView tvExample;
			FontSizeChangeListener(TextView tvExample)
			{
				this.tvExample = tvExample;
			}
			@Override
			public void onValueChange(NumberPicker p1, int p2, int p3)
			{
				tvExample.setTextSize(p3);
			}

		}

		class FontColorSaveListener implements DialogInterface.OnClickListener{
			private final NumberPicker np;
			private final EditText et;
			FontColorSaveListener(NumberPicker np, EditText et)
			{
				this.np = np;
				this.et = et;
			}
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				// Font size is saved before the colour is checked, so it is kept even when the
				// colour input is rejected.
				t.putSizeInt("fontSize",np.getValue());
				String fontColor=et.getText().toString();
				// An empty colour is stored as empty and the dialog closes. The toast tells the
				// user this means white.
				if(fontColor.equals("")){
					t.putString("widgetFontColor",fontColor);
					t.toast("您未选择字体颜色，默认为白色");
					p1.dismiss();
					return;
				}
				// Only the #RRGGBB form is accepted. Forms with an alpha channel or three digits
				// fall to the error toast.
				if(t.match("#[0-9a-fA-F]{6}",fontColor)){
					Color.parseColor(fontColor);
					t.putString("widgetFontColor",fontColor);
					p1.dismiss();
				}else{
					t.toast("输入的颜色代码有误！");
				}

			}
			class DownloadStartListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.toast("正在下载，请稍等……");
					new Thread(new SentenceDownloadTask()).start();
				}
				class SentenceDownloadTask implements Runnable{
					@Override
					public void run()
					{
						try
						{
							// Same download as the offline library dialog, with the response sent
							// to the handler as message 0.
							handler.sendMessage(t.msg(0,t.sendGet("http://static.wordsource.example/sentences","")));
						}
						catch (Exception e)
						{
							t.toast("下载失败 " + e.toString());
						}
					}

				}
			}
		}
	}
	class OfflineLibraryClickListener implements View.OnClickListener{
		@Override
		public void onClick(View p1)
		{
			View view=inflateLayout(Settings.this,R.layout.settings_pay_promote);
			CheckBox Yiju=(CheckBox) view.findViewById(R.id.etFontColor);
			CheckBox Bendi=(CheckBox) view.findViewById(R.id.btFontColorGet);
			CheckBox Ziding=(CheckBox) view.findViewById(R.id.tvSettingTransp);
			String title;
			if(t.getBoolean("isSentences")){
				title="已下载";
			}else{
				title="推荐";
			}
			t.getDialog(view,"","","确定",
			new SourceWarnListener(Yiju,Bendi,Ziding),"离线句库("+title+")",
			new OfflineDownloadDialogListener(),"",null);
				
			// Checkboxes start from the saved flags. The toggle listeners flip those same keys, so
			// both must use matching names.
			Yiju.setChecked(t.getBoolean("senYiju"));
			Bendi.setChecked(t.getBoolean("senBendi"));
			Ziding.setChecked(t.getBoolean("senZiding"));
			Yiju.setOnClickListener(new YijuToggleListener());
			Bendi.setOnClickListener(new BendiToggleListener());
			Ziding.setOnClickListener(new ZidingToggleListener());
		}
		class YijuToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("senYiju")){
					t.putBoolean("senYiju",false);
				}else{
					t.putBoolean("senYiju",true);
				}
			}
		}
		class BendiToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				if(t.getBoolean("senBendi")){
					t.putBoolean("senBendi",false);
				}else{
					t.putBoolean("senBendi",true);
				}
			}
		}
		class ZidingToggleListener implements View.OnClickListener{
			@Override
			public void onClick(View p1)
			{
				// Unchecking only clears the flag. Checking opens the custom source dialog and
				// sets the flag right away, so it stays on even if that dialog is left without
				// saving.
				if(t.getBoolean("senZiding")){
					t.putBoolean("senZiding",false);
					}else{
					View source_zidingLayout=inflateLayout(Settings.this,R.layout.settings_refresh);
					EditText etSZU=(EditText)source_zidingLayout.findViewById(R.id.sbSettingsTransp);
					EditText etSZR=(EditText)source_zidingLayout.findViewById(R.id.cbFontBold);
					EditText etSZSR=(EditText)source_zidingLayout.findViewById(R.id.cbFontItalicContent);
					// Fields are filled from earlier saved values so reopening edits them rather
					// than starting blank.
					etSZU.setText(t.getString("zidingUrl"));
					etSZR.setText(t.getString("zidingRegex"));
					etSZSR.setText(t.getString("zidingSourceRegex"));
					t.getDialog(source_zidingLayout,"","","确定",
					new ZidingSaveListener(etSZU,etSZR,etSZSR),"",null,"云端句源",new ZidingSourceListener());
					t.putBoolean("senZiding",true);
				}
			}
			
			class ZidingSaveListener implements DialogInterface.OnClickListener{
				private final EditText etSZU,etSZR,etSZSR;

				ZidingSaveListener(EditText etSZU, EditText etSZR, EditText etSZSR)
				{
					this.etSZU = etSZU;
					this.etSZR = etSZR;
					this.etSZSR = etSZSR;
				}

				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.putString("zidingUrl",etSZU.getText().toString());
					t.putString("zidingRegex",etSZR.getText().toString());
					t.putString("zidingSourceRegex",etSZSR.getText().toString());
				}
				
				
			}
			class ZidingSourceListener implements DialogInterface.OnClickListener{

				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					// Opens the source page and closes the settings screen.
					t.postUrl("http://wordsource.example/source/");
					finish();
					
				}
				
			}
		}
		class OfflineDownloadDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				String message,button;
				// An empty sentences file means the offline library has not been downloaded. Any
				// content counts as downloaded.
				if(!t.readFile("sentences").equals("")){
					message="您可以下载离线句库，它包含了一句源内所有古诗词句，这样您在无网络或网络异常时也可正常刷新一句源内的句子。"+
						"</br> 离线句库状态：已下载";
					button="重新下载";
				}else{
					message="您可以下载离线句库，它包含了一句源内所有古诗词句，这样您在无网络或网络异常时也可正常刷新一句源内的句子。"+
						"</br> 离线句库状态：未下载";
					button="下载离线句库";
				}
				t.getDialog(null,"离线句库",message,
				button,new DownloadConfirmListener(),
				"取消",null,"",null);
			}
			class DownloadConfirmListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface p1, int p2)
				{
					t.toast("正在下载，请稍等……");
					new Thread(new SentenceDownloadRunnable()).start();
				}
				class SentenceDownloadRunnable implements Runnable{
					
					@Override
					public void run()
					{
						try
						{
							// The request runs off the UI thread. The response goes to the handler
							// as message 0 to be handled on the handler's thread.
							handler.sendMessage(t.msg(0,t.sendGet("http://static.wordsource.example/sentences","")));
						}
						catch (Exception e)
						{
							t.toast("下载失败 " + e.toString());
						}
					}

				}
			}
		}
		class SourceWarnListener implements DialogInterface.OnClickListener{
			private final CheckBox cbYiju;
			private final CheckBox cbBendi;
			private final CheckBox cbZiding;
			SourceWarnListener(CheckBox cb1, CheckBox cb2, CheckBox cb3)
			{
				this.cbYiju = cb1;
				this.cbBendi = cb2;
				this.cbZiding = cb3;
			}
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				// Only warns. Nothing is stored here, so the fallback to the default source is
				// left to whatever reads these flags.
				if(!cbYiju.isChecked() && !cbBendi.isChecked() && !cbZiding.isChecked()){
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
		}
	}
	private Tools t;
    private Handler handler = new MessageHandler();
}
