package com.selsaro.youche.util.recycleradapter.entity;

/**
 * Multi-type data interface, locate a layer type.
 * The data that represent multi-type need to implement this interface.
 * 多类型数据接口，定位一个层类型。
 * 需要实现此接口的多类型数据。
 */
public interface MultiItemEntity {
    /**
     * The view type this item is shown with in a multi-type list.
     */
    int getItemType();
}
