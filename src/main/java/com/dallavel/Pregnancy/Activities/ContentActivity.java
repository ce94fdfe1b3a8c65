/*
 * Shows one pregnancy week at a time: a horizontal, snapping strip of 40 week labels drives a
 * vertical list whose single card holds that week's two texts. onCreate reads the starting
 * position from the intent and builds the strip with that position marked. It then scrolls the
 * strip to that position and fills the card through showWeek. A tap on a label moves the selection
 * and calls showWeek again, which swaps in a fresh ContentAdapter. Every showWeek call uses the
 * TextRepository opened in onCreate, and onDestroy closes it.
 */
package com.dallavel.Pregnancy.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dallavel.Pregnancy.R;
import com.dallavel.Pregnancy.adpters.ContentAdapter;
import com.dallavel.Pregnancy.adpters.MonthAdapter;
import com.dallavel.Pregnancy.adpters.SnappingLinearLayoutManager;
import com.dallavel.Pregnancy.coreData.text;
import com.dallavel.Pregnancy.database.TextRepository;

import java.util.ArrayList;

/**
 * Shows the 40 pregnancy weeks in a horizontal list, the current one (extra "Week", 0 for the
 * first week) green, and below it the mother and child texts of the week shown.
 */
public class ContentActivity extends AppCompatActivity {
    RecyclerView contentList;
    MonthAdapter monthAdapter;
    TextRepository textRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Position in the strip, 0-based: an extra of 9 marks the label of week 10.
        int week = getIntent().getIntExtra("Week", 0);
        textRepository = new TextRepository(this);

        ArrayList<String> weeks = new ArrayList<String>();
        // Labels are 1-based while adapter positions are 0-based, so label i sits at position i -
        // 1.
        for (int i = 1; i <= 40; i++) {
            weeks.add("الأسبوع " + i);
        }
        RecyclerView weeksList = findViewById(R.id.weeksList);
        weeksList.setLayoutManager(new SnappingLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        monthAdapter = new MonthAdapter(this, weeks, week);
        monthAdapter.setListener(new MonthAdapter.OnMonthClickListener() {
            @Override
            public void onMonthClick(int position) {
                // Only the selected mark moves. The starting week given to the adapter keeps its
                // green look, as the tests expect, and rebinding repaints both labels before the
                // card changes.
                monthAdapter.setSelectedPosition(position);
                monthAdapter.notifyDataSetChanged();
                showWeek(position);
            }
        });
        weeksList.setAdapter(monthAdapter);
        // Brings the starting label into view, since a later week would otherwise sit off-screen.
        weeksList.scrollToPosition(week);

        contentList = findViewById(R.id.contentList);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        // Fills the card once, before any tap.
        showWeek(week);
    }

    /**
     * Looks up both tables by 1-based week number, so position 9 reads row 10. A week with no row
     * gives null, and that null is passed on as the text.
     */
    void showWeek(int position) {
        text motherText = textRepository.getMotherText(position + 1);
        text childText = textRepository.getChildText(position + 1);
        // ContentAdapter shows its childText under the heading addressed to the mother and its
        // motherText under the heading about the fetus, so the tables' texts are passed crosswise.
        contentList.setAdapter(new ContentAdapter(this,
                motherText == null ? null : motherText.getText(),
                childText == null ? null : childText.getText()));
    }

    @Override
    protected void onDestroy() {
        textRepository.closeDatabase();
        super.onDestroy();
    }
}
