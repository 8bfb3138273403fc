/*
 * Lets the user pick up to three company document images, uploads each one as soon as it is
 * picked, and submits their md5 values as image entries. Each slot pairs an ImageView with a close
 * view. A pick shows the preview, reveals the close view and starts an upload whose success stores
 * the md5 in image1MD5 to image3MD5; the close view clears that md5 again. Submitting needs at
 * least one md5. In ComplateEnployerProflieAct the entries travel on the activity's shared request
 * through complate(); in any other host they are posted in a new request to the group audit
 * endpoint.
 */
package com.torvera.truck.mobile.biz.auth.fragment.enployer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.biz.MainActivity;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.request.EnployerAuthReq;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.ImageRep;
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
import java.util.List;

public class AddCompanyInfoStep2Fragment extends BaseFragment implements View.OnClickListener{

    private ImageView mImage1Img;
    private ImageView mImage1CloseImg;
    private ImageView mImage2Img;
    private ImageView mImage2CloseImg;
    private ImageView mImage3Img;
    private ImageView mImage3CloseImg;
    private TextView mTextView5;
    private Button mComplateBtn;

    private boolean isApply ;


    public AddCompanyInfoStep2Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_company_info_step2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only in the profile activity is the control switched to the back icon with the "back"
        // tag, so a tap on it or the back key pops this fragment.
        if(getActivity() instanceof ComplateEnployerProflieAct){
            ((ComplateEnployerProflieAct)getActivity()).setCLoseImgIcon(false);
        }
        // Step 1 passes an empty Bundle, so this reads false there; a null arguments object would
        // throw here.
        isApply = getArguments().getBoolean("is_apply");

        mImage1Img = (ImageView) view.findViewById(R.id.image1_img);
        mImage1CloseImg = (ImageView) view.findViewById(R.id.image1_close_img);
        mImage2Img = (ImageView) view.findViewById(R.id.image2_img);
        mImage2CloseImg = (ImageView) view.findViewById(R.id.image2_close_img);
        mImage3Img = (ImageView) view.findViewById(R.id.image3_img);
        mImage3CloseImg = (ImageView) view.findViewById(R.id.image3_close_img);
        mComplateBtn = (Button)view.findViewById(R.id.complate_btn);
        mTextView5 = (TextView) view.findViewById(R.id.textView5);

