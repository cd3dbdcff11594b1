package com.sylera.android.entity;

/**
 * The answering record of one paper (table dati): download flag, question count, the place and
 * time the user left it at, and whether it was handed in.
 */
public class Dati {
	private int _id;
	private int z_id;
	private String type;
	private int is_download;
	private int total;
	private int position;
	private int position_id;
	private int seconds;
	private int is_finish;

	public int getZ_id() {
		return z_id;
	}

	public void setZ_id(int z_id) {
		this.z_id = z_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIs_download() {
		return is_download;
	}

	public void setIs_download(int is_download) {
		this.is_download = is_download;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition_id() {
		return position_id;
	}

	public void setPosition_id(int position_id) {
		this.position_id = position_id;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public void setIs_finish(int is_finish) {
		this.is_finish = is_finish;
	}
}
