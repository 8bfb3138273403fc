/*
 * Runs the screen for posting a cargo request. The form keeps its data in the views: the loading
 * and unloading addresses come back from MapActivity and are stored as Location tags on their
 * TextViews. The vehicle limits come back through an EventBus event and are stored as a
 * space-separated tag on the type label. The pick time is the label text set by a date wheel
 * dialog. publish() reads those tags and fields back, checks them in order, POSTs the request, and
 * on success posts a TaskEvent and closes the screen.
 */
package com.torvera.truck.mobile.biz.task;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Location;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.event.OnCarParamEvent;
import com.torvera.truck.mobile.util.event.TaskEvent;
import com.torvera.truck.mobile.widget.TAlertDialog;
import com.lzy.okgo.model.HttpParams;
import com.tbruyelle.rxpermissions2.RxPermissions;

import es.dmoral.toasty.Toasty;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jsc.kit.wheel.dialog.DateTimeWheelDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PublishTaskAct extends BaseActivity implements View.OnClickListener
{

    private TextView taskTypeTv;

    private View taskTypeLayout;

    private TextView taskTimeTv;

    private View taskTimeLayout;

    EditText descEt;

    EditText priceEt;

    EditText weightEt;

    TextView distTv;

    TextView sourceTv;

    /**
     * Used only by the date dialog's OK callback, so a chosen day becomes year/month/day text
     * joined by slashes, which is then sent as pick_time.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy/MM/dd");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it, so a focused EditText low on the form stays
        // visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_publish_order);
        setTitle("发布货源");
        setBlueModle();
        init();
    }

    /**
     * Sets the defaults that publish() relies on: the type label's text and tag start as 无限制, so
     * all three limits go out as 无限制 if the dialog is never used, and pick_time goes out as 长期 if
     * no date is chosen.
     */
    private void init()
    {
        taskTimeLayout=findViewById(R.id.task_time_tv_layout);
        taskTimeTv = findViewById(R.id.task_time_tv);
        taskTypeLayout=findViewById(R.id.task_type_layout);
        taskTypeTv = findViewById(R.id.task_type_tv);
        distTv = findViewById(R.id.dist_address_tv);
        sourceTv = findViewById(R.id.source_address_tv);
        descEt = findViewById(R.id.task_desc_et);
        priceEt = findViewById(R.id.task_price_et);
        weightEt = findViewById(R.id.task_weight_et);
        findViewById(R.id.source_address_layout).setOnClickListener(this);
        findViewById(R.id.dist_address_layout).setOnClickListener(this);
        findViewById(R.id.publish_btn).setOnClickListener(this);
        taskTypeTv.setOnClickListener(this);
        taskTimeTv.setOnClickListener(this);
        taskTypeTv.setText("无限制");
        taskTypeTv.setTag("无限制");
        taskTimeTv.setText("长期");
    }

    @Override
    public void onClick(View v)
    {
        // Both address rows share one map flow and differ only in the request code, which
        // onActivityResult uses to pick the row to fill.
        if (v.getId() == R.id.source_address_layout || v.getId() == R.id.dist_address_layout)
        {

            // RxPermissions emits a single Boolean that is true only when both permissions are
            // granted; if either is refused, the map is not opened and a toast is shown.
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(new Consumer<Boolean>()
                    {
                        @Override
                        public void accept(Boolean granted) throws Exception
                        {
                            if (granted)
                            {
                                Intent intent = new Intent();
                                intent.setClass(activity, MapActivity.class);
                                // 1000 marks the loading address and 1001 the unloading address;
                                // these must match the codes checked in onActivityResult.
                                int requestCode = 1000;
                                if (v.getId() == R.id.source_address_layout)
                                {
                                    requestCode = 1000;
                                }
                                else if (v.getId() == R.id.dist_address_layout)
                                {
                                    requestCode = 1001;
                                }
                                startActivityForResult(intent, requestCode);
                            }
                            else
                            {
                                Toasty.error(activity, "需要获取手机权限").show();
                            }
                        }
                    });
        }
        else if (v.getId() == R.id.publish_btn)
        {
            publish();
        }else if (v.getId() == R.id.task_time_tv){
            createDialog();
        }
        else if (v.getId() == R.id.task_type_tv)
        {
            // A new dialog is made on each tap. Lists cached from the last OnCarParamEvent are
            // passed as arguments so earlier selections can be shown again; they stay null until
            // the first event arrives.
            dialog = new CarParamDialog();
            Bundle bundle=new Bundle();
            if(typeList!=null){
                bundle.putParcelableArrayList("type",typeList);
            }
            if(modelList!=null){
                bundle.putParcelableArrayList("model",modelList);
            }
            if(lengthList!=null){
                bundle.putParcelableArrayList("length",lengthList);
            }
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed map results leave the earlier address and tag unchanged.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        if (requestCode == 1000)
        {
            Location location = data.getParcelableExtra("location");
            sourceTv.setText(location.getAddr());
            // The Location tag, not the shown address text, is what publish() reads and serialises
            // as faddr.
            sourceTv.setTag(location);
        }
        else if (requestCode == 1001)
        {
            Location location = data.getParcelableExtra("location");
            distTv.setText(location.getAddr());
            distTv.setTag(location);
        }
    }

    /**
     * Checks run in this order: loading address, unloading address, price, weight, description.
     * The first failure shows a toast and returns, so nothing is sent.
     */
    private void publish()
    {
        Location sourceLocation = (Location) sourceTv.getTag();
        if (sourceLocation == null)
        {
            Toasty.error(activity, "请选择装车地址").show();
            return;
        }
        Location distLocation = (Location) distTv.getTag();
        if (distLocation == null)
        {
            Toasty.error(activity, "请选择卸货地址").show();
            return;
        }
        String priceStr = priceEt.getText().toString();
        float price;
        int priceFen;
        try
        {
            // An empty field throws NumberFormatException here and is reported as a missing price.
            price = Float.parseFloat(priceStr);
            // Price goes to the server in hundredths: 12.5 becomes 1250, rounded, since the float
            // product may fall just short (2.1 * 100 gives 209.99998).
            priceFen = Math.round(price * 100);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            Toasty.error(activity, "请输入单价").show();
            return;
        }
        String weightStr = weightEt.getText().toString();
        float weight;
        int weightKg;
        try
        {
            weight = Float.parseFloat(weightStr);
            // Weight is entered in tonnes and sent in kilograms: 2.5 becomes 2500, rounded as the
            // price.
            weightKg = Math.round(weight * 1000);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            Toasty.error(activity, "请输入重量").show();
            return;
        }
        // Only an empty description is rejected; whitespace alone passes.
        String desc = descEt.getText().toString();
        if (TextUtils.isEmpty(desc))
        {
            Toasty.error(activity, "请输入描述信息").show();
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", "default");
        httpParams.put("weight", weightKg);
        httpParams.put("price", priceFen);
        httpParams.put("desc", desc);
        String taskType=taskTypeTv.getTag()+"";
        String limit_use="无限制";
        String limit_type="无限制";
        String limit_length="无限制";
        // A non-default tag is the string built in onCarParamSelected: type, lengths and models
        // separated by single spaces. For example, "T 9.6m,13m M" splits into limit_use "T",
        // limit_length "9.6m,13m" and limit_type "M".
        if("无限制".equals(taskType))
        {
           limit_use="无限制";
           limit_length="无限制";
           limit_type="无限制";
        }else {
            String[] vals=taskType.split(" ");
            limit_use=vals[0];
            limit_length=vals[1];
            limit_type=vals[2];
        }
        httpParams.put("limit_use", limit_use);
        httpParams.put("limit_length", limit_length);
        httpParams.put("limit_type", limit_type);
        httpParams.put("pick_time", taskTimeTv.getText().toString());
        Gson gson = new Gson();
        // Both addresses go out as JSON strings of the whole Location objects, not as separate
        // fields.
        httpParams.put("faddr", gson.toJson(sourceLocation));
        httpParams.put("taddr", gson.toJson(distLocation));
        // The progress bar shown here is dismissed in both callbacks below.
        bar.show();
        BaseNet.POST("/api/v1/user/submit/request", BaseResponse.class, httpParams, new DataCallBack<BaseResponse>()
        {
            @Override
            public void onSuccess(BaseResponse response)
            {
                bar.dismiss();
                // A non-zero code closes the progress bar and shows the server's message.
                if (response.code == 0)
                {
                    // Success waits for the user to tap the alert. The tap posts a TaskEvent with
                    // index 1 for any subscriber, then closes this screen.
                    TAlertDialog dialog = new TAlertDialog(activity);
                    dialog.setOnClick(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            TaskEvent taskEvent = new TaskEvent();
                            taskEvent.setIndex(1);
                            EventBus.getDefault().post(taskEvent);
                            finish();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    Toasty.error(activity, response.code + " - " + response.msg).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error)
            {
                bar.dismiss();
                // After hiding the bar, the error is handed to DataCallBack's default handling.
                super.onError(error);
            }
        });

    }

    /**
     * These lists hold the state of the last selection made in the dialog and are handed back to
     * the next CarParamDialog so it can restore that state.
     */
    CarParamDialog dialog;
    private ArrayList<CarParamDialog.Item> modelList;
    private ArrayList<CarParamDialog.Item> lengthList;
    private ArrayList<CarParamDialog.Item> typeList;
    @Subscribe
    public void onCarParamSelected(OnCarParamEvent event){
        typeList=event.getTypeList();
        lengthList=event.getLengthList();
        modelList=event.getModelList();
        ArrayList<CarParamDialog.Item> allList=new ArrayList<>();
        allList.addAll(typeList);
        allList.addAll(lengthList);
        allList.addAll(modelList);
        // Counts selected 无限制 items across all three lists; three of them means every group is
        // unrestricted, and the label and tag fall back to the plain default.
        int count=0;
        for (CarParamDialog.Item item:allList){
            if(item.isSelected()&&"无限制".equals(item.getName())){
                count++;
            }
        }

        if(count==3){
            taskTypeTv.setText("无限制");
            taskTypeTv.setTag("无限制");
            return;

        }

        StringBuffer typeBuffer=new StringBuffer();
        // Selected type names are joined with no separator between them.
        for (CarParamDialog.Item item:typeList){
            if(item.isSelected()){
                typeBuffer.append(item.getName());
            }
        }
        StringBuffer lengthBuffer=new StringBuffer();
        // Lengths get an "m," suffix, so 9.6 and 13 give "9.6m,13m,". A selected 无限制 gets only
        // ",". The trailing comma is cut off below.
        for (CarParamDialog.Item item:lengthList){
            if(item.isSelected()){
                if("无限制".equals(item.getName())){
                    lengthBuffer.append(item.getName());
                    lengthBuffer.append(",");
                }else {
                    lengthBuffer.append(item.getName());
                    lengthBuffer.append("m,");
                }
            }
        }

        StringBuffer modelBuffer=new StringBuffer();
        // Each selected model ends with a comma; the last one is cut off by the substring call
        // below.
        for (CarParamDialog.Item item:modelList){
            if(item.isSelected()){
                modelBuffer.append(item.getName());
                modelBuffer.append(",");
            }
        }
        StringBuffer resultStringBuf=new StringBuffer();
        resultStringBuf.append(typeBuffer);
        resultStringBuf.append(" ");
        String lengthStr=lengthBuffer.toString();
        if(lengthStr.endsWith(",")){
            lengthStr=lengthBuffer.substring(0,lengthBuffer.length()-1);
        }
        resultStringBuf.append(lengthStr);
        resultStringBuf.append(" ");
        resultStringBuf.append(modelBuffer);
        // Drops the final character, which is the comma after the last model when a model is
        // selected. For example, "T 9.6m,13m M," becomes "T 9.6m,13m M".
        String result=resultStringBuf.substring(0,resultStringBuf.length()-1);
        Log.i("displayReslult2",result);
        // Strips every 无限制 marker for display only. For example, "无限制 9.6m M" is shown as "9.6m
        // M", while the tag keeps the full string so publish() still sends 无限制 for the type.
        String  shownText=result.replaceAll("无限制,","").replace("无限制 ","")
                .replace("无限制","").trim();
        if(shownText.endsWith(",")){
            shownText=shownText.substring(0,shownText.length()-1);
        }
        taskTypeTv.setText(shownText);
        taskTypeTv.setTag(result);
    }

    /**
     * Opens a date wheel limited to the range from now to ten years ahead, starting on today.
     * Confirming writes the formatted date, or 长期 when no date is given, into the label that
     * publish() sends as pick_time.
     */
    private DateTimeWheelDialog createDialog(){
        Date currentDate=Calendar.getInstance().getTime();
        Calendar calendar=Calendar.getInstance();
        // Adds ten to the YEAR field of a second Calendar, leaving month and day as they are now.
        calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)+10);
        Date tenYearsLater=calendar.getTime();
        DateTimeWheelDialog fullWheelDialog = new DateTimeWheelDialog(activity);
        fullWheelDialog.show();
        fullWheelDialog.setTitle("选择时间");
        //设置要拿到的时间字段
        fullWheelDialog.configShowUI(2);
        //设置每屏显示的item数量
        fullWheelDialog.setShowCount(3);
        //取消按钮
        fullWheelDialog.setCancelButton("取消", null);
        fullWheelDialog.setOKButton("确定", new DateTimeWheelDialog.OnClickCallBack()
        {
            @Override
            public boolean callBack(View view, @NonNull Date date)
            {
                String timeStr;
                if(date!=null){
                    timeStr=dateFormat.format(date);
                }else {
                    timeStr="长期";
                }
                Log.i("displayReslult2",timeStr);
                taskTimeTv.setText(timeStr);
                return false;
            }
        });

        fullWheelDialog.setDateArea(currentDate, tenYearsLater,true);
        fullWheelDialog.updateSelectedDate(new Date());
        return fullWheelDialog;
    }

}
