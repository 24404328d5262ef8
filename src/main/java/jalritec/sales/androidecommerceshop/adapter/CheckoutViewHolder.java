/*
 * Caches the views of one checkout row so CheckoutAdapter can fill them on each bind without
 * repeated lookups. The constructor finds every field once by id in the inflated row.
 * CheckoutAdapter then writes text and toggles visibility directly on these public fields.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalritec.sales.androidecommerceshop.R;

public class CheckoutViewHolder extends RecyclerView.ViewHolder {
    public TextView checkoutName;
    public TextView checkoutPack;
    public TextView checkoutQuantity;
    public TextView checkoutPrice;
    /**
     * The first free-offer row holds the offer text, the quantity and the " = Free" label, shown
     * inside LnLyProdOffers.
     */
    public TextView tvProdOffers;
    public TextView tvOffersQty;
    public TextView tvOffersPrice;
    /**
     * The second and third offer rows mirror the first and are shown inside LnLyProdOffers2 and
     * LnLyProdOffers3.
     */
    public TextView tvProdOffers2;
    public TextView tvOffersQty2;
    public TextView tvOffersPrice2;
    public TextView tvProdOffers3;
    public TextView tvOffersQty3;
    public TextView tvOffersPrice3;
    /**
     * Separator under the row, which the adapter hides for the last item.
     */
    public View btmLine;
    public LinearLayout LnLyProdOffers;
    public LinearLayout LnLyProdOffers2;
    public LinearLayout LnLyProdOffers3;

    public CheckoutViewHolder(View itemView) {
        super(itemView);
        checkoutName = (TextView) itemView.findViewById(R.id.checkout_name);
        checkoutPack = (TextView) itemView.findViewById(R.id.checkout_pack);
        checkoutQuantity = (TextView) itemView.findViewById(R.id.checkout_quantity);
        checkoutPrice = (TextView) itemView.findViewById(R.id.checkout_price);
        tvProdOffers = (TextView) itemView.findViewById(R.id.cap_prodoffers);
        tvOffersQty = (TextView) itemView.findViewById(R.id.offer_qty);
        tvOffersPrice = (TextView) itemView.findViewById(R.id.offer_price);
        tvProdOffers2 = (TextView) itemView.findViewById(R.id.cap_prodoffers2);
        tvOffersQty2 = (TextView) itemView.findViewById(R.id.offer_qty2);
        tvOffersPrice2 = (TextView) itemView.findViewById(R.id.offer_price2);
        tvProdOffers3 = (TextView) itemView.findViewById(R.id.cap_prodoffers3);
        tvOffersQty3 = (TextView) itemView.findViewById(R.id.offer_qty3);
        tvOffersPrice3 = (TextView) itemView.findViewById(R.id.offer_price3);
        btmLine = itemView.findViewById(R.id.btmLine);

        // Containers whose visibility CheckoutAdapter toggles to show or hide a whole offer row at
        // once.
        LnLyProdOffers = (LinearLayout) itemView.findViewById(R.id.LnLyProdOffers);
        LnLyProdOffers2 = (LinearLayout) itemView.findViewById(R.id.LnLyProdOffers2);
        LnLyProdOffers3 = (LinearLayout) itemView.findViewById(R.id.LnLyProdOffers3);
    }
}
