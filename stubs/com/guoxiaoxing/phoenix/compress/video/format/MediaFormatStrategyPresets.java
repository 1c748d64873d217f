/*
 * Stand-in for the Phoenix video compressor (not served): the preset the app asks for.
 */
package com.guoxiaoxing.phoenix.compress.video.format;

public class MediaFormatStrategyPresets {
    public static MediaFormatStrategy createExportPreset960x540Strategy() {
        return new MediaFormatStrategy(960, 540);
    }
}
