/*
 * Runs a memory "optimize" screen whose figures are random draws, with the RAM percent derived
 * from total RAM read from /proc/meminfo. On creation it reads a saved SettingsData under the
 * Paper key "OptimizeModel" and a first-run flag, picks a ready state (red, clickable button) or
 * an optimized state (green, unclickable), fills the text views and animates a DecoView arc to a
 * random value. A click draws lower figures, counts the views down from old to new, saves them and
 * opens a fullscreen result dialog. When the dialog's 8 s ring ends, the model is marked enabled,
 * an hourly repeating alarm to OptimizeAlarm is set, and an interstitial ad is shown or the dialog
 * is closed. The model's width, height and padding slots carry storage MB, RAM percent and process
 * count, and the model is written to Paper only in saveModel and in the dialog's end callback.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanbebex.batterysaver.R;
import com.lanbebex.batterysaver.alarm.OptimizeAlarm;
import com.lanbebex.batterysaver.model.SettingsData;
import com.lanbebex.batterysaver.ui.ColorfulRingProgressView;
import com.lanbebex.batterysaver.util.AdUnitIds;
import com.lanbebex.batterysaver.util.PulseAnimation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import io.paperdb.Paper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps its own copies of the last drawn values in fields; these last for one fragment instance,
 * while the Paper model survives restarts.
 */
public class OptimizeFragment extends Fragment {
    DecoView arcView;
    private Context context;
    private ImageButton btnOptimize;
    /**
     * Holds the last accepted draw of randomStorageValue, in MB; it stays unchanged when all 100
     * draws miss.
     */
    private int storageUsed;
    private TextView tvStorageUsed;
    private TextView tvRunningProcess;
    private TextView tvRamUsage;
    private TextView tvStorageUsedTwo;
    private TextView tvTotalMemory;
    /**
     * Integer percent of total RAM, set only by the two defaults methods; for example 1000 MB of
     * 3814.70 MB gives 26.
     */
    private int ramUsagePercent;
    /**
     * Set by randomProcessCount only when a draw is accepted.
     */
    private int runningProcessCount;
    /**
     * Incremented on the UI thread every 30 ms while the arc fill runs.
     */
    int tickCount = 0;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * The old saved storage minus the new draw, set on click and printed when the dialog's ring
     * ends; for example 1500 − 700 = 800.
     */
    private int freedMemory;
    /**
     * Replaced by each Paper read in onCreateView and loadModel; the click handler and the dialog
     * change and write back this same object.
     */
    private SettingsData model;
    /**
     * Kept in fields so the fill event's listener can cancel the tasks created in
     * startArcAnimation.
     */
    TimerTask countTask = null;
    TimerTask delayedStopTask = null;

    /**
     * Puts the three values in the width, height and padding slots and then persists the whole
     * model, including its enabled flag; loadModel and the click handler read them back from the
     * same slots.
     */
    private void saveModel(int width, int height, int padding) {
        this.model.setWidth(width);
        this.model.setHeight(height);
        this.model.setPadding(padding);
        Paper.book().write("OptimizeModel", model);
    }

