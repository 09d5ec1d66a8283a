/*
 * Turns ChartEntry objects into list rows for a chart. getView picks one of two row layouts per
 * entry (one with a thumbnail when the entry has an image URL) and reuses a recycled row only when
 * its layout matches. Ranked entries get rank, title and artist, then either a thumbnail fetched
 * by ThumbnailLoader or, after enablePastRanks, the past rank with an up/down image level. Null
 * entries and entries without a positive rank give a blank row.
 */
package jp.ne.sysazo.music;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class ChartAdapter extends ArrayAdapter {
	
	private Context context;
    private LayoutInflater inflater;

    /**
     * Scratch references to the views of the row being bound; every getView call reassigns them,
     * so they hold no per-row state.
     */
    private ImageView thumbnailView;
	private TextView rankView;
	private TextView pastRankView;
	private ImageView rankArrowView;
	private TextView titleView;
	private TextView descrView;

	/**
	 * False until enablePastRanks is called; while false, rows load thumbnails and leave the
	 * past-rank views untouched.
	 */
	private boolean showPastRanks;
	
	public ChartAdapter(Context parentContext, List entryList) {
		// Resource id 0 is passed because getView inflates its own layouts and never uses the
		// ArrayAdapter default view.
		super(parentContext, 0, entryList);		
		context = parentContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showPastRanks = false;
	}
	
	public final void enablePastRanks() { showPastRanks = true; }
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ChartEntry entry = (ChartEntry) getItem(position);
		if (entry != null && entry.getRank() > 0) {
			// A recycled row is used only when it has this entry's layout: a thumbnail exactly when
			// the entry has an image URL.
			boolean withImage = entry.getImageUrl() != null && !entry.getImageUrl().equals("");
			if (convertView == null || (convertView.findViewById(R.id.thumbnail) != null) != withImage) {
                if (withImage) {
                    convertView = inflater.inflate(R.layout.list_item_itunes, null);
                } else {
                    convertView = inflater.inflate(R.layout.list_item, null);
                }
			}
			int currentRank = entry.getRank();
	        rankView = (TextView) convertView.findViewById(R.id.item_rank);
	        rankView.setText(Integer.toString(currentRank));
	        if (showPastRanks) {
                // A past rank of -100 shows dashes with arrow level 0, unlike the -1 default,
                // which shows dashes with level 1.
                if (entry.getPastRank() == -100) {
                    pastRankView = (TextView) convertView.findViewById(R.id.item_past_rank);
                    pastRankView.setText("---");
                    rankArrowView = (ImageView) convertView.findViewById(R.id.rank_up_down);
                    rankArrowView.setImageLevel(0);
                } else if (entry.getPastRank() != -1) {
    	            int pastRank = entry.getPastRank();
    	            pastRankView = (TextView) convertView.findViewById(R.id.item_past_rank);
    	            // Zero or negative past ranks other than -1 and -100 print as dashes.
    	            if (pastRank > 0) {
    	                pastRankView.setText(Integer.toString(pastRank));
    	            } else {
    	                pastRankView.setText("---");
    	            }
    	            pastRankView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
    	            rankArrowView = (ImageView) convertView.findViewById(R.id.rank_up_down);
        			// Levels come from comparing ranks: current 3 after past 5 gives level 1, 5
        			// after 5 gives 2, 7 after 5 gives 3; a past rank of 0 also gives level 1.
        			if (pastRank == 0) {
        				rankArrowView.setImageLevel(1);
                	} else if (currentRank < pastRank) {
            			rankArrowView.setImageLevel(1);
                	} else if (currentRank == pastRank) {
                		rankArrowView.setImageLevel(2);
            		} else if (currentRank > pastRank) {
            			rankArrowView.setImageLevel(3);
            		} else {
            			rankArrowView.setImageLevel(0);
            		}
                } else {
                    // -1, the ChartEntry default when no past rank was set, shows dashes with
                    // level 1.
                    pastRankView = (TextView) convertView.findViewById(R.id.item_past_rank);
                    pastRankView.setText("---");
                    rankArrowView = (ImageView) convertView.findViewById(R.id.rank_up_down);
                    rankArrowView.setImageLevel(1);
                }
            } else {
                // Thumbnails load only when past ranks are off, even though the thumbnail layout
                // is chosen whenever there is an image URL.
                if (withImage) {
                    thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);
                    thumbnailView.setScaleType(ImageView.ScaleType.FIT_START);
                    // The transparent placeholder clears any image left from the row's previous
                    // entry while the new one loads.
                    thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent));
                    try {
                        // The tag must be set before the loader is built: ThumbnailLoader reads
                        // the URL from it and later compares it, so results for a rebound row are
                        // dropped.
                        thumbnailView.setTag(entry.getImageUrl());
                        new ThumbnailLoader(ChartAdapter.this, thumbnailView).execute(new String[] {entry.getImageUrl()});
                    } catch (Exception e) {
                        // If the load cannot be started, the row keeps the placeholder and is made
                        // visible.
                        thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent));
                        thumbnailView.setVisibility(View.VISIBLE);
                    }
                }
            }
	        String title = entry.getTitle().toString();
            titleView = (TextView) convertView.findViewById(R.id.item_title);
            titleView.setText(title);
            String artist = entry.getArtist().toString();
	        descrView = (TextView) convertView.findViewById(R.id.item_descr);
	        descrView.setText(artist.trim());
	    } else {
	    	// Rows without a positive rank are blanked, in the plain layout.
	    	if (convertView == null || convertView.findViewById(R.id.item_past_rank) == null) {
	    		// Reached when there is no recycled view or it lacks a past-rank view; all texts
	    		// are then cleared and the arrow set to level 0.
	    		convertView = inflater.inflate(R.layout.list_item, null);
	    	}
	    	rankView = (TextView) convertView.findViewById(R.id.item_rank);
	        rankView.setText("");
	        pastRankView = (TextView) convertView.findViewById(R.id.item_past_rank);
	        pastRankView.setText("");
	        rankArrowView = (ImageView) convertView.findViewById(R.id.rank_up_down);
			rankArrowView.setImageLevel(0);
            titleView = (TextView) convertView.findViewById(R.id.item_title);
            titleView.setText("");
	        descrView = (TextView) convertView.findViewById(R.id.item_descr);
	        descrView.setText("");
	    }
		return convertView;
	}
}
