package com.tortafen.navi.jni;

/**
 * Has no members; EvvovoApi routes its engine calls through EngineApi.
 */
public class LocalEngineApi {}
