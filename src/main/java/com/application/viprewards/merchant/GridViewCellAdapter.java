/*
 * Turns a list of Deal objects into merchant grid cells, each showing a title, an image loaded by
 * URL, an accessibility icon and a distance. The hosting fragment passes in its own list and a
 * ListItemClickListener. The adapter keeps the list by reference, so the host's in-place changes
 * appear after notifyDataSetChanged. A tap on an active accessibility icon goes back to the
 * listener with the deal that getItem finds at tap time.
 */
package com.application.viprewards.merchant;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.viprewards.ListItemClickListener;
import com.application.viprewards.R;
import com.application.viprewards.data.Deal;
import com.application.viprewards.util.Utils;
import com.applidium.shutterbug.FetchableImageView;

import java.util.List;

public class GridViewCellAdapter extends BaseAdapter {
	
	private Context context;
	private List<Deal> data;
    /**
     * Static, so every adapter shares one inflater, and each constructor call replaces it with one
     * from the newest activity.
     */
    private static LayoutInflater inflater = null;
    private final ListItemClickListener lsnr; 
	
	public GridViewCellAdapter(Activity activity, List<Deal> merchantList,ListItemClickListener merchantGridView) {
		context = activity.getApplicationContext();
		data = merchantList;
		lsnr=merchantGridView;
		
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        Deal deal = data.get(position);
        if (convertView == null) {
        	vi = new View(context);
        }
        // A new cell is inflated on each call, so neither convertView nor the View made just above
        // is the one returned.
        vi = inflater.inflate(R.layout.merchant_grid_cell, null);
        TextView title = (TextView)vi.findViewById(R.id.grid_item_label); 
        title.setText(deal.getTitle());
        
        FetchableImageView thumb_image = (FetchableImageView)vi.findViewById(R.id.grid_item_image);
        String prod_dis = deal.getImageUrl();
        
        if (Utils.isNotEmptyString(prod_dis)) {
        	prod_dis = deal.getImageUrl().trim();
        	int lastIndex = prod_dis.lastIndexOf("/");
        	if (lastIndex > 0) {
        		thumb_image.setImage(Utils.getEncodedUrlForShutter(prod_dis));
        		
			}
		}
        
        ImageView access = (ImageView)vi.findViewById(R.id.access);
        String accessibility = deal.getAccessibility();
        // The check ignores case, so "TRUE" also activates the icon. Any other value, null
        // included, keeps the layout's image and gets a click handler that does nothing.
        if ("true".equalsIgnoreCase(accessibility)) {
        	   access.setOnClickListener(new View.OnClickListener() {
       			
       			@Override
       			public void onClick(View v) {
       				// The deal is looked up again when tapped, so it follows the list as it is
       				// then. It is null if the position is now past the list's end.
       				lsnr.accessClicked(((Deal)getItem(position)));
       			}
       		});
       		access.setImageResource(R.drawable.accessibility_active);
		}else {
			
			access.setOnClickListener(new View.OnClickListener() {
       	         @Override
       	         public void onClick(View v) {
       	         }
       	      
       	     });
		}
        
 
        TextView distance = (TextView)vi.findViewById(R.id.miles);
        String diss = deal.getDistance();
        
        // With no distance, the label keeps the layout's default text.
        if (Utils.isNotEmptyString(diss)) {
        	distance.setText(Utils.getTrimmedMiles(diss));
		}
        return vi;
    }
	
	@Override
	public int getCount() {
		return Utils.isNotEmptyList(data) ?data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a position at or past the end, for example position
		// 5 with 5 deals.
		return Utils.isNotEmptyList(data) && data.size() > position ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
