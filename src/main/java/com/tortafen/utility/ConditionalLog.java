package com.tortafen.utility;

/**
 * DebugLog under the name the TMC upload thread uses.
 */
public class ConditionalLog extends DebugLog {
}
