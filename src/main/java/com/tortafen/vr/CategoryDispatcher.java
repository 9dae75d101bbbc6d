/*
 * Turns a spoken keyword into a voice-command code and reports it through a PlayCallback. dispatch
 * takes the first recognised phrase of a cloud result, or the raw keyword for a local command, and
 * asks VoiceCommandMap to match it against a fixed sequence of command categories. The first
 * category that returns a code other than -1 goes to onStatus with the key, and onFinished is
 * called when none matches.
 */
package com.tortafen.vr;

import android.content.Context;

import com.velvalia.asr.AsrResult;

public class CategoryDispatcher
{
    /**
     * Replaced on every dispatch call; dispatch itself reads only its parameter.
     */
    PlayCallback listener;

    public void dispatch(Context context, String keyword, boolean isLocalCmd, PlayCallback listener)
    {
        this.listener = listener;
        String key = "";
        // For a cloud result (not a local command), the keyword is parsed as a recognition result
        // and its first phrase is used. A NullPointerException leaves the key empty, and every
        // category is still checked with it.
        if (!isLocalCmd)
        {
            try
            {
                key = new AsrResult(keyword).getResult()[0];
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            key = keyword;
        }

        // The category order is fixed and is not numeric, since 80 and 81 come before 66. When a
        // key matches in several categories, the earlier one wins, so reordering these checks
        // changes which command fires.
        VoiceCommandMap v = new VoiceCommandMap(context);
        int command;
        // Check each command category in turn; the first match is dispatched
        command = v.checkCommand(key, 51);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 52);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 53);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 54);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 55);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 56);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 57);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 58);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 59);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 60);
        if (command != -1)
        {
            listener.onStatus(command, key);
            return;
        }
        command = v.checkCommand(key, 61);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        command = v.checkCommand(key, 62);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        command = v.checkCommand(key, 63);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        command = v.checkCommand(key, 80);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        command = v.checkCommand(key, 81);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        command = v.checkCommand(key, 66);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        command = v.checkCommand(key, 67);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        command = v.checkCommand(key, 70);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        command = v.checkCommand(key, 90);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        command = v.checkCommand(key, 91);
        if (command != -1) { 
        	listener.onStatus(command, key);
        	return;
        }
        // nothing matched
        listener.onFinished();

    }

}
