/*
 * Runs a twenty-question health quiz one screen at a time inside a ViewFlipper, recording each
 * chosen option under its question number. After the last answer it submits the encoded answers
 * and waits for a score. One question view is pushed per answer and popped on going back, so the
 * flipper holds one view per question reached. When a score arrives, the per-user test flag is
 * stored and the result screen opens; that screen's reply makes this activity finish with 802,
 * while quitting mid-quiz finishes with 803.
 */
package oms.mmc.xiuxingzhe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.codec.Base64Codec;
import oms.mmc.util.Logger;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.HealthInfo;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.HealthQuestionResources;

public class HealthQuestionActivity extends BaseXXZMMCActivity implements View.OnClickListener {


    private TextView prevButton;
    private TextView progressView;
    private TextView exitView;
    private ViewFlipper flipper;

    /**
     * Question texts come from the health_question string array; entry n-1 is shown as question n.
     */
    private String questions[];
    private AnswerClickListener clickListener;

    /**
     * One-based number of the question on screen once initViews has run; it is zero only before
     * the first view is built.
     */
    private int currentIndex = 0;
    /**
     * Fixed count: answering question 20 triggers submission. Because questions[currentIndex - 1]
     * is read for every number up to this one, the string array needs at least this many entries.
     */
    private int totalQuestions = 20;

    private UserInfo userInfo;
    private SharedPreferences preferences;

    /**
     * Keyed by question number and valued by option number 1 to 4. Answering a question again
     * after going back overwrites its entry, so each question holds at most one answer.
     */
    private Map<Integer, Integer> checkedAnswers = new HashMap<Integer, Integer>();

    /**
     * Stays non-null from the first submission onward; onKeyDown uses this to choose between
     * dismissing the dialog and quitting.
     */
    private ProgressDialog progressDialog;

    private String placeholderPair[] = new String[2];

    /**
     * Stores under the current question number; for example, picking option C on question 3 stores
     * 3 -> 3.
     */
    private void recordAnswer(int answer) {
        checkedAnswers.put(currentIndex, answer);
        Logger.d("mCheckedMapData = " + checkedAnswers);
    }


