/*
 * Shows the current battery charge, estimated running times for three power-saving modes, and
 * applies whichever mode the user taps. A sticky ACTION_BATTERY_CHANGED receiver redraws the
 * battery graphic, reads the saved BatteryFlags from Paper storage, and fills the mode and
 * time-left texts from fixed tables keyed by charge band. Tapping a mode saves which mode was
 * chosen in those flags and opens a full-screen dialog. The dialog runs an 8-second progress
 * animation; at its end it marks the flags enabled, changes brightness, Bluetooth or Wi-Fi, and
 * then shows or reloads an interstitial ad before closing. The fragment and its dialog and
 * permission callbacks share the dialog, batteryModel and interstitialAd fields.
 */
package com.lanbebex.batterysaver.battery;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanbebex.batterysaver.R;
import com.lanbebex.batterysaver.model.BatteryFlags;
import com.lanbebex.batterysaver.ui.BatteryView;
import com.lanbebex.batterysaver.ui.ColorfulRingProgressView;
import com.lanbebex.batterysaver.util.AdUnitIds;
import com.lanbebex.batterysaver.util.PulseAnimation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.paperdb.Paper;

/**
 * Battery screen fragment; view fields are bound in onCreateView, and batteryModel is filled by
 * the receiver, so both must be set before clicks or broadcasts use them.
 */
public class BatteryFragment extends Fragment {
    /**
     * The mode dialog currently or last shown; replaced on every mode tap and dismissed from the
     * ad, resume and permission-result paths.
     */
    Dialog dialog;
    private Context context;
    /**
     * Saved mode flags. The receiver reloads it on each broadcast and the click and animation-end
     * handlers change it and write it back under the "BatteryModel" key.
     */
    private BatteryFlags batteryModel;
    /**
     * One estimate text per mode, plus the headline text that copies one of them or shows a fixed
     * estimate.
     */
    private TextView normalModeText,ultraModeText,extraModeText,timeLeftText;
    private MaterialRippleLayout normalLayout,ultraLayout,extraLayout;
    /**
     * Full-screen ad, loaded when the view is created and loaded again after each show, close or
     * failed show.
     */
    private InterstitialAd interstitialAd;
    private BatteryView batteryView;
    private AdView adView;


