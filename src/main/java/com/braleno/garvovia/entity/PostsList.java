package com.braleno.garvovia.entity;

/**
 * A thread of a school page (thread_list).
 */
public class PostsList {
}
