/*
 * Collects a vehicle's driving-licence data and photos, then sends the complete driver
 * verification request. onCreateView reads earlier licence data and image MD5s from the arguments
 * Bundle. Three image pickers each upload one photo, and each successful upload stores the
 * returned MD5 in a field. The two licence-page uploads also fill the editable rows from the
 * recognized extension objects. complate() checks all of this state, copies the row values back
 * into the extension objects, builds a DriverAuthReq with five or six image entries and posts it.
 * On success it replaces this fragment with ComplateDriverAuthFragment.
 */
package com.torvera.truck.mobile.biz.auth.fragment.driver;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.DLBgExt;
import com.torvera.truck.mobile.bean.DLFrontExt;
import com.torvera.truck.mobile.bean.DriverCardBgExt;
import com.torvera.truck.mobile.bean.DriverCardFrontExt;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.request.DriverAuthReq;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.ImageDCBgInfoRep;
import com.torvera.truck.mobile.net.response.ImageDCFrontInfoRep;
import com.torvera.truck.mobile.net.response.ImageRep;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.widget.DriverInfoItemTvView;
import com.torvera.truck.mobile.widget.DriverInfoItemView;
import com.torvera.truck.mobile.widget.ListDialog;
import com.lzy.okgo.model.HttpParams;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment's state only becomes complete as asynchronous uploads finish, so the submit path
 * re-checks every field instead of trusting the order of user actions.
 */
public class DriverCardInfoFragment extends BaseFragment {


    /**
     * Hides the host activity's close icon while this screen is shown, and onDestroy turns it back
     * on; the host activity must be ComplateDriverProflieAct or the cast throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ComplateDriverProflieAct) getActivity()).setCLoseImgIcon(false);
        // These Bundle values are read here and are used only when complate() fills the request's
        // licence fields and the avatar and licence-page image entries.
        dlFrontExt = (DLFrontExt) getArguments().getSerializable("dlFrontExt");
        dlBgExt = (DLBgExt) getArguments().getSerializable("dlBgExt");
        dlBgMD5 = getArguments().getString("dlBgMD5");
        avatarMD5 = getArguments().getString("avatarMD5");
        dlFrontMD5 = getArguments().getString("dlFrontMD5");
        return inflater.inflate(R.layout.fragment_driver_card_info, container, false);
    }

    /**
     * The three preview images double as tap targets that open the picker for the matching photo.
     */
    ImageView car_front_img, dl_front_img, dl_background_img;
    private DriverInfoItemView modleTv, numTv, ownerTv,loadView;
    private DriverInfoItemTvView timeTv, typeTv;
    /**
     * Licence data received through the arguments; complate() reads its name, vehicle type, end
     * date and number.
     */
    private DLFrontExt dlFrontExt;
    private DLBgExt dlBgExt;
    /**
     * Both extension objects stay null until their upload returns code 0; complate() refuses to
     * submit while either is null.
     */
    private DriverCardFrontExt dcFrontExt;
    private DriverCardBgExt dcBgExt;
    private View group;

    /**
     * Each MD5 is empty until its upload succeeds, so an empty value means that photo has not been
     * accepted yet.
     */
    private String carFrontMD5, frontMD5, bgMD5;
    private String dlBgMD5;
    private String dlFrontMD5;
    private String avatarMD5;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        car_front_img = (ImageView) view.findViewById(R.id.car_front_img);
        dl_front_img = (ImageView) view.findViewById(R.id.dl_front_img);
        dl_background_img = (ImageView) view.findViewById(R.id.dl_background_img);
        group = view.findViewById(R.id.group_divider_info_layout);

