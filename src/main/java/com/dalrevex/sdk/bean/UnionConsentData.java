/*
 * A tree of plain holders for the consent screens: the top level carries the popup texts, a status
 * number, a flag and a ContentInfo that splits into an index part (texts, buttons, privacy and
 * terms urls) and a setting part (texts, three buttons and a list of items). Every field is public
 * and starts as null, zero or false, and no getter checks for null, so a chain such as
 * getContentInfo().getContentIndex().getTitle() needs each level tested.
 */
package com.dalrevex.sdk.bean;

import java.util.List;

/**
 * The EU consent texts and settings the server serves.
 */
public class UnionConsentData {
    /**
     * The only top-level field without a getter; callers read it directly.
     */
    public PopData popData;
    public ContentInfo contentInfo;
    public int afDataReturnStatus;
    public boolean updatePage;

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public boolean isUpdatePage() {
        return updatePage;
    }

    public int getAfDataReturnStatus() {
        return afDataReturnStatus;
    }

    /**
     * Its three texts have no getters and are read as fields.
     */
    public static class PopData {
        public String title;
        public String content;
        public String termsButtonText;
    }

    public static class ContentInfo {
        public ContentIndex contentIndex;
        public ContentSetting contentSetting;

        public ContentIndex getContentIndex() {
            return contentIndex;
        }

        public ContentSetting getContentSetting() {
            return contentSetting;
        }
    }

    public static class ContentIndex {
        public String title;
        public String topLeftTitle;
        public String topRightTitle;
        public String content;
        /**
         * Holds the button strings, while privacyTermsItem holds the two urls; they are separate
         * objects, so either can be null without the other.
         */
        public IndexButton indexButton;
        public PrivacyTermsItem privacyTermsItem;

        public String getTitle() {
            return title;
        }

        public String getTopLeftTitle() {
            return topLeftTitle;
        }

        public String getTopRightTitle() {
            return topRightTitle;
        }

        public String getContent() {
            return content;
        }

        public IndexButton getIndexButton() {
            return indexButton;
        }

        public PrivacyTermsItem getPrivacyTermsItem() {
            return privacyTermsItem;
        }
    }

    public static class IndexButton {
        public String leftButton;
        public String rightButton;
        public String managementButton;
        public String privacyUrlButton;
        public String termsUrlButton;

        public String getLeftButton() {
            return leftButton;
        }

        public String getRightButton() {
            return rightButton;
        }

        public String getManagementButton() {
            return managementButton;
        }

        public String getPrivacyUrlButton() {
            return privacyUrlButton;
        }

        public String getTermsUrlButton() {
            return termsUrlButton;
        }
    }

    public static class PrivacyTermsItem {
        /**
         * Unlike IndexButton's privacyUrlButton and termsUrlButton, these two fields hold the url
         * strings themselves.
         */
        public String privacyUrl;
        public String termsUrl;

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public String getTermsUrl() {
            return termsUrl;
        }
    }

    public static class ContentSetting {
        public String settingTopTag;
        public String settingTitle;
        public String settingDesc;
        public String settingAuthorize;
        public ContentSettingButton contentSettingButton;
        /**
         * The getter returns this list itself, not a copy, so changes made through it change this
         * object.
         */
        public List<UnionContentSettingItemInfo> contentSettingList;

        public String getSettingTopTag() {
            return settingTopTag;
        }

        public String getSettingTitle() {
            return settingTitle;
        }

        public String getSettingDesc() {
            return settingDesc;
        }

        public String getSettingAuthorize() {
            return settingAuthorize;
        }

        public ContentSettingButton getContentSettingButton() {
            return contentSettingButton;
        }

        public List<UnionContentSettingItemInfo> getContentSettingList() {
            return contentSettingList;
        }
    }

    /**
     * Three button strings for the setting page, apart from the five in IndexButton.
     */
    public static class ContentSettingButton {
        public String settingLeftButton;
        public String settingMiddleButton;
        public String settingRightButton;

        public String getSettingLeftButton() {
            return settingLeftButton;
        }

        public String getSettingMiddleButton() {
            return settingMiddleButton;
        }

        public String getSettingRightButton() {
            return settingRightButton;
        }
    }
}
