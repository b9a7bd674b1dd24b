/*
 * Maps a reply that carries one WebCam record inside a result with optStatus and optMsg. All of
 * these are public fields, read directly without accessors.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class NetWorkMonitorResponse {

	public static class WebCam {
		@Expose
		public String httpUrl;
		@Expose
		public int status;
		@Expose
		public int concurrencyLimit;
		@Expose
		public int orderNo;
		@Expose
		public int cursor;
	}

	public static class NetWorkMonitorResult {

		@Expose
		public WebCam webCam;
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
	public NetWorkMonitorResult result;

}
