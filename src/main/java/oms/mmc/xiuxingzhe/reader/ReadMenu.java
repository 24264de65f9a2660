/*
 * Builds and drives the reader's popup menus over an anchor view: a top bar and a bottom bar shown
 * as a pair, plus four tool panels for text size, brightness and night mode, bookmarks and
 * progress, each opened from a bottom-bar button. Each panel's view and PopupWindow are inflated
 * the first time that panel is shown and then reused, so a panel's widget fields stay null until
 * it has opened once. Opening a panel first hides the two bars. User actions are passed to
 * ReadBook, and the widgets are then refreshed from ReadBook's state. Listeners are detached while
 * the code sets widget state itself, so those changes are not sent back to ReadBook.
 */
package oms.mmc.xiuxingzhe.reader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.text.DecimalFormat;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.ReadBook;

public class ReadMenu {

    private ReadBook mReadBook;
    private LayoutInflater mInflater;
    private View anchorView;//锚点View
    /**
     * Each tool view stays null until its show method inflates it, and that null check is what
     * decides whether the panel still has to be built.
     */
    private View topBar, bottomBar, textSizeTool, brightnessTool, bookmarkTool, progressTool;
    /**
     * A window is created together with its view, so every is...Showing check tests for null
     * before calling isShowing.
     */
    private PopupWindow topWindow, bottomWindow, textSizeWindow, brightnessWindow, bookmarkWindow, progressWindow;
    /**字体大小、进度显示**/
    private TextView textSizeText,progressText;
    /** checkbox **/
    private CheckBox nightModeCheckBox, systemBrightnessCheckBox;
    /** 进度条 **/
    private SeekBar brightnessSeekBar,progressSeekBar;
    
    /**
     * Every showAtLocation call uses anchorView as its parent, and its screen position places the
     * top bar. readBook is also the Context used for inflation.
     */
    public ReadMenu(ReadBook readBook, View anchorView) {
        mReadBook = readBook;
        this.anchorView = anchorView;
        mInflater = LayoutInflater.from(readBook);
    }

