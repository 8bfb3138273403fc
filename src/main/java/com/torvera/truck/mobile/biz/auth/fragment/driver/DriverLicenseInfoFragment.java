/*
 * Collects a driver's licence details and photos as one step of a driver-profile flow. Tapping the
 * avatar, licence main page or licence second page opens an album or camera picker; the chosen
 * picture is previewed locally with Glide and uploaded to one shared endpoint, each kind with its
 * own type value and response class. Successful responses store an md5 string and, for the licence
 * pages, a recognised-data object; the main-page response also fills the name, number, type and
 * expiry rows, which the user can then edit. The Next button reads that shared state, checks it in
 * a fixed order, and hands everything in a Bundle to DriverCardInfoFragment.
 */
package com.torvera.truck.mobile.biz.auth.fragment.driver;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.DLBgExt;
import com.torvera.truck.mobile.bean.DLFrontExt;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.ImageDLBgInfoRep;
import com.torvera.truck.mobile.net.response.ImageDLFrontRep;
import com.torvera.truck.mobile.net.response.ImageRep;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description: 认证司机身份--驾驶证信息
 */
public class DriverLicenseInfoFragment extends BaseFragment {
    /**
     * View references are bound in onViewCreated, so they are null before that; the upload
     * callbacks write to these views when the server answers.
     */
    ImageView driver_avatar_img;
    ImageView dl_front_img;
    ImageView dl_background_img;
    /**
     * Hidden once an avatar is picked, so it stops showing over the circular preview.
     */
    ImageView imageView1;
    /**
     * Holds the recognised-field rows. It becomes visible after a successful main-page upload and
     * is hidden again when that upload returns an unhandled error code.
     */
    Group group;

    DriverInfoItemView nameItem;

    DriverInfoItemTvView timeItem;

    DriverInfoItemTvView typeItem;

    DriverInfoItemView numItem;

    /**
     * Each md5 is set only when its upload returns code 0, and a later success replaces it. A
     * failed upload keeps the earlier value. Next requires the front and back values, and the
     * avatar value unless the host activity's is_profile_in flag is set.
     */
    private String avatarMD5;
    private String frontMD5;
    private String bgMD5;

    /**
     * Replaced as a whole by each successful upload of its page, so edits made before a re-upload
     * are discarded. Next copies the on-screen row values into dlFrontExt before passing it on, so
     * what the rows show is what moves forward.
     */
    private DLFrontExt dlFrontExt;
    private DLBgExt dlBgExt;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_driver_license_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        driver_avatar_img = view.findViewById(R.id.driver_avatar_img);
        dl_front_img = view.findViewById(R.id.dl_front_img);
        dl_background_img = view.findViewById(R.id.dl_background_img);
        imageView1 = view.findViewById(R.id.image1);
        group = view.findViewById(R.id.group_divider_info_layout);

        nameItem = view.findViewById(R.id.name_item_layout);
        timeItem = view.findViewById(R.id.time_item_layout);
        typeItem = view.findViewById(R.id.type_item_layout);
        numItem = view.findViewById(R.id.num_item_layout);

