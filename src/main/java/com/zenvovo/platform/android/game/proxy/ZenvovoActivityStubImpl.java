/*
 * Adapts the game's platform interface to UnionSDK: one shared instance forwards Activity
 * lifecycle, result, intent and touch events to UnionSDK, mostly by running them through the
 * Activity's UI thread. applicationInit must run first, because it stores the Activity that
 * onNewIntent later hands to UnionSDK and loads the isDebug flag from an XML asset. SDK
 * initialisation happens in the onCreate overload taking extra parameters, which reports the
 * outcome through the game's init callback.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.zenvovo.platform.android.game.proxy.init.IZenvovoInitCallBack;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayCallBack;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionCallBack;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZenvovoActivityStubImpl implements IZenvovoActivityStub {
    /**
     * Created lazily by getInstance; volatile so that the double-checked lock publishes a fully
     * built object to other threads.
     */
    private static volatile ZenvovoActivityStubImpl instance;
    /**
     * Set only by applicationInit and read by onNewIntent, so it stays null until applicationInit
     * has run.
     */
    private Activity mContext;
    private String TAG = getClass().getSimpleName().toString();
    /**
     * Starts false and is changed only by readConfig.
     */
    private boolean isDebug = false;
    List<String> list = new ArrayList<String>();



    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static ZenvovoActivityStubImpl getInstance() {
        if (instance == null) {
            synchronized (ZenvovoActivityStubImpl.class) {
                if (instance == null) {
                    instance = new ZenvovoActivityStubImpl();
                }
            }
        }
        return instance;
    }



    /**
     * Reads the isDebug flag from the funcellconfig.xml asset, looking only at isDebug elements
     * nested directly inside clientKey elements that are direct children of the root; if several
     * match, the last one read wins. Boolean.parseBoolean gives true only for the text true in any
     * letter case, so blank or other text gives false.
     */
    public void readConfig(Activity activity) {

        try {
            InputStream in = activity.getAssets().open("funcellconfig.xml");
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(in);
            Element documentElement = document.getDocumentElement();
            NodeList childNodes = documentElement.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                // Skips text, comment and other non-element children, such as the whitespace
                // between tags.
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) childNodes.item(i);
                       if (element.getNodeName().equals("clientKey")) {
                          NodeList clientKeyNodes = element.getChildNodes();

                          for (int j = 0; j < clientKeyNodes.getLength(); j++) {
                              if (clientKeyNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                      // Reuses element for the inner child; the outer loop recasts
                                      // from childNodes on each step, so the outer walk is not
                                      // disturbed.
                                      element = (Element) clientKeyNodes.item(j);

                                      if(element.getNodeName().equals("isDebug")){
                                          isDebug = Boolean.parseBoolean(element.getTextContent());
                                      }
                               }
                          }
                   }

                }
            }
        } catch (Exception e) {
            // A missing asset or malformed XML is printed and ignored, leaving isDebug at its
            // previous value.
            System.err.println(e);
        }

    }


    @Override
    public void applicationInit(Activity applicationContext, IZenvovoInitCallBack initCB, IZenvovoSessionCallBack sessionCB, IZenvovoPayCallBack payCB) {

        // Must come before any onNewIntent call, which passes this Activity to UnionSDK.
        this.mContext = applicationContext;

        readConfig(applicationContext);

        applicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    @Override
    public void onActivityResult(final Activity act, final int requestCode, final int resultCode, final Intent data) {

        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise,
        // so this forwarding, like the other lifecycle methods, is synchronous only for UI-thread
        // callers.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().onActivityResult(act, requestCode, resultCode, data);
            }
        });      
    }

    @Override
    public void onConfigurationChanged(Activity act, Configuration conf) {
         act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }



    @Override
    public void onCreate(final Activity act) {

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "activity:"+act);
            }
        });

    }

    /**
     * params[0] must be a Bundle and params[1] an IZenvovoInitCallBack. A wrong type or fewer than
     * two values throws inside the try, is printed, and the init callback is never called.
     */
    public void onCreate(final Activity act, final Object... params) {

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle savedInstance = (Bundle) params[0];
                    final IZenvovoInitCallBack initCallBack = (IZenvovoInitCallBack) params[1];

                    Application application=act.getApplication();
                    // Each SDK outcome is mapped onto the game's init callback: onSuccess to
                    // onInitSuccess, and onFailure to onInitFailure with the SDK's error message.
                    UnionSDK.getInstance().initSDK(application, act, new DispatcherCallback<JsonObject>() {
                        @Override
                        public void onSuccess(String flag, JsonObject content) {
                            Log.e(TAG,"sdk2:初始化成功");
                            initCallBack.onInitSuccess();
                        }
                        @Override
                        public void onFailure(int errorCode, String error) {
                            Log.e(TAG,"sdk2:onFailure:初始化失败："+error);
                            initCallBack.onInitFailure(error);
                        }


                        @Override
                        public void onError(Exception e) {
                            // Logged and reported to initCallBack as a failure.
                            Log.e(TAG,"sdk:onError:初始化失败");
                            initCallBack.onInitFailure(e.toString());
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public void onDestroy(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().onDestroy(act);

           }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Unlike the lifecycle methods, this calls UnionSDK directly on the caller's thread and
        // uses the Activity stored by applicationInit rather than a parameter; before
        // applicationInit it passes null.
        UnionSDK.getInstance().onNewIntent(mContext, intent);
    }

    @Override
    public void onPause(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().onPause(act);
            }
        });

    }

    @Override
    public void onRestart(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().onRestart(act);
            }
        });

    }

    @Override
    public void onResume(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().onResume(act);

            }
        });

    }

    @Override
    public void onStart(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().onStart(act);

            }
        });

    }

    @Override
    public void onStop(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().onStop(act);

            }
        });

    }

  
    @Override
    public void dispatchTouchEvent(Activity act, MotionEvent event) {
        // Forwarded on the calling thread, without going through runOnUiThread.
        UnionSDK.getInstance().dispatchTouchEvent(act, event);
    }



    @Override
    public Object callFunction(Activity activity, String functionName, Object... parames) {

        // Returns null for every functionName; the Activity and arguments are not read.
        return null;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
