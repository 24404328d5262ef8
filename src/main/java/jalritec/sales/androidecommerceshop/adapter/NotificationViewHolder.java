/*
 * Looks up the name, description and duration text views of one notification row by id when the
 * holder is built.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalritec.sales.androidecommerceshop.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public TextView notificationName;
    public TextView notificationDescription;
    public TextView notificationDuration;
    /**
     * The whole inflated row, kept alongside its three text views.
     */
    public View view;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        notificationName = (TextView) itemView.findViewById(R.id.notification_name);
        notificationDescription = (TextView) itemView.findViewById(R.id.notification_description);
        notificationDuration = (TextView) itemView.findViewById(R.id.notification_duration);
        view=itemView;
    }
}
