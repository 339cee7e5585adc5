/*
 * Receives the WeChat payment result, shows a short toast and reports the outcome to the server
 * before closing. The result intent arrives through onCreate or onNewIntent, and both pass it to
 * the WeChat API, which calls back onResp. onResp turns the error code into a status string and
 * calls notifyServer. notifyServer posts the phone, order number and status, then opens the
 * finished-order screen or shows a failure dialog. The progress dialog field is shared by
 * notifyServer and its two callbacks.
 */
package com.nortanor.carrental.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.activity.FinishedOrderActivity;
import com.nortanor.carrental.activity.SelfDrivingFragment;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.Result;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity
        implements IWXAPIEventHandler {

    private static final String tag = "MicroMsg.WXPaySDK.WXPayEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, which relies on it already existing.
     */
    private IWXAPI api;
    private HttpConnectionUtils http;
    /**
     * Replaced on each notifyServer call; the callbacks dismiss whatever dialog this field holds
     * when they run.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);

        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the one that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);

        init();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    private void init() {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(tag, "WXPayResp, errCode = " + resp.errCode);
        // Only responses of type 5 are handled; any other type is only logged.
        switch (resp.getType()) {
            // 微信支付
            case 5:
                // Only errCode 0 counts as success; every other code keeps the status "02".
                int resultStatus = resp.errCode;
                // 支付上送给服务器得到的结果
                String wxpayStatus = "02";
                if (resultStatus == 0) {
                    // 支付成功
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    wxpayStatus = "00";
                } else {
                    // 支付失败
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                // The server is notified whether the payment succeeded or failed.
                notifyServer(wxpayStatus);
                break;
            default:
                break;
        }
    }

    private void notifyServer(final String wxpayStatus) {
        dialog = new ProgressDialog(this);
        dialog.setTitle("支付订单");
        dialog.setMessage("正在处理中...");
        dialog.show();

        Map<String, String> params = new HashMap<>();
        // User and order come from static fields, so both must be filled in before this activity
        // receives a result.
        params.put("phone", Constant.userinfo.getAccount());
        params.put("orderNo", SelfDrivingFragment.orderInfo.order_no);
        params.put("state", wxpayStatus);
        http = HttpConnectionUtils.getInstance();
        http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
                Constant.server() + "/car-api//weixin/get_appInfo", params.entrySet(),
                new BaseParser<Result>() {
                    @Override
                    public Result parseObject(String results) {
                        // Converts the raw response body into a Result with fastjson.
                        return JSON.parseObject(results, Result.class);
                    }
                }, new HttpConnectionUtils.JsonRequestCallBack<Result>() {
                    @Override
                    public void success(Result object) {
                        Log.d("httpConnectionOk", object.toString());
                        dialog.dismiss();
                        // The branch depends only on the local WeChat status, not on the server
                        // reply's contents.
                        if (TextUtils.equals(wxpayStatus, "00")) {
                            Intent intent = new Intent(WXPayEntryActivity.this, FinishedOrderActivity.class);
                            // FinishedOrderActivity receives the fixed value "9000" under the key
                            // resultStatus.
                            intent.putExtra("resultStatus", "9000");
                            startActivity(intent);
                            // Closing here keeps the Back button from returning to this payment
                            // entry screen.
                            finish();
                        } else {
                            showPayFailedDialog();
                        }
                    }

                    @Override
                    public void fail(String errorinfo) {
                        Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
                        // On a request failure the activity closes after a network toast and never
                        // shows the pay-failed dialog, whatever the payment status was.
                        dialog.dismiss();
                        Toast.makeText(WXPayEntryActivity.this, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void showPayFailedDialog() {
        // This local dialog hides the progress dialog field; the click handler dismisses this one.
        final Dialog dialog = new Dialog(this, R.style.NoTitleDialog);
        View convertview = LayoutInflater.from(this).inflate(R.layout.dialog_payfailed, null);
        TextView know = (TextView) convertview.findViewById(R.id.know);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setContentView(convertview);
        // Because the dialog cannot be cancelled, tapping the know view is the only way to close
        // it and the activity.
        dialog.setCancelable(false);
        dialog.show();
    }
}
