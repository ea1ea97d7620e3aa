/*
 * Plain holder pairing a group id with its name.
 */
package com.developer.gkweb.MokshiTextWeb;

class Groups {
	public int GroupId;
	public String GroupName;

	public Groups(int gId, String name) {
		this.GroupId = gId;
		this.GroupName = name;
	}
}
