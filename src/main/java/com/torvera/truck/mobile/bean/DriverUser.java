/*
 * Extends BaseUser with string fields and PictureBean image fields. Every accessor is a plain
 * getter or setter with no checks, so values are stored exactly as given, and getters return null
 * until a value is set.
 */
package com.torvera.truck.mobile.bean;

/**
 * 司机信息
 */

public class DriverUser extends BaseUser
{
    /**
     * driving_ower keeps this spelling in the field and in both accessor names, getDriving_ower
     * and setDriving_ower.
     */
    private String driving_ower;
    /**
     * The driving_first/driving_second and driver_first/driver_second pairs each hold two separate
     * PictureBean images; setting one leaves its partner untouched.
     */
    private PictureBean driving_first;
    private PictureBean driving_second;
    private PictureBean driver_first;
    private PictureBean driver_second;
    /**
     * driver_number, driver_type and driver_limit are free text; this class enforces no format or
     * range on them.
     */
    private String driver_number;
    private String driver_type;
    private String driver_limit;
    private String driving_type;
    private String driving_model;
    private String driving_number;
    private String driving_limit;
    /**
     * image_car is a single PictureBean, separate from the paired image fields above.
     */
    private PictureBean image_car;
    /**
     * Held as a plain string. Unlike CarSource.getCarload, getDriving_load returns it without
     * appending 吨, so callers must add any unit themselves.
     */
    private String driving_load; //载重 单位 “吨”

    public String getDriving_load() {
        return driving_load;
    }

    public void setDriving_load(String driving_load) {
        this.driving_load = driving_load;
    }

    public String getDriver_number()
    {
        return driver_number;
    }

    public void setDriver_number(String driver_number)
    {
        this.driver_number = driver_number;
    }

    public String getDriver_type()
    {
        return driver_type;
    }

    public void setDriver_type(String driver_type)
    {
        this.driver_type = driver_type;
    }

    public String getDriver_limit()
    {
        return driver_limit;
    }

    public void setDriver_limit(String driver_limit)
    {
        this.driver_limit = driver_limit;
    }

    public String getDriving_model()
    {
        return driving_model;
    }

    public void setDriving_model(String driving_model)
    {
        this.driving_model = driving_model;
    }

    public String getDriving_number()
    {
        return driving_number;
    }

    public void setDriving_number(String driving_number)
    {
        this.driving_number = driving_number;
    }

    public String getDriving_type()
    {
        return driving_type;
    }

    public void setDriving_type(String driving_type)
    {
        this.driving_type = driving_type;
    }

    public String getDriving_ower()
    {
        return driving_ower;
    }

    public void setDriving_ower(String driving_ower)
    {
        this.driving_ower = driving_ower;
    }

    public String getDriving_limit()
    {
        return driving_limit;
    }

    public void setDriving_limit(String driving_limit)
    {
        this.driving_limit = driving_limit;
    }

    public PictureBean getDriver_first()
    {
        return driver_first;
    }

    public void setDriver_first(PictureBean driver_first)
    {
        this.driver_first = driver_first;
    }

    public PictureBean getDriver_second()
    {
        return driver_second;
    }

    public void setDriver_second(PictureBean driver_second)
    {
        this.driver_second = driver_second;
    }

    public PictureBean getDriving_first()
    {
        return driving_first;
    }

    public void setDriving_first(PictureBean driving_first)
    {
        this.driving_first = driving_first;
    }

    public PictureBean getDriving_second()
    {
        return driving_second;
    }

    public void setDriving_second(PictureBean driving_second)
    {
        this.driving_second = driving_second;
    }

    public PictureBean getImage_car()
    {
        return image_car;
    }

    public void setImage_car(PictureBean image_car)
    {
        this.image_car = image_car;
    }
}
