/*
 * Shows one vehicle listing: its text fields, a pager of photos and videos, and the actions that
 * fit the viewer. The listing comes from the launching intent, or, when none is passed, is fetched
 * by id before anything is drawn. All views and callbacks read the single carSource field, so
 * update() must run only after that field is set and the views are bound. The owner can delete the
 * listing or flip its closed state on the server, and each success posts a CarEvent on the default
 * EventBus. The Jzvd player's global orientation settings are switched and its videos released as
 * the screen resumes and pauses.
 */
package com.torvera.truck.mobile.biz.car;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Addr;
import com.torvera.truck.mobile.bean.CarSource;
import com.torvera.truck.mobile.bean.PictureBean;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.Error;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.CarSourceItemRep;
import com.torvera.truck.mobile.net.response.LoginInfoRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.GlideRoundTransform;
import com.torvera.truck.mobile.util.ImageLoader;
import com.torvera.truck.mobile.util.event.CarEvent;
import com.torvera.truck.mobile.widget.CallDialog;
import com.lxj.xpopup.XPopup;
import com.lzy.okgo.model.HttpParams;
import com.study.xuan.library.widget.EasyTextView;

import es.dmoral.toasty.Toasty;

import java.security.MessageDigest;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

public class CarSourceDetailAct extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewpager;
    private TextView mNameTv, mCarModelTv, mCountTv, mWeightTv, mAddrTv, mDescTv, mDriverNameTv, mPublishTimeTv,mCallCountTv;
    private EasyTextView mImgCountTv, mCallBtn, delTv, switchTv;
    private View bottomView1, bottomView2, optionLayout1, optionLayout2, headDefaultView;
    private ImageView headDefaultImg;
    private ADAdapter adAdapter;
    /**
     * Shared by the adapter, dialogs and network callbacks; it stays null until the intent or the
     * fetch supplies it, so nothing that reads it may run earlier.
     */
    private CarSource carSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.translucentStatusBar(activity, true);
        setContentView(R.layout.activity_car_source_detail);
        hideActionbar();
        // A parcelled listing under "car" is used as is; only when it is absent is the "cid"
        // string used to load one.
        carSource = getIntent().getParcelableExtra("car");
        String cid = getIntent().getStringExtra("cid");
        // Views must be bound before update(), which writes to every one of them.
        assignViews();
        if (carSource != null) {
            update();
        } else {
            getCarSourceInfo(cid);
        }
    }

    private void assignViews() {
        optionLayout2 = findViewById(R.id.option_layout2);
        optionLayout1 = findViewById(R.id.option_layout1);
        headDefaultImg = findViewById(R.id.head_default_img);
        headDefaultView = findViewById(R.id.head_default_layout);
        delTv = findViewById(R.id.del_tv);
        switchTv = findViewById(R.id.car_switch);
        delTv.setOnClickListener(this);
        switchTv.setOnClickListener(this);
        bottomView1 = findViewById(R.id.bottom_layout1);
        bottomView2 = findViewById(R.id.bottom_layout2);
        mViewpager = findViewById(R.id.viewpager);
        mNameTv = findViewById(R.id.name_tv);
        mImgCountTv = findViewById(R.id.image_count_tv);
        mCarModelTv = findViewById(R.id.car_model_tv);
        mCountTv = findViewById(R.id.count_tv);
        mWeightTv = findViewById(R.id.weight_tv);
        mAddrTv = findViewById(R.id.addr_tv);
        mDescTv = findViewById(R.id.desc_tv);
        mDriverNameTv = findViewById(R.id.driver_name_tv);
        mPublishTimeTv = findViewById(R.id.publish_time_tv);
        mCallCountTv = findViewById(R.id.call_count_tv);
        mCallBtn = findViewById(R.id.call_btn);
        // The back arrow just finishes the activity, without the player check done in
        // onBackPressed.
        findViewById(R.id.car_source_detail_back_img).setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Fills every view from carSource and wires the pager and call button; it is called once, from
     * onCreate or after a successful fetch.
     */
    private void update() {
        // Listings owned by the viewer get the second bottom bar; for others the first bar is
        // shown and its option layout is picked by the closed flag.
        if (carSource.isIsmine()) {
            bottomView2.setVisibility(View.VISIBLE);
            bottomView1.setVisibility(View.GONE);
        } else {
            bottomView1.setVisibility(View.VISIBLE);
            bottomView2.setVisibility(View.GONE);
            if(carSource.isClosed()){
                optionLayout1.setVisibility(View.GONE);
                optionLayout2.setVisibility(View.VISIBLE);
            }else{
                optionLayout1.setVisibility(View.VISIBLE);
                optionLayout2.setVisibility(View.GONE);
            }
        }
        // The switch label and colour describe the state it will move to, so a closed listing
        // shows the first text and the orange colour.
        switchTv.setText(carSource.isClosed() ? "切换为接单状态" :"切换为忙碌状态");
        switchTv.setSolid(Color.parseColor(carSource.isClosed() ? "#F4A125" :"#1D57FE"));
        mNameTv.setText(carSource.getCarmodel());
        mCarModelTv.setText(carSource.getCartype().getName());
        mCountTv.setText("车辆数量: " + carSource.getCarnum() + "辆");
        StringBuffer stringBuffer = new StringBuffer();
        mCallCountTv.setText("已被" + carSource.getCount() + "人联系");
        // Joins address names with commas and then drops the trailing one, e.g. "A", "B" builds
        // "A,B," and shows "A,B"; with no addresses the text view keeps its layout text.
        for (Addr addr : carSource.getAddrs()) {
            stringBuffer.append(addr.getName());
            stringBuffer.append(",");
        }
        if (stringBuffer.length() > 0) {
            mAddrTv.setText("服务范围: " + stringBuffer.substring(0, stringBuffer.length() - 1));
        }
        mDescTv.setText(carSource.getDesc());
        mDriverNameTv.setText(carSource.getContact());
        mPublishTimeTv.setText(carSource.getTimetxt());
        adAdapter = new ADAdapter();
        mViewpager.setAdapter(adAdapter);
        // The cartype code prefix picks both the header art and whether the second line shows load
        // or purchase date.
        if (carSource.getCartype().getCode().startsWith("01")) {
            headDefaultImg.setImageResource(R.mipmap.detail_head_02_icon);
            headDefaultView.setBackgroundResource(R.drawable.car_source_detail_head_02_bg);
            mWeightTv.setText("载重: " + carSource.getCarload());
        } else {
            mWeightTv.setText("购车时间: " + carSource.getCardate());
            headDefaultImg.setImageResource(R.mipmap.detail_head_01_icon);
            headDefaultView.setBackgroundResource(R.drawable.car_source_detail_head_01_bg);
        }
        // With no media the counter is hidden; otherwise it starts at "1/N" because the pager
        // opens on the first page.
        if (carSource.getImages().size() == 0) {
            mImgCountTv.setVisibility(View.GONE);
        } else {
            mImgCountTv.setText( "1/" + carSource.getImages().size());
        }
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 0 of 3 reads "1/3".
                mImgCountTv.setText( (position + 1) + "/" + carSource.getImages().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mCallBtn.setOnClickListener(v -> {
            // After a call the counter shows the loaded count plus one; carSource's own count is
            // not changed, so the text always reads count + 1.
            new CallDialog(activity, carSource, () -> mCallCountTv.setText("已被" + (carSource.getCount() + 1) + "人联系")).show();
        });
    }

    @Override
    public void onClick(View v) {
        // Deleting asks for confirmation first; only the positive button sends the request.
        if (v == delTv) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("是否删除该车源？");
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setPositiveButton("确定", (dialog, which) -> {
                dialog.dismiss();
                del(carSource);
            });
            builder.create().show();
        } else if (v == switchTv) {
            updateState(carSource);
        }
    }

    /**
     * Sends the listing id as a string; on code 0 it notifies listeners through a CarEvent and
     * closes the screen, and any other code ends with no message.
     */
    private void del(CarSource carSource) {
        HttpParams params = new HttpParams();
        params.put("id", carSource.getId() + "");
        BaseNet.POST("/api/v2/user/delete/carsrc", LoginInfoRep.class, params, new DataCallBack<LoginInfoRep>() {
            @Override
            public void onSuccess(LoginInfoRep rep) {
                if (rep.code == 0) {
                    EventBus.getDefault().post(new CarEvent());
                    finish();
                }
            }

            @Override
            public void onError(Error error) {
                super.onError(error);
            }
        });
    }

    /**
     * Asks the server for the opposite of the current closed flag; the local flag is flipped only
     * after a code 0 reply, so a failed call leaves the switch unchanged.
     */
    private void updateState(CarSource carSource) {
        HttpParams params = new HttpParams();
        params.put("id", carSource.getId() + "");
        params.put("closed", !carSource.isClosed());
        BaseNet.POST("/api/v2/user/close/carsrc", LoginInfoRep.class, params, new DataCallBack<LoginInfoRep>() {
            @Override
            public void onSuccess(LoginInfoRep rep) {
                if (rep.code == 0) {
                    carSource.setClosed(!carSource.isClosed());
                    // Only the switch is redrawn here; the bottom and option layouts keep what
                    // update() chose.
                    switchTv.setText(carSource.isClosed() ? "切换为接单状态" :"切换为忙碌状态");
                    switchTv.setSolid(Color.parseColor(carSource.isClosed() ? "#F4A125" :"#1D57FE"));
                    EventBus.getDefault().post(new CarEvent());
                }
            }

            @Override
            public void onError(Error error) {
                super.onError(error);
            }
        });
    }

    /**
     * The progress bar is dismissed on both success and error paths, so it never stays on screen
     * after the request ends.
     */
    private void getCarSourceInfo(String id) {
        bar.show();
        BaseNet.GET("/api/v2/car/src/info/" + id, CarSourceItemRep.class, null, new DataCallBack<CarSourceItemRep>() {
            @Override
            public void onSuccess(CarSourceItemRep rep) {
                bar.dismiss();
                if (rep.code == 0) {
                    carSource = rep.data;
                    update();
                } else {
                    // A non-zero code shows the server message and leaves carSource null, so
                    // update() is not run and the views keep their layout contents.
                    Toasty.error(activity, rep.msg).show();
                }
            }

            @Override
            public void onError(Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }

    /**
     * Builds one page per entry in carSource's media list; each page's FrameLayout is also its key
     * object, which isViewFromObject compares by identity.
     */
    private class ADAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return carSource.getImages().size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a black full-size frame holding either a player or an image.
            PictureBean bean = carSource.getImages().get(position);
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setBackgroundColor(Color.BLACK);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // type 50 is a video, everything else is shown as an image
            if (bean.getType() == 50) {
                JzvdStd jzvdStd = new JzvdStd(activity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                frameLayout.addView(jzvdStd, layoutParams);
                // The player gets the full URL with an empty title; its thumbnail is a frame taken
                // from the same URL.
                jzvdStd.setUp(bean.getOurl(), "", 0);
                // Glide's frameOf takes microseconds, so 1 * 1000 asks for the frame at one
                // millisecond.
                loadVideoScreenshot(activity, bean.getOurl(), jzvdStd.thumbImageView, 1 * 1000);
            } else {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frameLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The blue background shows behind the centre-cropped image while it loads or if
                // it fails.
                imageView.setBackgroundColor(Color.BLUE);
                // The page shows the surl image, while a tap opens the full-screen viewer on ourl.
                Glide.with(activity)
                        .load(bean.getSurl())
                        .apply(RequestOptions.bitmapTransform(new GlideRoundTransform(2)))
                        .into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new XPopup.Builder(activity).asImageViewer(imageView, bean.getOurl(), new ImageLoader()).show();
                    }
                });
            }
            // The page must be added to the container before it is returned, or the pager has
            // nothing to display for it.
            container.addView(frameLayout);
            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Loads a still frame of a video into an ImageView through Glide's video decoding.
     */
    public void loadVideoScreenshot(Context context, String uri, ImageView imageView, long frameTimeMicros) {
        RequestOptions requestOptions = RequestOptions.frameOf(frameTimeMicros);
        // OPTION_CLOSEST takes the frame nearest the given time instead of the nearest sync frame.
        requestOptions.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        requestOptions.transform(new BitmapTransformation() {

            // Returns the bitmap untouched.
            @Override protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                return toTransform;
            }

            @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    // Adds the package name plus a fixed suffix to the disk cache key, so frames
                    // loaded with this transform are cached apart from plain loads of the same
                    // URL; an encoding failure is only logged.
                    messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Glide.with(activity).load(uri).apply(requestOptions).into(imageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Jzvd's orientation settings are static, so while this screen is in front both
        // full-screen and normal playback are held in portrait.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every player before leaving, then sets full-screen playback to sensor landscape
        // for whatever plays next.
        Jzvd.releaseAllVideos();
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onBackPressed() {
        // If the player handles back, such as leaving full screen, the activity stays open.
        if (Jzvd.backPress()) return;
        super.onBackPressed();
    }
}
