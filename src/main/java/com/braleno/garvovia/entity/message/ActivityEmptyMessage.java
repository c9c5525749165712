/*
 * Declares no members, so an instance conveys nothing but its type.
 */
package com.braleno.garvovia.entity.message;

public class ActivityEmptyMessage {
}
