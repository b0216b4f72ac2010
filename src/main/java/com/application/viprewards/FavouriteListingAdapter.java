/*
 * Binds a list of Deal objects to list_row views for a swipeable list, reusing rows through a
 * ViewHolder stored as each view's tag. Each row shows the title, summary and distance. Its points
 * label depends on the member's type and the deal's type, or is hidden when accessibility is set.
 * The list is kept by reference, so the caller's additions and removals show up after
 * notifyDataSetChanged.
 */
package com.application.viprewards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.viprewards.data.Deal;
import com.application.viprewards.util.Utils;
import com.application.viprewards.util.swipemenu.BaseSwipListAdapter;
import com.applidium.shutterbug.FetchableImageView;

import java.util.List;

public class FavouriteListingAdapter extends BaseSwipListAdapter {
    /**
     * Static, so each new adapter replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater = null;
	private final boolean accessibility;
	private final ListItemClickListener lsnr;
    private Activity activity;
    private List<Deal> data;


    public FavouriteListingAdapter(Activity a, final List<Deal> productList, ListItemClickListener productListingActivity, boolean accessibility) {
        activity = a;
        data = productList;
		lsnr = productListingActivity ;
        this.accessibility = accessibility;
		inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Uses the row position as the id, so ids move when rows are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView tv_name, title, summary, points, distance;
        ImageView iv_icon;
        FetchableImageView thumb_image;

        /**
         * Looks up the row's widgets once and stores this holder as the view's tag, so getView can
         * read it back for recycled rows.
         */
        public ViewHolder(View vi) {
            title = (TextView) vi.findViewById(R.id.title);
            summary = (TextView) vi.findViewById(R.id.summary);
            distance = (TextView) vi.findViewById(R.id.distance);
            points = (TextView) vi.findViewById(R.id.points);
            thumb_image = (FetchableImageView) vi.findViewById(R.id.list_image);
            vi.setTag(this);
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_row, parent, false);
            ViewHolder holder = new ViewHolder(vi);
        }

        // Setting all values in listview
        ViewHolder holder = (ViewHolder) vi.getTag();
        final Deal dealMap = data.get(position);

        holder.title.setText(dealMap.getTitle());
        holder.distance.setText(Utils.roundTwoDecimal(dealMap.getDistance()) + " mi away");
        holder.summary.setText(dealMap.getSummary());
        String memberType=ApplicationContext.getInstance().getMemberType();
        final String dType = dealMap.getDealType();
        // A paid member always sees points. Others see "Upgrade Required" on a "Paid" deal and
        // points on any other deal; for example, a Free member and a deal of type "paid" give
        // "Upgrade Required".
        if (!accessibility) {
            //Not Access and Sign

            if ("Paid".equalsIgnoreCase(memberType))
                holder.points.setText(dealMap.getPoints() + " Pts");
            else if(dType.equalsIgnoreCase("Paid"))
                holder.points.setText("Upgrade Required");
            else
                holder.points.setText(dealMap.getPoints() + " Pts");

        }
        else {
            // INVISIBLE hides the label but keeps its space in the row layout.
            holder.points.setVisibility(View.INVISIBLE);
        }
        // Clears the previous image first, so a recycled row does not keep showing another deal's
        // picture.
        holder.thumb_image.setImageDrawable(null);
        String imageUrl = dealMap.getImageUrl();
        if (Utils.isNotEmptyString(imageUrl)) {
            imageUrl = dealMap.getImageUrl().trim();
			int lastIndex = imageUrl.lastIndexOf("/");
			// Loads only URLs with a slash after the first character; for example, "img.png"
			// (index -1) and "/a.png" (index 0) leave the image empty.
			if (lastIndex > 0) {
				holder.thumb_image.setImage(Utils.getEncodedUrlForShutter(imageUrl));
			}
        }
        return vi;
    }

    /**
     * Every row can be swiped to reveal the delete menu.
     */
    @Override
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
