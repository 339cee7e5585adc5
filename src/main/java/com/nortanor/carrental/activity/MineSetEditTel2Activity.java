/*
 * Second step of the phone change. The user enters a new number, requests an SMS code for it, and
 * submits that code together with the old-number code that the first step passed in the "verify"
 * extra. The send button is gated by two flags: verificationflag1 means the phone field is
 * non-blank, and verificationflag2 means no countdown is running. One TextWatcher on both fields
 * recomputes the button states after every edit. A send response carrying a number after a
 * semicolon stores it in verifyphone, and updatePhone only posts when the typed number still
 * equals it. On success it updates the cached account and closes the page.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.StaResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.sms.ZsdkDemo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**

 * @Description: 个人信息--我的资料--修改电话页面

 */

public class MineSetEditTel2Activity extends BaseActivity {
    @ViewInject(R.id.title_text)
    private TextView title;
    @ViewInject(R.id.title_left)
    private ImageButton back;
    @ViewInject(R.id.title_right)
    private ImageButton nullbtn;//设置为透明
    @ViewInject(R.id.edit_label)
    private TextView label;
    @ViewInject(R.id.edit_tel)
    private EditText tel_et;
    @ViewInject(R.id.edit_verificationCode)
    private EditText verificationCode_et;
    @ViewInject(R.id.edit_tel_divider)
    private View tel_line;
    @ViewInject(R.id.edit_verificationCode_divider)
    private View verificationCode_line;
    @ViewInject(R.id.edit_getVerificationCode)
    private Button getVerificationCode;
    @ViewInject(R.id.edit_next)
    private Button done;

