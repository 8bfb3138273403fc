/*
 * Hosts the login flow. The screen starts with ChooseRoleFragment in the content container, and
 * the fragments read the chosen role back through getType, as InputMobileFragment does when it
 * builds its login request.
 */
package com.torvera.truck.mobile.biz.auth;

import android.os.Bundle;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.auth.fragment.ChooseRoleFragment;
import com.torvera.truck.mobile.ui.BaseActivity;

/**
 * 登录: 选择身份 (ChooseRoleFragment), 再登录; 选的身份 type 1 雇主 2 司机
 */
public class LoginActivity extends BaseActivity {

    /**
     * Stays 0 until a fragment calls setType, and then holds whichever role was picked last.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        getSupportFragmentManager().beginTransaction().add(R.id.content, new ChooseRoleFragment()).commit();
    }
}
