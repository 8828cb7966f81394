/*
 * Serializable holder for a face-comparison reply: a typed result_faceid with a confidence and a
 * set of thresholds, plus untyped Object fields and an error message.
 */
package com.selsaro.youche.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthFaceEntity implements Serializable {
    /**
     * Object fields accept any JSON structure without a fixed type.
     */
    public Object face_geuuineness;

    public Object result_ref1;
    public FaceIdResult result_faceid;

    public String time_used;
    public String request_id;
    public Object faces;

    public Object id_exceptions;
    public String error_message;

    public class Thresholds implements Serializable {
        /**
         * Keys such as "1e-3" are not valid Java identifiers, so SerializedName binds each of them
         * to a field.
         */
        @SerializedName(value = "1e-3")
        public float e1_3;
        @SerializedName(value = "1e-4")
        public float e1_4;
        @SerializedName(value = "1e-5")
        public float e1_5;
        @SerializedName(value = "1e-6")
        public float e1_6;
    }

    public class FaceIdResult implements Serializable {
        public Thresholds thresholds;
        public float confidence;
    }

}
