/*
 * Response carrying the stage-date dictionary and the article dictionary.
 */
package com.brivolix.patient.dto;

import java.util.List;

public class LessonStepDto extends BaseDto {

	public List<NodeDictDto> nodes;//阶段日期字典库
	public List<ArticlesDictDto> articles;//课程信息字典库

	@Override
	public String toString() {
		// Both lists must be non-null; nodes are printed first, then articles, each through its
		// reflective toString.
		String result = "nodes:";
		for (int i = 0; i < nodes.size(); i++) {
			result += nodes.get(i).toString();
		}
		result += "\narticles：";

		for (int i = 0; i < articles.size(); i++) {
			result += articles.get(i).toString();
		}

		return result;
	}
}
