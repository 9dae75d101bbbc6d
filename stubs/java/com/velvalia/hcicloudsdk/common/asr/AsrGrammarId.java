// Stand-in for the cloud speech SDK's loaded-grammar handle.
package com.velvalia.hcicloudsdk.common.asr;

public class AsrGrammarId {
    private int grammarId;

    public int getGrammarId() {
        return grammarId;
    }

    public void setGrammarId(int grammarId) {
        this.grammarId = grammarId;
    }
}
