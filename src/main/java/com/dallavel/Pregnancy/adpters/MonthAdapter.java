/*
 * Lists month names as tappable rows. The row at currentPosition is coloured green and, among the
 * others, the row at selectedPosition is coloured as selected. bindMonth picks the background,
 * then the holder's bind sets the name and forwards taps to the OnMonthClickListener with the row
 * position. The month list is static and shared by every MonthAdapter, so building a new adapter
 * replaces the list for existing ones too.
 */
package com.dallavel.Pregnancy.adpters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavel.Pregnancy.R;

import java.util.List;

public class MonthAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * -1 means no selection, so only the normal and current backgrounds are used.
     */
    int selectedPosition = -1;
    /**
     * Static so that the static MonthViewHolder can read it directly in bind.
     */
    private static List<String> months;
    private OnMonthClickListener listener;


    /**
     * This row always gets the green background, even when it is also the selected row.
     */
    int currentPosition;


    public MonthAdapter(Context context, List<String> months, int currentPosition) {
        MonthAdapter.months = months;
        this.currentPosition = currentPosition;
        this.context = context;

    }

    public void setListener(OnMonthClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMonth((MonthViewHolder) holder, position);
    }

    public MonthViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.month_txt_item, parent, false);
        return new MonthViewHolder(view);
    }

    /**
     * Only stores the index; row colours change when rows are next bound.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void bindMonth(MonthViewHolder holder, int position) {

        // Example with currentPosition 3 and selectedPosition 5: row 3 is green, row 5 is selected
        // and the rest are normal; selecting 3 leaves it green.
        if (currentPosition == position) {
            holder.container.setBackgroundResource(R.drawable.normal_green);

        } else {
            // Normal is set first, so a recycled view that was once selected is reset even when
            // selectedPosition is -1.
            holder.container.setBackgroundResource(R.drawable.normal);
            if (selectedPosition != -1) {
                if (position == selectedPosition) {
                    holder.container.setBackgroundResource(R.drawable.selected);

                } else {
                    holder.container.setBackgroundResource(R.drawable.normal);

                }
            }
        }
        // The click handler captures the listener stored at bind time, so a later setListener
        // reaches a row only after that row is bound again.
        holder.bind(position, listener);
    }

    static class MonthViewHolder extends RecyclerView.ViewHolder {

        private TextView monthText;
        private RelativeLayout container;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.monthTxt);
            container = itemView.findViewById(R.id.RLayoutComponent);
        }

        public void bind(final int position, final OnMonthClickListener listener) {
            // position indexes the static list directly.
            monthText.setText(months.get(position));
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMonthClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Counts the static list, so it follows the list from the most recently built adapter.
        return months.size();
    }

    public interface OnMonthClickListener {
        void onMonthClick(int position);
    }
}
