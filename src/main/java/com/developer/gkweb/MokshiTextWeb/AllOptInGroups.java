/*
 * Plain data holder for an error code, an error message and a list of OptinGroup entries, read and
 * written through getters and setters.
 */
package com.developer.gkweb.MokshiTextWeb;

import java.util.ArrayList;
import java.util.List;

public class AllOptInGroups {

	
	private String ErrorCode;
	private String ErrorMessage;
	/**
	 * Starts as an empty list, so getOptinGroups returns non-null until setOptinGroups is given
	 * null. The getter hands out this same list, so callers' changes show up here.
	 */
	private List<OptinGroup> OptinGroups =new ArrayList<OptinGroup>();
	
	public String getErrorCode() {
		return ErrorCode;
	}
	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}
	public String getErrorMessage() {
		return ErrorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
	public List<OptinGroup> getOptinGroups() {
		return OptinGroups;
	}
	public void setOptinGroups(List<OptinGroup> optinGroups) {
		OptinGroups = optinGroups;
	}
	
	
	
}
