/*
 * Builds a fixed list of ourAppData entries, each an image resource, a display name and a Google
 * Play page URL, every time its view is created, and shows them in a grid RecyclerView through
 * AppListAdapter. The grid has two columns in portrait and three otherwise. Taps are handled by
 * the adapter, which opens the tapped entry's URL.
 */
package com.dallavel.Pregnancy.OurApp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavel.Pregnancy.R;

import java.util.ArrayList;

public class fragment_app_list extends Fragment {

    /**
     * Rebuilt from scratch in every onCreateView, so recreating the view replaces the list instead
     * of appending duplicate entries.
     */
    ArrayList<ourAppData> appList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root of fragment_category_list must itself be a RecyclerView, since the inflated
        // view is cast directly; attachToRoot is false so the fragment manager attaches it.
        RecyclerView view=(RecyclerView)inflater.inflate(R.layout.fragment_category_list,container,false);

        // The order of the add calls is the display order, 24 entries in all; one entry uses the
        // same id as this code's package, and the last links to a developer page rather than a
        // single app.
        appList=new ArrayList<>();
        appList.add(new ourAppData(R.drawable.logo13,"حالات واتس اب","https://play.google.com/store/apps/details?id=com.dallavel.WhatsAppsPics"));
        appList.add(new ourAppData(R.drawable.logo29,"اكتب اسم حبيبك","https://play.google.com/store/apps/details?id=com.dallavel.YourLoverName"));
        appList.add(new ourAppData(R.drawable.logo30,"اسمك واسم حبيبتك","https://play.google.com/store/apps/details?id=com.dallavel.EsmkWhabibak"));
        appList.add(new ourAppData(R.drawable.logo22,"نكت فرفش واضحك","https://play.google.com/store/apps/details?id=com.dallavel.Nokat"));
        appList.add(new ourAppData(R.drawable.logo15,"صور حب ورومانسية","https://play.google.com/store/apps/details?id=com.dallavel.ForLovers"));
        appList.add(new ourAppData(R.drawable.logo2,"أوجد الأحتلافات الخمسة","https://play.google.com/store/apps/details?id=com.dallavel.finddifferences"));
        appList.add(new ourAppData(R.drawable.logo18,"اختبر مزاجك من بصمة اصبعك","https://play.google.com/store/apps/details?id=com.dallavel.moodscanner"));
        appList.add(new ourAppData(R.drawable.logo16,"صور وأدعية إسلامية","https://play.google.com/store/apps/details?id=com.dallavel.IslamicPics"));
        appList.add(new ourAppData(R.drawable.logo3,"4 صور كلمة واحدة","https://play.google.com/store/apps/details?id=com.AndroTeam.fourPic1wordPuzzle"));
        appList.add(new ourAppData(R.drawable.logo4,"زخرفة النصوص الاحترافي","https://play.google.com/store/apps/details?id=com.dallavel.Zakrafah"));
        appList.add(new ourAppData(R.drawable.logo5,"قصائد هشام الجخ","https://play.google.com/store/apps/details?id=ps.AndroTeam.HeshamPoems"));
        appList.add(new ourAppData(R.drawable.logo6,"انت والحمل","https://play.google.com/store/apps/details?id=com.dallavel.Pregnancy"));
        appList.add(new ourAppData(R.drawable.logo7,"حلويات 2016","https://play.google.com/store/apps/details?id=com.dallavel.Sweet1"));
        appList.add(new ourAppData(R.drawable.logo8,"لعبة : أوجد الصورة الشاذة","https://play.google.com/store/apps/details?id=com.dallavel.ArfourPic1OddPuzzle"));
        appList.add(new ourAppData(R.drawable.logo11,"لعبة : اختبار ذكريات الطفولة","https://play.google.com/store/apps/details?id=com.AndroTeam.cartonPuzzle"));
        appList.add(new ourAppData(R.drawable.logo17,"نصائح تهمك في الحياة","https://play.google.com/store/apps/details?id=com.dallavel.LifeTips"));
        appList.add(new ourAppData(R.drawable.logo19,"وصفات بيتزا","https://play.google.com/store/apps/details?id=com.dallavel.Pizza1"));
        appList.add(new ourAppData(R.drawable.logo20,"صور حزن وفراق","https://play.google.com/store/apps/details?id=com.dallavel.SadPics"));
        appList.add(new ourAppData(R.drawable.logo21,"أقوال وحكم بالصور","https://play.google.com/store/apps/details?id=com.dallavel.Sayings1"));
        appList.add(new ourAppData(R.drawable.logo24,"وصفات كيك","https://play.google.com/store/apps/details?id=com.dallavel.cakes"));
        appList.add(new ourAppData(R.drawable.logo28,"وصفات رجيم","https://play.google.com/store/apps/details?id=com.dallavel.diet"));
        appList.add(new ourAppData(R.drawable.logo31,"نصائح للشعر","https://play.google.com/store/apps/details?id=com.dallavel.LengtheningHair"));
        appList.add(new ourAppData(R.drawable.logo36 ,"كومنتات فيس بوك","https://play.google.com/store/apps/details?id=com.dallavel.fbComments"));
        appList.add(new ourAppData(R.drawable.logo38, "أخرى", "https://play.google.com/store/apps/developer?id=EndLoop"));

        setupRecycler(view);

        return view;
    }

    /**
     * Runs inside onCreateView, so the fragment is attached and getActivity() returns its host;
     * any orientation other than portrait, including undefined, gets three columns. Example: 24
     * entries fill 12 rows in portrait and 8 rows in landscape.
     */
    private void setupRecycler(RecyclerView view){
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        } else {
            view.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        }
        // The adapter keeps this same appList and uses the activity as its Context for drawables
        // and startActivity; item_app_row must supply the view ids AppViewHolder looks up.
        view.setAdapter(new AppListAdapter(getActivity(),R.layout.item_app_row, appList));
    }


}
