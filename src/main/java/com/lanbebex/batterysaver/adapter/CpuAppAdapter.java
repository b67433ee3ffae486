/*
 * Shows app icons from a list of AppInfo. Each row inflates item_scan_cpu_apps and binds only the
 * icon at its position. The adapter keeps the list it is given, so the item count and each bind
 * read that list's current contents.
 */
package com.lanbebex.batterysaver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.batterysaver.R;
import com.lanbebex.batterysaver.model.AppInfo;

import java.util.List;

public class CpuAppAdapter extends RecyclerView.Adapter<CpuAppAdapter.CpuAppViewHolder> {
    /**
     * Public and held by reference, so outside code can change it; RecyclerView must be notified
     * of a change before the view shows it.
     */
    public List<AppInfo> apps;

    public CpuAppAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public CpuAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scan_cpu_apps, viewGroup, false);
        return new CpuAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CpuAppViewHolder cpuAppViewHolder, int i) {

        AppInfo entity = apps.get(i);
        cpuAppViewHolder.appIcon.setImageDrawable(entity.getIcon());

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


    public class CpuAppViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;

        public CpuAppViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appimage);
        }
    }
}
