/*
 * Shows the photos stored in Realm whose isUploaded flag is true, in a two-column grid. The Realm
 * opened in onCreate backs the query results handed to the adapter and is closed in onDestroy, so
 * the results are read only while the activity lives.
 */
package com.melmezo.girlstask.ui.active;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.melmezo.girlstask.R;
import com.melmezo.girlstask.model.realm.EventPhoto;
import com.melmezo.girlstask.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

public class GalleryActivity extends AppCompatActivity {
    private RecyclerView rvGallery;
    private GalleryAdapter adapter;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        realm = Realm.getDefaultInstance();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvGallery = (RecyclerView) findViewById(R.id.gallery_rv);
        adapter = new GalleryAdapter(this);

        rvGallery.setLayoutManager(new GridLayoutManager(this, 2));
        rvGallery.setItemAnimator(new DefaultItemAnimator());
        rvGallery.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 15dp is the outer and top spacing, 8dp the inner side of each column.
                int padding = Utils.dp2px(getBaseContext(), 15);
                int smallPadding = Utils.dp2px(getBaseContext(), 8);
                int itemPosition = parent.getChildAdapterPosition(view);
                // A view that is being removed has no adapter position and keeps its current
                // padding.
                if (itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // Even positions sit in the left column with 15dp outside and 8dp toward the
                // middle; odd positions mirror it, e.g. position 3 gets 8dp left and 15dp right,
                // leaving 16dp between columns.
                if (itemPosition % 2 == 0)
                    view.setPadding(padding, 0, smallPadding, 0);
                if (itemPosition % 2 == 1)
                    view.setPadding(smallPadding, 0, padding, 0);

                // Each item gets 15dp above it and no other offset; the side gaps come from the
                // padding.
                outRect.set(0, padding, 0, 0);
            }
        });
        rvGallery.setAdapter(adapter);

        // The live query results go to the adapter as they are, without a copy.
        RealmResults<EventPhoto> eventPhotos = realm.where(EventPhoto.class).equalTo("isUploaded", true).findAll();
        adapter.swapData(eventPhotos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
