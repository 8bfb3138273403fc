/*
 * Lets the user pick or photograph a new avatar and submits it for review in two requests. A tap
 * on the image opens a single-choice album with the camera allowed; the chosen path is previewed
 * as a circle and kept in avatarPath. The next button goes on only once a path is held. It uploads
 * the file and, on code 0, passes the returned md5 to a second request that submits it as the face
 * image. The progress bar shown before the upload stays up across both requests and is dismissed
 * on each ending: network error, non-zero code or success.
 */
package com.torvera.truck.mobile.biz.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.ImageRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;
import com.lzy.okgo.model.HttpParams;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.AlbumSingleWrapper;
import com.yanzhenjie.album.api.widget.Widget;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

public class UpdateAvatarAct extends BaseActivity {

    private ImageView avatarImg;
    /**
     * Null until a pick succeeds, which the next button treats as nothing chosen.
     */
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_avatar);
        setTitle("修改头像");
        init();
    }

    private void init() {
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(avatarPath)) {
                    uploadAvatarImage(avatarPath);
                } else {
                    Toasty.error(activity, "请选择本人头像").show();
                }
            }
        });

        avatarImg = (ImageView) findViewById(R.id.user_avatar_img);
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAvatar();
            }
        });
    }

    private void selectAvatar() {
        Album.album(this)
                .singleChoice()
                .columnCount(2)
                .camera(true)
                .cameraVideoQuality(1)
                .cameraVideoLimitDuration(Integer.MAX_VALUE)
                .cameraVideoLimitBytes(Integer.MAX_VALUE)
                .widget(
                        Widget.newDarkBuilder(this)
                                .title("选择头像")
                                .build()
                )
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        // An empty result list makes get(0) throw, and the catch leaves avatarPath
                        // as it was. The preview load comes before the assignment, so a throw
                        // there also leaves the earlier path in place.
                        try {
                            String path = result.get(0).getPath();
                            Glide.with(UpdateAvatarAct.this).load(path).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarImg);
                            avatarPath = path;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        // Cancelling keeps any path chosen on an earlier pick, so the next button
                        // can still upload it.
                        Toasty.error(UpdateAvatarAct.this, "取消选择").show();
                    }
                })
                .start();
    }

    private void uploadAvatarImage(String path) {
        bar.show();

        HttpParams params = new HttpParams();
        // The chosen file goes up as the "image" parameter together with type 1.
        params.put("type", 1);
        params.put("image", new File(path));
        BaseNet.POST("/api/v2/user/upload/image", ImageRep.class, params, new DataCallBack<ImageRep>() {
            @Override
            public void onSuccess(ImageRep imageRep) {
                if (imageRep.getCode() == 0) {
                    // The bar is not dismissed on this path, because updateAvatarImage dismisses
                    // it when the second request ends.
                    updateAvatarImage(imageRep.getMd5(), imageRep.getO_url());
                } else {
                    bar.dismiss();
                    Toasty.error(UpdateAvatarAct.this, imageRep.getCode() + " , " + imageRep.getError()).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }

    private void updateAvatarImage(String image, String face) {
        HttpParams params = new HttpParams();
        params.put("image", image);
        BaseNet.POST("/api/v2/user/audit/face", BaseResponse.class, params, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Dismissed before the code check, so both the success and the error branch leave
                // the bar closed.
                bar.dismiss();
                if (baseResponse.getCode() == 0) {
                    // A face_state of 1 is stored locally so other screens can see that a review
                    // is pending; the screen then closes.
                    SPUtil.save("face_state", 1);
                    Toasty.success(activity, "审核已提交").show();
                    finish();
                } else {
                    Toasty.error(UpdateAvatarAct.this, baseResponse.getCode() + " , " + baseResponse.getMsg()).show();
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
