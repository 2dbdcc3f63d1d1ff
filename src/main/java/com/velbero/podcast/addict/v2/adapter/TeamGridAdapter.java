/*
 * Binds team rows from a cursor into a grid of thumbnails with names. newView inflates the layout
 * given to the constructor and stores a GridViewHolder as the view tag; bindView reads that holder
 * back, maps the cursor row with CursorMapper.toTeam, and fills the placeholder, image and name
 * from it.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.util.color.ColorHelper;

public class TeamGridAdapter extends PodcastCursorAdapter {

	private final int layoutResId;
	
	public TeamGridAdapter(Context context, int layoutResId, Cursor cursor) {
		super(context, cursor);
		this.layoutResId = layoutResId;
	}	

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = inflater.inflate(layoutResId, parent, false);
        return createHolder(view);
    }	
	
    private View createHolder(final View convertView) {		
        GridViewHolder holderView = new GridViewHolder();
        holderView.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        holderView.placeHolder = (TextView) convertView.findViewById(R.id.placeHolder);	
        holderView.nameView = (TextView) convertView.findViewById(R.id.name);
        convertView.setTag(holderView);
        return convertView;
    }
    
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		GridViewHolder holderView = (GridViewHolder) view.getTag();	
		holderView.episode = CursorMapper.toTeam(cursor);
		
		// The placeholder view may be absent from the layout; when present it shows the team name
		// on a colour chosen from the team key.
		if (holderView.placeHolder != null) {
			holderView.placeHolder.setText(holderView.episode.getName());
			holderView.placeHolder.setBackgroundColor( ColorHelper.getPlaceholderColor(holderView.episode.getKey()));
		}
        // Image loading goes through the data holder with the grid thumbnail type, and the
        // placeholder view is handed over with the target image view.
        application.getDataHolder().displayImage(holderView.thumbnail, holderView.episode.getThumbnailId(), 1, ImageType.GRID_MODE_THUMBNAIL, holderView.placeHolder);
        
		holderView.nameView.setText(holderView.episode.getName());
	}
}
