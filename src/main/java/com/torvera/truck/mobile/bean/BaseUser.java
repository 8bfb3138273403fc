/*
 * Holds the fields that drivers and shippers share, and picks the concrete subclass when Gson
 * reads a user. The JsonAdapter annotation sends each BaseUser read through ByType, which looks at
 * the type key and hands the same JSON back to the context as that subclass.
 */
package com.torvera.truck.mobile.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * 用户信息 (司机和雇主共有的部分)
 */
@JsonAdapter(BaseUser.ByType.class)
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

    /**
     * A user read from the server is a shipper's EnployerUser for type 1 and a driver's
     * DriverUser otherwise.
     */
    public static class ByType implements JsonDeserializer<BaseUser>
    {
        @Override
        public BaseUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            // A missing type key gives null here, and the check below sends that case, like any
            // value other than 1, to DriverUser.
            JsonElement type = json.getAsJsonObject().get("type");
            boolean enployer = type != null && type.getAsInt() == 1;
            // Asking for the subclass type rather than BaseUser makes the context fill that
            // subclass's own fields from the same JSON.
            return context.deserialize(json, enployer ? EnployerUser.class : DriverUser.class);
        }
    }
}
