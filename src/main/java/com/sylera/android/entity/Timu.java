/*
 * Plain holder for one question row. It holds the question and option texts with answer, fenxi and
 * nandu, plus the user's own state: my_answer, my_wrong_answer, the is_favour and is_cuoti flags,
 * the biji text and the fav_time, addtime and biji_time stamps. Accessors copy values in and out
 * unchanged, except for nandu. z_id, t_id, type and is_cuoti have setters but no getters here.
 */
package com.sylera.android.entity;

/**
 * One stored question (table timu). selectors and answer hold option texts joined by "|".
 */
public class Timu {
	/**
	 * No code in this class assigns _id, so get_id returns the int default 0 unless something
	 * outside fills it.
	 */
	private int _id;
	private int z_id;
	private int t_id;
	private String title;
	private String selectors;
	private String answer;
	private String fenxi;
	private float nandu;
	private int t_type;
	private String type;
	private String my_answer;
	private String my_wrong_answer;
	/**
	 * The flags are ints, not booleans, and this class puts no limit on their values.
	 */
	private int is_favour;
	/**
	 * fav_time, addtime and biji_time are longs; the class does not fix their unit.
	 */
	private long fav_time;
	private int is_cuoti;
	private long addtime;
	private String biji;
	private long biji_time;

	public int get_id() {
		return _id;
	}

	public void setZ_id(int z_id) {
		this.z_id = z_id;
	}

	public void setT_id(int t_id) {
		this.t_id = t_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSelectors() {
		return selectors;
	}

	public void setSelectors(String selectors) {
		this.selectors = selectors;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getFenxi() {
		return fenxi;
	}

	public void setFenxi(String fenxi) {
		this.fenxi = fenxi;
	}

	public float getNandu() {
		return nandu;
	}

	/**
	 * Takes a double but keeps a float, so digits past about seven significant ones are lost:
	 * 0.123456789 comes back from getNandu as about 0.12345679.
	 */
	public void setNandu(double nandu) {
		this.nandu = (float) nandu;
	}

	public int getT_type() {
		return t_type;
	}

	public void setT_type(int t_type) {
		this.t_type = t_type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMy_answer() {
		return my_answer;
	}

	public void setMy_answer(String my_answer) {
		this.my_answer = my_answer;
	}

	public String getMy_wrong_answer() {
		return my_wrong_answer;
	}

	public void setMy_wrong_answer(String my_wrong_answer) {
		this.my_wrong_answer = my_wrong_answer;
	}

	public int getIs_favour() {
		return is_favour;
	}

	public void setIs_favour(int is_favour) {
		this.is_favour = is_favour;
	}

	public long getFav_time() {
		return fav_time;
	}

	public void setFav_time(long fav_time) {
		this.fav_time = fav_time;
	}

	public void setIs_cuoti(int is_cuoti) {
		this.is_cuoti = is_cuoti;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getBiji() {
		return biji;
	}

	public void setBiji(String biji) {
		this.biji = biji;
	}

	public long getBiji_time() {
		return biji_time;
	}

	public void setBiji_time(long biji_time) {
		this.biji_time = biji_time;
	}
}
