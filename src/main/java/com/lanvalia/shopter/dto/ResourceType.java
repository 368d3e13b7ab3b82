/*
 * Holds a type id and a name, both stored as Long, so name carries a number rather than text.
 */
package com.lanvalia.shopter.dto;

public class ResourceType {
	
	private Long idResourceType;
	private Long name;
	
	public Long getIdResourceType() {
		return idResourceType;
	}

	public void setIdResourceType(Long idResourceType) {
		this.idResourceType = idResourceType;
	}

	public Long getName() {
		return name;
	}

	public void setName(Long name) {
		this.name = name;
	}

}
