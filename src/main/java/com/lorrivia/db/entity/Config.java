package com.lorrivia.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One config link: configKey (one of DbConfigManager.ConfigKey) and its dataUrl. Also the item
 * type of system/getAllConfig.
 */
@Entity
public class Config {

	@Id
	public String configKey;

	public String dataUrl;

	@Generated(hash = 1185240291)
	public Config(String configKey, String dataUrl) {
		this.configKey = configKey;
		this.dataUrl = dataUrl;
	}

	@Generated(hash = 589037648)
	public Config() {
	}

	public String getConfigKey() {
		return this.configKey;
	}

	public void setConfigKey(String configKey) {
		this.configKey = configKey;
	}

	public String getDataUrl() {
		return this.dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

}
