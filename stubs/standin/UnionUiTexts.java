/*
 * Stand-in for the SDKs' own server: the Union SDK's screen texts, colours and images it serves (see UnionRoutes),
 * in English for every language, with image addresses on this server.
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
}
