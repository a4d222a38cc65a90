/*
 * Lets the user pick a color part for one sub-category: the intent extra "selection" chooses the
 * list of part names, and a grid shows the matching tiles. The picked part is shown in the preview
 * image, and its index is saved under "color" in the "savedSelections" preferences. The adapter
 * and the click listener share the fields selectedPosition, lockedParts and recentlyUnlocked, and
 * onCreate fills them before the grid is first drawn. next() passes the picked part name on to
 * chooseEyes.
 */
package com.cysafen.wateraidemojicreator;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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

import java.util.ArrayList;
import java.util.Set;

// Activity that chooses color from available parts.  Part choices are images.
public class chooseColor extends AppCompatActivity {

    /**
     * Part names for this sub-category. A grid position indexes this array, and each entry serves
     * as a drawable name and as a key for the lock and unlock data.
     */
    private String[] accessories;
    /**
     * Drawable names shown in the grid cells, indexed by the same position as accessories. It must
     * therefore hold at least accessories.length entries.
     */
    private String[] tiles;
    private int selectedImageID;
    /**
     * Index into accessories of the current choice. It starts at 0 and is replaced by the saved
     * index in onCreate; the adapter draws the checkmark at this position.
     */
    private int selectedPosition = 0;

    private ImageView userCreation;
    private ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Used both as the header text and as the preference key; the click listener writes the same
     * key as the literal "color".
     */
    public final String categoryLabel = "color";

