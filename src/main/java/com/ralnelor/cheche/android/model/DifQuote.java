/*
 * Serializable pair of QuoteRecord values, the original and the new insurance quote, carried as
 * one object; both stay null until set.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

public class DifQuote implements Serializable {
    private QuoteRecord originalQuoteRecord;//原投保信息
    private QuoteRecord newQuoteRecord;//新投保信息


    public QuoteRecord getOriginalQuoteRecord() {
        return originalQuoteRecord;
    }

    public void setOriginalQuoteRecord(QuoteRecord originalQuoteRecord) {
        this.originalQuoteRecord = originalQuoteRecord;
    }

    public QuoteRecord getNewQuoteRecord() {
        return newQuoteRecord;
    }

    public void setNewQuoteRecord(QuoteRecord newQuoteRecord) {
        this.newQuoteRecord = newQuoteRecord;
    }
}
