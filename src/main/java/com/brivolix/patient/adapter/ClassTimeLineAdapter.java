/*
 * Fills timeline rows from a list of ClassTimeLineDto entries, one recycled item_lv_stage view per
 * entry. Each row always shows subject and intro. The date block is shown only when isDisplayTitle
 * is set, and the blue circle and edit link appear only when isShowCircle is set. Tapping the edit
 * link asks the owning activity to reload its lesson list, and setDatas swaps in a new list.
 */
package com.brivolix.patient.adapter;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.activity.ClassTimeLineActivity;
import com.brivolix.patient.dto.ClassTimeLineDto;

import java.util.List;

@SuppressLint("ViewHolder")
public class ClassTimeLineAdapter extends BaseAdapter {

	private List<ClassTimeLineDto> stages;
	private ClassTimeLineActivity mActivity;

	public ClassTimeLineAdapter(List<ClassTimeLineDto> stages,ClassTimeLineActivity activiy) {
		this.stages = stages;
		this.mActivity = activiy;
	}

	@Override
	public int getCount() {
		return stages.size();
	}

	@Override
	public Object getItem(int position) {
		return stages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.item_lv_stage, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.datedesc = (TextView) convertView.findViewById(R.id.date_desc);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.edit = (TextView) convertView.findViewById(R.id.edit);
			holder.bluecircle = (ImageView) convertView.findViewById(R.id.blue_circle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 展示框
		ClassTimeLineDto item = (ClassTimeLineDto) getItem(position);
		if (item.isDisplayTitle) { // 需要展示
			// date must be non-null when isDisplayTitle is true. The one fixed date label compared
			// here gets 18dip text and every other date 12dip; the size is set on both branches
			// because a recycled view keeps its last size.
			if (item.date.equals("今天")) {
				holder.date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			} else {
				holder.date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
			holder.date.setText(item.date);
			holder.datedesc.setText(item.date_desc);
		} else { // 需要隐藏
			// Blanked with a single space so a recycled row does not keep showing another entry's
			// date.
			holder.date.setText(" ");
			holder.datedesc.setText(" ");
		}
		holder.title.setText(item.subject);
		holder.desc.setText(item.intro);

		if (item.isShowCircle == true) {
			holder.bluecircle.setVisibility(View.VISIBLE);
			holder.edit.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind; when a row is hidden the old listener
			// stays but the link is GONE. If mActivity is null, a tap does nothing.
			holder.edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mActivity!=null){
						mActivity.getLessonList();
					}
				}
			});
		} else {
			holder.bluecircle.setVisibility(View.GONE);
			holder.edit.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView date;
		public TextView datedesc;
		public TextView title;
		public TextView desc;
		public TextView edit;
		public ImageView bluecircle;

	}
	/**
	 * Only the reference is replaced; BaseAdapter redraws after notifyDataSetChanged, which this
	 * method does not call.
	 */
	public void setDatas(List<ClassTimeLineDto> stagedto) {
		this.stages = stagedto;
	}
}
