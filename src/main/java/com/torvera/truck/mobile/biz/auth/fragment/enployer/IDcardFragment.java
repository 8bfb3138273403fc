/*
 * Collects an employer's identity proof as one step of a multi-step flow hosted by
 * ComplateEnployerProflieAct: a portrait photo, the front and back of an ID card, and a name and
 * ID number. Each of the three image views opens an Album single-choice picker. The chosen file is
 * previewed with Glide and posted to the same upload endpoint with a type of 1, 2 or 3. A
 * successful upload keeps the returned MD5 here and passes it to the host activity, and the
 * front-side upload also returns a recognized name and number that prefill editable rows. The next
 * button requires all three MD5s and both text values, then complate builds the request, hands it
 * to the activity and pushes the company-info step.
 */
package com.torvera.truck.mobile.biz.auth.fragment.enployer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.IDcardFrontExt;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.request.EnployerAuthReq;
import com.torvera.truck.mobile.net.response.ImageIDcardBgRep;
import com.torvera.truck.mobile.net.response.ImageIDcardFrontRep;
import com.torvera.truck.mobile.net.response.ImageRep;
import com.torvera.truck.mobile.util.RotateTransformation;
import com.torvera.truck.mobile.widget.DriverInfoItemView;
import com.lzy.okgo.model.HttpParams;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 身份证信息
 */

public class IDcardFragment extends BaseFragment {


    /**
     * Holds the name and ID-number rows; it is made visible only by a successful front-side
     * upload.
     */
    View group;
    /**
     * Set invisible once an avatar picture has been chosen; nothing else here changes it.
     */
    ImageView imageView1;
    ImageView enployer_avatar_img;
    ImageView idcart_front_img;
    ImageView idcart_background_img;

    /**
     * Editable rows prefilled from front-side recognition. The next button copies their current
     * values, not the recognized ones, into iDcardFrontExt.
     */
    DriverInfoItemView nameItemView;
    DriverInfoItemView numView;

