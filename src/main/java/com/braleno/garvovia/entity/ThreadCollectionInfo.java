/*
 * Holds a response made of a message, an int status, and either a success part or an error part.
 * SuccessResponse pairs one Collection with a list of CollectionThreadsBean entries, and toString
 * prints every field, including the nested parts.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

public class ThreadCollectionInfo {
	private String msg;
	private int status;
	private SuccessResponse success_response;
	/**
	 * Unlike the other fields this one is public, so it can be read or set directly as well as
	 * through its accessors.
	 */
	public ErrorModel error_response;
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public SuccessResponse getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(SuccessResponse success_response) {
		this.success_response = success_response;
	}
	public ErrorModel getError_response() {
		return error_response;
	}
	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}
	
	
	/**
	 * This is an inner class, not a static one, so an instance needs an enclosing
	 * ThreadCollectionInfo, as in outer.new SuccessResponse().
	 */
	public class SuccessResponse{
		
		
		
		
		private Collection collection;
		private ArrayList<CollectionThreadsBean> threads;
		
		
		
		public Collection getCollection() {
			return collection;
		}
		public void setCollection(Collection collection) {
			this.collection = collection;
		}
		public ArrayList<CollectionThreadsBean> getThreads() {
			return threads;
		}
		public void setThreads(ArrayList<CollectionThreadsBean> threads) {
			this.threads = threads;
		}
		@Override
		public String toString() {
			return "ThreadModel [collection=" + collection + ", threads=" + threads + "]";
		}
		
		
	}

	@Override
	public String toString() {
		return "ThreadCollectionInfo [msg=" + msg + ", status=" + status + ", success_response=" + success_response
				+ ", error_response=" + error_response + "]";
	}
	
	


}
