/*
 * Serializable holder of an id, title and content string; the fields are public and non-final, so
 * they can be changed directly despite the read-only getters.
 */
package com.example.item;

import java.io.Serializable;

public class QualitySubtitle implements Serializable {
    public String qsId;
    public String qsTitle;
    public String qsContent;

    public QualitySubtitle(String qsId, String qsTitle, String qsContent) {
        this.qsId = qsId;
        this.qsTitle = qsTitle;
        this.qsContent = qsContent;
    }

    public String getQsId() {
        return qsId;
    }

    public String getQsTitle() {
        return qsTitle;
    }

    public String getQsContent() {
        return qsContent;
    }
}
