/*
 * Feeds a ViewPager a fixed list of prebuilt page views. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key. isViewFromObject matches
 * that key by identity, and destroyItem removes the view again. setData swaps the list contents in
 * place and notifies the pager. getItemPosition reports POSITION_NONE, so each notify makes the
 * pager drop and re-add every page instead of keeping the old ones.
 */
package com.torvera.truck.mobile.biz.auth;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LoginPageAdapter extends PagerAdapter {

    private List<View> viewList;
    private BaseActivity activity;

    public LoginPageAdapter(List<View> viewList, BaseActivity activity) {
        this.viewList = viewList;
        this.activity = activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    // 能将指定索引位置的界面从容器中清除掉。
// view: 界面容器,object:调用者传递过来的界面对象。
    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    // 初始化position位置的界面对象(将页面添加到指定容器)。
// container: 界面容器，position:将要初始化的对象的位置
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }


    void setData(List<View> list) {
        // Clears the list in place, so the list passed to the constructor is emptied as well; a
        // null or empty argument leaves the adapter with no pages.
        viewList.clear();
        if (list != null && !list.isEmpty()) {
            viewList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    List<View> getData() {
        // Creates an empty list on demand, so the method never returns null.
        if (viewList == null) {
            viewList = new ArrayList<>();
        }
        return viewList;
    }

}
