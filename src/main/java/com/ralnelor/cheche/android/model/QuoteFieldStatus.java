/*
 * Describes the quote state of one insurance kind as a serializable bean: its name, an original
 * and a current amount kept side by side as strings, an enabled flag and a description. Values are
 * stored without parsing or validation.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 报价的险种状态
 */
public class QuoteFieldStatus implements Serializable {
    private String filedName;
    /**
     * The amounts are strings, so the caller must parse them before comparing or summing.
     */
    private String originalAmount;
    private boolean enabled;
    private String currentAmount;
    private String description;

    @Override
    public String toString() {
        // The boolean enabled is printed inside quotes like the string fields, so it appears as
        // 'true' or 'false'.
        return "QuoteFieldStatus{" +
            "filedName='" + filedName + '\'' +
            ", originalAmount='" + originalAmount + '\'' +
            ", enabled='" + enabled + '\'' +
            ", currentAmount='" + currentAmount + '\'' +
            ", description='" + description + '\'' +
            '}';
    }

    public String getFiledName() {
        return filedName;
    }

    public void setFiledName(String filedName) {
        this.filedName = filedName;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(String currentAmount) {
        this.currentAmount = currentAmount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
