/*
 * Draws one row per VariousChartsItem, inflating chart_type_list_item only when no recycled row is
 * given. It shows the Japanese chart name when the default locale equals Locale.JAPAN and the
 * plain name otherwise.
 */
package jp.ne.sysazo.music.chart.type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.ne.sysazo.music.R;

public final class VariousChartsAdapter extends ArrayAdapter {

	private Context context;
	private LayoutInflater inflater;
	private TextView nameView;
	
	public VariousChartsAdapter(Context context, List list) {
		super(context, 0, list);
		this.context = context;
		inflater = (LayoutInflater)context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View 
	getView(int position, View convertView, 
			ViewGroup parent) {
		
		if(convertView == null) {
			// rowのViewがない場合はXMLから作成
			convertView = inflater.inflate(R.layout.chart_type_list_item, null);
		}
		
		VariousChartsItem item = (VariousChartsItem)getItem(position);
		
		// rowのView内にあるViewを設定
		
		if (item != null) {
			
			nameView = (TextView)convertView.findViewById(R.id.item_chart_name);
			
			// Locale.JAPAN is language ja with country JP, so only that exact default matches:
			// ja_JP shows chartNameJp, while en_US or plain ja shows chartName. The loader sets
			// chartNameJp for billboard items only under the same check.
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				nameView.setText(item.getChartNameJp());
			} else {
			    nameView.setText(item.getChartName());
			}
			
		}
		
		return convertView;
	}
	
}
