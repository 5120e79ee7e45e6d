/*
 * Order data for a payment, passed between Android components as a Parcelable and printed through
 * reflection.
 */
package com.brivolix.patient.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class OrderInfoDto extends BaseDto implements Parcelable {
	public String alipay_notify_url;
	public String wxpay_notify_url;
    public String out_trade_no;
	public String total_fee;//微信支付接口需要的总价
	public String body;
	public String imagetext_surplus;//图文咨询剩余
    public String imagetext_validtime;//图文咨询有效时间

	public OrderInfoDto() {

	}

	/**
	 * Reads must follow the exact order writeToParcel uses; a mismatch would shift every later
	 * value into the wrong field.
	 */
	public OrderInfoDto(Parcel source) {
		this.alipay_notify_url = source.readString();
		this.wxpay_notify_url = source.readString();
		this.out_trade_no = source.readString();
		this.total_fee = source.readString();
		this.body = source.readString();
	}

	@Override
	public String toString() {
		// getFields also returns public static and inherited fields, so the text includes CREATOR
		// and BaseDto's result, message and errcode.
		String result = "";
		Field[] fields = getClass().getFields();
		for (Field f : getClass().getFields()) {
			try {
				result += f.getName() + "=" + f.get(this) + "\n,";
			} catch (Exception e) {
				// just skip
			}
		}
		result = getClass().getSimpleName() + "[" + (fields.length == 0 ? "" : result.substring(0, result.length() - 1))
				+ "]";
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only five fields are written, so imagetext_surplus, imagetext_validtime, message and
		// errcode come back null after unparceling, and result takes its default "0".
		dest.writeString(this.alipay_notify_url);
		dest.writeString(this.wxpay_notify_url);
		dest.writeString(this.out_trade_no);
		dest.writeString(this.total_fee);
		dest.writeString(this.body);
	}

	/**
	 * Android reads this static CREATOR field to rebuild instances; newArray sizes arrays for
	 * parcelled lists.
	 */
	public static final Parcelable.Creator<OrderInfoDto> CREATOR = new Parcelable.Creator<OrderInfoDto>() {

		@Override
		public OrderInfoDto createFromParcel(Parcel source) {
			return new OrderInfoDto(source);
		}

		@Override
		public OrderInfoDto[] newArray(int size) {
			return new OrderInfoDto[size];
		}

	};
}
