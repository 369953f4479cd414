/*
 * Holds fifteen user fields behind plain getters and setters and a toString, with no checks or
 * derived values. Since the copy to and from the SDK's entity matches by field name, renaming a
 * field or changing its type here changes what that copy can match, so such a change has to be
 * made on both sides.
 */
package com.telvovex.sdk.export.entity;

/**
 * The signed-in user as the game sees it. PluginUtils copies it from and to the SDK's own user entity by field name.
 */
public class KSUserEntity {

	private String uid;
	private String userName;
	private String loginName;
	private String nickName;
	/**
	 * password is a plain String field with no special handling; it is stored and returned exactly
	 * like every other field.
	 */
	private String password;
	private String telephone;
	private String email;
	private String gender;
	/**
	 * birthday is kept as free text, and nothing here parses it or checks a date format.
	 */
	private String birthday;
	/**
	 * userType and accessTokenExpires are the only Integer fields, and every other field is a
	 * String; both read as null until set, and unboxing them to int without a null check throws
	 * NullPointerException.
	 */
	private Integer userType;
	private String platform;
	private String channelNum;
	/**
	 * accessToken and requestToken are two separate strings, and setting one never touches the
	 * other or accessTokenExpires.
	 */
	private String accessToken;
	private Integer accessTokenExpires;
	private String requestToken;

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

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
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

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Integer getAccessTokenExpires() {
		return accessTokenExpires;
	}

	public void setAccessTokenExpires(Integer accessTokenExpires) {
		this.accessTokenExpires = accessTokenExpires;
	}

	public String getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	/**
	 * Joins all fifteen fields as name=value in declaration order, from uid to requestToken; a
	 * null field prints as null.
	 */
	@Override
	public String toString() {
		return "KSUserEntity{" + "uid=" + uid + ", " + "userName=" + userName + ", " + "loginName=" + loginName + ", " + "nickName=" + nickName + ", " + "password=" + password + ", " + "telephone=" + telephone + ", " + "email=" + email + ", " + "gender=" + gender + ", " + "birthday=" + birthday + ", " + "userType=" + userType + ", " + "platform=" + platform + ", " + "channelNum=" + channelNum + ", " + "accessToken=" + accessToken + ", " + "accessTokenExpires=" + accessTokenExpires + ", " + "requestToken=" + requestToken + "}";
	}
}
