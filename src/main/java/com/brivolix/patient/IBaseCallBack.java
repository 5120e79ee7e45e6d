package com.brivolix.patient;

/**
 * @描述     Fragment和Activity继承的父类接口，刷新界面
 */
public interface IBaseCallBack {
	/*刷新界面*/
	public void refresh(Object... param);
}
