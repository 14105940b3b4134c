package com.beltato.ethernet;

import com.beltato.db;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map of BenTerminal entries keyed by their id as String. Each entry is one line of db's pscs1
 * file, its fields split by "|".
 */
public class MapTerminal extends HashMap<String, BenTerminal> {

	private static final long serialVersionUID = 1L;

	/**
	 * 加载 Ethernet 数据
	 */
	public void reload() {
		clear();
		for (String line : db.readPscs1()) {
			String[] f = line.split("\\|");
			put(f[0], new BenTerminal(Integer.parseInt(f[0]), f[1], f[2], Integer.parseInt(f[3])));
		}
	}
	

	/**
	 * 保存 Ethernet 数据
	 */
	public void save() {
		ArrayList<String> arr = new ArrayList<String>();
		for (BenTerminal bt : values()) {
			arr.add(bt.getId() + "|" + bt.getDescription() + "|" + bt.getRemoteIP() + "|" + bt.getRemotePort());
		}
		db.writePscs1(arr);
	}

}
