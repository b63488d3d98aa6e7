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

/**
 * 设置页
 */
public class Settings extends Activity {

	private Tools t;
	
	/**句源设置的监听
	 * 弹出句源选择与自定义句源列表
	 */
	class RefreshSourcesListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			View v2 = findV(R.layout.settings_refresh);
			
			final CheckBox refreshSOurceCbYiJu=(CheckBox)v2.findViewById(R.id.tvPayPromoteState);
			final CheckBox refreshSourceCbBendi=(CheckBox)v2.findViewById(R.id.tvPayPromoteUrl);
			
			refreshSOurceCbYiJu.setChecked(t.getBoolean("senYiju"));
			refreshSourceCbBendi.setChecked(t.getBoolean("senBendi"));
			
			//切换一句源的开关
			refreshSOurceCbYiJu.setOnClickListener(new YijuToggleClick());

			//切换本地源的开关
			refreshSourceCbBendi.setOnClickListener(new BendiToggleClick());
			
			// The dialog is built before the rows so each row's listener can dismiss it.
			final AlertDialog ad=t.getDialog(v2,"","","确定", new SourceConfirmListener(refreshSOurceCbYiJu,refreshSourceCbBendi), "取消", null, "添加句源", new OpenSourceUrlListener());
			
			LinearLayout layoutRefreshSources=(LinearLayout)v2.findViewById(R.id.llPayPromoteMsg);
			layoutRefreshSources.setOnClickListener(new AddSourceClick(ad));
			
