/*
 * Four-field message holder. Unlike most beans here, it does not implement Serializable.
 */
package com.selsaro.youche.data.beans;

public class MessageEntity {
    public int isNew;
    public String title;
    public String notifyDateStr;
    public String msgBody;
}
