/*
 * Shows the service tab, where each row opens one screen on a tap. The navigation row starts
 * SetTrunkParamsActivity with no extras, so it reads lat and lng as 0 and no location. The route
 * therefore has no fixed start and its end is picked on the route page. The car-list row opens
 * CartListActivity.
 */
package com.torvera.truck.mobile.biz.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;

/**
 * The service tab: the way to truck navigation and to the saved trucks.
 */
public class ServiceFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.navi_layout).setOnClickListener(v -> startActivity(new Intent(getActivity(), SetTrunkParamsActivity.class)));
        view.findViewById(R.id.car_list_layout).setOnClickListener(v -> startActivity(new Intent(getActivity(), CartListActivity.class)));
    }
}
