/*
 * Shows a grid of emoji images: a leading plus tile, then the user's saved images from an
 * external-storage folder with the newest first, then a fixed set of bundled drawables. onCreate
 * scans the folder, counts the entries whose names start with "emoji" and collects their decoded
 * uris, sets fonts, initialises the Universal Image Loader and builds the grid. The adapter and
 * the click listener share numOfUserPics and decodedUris to map each grid position to one of three
 * sections. Position 0 is the plus tile, 1 to numOfUserPics read decodedUris at position - 1, and
 * later positions read fullSizeImages at position - numOfUserPics - 1.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class gallery extends AppCompatActivity {
    /**
     * The order of these 19 bundled images is the stock index that the grid draws and that is sent
     * to Share as the "position" extra.
     */
    static Integer[] fullSizeImages = {R.drawable.img_angrypoop,R.drawable.img_babypoo,R.drawable.img_basicpoop,
            R.drawable.img_beerpoop,R.drawable.img_demonpoop,R.drawable.img_fartpoop,R.drawable.img_heropoop,
            R.drawable.img_icecream_,R.drawable.img_intelligentpoop,R.drawable.img_partypoop,R.drawable.img_pizzapoop,
            R.drawable.img_satisfiedpoop,R.drawable.img_selfiepoop,R.drawable.img_sickpoop,R.drawable.img_sombrero2,
            R.drawable.img_superhero,R.drawable.img_toilet,R.drawable.img_twins2,R.drawable.img_unicorn};

    DisplayImageOptions options;
    private ArrayList<String> decodedUris;
    /**
     * Static, and set in onCreate before createGrid runs; the adapter's cell count and both
     * position mappings assume it equals the size of decodedUris.
     */
    private static int numOfUserPics;
    private ImageLoader imageLoader;
    ImageAdapter adapter;

    private static final String TAG = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decodedUris = new ArrayList<String>();


//        get WaterAid Media folder
        String root = Environment.getExternalStorageDirectory().toString();
        Log.i(TAG, root);
        File myDir = new File(root + "/My_WaterAid_Emojis");
        // Creating the folder first means the listings below find a directory, so on a first run
        // the count is zero and only the plus tile and stock images appear.
        myDir.mkdirs();


//        count the files whose names begin with "emoji"
        int counter = 0;
        for (File file : myDir.listFiles()) {
            // Parsing the plain path lets getLastPathSegment yield the file name, so
            // ".../My_WaterAid_Emojis/emoji3.png" gives "emoji3.png" and is counted, while other
            // names are skipped.
            Uri uri = Uri.parse(file.getAbsolutePath());
            String filename = uri.getLastPathSegment();
            if (filename.startsWith("emoji")) {
                counter++;
            }
        }
        numOfUserPics = counter;


//        cycle backwards through the folder listing, sorted oldest first, so the newest emoji comes first
        File[] files = myDir.listFiles();
        // Sorts ascending by last-modified time, so walking from the end puts the most recent
        // emoji at decodedUris index 0, shown at grid position 1.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for(int i = files.length - 1; i > -1; i--){
            String out = Uri.fromFile(files[i]).toString();
//            decode the uri strings to omit %20 signs
            Uri encodedUri = Uri.parse(out);
            String filename = encodedUri.getLastPathSegment();
            if(filename.startsWith("emoji")){
                out = Uri.decode(out);
                decodedUris.add(out);
            }
        }


//        set the activity to the layout
        setContentView(R.layout.activity_gallery);


//        Set up custom fonts
        TextView galleryTextView = findViewById(R.id.galleryLabel);
        TextView createTextView = findViewById(R.id.createLabel);
        TextView donateTextView = findViewById(R.id.donateLabel);
        String fontPath = "fonts/MetaOffcMedi.ttf";
        // The font comes from the app's assets and is applied to the three labels, which
        // findViewById can only return after setContentView.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), fontPath);
        galleryTextView.setTypeface(tf);
        createTextView.setTypeface(tf);
        donateTextView.setTypeface(tf);



//        UIL bits
        configureDefaultImageLoader(getApplicationContext());
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail memory
        // at the cost of transparency.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();

//        create the grid view
        createGrid();
    }

    /**
     * Initialises the ImageLoader singleton with maximum thread priority; it must run before any
     * displayImage call, which is why onCreate calls it before createGrid.
     */
    public static void configureDefaultImageLoader(Context context) {
        ImageLoaderConfiguration defaultConfig =
                new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(Thread.MAX_PRIORITY)
                        .build();
        ImageLoader.getInstance().init(defaultConfig);
    }
    public static void configureDisplayOptions() {
    }


    public void createGrid(){
//        get a reference to the gridview
        final GridView gridview = findViewById(R.id.gridView);

//        assign the adapter
        gridview.setAdapter(new ImageAdapter(this));


        // This adapter replaces the one set just above and is kept in the field.
        adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);


