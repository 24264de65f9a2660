/*
 * Keeps one text view and five buttons for reuse by a row.
 */
package oms.mmc.xiuxingzhe.bean;

import android.widget.Button;
import android.widget.TextView;

public class ExpandableViewHolder {
	public TextView textview;
	public Button btnA,btnB,btnC,btnD,btnMore;
}
