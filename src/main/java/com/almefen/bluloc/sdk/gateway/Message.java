/*
 * Holds one gateway notification: type, response code, text, optional serializable payload and
 * creation time. Being Serializable lets MessageIntent carry it as an extra.
 */
package com.almefen.bluloc.sdk.gateway;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Lombok generates accessors, equals and hashCode over all instance fields including createdAt. As
 * a result, Gateway.saveMessage treats only messages with identical timestamps as duplicates.
 */
@Data
public class Message implements Serializable {

    private static final String TAG = Message.class.getSimpleName();

    private Gateway.MessageType messageType;
    private ResponseCode code;
    private String message;
    private Serializable data;
    private Date createdAt;

    public Message(Gateway.MessageType messageType, ResponseCode code, String message, Serializable data){
        this.messageType = messageType;
        this.code = code;
        this.message = message;
        this.data = data;
        this.createdAt = new Date();
    }


    /**
     * Written by hand, so Lombok skips its own toString. Type, data and creation time are left
     * out.
     */
    public String toString(){
        return "ResponseCode: " + code + " Message: " + message;
    }
}
