/*
 * Shows a horizontal list of area names from areazObject entries, with a single highlighted row.
 * The highlighted position, row_index, starts at the constructor's v value and changes when a row
 * is tapped. After a tap all rows are rebound, so only one carries the highlight. Each row slides
 * in from the left once, the first time a position beyond the furthest animated one is bound,
 * provided view_start is below 1.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Random;

import jalritec.sales.androidecommerceshop.R;
import jalritec.sales.androidecommerceshop.entity.areazObject;

public class horzareadapter extends RecyclerView.Adapter<horzareadapter.MyViewHolder> {
    /**
     * Furthest position that has already slid in; it starts at -1 so the first bound row
     * qualifies.
     */
    private int lastPosition = -1;
    List<areazObject> areazObjectList;
    Context context;
    /**
     * Both are set from the constructor, row_index from v and view_start from row_i; a view_start
     * of 1 or more disables the slide-in entirely.
     */
    int row_index=-1,view_start=-1;

    public horzareadapter(List<areazObject> areazObjectList,
                          Context context,int v , int row_i) {
        this.areazObjectList = areazObjectList;
        this.context = context;
        this.row_index=v;
        this.view_start=row_i;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.areaz_list_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,  int position) {
        final areazObject object = areazObjectList.get(position);
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        holder.name.setText(object.getName());

        setAnimation(holder.parent, position);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; the full rebind that follows repaints
                // both the old and the new highlighted rows.
                row_index = position;

                notifyDataSetChanged();
            }
        });
        // The else branch resets colours because RecyclerView reuses holders across positions.
        if(row_index==position){
            holder.parent.setBackgroundColor(Color.parseColor("#ffff00"));
            holder.name.setTextColor(Color.parseColor("#0000ff"));
        }
        else
        {
            holder.parent.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.name.setTextColor(Color.parseColor("#000000"));
        }

    }

    private void setAnimation(View viewToAnimate, int position) {
        if(view_start < 1) {
            // Only forward movement animates: if positions 0 to 4 have been shown, lastPosition is
            // 4, so rebinding 3 skips the animation while binding 5 runs it.
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }
    }

    @Override
    public int getItemCount() {
        return areazObjectList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, age;
        LinearLayout parent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            name = itemView.findViewById(R.id.name);
        }
    }

}
