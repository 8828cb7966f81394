/*
 * Serializable holder for a reply with identity-card details and a Legality block of float scores.
 */
package com.selsaro.youche.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthIDCardEntity implements Serializable {
    public Legality legality;

    public String error;
    public long time_used;

    public String request_id;

    public String name;
    public String gender;
    public String race;
    public String id_card_number;

    public String valid_date;
    public Object birthday;
    public String issued_by;
    public String address;
    public String side; // front / back

    public Object head_rect;

    public class Legality implements Serializable {
        /**
         * Field names copy the JSON keys' capital letters, because Gson matches on the exact field
         * name when no SerializedName is given.
         */
        public float Edited;
        public float Screen;
        public float Photocopy;

        /**
         * Keys containing spaces cannot be field names, so SerializedName maps them.
         */
        @SerializedName(value = "Temporary ID Photo")
        public float Temporary_ID_Photo;

        @SerializedName(value = "ID Photo")
        public float ID_Photo;
    }
}
