/*
 * Caches the views of one car-source card and fills them from a CarSource. update picks the first
 * image of type 16 for the picture and chooses the weight line and background by whether the car
 * type code starts with "01". It also joins the service areas into one line and wires the call
 * button to a CallDialog. It may write an empty image list back into the CarSource, so the bean is
 * changed, not only read.
 */
package com.torvera.truck.mobile.biz.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Addr;
import com.torvera.truck.mobile.bean.CarSource;
import com.torvera.truck.mobile.bean.PictureBean;
import com.torvera.truck.mobile.util.GlideRoundTransform;
import com.torvera.truck.mobile.widget.CallDialog;
import com.study.xuan.library.widget.EasyTextView;

import java.util.ArrayList;

public class CarSourceItemHolder extends RecyclerView.ViewHolder {

    public ImageView mCarImg;
    public TextView mTypeTv;
    public TextView mNameTv;
    public TextView mDescTv;
    public TextView mWeightTv;
    public TextView mAddrTv;
    public View mLine;
    public TextView mDriverNameTv;
    public TextView mPublishTimeTv;
    public TextView mCallCountTv;
    public EasyTextView mCallBtn;
    public View optionLayout;
    public SwitchCompat aSwitch;
    public TextView delTv;
    public TextView switchTv;
    public View optionView1;
    public View optionView2;
    /**
     * Each view is looked up once here; findViewById returns null for any id missing from the
     * inflated layout.
     */
    public CarSourceItemHolder(@NonNull View itemView) {
        super(itemView);
        mCarImg = itemView.findViewById(R.id.car_img);
        mTypeTv = itemView.findViewById(R.id.type_tv);
        mNameTv = itemView.findViewById(R.id.name_tv);
        mDescTv = itemView.findViewById(R.id.desc_tv);
        mWeightTv = itemView.findViewById(R.id.weight_tv);
        mAddrTv = itemView.findViewById(R.id.addr_tv);
        mLine = itemView.findViewById(R.id.line);
        mDriverNameTv = itemView.findViewById(R.id.driver_name_tv);
        mPublishTimeTv = itemView.findViewById(R.id.publish_time_tv);
        mCallCountTv = itemView.findViewById(R.id.call_count_tv);
        mCallBtn = itemView.findViewById(R.id.call_btn);
        optionLayout = itemView.findViewById(R.id.car_user_option_layout);
        aSwitch = itemView.findViewById(R.id.car_switch);
        delTv = itemView.findViewById(R.id.del_tv);
        switchTv = itemView.findViewById(R.id.car_switch_tv);
        optionView1 = itemView.findViewById(R.id.option_layout1);
        optionView2 = itemView.findViewById(R.id.option_layout2);

    }


    public void update(final CarSource carSource, final Context context) {
        // A missing image list is replaced by an empty one on the bean itself, so the loop below
        // and later binds never see null.
        if (carSource.getImages() == null) {
            carSource.setImages(new ArrayList<PictureBean>());
        }
        PictureBean carBean = null;
        // Takes the first image of type 16; later matches are ignored.
        for (PictureBean bean : carSource.getImages()) {
            if (bean.getType() == 16) {
                carBean = bean;
                break;
            }
        }
        if (carBean != null) {
            Glide.with(itemView.getContext())
                    .load(carBean.getOurl())
                    .apply(RequestOptions.bitmapTransform(new GlideRoundTransform(5)))
                    .into(mCarImg);
        } else {
            // Without a match the picture is cleared so a recycled card does not keep the previous
            // car's image.
            mCarImg.setImageDrawable(null);
        }
        // Codes starting with "01" show the load label with carload and one background; every
        // other code shows getTotalTime and the default background.
        if (carSource.getCartype().getCode().startsWith("01")) {
            mWeightTv.setText("载重: " + carSource.getCarload());
            mCarImg.setBackgroundResource(R.mipmap.car_source_type_02_bg);
        } else {
            mWeightTv.setText(carSource.getTotalTime());
            mCarImg.setBackgroundResource(R.mipmap.car_source_item_type_default_bg);
        }
        mTypeTv.setText(carSource.getCartype().getName());
        // Model and count are joined with two spaces, e.g. model "X" and carnum 2 give "X  2辆".
        mNameTv.setText(carSource.getCarmodel() + "  " + carSource.getCarnum() + "辆");
        mDescTv.setText(carSource.getDesc());
        StringBuffer addBuff = new StringBuffer();
        for (Addr addr : carSource.getAddrs()) {
            addBuff.append(addr.getName());
            addBuff.append(",");
        }
        // Cuts off the trailing comma, for example "A,B," becomes "A,B". With no addresses the
        // line is emptied, so a reused row does not keep its old one.
        if (addBuff.length() > 0) {
            mAddrTv.setText("服务范围: " + addBuff.substring(0, addBuff.length() - 1));
        } else {
            mAddrTv.setText("");
        }
        mDriverNameTv.setText(carSource.getContact());
        mPublishTimeTv.setText(carSource.getTimetxt());
        // Shows how many people have made contact, using getCount as N.
        mCallCountTv.setText("已被" + carSource.getCount() + "人联系");
        // When the dialog reports a call, the callback only rewrites this card's text as
        // getCount() plus one, e.g. a count of 7 shows 8.
        mCallBtn.setOnClickListener(view -> new CallDialog(context, carSource, () -> mCallCountTv.setText("已被" + (carSource.getCount() + 1) + "人联系")).show());
    }

}
