package com.beltato.ethernet;

import java.util.HashMap;

/**
 * Map of BenTerminal entries keyed by String.
 */
public class MapTerminal extends HashMap<String, BenTerminal> {

	private static final long serialVersionUID = 1L;

	/**
	 * 加载 Ethernet 数据
	 */
	public void reload() {
		// TODO 加载 Ethernet 数据
	}
	

	/**
	 * 保存 Ethernet 数据
	 */
	public void save() {
		// TODO 保存 Ethernet 数据
	}

}
