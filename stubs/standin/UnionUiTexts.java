/*
 * Stand-in for the SDKs' own server: the Union SDK's screen texts, colours and images it serves (see UnionRoutes),
 * in English for every language, with image addresses on this server, and its EU consent page.
 */
package standin;

import com.google.gson.JsonObject;

final class UnionUiTexts {
    private static final String[][] CONTENT = {
            {"welcomeContent", "Welcome back"},
            {"unionUISwitchAccountBtn", "Switch account"},
            {"unionUiVisitorName", "Guest"},
            {"unionUiLastChose", "Last used"},
            {"unionUIHeadlineContent", "Sign in"},
            {"unionUILinkEmailHeadline", "Link your e-mail"},
            {"unionUILinkEmailHint", "Link an e-mail to keep your progress safe"},
            {"unionUIOtherEmail", "Use another e-mail"},
            {"unionUISkip", "Skip"},
            {"unionUIHint", "Choose how to sign in"},
            {"unionUiLoginBtn", "Sign in"},
            {"unionUIConfirmBtnContent", "Confirm"},
            {"unionUIEmailEmptyHint", "Please enter your e-mail"},
            {"unionUICaptchaEmptyHint", "Please enter the code"},
            {"loginGEmailExample", "name@example.com"},
            {"loginGCaptchaHint", "Code from the e-mail"},
            {"loginGGetCaptcha", "Get code"},
            {"unionUIPrivacyAgreement", "Privacy Policy"},
            {"unionUITeamOfService", "Terms of Service"},
            {"unionUIPrivacyPolicy", "By continuing you agree to the Privacy Policy and the Terms of Service"},
            {"unionUIPhoneEmpty", "Please enter your phone number"},
            {"unionUiPhoneConnection", "Link your phone"},
            {"unionUiPhoneRewards", "Link your phone to get a reward"},
            {"unionUiPhoneNumber", "Phone number"},
            {"unionUiPhoneInputContent", "Enter your phone number"},
            {"unionUiPhoneVerifyCode", "Code"},
            {"unionUiPhoneEnterCode", "Enter the code"},
            {"unionUiPhoneGetCode", "Get code"},
            {"unionUiPhoneAfterText", "s"},
            {"unionUiPhoneAlready", "Phone linked"},
            {"unionUiPhoneConnectButton", "Link"},
            {"logoffAccountHeadline", "Delete account"},
            {"logoffAccountCheckHeadline", "Confirm it is you"},
            {"logoffAccountAnomaly", "This account cannot be deleted now"},
            {"logoffAccount", "Account: "},
            {"logoffAccountReminder", "All game data of this account will be deleted."},
            {"logoffPasswordHint", "Enter your password"},
            {"logoffRecertify", "Verify again"},
            {"logoffDismiss", "Cancel"},
            {"logoffConform", "Delete"},
            {"logoffSuccessHeadline", "Deletion requested"},
            {"logoffSuccessContent", "Your account will be deleted on {n1}. Sign in within {n2} days to cancel."},
            {"logoffSuccessContentHighLight", "{n1} days"},
            {"unionUiTextColor", "#333333FF"},
            {"unionUiButtonTextColor", "#FFFFFFFF"},
            {"unionUiInputTextColor", "#333333FF"},
            {"unionUiInputTextNoticeColor", "#A3A3A3FF"},
            {"unionUiCaptchaTextColor", "#D71C37FF"},
            {"unionUiThirdLoginItemBgColor", "#F3ECEDFF"},
            {"unionUiBackgroundColor", "#FFFFFFFF"},
            {"unionUiDefaultButtonBgColor", "#D71C37FF"},
            {"unionUiBackgroundContentMargin", "20"},
    };
    private static final String[] IMAGES = {"unionUiVisitorIcon", "logoffCenterIcon", "unionUIBgImage",
            "unionUIConfirmBtnImage", "unionUiCloseBtnImage", "unionuiCloseBtnImage"};
    private static final String[][] LOGIN_TYPES = {{"google", "Google"}, {"facebook", "Facebook"},
            {"pgs", "Play Games"}, {"vk", "VK"}, {"huawei", "HUAWEI"}, {"common", "Account"}, {"g", "E-mail"}};

    /** The consent settings: Google's consent types, each granted (2) until the player refuses it (1). */
    private static final String[] CONSENT_TYPES = {"ad_storage", "analytics_storage", "ad_user_data", "ad_personalization"};

    private UnionUiTexts() {
    }

    static JsonObject uiConfig(String baseUrl) {
        JsonObject content = new JsonObject();
        for (String[] text : CONTENT) {
            content.addProperty(text[0], text[1]);
        }
        for (String image : IMAGES) {
            content.addProperty(image, baseUrl + "/img/" + image + ".png");
        }
        JsonObject third = new JsonObject();
        for (String[] type : LOGIN_TYPES) {
            third.addProperty(type[0] + "IconCdn", baseUrl + "/img/" + type[0] + ".png");
            third.addProperty(type[0] + "ShownName", type[1]);
        }
        JsonObject cfg = new JsonObject();
        cfg.add("content", content);
        cfg.add("thirdTypeLoginConfig", third);
        return cfg;
    }

    /** The consent page: the short first prompt for a device that never chose, the full page otherwise. */
    static JsonObject consent(String baseUrl, boolean chosenBefore) {
        JsonObject data = new JsonObject();
        data.addProperty("updatePage", false);
        data.addProperty("afDataReturnStatus", 2);
        if (!chosenBefore) {
            data.add("popData", texts("title", "Your privacy", "content",
                    "We and our partners use your data for ads and analytics. See the Terms of Service.",
                    "termsButtonText", "Terms of Service"));
        }
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (String type : CONSENT_TYPES) {
            list.add(texts("type", type, "itemTitle", type.replace('_', ' '), "itemButton", "2"));
        }
        JsonObject setting = texts("settingTopTag", "Privacy", "settingTitle", "Manage options",
                "settingDesc", "Choose what we may store on this device.", "settingAuthorize", "Allow");
        setting.add("contentSettingButton", texts("settingLeftButton", "Refuse all", "settingMiddleButton", "Save",
                "settingRightButton", "Accept all"));
        setting.add("contentSettingList", list);
        JsonObject index = texts("title", "Your privacy", "topLeftTitle", "Privacy", "topRightTitle", "Settings",
                "content", "We and our partners use your data for ads and analytics.");
        index.add("indexButton", texts("leftButton", "Refuse", "rightButton", "Accept", "managementButton",
                "Manage options", "privacyUrlButton", "Privacy Policy", "termsUrlButton", "Terms of Service"));
        index.add("privacyTermsItem", texts("privacyUrl", baseUrl + "/web/privacyAgreement", "termsUrl",
                baseUrl + "/web/teamOfService"));
        JsonObject info = new JsonObject();
        info.add("contentIndex", index);
        info.add("contentSetting", setting);
        data.add("contentInfo", info);
        return data;
    }

    private static JsonObject texts(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }
}
