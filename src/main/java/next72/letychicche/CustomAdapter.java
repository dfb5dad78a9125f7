/*
 * Shows recipe feed entries in a list and filters them by title. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the row's tag, and then rebinds those views
 * from the entry at the requested position each time. filter rebuilds the shared items list from a
 * copy taken at construction time and then calls notifyDataSetChanged so the list redraws.
 */
package next72.letychicche;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends ArrayAdapter<RSSItem> {

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tvTitle;
		WebView wvInfoRecipe;
		ImageView ivImgRecipe;
		ImageView ivImgLike;
	}

	private List<RSSItem> items;
	/**
	 * Copy of the list as it was at construction; filter always rebuilds from this copy, so
	 * entries added to the list later are lost on the next filter call.
	 */
	private ArrayList<RSSItem> originalItems;
	private Context ct;

	public CustomAdapter(Context context, int textViewResourceId,
			List<RSSItem> objects) {
		super(context, textViewResourceId, objects);

		items = objects;
		ct = context;

		originalItems = new ArrayList<RSSItem>();
		originalItems.addAll(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A null convertView means no row is being recycled, so a new one is inflated and its
		// holder attached as the tag; otherwise the cached holder is reused and every view below
		// is overwritten.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.list_item, parent, false);

			viewHolder.tvTitle = convertView.findViewById(R.id.TextTitle);
			viewHolder.ivImgRecipe = convertView.findViewById(R.id.imgRecipe);
			viewHolder.ivImgLike = convertView.findViewById(R.id.imgLike);
			viewHolder.wvInfoRecipe = convertView.findViewById(R.id.webView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Wraps the entry's recipe HTML in a UTF-8 page whose style block comes from the
		// styleIngredients string resource.
		String content="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
				"<html><head>"+"<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"+"<style>" +
				ct.getString(R.string.styleIngredients)+
				"</style>"+"<head><body>";
		
		content+=items.get(position).getInforecipe()+"</body></html>";
		
		
		viewHolder.tvTitle.setText(items.get(position).getTitle());
		viewHolder.tvTitle.setLabelFor(position);	
		viewHolder.wvInfoRecipe.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		
		viewHolder.ivImgRecipe.setImageBitmap(items.get(position).getBitmap());
		viewHolder.ivImgRecipe.setLabelFor(position);

		if (items.get(position).isfavoriteLike()) {
			viewHolder.ivImgLike.setImageResource(R.drawable.likeon);
			viewHolder.ivImgLike.setLabelFor(position);
			// The tag keeps the drawable id so other code can read the like state from the view.
			viewHolder.ivImgLike.setTag(R.drawable.likeon);
		} else {
			viewHolder.ivImgLike.setImageResource(R.drawable.likeoff);
			viewHolder.ivImgLike.setLabelFor(position);
			viewHolder.ivImgLike.setTag(R.drawable.likeoff);
		}

		return convertView;
	}

	public void filter(String charText) {

		// A null argument throws here. Matching ignores case: "POL" becomes "pol" and keeps a
		// title such as "Pollo arrosto"; an empty string restores every entry.
		charText = charText.toLowerCase();
		items.clear();
		if (charText.length() == 0) {
			items.addAll(originalItems);
		} else {
			for (RSSItem item : originalItems) {
				if (item.getTitle()
						.toLowerCase()
						.contains(charText)) {
					items.add(item);
				}
			}
		}
		notifyDataSetChanged();
	}
}
