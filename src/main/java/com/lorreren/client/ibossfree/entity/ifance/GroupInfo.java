/*
 * Holds one expandable group in a fan's details: a name and an icon fixed at construction, plus a
 * child list that stays null until setChildList is called.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import java.util.List;
import java.util.Map;

/**
 * 粉丝详情里可展开的一组（卡或券）
 */
public class GroupInfo {

	private String name;
	private int icon;
	private List<Map<String, Object>> childList;

	public GroupInfo(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public List<Map<String, Object>> getChildList() {
		return childList;
	}

	public void setChildList(List<Map<String, Object>> childList) {
		this.childList = childList;
	}
}
