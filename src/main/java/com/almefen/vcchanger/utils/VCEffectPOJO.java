/*
 * A mutable holder for one voice preset, filled by VCJsonParsingUtils and read by the editor to
 * configure VCMediaPlayer. Its arrays are stored and returned as given, so editing an array from
 * the getter changes the preset itself.
 */
package com.almefen.vcchanger.utils;

/**
 * One effect preset. Pitch is in semitones and rate in percent of tempo change, 0 meaning
 * unchanged. reverb is {mix dB, time ms}, eq {centre Hz, bandwidth semitones, gain dB} and chorus
 * {wet/dry mix, depth, feedback, frequency, delay ms}; null leaves that effect off.
 */
public class VCEffectPOJO {
    private String name;
    /**
     * This is screen state for the grid; the parser never sets it, so it starts out false.
     */
    private boolean playing;
    /**
     * When true, playback and saving run from the end of the file to its start.
     */
    private boolean reverse;
    /**
     * The custom slider moves this one step per key press; 0 means no shift.
     */
    private int pitch;
    private int rate;
    /**
     * VCMediaPlayer reads indices 0 and 1 from this array, so a non-null array needs at least two
     * values.
     */
    private float[] reverb;
    /**
     * VCMediaPlayer reads indices 0 to 2 from this array.
     */
    private float[] eq;
    /**
     * The on/off effects (flanger, echo, mono, 3D) use fixed settings in VCMediaPlayer; only their
     * presence is stored here.
     */
    private boolean flanger;
    private boolean echo;
    private boolean mono;
    private boolean d3d;
    /**
     * VCMediaPlayer reads indices 0 to 4 from this array.
     */
    private float[] chorus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public float[] getReverb() {
        return reverb;
    }

    public void setReverb(float[] reverb) {
        this.reverb = reverb;
    }

    public float[] getEq() {
        return eq;
    }

    public void setEq(float[] eq) {
        this.eq = eq;
    }

    public boolean isFlanger() {
        return flanger;
    }

    public void setFlanger(boolean flanger) {
        this.flanger = flanger;
    }

    public boolean isEcho() {
        return echo;
    }

    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public boolean isMono() {
        return mono;
    }

    public void setMono(boolean mono) {
        this.mono = mono;
    }

    public boolean isD3d() {
        return d3d;
    }

    public void setD3d(boolean d3d) {
        this.d3d = d3d;
    }

    public float[] getChorus() {
        return chorus;
    }

    public void setChorus(float[] chorus) {
        this.chorus = chorus;
    }
}
