/*
 * Immutable pair linking an emotion's text code to its asset image path; both are set once in the
 * constructor and only read afterwards.
 */
package com.braleno.garvovia.util.emoji;

/**
 * One emotion: its text code (e.g. {:10_924:}) and the image path under assets.
 */
public class EmotionItem {

    private String code;
    private String assetPath;

    public EmotionItem(String code, String assetPath) {
        this.code = code;
        this.assetPath = assetPath;
    }

    public String getCode() {
        return code;
    }

    public String getAssetPath() {
        return assetPath;
    }
}
