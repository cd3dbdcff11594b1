/*
 * Holds the user's profile as plain strings, with a getter and a setter for each of its eleven
 * fields and no other logic. Constant.userInfo keeps the current instance. The tests read
 * truename, school, sex, nianji, nianfen and pic from it after the home screen has loaded it.
 */
package com.sylera.android.entity;

/**
 * The logged-in user's profile as getuserinfo returns it.
 */
public class UserInfo {
	private String age;
	private String email;
	/**
	 * The field, the getter and the setter are all spelled moible, so callers must use getMoible
	 * and setMoible.
	 */
	private String moible;
	/**
	 * Numbers such as the year arrive as text, and the tests compare nianfen with a string like
	 * "2017年".
	 */
	private String nianfen;
	private String nickname;
	/**
	 * The tests open pic as a URL to fetch the stored picture.
	 */
	private String pic;
	private String qq;
	private String school;
	private String sex;
	private String truename;
	private String nianji;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMoible() {
		return moible;
	}

	public void setMoible(String moible) {
		this.moible = moible;
	}

	public String getNianfen() {
		return nianfen;
	}

	public void setNianfen(String nianfen) {
		this.nianfen = nianfen;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getNianji() {
		return nianji;
	}

	public void setNianji(String nianji) {
		this.nianji = nianji;
	}
}
