/*
 * Shows four randomly generated junk sizes in megabytes and, when the clean button is pressed,
 * runs an eight-second fullscreen dialog that cycles installed-app paths, slides a few app rows in
 * and out and fills a progress ring, then zeroes the sizes. Sizes and a cleaned flag are persisted
 * through Paper under the key CleaningModel in a BatteryStatus object. Its minimum, maximum, scale
 * and voltage fields hold cache, temporary, residual and system sizes, and level holds the total.
 * A minimum of zero marks the sizes as cleared. onCreateView picks sizes and icons from that
 * stored state, and a finished clean also schedules an hourly CleaningAlarm broadcast and tries to
 * show an interstitial ad.
 */
package com.lanbebex.batterysaver.battery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.batterysaver.R;
import com.lanbebex.batterysaver.adapter.JunkAppAdapter;
import com.lanbebex.batterysaver.alarm.CleaningAlarm;
import com.lanbebex.batterysaver.model.AppInfo;
import com.lanbebex.batterysaver.model.BatteryStatus;
import com.lanbebex.batterysaver.ui.ColorfulRingProgressView;
import com.lanbebex.batterysaver.util.AdUnitIds;
import com.lanbebex.batterysaver.util.PulseAnimation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Shows the junk sizes and runs the cleaning dialog
 */
public class CleaningFragment extends Fragment {
    /**
     * Taken from the container in onCreateView and used later for resources and the dialog's
     * layout manager.
     */
    private Context context;
    private ImageView trashBoxImage;
    private ImageView infoBox1Image;
    private ImageView infoBox2Image;
    private ImageView infoBox3Image;
    private ImageView infoBox4Image;
    private TextView storageUsageText;
    private TextView cacheText;
    private TextView temporaryFilesText;
    private TextView residualFilesText;
    private TextView systemFilesText;
    private ImageButton cleanButton;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Position in the installed-app list shown by the scan text; each scan tick advances it and it
     * is never reset here.
     */
    int scanIndex = 0;

    /**
     * Sizes in megabytes; totalSize is always recomputed as the sum of the other four before it is
     * saved or shown.
     */
    private int totalSize;
    private int cacheSize;
    private int temporaryFilesSize;
    private int residualFilesSize;
    private int systemFilesSize;

    private List<AppInfo> appEntries;
    private JunkAppAdapter appEntryAdapter;
    /**
     * Persisted state. isCharging is used as the "already cleaned" flag, and minimum as the cache
     * size whose zero value means "cleared".
     */
    private BatteryStatus cleaningModel;

    /**
     * Instantiate the UI
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                  UI should be attached to.  The fragment should not add the view itself,
     *                  but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_cleaning, container, false);
        context = container.getContext();

        // Set title
        ((AppCompatActivity)getActivity())
                .getSupportActionBar()
                .setTitle(context.getResources().getString(R.string.title_fragment_cleaning));


        // Bind UI views
        bindViews(root);

        //load ad
        loadInterstitialAd();

        // Set listeners
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCleaningDialog();
            }
        });

        // Load cleaning model from Paper
        cleaningModel = Paper.book().read("CleaningModel", new BatteryStatus());



        // Refresh data
        if (Paper.book().read("isFirstRunCleaning", true)) {
            // First launch: generate large sizes, persist them and show red junk icons, then clear
            // the flag so this branch runs once.
            generateLargeSizes();
            setJunkIcons();

            Paper.book().write("isFirstRunCleaning",false);
        }else if (cleaningModel.isCharging()){
            // Cleaned earlier: when the stored minimum is zero the sizes are zeroed and saved
            // again, and the cleaned icons are shown. While minimum is still zero, small sizes of
            // randomInt(10,40) each are generated and shown with the dirty icons, so a cleaned
            // screen reopens with a little new junk.
            if (cleaningModel.getMinimum()==0){
                resetSizes();
            }
            setCleanedIcons();
            if (cleaningModel.getMinimum()==0){
                generateSmallSizes();
            }
            setDirtyIcons();


        }else {
            // Not cleaned yet: new large sizes are generated only when none are stored, so
            // reopening the screen keeps the same numbers.
            if (cleaningModel.getMinimum()==0){
                generateLargeSizes();
            }
            setJunkIcons();
        }

        return root;
    }

    /**
     * Parameter order is total, cache, temporary, residual, system, mapped onto level, minimum,
     * maximum, scale and voltage; refreshSizeTexts reads them back with the same mapping.
     */
    private void saveCleaningModel(int totalSize, int minimum, int maximum, int scale, int voltage) {

        cleaningModel.setLevel(totalSize);
        cleaningModel.setMinimum(minimum);
        cleaningModel.setMaximum(maximum);
        cleaningModel.setScale(scale);
        cleaningModel.setVoltage(voltage);

        Paper.book().write("CleaningModel", cleaningModel);

    }

