/*
 * Shows the battery temperature from ACTION_BATTERY_CHANGED broadcasts, picks one of four display
 * states by degree band, and offers a timed cooling run. A PowerInfo record stored with Paper
 * under "coolingModel" is shared by every path: while it is inactive the receiver is registered
 * and live readings drive the screen, and once it is active the stored count is shown instead.
 * Tapping the button above 30 °C stores a random count and opens a full-screen dialog. The dialog
 * lists up to nine user apps, removes the first one each second for seven seconds and animates an
 * eight-second ring. It then marks the model active, shows an interstitial ad and schedules a
 * repeating CoolingAlarm broadcast.
 */
package com.lanbebex.batterysaver.battery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.batterysaver.R;
import com.lanbebex.batterysaver.adapter.CpuAppAdapter;
import com.lanbebex.batterysaver.alarm.CoolingAlarm;
import com.lanbebex.batterysaver.model.AppInfo;
import com.lanbebex.batterysaver.model.PowerInfo;
import com.lanbebex.batterysaver.ui.ColorfulRingProgressView;
import com.lanbebex.batterysaver.util.AdUnitIds;
import com.lanbebex.batterysaver.util.PulseAnimation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CoolingFragment extends Fragment {
    /**
     * Taken from the container in onCreateView and used by the state methods and the dialog to
     * read resources; it is null until the view is created.
     */
    private Context context;

    private ImageView thermometerImage;
    private TextView temperatureText;
    private TextView titleText;
    private TextView descriptionText;
    private ImageButton coolingButton;
    /**
     * Persisted under the Paper key "coolingModel". Its active flag decides whether live readings
     * or the stored count are shown, and its count is the temperature shown after cooling.
     */
    private PowerInfo coolingModel;

    /**
     * Rebuilt by each showCoolingDialog call and shared with the adapter, so removeApp must change
     * both together to keep the list and the view in step.
     */
    private List<AppInfo> apps;
    private CpuAppAdapter adapter;
    /**
     * Integer part of the last reading, e.g. 42.7 gives 42; the dialog subtracts the stored count
     * from it to show how much was cooled.
     */
    private int currentTemperature;

    private InterstitialAd interstitialAd;

    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cooling, container, false);

        // The fragment must be placed into a parent view, since the context is read from
        // container.
        context = container.getContext();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(context.getResources().getString(R.string.title_fragment_cooling));

        // With nothing stored yet, a default PowerInfo is used.
        coolingModel = Paper.book().read("coolingModel", new PowerInfo());

        bindViews(view);
        loadAd();

        // Only an inactive model listens for live readings; an active one shows the stored count
        // and turns the button into a reminder toast.
        if (!coolingModel.isActive()) {
            if (getActivity() != null)
                getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } else {
            showColdState();
            temperatureText.setText(coolingModel.getCount() + " \u00B0C");
            coolingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, context.getResources().getString(R.string.alrady_cooling), Toast.LENGTH_SHORT).show();
                }
            });
        }
        return view;
    }

    private void bindViews(View view) {
        thermometerImage = view.findViewById(R.id.img_thermometer);
        temperatureText = view.findViewById(R.id.tv_temperature);
        titleText = view.findViewById(R.id.tv_title);
        descriptionText = view.findViewById(R.id.tv_description);
        coolingButton = view.findViewById(R.id.btn_cooling);
    }

    /**
     * Each call makes a new interstitial, replaces the field with it and requests an ad for it. It
     * is called again after a show or dismiss so that a fresh ad is ready for the next run.
     */
    private void loadAd() {
        // interstitialAd init.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AdUnitIds.fourthAdUnitId);

        /** Load AdMob interstitial ad */
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // As in onCreateView and onResume, an active model keeps showing the stored count.
                if (coolingModel.isActive())
                    return;

                // The battery broadcast reports tenths of a degree Celsius, so 356 becomes 35.6f;
                // a missing extra gives 0 and so the cold state.
                float temp = intent.getIntExtra("temperature", 0) / 10.0f;
                temperatureText.setText(temp + " \u00B0C");
                currentTemperature = (int) temp;

                // Bands are: up to 30.0 cold, above 30 up to 40 normal, above 40 up to 50 warm,
                // above 50 hot. So 40.0 is normal and 40.1 is warm.
                if (temp <= 30.0f)
                    showColdState();
                else if (temp > 30.0f && temp <= 40.0f)
                    showNormalState();
                else if (temp > 40.0f && temp <= 50.0f)
                    showWarmState();
                else
                    showHotState();

                // Above 30 the button stores a random count of 21 to 29 before opening the dialog,
                // so the count is already written when onAnimationEnd reads it back.
                if (temp > 30.0f) {
                    coolingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            coolingModel.setCount(pickRandomTemperature(20, 30));
                            Paper.book().write("coolingModel", coolingModel);
                            showCoolingDialog();
                        }
                    });
                } else {
                    // showColdState made the button unclickable, but setting a click listener
                    // makes a view clickable again, so this toast still appears on a tap.
                    coolingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(requireContext(), requireContext().getResources().getString(R.string.alrady_cooling), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("CPU Cooler", e.getLocalizedMessage());
            }
        }
    };

    /**
     * Also used after a cooling run. It leaves the button image unchanged and disables clicks on
     * it.
     */
    private void showColdState() {
        thermometerImage.setImageResource(R.drawable.blue_cooler);
        thermometerImage.clearColorFilter();
        titleText.setText(context.getResources().getString(R.string.title_cold));
        descriptionText.setText(context.getResources().getString(R.string.description_cold));
        coolingButton.setClickable(false);
    }

    private void showNormalState() {
        thermometerImage.setImageResource(R.drawable.blue_cooler);
        thermometerImage.clearColorFilter();
        titleText.setText(context.getResources().getString(R.string.title_normal));
        coolingButton.setImageResource(R.drawable.cool_button_blue);
        descriptionText.setText(context.getResources().getString(R.string.description_normal));
    }

    private void showWarmState() {
        thermometerImage.setImageResource(R.drawable.red_cooler);
        thermometerImage.clearColorFilter();
        titleText.setText(context.getResources().getString(R.string.title_warm));
        coolingButton.setImageResource(R.drawable.cool_button_red);
        descriptionText.setText(context.getResources().getString(R.string.description_warm));
    }

    /**
     * Unlike the other states, it keeps the current thermometer drawable and only tints it; the
     * other states clear this tint.
     */
    private void showHotState() {
        thermometerImage.setColorFilter(ContextCompat.getColor(context, R.color.tint_thermometer_hot), PorterDuff.Mode.SRC_IN);
        titleText.setText(context.getResources().getString(R.string.title_hot));
        coolingButton.setImageResource(R.drawable.btn_rounded_cooling_hot);
        descriptionText.setText(context.getResources().getString(R.string.description_hot));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If onPause has already unregistered the receiver, Android throws
        // IllegalArgumentException on a second unregister; the catch logs it.
        try {
            if (getActivity() != null)
                getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Log.e("CPUCooler", e.getLocalizedMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the condition in onResume, so unregistering pairs with registering while the
        // model stays inactive.
        if (!coolingModel.isActive())
            getActivity().unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // As in onCreateView, an active model keeps showing the stored count, not live readings.
        if (getActivity() != null && !coolingModel.isActive())
            getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Returns a value strictly between min and max, so (20, 30) gives 21 to 29. If all 100 draws
     * miss, it returns the last draw, which can be min or lower.
     */
    public int pickRandomTemperature(int min, int max) {
        int random = 0;

        Random rand = new Random();
        for (int i = 0; i < 100; i++) {
            // Generate a random number between 0 and max - 1
            random = rand.nextInt(max);

            if (random > min && random < max) {
                return random;
            }
        }

        return random;
    }

    /**
     * Steps an integer from from to to over duration ms and writes each value plus suffix, e.g.
     * (0, 100, 8000, view, " %") shows "0 %" up to "100 %".
     */
    private void animateCounter(int from, int to, int duration, final TextView textView, final String suffix) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(animation.getAnimatedValue().toString() + suffix);
            }
        });
        animator.start();
    }

    /**
     * An out-of-range index on apps is swallowed by the empty catch, so timed calls that outlast
     * the list neither throw nor tell the adapter of a removal.
     */
    public void removeApp(int i) {
        try {
            apps.remove(i);
            adapter.notifyItemRemoved(i);
        } catch (Exception e) {

        }
    }

    /**
     * Adds to apps an entry for each non-system app, named by its package file size in decimal
     * megabytes plus 20, e.g. 45,000,000 bytes gives "65MB". j counts additions: the ninth app
     * still gets in and the tenth ends the method, so at most nine are listed.
     */
    public void loadInstalledApps() {

        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        if (null != packages) {
            int j = 0;
            for (int i = 0; i < packages.size(); i++) {

                String packageName = packages.get(i).packageName;
                Log.e("packageName-->", "" + packageName);
                // One fixed package name is left out of the list.
                if (packageName.equals("com.cleaner.turbo.total"))
                    continue;
                try {

                    AppInfo info = new AppInfo();
                    // publicSourceDir is the path of the package file; File.length gives its size
                    // in bytes, or 0 if it cannot be read.
                    File file = new File(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).publicSourceDir);
                    long size = file.length();

                    Log.e("SIZE", "" + size / (1000 * 1000));
                    info.setName((size / (1000 * 1000) + 20) + "MB");

                    ApplicationInfo in = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                    Drawable ico = getActivity().getPackageManager().getApplicationIcon(packages.get(i).packageName);

                    info.setIcon(ico);

                    Log.e("ico-->", "" + ico);

                    // int flags: Bit-mask containing various system property flags about this application
                    // See "ApplicationInfo.java" for the values of possible flags

                    // FLAG_SYSTEM: ApplicationInfo flag: this application is installed as part of the device ROM
                    if ((in.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        if (j > 8)
                            return;
                        else
                            j++;

                        apps.add(info);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // A package that cannot be found is logged and skipped, and the loop goes on
                    // with the next one.
                    Log.e("ERROR", "Unable to find icon for package '" + packageName + "': " + e.getMessage());
                }
            }
        }
    }

    public void showCoolingDialog() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_event_cooling);
        // With cancel off, a back press does not close the dialog; in this code it closes only
        // through the interstitial listener or the 2000 ms timer.
        dialog.setCancelable(false);

        // A fresh list for each run, filled before the adapter is made, so the first
        // notifyDataSetChanged shows every loaded app.
        apps = new ArrayList<>();

        loadInstalledApps();

        final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new SlideInLeftAnimator());
        adapter = new CpuAppAdapter(apps);
        // Apps are laid out in one horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
        recyclerView.computeHorizontalScrollExtent();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        try {
            Handler handler = new Handler();
            // Posts seven removals at 1000, 2000 and so on up to 7000 ms, each taking the current
            // first entry, so the list shrinks by one app per second while the 8000 ms ring runs.
            for (int i = 1000; i < 8000; i = i + 1000) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeApp(0);
                    }
                }, i);
            }
        } catch (Exception e) {

        }

        adView = dialog.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        //Admob banner load
        adView.loadAd(adRequest);
        // A banner that fails to load is hidden rather than leaving empty space in the dialog.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                adView.setVisibility(View.GONE);
            }
        });



        final ColorfulRingProgressView colorfulRingProgressView = dialog.findViewById(R.id.crpv);
        final ImageView imgDone = dialog.findViewById(R.id.image_done);

        final TextView resultMessageText = dialog.findViewById(R.id.textView);
        TextView headerText = dialog.findViewById(R.id.tv_info);
        Button closeButton = dialog.findViewById(R.id.img_close);

        // Drives the ring's percent property linearly from 0 to 100 over 8000 ms; the result steps
        // in onAnimationEnd wait for it to finish.
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(colorfulRingProgressView, "percent", 0.0f, 100.0f);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(8000);
        progressAnimator.start();
        animateCounter(0, 100, 8000, resultMessageText, " %");
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                valueAnimator.setDuration(4000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        resultMessageText.setText(animation.getAnimatedValue().toString() + " %");
                    }
                });
                valueAnimator.start();
                animateCounter(0, 100, 4000, resultMessageText, " %");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The header shows the reading minus the stored count, e.g. 42 - 25 gives "17 °C".
                recyclerView.setVisibility(View.GONE);
                resultMessageText.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(context.getResources().getString(R.string.cooling_dialog_result_message) +
                        "\n" + (currentTemperature - coolingModel.getCount()) + " \u00B0C");
                imgDone.setVisibility(View.VISIBLE);

                PulseAnimation.pulse(closeButton);
                showColdState();

                // Reads back the count written by the button click, shows it, then marks the model
                // active and saves it. After that, onCreateView and onResume show this count and
                // do not register the receiver.
                coolingModel = Paper.book().read("coolingModel", new PowerInfo());
                temperatureText.setText(coolingModel.getCount() + " \u00B0C");

                coolingModel.setActive(true);
                Paper.book().write("coolingModel", coolingModel);


                // After 2000 ms the interstitial is shown if isLoaded() is true. Otherwise, or on any
                // exception, a new ad is requested and the dialog is dismissed.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (interstitialAd.isLoaded())
                                interstitialAd.show();
                            else {
                                loadAd();
                                dialog.dismiss();
                            }

                        } catch (Exception e) {
                            loadAd();
                            dialog.dismiss();
                        }
                    }
                }, 2000);
                // Closing the interstitial reloads an ad and dismisses the dialog; a failed load
                // cancels the dialog.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        loadAd();
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        dialog.cancel();
                        Log.d("CheckOpenAd", "onAdFailedToLoad");

                    }
                });

                // The Calendar only carries the start time; the alarm uses its millisecond value.
                Calendar calendar = Calendar.getInstance();
                Date date = new Date();
                // 1000 * 60 * 5 = 300,000 ms, i.e. five minutes from now.
                date.setTime(System.currentTimeMillis() + (1000 * 60 * 5));
                calendar.setTime(date);

                AlarmManager alarmManager = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
                Intent serviceIntent = new Intent(requireContext(), CoolingAlarm.class);
                // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
                // run, so AlarmManager replaces any earlier CoolingAlarm schedule rather than
                // adding another.
                PendingIntent servicePendingIntent = PendingIntent.getBroadcast(requireContext(), 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // first alarm in five minutes, then repeated every hour
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, servicePendingIntent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dialog.show();
    }

}
