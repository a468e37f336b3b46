/*
 * Connects native game code to Android and app services through static methods. Entry points that
 * return a value read from singletons on the calling thread, such as the platform manager,
 * purchase hub, price table, catalog, auth controller and application instance. Most entry points
 * that return nothing wrap their work in a lambda and pass it to postRequest, which hands it to
 * the PlatformManager captured when the class is initialised. Data flows back to native code
 * through the post*, notify* and send* methods, which schedule native calls with
 * Cocos2dxHelper.runOnGLThread. Log messages written while Cocos2dxHelper has no activity are kept
 * in a static list until flushPendingLogs replays them.
 */
package com.ralverex.bigfish;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.EditText;

import app.firebase.AuthControllerHolder;
import app.firebase.CatalogHolder;
import app.firebase.PriceTableHolder;

import com.ralverex.FriendsApplication;
import com.ralverex.crashmanager.CrashReporter;
import com.ralverex.helpers.CalledFromNative;
import com.ralverex.permission.PermissionHelper;

import config.FirebaseOptionsProvider;

import device.DeviceInfo;

import java.util.ArrayList;

import keyboard.KeyboardFilters;

import logging.Logger;

import notifications.LocalNotificationAccessManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.R;

import platform.PurchaseHub;
import platform.PlatformManager;
import platform.PlatformManagerProvider;
import platform.ReportEventType;

import wallpaper.WallpaperSaver;

/**
 * Static entry points called from native game code, plus the Java-to-native callbacks. Entry
 * points that return a value run on the caller's thread. Entry points that return nothing mostly
 * hand their work to postRequest, so any outcome has to reach native code through a later
 * callback.
 */
public class BigFishNativeBridge
{
    private static final Logger log = Logger.getLogger("BigFishNativeBridge");
    /**
     * Captured once when the class is initialised, so every entry point uses this instance even if
     * PlatformManagerProvider.get() would later return another.
     */
    private static final PlatformManager platformManager = PlatformManagerProvider.get();
    
    // Messages logged before the GL thread is available; flushed later
    private static final ArrayList<String> pendingLogMessages = new ArrayList<>();
    
    /**
     * Call this only once Cocos2dxHelper.getActivity() is non-null. Until then logToConsole adds
     * each message back to the list that is being iterated here.
     */
    public static void flushPendingLogs()
    {
        // With nothing buffered, the method returns before touching logToConsole, so calling it
        // repeatedly or early costs nothing.
        if (pendingLogMessages.isEmpty())
        {
            return;
        }
        
        for (String message : pendingLogMessages)
        {
            // Every buffered message is replayed with onlyConsole false, so each one reaches
            // nativeLogToConsole on the GL thread.
            logToConsole(message, false);
        }
        
        // The list is emptied only after every message has been handed to logToConsole, so a
        // second flush replays nothing.
        pendingLogMessages.clear();
    }

    @CalledFromNative
    public static String GetDeviceUDID()
    {
        // The identifier comes from the auth controller and is not computed here, so changing its
        // source means changing that controller.
        return AuthControllerHolder.getController().getDeviceUdid();
    }

