package com.lanbebex.batterysaver.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.batterysaver.R;
import com.lanbebex.batterysaver.adapter.LanguageAdapter;
import com.lanbebex.batterysaver.battery.BatteryFragment;
import com.lanbebex.batterysaver.battery.CleaningFragment;
import com.lanbebex.batterysaver.battery.CoolingFragment;
import com.lanbebex.batterysaver.battery.OptimizeFragment;
import com.lanbebex.batterysaver.broadcast.NotificationBroadcast;

import io.paperdb.Paper;

import java.util.Locale;

/**
 * Holds the four screens, one at a time, with a row of tabs below them; the language tab lays the
 * language list over the screen.
 */
public class MainActivity extends AppCompatActivity {
    private RecyclerView languageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the saved app language before any string is read
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(Paper.book().read("locale", "en").toLowerCase()));
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        languageList = findViewById(R.id.language_list);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageList.setAdapter(new LanguageAdapter(this, resources.getStringArray(R.array.languages)));

        // Twice a day, so that one of the two falls within the reminder's 10:00 to 22:59 window.
        // Each start sets it anew, so the reminder comes only after half a day without a start.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationBroadcast.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, reminder);

        if (savedInstanceState == null) {
            showScreen(new BatteryFragment());
        }
    }

    /**
     * The tabs' onClick, named in activity_main.
     */
    public void onTabClick(View tab) {
        languageList.setVisibility(tab.getId() == R.id.tab_language ? View.VISIBLE : View.GONE);
        if (tab.getId() == R.id.tab_battery) {
            showScreen(new BatteryFragment());
        } else if (tab.getId() == R.id.tab_optimize) {
            showScreen(new OptimizeFragment());
        } else if (tab.getId() == R.id.tab_cooling) {
            showScreen(new CoolingFragment());
        } else if (tab.getId() == R.id.tab_cleaning) {
            showScreen(new CleaningFragment());
        }
    }

    private void showScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }
}
