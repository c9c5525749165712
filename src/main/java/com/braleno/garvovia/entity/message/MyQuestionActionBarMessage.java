/*
 * Message object with the same shape as the expert one: it carries a single final
 * QuestionListExpertInfo reference.
 */
package com.braleno.garvovia.entity.message;

import com.braleno.garvovia.entity.QuestionListExpertInfo;

/**
 * 切换头像消息
 * 
 */
public class MyQuestionActionBarMessage {
	public final QuestionListExpertInfo expertInfo;

	public MyQuestionActionBarMessage(QuestionListExpertInfo expertInfo) {
		this.expertInfo = expertInfo;
	}
}
