/*
 * Lists the chart archives saved in the app's files directory on a background thread and hands
 * them to the list screen. doInBackground scans for files whose names start with CHART_, turns
 * each name into a display date and adds a ChartArchive to the adapter that ChartListActivity
 * passed in. onPostExecute then installs that adapter, or shows an error dialog when the result is
 * null. In both cases it sets the title bar text.
 */
package jp.ne.sysazo.music.chart;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import jp.ne.sysazo.music.R;
import jp.ne.sysazo.music.util.DateUtil;
import jp.ne.sysazo.music.util.FileDateComparator;

public final class ChartArchiveLoader extends AsyncTask {
	
	private String titleText = null;
	ChartListActivity activity;
	private ChartListAdapter adapter;
	
	public ChartArchiveLoader(ChartListActivity activity, ChartListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
		// The title text is read here, on the creating thread, so onPostExecute only has to apply
		// it.
		titleText = activity.getResources().getText(R.string.title_bar_chart_archives).toString();
	}
	
	private ChartListAdapter loadArchives(){
		
		// This local shadows the field: the result is the field adapter that scanDirectory fills,
		// or null only if building the path throws.
		ChartListAdapter adapter = null;
		try{
		   String path = activity.getFilesDir() + "/";
			adapter = scanDirectory(path); //上記を読み込ませる
		}catch(Exception e){
			e.printStackTrace();
		}
		return adapter;
	}
	
	private ChartListAdapter scanDirectory(String path){ //アーカイブ一覧をアダプタに追加する
		
		try{
		
		File dir = new File(path);
		File[] files = dir.listFiles(); //ディレクトリ内のファイル一覧を取得する。
		// If the directory cannot be listed, listFiles gives null and Arrays.sort throws; the
		// catch below then leaves the adapter empty rather than null, and the order otherwise
		// follows FileDateComparator.
		Arrays.sort(files, new FileDateComparator());
		
		for(int i = 0;i < files.length; i++) {
			// Only the CHART_ archives are listed: chart.txt is skipped here because the Latest
			// menu item opens it directly, and other files are no archives.
			if (files[i].getName().startsWith("CHART_")) {
				ChartArchive ca= new ChartArchive();
				ca.setFileName(files[i].getName());
				
				String[] fileName = files[i].getName().split("\\.");
				String df = "yyyy_MM_dd";
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(df, Locale.US);
				// Splitting a name of the form CHART_yyyy_MM_dd.txt on dots gives
				// CHART_yyyy_MM_dd, and removing CHART_ leaves yyyy_MM_dd for the parser; a name
				// that does not parse throws and ends the loop, keeping the archives already
				// added.
				Date parsedDate = simpleDateFormat.parse(fileName[0].replace("CHART_", "").trim());
				ca.setDate(DateUtil.formatDate(parsedDate));
				adapter.add(ca);
			} 
		}				
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return adapter;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return loadArchives();
	}

	@Override
	protected final void onPreExecute() {
		
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object result) {

		ChartListAdapter adapter = (ChartListAdapter)result;
		
		// Null comes only from loadArchives' catch; an empty directory still yields the non-null
		// adapter and an empty list.
		if (adapter == null) {
			//ダイアログを作る
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Title");
			builder.setMessage(R.string.connect_timeout);
			builder.setPositiveButton("OK", new ChartListDialogListener(this));
			builder.create();
			builder.show();
			
		} else {
			//リストアダプタを設定
			activity.setListAdapter(adapter);
		}
		
		// タイトルバーにテキストをセット
		TextView titleView = (TextView) activity.findViewById(R.id.title_bar_content);
		titleView.setText(titleText);
		titleView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		
	}

}
