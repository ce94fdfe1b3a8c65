/*
 * Shows a list of ourAppData entries as cards with a name and an image, and opens the entry's URL
 * through an ACTION_VIEW intent when a card is tapped. The RecyclerView callbacks delegate to
 * createAppViewHolder, which inflates the row layout given at construction, and bindViewHolder,
 * which fills an AppViewHolder from the item at the position. The stored Context loads the
 * drawables and starts the activity.
 */
package com.dallavel.Pregnancy.OurApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavel.Pregnancy.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {

    private List<ourAppData> appData;
    private Context context;
    /**
     * Row layout inflated for every item; it must contain views with the ids category_component,
     * app_img and app_name, because AppViewHolder looks them up by those ids.
     */
    int layoutResId;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Every holder this adapter receives comes from onCreateViewHolder, which only builds
        // AppViewHolder, so the cast holds.
        bindViewHolder((AppViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAppViewHolder(viewGroup, i);
    }

    public AppListAdapter(Context context,int layoutResId, List<ourAppData> appData) {

        this.appData = appData;
        this.context = context;
        this.layoutResId = layoutResId;
    }


    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the root's layout params are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new AppViewHolder(v);

    }


    public void bindViewHolder(AppViewHolder vh, int position) {

        // Final so the click listener can capture this item; each bind sets a new listener, so a
        // recycled card opens the URL of the item it now shows.
        final ourAppData data =appData.get(position);
        Log.e("hhhh","hhhh");
        vh.appName.setText(data.getAppName());
        Drawable img = context.getResources().getDrawable(data.getImageResId());
        vh.appImage.setImageDrawable(img);

        vh.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(data.getAppUrl());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
               // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is
               // not an Activity.
               goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goToMarket);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero items.
        return appData !=null ? appData.size():0;

    }

    /**
     * Looks up the three views once per inflated row, so binding does not repeat findViewById.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        protected CardView cardView;
        protected TextView appName;
        protected ImageView appImage;

        public AppViewHolder(View v) {
            super(v);

            cardView = v.findViewById(R.id.category_component);
            appImage = v.findViewById(R.id.app_img);
            appName = v.findViewById(R.id.app_name);


        }
    }


}
