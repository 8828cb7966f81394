/*
 * Serializable holder for five string fields used to share content.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;

public class ShareInfo implements Serializable {

    public String shareImage, shareTitle, shareDesc, shareUrl, id;

}
