/*
 * Shows the books of one category as a single list. Downloaded books come first and open in the
 * reader when tapped; the others follow, each with a download button. loadBooks reads three lists
 * from BookDao and builds a new adapter, so initListView must run before it. downloadBook fetches
 * a book's text into a temporary file, renames it into the book directory and reloads the list.
 * The adapter holds the same list object as books and removes downloaded titles from it while rows
 * are drawn.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.http.HttpCallback;
import oms.mmc.http.HttpClientHelper;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.ReadBook;
import oms.mmc.xiuxingzhe.bean.BookVo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.AppStorage;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.database.BookDao;
import oms.mmc.xiuxingzhe.util.BookImporter;

public class BookListFragment extends BaseFragment {
	/**
	 * All books of the current category. The adapter holds this same list object and removes from
	 * it any entry whose name matches a downloaded book, so the list shrinks as rows are drawn.
	 */
	private List<BookVo> books;
	/**
	 * Category passed to every BookDao query. It comes from the "position" argument and defaults
	 * to 1.
	 */
	private int position;
	private AppContext appContext;
	/**
	 * Books of the category whose download status is 1. Their count is the number of leading
	 * "downloaded" rows in the list.
	 */
	private List<BookVo> localBooks;
	private BookAdapter adapter;
	/**
	 * One map per downloaded book. A tapped row's position indexes this list, and the book file is
	 * read from the "path" key.
	 */
	private List<HashMap<String, String>> bookPaths = null;
	private ListView listView;

	public void initListView() {
		listView = (ListView) findViewById(R.id.xiuxing_more_book_listview);
		listView.setOnItemClickListener(new BookItemClickListener());
	}
	
	/**
	 * 点击下载
	 * @param pos
	 */
	public void downloadBook(int pos) {
		// The book is saved under AppStorage's book directory, so external storage is checked
		// before anything else.
		if (!NetworkUtil.hasSdCard()) {
			Navigator.showToast(getActivity(), R.string.sd_not_exist);
			return ;
		}
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			final ProgressDialog pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait), true, true);
			// pos is a list row, and the first localBooks.size() rows are downloaded books, so
			// subtracting that count gives an index into books. Example: with 2 downloaded books,
			// a tap on row 3 reads books.get(1).
			final BookVo book = books.get(pos - localBooks.size());
			final String nUrlStr = book.getUrl() + ".txt";
			final File file = new File(AppStorage.getBookDir(), book.getName() + ".txt");
			// If the text is already on disk, nothing is fetched. The book is marked as status 1
			// with its path, and the list is reloaded only when the database reports an updated
			// row.
			if (file.exists()) {
				int updateCount = BookDao.updateBookStatus(getActivity(), book.getName(), book.getType(), 1, file.getAbsolutePath());
				pd.dismiss();
				if (updateCount > 0) {
					loadBooks();
					Navigator.showToast(getActivity(), R.string.download_success);
				}
			} else {
				// The download goes to "<name>.txt.temp" and is renamed only on success, so an
				// unfinished transfer never sits under the final name. Any leftover temp file is
				// deleted first.
				final File tempFile = new File(file.getAbsolutePath() + ".temp");
				if (tempFile.exists()) {
					tempFile.delete();
				}
				if (Logger.DEBUG) {
					Logger.d("--->下载经文链接:" + nUrlStr);
					Logger.d("--->文件保存位置:" + file.getAbsolutePath());
				}
				HttpClientHelper joHttpClientHelper = new HttpClientHelper(20 * 1000);
				joHttpClientHelper.download(nUrlStr, tempFile.getAbsolutePath(), new HttpCallback() {
					
					public void onDownloaded(File f) {
						// Rename and BookImporter registration run before the attachment check, so
						// the stored record is updated even if the fragment has already left its
						// activity.
						f.renameTo(file);
						BookImporter.getInstance(appContext).updateFilesIn(file.getParentFile().getAbsolutePath(), file.getName(), book.getType());
						// The callback can arrive after the fragment is detached. loadBooks and
						// the toast both need getActivity(), so they are skipped in that case.
						if (isDetached() || getActivity() == null) return;
						loadBooks();
						Navigator.showToast(getActivity(), R.string.download_success);
					}

					@Override
					public void onFinished() {
						// Dismisses the progress dialog whether the download succeeded or failed.
						pd.dismiss();
					}

					@Override
					public void onFailure(Throwable error, int errorCode, String message) {
						if (isDetached() || getActivity() == null) return;
						
						Navigator.showToast(getActivity(), R.string.download_error);
					}

					@Override
					public void onSuccess(Object obj) {
						// The object passed to onSuccess is taken to be the downloaded temp file.
						onDownloaded((File) obj);
					}
				});
			}
		} else {
			Navigator.showToast(getActivity(), R.string.net_error_title);
		}
	}

	/**
	 * Caches a row's views and is stored as the row's tag, so a recycled row does not look them up
	 * again.
	 */
	class BookViewHolder {
		TextView titleView;
		TextView downloadedText;
		Button downloadButton;
	}

	/**
	 * 列表适配器
	 */
	private class BookAdapter extends BaseAdapter {
		/**
		 * Fixed at construction to the list size and not changed by later removals from items.
		 */
		int count = 0;
		List<BookVo> items;

		public BookAdapter(List<BookVo> books) {
			items = books;
			count = books.size();
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			// Returns the position itself, not a BookVo.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String title = null;
			BookViewHolder holder = null;
			if (convertView == null) {
				holder = new BookViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.xiuxing_more_book_list_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.xiuxing_more_book_item_title);
				holder.downloadButton = (Button) convertView.findViewById(R.id.xiuxing_more_book_item_down);
				holder.downloadedText = (TextView) convertView.findViewById(R.id.xiuxing_more_book_item_downloaded);
				convertView.setTag(holder);
			} else {
				holder = (BookViewHolder) convertView.getTag();
			}
			
			// Three row kinds. A position below the local count is a downloaded row. A later
			// position is a remote row at items[position - local count]. When nothing is
			// downloaded, position indexes items directly.
			if (!localBooks.isEmpty()) {
				if (position < localBooks.size()) {
					title = localBooks.get(position).getName();
					// Collects every entry in items that has this downloaded book's name and
					// removes them, so the title is not listed twice. Because items is books, this
					// also shifts the indexes downloadBook uses.
					List<BookVo> temp = new ArrayList<BookVo>();
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).getName().equals(title)) {
							temp.add(items.get(i));
						}
					}
					if (!temp.isEmpty()) {
						items.removeAll(temp);
						adapter.notifyDataSetChanged();
					}
					holder.titleView.setText(title);
					// Network mode 0 shows the name as stored; any other mode passes it through
					// TextConverter.convert.
					if(appContext.getNetworkMode() == 0) {
						holder.titleView.setText(title);
					} else {
						holder.titleView.setText(TextConverter.convert(title));
					}
					holder.downloadButton.setVisibility(View.GONE);
					holder.downloadedText.setVisibility(View.VISIBLE);
				} else {
					if(appContext.getNetworkMode() == 0) {
						holder.titleView.setText(items.get(position - localBooks.size()).getName());
					} else {
						holder.titleView.setText(TextConverter.convert(items.get(position - localBooks.size()).getName()));
					}
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadedText.setVisibility(View.GONE);
				}
			} else {
				if(appContext.getNetworkMode() == 0) {
					holder.titleView.setText(items.get(position).getName());
				} else {
					holder.titleView.setText(TextConverter.convert(items.get(position).getName()));
				}
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadedText.setVisibility(View.GONE);
			}

			// A new listener is set on each bind and captures this row's position, so a recycled
			// row downloads the book it now shows.
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					downloadBook(position);
				}
			});
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only downloaded rows are enabled. Item clicks therefore reach BookItemClickListener
			// only for positions below localBooks.size(); download rows act only through their
			// button.
			if (!localBooks.isEmpty()) {
				if (position < localBooks.size()) {
					return true;
				}
			}

			return false;
		}
	}
	
	/**
	 * 经书列表点击处理
	 */
	private class BookItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!NetworkUtil.hasSdCard()) {
				Navigator.showToast(getActivity(), R.string.sd_not_exist);
				return ;
			}
			try {
				// The clicked row position is used directly as the index into bookPaths.
				String path = bookPaths.get(position).get("path");
				// Progress is written to the database before the file is checked, so it is
				// recorded even when the file turns out to be empty.
				BookDao.updateBookProgress(getActivity(), 1, path);
				File file = new File(path);
				// File.length() is 0 both for an empty file and for a missing one. Either case
				// shows the "empty file" message instead of opening the reader.
				if (file.length() == 0) {
					Navigator.showToast(getActivity(), getString(R.string.xiuxing_file_empty));
				} else {
					Intent readBook = new Intent();
					readBook.setClass(getActivity(), ReadBook.class);
					readBook.putExtra("path", path);
					// The reader receives the file through the "path" extra and is started with
					// request code 333.
					startActivityForResult(readBook, 333);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 加载书籍 */

	public void loadBooks() {
		// All three queries use the same category. If books comes back null, the previous adapter
		// stays on the list.
		books = BookDao.getBooksByType(getActivity(), position);
		localBooks = BookDao.getBooksByTypeAndDown(getActivity(), position, 1);
		bookPaths = BookDao.getBookMaps(getActivity(), position, 1);

		if (books != null) {
			adapter = new BookAdapter(books);
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xiuxing_more_book_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Falls back to category 1 when the "position" key is absent.
		position = getArguments().getInt("position", 1);
		appContext = (AppContext) getActivity().getApplicationContext();
		// listView must exist before loadBooks sets an adapter on it.
		initListView();
		loadBooks();
	}
}
