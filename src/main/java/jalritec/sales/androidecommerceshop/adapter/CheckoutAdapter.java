/*
 * Renders each cart item in a list as a checkout row with name, description and quantity. Unless
 * the display type is "orderLists", it also shows the unit price, the line total and up to three
 * free-offer rows. The adapter takes the item list and a display type string. RecyclerView then
 * calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it from the item at that
 * position. InvoiceOrderAdapter nests one instance in each invoice card and passes its own display
 * type through.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import jalritec.sales.androidecommerceshop.R;
import jalritec.sales.androidecommerceshop.entity.CartObject;

public class CheckoutAdapter extends RecyclerView.Adapter<CheckoutViewHolder>{
    private Context context;
    private List<CartObject> checkoutList;
    /**
     * Formats money with exactly two decimals, so 12.5 shows as "12.50".
     */
    private DecimalFormat precision;
    /**
     * Compared with "orderLists" on every bind: that value hides prices and offers, and any other
     * value shows them. It must not be null, since equals is called on it.
     */
    private String dispType;

    public CheckoutAdapter(Context context, List<CartObject> cartList, String mdispType) {
        this.context = context;
        checkoutList = cartList;
        dispType=mdispType;
        precision = new DecimalFormat("0.00");
    }

    @Override
    public CheckoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.checkout_layout, parent,false);

        return new CheckoutViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CheckoutViewHolder holder, int position) {
        CartObject checkout = checkoutList.get(position);
        holder.checkoutName.setText(checkout.getName() + " " + checkout.getDescription());
        // Outside "orderLists" mode the unit price is appended, e.g. "Rice 5kg @ 12.50".
        if(!dispType.equals("orderLists")) {
            holder.checkoutName.setText(checkout.getName() + " " + checkout.getDescription() + " @ " + precision.format(checkout.getPrice()));
        } else {
            holder.checkoutName.setText(checkout.getName() + " " + checkout.getDescription());
        }
        holder.checkoutQuantity.setText(" x " + String.valueOf(checkout.getQuantity()));
        holder.checkoutPrice.setText("");
        // Only the last row hides its bottom separator, so the list does not end with a divider.
        if(position == checkoutList.size()-1) {
            holder.btmLine.setVisibility(View.GONE);
        } else {
            holder.btmLine.setVisibility(View.VISIBLE);
        }
        // All three offer rows are hidden first because a recycled holder may still show an
        // earlier item's offers; the branch below re-shows only those this item needs.
        holder.LnLyProdOffers.setVisibility(View.GONE);
        holder.LnLyProdOffers2.setVisibility(View.GONE);
        holder.LnLyProdOffers3.setVisibility(View.GONE);
        if(!dispType.equals("orderLists")) {
            // The line total is quantity times unit price, so 3 x 12.5 gives " = ₹ 37.50".
            holder.checkoutPrice.setText(" = ₹ " + precision.format(checkout.getQuantity() * checkout.getPrice()));
            if(checkout.getProdOffers().equals("")) {
                holder.LnLyProdOffers.setVisibility(View.GONE);
            } else {
                holder.LnLyProdOffers.setVisibility(View.VISIBLE);
                // Each newline-separated entry is one free offer, and each shows the item's own
                // quantity. "A\nB" fills the first and second rows and leaves the third hidden;
                // entries after the third are not shown.
                String[] Prod = checkout.getProdOffers().split("\n");
                String qty = " x " + String.valueOf(checkout.getQuantity());
                holder.tvProdOffers.setText(Prod[0]);
                holder.tvOffersQty.setText(qty);
                holder.tvOffersPrice.setText(" = " + "Free");

                for(int i = 1;i<=Prod.length-1;i++) {
                    String ppQty = " x " + String.valueOf(checkout.getQuantity());
                    if(i==1) {
                        holder.LnLyProdOffers2.setVisibility(View.VISIBLE);
                        holder.tvProdOffers2.setText(Prod[1]);
                        holder.tvOffersQty2.setText(ppQty);
                        holder.tvOffersPrice2.setText(" = Free");
                    } else if(i==2) {
                        holder.LnLyProdOffers3.setVisibility(View.VISIBLE);
                        holder.tvProdOffers3.setText(Prod[2]);
                        holder.tvOffersQty3.setText(ppQty);
                        holder.tvOffersPrice3.setText(" = Free");
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return checkoutList.size();
    }

    /**
     * Builds a TextView with the given text and id, appends it to the layout, then sets its width
     * on the layout params that addView assigned.
     */
    void addTextView(String numString, LinearLayout layout,int i,int width,boolean seperator){
        TextView textview = new TextView(context);
        textview.setText(numString);
        if (textview.getParent() != null) ((ViewGroup)textview.getParent()).removeView(textview);
        layout.addView(textview);
        ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams)textview.getLayoutParams();
        textview.setId(i);
        layoutParams.width = width;
        textview.setLayoutParams(layoutParams);
    }
}
