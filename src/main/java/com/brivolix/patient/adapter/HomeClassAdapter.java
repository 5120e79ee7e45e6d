/*
 * Binds the day's lesson items to rows showing a title and intro, using the list it was passed and
 * any recycled row view; the MainActivity serves only as the source of the LayoutInflater.
 */
package com.brivolix.patient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.dto.LessonItemDto;

import java.util.List;

/**
 * 首页当天的课程内容: 标题与简介
 */
public class HomeClassAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LessonItemDto> list;

	public HomeClassAdapter(MainActivity activity, List<LessonItemDto> list) {
		this.list = list;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LessonItemDto getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Both texts are set on every bind, so a recycled row never shows stale content.
			convertView = inflater.inflate(R.layout.fragment_home_list_item, parent, false);
		}
		LessonItemDto dto = getItem(position);
		((TextView) convertView.findViewById(R.id.tv1)).setText(dto.title);
		((TextView) convertView.findViewById(R.id.tv2)).setText(dto.intro);
		return convertView;
	}
}
