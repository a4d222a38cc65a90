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
 * Screen for choosing glasses. The preview starts from the cached eyespic.jpg. The choice is
 * stored as a grid position under "glasses" in savedSelections, and next() passes the chosen name
 * on to chooseMouth.
 */
public class chooseGlasses extends AppCompatActivity
{
    private Bitmap bitmap;
    private SharedPreferences.Editor editor;
    private ArrayList<String> recentlyUnlocked;
    private Set<String> lockedParts;
    private int selectedPosition;
    private String[] accessories;
    private ImageLoader imageLoader;
    DisplayImageOptions options;
    private ImageView userCreation;
    public final String categoryLabel = "glasses";
    private Drawable originalSelection;
    /**
     * Static, so next() can see the latest cache thread and wait for it. Each new selection
     * replaces it.
     */
    static Thread saveImageToCache;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //hooking up to the java file with a cast
        setContentView(R.layout.activity_choose_eyes);

        //get the intent sent by the previous screen
        Intent intent = getIntent();
        //save the intent in the String category
        String category = intent.getStringExtra("selection");

        //build the list of glasses to choose from
        accessories = (String[]) Utilities.glasses().toArray(new String[Utilities.glasses().size()]);

        // Getting the cached app-specific directory from where the file is to be fetched
        File cacheDir = getBaseContext().getCacheDir();
        //Creating file object looking inside the cached directory
        File f = new File(cacheDir, "eyespic.jpg");
        FileInputStream fis = null;
        try
        {
            //setting the file to file input stream
            fis = new FileInputStream(f);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        //decoding the input stream into the Bitmap object
        bitmap = BitmapFactory.decodeStream(fis);
        IoUtils.closeSilently(fis);

        //hooking to the little preview avatar image, so the user can see what they are creating
        userCreation = findViewById(R.id.userCreation);
        //Set the image bitmap to back the userCreation ImageView
        userCreation.setImageBitmap(bitmap);
        //storing the current version of userCreation so we can re-layer it without a previous layer
        originalSelection = userCreation.getDrawable();

        configureDefaultImageLoader(getApplicationContext());

        BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
        resizeOptions.inSampleSize = 3;
        resizeOptions.inScaled = true;

        configureDefaultImageLoader(getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false) //Store the image so it can be reused without having to fetch it
                .cacheOnDisk(true) //Store the file so it can be reused without having to fetch it
                .bitmapConfig(Bitmap.Config.RGB_565) //Makes the Bitmap slightly lighter
                .imageScaleType(ImageScaleType.EXACTLY) //Makes the Bitmap look a little nicer
                .build();
        imageLoader = ImageLoader.getInstance();

        createGrid();

        //Get the TextView label for the activity
        TextView categoryTextLabel = findViewById(R.id.category);
        //Create a the lab's font - Meta Offc
        String headerFontPath = "fonts/MetaOffcMedi.ttf";
        //set the typeface for the label
        Typeface metaOffc = Typeface.createFromAsset(getResources().getAssets(), headerFontPath);
        categoryTextLabel.setTypeface(metaOffc); //Set the label's font to Meta Offc
        //label the activity by category name
        categoryTextLabel.setText(categoryLabel);

        SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
        //read the position of the last selection, and set the glasses position to that position
        selectedPosition = prefs.getInt("glasses", 0);
        // Position 0 is the "none" entry, so nothing is layered and the preview stays the plain
        // cached image. Any other stored position must be a valid index into accessories.
        if (selectedPosition != 0) {
            layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            GridView gridView = findViewById(R.id.gridView);
            //smoothly scroll to this position on screen
            gridView.smoothScrollToPosition(selectedPosition);
        }
        // Started after the restored glasses are layered, so the cached image shows the restored
        // choice.
        saveImageToCache = Utilities.saveImageToCache("glasses", userCreation.getDrawable(), getApplicationContext());

        // Runs after createGrid(). This still comes early enough, because the adapter only reads
        // lockedParts and recentlyUnlocked in getView, which runs at layout after onCreate
        // returns.
        setupLockedItems();
    }

    public void setupLockedItems(){
        SharedPreferences lockedPrefs = getApplicationContext().getSharedPreferences("lockedParts", Context.MODE_PRIVATE);
        lockedParts = lockedPrefs.getStringSet("lockedParts", null);
        editor = lockedPrefs.edit();
        recentlyUnlocked = new ArrayList<>();
        //mark parts that were unlocked recently, so they are shown with a star
        for (String part : accessories) {
            // Per-part counter. -1 means the part has no entry and gets no star. Values 0 to 3
            // show the star and add one per visit. A part stored at 0 gets its star on four visits
            // (0, 1, 2, 3) and never again once it reaches 4.
            Integer partValue = lockedPrefs.getInt(part, -1);
            if (partValue > -1 && partValue < 4) {
                recentlyUnlocked.add(part);
                //count how many times the star was shown, it stops being shown after 4
                editor.putInt(part, partValue + 1);
                // commit() writes synchronously, so the next visit always reads the increased
                // count.
                editor.commit();
            }
        }
    }

