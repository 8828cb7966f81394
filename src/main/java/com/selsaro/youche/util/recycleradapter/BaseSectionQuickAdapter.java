package com.selsaro.youche.util.recycleradapter;

import android.view.ViewGroup;

import com.selsaro.youche.util.recycleradapter.entity.SectionEntity;

import java.util.List;

/**
 * BaseQuickAdapter whose items may be section headers: an item with isHeader is shown with
 * sectionHeadResId and filled by convertHead, any other with layoutResId and convert. Header rows
 * are clickable like the others.
 */
public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    protected static final int SECTION_HEADER_VIEW = 0x00000444;

    protected int sectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.sectionHeadResId = sectionHeadResId;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).isHeader ? SECTION_HEADER_VIEW : super.getDefItemViewType(position);
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER_VIEW) {
            return createItemViewHolder(parent, sectionHeadResId);
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void onBindDefViewHolder(K holder, T item) {
        if (holder.getItemViewType() == SECTION_HEADER_VIEW) {
            convertHead(holder, item);
        } else {
            super.onBindDefViewHolder(holder, item);
        }
    }

    protected abstract void convertHead(K helper, T item);
}