    private Activity activity;
    private HttpConnectionUtils http;
    private ZsdkDemo zsdkDemo;
    EdittextWatcher watcher = new EdittextWatcher();
    /**
     * Being static, the value is held at class level rather than per instance; updatePhone
     * compares the typed number against it.
     */
    private static String verifyphone;//保存手机号码
    /**
     * True while the phone field holds non-blank text; set only by the watcher.
     */
    private boolean verificationflag1=false;//验证码获取button
    /**
     * False from a successful format check and send tap until the countdown ends; the send button
     * is enabled only when both flags are true.
     */
    private boolean verificationflag2=true;//验证码获取button
    /**
     * Volatile for the same reason as in the first step: the countdown thread decrements it while
     * callbacks and onDestroy write 0.
     */
    private volatile int sec=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting_edit_tel);
        ViewUtils.inject(this);
        activity = this;
        http = HttpConnectionUtils.getInstance();
        zsdkDemo=ZsdkDemo.creatZsdkDeome(this);
        init();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown loop sees 0 after its current sleep and exits.
        sec=0;//结束倒计时
    }

    private void init() {
        title.setText("更换绑定手机号");
        nullbtn.setVisibility(View.INVISIBLE);
        // This page uses the same layout as the first step, so it hides the label and relabels the
        // Next button as Done.
        label.setVisibility(View.GONE);
        done.setText("完成");

        // Both buttons start disabled, and the watcher enables them once the fields have text.
        disableButton(getVerificationCode);
        disableButton(done);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        tel_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //当输入框获取焦点时, 设置下划线颜色为主题风格色
                    tel_line.setBackgroundColor(Color.parseColor("#eeb71f"));
                } else {
                    //当输入框失去焦点时, 设置下划线颜色为灰色
                    tel_line.setBackgroundColor(Color.parseColor("#d1d1d1"));
                }
            }
        });
        // The same watcher listens to both fields, so editing either one re-evaluates both
        // buttons.
        tel_et.addTextChangedListener(watcher);

        verificationCode_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //当输入框获取焦点时, 设置下划线颜色为主题风格色
                    verificationCode_line.setBackgroundColor(Color.parseColor("#eeb71f"));
                } else {
                    //当输入框失去焦点时, 设置下划线颜色为灰色
                    verificationCode_line.setBackgroundColor(Color.parseColor("#d1d1d1"));
                }
            }
        });
        verificationCode_et.addTextChangedListener(watcher);
        //获取验证码
        getVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = tel_et.getText().toString().trim();
                // matches() needs the whole string to fit. For example, 13912345678 passes (11
                // digits, 1 followed by 3-9); 12912345678 fails on its second digit, and a
                // 10-digit entry fails on length.
                Pattern p = Pattern.compile("1[3-9][0-9]{9}");//正则表达式
                Matcher m = p.matcher(phoneNumber);
                if(!m.matches()){
                    Toast.makeText(activity,"手机号码格式错误",Toast.LENGTH_SHORT).show();
                }else{
                    verification(phoneNumber);
                    // Clearing this flag stops the watcher from re-enabling the send button while
                    // the countdown runs.
                    verificationflag2=false;
                    disableButton(getVerificationCode);
                    //sec重新赋值开启线程
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts 60, 59, … 1 on the label, once per second; if a failed
                            // response writes 0 mid-sleep, the decrement gives -1 and the loop
                            // still ends.
                            sec=60;
                            while (sec>0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getVerificationCode.setText("已发送("+sec+"s)");
                                    }
                                });
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                sec--;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The countdown is over, so the button returns only if the
                                    // phone field is still non-blank; otherwise the watcher
                                    // enables it once text is typed.
                                    verificationflag2=true;
                                    if(verificationflag1&&verificationflag2){
                                        enableButton(getVerificationCode);
                                        getVerificationCode.setText("重新发送验证码");
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        //完成
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber=tel_et.getText().toString().trim();
                String verification = verificationCode_et.getText().toString().trim();
                // Done is enabled only by the watcher, and only when both trimmed fields are
                // non-empty.
                updatePhone(phoneNumber,verification);
            }
        });
    }

    /*************************************** 修改手机号码 ***************************************/

    /**
     * 验证码
     */
    private void verification(final String phoneNumber) {
        //@POST("car-api//user/sign_send_code")
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        // Same endpoint as the first step, but with code "0" and a separate branch for ret 30011.
        params.put("code", "0");
        params.put("sta", "2");
        http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, Constant.server() + "/car-api//user/sign_send_code", params.entrySet(), new BaseParser<StaResult>() {
            @Override
            public StaResult parseObject(String data) {
                return JSON.parseObject(data, StaResult.class);
            }
        }, new HttpConnectionUtils.JsonRequestCallBack<StaResult>() {
            @Override
            public void success(StaResult object) {
                // only the status is logged
                Log.d("httpConnectionOk", "ret:" + object.getRet());
                int res = Integer.parseInt(object.getRet());
                if (res == 0) {//";手机号", 验证码只发短信
                    // With no semicolon, sta is shown and the countdown stops. With one, the
                    // second segment is stored; for example, "ok;13900000000" gives "13900000000".
                    if(!object.getSta().contains(";")){
                        sec=0;
                        Toast.makeText(activity,object.getSta(),Toast.LENGTH_SHORT).show();
                    }else{
                        String[] sta=object.getSta().split(";");
                        verifyphone=sta[1];
                    }
                } else if(res==30011){
                    sec=0;
                    Toast.makeText(activity,"手机号已存在",Toast.LENGTH_SHORT).show();
                }else {
                    sec=0;
                    Toast.makeText(activity,"验证码发送失败，请重试！！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fail(String errorinfo) {
                Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
                sec=0;
                Toast.makeText(activity,"验证码发送失败，请重试！！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 修改手机号码
     * @param phoneNumber 新的手机号码
     * @param verify 手机号码验证码
     */
    private void updatePhone(final String phoneNumber,String verify) {
        // Empty until a send response has returned a number after a semicolon.
        if(TextUtils.isEmpty(verifyphone)){
            Toast.makeText(activity,"验证码错误",Toast.LENGTH_SHORT).show();
            return;
        }
        // If the number is edited after the code was requested, this check fails and a new code
        // must be requested for the number actually submitted.
        if(!phoneNumber.equals(verifyphone)){
            Toast.makeText(activity,"手机号发生改变，请重新获取验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        //@POST("car-api//user/updatePhone")
        Map<String,String> params= new HashMap<String,String>();
        params.put("userId", Constant.userinfo.getUid());
        params.put("phone",phoneNumber);
        params.put("verify",verify);
        // The first step's code is sent together with the new one, so both are checked in one
        // request.
        params.put("oldVerify",getIntent().getStringExtra("verify"));//原手机号的验证码
        http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, Constant.server() + "/car-api//user/updatePhone", params.entrySet(), new BaseParser<StaResult>() {
            @Override
            public StaResult parseObject(String data) {
                return JSON.parseObject(data, StaResult.class);
            }
        }, new HttpConnectionUtils.JsonRequestCallBack<StaResult>() {
            @Override
            public void success(StaResult object) {
                Log.d("httpConnectionOk",object.toString());
                // ret must parse as an integer, or Integer.parseInt throws NumberFormatException.
                int res= Integer.parseInt(object.getRet());
                if(res==0){
                    Toast.makeText(activity,"手机号修改成功！！",Toast.LENGTH_SHORT).show();
                    // Keeps the cached account in step with the server, so the first step masks
                    // the new number next time.
                    Constant.userinfo.setAccount(phoneNumber);
                    finishActivity();
                }else if(res==30011){
                    Toast.makeText(activity,"手机号已存在",Toast.LENGTH_SHORT).show();
                }else if(res==30014){
                    Toast.makeText(activity,"验证码错误",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(activity,"手机号修改失败！！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fail(String errorinfo) {
                Log.d("httpConnectionErr",  "errorinfo:"+errorinfo);
                Toast.makeText(activity,"网络异常，请检查您的网络！！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    class EdittextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String username = tel_et.getText().toString().trim();
            String verificationCode = verificationCode_et.getText().toString().trim();
            // A blank phone clears flag1 and disables send even mid-countdown; a non-blank phone
            // enables send only when no countdown is running.
            if(TextUtils.isEmpty(username)){
                verificationflag1=false;
                disableButton(getVerificationCode);

            }else{
                verificationflag1=true;
                if(verificationflag1&&verificationflag2){
                    enableButton(getVerificationCode);
                }
            }
            // Done needs both fields non-blank after trimming, so whitespace alone keeps it
            // disabled.
            if(username.length()>0&&verificationCode.length()>0){
                enableButton(done);
            }else{
                disableButton(done);
            }
        }
    }
    //set can click
    private void enableButton(Button btn){
        // Enabled state, clickability and colours change together, so a button always looks the
        // way it behaves.
        btn.setClickable(true);
        btn.setEnabled(true);
        btn.setTextColor(Color.parseColor("#ffffff"));
        btn.setBackgroundColor(Color.parseColor("#eeb71f"));
    }
    //set can't click
    private void disableButton(Button btn){
        btn.setClickable(false);
        btn.setEnabled(false);
        btn.setTextColor(Color.parseColor("#666666"));
        btn.setBackgroundColor(Color.parseColor("#d1d1d1"));
    }
}
