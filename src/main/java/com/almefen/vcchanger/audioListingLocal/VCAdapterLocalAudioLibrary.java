/*
 * Binds a list of audio file paths to rows, one row per path. Each row shows the file's name after
 * the last slash and its length, read from the file's metadata, as minutes and seconds. Row taps
 * go through the ripple layout to the VCOnLocalLibraryClickListener registered with
 * setItemClickListener, which receives the tapped row's full path. The list passed to the
 * constructor is kept by reference, so the item count and the rows follow that same list.
 */
package com.almefen.vcchanger.audioListingLocal;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.almefen.vcchanger.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VCAdapterLocalAudioLibrary extends RecyclerView.Adapter<VCAdapterLocalAudioLibrary.ViewHolder> {

    private ArrayList<String> arrayList;
    private VCOnLocalLibraryClickListener listener;
    private Context context;

    public VCAdapterLocalAudioLibrary(Context context, ArrayList<String> arrayList) {
        this.arrayList=arrayList;
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Here we use a layout inflater to inflate a layout from an XML file and turn it into a view object.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_local_audio_library_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(arrayList.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setItemClickListener(VCOnLocalLibraryClickListener listener){
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView textView;
        private TextView duration;
        private MaterialRippleLayout rippleLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            duration = itemView.findViewById(R.id.duration);
            rippleLayout=itemView.findViewById(R.id.ripple);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        public void bind(final String path){
            //Extract the audio filename from path
            textView.setText(path.substring(path.lastIndexOf("/")+1));
            try{
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
// Extract media duration
                mediaMetadataRetriever.setDataSource(path);
                // Reads the duration in milliseconds. If the file can't be opened, setDataSource
                // throws; if it holds no duration entry, Long.valueOf gets null and throws. Either
                // way the catch below shows the fallback text.
                Long millSeconds = Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mediaMetadataRetriever.release();
                // Minutes and seconds are each taken modulo 60, so hours are dropped. For example,
                // 125000 ms gives 2 min and 125 s % 60 = 5, shown as "02:05", and 3725000 ms (1 h
                // 2 min 5 s) also shows "02:05".
                String time = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millSeconds) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millSeconds) % TimeUnit.MINUTES.toSeconds(1));
                duration.setText(time);
            }
            catch (Exception ex){
                duration.setText(context.getResources().getString(R.string._00_00));
            }
            // Each bind replaces the click handler, so a recycled row reports the path it now
            // shows.
            rippleLayout.setOnClickListener(view -> listener.onClick(path));
        }
    }
}
