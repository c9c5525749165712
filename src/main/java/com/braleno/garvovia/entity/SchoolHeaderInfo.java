/*
 * Groups four lists for a school page header: keywords, navigation entries, carousel items and a
 * question list. Each getter returns the stored list itself, so changes made through it alter this
 * object. A list that was never set is null.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

public class SchoolHeaderInfo {
	private ArrayList<SchoolSearchKeywords> keywords;
	private ArrayList<SchoolNavInfo> navigation;
	private ArrayList<LunBoInfo> carousel;
	private ArrayList<ExpertQuestionInfo> reasklist; // 回答

	public ArrayList<LunBoInfo> getCarousel() {
		return carousel;
	}

	public void setCarousel(ArrayList<LunBoInfo> carousel) {
		this.carousel = carousel;
	}

	public ArrayList<SchoolSearchKeywords> getKeywords() {
		return keywords;
	}

	public void setKeywords(ArrayList<SchoolSearchKeywords> keywords) {
		this.keywords = keywords;
	}

	public ArrayList<SchoolNavInfo> getNavigation() {
		return navigation;
	}

	public void setNavigation(ArrayList<SchoolNavInfo> navigation) {
		this.navigation = navigation;
	}

	public ArrayList<ExpertQuestionInfo> getReasklist() {
		return reasklist;
	}

	public void setReasklist(ArrayList<ExpertQuestionInfo> reasklist) {
		this.reasklist = reasklist;
	}

	/**
	 * Calls toString on each list, so the output includes every element and prints null for any
	 * list that was never set.
	 */
	@Override
	public String toString() {
		return "SchoolHeaderInfo{" +
				"keywords=" + keywords +
				", navigation=" + navigation +
				", carousel=" + carousel +
				", reasklist=" + reasklist +
				'}';
	}
}
