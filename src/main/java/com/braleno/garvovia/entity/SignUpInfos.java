/*
 * Wraps one response as a message, a status code, an ErrorModel, and a SuccessResponse that
 * carries a list of SignUpInfo items. Values pass through the getters and setters unchanged, and
 * error_response is also public for direct access.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

public class SignUpInfos
{
	public ErrorModel error_response;
	private String msg;
	private int status;
	private SuccessResponse success_response;

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public SuccessResponse getSuccess_response()
	{
		return success_response;
	}

	public void setSuccess_response(SuccessResponse success_response)
	{
		this.success_response = success_response;
	}

	public ErrorModel getError_response() {
		return error_response;
	}

	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}

	/**
	 * A non-static inner class, so creating one directly needs an enclosing SignUpInfos instance,
	 * as in outer.new SuccessResponse().
	 */
	public class SuccessResponse
	{
		private ArrayList<SignUpInfo> sign_up_info;

		public ArrayList<SignUpInfo> getSign_up_info()
		{
			return sign_up_info;
		}

		public void setSign_up_info(ArrayList<SignUpInfo> sign_up_info)
		{
			this.sign_up_info = sign_up_info;
		}

		@Override
		public String toString()
		{
			// Prints under the label ThreadModel instead of this class's name, so log output for
			// this object carries that label.
			return "ThreadModel [sign_up_info=" + sign_up_info + "]";
		}
	}

	@Override
	public String toString() {
		return "SignUpInfos [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}
}
