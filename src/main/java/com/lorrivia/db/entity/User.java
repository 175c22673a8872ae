package com.lorrivia.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * The logged-in user: one row at most. The row id keeps insertOrReplace an update of that row
 * when ppu or uid change.
 */
@Entity
public class User {

	@Id
	private Long id;

	public String ppu;

	public String uid;

	@Generated(hash = 845324288)
	public User(Long id, String ppu, String uid) {
		this.id = id;
		this.ppu = ppu;
		this.uid = uid;
	}

	@Generated(hash = 586692638)
	public User() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPpu() {
		return this.ppu;
	}

	public void setPpu(String ppu) {
		this.ppu = ppu;
	}

	public String getUid() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
