/*
 * Binds a list of regions to rows. The adapter keeps a reference to the list it was given, so
 * changes to that list appear after notifyDataSetChanged.
 */
package com.brivolix.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.dto.CityDto;

import java.util.List;

/**
 * 地区列表: 名称, 当前所在地区打勾(flag 为 "1"), 有下级时显示箭头(hasMore 为 "1")
 */
public class AboutMeSelectCityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CityDto> list;

	public AboutMeSelectCityAdapter(Context context, List<CityDto> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CityDto getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every call resets the name, tick and arrow; otherwise a reused
			// row would keep the previous region's tick or arrow.
			convertView = inflater.inflate(R.layout.activity_usercenter_update_info_item, parent, false);
		}
		CityDto dto = getItem(position);
		((TextView) convertView.findViewById(R.id.city_layout_tv1)).setText(dto.region_name);
		convertView.findViewById(R.id.city_layout_icon).setVisibility("1".equals(dto.flag) ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.ic_right_arrow).setVisibility("1".equals(dto.hasMore) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
