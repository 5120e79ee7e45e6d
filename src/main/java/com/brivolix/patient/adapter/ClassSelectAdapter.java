/*
 * Binds lessons to rows that hold an icon, name, intro and a tick. It uses the shared ImageLoader
 * singleton and configures it through Options only if nothing has done so yet. Each row's views
 * are cached in a ViewHolder kept in the row's tag, so recycled rows skip findViewById.
 */
package com.brivolix.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivolix.patient.R;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.util.Options;

import java.util.List;

/**
 * 选择课程列表: 图标、名称、简介, isSelected 为 "1" 时打勾
 */
public class ClassSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LessonDto> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ClassSelectAdapter(Context context, List<LessonDto> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader needs a configuration before displayImage works; this sets one only when no
		// earlier code has.
		if (!imageLoader.isInited()) {
			Options.initImageLoaderConfiguration(imageLoader, context);
		}
		options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LessonDto getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Created once per inflated row and stored in its tag.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name, intro, tick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_class_select_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv1);
			holder.intro = (TextView) convertView.findViewById(R.id.tv2);
			holder.tick = (TextView) convertView.findViewById(R.id.tv3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LessonDto dto = getItem(position);
		holder.name.setText(dto.name);
		holder.intro.setText(dto.intro);
		// INVISIBLE rather than GONE keeps the tick's space, so rows keep the same layout whether
		// or not they are selected.
		holder.tick.setVisibility("1".equals(dto.isSelected) ? View.VISIBLE : View.INVISIBLE);
		// Each bind requests the current row's url, so a recycled icon view is assigned to the new
		// row's image.
		imageLoader.displayImage(dto.url, holder.icon, options);
		return convertView;
	}
}
