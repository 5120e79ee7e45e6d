/*
 * Binds a list of LessonDto entries to a list view using two row layouts, chosen by each entry's
 * isTitle value. Entries with isTitle "1" get a full course row whose picture is fetched through
 * the shared Universal Image Loader instance. Any other value gets a one-line header whose text
 * depends on state. The constructor must run before any row is drawn, because it makes sure the
 * image loader singleton is configured and fetches the display options reused for every row.
 */
package com.brivolix.patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Debug;
import android.util.Log;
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

public class ClassAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LessonDto> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ClassAdapter(Context context, List<LessonDto> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so it is configured here only if no earlier
		// caller has done it.
		if (!imageLoader.isInited()) {
			Options.initImageLoaderConfiguration(ImageLoader.getInstance(),
					context);
		}
		options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * isTitle must parse as an integer, and with two view types it must be 0 or 1; a null or
	 * non-numeric value throws NumberFormatException. "1" selects the course row and "0" the
	 * header row.
	 */
	@Override
	public int getItemViewType(int position) {
		LessonDto cDto = getItem(position);
		return Integer.parseInt(cDto.isTitle);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public LessonDto getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView titleTv;
		TextView contentTv;
		ImageView selectedImg;
		ImageView courseImg;
	}

	static class TextTitleViewHolder {
		TextView categoryTv;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long t1 = System.currentTimeMillis();
		LessonDto cDto = getItem(position);
		ViewHolder holder = null;
		TextTitleViewHolder titleHolder = null;
		// The list recycles rows per view type, so a convertView passed in always carries the
		// holder class for this position's type, which keeps the casts below valid.
		if (convertView == null) {
			if (1 == getItemViewType(position)) {
				convertView = inflater.inflate(
						R.layout.activity_about_me_class_list_item, null);
				holder = new ViewHolder();
				holder.selectedImg = (ImageView) convertView
						.findViewById(R.id.img1);
				holder.courseImg = (ImageView) convertView
						.findViewById(R.id.img2);
				holder.titleTv = (TextView) convertView.findViewById(R.id.tv1);
				holder.contentTv = (TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(holder);
			} else {
				convertView = inflater.inflate(
						R.layout.activity_about_me_class_list_item_title, null);
				titleHolder = new TextTitleViewHolder();
				titleHolder.categoryTv = (TextView) convertView
						.findViewById(R.id.layout1_tv1);
				convertView.setTag(titleHolder);
			}
		} else {
			if (1 == getItemViewType(position)) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				titleHolder = (TextTitleViewHolder) convertView.getTag();
			}
		}

		if (1 == getItemViewType(position)) {
			holder.titleTv.setText(cDto.name);
			holder.contentTv.setText(cDto.intro);
			// isDefault "1" shows the selection mark; any other value, including null, hides it.
			holder.selectedImg.setVisibility("1".equals(cDto.isDefault) ? View.VISIBLE
					: View.GONE);
			imageLoader.displayImage(cDto.url, holder.courseImg, options);
		} else {
			titleHolder.categoryTv.setFocusable(false);
			titleHolder.categoryTv.setClickable(true);
			// state must be non-null here; "0", "1" and "2" each pick a fixed label, and any other
			// value leaves whatever text the recycled view already had.
			if (cDto.state.equals("0")) {
				titleHolder.categoryTv.setText("当前课程");
			} else if (cDto.state.equals("1")) {
				titleHolder.categoryTv.setText("已完成");
			} else if (cDto.state.equals("2")) {
				titleHolder.categoryTv.setText("已取消");
			}
		}

		long t2 = System.currentTimeMillis();
		Log.i("haitian", "t2---t1===" + (t2 - t1));
		// Shifting right by 10 divides the byte counts by 1024, so 2048 bytes is logged as 2.
		Log.i("haitian", "总的内存大小:" + (Debug.getNativeHeapSize() >> 10) + "  b");
		Log.i("haitian",
				"已使用的内存大小:" + (Debug.getNativeHeapAllocatedSize() >> 10) + "  b");
		Log.i("haitian",
				"已经剩余的内存大小:" + (Debug.getNativeHeapFreeSize() >> 10) + "  b");
		return convertView;
	}

}
