/*
 * Moves a sentence collection between a stored file named "collection", the screen and a server.
 * The file holds a JSON array of objects with "hitokoto" and "source" strings. Imports parse the
 * input box as JSON or as lines of text and check every entry. Unless the checkbox is ticked they
 * append to the stored entries, then overwrite the file. Exports render the file as raw JSON or
 * text lines, show it, copy it and reveal a share button bound to that text. Upload and download
 * run on background threads and report back to the UI through ToastHandler.
 */
package small.word;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backup extends Activity {
	private Tools tools;
	private CheckBox cbCBE;	
	private TextView tvCBE;	
	private EditText etCBII;//输入型
	private Handler handler = new ToastHandler();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_backup, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case R.id.menuBackupHelp:
				tools.getDialog(null/*View*/,"帮助","导出本文数据、JSON数据就可以和大家分享您的句集了！ "
								+"推荐使用JSON数据进行句集导入、导出！ "
								+"本文数据格式、JSON数据格式您可以在“导出本文”、“导出JSON”后看到，如使用本文编辑器手动编辑句集 "
								+"只需遵循该格式即可。",
								"确定",null,""/*negText*/,null,""/*neuText*/,null);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	ADRTLogCatReader.onContext(this,"com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coll_backup);
		tools = new Tools(this);
		etCBII = findEt(R.id.etCollBackupImportInput);
        cbCBE = (CheckBox)findV(R.id.cbCollBackupEmpty);
		
        tvCBE = findTv(R.id.tvCollBackupExport);
		tools.setClick(findTv(R.id.btCollBackupImportJson),new ImportJsonListener());
		tools.setClick(findTv(R.id.btCollBackupImportTxt),new ImportTextListener());
		tools.setClick(findTv(R.id.btCollBackupExportJson),new ExportJsonListener());
		tools.setClick(findTv(R.id.btCollBackupExportTxt),new ExportTextListener());
	
		tools.setClick(findTv(R.id.btBackupUp),new UploadClickListener());
		tools.setClick(findTv(R.id.btBackupDown),new DownloadClickListener());
    }
	
	//---以下皆为共用函数---//
	
		private JSONArray mergeColl(JSONArray _jsa){
		JSONArray jsaArray;
		
		String json = tools.readFile("collection");
		
		//空文件按空数组处理
		if(json.equals("")){json="[]";} 
		try{
			jsaArray = new JSONArray(json);
			for(int i=0;i<_jsa.length();i++){
                jsaArray.put(_jsa.getJSONObject(i)); 
			}
		}catch(JSONException e){tools.toast("合并句集时异常 "+e.toString());jsaArray=_jsa;}
		return jsaArray;
	}
	
	private View findV(int _id){
		return findViewById(_id);
	}
	
	private TextView findTv(int _id){
		return (TextView)findV(_id);
	}
	
	private EditText findEt(int _id){
		return (EditText)findV(_id);
	}
	
	/**
	 * Each export rebinds the share button to the latest exported text, so sharing always sends
	 * what is currently shown.
	 */
	private void setCollShare(String _msg){
		TextView tvShare = findTv(R.id.btCollBackupExportShare);
		tools.setClick(tvShare, new ShareClickListener(_msg));
		tvShare.setVisibility(View.VISIBLE);
	}
	//---共用函数结束---//
	
	//---监听器布局---//
	class ToastHandler extends Handler {
		@Override
		public void handleMessage(Message _msg){
			super.handleMessage(_msg);
			switch(_msg.what){
				case 0:tools.toast((String)_msg.obj);break;
				default:break;
			}
		}
	}
	
	//导入Json接口
	class ImportJsonListener implements View.OnClickListener {
		@Override
		public void onClick(View v){
			try{
				JSONArray ja = new JSONArray(etCBII.getText().toString());
				int num=0;
				for(int i=0;i<ja.length();i++){
					JSONObject json=ja.getJSONObject(i);
					//判断hitokoto、source
					String h=json.getString("hitokoto");
					String s=json.getString("source");
					num++;
				}
				//如果没有勾选
				if(!cbCBE.isChecked()){
					ja = mergeColl(ja);
				}
				tools.writeFile("collection",ja.toString());	
				tools.toast("成功导入"+num+"个句子");
			}catch(JSONException e){tools.toast("您输入的JSON数据有误！ "+e.toString());}
		}
	}
	
	//导入本文接口
	class ImportTextListener implements View.OnClickListener {
		@Override
		public void onClick(View v){
			String text = etCBII.getText().toString();
			String[] list = null;
			int num=0;
			// Empty input only shows a toast and leaves the file untouched.
			if(text.equals("")){
				tools.toast("输入的内容为空！");
			}else{
				list = text.split("\n");
				JSONArray ja = new JSONArray();
				try{
					for(int i=0;i<list.length;i++){
						JSONObject json=new JSONObject();
						// Each line splits on two em dashes: "a——b" gives hitokoto "a" and source
						// "b". A line without the separator gets an empty source, and text after a
						// second separator is dropped.
						String[] jsa=list[i].split("\u2014\u2014");
						
						if(jsa.length<=1){
							json.put("hitokoto", jsa[0]);
							json.put("source", "");
						}else{
							json.put("hitokoto", jsa[0]);
							json.put("source", jsa[1]);
						}
						// Empty lines are built but never added or counted, so blank lines in the
						// input vanish.
						if(!list[i].equals("")){
							ja.put(json);
							num++;
						}
					}
					//如果没有勾选
					if(!cbCBE.isChecked()){
						ja = mergeColl(ja);
					}
					tools.writeFile("collection",ja.toString());
					tools.toast("成功导入"+num+"个句子");
				
				}catch(JSONException ex){tools.toast("导入异常 "+ex.toString());}
				
			}
		}
	}
	
	//导出Json接口
	class ExportJsonListener implements View.OnClickListener {
		@Override
		public void onClick(View v){
			String text = tools.readFile("collection");
			tvCBE.setText(text);
			tools.copyStr(text);
			setCollShare(text);
			tools.toast("已复制句集JSON数据到剪贴板");
		}
	}
	
	//导出本文接口
	class ExportTextListener implements View.OnClickListener {
		@Override
		public void onClick(View v){
			// This builds the same line format ImportTextListener reads. The source is added only
			// when non-empty, and newlines go between entries, not after the last. For example,
			// {a,b} and {c,""} give "a——b\nc".
			String jaStr = "";
			try{
				JSONArray ja = new JSONArray(tools.readFile("collection"));
				for(int i=0;i<ja.length();i++){
					JSONObject json=ja.getJSONObject(i);
					
					String h=json.getString("hitokoto");
					jaStr += h;
					String s=json.getString("source");
					if(!s.equals("")){jaStr += "\u2014\u2014"+s;}
					if(i != ja.length()-1){jaStr += "\n";}
				}
			}catch(JSONException e){tools.toast("导出异常 "+e.toString());return;}
			tvCBE.setText(jaStr);
			tools.copyStr(jaStr);
			setCollShare(jaStr);
			tools.toast("已复制句集本文数据到剪贴板");
		}
	}
	
	//上传云端接口
	class UploadListener implements View.OnClickListener {
		@Override
		public void onClick(View p1){
			String text = tools.readFile("collection");
			String result = "";
			Message msg = new Message();
			msg.what=0;
			try{
				result = tools.sendPost("https://mirror.example/api/"+"backup.php","m=up&name="+
					tools.urlEncode(tools.getString("name"))+"&psw="+
					tools.urlEncode(tools.getString("psw"))+"&json="+
					tools.urlEncode(text));
				msg.obj = result;
			}catch(Exception e){msg.obj = "上传到云端失败，错误日志："+e.toString();}
			finally{handler.sendMessage(msg);}
		}
	}
	
	//上传云端接口（后台线程）
	class UploadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View p1){
			new Thread(new UploadTask()).start();
		}
		
		class UploadTask implements Runnable {
			@Override
			public void run(){
				String text = tools.readFile("collection");
				String result = "";
				Message msg = new Message();
				msg.what=0;
				try{
					// Credentials come from stored "userName" and "psw" values. Each parameter is
					// URL-encoded so the collection JSON survives the form body.
					result = tools.sendPost("https://quotes.example/api/"+"backup.php","m=up&name="+
						tools.urlEncode(tools.getString("userName"))+"&psw="+
						tools.urlEncode(tools.getString("psw"))+"&json="+
						tools.urlEncode(text));
					msg.obj = result;
				}catch(Exception e){msg.obj = "上传到云端失败，错误日志："+e.toString();}
				finally{handler.sendMessage(msg);}
			}
		}
	}
	
	//下载云端接口
	class DownloadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View p1){
			new Thread(new DownloadTask()).start();
			
		}
		
		class DownloadTask implements Runnable {
			@Override
			public void run(){
				Message msg = new Message();
				msg.what=0;
				try{
					String post = tools.sendPost("https://quotes.example/api/"+"backup.php","m=down&name="+
						tools.urlEncode(tools.getString("userName"))+"&psw="+
						tools.urlEncode(tools.getString("psw")));
					JSONObject json = new JSONObject(post);
					// State 1 means "msg" holds the collection as a JSON array string. Each entry
					// is checked like a JSON import, so a malformed entry fails the whole
					// download.
					if(json.getInt("state")==1){
						JSONArray ja = new JSONArray(json.getString("msg"));
						int num=0;
						for(int i=0;i<ja.length();i++){
							JSONObject succ=ja.getJSONObject(i);
							//判断hitokoto、source
							String h=succ.getString("hitokoto");
							String s=succ.getString("source");
							num++;
						}
						
						// Unlike imports, a download always replaces the local collection without
						// merging, whatever the checkbox says.
						tools.writeFile("collection",ja.toString());
						msg.obj = "从云端下载了"+num+"个句子";
					}else if(json.getInt("state")==0){msg.obj = json.getString("msg");}
				}catch(Exception e){msg.obj = "从云端下载句集失败： "+e.toString();}
				finally{handler.sendMessage(msg);}
			} 
		}
	}
	
	//分享到其他应用接口
	class DataShareListener implements View.OnClickListener {
		private final String data;
		DataShareListener(String _data){
			data = _data;
		}
		@Override
		public void onClick(View _view){
			tools.postShare(data,false);
		}
	}
	
	//分享到其他应用接口
    class ShareClickListener implements View.OnClickListener {
        private final String data;
        ShareClickListener(String _data){
			data = _data;
		}
        @Override
        public void onClick(View _view){
            tools.postShare(data,false);
        }
    }
}
