/*
 * Lists language choices from a string array; tapping one saves it with Paper and restarts the
 * hosting activity so the new language takes effect. Each entry is both the shown label and the
 * stored value, which NotificationBroadcast later lowercases into a Locale.
 */
package com.lanbebex.batterysaver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.batterysaver.R;

import io.paperdb.Paper;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    /**
     * Must be an Activity, because the click handler casts it to one to restart it.
     */
    private Context context;
    private String[] languages;

    public LanguageAdapter(Context context, String[] languages) {
      this.context = context;
      this.languages = languages;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_language, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
       String languageName = languages[position];
       holder.languageText.setText(languageName);
       // The choice is stored under "locale"; the activity starts again to show it.
       holder.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Paper.book().write("locale", languageName);
               ((Activity) context).recreate();
           }
       });
    }

    @Override
    public int getItemCount() {
        // The array length fixes the row count, so an empty array shows no rows.
        return languages.length;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView languageText;
        LanguageViewHolder(View itemView) {
            super(itemView);
            languageText= itemView.findViewById(R.id.tv_language);
        }
    }
}