    //return to the MainActivity
    public void back(View v){
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on MainActivity does
        // not return to these screens. setFlags replaces the flags with the same pair.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        // (0, 0) turns off the transition animation.
        overridePendingTransition(0, 0);
    }

    public void previous(View v){
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Also runs right after onCreate, so the preview is decoded twice on first start. On a return
     * here it reloads eyespic.jpg and rebuilds originalSelection, which next() clears.
     */
    @Override
    protected void onResume(){
        super.onResume();

        // Getting the cached app-specific directory from where the file is to be fetched
        File cacheDir = getBaseContext().getCacheDir();
        //Creating file object looking inside the cached directory
        File f = new File(cacheDir, "eyespic.jpg");
        FileInputStream fis = null;
        try
        {
            //setting the file to file input stream
            fis = new FileInputStream(f);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        //decoding the input stream into the Bitmap object
        bitmap = BitmapFactory.decodeStream(fis);
        IoUtils.closeSilently(fis);

        //hooking to the little preview avatar image, so the user can see what they are creating
        userCreation = findViewById(R.id.userCreation);
        //Set the image bitmap to back the userCreation ImageView
        userCreation.setImageBitmap(bitmap);
        //storing the current version of userCreation so we can re-layer it without a previous layer
        originalSelection = userCreation.getDrawable();

        SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
        //read the position of the last selection, and set the glasses position to that position
        selectedPosition = prefs.getInt("glasses", 0);
        if (selectedPosition != 0) {
            layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            GridView gridView = findViewById(R.id.gridView);
            //smoothly scroll to this position on screen
            gridView.smoothScrollToPosition(selectedPosition);
        }
    }

    //Prevent the button from being hit repeatedly in a short period of time
    //whenever this button is clicked, disable it, and re enable it in a quick period of time
    public void invalidateButton(){
        final TintableImageView button = findViewById(R.id.imageButton13);
        button.setEnabled(false);
        // The button stays disabled for 800 ms. Each 10 ms retry from waitForImageCache calls this
        // again, so the button stays disabled while the cache thread runs.
        button.postDelayed(new Runnable() {
            public void run() {
                //re enable the button after 800 millis
                button.setEnabled(true);
            }
        }, 800L);
    }

    /**
     * Leaves only when the last cache thread has finished. Otherwise it retries through
     * waitForImageCache.
     */
    public void next(View v){
        invalidateButton();
        //wait for image to finish being cached
        if (saveImageToCache != null && saveImageToCache.isAlive()){
            //wait ten milliseconds until the image is finished caching
            waitForImageCache(v);
        } else{
            //get the current selection for this category
            String selection = accessories[selectedPosition];

            //Start the chooseMouth activity with the selection
            Intent intent = new Intent(this, chooseMouth.class);
            intent.putExtra("selection", selection);
            startActivity(intent);
            overridePendingTransition(0, 0);

            GridView gridView = findViewById(R.id.gridView);
            gridView.destroyDrawingCache();

            // Cleared here; onResume rebuilds it if the user comes back.
            originalSelection = null;

            //After 500 milliseconds clean up the saved images so memory isn't wasted
            userCreation.postDelayed(new Runnable(){
                public void run(){
                    // Nothing is cleared where the user has come back to this screen meanwhile.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        return;
                    }
                    //clean up the unused image resources
                    userCreation.setImageDrawable(null);
                    // Reset so that a later next() call does not wait on a finished thread.
                    saveImageToCache = null;
                    if (bitmap != null){
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }, 500L);
        }
    }

    //Wait millis, and try to go to the next screen again
    public void waitForImageCache(final View v){
        // No retry limit. It re-posts every 10 ms for as long as the cache thread is alive.
        v.postDelayed(new Runnable(){
            public void run(){
                //try to go to the next screen again
                next(v);
            }
        }, 10L);
    }

    //layer imageName onto the original avatar
    public void layerImages(Drawable bottomLayer, Drawable topLayer){
        //get the image layers, top and bottom
        Drawable[] layers = new Drawable[2];
        layers[0] = bottomLayer;
        layers[1] = topLayer;
        LayerDrawable layeredImage = new LayerDrawable(layers);
        //push the new layered image to the custom avatar preview
        userCreation.setImageDrawable(layeredImage);
    }

    //create configuration for imageLoader
    public static void configureDefaultImageLoader(Context context) {
        // Sets up the shared ImageLoader singleton. The options apply to every screen that uses
        // it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context) //Build a new configuration
                .denyCacheImageMultipleSizesInMemory() //Standard configuration for image loader
                .threadPoolSize(2) //Loads two images at a time
                .diskCacheExtraOptions(250, 250, null) //Image thumbnails will be 250x250
                .build(); //Finalize the configuration
        ImageLoader.getInstance().init(config); //Initialize image loader with this configuration
    }

    public static void configureDisplayOptions() {
    }

    //adapter that fills the grid with the glasses tiles
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public ImageAdapter(Context c, String category){
            mContext = c;
        }

        @Override
        public int getCount(){
            return accessories.length;
        }

        @Override
        public Object getItem(int position){
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            View gridViewImageItem = convertView;
            ViewHolder gridViewImageHolder;
            if (convertView == null) {
                //using the item_grid_image layout file as the item view, bind the objects to the views declared therein
                gridViewImageItem = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = gridViewImageItem.findViewById(R.id.image);

                // Tile height is a quarter of the screen width, e.g. 1080 px wide gives 270 px. It
                // is set only when a view is inflated; recycled views keep theirs.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = width/4;
                gridViewImageHolder.imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                //set the scale type
                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                gridViewImageItem.setTag(gridViewImageHolder);
            } else {
                gridViewImageHolder = (ViewHolder) gridViewImageItem.getTag();
            }
            //if the item should be locked, lock it!
            if (lockedParts.contains(accessories[position])){
                gridViewImageItem.setBackgroundColor(Color.WHITE);
                imageLoader.displayImage("drawable://" + getDrawableId("lock"), gridViewImageHolder.imageView, options);
            } //if the current position is marked as selected paint the background a gray
            else if (position == selectedPosition) {
                // ARGB value: alpha 0x80 gives a roughly half-transparent gray behind the selected
                // tile.
                gridViewImageItem.setBackgroundColor(Color.parseColor("#80c2c2c2"));
                //If none is selected, it's resource name is different - formating issue
                if (position == 0) {
                    imageLoader.displayImage("drawable://" + getDrawableId("none_selected"), gridViewImageHolder.imageView, options);
                } else {
                    imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }

            } else {
                gridViewImageItem.setBackgroundColor(Color.WHITE);
                //if the part was unlocked recently, show it with a star on top
                if (recentlyUnlocked.contains(accessories[position])) {
                    // The star tile is built directly as a LayerDrawable with the star on top,
                    // bypassing the image loader.
                    Drawable star = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("star"));
                    Drawable currentTile = ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[position]));

                    Drawable[] layers = new Drawable[2];
                    layers[0] = currentTile;
                    layers[1] = star;
                    LayerDrawable layeredImage = new LayerDrawable(layers);
                    imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);
                    gridViewImageHolder.imageView.setImageDrawable(layeredImage);
                } else {
                    imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }
            }
            //return the item's view back to the thread creating the views
            return gridViewImageItem;
        }
    }

    static class ViewHolder {
        ImageView imageView;
    }

    public void createGrid() {
        final GridView gridview = findViewById(R.id.gridView);
        final ImageAdapter adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                //if the selected item is locked, force reset it to the last selected item
                if (lockedParts.contains(accessories[position])){
                    //read the position of the last selection, and set the glasses position to that position
                    SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                    // A locked click reverts to the last saved position. Nothing is written to
                    // savedSelections.
                    Integer previousPos = prefs.getInt("glasses", 0);
                    selectedPosition = previousPos;
                    //select previous position
                    gridview.setItemChecked(previousPos, true);
                    //disable current position
                    gridview.setItemChecked(position, false);

                    //show the pop up label
                    final TextView popUp = findViewById(R.id.popUp);
                    popUp.setVisibility(View.VISIBLE);

                    //remove the pop up label after 1300 millis
                    gridview.postDelayed(new Runnable() {
                        public void run() {
                            popUp.setVisibility(View.INVISIBLE);
                        }
                    }, 1300L);
                } else {
                    //store the selected position as the id of the clicked gridview element
                    selectedPosition = position;

                    // Redraws the tiles so the gray background and selected image move to the new
                    // position.
                    adapter.notifyDataSetChanged();

                    SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    //store the selected position of the current customization fragment by the name of the category
                    editor.putInt("glasses", selectedPosition);
                    //commit the changes at the end of the click event
                    editor.commit();

                    //if the position is 0, you've selected to remove the Drawable, replace instead with clicked avatar
                    if (position != 0) {
                        Drawable toLayer = ContextCompat.getDrawable(adapter.mContext, getDrawableId(accessories[position]));
                        layerImages(originalSelection, toLayer);
                    } else {
                        userCreation.setImageDrawable(originalSelection);
                    }
                    // Every accepted click starts a new cache thread with the current preview.
                    saveImageToCache = Utilities.saveImageToCache("glasses", userCreation.getDrawable(), getApplicationContext());
                }
            }
        });
    }

    //returns the integer id of a drawable
    public Integer getDrawableId(String imageName) {
        Resources resources = getResources();
        final int resourceId = resources.getIdentifier(imageName, "drawable", getPackageName());
        return resourceId;
    }
}
