/*
 * Builds the text of a JSGF grammar in the constructor, and toString returns it. The constructor
 * appends three things in order: a fixed header naming the grammar tag, one public alternative
 * list that refers to each rule's target name, and each rule's own definition. Null rules are
 * skipped in both passes. Each rule becomes a target rule whose words may carry a reference to a
 * slot rule, followed by that slot rule's own word list.
 */
package com.tortafen.vr.grammar;

public class GrammarBuilder {
    public GrammarBuilder(String grammarTag, GrammarRule ... grammarRules) {
        text.append(buildHeader(grammarTag));
        text.append(buildRuleReferences(grammarRules));

        for(GrammarRule grammarRule : grammarRules) {
            if(null != grammarRule) {
                text.append(buildRule(grammarRule));
            }
        }
    }

    private String buildHeader(String grammarTag) {
        String line1 = "#JSGF V1.0;";
        String line2 = "grammar "+grammarTag+";";
        String line3 = "public <"+grammarTag+"> =";
        return line1+"\n\n"+line2+"\n\n"+line3+"\n";
    }

    /**
     * Words are joined with "|" and a trailing "|" is always appended, so the final replace of
     * "|;" with ";" removes the last separator. For example, target "open" with words 打開 and 開啟
     * and slot "app" with word 相機 gives "<open>=打開<app>|開啟<app>;" and then "<app>=相機;".
     */
    private String buildRule(GrammarRule grammarRule) {
        StringBuilder result = new StringBuilder();
        GrammarWords targetWords = grammarRule.getTarget();
        GrammarWords slotWords = grammarRule.getSlot();
        boolean hasSlot = null!=slotWords;
        boolean replace = grammarRule.isReplace();
        String slotName = hasSlot?slotWords.getName():null;

        result.append("<");
        {
            result.append(targetWords.getName());
        }
        result.append(">");
        result.append("=");

        for(String word : targetWords.getWords()) {
            if(hasSlot) {
                String slotRec = "<"+slotWords.getName()+">";
                // Without replace mode the slot reference is appended to each word. In replace
                // mode it is substituted for each "<>" placeholder inside the word instead.
                if(!replace) {
                    word += slotRec;
                } else {
                    word = word.replace("<>", slotRec);
                }
            }
            result.append(word);
            result.append("|");
        }

        result.append(";");
        result.append("\n");

        if(hasSlot) {
            result.append("<");
            {
                result.append(slotName);
            }
            result.append(">");
            result.append("=");

            for(String key : slotWords.getWords()) {
                result.append(key);
                result.append("|");
            }

            result.append(";");
            result.append("\n");
        }

        return result.toString().replace("|;", ";");
    }

    private String buildRuleReferences(GrammarRule[] grammarRules) {
        StringBuilder result = new StringBuilder();

        for(GrammarRule grammarRule : grammarRules) {
            if(null != grammarRule) {
                result.append("<");
                {
                    result.append(grammarRule.getTarget().getName());
                }
                result.append(">");
                result.append("|");
            }
        }
        result.append(";");

        return result.toString().replace("|;", ";");
    }

    StringBuilder text = new StringBuilder();

    @Override
    public String toString() {
        return text.toString();
    }
}