    /** 生成PoppWindow **/
    private PopupWindow createWindow(View tool) {
        // Width matches the parent, height wraps the content, and the window is not focusable. The
        // bottom animation style set here is replaced only for the top bar.
        PopupWindow pw = new PopupWindow(tool, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        pw.setOutsideTouchable(false);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setAnimationStyle(R.style.XiuXingBookMenuBottonAnimationStyle);
        return pw;
    }

    /**设置设置进度条进度**/
    private void updateProgress(float progress) {
        // SeekBar takes an int, so the fraction is truncated for the bar but kept in the label.
        // For example, 42.66 sets the bar to 42 and the text to "42.7%". Pattern "#0.0" always
        // gives one decimal and at least one integer digit, so 7 becomes "7.0".
        progressSeekBar.setProgress((int) progress);
        DecimalFormat df = new DecimalFormat("#0.0");
        progressText.setText(df.format(progress) + "%");
    }

    /**消失PoppWindow **/
    private void dismissWindow(PopupWindow pw) {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
    }

    /**调整字体大小显示**/
    private void refreshTextSizeLabel() {
        String textSize = String.valueOf(mReadBook.getTextSize());
        textSizeText.setText(textSize);
    }

    /**调整背景色**/
    private void updateNightMode() {
        // topBar and bottomBar are used without a null check, so this relies on showMenu having
        // inflated them. nightModeCheckBox exists only once the brightness panel has been built,
        // which is why it alone is checked.
        boolean isDay = mReadBook.isDayMode();
        if (isDay) {
            bottomBar.setBackgroundResource(R.drawable.xiuxing_app_title_banner);
            topBar.setBackgroundResource(R.drawable.xiuxing_app_title_banner);
        } else {
            bottomBar.setBackgroundResource(R.drawable.tmall_bar_bg);
            topBar.setBackgroundResource(R.drawable.tmall_bar_bg);
        }
        if (nightModeCheckBox == null) {
            return;
        }
        // With the listener removed, the programmatic setChecked does not reach onCheckedChanged,
        // which would otherwise call setReadMode and then this method again.
        nightModeCheckBox.setOnCheckedChangeListener(null);
        nightModeCheckBox.setChecked(!isDay);
        nightModeCheckBox.setOnCheckedChangeListener(checkedListener);
    }

    /**更新亮度控件，-1 表示跟随系统亮度**/
    private void updateBrightnessControls() {
        // When brightness is -1 the seek bar is left at its last position. Unchecking the system
        // box later sends that position back to ReadBook.
        int brightness = mReadBook.getBrightness();
        systemBrightnessCheckBox.setOnCheckedChangeListener(null);
        if (brightness == -1) {
            systemBrightnessCheckBox.setChecked(true);
        } else {
            systemBrightnessCheckBox.setChecked(false);
            brightnessSeekBar.setProgress(brightness);
        }
        systemBrightnessCheckBox.setOnCheckedChangeListener(checkedListener);

    }

    /**
     * All five show checks return false before their window is first created.
     */
    public boolean isTopShowing() {
        return topWindow != null && topWindow.isShowing();
    }

    public boolean isTextSizeShowing() {
        return textSizeWindow != null && textSizeWindow.isShowing();
    }

    public boolean isBrightnessShowing() {
        return brightnessWindow != null && brightnessWindow.isShowing();
    }

    public boolean isBookmarkShowing() {
        return bookmarkWindow != null && bookmarkWindow.isShowing();
    }
    public boolean isProgressShowing() {
        return progressWindow != null && progressWindow.isShowing();
    }

    /** 显示顶部和底部 **/
    public void showMenu() {
        // Both bars and both windows are built in one pass, so a null topBar means that none of
        // the four exists yet.
        if (topBar == null) {
            topBar = mInflater.inflate(R.layout.xiuxing_book_top_pop, null);
            topBar.findViewById(R.id.xiuxing_book_top_left_btn).setOnClickListener(topClickListener);
            topBar.findViewById(R.id.xiuxing_book_top_pop_error).setOnClickListener(topClickListener);
            topBar.findViewById(R.id.xiuxing_book_top_pop_share).setOnClickListener(topClickListener);
            bottomBar = mInflater.inflate(R.layout.xiuxing_book_bottom_pop, null);
            bottomBar.findViewById(R.id.bookBtn1).setOnClickListener(bottomClickListener);
            bottomBar.findViewById(R.id.bookBtn2).setOnClickListener(bottomClickListener);
            bottomBar.findViewById(R.id.bookBtn3).setOnClickListener(bottomClickListener);
            bottomBar.findViewById(R.id.bookBtn4).setOnClickListener(bottomClickListener);
            topWindow = createWindow(topBar);
            // Replaces the bottom animation style that createWindow applied, so the top bar uses
            // its own style.
            topWindow.setAnimationStyle(R.style.XiuXingBookMenuTopAnimationStyle);
            topWindow.setOutsideTouchable(false);
            topWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bottomWindow = createWindow(bottomBar);
            bottomWindow.setOutsideTouchable(false);
            bottomWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Backgrounds are applied again on every show, so the bars follow whichever day or night
        // mode ReadBook reports now.
        updateNightMode();
        int[] location = new int[2];
        // The top bar sits at the anchor's on-screen coordinates with TOP gravity, and the bottom
        // bar is pinned to the bottom with no offset.
        anchorView.getLocationOnScreen(location);
        topWindow.showAtLocation(anchorView, Gravity.TOP, location[0], location[1]);
        bottomWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

    }



    /**顶部菜单点击事**/
    private View.OnClickListener topClickListener = new View.OnClickListener() {
        // Each top-bar button maps to one ReadBook action. The bars are not dismissed here.
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.xiuxing_book_top_left_btn) {//返回
                mReadBook.finishReading();
            } else if (id == R.id.xiuxing_book_top_pop_error) {//纠错
                mReadBook.showFeedbackDialog();

            } else if (id == R.id.xiuxing_book_top_pop_share) {//分享
                mReadBook.share();
            }
        }
    };
    /**底部菜单点击事**/
    private View.OnClickListener bottomClickListener = new View.OnClickListener() {
        // Each show method called here hides both bars before opening its panel, so only one panel
        // replaces the bars.
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bookBtn1) {//字体大小
                showTextSizeMenu();
            } else if (id == R.id.bookBtn2) {//亮度
                showBrightnessMenu();
            } else if (id == R.id.bookBtn3) {//书签
                showBookmarkMenu();
            }else if (id == R.id.bookBtn4) {//进度
                showProgressMenu();
            }
        }
    };

    /**
     * Same sequence as the other panels: hide the bars, build once, refresh from ReadBook, then
     * show at the bottom. The label is refreshed before showing because the size may have changed
     * while the panel was hidden.
     */
    public void showTextSizeMenu() {
        dismissTopBottomMenus();
        if (textSizeTool == null) {
            textSizeTool = mInflater.inflate(R.layout.xiuxing_book_tool_1, null);
            textSizeTool.findViewById(R.id.tool1_textsize_down).setOnClickListener(textSizeClickListener);
            textSizeTool.findViewById(R.id.tool1_textsize_up).setOnClickListener(textSizeClickListener);
            textSizeText = (TextView) textSizeTool.findViewById(R.id.tool1_textsize);
            textSizeWindow = createWindow(textSizeTool);
            textSizeWindow.setOutsideTouchable(false);
            textSizeWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        refreshTextSizeLabel();
        textSizeWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**调整字体大小的监听**/
    private View.OnClickListener textSizeClickListener = new View.OnClickListener() {
        // After either button the label is read back from ReadBook.getTextSize, so it shows
        // whatever value ReadBook holds rather than a local count.
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tool1_textsize_down) {
                mReadBook.decreaseTextSize();
            } else if (id == R.id.tool1_textsize_up) {
                mReadBook.increaseTextSize();
            }
            refreshTextSizeLabel();
        }
    };


    /**亮度菜单**/
    public void showBrightnessMenu() {
        dismissTopBottomMenus();
        if (brightnessTool == null) {
            brightnessTool = mInflater.inflate(R.layout.xiuxing_book_tool_2, null);
            nightModeCheckBox = (CheckBox) brightnessTool.findViewById(R.id.tool22_nightmode_checkbox);
            systemBrightnessCheckBox = (CheckBox) brightnessTool.findViewById(R.id.tool22_system_brightness_checkbox);
            brightnessSeekBar = (SeekBar) brightnessTool.findViewById(R.id.tool22_brightness_seekbar);
            nightModeCheckBox.setOnCheckedChangeListener(checkedListener);
            systemBrightnessCheckBox.setOnCheckedChangeListener(checkedListener);
            brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);
            brightnessWindow = createWindow(brightnessTool);
            brightnessWindow.setOutsideTouchable(false);
            brightnessWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Both refreshes run before showing, so the two checkboxes and the seek bar match ReadBook
        // when the panel appears.
        updateNightMode();
        updateBrightnessControls();
        brightnessWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**checkbox监听**/
    private OnCheckedChangeListener checkedListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked night mode stores read mode 1 and unchecked stores 0. updateNightMode then
            // recolors the bars and re-syncs the box with isDayMode.
            if (buttonView == nightModeCheckBox) {
                mReadBook.setReadMode(isChecked ? 1 : 0);
                updateNightMode();
            } else if (buttonView == systemBrightnessCheckBox) {
                // Checking the box stores -1, meaning follow the system. Unchecking stores the
                // bar's current position, for example setBrightness(120) when the bar sits at 120.
                mReadBook.setBrightness(isChecked ? -1 : brightnessSeekBar.getProgress());
                updateBrightnessControls();
            }
        }
    };

    /**bar监听**/
    private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A page jump happens only when the user releases the progress bar. During a drag,
            // onProgressChanged only updates the bar and the label.
            if(seekBar == progressSeekBar){
                int page = mReadBook.progressToPage(seekBar.getProgress());
                mReadBook.gotoPage(page);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls made by this class arrive with fromUser false and are ignored, so
            // refreshing the widgets never writes back to ReadBook.
            if (!fromUser) {
                return;
            }
            if (seekBar == brightnessSeekBar) {
                // Dragging stores an explicit brightness. updateBrightnessControls then clears the
                // system-brightness box, because the stored value is no longer -1.
                mReadBook.setBrightness(progress);
                updateBrightnessControls();
            } else if (seekBar == progressSeekBar) {
                updateProgress(progress);
            }
        }
    };

    /**书签菜单**/
    public void showBookmarkMenu() {
        // The bookmark panel holds no state, so nothing is refreshed before it is shown.
        dismissTopBottomMenus();
        if (bookmarkTool == null) {
            bookmarkTool = mInflater.inflate(R.layout.xiuxing_book_tool_3, null);
            bookmarkTool.findViewById(R.id.tool33_add_bookmark_button).setOnClickListener(bookmarkClickListener);
            bookmarkTool.findViewById(R.id.tool33_show_bookmark_button).setOnClickListener(bookmarkClickListener);
            bookmarkWindow = createWindow(bookmarkTool);
            bookmarkWindow.setOutsideTouchable(false);
            bookmarkWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        bookmarkWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**书签点击事件**/
    private View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tool33_add_bookmark_button) {
                mReadBook.addBookmark();
            } else if (id == R.id.tool33_show_bookmark_button) {
                mReadBook.showBookmarks();
            }
            // The panel closes after either action.
            dismissWindow(bookmarkWindow);
        }
    };

    /**进度菜单**/
    public void showProgressMenu() {
        dismissTopBottomMenus();
        if (progressTool == null) {
            progressTool = mInflater.inflate(R.layout.xiuxing_book_tool_4, null);
            progressSeekBar = (SeekBar) progressTool.findViewById(R.id.tool44_progress_seekbar);
            progressText = (TextView ) progressTool.findViewById(R.id.tool44_progress_text);
            progressTool.findViewById(R.id.tool44_prev_button).setOnClickListener(progressClickListener);
            progressTool.findViewById(R.id.tool44_next_button).setOnClickListener(progressClickListener);
            progressWindow = createWindow(progressTool);
            progressWindow.setOutsideTouchable(false);
            progressWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The listener is detached while the bar is set from getReadProgress, so this refresh
        // fires no listener callbacks.
        progressSeekBar.setOnSeekBarChangeListener(null);
        updateProgress(mReadBook.getReadProgress());
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        progressWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**进度的点击事件**/
    private View.OnClickListener progressClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tool44_prev_button) {
                mReadBook.previousPage();
            } else if (id == R.id.tool44_next_button) {
                mReadBook.nextPage();
            }
            // After a page turn, the bar and label are read back from ReadBook instead of being
            // stepped locally.
            updateProgress(mReadBook.getReadProgress());
        }
    };

    /**
     * Only the four tool panels count. The function returns false while just the top and bottom
     * bars are visible.
     */
    public boolean isAnyMenuShowing() {
        return isTextSizeShowing() || isBrightnessShowing() || isBookmarkShowing()|| isProgressShowing();
    }

    /**
     * Every show...Menu method calls this first, so a tool panel never appears together with the
     * bars.
     */
    public void dismissTopBottomMenus() {
        dismissWindow(topWindow);
        dismissWindow(bottomWindow);
    }

    public void dismissAllMenus() {
        // The bars are always shown and hidden as a pair, so the top window's state decides
        // whether both are dismissed.
        if (isTopShowing()) {
            dismissWindow(topWindow);
            dismissWindow(bottomWindow);
        }
        if (isTextSizeShowing()) {
            dismissWindow(textSizeWindow);
        }
        if (isBrightnessShowing()) {
            dismissWindow(brightnessWindow);
        }
        if (isBookmarkShowing()) {
            dismissWindow(bookmarkWindow);
        }
        if (isProgressShowing()) {
            dismissWindow(progressWindow);
        }
    }
}
