package com.tortafen.service;

/**
 * The sound helper under the name the warning sounds use; SoundHelper holds its members.
 */
public class SoundService extends SoundHelper {
}
