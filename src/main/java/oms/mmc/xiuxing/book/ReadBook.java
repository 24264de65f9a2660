/*
 * A full-screen activity that pages through a text file, reading from the path passed in the
 * "path" intent extra. A TextPager lays out text and draws pages into two screen-sized bitmaps
 * through the static canvases, and a PageView shows those bitmaps. The menu key toggles a top
 * action bar and a bottom tab bar. Each of the four bottom tabs opens a popup through showTab:
 * font size, brightness and night mode, bookmarks, and reading progress. Settings and the per-book
 * start offset persist in the "config" SharedPreferences, and bookmarks go through BookDao. Any
 * change that affects layout calls pageLoader.jumpTo(readPosition) and then redrawPage.
 */
package oms.mmc.xiuxing.book;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import oms.mmc.device.DeviceInfo;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.social.SocialShare;
import oms.mmc.util.UuidUtil;
import oms.mmc.xiuxing.api.ApiClient;
import oms.mmc.xiuxing.api.ResponseData;
import oms.mmc.xiuxing.api.ResultListener;
import oms.mmc.xiuxingzhe.bean.MarkVo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.database.BookDao;
import oms.mmc.xiuxingzhe.reader.TextPager;
import oms.mmc.xiuxingzhe.view.MarkDialog;

