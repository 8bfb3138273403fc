/*
 * Shows the first company-info step inside ComplateEnployerProflieAct and hides the activity's
 * top-left control while it is on screen. Its submit button sends the activity's shared request
 * through complate(). On code 0 the activity either just finishes, when started with is_apply, or
 * opens MainActivity first. A second view pushes AddCompanyInfoStep2Fragment onto the back stack
 * and records it in the activity's fragment list.
 */
package com.torvera.truck.mobile.biz.auth.fragment.enployer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.biz.MainActivity;

public class AddCompanyInfoStep1Fragment extends BaseFragment {


    public AddCompanyInfoStep1Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_company_info_step1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is ComplateEnployerProflieAct; any other host throws
        // ClassCastException here.
        ComplateEnployerProflieAct act = (ComplateEnployerProflieAct) getActivity();
        // setCLoseImgIcon(false) sets the back icon and "back" tag but also makes the view
        // visible, so the next line hides it again; while it is GONE, showHit() returns at once,
        // so neither the control nor the back key does anything on this screen.
        act.setCLoseImgIcon(false);
        act.getCloseImg().setVisibility(View.GONE);

        view.findViewById(R.id.complate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               act.complate(new ComplateEnployerProflieAct.ComplateCallBack() {
                   @Override
                   public void callback(int code) {
                       // A nonzero code means the server rejected the request; complate() has
                       // already shown its message, so nothing more happens here.
                       if(code == 0){
                           // With is_apply the activity simply closes and returns to its caller;
                           // otherwise MainActivity is started first.
                           if(act.getIntent().getBooleanExtra("is_apply",false)){
                               act.finish();
                               return;
                           }
                           Intent intent = new Intent();//创建Intent对象
                           intent.setClass(getActivity(), MainActivity.class);
                           act.startActivity(intent);
                           act.finish();
                       }
                   }
               });
            }
        });

        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty Bundle is needed because step 2 calls getArguments() without a null
                // check; its is_apply then reads as false.
                AddCompanyInfoStep2Fragment fragment = new AddCompanyInfoStep2Fragment();
                act.fragments.add(fragment);
                Bundle args = new Bundle();
                fragment.setArguments(args);
                // add() keeps this fragment alive underneath, and addToBackStack lets
                // popBackStack() in showHit() return to it.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).addToBackStack(null).commit();
            }
        });


    }

    /**
     * Restores the control to the close icon with the "close" tag and makes it visible, undoing
     * the hiding done in onViewCreated.
     */
    @Override
    public void onDestroy() {
        ((ComplateEnployerProflieAct)getActivity()).setCLoseImgIcon(true);
        super.onDestroy();
    }
}
