/*
 * Holds sign-in streak and reward data: five values kept as strings, a cycle count as an int, and
 * a list of integers. The class is Serializable. Its getters and setters store and return values
 * unchanged, so the list is shared by reference with whoever set or read it.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SignInfo implements Serializable
{
	/**
	 * The day counts and reward amounts are strings, so any arithmetic on them, such as comparing
	 * days signed with days required, needs parsing at the caller.
	 */
	private String successive_sign_days;
	private String successive_sign_rewarded;
	private String reward_require_days;
	private String reward_spring_water;
	private String reward_left_days;
	private int cycle;
	/**
	 * The elements are boxed Integer values, so unboxing one that is null to an int throws a
	 * NullPointerException.
	 */
	private ArrayList<Integer> sign_rule;

	public String getSuccessive_sign_days()
	{
		return successive_sign_days;
	}

	public void setSuccessive_sign_days(
			String successive_sign_days)
	{
		this.successive_sign_days = successive_sign_days;
	}

	public String getSuccessive_sign_rewarded()
	{
		return successive_sign_rewarded;
	}

	public void setSuccessive_sign_rewarded(
			String successive_sign_rewarded)
	{
		this.successive_sign_rewarded = successive_sign_rewarded;
	}

	public String getReward_require_days()
	{
		return reward_require_days;
	}

	public void setReward_require_days(String reward_require_days)
	{
		this.reward_require_days = reward_require_days;
	}

	public String getReward_spring_water()
	{
		return reward_spring_water;
	}

	public void setReward_spring_water(String reward_spring_water)
	{
		this.reward_spring_water = reward_spring_water;
	}

	public String getReward_left_days()
	{
		return reward_left_days;
	}

	public void setReward_left_days(String reward_left_days)
	{
		this.reward_left_days = reward_left_days;
	}

	public int getCycle()
	{
		return cycle;
	}

	public void setCycle(int cycle)
	{
		this.cycle = cycle;
	}

	public ArrayList<Integer> getSign_rule()
	{
		return sign_rule;
	}

	public void setSign_rule(ArrayList<Integer> sign_rule)
	{
		this.sign_rule = sign_rule;
	}

	@Override
	public String toString()
	{
		return "SignInfo{" +
				"successive_sign_days='" + successive_sign_days + '\'' +
				", successive_sign_rewarded='" + successive_sign_rewarded + '\'' +
				", reward_require_days='" + reward_require_days + '\'' +
				", reward_spring_water='" + reward_spring_water + '\'' +
				", reward_left_days='" + reward_left_days + '\'' +
				", cycle=" + cycle +
				", sign_rule=" + sign_rule +
				'}';
	}
}
