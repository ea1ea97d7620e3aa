/*
 * Pairs a contact's phone number with its name.
 */
package com.developer.gkweb.MokshiTextWeb;

class GroupContacts {
	String number;
	String name;

	GroupContacts(String number, String name) {
		this.number = number;
		this.name = name;
	}

	public String getNumber() {
		return number;
	}
}
