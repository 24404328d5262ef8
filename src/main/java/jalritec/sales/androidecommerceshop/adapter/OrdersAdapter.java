/*
 * Shows an order history list with one row per order, giving its number, status and creation date.
 * RecyclerView inflates each row from order_history_list and binds it from the OrdersObject at the
 * same position.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jalritec.sales.androidecommerceshop.R;
import jalritec.sales.androidecommerceshop.entity.OrdersObject;
import jalritec.sales.androidecommerceshop.utils.Helper;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersViewHolder>{
    private Context context;
    private List<OrdersObject> ordersList;

    public OrdersAdapter(Context context, List<OrdersObject> ordersList) {
        this.context = context;
        this.ordersList = ordersList;
    }

    @Override
    public OrdersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.order_history_list, parent, false);

        return new OrdersViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrdersViewHolder holder, int position) {
        OrdersObject orders = ordersList.get(position);
        // The title is "ORDER NUMBER " followed by the id, so id 42 gives "ORDER NUMBER 42".
        holder.productName.setText("ORDER NUMBER " + orders.getId());
        holder.productStatus.setText(orders.getStatus());
        // Helper parses the creation timestamp string into a date, then formats that date back
        // into text for display.
        String date=Helper.convertDateToString(Helper.convertStringToDate(orders.getCreated_at()));
        holder.productOrderDate.setText(date);

    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }
}
