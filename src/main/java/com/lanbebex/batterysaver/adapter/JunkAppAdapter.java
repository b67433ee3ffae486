/*
 * Lists apps from a list of AppInfo, each row inflating item_junk and showing the app's name and
 * icon for its position. Rows are recycled: onCreateViewHolder builds a row once and looks up its
 * two views, and onBindViewHolder only refills them, so every view a bind sets must be set again
 * on every bind.
 */
package com.lanbebex.batterysaver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.batterysaver.R;
import com.lanbebex.batterysaver.model.AppInfo;

import java.util.List;

public class JunkAppAdapter extends RecyclerView.Adapter<JunkAppAdapter.JunkAppViewHolder> {
    /**
     * Held by reference and public, so outside code can swap or edit it; getItemCount reads its
     * size on each call.
     */
    public List<AppInfo> apps;

    public JunkAppAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public JunkAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_junk, viewGroup, false);
        return new JunkAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JunkAppViewHolder junkAppViewHolder, int i) {

        AppInfo entity = apps.get(i);
        junkAppViewHolder.appName.setText(entity.getName());
        junkAppViewHolder.appIcon.setImageDrawable(entity.getIcon());

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


    public class JunkAppViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        ImageView appIcon;

        public JunkAppViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.apptext);
            appIcon = itemView.findViewById(R.id.appimage);
        }
    }
}
