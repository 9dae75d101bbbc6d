package com.tortafen.n5.ui.vr;

/**
 * What a voice hint screen shows and says: a title, a message, the text to speak and the prompt
 * wave to play.
 */
public class HintInfo {
    private final String title;
    private final String message;
    private final String ttsText;
    private final String promptPath;

    public HintInfo(String title, String message, String ttsText, String promptPath) {
        this.title = title;
        this.message = message;
        this.ttsText = ttsText;
        this.promptPath = promptPath;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** The text spoken before the prompt wave. */
    public String getTtsPrefix() {
        return ttsText;
    }

    /** The prompt wave. */
    public String getPromptPath() {
        return promptPath;
    }
}
