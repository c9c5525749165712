// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x's entity.MultiItemEntity (library not served):
// an item that tells BaseMultiItemQuickAdapter which row type (layout) it uses.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