public class ReadBook extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * These are draw targets that wrap frontBitmap and backBitmap. redrawPage paints the current
	 * page into the front canvas and the following page into the back canvas, then hands both
	 * bitmaps to pageView.
	 */
	public static Canvas frontCanvas;
	public static Canvas backCanvas;
	public static String extraInfo;
	TextPager pageLoader;

	Bitmap frontBitmap;
	Bitmap backBitmap;
	PageView pageView;

	PopupWindow topBarPopup;
	PopupWindow bottomBarPopup;
	private PopupWindow menuPopup;
	private PopupWindow sizePopup;
	private PopupWindow lightPopup;
	private PopupWindow markPopup;
	private PopupWindow progressPopup;

	private LinearLayout tabBarLayout;
	private TextView sizeTab;
	private TextView lightTab;
	private TextView markTab;
	private TextView progressTab;
	private View tabBarView;
	private View menuView;
	private View sizeView;
	private View lightView;
	private View markView;
	private View progressView;
	private View actionBarView;

	
	private SeekBar sizeSeekBar;
	private SeekBar lightSeekBar;
	private SeekBar progressSeekBar;
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private boolean initialized;
	ProgressDialog progressDialog;
	private Button correctButton;
	String bookPath;
	private int clickedTab = 0;
	private int activeTab = 0;
	private TextView progressText;
	private Button closeButton;
	private Button saveMarkButton;
	private Button listMarkButton;
	private ImageButton nightButton;
	private String sourceTag = null;
	/**
	 * This is the offset into the book text that drives redraws. It is restored from the key
	 * bookPath + "begin", refreshed from pageLoader.getStartPosition(), set by the progress bar
	 * and saved into bookmarks as "begin".
	 */
	static int readPosition = 0;

	private BookDao bookDatabase;
	/**
	 * This is loaded from the key bookPath + "count" in onCreate and defaults to 1.
	 */
	protected long pageCount = 1;
	private WindowManager.LayoutParams windowParams;
	private MarkDialog markListDialog = null;
	Context baseContext = null;
	
	protected int pageStep = 1;
	/**
	 * This holds the loader's first line as of the last redraw. A saved bookmark stores it under
	 * "word".
	 */
	static String currentText = "";

	private Resources resources;

	int screenHeight;
	int contentHeight;
	private RelativeLayout actionBarLayout;
	private Button backButton;
	private Button shareButton;
	/**
	 * This tracks whether the top and bottom bars are shown. onKeyUp, onKeyDown and the close
	 * button set it back in step whenever they show or dismiss the bars.
	 */
	Boolean menuVisible = false;

	/**
	 * The window brightness is this value divided by 10, with a floor of 0.01. It is persisted
	 * under "light" with a default of 5.
	 */
	private int brightness;
	private Boolean nightMode;

	// Selecting the already active tab again toggles its popups instead of reopening them.
	private void showTab(int level) {
		// The popups sit above the bottom bar, offset by a width-scaled amount. On a
		// 480-pixel-wide screen the offset is 480 * 45 / 320 = 67 pixels.
		int paddingBar = screenWidth * 45 / 320;

		// A new tab, or level 0, always shows its popup. Since activeTab starts at 0, the first
		// tab click always takes this branch.
		if (level != activeTab || level == 0) {
			// All popups are dismissed first, so the previous tab's popup does not stay open under
			// the new one.
			if (menuPopup.isShowing()) {
				hidePopups();
			}
			menuPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, paddingBar);

			if (level == 1) {
				sizePopup.showAtLocation(pageView, Gravity.BOTTOM, 0, paddingBar);
				sizeSeekBar = (SeekBar) sizeView.findViewById(R.id.an);

				fontSize = prefs.getInt("size", 20);

				// The bar is offset by 15 from the font size. The default size 20 puts the bar at
				// 5, and onProgressChanged adds the 15 back.
				sizeSeekBar.setProgress(fontSize - 15);
				sizeSeekBar.setOnSeekBarChangeListener(this);

			}

			if (level == 2) {
				lightPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, paddingBar);
				lightSeekBar = (SeekBar) lightView.findViewById(R.id.ao);
				nightButton = (ImageButton) lightView.findViewById(R.id.D);

				// Brightness and nightMode are reread before the seek bar and button show them, so
				// they reflect the last saved values.
				loadPreferences();

				lightSeekBar.setProgress(brightness);

				if (nightMode) {
					pageLoader.setBackground(BitmapFactory.decodeResource(this.getResources(),
							R.drawable.j));
				} else {

					pageLoader.setBackground(BitmapFactory.decodeResource(this.getResources(),
							R.drawable.i));
				}
				if (nightMode) {
					nightButton.setBackgroundResource(R.drawable.al);

				} else {
					nightButton.setBackgroundResource(R.drawable.ak);
				}
				nightButton.setOnClickListener(this);
				lightSeekBar.setOnSeekBarChangeListener(this);
			}

			if (level == 3) {
				markPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, paddingBar);
				saveMarkButton = (Button) markView.findViewById(R.id.E);
				listMarkButton = (Button) markView.findViewById(R.id.F);
				saveMarkButton.setOnClickListener(this);
				listMarkButton.setOnClickListener(this);
			}

			if (level == 4) {
				progressPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, paddingBar);
				closeButton = (Button) progressView.findViewById(R.id.G);
				progressSeekBar = (SeekBar) progressView.findViewById(R.id.ap);
				progressText = (TextView) progressView.findViewById(R.id.N);
				// As an example, an offset of 2500 in a text of length 10000 gives 0.25, which
				// formats to "25" with the label "25%". Pattern "#0" rounds to a whole number
				// without grouping, so the string parses back to an int for the bar.
				float per = (float) (readPosition * 1.0 / pageLoader.getFileLength());
				DecimalFormat df = new DecimalFormat("#0");
				String text;
				text = new StringBuilder(String.valueOf(df.format(per * 100)))
						.append("%").toString();
				progressText.setText(text);
				progressSeekBar.setProgress(Integer.parseInt(df
						.format(per * 100)));
				progressSeekBar.setOnSeekBarChangeListener(this);
				closeButton.setOnClickListener(this);

			}
			activeTab = level;
		} else {
			// Clicking the active tab again toggles the menu. If the menu is showing, every popup
			// closes; otherwise the same tab's popup is shown again.
			if (menuPopup.isShowing()) {
				hidePopups();
			} else {
				menuPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, paddingBar);

				if (level == 1) {
					sizePopup.showAtLocation(pageView, Gravity.BOTTOM, 0, paddingBar);
					sizeSeekBar = (SeekBar) sizeView.findViewById(R.id.an);

					fontSize = prefs.getInt("size", 20);

					sizeSeekBar.setProgress(fontSize - 15);
					sizeSeekBar.setOnSeekBarChangeListener(this);
				}

				if (level == 2) {
					lightPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, paddingBar);
					lightSeekBar = (SeekBar) lightView.findViewById(R.id.ao);
					nightButton = (ImageButton) lightView.findViewById(R.id.D);

					loadPreferences();

					lightSeekBar.setProgress(brightness);
					if (nightMode) {
						nightButton.setBackgroundResource(R.drawable.al);

					} else {
						tabBarLayout.setBackgroundResource(R.drawable.g);
						actionBarLayout.setBackgroundResource(R.drawable.g);
						nightButton.setBackgroundResource(R.drawable.ak);
					}
					nightButton.setOnClickListener(this);
					lightSeekBar.setOnSeekBarChangeListener(this);
				}

				if (level == 3) {
					markPopup.showAtLocation(pageView, Gravity.BOTTOM, 0,
							menuView.getHeight());
					saveMarkButton = (Button) markView.findViewById(R.id.E);
					listMarkButton = (Button) markView.findViewById(R.id.F);
					saveMarkButton.setOnClickListener(this);
					listMarkButton.setOnClickListener(this);
				}

				if (level == 4) {
					progressPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, paddingBar);
					closeButton = (Button) progressView.findViewById(R.id.G);
					progressSeekBar = (SeekBar) progressView.findViewById(R.id.ap);
					progressText = (TextView) progressView.findViewById(R.id.N);
					float per = (float) (readPosition * 1.0 / pageLoader.getFileLength());
					DecimalFormat df = new DecimalFormat("#0");
					String text;
					text = new StringBuilder(String.valueOf(df.format(per * 100)))
							.append("%").toString();
					progressText.setText(text);
					progressSeekBar.setProgress(Integer.parseInt(df
							.format(per * 100)));
					progressSeekBar.setOnSeekBarChangeListener(this);
					closeButton.setOnClickListener(this);

				}
			}

			activeTab = level;
		}
		return;
	}

	/**
	 * This reads brightness and the night flag from prefs. Several callers run it before they
	 * touch the bars, the light seek bar or the loader colours.
	 */
	private void loadPreferences() {
		brightness = prefs.getInt("light", 5);
		nightMode = prefs.getBoolean("night", false);
	}

	/**
	 * This writes the light seek bar's value and the current nightMode, then commits. Any
	 * exception, for example one from a light seek bar that was never looked up, is swallowed, so
	 * nothing is saved in that case.
	 */
	private void savePreferences() {
		try {
			brightness = lightSeekBar.getProgress();
			prefsEditor.putInt("light", brightness);
			if (nightMode)
				prefsEditor.putBoolean("night", true);
			else
				prefsEditor.putBoolean("night", false);
			prefsEditor.commit();
		} catch (Exception e) {

		}
	}

	/**
	 * This shows both bars and looks up their child views on every call. It then colours the bars
	 * from the stored night flag and wires every tab and action button to onClick.
	 */
	public final void showBars() {
		topBarPopup.showAtLocation(pageView, Gravity.TOP, 0, 0);
		bottomBarPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, 0);
		sizeTab = (TextView) tabBarView.findViewById(R.id.d);
		lightTab = (TextView) tabBarView.findViewById(R.id.e);
		markTab = (TextView) tabBarView.findViewById(R.id.f);
		progressTab = (TextView) tabBarView.findViewById(R.id.g);
		tabBarLayout = (LinearLayout) tabBarView.findViewById(R.id.i);
		actionBarLayout = (RelativeLayout) actionBarView
				.findViewById(R.id.j);
		backButton = (Button) actionBarView.findViewById(R.id.aM);
		correctButton = (Button) actionBarView.findViewById(R.id.aN);
		shareButton = (Button) actionBarView.findViewById(R.id.aO);

		loadPreferences();
		if (nightMode) {
			tabBarLayout.setBackgroundResource(R.drawable.e);
			actionBarLayout.setBackgroundResource(R.drawable.e);
		} else {
			tabBarLayout.setBackgroundResource(R.drawable.g);
			actionBarLayout.setBackgroundResource(R.drawable.g);
		}

		sizeTab.setOnClickListener(this);
		lightTab.setOnClickListener(this);
		markTab.setOnClickListener(this);
		progressTab.setOnClickListener(this);

		backButton.setOnClickListener(this);
		correctButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	int screenWidth;
	public Handler uiHandler = new ReadHandler(this);
	int margin = 0;
	private int fontSize = 30;

	/**
	 * This sends the text as feedback along with the device IMEI, a UUID and the model name, with
	 * requestCallback receiving the result. It then keeps an indeterminate progress dialog in
	 * progressDialog.
	 */
	public final void submitContent(String content) {
		String imei = DeviceInfo.getImei(this);
		String uuid = UuidUtil.getUuid(this);
		String model = android.os.Build.MODEL;

		ResultListener<ResponseData> callback = requestCallback;
		ApiClient.sendFeedback(null, content, null, null,
				imei, uuid, model, callback);

		progressDialog = ProgressDialog.show(this, this.getString(R.string.w),
				this.getString(R.string.x), true);
	}

	public ResultListener<ResponseData> requestCallback = new FeedbackCallback(this);

	/**
	 * This closes the menu popup and the four tab popups. The top and bottom bars are dismissed
	 * separately by their callers.
	 */
	public final void hidePopups() {
		menuPopup.dismiss();
		sizePopup.dismiss();
		lightPopup.dismiss();
		markPopup.dismiss();
		progressPopup.dismiss();
	};

	/**
	 * This redraws the current page to the front canvas, then advances the loader. It takes the
	 * loader's new start position and first line as readPosition and currentText. A
	 * RuntimeException from nextPage, such as at the end of the text, is ignored, and the back
	 * canvas is drawn from whatever state the loader is in.
	 */
	public final void redrawPage() {
		pageView.reset();
		pageLoader.drawPage(frontCanvas, 0);
		try {
			pageLoader.nextPage();
			readPosition = pageLoader.getStartPosition();
			currentText = pageLoader.getFirstLine();
		} catch (RuntimeException e) {
		}
		pageLoader.drawPage(backCanvas, 0);
		pageView.setBitmaps(frontBitmap, backBitmap);
		pageView.postInvalidate();
	}

	/**
	 * Clicks are dispatched by view id. The four tab ids map to levels 1 to 4 for showTab; the
	 * other ids come from the popups, the action bar and the night button.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.d) {
			clickedTab = 1;
			showTab(clickedTab);
		} else if (id == R.id.e) {
			clickedTab = 2;
			showTab(clickedTab);
		} else if (id == R.id.f) {
			clickedTab = 3;
			showTab(clickedTab);
		} else if (id == R.id.g) {
			clickedTab = 4;
			showTab(clickedTab);
		} else if (id == R.id.D) {
			// The night toggle swaps the bar backgrounds, the text colour (28,28,28 for day and
			// 128,128,128 for night), the button image and the page background, then persists the
			// new flag.
			if (nightMode) {
				tabBarLayout.setBackgroundResource(R.drawable.g);
				actionBarLayout.setBackgroundResource(R.drawable.g);
				pageLoader.setTextColor(Color.rgb(28, 28, 28));
				nightButton.setBackgroundResource(R.drawable.ak);
				nightMode = false;
				pageLoader.setBackground(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.i));
			} else {
				tabBarLayout.setBackgroundResource(R.drawable.e);
				actionBarLayout.setBackgroundResource(R.drawable.e);
				pageLoader.setTextColor(Color.rgb(128, 128, 128));
				nightButton.setBackgroundResource(R.drawable.al);
				nightMode = true;
				pageLoader.setBackground(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.j));
			}
			savePreferences();
			// Jumping to readPosition makes redrawPage lay out the page again from there with the
			// new colours.
			pageLoader.jumpTo(readPosition);
			redrawPage();

		} else if (id == R.id.E) {

			// A bookmark row stores the path, the offset as a string, the current first line and a
			// minute-and-second timestamp.
			try {
				SimpleDateFormat formator = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm ss");
				String time = formator.format(new java.util.Date());
				ContentValues searchContent;
				searchContent = new ContentValues();
				searchContent.put("path", bookPath);
				searchContent.put("begin", new StringBuilder(String
						.valueOf(readPosition)).toString());
				searchContent.put("word", currentText);
				searchContent.put("time", time);

				BookDao.addMark(this, searchContent);
				Toast.makeText(this, getString(R.string.aF), Toast.LENGTH_SHORT).show();
			} catch (SQLException e) {
				Toast.makeText(this, getString(R.string.aC), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.aB), Toast.LENGTH_SHORT).show();
			}

			menuPopup.dismiss();
			markPopup.dismiss();

		} else if (id == R.id.F) {
			// If getMarks returns null, no dialog opens, but the menu and mark popups still close.
			// The dialog gets uiHandler, cast to ReadHandler.
			ArrayList<MarkVo> listItem;
			listItem = BookDao.getMarks(this, bookPath);
			if (listItem != null) {
				markListDialog = new MarkDialog(this, listItem,
						R.style.a, (ReadHandler) uiHandler);
				markListDialog.setCancelable(false);
				markListDialog.setTitle(getString(R.string.aD));

				markListDialog.show();
			}
			menuPopup.dismiss();
			markPopup.dismiss();
		} else if (id == R.id.G) {
			// This leaves menu mode: it drops the force-not-fullscreen flag, hides the bars and
			// popups, and redraws from readPosition.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			menuVisible = false;
			bottomBarPopup.dismiss();
			topBarPopup.dismiss();
			hidePopups();
			pageLoader.jumpTo(readPosition);
			redrawPage();
		} else if (id == R.id.aM) {
			finish();
		} else if (id == R.id.aN) {
			MobclickAgent.onEvent(ReadBook.this, "cangjingge", "纠错");
			// A correction dialog is built here. Its button's CorrectionClickListener receives the
			// edit text and the dialog.
			final Dialog dialog = new Dialog(ReadBook.this, R.style.d);
			dialog.setContentView(R.layout.w);
			final EditText correctEditText = (EditText) dialog.findViewById(R.id.bC);

			Button correctBtn = (Button) dialog.findViewById(R.id.bB);
			correctBtn.setOnClickListener(new CorrectionClickListener(this, correctEditText, dialog));
			dialog.show();
		} else if (id == R.id.aO) {
			MobclickAgent.onEvent(ReadBook.this, "cangjingge", "经书分享");
			// The drawing cache on the decor view is turned on before that view is passed to
			// shareScreen.
			View view = getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			SocialShare share = new SocialShare(this);
			// For example, "books/abc.txt" becomes "books/abc/txt", which splits to books, abc and
			// txt, giving "abc". A path with no separators or dots gives a single segment, so the
			// whole string is used.
			String book = bookPath.replace(".", "/");
			// The book name is the path segment just before the file extension.
			String[] parts = book.split("/");
			String bookName = parts.length - 2 >= 0 ? parts[parts.length - 2] : book;
			share.shareScreen(this, String.format(getString(R.string.bc, bookName)),
					getString(R.string.bf), view);
		}
	}

	/**
	 * The order here matters. Window features and flags are set before setContentView. The bitmaps
	 * and canvases exist before PageView and the loader draw into them, and prefs are read before
	 * the loader is configured.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    baseContext = this.getBaseContext();
	    ((AppContext) getApplication()).addActivity(this);
		resources = getResources();

		initialized = false;

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// On a 480x800 screen the margin is 480 * 20 / 320 = 30, and contentHeight is 800 - 480 /
		// 320 = 799.
		margin = screenWidth * 20 / 320;
		contentHeight = screenHeight - (screenWidth / 320);

		frontBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		backBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		frontCanvas = new Canvas(frontBitmap);
		backCanvas = new Canvas(backBitmap);

		pageView = new PageView(this, screenWidth, contentHeight);
		setContentView(R.layout.ad);
		RelativeLayout bookPageLayout = (RelativeLayout) findViewById(R.id.al);
		bookPageLayout.addView(pageView);
		Intent intent = getIntent();
		bookPath = intent.getStringExtra("path");
		sourceTag = intent.getStringExtra("ccc");
		// Both slots start as the front bitmap, because at this point only the first page is
		// drawn, into frontCanvas.
		pageView.setBitmaps(frontBitmap, frontBitmap);

		pageView.setOnTouchListener(new PageTouchListener(this));

		tabBarView = getLayoutInflater().inflate(R.layout.c,
				null);
		menuView = getLayoutInflater().inflate(R.layout.j, null);
		bottomBarPopup = new PopupWindow(tabBarView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		actionBarView = getLayoutInflater().inflate(R.layout.k, null);
		topBarPopup = new PopupWindow(actionBarView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// The bars are non-focusable and touchable outside, so touches outside them still reach
		// the activity.
		bottomBarPopup.setFocusable(false);
		topBarPopup.setFocusable(false);
		topBarPopup.setOutsideTouchable(true);
		bottomBarPopup.setOutsideTouchable(true);
		menuPopup = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		sizeView = getLayoutInflater().inflate(R.layout.f, null);
		sizePopup = new PopupWindow(sizeView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lightView = getLayoutInflater().inflate(R.layout.g, null);
		lightPopup = new PopupWindow(lightView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		markView = getLayoutInflater().inflate(R.layout.h, null);
		markPopup = new PopupWindow(markView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		progressView = getLayoutInflater().inflate(R.layout.i,
				null);
		progressPopup = new PopupWindow(progressView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		prefs = getSharedPreferences("config", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// If no size is stored, the font size falls back to the width-scaled margin, for example
		// 30 on a 480-wide screen.
		fontSize = prefs.getInt("size", margin);
		loadPreferences();

		pageCount = prefs.getLong(bookPath + "count", 1);

		windowParams = getWindow().getAttributes();
		// A stored brightness of 0 becomes 0.01, which keeps the screen from going fully dark; 5
		// becomes 0.5.
		windowParams.screenBrightness = ((brightness / 10.0f) < 0.01f ? 0.01f
				: (brightness / 10.0f));
		getWindow().setAttributes(windowParams);

		pageLoader = new TextPager(this);

		if (nightMode) {
			pageLoader.setBackground(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.j));
			pageLoader.setTextColor(Color.rgb(128, 128, 128));
		} else {
			pageLoader.setBackground(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.i));
			pageLoader.setTextColor(Color.rgb(28, 28, 28));
		}
		// The saved offset for this book, default 0, is the position openFile starts from. setSize
		// and setFontSize are applied before the first drawPage. An IOException only shows a
		// toast.
		readPosition = prefs.getInt(bookPath + "begin", 0);
		try {
			pageLoader.openFile(bookPath, readPosition);
			pageLoader.setSize(screenWidth, contentHeight);
			pageLoader.setFontSize(fontSize);
			pageLoader.drawPage(frontCanvas, 0);
		} catch (IOException e) {
			Toast.makeText(this, resources.getString(R.string.G),
					Toast.LENGTH_SHORT).show();
		}
		bookDatabase =BookDao.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageLoader = null;
		pageView = null;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When launched with "ccc" in the extra of the same name, back always finishes.
			// Otherwise the first back press closes a shown menu and a second one finishes.
			if (sourceTag != null) {
				if (sourceTag.equals("ccc")) {
					finish();
				} else {
					if (menuVisible) {
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						menuVisible = false;
						bottomBarPopup.dismiss();
						topBarPopup.dismiss();
						hidePopups();
					} else {
						finish();
					}
				}

			} else {
				if (menuVisible) {
					hidePopups();
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					menuVisible = false;
					bottomBarPopup.dismiss();
					topBarPopup.dismiss();
				} else {
					finish();
				}
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!menuVisible) {
				menuVisible = true;
				showBars();
			} else {
				menuVisible = false;
				bottomBarPopup.dismiss();
				topBarPopup.dismiss();
				hidePopups();
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int id = seekBar.getId();

		if (id == R.id.an) {
			fontSize = sizeSeekBar.getProgress() + 15;
			try {
				fontSize = sizeSeekBar.getProgress() + 15;
				prefsEditor.putInt("size", fontSize);
				prefsEditor.commit();
			} catch (Exception e) {

			}

			// Changing the size reflows the text, so the page is laid out again from readPosition.
			pageLoader.setFontSize(fontSize);

			pageLoader.jumpTo(readPosition);

			redrawPage();
		} else if (id == R.id.ao) {
			brightness = lightSeekBar.getProgress();
			savePreferences();

			// The new value is applied to the live window attributes so the change shows at once.
			windowParams.screenBrightness = ((brightness / 10.0f) < 0.01f ? 0.01f
					: (brightness / 10.0f));
			getWindow().setAttributes(windowParams);
		} else if (id == R.id.ap && fromUser) {
			int end = progressSeekBar.getProgress();
			progressText.setText(new StringBuilder(String.valueOf(end))
					.append("%").toString());

			// Integer math, multiplied before dividing: with a text length of 10001 and the bar at
			// 37, the position is 10000 * 37 / 100 = 3700.
			readPosition = (pageLoader.getFileLength() - 1) * end / 100;

			// The new offset is committed under bookPath + "begin", the key onCreate restores
			// from.
			prefsEditor.putInt(bookPath + "begin", readPosition);
			prefsEditor.commit();

			pageLoader.jumpTo(readPosition);
			// At 100% the computed position is the last byte, so the loader steps back one page
			// before redrawing.
			if (end == 100) {

				try {
					pageLoader.prevPage();
					readPosition = pageLoader.getStartPosition();
				} catch (RuntimeException e) {
				}

			}
			redrawPage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
