/*
 * Holds one opt-in group: its id, name and contact count, plus a list of subgroups of the same
 * type, so groups can nest as a tree. Values are set and read through plain getters and setters.
 */
package com.developer.gkweb.MokshiTextWeb;

import java.util.ArrayList;
import java.util.List;

public class OptinGroup {

	private Integer GroupId;
	private String GroupName;
	private Integer ContactsCount;
	/**
	 * Starts as an empty list, never null; the setter replaces the reference, and the getter
	 * returns the stored list itself.
	 */
	private List<OptinGroup> OptinSubGroups = new ArrayList<OptinGroup>();

	public Integer getGroupId() {
		return GroupId;
	}

	public void setGroupId(Integer groupId) {
		GroupId = groupId;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public Integer getContactsCount() {
		return ContactsCount;
	}

	public void setContactsCount(Integer contactsCount) {
		ContactsCount = contactsCount;
	}

	public List<OptinGroup> getOptinSubGroups() {
		return OptinSubGroups;
	}

	public void setOptinSubGroups(List<OptinGroup> optinSubGroups) {
		OptinSubGroups = optinSubGroups;
	}

}
