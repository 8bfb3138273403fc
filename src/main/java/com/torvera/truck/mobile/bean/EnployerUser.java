/*
 * Extends BaseUser with company and id_card_number strings plus id_card_front and id_card_back
 * PictureBean images, all stored as given by plain getters and setters.
 */
package com.torvera.truck.mobile.bean;

/**
 * 雇主信息对象
 */

public class EnployerUser extends BaseUser
{
    private String company;
    private String id_card_number;
    /**
     * Front and back are independent fields, so an object may carry one image without the other;
     * the getter for an unset side returns null.
     */
    private PictureBean id_card_front;
    private PictureBean id_card_back;

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public String getId_card_number()
    {
        return id_card_number;
    }

    public void setId_card_number(String id_card_number)
    {
        this.id_card_number = id_card_number;
    }

    public PictureBean getId_card_front()
    {
        return id_card_front;
    }

    public void setId_card_front(PictureBean id_card_front)
    {
        this.id_card_front = id_card_front;
    }

    public PictureBean getId_card_back()
    {
        return id_card_back;
    }

    public void setId_card_back(PictureBean id_card_back)
    {
        this.id_card_back = id_card_back;
    }
}
