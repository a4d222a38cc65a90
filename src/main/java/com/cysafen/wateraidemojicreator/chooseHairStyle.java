/*
 * Shows a grid of hair style images over a face picture read from the cache file facepic.jpg, and
 * previews the chosen style layered on top of that face. The choice is kept as a grid position
 * under the key "hair style" in the "savedSelections" preferences, and onCreate and onResume both
 * read it back to rebuild the preview. Each time the preview changes, the thread returned by
 * Utilities.saveImageToCache is kept in a static field, and next() waits for it to finish before
 * moving on. Parts listed as locked refuse selection and show a pop-up, while parts unlocked
 * recently get a star overlay for a few visits.
 */
package com.cysafen.wateraidemojicreator;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Set;

public class chooseHairStyle extends AppCompatActivity {
    /**
     * Index into accessories for the current choice, where 0 means no hair style; this is the
     * value written to and read from "savedSelections".
     */
    private int selectedPosition;
    private ImageLoader imageLoader;
    /**
     * The plain face drawable with no hair, so every new choice is layered onto the bare face
     * instead of stacking on an earlier one.
     */
    private Drawable originalSelection;
    private String[] accessories;
    private Bitmap bitmap;
    private ImageView userCreation;
    private Set<String> lockedParts;
    private ArrayList<String> recentlyUnlocked;
    private SharedPreferences.Editor editor;
    public boolean noneSelected;
    public final String categoryLabel = "hair style";
    /**
     * Static so next() can poll the most recent save started by any of onCreate, onResume or a
     * grid click.
     */
    static Thread saveImageToCache;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_eyes);
        Intent intent = getIntent();
        String selection = intent.getStringExtra("selection");

        // The grid positions match these indexes, so accessories[0] is the "none" entry that
        // position 0 stands for.
        accessories = (String[]) Utilities.haircuts().toArray(new String[Utilities.haircuts().size()]);


        File cacheDir = getBaseContext().getCacheDir();
        File f = new File(cacheDir,"facepic.jpg");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeStream(fis);
        IoUtils.closeSilently(fis);

        userCreation = findViewById(R.id.userCreation);
        userCreation.setImageBitmap(bitmap);
        originalSelection = userCreation.getDrawable();


        configureDefaultImageLoader(this.getApplicationContext());

        // RGB_565 stores 2 bytes per pixel instead of 4 and keeps no alpha; thumbnails go only to
        // the disk cache, not the memory cache.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        imageLoader = ImageLoader.getInstance();

        createGrid();

        TextView categoryTextLabel = findViewById(R.id.category);
        String headerFontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), headerFontPath);
        categoryTextLabel.setTypeface(tf);
        categoryTextLabel.setText(categoryLabel);




        // Restores an earlier choice: a stored 3, for example, layers accessories[3] over the face
        // and scrolls the grid to it, while 0 leaves the bare face.
        SharedPreferences sharedPref = getSharedPreferences(
                "savedSelections", Context.MODE_PRIVATE);
        selectedPosition = sharedPref.getInt(categoryLabel, 0);
        if (selectedPosition != 0) {
            layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            GridView gridView = findViewById(R.id.gridView);
            gridView.smoothScrollToPosition(selectedPosition);
            noneSelected = false;
        } else {
            noneSelected = true;
        }

        // Starts saving the preview as it stands now, so the cache holds the restored choice even
        // if the user picks nothing.
        saveImageToCache = Utilities.saveImageToCache("hair", userCreation.getDrawable(), this.getApplicationContext());

        // createGrid has already set the adapter, which reads lockedParts and recentlyUnlocked, so
        // these must be filled before the grid draws its rows.
        setupLockedItems();
    }

    /**
     * Fills lockedParts from the "lockedParts" set and builds recentlyUnlocked from per-part
     * counters in the same preferences file.
     */
    public void setupLockedItems() {
        SharedPreferences lockedPrefs = this.getApplicationContext().getSharedPreferences("lockedParts", Context.MODE_PRIVATE);

        lockedParts = lockedPrefs.getStringSet("lockedParts", null);

        editor = lockedPrefs.edit();

        recentlyUnlocked = new ArrayList<>();
        // A counter from 0 to 3 marks a part as recently unlocked and is bumped by one; one that
        // starts at 0 is shown with a star on four runs (0, 1, 2, 3) and stops at 4, and a part
        // with no counter reads -1 and is never marked.
        for (String part : accessories) {
            Integer partValue = lockedPrefs.getInt(part, -1);
            if (partValue > -1 && partValue < 4) {
                recentlyUnlocked.add(part);
                editor.putInt(part, partValue+1);
                editor.commit();
            }
        }

   }
    /**
     * Returns to MainActivity as the root of a new task, clearing this screen and the rest of the
     * back stack.
     */
    public void back(View view){
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    /**
     * Closes only this screen, returning to whichever one started it, with no transition
     * animation.
     */
    public void previous(View view) {


        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Repeats the load done in onCreate because the delayed cleanup in next() may have cleared the
     * image and recycled the bitmap while this screen was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();

        File cacheDir = getBaseContext().getCacheDir();
        File f = new File(cacheDir,"facepic.jpg");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeStream(fis);
        IoUtils.closeSilently(fis);

        userCreation = findViewById(R.id.userCreation);
        userCreation.setImageBitmap(bitmap);
        originalSelection = userCreation.getDrawable();

        SharedPreferences sharedPref = getSharedPreferences(
                "savedSelections", Context.MODE_PRIVATE);
        selectedPosition = sharedPref.getInt(categoryLabel, 0);
        if (selectedPosition != 0) {
            layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            GridView gridView = findViewById(R.id.gridView);
            gridView.smoothScrollToPosition(selectedPosition);
        }
        saveImageToCache = Utilities.saveImageToCache("hair", userCreation.getDrawable(), this.getApplicationContext());
    }
    /**
     * Each call turns the button off and posts its own re-enable 800 ms later.
     */
    public  void invalidateButton() {
        // Disable button briefly to prevent multiple clicks launching actvities
        final TintableImageView button = findViewById(R.id.imageButton13);
        button.setEnabled( false );
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled( true );
            }
        }, 800);
    }
    /**
     * Moves on only once the latest cache save has finished; otherwise it retries through
     * waitForImageCache.
     */
    public void next(View view) {
        invalidateButton();
        if (saveImageToCache != null
                && saveImageToCache.isAlive()) {
            waitForImageCache(view);
        } else {
            // A chosen style (non-zero position) goes on to chooseHairColor; no hair skips
            // straight to chooseTops with "fromHair" set.
            String selection = accessories[selectedPosition];

            if (selectedPosition != 0) {

                Intent intent = new Intent(this, chooseHairColor.class);
                intent.putExtra("selection", selection);
                startActivity(intent);
                overridePendingTransition(0, 0);
                GridView gridView = findViewById(R.id.gridView);
                gridView.destroyDrawingCache();
                originalSelection = null;
                // Half a second after leaving, it frees the preview and bitmap unless the screen
                // is resumed again; onResume reloads both from the cache file.
                userCreation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is cleared where the user has come back to this screen meanwhile.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            return;
                        }
                        userCreation.setImageDrawable(null);
                        saveImageToCache = null;
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                }, 500);
            } else {

                Intent intent = new Intent(this, chooseTops.class);
                intent.putExtra("selection", selection);
                intent.putExtra("fromHair", true);
                startActivity(intent);
                overridePendingTransition(0, 0);
                GridView gridView = findViewById(R.id.gridView);
                gridView.destroyDrawingCache();
                originalSelection = null;
                userCreation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is cleared where the user has come back to this screen meanwhile.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            return;
                        }
                        userCreation.setImageDrawable(null);
                        saveImageToCache = null;
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Calls next() again after 10 ms, so next() keeps polling until the save thread is no longer
     * alive, turning the button off again on each try.
     */
    public void waitForImageCache(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                next(view);
            }
        }, 10);


    }
    /**
     * LayerDrawable draws index 0 first, so the accessory in index 1 is painted over the face.
     */
    public void layerImages(Drawable bottomLayer, Drawable topLayer) {

        Drawable[] layers = new Drawable[2];
        layers[0] = bottomLayer;
        layers[1] = topLayer;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        userCreation.setImageDrawable(layerDrawable);

    }

    /**
     * Sets up the shared ImageLoader instance with two worker threads, images no larger than 250
     * by 250 on disk, and only one size of each image kept in memory.
     */
    public static void configureDefaultImageLoader(Context context) {
        ImageLoaderConfiguration defaultConfig = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2)
                .diskCacheExtraOptions(250, 250, null)
                .build();
        ImageLoader.getInstance().init(defaultConfig);
    }

    public static void configureDisplayOptions() {
    }

    /**
     * Builds the grid and handles taps: a locked part is refused, anything else becomes the saved
     * selection and updates the preview.
     */
    public void createGrid() {
        final GridView gridview = findViewById(R.id.gridView);
        final ImageAdapter adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                // For a locked part it checks the saved position again, unchecks the tapped cell,
                // shows the pop-up for 1.3 seconds and returns without saving or changing the
                // preview.
                if (lockedParts.contains(accessories[position])) {
                    SharedPreferences sharedPref = getSharedPreferences(
                            "savedSelections", Context.MODE_PRIVATE);
                    Integer oldPos = sharedPref.getInt(categoryLabel, 0);
                    selectedPosition = oldPos;
                    gridview.setItemChecked(oldPos, true);
                    gridview.setItemChecked(position, false);
                    final TextView popUp = findViewById(R.id.popUp);


                    popUp.setVisibility(View.VISIBLE);
                    gridview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popUp.setVisibility(View.INVISIBLE);
                        }
                    }, 1300);
                    return;
                }



                selectedPosition = position;

                // Redraws every cell so the highlight moves from the old position to the new one.
                adapter.notifyDataSetChanged();


                SharedPreferences sharedPref = getSharedPreferences(
                        "savedSelections", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(categoryLabel, selectedPosition);
                // commit writes the choice at once, so onResume and the next visit find it.
                editor.commit();
                // Position 0 shows the bare face; any other position is layered over it.
                if (position != 0) {
                    Drawable d = ContextCompat.getDrawable(adapter.mContext, getDrawableId(accessories[position]));
                    layerImages(originalSelection, d);
                } else {
                    userCreation.setImageDrawable(originalSelection);
                }
                // Each change starts a new save of the composed preview, replacing the thread
                // next() will wait on.
                saveImageToCache = Utilities.saveImageToCache("hair", userCreation.getDrawable(), getApplicationContext());

            }
        });
    }

    /**
     * Looks up a drawable resource by name in this package; Resources.getIdentifier returns 0 when
     * there is no such name.
     */
    public Integer getDrawableId(String name) {
        final Resources res = getResources();
        final int resourceId = res.getIdentifier(name, "drawable", getPackageName());
        return resourceId;
    }

    /**
     * Supplies one cell per entry in accessories, reading the activity's fields directly to decide
     * each cell's image and background.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public ImageAdapter(Context context, String category) {
            mContext = context;
        }

        public int getCount() {
            return accessories.length;
        }

        public Object getItem(int position) {
            return null;
        }

        /**
         * Positions double as ids since the grid's order matches accessories.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell and its ViewHolder when possible; only new cells are inflated and
         * sized.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder gridViewImageHolder;

            if (convertView == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                row = layoutInflater.inflate(R.layout.item_grid_image, parent, false);
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = row.findViewById(R.id.image);
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Cells are as tall as a quarter of the screen width, so a 1080 px wide screen
                // gives 270 px cells.
                int height = size.x / 4;
                gridViewImageHolder.imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, height));
                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                row.setTag(gridViewImageHolder);
            } else {
                gridViewImageHolder = (ViewHolder) row.getTag();
            }

            // Cell state is checked in this order: locked shows the lock image, then the selected
            // cell gets a grey highlight, then recently unlocked parts get a star, and anything
            // else shows its plain image.
            if (lockedParts.contains(accessories[position])) {
                row.setBackgroundColor(Color.WHITE);
                imageLoader.displayImage("drawable://" + getDrawableId("lock"), gridViewImageHolder.imageView, options);
            }
            else if (position == selectedPosition) {
                // The "#AARRGGBB" colour has alpha 80 hex, about half transparent, over a light
                // grey.
                row.setBackgroundColor(Color.parseColor("#80c2c2c2"));
                // The selected "none" entry shows the none_selected image instead of the image
                // named by accessories[0].
                if (position == 0) {
                    imageLoader.displayImage("drawable://"+ getDrawableId("none_selected"), gridViewImageHolder.imageView, options);
                } else {
                    imageLoader.displayImage("drawable://"+ getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }
            } else {
                row.setBackgroundColor(Color.WHITE);
                // The star is in the top layer, so it is drawn over the part image.
                if (recentlyUnlocked.contains(accessories[position])) {

                    Drawable starLayer = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("star"));
                    Drawable partLayer = ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[position]));

                    Drawable[] layers = new Drawable[2];
                    layers[0] = partLayer;
                    layers[1] = starLayer;
                    LayerDrawable layeredImage = new LayerDrawable(layers);

                    // Cancels any pending load for this recycled cell so a late result cannot
                    // replace the starred image.
                    imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);
                    gridViewImageHolder.imageView.setImageDrawable(layeredImage);

                } else {
                    imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }
            }
            return row;

        }

    }

    /**
     * Stored as the tag of each cell so a recycled cell can reach its image view without searching
     * for it again.
     */
    static class ViewHolder {
        ImageView imageView;
    }
}
