/*
 * Signs a user in by account and password against the rental server and prepares the app session
 * afterwards. onStart restores remembered credentials from SharedPresUtils. A shared
 * EdittextWatcher keeps the login button enabled only while both fields have text, and leaving the
 * account field fetches that account's avatar. A successful sign-in stores the returned user in
 * Constant.userinfo, saves the credentials and a JSON copy of the user, and registers the account
 * as the JPush alias through pushHandler, which retries on timeout. The screen then finishes with
 * result code 200.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.LoginResult;
import com.nortanor.carrental.bean.StaResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.network.HttpConnectionUtils.HttpUtilsMethod;
import com.nortanor.carrental.network.HttpConnectionUtils.JsonRequestCallBack;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.SharedPresUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity{
	@ViewInject(R.id.title)
	private View titleview;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;
	@ViewInject(R.id.title_text)
	private TextView title;
	
	@ViewInject(R.id.login_head)
	private ImageView head;
	@ViewInject(R.id.login_account)
	private EditText account_et;
	@ViewInject(R.id.login_account_divider)
	private View account_line;
	@ViewInject(R.id.login_password)
	private EditText password_et;
	@ViewInject(R.id.login_password_divider)
	private View password_line;
	@ViewInject(R.id.login_forgetpassword)
	private TextView forgetpassword;
	@ViewInject(R.id.login_doregist)
	private Button doregist;
	@ViewInject(R.id.login_dologin)
	private Button dologin;
	@ViewInject(R.id.login_memorizepassword)
	private CheckBox memorizepassword;
	
	
	private BitmapUtils imageloader;
	
	private Activity activity;
	private HttpConnectionUtils http;
	/**
	 * Shown when login starts and dismissed in both the success and the failure callback of login.
	 */
	private ProgressDialog dialog;
	private SharedPresUtils loginPres;
	
	
	/**
	 * One watcher instance is attached to both fields, since the enable rule depends on both
	 * values together.
	 */
	EdittextWatcher watcher = new EdittextWatcher();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		
		activity = this;
		http = HttpConnectionUtils.getInstance();
		imageloader = new BitmapUtils(activity);
		
		init();
		setListener();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// The button starts disabled each time the screen becomes visible. It is re-enabled only
		// if saved credentials are restored here or the watcher finds both fields filled.
		dologin.setClickable(false);
		dologin.setEnabled(false);
		loginPres = SharedPresUtils
				.getsSharedPresUtils(activity);
		Map<String, Object> map = loginPres.loadUserInfo();
		boolean rememberflag = (Boolean) map.get("rememberflag");
		String username = (String) map.get("username");
		String userpwd = (String) map.get("userpwd");
		memorizepassword.setChecked(rememberflag);
		// When remember is on, both fields are filled from storage; setText also fires the
		// watcher, which enables the button too, and the explicit enable below sets the same
		// state.
		if(rememberflag){
			account_et.setText(username);
			password_et.setText(userpwd);
			dologin.setClickable(true);
			dologin.setEnabled(true);
			dologin.setTextColor(Color.parseColor("#ffffff"));
			dologin.setBackgroundColor(Color.parseColor("#eeb71f"));
		}
	}

	private void init() {
		title.setText("登录");
		nullbtn.setVisibility(View.INVISIBLE);
		
		dialog = new ProgressDialog(activity);
		dialog.setTitle("登录");
		dialog.setMessage("正在登录中。。。");
	}
	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		account_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					account_line.setBackgroundColor(Color.parseColor("#eeb71f"));
				}else{
					account_line.setBackgroundColor(Color.parseColor("#d1d1d1"));
					String account = account_et.getText().toString().trim();
					// Only a non-empty account triggers the avatar lookup, and a request goes out
					// each time the field loses focus.
					if(account.length()>0)
						loadface(account);
				}
			}
		});
		account_et.addTextChangedListener(watcher);
		password_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					password_line.setBackgroundColor(Color.parseColor("#eeb71f"));
				}else{
					password_line.setBackgroundColor(Color.parseColor("#d1d1d1"));
				}
			}
		});
		
		password_et.addTextChangedListener(watcher);
		
		forgetpassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,ForgetPasswordActivity.class));
			}
		});
		doregist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,RegisterActivity.class));
			}
		});
		dologin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String account = account_et.getText().toString().trim();
				final String password = password_et.getText().toString().trim();
				final boolean rememberflag = memorizepassword.isChecked();
				
				// The progress dialog stays up until a callback in login dismisses it.
				dialog.show();
				login(account,password,rememberflag);
			}
		});
	}
	
	private void loadface(String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// The typed account is sent as the phone parameter; fastjson turns the reply into a
		// StaResult before success runs.
		http.getJsonData(HttpUtilsMethod.Post, Constant.server() + "/car-api//user/getImgInfo", params.entrySet(), new BaseParser<StaResult>() {
			@Override
			public StaResult parseObject(String data) {
				return JSON.parseObject(data, StaResult.class);
			}
		}, new JsonRequestCallBack<StaResult>() {
			@Override
			public void success(StaResult object) {
				Log.d("httpConnectionOk", object.toString());
				// A ret of 0 loads the returned image address into the head view; any other value
				// leaves the current image in place.
				int res = Integer.parseInt(object.getRet());
				switch (res) {
				case 0:
					imageloader.display(head, object.getSta(), new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView arg0, String arg1, 
								Bitmap arg2,
								BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
							arg0.setImageBitmap(arg2);
						}
						@Override
						public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
							// If the image can't be loaded, the default head drawable is shown
							// instead.
							arg0.setImageResource(R.drawable.head);
						}
					});
					break;

				default:
					break;
				}
			}
			
			@Override
			public void fail(String errorinfo) {
				// Avatar failures are only logged, so the login form keeps working without a
				// picture.
				Log.d("httpConnectionErr", "errorinfo:"+errorinfo);
				
			}
		});
		
	}
	
	private void login(final String account,final String password,final boolean rememberflag){
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		// The account and password go as POST parameters, and fastjson parses the reply into a
		// LoginResult before the callback runs.
		http.getJsonData(HttpUtilsMethod.Post, Constant.server() + "/car-api//user/sign_in_account", params.entrySet(), new BaseParser<LoginResult>() {

			@Override
			public LoginResult parseObject(String data) {

				return JSON.parseObject(data, LoginResult.class);
			}
		}, new JsonRequestCallBack<LoginResult>() {

			@Override
			public void success(LoginResult object) {
				
				Log.d("httpConnectionOk", object.toString());
				dialog.dismiss();
				int res = Integer.parseInt(object.getRet());
				switch (res) {
				case 0:
					// The server's user object becomes the app-wide session and gets the typed
					// account set on it before it is saved.
					Constant.userinfo = object.getData();
					Constant.userinfo.setAccount(account);
					// saveUserInfo's first argument is the remember choice; the second is true in
					// both branches, and the account and password are passed either way.
					if(rememberflag){
						loginPres.saveUserInfo(true, true, account, password);
					}else{
						loginPres.saveUserInfo(false, true, account, password);
					}
					
					// A JSON copy of the session user is kept in the private logindata preferences
					// under logindatajson, so it outlives this process.
					SharedPreferences preferences = getSharedPreferences("logindata", MODE_PRIVATE);
					Editor editor = preferences.edit();
					String jsonString = JSON.toJSONString(Constant.userinfo );
					editor.putString("logindatajson", jsonString);
					editor.commit();
					// Push delivery is resumed if it was stopped, before the alias is bound to the
					// account.
					if(JPushInterface.isPushStopped(getApplicationContext())){
						JPushInterface.resumePush(getApplicationContext());
		        	}
					setAlias(account);
					
					// The caller receives result code 200 only on this success path.
					setResult(200);
					finishActivity();
					
					break;
				case 20001:
					//该账号被锁定
					lockedAccount();
					break;

				// Any other ret shows the server's desp text as a toast.
				default:
					Toast.makeText(activity, object.getDesp(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
			@Override
			public void fail(String errorinfo) {
				Log.d("httpConnectionErr", "errorinfo:"+errorinfo);
				dialog.dismiss();
				Toast.makeText(activity, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		});
				
		
	}
	
	
	/**
	 * The what code of a pushHandler message that asks to set the alias; msg.obj carries the alias
	 * string.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	
	/**
	 * Alias requests go through this Handler so a timed-out attempt can be re-posted with a delay;
	 * each message calls setAliasAndTags with null tags and reports to mAliasCallback.
	 */
	private final Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("JPush", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

               
                default:
                    Log.i("JPush", "Unhandled msg - " + msg.what);
            }
        }
    };


    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i("JPush", logs);
               
                break;

            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i("JPush", logs);
              
                // Code 6002 re-posts the same alias after 1000 * 60 = 60000 ms, so a timeout
                // retries once a minute until another code comes back; all other codes are only
                // logged.
                pushHandler.sendMessageDelayed(pushHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                break;

            default:
                logs = "Failed with errorCode = " + code;
                Log.e("JPush", logs);
            }

           
        }

    };
	
    /**
     * Shows a non-cancelable dialog for a locked account; only its know button closes it, and the
     * user stays on the login screen.
     */
    protected void lockedAccount() {
		final Dialog dialog = new Dialog(this, R.style.NoTitleDialog);
		
		View convertview = LayoutInflater.from(activity).inflate(R.layout.dialog_lockedaccount, null);
		TextView know = (TextView) convertview.findViewById(R.id.know);
		know.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(convertview);
		dialog.setCancelable(false);
		dialog.show();
	}
	private void setAlias(String alias) {
        // An empty alias is logged and skipped, so no request reaches the handler.
        if (TextUtils.isEmpty(alias)) {
        	Log.d("JPush", "error_alias_empty");
            return;
        }
        // Sent without delay; the handler then makes the first setAliasAndTags call.
        pushHandler.sendMessage(pushHandler.obtainMessage(MSG_SET_ALIAS, alias));
        Log.d("JPush", "alias:"+alias);
    }
	/**
	 * Only afterTextChanged does work; the other two callbacks are required by TextWatcher and are
	 * left empty.
	 */
	class EdittextWatcher implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String account = account_et.getText().toString().trim();
			String password = password_et.getText().toString().trim();
			// Both trimmed fields must be non-empty. For example, account abc with a password of
			// two spaces trims to length 0, so the button is disabled and greyed.
			if(account.length() > 0 && password.length() > 0){
				dologin.setClickable(true);
				dologin.setEnabled(true);
				dologin.setTextColor(Color.parseColor("#ffffff"));
				dologin.setBackgroundColor(Color.parseColor("#eeb71f"));
			}else{
				dologin.setClickable(false);
				dologin.setEnabled(false);
				dologin.setTextColor(Color.parseColor("#666666"));
				dologin.setBackgroundColor(Color.parseColor("#d1d1d1"));
			}
		}
	}

	

}
