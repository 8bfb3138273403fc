/*
 * Shows a dialog with three four-column grids, for type, length and model, each backed by its own
 * list and CarParamAdapter, and posts all three lists on the default EventBus when OK is pressed.
 * onViewCreated wires the views, builds default lists where only "no limit" is selected, and
 * attaches the adapters. It then swaps in any lists passed in the fragment arguments under "type",
 * "model" and "length". The lists are refilled in place, so the adapters, which hold them by
 * reference, show the passed selections.
 */
package com.torvera.truck.mobile.biz.task;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.util.event.OnCarParamEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CarParamDialog extends AppCompatDialogFragment {
    private RecyclerView mCarTypeLayout;
    private RecyclerView mCarLengthLayout;
    private RecyclerView mCarModelLayout;
    private Button mOkBtn;
    private ArrayList<Item> typeList;
    private ArrayList<Item> lengthList;
    private ArrayList<Item> modelList;
    private CarParamAdapter typeAdapter;
    private CarParamAdapter lengthAdapter;
    private CarParamAdapter modelAdapter;

    private void assignViews(View v) {
        // The ids are looked up in the car_param_layout view that onCreateView inflated.
        mCarTypeLayout = (RecyclerView) v.findViewById(R.id.car_type_layout);
        mCarLengthLayout = (RecyclerView) v.findViewById(R.id.car_length_layout);
        mCarModelLayout = (RecyclerView) v.findViewById(R.id.car_model_layout);
        mOkBtn = (Button) v.findViewById(R.id.ok_btn);


        mCarTypeLayout.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mCarLengthLayout.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mCarModelLayout.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event carries the same list objects the adapters changed, not copies, so
                // subscribers read the final selected flags.
                EventBus.getDefault().post(new OnCarParamEvent(typeList, lengthList, modelList));
                dismiss();
            }
        });
    }

    private void initData() {
        // Each list starts with a selected "no limit" item at index 0. This matches the adapter's
        // rule that position 0 is the no-limit entry and its rule that at least one item stays
        // selected.
        typeList = new ArrayList<>();
        lengthList = new ArrayList<>();
        modelList = new ArrayList<>();


        typeList.add(new Item(0, "无限制", true));
        typeList.add(new Item(1, "整车", false));
        typeList.add(new Item(2, "零担", false));

        lengthList.add(new Item(0, "无限制", true));
        lengthList.add(new Item(1, "1.8", false));
        lengthList.add(new Item(2, "2.7", false));
        lengthList.add(new Item(3, "3.8", false));
        lengthList.add(new Item(4, "4.2", false));
        lengthList.add(new Item(5, "5", false));
        lengthList.add(new Item(6, "6.2", false));
        lengthList.add(new Item(7, "6.8", false));
        lengthList.add(new Item(8, "7", false));
        lengthList.add(new Item(9, "8.2", false));
        lengthList.add(new Item(10, "8.7", false));
        lengthList.add(new Item(11, "9.6", false));
        lengthList.add(new Item(12, "11.7", false));
        lengthList.add(new Item(13, "12.5", false));
        lengthList.add(new Item(14, "13", false));
        lengthList.add(new Item(15, "13.7", false));
        lengthList.add(new Item(16, "15", false));
        lengthList.add(new Item(17, "16", false));
        lengthList.add(new Item(18, "17.5", false));

        modelList.add(new Item(0, "无限制", true));
        modelList.add(new Item(1, "平板", false));
        modelList.add(new Item(2, "高栏", false));
        modelList.add(new Item(3, "箱式", false));
        modelList.add(new Item(4, "集装箱", false));
        modelList.add(new Item(5, "自卸", false));
        modelList.add(new Item(6, "冷藏", false));
        modelList.add(new Item(7, "保温", false));
        modelList.add(new Item(8, "高低板", false));
        modelList.add(new Item(9, "面包车", false));
        modelList.add(new Item(10, "棉被车", false));
        modelList.add(new Item(11, "爬梯车", false));
        modelList.add(new Item(12, "飞翼车", false));


        // The first argument sets the adapter's limit: 0 gives the type grid a single choice,
        // while length (1) and model (2) allow up to three.
        typeAdapter = new CarParamAdapter(0, this, typeList);
        modelAdapter = new CarParamAdapter(2, this, modelList);
        lengthAdapter = new CarParamAdapter(1, this, lengthList);


    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touches outside the dialog do not dismiss it, and the window background is made
        // transparent so only the inflated layout draws a background.
        Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_DayNight_DialogWhenLarge);
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_param_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters here. initData creates the adapters, so it must run before setAdapter,
        // and the argument step comes last so passed lists overwrite the defaults.
        assignViews(view);
        initData();

        mCarTypeLayout.setAdapter(typeAdapter);
        mCarModelLayout.setAdapter(modelAdapter);
        mCarLengthLayout.setAdapter(lengthAdapter);

        //if not null
        //set selected items
        ArrayList type = getArguments().getParcelableArrayList("type");
        if (type != null) {
            // removeAll with the list itself empties it in place. Assigning the passed list to the
            // field instead would leave the adapter showing the old list.
            typeList.removeAll(typeList);
            typeList.addAll(type);
            typeAdapter.notifyDataSetChanged();
        }

        ArrayList model = getArguments().getParcelableArrayList("model");
        if (model != null) {
            modelList.removeAll(modelList);
            modelList.addAll(model);
            modelAdapter.notifyDataSetChanged();
        }

        ArrayList length = getArguments().getParcelableArrayList("length");
        if (length != null) {
            lengthList.removeAll(lengthList);
            lengthList.addAll(length);
            lengthAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One selectable option. index equals the item's position in the lists built by initData, name
     * is the displayed text, and selected is the flag the adapter toggles.
     */
    public static class Item implements Parcelable {
        int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public Item(int index, String name, boolean selected) {
            this.name = name;
            this.index = index;
            this.selected = selected;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written as name, selected byte, then index. The Parcel constructor must
            // read them in that same order, because a Parcel stores no field names.
            dest.writeString(this.name);
            dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
            dest.writeInt(this.index);
        }

        protected Item(Parcel in) {
            this.name = in.readString();
            this.selected = in.readByte() != 0;
            this.index = in.readInt();
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
