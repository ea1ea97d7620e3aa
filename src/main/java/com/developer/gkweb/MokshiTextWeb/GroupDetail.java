/*
 * Plain holder of a group's id, name and contact count, with the count kept as text.
 */
package com.developer.gkweb.MokshiTextWeb;

public class GroupDetail {
	int GroupId;
	String GroupName;
	String ContactCount;
	
	GroupDetail(int GroupId,String GroupName,String ContactCount) {
		this.GroupId = GroupId;
		this.GroupName = GroupName;
		this.ContactCount = ContactCount;

	}
}
