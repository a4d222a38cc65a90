/*
 * Runs the screen where the user picks one item from Utilities.tops() to draw on top of the
 * picture built so far. The base picture is read from a cache file chosen by the fromHair extra,
 * and a chosen item is drawn over it with a LayerDrawable. The grid position is stored per
 * category in the savedSelections preferences, so onCreate and onResume can restore it. Each
 * change hands the composed drawable to Utilities.saveImageToCache, and next() waits until the
 * returned thread is no longer alive before opening chooseBottoms with the item name. Lock state
 * and a short-lived star for recently unlocked items come from the lockedParts preferences.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class chooseTops extends AppCompatActivity {
    /**
     * Key under which this screen's grid position is stored in savedSelections, and also the text
     * shown in the header.
     */
    public final String categoryLabel = "accessories";
    /**
     * Index into accessories of the current choice; 0 stands for no item, and next() sends
     * accessories[selectedPosition] on.
     */
    private int selectedPosition;
    /**
     * Drawable of the base picture alone, kept so that a new choice replaces the top layer instead
     * of stacking onto an earlier one.
     */
    private Drawable originalSelection;
    private ImageLoader imageLoader;
    private String[] accessories;
    private SharedPreferences.Editor editor;
    private ImageView userCreation;
    /**
     * Thread returned by the last saveImageToCache call; next() does not leave the screen while it
     * is alive. It is static, so it is shared by every instance of this activity.
     */
    static Thread saveImageToCache;
    private Bitmap bitmap;
    /**
     * Item names from the lockedParts preference set; an item in this set is shown as a lock and
     * cannot be selected.
     */
    private Set<String> lockedParts;
    /**
     * Items whose counter in the lockedParts preferences was between 0 and 3 when this screen was
     * created; the grid draws them with a star overlay.
     */
    private ArrayList<String> recentlyUnlocked;
    /**
     * Chooses the base picture file: hairpic.jpg when true, which is also the default when the
     * extra is absent, and colorpic.jpg otherwise.
     */
    private boolean fromHair;
    /**
     * Grid image options: no memory cache, disk cache on, RGB_565 at 2 bytes per pixel, and
     * scaling to the exact cell size.
     */
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_eyes);

        // Copies the tops list into an array, so a grid position maps straight to an item name.
        accessories = (String[])Utilities.tops().toArray(new String[Utilities.tops().size()]);

        fromHair = getIntent().getBooleanExtra("fromHair",true);

        File cacheDir = getBaseContext().getCacheDir();
        // Decodes the base picture from the app cache directory; if the file is missing, the
        // exception is only printed.
        if (fromHair) {
            File f=new File(cacheDir, "hairpic.jpg");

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
        } else {
            File f=new File(cacheDir, "colorpic.jpg");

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
        }
        // Taken before any layering, so it holds the plain base picture.
        originalSelection = userCreation.getDrawable();

        configureDefaultImageLoader(getApplicationContext());

        // Display options for the grid images
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        imageLoader = ImageLoader.getInstance();



        // The grid is built before the saved position is restored and before setupLockedItems
        // runs; the adapter reads selectedPosition and lockedParts only when its rows are drawn,
        // after onCreate returns.
        createGrid();

        TextView categoryTextLabel = findViewById(R.id.category);
        String headerFontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), headerFontPath);
        categoryTextLabel.setTypeface(tf);
        categoryTextLabel.setText(categoryLabel);

        SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
        selectedPosition = prefs.getInt(categoryLabel, 0); //0 is the default value.
        // A stored non-zero position means an item was picked earlier in this creation, so it is
        // layered again and scrolled into view; for example, a stored 5 draws accessories[5] over
        // the base.
        if (selectedPosition != 0) {
            Drawable recentlySelected = ContextCompat.getDrawable(getApplicationContext(),getDrawableId(accessories[selectedPosition]));
            layerImages(originalSelection,recentlySelected);
            final GridView gridView = findViewById(R.id.gridView);
            gridView.smoothScrollToPosition(selectedPosition);
        }
        // Starts caching the composed picture under "tops" even when nothing was layered, so what
        // is on screen is passed on.
        saveImageToCache = Utilities.saveImageToCache("tops",userCreation.getDrawable(),getApplicationContext());
        setupLockedItems();


    }

    /**
     * Fills lockedParts and recentlyUnlocked. Each item also has an int counter stored under its
     * own name. A value from 0 to 3 marks the item as recently unlocked and is raised by one, so
     * an item stored at 0 gets its star on four creations of this screen and none once it reaches
     * 4. A missing key reads as -1 and is ignored.
     */
    public void setupLockedItems() {
        SharedPreferences lockedPrefs = getApplicationContext().getSharedPreferences("lockedParts", Context.MODE_PRIVATE);
        lockedParts = lockedPrefs.getStringSet("lockedParts",null);
        editor = lockedPrefs.edit();

        recentlyUnlocked = new ArrayList<>();

        for (String part : accessories) {
            Integer partValue = lockedPrefs.getInt(part, -1);
            if (partValue > -1 && partValue < 4) {
                recentlyUnlocked.add(part);
                editor.putInt(part,partValue + 1);
                // commit writes synchronously, so each raised counter is on disk before the loop
                // moves on.
                editor.commit();
            }
        }
    }

    /**
     * Repeats the loading done in onCreate: it re-reads the base file, re-applies the saved choice
     * and restarts the cache thread. This restores the picture after the delayed clean-up in
     * next(), which may have cleared the view and recycled the bitmap while another screen was in
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        File cacheDir = getBaseContext().getCacheDir();
        if (fromHair) {
            File f=new File(cacheDir, "hairpic.jpg");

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
        } else {
            File f=new File(cacheDir, "colorpic.jpg");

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
        }
        originalSelection = userCreation.getDrawable();


        SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
        selectedPosition = prefs.getInt(categoryLabel, 0); //0 is the default value.
        if (selectedPosition != 0) {
            Drawable recentlySelected = ContextCompat.getDrawable(getApplicationContext(),getDrawableId(accessories[selectedPosition]));
            layerImages(originalSelection,recentlySelected);
            final GridView gridView = findViewById(R.id.gridView);
            gridView.smoothScrollToPosition(selectedPosition);
        }

        saveImageToCache = Utilities.saveImageToCache("tops",userCreation.getDrawable(),getApplicationContext());
    }


    /**
     * Returns to MainActivity as the root of a fresh task, dropping the screens of this creation,
     * with no transition animation.
     */
    public void back(View view) {

        Intent i = new Intent(this,MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0,0);

    }

    /**
     * Goes back one screen by finishing this one, without animation.
     */
    public void previous(View view) {
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Disables the next button (imageButton13) for 800 ms, so repeated taps within that time
     * cannot start chooseBottoms twice.
     */
    public void invalidateButton() {
        final TintableImageView button = findViewById(R.id.imageButton13);
        button.setEnabled(false);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 800);
    }

    /**
     * Moves on only once the cache thread has finished; otherwise it retries through
     * waitForImageCache.
     */
    public void next(View view) {
        invalidateButton();
        if (saveImageToCache != null && saveImageToCache.isAlive()) {
            waitForImageCache(view);
        } else {
            String selection = accessories[selectedPosition];

            Intent intent = new Intent(this, chooseBottoms.class);
            intent.putExtra("selection",selection);
            startActivity(intent);
            overridePendingTransition(0,0);

            GridView gridView = findViewById(R.id.gridView);
            gridView.destroyDrawingCache();
            originalSelection = null;
            // Half a second later, if this screen is no longer resumed, it drops the view's
            // drawable and recycles the base bitmap; onResume decodes them again if the user
            // returns.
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
            },500);
        }
    }

    /**
     * Polls every 10 ms by calling next() again. Each retry also disables the button again, so it
     * stays disabled until the thread ends and the move happens.
     */
    public void waitForImageCache(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                next(view);
            }
        },10);
    }

    //Layer two images with LayerDrawable
    public void layerImages(Drawable bottomLayer, Drawable topLayer) {

        // Index 0 is drawn first, so topLayer appears over bottomLayer; the result replaces
        // whatever the view showed.
        Drawable[] layers = new Drawable[2];
        layers[0] = bottomLayer;
        layers[1] = topLayer;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        userCreation.setImageDrawable(layerDrawable);
    }

    // UNIVERSAL IMAGE LOADING
    public static void configureDefaultImageLoader(Context context) {
        // Sets up the shared ImageLoader singleton. It uses two loader threads, keeps one
        // in-memory size per image, and resizes images to at most 250 by 250 before they are
        // written to the disk cache.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2);

        config.diskCacheExtraOptions(250, 250, null);

        ImageLoaderConfiguration configuration = config.build();
        ImageLoader.getInstance().init(configuration);
    }

    // UNIVERSAL IMAGE LOADING
    public static void configureDisplayOptions() {
    }

    // UNIVERSAL IMAGE LOADING
    public void createGrid() {
        // Builds the adapter and the tap handler. A tap on a locked item puts the checked state
        // back on the saved position and shows the popUp text for 1300 ms. Any other tap saves the
        // position, redraws the grid for the new highlight and layers the picture again.
        final GridView gridview = findViewById(R.id.gridView);
        final ImageAdapter adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);



        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (lockedParts.contains(accessories[position])) {
                    SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                    Integer oldPos = prefs.getInt(categoryLabel, 0);

                    // Reads the last saved position rather than the current field, so the grid
                    // returns to what is stored.
                    selectedPosition = oldPos;
                    gridview.setItemChecked(selectedPosition, true);
                    gridview.setItemChecked(position, false);

                    //show popup
                    final TextView popUp = findViewById(R.id.popUp);
                    popUp.setVisibility(View.VISIBLE);

                    gridview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popUp.setVisibility(View.INVISIBLE);
                        }
                    }, 1300);
                } else {

                    selectedPosition = position;

                    // Redraws the rows so the highlight moves to the new position.
                    adapter.notifyDataSetChanged();
                    //Save as most recent selection in shared preferences file, including category
                    SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(categoryLabel, selectedPosition);
                    editor.commit();

                    if (position != 0) { //Is not None, therefore should add image to layers.
                        // Always layered onto originalSelection, so choosing item 3 after item 2
                        // shows the base plus item 3, not all three.
                        Drawable recentlySelected = ContextCompat.getDrawable(adapter.mContext, getDrawableId(accessories[position]));
                        layerImages(originalSelection, recentlySelected);
                    }
                    else { //Remove image from layers
                        userCreation.setImageDrawable(originalSelection);
                    }

                    // Restarts caching with the new composition; next() waits for this thread.
                    saveImageToCache = Utilities.saveImageToCache("tops",userCreation.getDrawable(),getApplicationContext());
                }
            }
        });
    }

    /**
     * Looks up a drawable resource by name in this package; Resources.getIdentifier returns 0 when
     * no such resource exists.
     */
    public Integer getDrawableId(String name) {
        Resources res = getResources();
        int resourceId = res.getIdentifier(name, "drawable", getPackageName());
        return resourceId;
    }

    /**
     * Feeds the grid one cell per entry in accessories; getView picks each cell's image and
     * background from lockedParts, selectedPosition and recentlyUnlocked.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /** Category Constructor **/
        public ImageAdapter(Context c, String category) {
            mContext = c;
        }

        public int getCount() {
            return accessories.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        // UNIVERSAL IMAGE LOADING
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder gridViewImageHolder;
            View view = convertView;
            // Inflates and sizes a cell only when no recycled view is passed in; recycled cells
            // reuse the ViewHolder stored in their tag.
            if (view == null) {
                // inflate view
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);


                // then insert into viewholder class
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = view.findViewById(R.id.image);
                // size image view to a quarter of the screen width
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Cell height is a quarter of the screen width; for example, a screen 1080 px wide
                // gives cells 270 px tall.
                int height = size.x / 4;
                gridViewImageHolder.imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height));
                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // set the view tag
                view.setTag(gridViewImageHolder);
            } else {
                gridViewImageHolder = (ViewHolder) view.getTag();
            }

            // The lock is checked first: a locked item shows the lock image on white even when it
            // sits at selectedPosition.
            if (lockedParts.contains(accessories[position])) {
                    view.setBackgroundColor(Color.parseColor("#ffffffff"));
                    imageLoader.displayImage("drawable://" + getDrawableId("lock"), gridViewImageHolder.imageView, options);

            } else if (position == selectedPosition) {
                // The selected cell gets a half-transparent grey background; at position 0 it
                // shows none_selected instead of the entry's own drawable.
                view.setBackgroundColor(Color.parseColor("#80c2c2c2"));
                if (position == 0) {
                    imageLoader.displayImage("drawable://" + getDrawableId("none_selected"), gridViewImageHolder.imageView, options);
                }
                else {
                    imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }
            } else { //Set to not highlighted
                view.setBackgroundColor(Color.parseColor("#ffffffff"));
                //Recently unlocked items get a star layer
                if (recentlyUnlocked.contains(accessories[position])) {
                    Drawable star = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("star"));
                    Drawable part = ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[position]));
                    Drawable[] layers = new Drawable[2];
                    layers[0] = part;
                    layers[1] = star;
                    LayerDrawable layeredImage = new LayerDrawable(layers);
                    // Stops any pending loader task for this recycled ImageView, so it cannot
                    // later overwrite the starred drawable set directly.
                    imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);
                    gridViewImageHolder.imageView.setImageDrawable(layeredImage);
                }
                else {
                    imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }
            }
            return view;
        }

    }

    /**
     * Holds the cell's ImageView in the view tag, so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
    }

}
