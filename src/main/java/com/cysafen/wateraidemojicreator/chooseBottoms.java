/*
 * Lets the user add one more part on top of a model image read from the app cache, then saves the
 * result as a numbered PNG and opens a completion screen. onCreate loads the model, restores the
 * stored pick from "savedSelections" and starts a background save through saveImage; each grid tap
 * redoes the layering, stores the index and starts another save. The static saveImageToCache
 * thread is the shared state: back and previous join it before deleting the PNG, and next polls it
 * until it ends before the final save. Parts listed in the "lockedParts" preferences show a lock
 * and refuse selection, while parts counted as recently unlocked show a star.
 */
package com.cysafen.wateraidemojicreator;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import java.util.HashSet;
import java.util.Set;

public class chooseBottoms extends AppCompatActivity {

    // Constants
    public final String categoryLabel = "more accessories!";

    // Global variables
    static String filePrefix;
    /**
     * Latest background save started by saveImage; next polls isAlive on it, and back and previous
     * join it before deleting the file.
     */
    static Thread saveImageToCache;
    /**
     * File URI of this creation's PNG, rebuilt on every saveImage and later passed to the
     * completion screen and added to "userCreations".
     */
    static Uri imageURI;
    /**
     * Index into accessories of the current pick; 0 means no part is layered, and the adapter
     * greys this cell.
     */
    private int selectedPosition;
    private ImageView userCreation;
    /**
     * The model without any added part, kept as the bottom layer so each new pick replaces the
     * previous one instead of stacking on it.
     */
    private Drawable originalSelection;
    private String[] accessories;
    private ImageLoader imageLoader;
    private Bitmap bitmap;
    /**
     * Names that cannot be picked; both getView and the click handler call contains on it.
     */
    private Set<String> lockedParts;
    private SharedPreferences.Editor editor;
    DisplayImageOptions options;
    /**
     * Parts whose unlock counter was 0 to 3 when the screen opened; the adapter draws these with a
     * star.
     */
    private ArrayList<String> recentlyUnlocked;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find the next filePrefix
        String root = Environment.getExternalStorageDirectory().toString();
        // The file count is only a first guess for the free number: with 3 files present it starts
        // at "3", and listFiles returning null starts it at "0".
        File myDir = new File(root + "/My_WaterAid_Emojis");
        myDir.mkdirs();
        File[] existingFiles = myDir.listFiles();
        if (existingFiles == null) {
            filePrefix = "0";
        } else {
            filePrefix = String.valueOf(existingFiles.length);
        }
        // Where an earlier creation was deleted, that number can still be taken: the next free
        // one is used, so no saved emoji is overwritten.
        while (new File(myDir, "emoji" + filePrefix + "pic.png").exists()) {
            filePrefix = String.valueOf(Integer.parseInt(filePrefix) + 1);
        }

        // Fill the view
        setContentView(R.layout.activity_choose_bottoms);

        // Grab arguments from the calling activity if it gave any
        Intent intent = getIntent();
        String selection = intent.getStringExtra("selection");
        // Set the array of images that can be used
        accessories = (String[]) Utilities.bottoms().toArray(new String[Utilities.bottoms().size()]);
        // Grab the model that was saved in the cache
        File cacheDir = this.getBaseContext().getCacheDir();
        // The model image in the cache dir; if it is missing, the exception is only printed and
        // fis stays null.
        File topsFile = new File(cacheDir, "topspic.jpg");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(topsFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
        bitmap = BitmapFactory.decodeStream(fis);
        IoUtils.closeSilently(fis);
        userCreation = findViewById(R.id.userCreation);
        userCreation.setImageBitmap(bitmap);
        // Taken before any layering, so it holds the plain model that every later pick is layered
        // over.
        originalSelection = userCreation.getDrawable();

        // Create UIL instance
        configureDefaultImageLoader(getApplicationContext());
        // Memory caching is off and disk caching on; RGB_565 uses 2 bytes per pixel instead of 4
        // and has no alpha channel.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        imageLoader = ImageLoader.getInstance();

        // The adapter reads lockedParts and recentlyUnlocked, which setupLockedItems fills only at
        // the end of onCreate, so both must be set before the grid first draws a cell.
        createGrid();
        TextView categoryTextLabel = findViewById(R.id.category);
        final String headerFontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources(). getAssets(), headerFontPath);
        categoryTextLabel.setTypeface(tf);
        categoryTextLabel.setText(categoryLabel);

