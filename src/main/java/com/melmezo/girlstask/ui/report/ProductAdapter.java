/*
 * Lists event products held in RealmResults and reports the tapped one to a
 * ProductSelectedCallback. Each bind stores the product's id and a "name brand" string as tags on
 * the row. A single shared click listener reads those tags back when the row is tapped. swapData
 * is the only way data is supplied; until it is called the list counts as empty.
 */
package com.melmezo.girlstask.ui.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmezo.girlstask.R;
import com.melmezo.girlstask.model.realm.EventProduct;

import io.realm.RealmResults;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private RealmResults<EventProduct> products;
    private Context context;
    /**
     * Swaps in a new result set and redraws all rows; null leaves the list empty rather than
     * failing in getItemCount.
     */
    public void swapData(RealmResults<EventProduct> products){
        this.products = products;
        this.notifyDataSetChanged();
    }

    public interface ProductSelectedCallback {
        void onProductSelected(int productId, String name);
    }
    private ProductSelectedCallback productSelectedCallback;

    /**
     * Constructor
     */
    public ProductAdapter(Context context, ProductSelectedCallback productSelectedCallback){
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.productSelectedCallback = productSelectedCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the product at this position from the current RealmResults on each bind.
        EventProduct eventProduct = products.get(position);
        holder.tvName.setText(String.format(context.getString(R.string.text_format_product), eventProduct.getName(), eventProduct.getBrand()));
        holder.mainView.setOnClickListener(productListener);
        // Rows are recycled, so both tags are overwritten on every bind. The tag name is name and
        // brand joined by one space, e.g. "Cola Fizz" for name "Cola" and brand "Fizz", and is
        // separate from the formatted display text.
        holder.mainView.setTag(R.id.list_item_id, eventProduct.getId());
        holder.mainView.setTag(R.id.list_item_name, eventProduct.getName()+" "+eventProduct.getBrand());
    }

    /**
     * Does nothing when no callback was supplied; otherwise passes the id unboxed from the tag
     * along with the joined name.
     */
    private View.OnClickListener productListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (productSelectedCallback != null){
                Integer id = (Integer) v.getTag(R.id.list_item_id);
                String name = (String) v.getTag(R.id.list_item_name);
                productSelectedCallback.onProductSelected(id, name);
            }
        }
    };

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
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
