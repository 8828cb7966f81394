package com.selsaro.youche.util.recycleradapter.entity;

import java.io.Serializable;

/**
 * An item of BaseSectionQuickAdapter: either a section header row (isHeader, with its header text)
 * or a content row carrying t.
 */
public abstract class SectionEntity<T> implements Serializable {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
