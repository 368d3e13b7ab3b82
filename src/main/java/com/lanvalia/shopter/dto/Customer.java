/*
 * Holds data only: every field is a nullable reference that is set and read through paired
 * accessors with no checks, so any part left unset stays null. Related data comes as nested
 * objects: the State, the MaritalStatus by id, the credentials in User and the ExternalInfo block.
 */
package com.lanvalia.shopter.dto;

/**
 * Profile sent with signup (and reset password) and returned by login and signup. In complete
 * mode the signup carries the registrationKey of the account being completed instead of a user.
 */
public class Customer {

	private String name;
	private String lastName;
	/**
	 * Birthday, gender and cell phone are free strings, and nothing here checks their format.
	 */
	private String birthday;
	private String gender;
	private String cellPhone;
	/**
	 * A State nests its Country, so the customer's country travels inside this field.
	 */
	private State state;
	private MaritalStatus maritalStatus;
	private String uniqueDeviceId;
	private User user;
	private ExternalInfo externalInfo;
	/**
	 * Nothing here stops both user and registrationKey from being set at once, so the caller must
	 * choose one or the other for each mode.
	 */
	private String registrationKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public MaritalStatus getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(MaritalStatus maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getUniqueDeviceId() {
		return uniqueDeviceId;
	}

	public void setUniqueDeviceId(String uniqueDeviceId) {
		this.uniqueDeviceId = uniqueDeviceId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ExternalInfo getExternalInfo() {
		return externalInfo;
	}

	public void setExternalInfo(ExternalInfo externalInfo) {
		this.externalInfo = externalInfo;
	}

	public String getRegistrationKey() {
		return registrationKey;
	}

	public void setRegistrationKey(String registrationKey) {
		this.registrationKey = registrationKey;
	}

}
