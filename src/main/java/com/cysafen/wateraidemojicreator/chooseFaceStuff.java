/*
 * Lets the user pick one face accessory from a grid and layers it over the composite image read
 * from the cache file "mouthpic.jpg". On creation and on each resume, it decodes that file,
 * restores the saved grid position from the "savedSelections" preferences, and starts a background
 * save of the result under "face" through Utilities. The grid adapter draws locked parts as a
 * lock, the selected cell with a grey tint, and recently unlocked parts with a star on top.
 * Tapping next polls until the save thread ends, then passes the chosen part name to the hair
 * style screen and frees the bitmap after a delay unless this screen is resumed again.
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

public class chooseFaceStuff extends AppCompatActivity {
    /**
     * Part names in grid order, also used as drawable resource names; index 0 is the no-accessory
     * entry, which shows "none_selected" and keeps the plain base image.
     */
    private String[] accessories;

    /**
     * Serves both as the header text and as the key under which the chosen position is stored in
     * "savedSelections".
     */
    public final String categoryLabel = "face stuff";
    private ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Index into accessories of the current choice; 0 means no accessory.
     */
    private int selectedPosition;
    /**
     * The plain base image with no accessory; every new choice is layered on this, so choosing
     * again replaces the accessory instead of stacking another one.
     */
    private Drawable originalSelection;
    private Bitmap bitmap;
    private ImageView userCreation;
    /**
     * Static, so it is shared by all instances; next() checks isAlive() on whichever save thread
     * was started last.
     */
    static Thread saveImageToCache;
    /**
     * Names of parts that the grid shows with a lock and refuses to select.
     */
    private Set<String> lockedParts;
    private SharedPreferences.Editor editor;
    /**
     * Parts whose unlock counter was between 0 and 3 when setupLockedItems ran; the grid shows
     * these with a star.
     */
    private ArrayList<String> recentlyUnlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_eyes);
        String selection = getIntent().getStringExtra("selection");

        // The collection is copied into an array sized by a second faceStuff() call.
        accessories = (String[]) Utilities.faceStuff().toArray(new String[Utilities.faceStuff().size()]);

        File cacheDir = this.getBaseContext().getCacheDir();
        File f = new File(cacheDir, "mouthpic.jpg");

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
        // Read straight after the bitmap is set, so this holds the base image before any accessory
        // is layered on.
        originalSelection = userCreation.getDrawable();
        configureDefaultImageLoader(getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        imageLoader = ImageLoader.getInstance();
        createGrid();

        TextView categoryTextLabel = findViewById(R.id.category);
        String headerFontPath = "fonts/MetaOffcMedi.ttf"; // font for activity headers
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), headerFontPath);
        categoryTextLabel.setTypeface(tf);
        categoryTextLabel.setText(categoryLabel);

        // Load previously selected position
        SharedPreferences prefs = getSharedPreferences("savedSelections", MODE_PRIVATE);
        selectedPosition = prefs.getInt(categoryLabel, 0);
        if(selectedPosition != 0) {
            // load previously selected file
            layerImages(originalSelection,ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            GridView gridView = findViewById(R.id.gridView);
            gridView. smoothScrollToPosition(selectedPosition);
        }
        // next() will not leave the screen until this thread has finished.
        saveImageToCache = Utilities.saveImageToCache("face",userCreation.getDrawable(), getApplicationContext());

        // getView reads lockedParts and recentlyUnlocked, and both are filled here before the grid
        // lays out its cells.
        setupLockedItems();
    }

    /**
     * Each part may have an int counter in the "lockedParts" preferences, where -1 means the
     * counter is absent. A value of 0 to 3 marks the part as recently unlocked, and each run adds
     * one. For example, a counter at 0 is starred and stored as 1; at 3 it is starred and stored
     * as 4, and from then on it is never starred.
     */
    public void setupLockedItems(){
        // check locked items and mark the recently unlocked ones
        SharedPreferences lockedPrefs = getApplicationContext().getSharedPreferences("lockedParts", MODE_PRIVATE);
        lockedParts = lockedPrefs.getStringSet("lockedParts", null);
        editor = lockedPrefs.edit();
        recentlyUnlocked = new ArrayList<>();
        for(String part: accessories){
            Integer partValue = lockedPrefs.getInt(part, -1);
            if(partValue >-1 && partValue < 4){
                recentlyUnlocked.add(part);
                editor.putInt(part, partValue + 1);
                // commit() writes synchronously, once for each matching part.
                editor.commit();
            }
        }
    }

    /**
     * Returns to MainActivity on a cleared task; setFlags then sets the same flags that addFlags
     * already added.
     */
    public void back(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0,0);
    }

    public void previous(View view) {
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * While the button is disabled, repeated taps on next within 800 ms are ignored.
     */
    public void invalidateButton() {
        // disables button tapping for 800 milliseconds after the button is clicked
        final TintableImageView button = findViewById(R.id.imageButton13);
        button.setEnabled(false);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 800);
    }

    public void next(View view) {
        invalidateButton();
        // If the save is still running, next is retried 10 ms later, so the screen never moves on
        // with a half-written image.
        if(saveImageToCache != null && saveImageToCache.isAlive()) {
            waitForImageCache(view);
        } else{
            String selection = accessories[selectedPosition];

            // The chosen part name travels to the next screen as the "selection" extra.
            Intent intent = new Intent(this, chooseHairStyle.class);
            intent.putExtra("selection", selection);
            startActivity(intent);
            overridePendingTransition(0, 0);
            final GridView gridView = findViewById(R.id.gridView);
            gridView.destroyDrawingCache();
            originalSelection = null;
            // After 500 ms the image is detached and its bitmap recycled to free memory; onResume
            // decodes a fresh one if the user comes back.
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
            }, 500);//delay before clearing image
        }
    }

    @Override
    protected void onResume() {
        // Repeats the loading done in onCreate so that a return from the next screen rebuilds the
        // image released in next(). It also runs right after onCreate, so on first open the image
        // is decoded and a save started a second time.
        super.onResume();

        File cacheDir = this.getBaseContext().getCacheDir();
        File f = new File(cacheDir, "mouthpic.jpg");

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

        // Load previously selected position
        SharedPreferences prefs = getSharedPreferences("savedSelections", MODE_PRIVATE);
        selectedPosition = prefs.getInt(categoryLabel, 0);
        if(selectedPosition != 0) {
            // load previously selected file
            layerImages(originalSelection,ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            GridView gridView = findViewById(R.id.gridView);
            gridView. smoothScrollToPosition(selectedPosition);
        }
        saveImageToCache = Utilities.saveImageToCache("face",userCreation.getDrawable(), getApplicationContext());
    }

    /**
     * Together with next(), this forms a polling loop on the UI thread that checks every 10 ms
     * without blocking.
     */
    public void waitForImageCache(final View view){
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                next(view);
            }
        }, 10);
    }

    /**
     * Layer 0 is drawn first, so the accessory in layer 1 appears on top of the base image.
     */
    public void layerImages(Drawable bottomLayer, Drawable topLayer) {
        Drawable[] layers = new Drawable[2];
        layers[0] = bottomLayer;
        layers[1] = topLayer;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        userCreation.setImageDrawable(layerDrawable);
    }

    /**
     * Initialises the shared ImageLoader singleton with two loader threads and no duplicate sizes
     * of one image in memory; it is called on every onCreate.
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

    public void createGrid(){
        final GridView gridview = findViewById(R.id.gridView);
        final ImageAdapter adapter =  new ImageAdapter(this);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a locked part restores the saved position as the selection and checked
                // cell, then shows the popUp text for 1.3 s.
                if(lockedParts.contains(accessories[position])) {
                    Integer oldPos = getSharedPreferences("savedSelections", MODE_PRIVATE).getInt(categoryLabel, 0);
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
                } else {
                    // Saving at once lets onCreate and onResume restore this choice;
                    // notifyDataSetChanged redraws the cells so the grey highlight moves.
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                    SharedPreferences prefs = getSharedPreferences("savedSelections", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(categoryLabel, selectedPosition);
                    editor.commit();

                    // Position 0 means no accessory, so the base image is shown unlayered.
                    if (position != 0) {
                        Drawable d = ContextCompat.getDrawable(adapter.mContext, getDrawableId(accessories[position]));
                        layerImages(originalSelection, d);
                    } else {
                        userCreation.setImageDrawable(originalSelection);
                    }
                    // The reference now points at the newest save thread, which is the one next()
                    // waits on.
                    saveImageToCache = Utilities.saveImageToCache("face", userCreation.getDrawable(), getApplicationContext());
                }
            }
        });
    }

    /**
     * Looks up a drawable by name in this package; Resources.getIdentifier returns 0 when there is
     * no match.
     */
    public Integer getDrawableId(String name) {
        Resources res = getResources();
        int resourceId = res.getIdentifier(name, "drawable", getPackageName());
        return resourceId;
    }

    /**
     * Supplies one grid cell for each entry in accessories, reading the outer activity's selection
     * and lock state when each cell is drawn.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public ImageAdapter(Context c, String name) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return accessories.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns null because clicks and drawing work from the position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder gridViewImageHolder;

            // Views are inflated only when there is no recycled view. Cell height is a quarter of
            // the screen width, so a 1080-pixel-wide display gives 270-pixel cells.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = view.findViewById(R.id.image);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.x/4;

                gridViewImageHolder.imageView.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, height));
                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setTag(gridViewImageHolder);
            }
            else {
                gridViewImageHolder = (ViewHolder) view.getTag();
            }

            // The locked check comes first, so a locked part never shows the highlight or the
            // star.
            if(lockedParts.contains(accessories[position])) {
                view.setBackgroundColor(Color.WHITE);
                imageLoader.displayImage("drawable://"+getDrawableId("lock"), gridViewImageHolder.imageView, options);
            } else {
                if (position == selectedPosition) {
                    // Alpha 0x80 gives the light grey tint about half opacity.
                    view.setBackgroundColor(Color.parseColor("#80c2c2c2"));

                    if (position == 0) {
                        imageLoader.displayImage("drawable://" + getDrawableId("none_selected"), gridViewImageHolder.imageView, options);
                    } else {
                        imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                    }
                } else {
                    view.setBackgroundColor(Color.WHITE);
                    // The star appears only on cells that are not selected; a selected part that
                    // was recently unlocked gets the grey tint instead.
                    if (recentlyUnlocked.contains(accessories[position])) {
                        Drawable starLayer = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("star"));
                        Drawable partLayer = ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[position]));
                        Drawable[] layers = new Drawable[2];
                        layers[0] = partLayer;
                        layers[1] = starLayer;
                        LayerDrawable layeredImage = new LayerDrawable(layers);
                        // Stops a pending asynchronous load meant for an earlier use of this
                        // recycled view from overwriting the star image, which is set
                        // synchronously.
                        imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);
                        gridViewImageHolder.imageView.setImageDrawable(layeredImage);
                    } else {
                        imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Keeps the cell's ImageView on the view tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
    }
}
