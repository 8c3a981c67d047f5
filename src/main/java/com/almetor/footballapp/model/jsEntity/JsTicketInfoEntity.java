/*
 * Carries a ticket id, stage name and code limit as public, mutable strings with no behavior.
 */
package com.almetor.footballapp.model.jsEntity;

/**
 * 与JS交互的对象
 */
public class JsTicketInfoEntity {
    public String ticketId;
    public String stageName;
    public String codeLimit;
}
