package com.tortafen.utility.sound;

/**
 * SoundHelper's equalizer and demo-guide calls under the name the voice settings use.
 */
public class EqualizerHelper extends SoundHelper {
}
