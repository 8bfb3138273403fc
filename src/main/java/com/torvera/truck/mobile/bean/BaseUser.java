package com.torvera.truck.mobile.bean;

/**
 * 用户信息 (司机和雇主共有的部分)
 */

public class BaseUser
{
    private String mobile;
    private String name;
    private PictureBean picture; //头像
    private int audited;
    private int group_state;

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public String getName()
    {
        return name;
    }

    public PictureBean getPicture()
    {
        return picture;
    }

    public int getAudited()
    {
        return audited;
    }

    public void setGroup_state(int group_state)
    {
        this.group_state = group_state;
    }
}
