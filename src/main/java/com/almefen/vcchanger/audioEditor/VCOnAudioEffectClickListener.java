/*
 * Callback from the effect grid to the code that applies the chosen preset.
 */
package com.almefen.vcchanger.audioEditor;

import com.almefen.vcchanger.utils.VCEffectPOJO;

/**
 * Called with the tapped row's position and its effect preset.
 */
public interface VCOnAudioEffectClickListener {
    void onEffectClick(int position, VCEffectPOJO effect);
}