			//显示用户自定义源
			LinearLayout zidingSourcesll=(LinearLayout)v2.findViewById(R.id.tvPayPromote);
			// If the stored list does not parse, no custom rows are shown. If one entry lacks "n"
			// or "d", the loop stops there, and rows added before it stay visible.
			try {//自定义源的设置及显示
				JSONArray zidingSourceJson=new JSONArray(t.getString("ziding"));
				
				for(int i=0;i<zidingSourceJson.length();i++){
					JSONObject json=zidingSourceJson.getJSONObject(i);
					View v3=getLayoutInflater().inflate(R.layout.settings_sen, null);
					
					TextView zidingSen=t.findTv(v3, R.id.llSettingsSenMain);
					zidingSen.setText(json.getString("n"));

					TextView zidingSenDesc=t.findTv(v3, R.id.llSettingsSenYiju);
					zidingSenDesc.setText(json.getString("d"));

					LinearLayout s=(LinearLayout)t.findV(v3, R.id.tvPayPromoteMsg);
					// Each row captures its own index and the shared parsed array, so edits and
					// deletes address entries by position in that array.
					s.setOnClickListener(new EditSourceClick(ad,zidingSourceJson,i,json));
					
					zidingSourcesll.addView(v3);
				}
			} catch (JSONException e) {}
		}
		
		class OpenSourceUrlDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface p1, int p2) {
				t.postUrl("http://quotes.example/source/");
			}
		}
		
		class YijuCheckToggleClick implements View.OnClickListener {
			
			@Override
			public void onClick(View v) {
				if(t.getBoolean("senYiju")){
					t.putBoolean("senYiju", false);
				}else{
					t.putBoolean("senYiju", true);
				}
			}
		}
		
		class TextSizePickerListener implements NumberPicker.OnValueChangeListener {
			
			TextView tv;
			
			TextSizePickerListener(TextView tv){
				this.tv=tv;
			}
			
			@Override
			public void onValueChange(NumberPicker v, int before, int after) {
				tv.setTextSize(after);
			}
		}
		
		class SourceConfirmListener implements DialogInterface.OnClickListener {
			
			CheckBox refreshSOurceCbYiJu;
			CheckBox refreshSourceCbBendi;
			
			SourceConfirmListener(CheckBox refreshSOurceCbYiJu,CheckBox refreshSourceCbBendi){
				this.refreshSOurceCbYiJu=refreshSOurceCbYiJu;
				this.refreshSourceCbBendi=refreshSourceCbBendi;
			}
			/**
			 * The flags are already saved by the toggle listeners. Confirming only shows a notice
			 * when neither box is checked.
			 */
			public void onClick(DialogInterface d, int w) {
				if(refreshSOurceCbYiJu.isChecked()||refreshSourceCbBendi.isChecked()){
	
				}else{
					t.toast("您没有选择源，默认使用一句源！");
				}
			}
			
			/**
			 * Saves the three fields under separate keys, not into the "ziding" list.
			 */
			class SaveCustomSourceListener implements DialogInterface.OnClickListener{
				
				EditText url1;
				EditText rg2;
				EditText rg3;
				
				SaveCustomSourceListener(EditText url1,EditText rg2,EditText rg3){
					this.url1=url1;
					this.rg2=rg2;
					this.rg3=rg3;
				}
				
				public void onClick(DialogInterface p1, int p2) {
					//保存自定义的url
					t.putString("zidingUrl",url1.getText().toString() );
					//保存自定义的抓取规则
					t.putString("zidingRegex",rg2.getText().toString());
					//保存自定义的来源抓取规则
					t.putString("zidingSourceRegex",rg3.getText().toString());
				}
			}
			
			class OpenSourceUrlFinishListener implements DialogInterface.OnClickListener{
				/**
				 * Opens the source page and then closes this activity.
				 */
				public void onClick(DialogInterface p1, int p2) {
					t.postUrl("http://quotes.example/source/");
					finish();
				}
			}
		}
		
		class AddSourceClick implements View.OnClickListener {
			
			AlertDialog ad;
			AddSourceClick(AlertDialog ad){
				this.ad=ad;
			}
			public void onClick(View v) {
				// Closes the settings dialog first so only the add dialog stays open.
				ad.dismiss();
				//用户自定义源
				View zidingView=findV(R.layout.settings_sen_item);
				EditText sourceTopName=(EditText)zidingView.findViewById(R.id.cbSenYiju);
				EditText sourceBottomAlt=(EditText)zidingView.findViewById(R.id.llSettingsSenBendi);
				EditText sourceHttpUrl=(EditText)zidingView.findViewById(R.id.cbSenBendi);
				EditText sourceRegex=(EditText)zidingView.findViewById(R.id.llSettingsSenItem);
				EditText sourceImgUrl=(EditText)zidingView.findViewById(R.id.tvSettingsSenZidingItemName);
				
				// Default name and description for a new source. The URL and rule fields start
				// empty.
				sourceTopName.setText("自定义句源");
				sourceBottomAlt.setText("这是一个自定义句源～");
				
				t.getDialog(zidingView,"","","确定", new AddSourceSaveListener(sourceTopName,sourceBottomAlt,sourceHttpUrl,sourceRegex,sourceImgUrl), "取消", null, "云端句源", new AddSourceCancelFinishListener());
			}
			
			class AddSourceSaveListener implements DialogInterface.OnClickListener{
				
				EditText sourceTopName;
				EditText sourceBottomAlt;
				EditText sourceHttpUrl;
				EditText sourceRegex;
				EditText sourceImgUrl;
				
				AddSourceSaveListener(EditText sourceTopName,EditText sourceBottomAlt,EditText	sourceHttpUrl,EditText sourceRegex,EditText sourceImgUrl){
					this.sourceTopName=sourceTopName;
					this.sourceBottomAlt=sourceBottomAlt;
					this.sourceHttpUrl=sourceHttpUrl;
					this.sourceRegex=sourceRegex;
					this.sourceImgUrl=sourceImgUrl;
					
				}
				/**
				 * Appends one entry with keys n, d, u, r and sr. If the stored "ziding" text does
				 * not parse, the list starts over as an empty array, and the save drops whatever
				 * was stored before.
				 */
				public void onClick(DialogInterface p1, int p2){
					JSONArray json_temp_array=null;
					try {
						json_temp_array = new JSONArray(t.getString("ziding"));
					}catch (JSONException err) {
						json_temp_array = new JSONArray();
					}finally{
						JSONObject json_temp=new JSONObject();
						try {
							json_temp.put("n", sourceTopName.getText().toString());
							json_temp.put("d", sourceBottomAlt.getText().toString());
							json_temp.put("u", sourceHttpUrl.getText().toString());
							json_temp.put("r", sourceRegex.getText().toString());
							json_temp.put("sr", sourceImgUrl.getText().toString());
							json_temp_array.put(json_temp);
							t.putString("ziding", json_temp_array.toString());
						} catch (JSONException e) {
							t.toast("添加句源时异常");
						}
					}
				}
			}
			
			class AddSourceCancelFinishListener implements DialogInterface.OnClickListener{
				public void onClick(DialogInterface p1, int p2) {
					t.postUrl("http://quotes.example/source/");
					finish();
				}
			}
		}
		
		class EditSourceClick implements View.OnClickListener {
			
			AlertDialog ad;
			JSONArray zidingSourceJson;
			int i;
			JSONObject json;
			
			EditSourceClick(AlertDialog ad,JSONArray zidingSourceJson,int i,JSONObject json){
				this.ad=ad;
				this.zidingSourceJson=zidingSourceJson;
				this.i=i;
				this.json=json;
			}
			
			public void onClick(View v) {

				ad.dismiss();
				View zd=findV(R.layout.settings_sen_item);
				EditText sourceTopName=t.findEt(zd, R.id.cbSenYiju);
				EditText sourceBottomAlt=t.findEt(zd, R.id.llSettingsSenBendi);
				EditText sourceHttpUrl=t.findEt(zd, R.id.cbSenBendi);
				EditText sourceRegex=t.findEt(zd, R.id.llSettingsSenItem);
				EditText sourceImgUrl=t.findEt(zd, R.id.tvSettingsSenZidingItemName);

				t.getDialog(zd,"","","确定", new EditSourceSaveListener(zidingSourceJson,i,sourceTopName,sourceBottomAlt,sourceHttpUrl,sourceRegex,sourceImgUrl), "取消", null, "删除句源", new DeleteSourceListener(zidingSourceJson,i));
				// Fields are filled after the dialog is built. A missing key stops filling at that
				// key and leaves the later fields empty.
				try {
					sourceTopName.setText(json.getString("n"));
					sourceBottomAlt.setText(json.getString("d"));
					sourceHttpUrl.setText(json.getString("u"));
					sourceRegex.setText(json.getString("r"));
					sourceImgUrl.setText(json.getString("sr"));
				} catch (JSONException e) {}
			}
			
			class EditSourceSaveListener implements DialogInterface.OnClickListener{
				
				JSONArray zidingSourceJson;
				int i;
				EditText sourceTopName;
				EditText sourceBottomAlt;
				EditText sourceHttpUrl;
				EditText sourceRegex;
				EditText sourceImgUrl;
				
				EditSourceSaveListener(JSONArray zidingSourceJson,int i,EditText sourceTopName,EditText sourceBottomAlt,EditText	sourceHttpUrl,EditText sourceRegex,EditText sourceImgUrl){
					this.zidingSourceJson=zidingSourceJson;
					this.i=i;
					this.sourceTopName=sourceTopName;
					this.sourceBottomAlt=sourceBottomAlt;
					this.sourceHttpUrl=sourceHttpUrl;
					this.sourceRegex=sourceRegex;
					this.sourceImgUrl=sourceImgUrl;
				}
				
				public void onClick(DialogInterface p1, int p2) {
					JSONArray json_temp_array=new JSONArray();
					JSONObject json_temp;
					try {
						for(int j=0;j<zidingSourceJson.length();j++){
							if(j==i){
								json_temp=new JSONObject();
								json_temp.put("n", sourceTopName.getText().toString());
								json_temp.put("d", sourceBottomAlt.getText().toString());
								json_temp.put("u", sourceHttpUrl.getText().toString());
								json_temp.put("r", sourceRegex.getText().toString());
								json_temp.put("sr", sourceImgUrl.getText().toString());
								json_temp_array.put(json_temp);
							}else{
								json_temp_array.put(zidingSourceJson.getJSONObject(j));
							}
						}
						t.putString("ziding", json_temp_array.toString());
					}catch (JSONException err) {
					}
				}
			}
			
			class DeleteSourceListener implements DialogInterface.OnClickListener{
				
				JSONArray zidingSourceJson;
				int i;
				
				DeleteSourceListener(JSONArray zidingSourceJson,int i){
					this.zidingSourceJson=zidingSourceJson;
					this.i=i;
				}
				
				public void onClick(DialogInterface p1, int p2) {
					// Copies every entry except index i into a new array. The captured array
					// itself is left untouched, so other rows built from it keep their original
					// indexes.
					JSONArray json_temp_array=new JSONArray();
					
					try {
						for(int j=0;j<zidingSourceJson.length();j++){
							if(j==i){
							}else{
								json_temp_array.put(zidingSourceJson.getJSONObject(j));
							}
						}
						t.putString("ziding", json_temp_array.toString());
					}catch (JSONException err) {
					}
				}
			}
		}
		
		/**
		 * Flips the stored flag instead of reading the checkbox. This keeps them in step only
		 * because the checkbox was first set from the same flag.
		 */
		class YijuToggleClick implements View.OnClickListener {
			
			public void onClick(View v) {
				if(t.getBoolean("senYiju")){
					t.putBoolean("senYiju", false);
				}else{
					t.putBoolean("senYiju", true);
				}
			}
		}
		
		class BendiToggleClick implements View.OnClickListener {
			
			public void onClick(View v) {
				if(t.getBoolean("senBendi")){
					t.putBoolean("senBendi", false);
				}else{
					t.putBoolean("senBendi", true);
				}
			}
		}
		
		class OpenSourceUrlListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface p1, int p2) {
				t.postUrl("http://quotes.example/source/");
			}
		}
	}
	
	/**确认已阅读警告的监听
	 */
	class WarningAckListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface p1, int p2) {
			// Set only when the user confirms the warning. Cancelling leaves the flag unchanged.
			t.putBoolean("lookedWarning", true);
		}
		
		class FontSizePickerListener implements NumberPicker.OnValueChangeListener {
			
			TextView tv;
			
			FontSizePickerListener(TextView tv){
				this.tv=tv;
			}
			
			@Override
			public void onValueChange(NumberPicker v, int before, int after) {
				tv.setTextSize(after);
			}
		}
		
		class SaveFontSizeListener implements DialogInterface.OnClickListener {
			
			NumberPicker numberPicker;
			
			SaveFontSizeListener(NumberPicker numberPicker){
				this.numberPicker=numberPicker;
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				t.putSizeInt("sourceFontSize", numberPicker.getValue());
			}
		}
	}


}