    /**
     * Animates an integer from start to end over dur milliseconds, writing each frame's value into
     * tv with the given string appended after the number.
     */
    private void animateCounter(int start,int end,int dur,TextView tv,String prefix){
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(dur);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // For example, start 0, end 100 and " %" show "0 %" first and "100 %" at the end,
                // with the interpolated values in between.
                tv.setText((valueAnimator.getAnimatedValue()).toString()+prefix);
            }
        });
        valueAnimator.start();
    }

    /**
     * Shows four messages in turn on tv, each for two seconds, so the whole sequence takes eight
     * seconds and matches the dialog's 8000 ms progress animation.
     */
    private void animateMessages(final Techniques technique, final TextView tv, final String text1, final String text2, final String text3, final String text4){
        // The Handler is bound to the calling thread's looper, so the runnables run on the UI
        // thread when this is called from a click.
        Handler h = new Handler();

        // The first message appears at once and also makes tv visible; later steps only swap the
        // text and replay the YoYo effect.
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text1);
                YoYo.with(technique)
                        .duration(2000)
                        .repeat(1)
                        .playOn(tv);

            }
        }, 0);
        // Posted at 2000, 4000 and 6000 ms, which is when each 2000 ms effect on the previous text
        // has had its run.
        h.postDelayed(new Runnable() {

            @Override
            public void run() {

                tv.setText(text2);
                YoYo.with(technique)
                        .duration(2000)
                        .repeat(1)
                        .playOn(tv);

            }
        }, 2000);
        h.postDelayed(new Runnable() {

            @Override
            public void run() {

                tv.setText(text3);
                YoYo.with(technique)
                        .duration(2000)
                        .repeat(1)
                        .playOn(tv);
            }
        }, 4000);

        h.postDelayed(new Runnable() {

            @Override
            public void run() {

                tv.setText(text4);
                YoYo.with(technique)
                        .duration(2000)
                        .repeat(1)
                        .playOn(tv);

            }
        }, 6000);
    }



    /**
     * Runs on each battery change, including the sticky broadcast sent on registration. It
     * recolours the battery view, reloads the saved flags, and rewrites the mode and time-left
     * texts.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            // The "level" extra is read without dividing by "scale", so the bands below treat it
            // as a percentage; if the extra is missing, 0 is used.
            int batteryLevel = intent.getIntExtra("level",0);
            batteryView.setBatteryLevel(batteryLevel);
            // The colour thresholds are checked from the top down, so the first match wins. For
            // example, level 60 fails the 75 check, passes the 50 check and gets
            // battery_state_two.
            if (batteryLevel >= 75)
                batteryView.setmColor(BatteryFragment.this.context.getResources().getColor(R.color.battery_state_one));
            else if (batteryLevel >= 50)
                batteryView.setmColor(BatteryFragment.this.context.getResources().getColor(R.color.battery_state_two));
            else if (batteryLevel >= 25)
                batteryView.setmColor(BatteryFragment.this.context.getResources().getColor(R.color.battery_state_three));
            else if (batteryLevel >= 0)
                batteryView.setmColor(BatteryFragment.this.context.getResources().getColor(R.color.battery_state_four));

            // Reloaded on every broadcast so that choices saved by the click handlers are seen; a
            // fresh BatteryFlags(false) is the default when nothing has been saved yet.
            batteryModel = Paper.book().read("BatteryModel",new BatteryFlags(false));
            // Every band below builds its texts as "<h> hour <m> minute" from the localised hour
            // and minute strings. Levels of 5 or below match no band, so the texts keep their
            // previous values.
            final Resources resources = BatteryFragment.this.context.getResources();

            // Estimated remaining time for each mode, by battery level band
            if (batteryLevel >5 && batteryLevel <=10){

            // The mode texts are set first because the selection below copies them into the
            // time-left text with getText.
            setModeTexts(
                     "0 "+resources.getString(R.string.hour)+" 15 "+resources.getString(R.string.minute) ,
                     "2 "+resources.getString(R.string.hour)+" 25 "+resources.getString(R.string.minute),
                     "3 "+resources.getString(R.string.hour)+" 55 "+resources.getString(R.string.minute));
                    // Until a mode has finished applying once (enabled false), the headline shows
                    // a fixed estimate for this band. After that, the visible, animating and
                    // highlighted flags choose the normal, ultra or extra text.
                    if (!batteryModel.isEnabled()) {
                        timeLeftText.setText("0 " +resources.getString(R.string.hour)+" 15 "+resources.getString(R.string.minute));

                    } else {
                        // The click handlers set exactly one of these three flags, so at most one
                        // branch copies a text. If none is set, the headline keeps its old text.
                        if (!batteryModel.isVisible()) {
                            if (batteryModel.isAnimating()) {
                                timeLeftText.setText(ultraModeText.getText());

                            } else {
                                if (batteryModel.isHighlighted())
                                    timeLeftText.setText(extraModeText.getText());
                            }

                        } else {
                            timeLeftText.setText(normalModeText.getText());
                        }

                    }
            }else if (batteryLevel >10 && batteryLevel <=15){
                // Each band repeats the same selection with its own table. For example, a level of
                // 12 lands here and shows 0 h 30, 3 h 05 and 6 h 00.
                setModeTexts(
                     "0 "+resources.getString(R.string.hour)+" 30 "+resources.getString(R.string.minute) ,
                     "3 "+resources.getString(R.string.hour)+" 05 "+resources.getString(R.string.minute),
                     "6 "+resources.getString(R.string.hour)+" 00 "+resources.getString(R.string.minute));

                    if (!batteryModel.isEnabled()) {
                        timeLeftText.setText("0 " +resources.getString(R.string.hour)+" 30 "+resources.getString(R.string.minute));


                    } else {
                        if (!batteryModel.isVisible()) {
                            if (batteryModel.isAnimating()) {
                                timeLeftText.setText(ultraModeText.getText());

                            } else {
                                if (batteryModel.isHighlighted())
                                    timeLeftText.setText(extraModeText.getText());
                            }

                        } else {
                            timeLeftText.setText(normalModeText.getText());
                        }
                    }
        }else if (batteryLevel >15 && batteryLevel <=25){
                setModeTexts(
                     "0 "+resources.getString(R.string.hour)+" 45 "+resources.getString(R.string.minute) ,
                     "3 "+resources.getString(R.string.hour)+" 50 "+resources.getString(R.string.minute),
                     "8 "+resources.getString(R.string.hour)+" 25 "+resources.getString(R.string.minute));

                    if (!batteryModel.isEnabled()) {
                        timeLeftText.setText("0 " +resources.getString(R.string.hour)+" 45 "+resources.getString(R.string.minute));


                    } else {
                        if (!batteryModel.isVisible()) {
                            if (batteryModel.isAnimating()) {
                                timeLeftText.setText(ultraModeText.getText());

                            } else {
                                if (batteryModel.isHighlighted())
                                    timeLeftText.setText(extraModeText.getText());
                            }

                        } else {
                            timeLeftText.setText(normalModeText.getText());
                        }
                    }
        }else if (batteryLevel >25 && batteryLevel <=35){
                setModeTexts(
                     "1 "+resources.getString(R.string.hour)+" 30 "+resources.getString(R.string.minute) ,
                     "4 "+resources.getString(R.string.hour)+" 45 "+resources.getString(R.string.minute),
                     "12 "+resources.getString(R.string.hour)+" 55 "+resources.getString(R.string.minute));

                    if (!batteryModel.isEnabled()) {
                        timeLeftText.setText("1 " +resources.getString(R.string.hour)+" 30 "+resources.getString(R.string.minute));


                    } else {
                        if (!batteryModel.isVisible()) {
                            if (batteryModel.isAnimating()) {
                                timeLeftText.setText(ultraModeText.getText());

                            } else {
                                if (batteryModel.isHighlighted())
                                    timeLeftText.setText(extraModeText.getText());
                            }

                        } else {
                            timeLeftText.setText(normalModeText.getText());
                        }
                    }
        }else if (batteryLevel >35 && batteryLevel <=50){
                setModeTexts(
                     "5 "+resources.getString(R.string.hour)+" 20 "+resources.getString(R.string.minute) ,
                     "9 "+resources.getString(R.string.hour)+" 25 "+resources.getString(R.string.minute),
                     "22 "+resources.getString(R.string.hour)+" 00 "+resources.getString(R.string.minute));

                    if (!batteryModel.isEnabled()) {
                        timeLeftText.setText("2 " +resources.getString(R.string.hour)+" 20 "+resources.getString(R.string.minute));


                    } else {
                        if (!batteryModel.isVisible()) {
                            if (batteryModel.isAnimating()) {
                                timeLeftText.setText(ultraModeText.getText());

                            } else {
                                if (batteryModel.isHighlighted())
                                    timeLeftText.setText(extraModeText.getText());
                            }

                        } else {
                            timeLeftText.setText(normalModeText.getText());
                        }
                    }
        }else if (batteryLevel >50 && batteryLevel <=65){
                setModeTexts(
                     "7 "+resources.getString(R.string.hour)+" 30 "+resources.getString(R.string.minute) ,
                     "11 "+resources.getString(R.string.hour)+" 10 "+resources.getString(R.string.minute),
                     "28 "+resources.getString(R.string.hour)+" 15 "+resources.getString(R.string.minute));

                    if (!batteryModel.isEnabled()) {
                        timeLeftText.setText("5 " +resources.getString(R.string.hour)+" 20 "+resources.getString(R.string.minute));


                    } else {
                        if (!batteryModel.isVisible()) {
                            if (batteryModel.isAnimating()) {
                                timeLeftText.setText(ultraModeText.getText());

                            } else {
                                if (batteryModel.isHighlighted())
                                    timeLeftText.setText(extraModeText.getText());
                            }

                        } else {
                            timeLeftText.setText(normalModeText.getText());
                        }
                    }
        }else if (batteryLevel >65 && batteryLevel <=75){
                setModeTexts(
                     "9 "+resources.getString(R.string.hour)+" 10 "+resources.getString(R.string.minute) ,
                     "14 "+resources.getString(R.string.hour)+" 25 "+resources.getString(R.string.minute),
                     "30 "+resources.getString(R.string.hour)+" 55 "+resources.getString(R.string.minute));

                    if (!batteryModel.isEnabled()) {
                        timeLeftText.setText("7 " +resources.getString(R.string.hour)+" 30 "+resources.getString(R.string.minute));


                    } else {
                        if (!batteryModel.isVisible()) {
                            if (batteryModel.isAnimating()) {
                                timeLeftText.setText(ultraModeText.getText());

                            } else {
                                if (batteryModel.isHighlighted())
                                    timeLeftText.setText(extraModeText.getText());
                            }

                        } else {
                            timeLeftText.setText(normalModeText.getText());
                        }
                    }
        }else if (batteryLevel >75 && batteryLevel <=85){
                setModeTexts(
                     "14 "+resources.getString(R.string.hour)+" 15 "+resources.getString(R.string.minute) ,
                     "17 "+resources.getString(R.string.hour)+" 10 "+resources.getString(R.string.minute),
                     "38 "+resources.getString(R.string.hour)+" 50 "+resources.getString(R.string.minute));

                    if (!batteryModel.isEnabled()) {
                        timeLeftText.setText("9 " +resources.getString(R.string.hour)+" 10 "+resources.getString(R.string.minute));


                    } else {
                        if (!batteryModel.isVisible()) {
                            if (batteryModel.isAnimating()) {
                                timeLeftText.setText(ultraModeText.getText());

                            } else {
                                if (batteryModel.isHighlighted())
                                    timeLeftText.setText(extraModeText.getText());
                            }

                        } else {
                            timeLeftText.setText(normalModeText.getText());
                        }
                    }
        }else if (batteryLevel >85 && batteryLevel <=100){
                // The top band is 86 to 100 inclusive, so a full charge of 100 lands here.
                setModeTexts(
                     "20 "+resources.getString(R.string.hour)+" 45 "+resources.getString(R.string.minute) ,
                     "30 "+resources.getString(R.string.hour)+" 00 "+resources.getString(R.string.minute),
                     "60 "+resources.getString(R.string.hour)+" 55 "+resources.getString(R.string.minute));

                    if (!batteryModel.isEnabled()) {
                        timeLeftText.setText("14 " +resources.getString(R.string.hour)+" 15 "+resources.getString(R.string.minute));


                    } else {
                        if (!batteryModel.isVisible()) {
                            if (batteryModel.isAnimating()) {
                                timeLeftText.setText(ultraModeText.getText());

                            } else {
                                if (batteryModel.isHighlighted())
                                    timeLeftText.setText(extraModeText.getText());
                            }

                        } else {
                            timeLeftText.setText(normalModeText.getText());
                        }
                    }
        }

        }
    };

    /**
     * Writes the three mode estimates in the fixed order normal, ultra, extra.
     */
    private void setModeTexts(String text1, String text2, String text3) {
        normalModeText.setText(text1);
        ultraModeText.setText(text2);
        extraModeText.setText(text3);
    }

    /**
     * Looks up the mode texts and the tappable ripple layouts in the inflated layout; it must run
     * before the receiver or the listeners touch these fields.
     */
    private void bindViews(View view) {
        timeLeftText = view.findViewById(R.id.tv_time_left);
        normalModeText = view.findViewById(R.id.tv_normal_mode);
        ultraModeText = view.findViewById(R.id.tv_ultra_mode);
        extraModeText = view.findViewById(R.id.tv_extra_mode);
        normalLayout = view.findViewById(R.id.mrl_normal);
        ultraLayout = view.findViewById(R.id.mrl_ultra);
        extraLayout = view.findViewById(R.id.mrl_extra);
    }

    /**
     * Returns true only on API 23 and later when the app may change system settings. Below 23 it
     * returns false, so setBrightness leaves the brightness unchanged.
     */
    private boolean hasWriteSettings() {
        boolean canWrite = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(requireContext())) {
                canWrite = true;
            } else {
                // When permission is missing, this opens the system screen that grants it, and
                // still returns false for this call.
                requestWriteSettings();
            }
        }
        return canWrite;
    }

    /**
     * Turns Bluetooth off if it is on. BluetoothAdapter.getDefaultAdapter returns null on devices
     * without Bluetooth, so the call throws, and the catch shows a short "No Bluetooth" toast
     * instead.
     */
    private void disableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try{
        if (adapter.isEnabled())
            adapter.disable();}
            catch (NullPointerException e){
                Toast.makeText(requireContext(),"No Bluetooth",Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Asks the Wi-Fi service, taken from the application context, to switch Wi-Fi off.
     */
    private void disableWifi() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    /**
     * Creates a new interstitial each time and starts loading it, so the ad shown at the end of a
     * mode dialog is the latest one loaded.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AdUnitIds.thirdAdUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Checks write-settings access again. On API 23 and later it sends the user to the per-app
     * settings screen, and below that it asks through the runtime permission dialog; both use
     * request code 123.
     */
    private void requestWriteSettings() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = Settings.System.canWrite(requireContext());
        } else {
            granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }

        if (!granted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI limits the settings screen to this app's own entry.
                intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                getActivity().startActivityForResult(intent, 123);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_SETTINGS}, 123);
            }
        } else {
            // When access is already granted, any open mode dialog is closed; dialog must be
            // non-null on this path.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Registers for battery changes whenever the fragment becomes visible, so the texts refresh on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // Closes a mode dialog left open, for example when coming back from the write-settings
        // screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }


    }
    /**
     * Unregisters the battery receiver so it stops running while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            getActivity().unregisterReceiver(batteryReceiver);
        }
    }
    /**
     * Inflates the layout, binds views, starts battery updates, preloads the interstitial, and
     * wires the three mode buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery, container, false);
        // The context is taken from container, so this requires a non-null parent view group; the
        // action bar title below also requires an AppCompatActivity host with an action bar.
        context = container.getContext();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(context.getResources().getString(R.string.title_fragment_battery));


        batteryView = view.findViewById(R.id.battery_view);


        bindViews(view);
        // Registered once the views are bound, since a host may deliver the sticky broadcast
        // during this call.
        getActivity().registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Preloaded now so it has the dialog's 8-second animation plus 2 seconds to finish before
        // it is shown.
        loadInterstitialAd();

        // Each mode button opens its dialog and saves which mode was picked. Normal sets visible,
        // ultra sets animating, extra sets highlighted, and the other two flags are cleared.
        normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBatteryDialog(0);
                // batteryModel is the instance read by the last battery broadcast, so a click
                // before any broadcast would find it unset.
                batteryModel.setVisible(true);
                batteryModel.setAnimating(false);
                batteryModel.setHighlighted(false);
                // Saved at once, so the next broadcast reloads these flags and points the headline
                // at this mode's text.
                Paper.book().write("BatteryModel",batteryModel);

            }
        });

        ultraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBatteryDialog(1);
                batteryModel.setVisible(false);
                batteryModel.setAnimating(true);
                batteryModel.setHighlighted(false);
                Paper.book().write("BatteryModel",batteryModel);
            }
        });

        extraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBatteryDialog(2);
                batteryModel.setVisible(false);
                batteryModel.setAnimating(false);
                batteryModel.setHighlighted(true);
                Paper.book().write("BatteryModel",batteryModel);
            }
        });
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the return from the write-settings screen (request code 123); if access is now
        // allowed, the mode dialog is closed.
        if (requestCode == 123 && Settings.System.canWrite(getActivity())) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the runtime permission answer for the same request code 123; grantResults must
        // hold at least one entry.
        if (requestCode == 123) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Sets the system screen brightness from a percentage, and only when hasWriteSettings allows
     * it.
     */
    public void setBrightness(int brightness) {
        if (hasWriteSettings()) {
            // Values outside 0 to 100 are clamped first, so -10 becomes 0 and 150 becomes 100.
            if (brightness < 0)
                brightness = 0;
            else if (brightness > 100)
                brightness = 100;

            // Scales the percentage to the 0-255 brightness setting range
            int brightnessValue = (brightness * 255) / 100;

            // For example, 50 gives 12750 / 100 = 127, 30 gives 76, and 5 gives 1275 / 100 = 12
            // with integer division.
            Settings.System.putInt(requireContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
        }

    }

    /**
     * Builds and shows a new full-screen dialog for mode 0 (normal), 1 (ultra) or 2 (extra), with
     * an animated progress ring and counter, then applies the mode when the ring animation ends.
     */
    public void showBatteryDialog(final int mode) {
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_event_battery);
        // The dialog cannot be cancelled with back, so it is closed only by the ad, resume,
        // permission or failure paths.
        dialog.setCancelable(false);
        adView = dialog.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // A banner that fails to load is removed with GONE so it leaves no empty space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });

        final int progress = 100;
        final ColorfulRingProgressView crpv;
        crpv = dialog.findViewById(R.id.crpv);

        final ImageView done = dialog.findViewById(R.id.image_done);
        final TextView counter = dialog.findViewById(R.id.textView);
        final TextView infoText = dialog.findViewById(R.id.tv_info);
        final TextView doWorkText = dialog.findViewById(R.id.tv_do_work);

        // Picks the four progress messages for the mode; any other mode value shows no messages.
        switch (mode){
            case 0:
                animateMessages(Techniques.DropOut,doWorkText,
                        context.getResources().getString(R.string.nermal_text_one),context.getResources().getString(R.string.nermal_text_two)
                        ,context.getResources().getString(R.string.nermal_text_three),context.getResources().getString(R.string.nermal_text_four));
                break;
            case 1:
                animateMessages(Techniques.DropOut,doWorkText,
                        context.getResources().getString(R.string.ultra_text_one),context.getResources().getString(R.string.ultra_text_two)
                        ,context.getResources().getString(R.string.ultra_text_three),context.getResources().getString(R.string.ultra_text_four));
                break;
            case 2:
                animateMessages(Techniques.DropOut,doWorkText,
                        context.getResources().getString(R.string.extreme_text_one),context.getResources().getString(R.string.extreme_text_two)
                        ,context.getResources().getString(R.string.extreme_text_three),context.getResources().getString(R.string.extreme_text_four));
                break;
        }
        final Button closeBtn = dialog.findViewById(R.id.img_close);

        // Drives the ring's "percent" property from 0 to 100 linearly over 8000 ms;
        // ColorfulRingProgressView must expose a matching setter for the animator to reach.
        ObjectAnimator anim = ObjectAnimator.ofFloat(crpv, "percent", 0, progress);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(8000);
        anim.start();

        // Counts the label from 0 to 100 % over the same 8000 ms, so the counter and ring move
        // together.
        animateCounter(0,100,8000,counter," %");
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // A second counter animator with the same range and duration starts with the ring;
                // both write to the same label.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                valueAnimator.setDuration(8000);

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        counter.setText((valueAnimator.getAnimatedValue()).toString()+" %");
                    }
                });
                valueAnimator.start();

            }

            // Runs once the ring reaches 100: shows the result message and done icon, saves the
            // enabled flag, applies the mode, and then handles the ad.
            @Override
            public void onAnimationEnd(Animator animator) {
                // context is refreshed from the fragment here, which requires the fragment to
                // still be attached when the animation ends.
                context = requireContext();
                counter.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(context.getResources().getString(R.string.battery_dialog_result_message));
                doWorkText.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                PulseAnimation.pulse(closeBtn);
                // Setting enabled makes the next battery broadcast show the chosen mode's estimate
                // instead of the fixed one.
                batteryModel.setEnabled(true);
                Paper.book().write("BatteryModel",batteryModel);

                // Each mode dims the screen more and turns off more radios: normal 50 %, ultra 30
                // % and Bluetooth, extra 5 % with Wi-Fi and Bluetooth.
                switch (mode) {
                    case 0:
                        setBrightness(50);
                        break;
                    case 1:
                        setBrightness(30);
                        disableBluetooth();
                        break;
                    case 2:
                        setBrightness(5);
                        disableWifi();
                        disableBluetooth();
                        break;
                }

                // The 2-second delay lets the result message and pulsing close button be seen
                // before the ad appears.
                Handler h = new Handler();

                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // If the ad is not ready, or checking or showing it throws, a new ad is
                        // requested and the dialog is closed, so the user is never left waiting.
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

                // Set after the show attempt. Closing the ad reloads it and closes the dialog,
                // while a failed load cancels the dialog.
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        dialog.cancel();
                        Log.d("CheckOpenAd", "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdClosed() {
                        // Reloaded before dismissing so that the next mode tap has a fresh ad
                        // loading.
                        loadInterstitialAd();
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Shown after all views and listeners are set; the 8-second animation is already running
        // at this point.
        dialog.show();
    }

}
