package com.brivolix.patient.view;

/**
 * <middle_title>时间选择Adapter接口</middle_title>
 */
public interface WheelAdapter {
    /**
     * 获取 Item count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 获取 an item
     *
     * @param index the item index
     * @return the wheel item text
     */
    String getItem(int index);

    /**
     * 获取 an item ID
     *
     * @param index the item index
     * @return the item ID
     */
    String getCurrentId(int index);

    /**
     * 获取 Maximum length of text item
     *
     * @return the maximum length of text item
     */
    int getMaximumLength();
}
