/*
 * Hosts the collage editor. A strip of thumbnails picks which collage fragment fills the
 * container, a second strip loads a frame image from the assets into llframe, and bitmaps returned
 * by the sticker and text activities become movable StickerImageViews inside save_layout. The flip
 * button mirrors save_layout, and save renders save_layout into a bitmap, trims its transparent
 * margins, writes it as a JPEG to external storage and opens ShareActivity. The result is handed
 * on through the static fields _url and finalEditedBitmapImage. An interstitial ad is loaded on
 * every resume and shown only right after a successful save.
 */
package tortemex.crazysnapphotoeffect.Activities;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import tortemex.crazysnapphotoeffect.Adapters.FrameAdapter;
import tortemex.crazysnapphotoeffect.Adapters.HLCollageAdpter;
import tortemex.crazysnapphotoeffect.Demotextsticker.DemoStickerView;
import tortemex.crazysnapphotoeffect.Demotextsticker.StickerImageView;
import tortemex.crazysnapphotoeffect.Glob;
import tortemex.crazysnapphotoeffect.R;
import tortemex.crazysnapphotoeffect.Views.HorizontalListView;
import tortemex.crazysnapphotoeffect.fragment.Collage_1;
import tortemex.crazysnapphotoeffect.fragment.Collage_10;
import tortemex.crazysnapphotoeffect.fragment.Collage_12;
import tortemex.crazysnapphotoeffect.fragment.Collage_13;
import tortemex.crazysnapphotoeffect.fragment.Collage_14;
import tortemex.crazysnapphotoeffect.fragment.Collage_2;
import tortemex.crazysnapphotoeffect.fragment.Collage_3;
import tortemex.crazysnapphotoeffect.fragment.Collage_4;
import tortemex.crazysnapphotoeffect.fragment.Collage_5;
import tortemex.crazysnapphotoeffect.fragment.Collage_6;
import tortemex.crazysnapphotoeffect.fragment.Collage_7;
import tortemex.crazysnapphotoeffect.fragment.Collage_8;
import tortemex.crazysnapphotoeffect.fragment.Collage_9;

