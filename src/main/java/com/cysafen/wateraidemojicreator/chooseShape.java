/*
 * Shows a grid of face shapes and a large preview of the chosen one, and passes the chosen shape's
 * name on to chooseColor. The shape names from Utilities.shapes() are used both as grid positions
 * and as drawable resource names. The selectedPosition field is shared by three parts: the grid
 * click listener sets it, the adapter reads it to highlight a cell, and next() reads it to pick
 * the extra. Nothing is saved to preferences, so the choice lasts only as long as this activity
 * instance.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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

/**
 * Activity showing a grid of face shapes
 */

public class chooseShape extends AppCompatActivity {

    //general fields
    private int selectedPosition = 1; // keeps track of the user selections
    /**
     * Index i here matches grid position i. Each entry is looked up by getDrawableId, so every
     * name must match a drawable resource.
     */
    private String[] accessories; // array to hold the names of all shapes
    private ImageView userCreation; // the main image view
    private int selectedImageID;

    //imageloader initialisation fields
    private ImageLoader imageLoader;
    DisplayImageOptions options;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_shape);
        accessories = (String[]) Utilities.shapes().toArray(new String[Utilities.shapes().size()]);
        userCreation = findViewById(R.id.userCreation);
        // selectedPosition starts at 1, so the preview shows the second shape before any tap. This
        // needs at least two shapes, or the array read throws.
        selectedImageID = getDrawableId(accessories[selectedPosition]);
        userCreation.setImageResource(selectedImageID);


        // ImageLoader;
        configureDefaultImageLoader(getApplicationContext());
        // With these options, images are cached on disk but not in memory, decoded as RGB_565 (2
        // bytes per pixel, no alpha), and scaled exactly to the target view.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        imageLoader = ImageLoader.getInstance();

        // This must run after accessories, imageLoader and options are set, because the adapter's
        // getView reads all three.
        createGrid();

        TextView header = findViewById(R.id.category);
        String headerFontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(),headerFontPath);
        header.setTypeface(tf);
    }

    public void back(View view){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setFlags replaces the flags added just above with the same pair, so MainActivity starts
        // as the root of a cleared task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void previous(View view){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // This does the same as back(), then also finishes this activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the preview drops its reference to the shape drawable when the activity is torn
        // down.
        userCreation.setImageDrawable(null);
    }

    public void invalidateButton() {
        // Disabling the next button for 800 ms keeps a quick double tap from starting chooseColor
        // twice.
        final TintableImageView button = findViewById(R.id.imageButton13);
        button.setEnabled(false);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 800);
    }

    public void next(View view){

        invalidateButton();

        // The extra is the shape's name, not its index. For example, a tap on position 3 sends
        // accessories[3].
        String selection = accessories[selectedPosition];

        Intent intent = new Intent(this, chooseColor.class);
        intent.putExtra("selection", selection);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // destroy grid
        GridView gridView = findViewById(R.id.gridView);
        // This activity is not finished here, so returning to it finds the same selectedPosition
        // and highlight.
        gridView.destroyDrawingCache();


    }

    public static void configureDefaultImageLoader(Context context) {
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context)
                        .denyCacheImageMultipleSizesInMemory()
                        .threadPoolSize(2)
                        .diskCacheExtraOptions(250, 250, null)
                        .build();
        // This sets up the global loader with two worker threads and a 250x250 limit for images
        // saved to the disk cache. It also keeps only one decoded size per image in memory.
        ImageLoader.getInstance().init(config);
    }

    public static void configureDisplayOptions() {

    }

    public void createGrid(){

        GridView gridview = findViewById(R.id.gridView);
        final ImageAdapter adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The selection is kept only in this field and is not written to preferences.
                selectedPosition = position;
                // Refreshing the adapter re-runs getView, so the grey highlight moves to the newly
                // tapped cell.
                adapter.notifyDataSetChanged();

                userCreation.setImageResource(getDrawableId(accessories[position]));
            }
        });
    }

    public Integer getDrawableId(String drawableName){
        Resources res = getResources();
        // getIdentifier returns 0 when no drawable with that name exists.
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

        /**
         * The category argument is ignored; this behaves the same as the one-argument constructor.
         */
        public ImageAdapter(Context c, String category){
            mContext = c;

        }

        public int getCount(){
            return accessories.length;
        }

        public Object getItem(int position){
            return null;
        }

        /**
         * Item ids are plain positions, which matches the position-based indexing of accessories.
         */
        public long getItemId(int position){
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder gridViewImageHolder = null;
            // A null convertView means a new cell that must be inflated. Otherwise a recycled cell
            // gets its holder back from the tag.
            if (convertView == null) {
                // inflate the layout
                convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);

                // well set up the ViewHolder
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = convertView.findViewById(R.id.image);

                // store the holder with the view.
                convertView.setTag(gridViewImageHolder);

                // programatically make the image fill the grid cell
                final AbsListView.LayoutParams sLayoutParams = new AbsListView.LayoutParams(
                        GridView.LayoutParams.MATCH_PARENT, //ignored
                        GridView.LayoutParams.MATCH_PARENT);
                gridViewImageHolder.imageView.setLayoutParams(sLayoutParams);

                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // set padding
                gridViewImageHolder.imageView.setPadding(8, 8, 8, 8);


            } else {
                // we've just avoided calling findViewById() on resource every time
                // just use the viewHolder
                gridViewImageHolder = (ViewHolder) convertView.getTag();
            }


            imageLoader.displayImage("drawable://" + getDrawableId(accessories[position]), gridViewImageHolder.imageView, options);

            if (position == selectedPosition) {
                // The leading 80 is the alpha byte, which gives a grey at about 50% opacity.
                convertView.setBackgroundColor(Color.parseColor("#80c2c2c2"));
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }


            return convertView;
        }
    }


}
