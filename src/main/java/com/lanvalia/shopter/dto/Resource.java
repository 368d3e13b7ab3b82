/*
 * Describes a resource by its own id, a ResourceType object and the id of a related resource.
 */
package com.lanvalia.shopter.dto;

public class Resource {
	
	private Long idResource;
	private ResourceType resourceType;
	/**
	 * idRelatedResource is a bare Long, not a Resource, so it is never resolved to an object here.
	 */
	private Long idRelatedResource;
	
	public Long getIdResource() {
		return idResource;
	}

	public void setIdResource(Long idResource) {
		this.idResource = idResource;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public Long getIdRelatedResource() {
		return idRelatedResource;
	}

	public void setIdRelatedResource(Long idRelatedResource) {
		this.idRelatedResource = idRelatedResource;
	}

}
