package com.selsaro.youche.util.recycleradapter.entity;

import java.util.List;

/**
 * Multi-layer expansion data interface, representing a layer level.
 * The parent need to implement this interface to support the multistage expansion.
 * 多层扩展数据接口，表示道层级
 * 父级需要实现此接口来支持多级扩展，
 * example : 分类   01 1级
 *            001 2 级
 *             001 3级
 */

public interface IExpandable<T> {
    /**
     * Depth of this node in the nested hierarchy, as in the example above.
     */
    int getLevel();

    List<T> getSubItems();

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
