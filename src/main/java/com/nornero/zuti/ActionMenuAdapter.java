/*
 * Supplies the rows of an action list. Each row is inflated from one layout holding a label and a
 * left and a right icon, and the six icons are decoded once in the constructor and reused for
 * every row. getCount and getView both read MapRegistry.current.hasNodes(), so the registry must
 * not change between the two calls. With nodes there are four base rows, without them one, and an
 * optional extra row adds one more.
 */
package com.nornero.zuti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornero.zuti.nycLite.R;

public final class ActionMenuAdapter extends BaseAdapter {

	private LayoutInflater  inflater;
	private Context         context;
	private Bitmap          forwardIcon;
	private Bitmap          startIcon;
	private Bitmap          internetMapIcon;
	private Bitmap          endIcon;
	private Bitmap          infoIcon;
	private Bitmap          minuteMapIcon;
	Boolean                 extraItemEnabled;

	public ActionMenuAdapter(Context context, Boolean extraItemEnabled) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.extraItemEnabled = extraItemEnabled;
		
		forwardIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.forward);
		startIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.start);
		internetMapIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.info_map);
		endIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.end);
		infoIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.info_info);
		minuteMapIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.info_minute_map);
	}

	@Override
	public int getCount() {
		int count;
		
		// With nodes the rows are Start, End, Minute map and Info (4); without, only Info (1). For
		// example, no nodes plus the extra row gives 2 rows, which getView shifts to positions 3
		// and 4, Info and Internet map.
		if (MapRegistry.current.hasNodes())
			count = 4;
		else
			count = 1;
			
		if (extraItemEnabled)
			count++;
			
		return count;
	}

	/**
	 * Rows carry no data object, so the position itself serves as both item and id.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActionViewHolder holder;

		// A recycled view already holds its ActionViewHolder in its tag, so the findViewById
		// lookups run only once per inflated view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_icon_text_icon, null);

			holder = new ActionViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.text);
			holder.rightIcon = (ImageView) convertView.findViewById(R.id.icon_right);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.icon_left);

			convertView.setTag(holder);
		} else {
			holder = (ActionViewHolder) convertView.getTag();
		}
	
		// Without route nodes only the Info and Internet map entries are listed
		if (MapRegistry.current.hasNodes() == false)
			position += 3;
		
		// Rows without a forward arrow clear the right icon on purpose, because a recycled view
		// may still show the arrow from an Info or Internet map row.
		if (position == 0) {
			holder.label.setText(context.getString(R.string.Start_here));
			holder.leftIcon.setImageBitmap(startIcon);
			holder.rightIcon.setImageBitmap(null);
		}
		else if (position == 1) {
			holder.label.setText(context.getString(R.string.End_here));
			holder.leftIcon.setImageBitmap(endIcon);
			holder.rightIcon.setImageBitmap(null);
		}
		else if (position == 2) {
			holder.label.setText(context.getString(R.string.Minute_map_from_here));
			holder.leftIcon.setImageBitmap(minuteMapIcon);
			holder.rightIcon.setImageBitmap(null);
		}
		else if (position == 3) {
			holder.label.setText(context.getString(R.string.Info));
			holder.leftIcon.setImageBitmap(infoIcon);
			holder.rightIcon.setImageBitmap(forwardIcon);
		}
		else if (position == 4) {
			holder.label.setText(context.getString(R.string.View_on_Internet_map));
			holder.leftIcon.setImageBitmap(internetMapIcon);
			holder.rightIcon.setImageBitmap(forwardIcon);
		}

		return convertView;
	}

}
