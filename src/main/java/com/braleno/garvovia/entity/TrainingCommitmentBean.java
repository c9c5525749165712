/*
 * Wraps one promise text and can be serialized. getPromise reads an unset promise as an empty
 * string, so it never returns null.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

public class TrainingCommitmentBean implements Serializable {
	private String promise;

	public String getPromise() {
		return promise==null?"":promise;
	}

	public void setPromise(String promise) {
		this.promise = promise;
	}


}
