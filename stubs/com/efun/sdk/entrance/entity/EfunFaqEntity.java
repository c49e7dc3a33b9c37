/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): a request to open the FAQ.
 */
package com.efun.sdk.entrance.entity;

import com.efun.sdk.callback.EfunFaqCallback;

public class EfunFaqEntity {
    private final EfunFaqCallback faqCallback;

    public EfunFaqEntity(EfunFaqCallback faqCallback) {
        this.faqCallback = faqCallback;
    }

    public EfunFaqCallback getFaqCallback() {
        return faqCallback;
    }
}
