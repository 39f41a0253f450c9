/*
 * Response body that carries three folder counts, for inbox, outbox and drafts, held as strings
 * and filled through the setters; no parsing or checking of the values happens here.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;

public class EmailNumberResponse extends ResponseContent {
    /**
     * The counts are kept as String, so callers must parse them before doing arithmetic; each
     * stays null until its setter runs.
     */
    private String inboxNums;
    private String outboxNums;
    private String draftNums;

    public String getInboxNums() {
        return inboxNums;
    }

    public void setInboxNums(String inboxNums) {
        this.inboxNums = inboxNums;
    }

    public String getOutboxNums() {
        return outboxNums;
    }

    public void setOutboxNums(String outboxNums) {
        this.outboxNums = outboxNums;
    }

    public String getDraftNums() {
        return draftNums;
    }

    public void setDraftNums(String draftNums) {
        this.draftNums = draftNums;
    }
}
