/*
 * Works as one level of a region picker. Launched with a "parentId" extra, it lists that region's
 * children from DbService and flags the entries that match the user's province, city or area.
 * Tapping an entry that has children opens another instance with request code 1. Tapping a leaf
 * broadcasts "com.change.user.city" with its region_id and finishes with RESULT_OK.
 * onActivityResult passes that result up, so every open level closes.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.adapter.AboutMeSelectCityAdapter;
import com.brivolix.patient.dto.CityDto;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.service.DbService;

import java.util.ArrayList;
import java.util.List;

public class UserForUpdateCityActivity extends BaseActivity {

	private ListView cityListView;
	private AboutMeSelectCityAdapter cityAdapter;
	private List<CityDto> allCtiyData, currentCityData;

	private UserDto userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_update_city);
		// initData runs first because initView builds the adapter from currentCityData.
		initData();
		initView();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	private void initData() {
		userInfo = getCurrentUser();
		allCtiyData = DbService.getInstance().selectCityDtoList(getIntent().getStringExtra("parentId"));
		currentCityData = new ArrayList<CityDto>();
		for (CityDto dto : allCtiyData) {
			// Requires a current user and a non-null region_id on every entry. For example, if the
			// user's province is "11", the entry with region_id "11" gets flag "1".
			if (dto.region_id.equals(userInfo.province) || 
					dto.region_id.equals(userInfo.city) || 
					dto.region_id.equals(userInfo.area)) {
				dto.flag = "1";
			}
			// Every entry is copied in database order, flagged or not.
			currentCityData.add(dto);
		}
	}

	private void initView() {
		TextView titleTv = (TextView) findViewById(R.id.head_layout_tv);
		titleTv.setText("地区");
		cityListView = (ListView) findViewById(R.id.listView);
		cityAdapter = new AboutMeSelectCityAdapter(mContext, currentCityData);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int pos, long id) {
				if ("1".equals(currentCityData.get(pos).hasMore)) {
					Intent it = new Intent(mContext, UserForUpdateCityActivity.class);
					it.putExtra("parentId", currentCityData.get(pos).region_id);
					UserForUpdateCityActivity.this.startActivityForResult(it, 1);
				} else {
					Intent it = new Intent("com.change.user.city");
					it.putExtra("area", currentCityData.get(pos).region_id);
					// Uses a global broadcast rather than LocalBroadcastManager.
					sendBroadcast(it);
					UserForUpdateCityActivity.this.setResult(RESULT_OK);
					finish();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With three levels open, the leaf choice finishes level three with RESULT_OK, then levels
		// two and one each see request 1 and finish. Backing out returns a different result code,
		// which leaves the lower level open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
			} 
			
			
	}
}
