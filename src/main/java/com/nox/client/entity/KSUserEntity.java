/*
 * Gathers account data as a plain bean: identity and profile text, password fields, channel data,
 * a public key, two tokens with their expiry values, and a few integer flags. Every getter returns
 * its field unchanged and every setter replaces it. No field is derived from another and none is
 * validated, so keeping the tokens and their expiry values consistent is left to callers.
 */
package com.nox.client.entity;

/** A platform account with its tokens (request token before login, access token after). */
public class KSUserEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * uid, userName, loginName, name and nickName are five independent Strings; setting one never
	 * fills another.
	 */
	private String uid;
	private String userName;
	private String loginName;
	private String name;
	private String nickName;
	/**
	 * password and newPassword sit side by side, so one instance can carry both the old and the
	 * new value of a password change.
	 */
	private String password;
	private String newPassword;
	private String dynamicCode;
	private String telephone;
	private String email;
	private String gender;
	/**
	 * birthday is text, so no date format is enforced.
	 */
	private String birthday;
	/**
	 * status is a String while userType is an Integer, and this class does not link the two.
	 */
	private String status;
	private String platform;
	private String channelNum;
	private String channelCode;
	private String subUuid;
	/**
	 * publicKey is stored as a String in whatever encoding the caller supplies.
	 */
	private String publicKey;
	/**
	 * accessToken and requestToken are independent fields; setting one neither clears nor replaces
	 * the other.
	 */
	private String accessToken;
	private String requestToken;
	private Integer userType;
	/**
	 * The expiry values are boxed Integers with no unit fixed here; null means not set, and
	 * unboxing it into an int throws NullPointerException.
	 */
	private Integer accessTokenExpires;
	private Integer requestTokenExpires;
	/**
	 * nonageVerify is a boxed Integer, and this class assigns no meaning to its values.
	 */
	private Integer nonageVerify;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getDynamicCode() {
		return dynamicCode;
	}

	public void setDynamicCode(String dynamicCode) {
		this.dynamicCode = dynamicCode;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getSubUuid() {
		return subUuid;
	}

	public void setSubUuid(String subUuid) {
		this.subUuid = subUuid;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getAccessTokenExpires() {
		return accessTokenExpires;
	}

	public void setAccessTokenExpires(Integer accessTokenExpires) {
		this.accessTokenExpires = accessTokenExpires;
	}

	public Integer getRequestTokenExpires() {
		return requestTokenExpires;
	}

	public void setRequestTokenExpires(Integer requestTokenExpires) {
		this.requestTokenExpires = requestTokenExpires;
	}

	public Integer getNonageVerify() {
		return nonageVerify;
	}

	public void setNonageVerify(Integer nonageVerify) {
		this.nonageVerify = nonageVerify;
	}

}
