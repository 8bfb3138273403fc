/*
 * Dialog that shows a title over a vertical menu of tappable text rows. init must run before show,
 * because it builds and sets the whole content view.
 */
package com.torvera.truck.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvera.truck.mobile.R;

import java.util.List;

public class ListDialog extends Dialog {

    public ListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    LinearLayout parentView;

    public void init(String title, List<String> menuList, OnItemSelect onItemSelect) {
        View root = View.inflate(getContext(), R.layout.list_dialog_layout, null);
        parentView = root.findViewById(R.id.item_layout);
        TextView titleTv = root.findViewById(R.id.title_tv);
        titleTv.setText(title);
        setContentView(root);

        // An empty menuList leaves only the title, with nothing to select.
        for (int i = 0; i < menuList.size(); i ++) {
            TextView tv = new TextView(getContext());
            tv.setBackgroundResource(R.drawable.list_item_gray_line);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setText(menuList.get(i));
            // The tag stores the row's position, which the click handler reads back instead of
            // capturing i.
            tv.setTag(i);
            // Each row is 50 dp tall, converted to pixels for the current screen density.
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
            parentView.addView(tv, layoutParams);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: for menuList A, B, C, tapping the second row gives index 1 and
                    // reports 1 with B, then the dialog closes.
                    int index = Integer.parseInt(view.getTag() + "");
                    onItemSelect.onItemSelect(index, menuList.get(index));
                    dismiss();
                }
            });
        }
    }

    public interface OnItemSelect {
        void onItemSelect(int index, String value);
    }
}