    private void showNextQuestion() {
        // Called right after recordAnswer, so currentIndex is the question just answered. Below
        // 20, the next view is pushed; answering question 20 goes to submission instead.
        if (currentIndex < totalQuestions) {
            View view = buildQuestionView();
            flipper.addView(view);
            flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.xxz_health_question_left_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.xxz_health_question_left_out));
            flipper.showNext();
        } else {
            //提交答案
            String mCheckedMapData = HealthQuestionResources.joinAnswers(getActivity(), checkedAnswers);
            // The joined answer string is logged, Base64-encoded and submitted. The score comes
            // back through scoreCallback while a progress dialog is shown.
            Logger.d("mCheckedMapData = " + mCheckedMapData);
            String formatData = Base64Codec.encode(mCheckedMapData);
            getAppContext().submitTestResult(formatData, scoreCallback);
            progressDialog = ProgressDialog.show(this, getString(R.string.xiuxing_submit_ing), getString(R.string.wait), true);
            MobclickAgent.onEvent(getActivity(), "jiankangceshi", "测试结束");
        }
    }

    /**
     * Advances currentIndex before anything reads it, so the progress text shows the new number
     * and lookups use currentIndex - 1. For example, the first call shows "1/20" and questions[0].
     * The previous button is hidden only on question 1.
     */
    private View buildQuestionView() {
        currentIndex++;
        progressView.setText(currentIndex + "/" + totalQuestions);
        ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.xiuxing_health_question_gridview, null);

        TextView itemQuestionView = (TextView) view.findViewById(R.id.xiuxing_question_gridview_question);
        GridView itemGridView = (GridView) view.findViewById(R.id.xiuxing_question_gridview);

        itemQuestionView.setText(questions[currentIndex - 1]);
        itemGridView.setAdapter(new AnswerGridAdapter(this, HealthQuestionResources.getQuestionImages(currentIndex - 1)));
        itemGridView.setOnItemClickListener(clickListener);

        prevButton.setVisibility(currentIndex != 1 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    /**
     * Mirrors showNextQuestion. It steps back one number, flips to the previous child with
     * right-side animations, then removes the view that was on screen, so the child count again
     * equals currentIndex. Stored answers are kept and get overwritten when re-answered.
     */
    private void showPreviousQuestion() {
        currentIndex--;
        progressView.setText(currentIndex + "/" + totalQuestions);
        flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.xxz_health_question_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.xxz_health_question_right_out));
        flipper.showPrevious();

        if (flipper.getChildCount() > 1) {
            flipper.removeViewAt(flipper.getChildCount() - 1);
        }

        prevButton.setVisibility(currentIndex != 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds and shows question 1. The listener is created first because buildQuestionView
     * attaches it to the grid. With a single child, showNext wraps around to that same view.
     */
    protected void initViews() {
        clickListener = new AnswerClickListener();
        prevButton = (TextView) findViewById(R.id.xiuxing_health_pre_question_btn);
        progressView = (TextView) findViewById(R.id.xiuxing_health_question_progress);
        exitView = (TextView) findViewById(R.id.xiuxing_health_question_exit);
        prevButton.setOnClickListener(this);
        exitView.setOnClickListener(this);
        flipper = (ViewFlipper) findViewById(R.id.xiuxing_health_question_viewflipper);
        flipper.addView(buildQuestionView());
        flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.xxz_health_question_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.xxz_health_question_left_out));
        flipper.showNext();
    }

    /**
     * Returning 803 tells the guide, and through it the main screen, that the user quit.
     */
    protected void exitQuiz() {
        setResult(803);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            setResult(802);
            finish();
        }
    }

    /**
     * Receives the reply to submitTestResult. A null HealthInfo only dismisses the dialog, leaving
     * the user on the last question.
     */
    SelectionListener<HealthInfo> scoreCallback = new SelectionListener<HealthInfo>() {
        @Override
        public void onItemSelected(HealthInfo healthInfo) {
            // The reply can arrive after the user has left, so nothing is started once the
            // activity is finishing.
            if (isFinishing()) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (healthInfo != null) {
                // Sets the same per-user key the main screen reads, so the quiz is not offered
                // again. Source 1 tells the result screen it was opened from this quiz.
                preferences.edit().putBoolean("health_chan_test_config_" + userInfo.getUserName(), true).commit();
                Intent intent = new Intent(HealthQuestionActivity.this, HealthQuestionResultActivity.class);
                intent.putExtra("health_score", healthInfo.getScore());
                intent.putExtra("health_score_source", 1);
                startActivityForResult(intent, 801);
            }
        }

        @Override
        public void onItemChanged(int i) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.xiuxing_health_question_exit) {
            exitQuiz();
            MobclickAgent.onEvent(getActivity(), "jiankangceshi", "测试中途离开");
        } else if (view.getId() == R.id.xiuxing_health_pre_question_btn) {
            showPreviousQuestion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTopBar(false);
        setContentView(R.layout.xiuxing_health_question_layout);
        questions = getResources().getStringArray(R.array.health_question);
        preferences = getSharedPreferences("health_config", MODE_PRIVATE);
        userInfo = UserManager.getInstance().getUserInfo();
        initViews();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After a submission has started, the dialog reference stays set, so back only dismisses
        // the dialog. Before that, back quits with 803. In both cases super then applies the
        // default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            } else {
                exitQuiz();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One instance is shared by every question's grid.
     */
    private class AnswerClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Ids from AnswerGridAdapter equal positions, so a -1 id is not one of its options and
            // is ignored.
            if (l == -1) return;
            // Resets every visible cell's background before marking the tapped one, so only one
            // option appears selected.
            if (adapterView.getChildCount() > 0) {
                for (int k = 0; k < adapterView.getChildCount(); k++) {
                    adapterView.getChildAt(k).findViewById(R.id.xiuxing_question_gridview_item_bg).setBackgroundResource(R.drawable.xiuxing_health_question_text_bg);
                }
            }
            view.findViewById(R.id.xiuxing_question_gridview_item_bg).setBackgroundResource(R.drawable.xiuxing_health_question_text_bg_pre);
            // Position 0 to 3 becomes answer 1 to 4, and the next question or the submission
            // follows immediately.
            recordAnswer(i + 1);
            showNextQuestion();
        }
    }


    /**
     * Shows four fixed option cells per question. Only the icons vary per question; titles and
     * texts come from getOptions by option number.
     */
    class AnswerGridAdapter extends BaseAdapter {
        private String symbols[] = new String[]{"A", "B", "C", "D"};

        private Context context;
        private Integer[] icons;

        AnswerGridAdapter(Context ctx, Integer[] imgs) {
            context = ctx;
            icons = imgs;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder vh;
            View convertView;
            // Standard recycling: the child views are inflated and cached in a ViewHolder once,
            // then reused through the view's tag.
            if (view == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.xiuxing_health_question_gridview_item, null);
                vh.iconView = (ImageView) convertView.findViewById(R.id.xiuxing_question_gridview_item_icon);
                vh.titleView = (TextView) convertView.findViewById(R.id.xiuxing_question_gridview_item_title);
                vh.contentView = (TextView) convertView.findViewById(R.id.xiuxing_question_gridview_item_content);
                vh.optionView = (TextView) convertView.findViewById(R.id.xiuxing_question_gridview_item_option);
                convertView.setTag(vh);
            } else {
                convertView = view;
                vh = (ViewHolder) convertView.getTag();
            }
            // With no icon array, the icon background is left as inflated or as last set.
            if (icons != null) {
                vh.iconView.setBackgroundResource(icons[i]);
            }
            // getOptions receives the one-based option number; for example, position 2 asks for
            // option 3 and is labelled "C".
            String pair[] = HealthQuestionResources.getOptions(context, i + 1);
            vh.titleView.setText(pair[0]);
            vh.contentView.setText(pair[1]);
            vh.optionView.setText(symbols[i]);
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView contentView;
            TextView optionView;
        }
    }
}