    private SharedPreferences.Editor editor;
    /**
     * Names of parts shown with a lock icon, which cannot be selected.
     */
    private Set<String> lockedParts;
    /**
     * Parts whose unlock counter was between 0 and 3 when this screen was created; their cells get
     * a star.
     */
    private ArrayList<String> recentlyUnlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_color);

        //get intent
        Intent intent = getIntent();
        String category = intent.getStringExtra("selection");

        //populate array for image view to reference
        accessories = (String[]) Utilities.findSubCategory(category).toArray(new String[Utilities.findSubCategory(category).size()]);
        tiles = Utilities.colorTiles;

        //get users previous selection
        userCreation = findViewById(R.id.userCreation);
        // Shows position 0 at first; after the saved index is read below, this image is replaced.
        selectedImageID = getDrawableId(accessories[selectedPosition]);
        userCreation.setImageResource(selectedImageID);

        //Image Loader
        configureDefaultImageLoader(getApplicationContext());
        // No memory cache, but images are cached on disk. RGB_565 uses 16 bits per pixel with no
        // alpha, and images are scaled exactly to the target view.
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

        //preference
        SharedPreferences selectionPrefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
        // With no saved entry this defaults to 0, the first part.
        int color = selectionPrefs.getInt(categoryLabel, 0);
        selectedPosition = color;
        userCreation.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), getDrawableId(accessories[selectedPosition])));

        scroll(selectedPosition);
        setupLockedItems();
    }

    /**
     * Reads the locked set and the per-part counters from the "lockedParts" preferences. A counter
     * of -1 (absent) or 4 and above means no star. A value from 0 to 3 marks the part as new and
     * raises the stored value. For example, counter 3 shows the star and is stored as 4, so the
     * next creation of this screen shows none. Each part therefore stays starred for at most four
     * creations.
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
                // commit() writes synchronously, once per unlocked part.
                editor.commit();
            }
        }

    }

    //Scroll to position.
    public void scroll(int position) {

        // The scroll runs 900 ms later on the grid's queue, after onCreate has returned and the
        // grid has its adapter.
        final GridView gridView = findViewById(R.id.gridView);
        gridView.postDelayed(new Runnable() {
            public void run() {
                gridView.smoothScrollToPosition(position);
            }
        }, 900);
    }

    //Reset user creation.
    @Override
    protected void onResume() {
        super.onResume();
        // Restores the preview, which next() may have cleared 500 ms after leaving.
        selectedImageID = getDrawableId(accessories[selectedPosition]);
        userCreation.setImageResource(selectedImageID);

    }

    //Back button to main activity.
    public void back(View view){
        Intent i = new Intent(this, MainActivity.class);
        // Clears the whole task so that MainActivity starts as the only activity;
        // overridePendingTransition(0,0) then removes the switch animation.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0,0);
    }

    //Previous button to previous activity.
    public void previous(View view){
        // Returns to whichever activity started this one.
        finish();
        overridePendingTransition(0,0);
    }

    //Simple image layering method
    public LayerDrawable layerImages(Drawable bottomLayer, Drawable topLayer){
        Drawable[] layers = new Drawable[2];

        layers[0] = bottomLayer;
        layers[1] = topLayer;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        return layerDrawable;
    }

    //Disables button for 800ms.
    public void invalidateButton(){
        // next() calls this first, so for 800 ms the imageButton13 view ignores taps.
        final TintableImageView button = findViewById(R.id.imageButton13);
        button.setEnabled(false);
        button.postDelayed(new Runnable() {
            public void run() {
                button.setEnabled(true);
            }
        }, 800);
    }

    //Go to next activity.
    public void next(View view){
        invalidateButton();
        //Assign currently selected item to variable
        String selection = accessories[selectedPosition];

        //Go to next activity
        Intent intent = new Intent(this, chooseEyes.class);
        intent.putExtra("selection", selection);
        startActivity(intent);
        overridePendingTransition(0,0);

        //clean before exiting.
        final GridView gridView = findViewById(R.id.gridView);
        // After 500 ms the preview drawable is released, but only if this activity is not showing
        // again by then.
        gridView.destroyDrawingCache();
        userCreation.postDelayed(new Runnable() {
            public void run() {
                // Nothing is cleared where the user has come back to this screen meanwhile.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return;
                }
                userCreation.setImageDrawable(null);
            }
        }, 500);
    }

    //Loads default image loader settings.
    public static void configureDefaultImageLoader(Context context) {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.MAX_PRIORITY)
                .build();

        ImageLoader.getInstance().init(configuration);
    }

    public static void configureDisplayOptions() {
        //do nothing.
    }

    // Adds images to grid view.
    public void createGrid() {
        final GridView gridview = findViewById(R.id.gridView);
        final ImageAdapter adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);
        // The drawable named "nothing" replaces the platform's default selection highlight; the
        // adapter's checkmark marks the choice instead.
        int activeColor = getDrawableId("nothing");
        gridview.setSelector(ContextCompat.getDrawable(getApplicationContext(), activeColor));

        // With single choice, setItemChecked keeps at most one item checked.
        gridview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Locked part: the selection goes back to the last saved index, not the previous
                // in-memory one. popUp is shown for 1300 ms, and the preferences stay unchanged.
                if(lockedParts.contains(accessories[position])){
                    SharedPreferences selectionPrefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                    Integer oldPos = selectionPrefs.getInt("color", 0);
                    selectedPosition = oldPos;
                    gridview.setSelection(oldPos);
                    gridview.setItemChecked(oldPos,true);
                    gridview.setItemChecked(position,false);
                    final TextView popUp = findViewById(R.id.popUp);
                    popUp.setVisibility(View.VISIBLE);
                    gridview.postDelayed(new Runnable() {
                        public void run() {
                            popUp.setVisibility(View.INVISIBLE);
                        }
                    }, 1300);
                } else{
                    // Unlocked part: the preview is updated and the index is saved synchronously,
                    // so a locked tap later reverts to this position.
                    selectedPosition = position;
                    userCreation.setImageResource(getDrawableId(accessories[position]));
                    SharedPreferences selectionPrefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                    SharedPreferences.Editor selectionEditor = selectionPrefs.edit();
                    selectionEditor.putInt("color", selectedPosition);
                    selectionEditor.commit();
                }
                // Redraws every visible cell so that the checkmark moves to the new
                // selectedPosition.
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * One cell per accessories entry. getItem returns null, so only positions are used; the
     * two-argument constructor ignores its category.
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
            // Inflates a cell only when there is no recycled view; otherwise it reuses the
            // ViewHolder stored in the view's tag.
            View view = convertView;
            ViewHolder gridViewImageHolder;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = view.findViewById(R.id.image);
                gridViewImageHolder.imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setTag(gridViewImageHolder);

            } else {
                gridViewImageHolder = (ViewHolder) view.getTag();
            }

            // Branches are checked in order: locked, then selected, then new, then plain. A part
            // that is both locked and selected therefore shows only the lock.
            if(lockedParts.contains(accessories[position])){
                //LOCKED
                imageLoader.displayImage("drawable://" +getDrawableId("lock"), gridViewImageHolder.imageView, options);
            } else if(position == selectedPosition){
                //SELECTED
                Drawable check = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("checkmark1"));
                Drawable d = ContextCompat.getDrawable(getApplicationContext(), getDrawableId(tiles[position]));
                LayerDrawable layer = layerImages(d, check);
                // A recycled view may still have a pending asynchronous load from its old
                // position. Cancelling it stops that load from replacing the layered drawable
                // later.
                imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);
                gridViewImageHolder.imageView.setImageDrawable(layer);
            } else if(recentlyUnlocked.contains(accessories[position])){
                //NOT SELECTED, BUT NEW
                //layer star over image
                Drawable star = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("star"));
                Drawable d = ContextCompat.getDrawable(getApplicationContext(), getDrawableId(tiles[position]));
                LayerDrawable layer = layerImages(d, star);
                imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);
                gridViewImageHolder.imageView.setImageDrawable(layer);
            } else {
                //regular image
                imageLoader.displayImage("drawable://" +getDrawableId(tiles[position]), gridViewImageHolder.imageView, options);
            }

            return view;
        }

    }

    //ViewHolder for GridView
    static class ViewHolder {
        ImageView imageView;
    }

    //Gets drawable ID by name
    public Integer getDrawableId(String name) {
        Resources res = getResources();
        int resourceId = res.getIdentifier(name, "drawable", getPackageName());
        return resourceId;

    }
}
