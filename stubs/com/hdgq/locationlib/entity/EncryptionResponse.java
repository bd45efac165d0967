package com.hdgq.locationlib.entity;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): an encrypted
 * message, its AES key SM2-encrypted (C1C3C2, hex) and its content AES-encrypted (Base64).
 */
public class EncryptionResponse {
    private String encryptedCode;
    private String encryptedContent;

    public String getEncryptedCode() {
        return encryptedCode;
    }

    public void setEncryptedCode(String encryptedCode) {
        this.encryptedCode = encryptedCode;
    }

    public String getEncryptedContent() {
        return encryptedContent;
    }

    public void setEncryptedContent(String encryptedContent) {
        this.encryptedContent = encryptedContent;
    }
}
