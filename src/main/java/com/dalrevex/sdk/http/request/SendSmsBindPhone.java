package com.dalrevex.sdk.http.request;

/**
 * Asks for an SMS code, or binds the phone with it.
 */
public class SendSmsBindPhone {
    public String areaCode;
    public String phone;
    public String captcha;

    public SendSmsBindPhone(String areaCode, String phone) {
        this.areaCode = areaCode;
        this.phone = phone;
    }

    public SendSmsBindPhone(String areaCode, String phone, String captcha) {
        this.areaCode = areaCode;
        this.phone = phone;
        this.captcha = captcha;
    }
}
