/*
 * Holds the views of one order row for a RecyclerView: the product name, order date, status text
 * and product image are looked up once when the row is created, so binding code can fill them
 * without searching the layout again.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalritec.sales.androidecommerceshop.R;

public class OrdersViewHolder extends RecyclerView.ViewHolder
{
    public TextView productName, productOrderDate, productStatus;
    public ImageView productImageName;

    public    OrdersViewHolder(View view)
    {
        super(view);

        productName = (TextView) view.findViewById(R.id.product_name);
        productOrderDate = (TextView) view.findViewById(R.id.product_order_date);
        productStatus = (TextView) view.findViewById(R.id.product_status);
        productImageName = (ImageView) view.findViewById(R.id.product_image_name);
    }
}
