/*
 * Serializable wrapper holding one QuoteRecord, with an accessor pair and a toString that embeds
 * the record's own text.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

public class MindOrder implements Serializable{
    private QuoteRecord quoteRecord;

    @Override
    public String toString() {
        return "MindOrder{" +
            "quoteRecord=" + quoteRecord +
            '}';
    }

    public QuoteRecord getQuoteRecord() {
        return quoteRecord;
    }

    public void setQuoteRecord(QuoteRecord quoteRecord) {
        this.quoteRecord = quoteRecord;
    }
}
