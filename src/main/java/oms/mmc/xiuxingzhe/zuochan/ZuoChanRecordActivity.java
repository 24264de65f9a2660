/*
 * Shows meditation statistics read from RecordDao: average, longest, shortest and total duration,
 * each formatted as a time interval, plus the number of days with records. Any value of zero or
 * less is shown as the "没有记录" placeholder. onCreate binds the views before reading the statistics.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.dao.RecordDao;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class ZuoChanRecordActivity extends BaseZuoChanActivity{
	Button shareButton;
	Button detailButton;
	TextView avgText;
	TextView longestText;
	TextView shortestText;
	TextView totalText;
	TextView dayText;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};
	RecordDao recordDao;

	/**
	 * Each statistic has the same rule: positive values are formatted and zero or negative ones
	 * show the placeholder, e.g. 0 total seconds shows "没有记录".
	 */
	private void showStatistics() {
		recordDao = new RecordDao(this);
		int avg = recordDao.getAvgDuration();
		if (avg > 0) {
			avgText.setText(CommonUtils.formatSecondsInterval(avg, this));
		} else {
			avgText.setText("没有记录");
		}
		int longest = recordDao.getLongestDuration();
		if (longest > 0) {
			longestText.setText(CommonUtils.formatSecondsInterval(longest, this));
		} else {
			longestText.setText("没有记录");
		}
		int shortest = recordDao.getShortestDuration();
		if (shortest > 0) {
			shortestText.setText(CommonUtils.formatSecondsInterval(shortest, this));
		} else {
			shortestText.setText("没有记录");
		}
		int total = recordDao.getTotalDuration();
		if (total > 0) {
			totalText.setText(CommonUtils.formatSecondsInterval(total, this));
		} else {
			totalText.setText("没有记录");
		}
		int totalDay = recordDao.getTotalDay();
		if (totalDay > 0) {
			// The day count is shown with the "天" suffix, e.g. 12 becomes "12天".
			dayText.setText(totalDay + "天");
		} else {
			dayText.setText("没有记录");
		}
	}

	private void bindViews() {
		shareButton = (Button) this.findViewById(R.id.btn_share);
		detailButton = (Button) this.findViewById(R.id.btn_detail);
		avgText = (TextView) this.findViewById(R.id.tv_avg);
		longestText = (TextView) this.findViewById(R.id.tv_longest);
		shortestText = (TextView) this.findViewById(R.id.tv_shortest);
		totalText = (TextView) this.findViewById(R.id.tv_total);
		dayText = (TextView) this.findViewById(R.id.tv_day);
		titleText.setText("查看坐禅历程");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuochan_record);
		// Must run before showStatistics, which writes into these text views.
		this.bindViews();
		this.showStatistics();
	}
}
