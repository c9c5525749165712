/*
 * Groups four lists for a header layout: search keywords, navigation entries, carousel items and a
 * question list. Unlike the reply wrappers in this package it has no status, message or error
 * field. Each list is null until its setter runs, and each getter returns the same list it stores.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * 首页头部布局的信息 层次最深的，学校列表下面
 */
public class SchoolHeaderInfos {

	/**
	 * getKeywords returns this same reference, so callers share the list with this object.
	 */
	private ArrayList<SchoolSearchKeywords> keywords;
	private ArrayList<SchoolNavInfo> navigation;
	private ArrayList<LunBoInfo> carousel;
	private ArrayList<ExpertQuestionInfo> reasklist;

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
	 * Prints the lists in field declaration order, which differs from the order of the getters.
	 */
	@Override
	public String toString() {
		return "SchoolHeaderInfos{" +
				"keywords=" + keywords +
				", navigation=" + navigation +
				", carousel=" + carousel +
				", reasklist=" + reasklist +
				'}';
	}
}
