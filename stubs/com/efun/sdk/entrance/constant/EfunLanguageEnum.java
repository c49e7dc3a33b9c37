/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): the languages the project's code sets.
 */
package com.efun.sdk.entrance.constant;

public enum EfunLanguageEnum {
    zh_CH, zh_HK, ko_KR, ja_JP, en_ID, th_TH, vi_VN, ar_AE, ru_RU, de_DE, pt_PT, fr_FR, tr_TR, es_ES, en_US
}
