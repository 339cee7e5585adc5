/*
 * Lets a signed-in user confirm the currently bound phone before changing it. The stored account
 * is shown masked and read-only, an SMS code is requested for it, and a 60-second resend countdown
 * runs on a background thread. The volatile sec field is shared by that thread, the network
 * callback and onDestroy, and writing 0 to it ends the countdown early. Next passes the typed code
 * to MineSetEditTel2Activity as the "verify" extra, but only once a send response has returned a
 * number after a semicolon.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.nortanor.carrental.utils.StringUtils;
import com.nortanor.carrental.utils.sms.ZsdkDemo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**

 * @Description: 个人信息--我的资料--修改电话页面

 */

public class MineSetEditTel1Activity extends BaseActivity {
    @ViewInject(R.id.title_text)
    private TextView title;
    @ViewInject(R.id.title_left)
    private ImageButton back;
    @ViewInject(R.id.title_right)
    private ImageButton nullbtn;//设置为透明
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
    private Button donext;

    private Activity activity;
    private HttpConnectionUtils http;
    private ZsdkDemo zsdkDemo;
    EdittextWatcher watcher = new EdittextWatcher();
    /**
     * Stays null until a send-code response with ret 0 and a semicolon in sta arrives; Next
     * refuses to continue while it is empty.
     */
    private String verifyphone;//收到验证码的手机号
    /**
     * Volatile because the countdown thread reads and decrements it while the UI-thread callback
     * and onDestroy write 0 to stop it.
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
        // The loop sees 0 after its current sleep and exits, so the thread stops within about a
        // second.
        sec=0;//结束倒计时
    }

    private void init() {
        title.setText("更换绑定手机号");
        nullbtn.setVisibility(View.INVISIBLE);
        // Only the masked text is displayed; the send request uses the unmasked account from
        // Constant.userinfo.
        tel_et.setEnabled(false);
        tel_et.setText(StringUtils.hideTel(Constant.userinfo.getAccount()));
        // The phone is already known, so the send button starts enabled and only Next waits for
        // input.
        enableButton(getVerificationCode);
        disableButton(donext);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        verificationCode_et.addTextChangedListener(watcher);
        getVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous: the countdown starts at once and is cut short by
                // the callback if sending fails.
                verification(Constant.userinfo.getAccount());
                disableButton(getVerificationCode);
                //sec重新赋值开启线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the label shows 60s, then 59s a second later, and so on; after
                        // the pass showing 1s, sec reaches 0 and the loop ends. If the callback
                        // writes 0 during a sleep, the decrement makes it -1 and the loop still
                        // exits.
                        sec=60;
                        while (sec>0){
                            // Widgets may only be touched on the UI thread, so each update is
                            // posted; the posted code reads sec when it runs, not when it is
                            // posted.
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
                        // Reached whether the countdown ran out or was stopped by a failed request
                        // or by onDestroy.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enableButton(getVerificationCode);
                                getVerificationCode.setText("重新发送验证码");
                            }
                        });
                    }
                }).start();
            }
        });
        donext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verify=verificationCode_et.getText().toString().trim();
                // Only the presence of verifyphone is checked here, so this toast shows even when
                // a code has been typed.
                if(TextUtils.isEmpty(verifyphone)){
                    Toast.makeText(activity,"验证码错误",Toast.LENGTH_SHORT).show();
                }else{
                    //页面跳转, 验证码随修改手机号一起由服务器验证
                    Intent intent=new Intent(activity, MineSetEditTel2Activity.class);
                    intent.putExtra("verify",verify);
                    startActivity(intent);
                    // Finishing here means that backing out of the next step does not return to
                    // this page.
                    finish();
                }
            }
        });
    }

    /*************************************** 验证码 ***************************************/
    /**
     * 请求获取验证码
     * @param phoneNumber 电话号码
     */
    private void verification(final String phoneNumber) {
        //@POST("car-api//user/sign_send_code")
        Map<String,String> params= new HashMap<String,String>();
        params.put("phone", phoneNumber);
        // This page sends code "1" and the new-number page sends "0"; both send sta "2".
        params.put("code", "1");
        params.put("sta","2");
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
                // ret must be a decimal integer string, because Integer.parseInt throws
                // NumberFormatException otherwise.
                int res= Integer.parseInt(object.getRet());
                if(res==0){//获取返回的手机号或状态码 (";手机号", 验证码只发短信)
                    // With no semicolon, sta is shown as the message and the countdown stops. With
                    // one, the second segment is kept; for example, "ok;13900000000" sets
                    // verifyphone to "13900000000".
                    if(!object.getSta().contains(";")){
                        sec=0;
                        Toast.makeText(activity,object.getSta(),Toast.LENGTH_SHORT).show();
                    }else{
                        String[] sta=object.getSta().split(";");
                        verifyphone=sta[1];
                    }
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

    class EdittextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            String verificationCode= verificationCode_et.getText().toString().trim();
            // Trimming means that whitespace alone keeps Next disabled.
            if(verificationCode.length()>0){
                enableButton(donext);
            }else{
                disableButton(donext);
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
