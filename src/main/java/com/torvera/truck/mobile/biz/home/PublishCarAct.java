/*
 * Lets a user fill in a vehicle listing, checks it, uploads any picked photos and videos one at a
 * time, and then posts the listing. The intent's type extra picks between two form variants, one
 * asking for load weight and one for purchase date. Tapping publish runs verify, which builds
 * currentParams. If media items exist, fileOptionList and uploadImage walk mList by index, with
 * videos compressed first on a worker thread, and the last upload answer adds an images JSON field
 * and calls publish. The item list is the same object the adapter edits, so picks and deletions
 * made there are seen here.
 */
package com.torvera.truck.mobile.biz.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hw.videoprocessor.VideoProcessor;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Addr;
import com.torvera.truck.mobile.bean.CarType;
import com.torvera.truck.mobile.bean.ImagesBean;
import com.torvera.truck.mobile.bean.LZFile;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.ImageRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.BaseKit;
import com.torvera.truck.mobile.util.MyGridLayoutManager;
import com.torvera.truck.mobile.util.event.CarEvent;
import com.lzy.okgo.model.HttpParams;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.album.AlbumFile;

import es.dmoral.toasty.Toasty;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jsc.kit.wheel.base.WheelItem;
import jsc.kit.wheel.dialog.ColumnWheelDialog;
import jsc.kit.wheel.dialog.DateTimeWheelDialog;

import org.greenrobot.eventbus.EventBus;

public class PublishCarAct extends BaseActivity {

    private EditText mDirverNameTv;
    private EditText mDriverPhoneTv;
    private EditText mCarNameTv;
    /**
     * Shows the chosen vehicle type's name; its tag holds the type's code, which is what gets
     * sent.
     */
    private TextView mCarModelTve;
    private EditText mWeightTv;
    private TextView mCountTv;
    /**
     * Shows the chosen area names joined by commas; its tag holds the matching comma-joined codes.
     */
    private TextView mAreaTv;
    private RecyclerView mImgRv;

