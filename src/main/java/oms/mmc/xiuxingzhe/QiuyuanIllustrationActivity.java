/*
 * Shows a static guide screen that lays out the four-step order process. After the layout is set,
 * the step views are gathered from the first two child rows of the steps container into one list.
 * Each step, in that order, then gets its icon, its number, its title and its explanation by
 * matching position in the icon table and the two string arrays.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * 求缘引导页面
 * 
 */
public class QiuyuanIllustrationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiuyuan_illustration);

		// Must run after setContentView, because every lookup below reads views from the inflated
		// layout.
		initSubmitOrderSteps();
		
	}

	/**
	 * 初始化提交订单的步骤
	 */
	private void initSubmitOrderSteps() {
		TextView mExplains = (TextView)findViewById(R.id.xiuixng_qiuyuan_qiuyuanillustration_service_process_explains);
		// getText keeps any styling in the string resource, so formatted spans in the explanation
		// survive.
		mExplains.setText(getText(R.string.xiuixng_qiuyuan_qiuyuanillustration_service_process_explains));
		
		// The container must have at least two children, and both must be ViewGroups, or the casts
		// and getChildAt calls below fail.
		ViewGroup mSubmitOrderStep = (ViewGroup)findViewById(R.id.xiuxing_qiuyuanillustration_step);
		ArrayList<View> mSubmitOrderSteps = new ArrayList<View>();
		// Row 0 is collected before row 1, so step numbering runs left to right across the first
		// row and then the second.
		collectChildViews((ViewGroup)mSubmitOrderStep.getChildAt(0),mSubmitOrderSteps);
		collectChildViews((ViewGroup)mSubmitOrderStep.getChildAt(1),mSubmitOrderSteps);
		
		// This table and both string arrays are indexed by the same step position, so each needs
		// at least as many entries as there are collected step views.
		int[] appearLinkStepImages = {R.drawable.xiuixng_qiuyuan_qiuyuanillustration_icon_submit_order1
								,R.drawable.xiuixng_qiuyuan_qiuyuanillustration_icon_submit_order2
								,R.drawable.xiuixng_qiuyuan_qiuyuanillustration_icon_submit_order3
								,R.drawable.xiuixng_qiuyuan_qiuyuanillustration_icon_submit_order4};
		String[] appearLinkStepTitles = getResources().getStringArray(R.array.xiuixng_qiuyuan_qiuyuanillustration_submit_order_titles);
		String[] appearLinkStepExplains = getResources().getStringArray(R.array.xiuixng_qiuyuan_qiuyuanillustration_submit_order_explains);
		// With two children in each row, i runs 0 to 3, picking icons 1 to 4 and the matching
		// titles and explanations.
		for(int i = 0; i < mSubmitOrderSteps.size(); i++){
			View linkItem = mSubmitOrderSteps.get(i);
			ImageView imgStepIcon = (ImageView)linkItem.findViewById(R.id.xiuixng_qiuyuan_qiuyuanillustration_submit_order_image);
			imgStepIcon.setImageResource(appearLinkStepImages[i]);
			
			TextView txtStepNumber = (TextView)linkItem.findViewById(R.id.xiuixng_qiuyuan_qiuyuanillustration_submit_order_serial_number);
			// The shown number is the position plus one, so step 0 reads "1".
			txtStepNumber.setText(String.valueOf(i+1));
			
			TextView txtStepTitle = (TextView)linkItem.findViewById(R.id.xiuixng_qiuyuan_qiuyuanillustration_submit_order_title);
			txtStepTitle.setText(appearLinkStepTitles[i]);
			
			TextView txtStepExplain = (TextView)linkItem.findViewById(R.id.xiuixng_qiuyuan_qiuyuanillustration_submit_order_explain);
			txtStepExplain.setText(appearLinkStepExplains[i]);
		}
	}
	
	/**
	 * 获取指定ViewGroup下所有子view的引用放置入collection中
	 * 
	 * @param viewGroup
	 * @param collection
	 */
	private void collectChildViews(ViewGroup viewGroup,ArrayList<View> collection){

		// Only direct children are added, in layout order, without descending into nested groups.
		for(int i=0; i<viewGroup.getChildCount(); i++){
			View view = viewGroup.getChildAt(i);
			collection.add(view);
		}
		
	}
}