//        set a click listener on the view
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

//                go to MainActivity if the plus symbol has been clicked, otherwise go to Share with the user-made image or the stock image position
                if (position == 0){
                    Intent i = new Intent(gallery.this, MainActivity.class);
                    startActivity(i);
                    overridePendingTransition(0,0);
                }else if (position <= numOfUserPics){
                    gridview.getAdapter().getItem(position);
                    Intent intent = new Intent(gallery.this, Share.class);
                    intent.putExtra("uri", decodedUris.get(position - 1));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(gallery.this, Share.class);
                    // For a stock image the uri extra is empty and the "position" extra carries
                    // the index into fullSizeImages.
                    intent.putExtra("uri", "");
                    intent.putExtra("position", position - numOfUserPics - 1);
                    startActivity(intent);
                }
            }
        });
    }

    public void goToDonate(View view){
        Intent i = new Intent(this, Donate.class);
        // setFlags overwrites all flags with the same pair, so Donate starts in a new, cleared
        // task; finish also removes this activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0,0);

        GridView gridView = findViewById(R.id.gridView);
        gridView.destroyDrawingCache();
        finish();
    }
    public void goToCreate(View view){
        Intent i = new Intent(this, MainActivity.class);
        // Same as goToDonate: MainActivity starts in a cleared task and this gallery is finished.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0,0);

        GridView gridView = findViewById(R.id.gridView);
        gridView.destroyDrawingCache();
        finish();
    }

    public void goToMenu(View view) {
        // NO_HISTORY keeps the menu activity out of the back stack once the user leaves it, and
        // this activity finishes as well.
        Intent i = new Intent(this, burger.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        finish();
    }

//method gets item id in drawable folder
    public Integer getDrawableId(String name){
        Resources res = getResources();
        // getIdentifier looks a drawable up by name, here "plus", and returns 0 when no drawable
        // of that name exists.
        final int resourceId = res.getIdentifier(name, "drawable",
                getPackageName());

        return resourceId;
    }














//    Adapter for the grid view
    private class ImageAdapter extends BaseAdapter {
        /**
         * Stored but not read; getView inflates through the enclosing activity's
         * getLayoutInflater.
         */
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * One plus tile, the saved emojis and the 19 stock images, so 2 saved emojis give 22
         * cells.
         */
        public int getCount() {
//            assigns correct number of items in gridview
            return fullSizeImages.length + numOfUserPics + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder gridViewImageHolder;
            View rowView = convertView;

            // A null convertView needs a fresh layout; a recycled view already carries its
            // ViewHolder in its tag, which avoids repeated lookups.
            if (rowView == null) {

                // Get a new instance of the row layout view
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.item_grid_image, parent, false);

                // Hold the view objects in an object,
                // so they don't need to be re-fetched
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = rowView.findViewById(R.id.image);
                gridViewImageHolder.imageView.setLayoutParams(new GridView.LayoutParams(
                        GridView.LayoutParams.MATCH_PARENT,
                        GridView.LayoutParams.MATCH_PARENT));
                // Padding is given in raw pixels, so the gap looks different across screen
                // densities.
                gridViewImageHolder.imageView.setPadding(20, 20, 20, 20);

                // Cache the view objects in the tag,
                // so they can be re-accessed later
                rowView.setTag(gridViewImageHolder);

            } else {
                // Get the ViewHolder object from the tag
                gridViewImageHolder = (ViewHolder) rowView.getTag();
            }


//            load the thumbnail with UIL
            if (position == 0) {
                imageLoader.displayImage("drawable://" + getDrawableId("plus"), gridViewImageHolder.imageView, options);
            } else if (position > numOfUserPics && position != 0) {
                // Example with 2 saved emojis: position 3 gives 3 - 2 - 1 = 0, the first stock
                // image.
                imageLoader.displayImage("drawable://" + fullSizeImages[(position) - numOfUserPics - 1], gridViewImageHolder.imageView, options);
            }else{
                // Saved emojis load from the decoded file uri strings collected in onCreate.
                imageLoader.displayImage(decodedUris.get(position - 1), gridViewImageHolder.imageView, options);
            }
            return rowView;
        }
    }

    /**
     * Static nested holder so it keeps no reference to the activity.
     */
    static class ViewHolder {
        ImageView imageView;
    }
}
