/*
 * Builds a PaymentResult by running the tag extractor once for each field name over the same
 * response string. Fields are filled independently, so a missing tag affects only its own field
 * and leaves whatever value the extractor returns for it. isSuccess looks only at the result tag.
 */
package com.tortafen.model;

import com.tortafen.utility.HamiPassAgent;

/**
 * Holds the fields of a payment response, extracted with
 * HamiPassAgent.XmlTagParser
 */
public class PaymentResult {
    public String result;
    public String nop;
    public String subType;
    public String subNo;
    public String sac;
    public String transId;
    public String lang;
    public String rate;
    public String mac;

    /**
     * Each call reads the whole response on its own, so the order of the extractions does not
     * matter.
     */
    public static PaymentResult parse(String response) {
        PaymentResult result = new PaymentResult();

        result.result = HamiPassAgent.XmlTagParser.extractTagValue(response,
                "result");
        result.nop = HamiPassAgent.XmlTagParser.extractTagValue(response, "nop");
        result.subType = HamiPassAgent.XmlTagParser.extractTagValue(response,
                "subType");
        result.subNo = HamiPassAgent.XmlTagParser.extractTagValue(response,
                "subNo");
        result.sac = HamiPassAgent.XmlTagParser.extractTagValue(response, "sac");
        result.transId = HamiPassAgent.XmlTagParser.extractTagValue(response,
                "transId");
        result.rate = HamiPassAgent.XmlTagParser.extractTagValue(response, "rate");
        result.mac = HamiPassAgent.XmlTagParser.extractTagValue(response, "mac");
        result.lang = HamiPassAgent.XmlTagParser
                .extractTagValue(response, "lang");

        return result;
    }

    /**
     * Case-sensitive: a null result or a different spelling such as Success counts as failure.
     */
    public boolean isSuccess() {
        return result != null && result.equals("success");
    }
}
