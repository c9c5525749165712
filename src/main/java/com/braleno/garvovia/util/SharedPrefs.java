/*
 * Static helpers over several private SharedPreferences files: general config, first-load flags,
 * the set of logged-in usernames, tip-click flags, and one file named by EMPTY. Each method opens
 * its file by name on every call, then either reads a key with a caller-supplied default or writes
 * one value. Most writes use commit, which writes synchronously, while addLoggedUsername uses
 * apply. splitToList and joinToString convert between a list and a comma-separated string, so a
 * list can be stored as one string value.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class SharedPrefs {
	// 档案库名称
	private final static String CONFIG_NAME = "config";
	private final static String FIRST_LOAD_CONFIG_NAME="first_load_config";
	private final static String USER_NAME_PREFS="user_name";
	/**
	 * Same value as Context.MODE_PRIVATE, so each file is readable only by this app.
	 */
	private final static int MODE_PRIVATE = 0;
	public static final String KEY_LOGGED_USERNAME = "KEY_LOGED_USERNAME";
	private static final String EMPTY = "";
	private static final String TIP_CLICKED_NAME = "tip_clicked";
	public static final String KEY_COMMON_PROBLEM="commonProblem";
	public static final String KEY_COMMITMENT_NOT_SHOW="commitmentNotShow";
	public static final String KEY_GUIDE_BOOK="GuideBook";

	public static final void putFirstLoadBoolean(Context context,String key,boolean value){
		SharedPreferences preferences=context.getSharedPreferences(FIRST_LOAD_CONFIG_NAME,MODE_PRIVATE);
		SharedPreferences.Editor editor =preferences.edit();
		editor.putBoolean(key,value);
		// commit blocks until the value is written and returns whether it succeeded; that result
		// is not used here.
		editor.commit();
	}
	public final static boolean getFirstLoadBoolean(Context context,String key,boolean defaultValue){
		SharedPreferences preferences=context.getSharedPreferences(FIRST_LOAD_CONFIG_NAME,MODE_PRIVATE);
		return preferences.getBoolean(key,defaultValue);
	}
	public final static void putFirstLoadInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(FIRST_LOAD_CONFIG_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	/**
	 * value is the default returned when key is absent.
	 */
	public final static int getFirstLoadInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(FIRST_LOAD_CONFIG_NAME, MODE_PRIVATE);
		return preferences.getInt(key, value);
	}

	public static final void putConfigBoolean(Context context,String key,boolean value){
		SharedPreferences preferences=context.getSharedPreferences(CONFIG_NAME,MODE_PRIVATE);
		SharedPreferences.Editor editor =preferences.edit();
		editor.putBoolean(key,value);
		editor.commit();
	}
	public final static boolean getConfigBoolean(Context context,String key,boolean defaultValue){
		SharedPreferences preferences=context.getSharedPreferences(CONFIG_NAME,MODE_PRIVATE);
		return preferences.getBoolean(key,defaultValue);
	}
	public final static void putConfigString(Context context,String key,String value){
		SharedPreferences preferences=context.getSharedPreferences(CONFIG_NAME,MODE_PRIVATE);
		SharedPreferences.Editor editor =preferences.edit();
		editor.putString(key,value);
		editor.commit();
	}
	/**
	 * Removes every key in the config file, including values written through save or
	 * putConfigString.
	 */
	public final static void clearConfig(Context context){
		SharedPreferences preferences=context.getSharedPreferences(CONFIG_NAME,MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
	public final static String getConfigString(Context context,String key,String defaultValue){
		SharedPreferences preferences=context.getSharedPreferences(CONFIG_NAME,MODE_PRIVATE);
		return preferences.getString(key,defaultValue);
	}
	/**
	 * Alias for putConfigString, so save and getString use the same config file as the config
	 * methods.
	 */
	public static void save(Context context,String key,String value){
		putConfigString(context,key,value);
	}
	public static String getString(Context context,String key,String defaultValue){
		return getConfigString(context,key,defaultValue);
	}

	/**
	 * String.split drops trailing empty strings, so "a,b,," gives [a, b]; a null str throws
	 * NullPointerException.
	 */
	public static ArrayList<String> splitToList(String str) {
		ArrayList<String> strings = new ArrayList<>();
		Collections.addAll(strings, str.split(","));
		return strings;
	}

	public static String joinToString(ArrayList<String> list) {
		String s;
		if (list.size() == 0) {
			s = EMPTY;
		} else {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				// Each element gets a leading comma and the first comma is removed afterwards, so
				// [a, b] builds ",a,b" and returns "a,b".
				builder.append(",");
				builder.append(list.get(i));
			}
			builder.deleteCharAt(0);
			s = String.valueOf(builder);
		}
		return s;
	}

	public static void addLoggedUsername(Context context,String username){
		SharedPreferences preferences=context.getSharedPreferences(USER_NAME_PREFS,MODE_PRIVATE);
		// copy the stored set; the returned instance must not be modified
		Set<String> usernameSet=new HashSet<String>(preferences.getStringSet(KEY_LOGGED_USERNAME,new HashSet<String>()));
		if(!usernameSet.contains(username)){
			usernameSet.add(username);
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(KEY_LOGGED_USERNAME,usernameSet);
		// apply writes to disk asynchronously; reads through the same preferences see the new set
		// at once.
		editor.apply();
	}

	public static Set<String> getLoggedUsernames(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(USER_NAME_PREFS, MODE_PRIVATE);
		// When the key exists this is the instance held by SharedPreferences, so callers must copy
		// it before changing it, as addLoggedUsername does.
		Set<String> usernameSet = preferences.getStringSet(KEY_LOGGED_USERNAME, new HashSet<String>());
		return usernameSet;
	}

	public static void clearLoggedUsernames(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(USER_NAME_PREFS, MODE_PRIVATE);
		// Clears the whole username file, not only the username key.
		preferences.edit().clear().commit();
	}
	public static void putPrefString(Context context,String key,String value){
		// putPrefString and getPrefString share this file, which is separate from the config file,
		// so clearConfig leaves it untouched.
		SharedPreferences preferences=context.getSharedPreferences(EMPTY,MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(key,value);
		editor.commit();
	};
	public static String getPrefString(Context context,String key,String defaultValue){
		SharedPreferences preferences=context.getSharedPreferences(EMPTY,MODE_PRIVATE);
		return preferences.getString(key,defaultValue);
	};
	/**
	 * Tip flags live in their own file, so clearConfig does not reset them.
	 */
	public static void putTipClicked(Context context,String key,boolean value){
		SharedPreferences preferences=context.getSharedPreferences(TIP_CLICKED_NAME,MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putBoolean(key,value);
		editor.commit();
	}
	public static boolean getTipClicked(Context context,String key,boolean defaultValue){
		SharedPreferences preferences=context.getSharedPreferences(TIP_CLICKED_NAME,MODE_PRIVATE);
		return preferences.getBoolean(key,defaultValue);
	}
}
