/*
 * Turns each ChartArchive in the list into a chart_list_item row that shows the entry's date text
 * and an icon switched by image level. ArrayAdapter keeps the list passed in, so items added
 * through the adapter land in that same list. getView reuses a recycled row when the ListView
 * supplies one.
 */
package jp.ne.sysazo.music.legend.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.chart.ChartArchive;

public final class ChartDateAdapter extends ArrayAdapter{
	
		private Context context;
		private LayoutInflater inflater;
		private TextView dateView;
		private ImageView icon;

		public ChartDateAdapter(Context context, List list){
			// Resource id 0 is passed because getView inflates its own layout and never uses
			// ArrayAdapter's default text view.
			super(context, 0, list);
			this.context = context;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		@Override
		public final View getView(int position, View convertView, ViewGroup parent){
			View chartItemView = convertView;
			if(chartItemView == null){
				chartItemView = this.inflater.inflate(R.layout.chart_list_item, null);
			}
			ChartArchive item = (ChartArchive)this.getItem(position);
			
			this.dateView = (TextView)(chartItemView.findViewById(R.id.item_chart_date));
			this.icon = (ImageView)(chartItemView.findViewById(R.id.item_chart_icon));
			
			// Both branches set the text and the icon level, so a recycled row never keeps the
			// previous item's state: a dated item gets level 1, and a null or empty one gets blank
			// text and level 0.
			if (item != null && !item.getDate().equals("")){
				String str = item.getDate();
				this.dateView.setText(str);
				this.icon.setImageLevel(1);
			}else{
				this.dateView.setText("");
				this.icon.setImageLevel(0);
			}
			
			return chartItemView;
		}
	}