/**
 * Registered as the click listener of the six toolbar icons in bind, so onClick dispatches on the
 * view id.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Absolute path of the most recently saved JPEG, assigned in saveImage before the file is
     * written.
     */
    public static String _url;
    /**
     * Cropped capture of save_layout from the latest save, assigned before the disk write, so it
     * is set even when the write fails.
     */
    public static Bitmap finalEditedBitmapImage;
    /**
     * Static, but rebuilt by fillCollageIcons on every bind, so each activity instance starts
     * from the same 13 thumbnails.
     */
    private static ArrayList<Integer> collageArraylist;
    /**
     * Request codes that let onActivityResult tell a sticker result from a text result.
     */
    private final static int REQ_STICKER = 2;
    private static final int REQ_TEXT = 100;
    //view
    private HorizontalListView hlv_frames, hlv_Collage;
    private ImageView save, llframe, iv_flip, iv_frame, iv_text, iv_sticker, iv_snap, Back;
    private FrameLayout container, save_layout;
    /**
     * Position picked in the collage strip. It starts at 0, so the first loadFragment call shows
     * Collage_1.
     */
    int item_id = 0;
    /**
     * True while save_layout is unmirrored; each flip click toggles it.
     */
    private boolean flagForFlip = true;
    private ArrayList<String> frameList;
    private FrameAdapter frameAdapter;
    private HLCollageAdpter collageAdapter;
    private StickerImageView sticker;
    /**
     * Ids of every sticker and text view added to save_layout, which removeBorder uses to find
     * them again.
     */
    ArrayList<Integer> stickerviewId = new ArrayList<>();
    private int view_id;
    private ImageView image_view;
    private InterstitialAd interstitialAdFB;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    /**
     * Request code passed with the storage permission request in the save branch.
     */
    private int MY_REQUEST_CODE = 4;
    boolean epomshow = true;
    /**
     * Handed to every StickerImageView; touching any sticker hides the controls of all stickers
     * listed in stickerviewId.
     */
    private DemoStickerView.OnTouchSticker onTouchSticker = new DemoStickerView.OnTouchSticker() {
        @Override
        public void onTouchedSticker() {
            removeBorder();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bind, because every findViewById there depends on it.
        setContentView(R.layout.activity_edit);
        bind();
        // item_id is still 0 here, so the editor opens on Collage_1.
        loadFragment();
    }

    private void bind() {
        Back = (ImageView) findViewById(R.id.Back);
        Back.setOnClickListener(this);
        hlv_Collage = (HorizontalListView) findViewById(R.id.hlv_Collage);
        hlv_frames = (HorizontalListView) findViewById(R.id.hlv_frames);
        llframe = (ImageView) findViewById(R.id.llframe);
        container = (FrameLayout) findViewById(R.id.container);

        iv_snap = (ImageView) findViewById(R.id.iv_snap);
        iv_snap.setOnClickListener(this);
        save_layout = (FrameLayout) findViewById(R.id.save_layout);
        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(this);
        iv_sticker = (ImageView) findViewById(R.id.iv_sticker);
        iv_sticker.setOnClickListener(this);
        iv_text = (ImageView) findViewById(R.id.iv_text);
        iv_text.setOnClickListener(this);
        iv_frame = (ImageView) findViewById(R.id.iv_frame);
        iv_frame.setOnClickListener(this);
        iv_flip = (ImageView) findViewById(R.id.iv_flip);
        iv_flip.setOnClickListener(this);

        // Runs last, once hlv_Collage has been looked up, because it attaches the adapter and
        // click listener to it.
        setCollageList();
    }

    private void setCollageList() {
        // The list must be built before the adapter is made, because the adapter receives this
        // list object.
        fillCollageIcons();
        collageAdapter = new HLCollageAdpter(EditActivity.this, collageArraylist);
        hlv_Collage.setAdapter(collageAdapter);
        hlv_Collage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.viewpush));
                // Passes the tapped position to the adapter's background method, then
                // notifyDataSetChanged redraws the strip.
                collageAdapter.background(position);
                collageAdapter.notifyDataSetChanged();
                // Must be stored before loadFragment, which reads item_id to choose the fragment.
                item_id = position;
                loadFragment();
            }

        });
    }

    /**
     * The order here fixes the strip positions, and loadFragment maps each position to a fragment,
     * so reordering thumbnails means updating that mapping as well.
     */
    private void fillCollageIcons() {
        collageArraylist = new ArrayList<Integer>();
        collageArraylist.add(R.mipmap.thum1);
        collageArraylist.add(R.mipmap.thum2);
        collageArraylist.add(R.mipmap.thum3);
        collageArraylist.add(R.mipmap.thum4);
        collageArraylist.add(R.mipmap.thum5);
        collageArraylist.add(R.mipmap.thum6);
        collageArraylist.add(R.mipmap.thum7);
        collageArraylist.add(R.mipmap.thum8);
        collageArraylist.add(R.mipmap.thum9);
        collageArraylist.add(R.mipmap.thum10);
        collageArraylist.add(R.mipmap.thum11);
        collageArraylist.add(R.mipmap.thum12);
        collageArraylist.add(R.mipmap.thum13);

    }

    /**
     * Maps item_id to a fragment in a fixed, non-sequential order: 0→Collage_1, 1→Collage_2,
     * 2→Collage_12, 3→Collage_13, 4 to 9→Collage_5 to Collage_10, 10→Collage_3, 11→Collage_4,
     * 12→Collage_14. Any other value leaves the current fragment in place. Each branch requests
     * garbage collection and then replaces whatever fragment occupies R.id.container, tagged with
     * the class name.
     */
    private void loadFragment() {
        if (item_id == 0) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_1();
                // replace removes the previous collage fragment from the container, so only one
                // collage is attached at a time.
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_1").commit();
            }

        } else if (item_id == 1) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_2();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_2").commit();
            }

        } else if (item_id == 2) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_12();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_12").commit();
            }

        } else if (item_id == 3) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_13();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_13").commit();
            }

        } else if (item_id == 4) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_5();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_5").commit();
            }

        } else if (item_id == 5) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_6();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_6").commit();
            }

        } else if (item_id == 6) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_7();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_7").commit();
            }

        } else if (item_id == 7) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_8();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_8").commit();
            }

        } else if (item_id == 8) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_9();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_9").commit();
            }

        } else if (item_id == 9) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_10();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_10").commit();
            }

        } else if (item_id == 10) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_3();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_3").commit();
            }

        } else if (item_id == 11) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_4();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_4").commit();
            }

        } else if (item_id == 12) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Fragment fragment = new Collage_14();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment, "Collage_14").commit();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The sticker, text and save branches all call openAnimation, which hides the sticker
        // controls and the collage strip before anything else runs.
        switch (v.getId()) {
            case R.id.Back:
                finish();
                break;
            case R.id.iv_flip:
                v.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.viewpush));
                hlv_Collage.setVisibility(View.GONE);
                hlv_frames.setVisibility(View.GONE);
                openAnimation();
                // The first flip sets rotationY to 180 (mirrored) and the next sets it to 360,
                // which looks the same as 0, so repeated taps alternate.
                if (flagForFlip == true) {

                    save_layout.setRotationY(180.0f);

                    flagForFlip = false;
                } else {

                    save_layout.setRotationY(360.0f);
                    flagForFlip = true;
                }
                break;
            case R.id.iv_frame:
                v.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.viewpush));
                // Rebuilds frameList and a fresh adapter on every tap, whether the strip is about
                // to open or close.
                listFiles("frames");
                frameAdapter = new FrameAdapter(frameList, EditActivity.this);
                hlv_frames.setAdapter(frameAdapter);
                // Toggles the frame strip. Opening it also closes the collage strip, so at most
                // one strip shows at a time.
                if (hlv_frames.getVisibility() == View.GONE) {
                    hlv_frames.setVisibility(View.VISIBLE);
                    hlv_Collage.setVisibility(View.GONE);
                    hlv_frames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            view.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.viewpush));
                            AssetManager assetManager = getAssets();
                            InputStream is = null;
                            try {
                                is = assetManager.open(frameList.get(position));
                                // If the asset cannot be decoded, decodeStream returns null and
                                // setImageBitmap(null) clears the frame.
                                Bitmap bit = BitmapFactory.decodeStream(is);
                                is.close();
                                llframe.setImageBitmap(bit);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    hlv_frames.setVisibility(View.GONE);
                    hlv_Collage.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_snap:
                v.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.viewpush));
                // Hides sticker controls when the collage strip is toggled, so the handles do not
                // sit over the layout being chosen.
                removeBorder();
                if (hlv_Collage.getVisibility() == View.GONE) {
                    hlv_Collage.setVisibility(View.VISIBLE);
                    hlv_frames.setVisibility(View.GONE);
                } else {
                    hlv_Collage.setVisibility(View.GONE);
                    hlv_frames.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_sticker:
                v.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.viewpush));
                hlv_Collage.setVisibility(View.GONE);
                hlv_frames.setVisibility(View.GONE);
                openAnimation();
                // The picked sticker arrives in onActivityResult under REQ_STICKER.
                startActivityForResult(new Intent(this, Stickermain_activity.class), REQ_STICKER);

                break;
            case R.id.iv_text:
                v.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.viewpush));
                hlv_Collage.setVisibility(View.GONE);
                hlv_frames.setVisibility(View.GONE);
                openAnimation();
                startActivityForResult(new Intent(this, TextActivity.class), REQ_TEXT);
                break;
            case R.id.save:
                v.startAnimation(AnimationUtils.loadAnimation(EditActivity.this, R.anim.viewpush));
                hlv_Collage.setVisibility(View.GONE);
                hlv_frames.setVisibility(View.GONE);
                openAnimation();
                // From Android M onward, external storage writes need the runtime permission.
                // Without it, this click only issues the request and does not save.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        removeBorder();
                        create_Save_Image();

                    } else {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
                        }
                    }
                } else {
                    // Before M the permission is granted at install, so the save proceeds
                    // directly.
                    removeBorder();
                    create_Save_Image();
                }
                break;

        }
    }

    /**
     * Fills frameList with asset-relative paths: if "frames" holds a.png and b.png, the list
     * becomes "frames/a.png", "frames/b.png". On an IOException the list stays empty, or holds the
     * entries added so far.
     */
    private void listFiles(String folderName) {
        frameList = new ArrayList<>();

        frameList.clear();

        AssetManager assetManager = getResources().getAssets();

        try {
            String[] imageNameList = assetManager.list(folderName);

            // Guards the loop, so a null listing leaves frameList empty.
            if (imageNameList != null) {
                for (int i = 0; i < imageNameList.length; i++) {
                    frameList.add(folderName + "/" + imageNameList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so nothing is added to the canvas.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_STICKER:
                    addsticker();
                    break;

                case REQ_TEXT:
                    addtext();
                    break;
            }
        }

    }

    private void addtext() {
        // Wraps the bitmap that TextActivity left in its static field finalBitmapText as a movable
        // sticker view.
        sticker = new StickerImageView(EditActivity.this, onTouchSticker);
        sticker.setImageBitmap(TextActivity.finalBitmapText);

        Random rand = new Random();
        // A random positive id lets removeBorder find this view later with findViewById.
        view_id = rand.nextInt();
        if (view_id < 0) {
            // Subtracting twice a negative value flips its sign: -7 - (-14) = 7.
            view_id -= 2 * view_id;
        }
        sticker.setId(view_id);
        stickerviewId.add(view_id);
        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerImageView) v).setControlItemsHidden(false);

            }
        });
        // Adding the view to save_layout makes it mirror with the flip and appear in the saved
        // capture.
        save_layout.addView(sticker);

    }

    private void addsticker() {
        sticker = new StickerImageView(EditActivity.this, onTouchSticker);
        // Reads the bitmap from Stickermain_activity's static field stickerbitmap, so it must be
        // set before a RESULT_OK arrives.
        sticker.setImageBitmap(Stickermain_activity.stickerbitmap);
        Random rand = new Random();
        view_id = rand.nextInt();
        if (view_id < 0) {
            view_id -= 2 * view_id;
        }
        sticker.setId(view_id);
        stickerviewId.add(view_id);
        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerImageView) v).setControlItemsHidden(false);

            }
        });
        save_layout.addView(sticker);
        // Unlike addtext, this path also records the last sticker id and counts it in the shared
        // Glob fields.
        Glob.intImageId = view_id;
        Glob.intCount++;

    }

    private void removeBorder() {
        // Runs before every capture and on most toolbar taps, so the selection handles never end
        // up in the saved image.
        for (int i = 0; i < stickerviewId.size(); i++) {
            View view = save_layout.findViewById(stickerviewId.get(i));
            // A view that is no longer in save_layout comes back as null, and the instanceof test
            // skips it.
            if (view instanceof StickerImageView)
                ((StickerImageView) view).setControlItemsHidden(true);
        }
    }

    private void openAnimation() {

        // Shared preparation for the flip, sticker, text and save actions.
        removeBorder();

        hlv_Collage.setVisibility(View.GONE);

    }

    /**
     * The order matters here. The bitmap is captured first, then written to disk, which sets _url,
     * and only once that succeeds is ShareActivity started, which can read both static fields. The
     * ad is shown after the share screen has been started.
     */
    private void create_Save_Image() {
        Log.v("TAG", "saveImageInCache is called");

        // Captures save_layout together with its flip and stickers; removeBorder has already
        // hidden the controls.
        finalEditedBitmapImage = getMainFrameBitmap(save_layout);

        // On failure the user sees a toast and the share screen is not opened.
        if (!saveImage(finalEditedBitmapImage)) {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(new Intent(this, ShareActivity.class));
        // Shows the ad only if one finished loading after the last onResume; otherwise nothing is
        // shown.
        showFBInterstitial();
    }

    private void loadFBInterstitialAd() {

        // The ad unit id comes from the fb_interstitial string resource.
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading is asynchronous, which is why showFBInterstitial checks isAdLoaded before
        // calling show.
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // Covers both the case where onResume has not run yet and the case where the ad is still
        // loading.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Creates and loads a new interstitial each time the activity resumes, for example when
        // returning from ShareActivity.
        loadFBInterstitialAd();
    }

    private boolean saveImage(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        // Saves under a folder named after Glob.app_name in the external storage root; mkdirs
        // creates it if needed.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();

        File myDir = new File(root + "/" + Glob.app_name);
        myDir.mkdirs();
        // The name has one-second resolution, so two saves within the same second get the same
        // file name and the later one overwrites the earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fname = timeStamp + ".jpeg";
        File file = new File(myDir, fname);
        file.renameTo(file);
        String path = "file://" + root + "/" + Glob.app_name + "/" + fname;
        // Set before the write, so after a failed save it still points at the attempted path.
        _url = root + "/" + Glob.app_name + "/" + fname;
        Log.d("cache uri=", path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100; the format has no alpha, so any transparent pixels left after
            // cropping are written without transparency.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // Asks the media scanner to index the new file so it shows up in gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private Bitmap getMainFrameBitmap(View view) {
        // The bitmap takes the view's current size, so the view must be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap mainbitmap = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mainbitmap);
        // view.draw leaves out the view's own transform, so the flip (rotationY) is applied here.
        canvas.concat(view.getMatrix());
        view.draw(canvas);
        // Trims the fully transparent margins; returns null if nothing was drawn.
        mainbitmap = CropBitmapTransparency(mainbitmap);
        return mainbitmap;
    }

    /**
     * Finds the bounding box of every pixel whose alpha is above 0 by scanning all pixels with
     * getPixel, then copies that box. For example, if visible pixels span x 10 to 19 and y 5 to 9,
     * the result is createBitmap(source, 10, 5, 10, 5).
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1, maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Shifting the ARGB int right by 24 and masking with 255 isolates alpha:
                // 0x80FF0000 gives 128. The mask removes the sign bits that the arithmetic shift
                // copies in.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // With no visible pixel, minX stays at the width and maxX at -1, so this test detects an
        // empty image.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

}