        timeTv = (DriverInfoItemTvView) view.findViewById(R.id.time_item_layout);
        loadView = (DriverInfoItemView) view.findViewById(R.id.load_layout);
        ownerTv = (DriverInfoItemView) view.findViewById(R.id.onwer_item_layout);
        typeTv = (DriverInfoItemTvView) view.findViewById(R.id.type_item_layout);
        modleTv = (DriverInfoItemView) view.findViewById(R.id.modle_item_layout);
        numTv = (DriverInfoItemView) view.findViewById(R.id.num_item_layout);
        // Opens a date picker that starts on today's date and writes the chosen date into both the
        // row and dcFrontExt.
        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                final DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month is zero-based
                        String date = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
                        timeTv.setNameAndValue("有效期限", date);
                        dcFrontExt.setIssue_date(date);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        // Offers three fixed vehicle types; the chosen text is stored as-is in both the row and
        // dcFrontExt.
        typeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                list.add("小型货车");
                list.add("中型货车");
                list.add("大型货车");

                ListDialog dialog = new ListDialog(getActivity());
                dialog.init("车辆类型", list, new ListDialog.OnItemSelect() {
                    @Override
                    public void onItemSelect(int position, String des) {
                        typeTv.setNameAndValue("车辆类型", des);
                        dcFrontExt.setVehicle_type(des);
                    }
                });
                dialog.show();
            }
        });

        // Car front photo picker: single choice, with the camera allowed, and a dark widget titled
        // with the photo name.
        car_front_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album.album(DriverCardInfoFragment.this) // Image selection.
                        .singleChoice()
                        .columnCount(2)
                        .camera(true)
                        .cameraVideoQuality(1)
                        .cameraVideoLimitDuration(Integer.MAX_VALUE)
                        .cameraVideoLimitBytes(Integer.MAX_VALUE)
                        .widget(
                                Widget.newDarkBuilder(getContext())
                                        .title("选择汽车正面照")
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                try {
                                    // singleChoice() means the result holds the one picked file;
                                    // any exception here is only printed, so no upload starts.
                                    String PhotoPath = result.get(0).getPath();
                                    // Shows the local file straight away with 30-pixel rounded
                                    // corners, before the upload result arrives.
                                    Glide.with(DriverCardInfoFragment.this).load(PhotoPath)
                                            .apply(RequestOptions.bitmapTransform(
                                                    new RoundedCorners(30))).into(car_front_img);
                                    uploadCarFrontImage(PhotoPath);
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
        // Opens the picker for the licence main page; this is the same picker setup as the car
        // photo, and only the title and target differ.
        dl_front_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album.album(DriverCardInfoFragment.this) // Image selection.
                        .singleChoice()
                        .columnCount(2)
                        .camera(true)
                        .cameraVideoQuality(1)
                        .cameraVideoLimitDuration(Integer.MAX_VALUE)
                        .cameraVideoLimitBytes(Integer.MAX_VALUE)
                        .widget(
                                Widget.newDarkBuilder(getContext())
                                        .title("选择行驶证主页")
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                try {
                                    String PhotoPath = result.get(0).getPath();
                                    Glide.with(DriverCardInfoFragment.this).load(PhotoPath)
                                            .apply(RequestOptions.bitmapTransform(
                                                    new RoundedCorners(30))).into(dl_front_img);
                                    // The upload's recognition result also fills the owner, model,
                                    // type, plate and date rows.
                                    uploadDLFrontImage(PhotoPath);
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

        // Opens the picker for the licence back page, whose upload fills the approved-load row.
        dl_background_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album.album(DriverCardInfoFragment.this) // Image selection.
                        .singleChoice()
                        .columnCount(2)
                        .camera(true)
                        .cameraVideoQuality(1)
                        .cameraVideoLimitDuration(Integer.MAX_VALUE)
                        .cameraVideoLimitBytes(Integer.MAX_VALUE)
                        .widget(
                                Widget.newDarkBuilder(getContext())
                                        .title("选择行驶证副页")
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                try {
                                    String PhotoPath = result.get(0).getPath();
                                    Glide.with(DriverCardInfoFragment.this).load(PhotoPath)
                                            .apply(RequestOptions.bitmapTransform(
                                                    new RoundedCorners(30))).into(dl_background_img);
                                    uploadDLBgImage(PhotoPath);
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

        // Blocks the next step until all three photo MD5s are present, checking the main page,
        // then the back page, then the car photo; complate() repeats these checks and adds field
        // checks.
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(frontMD5)) {
                    Toasty.error(getContext(), "请先上传行驶证主页").show();
                    return;
                }
                if (TextUtils.isEmpty(bgMD5)) {
                    Toasty.error(getContext(), "请先上传行驶证副页").show();
                    return;
                }
                if (TextUtils.isEmpty(carFrontMD5)) {
                    Toasty.error(getContext(), "请先上传货车正面照").show();
                    return;
                }
                complate();
            }
        });
    }

    /**
     * 上传货车正面
     */
    public void uploadCarFrontImage(String path) {
        // bar is shown before each request and dismissed at the start of both callbacks, so it
        // closes whether the request succeeds or fails.
        bar.show();
        HttpParams params = new HttpParams();
        // The "type" value tells the server which photo this is; the same numbers appear as image
        // entry types in complate(), where 8 is paired with the car front photo.
        params.put("type", 8);
        params.put("image", new File(path));
        BaseNet.POST("/api/v1/user/upload/image", ImageRep.class, params, new DataCallBack<ImageRep>() {
            @Override
            public void onSuccess(ImageRep rep) {
                bar.dismiss();
                // Only code 0 stores the MD5; on any other code the field keeps its previous
                // value.
                if (rep.getCode() == 0) {
                    carFrontMD5 = rep.getMd5();
                } else if (rep.getCode() == 108) {
                    dl_front_img.setImageDrawable(null);
                    Toasty.error(getContext(), "行驶证主页无法识别，请重新上传").show();
                } else if (rep.getCode() == 109) {
                    dl_background_img.setImageDrawable(null);
                    Toasty.error(getContext(), "行驶证幅页无法识别，请重新上传").show();
                } else {
                    // Any code that is not handled above is shown to the user together with the
                    // server's error text.
                    Toasty.error(getContext(), rep.getCode() + " , " + rep.getError()).show();
                }
            }

            // The base callback's own error handling runs after the progress indicator is closed.
            @Override
            public void onError(com.torvera.truck.mobile.net.Error err) {
                bar.dismiss();
                super.onError(err);
            }
        });
    }

    /**
     * 上传行驶证主页
     */
    public void uploadDLFrontImage(String path) {
        bar.show();
        HttpParams params = new HttpParams();
        // Type 6 matches the licence main-page entry that complate() adds to the request.
        params.put("type", 6);
        params.put("image", new File(path));
        BaseNet.POST("/api/v1/user/upload/image", ImageDCFrontInfoRep.class, params, new DataCallBack<ImageDCFrontInfoRep>() {
            @Override
            public void onSuccess(ImageDCFrontInfoRep rep) {
                bar.dismiss();
                if (rep.getCode() == 0) {
                    frontMD5 = rep.getMd5();
                    // The recognized main-page fields become the editable rows, and the hidden
                    // info group is revealed.
                    dcFrontExt = rep.getExt();
                    group.setVisibility(View.VISIBLE);
                    ownerTv.setNameAndValue("所有人", dcFrontExt.getOwner());
                    modleTv.setNameAndValue("品牌类型号", dcFrontExt.getModel());
                    typeTv.setNameAndValue("车辆类型", dcFrontExt.getVehicle_type());
                    numTv.setNameAndValue("车牌号码", dcFrontExt.getPlate_num());
                    // The server supplies the date as "yyyyMMdd"; it is reformatted to
                    // "yyyy-MM-dd", for example "20201231" becomes "2020-12-31", and the new form
                    // is stored back into dcFrontExt.
                    SimpleDateFormat inputDateSdf = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat outputDateSdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = inputDateSdf.parse(dcFrontExt.getIssue_date());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);

                        timeTv.setNameAndValue("有效期限", outputDateSdf.format(cal.getTime()));
                        dcFrontExt.setIssue_date(outputDateSdf.format(cal.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Resets the load row to empty; only the back-page upload fills it, and
                    // complate() rejects submission while it is empty.
                    loadView.setNameAndValue("核定载质量","");
                } else if (rep.getCode() == 108) {
                    dl_front_img.setImageDrawable(null);
                    Toasty.error(getContext(), "行驶证主页无法识别，请重新上传").show();
                } else if (rep.getCode() == 109) {
                    dl_background_img.setImageDrawable(null);
                    Toasty.error(getContext(), "行驶证幅页无法识别，请重新上传").show();
                } else {
                    Toasty.error(getContext(), rep.getCode() + " , " + rep.getError()).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error err) {
                bar.dismiss();
                super.onError(err);
            }
        });
    }

    /**
     * 上传行驶证副页
     */
    public void uploadDLBgImage(String path) {
        bar.show();
        HttpParams params = new HttpParams();
        // Type 7 matches the licence back-page entry in complate().
        params.put("type", 7);
        params.put("image", new File(path));
        BaseNet.POST("/api/v1/user/upload/image", ImageDCBgInfoRep.class, params, new DataCallBack<ImageDCBgInfoRep>() {
            @Override
            public void onSuccess(ImageDCBgInfoRep rep) {
                bar.dismiss();
                if (rep.getCode() == 0) {
                    bgMD5 = rep.getMd5();
                    // On success the approved load comes from the recognized back page; the user
                    // can still change it before complate() copies it back.
                    dcBgExt = rep.getExt();
                    loadView.setNameAndValue("核定载质量",dcBgExt.getApproved_load());
                } else if (rep.getCode() == 108) {
                    dl_front_img.setImageDrawable(null);
                    Toasty.error(getContext(), "行驶证主页无法识别，请重新上传").show();
                } else if (rep.getCode() == 109) {
                    dl_background_img.setImageDrawable(null);
                    Toasty.error(getContext(), "行驶证幅页无法识别，请重新上传").show();
                } else {
                    Toasty.error(getContext(), rep.getCode() + " , " + rep.getError()).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error err) {
                bar.dismiss();
                super.onError(err);
            }
        });
    }

    /**
     * The checks run in a fixed order and return at the first failure with one error toast:
     * uploads first, then each row.
     */
    public void complate() {
        if (TextUtils.isEmpty(frontMD5) || dcFrontExt == null) {
            Toasty.error(getContext(), "请上传行驶证主页").show();
            return;
        }
        if (TextUtils.isEmpty(bgMD5) || dcBgExt == null) {
            Toasty.error(getContext(), "请上传行驶证副页").show();
            return;
        }
        if (TextUtils.isEmpty(carFrontMD5)) {
            Toasty.error(getContext(), "请上传货车正面照").show();
            return;
        }
        // Rows are checked by their current values, so edits made after recognition are what get
        // submitted.
        if (TextUtils.isEmpty(ownerTv.getValue())) {
            Toasty.error(getContext(), "请填写所有人").show();
            return;
        }
        if (TextUtils.isEmpty(modleTv.getValue())) {
            Toasty.error(getContext(), "请填写品牌类型号").show();
            return;
        }
        if (TextUtils.isEmpty(numTv.getValue())) {
            Toasty.error(getContext(), "请填写车牌号码").show();
            return;
        }
        if (TextUtils.isEmpty(timeTv.getValue())) {
            Toasty.error(getContext(), "请填写有效期限").show();
            return;
        }
        if (TextUtils.isEmpty(loadView.getValue())) {
            Toasty.error(getContext(), "请填写核定载质量").show();
            return;
        }
        // Copies row values back into the extension objects so that the request reflects user
        // edits rather than the raw recognition output.
        dcFrontExt.setOwner(ownerTv.getValue());
        dcFrontExt.setModel(modleTv.getValue());
        // The vehicle type is not checked above, so it may be empty when the user never changed or
        // received one.
        dcFrontExt.setVehicle_type(typeTv.getValue());
        dcFrontExt.setPlate_num(numTv.getValue());
        dcFrontExt.setIssue_date(timeTv.getValue());
        dcBgExt.setApproved_load(loadView.getValue());
        // The request mixes the driver's licence data from the arguments (name, type, end date,
        // number) with the vehicle licence data collected here.
        DriverAuthReq req = new DriverAuthReq();
        req.setDriving_load(dcBgExt.getApproved_load());
        req.setName(dlFrontExt.getName());
        req.setDriver_type(dlFrontExt.getVehicle_type());
        req.setDriving_model(dcFrontExt.getModel());
        req.setDriving_number(dcFrontExt.getPlate_num());
        req.setDriver_limit(dlFrontExt.getEnd_date());
        req.setDriving_type(dcFrontExt.getVehicle_type());
        req.setDriving_ower(dcFrontExt.getOwner());
        req.setDriving_limit(dcFrontExt.getIssue_date());
        req.setDriver_number(dlFrontExt.getNum());


        List<DriverAuthReq.ImagesBean> list = new ArrayList<>();


        // The avatar entry (type 1) is added only when the host activity's is_profile_in flag is
        // false, so the list holds five or six entries.
        if (!((ComplateDriverProflieAct) getActivity()).is_profile_in) {
            DriverAuthReq.ImagesBean img01 = new DriverAuthReq.ImagesBean();
            img01.setMd5(avatarMD5);
            img01.setName("用户头像");
            img01.setType(1);
            list.add(img01);
        }


        // Driver's licence pages (types 4 and 5) reuse MD5s passed in the arguments; this fragment
        // does not check them for emptiness.
        DriverAuthReq.ImagesBean img0 = new DriverAuthReq.ImagesBean();
        img0.setMd5(dlFrontMD5);
        img0.setName("驾驶证主页");
        img0.setType(4);

        list.add(img0);

        DriverAuthReq.ImagesBean img1 = new DriverAuthReq.ImagesBean();
        img1.setMd5(dlBgMD5);
        img1.setName("驾驶证幅页");
        img1.setType(5);

        list.add(img1);


        // Types 6, 7 and 8 carry the MD5s from this screen's three uploads, the same type numbers
        // those uploads sent.
        DriverAuthReq.ImagesBean img2 = new DriverAuthReq.ImagesBean();
        img2.setMd5(frontMD5);
        img2.setName("行驶证主页");
        img2.setType(6);

        list.add(img2);


        DriverAuthReq.ImagesBean img3 = new DriverAuthReq.ImagesBean();
        img3.setMd5(bgMD5);
        img3.setName("行驶证副页");
        img3.setType(7);

        list.add(img3);


        DriverAuthReq.ImagesBean img4 = new DriverAuthReq.ImagesBean();
        img4.setMd5(carFrontMD5);
        img4.setName("车辆正脸照");
        img4.setType(8);

        list.add(img4);

        req.setImages(list);

        // The whole request travels as one JSON string form field rather than as a request body.
        Gson gson = new Gson();
        String json = gson.toJson(req);


        // The second form field is the "type" integer stored in SPUtil under the key "type".
        int type = SPUtil.getInt("type");
        HttpParams params = new HttpParams();
        params.put("json", json);
        params.put("type", type);
        bar.show();
        BaseNet.POST("/api/v1/user/audit/info", BaseResponse.class, params, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                bar.dismiss();
                // On success the content container is replaced with the completion fragment, so
                // this fragment is removed and onDestroy restores the close icon.
                if (response.code == 0) {
                    ComplateDriverAuthFragment fragment = new ComplateDriverAuthFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
                } else {
                    // On failure the user stays on this screen with all uploads and edits kept, so
                    // they can try submitting again.
                    Toasty.error(getActivity(), response.msg, Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error err) {
                bar.dismiss();
                super.onError(err);
            }
        });


    }

    /**
     * Restores the close icon that onCreateView hid; this runs before super.onDestroy(), while
     * getActivity() is still used for the cast.
     */
    @Override
    public void onDestroy() {
        ((ComplateDriverProflieAct) getActivity()).setCLoseImgIcon(true);
        super.onDestroy();
    }
}
