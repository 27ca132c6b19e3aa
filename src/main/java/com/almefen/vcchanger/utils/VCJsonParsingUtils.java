/*
 * Turns a JSON array of preset objects into VCEffectPOJO instances, one per element and in order.
 * Any JSON error, anywhere in the text, makes the whole result null rather than a partial list.
 */
package com.almefen.vcchanger.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class VCJsonParsingUtils {

    /**
     * Reads the presets of a JSON array, in its order. A missing key leaves that effect off; null
     * or malformed text gives null.
     */
    public static ArrayList<VCEffectPOJO> parsingListEffectObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<VCEffectPOJO> effects = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                VCEffectPOJO effect = new VCEffectPOJO();
                // getString throws when "name" is missing, so one nameless preset makes the whole
                // parse return null.
                effect.setName(object.getString("name"));
                // The opt getters default to false and 0, which leaves an effect off or unchanged.
                effect.setReverse(object.optBoolean("reverse"));
                effect.setPitch(object.optInt("pitch"));
                effect.setRate(object.optInt("rate"));
                // optJSONArray returns null both when the key is absent and when its value is not
                // an array, so either case leaves the effect off.
                effect.setReverb(floats(object.optJSONArray("reverb")));
                effect.setEq(floats(object.optJSONArray("eq")));
                effect.setFlanger(object.optBoolean("flanger"));
                effect.setEcho(object.optBoolean("echo"));
                effect.setMono(object.optBoolean("mono"));
                effect.setD3d(object.optBoolean("d3d"));
                effect.setChorus(floats(object.optJSONArray("chorus")));
                effects.add(effect);
            }
            return effects;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static float[] floats(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        // For example, [-10, 1000] becomes {-10f, 1000f}; an empty array gives a zero-length
        // array, not null.
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            // getDouble throws for an element that is not a number, which ends the whole parse
            // with null.
            values[i] = (float) array.getDouble(i);
        }
        return values;
    }
}
