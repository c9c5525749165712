/*
 * Wraps a reply whose success payload is an Att holding one isfollow string, alongside a message
 * and an error model. All four fields are public, so they can be read or written without the
 * accessors. Status is a String here, unlike the int status in most wrappers in this package, so
 * compare it as text.
 */
package com.braleno.garvovia.entity;

public class ShouCangInfo  {

	public String msg;//网络消息
	public String status;//网络状态码
	public Att success_response;//正确的数据
	public ErrorModel error_response;//错误的数据
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public Att getSuccess_response() {
		return success_response;
	}
	
	public void setSuccess_response(Att success_response) {
		this.success_response = success_response;
	}

	public ErrorModel getError_response() {
		return error_response;
	}

	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}

	@Override
	public String toString() {
		return "ShouCangInfo [status=" + status + ", msg=" + msg
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}

	
	
	
	/**
	 * An inner, non-static class, so code building one needs an enclosing instance, as in info.new
	 * Att().
	 */
	public class Att {
		
		/**是否关注**/
		private String isfollow;
		
		/**
		 * Returns the string as stored, so checks against a flag value compare text, not numbers.
		 */
		public String getIsfollow() {
			return isfollow;
		}

		public void setIsfollow(String isfollow) {
			this.isfollow = isfollow;
		}

		@Override
		public String toString() {
			return "Att [isfollow=" + isfollow + "]";
		}

	}

	
	

}
