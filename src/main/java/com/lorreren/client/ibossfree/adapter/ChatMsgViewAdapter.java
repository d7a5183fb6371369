/*
 * Renders chat messages in a ListView with two row types: getMsgType true selects the left layout
 * for messages from fans, false the right layout for the merchant's messages. getView fills the
 * time and head image for every row. It then shows either a one-line coupon or membership-card
 * summary, or the general title, image and text. Recycled rows are reused through a ViewHolder.
 * Images load through the ImageLoader, options and listener passed to the constructor.
 */
package com.lorreren.client.ibossfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.ChatMsgEntity;
import com.lorreren.client.util.tools.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 聊天消息列表适配器：粉丝发来的消息在左，商户发出的消息在右
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/** 粉丝发来的消息 */
	private static final int IMVT_COM_MSG = 0;
	/** 商户发出的消息 */
	private static final int IMVT_TO_MSG = 1;

	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener displayListener;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, ImageLoader imageLoader,
			DisplayImageOptions options, ImageLoadingListener displayListener) {
		this.coll = coll;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.options = options;
		this.displayListener = displayListener;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the layout choice in getView; otherwise the list could hand a left-side
		// row to a right-side message as convertView.
		return coll.get(position).getMsgType() ? IMVT_COM_MSG : IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, so a recycled view is only offered to rows that use the same layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		ViewHolder viewHolder;
		// A recycled convertView already has the layout matching this entity, because
		// getItemViewType groups views by the same flag.
		if (convertView == null) {
			if (entity.getMsgType()) {
				convertView = mInflater.inflate(R.layout.chat_msg_item_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chat_msg_item_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.chat_item_time);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.chat_item_head);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.chat_item_title);
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.chat_item_image);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.chat_item_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvSendTime.setText(entity.getDate());
		imageLoader.displayImage(entity.getTitleUrl(), viewHolder.ivHead, options, displayListener);

		String sour = entity.getSour();
		// sour selects the message kind: "1" and "2" show only a prefixed summary line, and any
		// other value, null included, takes the general path.
		if ("1".equals(sour)) {
			// 优惠券消息
			viewHolder.tvTitle.setVisibility(View.GONE);
			viewHolder.ivImage.setVisibility(View.GONE);
			// For example, a coupon titled X shows "[优惠券] X" and nothing else.
			viewHolder.tvContent.setText("[优惠券] " + entity.getTiele());
		} else if ("2".equals(sour)) {
			// 会员卡消息
			viewHolder.tvTitle.setVisibility(View.GONE);
			viewHolder.ivImage.setVisibility(View.GONE);
			viewHolder.tvContent.setText("[会员卡] " + entity.getTiele());
		} else {
			// Visibility is set on both branches because a recycled row may still carry the state
			// of a previous message.
			if (StringUtils.isNotEmpty(entity.getTiele())) {
				viewHolder.tvTitle.setVisibility(View.VISIBLE);
				viewHolder.tvTitle.setText(entity.getTiele());
			} else {
				viewHolder.tvTitle.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(entity.getImgUrl())) {
				viewHolder.ivImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(entity.getImgUrl(), viewHolder.ivImage, options, displayListener);
			} else {
				viewHolder.ivImage.setVisibility(View.GONE);
			}
			viewHolder.tvContent.setText(entity.getText());
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, so each inflated row looks them up only once.
	 */
	static class ViewHolder {
		TextView tvSendTime;
		ImageView ivHead;
		TextView tvTitle;
		ImageView ivImage;
		TextView tvContent;
	}
}
