/*
 * Fetches the configuration for the SDK's screens from the server on each init call and keeps the
 * last successful answer in a static field that any screen reads through getCfg. Until a fetch
 * succeeds, getCfg returns null. A failed or erroring fetch is only logged and leaves any earlier
 * configuration in place. A shared Glide RequestOptions with full disk caching is kept alongside
 * for loading the configured images.
 */
package com.dalrevex.sdk.base.storage;

import android.app.Activity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.google.gson.reflect.TypeToken;

/**
 * The texts, colours and images of the SDK's screens, as the server serves them for the game's language
 * (null until they arrive), and the Glide options for those images.
 */
public class UIDataStorage {
    /**
     * DiskCacheStrategy.ALL keeps both the downloaded source and the transformed result on disk,
     * so each image address is downloaded once and then reused from disk.
     */
    public static RequestOptions option = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    /**
     * Null before the first successful fetch; replaced whole by each later one.
     */
    private static UiCfg cfg;

    public static void init(Activity activity) {
        UnionHttpApi.getUiConfig(activity, new DispatcherCallback<UiCfg>() {
            @Override
            public void onSuccess(String msg, UiCfg data) {
                // The whole object is swapped rather than merged, so a field missing from the new
                // answer becomes null even if an earlier answer filled it.
                cfg = data;
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only logged: cfg stays null after a failed first fetch, or keeps the earlier
                // answer after a failed later one.
                Logger.print("UIDataStorage - init", code, msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.print("UIDataStorage - init", e);
            }
        }, new TypeToken<Resp<UiCfg>>() {
        });
    }

    public static UiCfg getCfg() {
        return cfg;
    }

    /**
     * Mirrors the data of the Resp parsed through the TypeToken passed to getUiConfig; content or
     * thirdTypeLoginConfig stays null when the server omits it.
     */
    public static class UiCfg {
        public Content content;
        public ThirdTypeLoginConfig thirdTypeLoginConfig;
    }

    /**
     * Colours, margins and image addresses are all kept as text, so each screen converts a value
     * when it uses it.
     */
    public static class Content {
        public String loginGCaptchaHint;
        public String loginGEmailExample;
        public String loginGGetCaptcha;
        public String logoffAccount;
        public String logoffAccountAnomaly;
        public String logoffAccountCheckHeadline;
        public String logoffAccountHeadline;
        public String logoffAccountReminder;
        public String logoffCenterIcon;
        public String logoffConform;
        public String logoffDismiss;
        public String logoffPasswordHint;
        public String logoffRecertify;
        public String logoffSuccessContent;
        public String logoffSuccessContentHighLight;
        public String logoffSuccessHeadline;
        public String unionUIBgImage;
        public String unionUICaptchaEmptyHint;
        public String unionUIConfirmBtnContent;
        public String unionUIConfirmBtnImage;
        public String unionUIEmailEmptyHint;
        public String unionUIHeadlineContent;
        public String unionUIHint;
        public String unionUILinkEmailHeadline;
        public String unionUILinkEmailHint;
        public String unionUIOtherEmail;
        public String unionUIPhoneEmpty;
        public String unionUIPrivacyAgreement;
        public String unionUIPrivacyPolicy;
        public String unionUISkip;
        public String unionUISwitchAccountBtn;
        public String unionUITeamOfService;
        public String unionUiBackgroundColor;
        public String unionUiBackgroundContentMargin;
        public String unionUiButtonTextColor;
        public String unionUiCaptchaTextColor;
        public String unionUiCloseBtnImage;
        public String unionUiDefaultButtonBgColor;
        public String unionUiInputTextColor;
        public String unionUiInputTextNoticeColor;
        public String unionUiLastChose;
        public String unionUiLoginBtn;
        public String unionUiPhoneAfterText;
        public String unionUiPhoneAlready;
        public String unionUiPhoneConnectButton;
        public String unionUiPhoneConnection;
        public String unionUiPhoneEnterCode;
        public String unionUiPhoneGetCode;
        public String unionUiPhoneInputContent;
        public String unionUiPhoneNumber;
        public String unionUiPhoneRewards;
        public String unionUiPhoneVerifyCode;
        public String unionUiTextColor;
        public String unionUiThirdLoginItemBgColor;
        public String unionUiVisitorIcon;
        public String unionUiVisitorName;
        /**
         * Differs from unionUiCloseBtnImage only in letter case, so each field matches its own key
         * in the response.
         */
        public String unionuiCloseBtnImage;
        public String welcomeContent;
    }

    /**
     * Pairs of an icon address and a shown name, one pair per prefix; the facebook, google, pgs
     * and vk prefixes match the keys PluginManager reports at init.
     */
    public static class ThirdTypeLoginConfig {
        public String commonIconCdn;
        public String commonShownName;
        public String facebookIconCdn;
        public String facebookShownName;
        public String gIconCdn;
        public String gShownName;
        public String googleIconCdn;
        public String googleShownName;
        public String huaweiIconCdn;
        public String huaweiShownName;
        public String pgsIconCdn;
        public String pgsShownName;
        public String vkIconCdn;
        public String vkShownName;
    }
}
