/*
 * Caches a RecyclerView row's child views by id so repeated lookups skip findViewById; subclasses
 * override initViews, which the constructor calls once the cache exists.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	protected SparseArray<View> views = new SparseArray<View>();
	
	public BaseViewHolder(View view) {
		super(view);
		
		// Runs before any subclass field initializers, so an override cannot rely on its own
		// fields being set yet.
		initViews();
	}

	/**
	 * 找到view
	 * 
	 * @param ID
	 * @return
	 */
	public <T extends View> T findView(int ID) {
		T view = null;
		try {
			view = (T) views.get(ID);
			if (view == null) {
				view = (T) this.itemView.findViewById(ID);
				if (view != null) {
					// 放入到 views中
					views.put(ID, View.class.cast(view));
				}
			}
		} catch (ClassCastException ex) {
			ex.printStackTrace();
		}
		return view;
	}
	
	/**
	 * 初始化 holder中的views
	 */
	public void initViews(){}
}
