/*
 * Holds a subgroup's id, name, contact count and OptinGroup list; toString shows the name followed
 * by the count, e.g. "Sales[12]".
 */
package com.developer.gkweb.MokshiTextWeb;

import java.util.List;

class SubGroup {
	int SubGroupId;
	String SubGroupName;
	List<OptinGroup> objSubGroup;
	int ContactCount;

	public SubGroup(int objSubGroupId, String objSubGroupName,
			int objContactCount, List<OptinGroup> objSubGroup) {
		this.SubGroupId = objSubGroupId;
		this.SubGroupName = objSubGroupName;
		this.objSubGroup = objSubGroup;
		this.ContactCount = objContactCount;
	}

	@Override
	public String toString() {
		return (SubGroupName + "[" + ContactCount + "]");
	}

}
