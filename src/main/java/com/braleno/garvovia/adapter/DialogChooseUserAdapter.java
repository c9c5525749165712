/*
 * Fills each row of a user-choice dialog list with the user name of one
 * NewPhoneRegisterLoginInfo.MultiUserInfo, using the BaseQuickAdapter row layout
 * item_dialog_choose_user.
 */
package com.braleno.garvovia.adapter;

import android.support.annotation.Nullable;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewPhoneRegisterLoginInfo;

import java.util.List;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DialogChooseUserAdapter extends BaseQuickAdapter<NewPhoneRegisterLoginInfo.MultiUserInfo,BaseViewHolder> {

	public DialogChooseUserAdapter(@Nullable List<NewPhoneRegisterLoginInfo.MultiUserInfo> data) {
		super(R.layout.item_dialog_choose_user, data);
	}

	/**
	 * Only the name is bound; the item itself is reached through the adapter's data by position.
	 */
	@Override protected void convert(BaseViewHolder helper, NewPhoneRegisterLoginInfo.MultiUserInfo item) {
		helper.setText(R.id.tv_user_name,item.getUsername());
	}
}
