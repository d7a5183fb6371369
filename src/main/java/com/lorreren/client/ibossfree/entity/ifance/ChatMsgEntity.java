/*
 * Plain holder for one chat message, filled through setters and read through getters with no
 * checks or conversion.
 */
package com.lorreren.client.ibossfree.entity.ifance;

/**
 * 聊天界面的一条消息
 */
public class ChatMsgEntity {

	/* 消息时间*/
	private String date;
	/* 文字内容*/
	private String text;
	/* 头像地址*/
	private String titleUrl;
	/* 图片地址*/
	private String imgUrl;
	/* 卡券标题*/
	private String tiele;
	/* 消息类型（0:普通消息，1:卡卷消息，2:积分卡消息）*/
	private String sour;
	/* 卡券类别（sort）*/
	private String type;
	/* false：商家发出，true：粉丝发来*/
	private boolean msgType;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTiele() {
		return tiele;
	}

	public void setTiele(String tiele) {
		this.tiele = tiele;
	}

	/**
	 * Returns sour exactly as stored. The text is never parsed or checked against the three
	 * message kinds, so any value set comes back unchanged.
	 */
	public String getSour() {
		return sour;
	}

	public void setSour(String sour) {
		this.sour = sour;
	}

	/**
	 * type holds the card kind as text and is separate from getMsgType, which only tells who sent
	 * the message.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
