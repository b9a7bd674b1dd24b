/*
 * Maps a reply that carries only errorCode, errorMsg and a result holding optStatus and optMsg.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class SimpleResponse {

	public static class SimpleResponseResult {
		@Expose
		public int optStatus;
		@Expose
		public String optMsg;
	}

	@Expose
	public int errorCode;
	@Expose
	public String errorMsg;
	@Expose
	public SimpleResponseResult result;
}
