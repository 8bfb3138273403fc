/*
 * Hosts the driver profile-completion flow. It inflates the shared profile layout, shows an
 * MSDialogManager dialog and starts with DriverLicenseInfoFragment in R.id.content. Later
 * fragments drive the top close image through setCLoseImgIcon and getCloseImg. Both that image and
 * the Back key go through showHit, which uses the image's visibility, tag and intent extras to pop
 * a fragment, finish, or offer switching type, exiting or logging out. Switching type posts to the
 * server, saves the new type and audit values, and relaunches the app's launch activity.
 */
package com.torvera.truck.mobile.biz.auth.fragment.driver;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.ChangeRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.UserEvent;
import com.torvera.truck.mobile.widget.DriverAuthHintDialog;
import com.torvera.truck.mobile.widget.MSDialogManager;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;

public class ComplateDriverProflieAct extends BaseActivity implements View.OnClickListener {
    private ImageView closeImg;
    /**
     * Read from the intent with default 1; within this class it only picks the label of the switch
     * button in showHit.
     */
    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * True when opened from the profile. The image then starts as a back arrow, and the final
     * fragment skips opening MainActivity.
     */
    public boolean is_profile_in;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complate_enployer_proflie);
        hideActionbar();
        type = getIntent().getIntExtra("type", 1);
        is_profile_in = getIntent().getBooleanExtra("is_profile_in",false);
        closeImg = (ImageView) findViewById(R.id.close_img);
        // Paired with dismissDialog in onDestroy.
        MSDialogManager.newInstance().showDialog(activity);
        closeImg.setOnClickListener(this);
        // The first fragment is added without a back stack entry, so popBackStack can only undo
        // fragments added later.
        getSupportFragmentManager().beginTransaction().add(R.id.content, new DriverLicenseInfoFragment()).commit();
        if(is_profile_in){
            closeImg.setImageResource(R.mipmap.actionbar_back_icon);
        }
            findViewById(R.id.service_call_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("联系客服")
                            .setPositiveButton("拨号", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // ACTION_DIAL only opens the dialer with the number filled in,
                                    // so no call permission is needed.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0000-0000000"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消",new DialogInterface.OnClickListener(){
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
     * The "close" or "back" tag set here is what showHit reads to decide whether Back pops a
     * fragment.
     */
    public void setCLoseImgIcon(boolean is_close) {
        if (is_close) {
            closeImg.setImageResource(R.mipmap.back_close_icon);
            closeImg.setTag("close");
        } else {
            closeImg.setImageResource(R.mipmap.actionbar_back_icon);
            closeImg.setTag("back");
        }
    }



    private void hintDialog() {
        new DriverAuthHintDialog(this).show();
    }

    private void showHit(){

        // Checks run in order: a hidden image blocks everything, then the "back" tag pops, then
        // is_apply finishes, and only otherwise is the dialog shown.
        if(closeImg.getVisibility()==View.GONE){
            return;
        }
        // Concatenating with "" turns a null tag into "null", so an untagged image never counts as
        // "back".
        if("back".equals(closeImg.getTag()+"")){
            getSupportFragmentManager().popBackStack();
            return;
        }
        if(getIntent().getBooleanExtra("is_apply",false)){
            finish();
            return;
        }
        AlertDialog.Builder builder= new AlertDialog.Builder(activity);
        // The label comes from the intent type (1 gives the driver-version text), while changeType
        // reads the saved type from preferences.
        String typeHit = type == 1? "切换到司机版" : "切换到货主版";
        builder.setTitle("提示").setMessage("请选择").setPositiveButton(typeHit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeType();
            }
        }).setNeutralButton("退出APP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Logout clears preferences, the user and the network token, then posts a
                // UserEvent flagged as logout; this activity itself is not finished here.
                SPUtil.clean();
                application.setUser(null);
                BaseNet.setTOKEN(null);
                UserEvent userEvent =new UserEvent();
                userEvent.setLogout(true);
                EventBus.getDefault().post(userEvent);

            }
        }).show();

    }

    @Override
    public void onBackPressed() {
        showHit();
    }

    private void changeType(){
        bar.show();
        HttpParams params = new HttpParams();
        // Sends the opposite of the saved type: saved 2 sends 1, and any other value, for example
        // 1 or an unset value, sends 2.
        params.put("type", SPUtil.getInt("type") == 2 ? 1: 2);
        BaseNet.POST("/api/v1/user/change/type", ChangeRep.class, params, new DataCallBack<ChangeRep>() {
            @Override
            public void onSuccess(ChangeRep rep) {
                bar.dismiss();
                if (rep.code == 0) {
                    SPUtil.save("type", rep.data.getType());
                    SPUtil.save("audited",rep.data.getAudited());
                    SPUtil.save("audit_state",rep.data.getAudit_state());
                    // Restarts the app's launch activity with CLEAR_TOP and isChange=true, then
                    // finishes, so the app reloads under the new type.
                    Intent launchIntent = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.putExtra("isChange",true);
                    startActivity(launchIntent);
                    finish();
                } else {

                    Toasty.error(activity, rep.msg, Toast.LENGTH_SHORT, true).show();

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
        // Only closeImg is registered with this listener, so any other view passed here is
        // ignored.
        if (v == closeImg) {
            showHit();
        }
    }


    @Override
    protected void onDestroy() {
        // The dialog shown in onCreate is dismissed before the activity is torn down.
        MSDialogManager.newInstance().dismissDialog();
        super.onDestroy();
    }
}
