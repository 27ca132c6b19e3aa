/*
 * Shows a list of voice effects in a RecyclerView, one row per VCEffectPOJO. Each row shows the
 * effect name, an icon picked by matching that name against VCStaticVar constants, and a selected
 * marker while the item reports it is playing. Tapping a row's ripple layout passes the row's
 * position and item to the VCOnAudioEffectClickListener. setItemClickListener must be called
 * before any row is tapped, because the click handler reads the listener field directly.
 */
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
import com.almefen.vcchanger.utils.VCStaticVar;

import java.util.ArrayList;

public class VCAdapterAudioEditorEffect extends RecyclerView.Adapter<VCAdapterAudioEditorEffect.ViewHolder> {

    /**
     * Used only to load the icon drawables in setIcon.
     */
    private Context context;
    /**
     * The list is kept by reference, so row count and content follow whatever the caller's list
     * holds when the adapter is notified.
     */
    private ArrayList<VCEffectPOJO> arrayList;
    private VCOnAudioEffectClickListener listener;

    public VCAdapterAudioEditorEffect(Context context, ArrayList<VCEffectPOJO> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params while leaving
        // RecyclerView to attach it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_audio_editor_effect_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both the index passed to bind and the item come from the holder's adapter position, not
        // the position argument.
        holder.bind(holder.getAdapterPosition(), arrayList.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setItemClickListener(VCOnAudioEffectClickListener listener) {
        this.listener = listener;
    }

    /**
     * An inner, non-static class, so each holder can reach the adapter's context and listener.
     */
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

        /**
         * The pos and item captured by the click lambda stay fixed until the holder is bound
         * again.
         */
        public void bind(int pos, VCEffectPOJO item) {
            effectText.setText(item.getName());
            // Both branches set visibility because holders are recycled; without the GONE branch a
            // reused row would keep the previous row's marker.
            if (item.isPlaying())
                effectButtonSelected.setVisibility(View.VISIBLE);
            else
                effectButtonSelected.setVisibility(View.GONE);
            setIcon(item.getName());

            // Only the ripple layout receives clicks, not the whole item view.
            rippleLayout.setOnClickListener(view ->
                    getAdapter().listener.onEffectClick(pos, item));
        }

        /**
         * A name that matches no case leaves the ImageView untouched, so a recycled row would keep
         * the earlier row's icon. Switching on a null string throws NullPointerException.
         */
        private void setIcon(String type) {
            switch (type) {
                case VCStaticVar.NORMAL:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.normal));
                    break;
                case VCStaticVar.CUSTOM:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.custom));
                    break;
                case VCStaticVar.ALIEN:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.alien));
                    break;
                case VCStaticVar.ROBOT:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.robot));
                    break;
                case VCStaticVar.BABY_ROBOT:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.baby_robot));
                    break;
                case VCStaticVar.ORC:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.orc));
                    break;
                case VCStaticVar.CHIPMUNK:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.chipmunk));
                    break;
                case VCStaticVar.BEE:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.bee));
                    break;
                case VCStaticVar.OLD_MAN:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.oldman));
                    break;
                case VCStaticVar.WOMEN:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.women));
                    break;
                case VCStaticVar.CHILD:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.child));
                    break;
                case VCStaticVar.DEVIL:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.devil));
                    break;
                case VCStaticVar.STUDIO:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.studio));
                    break;
                case VCStaticVar.THEATRE:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.theater));
                    break;
                case VCStaticVar.CONCERT:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.concert));
                    break;
                case VCStaticVar.CHORUS:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.chorus));
                    break;
                case VCStaticVar.PHONOGRAPH:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.phonograph));
                    break;
                case VCStaticVar.KARAOKE:
                    effectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.karaoke));
                    break;
            }
        }

        /**
         * Returns the enclosing adapter, so the listener is read when the click happens and any
         * listener set after binding is the one called.
         */
        private VCAdapterAudioEditorEffect getAdapter() {
            return VCAdapterAudioEditorEffect.this;
        }
    }
}
