package com.cysafen.wateraidemojicreator;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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

/**
 * Screen for choosing a color for the hair style named in the "selection" extra. The preview
 * starts from the cached hairpic.jpg. The color's position is stored under "hair color", and
 * next() opens chooseTops.
 */
public class chooseHairColor extends AppCompatActivity
{
    private Bitmap bitmap;
    private int selectedPosition;
    public boolean noneSelected;
    private String[] accessories;
    private ImageLoader imageLoader;
    DisplayImageOptions options;
    private ImageView userCreation;
    public final String categoryLabel = "hair color";
    private Drawable originalSelection;
    static Thread saveImageToCache;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_hair_color);

        //get the intent sent by the previous screen
        Intent intent = getIntent();
        //save the intent in the String category
        String category = intent.getStringExtra("selection");

        //build the list of hair colors for the selected hair style
        accessories = (String[]) Utilities.findSubCategory(category).toArray(new String[Utilities.findSubCategory(category).size()]);

        // Getting the cached app-specific directory from where the file is to be fetched
        File cacheDir = getBaseContext().getCacheDir();
        //Creating file object looking inside the cached directory
        File f = new File(cacheDir, "hairpic.jpg");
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
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false) //Store the image so it can be reused without having to fetch it
                .cacheOnDisk(true) //Store the file so it can be reused without having to fetch it
                .bitmapConfig(Bitmap.Config.RGB_565) //Makes the Bitmap slightly lighter
                .imageScaleType(ImageScaleType.EXACTLY) //Makes the Bitmap look a little nicer
                .build();
        imageLoader = ImageLoader.getInstance();

        //create the general grid view of customization options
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
        //read the position of the last selection, and set the hair color position to that position
        selectedPosition = prefs.getInt("hair color", 0);
        //layer the selected hair color onto the avatar
        saveImageToCache = Utilities.saveImageToCache("color", userCreation.getDrawable(), getApplicationContext());
        // Unlike glasses, there is no "none" entry. Every position, including 0, is a color and is
        // always layered.
        layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
        GridView gridView = findViewById(R.id.gridView);
        //smoothly scroll to this position on screen
        gridView.smoothScrollToPosition(selectedPosition);

        // The first scroll runs before the grid is laid out. This one repeats it 900 ms later.
        scroll(selectedPosition);
    }

    public void scroll(final int position){
        final GridView gridView = findViewById(R.id.gridView);
        //scroll to the given position after 900 millis
        gridView.postDelayed(new Runnable() {
            public void run() {
                gridView.smoothScrollToPosition(position);
            }
        }, 900L);
    }

    //return to the MainActivity
    public void back(View v){
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    public void previous(View v){
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Reloads hairpic.jpg and re-layers the saved color. This rebuilds what next() clears when the
     * user comes back to this screen.
     */
    @Override
    protected void onResume(){
        super.onResume();

        // Getting the cached app-specific directory from where the file is to be fetched
        File cacheDir = getBaseContext().getCacheDir();
        //Creating file object looking inside the cached directory
        File f = new File(cacheDir, "hairpic.jpg");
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
        //read the position of the last selection, and set the hair color position to that position
        selectedPosition = prefs.getInt("hair color", 0);

        layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
        GridView gridView = findViewById(R.id.gridView);
        //smoothly scroll to this position on screen
        gridView.smoothScrollToPosition(selectedPosition);
        // Started after layering, so this cached image includes the color.
        saveImageToCache = Utilities.saveImageToCache("color", userCreation.getDrawable(), getApplicationContext());
    }

    //Prevent the button from being hit repeatedly in a short period of time
    //whenever this button is clicked, disable it, and re enable it in a quick period of time
    public void invalidateButton(){
        final TintableImageView button = findViewById(R.id.imageButton13);
        button.setEnabled(false);
        button.postDelayed(new Runnable() {
            public void run() {
                //re enable the button after 800 millis
                button.setEnabled(true);
            }
        }, 800L);
    }

    public void next(View v){
        invalidateButton();
        if (saveImageToCache != null && saveImageToCache.isAlive()){
            waitForImageCache(v);
        } else {
            //get the current selection for this category
            String selection = accessories[selectedPosition];

            //Start the chooseTops activity with the selection
            Intent intent = new Intent(this, chooseTops.class);
            intent.putExtra("selection", selection);
            // Passes fromHair as false to chooseTops.
            intent.putExtra("fromHair", false);
            startActivity(intent);
            overridePendingTransition(0, 0);

            GridView gridView = findViewById(R.id.gridView);
            gridView.destroyDrawingCache();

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
        // Retries next() every 10 ms, with no limit, while the cache thread is alive.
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

    public static void configureDefaultImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2) //Loads two images at a time
                .diskCacheExtraOptions(250, 250, null) //Image thumbnails will be 250x250
                .build(); //Finalize the configuration
        ImageLoader.getInstance().init(config); //Initialize image loader with this configuration
    }

    public static void configureDisplayOptions() {
    }

    /**
     * getCount follows accessories, but tile images are read from Utilities.hairTiles by the same
     * position. hairTiles needs at least as many entries as accessories.
     */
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
                // Tiles fill the grid cell in both directions; the cell size comes from the
                // GridView layout.
                gridViewImageHolder.imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                //set the scale type to fit center
                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                gridViewImageItem.setTag(gridViewImageHolder);
            } else {
                gridViewImageHolder = (ViewHolder) gridViewImageItem.getTag();
            }

            // The selected tile draws checkmark1 on top of its hair tile. Other tiles go through
            // the image loader.
            if (position == selectedPosition) {
                Drawable check = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("checkmark1"));
                Drawable bg = ContextCompat.getDrawable(getApplicationContext(), getDrawableId(Utilities.hairTiles[position]));
                LayerDrawable checked = layerTile(bg, check);
                imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);
                gridViewImageHolder.imageView.setImageDrawable(checked);
            } else {
                imageLoader.displayImage("drawable://" + getDrawableId(Utilities.hairTiles[position]), gridViewImageHolder.imageView, options);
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
                //store the selected position as the id of the clicked gridview element
                selectedPosition = position;

                // Redraws the tiles so the checkmark moves to the clicked position.
                adapter.notifyDataSetChanged();

                SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                //store the selected position of the current customization fragment by the name of the category
                editor.putInt("hair color", selectedPosition);
                //commit the changes at the end of the click event
                editor.commit();

                Drawable toLayer = ContextCompat.getDrawable(adapter.mContext, getDrawableId(accessories[position]));
                // The color is layered on originalSelection, so the previous color is replaced,
                // not stacked.
                layerImages(originalSelection, toLayer);

                saveImageToCache = Utilities.saveImageToCache("color", userCreation.getDrawable(), getApplicationContext());
            }
        });
    }

    //layer two drawables, and return them as a layerDrawable
    public LayerDrawable layerTile(Drawable bottomLayer, Drawable topLayer){
        Drawable[] layers = new Drawable[2];
        layers[0] = bottomLayer;
        layers[1] = topLayer;
        LayerDrawable layeredImage = new LayerDrawable(layers);
        return layeredImage;
    }

    //returns the integer id of a drawable
    public Integer getDrawableId(String imageName) {
        Resources resources = getResources();
        // getIdentifier returns 0 when no drawable has that name.
        final int resourceId = resources.getIdentifier(imageName, "drawable", getPackageName());
        return resourceId;
    }
}
