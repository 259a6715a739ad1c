/*
 * Backs a fixed four-row menu where each row shows a localized title, its own left icon and a
 * shared forward arrow on the right. All five bitmaps are decoded once in the constructor and
 * reused for every row. getView recycles rows through an InfoMenuHolder tag and picks the title
 * and left icon by position. The row count in getCount and the position branches in getView have
 * to stay in step when an entry is added or removed.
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

public final class InfoMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Bitmap infoIcon;

	private Bitmap moreIcon;

	private Bitmap aboutIcon;

	private Bitmap locationsIcon;

	private Bitmap forwardIcon;

	/**
	 * Kept so getView can resolve the row titles' string resources on each call.
	 */
	private Context context;

	public InfoMenuAdapter(Context context) {

		inflater = LayoutInflater.from(context);
		this.context = context;
		forwardIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.forward);
		infoIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.info_info);
		locationsIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.info_locations);
		moreIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.info_more);
		aboutIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.info_about);
	}

	@Override
	public final int getCount() {

		// Matches the position branches in getView, which cover positions 0 through 3.
		return 4;
	}

	@Override
	public final Object getItem(int position) {

		return position;
	}

	@Override
	public final long getItemId(int position) {

		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		InfoMenuHolder holder;
		// Recycled rows reuse the holder stored in their tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_icon_text_icon,
					null);
			holder = new InfoMenuHolder();
			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.rightIcon = (ImageView) convertView
					.findViewById(R.id.icon_right);
			holder.leftIcon = (ImageView) convertView
					.findViewById(R.id.icon_left);
			convertView.setTag(holder);
		}
		else {
			holder = (InfoMenuHolder) convertView.getTag();
		}

		// Each branch sets the title and both icons, so a recycled row never keeps an earlier
		// position's text or image.
		if (position == 0) {
			holder.title.setText(context.getString(R.string.Map_Information));
			holder.leftIcon.setImageBitmap(infoIcon);
			holder.rightIcon.setImageBitmap(forwardIcon);
		}
		else if (position == 1) {
			holder.title.setText(context.getString(R.string.Map_Locations));
			holder.leftIcon.setImageBitmap(locationsIcon);
			holder.rightIcon.setImageBitmap(forwardIcon);
		}
		else if (position == 2) {
			holder.title.setText(context.getString(R.string.More_Maps));
			holder.leftIcon.setImageBitmap(moreIcon);
			holder.rightIcon.setImageBitmap(forwardIcon);
		}
		else if (position == 3) {
			holder.title.setText(context.getString(R.string.About));
			holder.leftIcon.setImageBitmap(aboutIcon);
			holder.rightIcon.setImageBitmap(forwardIcon);
		}

		return convertView;
	}

}
