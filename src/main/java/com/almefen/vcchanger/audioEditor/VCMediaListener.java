/*
 * Callback with two no-argument notifications: a media error, or completion.
 */
package com.almefen.vcchanger.audioEditor;

public interface VCMediaListener {

    public void onMediaError();

    public void onMediaCompletion();
}
