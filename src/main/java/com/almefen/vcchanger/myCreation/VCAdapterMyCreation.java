/*
 * Shows the saved audio files as a list and sends each row's actions back through
 * VCOnItemClickListener as an action code. Each row takes a path from the list, shows the file
 * name after the last slash, and shows the clip length read with MediaMetadataRetriever. A tap on
 * the row or on "open" sends 0, "delete" sends 1 and "share" sends 2, and the listener decides
 * what each code does. setItemClickListener must be called before any row is tapped, because the
 * click handlers call the listener without checking it.
 */
package com.almefen.vcchanger.myCreation;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.almefen.vcchanger.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VCAdapterMyCreation extends RecyclerView.Adapter<VCAdapterMyCreation.ViewHolder> {

    private Context context;
    /**
     * The list is kept by reference, so a caller that removes an entry and then calls
     * notifyDataSetChanged changes what is shown without passing in a new list.
     */
    private ArrayList<String> audioList;
    private VCOnItemClickListener listener;

    public VCAdapterMyCreation(Context context, ArrayList<String> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    @NonNull
    @Override
    public VCAdapterMyCreation.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_creation_recycler_item, parent, false);
        return new VCAdapterMyCreation.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VCAdapterMyCreation.ViewHolder holder, int position) {
        // bind reads the file's metadata every time a row is bound, so scrolling back to a row
        // reads the file again.
        holder.bind(audioList.get(position));
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView duration;
        private ImageView menu;
        private MaterialRippleLayout rippleLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            duration = itemView.findViewById(R.id.duration);
            menu = itemView.findViewById(R.id.menu);
            rippleLayout = itemView.findViewById(R.id.ripple);
        }

        public String toString() {
            return super.toString();
        }

        public void bind(String path) {
            // For "/storage/x/voice.mp3" the label is "voice.mp3"; a path with no slash gives
            // lastIndexOf -1, so the whole path is shown.
            textView.setText(path.substring(path.lastIndexOf("/") + 1));

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(path);
                // The duration metadata is in milliseconds. For example, 125000 ms formats as "02:05".
                // A file that can't be read or has no duration shows 00:00.
                Long millis = Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mediaMetadataRetriever.release();
                // Minutes and seconds are each taken modulo 60, so hours are dropped: 3725000 ms
                // is 62 min 5 s and formats as "02:05".
                String time = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                duration.setText(time);
            } catch (Exception e) {
                duration.setText(context.getResources().getString(R.string._00_00));
            }

            // A tap anywhere on the row does the same as the "open" menu entry.
            rippleLayout.setOnClickListener(v -> {
                listener.onItemClick(path, 0);
            });

            menu.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.inflate(R.menu.my_creation_menu);
                // Each menu entry maps to the action code the listener receives; returning true
                // marks the click as handled, and "cancel" only closes the menu.
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.open) {
                        listener.onItemClick(path, 0);
                        return true;
                    } else if (itemId == R.id.delete) {
                        listener.onItemClick(path, 1);
                        return true;
                    } else if (itemId == R.id.share) {
                        listener.onItemClick(path, 2);
                        return true;
                    } else if (itemId == R.id.cancel) {
                        return true;
                    } else {
                        return false;
                    }
                });
                popupMenu.show();
            });
        }
    }

    /**
     * The click lambdas read this field when a click happens, not at bind time, so setting it
     * after rows are bound still reaches every row.
     */
    public void setItemClickListener(VCOnItemClickListener listener) {
        this.listener = listener;
    }

}
