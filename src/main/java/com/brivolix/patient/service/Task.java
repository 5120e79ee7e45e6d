/*
 * Holds the task id, which MainService uses to choose both the request and the screen to notify,
 * plus the raw parameter map passed to that request.
 */
package com.brivolix.patient.service;

import java.util.Map;

/**
 * 一次网络任务：任务ID与请求参数
 */
public class Task {

	private int taskId;
	private Map taskParam;

	public Task(int taskId, Map taskParam) {
		this.taskId = taskId;
		this.taskParam = taskParam;
	}

	public int getTaskId() {
		return taskId;
	}

	public Map getTaskParam() {
		return taskParam;
	}
}
