/*
 * Shows a horizontal list of category names in which one row at a time is highlighted. row_index
 * holds the highlighted position and starts from the constructor's v argument. Tapping a row
 * stores its position there and rebinds every row, so the old row returns to plain colours and the
 * new one is highlighted. Rows slide in from the left the first time each new position is bound,
 * unless view_start is 1 or more.
 */
package jalritec.sales.androidecommerceshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Random;

import jalritec.sales.androidecommerceshop.R;
import jalritec.sales.androidecommerceshop.entity.CategoryObject;

public class horzCtgryAdapter extends RecyclerView.Adapter<horzCtgryAdapter.MyViewHolder> {
    /**
     * Highest position animated so far; -1 means none yet, so position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;
    List<CategoryObject> categoryList;
    Context context;
    /**
     * row_index is the highlighted position, and -1 highlights nothing because no position is
     * negative; view_start turns the entry animation off when it is 1 or above.
     */
    int row_index=-1,view_start=-1;

    public horzCtgryAdapter(List<CategoryObject> categoryList,
                           Context context,int v , int row_i) {
        this.categoryList = categoryList;
        this.context = context;
        this.row_index=v;
        this.view_start=row_i;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hrz_ctgry_items, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,  int position) {
        final CategoryObject object = categoryList.get(position);
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        holder.name.setText(object.getName());

        setAnimation(holder.parent, position);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds all rows, because the previously highlighted row
                // must be repainted as well as the tapped one.
                row_index = position;

                notifyDataSetChanged();
            }
        });
        // Both branches set colours, since a recycled view may still carry the highlight from
        // another position.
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
            // Example: positions 0, 1 and 2 bound in turn each animate and leave lastPosition at
            // 2; scrolling back and rebinding 1 does nothing, since 1 > 2 is false.
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, age;
        LinearLayout parent;
        ImageView CtgImg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            name = itemView.findViewById(R.id.name);
            CtgImg = itemView.findViewById(R.id.category_image);
        }
    }

}
