package small.word;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Settings extends Activity{
	
	class FaqClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			DialogInterface.OnClickListener noOpDialogListener=null;
			
			t.getDialog(null,"","Q：桌面插件列表中没有“一句”？<br/>A：部分机型或桌面会出现，重启手机试试？<br/><br/>Q：桌面插件一直显示“加载中”？<br/>A：没有获取到数据，移除插件再重新添加试试？<br/><br/>Q：桌面插件的刷新时间间隔是多少？<br/>A：一句APP桌面插件的刷新时间间隔为1小时左右，由系统自动控制，因此一句APP无后台Service占用。<br/><br/>Q：一句APP莫名其妙地崩溃？<br/>A：卸载重装或清除数据试试，如果经常闪退请及时反馈给开发者。",
					"确定",noOpDialogListener,"查看帮助",new HelpUrlListener(),"",noOpDialogListener);
		}
		
		class FontColorSaveDialogListener implements DialogInterface.OnClickListener{
			private final NumberPicker picker;
			private final EditText text;
			FontColorSaveDialogListener(NumberPicker picker,EditText text){
				this.picker=picker;this.text=text;
			}
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				// The font size is saved before the colour is checked, so it is kept even when the
				// colour is rejected.
				t.putSizeInt("fontSize",picker.getValue());
				String fontColor=text.getText().toString();
				// Empty input stores an empty colour, which stands for the default white.
				if(fontColor.equals("")){
					t.putString("widgetFontColor",fontColor);
					t.toast("字体颜色为默认的白色");
					arg0.dismiss();
				}else if(t.match("#[0-9a-fA-F]{6}",fontColor)){
					Color.parseColor(fontColor);
					t.putString("widgetFontColor",fontColor);
					arg0.dismiss();
				}else{
					t.toast("输入的颜色代码有误！");
				}
			}
		}
		
		class ClickModeCheckListener implements RadioGroup.OnCheckedChangeListener{
			private final View view;
			ClickModeCheckListener(View view){
				this.view=view;
			}
			@Override
			public void onCheckedChanged(RadioGroup arg0,int checkedId){
				RadioButton rb=(RadioButton)view.findViewById(checkedId);
				// Stores the label text of the checked button, not its id, so renaming a label
				// changes the stored value.
				t.putString("click",rb.getText().toString());
			}
		}
		
		class HelpUrlListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				t.postUrl("http://static.wordapp.example/help/");
			}
		}
	}
	
	class AlignmentClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			LayoutInflater factory=getLayoutInflater();
			LinearLayout layout=(LinearLayout)factory.inflate(R.layout.settings_alignment,null);
			
			String strPositiveText="确定";String strNeutralText="";
			String strNegativeText="取消";
			
			DialogInterface.OnClickListener neutralListener=null;
			DialogInterface.OnClickListener negativeListener=null;
			DialogInterface.OnClickListener positiveListener=new NoOpDialogListener();
			
			// The dialog is shown before the radio state is restored; the listener is attached
			// last, so restoring the check does not store a value.
			t.getDialog(layout,"","",strPositiveText,positiveListener,strNegativeText,negativeListener,strNeutralText,neutralListener);
			
			String sAlignment=t.getString("alignment");
			// The stored value is the radio button's label, so these strings must match the layout
			// text. Any other value, including empty, selects the centre button.
			if(sAlignment.equals("左对齐"))((RadioButton)layout.findViewById(R.id.rbZuo)).setChecked(true);
			else if(sAlignment.equals("右对齐"))((RadioButton)layout.findViewById(R.id.rbYou)).setChecked(true);
			else ((RadioButton)layout.findViewById(R.id.rbZhong)).setChecked(true);
			
			RadioGroup rgAlignment=(RadioGroup)layout.findViewById(R.id.rgSettingsAlignment);
			rgAlignment.setOnCheckedChangeListener(new AlignmentCheckListener(layout));
		}
		
		class FontColorSaveListener implements DialogInterface.OnClickListener{
			private final NumberPicker picker;
			private final EditText text;
			FontColorSaveListener(NumberPicker picker,EditText text){
				this.picker=picker;this.text=text;
			}
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				// Same rule as the FAQ variant: size saved first, empty colour means white, only
				// "#" plus six hex digits is accepted.
				t.putSizeInt("fontSize",picker.getValue());
				String fontColor=text.getText().toString();
				if(fontColor.equals("")){
					t.putString("widgetFontColor",fontColor);
					t.toast("字体颜色为默认的白色");
					arg0.dismiss();
				}else if(t.match("#[0-9a-fA-F]{6}",fontColor)){
					Color.parseColor(fontColor);
					t.putString("widgetFontColor",fontColor);
					arg0.dismiss();
				}else{
					t.toast("输入的颜色代码有误！");
				}
			}
		}
		
		class NoOpDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface arg0,int arg1){
			}
		}
		
		class AlignmentCheckListener implements RadioGroup.OnCheckedChangeListener{
			private final View view;
			AlignmentCheckListener(View view){
				this.view=view;
			}
			@Override
			public void onCheckedChanged(RadioGroup arg,int checkedId){
				RadioButton rb=(RadioButton)view.findViewById(checkedId);
				// Stores the label text; the alignment dialog compares against exactly this text
				// when it reopens.
				t.putString("alignment",rb.getText().toString());
			}
		}
	}
	
	class BuyButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			String id=t.getString("id");
			// An empty id means no account is logged in; the purchase dialog is not built in that
			// case.
			if(id.equals("")){
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
			}else{
				LayoutInflater factory=getLayoutInflater();
				LinearLayout layout=(LinearLayout)factory.inflate(R.layout.settings_pay,null);
				
				String strPositiveText="提交付费";String strNeutralText="";
				String strNegativeText="取消";
				
				DialogInterface.OnClickListener neutralListener=null;
				DialogInterface.OnClickListener negativeListener=null;
				DialogInterface.OnClickListener positiveListener=new PayConfirmListener(id);
				
				// Buttons are passed in positive, negative, neutral order, so "购买完整版" opens the ID
				// reminder and "提交付费" sits in the neutral slot.
				t.getDialog(layout,"","","购买完整版",new CopyIdDialogListener(id),strNegativeText,negativeListener,strPositiveText,positiveListener);
				
				TextView tvPayPromote=t.findTv(layout,R.id.tvPayPromote);
				t.setClick(tvPayPromote,new PromoteListener(id));
				
				TextView tvPayId=t.findTv(layout,R.id.tvPayId);
				StringBuffer payIdSB=new StringBuffer();String payStateStr="";String color="";
				payIdSB.append("用户ID：");payIdSB.append(id);payIdSB.append(" ");
				// 0: not bought, 1: being verified, 2: bought
				int state=t.getInt("state");
				if(state==0){payStateStr=" 未购买";color="#FF0000";}
				else if(state==1){payStateStr=" 验证中……";color="#4499EE";}
				else if(state==2){payStateStr=" 已购买";color="#008B00";}
				tvPayId.setTextColor(t.parseColor(color));
				payIdSB.append(payStateStr);
				tvPayId.setText(payIdSB.toString());
			}
		}
		
		class CancelDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface arg0,int arg1){
			}
		}
		
		class CopyIdDialogListener implements DialogInterface.OnClickListener{
			private final String id;
			CopyIdDialogListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				StringBuffer content=new StringBuffer();
				content.append("您的用户ID为：");
				content.append(id);
				// The user ID must go into the transfer note, because the payment is matched to
				// the account by it.
				content.append("，转账时请务必将用户ID填入转账备注，否则会购买失败！！！");
				t.getDialog(null,"购买完整版",content.toString(),"复制ID继续购买",new CopyIdAndOpenPayListener(id),"取消",null,"",null);
			}
			
			class CopyIdAndOpenPayListener implements DialogInterface.OnClickListener{
				private final String id;
				CopyIdAndOpenPayListener(String id){
					this.id=id;
				}
				@Override
				public void onClick(DialogInterface arg0,int arg1){
					// The ID is copied before the payment page opens, so it can be pasted into the
					// transfer note there.
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://wordapp.example/help/pay.html");
				}
			}
		}
		
		class PayConfirmListener implements DialogInterface.OnClickListener{
			private final String id;
			PayConfirmListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(DialogInterface arg0,int arg1){
				// The request runs on a new thread because network calls are not allowed on the
				// main thread; the reply comes back through handler.
				Thread payRequestTask=new Thread(new PayRequestTask(id));
				payRequestTask.start();
			}
			
			class PayRequestTask implements Runnable{
				private final String id;
				PayRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					// msg.obj is always set, to the server reply or to a failure text, and finally
					// always sends the message, so exactly one message follows each tap.
					Message msg=new Message();msg.what=2;
					try{
						String params="m=pay&id="+id;StringBuffer url=new StringBuffer();
						url.append("http://wordapp.example/api/");url.append("pay.php");
						msg.obj=t.sendGet(url.toString(),params);
					}catch(Exception e){
						msg.obj="提交付费失败！"+e.toString();
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
		}
		
		class PromoteListener implements View.OnClickListener{
			private final String id;
			PromoteListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(View view){
				View promoteView=getView(R.layout.settings_pay_promote);
				t.getDialog(promoteView,"","","关闭",null,"",null,"激活完整版",new ActivatePromoteListener(id));
				// The promotion state is loaded in the background while the dialog is already on
				// screen.
				new Thread(new PromoteStateQueryTask(promoteView,id)).start();
				
				TextView tvPayPromoteUrl=t.findTv(promoteView,R.id.tvPayPromoteUrl);
				TextView tvPayPromoteMsg=t.findTv(promoteView,R.id.tvPayPromoteMsg);
				StringBuffer promoteUrl=new StringBuffer();
				promoteUrl.append("您的推广链接(使用该链接推广才会计数，点此复制)\n");
				promoteUrl.append("https://app.wordapp.example/?i=");
				promoteUrl.append(id);
				tvPayPromoteUrl.setText(promoteUrl.toString());
				StringBuffer promoteMsg=new StringBuffer();
				promoteMsg.append("一句APP集句子桌面插件、句子收藏、句子分享为一体，热爱收藏分享佳句？想美化手机桌面？一句APP用文艺气息妆点您的移动设备，DIY您的桌面！欢迎下载体验！\n");
				promoteMsg.append("下载链接： https://app.wordapp.example/?i=");
				promoteMsg.append(id);
				tvPayPromoteMsg.setText(promoteMsg.toString());
				// Tapping the link copies only the bare URL; tapping the message block below
				// copies the whole promotion text.
				t.setClick(tvPayPromoteUrl,new CopyPromoteLinkListener(id));
				LinearLayout llPayPromoteMsg=(LinearLayout)t.findV(promoteView,R.id.llPayPromoteMsg);
				llPayPromoteMsg.setOnClickListener(new CopyPromoteTextListener(tvPayPromoteMsg));
			}
			
			class ActivatePromoteListener implements DialogInterface.OnClickListener{
				private final String id;
				ActivatePromoteListener(String id){
					this.id=id;
				}
				@Override
				public void onClick(DialogInterface arg0,int arg1){
					new Thread(new ActivatePromoteTask(id)).start();
				}
				
				class ActivatePromoteTask implements Runnable{
					private final String id;
					ActivatePromoteTask(String id){
						this.id=id;
					}
					@Override
					public void run(){
						// Same message code as a pay request; the exception is not shown here,
						// only a generic retry text.
						Message msg=new Message();msg.what=2;
						try{
							String params="m=promote&id="+id;StringBuffer url=new StringBuffer();
							url.append("http://wordapp.example/api/");url.append("pay.php");
							msg.obj=t.sendGet(url.toString(),params);
						}catch(Exception e){
							msg.obj="请求失败，请稍后再试！";
						}finally{
							handler.sendMessage(msg);
						}
					}
				}
			}
			
			class PromoteStateQueryTask implements Runnable{
				private final View promoteView;
				private final String id;
				PromoteStateQueryTask(View promoteView,String id){
					this.promoteView=promoteView;
					this.id=id;
				}
				@Override
				public void run(){
					// c pairs the loaded text with tvPayPromoteState. The view is only looked up
					// on this thread; it is never written to here.
					C c=new C();
					c.tv=t.findTv(promoteView,R.id.tvPayPromoteState);
					Message msg=t.msg(3,c);
					try{
						String params="m=query&id="+id;StringBuffer url=new StringBuffer();
						url.append("http://wordapp.example/api/");url.append("pay.php");
						c.msg=t.sendGet(url.toString(),params);
					}catch(Exception e){
						c.msg="数据加载失败！";
					}finally{
						// Sent even when the query fails, so the state view always gets either the
						// reply or the load-failure text.
						handler.sendMessage(msg);
					}
				}
			}
			
			class CopyPromoteLinkListener implements View.OnClickListener{
				private final String id;
				CopyPromoteLinkListener(String id){
					this.id=id;
				}
				@Override
				public void onClick(View v){
					StringBuffer promoteUrl=new StringBuffer();
					promoteUrl.append("https://app.wordapp.example/?i=");promoteUrl.append(id);
					t.copyStr(promoteUrl.toString());
					DialogInterface.OnClickListener neutralListener=null;
					DialogInterface.OnClickListener negativeListener=null;
					DialogInterface.OnClickListener positiveListener=null;
					t.getDialog(null,"推广链接已复制",
							"请将该推广链接粘贴到您的推荐文上，这样才会记录您的推广人数！建议您在推荐文中附带桌面插件美化截图，以吸引他人下载安装！",
							"我知道了",positiveListener,"",negativeListener,"",neutralListener);
				}
			}
			
			class CopyPromoteTextListener implements View.OnClickListener{
				private final TextView promoteText;
				CopyPromoteTextListener(TextView promoteText){
					this.promoteText=promoteText;
				}
				@Override
				public void onClick(View v){
					t.copyStr(promoteText.getText().toString());
					DialogInterface.OnClickListener neutralListener=null;
					DialogInterface.OnClickListener negativeListener=null;
					DialogInterface.OnClickListener positiveListener=null;
					t.getDialog(null,"推广文已复制","直接将本文粘贴、分享到朋友圈、QQ空间、微博等即可！建议您附带桌面插件美化截图，以吸引他人下载安装！","我知道了",positiveListener,"",negativeListener,"",neutralListener);
				}
			}
		}
	}
	
	// Carries a loaded text and the view that should show it
	private class C{
		/**
		 * Filled on a worker thread, then read by handler.
		 */
		String msg;
		TextView tv;
		public C(){}
	}
	
	/**
	 * Created while the Activity is constructed, so it handles messages on the main thread, where
	 * views may be changed.
	 */
	private Handler handler=new DownloadHandler();
	
	private Tools t;
}
