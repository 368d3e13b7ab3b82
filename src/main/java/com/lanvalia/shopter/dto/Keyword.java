/*
 * Pairs a nullable numeric keyword id with its name; neither is checked.
 */
package com.lanvalia.shopter.dto;

public class Keyword {

	private Long idKeyword;
	private String name;

	public Long getIdKeyword() {
		return idKeyword;
	}

	public void setIdKeyword(Long idKeyword) {
		this.idKeyword = idKeyword;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
