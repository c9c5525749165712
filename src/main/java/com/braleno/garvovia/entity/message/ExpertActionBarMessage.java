/*
 * Message object that carries one QuestionListExpertInfo; only the reference is final.
 */
package com.braleno.garvovia.entity.message;

import com.braleno.garvovia.entity.QuestionListExpertInfo;

/**
 * 头部切换专家
 *
 */
public class ExpertActionBarMessage {
	public final QuestionListExpertInfo expertInfo;

	public ExpertActionBarMessage(QuestionListExpertInfo expertInfo) {
		this.expertInfo = expertInfo;
	}
}
