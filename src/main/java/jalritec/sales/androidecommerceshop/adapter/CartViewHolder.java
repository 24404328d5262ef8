/*
 * Holds the child views of one cart row so an adapter can fill them without looking them up again.
 * Each public field is found once in the constructor and is then read or set directly by the code
 * that binds the row.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalritec.sales.androidecommerceshop.R;

public class CartViewHolder extends RecyclerView.ViewHolder {

    public ImageView orderImage;
    public TextView orderName;
    public TextView orderPack;
    public TextView orderPrice;
    public TextView orderQuantity;
    public TextView removeOrder;
    public TextView orderAmount;
    public ImageView imgOffers;
    public ImageView minusButton;
    public ImageView plusButton;
    public TextView prodoffers;
    public TextView capQuantity;


    /**
     * Looks up each child by id in the inflated row. findViewById returns null for an id the
     * layout lacks, so the row layout must contain every id here or later use of that field fails.
     */
    public CartViewHolder(View itemView) {
        super(itemView);
        orderImage =  itemView.findViewById(R.id.order_image);
        imgOffers = itemView.findViewById(R.id.imgOffer);
        orderName =  itemView.findViewById(R.id.order_name);
        orderPack = itemView.findViewById(R.id.order_pack);
        orderPrice =  itemView.findViewById(R.id.order_price);
        orderAmount = itemView.findViewById(R.id.order_amount);
        orderQuantity =  itemView.findViewById(R.id.order_quantity);
        removeOrder =  itemView.findViewById(R.id.remove_order);

        prodoffers =  itemView.findViewById(R.id.cap_prodoffers);
        capQuantity =  itemView.findViewById(R.id.cap_quantity);
        minusButton =  itemView.findViewById(R.id.minus_button);
        plusButton =  itemView.findViewById(R.id.plus_button);

    }
}
