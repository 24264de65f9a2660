/*
 * Opens the text file named by the "path" intent extra, splits it into pages with TextPager and
 * shows them in a CurlView with a page-curl animation. A page provider draws the current, next and
 * previous page into three reused bitmaps whenever the view asks for them. The reading position,
 * font size, read mode and brightness are kept in the "config" SharedPreferences, and the position
 * is keyed by book path. A 100 ms timer keeps the screen on and is restarted on every key press
 * and on resume; after 240 seconds of ticks it stops itself and clears the keep-on flag. Leaving
 * with the back key reports the seconds spent reading as merit before finishing, and bookmarks are
 * added and listed through BookDao.
 */
package oms.mmc.xiuxingzhe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import oms.mmc.config.ChannelInfo;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppVersion;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.bean.MarkVo;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.database.BookDao;
import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;
import oms.mmc.xiuxingzhe.reader.ReadMenu;
import oms.mmc.xiuxingzhe.reader.TextPager;
import oms.mmc.xiuxingzhe.util.BitmapUtils;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.view.MarkDialog;
import oms.mmc.xiuxingzhe.view.curl.CurlPage;
import oms.mmc.xiuxingzhe.view.curl.CurlView;

/**
 * 阅读书籍
 */
public class ReadBook extends BaseXXZMMCActivity implements View.OnTouchListener {

    /**
     * One tick every 100 ms means ten ticks make one second in the handler's idle count.
     */
    private long timerPeriod = 100; // 计时周期，单位毫秒
    /**
     * Holds 0 or 1 and is stored under "readmode"; setReadMode draws the bg2 background for 0 and
     * the bg4 background for 1.
     */
    private int readMode = 0; // 阅读模式，日间，夜间
    private CurlView curlView;
    private TextPager bookPager;
    private SharedPreferences prefs;
    private String bookPath;
    /**
     * These three sizes are pixel values read from dimension resources in onCreate; setTextSize
     * ignores any request outside min..max.
     */
    private int defaultTextSize; // 默认阅读字体
    private int maxTextSize; // 默认最大值
    private int minTextSize; // 默认最小值
    private int screenWidth; // 当前屏幕宽
    private int screenHeight; // 当前屏幕高
    private ReadMenu controlPanel; // 阅读菜单控制面板
    /**
     * Shown while feedback uploads and dismissed in uploadCallback.
     */
    private ProgressDialog progressDialog;
    //用于设置屏幕常亮
    private Timer timer = null;
    /**
     * Posts message 1 to the handler each period; it is set to null on stop so the next start
     * builds a new task, since a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask timerTask = null;
    /**
     * Ticks since the timer was last started; stopAutoScroll resets it to zero.
     */
    private int tickCount = 0;
    /**
     * startTime is set in onCreate and endTime in finishReading, and their difference is the
     * reported reading time.
     */
    private long startTime, endTime;
    private Handler handler = null;
    private Message message = null;
    /**
     * mode starts equal to idleMode, so the handler applies the 240-second idle limit.
     */
    private int idleMode = 0;
    private int mode = idleMode;

    /**
     * Out-of-range sizes are dropped, not clamped: with a maximum of 30, increaseTextSize at 30
     * asks for 31 and the size stays 30. An accepted size reflows the pager, redraws the view and
     * is saved as "textsize".
     */
    private void setTextSize(int textSize) {
        if (textSize > maxTextSize) {
            return;
        }

        if (textSize < minTextSize) {
            return;
        }

        // 改变文本大小
        bookPager.setFontSize(textSize);
        curlView.refreshPages();
        prefs.edit().putInt("textsize", textSize).commit();
    }

    /**
     * The key is the book path plus "begin", so each book keeps its own position.
     */
    private void saveBeginPosition(int begin) {
        prefs.edit().putInt(bookPath + "begin", begin).commit();
    }

