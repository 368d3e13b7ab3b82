package com.lanvalia.shopter.dto;

import java.util.List;

/**
 * An offer category. It is also the entity of CategoryDao (table CATEGORY): a top-level category
 * has a null idParentCategory, a stored subcategory its parent's id.
 */
public class Category {

	private Long idCategory;
	private String name;
	private String iconUnicode;
	private String iconURL;
	private Long idParentCategory;
	/**
	 * Subcategories as the server sends them. Not a column, so a category read back from
	 * CategoryDao has none.
	 */
	private List<Category> categories;

	public Category() {
	}

	public Category(Long idCategory, String name, String iconUnicode, String iconURL, Long idParentCategory) {
		this.idCategory = idCategory;
		this.name = name;
		this.iconUnicode = iconUnicode;
		this.iconURL = iconURL;
		this.idParentCategory = idParentCategory;
	}

	public Long getIdCategory() {
		return idCategory;
	}

	public void setIdCategory(Long idCategory) {
		this.idCategory = idCategory;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUnicode() {
		return iconUnicode;
	}

	public void setIconUnicode(String iconUnicode) {
		this.iconUnicode = iconUnicode;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public Long getIdParentCategory() {
		return idParentCategory;
	}

	public void setIdParentCategory(Long idParentCategory) {
		this.idParentCategory = idParentCategory;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

}
