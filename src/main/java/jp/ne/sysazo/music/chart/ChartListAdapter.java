/*
 * Draws each ChartArchive row with its display date and an icon state. getView reuses the recycled
 * row when given one, otherwise inflates chart_list_item, and then sets the date and icon level
 * from the item at that position.
 */
package jp.ne.sysazo.music.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.ne.sysazo.music.R;

public final class ChartListAdapter extends ArrayAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Reassigned on each getView call, so these only point into the row drawn last.
	 */
	private TextView dateView;
	private ImageView iconView;
	
	public ChartListAdapter(Context context, List list) {
		super(context, 0, list);
		this.context = context;
		inflater = (LayoutInflater)context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//rowのviewに日付を設定する。かつ、画像のセットも行う。
	//戻り値はchart_list_itemのviewとなる。
	@Override
	public final View 
	getView(int position, View convertView, 
			ViewGroup parent) {
		
		if(convertView == null) {
			// rowのViewがない場合はXMLから作成
			convertView = inflater.inflate(R.layout.chart_list_item, null);
		}
		
		ChartArchive item = (ChartArchive)getItem(position);
		
		// rowのView内にあるViewを設定
		dateView = (TextView)convertView.findViewById(R.id.item_chart_date);
		iconView = (ImageView)convertView.findViewById(R.id.item_chart_icon);
		
		// Both branches set the text and the icon level, so a recycled row never keeps the
		// previous row's values. For example, a date gives level 1, while a null item or an empty
		// date gives blank text and level 0.
		if ((item != null) && !item.getDate().equals("")) {
			
			String date = item.getDate();
			
			dateView.setText(date);
			iconView.setImageLevel(1);
			
		} else {
			dateView.setText("");
	        
	        iconView.setImageLevel(0);

		}
		
		return convertView;
	}
	
}