    private void bindViews(View root) {
        trashBoxImage = root.findViewById(R.id.img_trashbox);
        infoBox1Image = root.findViewById(R.id.img_infobox1);
        infoBox2Image = root.findViewById(R.id.img_infobox2);
        infoBox3Image = root.findViewById(R.id.img_infobox3);
        infoBox4Image = root.findViewById(R.id.img_infobox4);
        storageUsageText = root.findViewById(R.id.tv_storage_usage);
        cacheText = root.findViewById(R.id.tv_cache);
        temporaryFilesText = root.findViewById(R.id.tv_temporary_files);
        residualFilesText = root.findViewById(R.id.tv_residual_files);
        systemFilesText = root.findViewById(R.id.tv_system_files);
        cleanButton = root.findViewById(R.id.btn_clean);
    }

    /**
     * Draws up to 100 values and returns the first lying strictly between min and max, so
     * randomInt(10,40) accepts 11 to 39. If none qualifies in 100 draws, the last draw is
     * returned.
     */
    public int randomInt( int min, int max ) {
        Random rand = new Random();
        int rand_int1 = 0;
        for(int a=0;a<100;a++){

            // nextInt(max) yields 0 to max-1 and throws IllegalArgumentException when max is not
            // positive.
            rand_int1 = rand.nextInt(max);

            if(rand_int1 > min && rand_int1 < max) {


                return rand_int1;
            }
        }
        return rand_int1;
    }


    /**
     * Builds and shows the cleaning dialog. Every timed step is scheduled up front on the main
     * thread and fits the 8000 ms ring animation. It is not cancelable, so it closes only through
     * the ad callbacks at the end.
     */
    public void showCleaningDialog () {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_event_cleaning);
        dialog.setCancelable(false);

