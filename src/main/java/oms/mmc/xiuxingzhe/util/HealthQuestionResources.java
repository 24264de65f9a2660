/*
 * Maps health questionnaire question numbers to Android resources and turns a set of answers into
 * one string. Option texts are found by building the array name
 * health_question_option_<questionId> at run time. The four images for each question come from a
 * fixed table indexed from zero. joinAnswers turns a map of question number to answer into an
 * &-separated string in question order.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.Context;

import java.util.Map;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;

public class HealthQuestionResources {
	/**
	 * Twenty rows of exactly four drawable ids each. Row 0 holds the drawables named question_1_*,
	 * and row 19 those named question_20_*.
	 */
	private static Integer[][] questionImages = {
			{
					R.drawable.xiuxing_health_question_1_1, R.drawable.xiuxing_health_question_1_2,
					R.drawable.xiuxing_health_question_1_3, R.drawable.xiuxing_health_question_1_4
			},
			{
					R.drawable.xiuxing_health_question_2_1, R.drawable.xiuxing_health_question_2_2,
					R.drawable.xiuxing_health_question_2_3, R.drawable.xiuxing_health_question_2_4
			},
			{
					R.drawable.xiuxing_health_question_3_1, R.drawable.xiuxing_health_question_3_2,
					R.drawable.xiuxing_health_question_3_3, R.drawable.xiuxing_health_question_3_4
			},
			{
					R.drawable.xiuxing_health_question_4_1, R.drawable.xiuxing_health_question_4_2,
					R.drawable.xiuxing_health_question_4_3, R.drawable.xiuxing_health_question_4_4
			},
			{
					R.drawable.xiuxing_health_question_5_1, R.drawable.xiuxing_health_question_5_2,
					R.drawable.xiuxing_health_question_5_3, R.drawable.xiuxing_health_question_5_4
			},
			{
					R.drawable.xiuxing_health_question_6_1, R.drawable.xiuxing_health_question_6_2,
					R.drawable.xiuxing_health_question_6_3, R.drawable.xiuxing_health_question_6_4
			},
			{
					R.drawable.xiuxing_health_question_7_1, R.drawable.xiuxing_health_question_7_2,
					R.drawable.xiuxing_health_question_7_3, R.drawable.xiuxing_health_question_7_4
			},
			{
					R.drawable.xiuxing_health_question_8_1, R.drawable.xiuxing_health_question_8_2,
					R.drawable.xiuxing_health_question_8_3, R.drawable.xiuxing_health_question_8_4
			},
			{
					R.drawable.xiuxing_health_question_9_1, R.drawable.xiuxing_health_question_9_2,
					R.drawable.xiuxing_health_question_9_3, R.drawable.xiuxing_health_question_9_4
			},
			{
					R.drawable.xiuxing_health_question_10_1,
					R.drawable.xiuxing_health_question_10_2,
					R.drawable.xiuxing_health_question_10_3,
					R.drawable.xiuxing_health_question_10_4
			},
			{
					R.drawable.xiuxing_health_question_11_1,
					R.drawable.xiuxing_health_question_11_2,
					R.drawable.xiuxing_health_question_11_3,
					R.drawable.xiuxing_health_question_11_4
			},
			{
					R.drawable.xiuxing_health_question_12_1,
					R.drawable.xiuxing_health_question_12_2,
					R.drawable.xiuxing_health_question_12_3,
					R.drawable.xiuxing_health_question_12_4
			},
			{
					R.drawable.xiuxing_health_question_13_1,
					R.drawable.xiuxing_health_question_13_2,
					R.drawable.xiuxing_health_question_13_3,
					R.drawable.xiuxing_health_question_13_4
			},
			{
					R.drawable.xiuxing_health_question_14_1,
					R.drawable.xiuxing_health_question_14_2,
					R.drawable.xiuxing_health_question_14_3,
					R.drawable.xiuxing_health_question_14_4
			},
			{
					R.drawable.xiuxing_health_question_15_1,
					R.drawable.xiuxing_health_question_15_2,
					R.drawable.xiuxing_health_question_15_3,
					R.drawable.xiuxing_health_question_15_4
			},
			{
					R.drawable.xiuxing_health_question_16_1,
					R.drawable.xiuxing_health_question_16_2,
					R.drawable.xiuxing_health_question_16_3,
					R.drawable.xiuxing_health_question_16_4
			},
			{
					R.drawable.xiuxing_health_question_17_1,
					R.drawable.xiuxing_health_question_17_2,
					R.drawable.xiuxing_health_question_17_3,
					R.drawable.xiuxing_health_question_17_4
			},
			{
					R.drawable.xiuxing_health_question_18_1,
					R.drawable.xiuxing_health_question_18_2,
					R.drawable.xiuxing_health_question_18_3,
					R.drawable.xiuxing_health_question_18_4
			},
			{
					R.drawable.xiuxing_health_question_19_1,
					R.drawable.xiuxing_health_question_19_2,
					R.drawable.xiuxing_health_question_19_3,
					R.drawable.xiuxing_health_question_19_4
			},
			{
					R.drawable.xiuxing_health_question_20_1,
					R.drawable.xiuxing_health_question_20_2,
					R.drawable.xiuxing_health_question_20_3,
					R.drawable.xiuxing_health_question_20_4
			}
	};

	/**
	 * Resolves the array by name on every call, so questionId 3 looks up health_question_option_3
	 * in the app's own package. getIdentifier returns 0 when no such array exists. The fallback to
	 * the first question's array is taken only when the lookup throws.
	 */
	public static int getOptionArrayId(Context context, int questionId) {
		try {
			String resourceName = "health_question_option_" + questionId;
			return context.getResources().getIdentifier(resourceName, "array", context.getPackageName());

		} catch (Exception e) {
			// Logs under the tag "info" with the exception attached before falling back.
			Logger.d("info", "没有找到改资源", e);
			return R.array.health_question_option_1;
		}
	}

	/**
	 * Reads keys 1 through answers.size() in that order, so the keys must run from 1 without gaps.
	 * For example, {1→2, 2→0, 3→1} gives "2&0&1", a single entry gives "2" with no separator, and
	 * an empty map gives "". The context argument is not read.
	 */
	public static String joinAnswers(Context context, Map<Integer, Integer> answers) {
		StringBuilder sb = new StringBuilder();
		int i = 1;
		while (i <= answers.size()) {
			// Only the last index is written without a trailing "&".
			if (i != answers.size()) {
				sb.append(answers.get(i));
				sb.append("&");
			} else {
				sb.append(answers.get(i));
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * questionId is a zero-based row index from 0 to 19, and any other value throws
	 * ArrayIndexOutOfBoundsException. The stored row itself is returned, so writing into the
	 * result changes what later calls return.
	 */
	public static Integer[] getQuestionImages(int questionId) {

		return questionImages[questionId];
	}

	/**
	 * Here questionId is the number in the array name, for example 1 for health_question_option_1,
	 * not the zero-based row index that getQuestionImages takes. getStringArray throws
	 * Resources.NotFoundException if the id does not resolve.
	 */
	public static String[] getOptions(Context context, int questionId) {
		int optionArrayId = getOptionArrayId(context, questionId);
		return context.getResources().getStringArray(optionArrayId);
	}
}