        // The arrow marks the two rows that open a dialog instead of taking typed input.
        typeItem.getArrowImg().setVisibility(View.VISIBLE);
        timeItem.getArrowImg().setVisibility(View.VISIBLE);
        // This is a placeholder value. A successful front upload replaces it through the parse
        // below, or clears it when the recognised date can't be read.
        timeItem.setNameAndValue("准驾期限", "2010-10-10");
        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker always opens on today's date, not on the date already shown in the
                // row.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month is zero-based
                        String date = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
                        timeItem.setNameAndValue("准驾期限", date);
                        // The chosen date goes both to the row and straight into the recognised
                        // data. Next copies the row value again anyway.
                        dlFrontExt.setEnd_date(date);
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dialog.show();
            }
        });
        typeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed list of seven licence classes is rebuilt on every click. The selected
                // text is written to the row and to dlFrontExt.
                List<String> list = new ArrayList<>();
                list.add("A1");
                list.add("A2");
                list.add("A3");
                list.add("B1");
                list.add("B2");
                list.add("C1");
                list.add("C2");
                ListDialog listDialog = new ListDialog(getActivity());
                listDialog.init("选择驾照类型", list, new ListDialog.OnItemSelect() {
                    @Override
                    public void onItemSelect(int select, String value) {
                        typeItem.setNameAndValue("驾照类型", value);
                        dlFrontExt.setVehicle_type(value);
                    }
                });
                listDialog.show();
            }
        });

        // The host must be ComplateDriverProflieAct, or the cast throws. When is_profile_in is
        // set, the avatar section is hidden and Next skips the avatar check.
        if (((ComplateDriverProflieAct) getActivity()).is_profile_in) {
            view.findViewById(R.id.user_avatar_group).setVisibility(View.GONE);
        }
        driver_avatar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single choice in a two-column grid with the camera enabled. The video limits are
                // raised to Integer.MAX_VALUE.
                Album.album(DriverLicenseInfoFragment.this)
                        .singleChoice()
                        .columnCount(2)
                        .camera(true)
                        .cameraVideoQuality(1)
                        .cameraVideoLimitDuration(Integer.MAX_VALUE)
                        .cameraVideoLimitBytes(Integer.MAX_VALUE)
                        .widget(
                                Widget.newDarkBuilder(getContext())
                                        .title("选择头像")
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {

                                try {
                                    // 加载本地图片
                                    String imagePath = result.get(0).getPath();
                                    // The circular preview is drawn from the local file before the
                                    // upload finishes, so it stays on screen even if the upload
                                    // later fails.
                                    Glide.with(DriverLicenseInfoFragment.this).load(imagePath).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                            .into(driver_avatar_img);
                                    imageView1.setVisibility(View.INVISIBLE);
                                    uploadAvatarImage(imagePath);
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

        dl_front_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album.album(DriverLicenseInfoFragment.this)
                        .singleChoice()
                        .columnCount(2)
                        .camera(true)
                        .cameraVideoQuality(1)
                        .cameraVideoLimitDuration(Integer.MAX_VALUE)
                        .cameraVideoLimitBytes(Integer.MAX_VALUE)
                        .widget(
                                Widget.newDarkBuilder(getContext())
                                        .title("请先上传驾驶证主页")
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {

                                try {
                                    // 加载本地图片
                                    String imagePath = result.get(0).getPath();
                                    // Rounded corners with radius 30 are applied to the local
                                    // preview. The upload starts right after, and its reply may
                                    // clear this image again.
                                    Glide.with(DriverLicenseInfoFragment.this).load(imagePath).apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).into(dl_front_img);
                                    uploadDLFrontImage(imagePath);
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

        dl_background_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album.album(DriverLicenseInfoFragment.this)
                        .singleChoice()
                        .columnCount(2)
                        .camera(true)
                        .cameraVideoQuality(1)
                        .cameraVideoLimitDuration(Integer.MAX_VALUE)
                        .cameraVideoLimitBytes(Integer.MAX_VALUE)
                        .widget(
                                Widget.newDarkBuilder(getContext())
                                        .title("请先上传驾驶证副页")
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {

                                try {
                                    // 加载本地图片
                                    String imagePath = result.get(0).getPath();
                                    // Same flow as the main page, but this upload's success only
                                    // stores the md5 and the recognised data; no row is filled
                                    // from it.
                                    Glide.with(DriverLicenseInfoFragment.this).load(imagePath).apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).into(dl_background_img);
                                    uploadDLBgImage(imagePath);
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

        // The checks run in order and stop at the first failure with a toast, so the user always
        // sees one missing item at a time.
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplateDriverProflieAct activity = (ComplateDriverProflieAct) getActivity();
                if (TextUtils.isEmpty(avatarMD5) && !activity.is_profile_in) {
                    Toasty.error(getContext(), "请上传本人头像").show();
                    return;
                }
                // A code-0 upload sets the md5 and the recognised object together. Both are
                // checked because either can still be unset when no successful upload has happened
                // yet.
                if (TextUtils.isEmpty(frontMD5) || dlFrontExt == null) {
                    Toasty.error(getContext(), "请上传驾驶证首页").show();
                    return;
                }
                if (TextUtils.isEmpty(bgMD5) || dlBgExt == null) {
                    Toasty.error(getContext(), "请上传驾驶证副页").show();
                    return;
                }
                if (TextUtils.isEmpty(nameItem.getValue())) {
                    Toasty.error(getContext(), "请填写姓名").show();
                    return;
                }

                if (TextUtils.isEmpty(numItem.getValue())) {
                    Toasty.error(getContext(), "请填写证件号").show();
                    return;
                }
                // An expiry that could not be worked out from the upload leaves this row empty, so
                // that case is stopped here until a date is picked.
                if (TextUtils.isEmpty(timeItem.getValue())) {
                    Toasty.error(getContext(), "请填写准驾期限").show();
                    return;
                }
                // The rows are the source of truth at this point: typed name and number, and the
                // chosen type and date, overwrite whatever the server recognised.
                dlFrontExt.setName(nameItem.getValue());
                dlFrontExt.setNum(numItem.getValue());
                dlFrontExt.setVehicle_type(typeItem.getValue());
                dlFrontExt.setEnd_date(timeItem.getValue());

                // The next fragment is added on top of R.id.content rather than replacing it, and
                // goes on the back stack, so Back returns here with the fields and stored state
                // intact.
                DriverCardInfoFragment driverCardInfoFragment = new DriverCardInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("dlFrontExt", dlFrontExt);
                bundle.putSerializable("dlBgExt", dlBgExt);
                bundle.putString("avatarMD5", avatarMD5);
                bundle.putString("dlFrontMD5", frontMD5);
                bundle.putString("dlBgMD5", bgMD5);
                driverCardInfoFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content, driverCardInfoFragment).addToBackStack(null).commit();

            }
        });
    }


    /**
     * The avatar is posted as a multipart "image" file with type 1. The three upload methods
     * differ only in the type value (1, 4, 5), the response class and what they do on success. The
     * progress bar is dismissed in both callbacks.
     */
    public void uploadAvatarImage(String imagePath) {
        bar.show();
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", 1);
        final File f = new File(imagePath);
        httpParams.put("image", f);
        BaseNet.POST("/api/v1/user/upload/image", ImageRep.class, httpParams, new DataCallBack<ImageRep>() {
            @Override
            public void onSuccess(ImageRep data) {
                bar.dismiss();
                // Code 0 means success. Any other code shows the code and error text and leaves
                // avatarMD5 at its previous value.
                if (data.getCode() == 0) {
                    avatarMD5 = data.getMd5();
                } else {
                    Toasty.error(getContext(), data.getCode() + " , " + data.getError()).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error e) {
                bar.dismiss();
                // Error handling is passed on to DataCallBack's own onError after the bar is
                // closed.
                super.onError(e);
            }
        });
    }

    public void uploadDLFrontImage(String imagePath) {
        bar.show();
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", 4);
        final File f = new File(imagePath);
        httpParams.put("image", f);
        BaseNet.POST("/api/v1/user/upload/image", ImageDLFrontRep.class, httpParams, new DataCallBack<ImageDLFrontRep>() {
            @Override
            public void onSuccess(ImageDLFrontRep data) {
                bar.dismiss();
                if (data.getCode() == 0) {
                    // The md5, the recognised data and the row values are all replaced by this
                    // response.
                    frontMD5 = data.getMd5();
                    dlFrontExt = data.getExt();
                    // The recognised rows are shown only once there is data to put in them.
                    group.setVisibility(View.VISIBLE);
                    nameItem.setNameAndValue("姓名", dlFrontExt.getName());
                    numItem.setNameAndValue("证件号", dlFrontExt.getNum());
                    typeItem.setNameAndValue("驾照类型", dlFrontExt.getVehicle_type());
                    // The recognised dates arrive as yyyyMMdd and are shown as yyyy-MM-dd. A new
                    // formatter is made per response, so none is shared between calls.
                    SimpleDateFormat inputDateSdf = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat outputDateSdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // a short end date is a validity period in years from the start date
                        if (dlFrontExt.getEnd_date().length() < 4) {
                            // Worked example: a start_date in yyyyMMdd form with end_date "6"
                            // gives a date six years after the start, on the same month and day.
                            // An empty end_date also takes this branch, and parseInt("") throws
                            // into the catch.
                            Date date = inputDateSdf.parse(dlFrontExt.getStart_date());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // A short end date that is not a whole number throws here. The catch
                            // below then empties the field for the user to pick the date, and
                            // end_date stays as the raw value from the server until Next.
                            int years = Integer.parseInt(dlFrontExt.getEnd_date());
                            calendar.add(Calendar.YEAR, years);
                            String format = outputDateSdf.format(calendar.getTime());
                            timeItem.setNameAndValue("准驾期限", format);
                        } else {
                            // A full-length end_date is only reformatted. A value that does not
                            // parse as yyyyMMdd throws and ends in the catch.
                            Date date = inputDateSdf.parse(dlFrontExt.getEnd_date());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            String format = outputDateSdf.format(calendar.getTime());
                            timeItem.setNameAndValue("准驾期限", format);
                        }
                        // The normalised yyyy-MM-dd text is written back, so dlFrontExt matches
                        // the row from here on.
                        dlFrontExt.setEnd_date(timeItem.getValue());

                    } catch (Exception e) {
                        e.printStackTrace();
                        timeItem.setNameAndValue("准驾期限", "");
                    }
                } else if (data.getCode() == 106) {
                    dl_front_img.setImageDrawable(null);
                    Toasty.error(getContext(), "驾驶证主页无法识别，请重新上传").show();
                } else if (data.getCode() == 107) {
                    dl_background_img.setImageDrawable(null);
                    Toasty.error(getContext(), "驾驶证幅页无法识别，请重新上传").show();
                } else {
                    // Other codes show the raw code and message and hide the recognised rows. The
                    // earlier md5 and dlFrontExt are left unchanged.
                    Toasty.error(getContext(), data.getCode() + " , " + data.getError()).show();
                    group.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error e) {
                bar.dismiss();
                super.onError(e);
            }
        });
    }

    /**
     * The second page is posted with type 5. Its recognised data is only stored and passed to the
     * next step; nothing on this screen displays it.
     */
    public void uploadDLBgImage(String imagePath) {
        bar.show();
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", 5);
        final File f = new File(imagePath);
        httpParams.put("image", f);
        BaseNet.POST("/api/v1/user/upload/image", ImageDLBgInfoRep.class, httpParams, new DataCallBack<ImageDLBgInfoRep>() {
            @Override
            public void onSuccess(ImageDLBgInfoRep data) {
                bar.dismiss();
                if (data.getCode() == 0) {
                    // The md5 and recognised data are replaced together, which keeps the paired
                    // check at Next consistent.
                    bgMD5 = data.getMd5();
                    dlBgExt = data.getExt();
                } else if (data.getCode() == 106) {
                    dl_front_img.setImageDrawable(null);
                    Toasty.error(getContext(), "驾驶证主页无法识别，请重新上传").show();
                } else if (data.getCode() == 107) {
                    dl_background_img.setImageDrawable(null);
                    Toasty.error(getContext(), "驾驶证幅页无法识别，请重新上传").show();
                } else {
                    // Unhandled codes only show the code and message; the stored second-page state
                    // is left untouched.
                    Toasty.error(getContext(), data.getCode() + " , " + data.getError()).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error e) {
                // The bar is closed before the default error handling runs, so it does not stay on
                // screen after a network failure.
                bar.dismiss();
                super.onError(e);
            }
        });
    }
}