    /**
     * Counts a text view from oldValue to newValue over duration ms, showing each integer followed
     * by append; the dialog uses 8000 ms so its percentage keeps pace with its ring.
     */
    private void animateValue(int oldValue, int newValue, int duration, final TextView textView, final String append) {
        //Create value animator
        ValueAnimator valueAnimator = ValueAnimator.ofInt(oldValue, newValue);
        valueAnimator.setDuration(duration);
        //Listen for change
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(animation.getAnimatedValue().toString() + append);
            }
        });
        valueAnimator.start();
    }

    /**
     * Works like the other overload with a fixed 3000 ms duration; a click uses it for the four
     * counters, for example 1500 MB counting down to 700 MB.
     */
    private void animateValue(int oldValue, int newValue, final TextView textView, final String append) {
        //Create value animator
        ValueAnimator valueAnimator = ValueAnimator.ofInt(oldValue, newValue);
        valueAnimator.setDuration(3000);
        //Listen for change
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(animation.getAnimatedValue().toString() + append);
            }
        });
        valueAnimator.start();
    }

    /**
     * Shows one, two, three and four at 0, 2, 4 and 6 seconds, and each swap replays the YoYo
     * effect. All four runnables are posted to one handler made on the calling thread, and none is
     * removed later.
     */
    private void cycleTexts(Techniques technique, final TextView view, final String one, final String two, final String three, final String four) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                view.setText(one);
                YoYo.with(technique).duration(2000).repeat(1).playOn(view);
            }
        }, 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setText(two);
                YoYo.with(technique).duration(2000).repeat(1).playOn(view);
            }
        }, 2000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setText(three);
                YoYo.with(technique).duration(2000).repeat(1).playOn(view);
            }
        }, 4000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setText(four);
                YoYo.with(technique).duration(2000).repeat(1).playOn(view);
            }
        }, 6000);
    }

    /**
     * Must run before loadModel touches the text views; it also reads /proc/meminfo once to print
     * total RAM with two decimals, for example 3814.70 MB.
     */
    private void bindViews(View view) {
        this.btnOptimize = view.findViewById(R.id.btn_optimize);
        this.tvStorageUsed = view.findViewById(R.id.tv_storage_used);
        this.tvRunningProcess = view.findViewById(R.id.tv_running_process);
        this.tvRamUsage = view.findViewById(R.id.tv_ram_usage);
        this.tvStorageUsedTwo = view.findViewById(R.id.tv_storage_used_two);
        this.tvTotalMemory = view.findViewById(R.id.tv_total_memory);
        String totalMemoryString = String.format("%.2f", totalMemoryMb());
        this.tvTotalMemory.setText(totalMemoryString + " MB");
    }

    /**
     * Draws post-optimization figures (storage 951–1099 MB, 11–18 processes) and saves them with
     * the derived RAM percent; it is used when the model is enabled but has no storage value.
     */
    private void showOptimizedDefaults() {
        randomStorageValue(950, 1100);
        randomProcessCount(10, 19);
        // storageUsed * 100 is computed as an int, then divided by the double total, and the cast
        // truncates: 100000 / 3814.70 = 26.2, stored as 26.
        ramUsagePercent = (int) (((storageUsed * 100) / totalMemoryMb()));
        saveModel(storageUsed, ramUsagePercent, runningProcessCount);
    }

    /**
     * Draws pre-optimization figures (storage 1401–1899 MB, 21–29 processes), so the screen starts
     * higher than a click result of 451–949 MB.
     */
    private void showFirstRunDefaults() {
        randomStorageValue(1400, 1900);
        randomProcessCount(20, 30);
        ramUsagePercent = (int) (((storageUsed * 100) / totalMemoryMb()));
        saveModel(storageUsed, ramUsagePercent, runningProcessCount);
    }

    /**
     * Creates a new interstitial and starts loading it; each later call replaces the field, so a
     * listener set on the earlier instance stays with that instance.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AdUnitIds.secondAdUnitId);
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    /**
     * Reads the model from storage rather than using the field, so values a defaults method just
     * saved appear; if none of the three values is positive, the text views keep their layout
     * text.
     */
    private void loadModel() {
        model = Paper.book().read("OptimizeModel", new SettingsData(true));
        if (model.getWidth() > 0 || model.getHeight() > 0 || model.getPadding() > 0) {
            // Width holds storage MB and fills both storage views; height holds the RAM percent
            // and padding the process count.
            tvStorageUsed.setText(String.valueOf(model.getWidth()) + " MB");
            tvRunningProcess.setText(String.valueOf(model.getPadding()));
            tvRamUsage.setText(String.valueOf(model.getHeight()) + " %");
            tvStorageUsedTwo.setText(String.valueOf(model.getWidth()) + " MB/");
        }
    }

    /**
     * Starts the arc fill to a random 30–89. A 30 ms tick timer runs until the event listener's
     * onEventEnd callback stops it.
     */
    private void startArcAnimation() {
        final Timer timer = new Timer();
        countTask = new TimerTask() { // creating timer task, timer
            @Override
            public void run() {
                try {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tickCount++;

                        }

                    });

                } catch (Exception e) {
                }
            }

        };

        // First tick after 30 ms, then every 30 ms on the timer's thread; each tick posts to the
        // UI thread, and the empty catch absorbs failures such as getActivity() returning null
        // after the fragment detaches.
        timer.schedule(countTask, 30, 30);
        Random r = new Random();
        int Low = 30;
        int High = 90;
        // nextInt(60) gives 0–59, so Result falls in 30–89 and becomes the arc's end value on its
        // 0–100 scale.
        int Result = r.nextInt(High - Low) + Low;
        SeriesItem.Builder builder;
        SeriesItem arcSeries1;
        SeriesItem.Builder backgroundBuilder;
        SeriesItem seriesBackground;
        int series1Index;
        builder = new SeriesItem.Builder(Color.parseColor("#F22938"));
        builder.setRange(0, 100, 0);
        builder.setLineWidth(32f);
        builder.build();
        builder = new SeriesItem.Builder(Color.parseColor("#2499E0"));
        builder.setRange(0, 100, 0);
        builder.setLineWidth(32f);
        arcSeries1 = builder.build();
        backgroundBuilder = new SeriesItem.Builder(Color.argb(255, 218, 218, 218));
        backgroundBuilder.setRange(0, 100, 0);
        backgroundBuilder.setInterpolator(new AccelerateInterpolator());

        seriesBackground = backgroundBuilder.build();
        // Series stack in the order added: the grey background, then a full-range series hidden at
        // start, then the blue arc whose index the fill event targets.
        arcView.addSeries(seriesBackground);

        arcView.addSeries(new SeriesItem.Builder(Color.parseColor("#F22938")).setRange(0, 100, 100).setInitialVisibility(false).setLineWidth(32f).build());
        series1Index = arcView.addSeries(arcSeries1);

        // Reveals the series over 600 ms; the fill event waits 2000 ms, so it starts after this
        // reveal.
        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true).setDelay(0L).setDuration(600L).build());

        DecoEvent fillEvent = new DecoEvent.Builder(Result)
                .setIndex(series1Index)
                .setDelay(2000L)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent event) {

                    }

                    @Override
                    public void onEventEnd(DecoEvent event) {
                        // Stops the 30 ms ticking once the arc reaches Result.
                        timer.cancel();
                        countTask.cancel();
                        timer.purge();
                        new Timer().cancel();
                        // A second timer fires after 100 ms; its UI runnable cancels both its task
                        // and this timer, so in effect it runs once and its timer thread ends.
                        final Timer stopTimer = new Timer();
                        try {
                            delayedStopTask = new TimerTask() { // creating timer task, timer
                                @Override
                                public void run() {
                                    try {

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                stopTimer.cancel();
                                                delayedStopTask.cancel();
                                                stopTimer.purge();

                                            }

                                        });

                                    } catch (Exception e) {
                                    }
                                }

                            };
                        } catch (Exception e) {
                        }
                        stopTimer.schedule(delayedStopTask, 100, 100); // 100 - delay before first run, 100 - delay between runs


                    }

                })
                .build();
        arcView.addEvent(fillEvent);
    }

    /**
     * In the optimized look the button is green and cannot be clicked, so the click flow cannot
     * run again while the model is enabled.
     */
    private void showOptimizedState() {
        startArcAnimation();
        btnOptimize.setBackground(this.context.getResources().getDrawable(R.drawable.btn_rounded_optimize_green));
        btnOptimize.setClickable(false);
        loadModel();
    }

    /**
     * In the ready look the button is red and clickable; the arc still animates to a random value.
     */
    private void showReadyState() {
        btnOptimize.setBackground(this.context.getResources().getDrawable(R.drawable.btn_rounded_optimize_red));
        btnOptimize.setClickable(true);
        startArcAnimation();
        loadModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_optimize, container, false);
        arcView = view.findViewById(R.id.dynamicArcView2);
        // The container's context serves resource lookups; the dialog's end callback uses
        // requireContext() instead.
        context = container.getContext();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.context.getResources().getString(R.string.title_fragment_optimize));
        bindViews(view);
        initAds();

        btnOptimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old storage value comes from the saved model, not storageUsed, so the
                // countdown starts from what loadModel displayed.
                int oldRamValue = model.getWidth();
                int newRamValue = randomStorageValue(450, 950);

                // Taken from the field, not the model; it holds the last accepted draw in this
                // instance, or 0 if none has happened.
                int oldProcessCount = runningProcessCount;
                // With bounds 0 and 3 only 1 or 2 passes.
                int newProcessCount = randomProcessCount(0, 3);

                int oldRamUsage = ramUsagePercent;
                // Uses the same truncating formula as the defaults: 700 * 100 / 3814.70 gives 18.
                int newRamUsage = (int) (((newRamValue * 100) / totalMemoryMb()));

                freedMemory = oldRamValue - newRamValue;


                animateValue(oldRamValue, newRamValue, tvStorageUsed, " MB");
                animateValue(oldProcessCount, newProcessCount, tvRunningProcess, "");
                animateValue(oldRamUsage, newRamUsage, tvRamUsage, " %");
                animateValue(oldRamValue, newRamValue, tvStorageUsedTwo, " MB");

                // Saved before the dialog opens, so the lower numbers persist even if the dialog
                // never finishes; the enabled flag is set only when the ring ends.
                saveModel(newRamValue, newRamUsage, newProcessCount);
                showResultDialog();
            }
        });

        // The default object is used only when nothing is stored under the key; loadModel reads
        // storage again afterwards.
        model = Paper.book().read("OptimizeModel", new SettingsData(false));
        // The flag defaults to true, so the first launch takes this branch and then writes false;
        // later launches split on the model's enabled flag.
        if (Paper.book().read("isFirstRunOptimize", true)) {
            showFirstRunDefaults();
            showReadyState();
            Paper.book().write("isFirstRunOptimize", false);
        } else if (model.isEnabled() == false) {
            // A zero width means no storage value was saved, so fresh figures are drawn before
            // loadModel shows them.
            if (model.getWidth() == 0) {
                showFirstRunDefaults();
            }
            showReadyState();
        } else {
            if (model.getWidth() == 0) {
                showOptimizedDefaults();
            }
            showOptimizedState();
        }
        return view;
    }

    /**
     * Draws from [0, High) up to 100 times and accepts only values strictly between Low and High.
     * If every draw fails, it returns the last draw and leaves runningProcessCount unchanged.
     */
    public int randomProcessCount(int Low, int High) {
        // nextInt(High) yields 0 to High−1, so only Low+1 to High−1 pass; for (20, 30) that is
        // 21–29, 9 of the 30 possible draws.
        Random r = new Random();
        int counter = 0;

        int Result = 0;

        while (counter < 100) {
            Result = r.nextInt(High);
            if (Result > Low && Result < High) {
                runningProcessCount = Result;

                return Result;
            }
            counter++;
        }

        // This is the last draw, returned without the range check, so it may be at or below Low.
        return Result;
    }

    /**
     * Same as randomProcessCount, but storing the result in storageUsed. For
     * (950, 1100) it accepts 951–1099.
     */
    public int randomStorageValue(int Low, int High) {
        Random r = new Random();
        int counter = 0;

        int Result = 0;

        while (counter < 100) {
            // For (1400, 1900) a single draw passes with odds of 499 in 1900, so 100 tries almost
            // always succeed.
            Result = r.nextInt(High);
            if (Result > Low && Result < High) {
                storageUsed = Result;

                return Result;
            }
            counter++;
        }

        return Result;
    }

    /**
     * Reads the first line of /proc/meminfo, which on Linux is MemTotal in kB, and converts it to
     * MB: 3906250 kB / 1024 = 3814.70. On IOException it prints the trace and returns 0.
     */
    public double totalMemoryMb() {

        DecimalFormat twoDForm = new DecimalFormat("#.##");
        RandomAccessFile reader;
        String load;
        double totRam = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Each match overwrites the last, so only the final number on the line is used.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            totRam = Double.parseDouble(value);
            totRam = totRam / 1024.0;

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return totRam;
    }

    public void showResultDialog() {


        // Uses a fullscreen theme with cancel turned off, so Back does not close it; the only
        // dismiss or cancel calls are in the ad paths that follow the ring's end.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_event);
        dialog.setCancelable(false);

        adView = dialog.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        // A banner that fails to load is hidden instead of leaving a blank area.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

        ColorfulRingProgressView crpv = dialog.findViewById(R.id.crpv);
        final ImageView image = dialog.findViewById(R.id.image_done);
        final TextView textView = dialog.findViewById(R.id.textView);
        final TextView info = dialog.findViewById(R.id.tv_info);
        final Button closeBtn = dialog.findViewById(R.id.img_close);
        final TextView doWork = dialog.findViewById(R.id.tv_do_work);


        // Drives the ring's percent property from 0 to 100 linearly over 8 s; its end callback is
        // where the optimization is recorded.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(crpv, "percent", 0, 100);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(8000);
        objectAnimator.start();

        animateValue(0, 100, 8000, textView, " %");

        cycleTexts(Techniques.DropOut, doWork, this.context.getResources().getString(R.string.optimize_text_one), this.context.getResources().getString(R.string.optimize_text_two), this.context.getResources().getString(R.string.optimize_text_three), this.context.getResources().getString(R.string.optimize_text_four));

        objectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setVisibility(View.GONE);
                info.setVisibility(View.VISIBLE);
                info.setText(context.getResources().getString(R.string.optimize_dialog_result_message) + "\n" + String.valueOf(freedMemory) + " MB");
                image.setVisibility(View.VISIBLE);
                PulseAnimation.pulse(closeBtn);

                // Marking the model enabled sends the next onCreateView into the optimized branch;
                // this same object already carries the values saved on click.
                model.setEnabled(true);
                Paper.book().write("OptimizeModel", model);
                Calendar calendar = Calendar.getInstance();
                Date currentTime = new Date();
                // 5 minutes from now
                long nowInMs = System.currentTimeMillis();
                // Adds 1000 * 60 * 5 = 300000 ms to now; the Calendar only carries this time to
                // getTimeInMillis.
                currentTime.setTime(nowInMs + (1000 * 60 * 5));
                calendar.setTime(currentTime);
                AlarmManager am = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(requireContext(), OptimizeAlarm.class);
                // Request code 0 with FLAG_UPDATE_CURRENT, so it stays valid for every hourly repeat.
                PendingIntent pi = PendingIntent.getBroadcast(requireContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Setting an alarm with a matching PendingIntent replaces the earlier one, so
                // repeated runs do not stack alarms.
                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_HOUR, pi);

                /* interstitial ad */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                initAds();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            initAds();
                            dialog.dismiss();
                        }
                    }
                }, 2000);
                // On the listener's onAdClosed callback a fresh ad is requested and the dialog is
                // dismissed. A load failure cancels the dialog instead.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        initAds();
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        dialog.cancel();
                        Log.d("CheckOpenAd", "onAdFailedToLoad");
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Starts a second counter on the same text view, running 0 to 100 over 4 s
                // alongside the 8 s animateValue started above.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                valueAnimator.setDuration(4000);
                //Listen for change
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        textView.setText(animation.getAnimatedValue().toString() + " %");
                    }
                });
                valueAnimator.start();
            }
        });

        dialog.show();
    }
}
