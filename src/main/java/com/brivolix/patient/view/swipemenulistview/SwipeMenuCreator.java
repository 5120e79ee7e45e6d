/*
 * Fills the empty SwipeMenu of each newly built row.
 */
package com.brivolix.patient.view.swipemenulistview;

/**
 * 为每一行建出侧滑菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
