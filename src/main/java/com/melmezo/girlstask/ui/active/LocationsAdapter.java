/*
 * Shows a list of event locations in a RecyclerView and reports which one the user tapped.
 * onBindViewHolder writes each location's id and a combined name onto the row view as tags. One
 * shared click listener reads those tags back and hands them to the LocationSelectedCallback given
 * to the constructor. Data arrives only through swapData, which replaces the whole list and
 * redraws every row.
 */
package com.melmezo.girlstask.ui.active;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmezo.girlstask.R;
import com.melmezo.girlstask.model.realm.EventLocation;

import java.util.ArrayList;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<EventLocation> locations;
    private Context context;
    /**
     * Replaces the list reference and asks for a full redraw; passing null empties the list, since
     * getItemCount treats null as zero.
     */
    public void swapData(ArrayList<EventLocation> locations){
        this.locations = locations;
        this.notifyDataSetChanged();
    }

    public interface LocationSelectedCallback{
        /**
         * Receives the tapped location's id and the space-joined name, city and address stored on
         * the row.
         */
        void onLocationSelected(int locationId, String name);
    }
    private LocationSelectedCallback locationSelectedCallback;

    /**
     * Constructor
     */
    public LocationsAdapter(Context context, LocationSelectedCallback locationSelectedCallback){
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.locationSelectedCallback = locationSelectedCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EventLocation eventLocation = locations.get(position);
        // The visible text comes from the format resource, while the tag below joins the same
        // three fields with single spaces, so the name given to the callback may differ from what
        // is shown.
        holder.tvName.setText(String.format(context.getString(R.string.text_format_location), eventLocation.getName(), eventLocation.getCity(), eventLocation.getAddress()));
        holder.mainView.setOnClickListener(locationListener);
        // Tags are rewritten on every bind because rows are recycled; a reused view would
        // otherwise report the location it showed before.
        holder.mainView.setTag(R.id.list_item_id, eventLocation.getId());
        holder.mainView.setTag(R.id.list_item_name, eventLocation.getName()+" "+eventLocation.getCity()+" "+eventLocation.getAddress());
    }

    /**
     * One listener instance serves all rows and tells them apart only through the tags set in
     * onBindViewHolder; with no callback the tap is ignored.
     */
    private View.OnClickListener locationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locationSelectedCallback != null){
                Integer id = (Integer) v.getTag(R.id.list_item_id);
                String name = (String) v.getTag(R.id.list_item_name);
                locationSelectedCallback.onLocationSelected(id, name);
            }
        }
    };

    @Override
    public int getItemCount() {
        // Zero until swapData is first called, so the adapter can be attached before any data
        // exists.
        return locations == null ? 0 : locations.size();
    }

    /**
     * Class ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvName;

        private View mainView;

        public ViewHolder(View itemView) {
            super(itemView);
            mainView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.list_item_tv_name);
        }
    }
}
