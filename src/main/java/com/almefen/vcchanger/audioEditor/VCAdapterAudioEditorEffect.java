package com.almefen.vcchanger.audioEditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.almefen.vcchanger.R;
import com.almefen.vcchanger.utils.VCEffectPOJO;

import java.util.ArrayList;

/**
 * Feeds the effect list; setItemClickListener must be called before any row is clicked, since the
 * click handler reads listener without a null check.
 */
public class VCAdapterAudioEditorEffect extends RecyclerView.Adapter<VCAdapterAudioEditorEffect.ViewHolder> {

    private Context context;
    private ArrayList<VCEffectPOJO> arrayList;
    private VCOnAudioEffectClickListener listener;

    public VCAdapterAudioEditorEffect(Context context, ArrayList<VCEffectPOJO> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_audio_editor_effect_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The bound position is captured in the row's click handler, so a row reports the index
        // and item from its last bind.
        holder.bind(holder.getAdapterPosition(), arrayList.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setItemClickListener(VCOnAudioEffectClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView effectButton;
        private ImageView effectButtonSelected;
        private TextView effectText;
        private MaterialRippleLayout rippleLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            effectButton = itemView.findViewById(R.id.effectButton);
            effectButtonSelected = itemView.findViewById(R.id.effectButtonSelected);
            effectText = itemView.findViewById(R.id.effectText);
            rippleLayout = itemView.findViewById(R.id.ripple);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        public void bind(int pos, VCEffectPOJO item) {
            effectText.setText(item.getName());
            // Both branches set visibility because holders are recycled; without the GONE branch a
            // reused row would keep the previous item's selection mark.
            if (item.isPlaying())
                effectButtonSelected.setVisibility(View.VISIBLE);
            else
                effectButtonSelected.setVisibility(View.GONE);
            setIcon(item.getName());

            // The listener is read from the adapter when the click happens, so a listener set
            // after binding still receives clicks.
            rippleLayout.setOnClickListener(view ->
                    getAdapter().listener.onEffectClick(pos, item));
        }

        /**
         * Matches the effect name exactly and case-sensitively, so "karaoke" must stay lowercase
         * to match. An unknown name sets nothing, and a recycled row keeps its previous icon. A
         * null name throws NullPointerException.
         */
        private void setIcon(String type) {
            switch (type) {
                case "Normal":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.normal));
                    break;
                case "Custom":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.custom));
                    break;
                case "Alien":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.alien));
                    break;
                case "Robot":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.robot));
                    break;
                case "Baby Robot":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.baby_robot));
                    break;
                case "ORC":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.orc));
                    break;
                case "Chipmunk":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.chipmunk));
                    break;
                case "Bee":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.bee));
                    break;
                case "Old Man":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.oldman));
                    break;
                case "Women":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.women));
                    break;
                case "Child":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.child));
                    break;
                case "Devil":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.devil));
                    break;
                case "Studio":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.studio));
                    break;
                case "Theatre":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.theater));
                    break;
                case "Concert":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.concert));
                    break;
                case "Chorus":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.chorus));
                    break;
                case "Phonograph":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.phonograph));
                    break;
                case "karaoke":
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.karaoke));
                    break;
            }
        }

        /**
         * Gives the lambda in bind the enclosing adapter, so it reads the adapter's current
         * listener field.
         */
        private VCAdapterAudioEditorEffect getAdapter() {
            return VCAdapterAudioEditorEffect.this;
        }
    }
}
