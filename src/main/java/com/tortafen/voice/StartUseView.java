package com.tortafen.voice;

/**
 * The voice settings (VoiceResources) under the name that the engine wrappers use.
 */
public class StartUseView extends VoiceResources {
}
