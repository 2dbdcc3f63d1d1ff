/*
 * Shows FileBrowserItem entries as rows made of a type icon and a name, reusing row views through
 * an ItemHolder stored in each view's tag. The icon is shown for folders, kept but invisible for
 * the parent entry and removed for files.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.FileBrowserItem;

import java.util.List;

/**
 * Array adapter to fill in the folder/file list
 */
public class FileBrowserAdapter extends ArrayAdapter {
	
    private final LayoutInflater inflater;
	private final int layoutResource;
	
	public FileBrowserAdapter(Context context, int layoutResID, List objects) {
		super(context, layoutResID, objects);
		// The row layout id is kept so that getView can inflate new rows itself.
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResource = layoutResID;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder viewHolder = null;
		FileBrowserItem activityRef = (FileBrowserItem) getItem(position);
		if (convertView == null){
			// Inflation happens only when there is no view to reuse; a reused view already carries
			// its holder in the tag.
			convertView = inflater.inflate(layoutResource, parent, false);
			if (convertView != null) {
				viewHolder = new ItemHolder();
	            viewHolder.icon = (ImageView) convertView.findViewById(R.id.type);
	            viewHolder.title = (TextView) convertView.findViewById(R.id.fileName);
	            convertView.setTag(viewHolder);
	        }
		} else {
			viewHolder = (ItemHolder) convertView.getTag();
		}
		String fileName = activityRef.getName();
		// Files keep GONE, so only directories reserve space for the icon.
		int visibility = View.GONE;
		if (activityRef.isDirectory()) {
			// The parent folder entry keeps its place but hides the icon
			if ("..".equals(fileName)) {
				visibility = View.INVISIBLE;
			} else {
				visibility = View.VISIBLE;
			}
		}
		if (viewHolder != null) {
			viewHolder.icon.setVisibility(visibility);
	        viewHolder.title.setText(fileName);
	        // The holder records which item the row now shows, replacing the item from its
	        // previous use.
	        viewHolder.activityRef = activityRef;
		}
		return convertView;
	}
}
