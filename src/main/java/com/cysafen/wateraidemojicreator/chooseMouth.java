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

/**
 * Activity showing a grid of mouths
 */

public class chooseMouth extends AppCompatActivity {

    // category shown in the header and used as the saved-selection key
    public final String categoryLabel = "mouth";


    //imageloader initialisation fields
    private ImageLoader imageLoader;
    DisplayImageOptions options;


    //general fields
    private int selectedPosition; // keeps track of the user selections
    private String[] accessories; // array to hold the names of all mouths
    private Bitmap bitmap; // the image bitmap
    private ImageView userCreation; // the main image view
    private Drawable originalSelection; // the base image before a mouth is layered on top
    private SharedPreferences.Editor editor;
    private ArrayList<String> recentlyUnlocked;

    // used to lock accesories
    private Set<String> lockedParts; // gets loaded from shared prefs

    // thread
    static Thread saveImageToCache;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_eyes);

        String layerSelection = getIntent().getStringExtra("selection");

        accessories = (String[]) Utilities.mouths().toArray(new String[Utilities.mouths().size()]);

        /** load the image **/
        File cacheDir = getBaseContext().getCacheDir();
        File file = new File(cacheDir,"glassespic.jpg");

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeStream(fis);
        IoUtils.closeSilently(fis);

        userCreation = findViewById(R.id.userCreation);
        userCreation.setImageBitmap(bitmap);
        originalSelection = userCreation.getDrawable();


        // ImageLoader
        configureDefaultImageLoader(getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        imageLoader = ImageLoader.getInstance();

        createGrid();

        // set font
        TextView categoryTextLabel = findViewById(R.id.category);
        String headerFontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(),headerFontPath);
        categoryTextLabel.setTypeface(tf);
        categoryTextLabel.setText(categoryLabel);

        // select the mouth if the user has already made a selection
        SharedPreferences prefs = getSharedPreferences("savedSelections", MODE_PRIVATE);
        // Position 0 is the no-mouth entry. It is shown with the "none_selected" image and never
        // layered, so only a nonzero saved position adds a layer and scrolls the grid.
        selectedPosition = prefs.getInt(categoryLabel, 0); //0 is the default value
        if (selectedPosition != 0) {
            layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            GridView gridView = findViewById(R.id.gridView);
            gridView.smoothScrollToPosition(selectedPosition);
        }


        // save the layered image to cache on a background thread
        saveImageToCache = Utilities.saveImageToCache(categoryLabel, userCreation.getDrawable(), getApplicationContext());

        //Get locked items
        setupLockedItems();
    }

    public void setupLockedItems(){
        SharedPreferences lockedPrefs = getApplicationContext().getSharedPreferences("lockedParts", MODE_PRIVATE);
        lockedParts = lockedPrefs.getStringSet("lockedParts", null);

        //set up unlocked items
        editor = lockedPrefs.edit();
        recentlyUnlocked = new ArrayList<String>();
        for(String part : accessories){
            //if part is in unlocking process mark it as recently unlocked and increment its counter
            Integer partValue = lockedPrefs.getInt(part, -1);
            // Parts with no counter or a counter of 4 or more are skipped and left unchanged.
            if(partValue > -1 && partValue < 4){
                recentlyUnlocked.add(part);

                editor.putInt(part, (partValue + 1));//save incremented value
                editor.commit();
            }
        }
    }

    public void back(View view){
        Intent intent = new Intent(this, MainActivity.class);
        // setFlags replaces all flags, so the intent ends with exactly NEW_TASK|CLEAR_TASK. The
        // existing task is cleared and MainActivity becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Zero animation resources turn off the transition.
        overridePendingTransition(0, 0);
    }

    public void previous(View view){
        finish();
        overridePendingTransition(0, 0);
    }

    public void invalidateButton() {
        final TintableImageView button = findViewById(R.id.imageButton13);
        // The button is disabled for 800 ms so repeated taps don't start the next step twice.
        button.setEnabled(false);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 800);
    }

    public void next(View view){


        // don't move on until the image caching has completed
        invalidateButton();
        // While the save thread is running, this retries next() every 10 ms through
        // waitForImageCache. Each retry calls invalidateButton again, so the button stays disabled
        // until the save finishes.
        if (saveImageToCache != null && saveImageToCache.isAlive()) {
            waitForImageCache(view); // calls next(), so don't call next() at the end of this if() body
        }
        else {

            // The name of the mouth, not its position, is passed on as "selection".
            String selection = accessories[selectedPosition];

            Intent intent = new Intent(this, chooseFaceStuff.class);
            intent.putExtra("selection", selection);
            startActivity(intent);
            overridePendingTransition(0, 0);

            // destroy grid
            GridView gridView = findViewById(R.id.gridView);
            gridView.destroyDrawingCache();

            // The preview is cleared and the bitmap recycled only after 500 ms, once the next
            // activity has started. onResume decodes the cache file again, so coming back here
            // rebuilds the bitmap.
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

    @Override
    protected void onResume() {
        super.onResume();

        /** load the image **/
        File cacheDir = getBaseContext().getCacheDir();
        // The image is reloaded on every resume. This replaces the bitmap recycled in next() and
        // restores the saved mouth on top of it.
        File file = new File(cacheDir,"glassespic.jpg");

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeStream(fis);
        IoUtils.closeSilently(fis);

        userCreation = findViewById(R.id.userCreation);
        userCreation.setImageBitmap(bitmap);
        originalSelection = userCreation.getDrawable();

        // select the mouth if the user has already made a selection
        SharedPreferences prefs = getSharedPreferences("savedSelections", MODE_PRIVATE);
        selectedPosition = prefs.getInt(categoryLabel, 0); //0 is the default value
        if (selectedPosition != 0) {
            layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            GridView gridView = findViewById(R.id.gridView);
            gridView.smoothScrollToPosition(selectedPosition);
        }
        // save the layered image to cache on a background thread
        saveImageToCache = Utilities.saveImageToCache(categoryLabel, userCreation.getDrawable(), getApplicationContext());

    }

    // will keep checking if image caching has completed, and only call next() when the thread is complete
    public void waitForImageCache(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                next(view);
            }
        }, 10);
    }

    /** LAYERING **/
    public void layerImages(Drawable bottomLayer, Drawable topLayer) {
        // CREATE A LAYER DRAWABLE FROM TWO LAYERS
        Drawable[] layers = new Drawable[2];
        // Layer 0 is drawn first and layer 1 on top of it, so the mouth covers the base image.
        layers[0] = bottomLayer;
        layers[1] = topLayer;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        userCreation.setImageDrawable(layerDrawable);
    }

    public static void configureDefaultImageLoader(Context context) {
        // The shared ImageLoader singleton is initialised here. It runs two loader threads and
        // caps images saved to disk at 250x250.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context)
                        .denyCacheImageMultipleSizesInMemory()
                        .threadPoolSize(2)
                        .diskCacheExtraOptions(250, 250, null)
                        .build();
        ImageLoader.getInstance().init(config);
    }

    public static void configureDisplayOptions() {

    }

    public void createGrid(){

        final GridView gridview = findViewById(R.id.gridView);
        final ImageAdapter adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                //Check for locked parts
                if(lockedParts.contains(accessories[position])){
                    // The key "mouth" is the same as categoryLabel. The tap is rejected and the
                    // last saved position is restored, with 0 (no mouth) when nothing has been
                    // saved yet.
                    Integer oldPos = getSharedPreferences("savedSelections", MODE_PRIVATE).getInt("mouth",0);
                    selectedPosition = oldPos;
                    // Re-checking the old cell and unchecking the tapped one keeps the highlight
                    // on the saved item.
                    gridview.setItemChecked(oldPos,true);//return focus and fire event to highlight gridview
                    gridview.setItemChecked(position,false);
                    //display popup info box
                    final TextView popUp = findViewById(R.id.popUp);
                    popUp.setVisibility(View.VISIBLE);
                    //use post delayed to turn off popup after a time ( 1300 )
                    gridview.postDelayed(new Runnable()   {
                        @Override
                        public void run() {
                            popUp.setVisibility(View.INVISIBLE);
                        }
                    }, 1300);
                } else {

                selectedPosition = position;
                adapter.notifyDataSetChanged();

                // The selection is committed right away so that onCreate and onResume can restore
                // it.
                SharedPreferences prefs = getSharedPreferences("savedSelections", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(categoryLabel, selectedPosition);
                editor.commit();

                // Position 0 shows the base image with no top layer.
                if (position != 0) {
                    Drawable drawable = ContextCompat.getDrawable(adapter.mContext, getDrawableId(accessories[position]));
                    layerImages(originalSelection, drawable);
                } else {
                    userCreation.setImageDrawable(originalSelection);
                }

                // save the layered image to cache on a background thread
                saveImageToCache = Utilities.saveImageToCache(categoryLabel, userCreation.getDrawable(), getApplicationContext());
                }
            }
        });

    }

    /**
     * getIdentifier returns 0 when no drawable has that name.
     */
    public Integer getDrawableId(String drawableName){
        Resources res = getResources();
        int resourceId = res.getIdentifier(drawableName, "drawable", getPackageName());
        return resourceId;
    }

    static class ViewHolder {
        ImageView imageView;
    }

    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c){
            mContext = c;
        }

        public ImageAdapter(Context c, String category){
            mContext = c;

        }

        /**
         * There is one cell per name, and position 0 is the no-mouth entry.
         */
        public int getCount(){
            return accessories.length;
        }

        public Object getItem(int position){
            return null;
        }

        public long getItemId(int position){
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder gridViewImageHolder = null;
            if (convertView == null) {
                // inflate the layout
                convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);

                // well set up the ViewHolder
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = convertView.findViewById(R.id.image);

                // store the holder with the view.
                convertView.setTag(gridViewImageHolder);

                // programatically set the cell height to a quarter of the screen width
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                final int sw = size.x;

                // The cell height is a quarter of the screen width, for example 270 px on a 1080
                // px wide screen.
                int height = sw / 4;
                final AbsListView.LayoutParams sLayoutParams = new AbsListView.LayoutParams(
                        GridView.LayoutParams.MATCH_PARENT, //ignored
                        height);
                gridViewImageHolder.imageView.setLayoutParams(sLayoutParams);

                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


            } else {
                // we've just avoided calling findViewById() on resource every time
                // just use the viewHolder
                gridViewImageHolder = (ViewHolder) convertView.getTag();
            }

            // The lock check comes before the selection check, so a locked part shows the lock
            // icon even at the selected position.
            if(lockedParts.contains(accessories[position])){
                convertView.setBackgroundColor(Color.WHITE);
                imageLoader.displayImage("drawable://" + getDrawableId("lock"), gridViewImageHolder.imageView, options);
            } else if (position == selectedPosition) { // highlight the current selection
                // This is ARGB. Alpha 0x80 makes the grey highlight about half transparent.
                convertView.setBackgroundColor(Color.parseColor("#80c2c2c2"));
                if (position==0) {
                    imageLoader.displayImage("drawable://" + getDrawableId("none_selected"), gridViewImageHolder.imageView, options);
                } else {
                    imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }
            } else {
                convertView.setBackgroundColor(Color.WHITE);
                // Recently unlocked parts are built directly as a layered drawable rather than
                // through the image loader, with the star drawn over the part.
                if (recentlyUnlocked.contains(accessories[position])) {
                    Drawable star = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("star"));
                    Drawable part = ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[position]));
                    // CREATE A LAYER DRAWABLE WITH THE STAR OVER THE PART
                    Drawable[] layers = new Drawable[2];
                    layers[0] = part;
                    layers[1] = star;
                    LayerDrawable layeredImage = new LayerDrawable(layers);
                    imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);
                    gridViewImageHolder.imageView.setImageDrawable(layeredImage);

                } else {
                    // if it is _NOT_ the current selection, use the given path to retrieve the image
                    imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }
            }


            return convertView;
        }


    }



}
