/*
 * Hosts the employer profile completion flow, starting with IDcardFragment in the content
 * container. It holds the shared EnployerAuthReq and image md5 values that the step fragments
 * fill, and complate() posts that request to the audit info endpoint. The top-left image view
 * serves as both back and close control. Fragments set it through setCLoseImgIcon() and its
 * visibility. From those, showHit() decides what a tap or the back key does: pop a fragment,
 * finish, or offer a role switch, app exit or logout. changeType() flips the stored user type and
 * restarts the launch activity.
 */
package com.torvera.truck.mobile.biz.auth.fragment.enployer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.IDcardFrontExt;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.request.EnployerAuthReq;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.ChangeRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.UserEvent;
import com.torvera.truck.mobile.widget.MSDialogManager;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ComplateEnployerProflieAct extends BaseActivity implements View.OnClickListener{

    ImageView closeImg;
    List<Fragment> fragments;
    /**
     * Chooses the dialog label in showHit(): 1 offers the switch to the driver version, any other
     * value the switch to the shipper version.
     */
    int type;
    IDcardFrontExt iDcardFrontExt;

    public void setEnployerAuthReq(EnployerAuthReq enployerAuthReq) {
        this.enployerAuthReq = enployerAuthReq;
    }

    public EnployerAuthReq getEnployerAuthReq() {
        return enployerAuthReq;
    }

    /**
     * Shared request the steps fill; Step 2 calls getImages() on it, so it and its image list must
     * be non-null before that step submits.
     */
    private EnployerAuthReq enployerAuthReq;

    public void setiDcardFrontExt(IDcardFrontExt iDcardFrontExt) {
        this.iDcardFrontExt = iDcardFrontExt;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAvatarMD5() {
        return avatarMD5;
    }

    public void setAvatarMD5(String avatarMD5) {
        this.avatarMD5 = avatarMD5;
    }

    public String getIdcardFrontMD5() {
        return idcardFrontMD5;
    }

    public void setIdcardFrontMD5(String idcardFrontMD5) {
        this.idcardFrontMD5 = idcardFrontMD5;
    }

    public String getIdcardBgMD5() {
        return idcardBgMD5;
    }

    public void setIdcardBgMD5(String idcardBgMD5) {
        this.idcardBgMD5 = idcardBgMD5;
    }

    /**
     * md5 values for the avatar and both ID card sides, kept here for the steps to share;
     * complate() does not read them.
     */
    String avatarMD5;
    String idcardFrontMD5;
    String idcardBgMD5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complate_enployer_proflie);

        // A missing extra gives -1, which falls back to the stored type; for example, no extra and
        // a stored 2 gives 2, so the dialog offers the shipper version.
        type = getIntent().getIntExtra("type",-1);
        if(type == -1){
            type = SPUtil.getInt("type");
        }
        hideActionbar();

        // The dialog shown here is dismissed again in onDestroy().
        MSDialogManager.newInstance().showDialog(activity);

        fragments = new ArrayList<>();
        closeImg = (ImageView) findViewById(R.id.close_img);
        closeImg.setOnClickListener(this);

        // The ID card step is committed without addToBackStack, so it stays as the bottom screen
        // that popBackStack() cannot remove.
        IDcardFragment iDcardFragment = new IDcardFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content, iDcardFragment).commit();
        fragments.add(iDcardFragment);

        // 联系客服
        findViewById(R.id.service_call_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("联系客服")
                        .setPositiveButton("拨号", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                //用intent启动拨打电话
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-0000000"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    public ImageView getCloseImg() {
        return closeImg;
    }

    /**
     * Checks run in order: a hidden control does nothing, tag "back" pops one fragment, is_apply
     * finishes, and otherwise a choice dialog opens. Concatenating with "" turns a null tag into
     * the text "null", which matches no tag and falls through to the later checks.
     */
    private void showHit(){
        if(closeImg.getVisibility() == View.GONE){
            return;
        }
        String tag = closeImg.getTag() + "";
        if("back".equals(tag)){
            getSupportFragmentManager().popBackStack();
            return;
        }
        if(getIntent().getBooleanExtra("is_apply",false)){
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String typeHit = "";
        if(type == 1){
            typeHit = "切换到司机版";
        }else{
            typeHit = "切换到货主版";
        }
        builder.setTitle("提示").setMessage("请选择")
                .setPositiveButton(typeHit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeType();
                    }
                })
                .setNeutralButton("退出APP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clears stored preferences, the user and the token, then posts a logout
                        // UserEvent; this activity itself is not finished here.
                        SPUtil.clean();
                        application.setUser(null);
                        BaseNet.setTOKEN(null);

                        UserEvent userEvent = new UserEvent();
                        userEvent.setLogout(true);
                        EventBus.getDefault().post(userEvent);
                    }
                }).show();
    }

    /**
     * The back key runs the same showHit() logic as the control and never the default handling, so
     * with the control hidden it does nothing.
     */
    @Override
    public void onBackPressed() {
        showHit();
    }

    /**
     * Reads the stored type rather than the field: 2 becomes 1 and any other value becomes 2, so a
     * stored 1 posts 2. On code 0 the returned type and audit fields are saved, and the launch
     * intent is started with CLEAR_TOP and isChange before this activity finishes.
     */
    private void changeType(){
        bar.show();
        HttpParams params = new HttpParams();
        int type = SPUtil.getInt("type");
        type = type == 2 ? 1 : 2;
        params.put("type", type);
        BaseNet.POST("/api/v1/user/change/type", ChangeRep.class, params, new DataCallBack<ChangeRep>() {
            @Override
            public void onSuccess(ChangeRep response) {
                bar.dismiss();
                if (response.code == 0) {

                    SPUtil.save("type", response.data.getType());
                    SPUtil.save("audited", response.data.getAudited());
                    SPUtil.save("audit_state", response.data.getAudit_state());

                    Context context = getBaseContext();
                    Intent i = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("isChange", true);
                    startActivity(i);
                    finish();
                } else {
                    Toasty.error(activity, response.msg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == closeImg){
            showHit();
        }
    }

    /**
     * Always makes the control visible. true selects the close icon with tag "close", false the
     * back icon with tag "back", and showHit() reads that tag. Callers that want it hidden must
     * set GONE afterwards.
     */
    public void setCLoseImgIcon(boolean isClose){
        closeImg.setVisibility(View.VISIBLE);
        if(isClose){
            closeImg.setImageResource(R.mipmap.back_close_icon);
            closeImg.setTag("close");
        }else{
            closeImg.setImageResource(R.mipmap.actionbar_back_icon);
            closeImg.setTag("back");
        }
    }

    /**
     * Serializes enployerAuthReq before posting, so a caller may change the request right after
     * this returns, as Step 2 does. Sends it with the stored type; code 0 saves audit_state 1,
     * posts a UserEvent and calls back with 0, while any other code calls back with 1 and shows
     * the message. On a network error the callback is never invoked.
     */
    public void complate(ComplateCallBack callBack){
         String json = new Gson().toJson(enployerAuthReq);
        int type = SPUtil.getInt("type");
        HttpParams httpParams = new HttpParams();
        httpParams.put("json",json);
        httpParams.put("type",type);
        bar.show();
        BaseNet.POST("/api/v1/user/audit/info", BaseResponse.class, httpParams, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                bar.dismiss();
                if (response.code == 0) {
                    SPUtil.save("audit_state", 1);
                    EventBus.getDefault().post(new UserEvent());
                    callBack.callback(0);
                } else {
                    callBack.callback(1);
                    Toasty.error(activity, response.msg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }

    /**
     * Receives complate()'s outcome: 0 when the server accepted the request, 1 when it answered
     * with another code.
     */
    public interface ComplateCallBack{
        void callback(int code);
    }

    @Override
    protected void onDestroy() {
        MSDialogManager.newInstance().dismissDialog();
        super.onDestroy();
    }
}
