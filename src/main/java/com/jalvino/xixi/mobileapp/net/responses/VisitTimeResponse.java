/*
 * Maps a reply listing dates with time sections: result.date holds DateEntity items, each with a
 * date string, a dateName and its SectionsEntity entries. The top level also carries systemTime as
 * a long beside errorCode, errorMsg and result.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class VisitTimeResponse {

	public static class SectionsEntity {
		@Expose
		public String sectionName;
		@Expose
		public String sectionTime;
	}

	public static class DateEntity {
		@Expose
		public String date;
		@Expose
		public String dateName;
		@Expose
		public List<SectionsEntity> sections;
	}

	public static class ResultEntity {
		@Expose
		public int optStatus;
		@Expose
		public String optMsg;
		@Expose
		public List<DateEntity> date;

	}

	@Expose
	public int errorCode;
	@Expose
	public String errorMsg;
	@Expose
	public ResultEntity result;
	@Expose
	public long systemTime;
}