        final List<ApplicationInfo> installedApps = getInstalledApplications();
        final LinearLayout scanLayout = dialog.findViewById(R.id.ll_scaning);
        final TextView systemDirectoryText = dialog.findViewById(R.id.tv_system_directory);
        final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);

        Handler myHandler1 = new Handler();

        // Posts 80 updates 100 ms apart (0 to 7900 ms), each showing the next app's sourceDir.
        for (int i = 0; i < 8000;i+=100) {
            myHandler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        systemDirectoryText.setText(installedApps.get(scanIndex).sourceDir);
                        scanIndex++;
                    } catch (IndexOutOfBoundsException e) {
                        systemDirectoryText.setText(installedApps.get(scanIndex-1).sourceDir);
                    }

                }
            }, i);
        }

        appEntries = new ArrayList<>();
        appEntryAdapter = new JunkAppAdapter(appEntries);

        Handler myHandler = new Handler();
        int delay=0;


        // Adds four rows one second apart, at 0, 1000, 2000 and 3000 ms.
        for (int m=0;m<4;m++) {
            final int finalM = m;
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addAppEntry(finalM, installedApps);
                }
            }, delay);
            delay +=1000;
        }

        // Then removes them from index 3 down to 0 at 4000 to 7000 ms. Removing the last row first
        // keeps every index valid as the list shrinks.
        for (int m=3;m>=0;m--) {
            final int finalM = m;
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeAppEntry(finalM);
                }
            }, delay);
            delay += 1000;

        }




        RecyclerView.ItemAnimator itemAnimator = new jp.wasabeef.recyclerview.animators.SlideInLeftAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInUpAnimator(new OvershootInterpolator(1f)));
        recyclerView.computeHorizontalScrollExtent();
        recyclerView.setAdapter(appEntryAdapter);
        appEntryAdapter.notifyDataSetChanged();
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));

        // The banner in the dialog is hidden if its ad fails to load.
        adView = dialog.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });



        final ColorfulRingProgressView crpv = dialog.findViewById(R.id.crpv);
        final ImageView doneImage = dialog.findViewById(R.id.image_done);
        final TextView percentText = dialog.findViewById(R.id.textView);
        final TextView infoText = dialog.findViewById(R.id.tv_info);
        final Button closeButton = dialog.findViewById(R.id.img_close);

        // The ring fills from 0 to 100 linearly over 8000 ms, the same span as the scan text and
        // row timings.
        ObjectAnimator anim = ObjectAnimator.ofFloat(crpv, "percent", 0f, 100f);// percent animation of the progress ring
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(8000);
        anim.start();
        animateText(0,100,8000,percentText," %");


        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // When the ring starts, a second 0-to-100 count over 4000 ms also writes to
                // percentText, alongside the 8000 ms count started above.
                ValueAnimator vAnim = ValueAnimator.ofInt(0,100);  // initial value 0 final value 100
                vAnim.setDuration(4000);

                vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        percentText.setText(valueAnimator.getAnimatedValue().toString()+" %");
                    }
                });
                vAnim.start();
                animateText(0,100,4000,percentText," %");

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ring finished: swap the scan view for the result text and done image, and pulse
                // the close button.
                scanLayout.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                // The level is read before resetSizes runs, so the message shows the total just
                // removed, e.g. 1290 MB, not zero.
                infoText.setText(context.getResources().getString(R.string.cleaning_dialog_result_message) + '\n'+ cleaningModel.getLevel() + " MB");
                doneImage.setVisibility(View.VISIBLE);
                PulseAnimation.pulse(closeButton);
                resetSizes();
                setCleanedIcons();
                // Persisting the cleaned flag makes the next onCreateView take the cleaned branch.
                cleaningModel.setCharging(true);
                Paper.book().write("CleaningModel", cleaningModel);

                Handler handler = new Handler();
                // After 2 s, show the interstitial if it has loaded; otherwise, or on any
                // exception, reload an ad and dismiss the dialog.
                handler.postDelayed(new Runnable() {
                    public void run() {

                        try {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();

                            } else {
                                loadInterstitialAd();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            loadInterstitialAd();
                            dialog.dismiss();
                        }

                    }
                }, 2000);
                // Attached to the ad instance current at this moment; closing it reloads a fresh
                // ad and dismisses the dialog.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        loadInterstitialAd();
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        dialog.cancel();
                        Log.d("CheckOpenAd", "onAdFailedToLoad");
                    }
                });

                // Set the alarm to start in five minutes
                Calendar calendar = Calendar.getInstance();
                Date date = new Date();
                // 300000 ms is five minutes from now, the first trigger time.
                date.setTime(System.currentTimeMillis() + 300000);
                calendar.setTime(date);

                AlarmManager alarmManager = (AlarmManager)requireContext().getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(requireContext(), CleaningAlarm.class);
                // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
                // clean, so setRepeating replaces the earlier alarm instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(requireContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Repeat every hour
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);



            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        dialog.show();
    }

    /**
     * Appends one row for a randomly chosen installed app, using its icon and dataDir path, and
     * animates it in at position i. i matches the new row's index because rows are added in order
     * 0 to 3 on an empty list.
     */
    private void addAppEntry(int i, List<ApplicationInfo> installedApps) {
        Log.d(Integer.toString(installedApps.size()),"tagSize");
        Log.d("null","tagSize");
        // random index between 0 and size - 1
        int k;
        try {
            // Picks an index from 0 to size-1; with 50 apps, Math.random()*50 truncates to 0 to
            // 49. The same app may be picked more than once.
            k = (int) (Math.random() * ((installedApps.size() - 1) + 1));
        } catch (Exception e) {
            k = (int) (Math.random() * ((installedApps.size() - 1) + 1));
        }
        AppInfo appInfo = new AppInfo();
        PackageManager pm = getActivity().getPackageManager();
        String packageName = installedApps.get(k).packageName;
        try {
            Drawable drawable = pm.getApplicationIcon(installedApps.get(k).packageName);
            appInfo.setIcon(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appInfo.setName(installedApps.get(k).dataDir);
        appEntries.add(appInfo);
        appEntryAdapter.notifyItemInserted(i);
    }

    /**
     * Animates out and drops the row at i; showCleaningDialog calls this with the last index each
     * time.
     */
    private void removeAppEntry(int i) {
        appEntryAdapter.notifyItemRemoved(i);
        appEntries.remove(i);
    }

    /**
     * Flags 0 returns the basic ApplicationInfo for each installed package; the list feeds both
     * the scan text and the random rows.
     */
    private List<ApplicationInfo> getInstalledApplications(){
        List<ApplicationInfo> installedApps = new ArrayList<>();
        PackageManager packageManager = getActivity().getPackageManager();

        installedApps = packageManager.getInstalledApplications(0);
        return installedApps;
    }

    /**
     * Small refill after a clean: four values from randomInt(10,40), e.g. 20+15+30+25 gives a
     * stored total of 90 MB.
     */
    private void generateSmallSizes() {
        cacheSize = randomInt(10,40);
        residualFilesSize = randomInt(10,40);
        temporaryFilesSize = randomInt(10,40);
        systemFilesSize = randomInt(10,40);


        totalSize = cacheSize+residualFilesSize+temporaryFilesSize+systemFilesSize;
        saveCleaningModel(totalSize,cacheSize,temporaryFilesSize,residualFilesSize,systemFilesSize);

    }
    /**
     * Zeroes every size and persists it; the zero minimum is what onCreateView and
     * refreshSizeTexts treat as "cleared".
     */
    private void resetSizes() {
        cacheSize = 0;
        residualFilesSize = 0;
        temporaryFilesSize = 0;
        systemFilesSize = 0;


        totalSize = cacheSize+residualFilesSize+temporaryFilesSize+systemFilesSize;
        saveCleaningModel(totalSize,cacheSize,temporaryFilesSize,residualFilesSize,systemFilesSize);

    }
    /**
     * Large first-time sizes, e.g. cache 350, residual 600, temporary 90 and system 250 give a
     * total of 1290 MB, saved as the level.
     */
    private void generateLargeSizes() {
        cacheSize = randomInt(200,700);
        residualFilesSize = randomInt(400,900);
        temporaryFilesSize = randomInt(40,200);
        systemFilesSize = randomInt(100,400);


        totalSize = cacheSize+residualFilesSize+temporaryFilesSize+systemFilesSize;
        saveCleaningModel(totalSize,cacheSize,temporaryFilesSize,residualFilesSize,systemFilesSize);

    }

    /**
     * Creates a new ad object on each call, so an ad listener set earlier stays on the old
     * instance.
     */
    private void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AdUnitIds.fifthAdUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reloads the model from Paper and copies its four sizes into the fields only when minimum is
     * positive; otherwise the current field values, such as zeros after resetSizes, are shown.
     * Example: minimum 25, maximum 30, scale 12 and voltage 18 give cache 25, temporary 30,
     * residual 12, system 18 and total 85 MB.
     */
    private void refreshSizeTexts(){
        cleaningModel = Paper.book().read("CleaningModel", new BatteryStatus());
        if (cleaningModel.getMinimum()>0){
            cacheSize = cleaningModel.getMinimum();
            temporaryFilesSize = cleaningModel.getMaximum();
            residualFilesSize = cleaningModel.getScale();
            systemFilesSize = cleaningModel.getVoltage();
        }


        totalSize = cacheSize + residualFilesSize + temporaryFilesSize + systemFilesSize;

        cacheText.setText(cacheSize+" MB");
        residualFilesText.setText(residualFilesSize+" MB");
        temporaryFilesText.setText(temporaryFilesSize+" MB");
        systemFilesText.setText(systemFilesSize+" MB");
        storageUsageText.setText(totalSize+" MB");


    }
    /**
     * Same blue icons as the cleaned state but with the active clean image on the button.
     */
    private void setDirtyIcons(){
        trashBoxImage.setImageResource(R.drawable.junk_blue);
        infoBox1Image.setImageResource(R.drawable.cache2);
        infoBox2Image.setImageResource(R.drawable.temp2);
        infoBox3Image.setImageResource(R.drawable.res2);
        infoBox4Image.setImageResource(R.drawable.sys2);
        cleanButton.setImageResource(R.drawable.clean);
        refreshSizeTexts();

    }
    /**
     * The clean button gets the cleaned image and is made non-clickable, so a second clean cannot
     * start from this view.
     */
    private void setCleanedIcons(){

        trashBoxImage.setImageResource(R.drawable.junk_blue);
        infoBox1Image.setImageResource(R.drawable.cache2);
        infoBox2Image.setImageResource(R.drawable.temp2);
        infoBox3Image.setImageResource(R.drawable.res2);
        infoBox4Image.setImageResource(R.drawable.sys2);
        cleanButton.setImageResource(R.drawable.cleaned);
        cleanButton.setClickable(false);
        refreshSizeTexts();
    }

    /**
     * Red junk icons shown before any clean.
     */
    private void setJunkIcons(){
        trashBoxImage.setImageResource(R.drawable.junk_red);
        infoBox1Image.setImageResource(R.drawable.cache);
        infoBox2Image.setImageResource(R.drawable.temp);
        infoBox3Image.setImageResource(R.drawable.res);
        infoBox4Image.setImageResource(R.drawable.sys);
        cleanButton.setImageResource(R.drawable.clean);
        refreshSizeTexts();

    }
    /**
     * Counts textView from initialValue to finalValue over duration ms, appending dimen as a unit
     * suffix.
     */
    private void animateText (int initialValue, int finalValue, int duration, final TextView textView, final String dimen) {
        ValueAnimator vAnim = ValueAnimator.ofInt(initialValue, finalValue);
        vAnim.setDuration(duration);

        vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                textView.setText(valueAnimator.getAnimatedValue().toString()+dimen);
            }
        });
        vAnim.start();
    }

    /**
     * Draws a line drawable beneath every visible row of a RecyclerView.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;

        /**
         * Uses the theme-aware getDrawable on API 21 and above and the older single-argument form
         * below it.
         */
        public DividerDecoration(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                divider = context.getResources().getDrawable(R.drawable.line_divvide, context.getTheme());
            } else {
                divider = context.getResources().getDrawable(R.drawable.line_divvide);
            }
        }

        /**
         * Each divider spans the parent's padded width and starts at the child's bottom plus its
         * bottom margin, using the drawable's intrinsic height.
         */
        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
