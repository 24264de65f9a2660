/*
 * Shows a list of marks in a dialog sized to 60% of the display height and reports the tapped mark
 * to a listener. The constructor copies the given list into its own list, so adding or removing
 * items in the caller's list afterwards does not change the rows. onCreate then wires the adapter
 * and the click handler.
 */
package oms.mmc.xiuxingzhe.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.MarkListAdapter;
import oms.mmc.xiuxingzhe.bean.MarkVo;

public class MarkDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private ArrayList<MarkVo> marks = new ArrayList<MarkVo>();
	private OnMarkSelectedListener listener;
	private MarkListAdapter adapter;
	private ListView listView;

	public interface OnMarkSelectedListener {
		void onMarkSelected(MarkDialog dialog, MarkVo mark);
	}

	public MarkDialog(Context context, ArrayList<MarkVo> marks, int theme,
			OnMarkSelectedListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.marks.addAll(marks);
		adapter = new MarkListAdapter(this.context, this.marks);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xiuxing_book_mymark);
		listView = (ListView)findViewById(R.id.markid);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// On a 1920-pixel-tall display the dialog is 1152 pixels tall; the width is left as the
		// theme sets it.
		params.height = (int)(metrics.heightPixels*0.6);
		getWindow().setAttributes(params);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (listener != null) {
			// position indexes the copied list, which is the same list the adapter shows.
			MarkVo vo = marks.get(position);
			// The dialog stays open here; the listener receives the dialog so it can dismiss it.
			// With no listener, taps are ignored.
			listener.onMarkSelected(this, vo);
		}

	}

}