    /**
     * MD5s returned by the server for the uploaded images. Each stays null until its upload
     * answers with code 0. TextUtils.isEmpty treats null and "" alike, so the next button blocks
     * until all three are set.
     */
    private String avatarMD5;
    private String frontMD5;
    private String bgMD5;
    /**
     * Recognition result from the front-side upload. It is assigned in the same branch as
     * frontMD5, so once the next button's frontMD5 check passes, this field has been assigned and
     * can take the edited name and number.
     */
    private IDcardFrontExt iDcardFrontExt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_idcard, container, false);
    }

    /**
     * Both this and onHiddenChanged cast the host to ComplateEnployerProflieAct, so hosting this
     * fragment in any other activity throws ClassCastException.
     */
    @Override
    public void onResume() {
        ((ComplateEnployerProflieAct) getActivity()).setCLoseImgIcon(true);
        super.onResume();
    }

    /**
     * Called on show and hide transactions; true is passed to setCLoseImgIcon whether hidden is
     * true or false.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        ((ComplateEnployerProflieAct) getActivity()).setCLoseImgIcon(true);
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        group = view.findViewById(R.id.id_card_info_group);
        nameItemView = (DriverInfoItemView) view.findViewById(R.id.name_item_layout);
        numView = (DriverInfoItemView) view.findViewById(R.id.id_num_item_layout);

        enployer_avatar_img = view.findViewById(R.id.enployer_avatar_img);
        idcart_front_img = view.findViewById(R.id.idcart_front_img);
        idcart_background_img = view.findViewById(R.id.idcart_background_img);
        imageView1 = view.findViewById(R.id.image1);

        // Picker setup shared with the two card views: single choice in two columns, camera
        // allowed. Only the title, the preview transform and the upload method differ between
        // them.
        enployer_avatar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video limits are set to Integer.MAX_VALUE and apply only if the picker records
                // video.
                Album.album(IDcardFragment.this)
                        .singleChoice()
                        .columnCount(2)
                        .camera(true)
                        .cameraVideoQuality(1)
                        .cameraVideoLimitDuration(Integer.MAX_VALUE)
                        .cameraVideoLimitBytes(Integer.MAX_VALUE)
                        .widget(
                                Widget.newDarkBuilder(getContext())
                                        .title("选择头像")
                                        .build())
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                // singleChoice yields one file, read at index 0. An empty list or
                                // any exception here lands in the catch, which only prints the
                                // stack trace and leaves avatarMD5 unchanged.
                                try {
                                    String path = result.get(0).getPath();
                                    // The circular preview is shown before the upload starts, so
                                    // it stays on screen even if the upload fails; only avatarMD5
                                    // records success.
                                    Glide.with(IDcardFragment.this)
                                            .load(path)
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                            .into(enployer_avatar_img);
                                    imageView1.setVisibility(View.INVISIBLE);
                                    uploadAvatarImage(path);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .onCancel(new Action<String>() {
                            @Override
                            public void onAction(@NonNull String result) {
                                // Cancelling leaves any earlier preview and MD5 as they were.
                                Toasty.error(getContext(), "取消选择").show();
                            }
                        })
                        .start();
            }
        });

        idcart_front_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Album.album(IDcardFragment.this)
                        .singleChoice()
                        .columnCount(2)
                        .camera(true)
                        .cameraVideoQuality(1)
                        .cameraVideoLimitDuration(Integer.MAX_VALUE)
                        .cameraVideoLimitBytes(Integer.MAX_VALUE)
                        .widget(
                                Widget.newDarkBuilder(getContext())
                                        .title("选择身份证正面")
                                        .build())
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                try {
                                    String path = result.get(0).getPath();
                                    Glide.with(IDcardFragment.this)
                                            .load(path)
                                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                                            .into(idcart_front_img);
                                    uploadIdcardFrontImage(path);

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
            }
        });

        idcart_background_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Album.album(IDcardFragment.this)
                        .singleChoice()
                        .columnCount(2)
                        .camera(true)
                        .cameraVideoQuality(1)
                        .cameraVideoLimitDuration(Integer.MAX_VALUE)
                        .cameraVideoLimitBytes(Integer.MAX_VALUE)
                        .widget(
                                Widget.newDarkBuilder(getContext())
                                        .title("选择身份证反面")
                                        .build())
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                try {
                                    String path = result.get(0).getPath();
                                    Glide.with(IDcardFragment.this)
                                            .load(path)
                                            .transform(new RotateTransformation(90), new RoundedCorners(30))
                                            .into(idcart_background_img);
                                    uploadIdcardBgImage(path);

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
            }
        });

        // The checks run in this order and stop at the first failure with its own toast: avatar,
        // front and back uploads, then name, then ID number.
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(avatarMD5)) {
                    Toasty.error(getContext(), "请先上传本人头像").show();
                    return;
                }

                if (TextUtils.isEmpty(frontMD5)) {
                    Toasty.error(getContext(), "请先上传身份证正面").show();
                    return;
                }

                if (TextUtils.isEmpty(bgMD5)) {
                    Toasty.error(getContext(), "请先上传身份证反面").show();
                    return;
                }

                if (TextUtils.isEmpty(nameItemView.getValue())) {
                    Toasty.error(getContext(), "请填写正确的姓名").show();
                    return;
                }

                if (TextUtils.isEmpty(numView.getValue())) {
                    Toasty.error(getContext(), "请填写正确的身份证号").show();
                    return;
                }

                // The user may have edited the prefilled values. Writing them back here is what
                // makes complate send the edited name and number, since it reads both from
                // iDcardFrontExt.
                iDcardFrontExt.setName(nameItemView.getValue());
                iDcardFrontExt.setNum(numView.getValue());


                complate();


            }
        });
    }

    /**
     * Posts the picked file as the multipart field image with type 1. The shared endpoint tells
     * the three images apart by type, and complate reuses 1, 2 and 3 as the ImagesBean types.
     */
    public void uploadAvatarImage(String path) {
        bar.show();
        HttpParams params = new HttpParams();
        params.put("type", 1);
        params.put("image", new File(path));
        BaseNet.POST("/api/v1/user/upload/image", ImageRep.class, params, new DataCallBack<ImageRep>() {
            @Override
            public void onSuccess(ImageRep rep) {
                bar.dismiss();
                // Left the screen while uploading: no activity is there to take the result.
                if (getActivity() == null) {
                    return;
                }
                // Only code 0 records the MD5. Any other code toasts the code and error text and
                // leaves avatarMD5 as before, so an earlier successful upload still counts.
                if (rep.getCode() == 0) {
                    avatarMD5 = rep.getMd5();
                    ((ComplateEnployerProflieAct) getActivity()).setAvatarMD5(avatarMD5);
                } else {
                    Toasty.error(getContext(), rep.getCode() + " , " + rep.getError()).show();
                }

            }

            // On failure the progress bar is dismissed first, then DataCallBack's own onError
            // runs; no MD5 changes.
            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                super.onError(error);

            }
        });
    }

    /**
     * Same upload with type 2, parsed as ImageIDcardFrontRep, whose ext carries the recognized
     * name and number.
     */
    public void uploadIdcardFrontImage(String path) {
        bar.show();
        HttpParams params = new HttpParams();
        params.put("type", 2);
        params.put("image", new File(path));
        BaseNet.POST("/api/v1/user/upload/image", ImageIDcardFrontRep.class, params, new DataCallBack<ImageIDcardFrontRep>() {
            @Override
            public void onSuccess(ImageIDcardFrontRep rep) {
                bar.dismiss();
                // Left the screen while uploading: no activity is there to take the result.
                if (getActivity() == null) {
                    return;
                }
                // Success stores the MD5 and ext both here and on the activity, then reveals and
                // prefills the editable rows.
                if (rep.getCode() == 0) {
                    frontMD5 = rep.getMd5();
                    ComplateEnployerProflieAct activity = (ComplateEnployerProflieAct) getActivity();
                    activity.setIdcardFrontMD5(frontMD5);
                    activity.setiDcardFrontExt(rep.getExt());
                    iDcardFrontExt = rep.getExt();


                    group.setVisibility(View.VISIBLE);
                    nameItemView.setNameAndValue("姓名",iDcardFrontExt.getName());
                    numView.setNameAndValue("身份证号",iDcardFrontExt.getNum());
                } else if (rep.getCode() == 104) {
                    idcart_front_img.setImageDrawable(null);
                    Toasty.error(getActivity(), "身份证正面无法识别，请重新上传", Toast.LENGTH_SHORT, true).show();
                } else if (rep.getCode() == 105) {
                    idcart_background_img.setImageDrawable(null);
                    Toasty.error(getActivity(), "身份证背面无法识别，请重新上传", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.error(getContext(), rep.getCode() + " , " + rep.getError()).show();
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
     * Type 3 upload. On code 0 only the MD5 is kept; no recognized fields are read from this
     * response.
     */
    public void uploadIdcardBgImage(String path) {
        bar.show();
        HttpParams params = new HttpParams();
        params.put("type", 3);
        params.put("image", new File(path));
        BaseNet.POST("/api/v1/user/upload/image", ImageIDcardBgRep.class, params, new DataCallBack<ImageIDcardBgRep>() {
            @Override
            public void onSuccess(ImageIDcardBgRep rep) {
                bar.dismiss();
                // Left the screen while uploading: no activity is there to take the result.
                if (getActivity() == null) {
                    return;
                }
                if (rep.getCode() == 0) {
                    bgMD5 = rep.getMd5();
                    ((ComplateEnployerProflieAct) getActivity()).setIdcardBgMD5(bgMD5);
                } else if (rep.getCode() == 104) {
                    idcart_front_img.setImageDrawable(null);
                    Toasty.error(getActivity(), "身份证正面无法识别，请重新上传", Toast.LENGTH_SHORT, true).show();
                } else if (rep.getCode() == 105) {
                    idcart_background_img.setImageDrawable(null);
                    Toasty.error(getActivity(), "身份证背面无法识别，请重新上传", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.error(getContext(), rep.getCode() + " , " + rep.getError()).show();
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
     * Runs only after the next button's checks pass, so all three MD5s and iDcardFrontExt are set.
     * Name and number come from iDcardFrontExt, and the request type comes from the activity.
     */
    public void complate() {
        ComplateEnployerProflieAct activity = (ComplateEnployerProflieAct) getActivity();
        EnployerAuthReq enployerAuthReq = new EnployerAuthReq();
        enployerAuthReq.setName(iDcardFrontExt.getName());
        enployerAuthReq.setType(activity.getType());
        enployerAuthReq.setId_card_number(iDcardFrontExt.getNum());
        // The three images go in a fixed order with types 1, 2 and 3, matching the type each
        // upload was sent with.
        List<EnployerAuthReq.ImagesBean> images = new ArrayList<>();

        EnployerAuthReq.ImagesBean imagesBean1 = new EnployerAuthReq.ImagesBean();
        imagesBean1.setMd5(avatarMD5);
        imagesBean1.setName("用户头像");
        imagesBean1.setType(1);
        images.add(imagesBean1);

        EnployerAuthReq.ImagesBean imagesBean2 = new EnployerAuthReq.ImagesBean();
        imagesBean2.setMd5(frontMD5);
        imagesBean2.setName("身份证正面");
        imagesBean2.setType(2);
        images.add(imagesBean2);

        EnployerAuthReq.ImagesBean imagesBean3 = new EnployerAuthReq.ImagesBean();
        imagesBean3.setMd5(bgMD5);
        imagesBean3.setName("身份证背面");
        imagesBean3.setType(3);
        images.add(imagesBean3);
        enployerAuthReq.setImages(images);

        // The request is only stored on the activity here; this method does not send it.
        activity.setEnployerAuthReq(enployerAuthReq);

        // The new step is added over this one rather than replacing it, and the transaction goes
        // on the back stack. Back therefore pops it and returns to this fragment, whose fields
        // still hold the MD5s. The fragment is also appended to activity.fragments.
        AddCompanyInfoStep1Fragment fragment = new AddCompanyInfoStep1Fragment();
        activity.fragments.add(fragment);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
