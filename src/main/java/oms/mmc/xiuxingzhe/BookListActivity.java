/*
 * Bookshelf screen that lists local books in a grid by category. onCreate scans the book files,
 * binds the header buttons and builds the category popup items. Each onResume reloads bookList
 * from BookDao for currentTab and installs a new BookAdapter, and that list is shared by the
 * adapter, the tap handler and the delete path. A tap opens ReadBook for the book's file. A long
 * press asks for confirmation, then clears the book's database records, file and preference keys
 * and reloads the list. The header title toggles the category popup.
 */
package oms.mmc.xiuxingzhe;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.mmc.util.NetworkUtil;
import oms.mmc.util.TextConverter;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.database.BookDao;
import oms.mmc.xiuxingzhe.util.BookImporter;
import oms.mmc.xiuxingzhe.util.SharedList;
import oms.mmc.xiuxingzhe.view.MenuPopup;
import oms.mmc.xiuxingzhe.view.VerticalTextView;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class BookListActivity extends BaseXXZMMCActivity implements View.OnClickListener {

	private GridView bookGridView;
	private Intent readIntent;
	private BookAdapter adapter;
	/**
	 * Position of the last long press, written before the delete dialog opens and read again when
	 * its confirm button is pressed.
	 */
	private int selectedIndex;

	private Button rightButton;
	private Button leftButton;

	private MenuPopup popWindow;
	private Button titleButton;


	private ArrayList<MenuPopup.MenuItem2> popItems;
	private RelativeLayout headLayout;

	private int screenWidth;
	private int screenHeight;
	private float widthRatio;
	private float heightRatio;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Null until the first setCategory call and replaced on every reload; BookAdapter reads this
	 * field directly.
	 */
	private List<HashMap<String, String>> bookList = null;
	protected ProgressDialog progressDialog = null;
	protected ProgressDialog loadingDialog = null;

	/**
	 * Category index 0 to 5, reapplied on resume and after each delete.
	 */
	private int currentTab = 0;

	private UserManager userManager = UserManager.getInstance();

	SelectionListener<MeritAction> meritListener = new SelectionListener<MeritAction>() {

		@Override
		public void onItemChanged(int position) {
		}

		// For a non-null item, a toast with the bonus practice is shown only when merit is
		// positive, and merit, practice and upgrade experience are then always copied onto the
		// saved user info.
		@Override
		public void onItemSelected(MeritAction item) {
			// 弹出消息框
			// 显示分别添加了多少功德
			if (item != null) {
				// 如果有功德的话，就弹出吐丝的框
				if (item.getMerit() > 0) {
					Navigator.showToast(BookListActivity.this, String.format(BookListActivity.this.getString(R.string.xiuxing_lifo_merit), item.getBonusPractice()));
				}
				UserInfo info = userManager.getUserInfo();
				info.setMerit(item.getMerit());
				info.setPractice(item.getPractice());
				info.setUpgradeExperience(item.getUpgrade());
				userManager.saveUserInfo(info);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setShowTopBar(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_bookshelf_activity);

		// Book files are scanned here, before onResume first loads the list through setCategory.
		BookImporter.scanBookFiles(getActivity());

		// bindViews has to run before any setCategory call, because setCategory writes to
		// titleButton.
		bindViews();
		initLayout();

		// The "config" preferences hold per-book keys built from the file path, and deleteBook
		// removes them.
		prefs = getActivity().getSharedPreferences("config", android.content.Context.MODE_PRIVATE);

		bookGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored in a field because the dialog's confirm callback reads it
				// later.
				selectedIndex = position;
				showDeleteDialog();
				return true;
			}
		});

		bookGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (NetworkUtil.hasSdCard()) {
					// 点击跳转
					String path = null;
					try {
						path = bookList.get(position).get("path");
						// Progress is recorded before the size check, so it is recorded even for
						// an empty file.
						BookDao.updateBookProgress(getActivity(), 1, path);// 记录更新
						File file = new File(path);
						// File.length() also returns 0 for a missing file, so a book whose file is
						// gone gets the empty-file toast instead of opening.
						if (file.length() == 0) {
							Navigator.showToast(getActivity(), getString(R.string.xiuxing_file_empty));
						} else {
							readIntent = new Intent();
							readIntent.setClass(getActivity(), ReadBook.class);
							readIntent.putExtra("path", path);
							startActivityForResult(readIntent, 333);
						}

					} catch (SQLException e) {
						// Errors are only printed; the user sees no message.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Navigator.showToast(getActivity(), R.string.sd_not_exist);
				}
			}
		});
		
		SharedList.items.add(this);
	}

	private void addCategoryItems(Button title, ArrayList<MenuPopup.MenuItem2> items) {
		// Each item's id is the list size at insertion, so ids run 0 to 5 in the same order as the
		// setCategory values each item passes.
		items.add(new MenuPopup.MenuItem2(items.size(), getString(R.string.xiuxing_book_complete), new MenuPopup.OnMenuItemClickListener() {
			@Override
			public void onClick(View v, MenuPopup popup) {
				setCategory(0);
				popup.close();
				MobclickAgent.onEvent(getActivity(), "my bookshelf", "全部");
			}
		}));

		items.add(new MenuPopup.MenuItem2(items.size(), getString(R.string.xiuxing_book_fojing), new MenuPopup.OnMenuItemClickListener() {
			@Override
			public void onClick(View v, MenuPopup popup) {
				setCategory(1);
				popup.close();
				MobclickAgent.onEvent(getActivity(), "my bookshelf", "佛经");
			}
		}));

		items.add(new MenuPopup.MenuItem2(items.size(), getString(R.string.xiuxing_book_yanjiu), new MenuPopup.OnMenuItemClickListener() {
			@Override
			public void onClick(View v, MenuPopup popup) {
				setCategory(2);
				popup.close();
				MobclickAgent.onEvent(getActivity(), "my bookshelf", "研究");
			}
		}));

		items.add(new MenuPopup.MenuItem2(items.size(), getString(R.string.xiuxing_book_yiwen), new MenuPopup.OnMenuItemClickListener() {
			@Override
			public void onClick(View v, MenuPopup popup) {
				setCategory(3);
				popup.close();
				MobclickAgent.onEvent(getActivity(), "my bookshelf", "译文");
			}
		}));

		items.add(new MenuPopup.MenuItem2(items.size(), getString(R.string.xiuxing_book_zhouyu), new MenuPopup.OnMenuItemClickListener() {
			@Override
			public void onClick(View v, MenuPopup popup) {
				setCategory(4);
				popup.close();
				MobclickAgent.onEvent(getActivity(), "my bookshelf", "咒语");
			}
		}));

		items.add(new MenuPopup.MenuItem2(items.size(), getString(R.string.xiuxing_book_shanshu), new MenuPopup.OnMenuItemClickListener() {
			@Override
			public void onClick(View v, MenuPopup popup) {
				setCategory(5);
				popup.close();
				MobclickAgent.onEvent(getActivity(), "my bookshelf", "善书");
			}
		}));

	}

	
	private void deleteBook(int selectedIndex){
		HashMap<String, String> book = bookList.get(selectedIndex);
		String path = book.get("path");
		String name = book.get("name");
		// Integer.valueOf runs outside the try, so a non-numeric type throws NumberFormatException
		// before anything is deleted.
		int type = Integer.valueOf(book.get("type"));
		
		try {
			// The download record and all bookmarks are cleared before the file is deleted; the
			// toast reports only whether the file deletion worked.
			BookDao.clearBookDownload(getActivity(), name, type);// 清除下载记录
			BookDao.deleteMarksByType(getActivity(), path, type);// 清除所有的书签
			if (new File(path).delete()) {
				Navigator.showToast(getActivity(), R.string.xiuxing_delete_successed);
			} else {
				Navigator.showToast(getActivity(), R.string.xiuxing_delete_error);
			}
			// Removes the reading-state keys, e.g. path "/sdcard/a.txt" gives
			// "/sdcard/a.txtjumpPage", "/sdcard/a.txtcount" and "/sdcard/a.txtbegin"; commit
			// writes synchronously.
			prefsEditor = prefs.edit();
			prefsEditor.remove(path + "jumpPage");
			prefsEditor.remove(path + "count");
			prefsEditor.remove(path + "begin");
			prefsEditor.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The current tab is reloaded even when an exception was caught above.
		setCategory(currentTab);
		
		
	}
	
	public void showDeleteDialog() {
		String name = bookList.get(selectedIndex).get("name");
		String message = String.format(getString(R.string.xiuxing_book_delete_content),name);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener; only the positive button deletes.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					deleteBook(selectedIndex);
				}
			}
		};
		new CustomDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.xiuxing_confirm, listener).setNegativeButton(R.string.xiuxing_cancel, listener).show();



	}

	public void setCategory(int category) {
		currentTab = category;

		// A category outside 0 to 5 leaves the title unchanged but is still queried.
		switch (category) {
		case 0:
			titleButton.setText(getString(R.string.xiuxing_bookshelf_head_text));
			break;
		case 1:
			titleButton.setText(getString(R.string.xiuxing_book_fojing));
			break;
		case 2:
			titleButton.setText(getString(R.string.xiuxing_book_yanjiu));
			break;
		case 3:
			titleButton.setText(getString(R.string.xiuxing_book_yiwen));
			break;
		case 4:
			titleButton.setText(getString(R.string.xiuxing_book_zhouyu));
			break;
		case 5:
			titleButton.setText(getString(R.string.xiuxing_book_shanshu));
			break;
		}

		// A new adapter is installed only when the query returns a list.
		bookList = BookDao.getBookMaps(getActivity(), category, 1);
		if (bookList != null) {
			adapter = new BookAdapter();
			bookGridView.setAdapter(adapter);
		}

	}

	public void bindViews() {
		leftButton = (Button) findViewById(R.id.xiuxing_bookshelf_head_left_btn);

		titleButton = (Button) findViewById(R.id.xiuxing_bookshelf_head_title);
		rightButton = (Button) findViewById(R.id.xiuxing_bookshelf_head_right_btn);

		bookGridView = (GridView) findViewById(R.id.bookShelf);

		headLayout = (RelativeLayout) findViewById(R.id.xiuxing_bookshelf_head);

		titleButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	public void initLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Ratios are taken against a 720 by 1280 reference; a 1080 by 1920 screen gives 1.5 for
		// both.
		widthRatio = screenWidth / 720f;
		heightRatio = screenHeight / 1280f;

		popItems = new ArrayList<MenuPopup.MenuItem2>();
		addCategoryItems(titleButton, popItems);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.xiuxing_bookshelf_head_title) {
			MobclickAgent.onEvent(getActivity(), "library", "我的书架");
			// The popup is built on the first title tap: half the screen wide, 7% of the height
			// per item plus 18 scaled pixels; on a 1280-high screen that is 89 × 6 + 18 = 552.
			if (popWindow == null) {
				int[] offsets = new int[2];
				headLayout.getLocationInWindow(offsets);
				MenuPopup.Builder builder = new MenuPopup.Builder(getActivity());
				int width = (int) (screenWidth * 0.5);
				int height = (int) (screenHeight * 0.07);
				builder.setWidth2(width);
				builder.setHeight2(height * popItems.size() + (int) (18 * heightRatio));
				builder.setOffsets(offsets);
				builder.setItems(popItems.toArray(new MenuPopup.MenuItem2[popItems.size()]));
				popWindow = builder.create();
				popWindow.setBackgroundRes(R.drawable.xiuxing_bookshelf_popwindow, 0);
				// The popup is placed just below the header, at the header's window y plus its
				// height.
				popWindow.showAtLocation((View) v.getParent(), Gravity.TOP | Gravity.CENTER, 0, (int) offsets[1] + headLayout.getHeight());
				popWindow.setOutsideTouchable(true);
			} else {
				// Later taps toggle: the popup is shown again if it is closing, otherwise it is
				// closed.
				if (popWindow.isClosing()) {
					int[] offsets = new int[2];
					headLayout.getLocationInWindow(offsets);
					popWindow.showAtLocation((View) v.getParent(), Gravity.TOP | Gravity.CENTER, 0, (int) offsets[1] + headLayout.getHeight());
				} else {
					popWindow.close();
				}
			}
			v.requestFocusFromTouch();
		} else if (v.getId() == R.id.xiuxing_bookshelf_head_right_btn) {
			MobclickAgent.onEvent(getActivity(), "library", "书城");
			Intent intent = new Intent(getActivity(), MoreBookActivity.class);
			startActivity(intent);
		}else if (v.getId() == R.id.xiuxing_bookshelf_head_left_btn) {
			finish();
		}
	}

	public void onResume() {
		super.onResume();
		// Reloads on each resume, so books added or removed while another screen was open show up.
		setCategory(currentTab);
	}

	public void onPause() {
		super.onPause();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	class BookAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts whatever list setCategory stored last.
			return bookList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; only its text is reset.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.xiuxing_bookshelf_book_item, null);
			}
			VerticalTextView txt = (VerticalTextView) convertView.findViewById(R.id.xiuxing_bookshelf_book_item_text);

			int mode = getAppContext().getNetworkMode();
			// In network mode 0 the stored name is shown as is; any other mode passes it through
			// TextConverter.convert.
			String s = mode == 0 ? bookList.get(position).get("name").toString() : TextConverter.convert(bookList.get(position).get("name").toString());
			txt.setText(s);

			return convertView;
		}
	}
}
