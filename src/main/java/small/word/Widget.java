/*
 * Drives a home-screen widget that shows one sentence, optionally with its source. The widget ids
 * are kept as a JSON array under the "AWIds" setting. onUpdate, and onReceive for the
 * "small.word.updateappwidget" action, first reset the shared context, tools, views and
 * appWidgetManager fields and then call update(). update() picks a source for one widget, or for
 * each stored id when "differSen" is on. The source can be a pending pushed text, the local
 * collection, a custom URL fetched on a background thread, or the bundled library. Each source
 * passes its text to SentenceHandler as a message with what 0 and arg1 set to the widget id; the
 * handler styles the text into the RemoteViews, pushes them, and record() appends each fetched
 * sentence to a short history file.
 */
package small.word;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Widget extends AppWidgetProvider {
	private Tools tools;
	private Context context; 
	private RemoteViews views;
	private AppWidgetManager appWidgetManager;

	@Override
	public void onDisabled(Context ctx) {
		super.onDisabled(ctx);
	}
	@Override
	public void onUpdate(Context ctx, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(ctx, appWidgetManager, appWidgetIds);
		context=ctx;
		tools=new Tools(context);
		views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		this.appWidgetManager=appWidgetManager;
		// Used only by the fallback in the catch, which builds the array text by hand: ids {3,7}
		// give "[3,7]".
		String AWIds="[";
		//记录App Widgets id
		try {
			// Merges the incoming ids into the stored array without duplicates. With stored [3]
			// and incoming {3,7}, 3 is found and skipped and 7 is appended, giving [3,7]. If the
			// stored text does not parse as a JSON array, the catch replaces the list with only
			// the incoming ids.
			JSONArray json=new JSONArray(tools.getString("AWIds"));
			for(int id:appWidgetIds){
				boolean in=false;
				for(int i=0;i<json.length();i++)
					if(id==json.getInt(i))
					{in=true;break;}
				if(!in)
					json.put(id);
			}
			tools.putString("AWIds", json.toString());
		} catch (Exception e) {
			for(int i=0;i<appWidgetIds.length;i++)
				if(i==appWidgetIds.length-1)
					AWIds=AWIds+appWidgetIds[i]+"]";
				else
					AWIds=AWIds+appWidgetIds[i]+",";
			tools.putString("AWIds",AWIds);
		}
		// Runs after the id list is saved because update() reads "AWIds" to decide which widgets
		// to fill.
		update();
	}
	@Override
	public void onDeleted(Context ctx, int[] appWidgetIds) {
		super.onDeleted(ctx, appWidgetIds);
		// Rebuilds the list, keeping only ids not being deleted: stored [3,7,9] with deleted {7}
		// gives [3,9]. If parsing fails, the stored value is left as it was.
		try {
			//Json模式
			JSONArray stored=new JSONArray(tools.getString("AWIds"));
			JSONArray json=new JSONArray();
			for(int i=0;i<stored.length();i++){
				boolean deleted=false;
				for(int id:appWidgetIds)
					if(id==stored.getInt(i))
						deleted=true;
				if(!deleted)
					json.put(stored.getInt(i));
			}
			tools.putString("AWIds", json.toString());
		} catch (Exception e) {
		}
		tools.toast("");
	}
	@Override
	public void onRestored(Context ctx, int[] oldWidgetIds, int[] newWidgetIds) {
		super.onRestored(ctx, oldWidgetIds, newWidgetIds);
		try {
			//Json模式
			JSONArray json=new JSONArray();
			for(int i=0;i<newWidgetIds.length;i++)
				json.put(newWidgetIds[i]);
			tools.putString("AWIds", json.toString());
		} catch (Exception e) {
		}
	}
	/**
	 * Runs when the first instance is placed. It shows a loading placeholder at the configured
	 * font size and makes the button open Main. The change is applied to every instance of this
	 * provider through the ComponentName.
	 */
	@Override
	public void onEnabled(Context ctx) {
		super.onEnabled(ctx);
		context=ctx;
		tools=new Tools(context);
		views = new RemoteViews(ctx.getPackageName(),
				R.layout.widget);
		appWidgetManager=AppWidgetManager.getInstance(ctx);
		String sentence="一句：获取中……";
		views.setTextViewText(R.id.tvSentence, sentence);
		views.setTextViewTextSize(R.id.tvSentence,TypedValue.COMPLEX_UNIT_SP, tools.getSizeInt("fontSize"));
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
				new Intent(ctx, Main.class), 0);
		views.setOnClickPendingIntent(R.id.btSentence, pendingIntent);
		appWidgetManager.updateAppWidget(new ComponentName(ctx, Widget.class), views);
		tools.toast("一句：长按桌面插件可扩大缩小！");
	}
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// The fields are set before super.onReceive because the base class dispatches to onUpdate,
		// onDeleted and the other callbacks from there, and onDeleted uses tools without setting
		// it itself.
		context=ctx;
		tools=new Tools(context);
		super.onReceive(ctx, intent);
		views = new RemoteViews(ctx.getPackageName(),R.layout.widget);
		appWidgetManager=AppWidgetManager.getInstance(ctx);
		if(intent.getAction().equals("small.word.updateappwidget"))
			update();
	}
	/**
	 * Takes a random entry of the "collection" file; Math.random()*length, truncated, gives an
	 * index from 0 to length-1. The result is "hitokoto——source", or just hitokoto when the source
	 * is empty. It stays "" when hitokoto is empty or the JSON fails, and an empty array also
	 * fails because getJSONObject(0) throws.
	 */
	private String getLocalSentence(){
		String result ="";
		try{
			JSONArray array=new JSONArray(tools.readFile("collection"));
			JSONObject obj=array.getJSONObject((int)(Math.random()*(array.length())));
			if(!obj.getString("hitokoto").equals("")){
				result=obj.getString("hitokoto");
				if(!obj.getString("source").equals(""))
					result = result + "——"+obj.getString("source");
			}
		}
		catch(JSONException e){
			tools.toast("本地句集为空，无法刷新句子！");
		}
		return result;
	}
	/**
	 * Created by the no-argument constructor on the thread that builds the provider, so
	 * handleMessage runs there even when the message is posted from the fetcher thread.
	 */
	class SentenceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					String sentence=(String)msg.obj;
					// tryTime is stamped on the first message. Once "state" is 0 and more than
					// 3,600,000 ms (one hour) have passed since then, the text is replaced by a
					// fixed notice.
					if(tools.getLong("tryTime")==0)
						tools.putLong("tryTime",System.currentTimeMillis());
					if(tools.getInt("state")==0 && System.currentTimeMillis()-tools.getLong("tryTime")>3600*1000)
						sentence="一句APP完整版体验时间已到，请购买完整版！—— 一句APP";
					if(tools.getBoolean("tradition"))
						sentence=tools.SimToTra(sentence);
					// Stores the text before it is split and formatted, so getSDSentence can fall
					// back to it later.
					tools.putString("sentence", sentence);//存储本句内容
					if(!sentence.equals("")){
						String from="";
						// Splits "text——source": "a——b——c" gives parts [a,b,c], so the sentence is
						// a, from is b, and c is dropped.
						if(sentence.indexOf("——")!=-1){
							String parts[] = sentence.split("——");
							sentence=parts[0];
							if(parts.length>=2){
								from=parts[1];
							}
						}
						if(tools.getBoolean("autoEnd"))
							if(tools.isNeedEnd(sentence))
								sentence=sentence+"。";
						// Puts one character per line, so "春雨" becomes "春\n雨".
						if(tools.getBoolean("vertical")){//如果开启竖直排列
							char ss[]=sentence.toCharArray();
							String s="";
							for(int i=0;i<ss.length;i++){
								if(i==ss.length-1)
									s=s+ss[i];
								else
									s=s+ss[i]+"\n";
							}
							sentence=s;
						}
						// All twelve variants are hidden first. Then one sentence view and the
						// source views are shown, chosen by "shadow" (the 2-suffixed ids),
						// "alignment" and "sourceVR". Any alignment value other than the two shown
						// uses the plain id.
						int[] ids={R.id.tvSentence,R.id.tvSentence2,R.id.tvSentenceL,R.id.tvSentence2L,R.id.tvSentenceR,R.id.tvSentence2R,R.id.tvSource,R.id.tvSource2,R.id.tvSourceV,R.id.tvSourceV2,R.id.tvSourceVR,R.id.tvSourceVR2};
						for(int id:ids){
							views.setViewVisibility(id, View.GONE);
						}
						int sentenceId;
						int sourceId;
						int sourceIdV;
						boolean right=tools.getBoolean("sourceVR");
						String alignmentW=tools.getString("alignment");
						if(tools.getBoolean("shadow")){
							if(alignmentW.equals("左对齐"))
								sentenceId=R.id.tvSentence2L;
							else if(alignmentW.equals("右对齐"))
								sentenceId=R.id.tvSentence2R;
							else
								sentenceId=R.id.tvSentence2;
							sourceId=R.id.tvSource2;
							sourceIdV=R.id.tvSourceV2;
							if(right)
								sourceIdV=R.id.tvSourceVR2;
						}
						else{
							if(alignmentW.equals("左对齐"))
								sentenceId=R.id.tvSentenceL;
							else if(alignmentW.equals("右对齐"))
								sentenceId=R.id.tvSentenceR;
							else
								sentenceId=R.id.tvSentence;
							sourceId=R.id.tvSource;
							sourceIdV=R.id.tvSourceV;
							if(right)
								sourceIdV=R.id.tvSourceVR;
						}
						views.setViewVisibility(sentenceId, View.VISIBLE);
						views.setViewVisibility(sourceId, View.VISIBLE);
						views.setViewVisibility(sourceIdV, View.VISIBLE);
						// An empty colour setting means white; otherwise the stored text goes
						// through Color.parseColor, which throws on malformed input.
						if(tools.getString("widgetFontColor").equals("")){
							views.setTextColor(sentenceId,Color.WHITE);
							views.setTextColor(sourceIdV,Color.WHITE);
							views.setTextColor(sourceId,Color.WHITE);
						}
						else{
							views.setTextColor(sentenceId,Color.parseColor(tools.getString("widgetFontColor")));
							views.setTextColor(sourceId,Color.parseColor(tools.getString("widgetFontColor")));
							views.setTextColor(sourceIdV,Color.parseColor(tools.getString("widgetFontColor")));
						}
						if(!from.equals("")&tools.getBoolean("displaySource")){
							if(tools.getBoolean("vertical")){
								// The vertical source gets two "｜" in front, and 《》 are swapped
								// for their vertical forms ︽︾ before it is laid out one character
								// per line.
								char ss[]=("｜｜"+from).replace("《","︽").replace("》","︾").toCharArray();
								String s="";
								for(int i=0;i<ss.length;i++){
									if(i==ss.length-1)
										s=s+ss[i];
									else
										s=s+ss[i]+"\n";
								}
								// When tools returns no span, the plain text is set instead.
								SpannableString str=tools.getWidgetSS(2,s);
								if(str==null)
									views.setTextViewText(sourceIdV, s);
								else
									views.setTextViewText(sourceIdV, str);
								views.setViewVisibility(sourceIdV, View.VISIBLE);
								views.setViewVisibility(sourceId, View.GONE);
							}
							else{
								// Only one of the horizontal and vertical source views stays
								// visible. The span here is built with a trailing space that the
								// plain fallback lacks.
								from="——"+from;
								SpannableString str=tools.getWidgetSS(2,from+" ");
								if(str==null)
									views.setTextViewText(sourceId, from);
								else
									views.setTextViewText(sourceId, str);
								views.setViewVisibility(sourceId, View.VISIBLE);
								views.setViewVisibility(sourceIdV, View.GONE);
							}
						}
						else{
							views.setViewVisibility(sourceId, View.GONE);
							views.setViewVisibility(sourceIdV, View.GONE);
						}
						
						// Drops line breaks and splits on the full-width comma. Part i goes on its
						// own line after i copies of the seven-space indent, so "甲，乙，丙" becomes
						// "甲", "       乙" and "              丙" on three lines, and the commas are
						// removed. Vertical mode skips this.
						if(tools.getBoolean("ladder") & !tools.getBoolean("vertical")){//如果开启阶梯
							//每逗号句子后增加 逗号逗号个数*space的空格
							String space="       ";
							sentence=sentence.replaceAll("\n", "");//去掉所有换行
							String parts[] = sentence.split("，");
							sentence="";
							for(int i=0;i<parts.length;i++){
								for(int j=i;j>0;j--)
									sentence=sentence+space;
								sentence=sentence+parts[i];
								if(i!=parts.length-1)
									sentence=sentence+"\n";
							}
						}
						// Turns literal backslash-n sequences in the text into real line breaks.
						sentence=sentence.replace("\\n", "\n");
						SpannableString str=tools.getWidgetSS(1,sentence);
						if(str==null)
							views.setTextViewText(sentenceId, sentence);
						else
							views.setTextViewText(sentenceId, str);
						views.setTextViewTextSize(sentenceId, TypedValue.COMPLEX_UNIT_SP, tools.getSizeInt("fontSize"));
						views.setTextViewTextSize(sourceId, TypedValue.COMPLEX_UNIT_SP, tools.getSizeInt("sourceFontSize"));
						views.setTextViewTextSize(sourceIdV, TypedValue.COMPLEX_UNIT_SP, tools.getSizeInt("sourceFontSize"));
						// Puts a two-digit hex alpha in front of the RGB part. For example, alpha
						// 128 with "#FF0000" gives "#80FF0000", and alpha 5 is padded to "05".
						// This overrides the colours set above.
						if(tools.getInt("widgetAlpha")!=0){
							String alpha=Integer.toHexString(tools.getInt("widgetAlpha"));
							if(alpha.length()==1)
								alpha="0"+alpha;
							String color=tools.getString("widgetFontColor");
							if(color.equals(""))
								color="#FFFFFF";
							color="#"+alpha+color.substring(1, color.length());
							views.setTextColor(sentenceId,tools.parseColor(color));
							views.setTextColor(sourceIdV,tools.parseColor(color));
							views.setTextColor(sourceId,tools.parseColor(color));
						}
						
						Intent intent2 = new Intent(context,WidgetService.class);
			    		// Request code 0 with FLAG_UPDATE_CURRENT means every instance shares this
			    		// one service PendingIntent.
			    		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
						views.setOnClickPendingIntent(R.id.btSentence, pendingIntent);
						
						// With "differSen", only the widget named in arg1 changes; otherwise every
						// instance gets the same views.
						if(tools.getBoolean("differSen")){
							appWidgetManager.updateAppWidget(msg.arg1, views);
						}
						else
							appWidgetManager.updateAppWidget(new ComponentName(context, Widget.class), views);
					}
					break;
			}
		}
	}
	private void update(){
		try {
			JSONArray json=new JSONArray(tools.getString("AWIds"));
			// A single pass fills all widgets through the ComponentName; "differSen" gives one
			// pass per stored id.
			int num=1;
			if(tools.getBoolean("differSen"))
				num=json.length();
			String ids="";
			for(int i=0;i<num;i++){
				// Collects a letter for each enabled source, Y, B and Z, and picks one uniformly:
				// "YZ" gives each a half chance. If none is enabled, Y is used. An unparsable
				// "ziding" is reset to "[]" and Z is not offered on that pass.
				String senWay="";
				if(tools.getBoolean("senYiju"))
					senWay=senWay+"Y";
				if(tools.getBoolean("senBendi"))
					senWay=senWay+"B";
				try {
					JSONArray zidings=new JSONArray(tools.getString("ziding"));
					if(zidings.length()>=1)//len may be More than 1
						senWay=senWay+"Z";
				} catch (JSONException e1) {
					tools.putString("ziding", new JSONArray().toString());
				}
				if(!senWay.equals(""))
					senWay=String.valueOf(senWay.charAt((int)(Math.random()*senWay.length())));
				else
					senWay="Y";
				Message msg = new Message();
				msg.arg1=json.getInt(i);
				// ids holds "3,7,", so searching ",3,7," for ",7," finds a repeat, and the loop
				// ends there rather than moving to the next id.
				if((","+ids).indexOf(","+msg.arg1+",")!=-1){//存过
					break;
				}
				else
					ids=ids+msg.arg1+",";
				msg.what=0;
				// A pushed text takes priority over the chosen source and is cleared, so it is
				// shown only once; with "differSen" only the first widget gets it.
				if(!tools.getString("pushToWidget").equals("")){
					msg.obj=tools.getString("pushToWidget");
					tools.putString("pushToWidget","");
					handler.sendMessage(msg);
				}
				else if(senWay.equals("Z")){
					// The network fetch runs off the calling thread, and its result reaches the
					// handler later.
					new Thread(new CustomSourceFetcher(msg)).start();
				}
				else if(senWay.equals("B")){
					String sentence=getLocalSentence();
					record("本地源",sentence);
					msg.obj=sentence;
					handler.sendMessage(msg);
				}
				else{
					msg.obj = getSDSentence(tools.readFile("sentences"));
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
		} 
	}
	/**
	 * Keeps a rolling history. When more than 15 entries exist, only the last 14 are kept before
	 * appending, so 16 entries become 15 and the file never exceeds 16. The time is stored as
	 * "HH:mm" with no date, and "api" labels the source.
	 */
	private void record(String api,String sentence){
		if(tools.readFile("historySentences").equals("")){
			tools.writeFile("historySentences","[]");
		}
		try {
			JSONArray json = new JSONArray(tools.readFile("historySentences"));
			if(json.length()>15){
				JSONArray temp = new JSONArray();
				for(int x=json.length()-14;x<json.length();x++){
					temp.put(json.getJSONObject(x));
				}
				json=temp;
			}
			JSONObject obj = new JSONObject();
			DateFormat df = new SimpleDateFormat("HH:mm");
			obj.put("content", sentence);
			obj.put("time", df.format(new Date()));
			obj.put("api", api);
			json.put(obj);
			tools.writeFile("historySentences",json.toString());
		}
		catch (JSONException e) {

		}
	}
	/**
	 * Picks a random entry from "ziding", which holds the URL "u", the sentence pattern "r" and
	 * the source pattern "sr". It reads the whole UTF-8 body, joining lines with no separator. An
	 * empty "r" uses the body as is; otherwise tools.getMatcher extracts the sentence and, when
	 * "sr" is set, appends "——" and the matched source. Any exception ends the run without a
	 * message, so the widget keeps what it shows.
	 */
	class CustomSourceFetcher implements Runnable{ 
		private final Message msg;
		public void run() { 
			try {
				JSONArray arrays=new JSONArray(tools.getString("ziding"));
				JSONObject source=arrays.getJSONObject(arrays.length()!=1?tools.rand(0, arrays.length()-1):0);
				StringBuffer sb=new StringBuffer();
				URL url=new URL(source.getString("u")); 
				URLConnection uc=url.openConnection(); 
				uc.setConnectTimeout(5000);
				BufferedReader br=new BufferedReader(new InputStreamReader(uc.getInputStream(),"UTF-8")); 
				String line;
				while((line=br.readLine())!=null){
					sb.append(line);
				}
				br.close();
				String sentence="";
				if(source.getString("r").equals("")){
					sentence=sb.toString();
				}
				else{
					sentence=tools.getMatcher(source.getString("r"),sb.toString());
					String from=source.getString("sr");
					if(!from.equals(""))
						sentence=sentence+"——"+tools.getMatcher(from, sb.toString());
				}
				tools.putString("sentence", sentence);
				record("自定源", sentence);
				msg.obj=sentence;
				handler.sendMessage(msg);
			} 
			catch (Exception e) { 
			} 
		} 
		CustomSourceFetcher(Message msg) 
		{ 
			this.msg=msg;
		} 
	}
	SentenceHandler handler = new SentenceHandler(); 
	private String getSDSentence(String sentences){
		String result=null;
		// An empty library text falls back to the built-in list below.
		if(!sentences.equals("")){
			try{
				// A refill starts on every call, but this pick reads the cache as it is now, so
				// each call uses the entries stored by an earlier fill.
				new Thread(new CollectionCacheFiller(sentences)).start();//如果有再填充
				String s = tools.getString("collCache");
				// Until the first fill is done, one entry is picked from the library itself.
				if(s.equals("")){
					// The library is decoded by tools and split on "|".
					String[] parts=tools.decode("smallword",sentences).split("\\|");
					result=parts[tools.rand(0, parts.length-1)];
				}
				else{
					JSONArray array = new JSONArray(s);
					result=array.getString(tools.rand(0, array.length()-1));
				}
				record("一句源",result);
			}
			catch(Exception e){
				// Any failure reuses the last stored sentence.
				result=tools.getString("sentence");
			}
		}
		else{
			// Each built-in entry uses the "text——source" form, so the handler can split off a
			// source.
			final String[] localSentences={
					"愿君多采撷，此物最相思。——王维《相思》",
					"酒困路长惟欲睡，日高人渴漫思茶。——苏轼《浣溪沙·簌簌衣巾落枣花》",
					"春雨楼头尺八箫，何时归看浙江潮？——苏曼殊《本事诗十首·选二》",
					"柳条折尽花飞尽，借问行人归不归？——佚名《送别诗》",
					"有个娇娆如玉，夜夜绣屏孤宿，闲抱琵琶寻旧曲，远山眉黛绿。——韦庄《谒金门·春漏促》",
					"二月春花厌落梅。仙源归路碧桃催。——晏几道《浣溪沙·二月春花厌落梅》",
					"山不厌高，海不厌深。——曹操《短歌行》",
					"宣父犹能畏后生，丈夫未可轻年少。——李白《上李邕》",
					"军合力不齐，踌躇而雁行。——曹操《蒿里行》",
					"四面边声连角起，千嶂里，长烟落日孤城闭。——范仲淹《渔家傲·秋思》"
				};
	    		result=localSentences[tools.rand(0, localSentences.length-1)];
	    		record("一句源",result);
		}
		return result;
	
	}
	
	/**
	 * Stores ten random entries, drawn with repeats allowed, from the decoded library as a JSON
	 * array in "collCache". A failure leaves the previous cache in place.
	 */
	class CollectionCacheFiller  implements Runnable{ 
		private final String sentences;
		public void run() { 
			try{
				String s = tools.decode("smallword",sentences);
				String[] parts=s.split("\\|");
	    		JSONArray array=new JSONArray();
	    		for(int i=0;i<10;i++){
	    			array.put(parts[tools.rand(0, parts.length-1)]);
	    		}
	    		tools.putString("collCache",array.toString());
			}
			catch (Exception e) { 
	    		
			} 
		} 
		CollectionCacheFiller(String sentences) { 
			this.sentences=sentences;
		}
	}
	/**
	 * Uses the same steps as CollectionCacheFiller, rebuilding "collCache" with ten random library
	 * entries.
	 */
	class CollectionCacheRefiller implements Runnable{
		private final String sentences;
		public void run() { 
			try{
				String s = tools.decode("smallword",sentences);
				String[] parts=s.split("\\|");
	    		JSONArray array=new JSONArray();
	    		for(int i=0;i<10;i++){
	    			array.put(parts[tools.rand(0, parts.length-1)]);
	    		}
	    		tools.putString("collCache",array.toString());
			}
			catch (Exception e) { 
	    		
			} 
		} 
		CollectionCacheRefiller(String sentences) { 
			this.sentences=sentences;
		}
	}
}
