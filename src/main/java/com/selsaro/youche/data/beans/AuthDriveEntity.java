/*
 * Plain Serializable holder for a reply with licence details such as name, dates, issuer and
 * licence_number.
 */
package com.selsaro.youche.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthDriveEntity implements Serializable {
    public String request_id;
    public String time_used;

    public String status;

    public String name;
    public String gender;
    public String valid_date;

    /**
     * birthday, issue_date and head_rect are typed Object, so they accept whatever structure the
     * data holds there without a fixed type.
     */
    public Object birthday;
    public String nationality;
    public Object issue_date;


    public String code;
    public String type; // 准驾车型

    /**
     * "class" is a Java keyword, so Gson maps that JSON key onto aclass.
     */
    @SerializedName(value = "class")
    public String aclass;

    public String issued_by;

    public String address;
    public String side;
    public Object head_rect;
    public String license_number;

}
