/*
 * Holds one contact group with its id, name, member count and OptinGroup sub-groups. toString
 * renders it as the name followed by the count in brackets, e.g. "Friends[12]".
 */
package com.developer.gkweb.MokshiTextWeb;

import java.util.List;

class Group {
	int GroupId;
	String GroupName;
	List<OptinGroup> objSubGroup;
	int ContactCount;

	public Group(int GroupId, String GroupName, int ContactCount,
			List<OptinGroup> objSubGroup) {
		this.GroupId = GroupId;
		this.GroupName = GroupName;
		this.objSubGroup = objSubGroup;
		this.ContactCount = ContactCount;
	}

	@Override
	public String toString() {
		return GroupName + "[" + ContactCount + "]";
	}
}
