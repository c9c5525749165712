/*
 * Holds the chosen grade name and education id together with the list of filter conditions for the
 * school list. The id is an int, so it reads 0 until set, while the name and the list read null.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * 学校分类的信息
 */
public class SchoolClassifyInfo {

	private String choosedGradeName;
	private ArrayList<FilterCondition> filter_condition;
	private int choosedEduId;
	
	public String getChoosedGradeName() {
		return choosedGradeName;
	}
	public void setChoosedGradeName(String choosedGradeName) {
		this.choosedGradeName = choosedGradeName;
	}
	/**
	 * Returns the stored list itself, so edits by the caller change this object's conditions too.
	 */
	public ArrayList<FilterCondition> getFilter_condition() {
		return filter_condition;
	}
	public void setFilter_condition(ArrayList<FilterCondition> filter_condition) {
		this.filter_condition = filter_condition;
	}
	
	public int getChoosedEduId() {
		return choosedEduId;
	}
	public void setChoosedEduId(int choosedEduId) {
		this.choosedEduId = choosedEduId;
	}
	@Override
	public String toString() {
		return "SchoolClassifyInfo [choosedGradeName=" + choosedGradeName
				+ ", filter_condition=" + filter_condition + ", choosedEduId="
				+ choosedEduId + "]";
	}
	

	
}
