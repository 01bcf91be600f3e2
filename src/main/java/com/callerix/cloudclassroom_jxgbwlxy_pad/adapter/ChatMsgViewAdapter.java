/*
 * Renders chat messages. Each row is aligned right when the sender's realname equals myRealname
 * and left otherwise, and it shows a header line and a content bubble whose background follows the
 * same test. setlist replaces the messages and redraws the list.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Chat;

import java.util.List;

/**
 * 班级交流的消息：发言人与时间、内容；自己（姓名同 myRealname）的消息靠右
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private Context ctx;
	private List<Chat> list;
	private String myRealname;

	public ChatMsgViewAdapter(Context ctx, List<Chat> list, String myRealname) {
		this.ctx = ctx;
		this.list = list;
		this.myRealname = myRealname;
	}

	public void setlist(List<Chat> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_chat, parent, false);
		}
		Chat chat = list.get(position);
		// A message with a null realname is never counted as mine, even when myRealname is null.
		// The header joins name and time with two spaces, and a null value prints as the text
		// null.
		boolean isMe = chat.getRealname() != null && chat.getRealname().equals(myRealname);
		((LinearLayout) convertView).setGravity(isMe ? Gravity.RIGHT : Gravity.LEFT);
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(chat.getRealname() + "  " + chat.getCreate_time());
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		tv_content.setText(chat.getContent());
		// Gravity and background are both set on every bind, so a recycled row never keeps the
		// side or bubble of the message it showed before.
		tv_content.setBackgroundResource(isMe ? R.drawable.bubble_me : R.drawable.bubble_other);
		return convertView;
	}
}
