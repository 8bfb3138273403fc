/*
 * Shows one message in full, taken either as a parcelable extra from the list or, when that is
 * absent, fetched from the server by its id. Once a message is present, assignViews fills the
 * text, reports the message as read, and chooses the action button's label and behavior from the
 * act field of the message's JSON args. A successful read report posts a MsgEvent, which
 * MsgListActivity subscribes to in order to reload its list.
 */
package com.torvera.truck.mobile.biz.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Msg;
import com.torvera.truck.mobile.biz.car.CarSourceDetailAct;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.MsgInfoRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.event.MsgEvent;
import com.lzy.okgo.model.HttpParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends BaseActivity {

    private Msg msg;
    private TextView mTitleTv;
    private TextView mTimeTv;
    private TextView mDescTv;
    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mst_detail);
        setTitle("详情");
        okBtn = findViewById(R.id.ok_btn);
        mTitleTv = findViewById(R.id.title_tv);
        mTimeTv = findViewById(R.id.time_tv);
        mDescTv = findViewById(R.id.desc_tv);
        // When only a "mid" extra is supplied, the message is loaded over the network, and the
        // views stay empty until the reply arrives.
        msg = getIntent().getParcelableExtra("msg");
        if (msg != null) {
            assignViews();
        } else {
            getMsgInfo(getIntent().getStringExtra("mid"));
        }

    }

    /**
     * Requires msg to be non-null; it is called either directly from onCreate or from the fetch
     * callback in getMsgInfo.
     */
    private void assignViews() {
        mTimeTv.setText(msg.getTime());
        mTitleTv.setText(msg.getTitle());
        mDescTv.setText(msg.getBody());
        // Reports the message as read each time it is displayed, even if it was already read.
        readMsg(msg.getId());

        // Args is parsed as a JSON object. If it is not valid JSON, the exception is caught and
        // the button keeps its layout defaults. An act value that matches no branch also leaves
        // the button unchanged.
        try {
            JSONObject json = new JSONObject(msg.getArgs());
            String act = json.optString("act");
            // Opening and closing a car source both lead to that source's detail page, keyed by
            // the cid from args.
            if ("OpenCarSrc".equals(act) || "CloseCarSrc".equals(act)) {
                String carId = json.optString("cid");
                okBtn.setText("查看");
                okBtn.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("cid", carId);
                    intent.setClass(activity, CarSourceDetailAct.class);
                    startActivity(intent);
                });
            } else if ("DeleteCarSrc".equals(act)) {
                okBtn.setText("申诉");
                okBtn.setOnClickListener(v -> {
                    new AlertDialog.Builder(activity).setTitle("提示").setMessage("联系客服").setPositiveButton("拨号", (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-5550100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }).setNegativeButton("取消", ((dialog, which) -> dialog.dismiss())).create().show();
                });
            } else if ("CloseUser".equals(act)) {
                okBtn.setText("申诉");
                okBtn.setOnClickListener(v -> {
                    new AlertDialog.Builder(activity).setTitle("提示").setMessage("联系客服").setPositiveButton("拨号", (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-5550100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }).setNegativeButton("取消", ((dialog, which) -> dialog.dismiss())).create().show();
                });
            } else if ("OpenUser".equals(act)) {
                // This act has no follow-up action, so the button is removed from the layout
                // entirely.
                okBtn.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are passed to the base callback's onError, and the screen does not change on either
     * outcome.
     */
    private void readMsg(int id) {
        HttpParams params = new HttpParams();
        params.put("id", id);
        BaseNet.POST("/api/v2/user/set/message/state", BaseResponse.class, params, new DataCallBack<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse response) {
                EventBus.getDefault().post(new MsgEvent());
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                super.onError(error);
            }
        });
    }

    /**
     * The progress bar covers the request. On a non-zero code the bar is dismissed, but nothing is
     * shown and msg stays null.
     */
    private void getMsgInfo(String mid) {
        bar.show();
        HttpParams params = new HttpParams();
        BaseNet.GET("/api/v2/user/message/info/" + mid, MsgInfoRep.class, params, new DataCallBack<MsgInfoRep>() {
            @Override
            public void onSuccess(MsgInfoRep rep) {
                bar.dismiss();
                if (rep.code == 0) {
                    msg = rep.data;
                    assignViews();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }
}
