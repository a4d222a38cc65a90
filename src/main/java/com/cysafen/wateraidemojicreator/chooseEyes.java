/*
 * Lets the user pick an eye part to draw over the face chosen on the previous screen. The face's
 * drawable name arrives as "selection" and stays the preview's base layer. The picked index is
 * saved under "eyes" in "savedSelections"; index 0 means the base alone. Each change of preview
 * starts Utilities.saveImageToCache on a thread held in the static field saveImageToCache. next()
 * polls every 10 ms until that thread has ended, then passes the picked eye name to chooseGlasses.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Set;

//Activity that chooses eyes from available parts.  Part choices are images.
public class chooseEyes extends AppCompatActivity {

    private int selectedImageID;
    /**
     * Static, so it is shared by every instance of this activity; onCreate reloads it from
     * Utilities.eyes().
     */
    static String[] accessories;
    private int selectedPosition;

    private ImageLoader imageLoader;
    private ImageView userCreation;
    DisplayImageOptions options;
    /**
     * Drawable name of the part chosen on the previous screen, used as the preview's bottom layer.
     */
    private String category;

    /**
     * The thread returned by the latest saveImageToCache call. next() waits while it is alive.
     */
    static Thread saveImageToCache;

    /**
     * The bare base drawable. Each new eye choice is layered over this, not over the previous
     * composite, so eyes never stack.
     */
    private Drawable originalSelection;

    private SharedPreferences.Editor editor;
    private Set<String> lockedParts;
    private ArrayList<String> recentlyUnlocked;

    public final String categoryLabel = "eyes";

    static boolean finished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_eyes);

        //get intent
        Intent intent = getIntent();
        category = intent.getStringExtra("selection");

        //populate array for images to reference
        accessories = (String[]) Utilities.eyes().toArray(new String[Utilities.eyes().size()]);

        //get users previous selection
        userCreation = findViewById(R.id.userCreation);
        selectedImageID = getDrawableId(category);
        userCreation.setImageResource(selectedImageID);
        originalSelection = userCreation.getDrawable();

        //Image Loader
        configureDefaultImageLoader(getApplicationContext());

        BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
        resizeOptions.inSampleSize = 3;
        resizeOptions.inScaled = true;

        configureDefaultImageLoader(getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        imageLoader = ImageLoader.getInstance();

        //display grid view
        createGrid();

        //category text
        TextView categoryTextLabel = findViewById(R.id.category);
        String headerFontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), headerFontPath);
        categoryTextLabel.setTypeface(tf);
        categoryTextLabel.setText(categoryLabel);

        SharedPreferences selectionPrefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
        // The saved index, or 0 when there is none.
        selectedPosition = selectionPrefs.getInt(categoryLabel, 0);

        //preference
        if(selectedPosition != 0){
            // Only a nonzero index puts eyes over the base; 0 leaves the bare base as the preview.
            layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            final GridView gridView = findViewById(R.id.gridView);
            gridView.smoothScrollToPosition(selectedPosition);
        }

        //process job in background
        saveImageToCache = Utilities.saveImageToCache(categoryLabel, userCreation.getDrawable(), getApplicationContext());
        setupLockedItems();
    }

    /**
     * Same counter rules as on the color screen: a value of 0 to 3 shows a star and is raised by
     * one. The counters use the same "lockedParts" preferences, keyed by part name.
     */
    public void setupLockedItems(){
        SharedPreferences lockedPrefs = getApplicationContext().getSharedPreferences("lockedParts", Context.MODE_PRIVATE);
        lockedParts = lockedPrefs.getStringSet("lockedParts", null);

        editor = lockedPrefs.edit();
        recentlyUnlocked = new ArrayList<>();
        for(String part : accessories){
            Integer partValue = lockedPrefs.getInt(part, -1);
            if(partValue > -1 && partValue < 4){
                recentlyUnlocked.add(part);
                editor.putInt(part, partValue+1);
                editor.commit();
            }
        }

    }

    //Back button to main activity.
    public void back(View view){
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0,0);
    }

    //Previous button to previous activity.
    public void previous(View view){
        finish();
        overridePendingTransition(0,0);
    }

    //Reset user creation.
    @Override
    protected void onResume() {
        // Also runs right after onCreate, so the preview is rebuilt twice on a first start. After
        // next() it restores the base drawable and originalSelection, which cleanup may have
        // cleared.
        super.onResume();
        userCreation = findViewById(R.id.userCreation);
        selectedImageID = getDrawableId(category);
        userCreation.setImageResource(selectedImageID);
        originalSelection = userCreation.getDrawable();

        //preference
        if(selectedPosition != 0){
            layerImages(originalSelection, ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));
            final GridView gridView = findViewById(R.id.gridView);
            gridView.smoothScrollToPosition(selectedPosition);
        }
    }


    //Disables button for 800ms.
    public void invalidateButton(){
        final TintableImageView button = findViewById(R.id.imageButton13);
        button.setEnabled(false);
        button.postDelayed(new Runnable() {
            public void run() {
                button.setEnabled(true);
            }
        }, 800);
    }

    //Go to next activity if saving of the image cache is finished.
    public void next(View view){
        invalidateButton();
        // While the save thread is alive, the call is retried later instead of blocking the main
        // thread. Each retry calls invalidateButton again, which pushes back the re-enable. For
        // example, a 50 ms save causes about five retries.
        if(saveImageToCache != null && saveImageToCache.isAlive()){
            waitForImageCache(view);
        } else {
            //Assign currently selected item to variable
            String selection = accessories[selectedPosition];

            //Go to next activity
            Intent intent = new Intent(this, chooseGlasses.class);
            intent.putExtra("selection", selection);
            startActivity(intent);
            overridePendingTransition(0,0);

            //clean before exiting.
            final GridView gridView = findViewById(R.id.gridView);
            gridView.destroyDrawingCache();
            // Released here; onResume reloads it from category.
            originalSelection = null;
            userCreation.postDelayed(new Runnable() {
                public void run() {
                    // Nothing is cleared where the user has come back to this screen meanwhile.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        return;
                    }
                    userCreation.setImageDrawable(null);
                    // The thread reference is dropped only when the activity was not resumed
                    // within the 500 ms.
                    saveImageToCache = null;
                }
            }, 500);
        }
    }

    //waits for process to finish.  loops every 10ms.
    public void waitForImageCache(final View view){
        // Re-runs next() on the main thread every 10 ms until the save thread has ended.
        view.postDelayed(new Runnable() {
            public void run() {
                next(view);
            }
        }, 10);
    }

    //layers drawables for user creation
    public void layerImages(Drawable bottomLayer, Drawable topLayer){
        Drawable[] layers = new Drawable[2];

        layers[0] = bottomLayer;
        layers[1] = topLayer;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        userCreation.setImageDrawable(layerDrawable);
    }


    //Loads default image loader settings.
    public static void configureDefaultImageLoader(Context context) {

        // Keeps one size per image in the memory cache, uses two loading threads, and stores
        // disk-cached images at most 250 by 250 with no extra processor.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2)
                .diskCacheExtraOptions(250, 250, null)
                .build();

        ImageLoader.getInstance().init(configuration);
    }

    public static void configureDisplayOptions() {
        //do nothing.
    }

    //Adds images to grid view.
    public void createGrid() {
        final GridView gridview = findViewById(R.id.gridView);
        final ImageAdapter adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Locked part: the selection reverts to the saved index and popUp is shown for
                // 1300 ms. The adapter is not refreshed and the preferences are not touched.
                if(lockedParts.contains(accessories[position])){
                    SharedPreferences selectionPrefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                    Integer oldPos = selectionPrefs.getInt("eyes", 0);
                    selectedPosition = oldPos;
                    gridview.setItemChecked(oldPos,true);
                    gridview.setItemChecked(position,false);

                    final TextView popUp = findViewById(R.id.popUp);
                    popUp.setVisibility(View.VISIBLE);
                    gridview.postDelayed(new Runnable() {
                        public void run() {
                            popUp.setVisibility(View.INVISIBLE);
                        }
                    }, 1300);
                } else {
                    // Unlocked part: the selection is saved, the preview is rebuilt over
                    // originalSelection (position 0 gives the base alone), and a new save thread
                    // is started.
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                    SharedPreferences selectionPrefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                    SharedPreferences.Editor selectionEditor = selectionPrefs.edit();
                    selectionEditor.putInt("eyes", selectedPosition);
                    selectionEditor.commit();

                    if (position != 0) {
                        Drawable d = ContextCompat.getDrawable(adapter.mContext, getDrawableId(accessories[position]));
                        layerImages(originalSelection, d);
                    } else{
                        userCreation.setImageDrawable(originalSelection);
                    }
                    // This replaces the stored thread reference, so next() waits only for the
                    // latest save.
                    saveImageToCache = Utilities.saveImageToCache(categoryLabel, userCreation.getDrawable(), getApplicationContext());
                }
            }
        });

    }

    /**
     * One cell per eye part. getItem returns null, so only positions matter, and the two-argument
     * constructor ignores category.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {

            mContext = c;
        }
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder gridViewImageHolder;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = view.findViewById(R.id.image);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Each cell is a quarter of the display width tall; a 1080 px wide display gives
                // 270 px cells.
                int height = size.x/4;

                gridViewImageHolder.imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, height));
                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setTag(gridViewImageHolder);

            } else {
                gridViewImageHolder = (ViewHolder) view.getTag();
            }

            // ARGB: alpha 0x80, about half opacity, over a light grey.
            int selectColor = Color.parseColor("#80c2c2c2");
            // The background is set in every branch because recycled views keep their last color.
            // The order is locked, then selected, then new with a star, then plain.
            if(lockedParts.contains(accessories[position])){
                //LOCKED
                view.setBackgroundColor(Color.WHITE);
                imageLoader.displayImage("drawable://" +getDrawableId("lock"), gridViewImageHolder.imageView, options);
            } else if(position == selectedPosition){
                //SELECTED
                view.setBackgroundColor(selectColor);

                // Index 0 has no eye image of its own, so the cell shows the drawable
                // "none_selected" while selected.
                if(position == 0){
                    imageLoader.displayImage("drawable://" +getDrawableId("none_selected"), gridViewImageHolder.imageView, options);
                } else {
                    imageLoader.displayImage("drawable://" +getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }
            } else{
                view.setBackgroundColor(Color.WHITE);

                if(recentlyUnlocked.contains(accessories[position])){
                    //NOT SELECTED, BUT NEW
                    //layer star over image
                    Drawable star = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("star"));
                    Drawable d = ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[position]));

                    Drawable[] layers = new Drawable[2];

                    layers[0] = d;
                    layers[1] = star;

                    LayerDrawable layerDrawable = new LayerDrawable(layers);
                    // Stops a pending asynchronous load on this recycled view from overwriting the
                    // starred drawable.
                    imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);
                    gridViewImageHolder.imageView.setImageDrawable(layerDrawable);
                } else {
                    //regular image
                    imageLoader.displayImage("drawable://" +getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);
                }

            }

            return view;
        }
    }

    static class ViewHolder {
        ImageView imageView;
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public Integer getDrawableId(String name) {
        Resources res = getResources();
        int resourceId = res.getIdentifier(name, "drawable", getPackageName());
        return resourceId;

    }

}