        // Apply saved changes
        SharedPreferences prefs = getSharedPreferences("savedSelections",
                Context.MODE_PRIVATE);
        selectedPosition = prefs.getInt(categoryLabel, 0);
        // A stored 0 leaves the model as loaded; any other index puts that part over it and
        // scrolls the grid to its cell.
        if (selectedPosition != 0) {
            layerImages(originalSelection,
                    ContextCompat.getDrawable(getApplicationContext(),
                            getDrawableId(accessories[selectedPosition])));
            GridView gridView = findViewById(R.id.gridView);
            gridView.smoothScrollToPosition(selectedPosition);
        }
        // Runs even when nothing was restored, so a save thread and imageURI exist before next can
        // be tapped.
        saveImage();

        setupLockedItems();
    }

    public void setupLockedItems() {

        SharedPreferences prefs =
                getApplicationContext().getSharedPreferences("lockedParts",
                        Context.MODE_PRIVATE);
        // With no stored set this stays null, and the adapter and click handler call contains on
        // it without a check.
        lockedParts = prefs.getStringSet("lockedParts", null);
        editor = prefs.edit();
        recentlyUnlocked = new ArrayList<String>();
        // Each part's stored counter counts visits: a part set to 0 is starred and bumped on this
        // visit and the next three (0 to 4), so a value of 3 becomes 4 and the part shows no star
        // from the next visit on; -1, the default, means no counter.
        for (String part : accessories) {
            Integer partValue = prefs.getInt(part, -1);
            if (partValue > -1 && partValue < 4) {
                recentlyUnlocked.add(part);
                editor.putInt(part, partValue + 1);
                // commit writes synchronously, once per starred part.
                editor.commit();
            }
        }
    }

    public void back(View view) {
        // Captured now because the delayed runnable below sets the static field to null; the
        // delete thread keeps its own reference.
        final Thread pendingSave = saveImageToCache;
        Runnable runnable = new Runnable() {
            public void run() {
                // Joining first keeps the delete from running before the save writes the file and
                // recreates it.
                waitFor(pendingSave);
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/My_WaterAid_Emojis");
                myDir.mkdirs();
                File file = new File(myDir, "emoji" + filePrefix + "pic.png");
                file.delete();
                Log.i("message", "trying to delete this file: " + file.getAbsolutePath());
            }
        };
        Thread deletePNGThread = new Thread(runnable);
        deletePNGThread.setPriority(Thread.MAX_PRIORITY);
        deletePNGThread.start();

        // Create an intent to go back to the main activity
        Intent intent = new Intent(this, MainActivity.class);
        // setFlags replaces the flags set by addFlags, so the intent carries just these two,
        // clearing the task under MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Start the activity
        startActivity(intent);
        overridePendingTransition(0,0);
        GridView gridView = findViewById(R.id.gridView);
        gridView.destroyDrawingCache();
        // After 500 ms the image is cleared and the bitmap recycled, then the static save
        // reference is dropped.
        userCreation.postDelayed(
                new Runnable() {
                    public void run() {
                        userCreation.setImageDrawable(null);
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                        saveImageToCache = null;
                    }
                }, 500);
    }

    public void previous(View view) {
        final Thread pendingSave = saveImageToCache;
        Runnable runnable = new Runnable() {
            public void run() {
                waitFor(pendingSave);
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/My_WaterAid_Emojis");
                myDir.mkdirs();
                File file = new File(myDir, "emoji" + filePrefix + "pic.png");
                file.delete();
                Log.i("message", "trying to delete this file: " + file.getAbsolutePath());
            }
        };
        Thread deletePNGThread = new Thread(runnable);
        deletePNGThread.setPriority(Thread.MAX_PRIORITY);
        deletePNGThread.start();
        // Unlike back, this deletes the PNG and simply finishes, without starting another
        // activity.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Waits for a save that is still writing the PNG, so that deleting it comes after the write.
     */
    private static void waitFor(Thread save) {
        // A null thread means no save is pending; if the join is interrupted the stack trace is
        // printed and the delete goes ahead anyway.
        if (save != null) {
            try {
                save.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void invalidateButton() {
        TintableImageView imageButton = findViewById(R.id.imageButton13);
        // Disabled first so repeated taps cannot start more saves while next is polling or
        // switching screens.
        imageButton.setEnabled(false);
    }

    public void next(View view) {
        invalidateButton();
        // While the last save thread is still running, the call is retried 10 ms later instead of
        // blocking the UI thread.
        if (saveImageToCache != null && saveImageToCache.isAlive()) {
            waitForImageCache(view);
        } else {
            userCreation.setVisibility(View.INVISIBLE);
            ImageView instructions = findViewById(R.id.saved);
            instructions.animate().alpha(1.0f).setDuration(700);
            // The final save uses the same prefix and the drawable currently shown, including any
            // layered part.
            Utilities.saveImageToFilesDirAt500By500(
                    filePrefix,
                    userCreation.getDrawable(),
                    getApplicationContext());
            final Handler handler = new Handler();
            // The 700 ms delay equals the fade duration, so the saved notice is fully shown before
            // the completion screen starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Create an intent to call the next activity
                    Intent intent = new Intent(getApplicationContext(), creationCompleted.class);
                    // imageURI comes from the last saveImage call, which matches the pick on
                    // screen.
                    intent.putExtra("selection", imageURI.toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Start the activity
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    Set<String> defaultSet = new HashSet<>();
                    SharedPreferences prefs =
                            getApplicationContext().getSharedPreferences("userCreations",
                                    Context.MODE_PRIVATE);
                    // Copy the stored set, since the instance returned by SharedPreferences must not be modified
                    Set<String> setOfUserCreations = new HashSet<>(prefs.getStringSet("userCreations", defaultSet));
                    // Being a set, the same URI added twice is stored once.
                    setOfUserCreations.add(imageURI.toString());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putStringSet("userCreations", setOfUserCreations);
                    editor.commit();
                    GridView gridView = findViewById(R.id.gridView);
                    gridView.destroyDrawingCache();
                    originalSelection = null;
                    userCreation.postDelayed(
                            new Runnable() {
                                public void run() {
                                    userCreation.setImageDrawable(null);
                                    saveImageToCache = null;
                                    finish();
                                }
                            }, 500);
                }
            }, 700);
        }
    }

    public void waitForImageCache(final View view) {
        // next runs again after 10 ms, checks the thread again and either polls once more or
        // continues once the thread has ended.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                next(view);
            }
        }, 10);
    }

    public void layerImages(Drawable bottom, Drawable top) {
        // Layer 0 is drawn first, so top is painted over bottom.
        Drawable[] layers = new Drawable[2];
        layers[0] = bottom;
        layers[1] = top;
        LayerDrawable layeredImage = new LayerDrawable(layers);
        userCreation.setImageDrawable(layeredImage);
    }

    public static void configureDefaultImageLoader(Context context){
        // Two loader threads; images put in the disk cache are limited to 250 by 250 pixels with
        // no extra processing.
        ImageLoaderConfiguration defaultConfig = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2)
                .diskCacheExtraOptions(250, 250, null)
                .build();
        ImageLoader.getInstance().init(defaultConfig);
    }

    public static void configureDisplayOptions(){
    }

    public void createGrid() {
        final GridView gridview = findViewById(R.id.gridView);
        final ImageAdapter adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
                // A locked tap changes nothing stored: the stored index is restored and checked,
                // the tapped cell unchecked, and a notice shown for 1300 ms.
                if (lockedParts.contains(accessories[position]) == true) {
                    SharedPreferences prefs =
                            getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
                    final Integer oldPos = prefs.getInt(categoryLabel, 0);
                    selectedPosition = oldPos;
                    gridview.setItemChecked(oldPos, true);
                    gridview.setItemChecked(position, false);
                    final TextView popUp = findViewById(R.id.popUp);
                    popUp.setVisibility(View.VISIBLE);
                    gridview.postDelayed(
                            new Runnable() {
                                public void run() {
                                    popUp.setVisibility(View.INVISIBLE);
                                }
                            }, 1300);
                } else {
                    selectedPosition = position;
                    // Makes the grid redraw so the grey highlight moves to the new cell.
                    adapter.notifyDataSetChanged();
                    SharedPreferences prefs = getSharedPreferences("savedSelections",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(categoryLabel, selectedPosition);
                    editor.commit();
                    // Index 0 shows the plain model; any other index is layered over
                    // originalSelection, which is never changed by picks.
                    if (position != 0) {
                        Drawable top = ContextCompat.getDrawable(adapter.mContext, getDrawableId(accessories[position]));
                        layerImages(originalSelection, top);
                    } else {
                        userCreation.setImageDrawable(originalSelection);
                    }
                    // Each tap starts a new save and replaces saveImageToCache, so next waits only
                    // on the newest one.
                    saveImage();
                }
            }
        });
    }

    public void saveImage() {
        saveImageToCache = Utilities.saveImageToFilesDir(
                filePrefix,
                userCreation.getDrawable(),
                getApplicationContext());
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/My_WaterAid_Emojis");
        File file = new File(myDir, "emoji" + filePrefix + "pic.png");
        // file.toURI yields a file: URI for the external-storage path that the delete code also
        // uses.
        String uri = file.toURI().toString();
        imageURI = Uri.parse(uri);
    }

    public Integer getDrawableId(String in) {
        Resources resources = getResources();
        // getIdentifier returns 0 when no drawable has this name.
        final int resourceId = resources.getIdentifier(in, "drawable", getPackageName());
        return resourceId;
    }

    /**
     * Grid adapter with one cell per entry of accessories; positions double as indices into that
     * array.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * The category argument is ignored; this builds the same adapter as the other constructor.
         */
        public ImageAdapter(Context context, String selectedCategory) {
            mContext = context;
        }

        public int getCount() {
            return accessories.length;
        }

        /**
         * Returns null, so the click handler works from positions and accessories instead of
         * items.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder gridViewImageHolder;

            // A recycled view already carries its holder in its tag, so inflating and sizing
            // happen once per view.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                gridViewImageHolder = new ViewHolder();
                gridViewImageHolder.imageView = view.findViewById(R.id.image);
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Cell height is a quarter of the screen width, e.g. a 1080-pixel-wide display
                // gives 270-pixel cells.
                int height = size.x / 4;
                gridViewImageHolder.imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.
                        LayoutParams.MATCH_PARENT, height));
                gridViewImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setTag(gridViewImageHolder);
            } else {
                gridViewImageHolder = (ViewHolder) view.getTag();
            }
            // Order matters: a locked part always shows the lock, then the selected cell gets the
            // highlight, and only the rest can show a star.
            if (lockedParts.contains(accessories[position]) == true) {
                view.setBackgroundColor(Color.WHITE);
                String imagePath = "drawable://" + getDrawableId("lock");
                imageLoader.displayImage(imagePath, gridViewImageHolder.imageView, options);
            }
            else if (position == selectedPosition) {
                // ARGB color: alpha 0x80 makes the grey about half transparent.
                view.setBackgroundColor(Color.parseColor("#80c2c2c2"));
                // Position 0 has no part to show, so a dedicated "none_selected" image marks it.
                if (position == 0) {
                    imageLoader.displayImage("drawable://" + getDrawableId("none_selected"),
                            gridViewImageHolder.imageView, options);
                }
                else {
                    imageLoader.displayImage("drawable://" +
                                    getDrawableId(accessories[position]),
                            gridViewImageHolder.imageView, options);
                }
            } else {
                view.setBackgroundColor(Color.WHITE);
                // A recently unlocked part is drawn with a star on top. It is built directly
                // rather than through the image loader, so a load still pending for this recycled
                // view is cancelled first.
                if (recentlyUnlocked.contains(accessories[position]) == true) {
                    imageLoader.cancelDisplayTask(gridViewImageHolder.imageView);

                    Drawable starDrawable = ContextCompat.getDrawable(getApplicationContext(),
                            getDrawableId("star"));
                    Drawable itemPartDrawable = ContextCompat.getDrawable(getApplicationContext(),
                            getDrawableId(accessories[position]));
                    Drawable[] layers = new Drawable[2];
                    layers[0] = itemPartDrawable;
                    layers[1] = starDrawable;
                    LayerDrawable layeredImage = new LayerDrawable(layers);
                    gridViewImageHolder.imageView.setImageDrawable(layeredImage);
                }
                else {
                    // A plain unselected part goes through the loader like the other cases, using
                    // the shared display options.
                    imageLoader.displayImage("drawable://" +
                                    getDrawableId(accessories[position]),
                            gridViewImageHolder.imageView, options);
                }
            }
            return view;
        }

    }

    static class ViewHolder {
        ImageView imageView;
    }

}