    private int getBeginPosition() {
        return prefs.getInt(bookPath + "begin", 0);
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.debug("[sreent_Time]开启");
    }

    private void releaseScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.debug("[sreent_Time]关闭");
    }

    private int getReadMode() {
        return prefs.getInt("readmode", 0);
    }

    /**
     * Decodes and scales the background on every call, then sets the text color and redraws so the
     * current page shows the change at once.
     */
    private void setDayBackground() {
        // 获取读书背景带进来
        Bitmap initBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.xiuxing_bg4);
        // Scaled to the screen size read in onCreate, not to the view size.
        Bitmap theBg = BitmapUtils.scaleBitmap(initBg, screenWidth, screenHeight).getBitmap();
        bookPager.setBackground(theBg);

        // 设置日夜状态的字体颜色
        bookPager.setTextColor(Color.rgb(128, 128, 128));

        // 重新绘制界面
        curlView.refreshPages();
    }

    private void setNightBackground() {
        // 获取读书背景带进来
        Bitmap initBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.xiuxing_bg2);

        Bitmap theBg = BitmapUtils.scaleBitmap(initBg, screenWidth, screenHeight).getBitmap();
        bookPager.setBackground(theBg);

        // 设置日夜状态的字体颜色
        bookPager.setTextColor(Color.rgb(28, 28, 28));

        // 重新绘制界面
        curlView.refreshPages();
    }

    /**
     * Feeds page images to CurlView: target 0 is the current page, a positive target the next page
     * and a negative one the previous page. Each target has its own bitmap and canvas made once
     * per view size, so a flip allocates nothing, and every render of a target overwrites the
     * bitmap returned for it earlier.
     */
    private class BookPageProvider implements CurlView.CurlPageProvider {

        private Bitmap currentPage;
        private Bitmap nextPage;
        private Bitmap previousPage;

        private Canvas currentCanvas;
        private Canvas nextCanvas;
        private Canvas previousCanvas;

        /**
         * Three ARGB_8888 bitmaps of the view size; a new provider is built each time the view
         * size changes.
         */
        public BookPageProvider(int width, int height) {
            currentPage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            nextPage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            previousPage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            currentCanvas = new Canvas(currentPage);
            nextCanvas = new Canvas(nextPage);
            previousCanvas = new Canvas(previousPage);
        }

        private Bitmap renderPage(int width, int height, int target) {
            Bitmap bitmap;
            Canvas canvas;

            if (target == 0) {
                bitmap = currentPage;
                canvas = currentCanvas;
            } else if (target > 0) {
                bitmap = nextPage;
                canvas = nextCanvas;
            } else {
                bitmap = previousPage;
                canvas = previousCanvas;
            }

            // TextPager draws the page for the target straight onto the canvas that is backed by
            // the bitmap chosen above.
            bookPager.drawPage(canvas, target);

            return bitmap;
        }

        @Override
        public void updatePage(CurlPage page, int width, int height, int target) {
            // 正反两面都使用页面图像，背面叠加半透明白色
            page.setBitmap(renderPage(width, height, target), 3);
            page.setColor(Color.argb(127, 255, 255, 255), 2);
        }

        @Override
        public boolean canGoForward() {
            // At the last page a toast is shown, and returning false keeps the curl from turning
            // the page.
            boolean last = bookPager.isLastPage();
            if (last) {
                Navigator.showToast(ReadBook.this, getResources().getString(R.string.xiuxing_book_last));
            }
            return !last;
        }

        @Override
        public boolean canGoBackward() {
            boolean first = bookPager.isFirstPage();
            if (first){
                Navigator.showToast(ReadBook.this, getResources().getString(R.string.xiuxing_book_first));
            }
            return !first;
        }

        @Override
        public void goForward() {
            bookPager.nextPage();
        }

        @Override
        public void goBackward() {
            bookPager.prevPage();
        }
    }

    /**
     * Handles three states: any open submenu closes every menu, a showing top bar hides the top
     * and bottom bars, and otherwise the menu opens.
     */
    private void toggleControls() {
        if (controlPanel.isAnyMenuShowing()) {
            controlPanel.dismissAllMenus();
        } else if (controlPanel.isTopShowing()) {
            controlPanel.dismissTopBottomMenus();
        } else {
            controlPanel.showMenu();
        }
    }

    /**
     * Sets the keep-screen-on flag and starts a timer whose first tick comes one period later. If
     * a timer already exists nothing is rescheduled, so callers stop first to restart the count.
     */
    private void startAutoScroll() {
        keepScreenOn();

        if (timer == null) {
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    public void run() {

                        // The first tick builds a new Message and later ticks take one from the
                        // pool.
                        if (message == null) {
                            message = new Message();
                        } else {
                            message = Message.obtain();
                        }
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                };
            }

            // A daemon timer thread does not keep the process alive.
            timer = new Timer(true);
            timer.schedule(timerTask, timerPeriod, timerPeriod);
        }
    }

    /**
     * Cancels and clears both the task and the timer so startAutoScroll builds fresh ones, then
     * resets tickCount so the idle count starts from zero.
     */
    private void stopAutoScroll() {

        try {
            // The timer is cancelled only inside this check, because the task and the timer are
            // created and cleared together.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        tickCount = 0;
    }

    /**
     * 显示反馈对话框
     */
    public void showFeedbackDialog() {
        final Dialog d = new Dialog(this, R.style.custtom_dialog);
        d.setContentView(R.layout.xiuxing_feedback_dialog);
        final EditText input = (EditText) d.findViewById(R.id.xiuxing_feedback_dialog_input);
        Button confirm = (Button) d.findViewById(R.id.xiuxing_feedback_dialog_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text keeps the dialog open with a tip; with text the dialog closes whether
                // or not the network is up.
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // 网络是否连接?
                    if (NetworkUtil.isNetworkConnected(ReadBook.this)) {
                        // 上传
                        uploadFeedback(text);
                    } else {
                        Navigator.showToast(ReadBook.this, getString(R.string.net_error_title));
                    }
                    d.dismiss();
                } else {
                    Navigator.showToast(ReadBook.this, getString(R.string.xiuxing_feedback_content_empty_tip));
                }
            }
        });

        d.show();
    }

    /**
     * 设置亮度 0-100
     * @param brightness 亮度，小于0表示跟随系统
     */
    public void setBrightness(int brightness) {
        // Values above 100 are clamped; 60 gives a window brightness of 0.6. A negative value
        // stores the system flag, lets the window follow the system and keeps the last manual
        // level in "readlight".
        if (brightness > 100) {
            brightness = 100;
        }
        float result = 1;
        if (brightness < 0) {
            result = -1;
        } else {
            result = brightness * 0.01f;
        }

        // A value of 0 is stored as a manual level here, even though the window brightness is left
        // unchanged below.
        if (result >= 0) {
            prefs.edit().putInt("readlight", brightness).commit();
            prefs.edit().putBoolean("system_brightness", false).commit();
        } else {
            prefs.edit().putBoolean("system_brightness", true).commit();
        }

        WindowManager.LayoutParams lay = getWindow().getAttributes();
        // A result of 0 leaves the window's screenBrightness as it was; a negative result follows the system.
        if (result < 0) {
            lay.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else if (result > 0 && result <= 1) {
            lay.screenBrightness = result;
        }
        getWindow().setAttributes(lay);
    }

    /**
     * 上传反馈
     * @param text 内容
     */
    public void uploadFeedback(String text) {
        // The request goes out first and the progress dialog is shown after it; uploadCallback
        // closes the dialog and reports the status.
        ApiService.feedback(null, text, null, null,
                ChannelInfo.getChannel(this),
                NetworkUtil.getDeviceId(this),
                NetworkUtil.getDeviceModel(),
                String.valueOf(AppVersion.getVersionCode(this)), uploadCallback);

        progressDialog = ProgressDialog.show(this, getString(R.string.uploading), getString(R.string.wait), true);
    }

    /**
     * Does nothing once the activity is finishing. Status 1 means success, any other non-zero
     * status is shown as a duplicate, and 0 means failure.
     */
    public ResultCallback<BaseData> uploadCallback = new ResultCallback<BaseData>() {

        @Override
        public void onResult(BaseData result) {
            if (isFinishing()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.getStatus() == 1) {
                Navigator.showToast(getActivity(), getString(R.string.xiuxing_feedback_submit_successed));
            } else if (result.getStatus() != 0) {
                Navigator.showToast(getActivity(), "你提交了重复的内容");
            } else {
                Navigator.showToast(getActivity(), getString(R.string.xiuxing_upload_failure));
            }
        }

    };

    /**
     * 进度条事件
     * @param pro 进度百分比
     * @return 对应的文本位置
     */
    public int progressToPage(int pro) {
        // Maps a percent to a text offset, for example 50 on a file of length 1001 gives (1001 -
        // 1) * 0.5 = 500.
        float temp = 1.0f * pro / 100;
        return (int) ((bookPager.getFileLength() - 1) * temp);
    }

    /**
     * Shares a screen capture with a title built from the book name.
     */
    public void share() {
        Bitmap bitmap = ShareUtil.captureScreen(getActivity());
        // Dots become slashes so the extension turns into a path segment: "/books/abc.txt" becomes
        // "/books/abc/txt", the split gives ["", "books", "abc", "txt"] and the name is "abc".
        String path = bookPath.replace(".", "/");
        String[] parts = path.split("/");
        // 取扩展名前的文件名作为书名
        String bookName = parts.length - 2 >= 0 ? parts[parts.length - 2] : path;
        String shareTitle = String.format(getString(R.string.xiuxing_share_readbook_1, bookName));
        String shareUrl = getString(R.string.xiuxing_share_url_2);
        ShareUtil.share(getActivity(), bitmap, shareTitle, shareUrl);

    }

    /**
     * 跳转到某一页
     * @param page 文本位置
     */
    public void gotoPage(int page) {
        // Moves the pager to a text offset and makes the curl view draw the pages again.
        bookPager.jumpTo(page);
        curlView.refreshPages();
    }

    /**
     * 设置阅读模式，日间/夜间
     * @param mode 阅读模式
     */
    public void setReadMode(int mode) {
        // Any mode other than 0 or 1 returns before readMode or the preference changes.
        switch (mode) {
            case 0:
                setNightBackground();
                break;
            case 1:
                setDayBackground();
                break;
            default:
                return;
        }

        readMode = mode;
        prefs.edit().putInt("readmode", mode).commit();
    }

    /**
     * 增加字体大小
     */
    public void increaseTextSize() {
        setTextSize(bookPager.getFontSize() + 1);
    }

    /**
     * 减小字体大小
     */
    public void decreaseTextSize() {
        setTextSize(bookPager.getFontSize() - 1);
    }

    /**
     * 返回字体大小
     */
    public int getTextSize() {
        // Unlike setTextSize, this clamps the stored value into min..max, so onCreate always
        // passes a size that setTextSize accepts.
        int size = prefs.getInt("textsize", defaultTextSize);
        if (size > maxTextSize) {
            return maxTextSize;
        }

        if (size < minTextSize) {
            return minTextSize;
        }
        return size;
    }

    /**
     * 返回阅读亮度，跟随系统时返回-1
     */
    public int getBrightness() {
        // The default is true, so a first launch follows the system brightness.
        boolean isSystem = prefs.getBoolean("system_brightness", true);
        if (isSystem) {
            return -1;
        } else {
            int value = prefs.getInt("readlight", 0);
            return value;
        }
    }

    /**
     * 完成阅读，上报阅读时长并关闭
     */
    public void finishReading() {
        // Gives whole seconds since onCreate, for example 125400 ms becomes 125. The merit result
        // arrives later in meritCallback.
        endTime = System.currentTimeMillis();
        int time = (int) ((endTime - startTime) / 1000);
        getAppContext().addMerit(getAppContext(), "read", time, meritCallback);

        finish();
    }

    /**
     * 返回阅读进度
     */
    public float getReadProgress() {
        // Returns a percent of the file length, for example start 250 of length 1000 gives 25.0.
        int length = bookPager.getFileLength();
        return bookPager.getStartPosition() * 1.0f / length * 100;
    }

    /**
     * 跳转下一页
     */
    public void nextPage() {
        // The pager moves first, then gotoPage redraws the curl view at the new start.
        if (!bookPager.isLastPage()) {
            bookPager.nextPage();
            gotoPage(bookPager.getStartPosition());
        }
    }

    /**
     * 跳转上一页
     */
    public void previousPage() {
        if (!bookPager.isFirstPage()) {
            bookPager.prevPage();
            gotoPage(bookPager.getStartPosition());
        }
    }

    /**
     * Returns true when readMode is 0.
     */
    public boolean isDayMode() {
        return readMode == 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity builds no top bar.
        setShowTopBar(false);
        super.onCreate(savedInstanceState);
        //获取屏幕宽高
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        //获取路径参数
        Intent intent = getIntent();
        bookPath = intent.getStringExtra("path");
        // Without a path there is nothing to open, so the activity shows an error and closes.
        if (NetworkUtil.isEmpty(bookPath)) {
            Toast.makeText(this, getString(R.string.xiuxing_book_open_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //设置开始的阅读时间
        startTime = System.currentTimeMillis();

        //设置其应用参数值，如：设置阅读背景
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        int beginPosition = getBeginPosition();
        bookPager = new TextPager(this);
        try {
            bookPager.openFile(bookPath, beginPosition);
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.xiuxing_book_open_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            finish();
            return;
        }

        // Counts timer ticks on the main thread. With mode equal to idleMode, 2400 ticks make 2400
        // / 10 = 240 seconds, and then the timer stops and the screen may turn off.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        tickCount++;
                        int sec = mode == idleMode ? tickCount / 10 : 0;

                        if ((mode == idleMode && sec >= 240)) {
                            stopAutoScroll();
                            releaseScreenOn();
                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };

        setContentView(R.layout.xiuxing_readbook);
        Resources res = getResources();
        // Pixel sizes for the clamp in setTextSize and getTextSize; they are read before the first
        // setTextSize call further down.
        defaultTextSize = res.getDimensionPixelSize(R.dimen.xiuxing_default_ebook_textsize);
        minTextSize = res.getDimensionPixelSize(R.dimen.xiuxing_min_ebook_textsize);
        maxTextSize = res.getDimensionPixelSize(R.dimen.xiuxing_max_ebook_textsize);
        if (Logger.debugEnabled) {
            Logger.debug("---->默认字体大小:" + defaultTextSize);
            Logger.debug("---->最小字体大小:" + minTextSize);
            Logger.debug("---->最大字体大小:" + maxTextSize);
        }

        // 阅读菜单对象初始化
        controlPanel = new ReadMenu(this, findViewById(R.id.readbook_layout));

        // 设置curlView
        curlView = (CurlView) findViewById(R.id.curlview);
        curlView.setOnTouchListener(this);
        // Each size change resizes the pager and builds a new provider so its bitmaps match the
        // view.
        curlView.setSizeChangedObserver(new CurlView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                bookPager.setSize(width, height);

                curlView.setPageProvider(new BookPageProvider(width, height));
            }
        });
        curlView.setBackgroundColor(0xFF202830);
        curlView.setMargins(0, 0, 0, 0);

        // 设置阅读模式
        readMode = getReadMode();
        setReadMode(readMode);

        // 根据默认值初始化亮度
        setBrightness(getBrightness());

        // 设置默认文字大小
        setTextSize(getTextSize());

        // 跳转到某一页
        gotoPage(beginPosition);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key press restarts the idle count.
        stopAutoScroll();
        startAutoScroll();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishReading();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleControls();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        curlView.onPause();

        // 保存记录
        saveBeginPosition(bookPager.getStartPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        curlView.onResume();

        // Restarts the timer and the keep-screen-on flag after resume.
        stopAutoScroll();
        startAutoScroll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAutoScroll();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On a finger down, a tap in a central square with a side of half the view width toggles
        // the controls. For 1080x1920 the side is 540, left is 270 and top is 960 - 270 = 690, so
        // the square runs from (270, 690) to (810, 1230); a tap anywhere else closes the menus.
        int action = event.getAction();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            int l = v.getWidth();
            int h = v.getHeight();
            int touchAreaWidth = l / 2;
            int halfArea = touchAreaWidth / 2;
            int left = touchAreaWidth - halfArea;
            int top = h / 2 - halfArea;
            Rect rect = new Rect(left, top, left + touchAreaWidth, touchAreaWidth + top);

            if (rect.contains((int) event.getX(), (int) event.getY())) {
                toggleControls();
                return true;
            }

            controlPanel.dismissAllMenus();
        }

        // Returning false lets the curl view handle the touch for page turning.
        return false;
    }

    /**
     * Shows a toast when there is bonus merit, then copies merit, practice and upgrade experience
     * from the result into the stored user info.
     */
    SelectionListener<MeritAction> meritCallback = new SelectionListener<MeritAction>() {
        @Override
        public void onItemChanged(int code) {

        }

        @Override
        public void onItemSelected(MeritAction m) {
            if (m != null) {
                if (m.getBonusMerit() > 0) {
                    Navigator.showToast(ReadBook.this,
                            String.format(getString(R.string.xiuxing_merit),
                                    getString(R.string.xiuxing_merit_read), m.getBonusMerit()));
                }

                UserInfo userInfo = userManager.getUserInfo();
                userInfo.setMerit(m.getMerit());
                userInfo.setPractice(m.getPractice());
                userInfo.setUpgradeExperience(m.getUpgrade());
                userManager.saveUserInfo(userInfo);
            }
        }
    };
    /**
     * Declared after meritCallback but read only when the callback runs, by which point it is set.
     */
    private UserManager userManager = UserManager.getInstance();

    /**
     * 显示书签，我的书签
     */
    public void showBookmarks() {
        // A null list shows nothing and an empty list still opens the dialog.
        ArrayList<MarkVo> marks = BookDao.getMarks(getActivity(), bookPath);
        if (marks == null) return;

        MarkDialog dialog = new MarkDialog(this, marks, R.style.OMSMMCBaseDialogStyle, new MarkDialog.OnMarkSelectedListener() {
            @Override
            public void onMarkSelected(MarkDialog dialog, MarkVo mark) {
                gotoPage(mark.getBegin());
                dialog.dismiss();
            }
        });
        dialog.setTitle(getString(R.string.xiuxing_markbook_my));
        dialog.show();
    }

    /**
     * 添加书签
     */
    public void addBookmark() {
        try {
            // The timestamp stored with the bookmark.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm ss");
            String time = df.format(new Date());

            ContentValues initialValues = new ContentValues();
            initialValues.put("path", bookPath);
            initialValues.put("begin", bookPager.getStartPosition());
            initialValues.put("word", bookPager.getFirstLine());
            initialValues.put("time", time);
            BookDao.addMark(this, initialValues);
            Toast.makeText(this, getString(R.string.xiuxing_markbook_successed), Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            Toast.makeText(this, getString(R.string.xiuxing_markbook_exits), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.xiuxing_markbook_error), Toast.LENGTH_SHORT).show();
        }
    }

}
