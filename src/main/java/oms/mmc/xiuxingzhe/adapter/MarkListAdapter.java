/*
 * Lists saved bookmarks as their text plus the first 16 characters of their time string, and lets
 * a tap on each row's image delete that mark. A delete removes the mark through BookDao, then from
 * the in-memory list, then redraws.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.MarkVo;
import oms.mmc.xiuxingzhe.database.BookDao;

/**
 * 书签列表适配器
 *
 */
public class MarkListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MarkVo> marks = null;
	
	public MarkListAdapter(Context context, ArrayList<MarkVo> marks) {
		this.context = context;
		this.marks = marks;
	}
	
	@Override
	public int getCount() {
		return marks.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		View view = LayoutInflater.from(context).inflate(R.layout.xiuxing_book_item_mark, null);
		TextView mMarkText1 = (TextView) view.findViewById(R.id.markText1);
		TextView mMarkText2 = (TextView) view.findViewById(R.id.markText2);
		mMarkText1.setText(marks.get(position).getText());
		// The time string must hold at least 16 characters; a shorter string makes substring
		// throw.
		mMarkText2.setText(marks.get(position).getTime().substring(0, 16));
		ImageView mMarkImage= (ImageView)view.findViewById(R.id.markImage2);
		mMarkImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the final value captured when the row was bound. The full time
				// string, not the cut one, is passed with the book path to BookDao.deleteMark.
				String bookPath = marks.get(position).getBookPath();
				String markText = marks.get(position).getTime();
				
				BookDao.deleteMark(context, bookPath, markText);
				// The list is shrunk after the database delete, and the redraw then rebinds every
				// row with its new position.
				marks.remove(position);
				notifyDataSetChanged();
			}
		});
		
		return view;
	}

}
