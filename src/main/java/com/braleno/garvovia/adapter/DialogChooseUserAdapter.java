package com.braleno.garvovia.adapter;

import android.support.annotation.Nullable;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewPhoneRegisterLoginInfo;

import java.util.List;

public class DialogChooseUserAdapter extends com.chad.library.a.a.c_2<NewPhoneRegisterLoginInfo.MultiUserInfo,com.chad.library.a.a.e_2> {

	public DialogChooseUserAdapter(@Nullable List<NewPhoneRegisterLoginInfo.MultiUserInfo> data) {
		super(R.layout.item_dialog_choose_user, data);
	}

	@Override protected void a(com.chad.library.a.a.e_2 helper, NewPhoneRegisterLoginInfo.MultiUserInfo item) {
		helper.a(R.id.tv_user_name,item.getUsername());
	}
}
