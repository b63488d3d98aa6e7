package small.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public class Settings extends Activity
{
	private Tools t;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper. Every
	 * request task below posts its result here.
	 */
	private Handler handler=new DownloadHandler();

	// 支付ID
	class PayIdClickListener implements View.OnClickListener{
		@Override
		public void onClick(View p1){
			final String userId=t.getString("id");
			// The stored id must not be null, because equals is called on it. An empty id means no
			// login, so the user is sent to Dynamic instead of the dialog.
			if(userId.equals("")){
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
			}else{
				LinearLayout l=(LinearLayout)getLayoutInflater().inflate(R.layout.settings_pay,null);
				// The id is read once per click and passed into each listener. An open dialog
				// chain keeps using that value even if the stored id changes.
				t.getDialog(l, "", "","购买完整版", new CopyIdPromptListener(userId),"取消",null, "提交付费", new PaySubmitListener(userId));
				TextView tvPayId = t.findTv(l, R.id.tvPayId);

				int state = t.getInt("state");
				String stateText="";
				String color="";
				// Maps state 0, 1 and 2 to a label and color. Any other value leaves both strings
				// empty.
				if(state==0){
					stateText=" 未购买";
					color="#FF0000";
				}else if(state==1){
					stateText=" 验证中……";
					color="#4499EE";
				}else if(state==2){
					stateText=" 已购买";
					color="#008B00";
				}	
				tvPayId.setTextColor(t.parseColor(color));
				tvPayId.setText("用户ID："+userId+" "+stateText);
			}
		}
		class CopyIdPromptListener implements DialogInterface.OnClickListener{
			private final String id;
			@Override
			public void onClick(DialogInterface p1, int p2){
				// This second dialog warns that the ID must go into the transfer remark. Only its
				// first button leads on to copying.
				t.getDialog(null,"购买完整版","您的用户ID为："+id+"，转账时请务必将用户ID填入转账备注，否则会购买失败！！！","复制ID继续购买",new CopyIdConfirmListener(id),"取消",null,"",null);
			}
			CopyIdPromptListener(String id){
				this.id=id;
			}
			//复制ID并打开网址
			class CopyIdConfirmListener implements DialogInterface.OnClickListener{
				private final String id;
				@Override
				public void onClick(DialogInterface p1, int p2){
					// The ID is copied before the help page opens, so it is already on the
					// clipboard when the page shows.
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://site.example/help/pay.html");
				}
				CopyIdConfirmListener(String id){
					this.id=id;
				}
			}
		}

		//关闭
		class EmptyDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which){}
		}

		// 提交付费
		class PaySubmitListener implements DialogInterface.OnClickListener{
			private final String id;
			//查询帮助
			class PayHelpListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface p1, int p2){
					t.postUrl("http://mirror.example/help/pay.html");
				}
			}
			PaySubmitListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(DialogInterface p1, int p2){
				// Each tap on submit starts a separate thread and request. Nothing here prevents
				// repeated submissions.
				new Thread(new PayRequestTask(id)).start();
			}
			class PayRequestTask implements Runnable{
				private final String id;
				PayRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					Message msg = new Message();
					// All request paths in this class use what 2. Only obj tells a pay submission
					// apart from a promote activation.
					msg.what = 2;
					try{
						msg.obj = t.sendGet("http://site.example/api/"+"pay.php", "m=pay&id=" + id);
					}catch (Exception e){
						msg.obj = "提交付费失败！"+e.toString();												   
					}finally{
						// Sent from finally, so each request yields exactly one message. Its obj
						// is either the sendGet result or an error text.
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	class PromoteTextClickListener implements View.OnClickListener{
		@Override
		public void onClick(View p1){
			final String userId=t.getString("id");
			if(userId.equals("")){
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
			}else{
				LinearLayout l=(LinearLayout)getLayoutInflater().inflate(R.layout.settings_pay,null);
				t.getDialog(l, "", "","购买完整版", new PromoteIdPromptListener(userId),"取消",null, "提交付费", new PromoteSubmitListener(userId));
				TextView tvPayPromote = t.findTv(l, R.id.tvPayPromote);
				// The promote text opens the promotion dialog. In this variant no user id is
				// handed to it.
				t.setClick(tvPayPromote, new PromoteDialogClickListener());
				TextView tvPayId = t.findTv(l, R.id.tvPayId);

				int state = t.getInt("state");
				String stateText="";
				String color="";
				if(state==0){
					stateText=" 未购买";
					color="#FF0000";
				}else if(state==1){
					stateText=" 验证中……";
					color="#4499EE";
				}else if(state==2){
					stateText=" 已购买";
					color="#008B00";
				}	
				tvPayId.setTextColor(t.parseColor(color));
				tvPayId.setText("用户ID："+userId+" "+stateText);
			}
		}

		class PromoteIdPromptListener implements DialogInterface.OnClickListener{
			private final String id;
			@Override
			public void onClick(DialogInterface p1, int p2){
				t.getDialog(null,"购买完整版","您的用户ID为："+id+"，转账时请务必将用户ID填入转账备注，否则会购买失败！！！","复制ID继续购买",new PromoteIdConfirmListener(id),"取消",null,"",null);
			}
			PromoteIdPromptListener(String id){
				this.id=id;
			}
			//复制ID并打开网址
			class PromoteIdConfirmListener implements DialogInterface.OnClickListener{
				private final String id;
				@Override
				public void onClick(DialogInterface p1, int p2){
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://site.example/help/pay.html");
				}
				PromoteIdConfirmListener(String id){
					this.id=id;
				}
			}
		}

		class PromoteCopyIdPromptListener implements DialogInterface.OnClickListener{
			private final String id;
			@Override
			public void onClick(DialogInterface p1, int p2){
				t.getDialog(null,"购买完整版","您的用户ID为："+id+"，转账时请务必将用户ID填入转账备注，否则会购买失败！！！","复制ID继续购买",new PromoteCopyIdConfirmListener(id),"取消",null,"",null);
			}
			PromoteCopyIdPromptListener(String id){
				this.id=id;
			}
			//复制ID并打开网址
			class PromoteCopyIdConfirmListener implements DialogInterface.OnClickListener{
				private final String id;
				@Override
				public void onClick(DialogInterface p1, int p2){
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://site.example/help/pay.html");
				}
				PromoteCopyIdConfirmListener(String id){
					this.id=id;
				}
			}
		}

		class PromoteSubmitListener implements DialogInterface.OnClickListener{
			private final String id;
			PromoteSubmitListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(DialogInterface p1, int p2){
				new Thread(new PromoteRequestTask(id)).start();
			}
			class PromoteRequestTask implements Runnable{
				private final String id;
				PromoteRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					Message msg = new Message();
					msg.what = 2;
					try{
						msg.obj = t.sendGet("http://site.example/api/"+"pay.php", "m=pay&id=" + id);
					}catch (Exception e){
						msg.obj = "提交付费失败！"+e.toString();												   
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
		}

		// 推广查询
		class PromoteDialogClickListener implements View.OnClickListener{
			@Override
			public void onClick(View p1){
				View l=findTv(R.layout.settings_pay_promote);
				// Only the "关闭" and "激活完整版" buttons get labels. Neither has a listener in this
				// variant.
				AlertDialog dialog= t.getDialog(l, "", "","关闭",null,"激活完整版",null,"",null);

				// 将 mShowing 置为 false，使点击按钮后对话框不会自动关闭
				try{
					// The field is looked up on the direct superclass of the dialog's runtime
					// class. Any failure is swallowed, and the dialog then closes on a button
					// press as usual.
					Field field = dialog.getClass(). getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog,new Boolean(false));
				}catch (Exception e){}
			}
			class PromoteDialogRequestTask implements Runnable{
				private final String id;
				PromoteDialogRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					Message msg = new Message();
					msg.what = 2;
					try{
						msg.obj = t.sendGet("http://site.example/api/"+"pay.php", "m=pay&id=" + id);
					}catch (Exception e){
						msg.obj = "提交付费失败！"+e.toString();												   
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	class PromoteActivateClickListener implements View.OnClickListener{
		@Override
		public void onClick(View p1){
			final String userId=t.getString("id");
			if(userId.equals("")){
				t.toast("请先登录一句帐号！");
				t.startActivity(Dynamic.class);
			}else{
				LinearLayout l=(LinearLayout)getLayoutInflater().inflate(R.layout.settings_pay,null);
				t.getDialog(l, "", "","购买完整版", new IdPromptListener(userId),"取消",null, "提交付费", new SubmitPaymentListener(userId));
				TextView tvPayPromote = t.findTv(l, R.id.tvPayPromote);
				// Here the promote view receives the user id, so the activation request can send
				// it.
				t.setClick(tvPayPromote, new ActivatePromoteListener(userId));
				TextView tvPayId = t.findTv(l, R.id.tvPayId);

				int state = t.getInt("state");
				String stateText="";
				String color="";
				if(state==0){
					stateText=" 未购买";
					color="#FF0000";
				}else if(state==1){
					stateText=" 验证中……";
					color="#4499EE";
				}else if(state==2){
					stateText=" 已购买";
					color="#008B00";
				}	
				tvPayId.setTextColor(t.parseColor(color));
				tvPayId.setText("用户ID："+userId+" "+stateText);
			}
		}

		//关闭
		class NoOpDialogListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which){}
		}

		class IdPromptListener implements DialogInterface.OnClickListener{
			private final String id;
			@Override
			public void onClick(DialogInterface p1, int p2){
				t.getDialog(null,"购买完整版","您的用户ID为："+id+"，转账时请务必将用户ID填入转账备注，否则会购买失败！！！","复制ID继续购买",new IdConfirmListener(id),"取消",null,"",null);
			}
			IdPromptListener(String id){
				this.id=id;
			}
			//复制ID并打开网址
			class IdConfirmListener implements DialogInterface.OnClickListener{
				private final String id;
				@Override
				public void onClick(DialogInterface p1, int p2){
					t.copyStr(id);
					t.toast("已复制用户ID "+id);
					t.postUrl("http://site.example/help/pay.html");
				}
				IdConfirmListener(String id){
					this.id=id;
				}
			}
		}
		class SubmitPaymentListener implements DialogInterface.OnClickListener{

			private final String id;
			SubmitPaymentListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(DialogInterface p1, int p2){
				new Thread(new PaymentRequestTask(id)).start();
			}
			class PaymentRequestTask implements Runnable{
				private final String id;
				PaymentRequestTask(String id){
					this.id=id;
				}
				@Override
				public void run(){
					Message msg = new Message();
					msg.what = 2;
					try{
						msg.obj = t.sendGet("http://site.example/api/"+"pay.php", "m=pay&id=" + id);
					}catch (Exception e){
						msg.obj = "提交付费失败！"+e.toString();												   
					}finally{
						handler.sendMessage(msg);
					}
				}
			}
		}
		class ActivatePromoteListener implements View.OnClickListener{
			private final String id;
			ActivatePromoteListener(String id){
				this.id=id;
			}
			@Override
			public void onClick(View p1){
				View l=findTv(R.layout.settings_pay_promote);
				t.getDialog(l, "", "","关闭",null,"",null,"激活完整版",new ActivateRequestListener(id));
			}
			class ActivateRequestListener implements DialogInterface.OnClickListener{
				private final String id;
				ActivateRequestListener(String id){
					this.id=id;
				}
				@Override
				public void onClick(DialogInterface p1, int p2){
					Message msg = new Message();
					msg.what = 2;
					try{
						// Uses the same endpoint as the pay submission but sends m=promote. This
						// call runs inside the click callback itself rather than on a new thread.
						msg.obj = t.sendGet("http://site.example/api/" + "pay.php", "m=promote&id=" + id);
					}catch (Exception e){
						msg.obj = "请求失败，请稍后再试！"+e.toString();												   
					}finally{
						handler.sendMessage(msg);
					}								
				}	
			}
		}					
	}
}
