/*
 * Final screen of the driver profile flow, shown inside ComplateDriverProflieAct. On creation it
 * puts the host's top image into close mode and then hides it. Its complete button saves
 * audit_state 1, posts a UserEvent and finishes the host. It opens MainActivity first unless the
 * host was started with is_profile_in true.
 */
package com.torvera.truck.mobile.biz.auth.fragment.driver;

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
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.UserEvent;

import org.greenrobot.eventbus.EventBus;

public class ComplateDriverAuthFragment extends BaseFragment {
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.complate_driver_auth_layout, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ComplateDriverProflieAct act =   ((ComplateDriverProflieAct)getActivity());
        act.setCLoseImgIcon(true);
        // Hiding the close image makes the host's showHit return at once, so neither the icon nor
        // the Back key can leave this screen.
        act.getCloseImg().setVisibility(View.GONE);

        view.findViewById(R.id.complate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ComplateDriverProflieAct act =   ((ComplateDriverProflieAct)getActivity());
                // audit_state 1 is one of the values that ChooseRoleFragment treats as going
                // straight to MainActivity on a later login.
                SPUtil.save("audit_state",1);
                EventBus.getDefault().post(new UserEvent());
                // When the flow was entered from the profile, finishing alone returns to the
                // screen underneath instead of stacking a new MainActivity.
                if(!act.is_profile_in){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MainActivity.class);
                    getActivity().startActivity(intent);
                }
                getActivity().finish();
            }
        });

    }
}