        view.findViewById(R.id.complate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCompanyInfo();
            }
        });

        mImage1Img.setOnClickListener( this);
        mImage2Img.setOnClickListener( this);
        mImage3Img.setOnClickListener( this);

        mImage1CloseImg.setOnClickListener( this);
        mImage2CloseImg.setOnClickListener( this);
        mImage3CloseImg.setOnClickListener( this);

        // Close views start hidden to match the empty md5 fields and appear only after a pick.
        mImage1CloseImg.setVisibility(View.GONE);
        mImage2CloseImg.setVisibility(View.GONE);
        mImage3CloseImg.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // All three slots share one picker flow; the tapped ImageView is captured so the result
        // callback knows which slot to fill.
        if (v == mImage1Img || v == mImage2Img || v == mImage3Img) {
            ImageView imageView = (ImageView) v;
            Album.album(this) // Image selection.
                    .singleChoice()
                    .columnCount(2)
                    .camera(true)
                    .cameraVideoQuality(1)
                    .cameraVideoLimitDuration(Integer.MAX_VALUE)
                    .cameraVideoLimitBytes(Integer.MAX_VALUE)
                    .widget(Widget.newDarkBuilder(getContext()).title("选择公司材料").build())
                    .onResult(new Action<ArrayList<AlbumFile>>() {
                        @Override
                        public void onAction(@NonNull ArrayList<AlbumFile> result) {
                            try {
                                // In singleChoice mode the chosen file is at index 0; any
                                // exception, such as an empty list, is caught and printed and
                                // leaves the slot unchanged.
                                AlbumFile albumFile = result.get(0);
                                String path = albumFile.getPath();
                                // The preview appears before the upload finishes, so a slot can
                                // look filled while its md5 is still null, or stays null if the
                                // upload fails; submit checks only the md5 fields.
                                Glide.with(AddCompanyInfoStep2Fragment.this)
                                        .load(path)
                                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                                        .into(imageView);

                                uploadImg(path,imageView);

                                if (imageView == mImage1Img) {
                                    mImage1CloseImg.setVisibility(View.VISIBLE);
                                } else if (imageView == mImage2Img) {
                                    mImage2CloseImg.setVisibility(View.VISIBLE);
                                } else if (imageView == mImage3Img) {
                                    mImage3CloseImg.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .onCancel(new Action<String>() {
                        @Override
                        public void onAction(@NonNull String result) {
                            Toasty.error(getContext(), "取消选择").show();
                        }
                    })
                    .start();
        } else if (v == mImage1CloseImg) {
            // Resets the picture, its md5 and the close button back to the placeholder.
            image1MD5 = null;
            mImage1CloseImg.setVisibility(View.GONE);
            mImage1Img.setImageDrawable(null);
            mImage1Img.setBackgroundResource(R.mipmap.app_company_info_icon);
        }else if (v == mImage2CloseImg) {
            image2MD5 = null;
            mImage2Img.setImageDrawable(null);
            mImage2CloseImg.setVisibility(View.GONE);
            mImage2Img.setBackgroundResource(R.mipmap.app_company_info_icon);
        }else if (v == mImage3CloseImg) {
            image3MD5 = null;
            mImage3Img.setImageDrawable(null);
            mImage3CloseImg.setVisibility(View.GONE);
            mImage3Img.setBackgroundResource(R.mipmap.app_company_info_icon);
        }
    }

    /**
     * Posts the file in field image with type 8. On code 0 the returned md5 goes into the field
     * matching the given ImageView; a nonzero code shows code and error in a toast and leaves the
     * md5 as it was. The progress bar is dismissed in both callbacks.
     */
    private void uploadImg(String path, final ImageView imageView){
        bar.show();
        HttpParams params = new HttpParams();
        params.put("type",8);
        params.put("image",new File(path));
        BaseNet.POST("/api/v1/user/upload/image", ImageRep.class, params, new DataCallBack<ImageRep>() {
            @Override
            public void onSuccess(ImageRep response) {
                bar.dismiss();
                if(response.getCode() == 0){
                    if (imageView == mImage1Img) {
                        image1MD5 = response.getMd5();
                    } else if (imageView == mImage2Img) {
                        image2MD5 = response.getMd5();
                    } else if (imageView == mImage3Img) {
                        image3MD5 = response.getMd5();
                    }
                }else{
                    Toasty.error(getContext(),response.getCode() + " , " + response.getError()).show();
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
     * md5 of each slot's uploaded image; null or empty means that slot has nothing to submit, and
     * updateCompanyInfo() reads only these.
     */
    String image1MD5;
    String image2MD5;
    String image3MD5;

    /**
     * Builds one ImagesBean per filled slot, in slot order, each with type 16 and a name carrying
     * the slot number; for example slots 1 and 3 filled give two entries numbered 1 and 3, and
     * slot 2 is skipped.
     */
    private void updateCompanyInfo(){
        EnployerAuthReq enployerAuthReq = new EnployerAuthReq();
        enployerAuthReq.setName("");

        // Rejects the submit with a toast when no slot has an md5, before any request is built.
        if(TextUtils.isEmpty(image1MD5) && TextUtils.isEmpty(image2MD5) && TextUtils.isEmpty(image3MD5)){
            Toasty.error(getActivity(),"请至少上传一张公司资料").show();
            return;
        }

        List<EnployerAuthReq.ImagesBean> imagesBeans = new ArrayList<>();
        if(!TextUtils.isEmpty(image1MD5)){
            EnployerAuthReq.ImagesBean imagesBean = new EnployerAuthReq.ImagesBean();
            imagesBean.setType(16);
            imagesBean.setMd5(image1MD5);
            imagesBean.setName("公司资料1");
            imagesBeans.add(imagesBean);
        }
        if(!TextUtils.isEmpty(image2MD5)) {
            EnployerAuthReq.ImagesBean imagesBean = new EnployerAuthReq.ImagesBean();
            imagesBean.setMd5(image2MD5);
            imagesBean.setType(16);
            imagesBean.setName("公司资料2");
            imagesBeans.add(imagesBean);
        }
        if(!TextUtils.isEmpty(image3MD5)) {
            EnployerAuthReq.ImagesBean imagesBean = new EnployerAuthReq.ImagesBean();
            imagesBean.setMd5(image3MD5);
            imagesBean.setType(16);
            imagesBean.setName("公司资料3");
            imagesBeans.add(imagesBean);
        }
        // In the profile activity the entries join its shared request, which carries the other
        // steps' data, and go through complate() instead of the group audit request below.
        if(getActivity() instanceof ComplateEnployerProflieAct){
            ComplateEnployerProflieAct act = (ComplateEnployerProflieAct) getActivity();
            // The list is appended to for this submit only: complate() turns the request into JSON
            // at once, and the entries are then taken out again, so a repeated submit adds them
            // once. getImages() must not be null.
            act.getEnployerAuthReq().getImages().addAll(imagesBeans);
            act.complate(new ComplateEnployerProflieAct.ComplateCallBack() {
                @Override
                public void callback(int code) {
                    // Code 0 closes the activity, starting MainActivity first unless is_apply was
                    // set; a nonzero code has already been reported by complate().
                    if(code == 0){
                        if(act.getIntent().getBooleanExtra("is_apply",false)){
                            act.finish();
                            return;
                        }
                        Intent intent = new Intent();//创建Intent对象
                        intent.setClass(getActivity(), MainActivity.class);
                        act.startActivity(intent);
                        act.finish();
                    }
                }
            });
            act.getEnployerAuthReq().getImages().removeAll(imagesBeans);
            // Returning here keeps the group audit request below from also being sent.
            return;
        }
        // Outside the profile activity, a fresh request with an empty name and only these images
        // is sent.
        enployerAuthReq.setImages(imagesBeans);
        String json = new Gson().toJson(enployerAuthReq);

        HttpParams httpParams = new HttpParams();
        // The whole request travels as one JSON string in the form field json.
        httpParams.put("json",json);
        bar.show();
        BaseNet.POST("/api/v1/user/audit/group", BaseResponse.class, httpParams, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                bar.dismiss();
                // On success both the current user's group_state and the stored group_state become
                // 1 before the host activity closes.
                if (response.code == 0) {
                    application.getCurrentUser().setGroup_state(1);
                    SPUtil.save("group_state", 1);

                    Toasty.success(getActivity(),"提交审核成功").show();
                    getActivity().finish();
                } else {
                    // Nonzero codes fall back to DataCallBack's default onSuccess handling.
                    super.onSuccess(response);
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
     * Puts back the state Step 1 set, the back icon and "back" tag but hidden, because Step 1
     * stays alive underneath and does not rerun onViewCreated; setCLoseImgIcon() makes the view
     * visible, so GONE must follow it.
     */
    @Override
    public void onDestroy() {
        if(getActivity() instanceof ComplateEnployerProflieAct){
            ComplateEnployerProflieAct  act = (ComplateEnployerProflieAct) getActivity();
            act.setCLoseImgIcon(false);
            act.getCloseImg().setVisibility(View.GONE);
        }
        super.onDestroy();
    }
}
