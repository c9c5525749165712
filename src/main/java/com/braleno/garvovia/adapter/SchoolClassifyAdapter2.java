/*
 * Shows school board categories as tags through BaseQuickAdapter, styling each one as selected or
 * not from its isSelect string.
 */
package com.braleno.garvovia.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.Item;

import java.util.List;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SchoolClassifyAdapter2 extends BaseQuickAdapter<Item.Success_response.Boards,BaseViewHolder>{

	/**
	 * The same list object that was handed to the superclass.
	 */
	private List<Item.Success_response.Boards> boards;

	public SchoolClassifyAdapter2(@Nullable List<Item.Success_response.Boards> data) {
		super(R.layout.item_school_list_classify, data);
		this.boards = data;
	}

	@Override
	protected void convert(BaseViewHolder helper, Item.Success_response.Boards item) {
		// Only the exact string "1" counts as selected; null or any other value takes the
		// unselected style. The selected style also puts a check mark in front of the name.
		if("1".equals(item.getIsSelect())){
			helper.setTextColor(R.id.tv_school_classify,mContext.getResources().getColor(R.color.blue_index)).setText(R.id.tv_school_classify,"√ "+item.getBd_name()).setBackgroundRes(R.id.tv_school_classify,R.drawable.corner_bg_school_classify_select);
		}else{
			helper.setTextColor(R.id.tv_school_classify, Color.parseColor("#232326")).setText(R.id.tv_school_classify,item.getBd_name()).setBackgroundRes(R.id.tv_school_classify,R.drawable.corner_bg_gray_school_list);
		}
	}
}