    /**
     * Shared with PublishItemAdapter, which clears and refills this same list; besides picked
     * files it can hold a placeholder item of type 0 that opens the picker.
     */
    private List<LZFile> mList;
    private PublishItemAdapter itemAdapter;
    private EditText descTv;
    /**
     * Form variant from the intent: 2 shows the purchase-date row and any other value shows the
     * weight row, while verify requires a weight for 1 and a purchase date for anything else.
     */
    int type;
    private LinearLayout buyTimeLayout;
    private LinearLayout weightLayout;
    private TextView buyTimeTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_car);
        // A missing extra falls back to 1, the weight variant.
        type=getIntent().getIntExtra("type",1);
        // Must run before the visibility calls below, because it is what assigns buyTimeLayout and
        // weightLayout.
        assignViews();
        if(type==2){
            setTitle("工程车发布");
            buyTimeLayout.setVisibility(View.VISIBLE);
            weightLayout.setVisibility(View.GONE);
        }else{
            setTitle("自卸车发布");
            buyTimeLayout.setVisibility(View.GONE);
            weightLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the views, seeds the grid with a placeholder cell and wires each field's picker.
     */
    private void assignViews() {
        buyTimeLayout=findViewById(R.id.buy_time_layout);
        buyTimeTv=findViewById(R.id.bug_time_tv);
        weightLayout=findViewById(R.id.weight_layout);
        mDirverNameTv = findViewById(R.id.dirver_name_tv);
        mDriverPhoneTv = findViewById(R.id.driver_phone_tv);
        mCarNameTv = findViewById(R.id.car_name_tv);
        mCarModelTve = findViewById(R.id.car_model_tve);
        mWeightTv = findViewById(R.id.weight_tv);
        mCountTv = findViewById(R.id.count_tv);
        mAreaTv = findViewById(R.id.area_tv);
        mImgRv = findViewById(R.id.img_rv);
        descTv = findViewById(R.id.desc_tv);

        // The grid starts with only the placeholder cell, which verify treats as having no media
        // to upload.
        mList = new ArrayList<>();
        LZFile file = new LZFile();
        file.setType(0);
        file.setAlbumFile(new AlbumFile());
        mList.add(file);
        itemAdapter = new PublishItemAdapter(this, mList);
        // Three columns, matching the row math in refreshHeight.
        MyGridLayoutManager gm = new MyGridLayoutManager(this, 3);
        mImgRv.setLayoutManager(gm);
        mImgRv.setAdapter(itemAdapter);

        findViewById(R.id.publish_btn).setOnClickListener(view -> {
            verify();
        });
        // Result code 1001 is handled in onActivityResult, which stores the type's name as text
        // and its code as the tag.
        mCarModelTve.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(activity, CarTypeListAct.class);
            intent.putExtra("type",type);
            startActivityForResult(intent, 1001);
        });
        // Result code 1000 is handled in onActivityResult, which fills the area text and the code
        // tag sent as addrs.
        mAreaTv.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(activity, AddrAct.class);
            startActivityForResult(intent, 1000);
        });
        mCountTv.setOnClickListener(view -> {
            ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem> dialog = new ColumnWheelDialog<>(activity);
            dialog.show();
            dialog.setTitle("车辆数量");
            dialog.setCancelButton("取消", null);
            // Writes the chosen label, such as "3辆", into the count field; verify strips the 辆
            // before sending.
            dialog.setOKButton("确定", (view1, item1, item2, item3, item4, item5) -> {
                mCountTv.setText(item1.getShowText());
                dialog.dismiss();
                return false;
            });
            // Only the first wheel column gets items; the other four are null.
            dialog.setItems(initItems(), null, null, null, null);
        });
        buyTimeLayout.setOnClickListener(view -> {
            // The lower bound is midnight at the start of the year set here, and the upper bound
            // is the current moment.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1980);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            Date minTime = calendar.getTime();

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(new Date());
            Date maxTime = calendar1.getTime();

            // Only the year is changed, so the initial selection keeps today's month, day and
            // time.
            Calendar calendar3 = Calendar.getInstance();
            calendar3.set(Calendar.YEAR, 2018);
            Date initValue = calendar3.getTime();

            DateTimeWheelDialog dialog = new DateTimeWheelDialog(activity);
            dialog.show();
            dialog.configShowUI(DateTimeWheelDialog.SHOW_YEAR_MONTH_DAY);
            dialog.setTitle("购车时间");
            dialog.setShowCount(5);
            dialog.setCancelButton("取消", null);
            dialog.setOKButton("确定", (v, mDate) -> {
                String time="";
                // The pattern gives a four-digit year, two-digit month and two-digit day, each
                // followed by its Chinese unit; this text is later sent as cardate unchanged.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
                time=simpleDateFormat.format(mDate);
                buyTimeTv.setText(time);
                return false;
            });
            dialog.setDateArea(minTime, maxTime, true);
            dialog.updateSelectedDate(initValue);
        });
    }

    /**
     * Builds fifty labels, "1辆" through "50辆", so the count wheel offers 1 to 50 vehicles.
     */
    private WheelItem[] initItems() {
        WheelItem[] mItems = new WheelItem[50];
        for (int i = 0; i < mItems.length; i++)
            mItems[i] = new WheelItem(i + 1 + "辆");
        return mItems;
    }

    /**
     * Checks the fields in screen order and stops at the first empty one with a warning toast, so
     * one message shows per tap. Only emptiness is tested, not format.
     */
    private void verify() {
        String name = mDirverNameTv.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toasty.warning(this, "请输入司机姓名").show();
            return;
        }
        String phone = mDriverPhoneTv.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toasty.warning(this, "请输入联系电话").show();
            return;
        }
        String carName = mCarNameTv.getText().toString();
        if (TextUtils.isEmpty(carName)) {
            Toasty.warning(this, "请输入名称型号").show();
            return;
        }
        String model = mCarModelTve.getText().toString();
        if (TextUtils.isEmpty(model)) {
            Toasty.warning(this, "请选择车辆类型").show();
            return;
        }
        String weight = mWeightTv.getText().toString();
        String buyTime = buyTimeTv.getText().toString();
        // Type 1 requires a weight; every other type requires a purchase date instead.
        if(type==1){
            if (TextUtils.isEmpty(weight)) {
                Toasty.warning(this, "请输入载重").show();
                return;
            }
        }else{
            if (TextUtils.isEmpty(buyTime)) {
                Toasty.warning(this, "请选择购车时间").show();
                return;
            }
        }
        String count = mCountTv.getText().toString();
        if (TextUtils.isEmpty(count)) {
            Toasty.warning(this, "请选择数量").show();
            return;
        }
        String areaTag = mAreaTv.getText().toString();
        if (TextUtils.isEmpty(areaTag)) {
            Toasty.warning(this, "请选择服务区域").show();
            return;
        }

        HttpParams params = new HttpParams();
        params.put("contact", name);
        params.put("mobile", phone);
        params.put("carmodel", carName);
        // Sends the tag, which holds the code stored with the chosen type in onActivityResult, not
        // the visible name.
        params.put("cartype", "" + mCarModelTve.getTag());
        // For example, "12辆" becomes "12".
        params.put("carnum", count.replace("辆", ""));
        if(type==1){
            params.put("carload", weight);
        }else{
            params.put("cardate", buyTime);
        }
        params.put("addrs", "" + mAreaTv.getTag());
        String desc = descTv.getText().toString();
        params.put("desc", desc);
        // Kept in a field because the upload chain finishes asynchronously and adds the images
        // entry to it before publishing.
        currentParams = params;
        // The progress bar stays up until publish answers, an upload fails, compression fails, or
        // permission is refused.
        bar.show();
        // An empty list, or one holding only the placeholder, means no media, so the listing posts
        // directly; otherwise uploads start at index 0.
        if (mList.size() == 0 || (mList.size() == 1 && mList.get(0).getType() == 0)) {
            publish(currentParams);
        } else {
            fileOptionList(0);
        }
    }

    private HttpParams currentParams = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled picker leaves the current field values in place.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1000:
                // Example: two areas named A and B with codes 11 and 12 give the text "A,B" and
                // the tag "11,12".
                List<Addr> addrList = data.getParcelableArrayListExtra("addrList");
                StringBuffer buffer = new StringBuffer();
                StringBuffer bufferTag = new StringBuffer();
                for (Addr addr : addrList) {
                    buffer.append(addr.getName());
                    buffer.append(",");
                    bufferTag.append(addr.getCode());
                    bufferTag.append(",");
                }
                // An empty selection leaves the previous text and tag unchanged; each substring
                // drops the trailing comma.
                if (buffer.length() > 0) {
                    String addrName = buffer.substring(0, buffer.length() - 1);
                    String addrTag = bufferTag.substring(0, bufferTag.length() - 1);
                    mAreaTv.setText(addrName);
                    mAreaTv.setTag(addrTag);
                }

                break;
            case 1001:
                CarType carType = data.getParcelableExtra("type");
                mCarModelTve.setText(carType.getName());
                mCarModelTve.setTag(carType.getCode());
                break;
        }
    }

    private void publish(HttpParams params) {

        // Code 0 notifies listeners through a CarEvent and closes the screen; any other code only
        // hides the progress bar, leaving the form open for another try.
        BaseNet.POST("/api/v2/user/submit/car/source", BaseResponse.class, params, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse rep) {
                bar.dismiss();
                if (rep.code == 0) {
                    EventBus.getDefault().post(new CarEvent());
                    finish();
                }

            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                // The base callback handles the error after the bar is hidden.
                super.onError(error);
            }
        });
    }

    /**
     * Walks mList by index to find the next item to upload. Items of media type 1 upload directly
     * and type 2 are compressed first, and uploadImage's success calls back here with the next
     * index, so only one request runs at a time. Reaching an item of any other media type gathers
     * every stored md5 into the images field and publishes.
     */
    private void fileOptionList(int index) {
        try {
            LZFile file = mList.get(index);
            // An item uploaded on an earlier try is passed over; the last item of a full list
            // goes up again as it is, so that its answer ends the walk.
            if (!TextUtils.isEmpty(file.getUrl())) {
                if (index + 1 < mList.size()) {
                    fileOptionList(index + 1);
                } else {
                    uploadImage(file, index);
                }
            } else if (file.getAlbumFile().getMediaType() == 1) {
                if (TextUtils.isEmpty(file.getUrl())) {
                    uploadImage(file, index);
                }
            } else if (file.getAlbumFile().getMediaType() == 2) {
                if (TextUtils.isEmpty(file.getUrl())) {
                    compress(file, index);

                }
            } else {
                // Example: an image stored as md5 x at position 1 and a video as y at position 2
                // give entries {type 16, md5 x, name 图片1} and {type 50, md5 y, name 视频2}; names
                // use the one-based list position.
                List<ImagesBean> imageList = new ArrayList<>();
                StringBuffer urlBuffer = new StringBuffer();
                int num = 0;
                for (LZFile lz : mList) {
                    num++;
                    if (!TextUtils.isEmpty(lz.getUrl())) {
                        urlBuffer.append(lz.getUrl());
                        urlBuffer.append(",");
                        ImagesBean imagesBean = new ImagesBean();
                        if (lz.getType() == 1) {
                            imagesBean.setType(16);
                            imagesBean.setMd5(lz.getUrl());
                            imagesBean.setName("图片" + num);
                        } else if (lz.getType() == 2) {
                            imagesBean.setType(50);
                            imagesBean.setMd5(lz.getUrl());
                            imagesBean.setName("视频" + num);
                        }
                        imageList.add(imagesBean);
                    }
                }
                currentParams.put("images", new Gson().toJson(imageList));
                publish(currentParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one file as multipart, with type 16 for item type 1 and 50 otherwise, and stores the
     * returned md5 as the item's url so a later walk passes over it.
     */
    private void uploadImage(LZFile lzFile, int index) {
        HttpParams params = new HttpParams();
        params.put("type", lzFile.getType() == 1 ? 16 : 50);
        params.put("image", new File(lzFile.getAlbumFile().getPath()));

        BaseNet.POST("/api/v2/user/upload/image", ImageRep.class, params, new DataCallBack<ImageRep>() {
            @Override
            public void onSuccess(ImageRep rep) {
                if (rep.getCode() == 0) {
                    // The stored md5 is what fileOptionList's url test and the images list both
                    // read.
                    lzFile.setUrl(rep.getMd5());
                    itemAdapter.notifyDataSetChanged();
                    int nextIndex = index + 1;
                    // Equals the size only when the uploaded item was last, as in a full nine-item
                    // list with no placeholder; otherwise the walk goes on, and a placeholder
                    // reached there triggers publish.
                    if (nextIndex == mList.size()) {
                        //全部上传完成
                        List<ImagesBean> imageList = new ArrayList<>();
                        StringBuffer urlBuffer = new StringBuffer();
                        int num = 0;
                        for (LZFile lz : mList) {
                            num++;
                            if (!TextUtils.isEmpty(lz.getUrl())) {
                                urlBuffer.append(lz.getUrl());
                                urlBuffer.append(",");
                                ImagesBean imagesBean = new ImagesBean();
                                if (lz.getType() == 1) {
                                    imagesBean.setType(16);
                                    imagesBean.setMd5(lz.getUrl());
                                    imagesBean.setName("图片" + num);
                                } else if (lz.getType() == 2) {
                                    imagesBean.setType(50);
                                    imagesBean.setMd5(lz.getUrl());
                                    imagesBean.setName("视频" + num);
                                }
                                imageList.add(imagesBean);
                            }
                        }
                        currentParams.put("images", new Gson().toJson(imageList));
                        publish(currentParams);
                    } else {
                        //继续上传
                        fileOptionList(nextIndex);
                    }
                } else {
                    // A nonzero code stops the chain and shows the server's code and message;
                    // items already uploaded keep their url for the next tap.
                    bar.dismiss();
                    Toasty.error(activity, rep.getCode() + " , " + rep.getError()).show();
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
     * Writing the compressed copy needs external storage permission. If the permission is refused,
     * a toast is shown, the progress bar closes and the upload chain stops.
     */
    private void compress(LZFile lzFile, int index) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new RxPermissions(activity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            if (granted) {
                                compressStart(lzFile, index);
                            } else {
                                Toasty.error(activity, "请允许相关权限，以便提供更好的服务").show();
                                bar.dismiss();
                            }
                        }
                    });
        } else {
            compressStart(lzFile, index);
        }
    }

    /**
     * Runs the transcode on a new thread and calls uploadImage from that thread when it ends.
     */
    private void compressStart(LZFile lzFile, int index) {
        BaseKit.createDir();
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Log.i("video_process_all", "video_process_all-start");
                    // The output file is named by the current milliseconds, inside the root
                    // directory created above.
                    File file = new File(BaseKit.getRootDir() + "/" + System.currentTimeMillis() + ".mp4");
                    file.createNewFile();
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(lzFile.getAlbumFile().getPath());
                    // The metadata values are parsed as ints; a missing value makes parseInt
                    // throw, and the catch below turns that into a toast.
                    int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));//视频宽度
                    int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));//视频高度
                    int bitrate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));//比特率
                    mmr.release();
                    // Halves both dimensions and divides the bitrate by 30: a 1920x1080 video at
                    // 9,000,000 bps becomes 960x540 at 300,000 bps.
                    VideoProcessor.processor(activity)
                            .input(lzFile.getAlbumFile().getPath())
                            .output(file.getAbsolutePath())
                            .outWidth(width / 2)
                            .outHeight(height / 2)
                            .bitrate(bitrate / 30)
                            .process();
                    Log.i("video_process_all", "video_process_all-end");
                    // Called from this worker thread, so the upload callbacks run from whatever
                    // thread BaseNet uses. uploadImage sends the album path, now the compressed file.
                    lzFile.getAlbumFile().setPath(file.getAbsolutePath());
                    uploadImage(lzFile, index);
                } catch (Exception e) {
                    // Toasts and view changes must run on the UI thread, so the failure is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.error(activity, e.getMessage()).show();
                            bar.dismiss();
                        }
                    });
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Sizes the three-column grid to its row count, with one row's dimension as the base: up to 3
     * items give one row, 4 to 6 give two, 7 to 9 give three, and more than nine give a height of
     * 0. Example: 5 items give twice the base height. The adapter calls this after each pick or
     * delete.
     */
    public void refreshHeight() {

        //1行
        int height = getResources().getDimensionPixelSize(R.dimen.publish_item_img_h);
        if (mList.size() > 3) {
            if (mList.size() <= 6 && mList.size() > 3) {
                //2行
                height = height * 2;
            } else if (mList.size() <= 9 && mList.size() >= 7) {
                //3行
                height = height * 3;
            } else {
                height = 0;
            }
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImgRv.getLayoutParams();
        layoutParams.height = height;
        mImgRv.setLayoutParams(layoutParams);
        mImgRv.requestLayout();
    }
}
