/*
 * List adapter for choosing a payment method: it renders each MMCPayOnLineParams as a row with an
 * icon, name, description and radio button, and it also serves as the list's item-click listener.
 * The chosen row is kept in selectedPosition. A click stores the new position, calls
 * notifyDataSetChanged so the rows rebind against it, and then tells the optional
 * ItemSelectedListener.
 */
package oms.mmc.pay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import oms.mmc.R;

public class PayModeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	private LayoutInflater inflater;
	/**
	 * Index of the checked row; it starts at the first item, so the first method is preselected
	 * before any click.
	 */
	private int selectedPosition = 0;
	private List<MMCPayOnLineParams> items;
	private Context mContext;
	private ItemSelectedListener listener;

	public PayModeAdapter(Context mContext, List<MMCPayOnLineParams> items)
	{
		this.inflater = LayoutInflater.from(mContext);
		this.items = items;
		this.mContext = mContext;
	}

	public MMCPayOnLineParams getItemAt(int position)
	{
		return items.get(position);
	}

	public void setOnItemSelectedListener(ItemSelectedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Rows are recycled: a new row caches its child views in a ViewHolder set as its tag, and
		// a reused row reads them back instead of looking them up again.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.com_mmc_pay_list_item, parent, false);

			holder.icon = (ImageView) convertView.findViewById(R.id.com_mmc_pay_mode_icon_img);
			holder.name = (TextView) convertView.findViewById(R.id.com_mmc_pay_mode_name);
			holder.recommend = (TextView) convertView.findViewById(R.id.com_mmc_pay_mode_recommend);
			holder.description = (TextView) convertView.findViewById(R.id.com_mmc_pay_mode_description);
			holder.radio = (RadioButton) convertView.findViewById(R.id.com_mmc_pay_mode_rbtn);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		MMCPayOnLineParams p = items.get(position);

		// The bundled drawable is shown while the icon loads and also replaces it if loading
		// fails.
		RequestOptions options = new RequestOptions().placeholder(R.drawable.com_mmc_pay_ali_img).error(R.drawable.com_mmc_pay_ali_img);
		Glide.with(mContext).load(p.iconUrl).apply(options).into(holder.icon);
		holder.name.setText(p.name);
		holder.description.setText(p.description);
		// The badge and highlight colour appear only when the flag is exactly "yes" and there is
		// badge text. The else branch resets both, which recycled rows need.
		if (p.recommendFlag.equals("yes") && !TextUtils.isEmpty(p.recommendText))
		{
			holder.recommend.setVisibility(View.VISIBLE);
			holder.recommend.setText(p.recommendText);
			holder.description.setTextColor(Color.parseColor("#FF6900"));
		}
		else
		{
			holder.recommend.setVisibility(View.GONE);
			holder.description.setTextColor(Color.parseColor("#3D3C3C"));
		}
		// Both branches set the radio, because a recycled row may still carry the previous row's
		// checked state.
		if (selectedPosition == position)
		{
			holder.radio.setChecked(true);
		}
		else
		{
			holder.radio.setChecked(false);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		selectedPosition = position;
		// Rebinding the rows clears the old radio and checks the new one before the listener is
		// informed.
		notifyDataSetChanged();
		if (listener != null)
		{
			listener.onItemSelected(selectedPosition);
		}
	}

	static class ViewHolder
	{
		ImageView icon;
		TextView name;
		TextView recommend;
		TextView description;
		RadioButton radio;
	}

	public static interface ItemSelectedListener
	{
		void onItemSelected(int position);
	}
}