    @CalledFromNative
    public static String GetGameVersion()
    {
        try
        {
            Activity activity = Cocos2dxActivity.getInstance();
            // Reads this app's own package record by its package name. Flag 0 requests no extra
            // fields, which is enough for versionName and the version code.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode;
            // From API 28 the long version code is read and cast to int, which keeps its low 32
            // bits. Older releases read the int field directly, so both branches give native code
            // the same type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                verCode = (int)pInfo.getLongVersionCode();
            }
            else
            {
                verCode = pInfo.versionCode;
            }
            // Example: versionName 2.3.1 with code 45 gives "2.3.1 (45)". A null versionName is
            // formatted as the text null.
            return String.format("%s (%d)", version, verCode);
        }
        catch (Exception e)
        {
        }
        // Reached only when a step above throws, for example when getInstance returns null and
        // getPackageManager then throws. In that case native code receives this fixed string
        // instead of an exception.
        return "1.0.0";
    }

    @CalledFromNative
    public static String GetDeviceInfo()
    {
        return DeviceInfo.getDeviceInfo();
    }

    @CalledFromNative
    public static int GetMemoryUsageInKb()
    {
        try
        {
            Activity activity = Cocos2dxActivity.getInstance();
            ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
            int pid = android.os.Process.myPid();
            // getProcessMemoryInfo returns one MemoryInfo per pid in the array it is given. Only
            // this process's pid is passed, so index 0 is this process.
            android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[] { pid });
            android.os.Debug.MemoryInfo pidMemoryInfo = memoryInfoArray[0];
            // getTotalPss reports proportional set size already in kilobytes, so the value is
            // returned without conversion.
            int memoryUsageInKilobytes = pidMemoryInfo.getTotalPss();
            return memoryUsageInKilobytes;
        }
        catch (Exception e)
        {
        }
        // Any exception above falls through to here, so native code receives 0 when the reading
        // could not be taken.
        return 0;
    }

    @CalledFromNative
    public static int GetAndroidOSVersion()
    {
        // Returns the API level number, for example 28 on Android 9, not the release name or
        // string.
        return Build.VERSION.SDK_INT;
    }

    @CalledFromNative
    public static boolean IsCanSendEmail()
    {
        return getPlatformManager().canSendEmail();
    }

    @CalledFromNative
    public static boolean IsCanShowMainMenuRateButton()
    {
        return getPlatformManager().canShowMainMenuRateButton();
    }

    @CalledFromNative
    public static boolean IsCanShowNewsletterButton()
    {
        // Inverts the manager's hidden flag, so native code receives true when the newsletter
        // button may be shown.
        return !getPlatformManager().isNewsletterButtonHidden();
    }

    @CalledFromNative
    public static boolean IsVersionAmazon()
    {
        // This flag and the other build-variant queries below are read from the application
        // singleton on the native caller's thread. None of them goes through postRequest.
        return FriendsApplication.getInstance().isVersionAmazon();
    }

    @CalledFromNative
    public static boolean IsVersionF2P()
    {
        return FriendsApplication.getInstance().isVersionF2P();
    }

    @CalledFromNative
    public static boolean IsFullGame()
    {
        return FriendsApplication.getInstance().isFullGame();
    }
    
    @CalledFromNative
    public static boolean IsEnableSaveDocumentCorruptionCheck()
    {
        // Returns a fixed true, so the save corruption check is enabled for every build and
        // device.
        return true;
    }
    
    @CalledFromNative
    public static boolean IsEnabledCryptedSavefiles()
    {
        return FriendsApplication.getInstance().isEnabledCryptedSavefiles();
    }

    @CalledFromNative
    public static boolean IsInternetConnectionPresent()
    {
        return getPlatformManager().isInternetConnectionPresent();
    }

    @CalledFromNative
    public static boolean IsDebugDefined()
    {
        return FriendsApplication.getInstance().isDebugDefined();
    }

    @CalledFromNative
    public static int GetScriptPackingMode()
    {
        return FriendsApplication.getInstance().getScriptPackingMode();
    }

    @CalledFromNative
    public static String GetExternalFolderPath()
    {
        // Returns the path string from the platform manager synchronously. Nothing is created or
        // checked here.
        return getPlatformManager().getExternalFolderPath();
    }
    
    @CalledFromNative
    public static String RequestExternalWritePermission()
    {
        // Even though its name says request, this runs synchronously and returns the manager's
        // String on the native caller's thread. It is not queued through postRequest.
        return getPlatformManager().requestExternalWritePermission();
    }

    @CalledFromNative
    public static String GetCurrentGameAlias()
    {
        return getPlatformManager().getCurrentGameAlias();
    }

    @CalledFromNative
    public static String IAPHandler_GetIAPProperty(String IAP, int property)
    {
        // property is an integer selector passed straight through. What each value returns is
        // decided by the IAP manager's getProductInfo.
        return PurchaseHub.getInstance().getIapManager().getProductInfo(IAP, property);
    }

    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseConsumableIAP(String IAP)
    {
        // Logs, then queues the purchase. This entry point returns nothing, so native code learns
        // the outcome only through a later callback.
        Logger.debug("BigFishNativeBridge", "InAppPurchaseManager_PurchaseConsumableIAP");
        postRequest(() -> {
            purchaseConsumable(IAP);
        });
    }

    private static void purchaseConsumable(String IAP)
    {
        // Consumables go through purchaseProduct, while non-consumables go through
        // onPurchaseProductPressed below. Only the IAP manager method differs between the two
        // paths.
        PurchaseHub.getInstance().getIapManager().purchaseProduct(IAP);
    }

    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseNonConsumableIAP(String IAP)
    {
        Logger.debug("BigFishNativeBridge", "InAppPurchaseManager_PurchaseNonConsumableIAP");
        postRequest(() -> {
            purchaseNonConsumable(IAP);
        });
    }

    private static void purchaseNonConsumable(String IAP)
    {
        PurchaseHub.getInstance().getIapManager().onPurchaseProductPressed(IAP);
    }

    @CalledFromNative
    public static void InAppPurchaseManager_InitPricesCompleted()
    {
        // Native code reports that price initialisation is complete. The queued helper then runs
        // the IAP manager's restoreOnStartup, so the startup restore follows that report.
        postRequest(() -> {
            onInitPricesCompleted();
        });
    }

    private static void onInitPricesCompleted()
    {
        PurchaseHub.getInstance().getIapManager().restoreOnStartup();
    }

    @CalledFromNative
    public static void OnAlreadyPurchasedPressed()
    {
        Logger.debug("BigFishNativeBridge", "OnAlreadyPurchasedPressed");
        postRequest(() -> {
            restorePurchasedItems();
        });
    }

    private static void restorePurchasedItems()
    {
        // Passes true, the same call RestorePurchases makes when resend is false, so the menu
        // button and that path reach the IAP manager identically.
        PurchaseHub.getInstance().getIapManager().restorePurchases(true);
    }

    @CalledFromNative
    public static void OnMainMenuGiveFeedback()
    {
        Logger.debug("BigFishNativeBridge", "OnMainMenuGiveFeedback");
        postRequest(() -> {
            giveFeedback();
        });
    }

    private static void giveFeedback()
    {
        getPlatformManager().giveFeedback();
    }

    @CalledFromNative
    public static void OnMainMenuAppeared()
    {
        // These two visibility notifications only log. No platform work is queued for them.
        Logger.debug("BigFishNativeBridge", "OnMainMenuAppeared");
    }

    @CalledFromNative
    public static void OnMainMenuDisappeared()
    {
        Logger.debug("BigFishNativeBridge", "OnMainMenuDisappeared");
    }

    @CalledFromNative
    public static void OnMoreGamesPressed()
    {
        Logger.debug("BigFishNativeBridge", "OnMoreGamesPressed");
        // From here through OnTermsOfUsePressed, every entry point logs its name and queues a
        // private helper that forwards to a single PlatformManager method.
        postRequest(() -> {
            openMoreGames();
        });
    }

    private static void openMoreGames()
    {
        getPlatformManager().openMoreGames();
    }

    @CalledFromNative
    public static void OnNewsletterPressed()
    {
        Logger.debug("BigFishNativeBridge", "OnNewsletterPressed");
        postRequest(() -> {
            openNewsletter();
        });
    }

    private static void openNewsletter()
    {
        getPlatformManager().openNewsletter();
    }

    @CalledFromNative
    public static void OnPrivacyPolicyPressed()
    {
        Logger.debug("BigFishNativeBridge", "OnPrivacyPolicyPressed");
        postRequest(() -> {
            openPrivacyPolicy();
        });
    }

    private static void openPrivacyPolicy()
    {
        getPlatformManager().openPrivacyPolicy();
    }

    @CalledFromNative
    public static void OnRateNowPressed()
    {
        Logger.debug("BigFishNativeBridge", "OnRateNowPressed");
        postRequest(() -> {
            rateNow();
        });
    }

    private static void rateNow()
    {
        getPlatformManager().rateNow();
    }

    @CalledFromNative
    public static void OnRateTriggered()
    {
        Logger.debug("BigFishNativeBridge", "OnRateTriggered");
        postRequest(() -> {
            rateTriggered();
        });
    }

    public static PlatformManager getPlatformManager()
    {
        // Returns the instance captured in the static initialiser. All reads of that field go
        // through this accessor, including postRequest, so PlatformManagerProvider is consulted
        // only once.
        return platformManager;
    }

    private static void rateTriggered()
    {
        // Calls onRateTriggered, a separate PlatformManager method from the rateNow used by
        // OnRateNowPressed.
        getPlatformManager().onRateTriggered();
    }

    @CalledFromNative
    public static void OnSupportPressed()
    {
        Logger.debug("BigFishNativeBridge", "OnSupportPressed");
        postRequest(() -> {
            openSupport();
        });
    }

    private static void openSupport()
    {
        getPlatformManager().openSupport();
    }

    @CalledFromNative
    public static void OnTermsOfUsePressed()
    {
        Logger.debug("BigFishNativeBridge", "OnTermsOfUsePressed");
        postRequest(() -> {
            openTermsOfUse();
        });
    }

    private static void openTermsOfUse()
    {
        getPlatformManager().openTermsOfUse();
    }

    @CalledFromNative
    public static void OnUnlockNowPressed()
    {
        Logger.debug("BigFishNativeBridge", "OnUnlockNowPressed");
        postRequest(() -> {
            unlockNow();
        });
    }

    private static void unlockNow()
    {
        // Unlike the menu helpers above, this goes to the IAP manager's onUnlockAllPressed rather
        // than to PlatformManager.
        PurchaseHub.getInstance().getIapManager().onUnlockAllPressed();
    }

    @CalledFromNative
    public static void OpenEmail(String toEmail, String subject, String body)
    {
        postRequest(() -> {
            // The lambda captures the three strings, so the queued call uses the values native
            // code passed at this moment. They are forwarded unchanged, including null.
            openEmailWith(toEmail, subject, body);
        });
    }

    private static void openEmailWith(String toEmail, String subject, String body)
    {
        getPlatformManager().openEmail(toEmail, subject, body);
    }

    @CalledFromNative
    public static void OpenGameStoreURL(String gameStoreURL)
    {
        postRequest(() -> {
            openGameStore(gameStoreURL);
        });
    }

    private static void openGameStore(String gameStoreURL)
    {
        // The store URL is forwarded unchanged to openGameStoreUrl when the queued request runs.
        getPlatformManager().openGameStoreUrl(gameStoreURL);
    }

    public static native boolean nativeIsPurchased();

    public static native void nativeGameAppCallFunction(String functionName);

    public static native void nativeGameAppCallFunctionWithString(String functionName, String arg1);

    public static native void nativeLogToConsole(String str);
    
    public static native void nativeLogToConsoleOnly(String str);

    /**
     * Java-side route to the native console. It never calls native code itself: before the
     * activity exists it can only buffer, and afterwards it schedules logMessage on the GL thread.
     */
    public static void logToConsole(final String str, final boolean onlyConsole)
    {
        if (Cocos2dxHelper.getActivity() == null)
        {
            // While Cocos2dxHelper.getActivity() returns null the message is kept for
            // flushPendingLogs, and its onlyConsole flag is not kept with it.
            pendingLogMessages.add(str);
        }
        else
        {
            // The native log call is passed to Cocos2dxHelper.runOnGLThread instead of being made
            // here, with the flag still attached.
            Cocos2dxHelper.runOnGLThread(() -> logMessage(onlyConsole, str));
        }
    }

    private static void logMessage(final boolean onlyConsole, final String str)
    {
        // onlyConsole true selects nativeLogToConsoleOnly, and false selects nativeLogToConsole.
        // This method runs from a GL-thread task scheduled by logToConsole.
        if (onlyConsole)
        {
            nativeLogToConsoleOnly(str);
        }
        else
        {
            nativeLogToConsole(str);
        }
    }

    @CalledFromNative
    public static void ReportEvent(int eventID)
    {
        postRequest(() -> {
            reportEventById(eventID);
        });
    }

    private static void reportEventById(int eventId)
    {
        // fromId maps the integer from native code to the enum. An unknown id yields null, which
        // is logged as a warning and then dropped without reaching the platform manager.
        ReportEventType report_event = ReportEventType.fromId(eventId);
        if (report_event == null)
        {
            Logger.warn("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + eventId);
            return;
        }
        // Hint request events are filtered here, before logging, so they never reach reportEvent.
        // The same event id does pass through ReportEventWithID, which has no such filter.
        if (report_event == ReportEventType.GAME_HINT_REQUEST)
        {
            return;
        }

        // Only events that passed both checks above are logged at info level and forwarded.
        Logger.info("BigFishNativeBridge", "ReportEvent: " + report_event.toString());
        getPlatformManager().reportEvent(report_event);
    }

    @CalledFromNative
    public static void ReportEventWithID(int eventID, String parameter)
    {
        postRequest(() -> {
            reportEventWithId(eventID, parameter);
        });
    }

    private static void reportEventWithId(int eventId, String parameter)
    {
        // Same id lookup as reportEventById. An unknown id is logged and returns before the
        // parameter is used.
        ReportEventType reportEventType = ReportEventType.fromId(eventId);
        if (reportEventType == null)
        {
            Logger.warn("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + eventId);
            return;
        }
        // The parameter is appended after a space. For example, an event whose name is X with
        // parameter 5 logs "ReportEventWithID: X 5".
        Logger.info("BigFishNativeBridge", "ReportEventWithID: " + reportEventType.toString() + " " + parameter);
        getPlatformManager().reportEventWithId(reportEventType, parameter);
    }

    @CalledFromNative
    public static void ReportCustomEvent(String title, String parameter)
    {
        postRequest(() -> {
            reportCustomEventInternal(title, parameter);
        });
    }

    private static void reportCustomEventInternal(String title, String parameter)
    {
        // The third argument is fixed at false for every custom event arriving from native code.
        getPlatformManager().reportCustomEvent(title, parameter, false);
    }

    @CalledFromNative
    public static void RestorePurchases(boolean resend)
    {
        postRequest(() -> {
            restorePurchasesInternal(resend);
        });
    }

    private static void restorePurchasesInternal(boolean resend)
    {
        // With resend true, purchase tracking is re-run through updatePurchaseTracking, which
        // Purchase_RestoreInterruptedPurchases calls directly. With resend false, a full
        // restorePurchases(true) runs, as OnAlreadyPurchasedPressed does.
        if (resend)
        {
            PurchaseHub.getInstance().getIapManager().updatePurchaseTracking();
        }
        else
        {
            PurchaseHub.getInstance().getIapManager().restorePurchases(true);
        }
    }

    @CalledFromNative
    public static void SetNativeLocale(int index)
    {
        postRequest(() -> {
            setNativeLocaleInternal(index);
        });
    }

    private static void setNativeLocaleInternal(int index)
    {
        // index is passed through unchanged. Its mapping to a locale is up to
        // PlatformManager.setNativeLocale.
        getPlatformManager().setNativeLocale(index);
    }

    @CalledFromNative
    public static void PlayField_SetCurrentSceneName(String name)
    {
        postRequest(() -> {
            setCurrentSceneName(name);
        });
    }

    private static void setCurrentSceneName(String name)
    {
        // The scene name is forwarded as given when the queued request runs.
        getPlatformManager().setCurrentSceneName(name);
    }

    @CalledFromNative
    public static void Purchase_HandledInAppFromLuaSide(String productID, String signature)
    {
        // The Purchase_* calls here run directly on the native caller's thread, not through
        // postRequest.
        PurchaseHub.getInstance().getIapManager().handleTrackerEvent(productID, signature);
    }

    @CalledFromNative
    public static void Purchase_RestoreInterruptedPurchases()
    {
        // Runs updatePurchaseTracking at once, whereas RestorePurchases(true) queues the same
        // call.
        PurchaseHub.getInstance().getIapManager().updatePurchaseTracking();
    }

    @CalledFromNative
    public static void Purchase_SetTestMode(int value)
    {
        // The integer is handed to setEngineState as is. No range check happens here.
        PurchaseHub.getInstance().getIapManager().setEngineState(value);
    }

    @CalledFromNative
    public static void Firebase_LoadF2PDatabasePrices()
    {
        postRequest(() -> {
            loadF2PPrices();
        });
    }

    private static void loadF2PPrices()
    {
        // reload is queued here, while Firebase_RequestDatabaseMessageInfoConnection calls load
        // synchronously. The price table therefore has two entry paths with different threading.
        PriceTableHolder.getInstance().reload();
    }

    @CalledFromNative
    public static int Firebase_GetF2PPrice(String productID)
    {
        // Read synchronously from the price table. Nothing is fetched here.
        return PriceTableHolder.getInstance().getPrice(productID);
    }

    @CalledFromNative
    public static String Firebase_GetDatabaseMessageURL()
    {
        return PriceTableHolder.getInstance().getUrl();
    }

    @CalledFromNative
    public static void Firebase_RequestDatabaseMessageInfoConnection()
    {
        // Unlike the other Firebase loaders, load is called directly on the native caller's thread
        // instead of through postRequest.
        PriceTableHolder.getInstance().load();
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaMail(String email, String password)
    {
        // The lambda captures the credentials and forwards them unchanged. This entry point
        // returns nothing, so the outcome is reported elsewhere.
        postRequest(() -> {
            authenticateMailUser(email, password);
        });
    }

    private static void authenticateMailUser(String email, String password)
    {
        AuthControllerHolder.getController().authenticateViaMail(email, password);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaFacebook()
    {
        postRequest(() -> {
            // Each provider-specific sign-in queues one call on the auth controller and returns at
            // once.
            authenticateFacebookUser();
        });
    }

    private static void authenticateFacebookUser()
    {
        AuthControllerHolder.getController().authenticateViaFacebook();
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaGoogle()
    {
        postRequest(() -> {
            authenticateGoogleUser();
        });
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaApple()
    {
        postRequest(() -> {
            authenticateAppleUser();
        });
    }
    
    private static void authenticateAppleUser()
    {
        AuthControllerHolder.getController().authenticateViaApple();
    }

    private static void authenticateGoogleUser()
    {
        AuthControllerHolder.getController().authenticateViaGoogle();
    }

    @CalledFromNative
    public static boolean Firebase_AuthenticateUser()
    {
        postRequest(() -> {
            authenticateUser();
        });
        // The request is only queued. The fixed false returned here says nothing about whether
        // authentication succeeds.
        return false;
    }

    private static void authenticateUser()
    {
        AuthControllerHolder.getController().authenticateUser();
    }

    @CalledFromNative
    public static String Firebase_GetUsersUID()
    {
        // Read synchronously from the auth controller. A sign-in still queued by the calls above
        // may not be reflected yet.
        return AuthControllerHolder.getController().getUsersUid();
    }

    @CalledFromNative
    public static void Firebase_SignOutCurrentUser()
    {
        postRequest(() -> {
            signOutUser();
        });
    }

    private static void signOutUser()
    {
        AuthControllerHolder.getController().signOut();
    }

    @CalledFromNative
    public static String Firebase_GetOptions(String key)
    {
        // Looks the key up in the options provider on the caller's thread. The result is returned
        // as the provider gives it.
        FirebaseOptionsProvider options = FirebaseOptionsProvider.getInstance();
        return options.getOption(key);
    }

    @CalledFromNative
    public static void Firestore_LoadGamesCatalog()
    {
        postRequest(() -> {
            // refresh is queued, while the count and element getters below read the catalog
            // synchronously. They return whatever the catalog holds at the moment they are called.
            loadGamesCatalog();
        });
    }

    private static void loadGamesCatalog()
    {
        CatalogHolder.getInstance().refresh();
    }

    @CalledFromNative
    public static int Firestore_GetGamesDataCount()
    {
        return CatalogHolder.getInstance().getItemCount();
    }

    @CalledFromNative
    public static String Firestore_GetGamesDataElement(int index)
    {
        // index goes straight to the catalog. No bounds check against Firestore_GetGamesDataCount
        // happens here.
        return CatalogHolder.getInstance().getItemName(index);
    }

    @CalledFromNative
    public static String Firestore_GetUserDataElement(int index)
    {
        // Same pattern for user data: index is passed through, and Firestore_GetUserDataCount
        // gives the matching count.
        return CatalogHolder.getInstance().getFirestoreItem(index);
    }

    @CalledFromNative
    public static int Firestore_GetUserDataCount()
    {
        return CatalogHolder.getInstance().getFirestoreCount();
    }

    @CalledFromNative
    public static void Firestore_SetUserData(String url)
    {
        postRequest(() -> {
            setUserDataInternal(url);
        });
    }

    private static void setUserDataInternal(String url)
    {
        // The value named url is forwarded unchanged to setUserData.
        CatalogHolder.getInstance().setUserData(url);
    }

    @CalledFromNative
    public static void Firestore_GetDBWalletValue(boolean force)
    {
        postRequest(() -> {
            fetchWalletValue(force);
        });
    }

    private static void fetchWalletValue(boolean force)
    {
        // force is passed through to loadWalletValue. This entry point returns nothing, so the
        // wallet value reaches native code some other way.
        AuthControllerHolder.getController().loadWalletValue(force);
    }

    @CalledFromNative
    public static void Firestore_UpdateDBWalletValue(int wallet, int value, int gemsSpend)
    {
        postRequest(() -> {
            updateDbWalletValueInternal(wallet, value, gemsSpend);
        });
    }

    private static void updateDbWalletValueInternal(int wallet, int value, int gemsSpend)
    {
        // All three integers are forwarded in the same order to updateWalletValue, with no
        // validation here.
        AuthControllerHolder.getController().updateWalletValue(wallet, value, gemsSpend);
    }

    @CalledFromNative
    public static void SaveWallpaperJpg(byte[] raw)
    {
        Logger.debug("BigFishNativeBridge", "SaveWallpaperJpg");
        // The save is wrapped in a Runnable first so runWithStoragePermission can either run it at
        // once or hand it to the permission callback.
        Runnable action = () -> saveWallpaperInternal(raw);
        postRequest(() -> {
            runWithStoragePermission(action);
        });
    }

    private static void saveWallpaperInternal(byte[] raw)
    {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        
        // The boolean from saveJpg picks which pair of strings is shown. Both branches pass two
        // resource strings to activity.showDialog.
        if (WallpaperSaver.saveJpg(raw, activity))
        {
            activity.showDialog(activity.getResources().getString(R.string.wallpaper_saved_title),
                    activity.getResources().getString(R.string.wallpaper_saved_message));
        }
        else
        {
            activity.showDialog(activity.getResources().getString(R.string.wallpaper_failed_title),
                    activity.getResources().getString(R.string.wallpaper_failed_message));
        }
    }

    private static void runWithStoragePermission(Runnable action)
    {
        // This runs inside the queued request, so the permission check happens when the request
        // executes, not when native code calls.
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        if (PermissionHelper.hasStoragePermission(activity))
        {
            action.run();
        }
        else
        {
            // Without permission, the save is deferred into the callback given to
            // requestStoragePermission. It runs from there, whether or not access was granted.
            activity.getPermissionRequest().requestStoragePermission((granted) -> {
                runIfGranted(action, granted);
            });
        }
    }

    // The action runs whatever the permission request result is
    private static void runIfGranted(Runnable action, boolean granted)
    {
        action.run();
    }

    @CalledFromNative
    public static void SaveJavaDummyException()
    {
        // Records an exception with a fixed label through the crash reporter, synchronously on the
        // caller's thread.
        CrashReporter.saveDummyException("LUA CRASH");
    }

    @CalledFromNative
    public static void SetKeyboardProperties(final int limit_var, final boolean filter_var)
    {
        postRequest(() -> {
            applyKeyboardFilters(limit_var, filter_var);
        });
    }

    private static void applyKeyboardFilters(int limit_var, boolean filter_var)
    {
        // Looks up the edit text on the GL surface view. When there is none, no filters are
        // applied and nothing else happens.
        EditText edit_ui = Cocos2dxActivity.getInstance().getGLSurfaceView().getCocos2dxEditText();
        if (edit_ui != null)
        {
            // KeyboardFilters.create turns the limit and flag into the filter array, and
            // setFilters replaces any filters already on the view.
            edit_ui.setFilters(KeyboardFilters.create(limit_var, filter_var));
        }
    }

    @CalledFromNative
    public static void ShowLongOperationUI()
    {
        // Showing goes through postLongOperationVisible, while hiding goes through
        // hideLongOperation. The two paths call different methods on the long-operation indicator.
        postLongOperationVisible(true);
    }

    @CalledFromNative
    public static void HideLongOperationUI()
    {
        // Passes true to hideLongOperation, which queues applyHideLongOperation.
        hideLongOperation(true);
    }

    /**
     * Public so Java code can also hide the indicator. The flag is forwarded to the indicator's
     * hide method when the queued request runs.
     */
    public static void hideLongOperation(final boolean hide)
    {
        postRequest(() -> {
            applyHideLongOperation(hide);
        });
    }

    private static void applyHideLongOperation(boolean hide)
    {
        final Cocos2dxActivity activity = Cocos2dxActivity.getInstance();

        activity.getLongOperationIndicator().hide(hide);
    }

    @CalledFromNative
    public static void PreventDeviceFromSleeping(final boolean prevent)
    {
        postRequest(() -> {
            setKeepScreenOn(prevent);
        });
    }

    private static void setKeepScreenOn(boolean prevent)
    {
        final Cocos2dxActivity activity = Cocos2dxActivity.getInstance();

        // setKeepScreenOn here is a Cocos2dxActivity method, called with the flag unchanged.
        activity.setKeepScreenOn(prevent);
    }

    @CalledFromNative
    public static void SetIsUseFriendsKeyboard(final boolean is_friends_keyboard)
    {
        postRequest(() -> {
            setUseFriendsKeyboard(is_friends_keyboard);
        });
    }

    private static void setUseFriendsKeyboard(boolean is_friends_keyboard)
    {
        final Cocos2dxActivity activity = Cocos2dxActivity.getInstance();

        // The flag is stored on the activity from the queued request, not at the moment native
        // code calls.
        activity.setUseFriendsKeyboard(is_friends_keyboard);
    }

    @CalledFromNative
    public static void UserDefaults_Save(final String key, final String value)
    {
        // Writes go through postRequest while UserDefaults_Get reads directly. The order of a save
        // and a later read therefore depends on when PlatformManager.post runs the queued action.
        postRequest(() -> {
            saveUserDefault(key, value);
        });
    }

    private static void saveUserDefault(String key, String value)
    {
        getPlatformManager().saveUserDefault(key, value);
    }

    @CalledFromNative
    public static void EmailSetProps(final boolean is_f2p)
    {
        postRequest(() -> {
            setEmailProps(is_f2p);
        });
    }

    private static void setEmailProps(boolean is_f2p)
    {
        // The flag is forwarded to setEmailProps when the queued request runs.
        getPlatformManager().setEmailProps(is_f2p);
    }

    @CalledFromNative
    public static void AppCenter_SendReport(final String tag, final String text)
    {
        postRequest(() -> {
            sendCrashReport(tag, text);
        });
    }

    private static void sendCrashReport(String tag, String text)
    {
        // tag and text go to the crash reporter's sendReport from the queued request.
        CrashReporter.sendReport(tag, text);
    }

    @CalledFromNative
    public static String UserDefaults_Get(final String key)
    {
        // Synchronous read on the caller's thread. It sees a value saved by UserDefaults_Save only
        // once that queued write has run.
        return getPlatformManager().getUserDefault(key);
    }

    @CalledFromNative
    public static String RuntimePlatformMap_Get(final String key)
    {
        return getPlatformManager().getRuntimePlatformValue(key);
    }

    @CalledFromNative
    public static void RuntimePlatformMap_Put(final String key, final String value)
    {
        // As with user defaults, the put is queued while RuntimePlatformMap_Get reads
        // synchronously.
        postRequest(() -> {
            putRuntimeValue(key, value);
        });
    }

    private static void putRuntimeValue(String key, String value)
    {
        getPlatformManager().putRuntimePlatformValue(key, value);
    }

    @CalledFromNative
    public static String CopyUserFilesInternal(boolean is_f2p, boolean delete_new_after_copy,
            boolean delete_old_after_delete)
    {
        // The copy runs synchronously and the manager's String result is returned. The three flags
        // are passed in the same order.
        return getPlatformManager().copyUserFilesInternal(is_f2p, delete_new_after_copy, delete_old_after_delete);
    }

    @CalledFromNative
    public static void LocalNotifications_RequestAccess()
    {
        postRequest(() -> {
            requestNotificationAccess();
        });
    }

    private static void requestNotificationAccess()
    {
        // Each local-notification call goes to LocalNotificationAccessManager through a queued
        // request, and none returns a value.
        LocalNotificationAccessManager.getInstance().requestAccess();
    }

    @CalledFromNative
    public static void LocalNotifications_DebugTriggerNotification(final int slot)
    {
        postRequest(() -> {
            debugTriggerNotification(slot);
        });
    }

    private static void debugTriggerNotification(int slot)
    {
        // slot is forwarded unchanged to the manager's debug trigger.
        LocalNotificationAccessManager.getInstance().debugTriggerNotification(slot);
    }

    @CalledFromNative
    public static void LocalNotifications_SetBehavior(int behavior)
    {
        postRequest(() -> {
            setNotificationBehavior(behavior);
        });
    }

    private static void setNotificationBehavior(int behavior)
    {
        LocalNotificationAccessManager.getInstance().setBehavior(behavior);
    }

    @CalledFromNative
    public static String AudioStreamFactory_GetAudioEngineName()
    {
        // Read from the application singleton on the caller's thread.
        return FriendsApplication.getInstance().getAudioEngineName();
    }

    public static void postNoOpPrimary(boolean active)
    {
        // The scheduled method has an empty body, so no native code runs and the flag is not
        // passed on.
        Cocos2dxHelper.runOnGLThread(() -> {
            noOpPrimary();
        });
    }

    private static void noOpPrimary()
    {
    }

    public static void postNoOpSecondary()
    {
        // Like postNoOpPrimary, this schedules an empty method on the GL thread.
        Cocos2dxHelper.runOnGLThread(() -> {
            noOpSecondary();
        });
    }

    private static void noOpSecondary()
    {
    }

    private static void showLongOperationInternal(boolean visible)
    {
        final Cocos2dxActivity activity = Cocos2dxActivity.getInstance();

        // Passes the activity itself and activity.getFrameLayout() along with the visibility flag.
        activity.getLongOperationIndicator().setVisible(activity, activity.getFrameLayout(),
                visible);
    }

    /**
     * Queues setVisible with the given flag. ShowLongOperationUI passes true.
     */
    public static void postLongOperationVisible(boolean visible)
    {
        postRequest(() -> {
            showLongOperationInternal(visible);
        });
    }

    public static void sendIapConfirm(String productId)
    {
        // The confirmation goes to native code through Cocos2dxHelper.runOnGLThread, not by a direct
        // native call from this thread.
        Cocos2dxHelper.runOnGLThread(() -> {
            confirmIapId(productId);
        });
    }

    private static void confirmIapId(String productId)
    {
        nativeIAPHandlerConfirmId(productId);
    }

    public static String[] getAllIapIds()
    {
        // Calls native code directly on the current thread, unlike the Cocos2dxHelper.runOnGLThread
        // callbacks around it.
        return nativeIAPHandlerGetAllIds();
    }

    /**
     * These native IAP declarations are private, so Java code reaches them only through the
     * wrappers in this class.
     */
    private static native String[] nativeIAPHandlerGetAllIds();

    private static native void nativeIAPHandlerConfirmId(String productId);

    private static native void nativeIAPHandlerOnPurchaseCallback(
            String productID, boolean isSuccess, String msg, String purchaseToken);

    private static native boolean nativeIAPHandlerIsIdConsumable(String productId);

    private static native void nativeIAPHandlerOnInAppPurchaseManagerInited();

    public static boolean isIapConsumable(String productId)
    {
        // Direct native call on the caller's thread. Nothing is passed through
        // Cocos2dxHelper.runOnGLThread here.
        return nativeIAPHandlerIsIdConsumable(productId);
    }

    /**
     * Schedules the native purchase callback on the GL thread. All four values are captured at
     * call time and forwarded as given.
     */
    public static void notifyIapPurchase(
            String productId, boolean success, String msg, String purchaseToken)
    {
        Cocos2dxHelper.runOnGLThread(() -> {
            onIapPurchaseCallback(productId, success, msg, purchaseToken);
        });
    }

    private static void onIapPurchaseCallback(String productId, boolean success, String msg, String purchaseToken)
    {
        nativeIAPHandlerOnPurchaseCallback(productId, success, msg, purchaseToken);
    }

    public static void notifyIapManagerInited()
    {
        // Tells native code on the GL thread that the purchase manager has finished initialising.
        Cocos2dxHelper.runOnGLThread(() -> {
            onIapManagerInited();
        });
    }

    private static void onIapManagerInited()
    {
        nativeIAPHandlerOnInAppPurchaseManagerInited();
    }

    /**
     * Empty body: the call returns at once and queues nothing.
     */
    @CalledFromNative
    public static void OnGuidePressed()
    {
    }

    /**
     * Lets Java code invoke a native game function by name. The name is forwarded unchanged on the
     * GL thread.
     */
    public static void postGameFunctionCall(String functionName)
    {
        Cocos2dxHelper.runOnGLThread(() -> {
            callGameFunction(functionName);
        });
    }

    private static void callGameFunction(String functionName)
    {
        nativeGameAppCallFunction(functionName);
    }

    public static void postGameFunctionCallWithString(String functionName, String arg)
    {
        // Same as postGameFunctionCall, with one string argument captured with the name.
        Cocos2dxHelper.runOnGLThread(() -> {
            callGameFunctionWithString(functionName, arg);
        });
    }

    private static void callGameFunctionWithString(String functionName, String arg)
    {
        nativeGameAppCallFunctionWithString(functionName, arg);
    }
    
    /**
     * Completion and failure each have their own native method, and both are called from GL-thread
     * tasks.
     */
    public static void postPurchaseCompleted(String productId)
    {
        Cocos2dxHelper.runOnGLThread(() -> {
            notifyPurchaseCompleted(productId);
        });
    }

    private static void notifyPurchaseCompleted(String productId)
    {
        nativeOnPurchaseCompleted(productId);
    }

    private static native void nativeOnPurchaseCompleted(String productId);

    public static void postPurchaseFailed(String productId)
    {
        // Forwards the failed product id unchanged to nativeOnPurchaseFailed on the GL thread.
        Cocos2dxHelper.runOnGLThread(() -> {
            notifyPurchaseFailed(productId);
        });
    }

    private static void notifyPurchaseFailed(String productId)
    {
        nativeOnPurchaseFailed(productId);
    }

    private static native void nativeOnPurchaseFailed(String productId);
    
    /**
     * Shared hand-off for every queued entry point. The action goes to PlatformManager.post, so
     * the caller gets no return value from it.
     */
    private static void postRequest(final Runnable action)
    {
        getPlatformManager().post(action);
    }
}
