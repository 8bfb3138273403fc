/*
 * Binds a list of Addr items to rounded, centered text cells and toggles each item's selected flag
 * on tap. Type 1 works as single choice: choosing an item clears all others and reports the tapped
 * item through SelectCallback. Any other type allows several picks, capped at five, and never
 * calls back. Selection lives on the Addr objects in the list the adapter was given, so the owner
 * reads the result from that list.
 */
package com.torvera.truck.mobile.biz.home;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Addr;
import com.study.xuan.library.widget.EasyTextView;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class AddrParamAdapter extends RecyclerView.Adapter<AddrParamHolder> {

    private Context context;
    private List<Addr> mList;
    private SelectCallback selectCallback;
    private int type;

    public interface SelectCallback {
        void select(Addr addr);
    }

    /**
     * The list is taken raw and kept by reference, not copied, so the caller and the adapter share
     * it.
     */
    public AddrParamAdapter(SelectCallback selectCallback, Context context, List mList, int type) {
        this.context = context;
        this.selectCallback = selectCallback;
        this.mList = mList;
        this.type = type;
    }

    @NonNull
    @Override
    public AddrParamHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The cell is built in code instead of inflated; the tag set below is what AddrParamHolder
        // uses to find this text view.
        final EasyTextView textView = new EasyTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setRadius(10);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.car_param_item_w),
                context.getResources().getDimensionPixelSize(R.dimen.car_param_item_h));
        lp.setMargins(0, 0, 0, 14);
        textView.setLayoutParams(lp);
        textView.setTag("addr_param_item_textview");
        return new AddrParamHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull AddrParamHolder addrParamHolder, int position) {
        final Addr addr = mList.get(position);
        addrParamHolder.textView.setText(addr.getName());
        // Selected cells get the filled highlight with white text, others the light fill with dark
        // text; both are set on every bind so recycled cells never keep an old look.
        addrParamHolder.textView.setSolid(Color.parseColor(addr.isSelected() ? "#1D57FE" : "#F5F6FA"));
        addrParamHolder.textView.setTextColor(addr.isSelected() ? Color.WHITE : Color.parseColor("#132038"));
        addrParamHolder.textView.setOnClickListener(view -> {
            if (type == 1) {
                // Tapping the already selected item clears it and still reports it to the
                // callback, so the receiver has to check isSelected.
                if (addr.isSelected()) {
                    addr.setSelected(false);
                    notifyItemChanged(position);
                } else {
                    for (Addr item : mList) {
                        item.setSelected(false);
                    }
                    addr.setSelected(true);
                    // A full refresh is needed because any other cell may have just lost its
                    // highlight.
                    notifyDataSetChanged();
                }
                selectCallback.select(addr);
            } else {
                if (addr.isSelected()) {
                    addr.setSelected(false);
                } else {
                    // Counts the current picks; with five already on, a sixth tap only warns and
                    // returns before setSelected, so the item stays off.
                    int count = 0;
                    for (Addr item : mList) {
                        if (item.isSelected()) {
                            count++;
                        }
                    }
                    if (count == 5) {
                        Toasty.warning(context, "最多可选择5个").show();
                        return;
                    }
                    addr.setSelected(true);
                }
                notifyItemChanged(position);
            }

        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
